/*
 * Adapts the SdkApi game SDK to the AbsChannelSdk channel contract and mirrors its init, login,
 * role, pay and lifecycle events into up to three attribution libraries: AppLog with
 * GameReportHelper, TurboAgent, and Tracking. Application onCreate reads marker entries from the
 * installed APK to decide which of those libraries are switched on and with what keys. initChannel
 * then settles the phone-state permission and runs initJYSDK a single time. initJYSDK fetches
 * device identifiers through MdidSdkHelper, starts the enabled libraries and finally calls
 * SdkApi.initSdk. Pending payment results are polled on a Handler every 1.5 s, and every
 * attribution report is skipped until onCreate has set the start flags.
 */
package jy.sdk.channel.jy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jy.sdk.common.ReleasePro;
import jy.sdk.common.abs.AbsChannelSdk;
import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.components.IwelcomeActivityProxy;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.callback.ICommonCallBack;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

/**
 * status: "PYM_SCS_00"支付成功，"PYM_SCS_01"支付失败，"PYM_SCS_02"支付进行中
 */
public class Jy extends AbsChannelSdk implements IActivityCallback,IApplication,IwelcomeActivityProxy, IIdentifierListener {
    /**
     * Wraps the caller's IinitListener and is handed to SdkApi.initSdk in initJYSDK, so
     * initChannel builds it before any path can reach initJYSDK.
     */
    private ISdkApi.IJyInitListener iJyInitListener;
    /**
     * Stored by onCreate(Application); initReYun needs it because Tracking is started with the
     * Application rather than the calling Activity.
     */
    private Application mApplication;
    /**
     * Message code for pending-payment polls; handleMessage ignores messages with any other code.
     */
    private static final int QUERY=273;

    /**
     * Set only by checkIsOpenTouTiao and gates every AppLog and GameReportHelper call;
     * isInitToutiao keeps AppLog.init to a single call.
     */
    boolean startToutiao=false;
    boolean isInitToutiao=false;
    /**
     * These three come from the second to fourth underscore-separated parts of the
     * META-INF/jytoutiao marker entry and feed InitConfig and the channel lookup request.
     */
    private String toutiaoAppId;
    private String toutiaoChannel;
    private String toutiaoAppName;

    /**
     * Set only by checkIsOpenKuaiShou; gates every TurboAgent call, while isInitKuaiShou keeps
     * TurboAgent.init to one call.
     */
    boolean startKuaiShou=false;
    boolean isInitKuaiShou=false;
    private String kuaiShouAppName;
    private String kuaiShouChannel;
    private String kuaiShouAppId;

    /**
     * Set only by checkIsOpenReYun; gates every Tracking call, while isInitReYun keeps Tracking
     * initialisation to one call.
     */
    boolean startReYun=false;
    boolean isInitReYun=false;
    private String reyunAppKey;
    private String reyunChannel;

    /**
     * Keeps getChannelByTouTiao, and its network request, to at most one run per instance.
     */
    boolean setToutiaoChannelInfo=false;

    private int permissionCode=123;

    /**
     * Static, so it holds the time the class was loaded rather than when an instance was made;
     * onDestroy reports the elapsed time from it.
     */
    private static long startTime=System.currentTimeMillis();

    /**
     * Guards initJYSDK so that the direct path and the permission callback together start the SDKs
     * only once.
     */
    private boolean isInitJYSDK=false;

    private boolean isCertInit=false;

    @Override
    public String getJy_channelId() {
        return super.getJy_channelId();
    }

    @Override
    public String getJy_AppId() {
        return super.getJy_AppId();
    }

    @Override
    public String getJy_subChannelId() {
        return super.getJy_subChannelId();
    }

    @Override
    protected void initChannel(final Activity mActivity, final IinitListener initListener) {
        Log.i(TAG,"SDK版本："+getChannelVersion()+"，内部版本：3.1.1.0.4");

        // On failure the caller is told first, then a DataInfo record carrying the failure message
        // and package name is uploaded.
        iJyInitListener=new ISdkApi.IJyInitListener() {
            @Override
            public void initSuc(Map<String, String> bindInfo) {
                Log.i(TAG,"初始化成功");
                initListener.initSuc(bindInfo);
            }

            @Override
            public void initFailed(String msg) {
                Log.w(TAG,"初始化失败");
                initListener.initFailed(msg);
                ApiClient.getInstance().sdkDataUpload(mActivity.getApplicationContext()
                        , new DataInfo(2
                                , 1
                                , msg
                                , mActivity.getPackageName()));
            }
        };

        // Below Android M runtime permissions do not exist, so init goes ahead at once. On M and
        // above an already granted READ_PHONE_STATE also goes straight to init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    "android.permission.READ_PHONE_STATE"
            };
            int checkPermission=mActivity.checkSelfPermission("android.permission.READ_PHONE_STATE");
            if(checkPermission==PackageManager.PERMISSION_GRANTED){
                Log.i(TAG,"已经获得READ_PHONE_STATE成功");
                initJYSDK(mActivity);
            }else{
                // A true result means a request dialog is pending and onRequestPermissionsResult
                // will run initJYSDK; a false one means no callback will come, so init runs now
                // without the permission.
                boolean result=PermissionUtils.requestPermissions(mActivity, permissions, permissionCode);
                if(result){
                    //这里要等权限回调
                    Log.i(TAG,"申请READ_PHONE_STATE成功，不确定结果，等待权限回调通知");
                }else{
                    Log.w(TAG,"申请READ_PHONE_STATE失败，不确定结果");

                    initJYSDK(mActivity);
                }
            }
        }else{
            initJYSDK(mActivity);
        }

    }

    /**
     * Order matters: identifiers from MdidSdkHelper are requested first, AppLog is started and
     * given time to produce its ids, TurboAgent and Tracking follow, and SdkApi.initSdk comes
     * last, after the other-info JSON has been stored.
     */
    private void initJYSDK(Activity mActivity){
        if(isInitJYSDK){
            Log.i(TAG,"已经初始化过一次，不再进行");
            return;
        }

        Log.i(TAG,"开始进行初始化");

        // Set before any work, so a later call is ignored even if this one throws partway through.
        isInitJYSDK=true;

        //初始化OAID
        try{
            // A failure in identifier setup is only logged and does not stop the attribution
            // libraries or SdkApi from starting.
            initOAID(mActivity);
        }catch (Exception e){
            Log.e(TAG,"初始化msa异常",e);
        }

        //初始化头条
        if(startToutiao){
            initToutiao(mActivity);
        }

        // The loop sleeps in 100 ms steps for up to 30 rounds and ends as soon as any one of ssid,
        // did or iid is non-empty; an interrupted sleep also ends the wait. For example, if did
        // appears at 450 ms the check after the fifth sleep, at about 500 ms, stops the loop.
        if(startToutiao){
            //等待头条生成设备标识，最多3秒
            for (int i = 0; i < 30 && TextUtils.isEmpty(AppLog.getSsid()) && TextUtils.isEmpty(AppLog.getDid()) && TextUtils.isEmpty(AppLog.getIid()); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Without an identifier after 3 s (no network, say), the info carries whatever AppLog
            // has made by then, and initialisation goes on.
            setTTOtherInfo();
        }


        //初始化快手
        if(startKuaiShou){
            initKuaiShou(mActivity);
        }

        //初始化热云
        if(startReYun){
            // Uses the Application stored by onCreate, so onCreate must have run before this
            // point.
            initReYun(mApplication);
        }

        //调用SDK初始化
        SdkApi.getInstance().initSdk(mActivity, iJyInitListener);
    }

    //尝试获取头条分包渠道号
    private void getChannelByTouTiao(final Activity mActivity){
        //查看有没有配置渠道
        String configChannel=INFChannel.getCustomChannel();
        // A channel already configured in INFChannel takes precedence, and no request is made.
        if(!TextUtils.isEmpty(configChannel)){
            return;
        }

        // HumeSDK.getChannel reads a channel from the installed package; an empty result means
        // there is nothing to convert.
        String channel = HumeSDK.getChannel(mActivity);
        if(!TextUtils.isEmpty(channel)){
            Log.i(TAG, "获取到的头条分包渠道号：" + channel);
            // Only a status of "0" stores msg as the custom channel. Any other status, or any
            // exception while requesting or parsing, leaves the channel unset, and no retry
            // follows because initToutiao runs this method once.
            String url=ApiConstants.getChannelByOtherPlatformUrl();
            Map<String,String> params=new HashMap();
            params.put("platformChannel",channel);
            params.put("platformName","toutiao");
            params.put("appId",getJy_AppId());
            params.put("channel",getJy_channelId());
            params.put("subChannel",getJy_subChannelId());
            params.put("platformAppId",toutiaoAppId);
            params.put("platformAppName",toutiaoAppName);
            try{
                // getString throws when status or msg is absent; that JSONException lands in the
                // catch below like a network failure.
                String response= ApiClient.getInstance().commonHttp(url,params);
                JSONObject responseJson=new JSONObject(response);
                String status=responseJson.getString("status");
                String msg=responseJson.getString("msg");
                if(status.equals("0")){
                    INFChannel.setCustomChannel(msg);
                }
            }catch (Exception e){
                Log.e(TAG,"转换头条分包异常",e);
            }
        }else{
            Log.i(TAG, "无需转换头条分包渠道号");
        }
    }

    //配置头条对账参数
    private void setTTOtherInfo(){
        if(!startToutiao){
            return;
        }
        // Values are read as they stand after the wait, so some may still be empty; org.json drops
        // a key whose value is put as null.
        String ssId= AppLog.getSsid();
        String deviceId=AppLog.getDid();
        String installId=AppLog.getIid();
        String aid=AppLog.getAid();
        String abSdkVersion=AppLog.getAbSdkVersion();
        String clientUdid=AppLog.getClientUdid();
        String openUdid=AppLog.getOpenUdid();
        String udid=AppLog.getUdid();
        String userId=AppLog.getUserID();
        String uniqueId=AppLog.getUserUniqueID();
        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("ssid",ssId);
            jsonObject.put("did",deviceId);
            jsonObject.put("iid",installId);
            jsonObject.put("aid",aid);
            jsonObject.put("abSdkVersion",abSdkVersion);
            jsonObject.put("clientUdid",clientUdid);
            jsonObject.put("openUdid",openUdid);
            jsonObject.put("udid",udid);
            jsonObject.put("userId",userId);
            jsonObject.put("userUniqueId",uniqueId);
            // Stored as a JSON string through INFChannel for other code to send with server
            // requests.
            INFChannel.setOtherSubServerInfo(jsonObject.toString());
            Log.i(TAG,"获取到的头条对账参数："+jsonObject.toString());
        }catch (Exception e){
            Log.e(TAG,"获取头条对账参数异常",e);
        }
    }

    //执行登录
    @Override
    protected void loginChannel(final Activity mActivity, final IloginStateListener loginStateListener) {

        SdkApi.getInstance().login(mActivity, new ISdkApi.IJyLoginListener() {
            @Override
            public void onReg(String regType, String uid) {
                Log.d(TAG,"注册类型:" +regType +",userId:"+uid);
                // Each enabled library receives the registration independently; regType is only
                // logged.
                if(startKuaiShou){
                    Log.i(TAG,"快手注册事件："+regType);
                    TurboAgent.onRegister();
                }
                if(startToutiao){
                    Log.i(TAG,"头条注册事件："+regType);
                    GameReportHelper.onEventRegister("register",true);

                    //是否需要设置用户ID
                    if(InitInfo.advTTRegUseAccountSwitch&&InitInfo.advUseAccountSwitch&&!TextUtils.isEmpty(uid)){
                        Log.i(TAG,"头条设置唯一标识："+uid);
                        AppLog.setUserUniqueID(uid);
                    }else{
                        Log.i(TAG,"头条使用默认唯一标识");
                    }
                }
                // Tracking always receives a registration: the account uid when the switch allows
                // and uid is non-empty, otherwise Tracking's own device id.
                if(startReYun){
                    if(InitInfo.advUseAccountSwitch&&!TextUtils.isEmpty(uid)){
                        Log.i(TAG,"热云注册事件："+regType+",userId:"+uid);
                        Tracking.setRegisterWithAccountID(uid);
                    }else{
                        String deviceId=Tracking.getDeviceId();
                        Log.i(TAG,"热云注册事件："+regType+",deviceId:"+deviceId);
                        Tracking.setRegisterWithAccountID(deviceId);
                    }

                }

                switch (regType){
                    case "游戏中心App":
                        break;
                    case "fast":
                        break;
                    case "account":
                        break;
                    case "phone":
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLogout(boolean isLogout) {
                // The caller is told first; passing null then clears the AppLog user id set at
                // login or registration.
                loginStateListener.onLogout(isLogout);

                if(startToutiao){
                    Log.i(TAG,"头条登出事件，清除头条用户ID设置");
                    AppLog.setUserUniqueID(null);
                }
            }

            @Override
            public void onLoginSuc(String sid,String uid) {
                // The consumer receives the keys "sid" and "userId", with null as the second
                // argument.
                HashMap<String, String> loginInfo=new HashMap<String,String>();
                loginInfo.put("sid",sid);
                loginInfo.put("userId",uid);

                loginStateListener.onLoginSuc(loginInfo,null);

                //上报事件
                ApiClient.getInstance().sdkDataUpload(mActivity
                        , new DataInfo(3
                                , 10
                                , ""
                                , mActivity.getPackageName()));

                if(startToutiao){
                    Log.i(TAG,"头条登录事件");
                    GameReportHelper.onEventLogin("loginSucc",true);

                    // Unlike onReg, only the general account switch is checked here before the uid
                    // becomes the AppLog unique id.
                    if(InitInfo.advUseAccountSwitch&&!TextUtils.isEmpty(uid)){
                        Log.i(TAG,"头条设置唯一标识："+uid);
                        AppLog.setUserUniqueID(uid);
                    }else{
                        Log.i(TAG,"头条使用默认唯一标识");
                    }
                }
                if(startReYun){
                    if(InitInfo.advUseAccountSwitch&&!TextUtils.isEmpty(uid)){
                        Log.i(TAG,"热云登录事件："+uid);
                        Tracking.setLoginSuccessBusiness(uid);
                    }else{
                        String deviceId=Tracking.getDeviceId();
                        Log.i(TAG,"热云登录事件："+deviceId);
                        Tracking.setLoginSuccessBusiness(deviceId);
                    }

                }
            }

            @Override
            public void onLoginFailed(String msg) {
                loginStateListener.onLoginFailed(msg);
            }
        });
    }

    @Override
    protected void logoutChannel(Activity mActivity, boolean isMustOut) {
        SdkApi.getInstance().logout(mActivity,isMustOut);
    }

    @Override
    protected void submitChannelData(Activity mActivity, JyUserExtraData jyUserExtraData) {
        // Types 2 and 3 are both reported as role creation and type 4 as a level change; every
        // type, including others, still reaches SdkApi.submitData at the end.
        if(jyUserExtraData.getDataType()==2
                ||jyUserExtraData.getDataType()==3){
            if(startToutiao){
                Log.i(TAG,"头条创建角色事件");
                GameReportHelper.onEventCreateGameRole(jyUserExtraData.getRoleName());
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("roleName",jyUserExtraData.getRoleName());
                    jsonObject.put("roleId",jyUserExtraData.getRoleId());
                    // Concatenating with "" stores the server id as a string whatever type
                    // getServerId returns.
                    jsonObject.put("serverId",""+jyUserExtraData.getServerId());
                    jsonObject.put("serverName",jyUserExtraData.getServerName());
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The roleInfo event is sent even if a put above threw, in which case it carries
                // only the fields added before the exception.
                AppLog.onEventV3("roleInfo", jsonObject);
            }
            if(startKuaiShou){
                Log.i(TAG,"快手创建角色事件");
                TurboAgent.onGameCreateRole(jyUserExtraData.getRoleName());
            }

        }else if(jyUserExtraData.getDataType()==4){
            if(startToutiao){
                Log.i(TAG,"头条角色升级事件");
                GameReportHelper.onEventUpdateLevel(jyUserExtraData.getRoleLevel());
            }
            if(startKuaiShou){
                Log.i(TAG,"快手角色升级事件");
                TurboAgent.onGameUpgradeRole(jyUserExtraData.getRoleLevel());
            }
        }

        if(startToutiao){
            Log.i(TAG, "用户ID(2)：" + jyUserExtraData.getJyUid());
        }

        //官方数据上报
        SdkApi.getInstance().submitData(mActivity, jyUserExtraData);
    }

    @Override
    protected void payChannel(final Activity mActivity, final JyPayParams jyPayParams, final IpayListener payListener) {
        //热云创建订单事件
        if(startReYun){
            // Tracking records the order before the payment UI opens, with the total price divided
            // by 100, so a total of 600 is reported as 6.
            Log.i(TAG,"热云创建订单事件："+jyPayParams.getJyOrder().getMsg()+","+jyPayParams.getTotalPrice()/100);
            Tracking.setOrder(jyPayParams.getJyOrder().getMsg(),"CNY",jyPayParams.getTotalPrice()/100);
        }

        //调用SDK获取支付结果
        SdkApi.getInstance().pay(mActivity, jyPayParams, new ISdkApi.IJyPayListener() {
            @Override
            public void onPaySuc(String s) {
                payListener.onPaySuc(s);
            }

            @Override
            public void onPayFail(String s) {
                payListener.onPayFail(s);
            }

            @Override
            public void onPayQuery(final String querySid, String sdkChannel) {
                // A pending result schedules the first status query 1500 ms later; querySid
                // becomes the order id that is polled and sdkChannel the pay type used in success
                // reports.
                Message msg=new Message();
                msg.what=QUERY;
                msg.obj=new PayQuery(jyPayParams,payListener,querySid,sdkChannel);
                mHandler.sendMessageDelayed(msg,1500);
            }
        });
    }

    @Override
    protected boolean exitChannel(Activity mActivity, IDialogListener dialogListener) {
        // Exit and its dialog are left to SdkApi.exit; the same true value is returned for every
        // call.
        SdkApi.getInstance().exit(mActivity,dialogListener);
        return true;
    }

    @Override
    protected String getChannelVersion() {
        return "3.1.1";
    }

    @Override
    public void onResume(Activity mActivity) {
        Log.d("jy_sdk","onResume");
        SdkApi.getInstance().onResume(mActivity);

        // AppLog and TurboAgent page tracking follow the same resume and pause calls as SdkApi
        // when their start flags are set.
        if(startToutiao){
            Log.i(TAG,"头条onResume事件");
            AppLog.onResume(mActivity);
        }
        if(startKuaiShou){
            Log.i(TAG,"快手onResume事件");
            TurboAgent.onPageResume(mActivity);
        }
    }

    @Override
    public void onPause(Activity mActivity) {
        Log.d("jy_sdk","onPause");
        SdkApi.getInstance().onPause(mActivity);

        if(startToutiao){
            Log.i(TAG,"头条onPause事件");
            AppLog.onPause(mActivity);
        }
        if(startKuaiShou){
            Log.i(TAG,"快手onPause事件");
            TurboAgent.onPagePause(mActivity);
        }
    }

    @Override
    public void onDestroy(Activity mActivity) {
        Log.i(TAG,"onDestroy");
        // Elapsed time since class load; for example, a load 60000 ms before this call reports
        // 60000 to setAppDuration, after which exitSdk stops Tracking.
        long nowTime=System.currentTimeMillis();
        long useTime=nowTime-startTime;
        if(startReYun){
            Log.i(TAG,"热云退出事件，耗时："+useTime);
            Tracking.setAppDuration(useTime);
            Tracking.exitSdk();
        }
        // SdkApi is destroyed after Tracking has exited.
        SdkApi.getInstance().onDestroy(mActivity);
    }

    @Override
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        //没有获得权限，依然进行初始化
        if(activity.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED){
            Log.i(TAG,"已经获得READ_PHONE_STATE成功，用户同意");
        }else{
            Log.w(TAG,"未获得READ_PHONE_STATE，用户不同意");
        }

        initJYSDK(activity);
    }

    @Override
    public void onBackPressed(Activity mActivity) {
    }

    @Override
    public void onConfigurationChanged(Activity mActivity, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity mActivity, Intent intent) {
    }

    @Override
    public void onRestart(Activity mActivity) {
    }

    @Override
    public void onStart(Activity mActivity) {
    }

    @Override
    public void onStop(Activity mActivity) {
    }

    @Override
    public void onWindowFocusChanged(Activity mActivity, boolean hasFocus) {

    }

    @Override
    public void onAttachBaseContext(Application mApplication, Context base) {
    }

    @Override
    public void onCreate(Application mApplication) {
        // The Application and the three start flags are set before SdkApi.initInApplication; the
        // flags later decide which libraries initJYSDK starts.
        this.mApplication=mApplication;
        //检测是否开启头条、快手和热云上报
        checkIsOpenTouTiao(mApplication);
        checkIsOpenKuaiShou(mApplication);
        checkIsOpenReYun(mApplication);

        SdkApi.getInstance().initInApplication(mApplication);
    }

    @Override
    public void onConfigurationChanged(Application mApplication, Configuration newConfig) {

    }

    @Override
    public void onTerminate(Application mApplication) {

    }

    private void initOAID(Activity mActivity){
        try{
            // A failure to load the native library is logged and MdidSdkHelper.InitSdk is still
            // called.
            System.loadLibrary("secsdk");
        }catch(RuntimeException e){
            e.printStackTrace();
            Log.e(TAG,"oaid加载so文件异常",e);
        }
        // 调用移动安全联盟的SDK
        int ret = MdidSdkHelper.InitSdk(mActivity, true, this);
        // Each return code only produces a log line; none of them stop initJYSDK, and identifiers
        // arrive later through OnSupport because this object is passed as the listener.
        if(ret ==1008612){
            Log.w(TAG,"oaid：不支持的设备");
        }
        else if (ret ==1008613) {
            Log.w(TAG,"oaid：加载配置文件出错");
        }else if (ret ==1008611) {
            Log.w(TAG,"oaid：不支持的设备厂商");
        }else if(ret ==1008614){
            //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
            Log.w(TAG,"oaid：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        }else if(ret ==1008615){
            Log.w(TAG,"oaid：反射调用出错");
        }
        Log.i(TAG,"return value: " + ret);
    }

    /**
     * Returns "-1" unless the request succeeds with status "0" or "200", in which case the
     * server's msg is returned.
     */
    private String getOAIDCertInfo(Activity mActivity){
        String oaidCertInfo="-1";
        try{
            Map<String,String> params=new HashMap();
            params.put("appId",getJy_AppId());
            params.put("channel",getJy_channelId());
            params.put("subChannel",getJy_subChannelId());
            params.put("packName",getPackName(mActivity));
            String response=ApiClient.getInstance().commonHttp(ApiConstants.getOAIDCertUrl(),params);
            JSONObject jsonObject=new JSONObject(response);
            String status=jsonObject.getString("status");
            String msg=jsonObject.getString("msg");
            if(status.equals("0")||status.equals("200")){
                oaidCertInfo=msg;
            }
        }catch (Exception e){
            Log.e(TAG,"获取oaid证书异常",e);
        }
        return oaidCertInfo;
    }

    //检测是否开启头条上报
    private void checkIsOpenTouTiao(Application mApplication){
        // The marker is the name of an APK entry, for example "META-INF/jytoutiao_name_chan_123",
        // and its value lives in the name itself rather than in the file contents.
        String entryName=getMetaParam(mApplication,"META-INF/jytoutiao");
        if(TextUtils.isEmpty(entryName)){
            Log.i(TAG,"未开启头条SDK上报");
            startToutiao=false;
            return;
        }

        try{
            Log.i(TAG,"开启头条SDK上报:"+entryName);
            String[] paramsArray=entryName.split("_");
            // Splitting the example above gives four parts, the prefix then "name", "chan" and
            // "123"; an app name containing its own underscore would give five parts and switch
            // reporting off.
            if(paramsArray.length!=4){
                Log.e(TAG,"开启头条SDK上报，但是参数错误："+entryName);
                startToutiao=false;
                return;
            }else{
                toutiaoAppName=paramsArray[1];
                toutiaoChannel=paramsArray[2];
                toutiaoAppId=paramsArray[3];
                Log.i(TAG,toutiaoAppName+"_"+toutiaoChannel+"_"+toutiaoAppId);
                startToutiao=true;
            }
        }catch (Exception e){
            e.printStackTrace();
            startToutiao=false;
        }
    }

    //检测是否开启快手上报
    private void checkIsOpenKuaiShou(Application mApplication){
        // Same marker format as checkIsOpenTouTiao, read from META-INF/jykuaishou and requiring
        // exactly four underscore-separated parts.
        String entryName=getMetaParam(mApplication,"META-INF/jykuaishou");
        if(TextUtils.isEmpty(entryName)){
            Log.i(TAG,"未开启快手SDK上报");
            startKuaiShou=false;
            return;
        }

        try{
            Log.i(TAG,"开启快手SDK上报:"+entryName);
            String[] paramsArray=entryName.split("_");
            if(paramsArray.length!=4){
                Log.e(TAG,"开启快手SDK上报，但是参数错误："+entryName);
                startKuaiShou=false;
                return;
            }else{
                kuaiShouAppName=paramsArray[1];
                kuaiShouChannel=paramsArray[2];
                kuaiShouAppId=paramsArray[3];
                Log.i(TAG,kuaiShouAppName+"_"+kuaiShouChannel+"_"+kuaiShouAppId);
                startKuaiShou=true;
            }
        }catch (Exception e){
            e.printStackTrace();
            startKuaiShou=false;
        }
    }

    //检测是否开启热云上报
    private void checkIsOpenReYun(Application mApplication){
        String channelEntry=null;
        String channelInfo=getMetaParam(mApplication,"META-INF/jyrychannel");
        String reyunId=getMetaParam(mApplication,"META-INF/jyrykey");

        // The key marker is required and alone switches Tracking on; the channel marker is
        // optional.
        if(TextUtils.isEmpty(reyunId)){
            Log.i(TAG,"未开启热云SDK上报");
            startReYun=false;
            return;
        }
        if(TextUtils.isEmpty(channelInfo)){
            Log.i(TAG,"热云打包没有渠道信息，使用默认");
            // Stripping the prefix from this default leaves "_default_" as the channel.
            channelEntry="META-INF/jyrychannel__default_";
        }else{
            channelEntry=channelInfo;
        }

        try{
            // Removing the known prefix leaves the value, for example "META-INF/jyrykey_abc123"
            // gives the key "abc123".
            String appKey=reyunId.replace("META-INF/jyrykey_","");
            String channel=channelEntry.replace("META-INF/jyrychannel_","");
            Log.i(TAG,"开启热云SDK上报，key信息："+reyunId+"，处理后："+appKey+"，渠道信息："+channelEntry+"，处理后："+channel);
            reyunAppKey=appKey;
            reyunChannel=channel;
            startReYun=true;
        }catch (Exception e){
            e.printStackTrace();
            startReYun=false;
        }
    }

    //获取配置文件
    String getMetaParam(Context c, String keyFile) {
        String data = "";
        ZipFile zipfile = null;
        // Path of the installed APK, which is opened directly as a zip archive.
        String sourceDir = c.getApplicationInfo().sourceDir;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            // Every entry is scanned and the last name starting with keyFile wins; the full entry
            // name is returned, or "" when nothing matches or opening the archive fails.
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                //遇到含路径穿越的条目时停止查找
                if (entryName.contains("../")) {
                    // Scanning stops at the first such entry, keeping any match found before it.
                    break;
                }
                if (entryName.startsWith(keyFile)) {
                    data = entryName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Closed in finally so the archive is released on both the success and exception
            // paths.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    private void initToutiao(Activity mActivity){
        // Both checks make repeated calls harmless: a disabled or already initialised AppLog is
        // left alone.
        if(!startToutiao){
            Log.i(TAG,"未开启头条SDK上报");
            return;
        }
        if(isInitToutiao){
            Log.i(TAG,"已经初始化过头条，无需再次初始化");
            return;
        }
        Log.w(TAG,"头条初始化事件");

        //官方初始化
        InitConfig config = new InitConfig(toutiaoAppId, toutiaoChannel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        // logger 选项 可以自行切换
        if(ReleasePro.SHOW_LOG){
            // The AppLog logger is attached only when ReleasePro.SHOW_LOG is on.
            config.setLogger((s, throwable) -> Log.i(TAG, s, throwable));
        }
        AppLog.init(mActivity, config);

        isInitToutiao=true;

        //尝试获取头条分包渠道号
        if(!setToutiaoChannelInfo){
            setToutiaoChannelInfo=true;
            getChannelByTouTiao(mActivity);
        }
    }

    private void initKuaiShou(Activity mActivity){
        if(!startKuaiShou){
            Log.i(TAG,"未开启快手SDK上报");
            return;
        }
        if(isInitKuaiShou){
            Log.i(TAG,"已经初始化过快手，无需再次初始化");
            return;
        }
        Log.w(TAG,"快手初始化事件");
        //快手初始化
        if(ReleasePro.SHOW_LOG){
            TurboAgent.init(
                    TurboConfig.TurboConfigBuilder.create(mActivity)
                            .setAppId(kuaiShouAppId) // the unique identifier of this application assigned by KwaiMonitor
                            .setAppName(kuaiShouAppName)
                            .setAppChannel(kuaiShouChannel)
                            .setEnableDebug(true)
                            .build());
        }else{
            TurboAgent.init(
                    TurboConfig.TurboConfigBuilder.create(mActivity)
                            .setAppId(kuaiShouAppId) // the unique identifier of this application assigned by KwaiMonitor
                            .setAppName(kuaiShouAppName)
                            .setAppChannel(kuaiShouChannel)
                            .setEnableDebug(false)
                            .build());
        }

        isInitKuaiShou=true;
    }

    private void initReYun(Application mApplication){
        if(!startReYun){
            Log.i(TAG,"未开启热云SDK上报");
            return;
        }
        if(isInitReYun){
            Log.i(TAG,"已经初始化过热云，无需再次初始化");
            return;
        }
        Log.w(TAG,"热云初始化事件");

        // The key and channel come from the prefix-stripped marker names set in checkIsOpenReYun.
        InitParameters initParameters = new InitParameters();
        initParameters.appKey=reyunAppKey;
        initParameters.channelId=reyunChannel;
        //官方初始化
        Tracking.initWithKeyAndChannelId(mApplication, initParameters);

        isInitReYun=true;
    }

    /**
     * Carries one payment across poll rounds; querySum counts the queries already sent and starts
     * at zero.
     */
    class PayQuery{
        public JyPayParams params;
        public IpayListener payListener;
        public String orderId;
        public String payType;
        public int querySum;

        public PayQuery(JyPayParams params,IpayListener payListener,String orderId,String payType){
            this.params=params;
            this.payListener=payListener;
            this.orderId=orderId;
            this.payType=payType;
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * Jy, and all poll rounds are dispatched there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //查询订单接口
            if(msg.what==QUERY){
                final PayQuery payQuery=(PayQuery)msg.obj;
                // Counted before the request, so the first query already makes querySum 1.
                payQuery.querySum++;
                ApiClient.getInstance().sdkPayQuery(GameService.context,payQuery.orderId, new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject jsonObject) {
                        // optString returns "" for a missing status; any status other than the
                        // three handled below ends polling without calling the listener.
                        String status=jsonObject.optString("status");
                        if("PYM_SCS_00".equals(status)){
                            payQuery.payListener.onPaySuc("");
                            if(startToutiao){
                                // A non-empty pay type name from InitInfo replaces the channel's
                                // pay type when payTypeSwitch is on; Tracking below follows the
                                // same rule.
                                if(InitInfo.payTypeSwitch&&!TextUtils.isEmpty(InitInfo.payTypeName)){
                                    Log.i(TAG,"头条支付事件：成功，"+InitInfo.payTypeName);
                                    GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(),payQuery.params.getBuyNum(), InitInfo.payTypeName, "CNY", true, payQuery.params.getTotalPrice()/100);
                                }else {
                                    Log.i(TAG,"头条支付事件：成功，"+payQuery.payType);
                                    GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(),payQuery.params.getBuyNum(), payQuery.payType, "CNY", true, payQuery.params.getTotalPrice()/100);
                                }
                            }
                            if(startKuaiShou){
                                Log.i(TAG,"快手支付事件：成功");
                                // TurboAgent receives two calls with the same amount, the total
                                // price divided by 100.
                                TurboAgent.onPay(payQuery.params.getTotalPrice()/100);
                                TurboAgent.onOrderPayed(payQuery.params.getTotalPrice()/100);
                            }
                            if(startReYun){
                                if(InitInfo.payTypeSwitch&&!TextUtils.isEmpty(InitInfo.payTypeName)){
                                    Log.i(TAG,"热云支付事件：成功，orderId:"+payQuery.params.getJyOrder().getMsg()+","+InitInfo.payTypeName);
                                    Tracking.setPayment(payQuery.params.getJyOrder().getMsg(),InitInfo.payTypeName, "CNY", payQuery.params.getTotalPrice()/100);
                                }else{
                                    Log.i(TAG,"热云支付事件：成功，orderId:"+payQuery.params.getJyOrder().getMsg()+","+payQuery.payType);
                                    Tracking.setPayment(payQuery.params.getJyOrder().getMsg(),payQuery.payType, "CNY", payQuery.params.getTotalPrice()/100);
                                }

                            }
                        }else if("PYM_SCS_01".equals(status)){
                            payQuery.payListener.onPayFail("");
                        }else if("PYM_SCS_02".equals(status)){
                            // With a limit of 3, queries run at about 1.5 s, 3 s and 4.5 s, and a
                            // third pending answer reports failure instead of scheduling a fourth.
                            if(payQuery.querySum>= GameService.initInfo.querySum) {
                                Log.w(TAG,"stop query querySum:"+payQuery.querySum);
                                payQuery.payListener.onPayFail("");
                            }else{
                                // A fresh Message is built because the one being handled goes back
                                // to the Looper's pool once handleMessage returns; the same
                                // PayQuery is reused so its count carries over.
                                Message msg=new Message();
                                msg.what=QUERY;
                                msg.obj=payQuery;
                                mHandler.sendMessageDelayed(msg,1500);
                            }
                        }
                    }
                });
            }
        }
    };

    //头条无感监听页面
    @Override
    public IwelcomeActivityProxy.IwelcomeActivityLifeCycle getProxy() {
        // Only resume and pause forward to AppLog and TurboAgent, mirroring onResume and onPause
        // for the welcome screen; every other callback does nothing.
        IwelcomeActivityProxy.IwelcomeActivityLifeCycle lifeCycle = new IwelcomeActivityProxy.IwelcomeActivityLifeCycle() {
            @Override
            public void welcomeActivityOnCreate(Activity activity, ICommonCallBack iCommonCallBack) {

            }

            @Override
            public void welcomeActivityOnResume(Activity activity) {
                if(startToutiao){
                    Log.i(TAG,"头条onResume事件");
                    AppLog.onResume(activity);
                }
                if(startKuaiShou){
                    Log.i(TAG,"快手onResume事件");
                    TurboAgent.onPageResume(activity);
                }
            }

            @Override
            public void welcomeActivityOnStart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnStop(Activity activity) {

            }

            @Override
            public void welcomeActivityOnDestroy(Activity activity) {

            }

            @Override
            public void onBackPressed(Activity activity) {

            }

            @Override
            public void welcomeActivityOnPause(Activity activity) {
                if(startToutiao){
                    Log.i(TAG,"头条onPause事件");
                    AppLog.onPause(activity);
                }
                if(startKuaiShou){
                    Log.i(TAG,"快手onPause事件");
                    TurboAgent.onPagePause(activity);
                }
            }

            @Override
            public void welcomeActivityOnConfigurationChanged(Activity activity, Configuration configuration) {

            }

            @Override
            public void welcomeActivityOnRestart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

            }

            @Override
            public void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus) {

            }

            @Override
            public void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void welcomeActivityOnNewIntent(Activity activity, Intent intent) {

            }
        };
        return lifeCycle;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier is ignored, and isSupport is only logged.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        String message = "support: " + (isSupport ? "true" : "false") + "\n";
        message += "OAID: " + oaid + "\n";
        message += "VAID: " + vaid + "\n";
        message += "AAID: " + aaid + "\n";
        Log.i(TAG,"oaid信息："+message);
        //记录获取到的设备标识
        if(!TextUtils.isEmpty(oaid)){
            PhoneInfo.setOaid(oaid);
        }else if(!TextUtils.isEmpty(vaid)){
            PhoneInfo.setVaid(vaid);
        }else if(!TextUtils.isEmpty(aaid)){
            PhoneInfo.setAaid(aaid);
        }
    }

    /**
     * Returns the package name, or "" if reading the application info throws.
     */
    public static String getPackName(Context mContext) {
        try {
            return mContext.getApplicationInfo().packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
