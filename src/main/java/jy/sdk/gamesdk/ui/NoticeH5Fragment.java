/*
 * Shows a notice as a web page in a dialog sized to 85% of the screen, and lets the page call back
 * into the SDK through a JavaScript bridge. initView finds the content frame and the close button,
 * then resetLayout reads the Notice from the "notice" argument, builds a MyWebView that loads
 * notice.content and adds it to the frame. The first finger lift on the page reports the notice to
 * the server, guarded by the clicked flag. Bridge methods let the page launch or install apps,
 * copy text, show toasts, open the account center or close the dialog, and onDestroy tears the web
 * view down.
 */
package jy.sdk.gamesdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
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
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

public class NoticeH5Fragment extends BaseDialogFragment implements View.OnClickListener {

    private FrameLayout fl_content;
    private Notice notice;
    private MyWebView webView;
    /**
     * Set after the first touch release so NoticeManager.notifyServer runs at most once per
     * fragment instance.
     */
    private boolean clicked = false;

    @Override
    public void initView(View view) {

        fl_content = (FrameLayout) view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));

        view.findViewById(ResUtils.getInstance().getIdResByName("h5_close")).setOnClickListener(this);

        resetLayout(fl_content);
    }

    private void resetLayout(FrameLayout mFlContent) {

        // The notice arrives as a Serializable under the "notice" key; without it there is nothing
        // to load, so the dialog closes before any web view is built and webView stays null for
        // destoryWebView.
        notice = (Notice) getArguments().getSerializable("notice");

        if (notice == null) {
            dismiss();
            return;
        }

        webView = new MyWebView(mActivity);
        // Exposes every @JavascriptInterface method of this fragment to page scripts as the object
        // "android", e.g. android.closeWebView().
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // If MyWebView.openOtherSite returns true, which also receives the notice's start
                // URL, the navigation is consumed here; otherwise the default handling applies.
                return MyWebView.openOtherSite(mActivity, url, notice.content) || super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.loadUrl(notice.content);

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP counts, so a tap or the end of a scroll triggers the report, not
                // every move event.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (!clicked) {
                        NoticeManager.notifyServer(mActivity, notice);
                        clicked = true;
                    }
                }


                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles clicks itself.
                return false;
            }
        });

        mFlContent.addView(webView);
    }

    @JavascriptInterface
    public void openApp(String pkgName) {
        // Launch failures are caught and only printed, so the page gets no error back.
        try {

            AppUtils.launchApp(mActivity, pkgName);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        FLogger.d(TAG, "close called");
        dismiss();
    }

    @JavascriptInterface
    public void toast(String msg) {
        UIUtil.toastShortOnMain(mActivity, msg);
    }

    @JavascriptInterface
    public void gotoAccountCenter(int addrId) {
        // addrId is passed both to build the account-center URL and to the activity, so the two
        // always agree on the destination.
        AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, addrId, null), addrId);
    }

    @JavascriptInterface
    public void clipboard(String txt) {
        // Any failure while copying is caught and shown as a short toast instead of reaching the
        // page.
        try {

            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", txt);
            clipboard.setPrimaryClip(clip);

        } catch (Exception e) {

            e.printStackTrace();
            UIUtil.toastShortOnMain(mActivity, "复制异常");
        }
    }

    @JavascriptInterface
    public boolean checkLocalApp(String pkg) {
        // The result goes back to the page script synchronously, so it can branch on whether the
        // package is installed.
        return UpdateManager.checkLocalInstalledApp(mActivity, pkg);
    }

    @JavascriptInterface
    public void spreadApp(String url) {
        Spread spread = new Spread(mActivity);
        // spreadApp and installApp pass the same source label and their own method name; they
        // differ only in which Spread method handles the URL.
        spread.spreadAppOnlyUrl(url, "H5公告", "spreadApp");
    }

    @JavascriptInterface
    public void installApp(String url) {
        Spread spread = new Spread(mActivity);
        spread.spreadAppByApkInfo(url, "H5公告", "installApp");
    }

    @Override
    public void onDestroy() {
        // The web view is torn down first so it is detached and destroyed before the fragment
        // finishes its own destruction.
        destoryWebView();
        super.onDestroy();
    }

    private void destoryWebView() {

        try {

            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                // Loading an empty document stops the current page and its scripts before
                // JavaScript is disabled and the view destroyed; the whole sequence sits in a try,
                // so a view without a parent cannot break onDestroy.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearFormData();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                // Clearing the field makes any later call skip the teardown.
                webView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ResUtils.getInstance().getIdResByName("h5_close")) {

            dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {

            int screenWidth = UIUtil.getScreenWidth(mActivity);
            int screenHeight = UIUtil.getScreenHeight(mActivity);

            // For example, a 1080x1920 screen gives a 918x1632 pixel dialog.
            getDialog().getWindow().setLayout((int) (screenWidth * 0.85),
                    (int) (screenHeight * 0.85));
        }
    }

    @Override
    public String getLayoutName() {
        // The layout must contain views with the ids fl_content and h5_close, which initView looks
        // up.
        return "jy_login_h5_ad";
    }
}
