/*
 * Keeps one floating view over the game in static fields and lets callers create, show, hide and
 * remove it and drive its red badge and tips. createFloatWindow builds the layout and its window
 * parameters and adds the view directly. Show, remove, badge and tips requests are posted as
 * message codes to a handler on the main looper, which applies them to the shared mFloatLayout and
 * mWindowManager. mHasShown records whether the view should be on screen. createFloatWindow must
 * run first, because several handler cases use those fields without a null check, and the
 * catch-all then swallows the exception.
 */
package jy.sdk.gamesdk.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 悬浮窗管理.
 */
@SuppressLint("NewApi")
public class FloatWindowManager {
	/**
	 * Set by getWindowManager, where an Activity's manager replaces it on each call, so later
	 * handler messages act on the manager of the last Activity passed to createFloatWindow.
	 */
	private static WindowManager mWindowManager;
	private static FloatLayout mFloatLayout;
	private static LayoutParams wmParams;
	/**
	 * True from createFloatWindow or show until hide; removeFloatWindowManager leaves it true, so
	 * after a remove neither createFloatWindow nor show re-adds the view until hide has been
	 * called.
	 */
	private static boolean mHasShown = false;

	private static final int FLOATWINDOW_HIDE = 0;
	private static final int FLOATWINDOW_SHOW = 1;
	private static final int SHOW_DOT = 2;
	private static final int HIDE_DOT = 3;
	private static final int SET_DOT_NUMBER = 4;
	private static final int FLOATWINDOW_REMOVE = 5;
	private static final int TIPS_STATUS = 6;

	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FLOATWINDOW_HIDE:
					mWindowManager.removeViewImmediate(mFloatLayout);
					break;
				case FLOATWINDOW_SHOW:
					// Reuses the wmParams object built in createFloatWindow for the re-add.
					mWindowManager.addView(mFloatLayout, wmParams);
					break;
				// 根据数量显示或隐藏红点
				case SHOW_DOT:
					checkRedDot((Integer) msg.obj);
					break;
				// 隐藏全部红点和数字
				case HIDE_DOT:
					mFloatLayout.setDragFlagViewVisibility(View.GONE);
					checkRedDot(0);
					break;
				// 显示红点并将数字设为1
				case SET_DOT_NUMBER:
					if (mFloatLayout != null) {
						mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
						mFloatLayout.setDragFlagViewText(1);
					}
					break;
				case FLOATWINDOW_REMOVE:
					mWindowManager.removeViewImmediate(mFloatLayout);
					break;
				case TIPS_STATUS:
					// showNewsTips always boxes this as 1 or 0, so only those two values arrive
					// here.
					int status = (Integer) msg.obj;
					if(status==1){
						mFloatLayout.showNewtips();
					}else {
						FloatLayout.closeNewtips();
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	public static boolean hasShowFloatView() {
		return mHasShown;
	}

	/**
	 * 创建并显示悬浮窗，已显示时不做处理.
	 */
	public static void createFloatWindow(Context context) {
		if (mHasShown)
			return;

		wmParams = new LayoutParams();
		// getWindowManager takes the manager of an Activity; for any other context the one kept
		// from an earlier call is reused, or the context's own when there is none yet.
		WindowManager windowManager = getWindowManager(context);
		mFloatLayout = new FloatLayout(context);
		wmParams.type = LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE leaves key input with the window below, NOT_TOUCH_MODAL lets touches
		// outside the view pass to it, and LAYOUT_NO_LIMITS lets x and y place the view past the
		// screen edges.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		wmParams.gravity = Gravity.START | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// 设置x、y初始位置
		wmParams.x = 0;
		// With START|TOP gravity, x=0 puts the view at the left edge and y=300 puts it 300 pixels
		// below the top.
		wmParams.y = 300;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		// The layout receives the same params object that addView gets below.
		mFloatLayout.setParams(wmParams);
		// 显示floatingView
		try {
			windowManager.addView(mFloatLayout, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when addView threw, so a later createFloatWindow returns early instead of
		// retrying.
		mHasShown = true;
	}

	public static void removeFloatWindowManager() {
		boolean attach = true;
		// isAttachedToWindow needs API 19; on older devices the view is assumed attached.
		// Before any window was created there is nothing to remove.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			attach = mFloatLayout != null && mFloatLayout.isAttachedToWindow();
		}

		// Removal is posted rather than done inline, so it runs on the main thread after any show
		// or badge messages already queued.
		if (mHasShown && attach && (mWindowManager != null))
			mHandler.sendEmptyMessage(FLOATWINDOW_REMOVE);
	}

	/**
	 * Returns the field it assigns; createFloatWindow relies on this when it reads mWindowManager
	 * directly for the display metrics.
	 */
	private static WindowManager getWindowManager(Context context) {
		if (context instanceof Activity) {
			mWindowManager = ((Activity) context).getWindowManager();
		} else if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 检测以下的数字会不会大于0
	 */
	public static void checkRedDot(int num) {
		if (mFloatLayout == null) {
			return;
		}
		// Only visibility changes here; badge text set earlier is left as it is.
		if (num > 0) {
			mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
		} else {
			mFloatLayout.setDragFlagViewVisibility(View.GONE);
		}
	}

	/**
	 * Shows the badge with num as its text only when both counts are positive: (0, 5) or (2, 0)
	 * hides it, and (2, 5) shows 5.
	 */
	public static void checkRedDot(int pauseNumber,int num){
		if (mFloatLayout == null) {
			return;
		}
		if (num > 0&&pauseNumber>0) {
			mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
			mFloatLayout.setDragFlagViewText(num);
		} else {
			mFloatLayout.setDragFlagViewVisibility(View.GONE);
		}
	}
	
	public static void addObtainNumer(Context context,int num) {
		Message msg = new Message();
		msg.what = SHOW_DOT;
		// Autoboxed to Integer; the SHOW_DOT case casts it back and passes it to checkRedDot(int).
		msg.obj = num;
		mHandler.sendMessage(msg);
	}

	public static void setObtainNumber(Context context, int num) {
        mHandler.sendEmptyMessage(SET_DOT_NUMBER);
         
	}

	/**
	 * 隐藏小窗口红点
	 */
	public static void updataRedAndDialog(Context context) {
		mHandler.sendEmptyMessage(HIDE_DOT);
	}

	/**
	 * Runs on the calling thread, unlike show, and calls isAttachedToWindow without a version
	 * check, so it needs API 19; mFloatLayout is only read once mHasShown is true.
	 */
	public static void hide() {
		// Only an attached view can be removed: the remove method or a failed add leaves it detached.
		if (mHasShown && mFloatLayout.isAttachedToWindow())
			mWindowManager.removeViewImmediate(mFloatLayout);
		mHasShown = false;
	}

	public static void show() {
		// Posting and setting the flag together means a second show before the message runs does
		// not queue a second add.
		if (!mHasShown)
			mHandler.sendEmptyMessage(FLOATWINDOW_SHOW);
		mHasShown = true;
	}
	
	public static void showNewsTips(int count){
		Message msg = new Message();
		msg.what = TIPS_STATUS;
		// Any positive count opens the tips, and zero or a negative count closes them: 3 sends 1,
		// and 0 sends 0.
		if(count>0){
			msg.obj = 1;
		}else {
			msg.obj = 0;
		}
		mHandler.sendMessage(msg);
	}

}
