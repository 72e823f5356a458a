package com.mitetra.wificonnect.dvr.authority;

import androidx.annotation.WorkerThread;

import com.mitetra.wificonnect.dvr.data.bean.AuthenticationBean;
import com.mitetra.wificonnect.dvr.data.bean.CameraFactoryRtnMsg;
import com.mitetra.wificonnect.dvr.data.bean.LicenseBean;
import com.mitetra.wificonnect.dvr.data.db.AuthenticationDao;
import com.mitetra.wificonnect.dvr.net.RequestMethods;

/**
 * Licence check of a camera: the licence server must grant the camera (by its bssid) to this
 * app. The answer is recorded in the authentication table (status 1 = granted).
 */
public class AuthorizationClient {

    private static final String GRANTED = "1";
    private static final String NOT_REGISTERED = "-2";

    /**
     * @return {@link CameraFactoryRtnMsg#RET_HAS_NOVATEK_DEVICE} if the server grants the camera,
     * {@link CameraFactoryRtnMsg#RET_NOT_REGISTER_AUTHORIZED} if this app is not registered, else
     * {@link CameraFactoryRtnMsg#RET_DEVICE_UNAUTHORIZED} (also when the server cannot be reached)
     */
    @WorkerThread
    public static int authorize(String ssid, String bssid) {
        LicenseBean license = RequestMethods.getLicenseSync(ssid, bssid);
        // A null reply or missing data leaves the code null, which counts as not granted.
        String statusCode = license == null || license.data == null ? null : license.data.statusCode;
        boolean granted = GRANTED.equals(statusCode);
        // The result is recorded on every call, granted or not, before returning. This runs on the
        // calling worker thread.
        new AuthenticationDao().insertAuthentication(new AuthenticationBean(ssid, bssid, granted ? 1 : 0));
        if (granted) {
            return CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE;
        }
        // Only "-2" means not registered. Any other code, including null, means unauthorized.
        return NOT_REGISTERED.equals(statusCode) ? CameraFactoryRtnMsg.RET_NOT_REGISTER_AUTHORIZED
                : CameraFactoryRtnMsg.RET_DEVICE_UNAUTHORIZED;
    }
}
