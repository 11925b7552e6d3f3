/*
 * Holds the SDK's process-wide state and runs its startup, login bookkeeping and session
 * heartbeat. getInitData reads the app id and key from the manifest and asks the server for
 * configuration. It then fills initInfo, the server URLs and currentUser before it reports to the
 * init listener or shows an update dialog. After login, syncUser records the account, and
 * dologinedTask either starts the float window and heartbeat or first checks real-name status. The
 * heartbeat is a chain of delayed HT messages on a static handler, and onCpDestroy and onCpLogout
 * cancel pending messages and clear session state, which ends the chain.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService extends Service {

    /**
     * Null until an init response with the success status arrives. startHt, dologinedTask and the
     * heartbeat read it without a null check, so they rely on getInitData having succeeded first.
     */
    public static InitInfo initInfo;

    /**
     * Set by syncUser after login and by init's loadAutoUser, which gives it only the saved sid,
     * possibly empty. The heartbeat treats a null user or an empty sid as logged out, and
     * onCpDestroy clears it.
     */
    public static UserInfo currentUser;
    /**
     * Application context saved by getInitData; the heartbeat worker uses it for request
     * parameters and error uploads.
     */
    public static Context context;

    /**
     * Message codes for the static handler: HT fires one heartbeat, and the NOTICE codes update
     * the float view's red dot after a beat.
     */
    private static final int HT = 0x0110;
    private static final int NOTICE_NEW = 0x111;
    private static final int NOTICE_OLD = 0x112;
    private static final int NOTICE_NONE = 0x113;

    /**
     * Unread-notice count from the previous beat; comparing against it decides whether a beat
     * reports new notices or the same ones. onCpDestroy resets it to 0.
     */
    public static int last_NoticeUnreadNum = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; every entry point of this class is a static method.
        return null;
    }

    public GameService() {
    }

    /**
     * Handles messages on the looper of the thread that created it. The notice branches touch the
     * float view, so the worker posts them here instead of running them itself, and each branch
     * does nothing while no float view is shown.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HT) {
                ht();
            } else if (msg.what == NOTICE_NEW) {
                if (FloatWindowManager.hasShowFloatView()) {
                    FloatWindowManager.showNewsTips(1);
                    FloatWindowManager.checkRedDot(1, last_NoticeUnreadNum);
                }
            } else if (msg.what == NOTICE_NONE) {
                if (FloatWindowManager.hasShowFloatView()) {
                    FloatWindowManager.checkRedDot(-1);
                }
            } else if (msg.what == NOTICE_OLD) {
                if (FloatWindowManager.hasShowFloatView()) {
                    FloatWindowManager.checkRedDot(1, last_NoticeUnreadNum);
                }
            }
        }

        // Sends one heartbeat and schedules the next only on the HF_HB_000 status; every other
        // outcome ends the chain until startHt is called again. Returns at once when no session
        // sid is known.
        private void ht() {
            if (null == currentUser || TextUtils.isEmpty(currentUser.getSid())) {
                FLogger.w(Global.TAG, "current is not login ht stop!");
                return;
            }
            // Read here: a logout on the main thread may clear currentUser before the task runs.
            final String sid = currentUser.getSid();
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // HttpRequest.post returns the response body directly, so the request blocks
                    // and has to stay on this worker thread.
                    Map<String, String> param = ApiClient.getInstance().getBaseParam(context);
                    param.put("sid", sid);
                    // The signed text joins the parameters in this fixed order, adds the app key
                    // after ||, and is hashed with MD5. Reordering fields or changing a key name
                    // changes the digest, and a missing parameter appears as the text null.
                    String sign = "appId=" + param.get("appId") + "&type=" + param.get("type") + "&sid=" + param.get("sid") + "&version=" + param.get("version") + "&ip=" + param.get("ip") + "&mac=" + param.get("mac") + "&imei=" + param.get("imei")
                            + "||" + Global.APP_KEY;
                    param.put("sign", MD5Provider.md5string(sign));
                    String res = HttpRequest.post(ApiConstants.getHt(), param);
                    // A response starting with httpCode is treated as a failed request; returning
                    // here also ends the heartbeat chain, since no next HT has been scheduled.
                    if (res.startsWith("httpCode")) {
                        FLogger.w(Global.TAG, "ht res empty " + res);
                        return;
                    }
                    // Checked again after the request because a logout during the network call
                    // clears currentUser; stopping here keeps a beat for a closed session from
                    // rescheduling.
                    UserInfo user = currentUser;
                    if (null == user || TextUtils.isEmpty(user.getSid())) {
                        FLogger.w(Global.TAG, "current is not login ht stop!");
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(res);
                        String statusFinal = jo.optString("status");
                        // On HF_HB_002 the user is logged out and no further beat is scheduled.
                        if ("HF_HB_002".equals(statusFinal)) {
                            FLogger.v(Global.TAG, "ht final...");
                            LoginActivity.onLogout(false);
                            return;
                        }
                        String status = jo.optString("status");
                        if ("HF_HB_000".equals(status)) {
                            FLogger.v(Global.TAG, "ht again...");
                            // The same period as the first beat (startHt): htSec when set, else ht minutes.
                            int delayMs = (initInfo.htSec > 0 ? initInfo.htSec : InitInfo.ht * 60) * 1000;
                            // A zero period stops the chain instead of firing beats back to back.
                            // Example: htSec 0 and ht 2 give 120 * 1000 = 120000 ms, and htSec 45
                            // gives 45000 ms.
                            if (delayMs <= 0) {
                                return;
                            }
                            // Scheduled before the data is read, so a missing data object or a
                            // malformed notice does not break the chain.
                            handler.sendEmptyMessageDelayed(HT, delayMs);
                            JSONObject data = jo.optJSONObject("data");
                            if (data == null) {
                                return;
                            }
                            // If sdkNotices is absent this is null and the first getInt throws.
                            // The catch below drops the notice, and the unread count is still
                            // processed.
                            final JSONObject sdkNotice = data.optJSONObject("sdkNotices");
                            try {
                                final Notice notice = new Notice();
                                notice.id = sdkNotice.getInt("id");
                                notice.type = sdkNotice.getInt("notice_type");
                                notice.jumpAction = sdkNotice.optInt("jumpAction");
                                notice.content = sdkNotice.optString("notice_content");
                                notice.jumpUrl = sdkNotice.optString("url");
                                // The notice is shown on the UI thread of the game activity that
                                // LoginActivity holds.
                                UIUtil.runUI(LoginActivity.cpActivity, new Runnable() {
                                    @Override
                                    public void run() {
                                        NoticeManager.show(LoginActivity.cpActivity, notice);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Example: a last count of 2 and a new 5 posts NOTICE_NEW and stores
                            // 5. A following 5 posts NOTICE_OLD, and 0 posts NOTICE_NONE and
                            // resets. A negative value posts nothing and keeps the old count. The
                            // count is written here on the worker thread and read by the handler.
                            final int noticeUnreadNum = data.optInt("noticeUnreadNum", 0);
                            if (noticeUnreadNum > 0) {
                                if (noticeUnreadNum > last_NoticeUnreadNum) {
                                    last_NoticeUnreadNum = noticeUnreadNum;
                                    handler.sendEmptyMessage(NOTICE_NEW);
                                } else {
                                    last_NoticeUnreadNum = noticeUnreadNum;
                                    handler.sendEmptyMessage(NOTICE_OLD);
                                }
                            } else if (noticeUnreadNum == 0) {
                                last_NoticeUnreadNum = noticeUnreadNum;
                                handler.sendEmptyMessage(NOTICE_NONE);
                            }
                        }
                    } catch (Exception e) {
                        // A response that is not JSON lands here before any next beat is
                        // scheduled, so the chain stops; the exception and the raw response are
                        // uploaded through sdkDataUpload.
                        ApiClient.getInstance().sdkDataUpload(context, new DataInfo(2, 6, e.toString(), context.getPackageName(), res));
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Records a successful login: it adds the account to the local user table, or updates its
     * stored password when the account is already there and a password is given, then makes it
     * currentUser. Name and password are remembered only when both are non-empty.
     */
    public static void syncUser(Context ctx, String account, String pass, String sid,
                                boolean isSaveAuto) {
        UserInfo userInfo = new UserInfo();
        userInfo.setSid(sid);
        userInfo.setUserName(account);
        userInfo.setPassword(pass);
        if (!UserDbUtils.getInstance().queryByUsername(account)) {
            FLogger.w(Global.TAG, "store the " + account + " into db");
            UserDbUtils.getInstance().addUser(userInfo);
        } else {
            FLogger.w(Global.TAG, "should not store the " + account);
            if (!TextUtils.isEmpty(pass)) {
                UserDbUtils.getInstance().updateUserPass(userInfo);
            }
        }
        currentUser = userInfo;
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass)) {
            SpUtil.setString(ctx, "last_user_name", account);
            SpUtil.setString(ctx, "last_user_pass", pass);
        }

        // Written on every call. With isSaveAuto false the saved sid and its username are blanked,
        // so a later init's loadAutoUser reads an empty sid. Example: account a, an empty pass and
        // isSaveAuto true store the sid and a for auto-login but leave last_user_pass as it was.
        SpUtil.setString(ctx, "last_sid", isSaveAuto ? sid : "");
        SpUtil.setString(ctx, "last_sid_username", isSaveAuto ? account : "");
        SpUtil.setBoolean(ctx, "auto_login_check", isSaveAuto);
    }

    /**
     * Must run before login, because it sets the app id and key used by request signing and fills
     * initInfo. The listener gets initFailed for a non-success status or for any exception while
     * parsing; otherwise checkUpdate decides between initSuc and the update dialog.
     */
    public static void getInitData(final Activity context, final jy.sdk.gamesdk.ISdkApi.IJyInitListener initListener) {
        GameService.context = context.getApplicationContext();
        // The manifest id is read as an int and turned into text; the key is the secret appended
        // to the heartbeat signature.
        Global.APP_ID = ManifestUtil.getMetaInt(context, "jy_app_id") + "";
        Global.APP_KEY = ManifestUtil.getMetaString(context, "jy_appkey");
        // Empty when the app-token flag is off or the provider returns nothing; it is sent with
        // the init request.
        String token = getAppToken(context);
        ApiClient.getInstance().sdkInit(context.getApplicationContext(), token, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject res) {
                String status = res.optString("status");
                if (!"YHCSH_000".equals(status)) {
                    initListener.initFailed(res.optString("status") + " " + res.optString("msg"));
                    return;
                }
                try {
                    // A fresh InitInfo on each successful init, so instance settings from an
                    // earlier init are not kept; static fields such as ht and
                    // isDefaultAllowUserAgreement are.
                    GameService.initInfo = new InitInfo();
                    // getJSONObject throws when data is missing, which ends in initFailed. Each
                    // parse step writes into initInfo, and checkUpdate runs last because it is the
                    // step that reports to the listener.
                    JSONObject data = res.getJSONObject("data");
                    parseBuoy(data);
                    parseConfig(data);
                    parseApi(data);
                    loadAutoUser(data, context);
                    parseNotice(context, data);
                    checkUpdate(context, initListener, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    initListener.initFailed("初始化异常");
                }
            }

            // Stores the launch notice for dologinedTask to show. A notice without an integer id
            // or notice_type is dropped, and init still goes on.
            private void parseNotice(Activity context, JSONObject data) {
                final JSONObject noticeInfo = data.optJSONObject("noticeInfo");
                if (null != noticeInfo) {
                    try {
                        Notice notice = new Notice();
                        notice.id = noticeInfo.getInt("id");
                        notice.type = noticeInfo.getInt("notice_type");
                        notice.jumpAction = noticeInfo.optInt("jumpAction");
                        notice.content = noticeInfo.optString("notice_content");
                        notice.jumpUrl = noticeInfo.optString("url");
                        initInfo.initNotice = notice;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only the two no-update paths call initSuc here. When the update URL ends in .apk, an
            // update dialog is shown on the UI thread instead, and this method does not call the
            // listener.
            private void checkUpdate(final Activity context, final ISdkApi.IJyInitListener initListener, JSONObject data) {
                JSONObject update = data.optJSONObject("updateInfo");
                if (null == update) {
                    initListener.initSuc(null);
                    return;
                }
                String url = update.optString("updateUrl");
                if (TextUtils.isEmpty(url) || !url.endsWith(".apk")) {
                    initListener.initSuc(null);
                    return;
                }
                String upTrip = update.optString("updateTrip");
                int versionCode = update.optInt("versionCode");
                ApkInfo apkinfo = new ApkInfo();
                apkinfo.upTrip = upTrip;
                apkinfo.url = url;
                apkinfo.versionCode = versionCode;
                // The MD5 hex of the URL, so the same URL always yields the same name.
                apkinfo.appName = MD5Provider.md5string(apkinfo.url);
                final UpdateManager updateManager = new UpdateManager(context, apkinfo);
                UIUtil.runUI(context, new Runnable() {
                    @Override
                    public void run() {
                        updateManager.showUpdateDialogFragment();
                    }
                });
            }

            // Sets currentUser to a user that holds only the saved sid, which is empty unless
            // syncUser stored it with isSaveAuto. When the app-token flag is on, the app value is
            // decrypted into initInfo.app_token_account. If that value is empty or fails to
            // decrypt, the flag is turned off, so later getAppToken calls skip the provider and
            // send an empty token.
            private void loadAutoUser(JSONObject res, Activity context) {
                UserInfo user = new UserInfo();
                user.setSid(SpUtil.getString(context, "last_sid"));
                currentUser = user;

                boolean useAppToken = SpUtil.getBoolean(GameService.context, "use_app_token", true);
                if (useAppToken) {
                    try {
                        String appToken = res.optString("app");
                        if (TextUtils.isEmpty(appToken)) {
                            FLogger.w(Global.TAG, "server apptoken res empty!");
                            SpUtil.setBoolean(GameService.context, "use_app_token", false);
                            return;
                        }
                        initInfo.app_token_account = EncTool.decryptPassword(appToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SpUtil.setBoolean(GameService.context, "use_app_token", false);
                        return;
                    }
                }
            }

            // Replaces server base URLs with values from the apis array, and entries with an empty
            // name or value or an unknown name are ignored. An entry that lacks CODE_NAME or
            // CODE_VALUE makes getString throw, which fails the whole init.
            private void parseApi(JSONObject res) throws JSONException {
                JSONArray dataArray = res.optJSONArray("apis");
                if (null == dataArray) {
                    return;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String codeName = item.getString("CODE_NAME");
                    String codeValue = item.getString("CODE_VALUE");
                    if (TextUtils.isEmpty(codeName) || TextUtils.isEmpty(codeValue)) {
                        continue;
                    }
                    if (TextUtils.equals(codeName, "AUTH_SERVER_URL")) {
                        ApiConstants.AUTH_SERVER_URL = codeValue;
                    } else if (TextUtils.equals(codeName, "PAY_SERVER_URL")) {
                        ApiConstants.PAY_SERVER_URL = codeValue;
                    } else if (TextUtils.equals(codeName, "NSVipServer")) {
                        ComConstants.BASE_USER = codeValue;
                    } else if (TextUtils.equals(codeName, "NSPayServer")) {
                        ComConstants.BASE_PAY = codeValue;
                    }
                }
            }

            // Copies named settings from the config array into initInfo. Unlike apis and buoy, an
            // empty value is kept here, so a text setting can be set to empty. Numeric settings
            // that fail to parse are logged and keep their previous value.
            private void parseConfig(JSONObject res) throws JSONException {
                JSONArray dataArray = res.optJSONArray("config");
                if (null == dataArray) {
                    return;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String codeName = item.getString("CODE_NAME");
                    String codeValue = item.getString("CODE_VALUE");
                    if (TextUtils.isEmpty(codeName)) {
                        continue;
                    }
                    if (TextUtils.equals(codeName, "kefumsg")) {
                        initInfo.findPassTip = codeValue;
                    }
                    if (TextUtils.equals(codeName, "kefuqq")) {
                        initInfo.kefuQQ = codeValue;
                    }
                    if (TextUtils.equals(codeName, "sdklogo")) {
                        initInfo.logoUrl = codeValue;
                    }
                    if (TextUtils.equals(codeName, "ht")) {
                        try {
                            // ht counts minutes; startHt and the heartbeat multiply it by 60
                            // unless htSec is above 0.
                            initInfo.ht = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.equals(codeName, "userGreement")) {
                        initInfo.userpro = codeValue;
                    }

                    if (TextUtils.equals(codeName, "queOrdNum")) {
                        try {
                            initInfo.querySum = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "topic")) {
                        initInfo.sdkTopicName = codeValue;
                    }

                    if (TextUtils.equals(codeName, "regHide")) {
                        try {
                            initInfo.regHide = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "defaultCheck")) {
                        try {
                            initInfo.defaultCheck = Integer.parseInt(codeValue);
                            // Only 1 turns the static default agreement check on; any other number
                            // turns it off.
                            InitInfo.isDefaultAllowUserAgreement = initInfo.defaultCheck == 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "resetFloatSizeSwitch")) {
                        try {
                            initInfo.resetFloatSizeSwitch = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(TextUtils.equals(codeName, "isShowAllScreenFloat")) {
                        try {
                            initInfo.isShowAllScreenFloat = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "htSec")) {
                        try {
                            // htSec counts seconds and takes precedence over ht whenever it is
                            // above 0.
                            initInfo.htSec = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /** 是否必须实名认证 */
                    if(TextUtils.equals(codeName, "isMustIdentifySwitch")) {
                        // The switch settings share one rule: 1 sets true, 0 sets false, any other
                        // number leaves the field unchanged, and a non-number is logged.
                        try {
                            if (Integer.parseInt(codeValue) == 1) {
                                initInfo.isMustIdentifySwitch = true;
                            } else if (Integer.parseInt(codeValue) == 0) {
                                initInfo.isMustIdentifySwitch = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(TextUtils.equals(codeName, "userAgreementNotAllowDesc")) {
                        try {
                            initInfo.userAgreementNotAllowDesc = codeValue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /** 是否允许返回键拉出浮标 */
                    if(TextUtils.equals(codeName, "isAllowKeyBackBuoy")) {
                        try {
                            if (Integer.parseInt(codeValue) == 1) {
                                initInfo.isAllowKeyBackBuoy = true;
                            } else if (Integer.parseInt(codeValue) == 0) {
                                initInfo.isAllowKeyBackBuoy = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /** 是否允许返回键拉出登录框 */
                    if(TextUtils.equals(codeName, "isAllowKeyBackLogin")) {
                        try {
                            if (Integer.parseInt(codeValue) == 1) {
                                initInfo.isAllowKeyBackLogin = true;
                            } else if (Integer.parseInt(codeValue) == 0) {
                                initInfo.isAllowKeyBackLogin = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(TextUtils.equals(codeName, "isNotAllowKeyBackIdentifyMsg")) {
                        try {
                            initInfo.isNotAllowKeyBackIdentifyMsg = codeValue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "HTTP_TIMEOUT_SEC")) {
                        try {
                            initInfo.HTTP_TIMEOUT_SEC = Integer.parseInt(codeValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "payTypeSwitch")) {
                        try {
                            if (Integer.parseInt(codeValue) == 1) {
                                initInfo.payTypeSwitch = true;
                            } else if (Integer.parseInt(codeValue) == 0) {
                                initInfo.payTypeSwitch = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "advUseAccountSwitch")) {
                        try {
                            if (Integer.parseInt(codeValue) == 1) {
                                initInfo.advUseAccountSwitch = true;
                            } else if (Integer.parseInt(codeValue) == 0) {
                                initInfo.advUseAccountSwitch = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.equals(codeName, "advTTRegUseAccountSwitch")) {
                        try {
                            if (Integer.parseInt(codeValue) == 1) {
                                initInfo.advTTRegUseAccountSwitch = true;
                            } else if (Integer.parseInt(codeValue) == 0) {
                                initInfo.advTTRegUseAccountSwitch = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Reads the float-button settings. The url entry also sets ApiConstants.BUOY_CENTER,
            // which is shared with the API code.
            private void parseBuoy(JSONObject data) throws JSONException {
                JSONArray dataArray = data.optJSONArray("buoy");
                if (null == dataArray) {
                    return;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject buoyItem = dataArray.getJSONObject(i);
                    String codeName = buoyItem.getString("CODE_NAME");
                    String codeValue = buoyItem.getString("CODE_VALUE");
                    if (TextUtils.isEmpty(codeName) || TextUtils.isEmpty(codeValue)) {
                        continue;
                    }
                    if (TextUtils.equals(codeName, "url")) {
                        initInfo.buoyCenterUrl = codeValue;
                        ApiConstants.BUOY_CENTER = codeValue;
                    } else if (TextUtils.equals(codeName, "logo")) {
                        initInfo.buoyUrl = codeValue;
                    }
                }
            }
        });
    }

    /**
     * Reads the token column of the first row from a content provider when the app-token flag is
     * on. Returns an empty string if the flag is off, no provider answers, the cursor is empty, or
     * reading fails, and try-with-resources closes the cursor.
     */
    private static String getAppToken(Activity context) {
        boolean useAppToken = SpUtil.getBoolean(context, "use_app_token", true);
        if (!useAppToken) {
            FLogger.w(Global.TAG, "use app token? false");
            return "";
        }
        FLogger.w(Global.TAG, "use app token? true");
        String token = "";
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.jy.game.TokenProvider/tokenInfo"), null, null, null, null)) {
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // If the token column is missing, getColumnIndex gives -1 and getString
                    // throws; the catch leaves the token empty.
                    int columnIndex = cursor.getColumnIndex("token");
                    token = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Schedules the first beat, and ht chains the later ones. Needs initInfo from a successful
     * init. Pending HT messages are not removed here, so each call starts its own chain of beats.
     */
    public static void startHt() {
        int period;
        if (initInfo.htSec > 0) {
            period = initInfo.htSec;
        } else {
            period = initInfo.ht * 60;
        }
        // Example: htSec 0 and ht 3 give 180 s, so the first beat fires after 180000 ms. A period
        // of 0 fires at once, and that beat then ends the chain.
        handler.sendEmptyMessageDelayed(HT, period * 1000);
    }

    /**
     * With h5 true, shows the launch notice and float window on the UI thread and starts the
     * heartbeat. Otherwise only the real-name check runs, and this method starts no heartbeat on
     * that path.
     */
    public static void dologinedTask(final Activity cpActivity, String sid,
                                     final boolean h5) {
        if (h5) {
            UIUtil.runUI(cpActivity, new Runnable() {
                @Override
                public void run() {
                    NoticeManager.show(cpActivity, initInfo.initNotice);
                    FloatWindowManager.createFloatWindow(cpActivity);
                }
            });
            startHt();
        } else {
            getRealNameStatus(cpActivity, sid);
        }
    }

    /**
     * RNTRNAME_03 opens the account screen on its identify page; any other status completes the
     * login through LoginActivity.
     */
    private static void getRealNameStatus(final Activity cpActivity, String sid) {
        ApiClient.getInstance().sdkRealName(cpActivity, sid, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                String status = json.optString("status");
                if ("RNTRNAME_03".equals(status)) {
                    UIUtil.runUI(cpActivity, new Runnable() {
                        @Override
                        public void run() {
                            String indexUrl = ApiClient.getInstance().sdkGetBuoyCenterUrl(cpActivity, InitInfo.OPENBUOY_INDEX_IDENTIFY, null);
                            AccountActivity.showAccountActivity(cpActivity, indexUrl, InitInfo.OPENBUOY_INDEX_IDENTIFY);
                        }
                    });
                } else {
                    LoginActivity.callBackLoginSuc();
                }
            }
        });
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending handler message, including the next
     * beat and notice updates. The method then clears the user and the unread count and removes
     * the float view and marquee. A beat already running on the worker sees the null user after
     * its request and stops without rescheduling, and failures here are logged, not thrown.
     */
    public static void onCpDestroy(final Activity cpActivity) {
        try {
            handler.removeMessages(HT);
            handler.removeCallbacksAndMessages(null);
            currentUser = null;
            last_NoticeUnreadNum = 0;
            FloatWindowManager.hide();
            NoticeMarqueeView.remove(cpActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts onCpDestroy to the game activity's UI thread, so callers on any thread can use it.
     */
    public static void onCpLogout(final Activity cpActivity) {
        UIUtil.runUI(cpActivity, new Runnable() {
            @Override
            public void run() {
                onCpDestroy(cpActivity);
            }
        });
    }
}
