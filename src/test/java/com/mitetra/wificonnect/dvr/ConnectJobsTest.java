package com.mitetra.wificonnect.dvr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.HeartBeatTask;
import com.mitetra.wificonnect.dvr.camera.PreviewActivity;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarHeartBeatTask;
import com.mitetra.wificonnect.dvr.camera.novatek.NovateHeartBeatTask;
import com.mitetra.wificonnect.dvr.ui.fragment.ConnectedFragment;
import com.mitetra.wificonnect.dvr.ui.view.dialog.ConnectWifiDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the dash cam as a user does: MainActivity, Device tab, "add device", against the
 * stand-in camera on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by tests that start a camera; a test that stops the camera itself sets this back to null
     * so the teardown does not stop it a second time.
     */
    private CameraStandIn cam;

    @After
    public void tearDown() {
        // Runs after every test, failing ones too; with cam null only the manager is torn down.
        CameraTestSupport.disconnect(cam);
    }

    @Test
    public void novatekCameraFound() throws Exception {
        DeviceConnectManager manager = DeviceConnectManager.getInstance();
        // Taken before connecting, so the assertNotSame below proves that connect put a new
        // heartbeat task on the singleton instead of keeping the one it already held.
        HeartBeatTask before = manager.getHeartBeatTask();
        cam = CameraTestSupport.startCamera(CameraStandIn.Mode.NOVATEK, tmp.getRoot());
        CameraTestSupport.connect();
        assertEquals(2, CameraFactory.PRODUCT);
        assertTrue(manager.isConnected);
        assertTrue(manager.getHeartBeatTask() instanceof NovateHeartBeatTask);
        assertNotSame(before, manager.getHeartBeatTask());
        // Runs only after connect returns, because the notification socket comes from the connect
        // flow.
        hearsRecordButton(manager);
    }

    /**
     * The notification socket hears the camera's own record button (pressed until the socket,
     * which connects on its own thread, is up).
     */
    private void hearsRecordButton(DeviceConnectManager manager) throws Exception {
        // A copy-on-write list, because the listener is called on the socket's thread while this
        // loop reads the list.
        List<Integer> events = new CopyOnWriteArrayList<>();
        manager.getCameraSocket().setOnEventListener(events::add);
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(1)) {
            assertTrue("no record event", System.currentTimeMillis() < end);
            cam.setRecording(!cam.isRecording());
            Thread.sleep(300);
            // Drains work posted to the main looper between toggles.
            CameraTestSupport.idle();
        }
    }

    @Test
    public void mstarCameraFound() throws Exception {
        DeviceConnectManager manager = DeviceConnectManager.getInstance();
        cam = CameraTestSupport.startCamera(CameraStandIn.Mode.MSTAR, tmp.getRoot());
        CameraTestSupport.connect();
        assertEquals(5, CameraFactory.PRODUCT);
        assertTrue(manager.isConnected);
        assertTrue(manager.getHeartBeatTask() instanceof MstarHeartBeatTask);
        hearsRecordButton(manager);
    }

    @Test
    public void noCameraWifiOffGpsOff() throws Exception {
        CameraTestSupport.phoneOnCameraWifi();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, connectCode());
        home.findViewById(R.id.rl_add_device).performClick();
        // A wait rather than a single idle, because the dialog shows only after the connect
        // attempt's background work finishes.
        CameraTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConnectWifiDialog, 10000);
        // its right button opens the Wi-Fi settings, once
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // getNextStartedActivity removes the intent it returns, so null on the second call proves
        // that one tap started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Wi-Fi on but not yet joined: the app waits 10 s for the phone to join, then times out.
        Context app = RuntimeEnvironment.getApplication();
        // Clears the active network while Wi-Fi stays enabled, so the phone is on Wi-Fi but has
        // joined nothing; connectCode moves the clock 10 s so the app's wait runs out.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(3, connectCode());

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertEquals(-3, connectCode());
        // Clears the dialogs already shown, so the check below sees only the one this tap opens.
        ShadowDialog.reset();
        home.findViewById(R.id.rl_add_device).performClick();
        // A single idle is enough here: the dialog is already showing once the main looper has
        // run.
        CameraTestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectWifiDialog);

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With Wi-Fi and both location providers off, the tap shows a SingleBtnDialog with the
        // connection_3 text instead of the Wi-Fi dialog.
        assertEquals(-4, connectCode());
        home.findViewById(R.id.rl_add_device).performClick();
        CameraTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SingleBtnDialog);
        assertEquals(home.getString(R.string.connection_3), ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
    }

    /** A caller's listener on the Wi-Fi dialog's right button runs, and the settings still open. */
    @Test
    public void wifiDialogRunsRightListener() {
        // No camera and no phone setup: the dialog is built directly on a fresh activity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> ran = new CopyOnWriteArrayList<>();
        ConnectWifiDialog dialog = new ConnectWifiDialog(home).setPositiveClickListener("OK", () -> ran.add(1));
        dialog.show();
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals(1, ran.size());
        // The caller's listener runs in addition to the built-in settings action, not in place of
        // it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /** A pager may mark the connected page visible before its view exists; onResume shows it later. */
    @Test
    public void connectedPageVisibleBeforeItsView() {
        // Passes if no exception is thrown when the page is marked visible before it has a view.
        new ConnectedFragment().setUserVisibleHint(true);
    }

    @Test
    public void connectedPageShowsWifiNameAndState() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DVR-STANDIN");
        // Set before connect; CameraTestSupport.connect leaves the connection info as it is, so
        // the connected page and the home page read this SSID.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        cam = CameraTestSupport.startCamera(CameraStandIn.Mode.MSTAR, tmp.getRoot());
        MainActivity home = CameraTestSupport.connect().get();
        String online = home.getString(R.string.recorder_online);
        assertEquals("DVR-STANDIN", text(home, R.id.tv_title));
        assertEquals("DVR-STANDIN", text(home, R.id.tv_wifi_name));
        assertEquals(online, text(home, R.id.tv_connect_state));

        // Back from the connected page: ll_online leaves the view tree, so findViewById returns
        // null, while the Wi-Fi name and the online state stay on the home page.
        home.findViewById(R.id.iv_back).performClick();
        CameraTestSupport.idle();
        assertTrue(home.findViewById(R.id.rl_add_device).isShown());
        assertNull(home.findViewById(R.id.ll_online));
        assertEquals("DVR-STANDIN", text(home, R.id.tv_wifi_name));
        assertEquals(online, text(home, R.id.tv_recorder_state));
    }

    @Test
    public void lostConnectionLeadsHome() throws Exception {
        cam = CameraTestSupport.startCamera(CameraStandIn.Mode.NOVATEK, tmp.getRoot());
        ActivityController<MainActivity> home = CameraTestSupport.connect();
        home.get().findViewById(R.id.ll_online).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Robolectric records a started activity rather than launching it, so the preview screen
        // is built by hand from the recorded intent.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        CameraTestSupport.idle();
        // Clears the connect flow's dialogs, so the loop below waits only for one raised after the
        // camera stops.
        ShadowDialog.reset();

        cam.stop();
        cam = null;
        // the heartbeat beats every 3 s of the Robolectric clock; the second missed beat drops the link
        long end = System.currentTimeMillis() + 20000;
        // Each pass moves the Robolectric clock 500 ms and sleeps 50 ms of real time for the
        // heartbeat thread; two missed 3 s beats need about 6 s of Robolectric time, about 12
        // passes.
        while (!(ShadowDialog.getLatestDialog() instanceof SingleBtnDialog)) {
            assertTrue("no lost-connection dialog", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(preview.getString(R.string.lost_connection), ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        // The single button sends the user to MainActivity; the intent is read from the preview
        // screen.
        dialog.findViewById(R.id.btn_single).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming home makes it show the state it returns to: the add-device row and
        // recorder_offline.
        home.pause().resume();
        assertTrue(home.get().findViewById(R.id.rl_add_device).isShown());
        assertEquals(home.get().getString(R.string.recorder_offline), text(home.get(), R.id.tv_recorder_state));
    }

    @Test
    public void aRestartedHeartbeatDropsTheLinkAgainOnItsSecondMissedBeat() throws Exception {
        CameraTestSupport.phoneOnCameraWifi();
        DeviceConnectManager manager = DeviceConnectManager.getInstance();
        // Built directly rather than through connect, so the same instance can be started twice.
        HeartBeatTask heartbeat = new NovateHeartBeatTask();
        try {
            // no camera answers: each run of the heartbeat ends on its second missed beat
            for (int run = 0; run < 2; run++) {
                // Set before each start so there is a link to drop; the second run shows that a
                // task started again still drops it.
                manager.isConnected = true;
                heartbeat.start();
                long end = System.currentTimeMillis() + 20000;
                while (manager.isConnected) {
                    assertTrue("link not dropped", System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(50);
                }
            }
        } finally {
            // Stops the task even when an assertion fails, so its thread does not go on beating
            // into later tests.
            heartbeat.stop();
        }
    }

    /** The result code DeviceConnectManager reports for the phone's current state. */
    private static int connectCode() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Collects the codes the callback receives from the connect call below; only the first is
        // returned.
        DeviceConnectManager.getInstance().setmConnectDeviceCallBack(codes::add);
        DeviceConnectManager.getInstance().connect();
        // A phone that has not joined a Wi-Fi network is given 10 s to do so.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        CameraTestSupport.waitFor(() -> !codes.isEmpty(), 10000);
        return codes.get(0);
    }

    private static String text(MainActivity activity, int id) {
        // Throws a NullPointerException if the id is not in the current view tree.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
