/*
 * Shows a four-character image captcha as a centered TextView. Each character gets its own color,
 * and the text is drawn over random noise lines and dots. randomText builds the spaced code, and
 * setColorText applies one color span per character. A click regenerates both. getText returns the
 * code with the spaces removed, ready to compare with user input. Every onDraw picks fresh noise
 * positions, so any redraw moves the noise.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 图形验证码.
 */
public class JyVerifyView extends TextView {
    private String text;

    private int mLineNum = 6;
    private int mPointNum = 15;
    /**
     * Shared by all instances and both static helpers, since getPoint and getLine return this same
     * array. A caller must read the coordinates before the next call overwrites them.
     */
    static int[] tempCheckNum={0,0,0,0};

    private String[] strings = {
            "a", "b", "c", "d", "e", "f", "h", "k", "m", "n", "p", "q", "r", "s", "t", "w", "x", "y", "z",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "K", "L", "N", "Q", "R", "T", "Y", "Z"
    };

    private Random random;
    private Paint mPaint;
    Paint mTempPaint = new Paint();

    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
    ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);

    public JyVerifyView(Context context) {
        super(context);
        random = new Random();
        init();
    }

    public JyVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public JyVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        random = new Random();

        text = randomText();
        setGravity(Gravity.CENTER);
        setColorText(text);
        // A tap replaces the code with a new colored one, and postInvalidate also redraws the
        // noise at new random spots.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                text = randomText();
                setColorText(text);
                postInvalidate();
            }
        });
    }

    /**
     * Sets a new code as plain text, so this path shows it without the per-character color spans.
     */
    public void setOnclick() {
        text = randomText();
        setText(text);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h=getHeight();
        int w=getWidth();

        for (int i = 0; i < mLineNum; i++) {
            int[] tmp=getLine(h, w);
            canvas.drawLine(tmp[0], tmp[1], tmp[2], tmp[3], mTempPaint);
        }

        for (int i = 0; i < mPointNum; i++) {
            int[] tmp=getPoint(h, w);
            canvas.drawCircle(tmp[0],tmp[1],1, mTempPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * 生成坐标.
     */
    public static int[] getPoint(int h,int w) {
        // Math.random() is in [0,1), so x falls in 0..w-1 and y in 0..h-1. Only indices 0 and 1
        // are written.
        tempCheckNum[0]=(int) (Math.random() * w);
        tempCheckNum[1] = (int) (Math.random() * h);
        return tempCheckNum;
    }

    /**
     * 生成线.
     */
    public static int[] getLine(int h,int w) {
        // Two passes fill indices 0-1 with the start point and 2-3 with the end point, e.g. w=200,
        // h=80 may give {37,12,150,71}.
        for (int i = 0; i < 4; i = i+2) {
            tempCheckNum[i]=(int) (Math.random() * w);
            tempCheckNum[i+1]=(int) (Math.random() * h);
        }
        return tempCheckNum;
    }

    @Override
    public String getText() {
        // Drops the separator spaces, so "a 3 K z " comes back as "a3Kz".
        return text.replace(" ", "");
    }
    private String randomText() {
        // The HashSet rejects repeats, so the loop runs until four distinct picks exist. The
        // character order follows the set's iteration order, not the order of the picks.
        Set<String> set = new HashSet<>();
        mPaint = new Paint();
        while (set.size() < 4) {
            int randomInt = random.nextInt(strings.length);
            set.add(strings[randomInt] + " ");
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String string : set) {
            stringBuffer.append(string);
        }
        return stringBuffer.toString();
    }

    private void randomTextStyle(Paint paint) {
        int color = randomColor();
        paint.setColor(color);
        paint.setFakeBoldText(random.nextBoolean()); // true为粗体，false为非粗体
        float skewX = random.nextInt(11) / 10;
        skewX = random.nextBoolean() ? skewX : -skewX;
    }

    /**
     * 随机颜色
     */
    private int randomColor() {
        return randomColor(1);
    }

    /**
     *
     * @param rate
     *            为了调亮 暗 度，值越小越亮
     */
    private int randomColor(int rate) {
        // Dividing each channel by rate narrows its range: rate 1 keeps 0..255 and rate 2 gives
        // 0..127. A rate of 0 throws ArithmeticException.
        int red = random.nextInt(256) / rate;
        int green = random.nextInt(256) / rate;
        int blue = random.nextInt(256) / rate;
        return Color.rgb(red, green, blue);
    }

    /**
     * The characters of the spaced text sit at positions 0, 2, 4 and 6, one span each.
     */
    private void setColorText(String str) {
        // Needs at least seven characters or setSpan throws; randomText always yields eight.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        builder.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPAN_EXCLUSIVE_INCLUSIVE lets this span also cover text later inserted right after it,
        // while the other three spans do not grow.
        builder.setSpan(whiteSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(blueSpan, 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(greenSpan, 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }
}
