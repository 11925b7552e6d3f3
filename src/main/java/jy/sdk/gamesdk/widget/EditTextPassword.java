/*
 * A password field with an eye icon at the right that toggles masking. It starts masked with the
 * closed eye. Each release inside the icon strip flips isVisible, swaps the transformation method
 * and icon, and moves the cursor to the end. setEyeClose tells the EyeChangeListener before it
 * changes anything.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class EditTextPassword extends EditText {

	/**
	 * True while characters are shown in plain text, the opposite of setEyeClose's argument.
	 */
	private boolean isVisible = false;

	private Drawable mEyeDrawableOpen;
	private Drawable mEyeDrawableClose;

	public EditTextPassword(Context context){
		this(context,null);
	}

	public EditTextPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextPassword(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		// Measuring first gives a height from which the icons are sized at two-thirds of it, for
		// example 40 px for 60.
		measure(0,0);
		setSingleLine(true);
		int length = (int) (getMeasuredHeight() * 0.66666666666f);
		if (mEyeDrawableOpen==null) {
			mEyeDrawableOpen = ResUtils.getInstance().getDrawable("jy_eye_open");
			mEyeDrawableOpen.setBounds(0, 0, length, length);
		}
		if (mEyeDrawableClose==null) {
			mEyeDrawableClose = ResUtils.getInstance().getDrawable("jy_eye_close");
			mEyeDrawableClose.setBounds(0, 0, length, length);
		}
		// This runs in the constructor before any listener can be set, so the initial masking is
		// not reported.
		setEyeClose(true);

		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			boolean isInnerWidth;
			int leftEdge;
			int rightEdge;
			leftEdge = getWidth() - getTotalPaddingRight() - getPaddingRight();
			rightEdge = getWidth();
			isInnerWidth = (event.getX() > leftEdge) && (event.getX() < rightEdge);
			if (isInnerWidth) {
				isVisible =  !isVisible;
				if (isVisible) {
					setEyeClose(false);
				} else {
					setEyeClose(true);
				}
				// Puts the cursor back at the end of the text after the toggle.
				setSelection(getText().length());
			}
		}
		return super.onTouchEvent(event);
	}

	private EyeChangeListener eyeChangeListener;

	public void setEyeChangeListener(EyeChangeListener eyeChangeListener) {
		this.eyeChangeListener = eyeChangeListener;
	}

	private void setEyeClose(boolean close){
		if(eyeChangeListener!=null){
			eyeChangeListener.onEyeChange(close);
		}
		if (close) {
			// PasswordTransformationMethod masks the characters, while
			// HideReturnsTransformationMethod shows them plainly.
			setTransformationMethod(PasswordTransformationMethod.getInstance());
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1],
					mEyeDrawableClose,
					getCompoundDrawables()[3]);
		} else {
			setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1],
					mEyeDrawableOpen,
					getCompoundDrawables()[3]);
		}
	}

	public interface EyeChangeListener{
		public void  onEyeChange(boolean isClose);
	}

}
