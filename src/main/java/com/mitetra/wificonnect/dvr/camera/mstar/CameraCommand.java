package com.mitetra.wificonnect.dvr.camera.mstar;

import com.garsavex.libcommon.global.AppGlobals;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.DeviceModel;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.net.httputils.OkhttpProvider;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * URLs of the Mstar camera CGI and a synchronous sender. Replies are text: a status line ("0"
 * and "OK" on success) followed by key=value lines.
 */
public class CameraCommand {

    /**
     * Every query is appended to this one fixed CGI address.
     */
    private static final String CGI = Constant.Camera.CAMERA_HTTP_IP + "/cgi-bin/Config.cgi?";

    static String cgi(String query) {
        return CGI + query;
    }

    /**
     * Probes for an Mstar camera. On success stores its firmware version and bssid and marks the
     * device connected.
     */
    public static boolean checkMstarDevcie() {
        String response = sendRequest(commandFwVersionInfoUrl());
        // checkResponse only looks for "OK" anywhere in the body. The version lines are parsed
        // only after that check passes.
        if (!checkResponse(response)) {
            return false;
        }
        String version = "";
        // The last Firmware.Version.DVR.RD line counts, and without one an empty version is
        // stored. trim strips the trailing \r of CRLF lines.
        for (String line : response.split("\n")) {
            if (line.startsWith("Firmware.Version.DVR.RD=")) {
                version = line.substring(line.indexOf('=') + 1).trim();
            }
        }
        SpUtils.putString("camera_firmware_version", version);
        SpUtils.putString("camera_bssid", WifiUtil.getInstance().currentBssid(AppGlobals.getApplication()));
        SpUtils.putString("CAMERA_DEVICE_MODEL", DeviceModel.MSTAR.toString());
        DeviceConnectManager.getInstance().isConnected = true;
        return true;
    }

    /**
     * @return the reply body, or null on failure or a non-2xx status
     */
    public static String sendRequest(String url) {
        // Blocks the caller. Android throws NetworkOnMainThreadException if this runs on the main
        // thread.
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response and its body on every path.
        try (Response response = OkhttpProvider.getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.string() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkResponse(String response) {
        // Only a substring test: any body containing "OK" passes, and a null reply fails.
        return response != null && response.contains("OK");
    }

    /**
     * Toggles recording.
     */
    public static String commandCameraRecordUrl() {
        return cgi("action=set&property=Video&value=record");
    }

    public static String commandCameraSnapshotUrl() {
        return cgi("action=set&property=Video&value=capture");
    }

    public static String commandCameraGetcamidUrl() {
        return cgi("action=get&property=Camera.Preview.Source.1.Camid");
    }

    public static String commandCameraSwitchtoRearUrl() {
        return cgi("action=setcamid&property=Camera.Preview.Source.1.Camid&value=rear");
    }

    public static String commandCameraSwitchtoFrontUrl() {
        return cgi("action=setcamid&property=Camera.Preview.Source.1.Camid&value=front");
    }

    public static String commandEnterPlayback() {
        return cgi("action=set&property=Playback&value=enter");
    }

    public static String commandExitPlayback() {
        return cgi("action=set&property=Playback&value=exit");
    }

    public static String commandSwitchVideoModeUrl() {
        return cgi("action=set&property=UIMode&value=VIDEO");
    }

    /**
     * Sets the camera clock to the phone's time.
     */
    public static String commandCameraTimeSettingsUrl() {
        // Each field is followed by '$': a four-digit year, then two digits each for month, day,
        // hour, minute and second. Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$", Locale.US).format(new Date());
        return cgi("action=set&property=TimeSettings&value=" + time);
    }

    public static String commandCardInfoUrl() {
        return cgi("action=get&property=Camera.Menu.CardInfo.*");
    }

    /**
     * Changes the access point name and/or password; a null argument is left out.
     */
    public static String commandUpdateUrl(String ssid, String pwd) {
        // With both arguments null the query is just "action=set". Values are appended as given,
        // not URL-encoded.
        StringBuilder query = new StringBuilder("action=set");
        if (ssid != null) {
            query.append("&property=Net.WIFI_AP.SSID&value=").append(ssid);
        }
        if (pwd != null) {
            query.append("&property=Net.WIFI_AP.CryptoKey&value=").append(pwd);
        }
        return cgi(query.toString());
    }

    /**
     * Restarts the access point so a new name or password takes effect.
     */
    public static String commandReactivateUrl() {
        // Sends two property/value pairs in one query.
        return cgi("action=set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset");
    }

    /**
     * Sets the menu setting {@code menuId} (see MstarRepository) to {@code value}.
     */
    public static String commandSetUrl(int menuId, String value) {
        return cgi("action=set&property=" + MstarRepository.property(menuId) + "&value=" + value);
    }

    /**
     * Deletes a file; "/" in the path is sent as "$".
     */
    public static String commandSetdeletesinglefileUrl(String fpath) {
        // Example: "/SD/Normal/F/x.MP4" is sent as "$SD$Normal$F$x.MP4".
        return cgi("action=del&property=" + fpath.replace("/", "$"));
    }

    public static String commandFwVersionInfoUrl() {
        return cgi("action=get&property=Firmware.Version.*");
    }

    public static String commandUpdateFirmwareModeUrl() {
        return cgi("action=set&property=FWUpdate&value=start");
    }

    /**
     * Target of the firmware upload POST.
     */
    public static String commandUploadFirmwareUrl() {
        return Constant.Camera.CAMERA_HTTP_IP + "/cgi-bin/FWupload.cgi";
    }
}
