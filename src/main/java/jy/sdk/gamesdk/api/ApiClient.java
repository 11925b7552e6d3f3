/*
 * Sends the SDK's server requests. Each request method starts from the device and app fields of
 * getBaseParam and adds its own fields. It then signs the map with the MD5 of a fixed-order
 * "key=value&...||APP_KEY" string and hands it to the asynchronous doInThread. That method posts
 * on a ThreadManager worker, parses the reply as JSON and reports it through IApiCallBack; a reply
 * that cannot be parsed becomes an object holding only msg. The two-argument commonHttp instead
 * blocks the caller until the worker's raw reply arrives or InitInfo.HTTP_TIMEOUT_SEC passes. The
 * pay and buoy methods only assemble URLs and send nothing.
 */
package jy.sdk.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.NetWorkUtils;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton whose only field is the instance, so requests from different threads share no
 * per-request state; every call builds its own parameter map.
 */
public class ApiClient {
    /**
     * volatile so the double-checked locking in getInstance never publishes a reference to a
     * client that is not yet fully constructed.
     */
    private static volatile ApiClient instance = null;

    /**
     * Private, so getInstance is the only way to obtain the client.
     */
    private ApiClient() {
    }

    public static ApiClient getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // under the lock stops two threads that both saw null from creating two clients.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new mutable HashMap on each call, so callers can add request fields and a sign
     * without affecting other requests. Several values are fixed literals: ip and ext are empty,
     * platformType is "2", version is "3.1.1" and type is "4". The sign strings below read them
     * back through baseParam.get, so changing a literal here changes every signature that includes
     * it.
     */
    public Map<String, String> getBaseParam(Context context) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("mac", PhoneInfo.getInstance(context).mac);
        // A null local address is stored as an empty string instead of calling getHostAddress on
        // null.
        param.put("innerIP", NetWorkUtils.getLocalInetAddress() == null ? "" : NetWorkUtils.getLocalInetAddress().getHostAddress());
        param.put("ip", "");
        param.put("platformType", "2");
        param.put("version", "3.1.1");
        param.put("imei", PhoneInfo.getInstance(context).IMEI);
        param.put("type", "4");
        param.put("appId", Global.APP_ID);
        param.put("oaid", PhoneInfo.oaid);
        param.put("vaid", PhoneInfo.vaid);
        param.put("aaid", PhoneInfo.aaid);
        param.put("channel", INFChannel.getChannel(context));
        param.put("otherSubServerInfo", INFChannel.getOtherSubServerInfo());
        param.put("ext", "");
        param.put("uuid", PhoneInfo.getInstance(context).uuidstr);
        param.put("device_uuid", PhoneInfo.getInstance(context).device_UUID);
        param.put("android_id", PhoneInfo.getInstance(context).android_Id);
        param.put("brand", PhoneInfo.brand);
        param.put("model", PhoneInfo.model);
        // androidLevel is concatenated with an empty string because the map holds only String
        // values.
        param.put("androidLevel", PhoneInfo.getInstance(context).androidLevel + "");
        param.put("androidVersion", PhoneInfo.getInstance(context).androidVersion);
        param.put("otherInfo", INFChannel.getOtherInfo(context));
        return param;
    }

    /**
     * sdk初始化
     */
    public void sdkInit(Context context, String appToken, IApiCallBack apiCallBack) {

        Map<String, String> baseParam = getBaseParam(context);
        FLogger.i("jy_sdk", "oaid:" + baseParam.get("oaid"));
        baseParam.put("packageName", context.getPackageName());
        baseParam.put("otherInfo", INFChannel.getOtherInfo(context));
        baseParam.put("appToken", appToken);
        baseParam.put("versionCode", ManifestUtil.getVersionCode(context) + "");
        baseParam.put("gameVersion", ManifestUtil.getVersionName(context));
        // Only appId, type, packageName, appToken, version, ip, mac and imei enter the sign, in
        // this order and without URL encoding. Other posted fields such as versionCode,
        // gameVersion and oaid do not affect it. With empty ip the text reads
        // appId=A&type=4&packageName=P&appToken=T&version=3.1.1&ip=&mac=M&imei=I||APP_KEY.
        String str = "appId=" + baseParam.get("appId") + "&type=" + baseParam.get("type") + "&packageName=" + baseParam.get("packageName") + "&appToken=" + baseParam.get("appToken") + "&version=" + baseParam.get("version") + "&ip=" + baseParam.get("ip") + "&mac=" + baseParam.get("mac") + "&imei=" + baseParam.get("imei") + "||" + Global.APP_KEY;
        // The sign is put last, after every field it covers has been set in the map.
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(context, ApiConstants.getInitUrl(), baseParam, apiCallBack);
    }

    /**
     * 验证码手机登录
     */
    public void sdkPhoneLogin(Activity activity, String phone, String code, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", phone);
        baseParam.put("vcode", code);
        baseParam.put("password", "");
        // The password is posted and signed as an empty string because this login goes by the
        // verification code; ext is empty here as well.
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "mobile=" + phone + "&" + "vcode=" + code + "&" + "password=" + "" + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, ApiConstants.getPhoneLogin(), baseParam, apiCallBack);
    }

    public void sdkGetLastGame(Context context, String userList, IApiCallBack apiCallBack) {
        // userList is posted and signed exactly as the caller passes it. The sign covers appId,
        // userList, version, mac, imei and channel.
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("userList", userList);
        String str = "appId=" + baseParam.get("appId") + "&" + "userList=" + userList + "&" + "version=" + baseParam.get("version") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(context, ApiConstants.getLastGame(), baseParam, apiCallBack);
    }

    /**
     * 自动登录
     */
    public void sdkAutoLogin(Activity activity, String currentToken, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("token", currentToken);
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "token=" + currentToken + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, ApiConstants.getAutoLogin(), baseParam, apiCallBack);
    }

    public void sdkNoticeRecord(Context context, int pushType, int noticeId, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        // pushType and noticeId become decimal strings in the map, and the sign reads them back
        // from the map, so the posted and signed text always match; action_type is fixed at "2".
        baseParam.put("push_type", "" + pushType);
        baseParam.put("notice_id", "" + noticeId);
        baseParam.put("action_type", "2");
        String str = "appId=" + baseParam.get("appId") + "&" + "channel=" + baseParam.get("channel") + "&" + "push_type=" + baseParam.get("push_type") + "&" + "notice_id=" + baseParam.get("notice_id") + "&" + "action_type=" + baseParam.get("action_type") + "&" + "imei=" + baseParam.get("imei") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(context, ApiConstants.getNoticeRecord(), baseParam, apiCallBack);
    }

    /**
     * 判断是否需要实名制
     */
    public void sdkRealName(Activity activity, String uid, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        // The caller's user id is posted under the key sid.
        baseParam.put("sid", uid);
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "sid=" + baseParam.get("sid") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, ApiConstants.getShouldRealName(), baseParam, apiCallBack);
    }

    /**
     * 快速注册
     */
    public void sdkFastReg(Activity activity, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("FastType", "1");
        // The int literal 1 in the sign string concatenates to the same text "1" that is posted as
        // FastType.
        String str = "appId=" + baseParam.get("appId") + "&" + "FastType=" + 1 + "&" + "version=" + baseParam.get("version") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, ApiConstants.getFastRegAndLogin(), baseParam, apiCallBack);
    }

    /**
     * 注册第一步 获取随机uidString
     */
    public void sdkNormalRegUid(Activity activity, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        // Posts no request-specific field; the sign covers the shared set of appId, type, ext,
        // version, ip, mac, imei and channel.
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, ApiConstants.getNormalRegUid(), baseParam, apiCallBack);
    }

    /**
     * 注册第二步
     */
    public void sdkNormalReg(Activity activity, String account, String pass, IApiCallBack apiCallBack) {
        // Makes two chained requests. The first is the same uid request as sdkNormalRegUid. The
        // second, the registration itself, is sent from inside the first reply's callback on the
        // worker thread and reuses the same baseParam map.
        Map<String, String> baseParam = getBaseParam(activity);
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        // The caller's apiCallBack receives either a local error object or the second request's
        // reply, never the first reply.
        doInThread(activity, ApiConstants.getNormalRegUid(), baseParam, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject response) {
                // optString returns an empty string for a missing key, so a missing uid and an
                // empty uid both take the error branch. A first reply that failed to parse arrives
                // here as a msg-only object and lands in the error branch too.
                if (TextUtils.isEmpty(response.optString("uid"))) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("msg", "生成uid失败~");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiCallBack.onFinish(object);
                } else {
                    // The same map is extended: the first sign is overwritten below, and uid,
                    // newAccount and password are added only after the uid request has succeeded.
                    baseParam.put("uid", response.optString("uid"));
                    baseParam.put("newAccount", account);
                    baseParam.put("password", pass);
                    // The second sign string adds uid, password and newAccount to the first
                    // request's signed fields, between type and ext.
                    String sign = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "uid=" + baseParam.get("uid") + "&" + "password=" + baseParam.get("password") + "&" + "newAccount=" + baseParam.get("newAccount") + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
                    baseParam.put("sign", MD5Provider.md5string(sign));
                    doInThread(activity, ApiConstants.getNormalReg(), baseParam, apiCallBack);
                }
            }
        });
    }

    /**
     * 找回密码（提交新密码）
     */
    public void sdkFindPassReset(Activity activity, String mobile, String code, String pass, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        // mobile, vcode and password are both posted and signed, followed by the shared fields.
        baseParam.put("mobile", mobile);
        baseParam.put("vcode", code);
        baseParam.put("password", pass);
        String sign = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "mobile=" + mobile + "&" + "vcode=" + code + "&" + "password=" + pass + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(sign));
        doInThread(activity, ApiConstants.getFindPassReset(), baseParam, apiCallBack);
    }

    /**
     * 找回密码（校验验证码）
     */
    public void sdkFindPassCheckVerify(Activity activity, String mobile, String code, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", mobile);
        baseParam.put("vcode", code);
        baseParam.put("codeType", "2");
        // The int 2 in the sign string matches the posted codeType "2" as text; the sign would
        // differ if only one of them changed.
        String sign = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "mobile=" + mobile + "&" + "vcode=" + code + "&" + "codeType=" + 2 + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(sign));
        doInThread(activity, ApiConstants.getFindPassCheck(), baseParam, apiCallBack);
    }

    /**
     * 账号登录
     */
    public void sdkNormalLogin(Activity activity, String account, String password, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(activity);
        // The account and password are posted and signed as given, without encoding.
        baseParam.put("account", account);
        baseParam.put("password", password);
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "account=" + account + "&" + "password=" + password + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, ApiConstants.getNormalLogin(), baseParam, apiCallBack);
    }


    /**
     * @param baseParam Map<String, String>
     * @param apiCallBack IApiCallBack
     */
    public void commonHttp(Activity activity, String url, Map<String, String> baseParam, IApiCallBack apiCallBack) {
        // Sends the caller's map as is: no base fields and no sign are added here, so the caller
        // must build both.
        doInThread(activity, url, baseParam, apiCallBack);
    }

    /**
     * @param baseParam Map<String, String>
     */
    public String commonHttp(String url, Map<String, String> baseParam) {
        // Blocks the calling thread. It returns the raw reply text, "-1" if scheduling the worker
        // threw, or the marker "initCheck" if the timeout passed first.
        return doInThread(url, baseParam);
    }

    /**
     * @param baseParam   Map<String, String>
     * @param apiCallBack IApiCallBack
     */
    private void doInThread(final Context context, final String url, final Map<String, String> baseParam, final IApiCallBack apiCallBack) {
        // The HTTP post and the JSON parsing run on a ThreadManager worker, so onFinish is called
        // on that worker and not on the UI thread; callbacks that touch views must switch threads
        // themselves.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The post is made even when apiCallBack is null, which is how the two-argument
                // sdkDataUpload sends data with no reply handling.
                String responseJson = HttpRequest.post(url, baseParam);

                if (apiCallBack != null) {
                    JSONObject response = null;
                    try {
                        // A reply that is not a JSON object, and a null reply whose trim throws,
                        // both land in the catch below.
                        response = new JSONObject(responseJson.trim());
                    } catch (Exception e) {
                        try {
                            response = new JSONObject();
                            String s = "server form error";
                            // A reply that starts with "httpCode" is shown to the user and stored
                            // in msg after a network-trouble prefix; any other unparseable reply
                            // gets the generic "server form error" text.
                            if (responseJson.startsWith("httpCode")) {
                                s = "检查到网络不畅 " + responseJson;
                                response.put("msg", "检查到网络不畅 " + responseJson);
                            } else {
                                response.put("msg", "server form error");
                            }

                            // The toast is shown only when an Activity was passed; a plain or
                            // application Context gets the callback but no toast.
                            if (context instanceof Activity) {
                                UIUtil.toastOnMain((Activity) context, s);
                            }

                            apiCallBack.onFinish(response);

                            // Returning here stops onFinish from firing a second time at the end
                            // of run.
                            return;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        e.printStackTrace();
                    }
                    // Reached with the parsed object, or, if building the fallback failed, with
                    // whatever response holds at that point (an empty object if it was created
                    // before the failure).
                    apiCallBack.onFinish(response);
                }
            }
        });
    }

    /**
     * Starts the post on a worker and waits on the calling thread. result begins as the marker
     * "initCheck", so a reply that is itself "initCheck" cannot be told apart from no reply.
     */
    private String doInThread(String url, Map<String, String> baseParam) {
        // Atomic, so this thread sees the worker's write while it waits.
        final AtomicReference<String> result = new AtomicReference<String>("initCheck");

        try {
            FLogger.i("jy_sdk", "开始请求：" + url);

            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    result.set(HttpRequest.post(url, baseParam));
                }
            });
        } catch (Exception e) {
            // A failure to schedule the worker replaces the marker, so the wait loop below exits
            // at once and "-1" is returned.
            result.set("-1");
            Log.e("jy_sdk", "请求异常" + url, e);
        }

        //设置timeout
        long startTime = System.currentTimeMillis();
        FLogger.i("jy_sdk", "开始请求，进入等待：" + url);
        // Spins without sleeping, re-reading result until the worker replaces the marker or
        // HTTP_TIMEOUT_SEC seconds pass. For example, with a timeout of 10 the loop stops after
        // just over 10000 ms.
        while (result.get().equals("initCheck")) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - startTime > InitInfo.HTTP_TIMEOUT_SEC * 1000) {
                FLogger.i("jy_sdk", "请求成功2:" + url);
                break;
            }
        }

        if (!result.get().equals("initCheck")) {
            FLogger.i("jy_sdk", "请求成功1:" + url);
        }

        // After a timeout this is still "initCheck". The worker may set result later, but nothing
        // reads it after this return.
        return result.get();
    }

    /**
     * Selects which verification-code endpoint sdkGetVerify posts to.
     */
    public enum Vtype {PHONE_LOGIN, RESET_PASS}

    /**
     * params[0] is the mobile number
     */
    public void sdkGetVerify(Activity activity, Vtype type, IApiCallBack apiCallBack, String... params) {
        String url = "";
        // Both constants set a URL; the empty default would remain only for a constant that has no
        // case.
        switch (type) {
            case PHONE_LOGIN:
                url = ApiConstants.getPhoneLoginVerifyCode();
                break;
            case RESET_PASS:
                url = ApiConstants.getResetPassVerifyCode();
                break;
            default:
                break;
        }
        // params must hold at least one element; an empty varargs array throws
        // ArrayIndexOutOfBoundsException here, before anything is sent.
        String mobile = params[0];
        Map<String, String> baseParam = getBaseParam(activity);
        baseParam.put("mobile", mobile);
        String str = "appId=" + baseParam.get("appId") + "&" + "type=" + baseParam.get("type") + "&" + "mobile=" + mobile + "&" + "ext=" + baseParam.get("ext") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "&" + "channel=" + baseParam.get("channel") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(activity, url, baseParam, apiCallBack);
    }

    /**
     * get exit ad
     */
    public void sdkExit(Context context, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        // The sign covers only appId, channel, mac, ip and imei, in that order, even though every
        // base field is posted.
        String str = "appId=" + baseParam.get("appId") + "&" + "channel=" + baseParam.get("channel") + "&" + "mac=" + baseParam.get("mac") + "&" + "ip=" + baseParam.get("ip") + "&" + "imei=" + baseParam.get("imei") + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(context, ApiConstants.getExitAd(), baseParam, apiCallBack);
    }

    /**
     * get pay url
     */
    public String sdkGetOrderUrl(Activity activity, JyPayParams payParams) {
        // Builds a GET URL locally without contacting the server or signing.
        // payParams.getJyOrder() and GameService.currentUser must be non-null, since both are read
        // without a check.
        final String price = payParams.getTotalPrice() + "";
        final String cpOrderId = payParams.getJyOrder().getMsg();
        final String goodsName = payParams.getProductName();

        // Only goodsName passes through UrlEncoder; the order id, role and server ids, mac, imei
        // and otherInfo are appended as they are. version "3.1.1" and type "4" repeat the
        // getBaseParam literals.
        return new StringBuffer().append(ApiConstants.getPayUrl() + "?").append("appId=").append(Global.APP_ID).append("&").append("channel=").append(INFChannel.getChannel(activity)).append("&").append("price=").append(price).append("&").append("cpOrderId=").append(cpOrderId).append("&").append("goodsName=").append(UrlEncoder.getInstance().encode(goodsName)).append("&").append("uid=").append(GameService.currentUser.getSid()).append("&").append("serverId=").append(payParams.getServerId()).append("&").append("roleId=").append(payParams.getRoleId()).append("&").append("type=").append("4").append("&").append("version=").append("3.1.1").append("&").append("ip=").append("").append("&").append("mac=").append(PhoneInfo.getInstance(activity).mac).append("&").append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&").append("otherInfo=").append(INFChannel.getOtherInfo(activity)).append("&").append("platformType=").append("2").toString();
    }

    /**
     * get buoy url
     */
    public String sdkGetBuoyCenterUrl(Activity activity, int type, String ext) {
        // The URL is built in three pieces: base fields, then sign with indexType and ext, then
        // device fields. Only appId, channel, platformType, imei, type and token enter the sign;
        // otherInfo is in the URL but not signed. The token is the current user's sid, so a user
        // must be logged in.
        String buffer = new StringBuffer().append(ApiConstants.getBuoyUrl() + "?").append("appId=").append(Global.APP_ID).append("&").append("channel=").append(INFChannel.getChannel(activity)).append("&").append("platformType=").append("2").append("&").append("imei=").append(PhoneInfo.getInstance(activity).IMEI).append("&").append("type=").append("4").append("&").append("token=").append(GameService.currentUser.getSid()).append("&").append("otherInfo=").append(INFChannel.getOtherInfo(activity)).append("&").toString();
        String str = "appId=" + Global.APP_ID + "&channel=" + INFChannel.getChannel(activity) + "&platformType=" + "2" + "&imei=" + PhoneInfo.getInstance(activity).IMEI + "&" + "type=" + "4" + "&" + "token=" + GameService.currentUser.getSid() + "||" + Global.APP_KEY;
        String sign = MD5Provider.md5string(str);

        // The caller's int type is sent as indexType, and ext is URL-encoded in the URL but does
        // not enter the sign.
        buffer += new StringBuffer().append("sign=").append(sign).append("&").append("indexType=").append(type).append("&").append("ext=").append(UrlEncoder.getInstance().encode(ext)).append("&").toString();

        // The device fields are appended unsigned, and the last pair, version, has no trailing
        // "&".
        buffer += new StringBuffer().append("mac=").append(PhoneInfo.getInstance(activity).mac).append("&").append("uuid=").append(PhoneInfo.getInstance(activity).uuidstr).append("&").append("device_uuid=").append(PhoneInfo.getInstance(activity).device_UUID).append("&").append("android_id=").append(PhoneInfo.getInstance(activity).android_Id).append("&").append("brand=").append(PhoneInfo.brand).append("&").append("model=").append(PhoneInfo.model).append("&").append("androidLevel=").append(PhoneInfo.getInstance(activity).androidLevel).append("&").append("androidVersion=").append(PhoneInfo.getInstance(activity).androidVersion).append("&").append("version=").append("3.1.1").toString();

        return buffer;
    }

    /**
     * 订单查询接口
     */
    public void sdkPayQuery(Context context, String outTradeNo, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("out_trade_no", outTradeNo);
        baseParam.put("pay_type", "");
        // pay_type is posted and signed as an empty string. This sign covers only appId,
        // out_trade_no and pay_type, not the device fields, so it stays the same across devices.
        String str = "appId=" + Global.APP_ID + "&" + "out_trade_no=" + outTradeNo + "&" + "pay_type=" + "" + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(context, ApiConstants.getPayQuery(), baseParam, apiCallBack);
    }

    /**
     * 角色信息上传接口
     */
    public void sdkRecordRoleInfo(Context context, JyUserExtraData data, IApiCallBack apiCallBack) {
        Map<String, String> baseParam = getBaseParam(context);
        baseParam.put("userId", data.getJyUid());
        // Re-puts the appId that getBaseParam already set to the same Global.APP_ID value.
        baseParam.put("appId", Global.APP_ID);
        baseParam.put("roleId", data.getRoleId());
        baseParam.put("roleName", data.getRoleName());
        baseParam.put("zoneId", data.getServerId() + "");
        baseParam.put("zoneName", data.getServerName());
        baseParam.put("roleLevel", data.getRoleLevel() + "");
        int dataType = 0;
        // Maps the caller's data type to the server's code: 2 stays 2, 3 becomes 1, 4 becomes 3,
        // and any other value becomes 0. For example, a getDataType() of 3 posts and signs
        // dataType=1.
        switch (data.getDataType()) {
            case 2:
                dataType = 2;
                break;
            case 3:
                dataType = 1;
                break;
            case 4:
                dataType = 3;
                break;
            default:
                dataType = 0;
                break;
        }
        baseParam.put("dataType", dataType + "");
        baseParam.put("ext", "");
        // The sign reads the getters directly rather than the map. Both use string concatenation,
        // so roleLevel and zoneId have the same text in the sign and in the posted fields.
        String str = "appId=" + Global.APP_ID + "&" + "roleId=" + data.getRoleId() + "&" + "roleName=" + data.getRoleName() + "&" + "roleLevel=" + data.getRoleLevel() + "&" + "zoneId=" + data.getServerId() + "&" + "zoneName=" + data.getServerName() + "&" + "dataType=" + dataType + "||" + Global.APP_KEY;
        baseParam.put("sign", MD5Provider.md5string(str));
        doInThread(context, ApiConstants.getRecordRoleInfo(), baseParam, apiCallBack);
    }

    public void sdkDataUpload(Context context, DataInfo info) {
        // Passes no callback, so the reply is not parsed for anyone and failures are neither
        // reported nor toasted.
        sdkDataUpload(context, info, null);
    }

    public void sdkDataUpload(Context context, DataInfo info, IApiCallBack back) {
        // A null context returns silently, before any field is built or sent.
        if (context == null) {
            return;
        }
        Map<String, String> baseParam = getBaseParam(context);

        baseParam.put("moduleId", info.getModuleId() + "");
        baseParam.put("optCode", info.getOptCode() + "");
        // The extend values are stored exactly as DataInfo returns them and do not enter the sign.
        baseParam.put("extend1", info.getExtend1());
        baseParam.put("extend2", info.getExtend2());
        baseParam.put("extend3", info.getExtend3());
        baseParam.put("extend4", info.getExtend4());
        baseParam.put("extend5", info.getExtend5());
        baseParam.put("extend6", info.getExtend6());
        baseParam.put("extend7", info.getExtend7());
        baseParam.put("extend8", info.getExtend8());
        baseParam.put("extend9", info.getExtend9());
        baseParam.put("extend10", info.getExtend10());
        baseParam.put("packageName", context.getPackageName());
        // sid falls back to an empty string when no user is logged in, so data can be uploaded
        // before login.
        baseParam.put("sid", (GameService.currentUser != null) ? GameService.currentUser.getSid() : "");

        // appOptTime is the client clock in milliseconds when the request is built; it is posted
        // and signed, so uploads made in different milliseconds carry different signs.
        String time = System.currentTimeMillis() + "";
        baseParam.put("appOptTime", time);

        String buffer = "appId=" + Global.APP_ID + "&" + "type=" + baseParam.get("type") + "&" + "sid=" + baseParam.get("sid") + "&" + "channel=" + baseParam.get("channel") + "&" + "moduleId=" + baseParam.get("moduleId") + "&" + "optCode=" + baseParam.get("optCode") + "&" + "platformType=" + baseParam.get("platformType") + "&" + "appOptTime=" + baseParam.get("appOptTime") + "&" + "androidVersion=" + baseParam.get("androidVersion") + "&" + "version=" + baseParam.get("version") + "&" + "ip=" + baseParam.get("ip") + "&" + "mac=" + baseParam.get("mac") + "&" + "imei=" + baseParam.get("imei") + "||" + Global.APP_KEY;
        String sign = MD5Provider.md5string(buffer);
        baseParam.put("sign", sign);

        // The application context is passed instead of the given one, so doInThread never toasts
        // for these uploads, even when the caller passed an Activity.
        doInThread(context.getApplicationContext(), ApiConstants.getRecordSdkDataInfo(), baseParam, back);
    }

}
