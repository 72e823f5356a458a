package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mitetra.wificonnect.dvr.camera.DeviceFileActivity;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.ui.activity.PhotoPreviewActivity;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera-file jobs, each started from the connected page's "file download" row, on a Novatek
 * and on an Mstar stand-in camera holding files the test put there.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FilesJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The two media-read permissions the file screen asks for; tests grant them through the shadow
     * application.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};

    private final Mode mode;
    /**
     * Chooses the NOVATEK layout for the paths and for the list counts that differ by mode.
     */
    private final boolean nvt;
    /** Card files: two normal videos, an event video, a parking video (Mstar only) and a photo. */
    private final String v1;
    private final String v2;
    private final String event;
    /**
     * Only put on the card in MSTAR mode.
     */
    private final String parking = "Parking/F/FILE240302-080000-000005F.MP4";
    private final String photo;
    private CameraStandIn cam;
    private ActivityController<MainActivity> home;
    /**
     * Kept so browse can recreate the activity as on a rotation.
     */
    private ActivityController<DeviceFileActivity> filesScreen;

    public FilesJobsTest(Mode mode) {
        this.mode = mode;
        nvt = mode == Mode.NOVATEK;
        // NOVATEK names sit directly in their type folder; MSTAR names sit in an F subfolder and
        // end in F, and the paths differ only in that layout.
        v1 = nvt ? "MOVIE/2024_0301_100000_001.MP4" : "Normal/F/FILE240301-100000-000001F.MP4";
        v2 = nvt ? "MOVIE/2024_0302_090000_002.MP4" : "Normal/F/FILE240302-090000-000002F.MP4";
        event = nvt ? "RO/2024_0302_093000_003.MP4" : "Event/F/FILE240302-093000-000003F.MP4";
        photo = nvt ? "PHOTO/2024_0302_100000_004.JPG" : "PHOTO/F/IMG240302-100000-000004F.JPG";
    }

    /**
     * name {0} labels each run with its mode.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> modes() {
        return Arrays.asList(new Object[][]{{Mode.NOVATEK}, {Mode.MSTAR}});
    }

    @Before
    public void setUp() throws Exception {
        // Started before each test over a new folder, so each test's files start on an empty card.
        cam = CameraTestSupport.startCamera(mode, tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Also stops cam, which every test here has started.
        CameraTestSupport.disconnect(cam);
    }

    @Test
    public void browse() throws Exception {
        put(v1, "2024-03-01 10:00:00");
        put(v2, "2024-03-02 09:00:00");
        put(event, "2024-03-02 09:30:00");
        if (!nvt) {
            put(parking, "2024-03-02 08:00:00");
        }
        // The times become file modification times; v2 is newer than v1, so the video list shows
        // v2 first.
        put(photo, "2024-03-02 10:00:00");
        DeviceFileActivity files = open(false);
        // the system prompt is answered "allow"; the list loads
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        // open(false) left the permission ungranted; granting it on the shadow and then calling
        // the result callback with request code 1 and two zeros, PERMISSION_GRANTED, stands in for
        // the user tapping allow.
        files.onRequestPermissionsResult(1, MEDIA, new int[]{0, 0});
        RecyclerView videos = list(files, 0, "TAG_VIDEO");
        // Only the two normal videos count here; the event, parking and photo files are listed
        // elsewhere.
        waitFor(() -> data(videos).size() == 2, 10000);
        assertEquals(name(v2), data(videos).get(0).name);
        assertEquals(name(v1), data(videos).get(1).name);
        segment(files, 1);
        // Segment 1 holds only the parking video, so it has one row on MSTAR and none on NOVATEK.
        assertEquals(nvt ? 0 : 1, data(list(files, 0, "TAG_PHOTO")).size());
        segment(files, 2);
        assertEquals(name(event), data(list(files, 0, "TAG_OTHER")).get(0).name);
        // Tab 1 is the photo tab, whose fragment has the "local" tag and no segment child.
        RecyclerView photos = list(files, 1, null);
        assertEquals(name(photo), data(photos).get(0).name);
        // the photo's thumbnail comes from the camera, in place of the placeholder
        ImageView thumb = cell(photos, 0).findViewById(R.id.img);
        // Compares the drawable's resource id; once it is no longer placeholder_photo, the
        // camera's thumbnail has replaced it.
        waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_photo, 10000);
        // turning the phone keeps one list per tab
        files = filesScreen.recreate().get();
        // Two fragments in R.id.container after the rebuild shows the tabs were restored, not
        // added again alongside the old ones.
        assertEquals(2, files.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count());
        // leaving the screen takes the camera out of playback, back to recording
        files.onBackPressed();
        waitFor(cam::isRecording, 10000);
    }

    @Test
    public void download() throws Exception {
        // The returned bytes are compared with the downloaded copies below.
        byte[] one = put(v1, "2024-03-01 10:00:00");
        byte[] two = put(v2, "2024-03-02 09:00:00");
        // half of v1 is already on the phone from an interrupted download
        try (FileOutputStream out = new FileOutputStream(local(v1).getPath() + ".temp")) {
            // Writes 20000 of v1's 50000 bytes to a .temp file next to the target; the
            // byte-for-byte match below shows the finished file is complete despite this leftover.
            out.write(one, 0, 20000);
        }
        DeviceFileActivity files = open(true);
        RecyclerView videos = list(files, 0, "TAG_VIDEO");
        waitFor(() -> data(videos).size() == 2, 10000);
        files.findViewById(R.id.edit_btn).performClick();
        cell(videos, 0).performClick();
        cell(videos, 1).performClick();
        // Edit mode, select both rows, then download; confirm presses the right button of the
        // prompt.
        files.findViewById(R.id.download_btn).performClick();
        confirm();
        // Taken after confirm, when the progress dialog is the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        File local1 = local(v1);
        File local2 = local(v2);
        waitFor(() -> !progress.isShowing(), 10000);
        assertTrue(((TextView) progress.findViewById(R.id.txt_progress)).getText().toString().endsWith("(100%)"));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertArrayEquals(one, Files.readAllBytes(local1.toPath()));
        assertArrayEquals(two, Files.readAllBytes(local2.toPath()));
        // The edit bar is hidden again once the download ends.
        assertEquals(View.GONE, files.findViewById(R.id.bottom_layout).getVisibility());
        // the album lists both downloads
        home.get().findViewById(R.id.tab_album).performClick();
        CameraTestSupport.idle();
        // The album list is three fragment levels down: "album", then "video", then "TAG_VIDEO".
        RecyclerView album = home.get().getSupportFragmentManager().findFragmentByTag("album")
                .getChildFragmentManager().findFragmentByTag("video")
                .getChildFragmentManager().findFragmentByTag("TAG_VIDEO").getView().findViewById(R.id.rv);
        // The album rows' fpath values are compared with the local files' absolute paths.
        waitFor(() -> paths(album).contains(local1.getAbsolutePath()) && paths(album).contains(local2.getAbsolutePath()), 10000);
    }

    @Test
    public void delete() throws Exception {
        put(v1, "2024-03-01 10:00:00");
        put(v2, "2024-03-02 09:00:00");
        if (!nvt) {
            // Swaps the F folder for R and the F suffix for R, making an R twin of v2 with the
            // same time, so MSTAR lists three rows.
            put(v2.replace("/F/", "/R/").replace("F.", "R."), "2024-03-02 09:00:00");
        }
        DeviceFileActivity files = open(true);
        RecyclerView videos = list(files, 0, "TAG_VIDEO");
        waitFor(() -> data(videos).size() == (nvt ? 2 : 3), 10000);
        files.findViewById(R.id.edit_btn).performClick();
        // Row 0 is v2, the newer video.
        cell(videos, 0).performClick();
        files.findViewById(R.id.trash_btn).performClick();
        confirm();
        // gone from the camera (Mstar: with its rear partner) and from the screen
        waitFor(() -> data(videos).size() == 1, 10000);
        assertEquals(name(v1), data(videos).get(0).name);
        // listFiles returns paths relative to the card root, written the same way as v1.
        assertEquals(Collections.singletonList(v1), cam.listFiles());
        assertEquals(View.GONE, files.findViewById(R.id.bottom_layout).getVisibility());
        // out of edit mode, the segment bar switches lists again
        segment(files, 2);
        // The OTHER list shows, so the switch worked once edit mode ended.
        assertTrue(list(files, 0, "TAG_OTHER").isShown());
    }

    @Test
    public void selectAllCancelAndShare() throws Exception {
        put(v1, "2024-03-01 10:00:00");
        put(v2, "2024-03-02 09:00:00");
        File local = local(v2);
        // A 10-byte local copy of v2 makes its row count as downloaded, checked further down
        // through downloaded_txt.
        Files.write(local.toPath(), new byte[10]);
        DeviceFileActivity files = open(true);
        RecyclerView videos = list(files, 0, "TAG_VIDEO");
        waitFor(() -> data(videos).size() == 2, 10000);
        TextView select = files.findViewById(R.id.select_btn);
        files.findViewById(R.id.edit_btn).performClick();
        // The first tap selects every row and relabels the button deselect_all; the second tap
        // clears every check.
        select.performClick();
        assertTrue(data(videos).get(0).isCheck && data(videos).get(1).isCheck);
        assertEquals(files.getString(R.string.deselect_all), select.getText().toString());
        select.performClick();
        assertFalse(data(videos).get(0).isCheck || data(videos).get(1).isCheck);
        // nothing is selected any more: nothing is deleted
        files.findViewById(R.id.trash_btn).performClick();
        assertEquals(files.getString(R.string.want_del_video), CameraTestSupport.dialogText());
        // The single-button prompt only closes; both files stay on the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        assertEquals(2, cam.listFiles().size());
        // A second tap on edit_btn leaves edit mode and hides the bar.
        files.findViewById(R.id.edit_btn).performClick();
        assertEquals(View.GONE, files.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, cell(videos, 0).findViewById(R.id.downloaded_txt).getVisibility());

        files.findViewById(R.id.edit_btn).performClick();
        // Back in edit mode with row 0, v2, the one with a local copy, selected.
        cell(videos, 0).performClick();
        // on the camera's Wi-Fi there is no internet: the user is sent to the Wi-Fi settings
        files.findViewById(R.id.share_btn).performClick();
        confirm();
        // The prompt's right button leads to the Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(files).getNextStartedActivity().getAction());
        // on another network the downloaded copy is shared
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        // With the SSID changed, the share starts with no prompt to confirm.
        shadowOf((WifiManager) files.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        files.findViewById(R.id.share_btn).performClick();
        CameraTestSupport.idle();
        // The started intent is a chooser; the share intent sits in its EXTRA_INTENT, and its
        // EXTRA_STREAM points at the local copy.
        Intent share = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.getPath().endsWith("/video/" + name(v2)));
    }

    @Test
    public void playVideo() throws Exception {
        put(v1, "2024-03-01 10:00:00");
        put(v2, "2024-03-02 09:00:00");
        File local = local(v1);
        Files.write(local.toPath(), new byte[10]);
        DeviceFileActivity files = open(true);
        RecyclerView videos = list(files, 0, "TAG_VIDEO");
        waitFor(() -> data(videos).size() == 2, 10000);
        // v2 streams from the camera
        String url = data(videos).get(0).getDownloadPath();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // ShadowMediaPlayer plays only sources registered first; here 10000 ms long with no
        // preparation delay, shown as 00:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // tap fails unless the row opens VideoActivity, which it then builds from the recorded
        // intent.
        VideoActivity video = tap(files, videos, 0, VideoActivity.class);
        CameraTestSupport.idle();
        assertEquals("00:10", ((TextView) video.findViewById(R.id.txt_total)).getText().toString());
        IjkVideoView view = video.findViewById(R.id.video_view);
        assertTrue(view.isPlaying());
        video.findViewById(R.id.btn_playpause).performClick();
        assertFalse(view.isPlaying());
        video.findViewById(R.id.btn_playpause).performClick();
        assertTrue(view.isPlaying());
        SeekBar bar = video.findViewById(R.id.sb_video);
        // Progress 500 and the end of a drag make the player seek; after 600 ms of Robolectric
        // time the current label reads 00:05, half of the 10 s duration.
        bar.setProgress(500);
        video.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("00:05", ((TextView) video.findViewById(R.id.txt_current)).getText().toString());
        // v1, downloaded already, plays from the phone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VideoActivity copy = tap(files, videos, 1, VideoActivity.class);
        CameraTestSupport.idle();
        // 00:04 shows the local file was opened, not the camera's stream.
        assertEquals("00:04", ((TextView) copy.findViewById(R.id.txt_total)).getText().toString());
    }

    @Test
    public void viewPhoto() throws Exception {
        put(photo, "2024-03-02 10:00:00");
        // A video beside the photo lets the deletion check show exactly v1 remaining.
        put(v1, "2024-03-01 10:00:00");
        DeviceFileActivity files = open(true);
        RecyclerView photos = list(files, 1, null);
        waitFor(() -> data(photos).size() == 1, 10000);
        PhotoPreviewActivity preview = tap(files, photos, 0, PhotoPreviewActivity.class);
        TextView title = preview.findViewById(R.id.tv_name);
        // The preview's title is the row's time text.
        assertEquals(data(photos).get(0).time, title.getText().toString());
        ImageView picture = preview.findViewById(R.id.pv);
        waitFor(() -> picture.getDrawable() != null, 10000);
        preview.findViewById(R.id.tv_sync).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        // The sync button shows the sync_album toast.
        assertEquals(preview.getString(R.string.sync_album), ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.tv_delete).performClick();
        confirm();
        // Deleting the photo closes the preview, and then the photo list in the file screen
        // empties.
        waitFor(preview::isFinishing, 10000);
        assertEquals(Collections.singletonList(v1), cam.listFiles());
        waitFor(() -> data(photos).isEmpty(), 5000);
    }

    private DeviceFileActivity open(boolean granted) throws Exception {
        // With true, the permission is granted before the screen opens, so the list loads with no
        // prompt; false leaves the prompt to the test.
        if (granted) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        }
        home = CameraTestSupport.connect();
        home.get().findViewById(R.id.ll_file_download).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Built from the recorded intent so the activity gets the extras the home screen put in
        // it.
        filesScreen = Robolectric.buildActivity(DeviceFileActivity.class, intent).setup();
        return filesScreen.get();
    }

    /** The list of the video tab's segment {@code tag}, or of the photo tab ({@code tag} null). */
    private static RecyclerView list(DeviceFileActivity files, int tab, String tag) {
        ((ViewGroup) files.findViewById(R.id.layout_2)).getChildAt(tab).performClick();
        CameraTestSupport.idle();
        Fragment f = files.getSupportFragmentManager().findFragmentByTag(tab == 0 ? "device" : "local");
        if (tag != null) {
            f = f.getChildFragmentManager().findFragmentByTag(tag);
        }
        // Throws if the fragment has no view yet.
        return f.getView().findViewById(R.id.rv);
    }

    private static void segment(DeviceFileActivity files, int index) {
        // The segment buttons are children of layout_segment in the device fragment, picked by
        // index.
        ViewGroup segments = files.getSupportFragmentManager().findFragmentByTag("device").getView().findViewById(R.id.layout_segment);
        segments.getChildAt(index).performClick();
        CameraTestSupport.idle();
    }

    private static View cell(RecyclerView rv, int position) {
        // A RecyclerView that was never laid out has no rows; measuring it to 480 by 2000 and
        // laying it out creates holders for the positions that fit, and a position beyond them
        // gives a null holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row outside edit mode and opens the screen it starts. */
    private static <T extends Activity> T tap(DeviceFileActivity files, RecyclerView rv, int position, Class<T> cls) {
        cell(rv, position).performClick();
        Intent intent = shadowOf(files).getNextStartedActivity();
        // Fails if the tap opened a different screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void confirm() {
        // On these prompts the right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        CameraTestSupport.idle();
    }

    /** A file on the camera's card, dated {@code time}; returns its bytes. */
    private byte[] put(String path, String time) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[50000];
        // Seeding with the path's hash gives the same 50000 bytes for a path on every run and
        // different bytes for each path.
        new Random(path.hashCode()).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        // US locale and the default time zone; the app's list order follows these times.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime());
        return bytes;
    }

    /** Where the app keeps its copy of a camera video. */
    private static File local(String path) {
        // Creates the folder so a test can write a copy before the app has made it.
        new File(DvrModule.getVideoPath()).mkdirs();
        return new File(DvrModule.getVideoPath(), name(path));
    }

    private static String name(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static List<FileDomain> data(RecyclerView rv) {
        // A copy, so a list a check holds does not change when the adapter's data changes later.
        return new ArrayList<>(((BaseQuickAdapter<FileDomain, ?>) rv.getAdapter()).getData());
    }

    private static List<String> paths(RecyclerView rv) {
        List<String> paths = new ArrayList<>();
        for (FileDomain f : data(rv)) {
            // fpath is the path each album row points at.
            paths.add(f.fpath);
        }
        return paths;
    }
}
