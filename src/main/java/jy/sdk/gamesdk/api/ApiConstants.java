package jy.sdk.gamesdk.api;

import android.content.Context;

import jy.sdk.common.utils.misc.ManifestUtil;

/**
 * Server addresses. The bases come from meta-data jy_server_url (init) and may be re-pointed by the
 * init response; every getter reads them at call time.
 */
public class ApiConstants {

    public static String AUTH_SERVER_URL;
    public static String PAY_SERVER_URL;
    public static String BUOY_CENTER;

    /**
     * Sets only the bases that are still null, so preset values are kept.
     */
    public static void init(Context ctx) {
        String base = ManifestUtil.getMetaString(ctx, "jy_server_url");
        if (AUTH_SERVER_URL == null) AUTH_SERVER_URL = base + "/user";
        if (PAY_SERVER_URL == null) PAY_SERVER_URL = base + "/pay";
        if (BUOY_CENTER == null) BUOY_CENTER = base + "/buoy";
    }

    private static String auth(String path) {
        return AUTH_SERVER_URL + path;
    }

    public static String getInitUrl() {
        return auth("/init");
    }

    public static String getPhoneLogin() {
        return auth("/phoneLogin");
    }

    public static String getLastGame() {
        return auth("/lastGame");
    }

    public static String getAutoLogin() {
        return auth("/autoLogin");
    }

    public static String getNoticeRecord() {
        return auth("/noticeRecord");
    }

    public static String getShouldRealName() {
        return auth("/realName");
    }

    public static String getFastRegAndLogin() {
        return auth("/fastReg");
    }

    public static String getNormalRegUid() {
        return auth("/regUid");
    }

    public static String getNormalReg() {
        return auth("/reg");
    }

    public static String getFindPassReset() {
        return auth("/findPassReset");
    }

    public static String getFindPassCheck() {
        return auth("/findPassCheck");
    }

    public static String getNormalLogin() {
        return auth("/login");
    }

    /** SMS code for the phone login. */
    public static String getPhoneLoginVerifyCode() {
        return auth("/verifyCode/login");
    }

    /** SMS code for the password reset. */
    public static String getResetPassVerifyCode() {
        return auth("/verifyCode/reset");
    }

    public static String getExitAd() {
        return auth("/exitAd");
    }

    public static String getRecordRoleInfo() {
        return auth("/roleInfo");
    }

    public static String getRecordSdkDataInfo() {
        return auth("/dataInfo");
    }

    public static String getHt() {
        return auth("/heartbeat");
    }

    public static String getChannelByOtherPlatformUrl() {
        return auth("/channelMapping");
    }

    public static String getOAIDCertUrl() {
        return auth("/oaidCert");
    }

    public static String getPayUrl() {
        return PAY_SERVER_URL + "/payPage";
    }

    public static String getPayQuery() {
        return PAY_SERVER_URL + "/payQuery";
    }

    /** The buoy (account centre) page itself; init's buoy "url" re-points it. */
    public static String getBuoyUrl() {
        return BUOY_CENTER;
    }
}
