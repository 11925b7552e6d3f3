/*
 * Stands in for the SDK's vendor server (sign-in, notices and billing), which cannot be had.
 * A plain HTTP server on loopback: form POSTs answered with JSON computed from what it stored,
 * plus the HTML pages the SDK's WebViews load (buoy, agreement, pay page, cashier).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.gamesdk.utils.EncTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    /** Sign key order per route, as ApiClient / GameService build them. */
    private static final Map<String, String[]> SIGN = new HashMap<String, String[]>();
    private static final String VERIFY = "appId,type,mobile,ext,version,ip,mac,imei,channel";

    static {
        String[][] s = {
                {"/init", "appId,type,packageName,appToken,version,ip,mac,imei"},
                {"/phoneLogin", "appId,type,mobile,vcode,password,ext,version,ip,mac,imei,channel"},
                {"/verifyCode/login", VERIFY}, {"/verifyCode/reset", VERIFY},
                {"/findPassCheck", "appId,type,mobile,vcode,codeType,ext,version,ip,mac,imei,channel"},
                {"/findPassReset", "appId,type,mobile,vcode,password,ext,version,ip,mac,imei,channel"},
                {"/login", "appId,type,account,password,ext,version,ip,mac,imei,channel"},
                {"/autoLogin", "appId,type,token,ext,version,ip,mac,imei,channel"},
                {"/fastReg", "appId,FastType,version,mac,imei,channel"},
                {"/regUid", "appId,type,ext,version,ip,mac,imei,channel"},
                {"/reg", "appId,type,uid,password,newAccount,ext,version,ip,mac,imei,channel"},
                {"/lastGame", "appId,userList,version,mac,imei,channel"},
                {"/realName", "appId,type,sid,version,ip,mac,imei,channel"},
                {"/heartbeat", "appId,type,sid,version,ip,mac,imei"},
                {"/noticeRecord", "appId,channel,push_type,notice_id,action_type,imei"},
                {"/exitAd", "appId,channel,mac,ip,imei"},
                {"/roleInfo", "appId,roleId,roleName,roleLevel,zoneId,zoneName,dataType"},
                {"/dataInfo", "appId,type,sid,channel,moduleId,optCode,platformType,appOptTime,androidVersion,version,ip,mac,imei"},
                {"/pay/payQuery", "appId,out_trade_no,pay_type"},
                {"/pay/order", "appId,cpOrderId,jyUid,price,productName,roleId,serverId,time"}};
        for (String[] r : s) {
            SIGN.put(r[0], r[1].split(","));
        }
    }

    /** Device keys left out of the log lines. */
    private static final Set<String> BASE = new HashSet<String>(java.util.Arrays.asList(("mac,innerIP,ip,platformType,"
            + "version,imei,type,oaid,vaid,aaid,otherSubServerInfo,ext,uuid,device_uuid,android_id,brand,model,"
            + "androidLevel,androidVersion,otherInfo,sign").split(",")));

    static class Account {
        String name, pwd = "", userId, phone = "", game = "";
        boolean verified;
    }

    static class Apk {
        String name, pkg;
        int versionCode;
        byte[] bytes;
    }

    private final String appId, appKey;
    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private final Random rnd = new Random();
    private final byte[] logo;

    /** Init config entries (CODE_NAME -> CODE_VALUE), sent in this order; tests may change them. */
    public final Map<String, String> config = new LinkedHashMap<String, String>();
    /** Init answers an error status instead of YHCSH_000. */
    public volatile boolean refuseInit;
    /** The order answer's swi switch. */
    public volatile boolean swi;
    /** Exit-dialog ad (null: the logo and the gift page of the account center); oaidCert answers /oaidCert. */
    public volatile String exitAdIcon, exitAdLink, oaidCert;
    /** The newest order id. */
    public volatile String lastOrderId;
    /** What was recorded: roleInfo uploads {account,userId,roleId,roleName,roleLevel,zoneId,zoneName,dataType},
     * dataInfo uploads {moduleId,optCode,sid,extend1..}, notice records {push_type,notice_id,action_type}. */
    public final List<JSONObject> roles = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> noticeRecords = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> uids = new HashSet<String>();
    private final Set<String> kicked = new HashSet<String>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Apk> apks = new LinkedHashMap<String, Apk>();
    private final Set<Integer> unread = new HashSet<Integer>();
    private JSONObject initNotice, pendingNotice;
    private String updateName, updateTip;
    private int updateVersion, userSeq = 100000, noticeSeq, orderSeq;

    public SdkServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.logo = makeLogo();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        SdkServer s = new SdkServer(args.length > 1 ? args[1] : "10001", args.length > 2 ? args[2] : "a7c3e9f1b2d44e6f");
        System.out.println(s.start(port));
    }

    /** Binds loopback:port (0 = a free port) and returns the base url "http://localhost:port". */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://localhost:" + http.getAddress().getPort();
        String[] d = {"topic", "极游游戏", "userGreement", base + "/agreement", "kefumsg", "忘记密码请用绑定的手机号找回，或联系客服",
                "kefuqq", "800012345", "sdklogo", base + "/logo.png", "ht", "5", "htSec", "0", "queOrdNum", "5",
                "regHide", "0", "defaultCheck", "1", "HTTP_TIMEOUT_SEC", "10", "isAllowKeyBackBuoy", "1",
                "isAllowKeyBackLogin", "1", "payTypeSwitch", "0", "advUseAccountSwitch", "0", "advTTRegUseAccountSwitch", "0",
                "isMustIdentifySwitch", "0", "resetFloatSizeSwitch", "0", "isShowAllScreenFloat", "0",
                "userAgreementNotAllowDesc", "请先阅读并同意用户协议", "isNotAllowKeyBackIdentifyMsg", "请先完成实名认证"};
        for (int i = 0; i < d.length; i += 2) {
            if (!config.containsKey(d[i])) {
                config.put(d[i], d[i + 1]);
            }
        }
        return base;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public String getBaseUrl() {
        return base;
    }

    // ---- settings and accessors for tests ----

    /** Offers a forced update (apk served at base/download/name.apk); name null withdraws it. */
    public synchronized void setUpdate(String name, int versionCode, String tip, byte[] apk) {
        updateName = name;
        updateVersion = versionCode;
        updateTip = tip;
        if (name != null) {
            putApk(name, null, versionCode, apk);
        }
    }

    /** An app the account center offers (installApp / spreadApp), served at base/download/name.apk. */
    public synchronized void offerApp(String name, String packageName, int versionCode, byte[] apk) {
        putApk(name, packageName, versionCode, apk);
    }

    /** Init's noticeInfo (type 1 marquee, 2 image url, 3 H5 url); type 0 removes it. */
    public synchronized void setInitNotice(int type, int jumpAction, String content, String url) {
        initNotice = type == 0 ? null : notice(type, jumpAction, content, url);
    }

    /** A notice brought by the next heartbeat. */
    public synchronized void pushNotice(int type, int jumpAction, String content, String url) {
        pendingNotice = notice(type, jumpAction, content, url);
    }

    /** The next heartbeat of this sid answers HF_HB_002, and the session ends. */
    public synchronized void kick(String sid) {
        kicked.add(sid);
    }

    /** Marks an order paid or failed; false when the order is unknown. */
    public synchronized boolean settle(String orderId, boolean paid) {
        JSONObject o = orders.get(orderId);
        if (o != null) {
            put(o, "state", paid ? "paid" : "failed");
        }
        return o != null;
    }

    /** Binds a phone number to an account (password reset by SMS). */
    public synchronized void bindPhone(String name, String mobile) {
        accounts.get(name).phone = mobile;
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** {name, pwd (encrypted), userId, phone, verified, game}, or null. */
    public synchronized JSONObject account(String name) {
        Account a = accounts.get(name);
        return a == null ? null : o("name", a.name, "pwd", a.pwd, "userId", a.userId, "phone", a.phone,
                "verified", a.verified, "game", a.game);
    }

    /** The stored order: its request params plus orderId, userId, account, extend, state (unpaid/paid/failed). */
    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/download/")) {
                download(ex, path.substring(10).replaceAll("\\.apk$", ""));
                return;
            }
            if (path.equals("/logo.png")) {
                send(ex, 200, "image/png", logo);
                log(path, p, "png " + logo.length + " bytes");
                return;
            }
            String html = page(path, p);
            if (html != null) {
                send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                log(path, p, "page " + html.length() + " chars");
                return;
            }
            JSONObject a = answer(path, p);
            send(ex, a == null ? 404 : 200, "application/json;charset=UTF-8",
                    (a == null ? "{\"status\":\"NOT_FOUND\",\"msg\":\"no such api\"}" : a.toString()).getBytes(StandardCharsets.UTF_8));
            log(path, p, String.valueOf(a));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String r = path.startsWith("/user/") ? path.substring(5) : path.startsWith("/vip/") ? path.substring(4) : path;
        String[] keys = SIGN.get(r);
        if (keys != null && !signOk(p, keys)) {
            return r.equals("/pay/order") ? o("status", 1, "msg", "签名错误", "extend", "") : o("status", "SIGN_ERR", "msg", "签名错误");
        }
        String mobile = p.get("mobile");
        Account a;
        switch (r) {
            case "/init":
                return init(p);
            case "/verifyCode/login":
            case "/verifyCode/reset":
                boolean login = r.endsWith("login");
                String bad = mobile == null || !mobile.matches("1\\d{10}") ? "手机号格式错误"
                        : !login && byPhone(mobile) == null ? "该手机号未绑定账号" : null;
                if (bad != null) {
                    return o("status", login ? "YHZCYZ_001" : "YHZHMM_006", "msg", bad);
                }
                String code = String.valueOf(100000 + rnd.nextInt(900000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return o("status", login ? "YHZCYZ_000" : "YHZHMM_005", "msg", "验证码已发送");
            case "/phoneLogin":
                if (!codeOk(p)) {
                    return o("status", "YHDL_003", "msg", "验证码错误");
                }
                codes.remove(mobile);
                a = byPhone(mobile);
                boolean fresh = a == null;
                if (fresh) {
                    a = newAccount(accounts.containsKey(mobile) ? "m" + mobile : mobile, "");
                    a.phone = mobile;
                }
                return o("status", fresh ? "YHZC_000" : "YHDL_000", "msg", fresh ? "注册成功" : "登录成功",
                        "sid", newSid(a), "userId", a.userId);
            case "/findPassCheck":
                return codeOk(p) ? o("status", "YHYZXX_017", "msg", "验证通过") : o("status", "YHYZXX_018", "msg", "验证码错误");
            case "/findPassReset":
                a = byPhone(mobile);
                if (!codeOk(p) || a == null || empty(p.get("password"))) {
                    return o("status", "YHZHMM_013", "msg", a == null ? "该手机号未绑定账号" : "验证码错误");
                }
                codes.remove(mobile);
                a.pwd = p.get("password");
                return o("status", "YHZHMM_012", "msg", "密码已重置");
            case "/login":
                a = accounts.get(p.get("account"));
                if (a == null || empty(a.pwd) || !a.pwd.equals(p.get("password"))) {
                    return o("status", a == null ? "YHDL_002" : "YHDL_001", "msg", a == null ? "账号不存在" : "密码错误");
                }
                return o("status", "YHDL_000", "msg", "登录成功", "sid", newSid(a), "userId", a.userId);
            case "/autoLogin":
                String name = sessions.remove(p.get("token"));
                if (name == null) {
                    return o("status", "YHDL_004", "msg", "登录已失效，请重新登录");
                }
                a = accounts.get(name);
                return o("status", "YHDL_000", "msg", "登录成功", "sid", newSid(a), "userId", a.userId);
            case "/fastReg":
                String n;
                do {
                    n = "jy" + (100000 + rnd.nextInt(900000));
                } while (accounts.containsKey(n));
                StringBuilder plain = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    plain.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
                }
                a = newAccount(n, EncTool.encryptPassword(plain.toString()));
                return o("status", "YHYKZC_000", "msg", "注册成功",
                        "data", o("sid", newSid(a), "name", n, "pwd", plain.toString(), "userId", a.userId));
            case "/regUid":
                String uid = Long.toHexString(rnd.nextLong());
                uids.add(uid);
                return o("status", "YHZCUID_000", "msg", "ok", "uid", uid);
            case "/reg":
                String acc = p.get("newAccount");
                if (empty(acc) || accounts.containsKey(acc) || !uids.remove(p.get("uid"))) {
                    return o("status", "YHZC_001", "msg", empty(acc) || accounts.containsKey(acc) ? "账号已存在" : "uid无效");
                }
                a = newAccount(acc, p.get("password"));
                return o("status", "YHZC_000", "msg", "注册成功", "sid", newSid(a), "userId", a.userId);
            case "/lastGame":
                JSONArray games = new JSONArray();
                for (String u : String.valueOf(p.get("userList")).split(",")) {
                    a = accounts.get(u);
                    games.put(o("name", u, "game", a == null ? "" : a.game));
                }
                return o("status", "GDS_00", "msg", "ok", "data", games.toString());
            case "/realName":
                a = bySid(p.get("sid"));
                return a != null && "1".equals(config.get("isMustIdentifySwitch")) && !a.verified
                        ? o("status", "RNTRNAME_03", "msg", "请先完成实名认证") : o("status", "RNTRNAME_00", "msg", a == null ? "会话无效" : "无需实名");
            case "/heartbeat":
                String sid = p.get("sid");
                if (kicked.remove(sid)) {
                    sessions.remove(sid);
                    return o("status", "HF_HB_002", "msg", "账号已在别处登录");
                }
                if (bySid(sid) == null) {
                    return o("status", "HF_HB_001", "msg", "会话无效");
                }
                JSONObject data = o("sdkNotices", pendingNotice, "noticeUnreadNum", unread.size());
                pendingNotice = null;
                return o("status", "HF_HB_000", "msg", "ok", "data", data);
            case "/noticeRecord":
                noticeRecords.add(o("push_type", p.get("push_type"), "notice_id", p.get("notice_id"), "action_type", p.get("action_type")));
                unread.remove(toInt(p.get("notice_id")));
                return o("status", "NTRC_000", "msg", "ok");
            case "/exitAd":
                return o("status", "YHPRO_00", "msg", "ok", "data", o("icon_cdn_url", exitAdIcon != null ? exitAdIcon : base + "/logo.png",
                        "jump_link", exitAdLink != null ? exitAdLink : base + "/buoy?indexType=1"));
            case "/roleInfo":
                a = byUserId(p.get("userId"));
                roles.add(o("account", a == null ? null : a.name, "userId", p.get("userId"), "roleId", p.get("roleId"),
                        "roleName", p.get("roleName"), "roleLevel", p.get("roleLevel"), "zoneId", p.get("zoneId"),
                        "zoneName", p.get("zoneName"), "dataType", p.get("dataType")));
                if (a == null) {
                    return o("status", "ROLE_001", "msg", "用户不存在");
                }
                a.game = p.get("zoneName");
                return o("status", "ROLE_000", "msg", "ok");
            case "/dataInfo":
                JSONObject up = o("moduleId", p.get("moduleId"), "optCode", p.get("optCode"), "sid", p.get("sid"));
                for (int i = 1; i <= 10; i++) {
                    if (!empty(p.get("extend" + i))) {
                        up.put("extend" + i, p.get("extend" + i));
                    }
                }
                uploads.add(up);
                System.out.println("DATA upload " + up);
                return o("status", "DATA_000", "msg", "ok");
            case "/channelMapping":
                String pc = p.get("platformChannel");
                return empty(pc) ? o("status", "1", "msg", "缺少platformChannel") : o("status", "0", "msg", "tt_" + pc);
            case "/oaidCert":
                return empty(oaidCert) ? o("status", "1", "msg", "没有 " + p.get("packName") + " 的证书") : o("status", "0", "msg", oaidCert);
            case "/pay/order":
                return order(p);
            case "/pay/payQuery":
                JSONObject ord = orders.get(p.get("out_trade_no"));
                if (ord == null) {
                    return o("status", "PYM_ERR_01", "msg", "订单不存在");
                }
                String st = ord.getString("state");
                return o("status", st.equals("paid") ? "PYM_SCS_00" : st.equals("failed") ? "PYM_SCS_01" : "PYM_SCS_02",
                        "msg", st, "out_trade_no", ord.getString("orderId"));
            default:
                return null;
        }
    }

    private JSONObject init(Map<String, String> p) throws JSONException {
        if (refuseInit) {
            return o("status", "YHCSH_001", "msg", "应用 " + p.get("appId") + " 初始化被拒绝");
        }
        JSONArray cfg = new JSONArray();
        for (Map.Entry<String, String> e : config.entrySet()) {
            cfg.put(o("CODE_NAME", e.getKey(), "CODE_VALUE", e.getValue()));
        }
        JSONObject d = o("buoy", codes("url", base + "/buoy", "logo", base + "/logo.png"), "config", cfg,
                "apis", codes("AUTH_SERVER_URL", base + "/user", "PAY_SERVER_URL", base + "/pay",
                        "NSVipServer", base + "/vip", "NSPayServer", base + "/pay"), "noticeInfo", initNotice);
        Account a = accounts.get(p.get("appToken"));
        if (a != null) {
            d.put("app", EncTool.encryptPassword(a.name + "@" + a.pwd));
        }
        if (updateName != null) {
            d.put("updateInfo", o("updateUrl", base + "/download/" + updateName + ".apk", "updateTrip", updateTip,
                    "versionCode", updateVersion));
        }
        return o("status", "YHCSH_000", "msg", "初始化成功", "data", d);
    }

    /** Order creation: channelInfo "chId@subChId@appId@sid" names the paying session. */
    private JSONObject order(Map<String, String> p) throws JSONException {
        String[] ci = String.valueOf(p.get("channelInfo")).split("@");
        Account a = ci.length > 3 ? bySid(ci[3]) : null;
        if (a == null) {
            return o("status", 2, "msg", "登录已失效", "extend", "");
        }
        String id = "JY" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        String extend = MD5Provider.md5string(id + "@" + p.get("price") + "||" + appKey);
        JSONObject ord = new JSONObject(p);
        ord.remove("sign");
        ord.put("orderId", id).put("userId", a.userId).put("account", a.name).put("extend", extend).put("state", "unpaid");
        orders.put(id, ord);
        lastOrderId = id;
        return o("status", 0, "msg", id + "@" + a.userId, "extend", extend, "swi", swi);
    }

    // ---- pages ----

    private synchronized String page(String path, Map<String, String> p) {
        switch (path) {
            case "/agreement":
                String t = h(config.get("topic"));
                return head("用户协议") + "<p>欢迎使用" + t + "的账号服务。注册或登录即表示您同意本协议。</p>"
                        + "<p>1. 您应妥善保管账号和密码，因泄露造成的损失由您自行承担。</p>"
                        + "<p>2. 我们仅为提供账号、支付和客服服务而收集必要的设备与账号信息。</p>"
                        + "<p>3. 按国家规定，未成年人的游戏时间与充值受到限制，部分功能需要实名认证。</p>"
                        + btn("我已阅读", "android.close()") + "</body></html>";
            case "/buoy":
                return buoy(p);
            case "/buoy/identify":
                Account a = bySid(p.get("token"));
                if (a == null || empty(p.get("realName")) || String.valueOf(p.get("idNo")).length() != 18) {
                    return head("实名认证") + "<p>认证失败：请填写姓名和18位身份证号</p>" + identifyForm(p.get("token")) + "</body></html>";
                }
                a.verified = true;
                return head("实名认证") + "<p>" + h(a.name) + " 认证成功</p><script>android.identifySuccess();"
                        + "android.goLoginSucc();android.closeWebView();</script></body></html>";
            case "/pay/payPage":
                return payHtml("确认支付", orders.get(p.get("cpOrderId")), p);
            case "/pay/cashier":
                JSONObject found = null;
                for (JSONObject o : orders.values()) {
                    if (o.optString("cpOrderId").equals(p.get("cpOrderId")) || o.optString("orderId").equals(p.get("orderId"))) {
                        found = o;
                    }
                }
                return payHtml("收银台", found, p);
            default:
                return null;
        }
    }

    private String buoy(Map<String, String> p) {
        Account a = bySid(p.get("token"));
        int idx = toInt(p.get("indexType"));
        StringBuilder b = new StringBuilder(head(idx == 1 ? "礼包中心" : idx == 5 ? "游戏介绍" : idx == 6 ? "活动" : "账号中心"));
        if (a == null) {
            return b.append("<p>未登录或登录已失效</p>").append(btn("关闭", "android.closeWebView()")).append("</body></html>").toString();
        }
        b.append("<p>账号：").append(h(a.name)).append("　用户ID：").append(a.userId).append("　手机：")
                .append(empty(a.phone) ? "未绑定" : h(a.phone)).append("　实名：").append(a.verified ? "已认证" : "未认证")
                .append("　最近区服：").append(h(a.game)).append("</p>");
        if ("1".equals(config.get("isMustIdentifySwitch")) && !a.verified) {
            b.append(identifyForm(p.get("token")));
        }
        if (idx == 1) {
            String gift = MD5Provider.md5string(a.userId + "@" + appId).substring(0, 10).toUpperCase();
            b.append("<p>新手礼包码：").append(gift).append("</p>").append(btn("复制礼包码", "android.clipboard('" + gift + "')"));
        } else if (idx == 5) {
            b.append("<p>").append(h(config.get("topic"))).append("：一款在线角色扮演游戏。</p>");
        } else if (idx == 6 && !empty(p.get("ext"))) {
            b.append("<p><a href=\"").append(h(p.get("ext"))).append("\">").append(h(p.get("ext"))).append("</a></p>");
        }
        b.append("<ul>");
        for (Apk k : apks.values()) {
            if (k.pkg == null) {
                continue;
            }
            String url = base + "/download/" + k.name + ".apk";
            String info = o("url", url, "packageName", k.pkg, "versionCode", k.versionCode).toString();
            b.append("<li>").append(h(k.name)).append(btn("安装", "android.installApp('" + info + "')"))
                    .append(btn("下载", "android.spreadApp('" + url + "')"))
                    .append(btn("打开", "if(android.checkLocalApp('" + k.pkg + "'))android.openApp('" + k.pkg
                            + "');else android.toast('未安装')")).append("</li>");
        }
        b.append("</ul><p>上传截图：<input type=\"file\" accept=\"image/*\" capture=\"camera\"></p>")
                .append(btn("角色信息", "android.toast(android.getRoleInfo())"))
                .append(btn("登录方式", "android.toast('loginType '+android.loginType())"))
                .append(btn("记住登录", "android.autoLogin(true)")).append(btn("取消自动登录", "android.autoLogin(false)"))
                .append(btn("复制用户ID", "android.clipboard('" + a.userId + "')"))
                .append(btn("联系客服", "android.serviceQQ('" + h(config.get("kefuqq")) + "')"))
                .append(btn("消息(" + unread.size() + ")", "android.showFloatNewMsg(" + unread.size() + ")"))
                .append(btn("版本", "android.toast(android.sdkVersion())"))
                .append(btn("切换账号", "android.logout(true)")).append(btn("关闭", "android.closeWebView()"))
                .append("</body></html>");
        return b.toString();
    }

    private String identifyForm(String token) {
        return "<form action=\"" + base + "/buoy/identify\" method=\"get\"><input type=\"hidden\" name=\"token\" value=\""
                + h(token) + "\">姓名 <input name=\"realName\"> 身份证号 <input name=\"idNo\" maxlength=\"18\">"
                + " <input type=\"submit\" value=\"提交认证\"></form>";
    }

    private String payHtml(String title, JSONObject ord, Map<String, String> p) {
        StringBuilder b = new StringBuilder(head(title));
        if (ord == null) {
            return b.append("<p>订单不存在：").append(h(p.get("cpOrderId"))).append("</p>")
                    .append(btn("关闭", "android.closeWebView()")).append("</body></html>").toString();
        }
        b.append("<p>商品：").append(h(ord.optString("productName"))).append("</p><p>金额：")
                .append(String.format("%.2f", ord.optLong("price") / 100.0)).append(" 元</p><p>订单号：")
                .append(h(ord.optString("orderId"))).append("</p><p>角色：").append(h(ord.optString("roleName")))
                .append("（").append(h(ord.optString("serverName"))).append("）</p><p id=\"st\">状态：")
                .append(ord.optString("state")).append("</p>")
                .append(btn("支付宝支付", "android.setPayType('alipay');android.setPayTypeName('支付宝');android.closeWebView()"))
                .append(btn("微信支付", "android.setPayType('wxpay');android.setPayTypeName('微信');android.closeWebView()"))
                .append(btn("取消", "android.closeWebView()"))
                .append("<script>function csFocusCallback(t){document.getElementById('st').innerText='已选择：'+t;}</script>")
                .append("</body></html>");
        return b.toString();
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>";
    }

    private static String btn(String label, String js) {
        return "<button onclick=\"" + h(js) + "\">" + label + "</button> ";
    }

    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void download(HttpExchange ex, String name) throws IOException {
        Apk k;
        synchronized (this) {
            k = apks.get(name);
        }
        if (k == null) {
            send(ex, 404, "text/plain", ("no apk " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0, to = k.bytes.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] s = range.substring(6).split("-", -1);
            from = Integer.parseInt(s[0].trim());
            if (s.length > 1 && !s[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(s[1].trim()));
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + k.bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = java.util.Arrays.copyOfRange(k.bytes, from, Math.max(from, to + 1));
        send(ex, code, "application/vnd.android.package-archive", part);
        log("/download/" + name + ".apk", new HashMap<String, String>(), code + " " + part.length + " bytes (" + range + ")");
    }

    // ---- helpers ----

    /**
     * The client signs a null value as "null" while its form sends null as "" (or leaves it out),
     * so an empty value may have been signed either way.
     */
    private boolean signOk(Map<String, String> p, String[] keys) {
        String sign = p.get("sign");
        if (sign == null) {
            return false;
        }
        List<Integer> blank = new ArrayList<Integer>();
        for (int i = 0; i < keys.length && blank.size() < 10; i++) {
            if ("".equals(p.get(keys[i]))) {
                blank.add(i);
            }
        }
        for (int m = 0; m < 1 << blank.size(); m++) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                String v = p.get(keys[i]);
                int e = blank.indexOf(i);
                if (v == null || (e >= 0 && (m >> e & 1) == 1)) {
                    v = "null";
                }
                sb.append(i == 0 ? "" : "&").append(keys[i]).append('=').append(v);
            }
            if (MD5Provider.md5string(sb + "||" + appKey).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    private boolean codeOk(Map<String, String> p) {
        String c = codes.get(p.get("mobile"));
        return c != null && c.equals(p.get("vcode"));
    }

    private Account newAccount(String name, String pwd) {
        Account a = new Account();
        a.name = name;
        a.pwd = pwd == null ? "" : pwd;
        a.userId = String.valueOf(++userSeq);
        accounts.put(name, a);
        return a;
    }

    private String newSid(Account a) {
        String sid = MD5Provider.md5string(a.name + System.nanoTime() + rnd.nextLong());
        sessions.put(sid, a.name);
        return sid;
    }

    private Account bySid(String sid) {
        String n = sid == null ? null : sessions.get(sid);
        return n == null ? null : accounts.get(n);
    }

    private Account byPhone(String mobile) {
        for (Account a : accounts.values()) {
            if (!empty(mobile) && mobile.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject notice(int type, int jumpAction, String content, String url) {
        int id = ++noticeSeq;
        unread.add(id);
        return o("id", id, "notice_type", type, "jumpAction", jumpAction, "notice_content", content, "url", url);
    }

    private void putApk(String name, String pkg, int versionCode, byte[] bytes) {
        Apk k = new Apk();
        k.name = name;
        k.pkg = pkg;
        k.versionCode = versionCode;
        k.bytes = bytes;
        apks.put(name, k);
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(j, (String) kv[i], kv[i + 1]);
        }
        return j;
    }

    private static JSONObject put(JSONObject j, String k, Object v) {
        try {
            return j.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray codes(String... kv) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < kv.length; i += 2) {
            a.put(o("CODE_NAME", kv[i], "CODE_VALUE", kv[i + 1]));
        }
        return a;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (empty(s)) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
    }

    private static void log(String path, Map<String, String> p, String answer) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!BASE.contains(e.getKey())) {
                b.append(e.getKey()).append('=').append(e.getValue()).append(' ');
            }
        }
        String params = b.length() > 200 ? b.substring(0, 200) + "..." : b.toString().trim();
        System.out.println("[SdkServer] " + path + " {" + params + "} -> " + answer);
    }

    /** A 32x32 orange disc, the float ball / login logo. */
    private static byte[] makeLogo() {
        try {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xFF8A00));
            g.fillOval(0, 0, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
