package jy.sdk.common.utils.encode;

import java.security.MessageDigest;

/**
 * MD5 digests for request signatures and file names.
 */
public class MD5Provider {

    /**
     * Lower-case 32-char hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5string(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16))
                        .append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
