/*
 * Wraps WebView with one shared settings setup applied at construction: JavaScript, DOM storage,
 * zoom controls, wide viewport, no caching, and mixed content on API 21 and up. It also records
 * where the last touch ended on screen. A static check hands links to other origins to an external
 * app instead of loading them here.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 包装一下webview，方便统一设置
 */
public class MyWebView extends WebView {
    //上次TOUCH的Y坐标
    private int lastTouchRawY;

    public MyWebView(Context context) {
        super(context, null);
        initWebViewSettings();
        setClickable(true);
    }

    /**
     * 统一设置属性
     */
    @SuppressLint("NewApi")
    private void initWebViewSettings() {
        WebSettings mSettings = getSettings();
        // 开启javascript
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持缩放
        mSettings.setSupportZoom(true);
        // 设置出现缩放工具
        mSettings.setDisplayZoomControls(true);
        //支持内容重新布局
        mSettings.setUseWideViewPort(true);
        // 支持多窗口
        mSettings.setSupportMultipleWindows(true);
        //自适应屏幕
        mSettings.setLoadWithOverviewMode(true);
        // 启用DOM存储
        mSettings.setDomStorageEnabled(true);
        // 启动地理定位
        mSettings.setGeolocationEnabled(true);
        // 自动加载图片
        mSettings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every load go to the network rather than reuse cached responses.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 在5.0上webView默认不允许加载http与https混合内容，需要设置webView允许其加载混合网络协议内容
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only finger-up events update the stored screen Y, so getLastTouchRawY reports where
            // the latest tap or drag ended. It stays 0 before any touch.
            lastTouchRawY = (int) event.getRawY();
        }
        return super.onTouchEvent(event);
    }



    /**
     * 获得前一个TOUCHEvent的RawYPosition(原始Y坐标)
     */
    public int getLastTouchRawY() {
        return lastTouchRawY;
    }

    /**
     * 其他站点的页面不在带JS桥的webview中打开，交给系统浏览器
     *
     * @return true when url differs from base in scheme, host or port and was handed on
     */
    public static boolean openOtherSite(Context context, String url, String base) {
        Uri a = Uri.parse(url);
        Uri b = Uri.parse(base);
        if (TextUtils.equals(a.getScheme(), b.getScheme()) && TextUtils.equals(a.getHost(), b.getHost()) && a.getPort() == b.getPort()) {
            return false;
        }
        // A failure to start the activity is only logged, and the method still returns true.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, a));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
