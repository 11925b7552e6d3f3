/*
 * Sends a url-encoded form by POST over HttpURLConnection and hands back the response body as a
 * string. Failures do not surface as exceptions. Every error path instead returns text beginning
 * with "httpCode", so a caller tells a failure from a body by that prefix.
 */
package jy.sdk.common.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jy.sdk.common.utils.misc.FLogger;

/**
 * Blocking form POST. Call it on a worker thread.
 */
public class HttpRequest {

    /**
     * Applies separately to connecting and to each read, so a slow answer can take longer than 15
     * s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts params url-encoded as UTF-8 (a null value is sent as ""). Returns the body, or on a
     * non-200 answer or an I/O failure a string starting with "httpCode"; never null.
     */
    public static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // A null map sends an empty body. Entries are joined with '&' in the map's own
            // iteration order.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    String v = e.getValue() == null ? "" : e.getValue();
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(v, "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length is known up front, so it is streamed without buffering and
            // Content-Length is set from it.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();

            int code = conn.getResponseCode();
            // Any code other than 200 is a failure, including other 2xx codes, and its body is not
            // read. For example, a 404 returns "httpCode:404".
            if (code != HttpURLConnection.HTTP_OK) {
                FLogger.w("jy_sdk", "post " + url + " httpCode:" + code);
                return "httpCode:" + code;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return "httpCode:-1 " + e.getMessage();
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
