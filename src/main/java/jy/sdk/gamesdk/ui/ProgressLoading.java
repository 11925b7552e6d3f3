package jy.sdk.gamesdk.ui;

import android.view.View;

/**
 * Spinner shown while a web page loads. dismiss() may be called repeatedly; BaseDialogFragment
 * swallows the errors of a late or repeated dismiss.
 */
public class ProgressLoading extends BaseDialogFragment {

    @Override
    public void initView(View view) {
        // The layout holds only a ProgressBar; nothing to bind.
    }

    @Override
    public String getLayoutName() {
        return "jy_progress_loading";
    }
}
