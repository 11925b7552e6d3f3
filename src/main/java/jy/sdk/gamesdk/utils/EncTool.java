/*
 * Turns a password into Base64 text and back with one fixed AES key. encryptPassword and
 * decryptPassword are inverses and share crypt.
 */
package jy.sdk.gamesdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption: Base64 (NO_WRAP) of AES/ECB/PKCS5Padding with the key "jysdk3.1.1passwd".
 */
public class EncTool {

    /**
     * AES accepts only 16, 24 or 32 key bytes; any other length makes every crypt call throw.
     */
    private static final byte[] KEY = "jysdk3.1.1passwd".getBytes(StandardCharsets.UTF_8);

    public static String encryptPassword(String plain) {
        byte[] out = crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Throws on input that is not a valid encrypted value. */
    public static String decryptPassword(String enc) {
        byte[] out = crypt(Cipher.DECRYPT_MODE, Base64.decode(enc, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            // A new Cipher per call, because a Cipher holds state and must not be shared between
            // threads.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
