package com.mitetra.wificonnect.dvr;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.garsavex.libcommon.utils.AntiShakeUtil;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarCamera;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.CameraStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the phone joined to the camera's Wi-Fi, the stand-in camera, and the user's connect
 * flow from MainActivity's Device tab.
 */
public final class CameraTestSupport {
    private CameraTestSupport() {
    }

    /**
     * Static state that outlives a Robolectric test starts as in a new app process: the tracked
     * dialog, FileProvider's roots (each test has new app folders), the app-wide click debounce
     * (each test's clock starts again) and the camera flags.
     */
    public static void freshApp() throws Exception {
        // The Wi-Fi utility library keeps the first test's Application unless told the new one.
        Utils.init(RuntimeEnvironment.getApplication());
        DialogManager.curDialog = null;
        // FileProvider keeps its path roots per authority in this private static map, and the map
        // holds the first test's folders. Clearing it makes the next lookup read this test's
        // folders. Renaming the field breaks every test at setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A click time kept from an earlier test can lie ahead of this test's restarted clock, so
        // the first tap of a test could be dropped as a repeat.
        Field lastClick = AntiShakeUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, null);
        // These are the camera flags every test expects at its start: not recording, mode 1, a
        // card present and no format needed.
        CameraUtils.isRecording = false;
        CameraUtils.CURRENT_MODE = 1;
        CameraUtils.hasSDCard = true;
        CameraUtils.needFormat = false;
        MstarCamera.IS_RECORDING = false;
        MstarCamera.CUR_MODE = 1;
    }

    /** Wi-Fi and location on, as on a phone that has joined the camera's network. */
    public static void phoneOnCameraWifi() throws Exception {
        freshApp();
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A connected Wi-Fi network counts as joined. ConnectJobsTest sets this to null to get
        // "Wi-Fi on but not joined".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Location must be on. ConnectJobsTest gets -4 once both the GPS and the network providers
        // are off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts the stand-in camera on 127.0.0.1 over a new folder under {@code root}. */
    public static CameraStandIn startCamera(CameraStandIn.Mode mode, File root) throws Exception {
        return CameraStandIn.start(mode, root);
    }

    /** Opens MainActivity and taps "add device"; returns once the connected page shows. */
    public static ActivityController<MainActivity> connect() throws Exception {
        // This resets static state through freshApp, so every connect starts from a fresh app.
        phoneOnCameraWifi();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.rl_add_device).performClick();
        // ll_online exists only once the connected page shows. The connect work runs on background
        // threads and posts to the main looper, so waitFor keeps idling it.
        waitFor(() -> home.get().findViewById(R.id.ll_online) != null, 15000);
        return home;
    }

    /** Ends the connection a test made, so the next test starts offline. */
    public static void disconnect(CameraStandIn camera) {
        DeviceConnectManager manager = DeviceConnectManager.getInstance();
        // Marked down first: a socket that sees the link up as it closes posts a lost-connection
        // dialog, which could run after this test has ended.
        manager.isConnected = false;
        // The link is torn down and then the looper is drained, so work posted during deInit runs
        // before the camera goes away.
        manager.deInit();
        idle();
        // The camera is null when a test started none or already stopped it itself.
        if (camera != null) {
            camera.stop();
        }
    }

    /** Runs the main looper until {@code condition} holds, while background threads work. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The timeout is wall-clock time. idle() runs only the tasks due now and never advances
        // the Robolectric clock, so delayed posts need idleFor.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // The check comes after the condition, so a condition met on the last pass still
            // succeeds.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The sleep gives background threads time between looper passes.
            Thread.sleep(20);
        }
    }

    /** The message of the dialog on screen; null when none shows or it has no message (loading). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed. A loading dialog has no txt_content, so both
        // cases give null.
        View content = d == null || !d.isShowing() ? null : d.findViewById(R.id.txt_content);
        return content == null ? null : ((TextView) content).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
