package jy.sdk.common.abs;

/**
 * Server addresses of the platform. Both bases stay null until the init answer's apis
 * (NSVipServer, NSPayServer) set them.
 */
public class ComConstants {

    public static String BASE_USER;

    public static String BASE_PAY;

    /**
     * Order-creation endpoint, built from BASE_PAY when called.
     */
    public static String getOrderUrl() {
        return BASE_PAY + "/order";
    }
}
