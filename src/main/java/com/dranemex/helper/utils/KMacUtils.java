package com.dranemex.helper.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class KMacUtils {

    // the value Android reports when the real address is hidden (Android 6 and later)
    public static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * Returns the hardware address of wlan0 as lower-case hex pairs joined by ':', e.g.
     * "a4:5e:60:12:34:56". Returns 02:00:00:00:00:00 when there is no wlan0, it has no address, or
     * the interfaces cannot be read.
     */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] address = nif.getHardwareAddress();
                if (address == null || address.length == 0) {
                    break;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    mac.append(String.format("%02x", b & 0xff));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            Logger.e("can not read mac address : " + e);
        }
        return DEFAULT_MAC;
    }
}
