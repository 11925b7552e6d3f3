/*
 * An EditText that shows a clear icon at the right only while it has focus and holds text. Tapping
 * the icon strip empties the field. Icon visibility is driven by onFocusChange and onTextChanged.
 * The icon is taken from the layout's right drawable, or, if none was set, loaded from resources
 * on the first focus change.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;

public class EditTextClear extends EditText implements View.OnFocusChangeListener {

	// EditText右侧的删除按钮
	private Drawable mClearDrawable;

	/**
	 * Last value passed to onFocusChange; onTextChanged toggles the icon only while it is true.
	 */
	private boolean hasFocus;

	public EditTextClear(Context context) {
		this(context, null);
	}

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		//获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,获取图片的顺序是左上右下（0,1,2,3,）
		mClearDrawable = getCompoundDrawables()[2];
		//获取焦点改变监听事件
		setOnFocusChangeListener(this);
		// The icon is hidden at the start while mClearDrawable keeps it for later.
		setDrawableVisible(false);
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FLogger.d("jy_utils","onTouchEvent");

		// The right drawable is non-null only while the icon is visible, so a hidden icon's strip
		// clears nothing. Clearing the text then hides the icon through onTextChanged.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			boolean isInnerWidth;
			int leftEdge;
				leftEdge = getWidth() - getTotalPaddingRight() - getPaddingRight();
				int rightEdge = getWidth();
				isInnerWidth = (event.getX() > leftEdge) && (event.getX() < rightEdge);
			if (isInnerWidth) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (mClearDrawable==null){
			mClearDrawable = ResUtils.getInstance().getDrawable("test_edit_clear2");
			// The fallback icon is a square half the measured height, for example 40 px for a
			// height of 80.
			mClearDrawable.setBounds(0,0, getMeasuredHeight()/2,getMeasuredHeight()/2);
		}
		this.hasFocus = hasFocus;
		if (hasFocus) {
			if (getText().length() > 0){
				setDrawableVisible(true);
			}else {
				setDrawableVisible(false);
			}
		} else {
			setDrawableVisible(false);
		}
	}

	/**
	 * 监听输入的文字
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Text changes while unfocused, such as a setText from code, leave the icon hidden.
		if (hasFocus) {
			setDrawableVisible(text.length() > 0);
		}
	}

	/**
	 * 对删除按钮进行操作.
	 */
	protected void setDrawableVisible(boolean visible) {
		Drawable rightDrawable;
		if (visible) {
			rightDrawable = mClearDrawable;
		} else {
			rightDrawable = null;
		}
		//使用代码设置该控件到left, top, right, and bottom处的以像素为单位drawable
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
	}
}
