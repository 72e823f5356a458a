/*
 * Tests the firmware upgrade path against a local update server from UpdateServerStandIn and a
 * Novatek camera from CameraStandIn. It also calls RequestMethods and HttpUtil directly. The
 * @Before step gives every test a fresh server, and @After disconnects the camera and stops
 * whichever server the field holds at that point. The upgrade tests follow one pattern: publish a
 * build, call checkServer on the upgrade activity, then read the dialog or toast text the app
 * shows. They then check the camera's firmware version and the server's download count. The
 * lower-level tests bind their own socket or ask for a file nobody published, to see exactly what
 * HttpUtil sends and how it treats an error reply.
 */
package com.mitetra.wificonnect.dvr;

import com.mitetra.wificonnect.dvr.camera.CameraUpdateUtil;
import com.mitetra.wificonnect.dvr.camera.DeviceUpgradeActivity;
import com.mitetra.wificonnect.dvr.data.bean.BasePageBean;
import com.mitetra.wificonnect.dvr.data.bean.CameraVersionBean;
import com.mitetra.wificonnect.dvr.data.param.GetCameraInfoParam;
import com.mitetra.wificonnect.dvr.net.RequestMethods;
import com.mitetra.wificonnect.dvr.net.httputils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;
import standin.UpdateServerStandIn;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static com.mitetra.wificonnect.dvr.FirmwareJobsTest.NOVATEK_LINE;
import static com.mitetra.wificonnect.dvr.FirmwareJobsTest.button;
import static com.mitetra.wificonnect.dvr.FirmwareJobsTest.checkServer;
import static com.mitetra.wificonnect.dvr.CameraTestSupport.dialogText;
import static com.mitetra.wificonnect.dvr.FirmwareJobsTest.image;
import static com.mitetra.wificonnect.dvr.FirmwareJobsTest.openDeviceUpgrade;
import static com.mitetra.wificonnect.dvr.FirmwareJobsTest.upgradeAndGoHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the device upgrade rests on: which server build is offered, the MD5 check of the
 * download, the reuse of a kept download, and how server requests and downloads are sent and
 * read. Novatek stand-in camera (build 20240101).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRulesTest {
    /**
     * Per-test folder that holds firmware images and, where a camera is started on a new folder,
     * that camera's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStandIn cam;
    private UpdateServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // Keeps any dvr.server.url already given to the JVM and otherwise sets the local default,
        // so later code that reads the property, such as the download URL in
        // missingFileIsAFailedDownload, gets a value.
        System.setProperty("dvr.server.url", System.getProperty("dvr.server.url", "http://127.0.0.1:18850"));
        server = UpdateServerStandIn.start();
    }

    @After
    public void stop() {
        CameraTestSupport.disconnect(cam);
        server.stop();
    }

    @Test
    public void onlyANewerBuildOfTheSameLineIsOffered() throws Exception {
        // The camera reports build 20240101 until an upgrade succeeds.
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.newFolder());
        ActivityController<DeviceUpgradeActivity> upgrade = openDeviceUpgrade(CameraTestSupport.connect());
        // Image file FW96660A.bin for build 20250101, later published under the names the server
        // is given.
        File image = image(tmp.getRoot(), "FW96660A.bin", "20250101");
        // Nothing for this model; another hardware line (field 4); the same build; an older one.
        String[] builds = {null, "NVT;DVR;novatek;WIFI;V2;STANDIN;NT96660;20250101;", NOVATEK_LINE + "20240101;",
                NOVATEK_LINE + "20231231;"};
        // Each case must end in the "already latest" dialog; the null case publishes nothing, so
        // the server has no entry at all for this model.
        for (String build : builds) {
            if (build != null) server.publishBuild(build, "STANDIN", image);
            checkServer(upgrade);
            waitFor(() -> upgrade.get().getString(R.string.firmware_latest_already).equals(dialogText()), 10000);
            // Dismisses the dialog so the next round's dialogText is the new dialog, not this one.
            button(R.id.btn_single);
        }
        // Server unreachable: network failure.
        server.stop();
        checkServer(upgrade);
        waitFor(() -> upgrade.get().getString(R.string.none_network).equals(dialogText()), 10000);
        // A new server goes back into the field so the @After stop has a running one to close.
        server = UpdateServerStandIn.start();
        // No round above may have changed the camera's firmware.
        assertEquals("20240101", cam.getFirmwareVersion());
    }

    @Test
    public void wrongMd5FailsAndAKeptDownloadIsReused() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.newFolder());
        File image = image(tmp.getRoot(), "FW96660A.bin", "20250101");
        // Published before the activity opens, with the image as it is now; the append below then
        // makes the file disagree with what was published.
        server.publishBuild(NOVATEK_LINE + "20250101;", "STANDIN", image);
        ActivityController<DeviceUpgradeActivity> upgrade = openDeviceUpgrade(CameraTestSupport.connect());

        // The file on the server no longer matches its MD5: it is dropped and nothing is sent.
        byte[] good = Files.readAllBytes(image.toPath());
        // One extra byte is enough to change the file's MD5.
        Files.write(image.toPath(), new byte[]{1}, StandardOpenOption.APPEND);
        // The build is still offered, but after the download the app shows download_fail.
        attempt(upgrade, "20250101", R.string.download_fail);
        assertFalse(new File(CameraUpdateUtil.getLocalPath()).exists());

        // A good download the camera refuses (no card) is kept ...
        Files.write(image.toPath(), good);
        // With no card the camera refuses the image even though the download passed its check.
        cam.setSdState(CameraStandIn.SdState.NONE);
        attempt(upgrade, "20250101", R.string.upgrade_fail);
        // Two downloads so far: the corrupted one and this good one.
        assertEquals(2, server.downloads("FW96660A.bin"));
        assertTrue(new File(CameraUpdateUtil.getLocalPath()).isFile());

        // ... and sent again next time without a new download.
        cam.setSdState(CameraStandIn.SdState.OK);
        // Card restored; a fresh check offers the same build again.
        checkServer(upgrade);
        upgradeAndGoHome(upgrade, "20250101");
        // Still two, so the kept file at getLocalPath was sent without a third download.
        assertEquals(2, server.downloads("FW96660A.bin"));
        assertEquals("20250101", cam.getFirmwareVersion());
    }

    /** The model in the version query may hold a reserved character and still reach the server whole. */
    @Test
    public void versionQueryIsEncoded() throws Exception {
        // The model field holds '&', which would split a query string if sent raw.
        String line = "NVT;DVR;novatek;WIFI;V1;R&D;NT96660;";
        server.publishBuild(line + "20250101;", "STANDIN", image(tmp.getRoot(), "FW96660A.bin", "20250101"));
        // One-slot array so the callback lambda can hand its result out of the async call.
        CameraVersionBean[] answer = new CameraVersionBean[1];
        RequestMethods.getCameraInfo(line + "20240101;", bean -> answer[0] = bean);
        waitFor(() -> answer[0] != null, 10000);
        // The assertion expects "ok" in the reply once the server has read the full model,
        // including the '&'.
        assertEquals("ok", answer[0].message);
    }

    /** A POST request goes out as POST with the parameter object as its JSON body. */
    @Test
    public void postSendsItsMethodAndJsonBody() throws Exception {
        // Port 0 lets the OS pick a free port; backlog 1 suffices for the single request.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Bounds both accept and the reads below at 10 s, so a request that never arrives
            // fails the test instead of hanging.
            peer.setSoTimeout(10000);
            GetCameraInfoParam param = new GetCameraInfoParam();
            param.deviceInfo = NOVATEK_LINE;
            BasePageBean[] answer = new BasePageBean[1];
            // The request runs asynchronously; the callback fills answer[0] once the hand-written
            // reply below is parsed.
            HttpUtil.getInstance().requestPost("http://127.0.0.1:" + peer.getLocalPort() + "/rest/info", param,
                    BasePageBean.class, bean -> answer[0] = bean);
            try (Socket s = peer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                // First line must name POST and the exact path.
                assertEquals("POST /rest/info HTTP/1.1", in.readLine());
                int length = 0;
                // Reads header lines until the blank line that ends the headers, keeping only
                // Content-Length.
                for (String h; !(h = in.readLine()).isEmpty(); ) {
                    // "content-length:" is 15 characters, so substring(15) is the number after the
                    // colon, e.g. " 27" trimmed to 27.
                    if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                }
                char[] body = new char[length];
                // read may return fewer characters than asked, so it loops until the declared
                // length has been read.
                for (int n = 0; n < length; ) n += in.read(body, n, length - n);
                // The body must be exactly the JSON of param with its one set field.
                assertEquals("{\"deviceInfo\":\"" + NOVATEK_LINE + "\"}", new String(body));
                // Content-Length 9 is the length of {"ret":7}; the parsed bean must carry ret 7.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\n{\"ret\":7}".getBytes(StandardCharsets.US_ASCII));
            }
            waitFor(() -> answer[0] != null, 10000);
            assertEquals(7, answer[0].ret);
        }
    }

    /** A file the server does not have is a failed download, and no error page is kept as the file. */
    @Test
    public void missingFileIsAFailedDownload() throws Exception {
        // Final file name; the download itself goes to the same path plus ".temp".
        File target = new File(tmp.getRoot(), "FW96660A.bin");
        String[] result = new String[1];
        // Nothing is published in this test, so the server has no such file.
        HttpUtil.getInstance().downloadFile(System.getProperty("dvr.server.url") + "/files/FW96660A.bin",
                target.getPath() + ".temp", new HttpUtil.DownloadCallback() {
                    @Override
                    public void onDownloadComplete(String path) {
                        result[0] = "complete";
                    }

                    @Override
                    public void onDownloadFail() {
                        result[0] = "fail";
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }
                });
        // Whichever callback runs first sets result[0]; the wait ends on either.
        waitFor(() -> result[0] != null, 10000);
        assertEquals("fail", result[0]);
        // No file under the final name may be left behind after a failed download.
        assertFalse(target.exists());
    }

    /** Checks, accepts the offered build and waits for the failure the code shows. */
    private void attempt(ActivityController<DeviceUpgradeActivity> upgrade, String build, int failure) throws Exception {
        // Clears earlier toasts so the wait below cannot pass on a previous attempt's message.
        ShadowToast.reset();
        checkServer(upgrade);
        // The offer dialog must name the expected build before it is accepted.
        waitFor(() -> upgrade.get().getString(R.string.firmware_latest, build).equals(dialogText()), 10000);
        // Accepts the offer, starting the download and the send to the camera.
        button(R.id.btn_right);
        // 30 s because this wait covers the download plus the attempt to send the image to the
        // camera.
        waitFor(() -> upgrade.get().getString(failure).equals(ShadowToast.getTextOfLatestToast()), 30000);
        // A failed attempt must leave the camera on its original build.
        assertEquals("20240101", cam.getFirmwareVersion());
    }
}
