/*
 * Runs a web payment page in a dialog and hands wallet-app links to external apps. initView builds
 * a MyWebView behind a loading dialog that closes at full progress, reads url and jyOrderId from
 * the arguments and loads the URL. shouldOverrideUrlLoading sends WeChat pay and Alipay links to
 * other apps and uploads any launch error. The page records the chosen pay type through
 * setPayType; onResume passes it back to the page's csFocusCallback, and onDestroy reports the
 * outcome to PayActivity.ipayListener as a query or a cancel.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

public class PayFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    private FrameLayout fl_content;
    private MyWebView webView;
    /**
     * Both come from the arguments and stay null when either one is missing or empty.
     */
    String url;
    String jyOrderId;

    /**
     * Empty or null means no payment is under way; onResume then skips the callback and onDestroy
     * reports a cancel.
     */
    private String mPayType = null;

    @Override
    @SuppressLint("NewApi")
    public void initView(View view) {

        fl_content = (FrameLayout) view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        webView = new MyWebView(mActivity);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setVerticalScrollBarEnabled(false);

        final ProgressLoading progressLoading = new ProgressLoading();
        progressLoading.setCancelable(false);
        // Non-cancelable, so it stays until onProgressChanged reports 100.
        progressLoading.show(getFragmentManager(), "PayFragment");

        fl_content.addView(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FLogger.d(TAG,"准备加载:" + url);

                // WeChat pay URLs are not loaded in the WebView; they go to whatever activity
                // handles that scheme.
                if (url.startsWith("weixin://wap/pay?")) {
                    FLogger.d(TAG,"start wx");

                    try {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    } catch (Exception e) {

                        FLogger.Ex(TAG,e);

                        // The exception text, package name, order id and URL are uploaded; this
                        // call differs from the Alipay path only in its second argument, 2 here
                        // and 3 there.
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(2, 2, e.toString(), mActivity.getPackageName(), jyOrderId, url));

                        // When no app can handle the link, the user gets a toast, the pay type is
                        // cleared so onDestroy reports a cancel, and the dialog stays open; any
                        // other error closes the dialog.
                        if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {

                            UIUtil.toastShortOnMain(mActivity, "微信未安装或者版本太低。");
                            setPayType(null);
                            return true;
                        }

                        dismiss();
                    }

                    // Returning true on every branch keeps the WebView from trying to load the
                    // weixin URL itself.
                    return true;

                } else if (parsezfb(url)) {

                    FLogger.d(TAG,"start zfb");

                    try {

                        Intent zfbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(zfbIntent);

                    } catch (Exception e) {

                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(2, 3, e.toString(), mActivity.getPackageName(), jyOrderId, url));
                        FLogger.Ex(TAG,e);

                        if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {

                            UIUtil.toastShortOnMain(mActivity, "支付宝未安装或者版本太低。");
                            setPayType(null);
                            return true;
                        }

                        dismiss();
                        return true;
                    }

                    return true;
                }

                // Any other URL returns false and loads in the WebView as usual.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (newProgress >= 100) {
                    progressLoading.dismiss();
                }
            }
        });

        webView.addJavascriptInterface(this, "android");

        Bundle args = getArguments();

        // Both url and jyOrderId must be non-empty; otherwise only a toast is shown and both
        // fields keep their null value.
        if (args != null && !TextUtils.isEmpty(args.getString("url")) && !TextUtils.isEmpty(args.getString("jyOrderId"))) {
            url = args.getString("url");

            jyOrderId = args.getString("jyOrderId");

        } else {
            UIUtil.toastShortOnMain(mActivity, "生成支付请求失败!");
        }

        FLogger.d(TAG, "url:" + url);

        webView.loadUrl(url);
    }

    public boolean parsezfb(String data) {

        if (data.startsWith("alipays:") || data.startsWith("alipay")) {
            return true;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            if (data.contains("platformapi") && data.contains("startapp")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPause() {

        super.onPause();

        FLogger.d(TAG, "onPause");
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {

        super.onResume();

        FLogger.d(TAG, "onResume");

        // The page is told only after a pay type was set, such as when the user comes back from
        // the wallet app.
        if (TextUtils.isEmpty(mPayType)) {
            return;
        }

        FLogger.d(TAG, "调用js");
        // The pay type is placed inside single quotes in the script text; the value the script
        // returns is only logged.
        webView.evaluateJavascript("javascript:csFocusCallback('" + mPayType + "')", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String s) {

                FLogger.d(TAG, "va:" + s);
            }
        });
    }

    @Override
    public void onStop() {

        super.onStop();

        FLogger.d(TAG, "onStop");
    }

    @JavascriptInterface
    public void closeWebView() {
        dismiss();
    }

    @JavascriptInterface
    public void toast(String msg) {
        UIUtil.toastShortOnMain(mActivity, msg);
    }

    @JavascriptInterface
    public void gotoAccountCenter(int addrId) {
        AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, addrId, null), addrId);
    }

    @JavascriptInterface
    public void setPayType(String payType) {

        FLogger.d(TAG, "payType:" + payType);

        // Called by the page, and with null by the URL handler when the wallet app is missing.
        mPayType = payType;
    }

    @JavascriptInterface
    public void setPayTypeName(String payTypeName) {
        FLogger.d(TAG, "payTypeName:" + payTypeName);
        // Stored in a static field on InitInfo, so it outlives this fragment.
        InitInfo.payTypeName = payTypeName;
    }

    @JavascriptInterface
    public void clipboard(String txt) {
        try {

            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", txt);
            clipboard.setPrimaryClip(clip);

        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toastShortOnMain(mActivity, "复制异常");
        }
    }

    @Override
    public void onDestroy() {
        destoryWebView();
        super.onDestroy();
        // The result is reported after teardown, using the last stored pay type and the order id.
        checkResult(mPayType, jyOrderId);
    }

    private static void checkResult(String payType, String jyOrderId) {

        if (PayActivity.ipayListener == null) {
            return;
        }

        // For example, closing the dialog without choosing a method gives onPayFail; after a pay
        // type such as one sent by the page, onPayQuery receives the order id so the caller can
        // look up the real result.
        if (TextUtils.isEmpty(payType)) {

            PayActivity.ipayListener.onPayFail("取消支付");
            Log.i(TAG,"payType is null");
            return;
        }

        PayActivity.ipayListener.onPayQuery(jyOrderId, payType);

    }

    private void destoryWebView() {

        try {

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
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {

            // onKey returns false, so the dialog keeps its default key handling, including back.
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public String getLayoutName() {
        return "jy_pay_main";
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @JavascriptInterface
    public void openApp(String pkgName) {
        try {

            AppUtils.launchApp(mActivity, pkgName);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
