/*
 * Adapts the JyCommonSdk singleton to the PluginProtocol interface. initActivity stores the
 * activity in a static field and registers a listener, and later calls such as login, logout, pay,
 * uploadRole and exit all use that stored activity, so initActivity must run first. Login results
 * come back through the listener, which saves sid, userId, version and channel into fields that
 * getLoginData later packs into JSON, and reports success or failure to ChannelSdkManager.
 * ownLogined supplies user_id, which role reports and payments attach as the SDK uid. Several
 * protocol methods are empty or return null.
 */
package com.talvalio.dingdingmao;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoSdkEnginePlugin implements PluginProtocol {

    private static String TAG = "OppoSdkEnginePlugin";

    //登录成功后获得的参数
    private String sid;
    /**
     * Set with sid by onLoginSuc from the same login JSON; null before any successful login.
     */
    private String loginUserId;
    private String version;//版本号
    private String channel;//渠道号

    //角色信息参数
    private String gameRoleName;
    /**
     * Overwritten from the role map on every uploadRole call; gameRoleGrade and level both come
     * from the "level" key.
     */
    private String gameRoleId;
    private String gameRoleGrade;
    private String roleServiceID;
    private String roleServiceName;

    private String level;
    /**
     * Set only by ownLogined; until then it is null, and uploadRole and pay pass whatever it holds
     * as the SDK uid.
     */
    private String user_id;//游戏固定身份id
    /**
     * Static, so every instance shares the activity stored by the most recent initActivity call;
     * all SDK calls and the listener's onExit use it.
     */
    private  static Activity sActivity;


    @Override
    public void initApplication(final Context context) {
        try {
            // Only logs the configured appkey; a JSONException from the channel config lookup is
            // printed and startup continues.
            Log.e("opposdk","SDKinit"+Configurationer.getChannelConf().getValue("appkey").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initActivity(final Context context) {
        // The context must be an Activity, or this cast throws ClassCastException before jyInit is
        // reached.
        sActivity = (Activity)context;
        // Login, logout and exit results reach this class through the listener registered here.
        JyCommonSdk.getInstance().jyInit(sActivity, new ISdkListener() {

            @Override
            public void onResult(int code, String msg) {
                Log.e(TAG, "收到回调其他 code=" + code + " msg=" + msg);
            }

            @Override
            public void onPaySuc(String msg) {
                // Pay outcomes are only logged here.
                Log.e(TAG, "收到回调支付成功  " + msg);
            }

            @Override
            public void onPayFail(String msg) {
                Log.e(TAG, "收到回调支付失败 " + msg);
            }

            @Override
            public void onLogout(boolean logout) {
                Log.e(TAG, "收到回调登出 " + logout);
                // Either value of logout produces the same result code 7 and message for the
                // container.
                if (logout) {
                    //返回登录界面，重新登录（登录接口自己调，后续也一样）
                    ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
                } else {
                    ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
                }
            }

            @Override
            public void onLoginSuc(String strLogin) {
                // 登录结果含有sid，不写入日志
                Log.e(TAG, "收到回调登录成功");
                try {
                    // Malformed JSON throws here; the catch below prints it and onChannelLogined
                    // is never called, so the channel layer hears neither success nor failure.
                    JSONObject loginObj = new JSONObject(strLogin);

                    // optString yields an empty string for a missing key, so after a parsed login
                    // these fields are never null.
                    sid=loginObj.optString("sid");
                    loginUserId=loginObj.optString("userId");
                    loginObj.optString("gameId");
                    version=loginObj.optString("version");
                    channel=loginObj.optString("channel");
                    loginObj.optString("ext");
                    //拿到sid进行验证 vertify
                    ChannelSdkManager.getInstance().onChannelLogined(1,"login success",null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void initSuc(String msg) {
                Log.e(TAG, "收到回调初始化成功: " + msg);
            }

            @Override
            public void initFailed(String msg) {
                Log.e(TAG, "收到回调初始化失败 " + msg);
            }

            @Override
            public void onExit() {
                Log.e(TAG, "收到回调退出 onExit");
                //结束界面并退出进程
                sActivity.finish();
                // The process is terminated right after finish, so onDestroy and any later
                // callbacks may never run.
                System.exit(0);
            }

            @Override
            public void onLoginFailed(String msg) {
                Log.e(TAG, "收到回调登录失败 " + msg);
                // Code 2 signals login failure to ChannelSdkManager, where onLoginSuc uses code 1
                // for success.
                ChannelSdkManager.getInstance().onChannelLogined(2, "login Failure", null);
            }
        });
    }

    @Override
    public void login(final Context context) {
        // new Handler() binds to the calling thread's Looper, so login must be called on a thread
        // that has one; jyLogin then runs about 1000 ms later with the activity stored by
        // initActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JyCommonSdk.getInstance().jyLogin(sActivity);
            }
        },1000);
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void logout() {
        // Uses the activity from initActivity, so before that call it passes null.
        JyCommonSdk.getInstance().jyLogout(sActivity,false);
    }

    @Override
    public void uploadRole(Map hashMap) {//上报角色信息

        // Every key read here must be present: get returns null for a missing key and toString
        // then throws NullPointerException, which this method does not catch.
        gameRoleId = hashMap.get("role_id").toString();
        gameRoleName = hashMap.get("role_name").toString();
        gameRoleGrade = hashMap.get("level").toString();
        roleServiceID = hashMap.get("server_id").toString();
        roleServiceName = hashMap.get("server_name").toString();

        String type=hashMap.get("type").toString();
        level=hashMap.get("level").toString();

        Log.e("uploadRole","gameRoleId"+gameRoleId);
        Log.e("uploadRole","gameRoleName"+gameRoleName);
        Log.e("uploadRole","gameRoleGrade"+gameRoleGrade);
        Log.e("uploadRole","roleServiceID"+roleServiceID);
        Log.e("uploadRole","roleServiceName"+roleServiceName);


        // Only "create", "upgrade" and "start" submit data, as data types 2, 4 and 3. Any other
        // type only logs.
        if(type.equals("create")){
            //创建角色
            JyUserExtraData extra = new JyUserExtraData();
            extra.setJyUid(user_id);
            extra.setDataType(2);
            extra.setServerId(roleServiceID);
            extra.setServerName(roleServiceName);
            extra.setRoleId(gameRoleId);//角色id
            extra.setRoleName(gameRoleName);
            // Integer.parseInt requires a decimal integer string, e.g. "12" gives 12; otherwise
            // NumberFormatException leaves uploadRole before jySubmitData runs.
            extra.setRoleLevel(Integer.parseInt(gameRoleGrade));//Integer
            // Balance, friendship and the optional task and honor values are fixed constants, not
            // taken from the role map.
            extra.setBanlance("0");//角色游戏币余额
            extra.setFriendShip("无");
            /**
             * 以下字段信息可选，若无上报"wu"
             */
            extra.setTask_id(11);//Integer 选填
            extra.setTask_name("wu");//String 选填
            extra.setTask_status(1);//Integer 选填
            extra.setHonor_id(1);//Integer 选填
            extra.setHonor_name("wu");//String 选填

            Log.d(TAG, "上报参数:" + extra.toString());
            JyCommonSdk.getInstance().jySubmitData(sActivity, extra);

        }
        // These are separate ifs rather than else-if, but type can equal at most one of the three
        // strings, so each call submits at most one record.
        if(type.equals("upgrade")){
            //角色升级
            JyUserExtraData extra = new JyUserExtraData();
            extra.setJyUid(user_id);
            // Apart from this data type, the record is built exactly as in the create branch.
            extra.setDataType(4);
            extra.setServerId(roleServiceID);
            extra.setServerName(roleServiceName);
            extra.setRoleId(gameRoleId);//角色id
            extra.setRoleName(gameRoleName);
            extra.setRoleLevel(Integer.parseInt(gameRoleGrade));//Integer
            extra.setBanlance("0");//角色游戏币余额
            extra.setFriendShip("无");

            /**
             * 以下字段信息可选，若无上报"wu"
             */
            extra.setTask_id(11);//Integer 选填
            extra.setTask_name("wu");//String 选填
            extra.setTask_status(1);//Integer 选填
            extra.setHonor_id(1);//Integer 选填
            extra.setHonor_name("wu");//String 选填

            Log.d(TAG, "上报参数:" + extra.toString());
            JyCommonSdk.getInstance().jySubmitData(sActivity, extra);

        }
        if(type.equals("start")){
            //选择服务器进入游戏 上报角色信息
            JyUserExtraData extra = new JyUserExtraData();
            extra.setJyUid(user_id);
            // Apart from this data type, the record is built exactly as in the create branch.
            extra.setDataType(3);
            extra.setServerId(roleServiceID);
            extra.setServerName(roleServiceName);
            extra.setRoleId(gameRoleId);//角色id
            extra.setRoleName(gameRoleName);
            extra.setRoleLevel(Integer.parseInt(gameRoleGrade));//Integer
            extra.setBanlance("0");//角色游戏币余额
            extra.setFriendShip("无");

            /**
             * 以下字段信息可选，若无上报"wu"
             */
            extra.setTask_id(11);//Integer 选填
            extra.setTask_name("wu");//String 选填
            extra.setTask_status(1);//Integer 选填
            extra.setHonor_id(1);//Integer 选填
            extra.setHonor_name("wu");//String 选填

            Log.d(TAG, "上报参数:" + extra.toString());
            JyCommonSdk.getInstance().jySubmitData(sActivity, extra);
        }
    }

    @Override
    public void onExit(ExitListener exitListener) {
        // Delegates exit to jyExit with the activity stored by initActivity.
        JyCommonSdk.getInstance().jyExit(sActivity);
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // A new map is built on each call, holding only the fixed channel_sdk_version entry;
        // getPayExt builds the same map.
        HashMap<String, Object> ext = new HashMap<String, Object>();
        //将渠道参数放进去即可,key为字段名,value为字段内容
        ext.put("channel_sdk_version", "1.0.0");
        return ext;
    }

    @Override
    public JSONObject getLoginData() {
        JSONObject obj = new JSONObject();
        try {
            // Values come from the last onLoginSuc; before any login they are null, and Android's
            // JSONObject.put removes the key for a null value, so the object can come back empty.
            obj.put("channel", channel);
            obj.put("uid", loginUserId);
            obj.put("sid", sid);
            obj.put("version", version);
            Log.e("opposdkmem_id","uid"+loginUserId);
            Log.e("opposdkchannel","channel:"+channel);
            Log.e("opposdkversion","version:"+version);
            // The sid is masked in the log, shown only as null or ***.
            Log.e("opposdksid","sid:"+(sid == null ? "null" : "***"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {

    }

    @Override
    public void pay(JSONObject jsonObject) throws JSONException {
        try{
            // A missing key, a non-numeric amount or a non-string order throws inside this try.
            // jyPay is then not called, and the caller gets a JSONException.
            String role_id = jsonObject.get("role_id").toString();
            String role_name = jsonObject.get("role_name").toString();
            String product_id= jsonObject.get("product_id").toString();
            String product_name= jsonObject.get("product_name").toString();
            // amount must be a whole-number string that is later multiplied by 100: "6" becomes a
            // total price of 600, while "6.5" fails to parse and aborts the payment.
            String amount = jsonObject.get("amount").toString();
            String server_id= jsonObject.get("server_id").toString();
            String server_name = jsonObject.get("server_name").toString();
            String notify_url= jsonObject.get("notify_url").toString();
            String extend = jsonObject.get("extend").toString();
            String order=(String)jsonObject.get("order");//游戏自己的订单号
            // Besides the values read above, the uid is user_id from ownLogined. Buy count, unit
            // price, role level, vip, party name, ratio and coin count are fixed constants, so the
            // role level sent is 1 whatever the role's real level.
            final JyPayParams params = new JyPayParams();
            //游戏uid
            params.setJyUid(user_id);
            //价格,单位分
            params.setTotalPrice(Integer.parseInt(amount)*100);
            //透传信息
            params.setExtension(extend);
            //游戏方的订单号
            params.setOrderId(order);
            //用户角色id
            params.setRoleId(role_id);
            //用户角色名称
            params.setRoleName(role_name);//String 选填
            //服务器号id
            params.setServerId(server_id);
            //服务器号名称
            params.setServerName(server_name);
            //物品id，即道具id
            params.setProductId(product_id);
            //物品名称 String类型
            params.setProductName(product_name);
            //商品描述
            params.setProductDesc(product_name);//String 选填

            //游戏回调地址
            params.setCallBackUrl(notify_url);

            //购买数量
            params.setBuyNum(1);//Integer 选填
            params.setPer_price(100);//Integer 选填
            //角色等级
            params.setRoleLevel(1);//Integer
            //角色vip等级
            params.setVip("1");//String 选填
            //公会名称
            params.setPartyName("武当派");//String 选填
            //元宝兑换比例
            params.setRatio(1000);//Integer 选填
            /**
             * 赠送金币数量
             */
            params.setRemainCoinNum(1);//Integer 选填
            // The timestamp is taken when the params are built, in milliseconds since the epoch.
            params.setTime(System.currentTimeMillis());//Long
            Log.d(TAG, "支付参数:" + params.toString());
            JyCommonSdk.getInstance().jyPay(sActivity, params);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, not only JSON errors, is rethrown as a JSONException whose message
            // carries the original exception's text; the original is not attached as a cause.
            throw new JSONException("支付参数错误: " + e);
        }
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> ext = new HashMap<String, Object>();
        //将渠道参数放进去即可,key为字段名,value为字段内容
        ext.put("channel_sdk_version", "1.0.0");
        return ext;
    }

    @Override
    public void onDestory(final Context context) {

    }

    @Override
    public void ownLogined(final JSONObject params) {
        //获取用户id
        try {
            // Expects the login payload nested under a "params" object with a string user_id. If
            // either is missing, getJSONObject or getString throws, the catch prints it and
            // user_id keeps its previous value.
            JSONObject innerParams = params.getJSONObject("params");
            user_id=innerParams.getString("user_id");
            Log.e("ownLogined","user_id:"+user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void splashAction(final Context context) {

    }

}
