package jy.sdk.gamesdk.entity;

/**
 * Init configuration. Static fields are read as InitInfo.x (some before init, hence the defaults);
 * GameService.getInitData fills them through a fresh instance.
 */
public class InitInfo {

    /** indexType of the real-name page in the account centre. */
    public static final int OPENBUOY_INDEX_IDENTIFY = 4;

    public static int HTTP_TIMEOUT_SEC = 10;
    /** Heartbeat period in minutes. */
    public static int ht = 5;
    public static int regHide;
    public static int resetFloatSizeSwitch;
    public static int isShowAllScreenFloat;
    public static int nowOpenBuoyIndex;
    public static boolean advUseAccountSwitch;
    public static boolean advTTRegUseAccountSwitch;
    public static boolean payTypeSwitch;
    public static boolean identifySuccess;
    public static boolean isAllowKeyBackBuoy;
    public static boolean isAllowKeyBackLogin;
    public static boolean isDefaultAllowUserAgreement;
    public static boolean isDefaultMemoryAutoLogin;
    public static String payTypeName;
    public static String isNotAllowKeyBackIdentifyMsg;
    public static String logoUrl;
    public static String sdkTopicName;
    public static String userAgreementNotAllowDesc;
    public static String userpro;

    /** "user@password" from init's app token. */
    public String app_token_account;
    public String buoyCenterUrl;
    public String buoyUrl;
    public int defaultCheck;
    public String findPassTip;
    public String kefuQQ;
    public int htSec;
    /** Pay query poll limit. */
    public int querySum = 5;
    public boolean isMustIdentifySwitch;
    public Notice initNotice;
}
