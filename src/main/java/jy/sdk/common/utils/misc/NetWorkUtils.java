/*
 * Walks the device's network interfaces in the order the system lists them and returns the first
 * IPv4 address that is not loopback. An enumeration error is logged and treated like no match.
 */
package jy.sdk.common.utils.misc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network helpers.
 */
public class NetWorkUtils {

    /**
     * The first non-loopback IPv4 address of the device, or null.
     */
    public static InetAddress getLocalInetAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when no interfaces are found, hence the null
            // check.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a;
                    }
                }
            }
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        return null;
    }
}
