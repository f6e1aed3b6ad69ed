/*
 * Collects device and app identifiers into one process-wide snapshot. getInstance builds it once
 * under lock from the application context. The constructor walks every network interface for
 * addresses that are neither loopback nor link-local, then copies Build fields and
 * DeviceInfoProvider values into final fields. Apart from getNetworkType, which asks the provider
 * on each call, the getters return those captured values, and getCipheredLocalIps encrypts each
 * address with DomainStore.PUBLIC_KEY.
 */
package com.elrotec.install;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;

public class DeviceInfo {
    public static final Object lock = new Object();
    public static DeviceInfo instance;
    public final Context context;
    public final Integer sdkVersion;
    public final String installId;
    public final String model;
    public final String buildId;
    public final String display;
    public final String brand;
    public final String osVersion;
    public final String deviceId;
    public final String serialNo;
    public final String appVersion;
    public final String channel;
    /**
     * Keyed by identity, so many addresses can sit under keys with the same text; iteration order
     * is not defined.
     */
    public final IdentityHashMap<String, String> localIps = new IdentityHashMap<>();
    public final DeviceInfoProvider infoProvider;

    public static DeviceInfo getInstance(Context context) {

        synchronized (lock) {
            if (DeviceInfo.instance == null) {
                // Switching to the application context keeps the long-lived singleton from holding
                // an Activity that was passed in.
                context = context.getApplicationContext();
                DeviceInfo.instance = new DeviceInfo(context);
            }
        }
        return DeviceInfo.instance;
    }

    public DeviceInfo(Context context) {
        this.context = context;

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                while(networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();

                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while(inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        // Skips loopback (127.x, ::1) and link-local (169.254.x, fe80::)
                        // addresses, so ordinary IPv4 and global IPv6 addresses remain.
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            // IdentityHashMap 按引用比较键，每个地址使用新的键对象以保留全部地址
                            String key = new String("localIP");

                            localIps.put(key, inetAddress.getHostAddress());
                        }
                    }
                }
            }
        } catch (SocketException e) {
        }

        // Every field below except the Build values comes from the provider and is captured once
        // here.
        infoProvider = DeviceInfoProvider.getInstance(context);
        installId = infoProvider.getInstallId();
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = infoProvider.getSdkVersion();
        model = Build.MODEL;
        buildId = Build.ID;
        display = Build.DISPLAY;
        brand = Build.BRAND;
        deviceId = infoProvider.getDeviceId();
        serialNo = infoProvider.getSerialNo();
        appVersion = infoProvider.getAppVersion();
        channel = infoProvider. getChannel();
    }

    public String getInstallId() {
        // A null or empty install ID comes back as an empty string.
        return TextUtils.isEmpty(installId) ? "" : installId;
    }

    public String getNetworkType() {
        return infoProvider.getNetworkType(context);
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Integer getSdkVersion() {
        return sdkVersion;
    }

    public String getModel() {
        return model;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getBuildDisplay() {
        return display;
    }

    public String getBrand() {
        return brand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String[] getLocalIps() {
        String[] ips = new String[localIps.size()];
        int i = 0;

        for (Map.Entry<String, String> entry : localIps.entrySet()) {
            ips[i] = entry.getValue();
            i++;
        }

        return ips;
    }

    /**
     * The local IPs, each encrypted under DomainStore's public key. An address that fails to
     * encrypt is left out.
     */
    public String[] getCipheredLocalIps() {
        ArrayList<String> ciphered = new ArrayList<>();
        for (String ip : getLocalIps()) {
            try {
                ciphered.add(HashUtil.encryptWithKey(ip, DomainStore.PUBLIC_KEY));
            } catch (Exception e) {
                ErrorLog.logError(e);
            }
        }
        return ciphered.toArray(new String[0]);
    }

}
