/*
 * Shows a draggable floating button in a system window, which the caller adds to WindowManager and
 * whose layout params are passed in through setParams. A touch drags the button, and on release it
 * snaps to the left or right screen edge. A release within 200 ms counts as a tap, which either
 * brings a half-hidden button back or opens the account page. A background timer thread posts to a
 * main-looper handler, which half-hides the button against its edge after about three idle
 * seconds. A count badge and a tips bubble change the image margins and the window x so that they
 * fit beside the button. All of this state is held in static fields, so the most recently built
 * instance is the one the handler, the threads and closeNewtips move.
 */
package jy.sdk.gamesdk.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.JyImageUtil;

@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class FloatLayout extends FrameLayout {

    // True while the count badge should be shown. Only setDragFlagViewVisibility changes it, and a
    // drag or closeNewtips checks it before touching the badge.
    public static boolean isShowDot = false;
    // Static so the static handler and closeNewtips can reach the view. Each constructor
    // overwrites them with the newest instance.
    private static Context mContext;
    private static WindowManager mWindowManager;
    private static FloatLayout mFloatLayout;
    private static WindowManager.LayoutParams mWmParams;

    // Offset of the finger inside the view at ACTION_DOWN. It is subtracted from the raw screen
    // point so the view keeps its position under the finger while dragged.
    private float mTouchStartX;
    private float mTouchStartY;
    private float mMoveStartX;
    private float mMoveStartY;

    // Cached screen size in pixels, set only by the one-argument constructor.
    private static int mScreenWidth;
    private static int mScreenHeight;


    private static TextView tipsTv, mRedDot;
    private static ImageView mFloatView;

    // Edge the button is docked to. Every snap, badge and tips layout picks its x and gravity from
    // it.
    private static boolean isLeft = true;

    // Holds FLOAT_ALL or FLOAT_HALF. It is volatile because the timer thread reads it while the
    // main thread writes it.
    private static volatile int FLOAT_STATUS = FloatLayout.FLOAT_ALL;

    // Loop condition of the timer thread. It is cleared during a drag and after the timer fires,
    // and startThread only starts a thread while it is true.
    private static volatile boolean needListener = true;
    // True while the button sits half off-screen. A tap then only restores the button instead of
    // opening the account page.
    private static boolean isHiding = false;
    private static boolean isThreading = false;
    // Times of touch down and up, used to tell a tap from a drag.
    private long startTime;
    private long endTime;
    private boolean isclick = false;

    // Raw screen point at ACTION_DOWN, used for the touch-slop distance check during a move.
    private float StartX = 0;
    private float StartY = 0;

    private CountTimeThread mCountTimeThread;
    private CloseTipsView mCloseTipsView;
    private Handler timeListener = new Handler();

    // These values are handler message codes, and the first two also serve as FLOAT_STATUS values.
    private static final int FLOAT_ALL = 100;
    private static final int FLOAT_HALF = 101;
    private static final int FLOAT_HIDE = 102;
    private static final int CLOSE_TIPSVIEW = 200;

    // Loop condition of the tips-closing thread. It must be set true again before each new thread
    // starts.
    private static volatile boolean closeTipsListener = true;

    // Chains to the two-argument constructor first, which inflates the layout, and then caches the
    // context and screen size used by all later positioning.
    public FloatLayout(Context context) {
        this(context, null);
        mContext = context;
        mScreenWidth = UIUtil.getScreenWidth(mContext);
        mScreenHeight = UIUtil.getScreenHeight(mContext);
        mFloatLayout = this;
    }

    // Inflates the button layout, finds the image, badge and tips views, and loads the logo into
    // the image. It then resets the static state to fully shown and starts the idle timer.
    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFloatLayout = this;
        isLeft = true;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(ResUtils.getInstance().getLayoutResByName("jy_layout_floatview"), this);
        mFloatView = (ImageView) findViewById(ResUtils.getInstance().getIdResByName("float_id"));
        JyImageUtil.build(context).bindBitmap(InitInfo.logoUrl, mFloatView, null);
        mRedDot = (TextView) findViewById(ResUtils.getInstance().getIdResByName("jy_float_dot"));
        tipsTv = (TextView) findViewById(ResUtils.getInstance().getIdResByName("jy_float_tips"));

        // These statics may still hold values from an earlier instance, so they are reset before
        // startThread reads needListener.
        needListener = true;
        isHiding = false;
        FLOAT_STATUS = FLOAT_ALL;
        startThread();
    }

    private static final int MSG_HIDE = 0x1;

    // Runs on the main looper so the timer threads can move views through it. msg.what is one of
    // the FLOAT_* codes or CLOSE_TIPSVIEW.
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Brings the button fully back onto the screen. For example, with a 1080 px screen
                // and a 120 px image on the right edge, x becomes 960.
                case FLOAT_ALL:
                    mFloatView.setImageAlpha(255);
                    if (isLeft) {
                        mWmParams.x = 0;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth();
                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FLOAT_STATUS = FLOAT_ALL;
                    isHiding = false;
                    break;
                case FLOAT_HALF:
                    // Half-hide the button against the nearest screen edge
                    FLOAT_STATUS = FLOAT_HALF;
                    isHiding = true;
                    mFloatView.setImageAlpha(100);
                    if (isLeft) {
                        // Half the image sits off-screen. With a 120 px image, the left side gives
                        // x = -60 and the right side of a 1080 px screen gives x = 1020.
                        mWmParams.x = -mFloatView.getMeasuredWidth() / 2;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2;
                        // A wide "99+" badge sits to the left of the image, so x moves left by a
                        // further half of the badge width.
                        if (mRedDot.getText().toString().equals("99+")) {
                            mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2 - mRedDot.getMeasuredWidth() / 2;

                        }

                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Handled as a no-op.
                case FLOAT_HIDE:
                    break;
                case CLOSE_TIPSVIEW:
                    closeNewtips();
                    break;

            }
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {


                // A touch first restores a half-hidden button to full view and closes any tips
                // bubble. It then records the time and offsets for the drag and tap checks.
                case MotionEvent.ACTION_DOWN:
                    if (isLeft) {
                        mWmParams.x = 0;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth();
                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFloatView.setImageAlpha(255);
                    if (tipsTv.getVisibility() == VISIBLE) {
                        closeNewtips();
                    }
                    FLOAT_STATUS = FLOAT_ALL;
                    startTime = System.currentTimeMillis();
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    StartX = x;
                    StartY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Stops the timer loop for the whole drag and pushes back the running thread's
                    // deadline. Without a visible-badge flag the badge is hidden during the drag.
                    needListener = false;
                    mCountTimeThread.reset();
                    if (!isShowDot) {
                        mRedDot.setVisibility(GONE);
                    }

                    // Ignore movements smaller than the touch slop
                    if ((int) Math.sqrt(Math.abs((StartX - x) * (StartX - x) + (StartY - y) * (StartY - y))) < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                        break;
                    }
                    // New top-left is the raw point minus the finger offset, clamped to the
                    // screen. For example, a raw x of 10 with an offset of 40 gives -30, which is
                    // clamped to 0.
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);

                    if (mWmParams.x < 0) {
                        mWmParams.x = 0;
                    }
                    if (mWmParams.x > mScreenWidth - getMeasuredWidth()) {
                        mWmParams.x = mScreenWidth - getMeasuredWidth();
                    }
                    if (mWmParams.y > mScreenHeight - getMeasuredHeight()) {
                        mWmParams.y = mScreenHeight - getMeasuredHeight();
                    }

                    if (mWmParams.y < 0) {
                        mWmParams.y = 0;
                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // Re-arms the timer flag so the startThread calls below launch a fresh
                    // 3-second countdown.
                    needListener = true;
                    endTime = System.currentTimeMillis();
                    // Only the press duration decides a tap, so a quick flick also counts. For
                    // example, 150 ms between down and up sets isclick.
                    if ((endTime - startTime) > 200.0) {
                        isclick = false;
                    } else {
                        isclick = true;
                    }
                    // x - mTouchStartX is the view's left edge. On a 1080 px screen, a left edge
                    // at 600 is at least 540, so the button snaps to the right edge.
                    if ((x - mTouchStartX) >= (DeviceUtil.getScreenWidth(mContext) / 2)) {
                        mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
                        isLeft = false;
                        if (isShowDot) {
                            setDragFlagViewVisibility(VISIBLE);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
                            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
                            // On the right edge a "99+" badge goes on the left of the image. The
                            // image gets a left margin of half the badge width, and the window
                            // moves left by the same amount so the image stays flush with the
                            // edge.
                            if (mRedDot.getText().toString().equals("99+")) {
                                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() - mRedDot.getMeasuredWidth() / 2;
                                params.gravity = Gravity.START;
                                params.setMargins(0, 0, 0, 0);
                                mParams.setMargins(mRedDot.getMeasuredWidth() / 2, 0, 0, 0);
                            } else {
                                params.gravity = Gravity.START;
                                params.setMargins(0, 0, 0, 0);
                                mParams.setMargins(0, 0, 0, 0);
                            }
                            mFloatView.setLayoutParams(mParams);
                            mRedDot.setLayoutParams(params);
                        } else {
                            setDragFlagViewVisibility(GONE);
                        }

                        startThread();
                    } else {
                        mWmParams.x = 0;
                        isLeft = true;
                        if (isShowDot) {
                            setDragFlagViewVisibility(VISIBLE);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
                            // On the left edge a "99+" badge is pushed right by a 38 dp margin,
                            // while a small badge simply aligns to the end.
                            if (mRedDot.getText().toString().equals("99+")) {
                                params.setMargins(UIUtil.dip2px(mContext, 38f), 0, 0, 0);
                            } else {
                                params.gravity = Gravity.END;
                            }
                            mRedDot.setLayoutParams(params);
                        } else {
                            setDragFlagViewVisibility(GONE);
                        }

                        startThread();
                    }
                    try {
                        mWindowManager.updateViewLayout(this, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Offsets are cleared so the next gesture starts from a new ACTION_DOWN.
                    mTouchStartX = mTouchStartY = 0;
                    break;
            }
            // After a tap, a half-hidden button is only restored. Otherwise the account page opens
            // with the buoy-center URL, and mContext is cast to Activity for that.
            if (isclick) {
                isclick = false;
                if (isHiding) {
                    if (isLeft) {
                        mWmParams.x = 0;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth();
                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFloatView.setImageAlpha(255);
                    isHiding = false;
                } else {
                    AccountActivity.showAccountActivity(mContext, ApiClient.getInstance().sdkGetBuoyCenterUrl((Activity) mContext, 0, null), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Stores the params of the window this view was added with. The handler and every positioning
    // method write into them.
    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    // Shows or hides the badge and records the result in isShowDot, which a drag and closeNewtips
    // read later.
    public void setDragFlagViewVisibility(int visibility) {
        mRedDot.setVisibility(visibility);
        postInvalidate();
        // INVISIBLE and GONE both clear isShowDot.
        if (visibility == VISIBLE) {
            isShowDot = true;
        } else {
            isShowDot = false;
        }
    }

    // Styles the badge by count: exactly 1 gives a plain 10 dp dot with no text, over 99 gives a
    // 24x14 dp "99+", and any other value, including 0 or a negative count, gives a 14 dp badge
    // with that number. It then recomputes the window x for the current edge and hide state.
    public void setDragFlagViewText(int count) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
        // The badge sits on the side facing the screen centre: at the end when docked left, and at
        // the start when docked right.
        if (isLeft) {
            params.gravity = Gravity.END;
        } else {
            params.gravity = Gravity.START;
        }
        if (count == 1) {
            params.width = DensityUtil.dip2px(mContext, 10f);
            params.height = DensityUtil.dip2px(mContext, 10f);
            params.setMargins(0, 0, 0, 0);
            mParams.setMargins(0, 0, 0, 0);
            mRedDot.setBackground(ResUtils.getInstance().getDrawable("jy_redcode_round_bg"));
            mRedDot.setLayoutParams(params);
            mFloatView.setLayoutParams(mParams);
            mRedDot.setText("");
            if (isHiding) {
                mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2;
            } else {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
            }
        } else if (count > 99) {
            params.width = DensityUtil.dip2px(mContext, 24f);
            params.height = DensityUtil.dip2px(mContext, 14f);
            mRedDot.setBackground(ResUtils.getInstance().getDrawable("jy_redcode_wrapround_bg"));
            if (isLeft) {
                // On the left edge the wide badge starts three quarters of the way across the
                // image, which is 90 px for a 120 px image.
                params.setMargins(mFloatView.getMeasuredWidth() / 4 * 3, 0, 0, 0);
                mParams.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
                // On the right edge the image gets a 20 px left margin to make room for the badge,
                // so the window x below moves 20 px further left.
                mParams.setMargins(20, 0, 0, 0);
            }
            mRedDot.setLayoutParams(params);
            mFloatView.setLayoutParams(mParams);
            mRedDot.setText("99+");

            if (isHiding) {
                // With a 1080 px screen and a 120 px image, half-hidden gives x = 1080 - 120 + 60
                // - 20 = 1000, and fully shown gives 940.
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() + mFloatView.getMeasuredWidth() / 2 - 20;
            } else {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() - 20;
            }
        } else {
            params.width = DensityUtil.dip2px(mContext, 14f);
            params.height = DensityUtil.dip2px(mContext, 14f);
            mRedDot.setBackground(ResUtils.getInstance().getDrawable("jy_redcode_round_bg"));
            params.setMargins(0, 0, 0, 0);
            mParams.setMargins(0, 0, 0, 0);
            mRedDot.setLayoutParams(params);
            mFloatView.setLayoutParams(mParams);
            mRedDot.setText(String.valueOf(count));
            if (isHiding) {
                mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2;
            } else {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
            }
        }
        // On the left edge the branch results above are replaced by 0, or by minus half the image
        // width when half-hidden.
        if (isLeft) {
            mWmParams.x = 0;
            if (isHiding) {
                mWmParams.x = -mFloatView.getMeasuredWidth() / 2;
            }
        }
        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
            // The idle countdown restarts only when the button is fully shown. Otherwise the flag
            // is cleared so no new timer starts.
            if (FLOAT_STATUS == FLOAT_ALL) {
                needListener = true;
                startThread();
            } else {
                needListener = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls once per second. After maxVisibleTime has passed it flips FLOAT_ALL to FLOAT_HALF, or
    // FLOAT_HALF to FLOAT_ALL, through the handler, then clears needListener and exits. It is a
    // daemon thread, so it does not keep the process alive.
    private class CountTimeThread extends Thread {
        private long maxVisibleTime;
        private long startVisibleTime;

        public CountTimeThread(int second) {
            // Seconds are converted to milliseconds, so startThread's 3 gives 3000 ms. With the 1
            // s sleep, the change fires on the first check after that, roughly 3 to 4 seconds in.
            this.maxVisibleTime = second * 1000;
            this.setDaemon(true);
        }

        /**
         * Moves the deadline forward from now. A drag calls this so the button does not hide under
         * the finger.
         */
        public void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            while (needListener) {
                if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                    if (FLOAT_STATUS == FLOAT_ALL) {
                        mHandler.sendEmptyMessage(FLOAT_HALF);
                    } else if (FLOAT_STATUS == FLOAT_HALF) {
                        mHandler.sendEmptyMessage(FLOAT_ALL);
                    }
                    needListener = false;
                    startVisibleTime = System.currentTimeMillis();
                    FLogger.w("jy_sdk", "quit while2");
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Polls once per second and posts CLOSE_TIPSVIEW once after its delay, then clears
    // closeTipsListener to end the loop.
    private class CloseTipsView extends Thread {
        private long maxVisibleTime;
        private long startVisibleTime;

        public CloseTipsView(int second) {
            // Multiplies by 100, not 1000, so the 15 passed by startCloseThread gives 1500 ms.
            // With the 1 s sleep, the bubble closes on the second check, about 2 seconds after it
            // opens.
            this.maxVisibleTime = second * 100;
            this.setDaemon(true);

        }

        /**
         * Pushes the deadline forward from now.
         */
        public void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            while (closeTipsListener) {
                if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                    mHandler.sendEmptyMessage(CLOSE_TIPSVIEW);
                    startVisibleTime = System.currentTimeMillis();
                    closeTipsListener = false;
                    FLogger.w("jy_sdk", "quit while1");
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Shows the tips bubble beside the button and hides the badge meanwhile, then starts the
    // thread that closes the bubble.
    public void showNewtips() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipsTv.getLayoutParams();
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
        // On the left edge the bubble starts 30 dp in from the window's left, to the right of the
        // image, and the window x is unchanged.
        if (isLeft) {
            params.setMargins(UIUtil.dip2px(mContext, 30f), 0, 0, 0);
            mParams.setMargins(0, 0, 0, 0);
            tipsTv.setLayoutParams(params);
            mFloatView.setLayoutParams(mParams);
            tipsTv.setBackgroundResource(ResUtils.getInstance().getDrawableResIDByName("jy_floatwindow_tips_left"));
            FrameLayout.LayoutParams mFrameLayoutparams = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
            mFrameLayoutparams.gravity = Gravity.END;
            mRedDot.setLayoutParams(mFrameLayoutparams);
        } else {
            params.setMargins(0, 0, 0, 0);
            // On the right edge the image is pushed 50 dp right to leave room for the bubble on
            // its left, and the window x moves 50 dp left so the image stays at the edge.
            mParams.setMargins(UIUtil.dip2px(mContext, 50f), 0, 0, 0);
            tipsTv.setLayoutParams(params);
            mFloatView.setLayoutParams(mParams);
            tipsTv.setBackgroundResource(ResUtils.getInstance().getDrawableResIDByName("jy_floatwindow_tips_right"));
            FrameLayout.LayoutParams mFrameLayoutparams = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
            mFrameLayoutparams.gravity = Gravity.START;
            mRedDot.setLayoutParams(mFrameLayoutparams);

            if (isHiding) {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() + mFloatView.getMeasuredWidth() / 2 - UIUtil.dip2px(mContext, 50f);
            } else {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() - UIUtil.dip2px(mContext, 50f);
            }
        }
        mRedDot.setVisibility(GONE);
        tipsTv.setVisibility(VISIBLE);
        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be set before the thread starts, because a previous run left it false and the new
        // loop would exit at once.
        closeTipsListener = true;
        startCloseThread();
    }

    // Static so the handler can call it. The badge comes back only if it was meant to be visible.
    public static void closeNewtips() {
        // Hides the bubble, restores the badge only if isShowDot is set, and removes the image
        // margin added for the bubble or a wide badge.
        tipsTv.setVisibility(GONE);
        if (isShowDot) {
            mRedDot.setVisibility(VISIBLE);
        } else {
            mRedDot.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
        mParams.setMargins(0, 0, 0, 0);
        mFloatView.setLayoutParams(mParams);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
        if (isLeft) {
            params.gravity = Gravity.END;
            mRedDot.setLayoutParams(params);
        } else {
            params.gravity = Gravity.START;
            mRedDot.setLayoutParams(params);
        }
        // On the right edge the x is recomputed without the 50 dp shift. The left-edge x needs no
        // change because showNewtips left it as it was.
        if (!isLeft) {
            if (isHiding) {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() + mFloatView.getMeasuredWidth() / 2;
            } else {
                mWmParams.x = DeviceUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
            }
        }
        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts a new 3-second timer thread on each call while needListener is true, and does not
    // stop a thread that is still polling. Otherwise it calls stop on the current one, and any
    // exception there is caught and printed.
    public void startThread() {
        try {
            if (needListener) {
                mCountTimeThread = new CountTimeThread(3);
                mCountTimeThread.start();
            } else {
                mCountTimeThread.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates a new closer thread on each call with the 1500 ms delay worked out above.
    private void startCloseThread() {
        mCloseTipsView = new CloseTipsView(15);
        mCloseTipsView.start();
    }
}
