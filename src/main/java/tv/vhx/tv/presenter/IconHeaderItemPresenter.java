/*
 * Renders each browse row header as an inflated label that fades between a dimmed alpha and fully
 * opaque as leanback reports the header's selection level. The label shows the row's header name,
 * or the settings title when the name is empty. Its text color comes from the theme for the
 * sidebar color.
 */
package tv.vhx.tv.presenter;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.vhx.R;
import tv.vhx.VHXApplication;
import tv.vhx.util.ui.theme.ThemeManager;

public class IconHeaderItemPresenter extends RowHeaderPresenter {

    private float mUnselectedAlpha;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Stored on the presenter rather than the holder, so all headers share the last value
        // read; with a base of 1 the fraction comes back unscaled.
        mUnselectedAlpha = parent.getResources()
            .getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        View root = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.tv_icon_header_item, parent, false);
        root.setAlpha(mUnselectedAlpha);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        HeaderItem headerItem = ((ListRow) item).getHeaderItem();
        View rootView = viewHolder.view;
        rootView.setFocusable(true);

        TextView labelView = rootView.findViewById(R.id.header_label);
        labelView.setText(!headerItem.getName().isEmpty() ? headerItem.getName() : rootView.getContext().getString(R.string.settings_activity_title));
        labelView.setTextColor(ThemeManager.INSTANCE.getTextColor(VHXApplication.Companion.getColor(R.color.sidebar_color)));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Linear blend from the dimmed alpha at level 0 to fully opaque at level 1; with an
        // unselected alpha of 0.5 and a level of 0.5, the alpha is 0.75.
        holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1f - mUnselectedAlpha));
    }

}
