/*
 * Shows an SDK web page in an overlay activity, sized by device orientation, and exposes this
 * activity to the page as the JavaScript object "android". onCreate takes the URL from the intent
 * or from ApiClient. initView then wires background-tap closing and keyboard scrolling,
 * resetLayout builds the web view and progress bar, and initWeb installs URL routing and the
 * chrome client before loading the page. The inner chrome client answers page file inputs by
 * launching the gallery or camera, and onActivityResult routes those results back into its stored
 * callbacks. Static InitInfo flags shared with the SDK decide the frame size and whether back or
 * background taps may close the page during identity verification.
 */
package jy.sdk.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.JyFileProvider;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.KeyboardLayout;
import jy.sdk.gamesdk.widget.MyWebView;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity{

	/**
	 * Built in resetLayout rather than taken from the layout, so initWeb and the keyboard listener
	 * need resetLayout to have run first; destoryWebView sets it back to null.
	 */
	private MyWebView webView;
	
	/**
	 * Captured once in initView; the keyboard listener subtracts the last touch's raw Y from it to
	 * get the space left below the touched point.
	 */
	private int screenHeight;

	private Activity	activity;
	/**
	 * Starts empty and is replaced in onCreate; initWeb loads it and also hands it to
	 * MyWebView.openOtherSite as the page's origin URL.
	 */
	private String url = "";
	private String TAG = "jy_sdk";
	
	/* 显示网页内容的容器 */
	private FrameLayout 	fl_content;

	/**
	 * Driven by MyWebChromeClient.onProgressChanged with the page's 0 to 100 load progress.
	 */
	ProgressBar progressBar;

	/* 自定义webchromeclien实现对出现file类型标签的响应 */
	private MyWebChromeClient 	mWebChromeClient;

	/**
	 * Root container around the content frame: clicks on it close the activity, and it is scrolled
	 * up when the soft keyboard would hide the touched field.
	 */
	private KeyboardLayout root_keyboard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android 8.0 且游戏 targetSdk 大于 26 时不设置屏幕方向
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && this.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O) {
		}else {
			// In every other case the overlay is locked to the game's configured orientation.
			this.setRequestedOrientation(Global.GAME_ORITATION);
			FLogger.w(TAG, "setRequestedOrientation:"+Global.GAME_ORITATION);
		}
		this.setContentView(ResUtils.getInstance().getLayoutResByName("jy_account"));
		activity = this;
		
		// showAccountActivity supplies this extra; a missing or empty value falls back to the buoy
		// center URL below.
		url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			url = ApiClient.getInstance().sdkGetBuoyCenterUrl(activity,0, null);
		}
		FLogger.d( TAG, "url:"+url);

		// initView must run after url is set, because it ends by loading that URL.
		initView();
		
		//判断屏幕大小
        WindowManager wm = this.getWindowManager();
        FLogger.i(TAG, "浮标大小：" + wm.getDefaultDisplay().getHeight() + ","+ wm.getDefaultDisplay().getWidth());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FLogger.d(TAG, "onConfigurationChanged");
	}
	
	/* 初始化布局 */
	@SuppressLint("NewApi")
	private void initView() {
		// This frame holds the web view and progress bar and is resized in resetLayout.
		fl_content = (FrameLayout)this.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
		root_keyboard = (KeyboardLayout) findViewById(ResUtils.getInstance().getIdResByName("root_keyboard"));
		root_keyboard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The background tap is ignored only while back is disallowed, the open buoy page
				// is the identity page and verification has not succeeded; any other state closes
				// the activity.
				if (!InitInfo.isAllowKeyBackBuoy && InitInfo.nowOpenBuoyIndex == InitInfo.OPENBUOY_INDEX_IDENTIFY && !InitInfo.identifySuccess) {
					FLogger.i(TAG, "实名认证设置浮标空白部分点击不关闭");
					if (!TextUtils.isEmpty(InitInfo.isNotAllowKeyBackIdentifyMsg)) {
						UIUtil.toastShortOnMain(activity, InitInfo.isNotAllowKeyBackIdentifyMsg);
					}
				}else {
					FLogger.i(TAG, "浮标关闭onClick");
					finish();
				}
			}
		});
		screenHeight = UIUtil.getScreenHeight(activity);
		root_keyboard.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
			@Override
			public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
				// Scrolling applies only while the keyboard is showing and resetFloatSizeSwitch
				// equals 1; hiding the keyboard or any other switch value scrolls back to the
				// origin.
				if (isActive && InitInfo.resetFloatSizeSwitch == 1) {
					//弹出键盘且开启了浮标尺寸调整
					int touchHeight = screenHeight - webView.getLastTouchRawY();
					if (keyboardHeight > touchHeight) {
						// Example: screenHeight 2000, last touch at raw Y 1500 gives 500 px below
						// the touch; an 800 px keyboard scrolls by 800 - 500 + 80 = 380, leaving
						// the field 80 px above the keyboard.
						root_keyboard.scrollTo(0, keyboardHeight - touchHeight + 80);
						FLogger.d(TAG, "isActive:"+isActive+" keyboardHeight:"+keyboardHeight+",1");
					}else {
						FLogger.d(TAG, "isActive:"+isActive+" keyboardHeight:"+keyboardHeight+",2");							
					}
				}else {
					//恢复布局位置
					root_keyboard.scrollTo(0, 0);
					FLogger.d(TAG, "isActive:"+isActive+" keyboardHeight:"+keyboardHeight+",3");
				}
			}
		});
		// Creates webView, which initWeb uses, so the two calls must stay in this order.
		resetLayout(fl_content);
		initWeb();
	}
	
	/* 初始化webview */
	private void initWeb() {
		
		// Payment schemes go to external apps through ACTION_VIEW; every other URL is decided by
		// MyWebView.openOtherSite.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView mWebview, final String url) {
				FLogger.d("jy_sdk", "准备加载:" + url);
				if (url.startsWith("weixin://wap/pay?")) {
					FLogger.d(TAG, "start wx");
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					} catch (Exception e1) {
						// The toast appears only when the exception text says no activity can
						// handle the URL; every failure is still uploaded through sdkDataUpload
						// and logged.
						if (e1.getMessage() != null && e1.getMessage().contains("No Activity found")) {
							UIUtil.toastShortOnMain(activity, "微信未安装或者版本太低。");
						}
						ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2, 4, e1.toString(), activity.getPackageName(), url));
						FLogger.Ex(TAG, e1);
						return true;
					}
				} else if (parsezfb(url)) {
					FLogger.d(TAG, "start zfb");
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						startActivity(intent);
						return true;
					} catch (Exception e2) {
						if (e2.getMessage() != null && e2.getMessage().contains("No Activity found")) {
							UIUtil.toastShortOnMain(activity, "支付宝未安装或者版本太低。");
						}
						ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2, 5, e2.toString(), activity.getPackageName(), url));
						FLogger.Ex(TAG, e2);
						return true;
					}
				}
				// The boolean returned here tells the web view whether the URL was handled
				// elsewhere (true) or should load in place.
				return MyWebView.openOtherSite(activity, url, AccountActivity.this.url);
			}

			
		});
		
		//给WebView对象绑定一个对象，作为JS和JAVA交互的桥梁
		webView.addJavascriptInterface(this,"android");
		
		//自定义webchromeclien实现对出现file类型标签的响应
		mWebChromeClient = new MyWebChromeClient();
		// The chrome client keeps the pending file-upload callbacks that onActivityResult later
		// completes.
		webView.setWebChromeClient(mWebChromeClient);

		// Starts the load; page scripts can reach the public @JavascriptInterface methods below
		// through the "android" object.
		webView.loadUrl(url);
	}
	
	/**
	 * True for URLs starting with "alipays:" or "alipay" (the second prefix already covers the
	 * first), or, above API 23 only, for any URL containing both "platformapi" and "startapp".
	 */
	public boolean parsezfb(String url) {
		return url.startsWith("alipays:")
				|| url.startsWith("alipay")
				|| (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp"));
	}
	
	/**
	 * @Description: 打开浮标账号页面，未登录时不打开
	 * @param context
	 * @param url
	 * @param nowOpenBuoyIndex
	 * @return void 返回类型
	 */
	public static void showAccountActivity(Context context, String url, int nowOpenBuoyIndex) {
		// The index is stored before the sid check, so it changes even when the activity is not
		// opened; the back-key and background-tap gates read it.
		InitInfo.nowOpenBuoyIndex = nowOpenBuoyIndex;
		// Opens nothing while the current user has an empty or missing sid, that is, while not
		// logged in.
		if (TextUtils.isEmpty(GameService.currentUser.getSid())) {
			FLogger.d("jy_sdk", "sid is null");
			return;
		}
		Intent mintent = new Intent(context, AccountActivity.class);
		mintent.putExtra("url", url);
		context.startActivity(mintent);
	}
	
	/* 回调获得的照相调用、选择照片返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// The request code tells gallery results (128) from camera results (129); both
			// complete callbacks held by mWebChromeClient.
			if (requestCode == MyWebChromeClient.FILE_CHOOSER_RESULT_CODE) // 图库选择返回结果
			{
				// With no pending callback there is no page waiting for a file, so the result is
				// dropped.
				if (null == mWebChromeClient.uploadMessage && null == mWebChromeClient.uploadMessageAboveL)
					return;

				Uri result = null;
				// A cancelled pick or a missing intent leaves result null, which tells the page no
				// file was chosen.
				if (null != intent && Activity.RESULT_OK == resultCode) {
					result = intent.getData();
				}

				// The array-style callback gets its Uris from onActivityResultAboveL, which also
				// clears it.
				if (null != mWebChromeClient.uploadMessageAboveL) {
					mWebChromeClient.onActivityResultAboveL(requestCode, resultCode, intent);
				}

				// The single-Uri callback is cleared after use so a later result cannot reach it
				// twice.
				if (null != mWebChromeClient.uploadMessage) {
					mWebChromeClient.uploadMessage.onReceiveValue(result);
					mWebChromeClient.uploadMessage = null;
				}
			} else if (requestCode == MyWebChromeClient.FILE_CAMERA_RESULT_CODE) // 相机拍照返回结果
			{
				// 取消拍照时没有图片，回传null
				Uri[] results = Activity.RESULT_OK == resultCode ? new Uri[] { mWebChromeClient.getOutTmpUri(mWebChromeClient.tmpImgPath) } : null;
				// On RESULT_OK the camera has written to the fixed temp file, so its Uri is
				// rebuilt from tmpImgPath; a cancelled shot passes null.
				if (null != mWebChromeClient.uploadMessageAboveL) {
					mWebChromeClient.uploadMessageAboveL.onReceiveValue(results);
				}
			}
		} catch (Exception e) {
			// Any failure still answers the array callback with null so the page's file input is
			// not left waiting.
			UIUtil.toastShortOnMain(activity, "error~");
			if (null != mWebChromeClient.uploadMessageAboveL) {
				mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
			}
			e.printStackTrace();
			FLogger.Ex(TAG, e);
		}
	}
	
	/**
	 * Example: portrait 1080x2340 with isShowAllScreenFloat 0 gives 1080*6/7 = 925 by 2340*3/4 =
	 * 1755; landscape 2340x1080 gives 1560 by 1080; any nonzero flag fills the screen.
	 */
	private void resetLayout(FrameLayout fl_content) {
		// A fresh web view is made here; the layout file does not contain it.
		webView = new MyWebView(activity);
		
		boolean isOritationV = UIUtil.isOritationVertical(activity);
		int phoneWidth = UIUtil.getScreenWidth(activity);
		int phoneHeight = UIUtil.getScreenHeight(activity);
		ViewGroup.LayoutParams layoutParams = fl_content.getLayoutParams();
		FLogger.w(TAG, "屏幕方向(true：竖屏，false：横屏):"+ isOritationV);
		if (isOritationV) {
			if (InitInfo.isShowAllScreenFloat == 0) {
				layoutParams.width = phoneWidth * 6/7;
			    layoutParams.height = phoneHeight * 3/4;
			}else{
				layoutParams.width = phoneWidth;
			    layoutParams.height = phoneHeight;				
			}
		} else {
			if (InitInfo.isShowAllScreenFloat == 0) {
				layoutParams.width = phoneWidth * 2/3;
				layoutParams.height = phoneHeight;
			}else{
				layoutParams.width = phoneWidth;
				layoutParams.height = phoneHeight;				
			}
		}
		fl_content.setLayoutParams(layoutParams);
		
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(getProgressDrawable());
		// The bar spans the frame's width and is 2 dp tall; added after the web view, it is drawn
		// over the top edge of the page.
		FrameLayout.LayoutParams layoutParam_pro = new FrameLayout.LayoutParams(layoutParams.width, UIUtil.dip2px(activity, 2.0F));

		fl_content.addView(webView);
		fl_content.addView(progressBar, layoutParam_pro);
	}

	/**
	 * Builds the bar from two layers: a solid background and a colored shape wrapped in a
	 * ClipDrawable.
	 */
	private Drawable getProgressDrawable() {
		Drawable[] layers = new Drawable[2];
		/* 底色 */
		GradientDrawable clipBg = new GradientDrawable();
		clipBg.setColor(ResUtils.getInstance().getColor(activity, "jy_white"));

		/* 进度色 */
		GradientDrawable shapeProgress = new GradientDrawable();
		shapeProgress.setColor(ResUtils.getInstance().getColor(activity, "jy_deepblue"));

		// Clipping from START horizontally makes the colored part grow from the leading edge as
		// progress rises.
		ClipDrawable clipProgress = new ClipDrawable(shapeProgress, Gravity.START, ClipDrawable.HORIZONTAL);

		layers[0] = clipBg;
		layers[1] = clipProgress;
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		// These ids let ProgressBar find the background and the progress layer, whose level it
		// sets from the current progress.
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);

		return layerDrawable;
	}

	/**
	 * Holds at most one pending callback of each kind: uploadMessage for openFileChooser and
	 * uploadMessageAboveL for onShowFileChooser.
	 */
	class MyWebChromeClient extends WebChromeClient{
		public ValueCallback<Uri> uploadMessage;
		public ValueCallback<Uri[]> uploadMessageAboveL;
		/**
		 * Request codes that onActivityResult uses to tell gallery picks from camera shots; the
		 * outer class can read them because this class is nested.
		 */
		private final static int FILE_CHOOSER_RESULT_CODE = 128;
		private final static int FILE_CAMERA_RESULT_CODE 	= 129;
		/**
		 * Computed when the client is constructed, under the app's external "upload" files
		 * directory; the single fixed name means each photo overwrites the last.
		 */
		private String tmpImgPath = activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + "IMG_tmp.jpg";

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
		}

		// For Android 5.0+
		@Override
		@SuppressLint("NewApi")
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> uploadMessageAboveL,
				FileChooserParams fileChooserParams) {
			// Any earlier unanswered callback is simply replaced by the new one.
			this.uploadMessageAboveL = uploadMessageAboveL;
			String acceptTypes = Arrays.toString(fileChooserParams.getAcceptTypes());

			FLogger.d(TAG,"onShowFileChooser");
			if (!acceptTypes.contains("image")) {
				openImageChooserActivity();
			} else {
				chooseMethod();
			}
			// Returning true commits this client to answering the callback later, with a result or
			// with null.
			return true;
		}

		/**
		 * Stores the single-Uri callback and goes straight to the gallery; onActivityResult passes
		 * it one Uri or null.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			this.uploadMessage = uploadMsg;
			this.openImageChooserActivity();
		}

		@SuppressLint("NewApi")
		public void takePhotoActivity() {
			// Sequence: check that a camera is usable, delete the old temp image, then launch
			// capture with EXTRA_OUTPUT pointing at tmpImgPath.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				// 检查摄像头可用性
				if (!cameraUseable(intent)) {
					// cameraUseable has already answered the callback with null and shown a toast,
					// so returning here leaves nothing pending.
					return;
				}

				// 删除临时图片
				File file = new File(tmpImgPath);
				if (file.exists()) {
					FLogger.d(TAG, "delete...");
					file.delete();
				}

				// 启动摄像头,返回拍摄图片
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutTmpUri(tmpImgPath));
					startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
				}else {
					Uri uri = getOutTmpUri(tmpImgPath);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
				}
			} catch (Exception e) {
				// A launch failure cancels the pending array callback so the page can retry.
				UIUtil.toastShortOnMain(activity, "error~");
				if (null != uploadMessageAboveL) {
					uploadMessageAboveL.onReceiveValue(null);
				}
				e.printStackTrace();
			}
		}
		
		@SuppressLint("NewApi")
		private boolean cameraUseable(Intent intent) {
			try {
				// 是否有摄像头
				boolean camera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
				if (!camera) {
					UIUtil.toastShortOnMain(activity, "未检测到摄像头...");
					if (null != uploadMessageAboveL) {
						uploadMessageAboveL.onReceiveValue(null);
					}
					return false;
				} else {
					if (intent.resolveActivity(getPackageManager()) == null) {
						UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头...");
						if (null != uploadMessageAboveL) {
							uploadMessageAboveL.onReceiveValue(null);
						}
						return false;
					}
				}
				// 是否有可用摄像头
				String[] cameraIdList = ((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList();
				if (cameraIdList == null || cameraIdList.length == 0) {
					UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头");
					if (null != uploadMessageAboveL) {
						uploadMessageAboveL.onReceiveValue(null);
					}
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIUtil.toastShortOnMain(activity, "check camera error");
				if (null != uploadMessageAboveL) {
					uploadMessageAboveL.onReceiveValue(null);
				}
				return false;
			}
			
			return true;
		}

		/**
		 * Also called from onActivityResult to rebuild the camera output Uri; the content Uri
		 * authority is the package name plus ".jyfileprovider".
		 */
		public Uri getOutTmpUri(String tmpImgPath) {
			File outTmpFile = new File(tmpImgPath);

			Uri outTmpUri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				outTmpUri = Uri.fromFile(outTmpFile);
			} else {
				outTmpUri = JyFileProvider.getUriForFile(activity, activity.getPackageName()+".jyfileprovider", outTmpFile);
			}
			
			return outTmpUri;
		}

		// 弹出拍照或从相册选择的对话框
		@SuppressLint("NewApi")
		private void chooseMethod() {
			AlertDialog.Builder alertDialog;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
			else {
				alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			}
			View view = View.inflate(activity, ResUtils.getInstance().getLayoutResByName("jy_photo_dialog"), null);
			alertDialog.setView(view);
			alertDialog.setCancelable(false);

			final AlertDialog dialog = alertDialog.create();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == ResUtils.getInstance().getIdResByName("jy_take_photo")) {
						// The photo and gallery buttons launch their activity first, and the
						// result later arrives in onActivityResult.
						takePhotoActivity();
						dialog.dismiss();
					} else if (id == ResUtils.getInstance().getIdResByName("jy_take_pic")) {
						openImageChooserActivity();
						dialog.dismiss();
					}

					else if (id == ResUtils.getInstance().getIdResByName("jy_cancel")) {
						dialog.dismiss();
						if (null != uploadMessageAboveL) {
							uploadMessageAboveL.onReceiveValue(null);
						}
						if (null != uploadMessage) {
							uploadMessage.onReceiveValue(null);
						}
					}

				}
			};

			view.findViewById(ResUtils.getInstance().getIdResByName("jy_take_photo")).setOnClickListener(listener);
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_take_pic")).setOnClickListener(listener);
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_cancel")).setOnClickListener(listener);
		}

		/**
		 * Asks for openable images through a system chooser; the pick returns under
		 * FILE_CHOOSER_RESULT_CODE.
		 */
		private void openImageChooserActivity() {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
		}

		/**
		 * For Android > 5.0
		 */
		@SuppressLint("NewApi")
		private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
			if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
				return;

			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if (dataString != null)
						results = new Uri[] { Uri.parse(dataString) };
				}
			}

			uploadMessageAboveL.onReceiveValue(results);
			// Cleared so the consumed callback is never called again.
			uploadMessageAboveL = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Tears the web view down before super.onDestroy finishes the activity.
		destoryWebView();
		FLogger.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Detaches the view from its frame before destroy, blanks the page, stops loading and disables
	 * JavaScript; setting the field to null makes a second call do nothing.
	 */
	private void destoryWebView(){
		if (null != webView){  
			// 先从父布局移除，再销毁
		    ((ViewGroup) webView.getParent()).removeView(webView);  

		    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);  
		    webView.clearHistory();  

		    webView.getSettings().setJavaScriptEnabled(false);
		    webView.clearFormData();  
		    webView.stopLoading();  
		    webView.removeAllViews();  
		    webView.destroy();  
		    webView = null;
		}  
	}
	
	/**
	 * 以下为H5调用的方法
	 */
	
	/**
	 * @Description: H5关闭开放平台（浮标球）
	 * @return void
	 */
	@JavascriptInterface
	public void closeWebView(){
		FLogger.i(TAG, "浮标球关闭webview");
		// Called by page script; finishing runs onDestroy, which destroys the web view.
		this.finish();
	}
	
	/**
	 * @Description: H5是否显示消息提示点
	 * @return void
	 */
	@JavascriptInterface
	public void showFloatNewMsg(final int unreadCount){
		FLogger.i(TAG, "浮标球是否显示新消息：" + unreadCount);
		// 显示浮标红点
		UIUtil.runUI(activity, new Runnable() {
			public void run() {
				// A positive count shows the float view's red dot with that count; zero or below
				// clears it with -1; nothing happens while no float view is showing.
				if (unreadCount > 0) {
					if (FloatWindowManager.hasShowFloatView()) {
						FloatWindowManager.checkRedDot(1, unreadCount);
					}
				} else {
					if (FloatWindowManager.hasShowFloatView()) {
						FloatWindowManager.checkRedDot(-1);
					}
				}
			}
		});
	}
	
	/**
	 * @Description: H5传递下载地址下载并安装APP
	 * @param
	 * @return void
	 */
	@JavascriptInterface
	public void spreadApp(String downloadUrl){
		FLogger.i(TAG, "浮标球spreadApp：" + downloadUrl);
		// The "浮标" and "spreadApp" arguments label this download's source for Spread.
		new Spread(activity).spreadAppOnlyUrl(downloadUrl, "浮标", "spreadApp");
	}

	/**
	 * @Description: 自动登录设置
	 * @return void
	 */
	@JavascriptInterface
	public void autoLogin(boolean autoLogin){
		FLogger.i(TAG, "浮标球设置自动登录：" +autoLogin);
		// Enabling saves the current user's sid and user name so loginType later returns 1;
		// disabling blanks both so it returns 2.
		if (autoLogin) {
			SpUtil.setString(activity, "last_sid", GameService.currentUser.getSid());
			SpUtil.setString(activity, "last_sid_username", GameService.currentUser.getUserName());
		} else {
			SpUtil.setString(activity, "last_sid", "");
			SpUtil.setString(activity, "last_sid_username", "");
		}
		// 是否自动登录开关
		SpUtil.setBoolean(this, "auto_login_check", autoLogin);
	}
	
	/**
	 * @Description: 打开对应包名应用
	 * @return void
	 */
	@JavascriptInterface
	public void openApp(String packageName){
		FLogger.i(TAG, "浮标球打开APP：" + packageName);
		try{
			// The statistics upload runs only when launchApp returns without throwing; any
			// exception is printed and otherwise ignored.
			AppUtils.launchApp(activity, packageName);
			// 统计数据上传
			ApiClient.getInstance().sdkDataUpload(activity,
					new DataInfo(1, 8,  packageName, activity.getPackageName()));
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void serviceQQ(String qq){
		FLogger.i(TAG, "浮标球跳转QQ：" + qq);
		// The chat URL is built before the empty check, but an empty id toasts and returns before
		// any intent is sent.
		String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq+"&version=1";
		try {
			if(TextUtils.isEmpty(qq)){
				UIUtil.toastShortOnMain(activity,"配置的QQ号为空");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.toastShortOnMain(this,"程序异常，或者安装的QQ版本不支持");
		}
	}

	@JavascriptInterface
	public String sdkVersion(){
		// A fixed string that the page reads as the SDK version.
		return "3.1.1";
	}
	
	@JavascriptInterface
	public void setPayType(String payType){
	}
	
	@JavascriptInterface
	public void resetPass(String oldPass,String newPass){
	}
	
	/**
	 * @Description: 获取当前区服角色信息
	 * @return String
	 */
	@JavascriptInterface
	public String getRoleInfo(){
		FLogger.i(TAG, "浮标球获取当前角色信息");
		// Returns "{}" when no role data exists; each value is joined with "" so it is stored as a
		// string, and a null field becomes "null".
		JyUserExtraData extraData = GameService.currentUser.getExtraData();
		JSONObject jso_role = new JSONObject();
		if(null == extraData){
			return jso_role.toString();
		}
		try {
			jso_role.put("serverId", extraData.getServerId()+"");
			jso_role.put("serverName", extraData.getServerName()+"");
			jso_role.put("roleId", extraData.getRoleId()+"");
			jso_role.put("roleName", extraData.getRoleName()+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jso_role.toString();
	}
	
	/**
	 * @Description: 浮标吐司提示
	 * @param message
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void toast(String message){
		FLogger.i(TAG, "浮标球吐司" +  message);
		// Shows the page's message as a short toast on the main thread.
		UIUtil.toastShortOnMain(activity, message);
	}
	
	/**
	 * @Description: 注销登录
	 * @return void
	 */
	@JavascriptInterface
	public void logout(boolean loginout){
		FLogger.i(TAG, "浮标球账号注销："+loginout);
		// Passes the page's flag to LoginActivity.onLogout, then closes this overlay.
		LoginActivity.onLogout(loginout);
		this.finish();
	}
	
	/**
	 * @Description: 浮标球获取下次登录方式：有保存的sid返回1，否则返回2
	 * @return int
	 */
	@JavascriptInterface
	public int loginType(){
		FLogger.i(TAG, "浮标球获取下次登录方式");
		// Reads the sid saved by autoLogin: an empty or missing value returns 2, otherwise 1.
		String lastSid = SpUtil.getString(activity, "last_sid");
		if (TextUtils.isEmpty(lastSid))
			return 2;
		else
			return 1;
	}
	
	/**
	 * @Description: 检查是否已经安装对应包名应用
	 * @param packageName
	 * @return boolean
	 */
	@JavascriptInterface
	public boolean checkLocalApp(String packageName){
		FLogger.i(TAG, "浮标球检查是否安装对应包名应用：" + packageName);
		// Lets the page ask UpdateManager whether a given package is installed.
		return UpdateManager.checkLocalInstalledApp(activity, packageName);
	}
	
	/**
	 * @Description: 下载并安装apk
	 * @param apkInfo
	 * @return void
	 */
	@JavascriptInterface
	public void installApp(String apkInfo){
		FLogger.i(TAG, "浮标球安装APP：" + apkInfo);
		// apkInfo is handed as-is to Spread.spreadAppByApkInfo, which parses it and installs the
		// app.
		new Spread(activity).spreadAppByApkInfo(apkInfo, "浮标", "installApp");
	}
	
	/**
	 * @Description: 复制字符串到剪切板
	 * @param content
	 * @return void
	 */
	@JavascriptInterface
	public void clipboard(String content){
		FLogger.i(TAG, "浮标球复制到剪切板：" + content);
		try {
			// Copies the page's text to the system clipboard under the label "Label"; a failure
			// shows a toast.
			ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("Label", content);
			clipboard.setPrimaryClip(clipData);
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.toastShortOnMain(activity, "复制异常");
		}
	}
	
	@JavascriptInterface
	public void goLoginSucc(){
		FLogger.i(TAG, "浮标球完成登录通知");
		// Forwards the page's login-complete notice to LoginActivity.
		LoginActivity.callBackLoginSuc();
	}
	
	@JavascriptInterface
	public void identifySuccess(){
		FLogger.i(TAG, "实名认证成功");
		// Sets the flag that lifts the back-key and background-tap gates on the identity page.
		InitInfo.identifySuccess = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FLogger.i(TAG, "按键onKeyDown：" + keyCode);
		// While back is disallowed and identity verification is open and unfinished, the back key
		// is swallowed with an optional toast; other keys and states use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !InitInfo.isAllowKeyBackBuoy) {
			if (InitInfo.nowOpenBuoyIndex == InitInfo.OPENBUOY_INDEX_IDENTIFY && !InitInfo.identifySuccess) {
				if (!TextUtils.isEmpty(InitInfo.isNotAllowKeyBackIdentifyMsg)) {
					UIUtil.toastShortOnMain(activity, InitInfo.isNotAllowKeyBackIdentifyMsg);
				}
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		FLogger.i(TAG, "按键onKeyUp:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK && !InitInfo.isAllowKeyBackBuoy) {
			// Applies the same gate on key release, so neither half of the back press reaches the
			// default handling.
			if (InitInfo.nowOpenBuoyIndex == InitInfo.OPENBUOY_INDEX_IDENTIFY && !InitInfo.identifySuccess) {
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		FLogger.i(TAG, "按键onBackPressed");
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FLogger.i(TAG, "点击事件onTouchEvent");
	    // Touches that reach the activity itself are logged and not consumed.
	    return false;
	}
	
}
