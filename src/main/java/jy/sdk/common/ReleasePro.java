package jy.sdk.common;

/**
 * Build switches of the SDK.
 */
public class ReleasePro {

    /**
     * Turns on FLogger output and the trackers' debug logging.
     */
    public static boolean SHOW_LOG = true;
}
