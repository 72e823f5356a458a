/*
 * Runs every test twice through ParameterizedRobolectricTestRunner, once per camera mode from
 * modes(), and drives DeviceSettingActivity and the screens it starts against a CameraStandIn
 * camera whose files live in the test's TemporaryFolder. The @Before step makes the shadow
 * WifiManager report the camera's SSID, connects, waits for the setting view model to finish
 * loading, taps the settings icon and builds the activity from the intent that tap started. Later
 * screens are opened the same way with next(). key() and valueRows() hold the differences between
 * the two modes. Each assertion compares what a screen shows with what the camera stores.
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavex.libcommon.utils.FileUtils;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.DeviceInfoActivity;
import com.mitetra.wificonnect.dvr.camera.DeviceSettingActivity;
import com.mitetra.wificonnect.dvr.camera.DeviceSubSettingActivity;
import com.mitetra.wificonnect.dvr.camera.WifiNameSettingActivity;
import com.mitetra.wificonnect.dvr.camera.WifiPwdSettingActivity;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.dialogText;
import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera settings jobs, on a Novatek and an Mstar stand-in camera: DeviceSettingActivity opened
 * from the connected page's settings icon.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingsJobsTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> modes() {
        // The name pattern labels each run with its Mode, so a failure shows which camera it came
        // from.
        return Arrays.asList(new Object[]{Mode.NOVATEK}, new Object[]{Mode.MSTAR});
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Mode mode;
    /**
     * Application context used for string lookups and the Wi-Fi system service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private CameraStandIn cam;
    /**
     * Reused across a test; pickingAValue pauses and restarts it around each sub-screen.
     */
    private ActivityController<DeviceSettingActivity> settings;

    public SettingsJobsTest(Mode mode) {
        this.mode = mode;
    }

    @Before
    public void openSettings() throws Exception {
        // The camera uses the temp root as its card, which is where recording() puts files.
        cam = CameraTestSupport.startCamera(mode, tmp.getRoot());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.getWifiName());
        // The app reads the current SSID from WifiManager, so it must match the camera's name for
        // the app to treat the phone as on the camera's network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ActivityController<MainActivity> home = CameraTestSupport.connect();
        // Waits up to 15 s for the setting view model's init flag to become TRUE; opening settings
        // earlier would show empty rows.
        waitFor(() -> Boolean.TRUE.equals(CameraFactory.getInstance().getSettingVM(home.get())
                .observeInitDataSource().getValue()), 15000);
        home.get().findViewById(R.id.iv_setting).performClick();
        // Robolectric does not start the settings activity on click; it is built from the intent
        // the click recorded.
        settings = Robolectric.buildActivity(DeviceSettingActivity.class, next(home.get())).setup();
        // A non-empty G-sensor row shows that the settings page has loaded the camera's values.
        waitFor(() -> !text(R.id.tv_gsensor).isEmpty(), 5000);
    }

    @After
    public void close() {
        CameraTestSupport.disconnect(cam);
    }

    private boolean novatek() {
        return mode == Mode.NOVATEK;
    }

    /** Camera key of a setting: the Novatek command or the Mstar property. */
    private String key(String novatek, String mstar) {
        // Example: key("2003", "VideoClipTime") is "2003" on Novatek and "VideoClipTime" on Mstar.
        return novatek() ? novatek : mstar;
    }

    private static Intent next(Activity from) {
        // Reads the next intent Robolectric recorded as started from this activity.
        return shadowOf(from).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) settings.get().findViewById(id)).isChecked();
    }

    /** Taps the settings row whose label is {@code label}. */
    private void tapRow(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views showing the label text; the first match's parent is the clickable row.
        activity.getWindow().getDecorView().findViewsWithText(found, app.getString(label), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    private static Dialog confirm(int button) {
        // Clicks the given button on the dialog shown most recently and returns that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /** Camera key, option position and the text the settings row then shows, of each value row. */
    private List<Object[]> valueRows() {
        // Each row holds: row view id, camera key, list position to tap, value the camera should
        // then hold, and text the row should then show.
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{R.id.tv_cycle_record, key("2003", "VideoClipTime"), 1, key("2", "3MIN"),
                app.getString(novatek() ? R.string.recordmode_3min : R.string.min3)});
        // Mstar's list has the 720p entry at position 2, Novatek's at 1, and Mstar shows the raw
        // "720P30" rather than a string resource.
        rows.add(new Object[]{R.id.tv_record_quality, key("2002", "Videores"), novatek() ? 1 : 2, key("14", "720P30fps"),
                novatek() ? app.getString(R.string.record_size_720) : "720P30"});
        rows.add(new Object[]{R.id.tv_gsensor, key("2011", "GSensor"), 3, key("3", "HIGH"),
                app.getString(novatek() ? R.string.setting_gsensor_high : R.string.high)});
        // Only Novatek has a volume row; its value and shown text are both "2".
        if (novatek()) rows.add(new Object[]{R.id.tv_volume, "8032", 2, "2", "2"});
        return rows;
    }

    @Test
    public void everyRowShowsTheCameraValue() {
        assertEquals(cam.getWifiName(), text(R.id.tv_wifi_name));
        // All three switches start on for both cameras.
        assertTrue(checked(R.id.iv_audio_switch) && checked(R.id.iv_time_flag) && checked(R.id.dvr_cb_voice));
        if (novatek()) {
            assertEquals(app.getString(R.string.recordmode_1min), text(R.id.tv_cycle_record));
            assertEquals(app.getString(R.string.record_size_1080), text(R.id.tv_record_quality));
            assertEquals(app.getString(R.string.setting_gsensor_medium), text(R.id.tv_gsensor));
            assertEquals("1", text(R.id.tv_volume));
            // no parking or time-lapse setting on this camera: the rows are not offered
            assertEquals(View.GONE, settings.get().findViewById(R.id.ll_parking).getVisibility());
            assertEquals(View.GONE, settings.get().findViewById(R.id.ll_timelapse).getVisibility());
        } else {
            assertEquals(app.getString(R.string.min1), text(R.id.tv_cycle_record));
            assertEquals("1080P30", text(R.id.tv_record_quality));
            assertEquals(app.getString(R.string.middle), text(R.id.tv_gsensor));
            assertEquals(View.GONE, settings.get().findViewById(R.id.dvr_ll_volume).getVisibility());
            assertTrue(!checked(R.id.iv_parking) && !checked(R.id.iv_timelapse));
        }
    }

    @Test
    public void pickingAValueSetsTheCameraAndMovesTheTick() throws Exception {
        for (Object[] row : valueRows()) {
            int id = (Integer) row[0];
            int position = (Integer) row[2];
            ((View) settings.get().findViewById(id).getParent()).performClick();
            // Settings is paused and stopped, as it would be when the sub-screen covers it.
            settings.pause().stop();
            ActivityController<DeviceSubSettingActivity> sub =
                    Robolectric.buildActivity(DeviceSubSettingActivity.class, next(settings.get())).setup();
            RecyclerView list = sub.get().findViewById(R.id.list_view);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Exactly one tick, at the tapped position, is the sign the camera accepted the value.
            waitFor(() -> ticked(list).equals(Arrays.asList(position)), 5000);
            assertEquals(row[3], cam.getSetting((String) row[1]));
            sub.pause().stop().destroy();
            // The row text is checked only after settings is restarted and resumed, which is when
            // the page has to show the new value.
            settings.restart().resume();
            assertEquals(row[4], text(id));
        }
    }

    /**
     * Collects positions whose tick is visible; positions with no laid-out holder are skipped
     * rather than counted.
     */
    private static List<Integer> ticked(RecyclerView list) {
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) ticked.add(i);
        }
        return ticked;
    }

    @Test
    public void switchesFlipTheCameraValueAndARefusalRollsBack() throws Exception {
        // Ids and camera keys are kept in parallel lists; Mstar adds parking and time-lapse, which
        // Novatek lacks.
        List<int[]> ids = new ArrayList<>(Arrays.asList(new int[]{R.id.iv_audio_switch}, new int[]{R.id.iv_time_flag},
                new int[]{R.id.dvr_cb_voice}));
        List<String> keys = new ArrayList<>(Arrays.asList(key("2007", "SoundRecord"), key("2008", "TimeStamp"),
                key("8031", "Beep")));
        if (!novatek()) {
            ids.addAll(Arrays.asList(new int[]{R.id.iv_parking}, new int[]{R.id.iv_timelapse}));
            keys.addAll(Arrays.asList("ParkingMonitor", "Timelapse"));
        }
        for (int i = 0; i < ids.size(); i++) {
            CompoundButton button = settings.get().findViewById(ids.get(i)[0]);
            String key = keys.get(i);
            boolean was = button.isChecked();
            button.performClick();
            // Expected value after the flip, e.g. a switch that was on must read "0" on Novatek or
            // "OFF" on Mstar.
            waitFor(() -> (was ? key("0", "OFF") : key("1", "ON")).equals(cam.getSetting(key)), 5000);
            // The switch must show the new state once the camera holds it.
            assertEquals(!was, button.isChecked());
        }
        // the camera refuses changes while it records: the switch goes back
        cam.setRecording(true);
        CompoundButton audio = settings.get().findViewById(R.id.iv_audio_switch);
        String before = cam.getSetting(keys.get(0));
        boolean was = audio.isChecked();
        audio.performClick();
        // The switch must return to its old state, and the camera value must stay as it was.
        waitFor(() -> audio.isChecked() == was, 5000);
        assertEquals(before, cam.getSetting(keys.get(0)));
    }

    @Test
    public void renamingTheWifiAndChangingItsPasswordSetTheCameraAndGoHome() throws Exception {
        tapRow(settings.get(), R.string.title_wifi_name);
        Activity name = Robolectric.buildActivity(WifiNameSettingActivity.class, next(settings.get())).setup().get();
        // the current name, as the screen is filled with it, is refused
        name.findViewById(R.id.toolbar_right).performClick();
        assertEquals(app.getString(R.string.wifi_name_same), dialogText());
        confirm(R.id.btn_single);
        ((EditText) name.findViewById(R.id.edt_name)).setText("DVR-CAR2");
        name.findViewById(R.id.toolbar_right).performClick();
        // The right button confirms the rename on the confirmation dialog.
        confirm(R.id.btn_right);
        waitFor(() -> app.getString(R.string.reconnect_new_name).equals(dialogText()), 5000);
        confirm(R.id.btn_single);
        // After the reconnect notice the app returns to MainActivity.
        assertEquals(MainActivity.class.getName(), next(name).getComponent().getClassName());
        assertEquals("DVR-CAR2", cam.getWifiName());

        tapRow(settings.get(), R.string.title_wifi_password);
        Activity pwd = Robolectric.buildActivity(WifiPwdSettingActivity.class, next(settings.get())).setup().get();
        // Three submissions: a mismatched pair, a 7-character password below the length rule, and
        // a valid one that reaches the confirm dialog.
        assertEquals(app.getString(R.string.password_and_confirm_password_not_same), submitPassword(pwd, "abc12345", "abc12346"));
        assertEquals(app.getString(R.string.create_password_815_characters), submitPassword(pwd, "abc1234", "abc1234"));
        assertEquals(app.getString(R.string.change_wifi_password_confirm), submitPassword(pwd, "Car2Pass9", "Car2Pass9"));
        confirm(R.id.btn_right);
        waitFor(() -> app.getString(R.string.reconnect_new_password).equals(dialogText()), 5000);
        confirm(R.id.btn_single);
        assertEquals(MainActivity.class.getName(), next(pwd).getComponent().getClassName());
        assertEquals("Car2Pass9", cam.getWifiPassword());

        // A camera that no longer answers keeps the old password, and the screen says so.
        cam.stop();
        assertEquals(app.getString(R.string.change_wifi_password_confirm), submitPassword(pwd, "Car3Pass9", "Car3Pass9"));
        confirm(R.id.btn_right);
        waitFor(() -> app.getString(R.string.setting_fail).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The stored device password stays at the last one the camera accepted.
        assertEquals("Car2Pass9", SpUtils.getString("DEVICE_PWD", ""));
    }

    /** Enters the password twice, taps OK and returns the message shown. */
    static String submitPassword(Activity pwd, String password, String confirm) {
        ((EditText) pwd.findViewById(R.id.newPsw_edt)).setText(password);
        ((EditText) pwd.findViewById(R.id.confirmPwd_edt)).setText(confirm);
        pwd.findViewById(R.id.toolbar_right).performClick();
        // Runs queued main-thread work so the dialog the click posts is shown before its text is
        // read.
        ShadowLooper.idleMainLooper();
        return dialogText();
    }

    /** A recording of {@code mb} MiB on the camera's card (sparse, so cheap to make). */
    private void recording(int mb) throws Exception {
        // Novatek keeps recordings under MOVIE/, Mstar under Normal/F/ with an F suffix on the
        // name.
        File file = new File(tmp.getRoot(), key("MOVIE/2024_0101_120000_001.MP4", "Normal/F/2024_0101_120000_001F.MP4"));
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength makes a sparse file; the long literal keeps the product from overflowing
            // int, e.g. 64 * 1048576 = 67,108,864 bytes.
            out.setLength(mb * 1048576L);
        }
    }

    @Test
    public void deviceInfoShowsFirmwareAndSpaceFromTheCamera() throws Exception {
        recording(64);
        tapRow(settings.get(), R.string.lbl_device_info);
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, next(settings.get())).setup().get();
        TextView free = info.findViewById(R.id.space_tv);
        // Free space is filled in asynchronously; a non-empty text means the reply arrived.
        waitFor(() -> free.getText().length() > 0, 5000);
        assertEquals(cam.getFirmwareVersion(), ((TextView) info.findViewById(R.id.fw_version_tv)).getText().toString());
        // Free space must equal a 32 GiB card minus the 64 MiB recording: 34,359,738,368 −
        // 67,108,864 = 34,292,629,504 bytes, formatted the way the app formats it.
        assertEquals(FileUtils.getFormatSize((32L << 30) - (64L << 20)), free.getText().toString());
        assertEquals(FileUtils.getFormatSize(32L << 30), ((TextView) info.findViewById(R.id.total_space_tv)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_total_space).getVisibility());
    }

    @Test
    public void formatEmptiesTheCardAndResetRestoresDefaultsAndLeaves() throws Exception {
        recording(1);
        tapRow(settings.get(), R.string.lbl_format);
        confirm(R.id.btn_right);
        // Done when the card lists no files and DialogManager has no open dialog.
        waitFor(() -> cam.listFiles().isEmpty() && DialogManager.curDialog == null, 5000);

        String loop = key("2003", "VideoClipTime");
        String loopDefault = cam.getSetting(loop);
        // Set on the camera directly, away from its default, so the reset has something to undo.
        cam.setSetting(loop, key("3", "5MIN"));
        tapRow(settings.get(), R.string.lbl_reset);
        confirm(R.id.btn_right);
        // Reset must restore the default and also drop the app's connection.
        waitFor(() -> loopDefault.equals(cam.getSetting(loop)) && !DeviceConnectManager.getInstance().isConnected, 5000);
        // Advances the main looper 1.5 s so the home intent started after the reset has been
        // recorded.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent home = next(settings.get());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP removes the settings screens above MainActivity on the way home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A reset that fails only says so.
        cam.stop();
        tapRow(settings.get(), R.string.lbl_reset);
        confirm(R.id.btn_right);
        // Ten seconds allows for the request to the stopped camera to fail.
        waitFor(() -> app.getString(R.string.setting_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
