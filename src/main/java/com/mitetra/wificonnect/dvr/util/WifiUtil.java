/*
 * A single shared instance carries the instance methods. The static setDefaultNetwork routes the
 * process's traffic through the first Wi-Fi network that ConnectivityManager reports, or clears
 * that binding. The name, BSSID and gateway are read from WifiManager's current connection and
 * DHCP data, and getCameraIp reports the gateway as the camera. CUR_CAMERA_IP starts from a
 * constant and is public and writable.
 */
package com.mitetra.wificonnect.dvr.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.data.Constant;

import java.lang.reflect.Method;

/**
 * Wi-Fi helpers: the current network's name, BSSID and gateway, and binding the process to the
 * camera's Wi-Fi (which has no internet) or releasing it.
 */
public class WifiUtil {
    private static final WifiUtil INSTANCE = new WifiUtil();

    public String CUR_CAMERA_IP = Constant.Camera.CAMERA_IP;

    public static WifiUtil getInstance() {
        return INSTANCE;
    }

    /**
     * true binds the process to the Wi-Fi network, false lets the system choose again.
     */
    public static void setDefaultNetwork(boolean useWifi) {
        ConnectivityManager cm = (ConnectivityManager) DvrModule.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network target = null;
        if (useWifi) {
            // Takes the first network with Wi-Fi transport in the order getAllNetworks returns; if
            // there is none, target stays null, which unbinds just as false does.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    target = network;
                    break;
                }
            }
        }
        // bindProcessToNetwork exists from API 23; older releases use the static
        // setProcessDefaultNetwork, and both accept null to clear the binding.
        if (Build.VERSION.SDK_INT >= 23) {
            cm.bindProcessToNetwork(target);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(target);
        }
    }

    private static WifiManager wifiManager(Context context) {
        // Always resolved from the application context rather than the caller's context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public String currentSSid(Context context) {
        String ssid = wifiManager(context).getConnectionInfo().getSSID();
        // The platform returns a UTF-8 SSID wrapped in quotes, so "\"CAM_01\"" becomes CAM_01. The
        // length check keeps a lone quote from reaching substring(1, 0).
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String currentBssid(Context context) {
        return wifiManager(context).getConnectionInfo().getBSSID();
    }

    /**
     * Calls the hidden WifiManager.connect(int, ActionListener); null when it is not available.
     */
    public Object connectWifiByReflectMethod(int netId, WifiManager manager) {
        try {
            // Only methods declared on the runtime class itself are searched. The first one named
            // connect with two parameters and an int first is invoked with a null listener, and
            // the Method object is returned, not the call's result.
            for (Method method : manager.getClass().getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if ("connect".equals(method.getName()) && types.length == 2 && types[0] == int.class) {
                    method.setAccessible(true);
                    method.invoke(manager, netId, null);
                    return method;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Wi-Fi gateway, which is the camera when the phone is on its hotspot.
     */
    public String getCameraIp() {
        int gateway = wifiManager(DvrModule.getInstance().getApplication()).getDhcpInfo().gateway;
        return (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
    }

    public void gotoWifiSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
