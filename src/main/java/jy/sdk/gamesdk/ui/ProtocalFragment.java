/*
 * Shows the user agreement page from GameService.initInfo.userpro in a dialog sized from the
 * screen, with a loading dialog until the page finishes. initView sizes and fills the content
 * frame through resetLayout, then registers a dismiss listener that, by the "type" argument, sends
 * LoginActivity back to the account or phone login screen. The page closes the dialog by calling
 * android.close(), and onDestroy tears the web view down.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.widget.MyWebView;

public class ProtocalFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Values of the "type" argument; TYPE_OPEN_NORMAL_REG and any unknown value reopen no login
     * screen on dismiss.
     */
    public static final int TYPE_OPEN_LOGIN_MAIN_ACCOUNT = 1;
    public static final int TYPE_OPEN_LOGIN_MAIN_PHONE = 2;
    public static final int TYPE_OPEN_NORMAL_REG = 3;

    private MyWebView webView;
    private FrameLayout fl_content;

    @Override
    public void initView(View view) {

        FLogger.d("jy_sdk","initView");

        fl_content = (FrameLayout) view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));

        resetLayout(fl_content);

        setFragmentDismissListener(new OnFragmentDismissListener() {

            @Override
            public void onFragmentDismiss(int action) {

                // Without arguments, dismissing leads nowhere.
                if (getArguments() == null) {
                    return;
                }

                // A missing type defaults to account login.
                int type = getArguments().getInt("type", TYPE_OPEN_LOGIN_MAIN_ACCOUNT);

                // mActivity must be a LoginActivity here, or the cast throws ClassCastException.
                if (type == TYPE_OPEN_LOGIN_MAIN_ACCOUNT) {
                    ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);

                } else if (type == TYPE_OPEN_LOGIN_MAIN_PHONE) {
                    ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
                }

            }
        });
    }

    private void resetLayout(FrameLayout mFlContent) {

        FLogger.d("jy_sdk","resetLayout");

        boolean isVerticalOrit = UIUtil.isOritationVertical(mActivity);

        int screenWidth = UIUtil.getScreenWidth(mActivity);
        int screenHeight = UIUtil.getScreenHeight(mActivity);

        ViewGroup.LayoutParams params = mFlContent.getLayoutParams();

        if (isVerticalOrit) {

            // For example, a 1080 px wide portrait screen gives 864 px, a 1920 px wide landscape
            // screen gives 768 px, and a 1080 px tall one gives a height of 900 px.
            params.width = screenWidth * 4 / 5;

        } else {

            params.width = screenWidth * 2 / 5;
        }

        params.height = screenHeight * 5 / 6;

        mFlContent.setLayoutParams(params);

        final ProgressLoading progressLoading = new ProgressLoading();
        progressLoading.setCancelable(false);
        // Non-cancelable, so it stays until onProgressChanged sees 100.
        progressLoading.show(getFragmentManager(), "ProtocalFragment");

        webView = new MyWebView(mActivity);
        // close() is the only bridge method this fragment exposes to the page.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress >= 100) {
                    progressLoading.dismiss();
                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Loading starts before the view is attached to the frame on the next line.
        webView.loadUrl(GameService.initInfo.userpro);

        mFlContent.addView(webView);
    }


    @JavascriptInterface
    public void close() {
        FLogger.d(TAG, "close called");
        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        FLogger.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {

            // onKey returns false, so back and other keys keep their default dialog handling.
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onDestroy() {
        destoryWebView();
        super.onDestroy();
    }

    private void destoryWebView() {

        try {

            // Loading an empty document halts the page before JavaScript is disabled and the view
            // destroyed; the try keeps any failure, such as a missing parent, out of onDestroy.
            if(webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearFormData();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getLayoutName() {
        return "jy_protocal";
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
