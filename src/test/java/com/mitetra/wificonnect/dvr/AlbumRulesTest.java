/*
 * Robolectric tests of the rules the album jobs depend on. LocalFileVM's listing is checked for
 * day headers, newest-first order, separate lists per folder, exclusion of unknown files, and list
 * changes landing only on the main thread. VideoEditActivity is checked for its trim-range
 * validation, its handling of an unreadable video, and how "edit again" on the result screen
 * differs from finishing. A clip is also checked to open with share in place of trim. The file,
 * byText, cut, open and list helpers come from AlbumJobsTest, and editor() starts the editor on a
 * path passed as "filePath".
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.SeekBar;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.ui.activity.EditResultActivity;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;
import com.mitetra.wificonnect.dvr.ui.activity.videoedit.VideoEditActivity;
import com.mitetra.wificonnect.dvr.vm.LocalFileVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static com.mitetra.wificonnect.dvr.AlbumJobsTest.byText;
import static com.mitetra.wificonnect.dvr.AlbumJobsTest.file;
import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the album jobs rest on: how local files are listed, and the trim range and its outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    @Before
    public void setUp() throws Exception {
        // Each test assumes empty album folders, as the exact row counts show.
        CameraTestSupport.freshApp();
    }

    /** Each folder is listed newest first, one header per day; anything not a photo or video is left out. */
    @Test
    public void localListsGroupByDayNewestFirst() throws Exception {
        // v1 and v2 are only one second apart, but on either side of midnight, so they must land
        // under different day headers.
        File v1 = file(DvrModule.getVideoPath(), "v1.mp4", "2024/03/01 23:59:59");
        File v2 = file(DvrModule.getVideoPath(), "v2.mp4", "2024/03/02 00:00:00");
        File v3 = file(DvrModule.getVideoPath(), "v3.mp4", "2024/03/02 08:00:00");
        // A ".temp" name is neither a photo nor a video, so it is expected to be left out of every
        // list.
        file(DvrModule.getVideoPath(), "v4.mp4.temp", "2024/03/03 08:00:00");
        File p1 = file(DvrModule.getPhotoPath(), "p1.jpg", "2024/02/29 08:00:00");
        File c1 = file(DvrModule.getCutPath(), "CUT_1.mp4", "2024/03/05 08:00:00");
        LocalFileVM vm = new LocalFileVM(RuntimeEnvironment.getApplication());
        // The no-op observer keeps the LiveData observed while the test waits for the lists.
        vm.getFileList().observeForever(done -> {
        });
        // Waits on the clips list, header plus CUT_1, as the sign that loading has finished.
        waitFor(() -> vm.getOthers().size() == 2, 5000);

        List<FileDomain> videos = vm.getVideos();
        // Five rows: header 03/02, v3, v2, header 03/01, v1; the .temp file adds nothing.
        assertEquals(5, videos.size());
        assertHeader("2024/03/02", videos.get(0));
        assertEquals(v3.getAbsolutePath(), videos.get(1).fpath);
        assertEquals(v2.getAbsolutePath(), videos.get(2).fpath);
        assertHeader("2024/03/01", videos.get(3));
        assertEquals(v1.getAbsolutePath(), videos.get(4).fpath);
        // Group counts are kept per list type, and type 1 counts the two videos of 03/02.
        assertEquals(Integer.valueOf(2), vm.getGroupCountMap(1).get("2024/03/02"));
        assertFalse(videos.get(1).isPicture);
        assertTrue(vm.getPhotos().get(1).isPicture);
        assertEquals(p1.getAbsolutePath(), vm.getPhotos().get(1).fpath);
        assertHeader("2024/03/05", vm.getOthers().get(0));
        assertEquals(c1.getAbsolutePath(), vm.getOthers().get(1).fpath);
        // No parking files were made, so that list stays empty with no lone header.
        assertTrue(vm.getParkings().isEmpty());
    }

    /** A refresh reads the folders in the background but changes the lists only on the main thread. */
    @Test
    public void refreshChangesListsOnMainThread() throws Exception {
        file(DvrModule.getVideoPath(), "v1.mp4", "2024/03/01 10:00:00");
        LocalFileVM vm = new LocalFileVM(RuntimeEnvironment.getApplication());
        // Fetching getFileList starts a refresh, and its value is null until the refresh is done.
        LiveData<Boolean> done = vm.getFileList();
        // The one-second sleep gives the background read time to finish while the main looper is
        // not run; empty lists here show that the change waits for the main thread.
        Thread.sleep(1000);
        assertTrue(vm.getVideos().isEmpty());
        waitFor(() -> done.getValue() != null, 5000);
        // Once the done value is set, the list holds a header plus v1.
        assertEquals(2, vm.getVideos().size());
    }

    /** The range runs over the video's length; an end not after the start cuts nothing. */
    @Test
    public void trimNeedsEndAfterStart() throws Exception {
        File video = file(DvrModule.getVideoPath(), "v.mp4", "2024/03/01 10:00:00");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        VideoEditActivity editor = editor(video);
        SeekBar start = editor.findViewById(R.id.sb_start);
        SeekBar end = editor.findViewById(R.id.sb_end);
        // The end bar spans the metadata length, 8000 ms, and starts at the end, shown as "00:08".
        assertEquals(8000, end.getMax());
        assertEquals(8000, end.getProgress());
        assertEquals("00:08", AlbumJobsTest.text(editor, R.id.txt_end));

        start.setProgress(3000);
        // Start equal to end (3000 ms) is an empty range and must be rejected.
        end.setProgress(3000);
        editor.findViewById(R.id.btn_cut).performClick();
        CameraTestSupport.idle();
        assertEquals(editor.getString(R.string.crop_range_error), ShadowToast.getTextOfLatestToast());
        // No clip screen is started for a result when the range is rejected.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    /** A video the extractor cannot read leaves no clip behind. */
    @Test
    public void failedCutLeavesNoClip() throws Exception {
        // No extractor track is registered for bad.mp4, so the cut fails when it reads the video.
        File video = file(DvrModule.getVideoPath(), "bad.mp4", "2024/03/01 10:00:00");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        VideoEditActivity editor = editor(video);
        editor.findViewById(R.id.btn_cut).performClick();
        String failed = editor.getString(R.string.crop_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000);
        String[] clips = new File(DvrModule.getCutPath()).list();
        // The cut folder may never have been created; a null listing counts as zero clips.
        assertEquals(0, clips == null ? 0 : clips.length);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    /** "Edit again" on the result closes it without OK, and the editor stays for another cut. */
    @Test
    public void editAgainKeepsEditorOpen() throws Exception {
        File video = file(DvrModule.getVideoPath(), "v.mp4", "2024/03/01 10:00:00");
        // A one-byte track is enough for the cut to succeed.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[]{1});
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        VideoEditActivity editor = editor(video);
        Intent resultIntent = AlbumJobsTest.cut(editor);
        EditResultActivity result = Robolectric.buildActivity(EditResultActivity.class, resultIntent).setup().get();
        byText(result, R.string.lbl_edit_again).performClick();
        assertTrue(result.isFinishing());
        shadowOf(editor).receiveResult(resultIntent, shadowOf(result).getResultCode(), null);
        // "Edit again" ends the result screen with RESULT_CANCELED, and the editor is expected to
        // stay open, unlike the back path in trimLocalVideo.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
        assertFalse(editor.isFinishing());
    }

    /** A clip opens with "share" where a video has "trim": clips are not cut again. */
    @Test
    public void clipsShareInsteadOfTrim() throws Exception {
        File clip = file(DvrModule.getCutPath(), "CUT_1.mp4", "2024/03/05 08:00:00");
        ActivityController<MainActivity> main = AlbumJobsTest.openAlbum();
        // Child 2 of the segment bar opens the clips list, where CUT_1 sits at position 1 after
        // its header.
        AlbumJobsTest.segments(main).getChildAt(2).performClick();
        RecyclerView clips = AlbumJobsTest.list(main, 3);
        waitFor(() -> AlbumJobsTest.data(clips).size() == 2, 5000);
        VideoActivity player = AlbumJobsTest.open(main.get(), clips, 1, VideoActivity.class);
        player.findViewById(R.id.btn_crop_video).performClick();
        // On a clip the trim button does not close the player; it starts a share of the clip.
        assertFalse(player.isFinishing());
        assertTrue(AlbumJobsTest.sharedIntent(player).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(clip.getName()));
    }

    private static VideoEditActivity editor(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("filePath", video.getAbsolutePath());
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    private static void assertHeader(String day, FileDomain row) {
        // Header rows have itemType -99 and carry the day "yyyy/MM/dd" as their time.
        assertEquals(-99, row.itemType);
        assertEquals(day, row.time);
    }
}
