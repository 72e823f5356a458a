/*
 * Robolectric tests that run the local album from MainActivity's Album tab. Each test writes small
 * files with chosen modification times into the video, photo or cut folder, opens the album and
 * waits for the list adapter to fill. It then taps rows and buttons and checks the files on disk,
 * the intents started, the toasts and the player state. The static helpers are shared with
 * AlbumRulesTest. album, segments and list look fragments up by tag, so they only work after
 * openAlbum. open, cut and sharedIntent each take the next started activity from the shadow, which
 * uses up that intent.
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garsavex.libcommon.utils.AntiShakeUtil;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.ui.activity.EditResultActivity;
import com.mitetra.wificonnect.dvr.ui.activity.PhotoPreviewActivity;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;
import com.mitetra.wificonnect.dvr.ui.activity.videoedit.VideoEditActivity;
import com.mitetra.wificonnect.dvr.ui.adapter.FileListGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local album's jobs, each started from MainActivity's Album tab on files the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the counts below assume the album folders start empty, e.g. four
        // videos giving exactly six rows.
        CameraTestSupport.freshApp();
    }

    @Test
    public void albumListsDeletesAndShares() throws Exception {
        // Three videos on 03/01 and one on 03/02, so the list has two day groups of different
        // sizes.
        File a1 = file(DvrModule.getVideoPath(), "a1.mp4", "2024/03/01 10:00:00");
        File a2 = file(DvrModule.getVideoPath(), "a2.mp4", "2024/03/01 11:00:00");
        File a3 = file(DvrModule.getVideoPath(), "a3.mp4", "2024/03/01 12:00:00");
        File b1 = file(DvrModule.getVideoPath(), "b1.mp4", "2024/03/02 09:00:00");
        ActivityController<MainActivity> main = openAlbum();
        Fragment album = album(main);
        RecyclerView rv = list(main, 1);
        // Six rows are four videos plus two day headers, laid out as header 03/02, b1, header
        // 03/01, a3, a2, a1 (newest first).
        waitFor(() -> data(rv).size() == 6, 5000);
        assertEquals("2024/03/02", data(rv).get(0).time);
        assertEquals(b1.getAbsolutePath(), data(rv).get(1).fpath);

        // Delete the only video of 03/02 and one of 03/01: only the 03/02 header goes.
        album.getView().findViewById(R.id.edit_btn).performClick();
        // Position 1 is b1 and position 3 is a3, by the row layout above, so three rows remain:
        // header 03/01, a2, a1.
        click(rv, 1);
        click(rv, 3);
        album.getView().findViewById(R.id.trash_btn).performClick();
        // Confirms the delete dialog; the files are removed only after this tap.
        confirm();
        waitFor(() -> data(rv).size() == 3, 5000);
        assertFalse(b1.exists() || a3.exists());
        assertEquals("2024/03/01", data(rv).get(0).time);
        assertEquals(a2.getAbsolutePath(), data(rv).get(1).fpath);
        // After the delete the bottom action bar is hidden, which shows that edit mode has ended.
        assertEquals(View.GONE, album.getView().findViewById(R.id.bottom_layout).getVisibility());
        // The tab has nothing to go back to, and its segment bar switches lists again.
        assertFalse(album.getView().findViewById(R.id.toolbar_back).isShown());
        // Child 2 of the segment bar is the clips list (type 3), and child 0 switches back to the
        // videos.
        segments(main).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list(main, 3).isShown());
        segments(main).getChildAt(0).performClick();

        album.getView().findViewById(R.id.edit_btn).performClick();
        // With select tapped, the share carries both remaining videos, a2 and a1; a1 still
        // existing shows that sharing leaves files in place.
        album.getView().findViewById(R.id.select_btn).performClick();
        album.getView().findViewById(R.id.share_btn).performClick();
        Intent share = sharedIntent(main.get());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(a1.exists());
    }

    @Test
    public void playLocalVideo() throws Exception {
        File video = file(DvrModule.getVideoPath(), "v.mp4", "2024/03/01 10:00:00");
        // Makes ShadowMediaPlayer report a 10000 ms duration, which the total label shows as
        // "00:10".
        playable(video, 10000);
        ActivityController<MainActivity> main = openAlbum();
        RecyclerView rv = list(main, 1);
        // Two rows: one day header plus the single video at position 1.
        waitFor(() -> data(rv).size() == 2, 5000);
        VideoActivity player = open(main.get(), rv, 1, VideoActivity.class);
        IjkVideoView view = player.findViewById(R.id.video_view);
        assertTrue(view.isPlaying());
        assertEquals("00:10", text(player, R.id.txt_total));

        player.findViewById(R.id.btn_playpause).performClick();
        assertFalse(view.isPlaying());
        // 500 on the seek bar stands for half of the video: 500/1000 × 10000 ms = 5000 ms, shown
        // as "00:05".
        seek(player.findViewById(R.id.sb_video), 500);
        assertEquals(5000, view.getCurrentPosition());
        assertEquals("00:05", text(player, R.id.txt_current));

        // Saves the playing video to the MediaStore video collection and checks that the bytes
        // match.
        assertSyncedToGallery(player.findViewById(R.id.btn_sync), video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        player.findViewById(R.id.bar_right_btn).performClick();
        Intent share = sharedIntent(player);
        assertEquals("video/*", share.getType());
        // The shared stream's Uri ends in the folder and file name, "/video/v.mp4".
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/video/v.mp4"));
    }

    /** A video the player reports as empty opens and takes a seek without a crash. */
    @Test
    public void playEmptyVideo() throws Exception {
        // A zero duration makes every seek target 0 ms.
        playable(file(DvrModule.getVideoPath(), "e.mp4", "2024/03/01 10:00:00"), 0);
        ActivityController<MainActivity> main = openAlbum();
        RecyclerView rv = list(main, 1);
        waitFor(() -> data(rv).size() == 2, 5000);
        VideoActivity player = open(main.get(), rv, 1, VideoActivity.class);
        seek(player.findViewById(R.id.sb_video), 500);
        // With no length to seek into, the bar is expected back at 0 rather than at 500.
        assertEquals(0, ((SeekBar) player.findViewById(R.id.sb_video)).getProgress());
    }

    @Test
    public void viewLocalPhotos() throws Exception {
        File p1 = file(DvrModule.getPhotoPath(), "p1.jpg", "2024/03/01 10:00:00");
        File p2 = file(DvrModule.getPhotoPath(), "p2.jpg", "2024/03/01 11:00:00");
        ActivityController<MainActivity> main = openAlbum();
        // layout_2 holds the album's title tabs; child 1 switches the album to photos (list type
        // 2).
        ViewGroup titles = album(main).getView().findViewById(R.id.layout_2);
        titles.getChildAt(1).performClick();
        RecyclerView rv = list(main, 2);
        // Three rows are one header plus p2 (11:00) and p1 (10:00), newest first.
        waitFor(() -> data(rv).size() == 3, 5000);
        // Position 1 is p2, so the preview title shows its time, 11:00:00.
        PhotoPreviewActivity preview = open(main.get(), rv, 1, PhotoPreviewActivity.class);
        assertEquals("2024/03/01 11:00:00", text(preview, R.id.tv_name));

        ViewPager2 pager = preview.findViewById(R.id.viewPager);
        // Page 1 of the pager is the next photo in list order, p1, and the title follows it after
        // the looper runs.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("2024/03/01 10:00:00", text(preview, R.id.tv_name));
        assertSyncedToGallery(preview.findViewById(R.id.tv_sync), p1, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        preview.findViewById(R.id.tv_share).performClick();
        Intent share = sharedIntent(preview);
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/photo/p1.jpg"));

        // Deleting from the preview removes p1 from disk, closes the preview and drops it from the
        // album list, leaving header and p2.
        preview.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor(preview::isFinishing, 5000);
        assertFalse(p1.exists());
        assertEquals(2, data(rv).size());
        assertEquals(p2.getAbsolutePath(), data(rv).get(1).fpath);
    }

    @Test
    public void trimLocalVideo() throws Exception {
        File video = file(DvrModule.getVideoPath(), "v.mp4", "2024/03/01 10:00:00");
        playable(video, 10000);
        // The editor reads the length from metadata (10000 ms), separately from the player's
        // duration.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        byte[] samples = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        // An AVC track with eight sample bytes gives the cut something to copy, so the clip is at
        // least 8 bytes long.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), samples);
        ActivityController<MainActivity> main = openAlbum();
        RecyclerView rv = list(main, 1);
        waitFor(() -> data(rv).size() == 2, 5000);
        VideoActivity player = open(main.get(), rv, 1, VideoActivity.class);
        player.findViewById(R.id.btn_crop_video).performClick();
        // Trim closes the player; the editor is then started by hand from the intent the player
        // sent.
        assertTrue(player.isFinishing());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();

        ((SeekBar) editor.findViewById(R.id.sb_start)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.sb_end)).setProgress(6000);
        // Start 2000 ms shows as "00:02"; the range is 2000 to 6000 ms, so the clip should be 4000
        // ms long.
        assertEquals("00:02", text(editor, R.id.txt_start));
        Intent resultIntent = cut(editor);
        File clip = new File(resultIntent.getStringExtra("filePath"));
        // Clips are written into the cut folder, and the result intent carries their path as
        // "filePath".
        assertEquals(DvrModule.getCutPath(), clip.getParent());
        assertTrue(clip.length() >= samples.length);

        // Registers the clip as a 4000 ms video, the length of the 2000–6000 range.
        playable(clip, 4000);
        EditResultActivity result = Robolectric.buildActivity(EditResultActivity.class, resultIntent).setup().get();
        IjkVideoView view = result.findViewById(R.id.video_view);
        assertTrue(view.isPlaying());
        result.findViewById(R.id.btn_playpause).performClick();
        assertFalse(view.isPlaying());
        // 500/1000 × 4000 ms = 2000 ms, shown as "00:02".
        seek(result.findViewById(R.id.sb_video), 500);
        assertEquals("00:02", text(result, R.id.txt_current));
        byText(result, R.string.lbl_share).performClick();
        assertTrue(sharedIntent(result).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(clip.getName()));
        assertSyncedToGallery(byText(result, R.string.lbl_save_album), clip, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // Back from the result is "done": the editor closes and the album lists the clip.
        result.onBackPressed();
        // Hands the result screen's result code to the editor, which is then expected to finish.
        shadowOf(editor).receiveResult(resultIntent, shadowOf(result).getResultCode(), null);
        assertTrue(editor.isFinishing());
        // Pauses and resumes MainActivity before looking for the new clip in the clips list.
        main.pause().resume();
        ViewGroup segments = album(main).getChildFragmentManager().findFragmentByTag("video")
                .getView().findViewById(R.id.layout_segment);
        segments.getChildAt(2).performClick();
        RecyclerView clips = list(main, 3);
        // Two rows: the clip's day header and the clip itself.
        waitFor(() -> data(clips).size() == 2, 5000);
        assertEquals(clip.getAbsolutePath(), data(clips).get(1).fpath);
    }

    static ActivityController<MainActivity> openAlbum() {
        // setup() takes MainActivity through create, start and resume; idling after the tab tap
        // lets the album fragment be added before any lookup by tag.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_album).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static Fragment album(ActivityController<MainActivity> main) {
        // Returns null until the Album tab has been shown, so call openAlbum first.
        return main.get().getSupportFragmentManager().findFragmentByTag("album");
    }

    /** The video tab's segment bar: videos, parking, clips. */
    static ViewGroup segments(ActivityController<MainActivity> main) {
        return album(main).getChildFragmentManager().findFragmentByTag("video").getView().findViewById(R.id.layout_segment);
    }

    /** The list of one album tab: type 1 videos, 2 photos, 3 clips. */
    static RecyclerView list(ActivityController<MainActivity> main, int type) {
        Fragment album = album(main);
        // Photos live directly under the album fragment, while videos and clips are nested under
        // its "video" child; any type other than 2 or 3 gives the video list.
        Fragment list = type == 2 ? album.getChildFragmentManager().findFragmentByTag("photo")
                : album.getChildFragmentManager().findFragmentByTag("video").getChildFragmentManager()
                .findFragmentByTag(type == 3 ? "TAG_OTHER" : "TAG_VIDEO");
        return list.getView().findViewById(R.id.rv);
    }

    /**
     * Makes the folder if needed and writes the file name as its bytes, so the content is never
     * empty and the bytes differ from file to file.
     */
    static File file(String dir, String name, String time) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The time is parsed in the JVM's default time zone; the assert stops a test from going on
        // with a date that failed to set, since listing and grouping depend on it.
        assertTrue(f.setLastModified(format.parse(time).getTime()));
        return f;
    }

    static void playable(File video, int duration) {
        // Registers the path with the given duration in ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    static List<FileDomain> data(RecyclerView rv) {
        // Copies the adapter's list, so callers get a snapshot rather than the live list.
        return new ArrayList<>(((FileListGridAdapter) rv.getAdapter()).getData());
    }

    /** Taps a row, a moment after any earlier tap (rows ignore taps that come too soon). */
    static void click(RecyclerView rv, int position) {
        // Keeps advancing the main looper 500 ms at a time while AntiShakeUtil.antiShake() returns
        // true, then advances a further second before the real tap.
        while (AntiShakeUtil.antiShake()) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 480×4000 measure and layout gives view holders for every row used here; without a
        // layout findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row and starts the screen it opens, with the intent the app built. */
    static <T extends Activity> T open(Activity from, RecyclerView rv, int position, Class<T> screen) {
        click(rv, position);
        // Takes the intent the row tap started, checks its target and builds that screen from the
        // same intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View byText(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their visible text in the current language; found.get(0) throws if
        // nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void seek(SeekBar bar, int perMille) {
        // setProgress alone does not call onStopTrackingTouch, so the helper calls it to stand in
        // for a finished drag, then advances 500 ms so posted updates run.
        bar.setProgress(perMille);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps "cut" and returns the intent that opens the clip in the result screen. */
    static Intent cut(VideoEditActivity editor) throws Exception {
        // The cut's result is polled for, and the one-slot array lets the lambda store the intent
        // it found.
        editor.findViewById(R.id.btn_cut).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null, 5000);
        assertEquals(EditResultActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void confirm() {
        // Taps the right-hand button of the most recently shown dialog, then runs the main looper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The share sheet's inner intent. */
    static Intent sharedIntent(Activity activity) {
        ShadowLooper.idleMainLooper();
        // Each share is expected to be wrapped in a chooser; the intent being shared is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Taps "sync to gallery": the file's bytes land in a new gallery entry and a toast says so. */
    static void assertSyncedToGallery(View button, File file, Uri collection) throws Exception {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The test expects the new gallery entry's Uri to be the collection with id 1, and
        // collects whatever is written there.
        shadowOf(button.getContext().getContentResolver()).registerOutputStream(Uri.parse(collection + "/1"), copy);
        button.performClick();
        String done = button.getContext().getString(R.string.sync_album);
        // Waits for the sync-done toast, since the copy can finish after the click returns.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), copy.toByteArray());
    }
}
