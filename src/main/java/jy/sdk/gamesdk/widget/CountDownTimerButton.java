/*
 * A Button with an underlined label on a rounded background that changes colour while pressed,
 * which can also run a countdown. startTimeDown resets the remaining time, disables the button and
 * posts a Handler message. That message posts itself again every second and rewrites the label
 * until the remaining time drops below zero. stopTimer then restores the background and state,
 * re-enables the button and shows the after-countdown label. The three text setters only store
 * text and do not redraw the label already shown.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("NewApi")
public class CountDownTimerButton extends Button {

    //持续时间
    private long duration = 60 * 1000;
    // 剩余时间
    private long current_duration;

    /**
     * Written by init, so it is the label before any countdown; stopTimer also calls init but
     * overwrites this label straight away.
     */
    private String befforTimeDown = "获取验证码";
    /**
     * Suffix placed after the "Ns " seconds count on every tick.
     */
    private String startTimeDown = "后重新获取";
    private String afterTimeDown = "重新获取";

    private String unpressColor = "#fff8f8f8";
    private String pressColor = "#ff32c3e9";

    /**
     * Parsed as ARGB with a zero alpha byte. It replaces the pressed-state drawable only until
     * stopTimer calls init again.
     */
    private String startTimeDownColor = "#00ffffff";


    /**
     * Each constructor ends in init, so the background and first label are set however the view is
     * inflated or built.
     */
    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setBefforTimeDownText(String text) {
        this.befforTimeDown = text;
    }

    public void setStartTimeDownText(String text) {
        this.startTimeDown = text;
    }

    public void setAfterTimeDownText(String text) {
        this.afterTimeDown = text;
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CountDownTimerButton(Context context) {
        super(context);
        init();
    }


    /**
     * The eight corner radii are x/y pairs for the four corners, each 5 px. The pressed drawable
     * is added before the not-pressed one, and the two states exclude each other, so each touch
     * state matches exactly one entry.
     */
    private void init() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        pressDrawable.setColor(Color.parseColor(pressColor));
        GradientDrawable unpressDrawable = new GradientDrawable();
        unpressDrawable.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        unpressDrawable.setColor(Color.parseColor(unpressColor));

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, unpressDrawable);
        setBackground(stateListDrawable);
        setUnderlinedText(befforTimeDown);
        setClickable(true);
    }

    /**
     * Html.fromHtml turns the <u> tags into an underline span. The overload with
     * FROM_HTML_MODE_LEGACY is used above API 23, and the one-argument form on older releases.
     */
    private void setUnderlinedText(String text) {
        String tag = "<u>" + text + "</u>";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setText(Html.fromHtml(tag, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(tag));
        }
    }

    /**
     * Trace from 60000: the ticks show 60s, 59s, and so on. On the tick that writes 0s, the value
     * becomes -1000 and stopTimer replaces the label within the same call, so 0s is never drawn.
     * The whole run lasts about 61 seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setUnderlinedText(current_duration / 1000 + "s " + startTimeDown);
            current_duration = current_duration - 1000;
            if (current_duration < 0) {
                stopTimer();
            } else {
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * The first tick is delayed by one second, so for that second the button is already disabled
     * but still shows the previous label.
     */
    private void startTimer() {
        current_duration = duration;
        setEnabled(false);
        setBackgroundColor(Color.parseColor(startTimeDownColor));
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopTimer() {
        setEnabled(true);
        // Back to the rounded pressed/unpressed background; its label is replaced just below.
        init();
        setUnderlinedText(afterTimeDown);
        // Drops any pending tick so that no later message writes a seconds label over
        // afterTimeDown.
        mHandler.removeCallbacksAndMessages(null);
    }


    public void startTimeDown() {
        startTimer();
    }

    private void stopTimeDown() {
        stopTimer();
    }

}
