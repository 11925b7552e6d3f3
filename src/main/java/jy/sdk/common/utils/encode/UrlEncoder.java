/*
 * A shared stateless encoder that percent-encodes values as UTF-8 using form rules, so a space
 * becomes "+". If UTF-8 were unsupported, the value is returned unencoded.
 */
package jy.sdk.common.utils.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 URL encoding for values put into page urls.
 */
public class UrlEncoder {

    private static final UrlEncoder instance = new UrlEncoder();

    public static UrlEncoder getInstance() {
        return instance;
    }

    /**
     * null gives "".
     */
    public String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
