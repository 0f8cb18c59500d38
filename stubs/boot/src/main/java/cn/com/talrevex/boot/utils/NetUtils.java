package cn.com.talrevex.boot.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the company's boot library: network helpers.
 */
public class NetUtils {

    /**
     * True for a loopback or private (10/8, 172.16/12, 192.168/16) address literal; host names are
     * not looked up.
     */
    public static boolean isLanIp(String ip) {
        if (ip == null || !ip.matches("[0-9.]+|.*:.*")) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(ip);
            return address.isLoopbackAddress() || address.isSiteLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
