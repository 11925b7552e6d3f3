/*
 * Shows a one-line scrolling notice in a floating window over an activity, one at a time. show
 * builds the view and hands it the text and a completion listener. It then adds the view to the
 * activity's window manager using the static layout parameters computed during construction. The
 * static view reference and the isShowing flag track the single live instance. onDraw paints the
 * text at a moving offset and calls invalidate() after every frame, so drawing runs continuously.
 * After three full passes the listener calls remove, which takes the window down and clears the
 * shared state.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

/**
 * 走马灯
 *
 */
public class NoticeMarqueeView extends TextView {

    public static final String TAG = "NoticeMarqueeView";
    //走马灯 view
    private static NoticeMarqueeView noticeMarqueeView;
    //窗口布局参数
    private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    //是否正在显示
    public static boolean isShowing = false;
    //完成监听
    private OncompleteListener oncompleteListener;
    //向右滚动
    public static final int LEFT_TO_RIGHT = 0;
    //向左滚动
    public static final int RIGHT_TO_LEFT = 1;

    //滚动方向
    public int direction = RIGHT_TO_LEFT;
    //水平移动距离
    private float offX = 0;
    //慢速滚动
    public static final int SCROLL_SLOW = 0;
    //普通滚动
    public static final int SCROLL_NORM = 1;
    //快速滚动
    public static final int SCROLL_FAST = 2;

    //滚动速率
    private float mStep = 2;

    /**
     * Replaced in scrollText by the paint from getPaint(), which is then given the notice color
     * and size.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //滚动文本的长度
    private float textLength = 0;
    //视图的宽度
    private float viewWidth = 0;
    //竖直位置
    private float y = 0;
    //视图加文本的宽度
    private float viewAndTextWidth = 0;
    //滚动文本
    private String text = "";
    //循环次数
    private int circleTimes = 3;
    //已经滚动的次数
    private int hasCircled = 0;
    Paint paint;

    private String bg_color = "#000000";

    private GradientDrawable getDrawable(int bg_color, int rectColor, int strokeWidth, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bg_color);
        gradientDrawable.setStroke(strokeWidth, rectColor);
        // The corner radius comes from the caller. The alpha set next, 50 of 255, leaves the fill
        // mostly transparent.
        gradientDrawable.setCornerRadius(cornerRadius);
        //控制背景色的透明度，范围 0~255
        gradientDrawable.setAlpha(50);
        return gradientDrawable;
    }

    /**
     * Sizes are known only after layout, so the first onDraw computes the scroll geometry once and
     * then sets this flag.
     */
    private boolean isMeasured = false;

    public interface OncompleteListener {
        void onComplete();
    }

    private NoticeMarqueeView(Context context) {
        super(context);
        initView();
    }

    private NoticeMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }


    private NoticeMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        setLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        // 10 dp serves as both the horizontal padding and the corner radius; vertical padding is
        // half of it.
        int padding = UIUtil.dip2px(getContext(), 10);
        setBackground(getDrawable(Color.parseColor(bg_color), Color.parseColor(bg_color), 1, padding));
        setPadding(padding, padding / 2, padding, padding / 2);
        initWindowParams();
    }

    private void initWindowParams() {
        // Rebuilds the shared static params on every construction, so show adds the window with
        // values for the current screen width and orientation.
        layoutParams = new WindowManager.LayoutParams();
        int screenWidth = UIUtil.getScreenWidth(getContext());
        // The window spans 7/8 of the screen width and is centered: on a 1080 px screen it is 945
        // px wide at x = 67.
        int noticeViewWidth = screenWidth * 7 / 8;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input stays with the activity and touches
        // outside the notice reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角
        //以屏幕左上角为原点，设置x、y初始值
        layoutParams.width = noticeViewWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.x = (screenWidth - noticeViewWidth) / 2;
        layoutParams.y = UIUtil.dip2px(getContext(), 25);
        // In portrait the status bar height is added, so the notice sits 25 dp below the bar
        // instead of under it.
        if (UIUtil.isOritationVertical(getContext())) {
            layoutParams.y += getStatusBarHeight();
        }
    }

    /**
     * 获得状态栏的高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            // Falls back to 10 px when the platform dimension is not found.
            result = 10;
        }
        return result;
    }

    /**
     * Stores the text and listener and measures the text width with the styled paint. It must run
     * before the first onDraw, which reads textLength.
     */
    private void scrollText(String txt, OncompleteListener oncompleteListener) {
        this.oncompleteListener = oncompleteListener;
        this.text = txt;
        //设置画笔
        this.mPaint = getPaint();
        this.mPaint.setColor(Color.parseColor("#FFD1A3"));
        this.mPaint.setTextSize(UIUtil.sp2px(getContext(), 16));
        //计算文字长度
        this.textLength = mPaint.measureText(txt);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.isMeasured) {
            // 获得View的宽度
            this.viewWidth = getMeasuredWidth();
            // 初始化值
            this.viewAndTextWidth = this.viewWidth + this.textLength;
            // The baseline sits one text size below the top padding.
            this.y = getTextSize() + getPaddingTop();
            // Each pass starts offX at a third of the width. In RIGHT_TO_LEFT mode the text first
            // appears with its left edge two thirds across, not at the right edge.
            this.offX = this.viewWidth / 3;
            this.isMeasured = true;
        }

        if (this.direction == RIGHT_TO_LEFT) {
            // A pass ends once offX exceeds viewWidth + textLength, when the text's right end has
            // left the left edge. With viewWidth 900, textLength 300 and step 2, offX runs from
            // 300 to 1200, about 450 frames per pass.
            if (offX <= viewAndTextWidth) {
                canvas.drawText(this.text, this.viewWidth - this.offX, this.y, this.mPaint);

            } else {

                this.offX = this.viewWidth / 3;
                this.hasCircled++;
                // The third completed pass calls the listener, and show's listener removes the
                // window.
                if (this.hasCircled >= this.circleTimes) {
                    if (this.oncompleteListener != null) {
                        this.oncompleteListener.onComplete();
                    }
                }
            }
        } else {
            if (offX <= viewAndTextWidth) {
                // Mirrors the other direction with x = offX - textLength, so the text moves right.
                // A pass ends once its left edge is past the right edge.
                canvas.drawText(this.text, -textLength + offX, this.y, this.mPaint);
            } else {
                this.offX = this.viewWidth / 3;
                this.hasCircled++;
                if (this.hasCircled >= this.circleTimes) {
                    if (this.oncompleteListener != null) {
                        this.oncompleteListener.onComplete();
                    }
                }
            }
        }
        this.offX += mStep;
        // Requests the next frame at once, so offX advances by mStep every frame while the view is
        // attached.
        invalidate();

    }

    /**
     * 设置滚动模式
     */
    private void setScrollMode(int scrollMode) {
        // Any value other than SCROLL_SLOW or SCROLL_NORM gives the fast step of 3 px per frame.
        if (scrollMode == SCROLL_SLOW) {
            mStep = 1;
        } else if (scrollMode == SCROLL_NORM) {
            mStep = 2;
        } else {
            mStep = 3;
        }
    }

    /**
     * @param direction LEFT_TO_RIGHT | RIGHT_TO_LEFT
     */
    private void setScrollDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 显示走马灯
     */
    public static void show(final Activity activity, String text, View.OnClickListener onClickListener) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A second call while a notice is up is dropped with a warning, not queued.
        if (isShowing) {
            FLogger.w("jy_sdk", "last MARQUEE is still exist");
            return;
        }
        noticeMarqueeView = new NoticeMarqueeView(activity);
        noticeMarqueeView.scrollText(text, new OncompleteListener() {
            @Override
            public void onComplete() {
                remove(activity);
            }
        });

        try {
            // layoutParams is the set rebuilt while the new view was constructed just above.
            activity.getWindowManager().addView(noticeMarqueeView, layoutParams);
            isShowing = true;
        } catch (Exception e) {
            isShowing = false;
            noticeMarqueeView = null;
            e.printStackTrace();
        }

        if (noticeMarqueeView != null) {
            noticeMarqueeView.setOnClickListener(onClickListener);
        }

    }

    /**
     * 移除走马灯
     */
    public static void remove(Activity activity) {
        // With no marquee held this does nothing, so a repeated call is harmless.
        if (noticeMarqueeView != null) {
            try {
                // Removes the view synchronously. The reference and the flag are dropped whether or
                // not removal succeeds, so a later marquee can show.
                activity.getWindowManager().removeViewImmediate(noticeMarqueeView);
                noticeMarqueeView = null;
                isShowing = false;
            } catch (Exception e) {
                noticeMarqueeView = null;
                isShowing = false;
                e.printStackTrace();
            }
        }
    }
}
