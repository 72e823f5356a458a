/*
 * Drives PreviewActivity through the live-preview jobs against a local camera. Each test starts
 * the camera in one of two modes under a temporary folder and puts a clip on it. It then connects
 * MainActivity, taps the connected row and builds the preview from the intent that tap starts. The
 * helpers poll between the camera's threads and Robolectric's main looper, judging the screen by
 * its record label, recording icon and loading bar.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import com.mitetra.wificonnect.dvr.CameraTestSupport;
import com.mitetra.wificonnect.dvr.MainActivity;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarCamera;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekPreviewVm;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;
import standin.CameraStandIn.SdState;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.dialogText;
import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live-preview jobs, each on PreviewActivity as the connected page opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {
    /**
     * Serves as the camera's storage root, so files written by clip() show up among the camera's
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open() unless the test has already started the camera with its own settings, such as
     * a card state or recording.
     */
    private CameraStandIn cam;
    private ActivityController<MainActivity> home;
    private ActivityController<PreviewActivity> preview;

    @Before
    public void soundsPlay() {
        // Robolectric's player decodes nothing: every sound counts as playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // The preview is closed first, while the camera still answers; leaving the preview sets
        // the camera recording, as leaveAndReopenNovatek shows.
        if (preview != null) preview.pause().stop().destroy();
        CameraTestSupport.disconnect(cam);
    }

    @Test
    public void openPreviewNovatekPlaysTheLinkTheCameraGives() throws Exception {
        PreviewActivity a = open(Mode.NOVATEK);
        assertEquals(camera() + "/live/movie.mov", a.previewVm.getUrl());
        assertTrue(recordShown(a, false));
    }

    @Test
    public void openPreviewMstarShowsTheCameraRecording() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.MSTAR, tmp.getRoot());
        // Recording starts before the screen opens, so the on state must come from the camera's
        // answer, not from a button press.
        cam.setRecording(true);
        PreviewActivity a = open(Mode.MSTAR);
        assertEquals(camera().replace("http", "rtsp") + "/liveRTSP/av1", a.previewVm.getUrl());
        waitFor(() -> recordShown(a, true), 5000);
    }

    @Test
    public void recordNovatekFollowsTheButtonAndTheCameraEvents() throws Exception {
        PreviewActivity a = open(Mode.NOVATEK);
        record(a, true);
        // Camera-side changes arrive while the screen stays open; each flip must reach both the
        // label and the icon.
        cam.setRecording(false);
        waitFor(() -> recordShown(a, false), 5000);
        cam.setRecording(true);
        waitFor(() -> recordShown(a, true), 5000);
        record(a, false);
    }

    @Test
    public void recordMstarFollowsTheButton() throws Exception {
        PreviewActivity a = open(Mode.MSTAR);
        record(a, true);
        record(a, false);
    }

    @Test
    public void snapshotNovatek() throws Exception {
        snapshot(Mode.NOVATEK, R.string.not_record_mode);
    }

    @Test
    public void snapshotNovatekWithoutANumericStatusFails() throws Exception {
        // No camera is started in this test, so this server takes the camera's port and answers
        // every path with a reply that has a Cmd but no Status.
        HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dvr.camera.port")), 0);
        camera.createContext("/", exchange -> {
            byte[] body = "<Function><Cmd>2017</Cmd></Function>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        camera.start();
        try {
            // The view model is used on its own, with no activity, and reports its outcome through
            // the returned LiveData.
            LiveData<Integer> result = new NovatekPreviewVm(RuntimeEnvironment.getApplication()).takePhoto();
            // The value is set later, not at once, so the test polls until it is present before
            // reading it.
            waitFor(() -> result.getValue() != null, 5000);
            assertEquals(-1, (int) result.getValue());
        } finally {
            camera.stop(0);
        }
    }

    @Test
    public void snapshotMstar() throws Exception {
        // The camera's 718 becomes -12, which the screen shows as a plain failure.
        snapshot(Mode.MSTAR, R.string.take_pic_fail);
        // The failed photo also turns the recording display off, since the camera had stopped
        // before it was asked.
        waitFor(() -> recordShown(preview.get(), false), 5000);
    }

    @Test
    public void switchFrontAndRearOnMstar() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.MSTAR, tmp.getRoot());
        // A clip in the rear folder, beside the front clip that open() adds for this mode.
        clip("Normal/R/2024_0101_120000_001R.MP4");
        PreviewActivity a = open(Mode.MSTAR);
        // The first tap goes to rear (CUR_CAM_ID 1), the second back to front (0).
        for (String side : new String[]{"rear", "front"}) {
            a.findViewById(R.id.pip_btn_portrait).performClick();
            // Both the re-enabled button and the gone loading bar must settle before the side is
            // checked.
            waitFor(() -> a.findViewById(R.id.pip_btn_portrait).isEnabled() && loaded(a), 10000);
            assertEquals("rear".equals(side) ? 1 : 0, MstarCamera.CUR_CAM_ID);
            // The camera's own setting is read back over Config.cgi; its reply ends in =rear or
            // =front and a newline.
            assertTrue(get("action=get&property=Camera.Preview.Source.1.Camid").endsWith("=" + side + "\n"));
        }
    }

    @Test
    public void switchOnNovatekLeavesThePreviewAsItIs() throws Exception {
        PreviewActivity a = open(Mode.NOVATEK);
        a.findViewById(R.id.pip_btn_portrait).performClick();
        // After the pending work runs, the button must still be enabled, the stream still loaded
        // and no dialog shown.
        CameraTestSupport.idle();
        assertTrue(a.findViewById(R.id.pip_btn_portrait).isEnabled());
        assertTrue(loaded(a));
        assertEquals(null, dialogText());
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        PreviewActivity a = open(Mode.NOVATEK);
        a.findViewById(R.id.right_btn).performClick();
        // Only the request is checked here; the matching configuration is then applied through the
        // controller.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        preview.configurationChange(orientation(a, Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_land).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        assertTrue(videoFillsScreen(a));
        // A tap on the video slides the landscape bar in.
        a.findViewById(R.id.live_view).performClick();
        tick(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_land).getVisibility());
        // No camera of this app records sound on request: the mic button is not offered.
        assertEquals(View.GONE, a.findViewById(R.id.mic_btn_land).getVisibility());

        // In landscape, back returns to portrait instead of closing the screen.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        preview.configurationChange(orientation(a, Configuration.ORIENTATION_PORTRAIT));
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.layout_land).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertFalse(videoFillsScreen(a));
    }

    @Test
    public void noSdCardNovatekRefusesToRecord() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.getRoot());
        // With no card, the screen warns by toast on opening and answers a record tap with a
        // dialog, without setting the camera recording.
        cam.setSdState(SdState.NONE);
        PreviewActivity a = open(Mode.NOVATEK);
        waitFor(() -> a.getString(R.string.sd_card_removed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        a.findViewById(R.id.txt_record).performClick();
        assertEquals(a.getString(R.string.sd_card_removed), dialogText());
        assertFalse(cam.isRecording());
    }

    @Test
    public void cardErrorMstarPromptsAndFormats() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.MSTAR, tmp.getRoot());
        cam.setSdState(SdState.ERROR);
        clip("Normal/F/2024_0101_120000_001F.MP4");
        // The preview is built by hand here, not through open(), so the record event can land
        // between create and start.
        home = CameraTestSupport.connect();
        home.get().findViewById(R.id.ll_online).performClick();
        // A record event from the camera waits for the main thread while the screen checks the card.
        cam.setRecording(true);
        Thread.sleep(300);
        // Only onCreate runs here; the sleeps around it let the camera's record event and the card
        // check overlap before start and resume.
        preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(home.get()).getNextStartedActivity()).create();
        Thread.sleep(1000);
        PreviewActivity a = preview.start().postCreate(null).resume().visible().get();
        waitFor(() -> a.getString(R.string.sd_card_format).equals(dialogText()), 5000);
        // The dialog's right button confirms the format; the camera's card then turns OK and the
        // app's format flag clears.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> cam.getSdState() == SdState.OK && !CameraUtils.needFormat, 5000);
    }

    @Test
    public void leaveAndReopenNovatek() throws Exception {
        open(Mode.NOVATEK).findViewById(R.id.toolbar_back).performClick();
        // The activity is then driven through pause, stop and destroy before the camera's state is
        // checked.
        preview.pause().stop().destroy();
        // Leaving the preview sets the camera recording again.
        waitFor(cam::isRecording, 5000);
        PreviewActivity b = reopen();
        // The reopened screen asks the camera, and hears its socket again.
        waitFor(() -> recordShown(b, true), 5000);
        cam.setRecording(false);
        waitFor(() -> recordShown(b, false), 5000);
    }

    @Test
    public void leaveAndReopenMstar() throws Exception {
        open(Mode.MSTAR).findViewById(R.id.toolbar_back).performClick();
        preview.pause().stop().destroy();
        waitFor(cam::isRecording, 5000);
        PreviewActivity b = reopen();
        waitFor(() -> recordShown(b, true), 5000);
    }

    /**
     * cameraError is the toast expected when the camera has stopped but the screen still shows
     * recording; the two modes report this with different strings.
     */
    private void snapshot(Mode mode, int cameraError) throws Exception {
        PreviewActivity a = open(mode);
        // With n files on the camera, the good photo makes n+1, and neither the refused photo nor
        // the failed photo adds one.
        int files = cam.listFiles().size();
        // Not recording on screen: refused without asking the camera.
        a.findViewById(R.id.snapshot_btn).performClick();
        waitFor(() -> a.getString(R.string.not_record_mode).equals(ShadowToast.getTextOfLatestToast()), 5000);
        record(a, true);
        tick(600);
        a.findViewById(R.id.snapshot_btn).performClick();
        waitFor(() -> cam.listFiles().size() == files + 1
                && a.getString(R.string.take_pic_suc).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The shutter sound reached STARTED only because @Before makes every sound playable.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mMediaPlayer).getState());
        tick(600);
        // The camera stops on its own; the screen still shows recording when the photo is asked for.
        cam.setRecording(false);
        a.findViewById(R.id.snapshot_btn).performClick();
        waitFor(() -> a.getString(cameraError).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(files + 1, cam.listFiles().size());
    }

    /**
     * A camera the test started itself is kept; otherwise one is started in the given mode. Each
     * mode gets a front clip in its own folder layout.
     */
    private PreviewActivity open(Mode mode) throws Exception {
        if (cam == null) cam = CameraTestSupport.startCamera(mode, tmp.getRoot());
        clip(mode == Mode.NOVATEK ? "MOVIE/2024_0101_120000_001.MP4" : "Normal/F/2024_0101_120000_001F.MP4");
        home = CameraTestSupport.connect();
        return reopen();
    }

    /** Opens the preview as the connected page does, and waits for the stream to load. */
    private PreviewActivity reopen() throws Exception {
        home.get().findViewById(R.id.ll_online).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity a = preview.get();
        // A gone loading bar counts as the stream having loaded, allowed up to ten seconds.
        waitFor(() -> loaded(a), 10000);
        return a;
    }

    private void record(PreviewActivity a, boolean on) throws Exception {
        a.findViewById(R.id.txt_record).performClick();
        // Checking only the camera could pass before the screen catches up, so the button must be
        // enabled again and the label and icon must match too.
        waitFor(() -> cam.isRecording() == on && a.findViewById(R.id.txt_record).isEnabled()
                && recordShown(a, on), 5000);
    }

    private static boolean loaded(PreviewActivity a) {
        return a.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE;
    }

    /**
     * On means stop_record with the icon VISIBLE; off means start_record with the icon INVISIBLE,
     * not GONE, so a GONE icon fails both checks.
     */
    private static boolean recordShown(PreviewActivity a, boolean on) {
        return a.getString(on ? R.string.stop_record : R.string.start_record)
                .equals(((TextView) a.findViewById(R.id.txt_record)).getText().toString())
                && a.findViewById(R.id.iv_recording).getVisibility() == (on ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Full screen is judged by the video container being pinned to the parent at both top and
     * bottom.
     */
    private static boolean videoFillsScreen(PreviewActivity a) {
        ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) a.findViewById(R.id.monitor_container).getLayoutParams();
        return lp.topToTop == ConstraintLayout.LayoutParams.PARENT_ID
                && lp.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID;
    }

    private static Configuration orientation(PreviewActivity a, int orientation) {
        // Copies the current configuration, so the orientation is the only difference in the
        // change given to the activity.
        Configuration c = new Configuration(a.getResources().getConfiguration());
        c.orientation = orientation;
        return c;
    }

    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void clip(String path) throws Exception {
        // FileOutputStream creates no folders, so the parent folder must already exist under the
        // camera's root; the clip is 4096 bytes of zeros.
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), path))) {
            out.write(new byte[4096]);
        }
    }

    private static String camera() {
        // The port comes from the dvr.camera.port system property, the same one the photo-status
        // test binds its server to.
        return "http://127.0.0.1:" + Integer.getInteger("dvr.camera.port");
    }

    private static String get(String query) throws Exception {
        URL url = new URL(camera() + "/cgi-bin/Config.cgi?" + query);
        // The \A delimiter makes next() return the whole reply as one token.
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
