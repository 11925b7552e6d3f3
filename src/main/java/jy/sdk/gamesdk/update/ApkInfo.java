package jy.sdk.gamesdk.update;

import java.io.Serializable;

/**
 * An APK offered for download: the game's forced update or a promoted app.
 */
public class ApkInfo implements Serializable {
    /** Update prompt text. */
    public String upTrip;
    public String url;
    public int versionCode;
    /** File name without ".apk" (md5 of the url). */
    public String appName;
    /** Local path of the downloaded APK. */
    public String appPath;
    public String packageName;
    public String resTag;
    public String callMethod;
}
