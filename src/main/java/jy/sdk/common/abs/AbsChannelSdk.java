/*
 * This is the shared base for per-channel SDK adapters. It serves the game-facing interface,
 * checks its own init and login flags, and passes calls to abstract channel hooks that a subclass
 * fills in. initModule must run first: it stores the game listener and activity, reads ids from
 * manifest meta-data, and starts channel init, whose listener sets hasInit. pay creates an order
 * on the server from a worker thread, then sends the params to mHandler, which either tries ChUtil
 * first and falls back to payChannel on error, or calls payChannel directly. Results reach the
 * game on the UI thread through globalListener, and pay results are wrapped as orderId/ext JSON.
 */
package jy.sdk.common.abs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.INotifyListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.api.OrderSignReq;
import jy.sdk.common.bean.JyOrder;
import jy.sdk.common.components.ChUtil;
import jy.sdk.common.ui.NoticeDialog;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

public abstract class AbsChannelSdk implements ICommonInterface {

    /**
     * Shared by every log call. It is static and not final, so reassigning it changes the tag for
     * all instances.
     */
    protected static String TAG = "jy_sdk";

    // 渠道信息
    protected String app_id, appkey, channelId, subChannelId, channel_version,
            channelInfo;

    /**
     * Message codes for mHandler. TYPE_CHA_PAY tries ChUtil before the channel, and
     * TYPE_PAY_CHANNEL goes straight to payChannel.
     */
    protected static final int TYPE_CHA_PAY = 200;

    private static final int TYPE_PAY_CHANNEL = 300;

    /**
     * Set in initModule. Every callback path dereferences it inside a UI Runnable, so no listener
     * below may fire before initModule has stored it.
     */
    private ISdkListener globalListener;

    private String moduleName;

    // 以下是变量 ////

    private Activity activity;

    /**
     * Only initListener changes this. While it is false, login, pay and submitData return early,
     * and exit skips exitChannel and shows its own dialog.
     */
    private boolean hasInit = false;

    /**
     * Handed to initChannel, so the subclass reports its init outcome through these two methods.
     */
    private IinitListener initListener = new IinitListener() {
        @Override
        public void initSuc(Map<String, String> data) {
            FLogger.i(TAG,
                    "渠道sdk初始化成功 :" + (data != null ? data.toString() : "null"));
            FLogger.w(TAG, "回调cp 渠道sdk初始化成功");
            // Set before the UI post, so a login call made from inside the game's initSuc callback
            // already passes the hasInit check.
            hasInit = true;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.initSuc("");
                }
            });
        }

        @Override
        public void initFailed(final String reason) {
            FLogger.w(TAG, "回调cp 渠道sdk初始化失败:" + reason);
            UIUtil.toastShortOnMain(activity, "初始化失败~" + reason);
            // Failure clears the flag, so a later initSuc from the channel can still enable the
            // SDK.
            hasInit = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.initFailed("渠道初始化失败:" + reason);
                }
            });
        }
    };

    /**
     * Set by onLoginSuc and cleared by onLoginFailed, onLogout and exit's confirm. login returns
     * early while it is true, and logout and pay while it is false.
     */
    private boolean hasLogin = false;

    /**
     * Passed to loginChannel on each login. The subclass drives all login state changes through
     * these callbacks.
     */
    private IloginStateListener iloginStateListener = new IloginStateListener() {
        @Override
        public void onLoginSuc(final Map<String, String> loginInfo,
                               INotifyListener notifer) {

            JSONObject result = new JSONObject();
            // Builds channelInfo as channelId@subChannelId@app_id@sid, e.g. "12@3@1001@abc". If
            // loginInfo has no "sid" the text "null" is appended, and a null loginInfo throws here. pay
            // refuses to run until this is set.
            channelInfo = channelId + '@' + subChannelId + '@' + app_id + '@'
                    + loginInfo.get("sid");

            try {
                result.put("gameId", app_id);
                result.put("version", channel_version);
                result.put("channel", channelInfo);
                result.put("ext", "");
                // Login data is copied after the fixed fields, so keys such as "channel" or "ext"
                // in loginInfo replace them.
                for (Map.Entry<String, String> entry : loginInfo.entrySet()) {
                    result.put(entry.getKey(), entry.getValue());
                }
                // The notifier lets the channel see the assembled JSON before the game does. A
                // null notifier skips that step.
                if (notifer != null) {
                    notifer.onNotifySuccess(result);
                }
            } catch (Exception e) {
                // A JSON error is only logged. The game still receives whatever fields were added
                // before the failure.
                FLogger.Ex("jy_sdk", e);
            }

            // Serialised once here, so the posted Runnable sends a fixed string rather than the
            // live JSONObject.
            final String str = result.toString();
            FLogger.w(TAG, "回调cp 登录成功:" + str);

            // 修改标记位
            hasLogin = true;

            // hasLogin is already true when the game hears of success, so an immediate pay call
            // from the callback is not refused for login.
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLoginSuc(str);
                }
            });
        }

        @Override
        public void onLoginFailed(final String reason) {
            FLogger.w(TAG, "回调cp 登录失败:" + reason);
            // 修改标记位
            hasLogin = false;
            UIUtil.toastShortOnMain(activity, reason);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    // The channel's reason is prefixed before it reaches the game.
                    globalListener.onLoginFailed("渠道登录失败:"
                            + reason);
                }
            });
        }

        @Override
        public void onLogout(final boolean success) {
            FLogger.w(TAG, "回调cp 登出成功:" + success);
            // 修改标记位
            hasLogin = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLogout(success);
                }
            });
        }
    };

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this object. pay's worker thread therefore hands payment back to that thread through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // pay is the only sender, and it always puts its JyPayParams in obj.
            final JyPayParams params = (JyPayParams) msg.obj;
            switch (msg.what) {
                case TYPE_CHA_PAY:

                    // If ChUtil reports an error, the same params go to payChannel, so a failed
                    // first attempt still reaches the channel's own payment.
                    ChUtil.OnErrorLisenter listener = new ChUtil.OnErrorLisenter() {

                        @Override
                        public void onError() {
                            FLogger.e(TAG, "onError");
                            // 尝试其它方式调起支付

                            payChannel(activity, params, new MyPayListener(params.getOrderId()));
                        }
                    };

                    // A new ChUtil is built per payment, each holding the fallback listener above.
                    new ChUtil(listener).startCh(activity, app_id, appkey, params);
                    break;
                case TYPE_PAY_CHANNEL:
                    payChannel(activity, params, new MyPayListener(params.getOrderId()));
                    break;
            }
        }
    };

    @Override
    public final void login(final Activity activity) {
        if (!hasInit) {
            UIUtil.toastShortOnMain(activity, "初始化未完成...");
            return;
        }
        if (hasLogin) {
            FLogger.e(TAG, "已处于登录状态...");
            return;
        }
        FLogger.i(TAG, "start loginChannel!");
        // Reached only when init has succeeded and no login is active, so a repeated login call
        // while logged in does nothing.
        loginChannel(activity, iloginStateListener);
    }

    @Override
    public final void exit(final Activity activity) {

        // The same listener serves the channel's exit UI and the fallback NoticeDialog. Only
        // clickConfirm changes state and notifies the game.
        IDialogListener mDialogListener = new IDialogListener() {
            @Override
            public void clickConfirm() {
                // 修改标记位
                hasLogin = false;
                FLogger.w(TAG, "回调cp 点击了确认退出");
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onExit();
                    }
                });
            }

            @Override
            public void clickCancel() {
                FLogger.d(TAG, "点击了取消退出");
            }

            @Override
            public void onDismiss() {
                FLogger.d(TAG, "退出对话框消失");
            }
        };

        // Short-circuit means exitChannel is never called before init. A false return means the
        // channel shows nothing, so the built-in dialog appears. For example, with hasInit true
        // and exitChannel returning true, no NoticeDialog is shown.
        if (!hasInit || !exitChannel(activity, mDialogListener)) {
            NoticeDialog dialog = new NoticeDialog(activity, "确认退出",
                    "继续游戏", "退出游戏", mDialogListener);
            dialog.show(3);
        }
    }

    @Override
    public final void logout(final Activity activity, final boolean showDialog) {
        // Without an active login, logoutChannel is not called and the game gets no onLogout.
        if (!hasLogin) {
            FLogger.e(TAG, "还未登录!");
            return;
        }

        FLogger.i(TAG, "开始渠道sdk登出...");
        logoutChannel(activity, showDialog);
    }

    @Override
    public final void pay(final Activity activity, final JyPayParams params) {
        // These four checks stop the payment. The field checks after them only log and let the
        // order request go ahead.
        if (!hasInit) {
            UIUtil.toastShortOnMain(activity, "未初始化成功，停止支付!");
            FLogger.e(TAG, "未初始化成功,停止支付!");
            return;
        }
        if (!hasLogin) {
            UIUtil.toastShortOnMain(activity, "未登录成功，停止支付!");
            FLogger.e(TAG, "未登录成功,停止支付!");
            return;
        }
        if (TextUtils.isEmpty(channelInfo)) {
            FLogger.e(TAG, "channelInfo is null !");
            return;
        }
        if (TextUtils.isEmpty(params.getJyUid())) {
            FLogger.e(TAG, "uid is empty !");
            return;
        }

        if (TextUtils.isEmpty(params.getExtension())) {
            FLogger.e(TAG, "extension is empty !");
        }
        if (TextUtils.isEmpty(params.getProductName())) {
            FLogger.e(TAG, "productName is empty !");
        }

        // The concatenation turns a null name into the text "null", so only an empty name is
        // logged here.
        if (TextUtils.isEmpty("" + params.getServerName())) {
            FLogger.e(TAG, "serverName is empty !");
        }
        if (TextUtils.isEmpty(params.getRoleId())) {
            FLogger.e(TAG, "roleId is empty !");
        }
        if (TextUtils.isEmpty(params.getRoleName())) {
            FLogger.e(TAG, "roleName is empty !");
        }

        // The order request is a blocking HTTP call, so it runs on a ThreadManager worker and not
        // on the caller's thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 某些渠道可能需要额外传递一些特殊字段
                Map<String, String> channelOrderSpecialParam = getChannelOrderSpecialParam(params);

                Map<String, String> map = OrderSignReq.buildParam(activity,
                        params, app_id, appkey, channelInfo, channel_version);
                // Special params are merged last, so they replace any same-named keys produced by
                // buildParam.
                if (channelOrderSpecialParam != null
                        && channelOrderSpecialParam.size() > 0) {
                    map.putAll(channelOrderSpecialParam);
                }

                // The reply must be JSON with status, msg and extend. getInt and getString throw
                // when a field is missing, which leads to the catch and onPayFail. swi is optional
                // and defaults to false.
                String result = HttpRequest.post(ComConstants.getOrderUrl(),
                        map);
                try {
                    JSONObject ro = new JSONObject(result);
                    final int status = ro.getInt("status");
                    final String msg = ro.getString("msg");
                    final String extend = ro.getString("extend");
                    final boolean isChPay = ro.optBoolean("swi", false);

                    if (status == 0) { // 创单成功
                        // msg carries "orderId@jyUid"; for example, "A100@u7" gives orderId "A100"
                        // and jyUid "u7". When status is 0 but msg has no "@", neither branch runs
                        // and no pay callback is sent.
                        if (msg != null && msg.contains("@")) {
                            String[] paras = msg.split("@");
                            String orderId = paras[0];
                            String jyUid = paras[1];
                            // The server's uid replaces the one the caller passed, and the server
                            // order id and extend travel on as a JyOrder.
                            params.setJyUid(jyUid);
                            params.setJyOrder(new JyOrder(orderId, extend));

                            FLogger.i(TAG, "start payChannel!");

                            // swi true selects TYPE_CHA_PAY (ChUtil first). Otherwise
                            // TYPE_PAY_CHANNEL goes straight to the channel.
                            if (isChPay) { // 尝试走渠道支付
                                Message nmsg = new Message();
                                nmsg.what = TYPE_CHA_PAY;
                                nmsg.obj = params;
                                mHandler.sendMessage(nmsg);

                            } else {// 直接使用渠道支付
                                Message nmsg = new Message();
                                nmsg.what = TYPE_PAY_CHANNEL;
                                nmsg.obj = params;
                                mHandler.sendMessage(nmsg);
                            }
                        }
                    } else {
                        // A non-zero status is reported to the game as a pay failure carrying the
                        // caller's order id and the status.
                        FLogger.w(TAG, "回调cp 创建订单失败 status:" + status);
                        UIUtil.runUI(activity, new Runnable() {
                            @Override
                            public void run() {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("orderId", params.getOrderId());
                                    obj.put("ext", "创建订单失败 status:"
                                            + status);
                                } catch (Exception e) {
                                    FLogger.Ex(TAG, e);
                                }
                                globalListener.onPayFail(obj.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse errors, missing fields and exceptions from the split all arrive here,
                    // and each is reported as a pay failure with the exception message as ext.
                    FLogger.Ex(TAG, e);
                    FLogger.w(TAG, "回调cp 创建订单失败 " + e.getMessage());

                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("orderId", params.getOrderId());
                                obj.put("ext", "" + e.getMessage());
                            } catch (Exception e) {
                                FLogger.Ex(TAG, e);
                            }
                            globalListener.onPayFail(obj.toString());
                        }
                    });
                }
            }
        });
    }

    @Override
    public final void submitData(final Activity activity,
                                 final JyUserExtraData data) {
        // Data submission needs init and a uid but not an active login.
        if (!hasInit) {
            FLogger.e(TAG, "has not init ");
            return;
        }

        if (TextUtils.isEmpty(data.getJyUid())) {
            FLogger.e(TAG, "uid is empty !");
            return;
        }
        // As in pay, a null server name becomes "null" and is not logged; only an empty one is.
        if (TextUtils.isEmpty("" + data.getServerName())) {
            FLogger.e(TAG, "serverName is empty !");
        }
        if (TextUtils.isEmpty(data.getRoleId())) {
            FLogger.e(TAG, "roleId is empty !");
        }
        if (TextUtils.isEmpty(data.getRoleName())) {
            FLogger.e(TAG, "roleName is empty !");
        }

        FLogger.i(TAG, "start submitChannelData!");
        submitChannelData(activity, data);
    }

    @Override
    public void initModule(final Activity activity,
                           ISdkListener globalListener) {
        // If initParam or initChannel throws, the error is only toasted. initListener is never
        // called, so hasInit stays false and the game receives no init callback.
        try {
            // Stored before initChannel, because initListener's callbacks read both fields.
            this.globalListener = globalListener;
            this.activity = activity;
            initParam();
            initChannel(activity, initListener);
        } catch (Exception e) {
            FLogger.e(TAG, " init error... " + e.getMessage());
            FLogger.Ex(TAG, e);
            UIUtil.toastShortOnMain(activity, "初始化异常." + e.getMessage());
        }
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    // ////////////////////// 之上是公用方法 /////////////////////////

    /**
     * 渠道sdk初始化
     *
     * @param activity
     * @param initListener
     */
    protected abstract void initChannel(final Activity activity,
                                        IinitListener initListener);

    /**
     * 渠道sdk登录
     *
     * @param activity
     * @param loginStateListener
     */
    protected abstract void loginChannel(Activity activity,
                                         IloginStateListener loginStateListener);

    /**
     * 渠道sdk登出
     *
     * @param activity
     * @param showDialog
     */
    protected abstract void logoutChannel(final Activity activity,
                                          boolean showDialog);

    /**
     * 渠道sdk支付
     *
     * @param activity
     * @param params
     */
    protected abstract void payChannel(final Activity activity,
                                       JyPayParams params, IpayListener ipayListener);

    /**
     * 渠道sdk数据上报
     *
     * @param activity
     * @param data
     */
    protected abstract void submitChannelData(Activity activity,
                                              JyUserExtraData data);

    /**
     * 渠道sdk退出
     *
     * @param activity
     * @param mDialogListener
     */
    protected abstract boolean exitChannel(Activity activity, IDialogListener mDialogListener);

    /**
     * 获取渠道特殊字段(创单时需要额外提交某些数据)
     *
     * @param params
     * @return
     */
    protected Map<String, String> getChannelOrderSpecialParam(JyPayParams params) {
        // The default adds no extra order fields. pay skips the merge for null or empty maps.
        return null;
    }

    /**
     * 渠道sdk版本
     *
     * @return
     */
    protected String getChannelVersion() {
        // initParam copies this into channel_version, which is sent with login results and order
        // requests. Subclasses override it.
        return "1.0.0";
    }

    // ///////////////// 之上是抽象方法 ///////////////////////////

    private void initParam() {
        // Integer meta-data values are turned into strings, so app_id, channelId and subChannelId
        // are numeric text.
        app_id = ManifestUtil.getMetaInt(activity, "jy_app_id") + "";
        appkey = ManifestUtil.getMetaString(activity, "jy_appkey");
        channelId = ManifestUtil.getMetaInt(activity, "jy_channelId") + "";
        subChannelId = ManifestUtil.getMetaInt(activity, "jy_subChannelId") + "";
        // The virtual call picks up a subclass override of getChannelVersion.
        channel_version = getChannelVersion();
    }

    /**
     * These getters return null until initModule has run initParam.
     */
    public String getJy_channelId() {
        return channelId;
    }

    public String getJy_AppId() {
        return app_id;
    }

    public String getJy_subChannelId() {
        return subChannelId;
    }

    // 渠道支付监听
    private class MyPayListener implements IpayListener {

        /**
         * Holds the id from params.getOrderId() when payment starts, which is the caller's id
         * rather than the server order id from the order reply.
         */
        private String orderId;

        public MyPayListener(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onPaySuc(final String msg) {
            FLogger.w(TAG, "回调cp 支付成功:" + msg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onPaySuc(getRmsg(msg));
                }
            });
        }

        @Override
        public void onPayFail(final String msg) {
            FLogger.w(TAG, "回调cp 支付失败:" + msg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onPayFail(getRmsg(msg));
                }
            });
        }

        /**
         * Wraps the channel message with the captured id; for example, orderId "g1" and msg "ok"
         * give {"orderId":"g1","ext":"ok"}.
         */
        public String getRmsg(String msg) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("orderId", orderId);
                obj.put("ext", msg);
            } catch (Exception e) {
                FLogger.Ex(TAG, e);
            }
            return obj.toString();
        }
    }
}
