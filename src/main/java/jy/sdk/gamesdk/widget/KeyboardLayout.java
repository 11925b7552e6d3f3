package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Root layout that reports the soft keyboard showing or hiding, with its height in px.
 */
public class KeyboardLayout extends FrameLayout {

    private KeyboardLayoutListener mListener;
    private boolean mIsKeyboardActive = false;
    private int mKeyboardHeight = 0;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                // The part of the window below the visible frame is covered by the keyboard. A
                // small difference is the navigation bar, not a keyboard.
                int heightDiff = screenHeight - r.bottom;
                boolean isActive = heightDiff > screenHeight / 4;
                int keyboardHeight = isActive ? heightDiff : 0;
                if (isActive != mIsKeyboardActive || keyboardHeight != mKeyboardHeight) {
                    mIsKeyboardActive = isActive;
                    mKeyboardHeight = keyboardHeight;
                    if (mListener != null) {
                        mListener.onKeyboardStateChanged(isActive, keyboardHeight);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        mListener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
