/*
 * Checks the rules beneath the settings screens: the Wi-Fi password check in
 * WifiPwdSettingActivity; how NovatekRepository, NovatekSettingVM and MstarSettingVM turn camera
 * replies into menus, positions and values; and how SettingStaticTable maps camera text to labels.
 * Three tests start a CameraStandIn camera on the temp folder and stop it in a finally block, so
 * it stops even when an assertion fails. The last two tests bind their own listener on the port in
 * the dvr.camera.port property to send fixed replies: a space reply with an empty Free field, and
 * a reply with an empty body.
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.DeviceSubSettingActivity;
import com.mitetra.wificonnect.dvr.camera.NovatekRepository;
import com.mitetra.wificonnect.dvr.camera.WifiPwdSettingActivity;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarRepository;
import com.mitetra.wificonnect.dvr.camera.mstar.setting.MstarSettingVM;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekSettingVM;
import com.mitetra.wificonnect.dvr.data.SettingStaticTable;
import com.mitetra.wificonnect.dvr.data.bean.DeviceInfoBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static com.mitetra.wificonnect.dvr.SettingsJobsTest.submitPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the settings jobs rest on: the Wi-Fi password rule, menu parsing and value mapping. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordIs8To33AsciiLettersAndDigitsWithBothKinds() {
        // Started without a camera; only the local checks before any send are exercised here.
        Activity pwd = Robolectric.buildActivity(WifiPwdSettingActivity.class).setup().get();
        String rule = app.getString(R.string.create_password_815_characters);
        String ok = app.getString(R.string.change_wifi_password_confirm);
        // Thirty-one 'b's, so "a1" + b31 is 33 characters, the upper bound that must still pass.
        String b31 = new String(new char[31]).replace('\0', 'b');
        // An empty confirm field is reported as too short, while an empty password with a filled
        // confirm is reported as a mismatch.
        assertEquals(app.getString(R.string.new_password_insufficient_length), submitPassword(pwd, "abcd1234", ""));
        assertEquals(app.getString(R.string.password_and_confirm_password_not_same), submitPassword(pwd, "", "abcd1234"));
        String[][] cases = {{"abcd1234", ok}, {"a1" + b31, ok}, {"abc1234", rule},
                {"abcdefgh", rule}, {"12345678", rule}, {"abcd1234\u00e9", rule}, {"abcd 1234", rule}};
        for (String[] c : cases) {
            // The password is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], submitPassword(pwd, c[0], c[0]));
        }
    }

    private static List<String> keys(Map<String, String> menu) {
        // Copies keys in the map's own iteration order, which is what the order assertions
        // compare.
        return new ArrayList<>(menu.keySet());
    }

    @Test
    public void novatekMenuComesFromTheCameraBesideBuiltInTablesAndIdsMapToLabels() throws Exception {
        CameraStandIn cam = CameraStandIn.start(Mode.NOVATEK, tmp.getRoot());
        try {
            NovatekRepository repo = NovatekRepository.getInstance();
            // Menu items and current state must both load before the lookups below.
            assertTrue(repo.getMenuItems() && repo.getState());
            // The volume menu comes from the camera; an unknown id gives null.
            assertEquals(Arrays.asList("0", "1", "2"), keys(repo.getMenuItem(8032)));
            assertEquals("1", repo.getMenuItem(8031).get("1"));
            assertNull(repo.getMenuItem(9999));
            // resolution, G-sensor and loop length use the app's tables; loop length has no "off"
            assertEquals(Arrays.asList("11", "14"), keys(repo.getMenuItem(2002)));
            assertEquals(Arrays.asList("0", "1", "2", "3"), keys(repo.getMenuItem(2011)));
            assertEquals(Arrays.asList("1", "2", "3"), keys(repo.getMenuItem(2003)));
            assertEquals(app.getString(R.string.setting_gsensor_medium), repo.getCurState(2011));
            assertEquals(app.getString(R.string.record_size_1080), repo.getCurState(2002));
            NovatekSettingVM vm = new NovatekSettingVM((android.app.Application) app);
            // Position 0: the camera's current loop value is the first key, "1", in the table's
            // order 1, 2, 3.
            assertEquals(0, vm.getCurSelectedPosition(2003));
            vm.cacheSet(8032, "7");
            // "7" is not a key of the 0–2 volume menu, so no position matches, yet the cached
            // value is still returned as is.
            assertEquals(-1, vm.getCurSelectedPosition(8032));
            assertEquals("7", vm.getCurSelectedValue(8032));
            // An unknown id yields an empty string, not null.
            assertEquals("", vm.getCurSelectedValue(9999));
        } finally {
            cam.stop();
        }
    }

    @Test
    public void mstarMenuAndSwitchValuesMapFromTheCameraText() throws Exception {
        CameraStandIn cam = CameraStandIn.start(Mode.MSTAR, tmp.getRoot());
        try {
            // Lower-case "on" must still read as enabled ("1"); an empty parking value stays
            // empty.
            cam.setSetting("SoundRecord", "on");
            cam.setSetting("ParkingMonitor", "");
            assertTrue(MstarRepository.getInstance().getState());
            MstarSettingVM vm = new MstarSettingVM((android.app.Application) app);
            assertEquals("1", vm.getRecordAudio());
            assertEquals("0", vm.getOnOffTimelapse());
            assertEquals("", vm.getOnOffParking());
            // Menu 2 lists loop lengths in order; menu 3 is empty.
            assertEquals(Arrays.asList("1MIN", "3MIN", "5MIN"), keys(vm.getMenuItem(2)));
            assertTrue(vm.getMenuItem(3).isEmpty());
            // Menu 0 is resolution; the camera's 1080P30 sits at position 1.
            assertEquals(1, vm.getCurSelectedPosition(0));
            assertEquals("1080P30", vm.getCurSelectedValue(0));
        } finally {
            cam.stop();
        }
        assertEquals(app.getString(R.string.on), SettingStaticTable.getValue("ON"));
        // A trailing "fps" is dropped when the value carries a resolution; with a context, bare
        // "30fps" stays unchanged, and null maps to "".
        assertEquals("1440P30", SettingStaticTable.getValue("1440P30fps"));
        assertEquals("", SettingStaticTable.getValue(null));
        assertEquals("30fps", SettingStaticTable.getValue(app, "30fps"));
    }

    @Test
    public void aWifiNameAndPasswordReachTheNovatekCameraAsTyped() throws Exception {
        CameraStandIn cam = CameraStandIn.start(Mode.NOVATEK, tmp.getRoot());
        try {
            NovatekSettingVM vm = new NovatekSettingVM((android.app.Application) app);
            // Both values contain a space, '&' and '#', which must arrive unchanged at the camera.
            LiveData<Boolean> name = vm.setWifiName("Car Cam&2#");
            LiveData<Boolean> pwd = vm.setWifiPwd("pass 1&2#");
            waitFor(() -> name.getValue() != null && pwd.getValue() != null, 5000);
            assertTrue(name.getValue() && pwd.getValue());
            assertEquals("Car Cam&2#", cam.getWifiName());
            assertEquals("pass 1&2#", cam.getWifiPassword());
        } finally {
            cam.stop();
        }
    }

    /** A space reply without free or total space posts nothing, as an unreadable one does. */
    @Test
    public void aNovatekSpaceReplyWithoutNumbersRaisesNothing() throws Exception {
        List<Throwable> raised = new ArrayList<>();
        // Collects errors RxJava could not deliver to a subscriber, so a failure that reaches no
        // subscriber still shows up.
        RxJavaPlugins.setErrorHandler(raised::add);
        // Runs io-scheduled work on the calling thread, so the reply is handled before idle()
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dvr.camera.port")), 0);
        camera.createContext("/", exchange -> {
            // A status-0 reply whose Free element is empty and which has no total field at all.
            byte[] body = "<Function><Cmd>8105</Cmd><Status>0</Status><DVRVer>V2</DVRVer><Free></Free></Function>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        camera.start();
        // Selects a product value for CameraUtils; the finally block puts back DEFAULT and the Rx
        // hooks so later tests are unaffected.
        CameraUtils.currentProduct = CameraUtils.PRODUCT.MEI_TONG;
        try {
            LiveData<DeviceInfoBean> info = new NovatekSettingVM((android.app.Application) app).getDeviceSpace();
            CameraTestSupport.idle();
            // Neither a value nor an error may come out of this reply.
            assertNull(info.getValue());
            assertTrue(raised.isEmpty());
        } finally {
            CameraUtils.currentProduct = CameraUtils.PRODUCT.DEFAULT;
            RxJavaPlugins.reset();
            camera.stop(0);
        }
    }

    @Test
    public void anEmptyNovatekReplyIsAFailedSetAndTheTickStays() throws Exception {
        // Sets the product value the CameraFactory reads before the sub-screen is built.
        CameraFactory.PRODUCT = 2;
        // Takes the camera port itself; closing the socket at the end of the try makes accept
        // throw and ends the reply thread.
        try (ServerSocket server = new ServerSocket(Integer.getInteger("dvr.camera.port"), 50, InetAddress.getByName("127.0.0.1"))) {
            Thread replies = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        // Skips the request line and headers up to the blank line.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        }
                        // Every request gets a 200 with an empty body.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Daemon, so the loop cannot keep the JVM alive.
            replies.setDaemon(true);
            replies.start();
            // Opens the sub-setting list for id 2003 directly.
            Intent intent = new Intent(app, DeviceSubSettingActivity.class).putExtra("cmdId", 2003);
            Activity sub = Robolectric.buildActivity(DeviceSubSettingActivity.class, intent).setup().get();
            RecyclerView list = sub.findViewById(R.id.list_view);
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            waitFor(() -> app.getString(R.string.setting_fail).equals(ShadowToast.getTextOfLatestToast()), 5000);
            // After the failed set the tapped item must not be ticked.
            assertTrue(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_select).getVisibility() != View.VISIBLE);
        }
    }
}
