/*
 * An account input field whose right-hand arrow opens a drop-down list of earlier accounts.
 * setHistoryUsers copies the given users into an ArrayAdapter behind a ListView and shows the
 * arrow only when there are two or more. Tapping the arrow strip flips the arrow up and shows the
 * list in a PopupWindow below the field; meanwhile the field stops taking focus and the soft
 * keyboard is hidden. Picking a row dismisses the popup and passes that user to the
 * CheckHistoryUserListener. A row's delete area notifies the DeleteHistoryUserListener and removes
 * the row. onDismiss restores focus and sets the arrow from the number of rows left.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.entity.UserInfo;

public class EditTextAccount extends EditText implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener  {
	private String TAG = "jy_sdk";
	private PopupWindow mPopupWindow;
	private ListView listView;
	private ListAdapter adapter;
	private DeleteHistoryUserListener deleteHistoryUserListener;
	private CheckHistoryUserListener checkHistoryUserListener;
	/**
	 * The user from the most recently picked row, set only in onItemClick.
	 */
	private UserInfo curUserInfo;
	/**
	 * Bounds are set once in initImage, because setCompoundDrawables draws with the drawables' own
	 * bounds.
	 */
	private Drawable mArrowDown;
	private Drawable mArrowUp;

	public EditTextAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextAccount(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public EditTextAccount(Context context) {
		this(context, null);
	}

	private void init() {
		// Measuring with zero specs (UNSPECIFIED) gives initImage a measured height to size the
		// arrows from; without it the height is 0 and the icons get zero size.
		measure(0,0);
		setSingleLine();
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		initImage();

		// The field starts with no arrow until a history list of two or more users arrives.
		setArrowAndPopState(ArrowState.NONE);

	}

	/**
	 * The ListView is inflated once and reused. The first call creates the adapter and the
	 * row-click listener; later calls only swap the adapter's contents.
	 */
	private void refListData(List<UserInfo>  infos) {
		if (listView == null) {
			listView = (ListView) View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName("jy_history_account_layout"), null);
		}
		if (adapter!=null){
			adapter.clear();
			adapter.addAll(infos);
			adapter.notifyDataSetChanged();
		}else {
			adapter = new ListAdapter(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"), infos);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * A null or empty list returns early, leaving the arrow and list as they were. With exactly
	 * one user no arrow is shown, so the popup cannot be opened. Only the name, password and last
	 * game are copied into new UserInfo objects, so adapter removals change the copy and not the
	 * caller's list.
	 */
	public void setHistoryUsers(List<UserInfo>  infos) {
		if (infos==null || infos.size()==0){
			return;
		}
		if (infos.size()==1){
			setArrowAndPopState(ArrowState.NONE);
		}else{
			setArrowAndPopState(ArrowState.DOWN);
		}

		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		for (UserInfo info:infos){
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(info.getUserName());
			userInfo.setPassword(info.getPassword());
			userInfo.setLastGame(info.getLastGame());
			userInfos.add(userInfo);
		}
		refListData(userInfos);
	}

	private void initImage(){
		// Icon side is two-thirds of the measured height; for example, a height of 60 gives a 40
		// px square. The null checks mean the bounds are only ever set once.
		int length = (int) (getMeasuredHeight() * 0.66666666666f);
		if (mArrowDown==null) {
			mArrowDown = ResUtils.getInstance().getDrawable("jy_arrow_down");
			mArrowDown.setBounds(0, 0, length, length);
		}

		if (mArrowUp==null) {
			mArrowUp = ResUtils.getInstance().getDrawable("jy_arrow_up");
			mArrowUp.setBounds(0, 0, length, length);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 判断是否点击到ICON,是的话便显示下拉
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			boolean isInnerWidth;
			int leftEdge;
			int rightEdge;
			// Hit strip trace: with width 300, paddingRight 10 and a 40 px arrow,
			// getTotalPaddingRight is 50. leftEdge is then 300 - 50 - 10 = 240, so a release at
			// 240 < x < 300 counts as a tap on the arrow.
			leftEdge = getWidth() - getTotalPaddingRight() - getPaddingRight();
			rightEdge = getWidth();
			isInnerWidth = (event.getX() > leftEdge)
					&& (event.getX() < rightEdge);

			// Ignored while the arrow is UP, so repeated taps do not stack windows. A NONE state
			// never gets here, because the right drawable is null.
			if (isInnerWidth && arrowState!=ArrowState.UP) {
				setArrowAndPopState(ArrowState.UP);
				addPopWindow();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * UP while the list is open, DOWN when it can be opened, NONE hides the icon.
	 */
	enum ArrowState{
		UP,DOWN,NONE;
	}

	private ArrowState arrowState = ArrowState.NONE;

	/**
	 * Replaces only the right compound drawable and keeps the left, top and bottom ones.
	 */
	private void setArrowAndPopState(ArrowState state){
		this.arrowState = state;
		switch (state){
			case DOWN:
				setCompoundDrawables(getCompoundDrawables()[0],
						getCompoundDrawables()[1],
						mArrowDown,
						getCompoundDrawables()[3]);
				break;
			case UP:
				setCompoundDrawables(getCompoundDrawables()[0],
						getCompoundDrawables()[1],
						mArrowUp,
						getCompoundDrawables()[3]);
				break;
			case NONE:
				setCompoundDrawables(getCompoundDrawables()[0],
						getCompoundDrawables()[1],
						null,
						getCompoundDrawables()[3]);
				break;
		}
	}

	private void addPopWindow() {

		// A new focusable PopupWindow wraps the shared listView at the field's width; the white
		// background drawable is set before it is shown.
		mPopupWindow = new PopupWindow(listView, getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOnDismissListener(this);
		// The popup is shown only when the adapter has rows, offset 2 px right and 1 px down from
		// the field.
		if (!mPopupWindow.isShowing() && adapter.getCount() > 0) {
			FLogger.v(TAG, "pop");
			mPopupWindow.showAsDropDown(this, 2, 1);
		} else {
			FLogger.w(TAG, "no pop ");
		}
		// Focus and the keyboard are withdrawn so the list stays in view; onDismiss gives focus
		// back.
		setFocusable(false);
		setFocusableInTouchMode(false);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDismiss() {
		FLogger.v(TAG,"pop  onDismiss");
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// Zero or one remaining row hides the arrow, and more rows show it pointing down again.
		if (adapter.getCount()==0){
			setArrowAndPopState(ArrowState.NONE);
		}else if (adapter.getCount()==1){
			setArrowAndPopState(ArrowState.NONE);
		}else{
			setArrowAndPopState(ArrowState.DOWN);
		}
	}

	/**
	 * Rows cache their child views in a ViewHolder stored in the row's tag, so recycled rows skip
	 * the lookups.
	 */
	class ListAdapter extends ArrayAdapter<UserInfo> {

		public ListAdapter(Context context , int rId, List<UserInfo> infos) {
			super(context, rId, infos);

		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.iv_list_dot = (View) convertView.findViewById(ResUtils.getInstance().getIdResByName("iv_list_dot"));
				viewHolder.tv_list_userid = (TextView) convertView.findViewById(ResUtils.getInstance().getIdResByName("tv_list_userid"));
				viewHolder.fl_delete_user = (View) convertView.findViewById(ResUtils.getInstance().getIdResByName("fl_list_delete_user"));
				viewHolder.tv_list_user_lastgame = (TextView) convertView.findViewById(ResUtils.getInstance().getIdResByName("tv_list_user_lastgame"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			UserInfo userInfo = getItem(position);
			// A UserInfo holding only the trimmed typed name is matched through getPosition and
			// equals. Both rely on UserInfo.equals, which therefore decides whether the dot shows.
			String inputName = EditTextAccount.this.getText().toString().trim();
			UserInfo inputUserInfo = new UserInfo();
			inputUserInfo.setUserName(inputName);
			if (getPosition(inputUserInfo)!=-1 && inputUserInfo.equals(userInfo)){
				viewHolder.iv_list_dot.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_list_dot.setVisibility(View.INVISIBLE);
			}
			viewHolder.tv_list_userid.setText(userInfo
					.getUserName());
			viewHolder.tv_list_user_lastgame.setText(userInfo.getLastGame());
			// The listener is rebuilt on every bind so that it captures this row's position. The
			// external listener hears about the deletion before the row is removed. When the last
			// row goes, dismiss runs onDismiss, which hides the arrow.
			viewHolder.fl_delete_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo userInfo = getItem(position);
					if (userInfo==null)return;

					if (deleteHistoryUserListener!=null){
						deleteHistoryUserListener.onDeleteUser(userInfo);
					}
					ListAdapter.this.remove(userInfo);
					if (getCount()==0){
						mPopupWindow.dismiss();
					}
					ListAdapter.this.notifyDataSetChanged();


				}
			});

			return convertView;
		}

		class ViewHolder {
			View iv_list_dot;
			TextView tv_list_userid;
			View fl_delete_user;
			TextView tv_list_user_lastgame;
		}

	}

	public void setDeleteHistoryUserListener(
			DeleteHistoryUserListener deleteHistoryUserListener) {
		this.deleteHistoryUserListener = deleteHistoryUserListener;
	}

	public void setCheckHistoryUserListener(
												 CheckHistoryUserListener checkHistoryUserListener) {
		this.checkHistoryUserListener = checkHistoryUserListener;
	}


	public interface DeleteHistoryUserListener {
		public void onDeleteUser(UserInfo userInfo);
	}

	public interface CheckHistoryUserListener {
		public void onCheckUser(UserInfo userInfo);
	}

	/**
	 * The popup is dismissed first, then the picked user is stored and passed on. The field's text
	 * is not changed here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			curUserInfo = adapter.getItem(position);
			if (checkHistoryUserListener!=null) {
				checkHistoryUserListener.onCheckUser(curUserInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
								 int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

	}
}
