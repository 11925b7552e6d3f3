/*
 * Base class for the SDK's full-layout dialogs. Subclasses name a layout, which is resolved at
 * runtime through ResUtils, and wire it up in initView. onCreateView inflates the layout, runs
 * initView then initData, then makes the dialog window transparent and title-less and applies the
 * stored cancel flag. setCancelable only records that flag until the view is built. Closing goes
 * through dismiss(int), which records a close type; onDismiss hands that type to the listener and
 * then resets it to TYPE_CLOSE_NORMAL. show and dismiss log and swallow their exceptions.
 */
package jy.sdk.gamesdk.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    public Activity mActivity;
    protected static String TAG = "jy_sdk";
    protected static final float ALPHA = 1f;

    /**
     * Governs both back-key cancelling and outside-touch cancelling, and it is false by default,
     * so dialogs are modal unless opted in. It is read only in onCreateView, so a change made
     * after the view exists takes effect only when the view is next created.
     */
    private boolean canceledOnTouchOutside = false;
    private OnFragmentDismissListener iFragmentDismissListener;

    public static final int TYPE_CLOSE_CURRENT=-2;//返回前页 当前页面
    public static final int TYPE_CLOSE_NORMAL=-1;//直接关闭

    /**
     * Reported to the dismiss listener. It is set by dismiss(int) and reset after every onDismiss,
     * so a plain dismiss() always reports TYPE_CLOSE_NORMAL (-1).
     */
    private int type_close = TYPE_CLOSE_NORMAL;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView runs before initData, so subclasses can use the views they looked up there from
        // inside initData.
        View v = inflater.inflate(ResUtils.getInstance().getLayoutResByName(getLayoutName()), container, false);
        initView(v);
        initData();
        try {
            // If getDialog() yields no dialog, the exception is caught and logged, and the view is
            // returned without window styling.
            Window  window = getDialog().getWindow();
            ColorDrawable transdrawable = new ColorDrawable(Color.TRANSPARENT);//开启透明背景
            window.setBackgroundDrawable(transdrawable);
            // requestFeature must run before the dialog receives its content, which DialogFragment
            // sets after onCreateView returns; calling it later throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            //dialog模式 点外面是否退出由canceledOnTouchOutside决定
            // Through super, so DialogFragment keeps the same value when it applies it again later.
            super.setCancelable(canceledOnTouchOutside);
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }catch (Exception e){
            Log.e(TAG,e.getMessage()+"");
        }

        return v;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void setCancelable(boolean cancelable){
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A failure such as a transaction after state was saved is only logged, so the caller gets
        // no signal that the dialog never appeared.
        try {
            super.show(manager, tag);
        }catch (Exception e){
            Log.e("jy_sdk","Fragment show error");
            e.printStackTrace();
        }
    }

    public abstract void initView(View view);

    protected void initData(){

    }

    public abstract String getLayoutName();

    public void setFragmentDismissListener(OnFragmentDismissListener iFragmentDismissListener) {
        this.iFragmentDismissListener = iFragmentDismissListener;
    }

    /**
     * Example: dismiss(1) stores 1, onDismiss passes 1 to the listener, and the type then returns
     * to -1.
     */
    public void dismiss(int type) {
        this.type_close =type;
        dismiss();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception e){
            Log.e("jy_sdk","Fragment dismiss error");
            e.printStackTrace();
        }
    }


    /**
     * 对话框关闭时通知监听器关闭类型, 然后重置关闭类型
     *
     * @param dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        FLogger.i(TAG,this+"on dismiss");
        // The listener runs before super.onDismiss, so it still sees this fragment attached and
        // can act on the host activity.
        if (iFragmentDismissListener != null) {
            iFragmentDismissListener.onFragmentDismiss(type_close);
        }
        super.onDismiss(dialog);
        // Resetting here keeps one close type from leaking into a later dismissal that came
        // through plain dismiss() or a cancel.
        type_close = TYPE_CLOSE_NORMAL;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLogger.d("jy_sdk", "onCreate "+getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
        }
    }

}
