/*
 * Drives the firmware flows through real activities under Robolectric. Each test starts a camera
 * over a new temporary folder, publishes files or a build on the update server started before it,
 * and connects from MainActivity before clicking through to UpdateCenterActivity or
 * DeviceUpgradeActivity. openUpdateCenter and openDeviceUpgrade build each next screen from the
 * intent the previous one recorded. checkServer and upgradeAndGoHome answer the latest dialog
 * through button, and image writes the firmware files. The camera and server are both stopped
 * after every test.
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.camera.DeviceSettingActivity;
import com.mitetra.wificonnect.dvr.camera.DeviceUpgradeActivity;
import com.mitetra.wificonnect.dvr.camera.UpdateCenterActivity;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;
import standin.UpdateServerStandIn;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.dialogText;
import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update center (connected page) and the device upgrade (settings), against the stand-in
 * camera and the stand-in update server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
    /** The stand-in Novatek camera's version string up to its build (field 7). */
    static final String NOVATEK_LINE = "NVT;DVR;novatek;WIFI;V1;STANDIN;NT96660;";

    /**
     * Cameras get new subfolders while images are written at the root, so firmware files stay out
     * of the camera's own folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    CameraStandIn cam;
    UpdateServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // A dvr.server.url already given from outside is kept, and the local address on port 18850
        // is used only when none is set; this happens before the server is started.
        System.setProperty("dvr.server.url", System.getProperty("dvr.server.url", "http://127.0.0.1:18850"));
        server = UpdateServerStandIn.start();
    }

    @After
    public void stop() {
        CameraTestSupport.disconnect(cam);
        server.stop();
    }

    @Test
    public void updateCenterUpdatesMstarCamera() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.MSTAR, tmp.newFolder());
        // Model STANDIN is published with a DB date and images tagged DB, DVR=1 and RD=2; each
        // image's first line names what it carries.
        server.publishUpdate("STANDIN", "02/02/2025", image("db.bin", "DB=02/02/2025"),
                "1", image("dvr.bin", "DVR=1"), "2", image("rd.bin", "RD=2"));
        ActivityController<MainActivity> home = CameraTestSupport.connect();
        UpdateCenterActivity center = openUpdateCenter(home);
        TextView update = center.findViewById(R.id.tv_update);
        // The version texts are read only after the update button becomes enabled, waiting up to
        // 10 s.
        waitFor(update::isEnabled, 10000);
        assertEquals(center.getString(R.string.device_version_format, "1.1", "01/01/2024"), text(center, R.id.tv_current_version));
        assertEquals(center.getString(R.string.server_version_format, "1.2", "02/02/2025"), text(center, R.id.tv_server_version));

        // DB and RD differ from the camera: all three files are downloaded, the two differing sent.
        // What an earlier download left in the model's folder goes first.
        File stale = new File(DvrModule.getOtaPath(), "STANDIN/old.bin");
        // The stale file sits in the model's folder under the OTA path and must be gone once the
        // update completes.
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1});
        // The confirmation dialog is answered with its negative button, which here is what starts
        // the update.
        update.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Allows up to 30 s for the button to show the completion text; then the progress image
        // and a single download of dvr.bin are checked.
        waitFor(() -> center.getString(R.string.upgrade_complete).equals(update.getText().toString()), 30000);
        assertEquals(R.drawable.bg_update_15, shadowOf(center.findViewById(R.id.iv_update_progress).getBackground()).getCreatedFromResId());
        assertEquals(1, server.downloads("dvr.bin"));
        assertFalse(stale.exists());
        // Asked directly from the camera, the reply must hold the new RD line and the DB date,
        // showing the differing files were sent. The reply doubles as the failure message.
        String reply = CameraCommand.sendRequest(CameraCommand.commandFwVersionInfoUrl());
        assertTrue(reply, reply.contains("Firmware.Version.DVR.RD=1.2\n") && reply.contains("Firmware.Version.DB=02/02/2025"));
        // Running everything posted on the main looper within 3.5 s should leave the activity
        // finishing.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(center.isFinishing());

        // The camera now has the server's versions: nothing to update.
        UpdateCenterActivity again = openUpdateCenter(home);
        // The wait also needs the current version to contain 1.2, so it passes only once the
        // camera's new versions are shown, not on an early enable.
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_update)).isEnabled()
                && text(again, R.id.tv_current_version).contains("1.2"), 10000);
        again.findViewById(R.id.tv_update).performClick();
        CameraTestSupport.idle();
        // With equal versions, a click only shows the no_update toast.
        assertEquals(again.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCenterOpensOnNovatek() throws Exception {
        // Nothing is published for this camera: the center must stay open with its update button
        // disabled.
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.newFolder());
        UpdateCenterActivity center = openUpdateCenter(CameraTestSupport.connect());
        CameraTestSupport.idle();
        assertFalse(center.isFinishing());
        assertFalse(center.findViewById(R.id.tv_update).isEnabled());
    }

    @Test
    public void deviceUpgradeNovatek() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.newFolder());
        // The offered build is NOVATEK_LINE plus the build date and one more field. The image's
        // first line, 20250101, is what the camera reports after the upgrade.
        server.publishBuild(NOVATEK_LINE + "20250101;02:00:00:00:00:01", "STANDIN", image("FW96660A.bin", "20250101"));
        ActivityController<DeviceUpgradeActivity> upgrade = openDeviceUpgrade(CameraTestSupport.connect());
        assertEquals("20240101", text(upgrade.get(), R.id.txt_version));
        checkServer(upgrade);
        upgradeAndGoHome(upgrade, "20250101");
        assertEquals("20250101", cam.getFirmwareVersion());
    }

    @Test
    public void deviceUpgradeMstar() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.MSTAR, tmp.newFolder());
        // The same Novatek-format line is offered here, so the dialog shows build 20250101. The
        // image is tagged 2.0, and that tag is what the Mstar camera reports afterwards.
        server.publishBuild(NOVATEK_LINE + "20250101;02:00:00:00:00:01", "STANDIN", image("FW_MSTAR.bin", "2.0"));
        ActivityController<MainActivity> home = CameraTestSupport.connect();
        // An Mstar camera stores no version string; the one kept from an earlier connection is sent.
        SpUtils.putString("camera_version_current", NOVATEK_LINE + "20240101;02:00:00:00:00:01");
        ActivityController<DeviceUpgradeActivity> upgrade = openDeviceUpgrade(home);
        checkServer(upgrade);
        upgradeAndGoHome(upgrade, "20250101");
        assertEquals("2.0", cam.getFirmwareVersion());
        // The downloaded image stays in the model's folder under the OTA path after the upload.
        assertTrue(new File(DvrModule.getOtaPath(), "STANDIN/FW_MSTAR.bin").isFile());
    }

    File image(String name, String tag) throws Exception {
        return image(tmp.getRoot(), name, tag);
    }

    /** A firmware image whose first line names what it installs, padded to 64 KB. */
    static File image(File dir, String name, String tag) throws Exception {
        // The tag and a newline are written as ASCII at the front, and the rest of the 65536 bytes
        // is left as the array was created.
        File file = new File(dir, name);
        byte[] data = new byte[64 * 1024];
        byte[] head = (tag + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, data, 0, head.length);
        Files.write(file.toPath(), data);
        return file;
    }

    static UpdateCenterActivity openUpdateCenter(ActivityController<MainActivity> home) {
        home.get().findViewById(R.id.ll_update_center).performClick();
        // The click only records a start intent; the activity is then built from that intent and
        // run through setup, so it comes back resumed.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateCenterActivity.class, intent).setup().get();
    }

    /** Connected page → settings → "device upgrade". */
    static ActivityController<DeviceUpgradeActivity> openDeviceUpgrade(ActivityController<MainActivity> home) {
        home.get().findViewById(R.id.iv_setting).performClick();
        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The entry is found by its title text, and its parent row takes the click, so the first
        // match must be the title view inside that row.
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.title_upgrade), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        return Robolectric.buildActivity(DeviceUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    /** "Check for updates" → go online (Wi-Fi settings) → back: the server is asked. */
    static void checkServer(ActivityController<DeviceUpgradeActivity> upgrade) throws Exception {
        upgrade.get().findViewById(R.id.layout_upgrade).performClick();
        // The dialog's right button is expected to open the Wi-Fi settings action instead of
        // querying the server directly.
        button(R.id.btn_right);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(upgrade.get()).getNextStartedActivity().getAction());
        // Pausing, stopping and then restarting and resuming the activity stands for returning
        // from Wi-Fi settings, after which the server is expected to be asked.
        upgrade.pause().stop().restart().start().resume();
    }

    /** Accepts the offered build; once uploaded, confirms and checks the app goes home. */
    static void upgradeAndGoHome(ActivityController<DeviceUpgradeActivity> upgrade, String build) throws Exception {
        Activity a = upgrade.get();
        // Waits up to 10 s for the latest dialog to offer the given build; after it is accepted,
        // the upload has up to 30 s to report success.
        waitFor(() -> a.getString(R.string.firmware_latest, build).equals(dialogText()), 10000);
        button(R.id.btn_right);
        waitFor(() -> a.getString(R.string.upgrading_suc).equals(dialogText()), 30000);
        button(R.id.btn_single);
        // Confirming the success dialog must start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static void button(int id) {
        // Always acts on the most recent dialog, then idles so the click's effects have run before
        // the caller checks them.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        CameraTestSupport.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
