/*
 * A full-width, content-high popup built from the jy_notice layout whose single TextView receives
 * setContent's text. show places it 20 px below the parent window's top-left corner, and
 * setShowLocation at given offsets. Both set a transparent background before showing. Outside
 * touches are ignored until setCanceledOnTouchOutside changes that.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;

public class JyNoticePopuwindow extends PopupWindow {
	Context mContext;
	private LayoutInflater mInflater;
	private View mView;
	TextView contentTv;

	public JyNoticePopuwindow(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(
				ResUtils.getInstance().getLayoutResByName("jy_notice"), null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setTouchable(true);
		initView();

	}

	private void initView() {
		contentTv = (TextView) mView.findViewById(ResUtils.getInstance().getIdResByName("jy_notice_text"));
	}

	private void initListener(){

	}
	/**
	 * The Boolean is unboxed, so null throws. update() applies the new flag to a window that is
	 * already showing.
	 */
	public void setCanceledOnTouchOutside(Boolean cancel) {
		setOutsideTouchable(cancel);
		update();
	}

	public void setContent(String str) {
		contentTv.setText(str);
		update();
	}
	// 显示在指定坐标
	public void setShowLocation(View parent,int x,int y){
		// 显示在指定位置
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With NO_GRAVITY, x and y are offsets from the parent window's top-left corner.
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		update();
	}
	public void show(View parent) {
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		showAtLocation(parent, Gravity.NO_GRAVITY, 0, 20);
		update();
	}
	public void dimiss() {
		dismiss();
	}

}
