/*
 * Builds the settings panel shown as a row header in the browse screen, with content that depends
 * on the login state at bind time. When logged in, the button opens a sign-out dialog and one link
 * shows the account settings address. When logged out, the button starts TvSubscribeActivity and
 * two links show the privacy policy and terms addresses. Both states then fill in the support
 * email and app version. While focused, the button is tinted with the theme's accent color.
 */
package tv.vhx.tv.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.VHXApplication;
import tv.vhx.tv.browse.TvBrowseActivity;
import tv.vhx.tv.subscription.TvSubscribeActivity;
import tv.vhx.util.Branded;
import tv.vhx.util.ui.theme.ThemeManager;

public class SettingsPresenter extends RowHeaderPresenter {
    /**
     * Used for the version string and, when signed in, cast to TvBrowseActivity to open the
     * sign-out dialog, so it must be that activity for the button to work.
     */
    private final Context context;

    public SettingsPresenter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.tv_settings_logged_in, parent, false);
        // Fully opaque from creation; since onSelectLevelChanged is empty, selection never dims
        // it.
        root.setAlpha(1f);

        int cellNormalFocusColor = ContextCompat.getColor(parent.getContext(), R.color.menu_color);
        int cellFocusColor = ThemeManager.INSTANCE.getAccentColor(parent.getContext());

        // Button focus effect
        TextView settingsButton = root.findViewById(R.id.tv_browse_settings_button);
        settingsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus swaps the button's background tint between the accent and menu colors and
                // asks the theme manager for the text color that goes with each.
                if (hasFocus) {
                    settingsButton.getBackground().setTint(cellFocusColor);
                    settingsButton.setTextColor(ThemeManager.INSTANCE.getTextColor(cellFocusColor));
                } else {
                    settingsButton.getBackground().setTint(cellNormalFocusColor);
                    settingsButton.setTextColor(ThemeManager.INSTANCE.getTextColor(cellNormalFocusColor));
                }
            }
        });

        return new ViewHolder(root);
    }

    @Override
    protected void onSelectLevelChanged(ViewHolder vh) {
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // Login state is read on every bind, so rebinding after a sign-in or sign-out switches the
        // panel's content.
        if (Preferences.with(vh.view.getContext()).isLoggedIn()) {
            onBindLoggedIn(vh, item);
        } else {
            onBindLoggedOut(vh, item);
        }

        TextView supportTv = vh.view.findViewById(R.id.tv_browse_settings_support_description);
        supportTv.setText(R.string.tv_customer_support);

        supportTv = vh.view.findViewById(R.id.tv_browse_settings_support);
        supportTv.setText(Branded.INSTANCE.getSupportEmail());

        TextView versionTv = vh.view.findViewById(R.id.tv_browse_settings_version);
        versionTv.setText(context.getString(R.string.app_version, "4.922.1"));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    private void onBindLoggedIn(Presenter.ViewHolder vh, Object item) {
        TextView settingsButton = vh.view.findViewById(R.id.tv_browse_settings_button);
        // The button text and click action are replaced on each bind, so the listener always
        // matches the current login state.
        if (settingsButton != null) {
            settingsButton.setText(R.string.tv_sign_out);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TvBrowseActivity.Companion.openSignOutDialog((TvBrowseActivity) context, R.string.tv_sign_out, R.string.tv_sign_out_message, true);
                }
            });
        }

        TextView descriptionTv = vh.view.findViewById(R.id.tv_browse_settings_link_1_description);
        descriptionTv.setText(R.string.tv_manage_account_settings);

        TextView valueTv = vh.view.findViewById(R.id.tv_browse_settings_link_1);
        valueTv.setText(Branded.INSTANCE.getSettingsUrl());

        descriptionTv = vh.view.findViewById(R.id.tv_browse_settings_link_2_description);
        // The second link is hidden while logged in. onBindLoggedOut makes it visible again,
        // because a holder bound in one state may later be bound in the other.
        descriptionTv.setVisibility(View.GONE);

        valueTv = vh.view.findViewById(R.id.tv_browse_settings_link_2);
        valueTv.setVisibility(View.GONE);
    }

    private void onBindLoggedOut(Presenter.ViewHolder vh, Object item) {
        TextView settingsButton = vh.view.findViewById(R.id.tv_browse_settings_button);
        if (settingsButton != null) {
            settingsButton.setText(R.string.tv_sign_in);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(view.getContext(), TvSubscribeActivity.class);
                    view.getContext().startActivity(i);
                }
            });
        }

        TextView descriptionTv = vh.view.findViewById(R.id.tv_browse_settings_link_1_description);
        descriptionTv.setText(R.string.tv_privacy_policy);

        TextView valueTv = vh.view.findViewById(R.id.tv_browse_settings_link_1);
        valueTv.setText(Branded.INSTANCE.getPrivacyPolicyUrl());

        descriptionTv = vh.view.findViewById(R.id.tv_browse_settings_link_2_description);
        descriptionTv.setVisibility(View.VISIBLE);
        descriptionTv.setText(R.string.tv_tos);

        valueTv = vh.view.findViewById(R.id.tv_browse_settings_link_2);
        valueTv.setVisibility(View.VISIBLE);
        // The terms address is built from a string template filled with the brand's website.
        valueTv.setText(VHXApplication.Companion.getRes().getString(R.string.tv_tos_url, Branded.INSTANCE.getWebsite()));
    }

}
