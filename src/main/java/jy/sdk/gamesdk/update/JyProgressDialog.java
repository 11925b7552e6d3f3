/*
 * Builds a download progress dialog in code: a title line, a horizontal bar and a status line
 * stacked in a white vertical layout. The constructor creates the dialog but doesn't show it. show
 * and disMiss then toggle it, each checking isShowing first and swallowing exceptions. setProgress
 * moves the bar and the status text together, and sizes given in dp are converted through dip2px.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度对话框
 */
public class JyProgressDialog {

    private ProgressBar progressBar;
    private AlertDialog progressDialog;
    private TextView tv_bottom;
    private Activity activity;

    public JyProgressDialog(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        LinearLayout linearLayout = new LinearLayout(activity);
        int dip = dip2px(activity, 5);
        linearLayout.setPadding(dip, dip, dip, dip);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(activity);
        textView.setText("请注意");
        textView.setTextColor(Color.parseColor("#68cbff"));
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(textView, layoutParams);

        //进度条
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // The bar is 2dp high, e.g. 4px at density 2.0; its margins are 5dp above and below and
        // three times that on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(activity, 2.f));
        int px = dip2px(activity, 5);
        params.topMargin = px;
        params.bottomMargin = px;
        params.rightMargin = params.leftMargin = 3 * px;
        linearLayout.addView(progressBar, params);

        //下载文字
        tv_bottom = new TextView(activity);
        tv_bottom.setText("正在下载...");
        tv_bottom.setTextColor(Color.parseColor("#61A3D2"));
        tv_bottom.setTextSize(16);
        tv_bottom.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(tv_bottom, params1);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        // Not cancelable, so back presses and outside taps leave it open; only disMiss closes it.
        builder.setCancelable(false);
        progressDialog = builder.setView(linearLayout).create();
    }


    /**
     * 显示进度条
     */
    public void show() {
        try {
            // The isShowing check makes repeated calls harmless, and the catch covers showing it
            // on an activity that is no longer running.
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消进度条
     */
    public void disMiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新进度条
     * @param progress
     */
    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored, leaving the bar and the text at their last value; 0
        // and 100 themselves are accepted.
        if (progress > 100 || progress < 0) {
            return;
        }
        progressBar.setProgress(progress);
        // For 42 the label reads 正在下载...(42)%.
        tv_bottom.setText("正在下载..." + "(" + progress + ")%");
    }

    /**
     * dp转换为像素
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation: 5dp at density 1.5 is 7.5 +
        // 0.5 = 8px, while at density 2.0 it is 10.5, truncated to 10.
        return (int) (dpValue * scale + 0.5f);
    }

}
