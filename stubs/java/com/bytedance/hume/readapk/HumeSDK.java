// Stand-in for ByteDance Hume (com.bytedance.hume.readapk): reads the channel packed into the APK,
// an entry "META-INF/humechannel_<channel>"; "" when there is none.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {

    private static final String PREFIX = "META-INF/humechannel_";

    public static String getChannel(Context context) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    return name.substring(PREFIX.length());
                }
            }
        } catch (Exception e) {
            System.out.println("HumeSDK: cannot read the apk: " + e);
        }
        return "";
    }
}
