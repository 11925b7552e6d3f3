package jy.sdk.common.utils.misc;

import android.content.Context;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The channel and extra info sent with every request.
 */
public class INFChannel {

    /** Channel packed into the APK as an empty entry named PACK_PREFIX + channel. */
    private static final String PACK_PREFIX = "META-INF/jychannel_";

    private static String customChannel = "";

    private static String otherSubServerInfo = "";

    public static String getCustomChannel() {
        return customChannel;
    }

    /**
     * Set from the Toutiao channel mapping; wins over every other channel.
     */
    public static void setCustomChannel(String channel) {
        customChannel = channel == null ? "" : channel;
    }

    public static void setOtherSubServerInfo(String json) {
        otherSubServerInfo = json == null ? "" : json;
    }

    public static String getOtherSubServerInfo() {
        return otherSubServerInfo;
    }

    /**
     * The custom channel when set, else the channel packed with the APK, else
     * "jy_channelId_jy_subChannelId" from the manifest meta-data.
     */
    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(customChannel)) {
            return customChannel;
        }
        String packed = getPackedChannel(context);
        if (!TextUtils.isEmpty(packed)) {
            return packed;
        }
        return ManifestUtil.getMetaInt(context, "jy_channelId") + "_"
                + ManifestUtil.getMetaInt(context, "jy_subChannelId");
    }

    /**
     * The app's own info: "package@versionName".
     */
    public static String getOtherInfo(Context context) {
        return context.getPackageName() + "@" + ManifestUtil.getVersionName(context);
    }

    private static String getPackedChannel(Context context) {
        String channel = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.contains("../")) {
                    break;
                }
                if (name.startsWith(PACK_PREFIX)) {
                    channel = name.substring(PACK_PREFIX.length());
                }
            }
        } catch (Exception e) {
            FLogger.d("jy_sdk", "no packed channel: " + e);
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    FLogger.Ex("jy_sdk", e);
                }
            }
        }
        return channel;
    }
}
