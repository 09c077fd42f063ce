/*
 * Shows a leanback error screen with a title, badge, sad-cloud image, black background and a
 * try-again button, and supplies a bare spinner fragment for loading states. The message is picked
 * when the view is created. A connected, available network gives a generic error; otherwise the
 * no-internet message is shown. Retrying is not handled here: the button forwards the press to the
 * hosting activity through InteractionListener.
 */
package tv.vhx.tv.browse;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.ErrorSupportFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import tv.vhx.R;

public class TvErrorFragment extends ErrorSupportFragment {

    /**
     * Implemented by a host activity that wants to react to the try-again button; with any other
     * activity the button does nothing.
     */
    public interface InteractionListener {
        void onRetry();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.svod_title));
        setBadgeDrawable(getResources().getDrawable(R.drawable.tv_branded_logo));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud));
        // Checked once per view creation, so the text does not change if connectivity changes
        // while the screen is shown.
        setMessage(getString(isNetworkAvailable() ? R.string.something_wrong : R.string.no_internet_connection));
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setButtonText(getString(R.string.try_again));
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is re-read on each click, so a detached fragment with a null
                // activity fails the instanceof check and ignores the press.
                if (getActivity() instanceof InteractionListener) {
                    ((InteractionListener)getActivity()).onRetry();
                }
            }
        });
    }

    // Helper methods
    private boolean isNetworkAvailable() {
        // If current activity is null we can't really tell, so we assume we have internet to continue and see what happens
        if (getActivity() == null) {
            return true;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A null network info, as when there is no active network, counts as offline, as does one
        // that is not both connected and available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    public static class SpinnerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(container.getContext());
            // The explicit size and centering apply only inside a FrameLayout; in any other
            // container the bar keeps its default layout parameters.
            if (container instanceof FrameLayout) {
                Resources resources = getResources();
                int w = resources.getDimensionPixelSize(R.dimen.spinner_width);
                int h = resources.getDimensionPixelSize(R.dimen.spinner_height);
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
            }
            return progressBar;
        }
    }
}
