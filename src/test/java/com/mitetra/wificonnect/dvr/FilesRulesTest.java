/*
 * Checks, under Robolectric, the rules the camera-file code relies on. Each test either starts a
 * camera over the temporary folder and fills it with 1000-byte files stamped with chosen
 * modification times, or builds FileDomain objects directly. It then asserts on the resulting tab
 * lists, paths, download state, row views or listener calls. The put helper writes the files, load
 * waits for a view model's getFileList result, and names reduces a list to its file names so order
 * can be compared. The cam field is per test and is stopped after each test that started a camera.
 */
package com.mitetra.wificonnect.dvr;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.mitetra.wificonnect.dvr.camera.mstar.file.MstarFileVM;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.vm.NovatekFileVM;
import com.mitetra.wificonnect.dvr.data.bean.DownLoadInfo;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.net.DownloadManager;
import com.mitetra.wificonnect.dvr.ui.adapter.FileListVerticalAdapter;
import com.mitetra.wificonnect.dvr.ui.adapter.SelectViewModel;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.CameraStandIn;
import standin.CameraStandIn.Mode;

import static com.mitetra.wificonnect.dvr.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the camera-file jobs rest on: how each camera's listing is read, sorted and split into
 * tabs, where an interrupted download resumes, and that a file downloads once at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesRulesTest {
    /**
     * A fresh folder for each test, handed to startCamera as the camera's file root, so every put
     * path is relative to it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assigned only by tests that start a camera and otherwise left null, which is why tearDown
     * checks it before stopping.
     */
    private CameraStandIn cam;

    @After
    public void tearDown() {
        if (cam != null) {
            cam.stop();
        }
    }

    /** Numbered names sort by number, newest first, others by time; locked clips are events. */
    @Test
    public void novatekListing() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.getRoot());
        put("MOVIE/2024_0301_100000_010.MP4", "2024-03-01 10:00:00");
        // Clip 002 is newer by time than 010, yet the assertion below puts it after 010, so among
        // numbered names the number decides, higher first.
        put("MOVIE/2024_0302_100000_002.MP4", "2024-03-02 10:00:00");
        // CLIP.MP4 carries no number and is the newest by time; it is expected ahead of both
        // numbered clips.
        put("MOVIE/CLIP.MP4", "2024-03-05 10:00:00");
        // Under RO only the MP4 is expected in getOthers, while the RO JPG lands in getPhotos next
        // to the PHOTO image, ordered 013 then 012.
        put("RO/2024_0302_110000_011.MP4", "2024-03-02 11:00:00");
        put("RO/2024_0302_120000_012.JPG", "2024-03-02 12:00:00");
        put("PHOTO/2024_0303_090000_013.JPG", "2024-03-03 09:00:00");
        AbstractFileVM vm = load(new NovatekFileVM(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("CLIP.MP4", "2024_0301_100000_010.MP4", "2024_0302_100000_002.MP4"), names(vm.getVideos()));
        assertEquals(Arrays.asList("2024_0302_110000_011.MP4"), names(vm.getOthers()));
        assertEquals(Arrays.asList("2024_0303_090000_013.JPG", "2024_0302_120000_012.JPG"), names(vm.getPhotos()));
        FileDomain f = vm.getVideos().get(1);
        // The Novatek fpath is a drive-style path with backslashes, time is the modification time
        // written with slashes, and size is the 1000 bytes put writes.
        assertEquals("A:\\CARDV\\MOVIE\\2024_0301_100000_010.MP4", f.fpath);
        assertEquals("2024/03/01 10:00:00", f.time);
        assertEquals(1000, f.size);
        // Removing the /CARDV/MOVIE part from the download URL must leave exactly the base from
        // cam(), so the URL is that base plus the slash form of the card path.
        assertEquals(cam(), f.getDownloadPath().replace("/CARDV/MOVIE/2024_0301_100000_010.MP4", ""));
        // The thumbnail URL is the same file URL with a fixed query appended.
        assertTrue(f.getThumbnailUrl().endsWith("/CARDV/MOVIE/2024_0301_100000_010.MP4?custom=1&cmd=4001"));
        assertTrue(vm.getPhotos().get(0).isPicture);
    }

    /** Opening the files with no camera answering reports a failure. */
    @Test
    public void novatekInitWithoutTheCameraFails() throws Exception {
        // No camera is started here, so the init LiveData is expected to settle to false within
        // ten seconds rather than stay null.
        LiveData<Boolean> ok = new NovatekFileVM(RuntimeEnvironment.getApplication()).init();
        waitFor(() -> ok.getValue() != null, 10000);
        assertFalse(ok.getValue());
    }

    /** Each folder is read page by page, front and rear, and sorted by number, newest first. */
    @Test
    public void mstarListing() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.MSTAR, tmp.getRoot());
        // A static flag set before the Mstar list is loaded; being static, it stays true for any
        // later test in the same process.
        CameraUtils.hasSDCard = true;
        // a higher number wins over a newer time
        for (int i = 1; i <= 20; i++) {
            // Worked numbers: i=1 gives NORM-0001 at 10:29 and i=20 gives NORM-0020 at 10:10, so
            // the higher numbers are the older files.
            put(String.format(Locale.US, "Normal/F/NORM-%04d.MP4", i), String.format(Locale.US, "2024-03-01 10:%02d:00", 30 - i));
        }
        // The rear clip 0021 is the oldest by time yet is expected first with an /SD/Normal/R
        // path, so front and rear files merge into one list ordered by number.
        put("Normal/R/NORM-0021.MP4", "2024-03-01 09:00:00");
        put("Event/F/FILE240302-100000-000022F.MP4", "2024-03-02 10:00:00");
        put("Parking/F/FILE240302-110000-000023F.MP4", "2024-03-02 11:00:00");
        put("PHOTO/F/IMG240302-120000-000024F.JPG", "2024-03-02 12:00:00");
        AbstractFileVM vm = load(new MstarFileVM(RuntimeEnvironment.getApplication()));
        // 21 is the 20 front clips plus 1 rear Normal clip; the Event and Parking clips go to
        // their own tabs instead.
        assertEquals(21, vm.getVideos().size());
        assertEquals("/SD/Normal/R/NORM-0021.MP4", vm.getVideos().get(0).fpath);
        assertEquals("NORM-0020.MP4", vm.getVideos().get(1).name);
        assertEquals("NORM-0001.MP4", vm.getVideos().get(20).name);
        assertEquals(Arrays.asList("FILE240302-100000-000022F.MP4"), names(vm.getOthers()));
        assertEquals(Arrays.asList("FILE240302-110000-000023F.MP4"), names(vm.getParkings()));
        FileDomain photo = vm.getPhotos().get(0);
        assertTrue(photo.isPicture);
        assertEquals("/SD/PHOTO/F/IMG240302-120000-000024F.JPG", photo.fpath);
        // Unlike Novatek, the Mstar time keeps its dashes, and the download path is the base URL
        // followed directly by fpath.
        assertEquals("2024-03-02 12:00:00", photo.time);
        assertEquals(1000, photo.size);
        assertEquals(cam() + photo.fpath, photo.getDownloadPath());
    }

    /** A partial ".temp" copy sets where the download resumes; a finished copy means done. */
    @Test
    public void resumeOffset() throws Exception {
        // No camera is involved; only the app's video folder has to exist so the temp and finished
        // files can be written into it.
        new File(DvrModule.getVideoPath()).mkdirs();
        FileDomain video = new FileDomain();
        video.name = "2024_0301_100000_001.MP4";
        video.size = 1000;
        File temp = new File(DvrModule.getVideoPath(), video.name + ".temp");
        // 400 of 1000 bytes are written under name + ".temp". The info must point at that file,
        // give 400 as the resume offset and report the failed state.
        Files.write(temp.toPath(), new byte[400]);
        DownLoadInfo info = DownloadManager.generateDownloadInfo(video);
        assertEquals(temp.getAbsolutePath(), info.tempPath);
        assertEquals(400, info.downloadedSize);
        assertEquals(DownloadManager.STATE_FAILED, info.state);
        // With a full-size file under the plain name beside the temp, downloadedSize becomes 1000
        // and the state becomes downloaded, even though the temp file is still there.
        Files.write(new File(DvrModule.getVideoPath(), video.name).toPath(), new byte[1000]);
        info = DownloadManager.generateDownloadInfo(video);
        assertEquals(1000, info.downloadedSize);
        assertEquals(DownloadManager.STATE_DOWNLOADED, info.state);
        // A .JPG name is expected to get its save path under the photo folder rather than the
        // video folder.
        video.name = "2024_0301_100000_002.JPG";
        assertEquals(new File(DvrModule.getPhotoPath(), video.name).getAbsolutePath(), DownloadManager.generateDownloadInfo(video).savePath);
    }

    /** Asking again for a file that is still downloading starts no second task on its temp file. */
    @Test
    public void secondDownloadOfARunningFile() throws Exception {
        cam = CameraTestSupport.startCamera(Mode.NOVATEK, tmp.getRoot());
        File clip = new File(tmp.getRoot(), "MOVIE/2024_0301_100000_003.MP4");
        clip.getParentFile().mkdirs();
        // 4 << 20 bytes is 4 MiB; the second download call follows the first at once, while the
        // transfer is expected to still be running.
        Files.write(clip.toPath(), new byte[4 << 20]);
        new File(DvrModule.getVideoPath()).mkdirs();
        FileDomain video = new FileDomain();
        video.name = clip.getName();
        video.size = clip.length();
        // The URL is the camera base plus /CARDV/MOVIE/ and the clip name, matching where the clip
        // was written under the camera root.
        video.setDownloadPath(cam() + "/CARDV/MOVIE/" + clip.getName());
        DownloadManager.getInstance().download(video);
        DownloadManager.getInstance().download(video);
        DownLoadInfo info = DownloadManager.getInstance().getDownloadInfo(video);
        // Done means both that the task reference was cleared and that the state reads downloaded,
        // within 30 s. The finished file must then be exactly the clip's length.
        waitFor(() -> info.task == null && info.state == DownloadManager.STATE_DOWNLOADED, 30000);
        assertEquals(clip.length(), new File(info.savePath).length());
    }

    /** A row shows the clock of "date clock" and a time without one whole; a picture row shows no video info. */
    @Test
    public void verticalListRows() {
        FileDomain video = new FileDomain();
        // This time holds a space, so only the part after it, 10:00:00, is expected on the row;
        // "IMG_0001" has no space and is shown whole.
        video.time = "2024/03/01 10:00:00";
        video.duration = 5000;
        FileDomain photo = new FileDomain();
        photo.time = "IMG_0001";
        photo.isPicture = true;
        FileListVerticalAdapter adapter = new FileListVerticalAdapter();
        adapter.setList(Arrays.asList(video, photo));
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        rv.setAdapter(adapter);
        // A single holder is created directly and rebound for each position, so the picture bind
        // follows the video bind on the same views.
        BaseViewHolder row = adapter.onCreateViewHolder(rv, -100);
        adapter.onBindViewHolder(row, 0);
        assertEquals("10:00:00", ((TextView) row.getView(R.id.name_txt)).getText().toString());
        adapter.onBindViewHolder(row, 1);
        assertEquals("IMG_0001", ((TextView) row.getView(R.id.name_txt)).getText().toString());
        // Because the video row was bound into this holder first, the picture bind itself must
        // hide the info block.
        assertFalse(row.getView(R.id.ll_file_info).getVisibility() == View.VISIBLE);
    }

    /** A page that registers its listener again (e.g. recreated) replaces the earlier one. */
    @Test
    public void selectListenerReplacedOnReRegister() {
        SelectViewModel model = new SelectViewModel();
        List<String> calls = new ArrayList<>();
        // Both listeners use page tag 1 and position 0, and each records its own name in calls.
        model.setOnSelectListener(1, 0, listener("old", calls));
        model.setOnSelectListener(1, 0, listener("new", calls));
        model.selectItem(1, 0, true);
        // Only "new" may appear, so a second registration replaces the first rather than adding to
        // it.
        assertEquals(Arrays.asList("new"), calls);
    }

    /**
     * Both callbacks record the same name, so calls shows which listener fired but not which
     * callback.
     */
    private static SelectViewModel.OnSelectListener listener(String name, List<String> calls) {
        return new SelectViewModel.OnSelectListener() {
            @Override
            public void selectItem(int pageTag, int pos, boolean isSelect) {
                calls.add(name);
            }

            @Override
            public void allSelect(int pageTag, boolean isSelect) {
                calls.add(name);
            }
        };
    }

    /**
     * Starts the file load and polls up to 10 s for its LiveData to get a value. A false value
     * fails the test; otherwise the same view model is returned so its tab lists can be read.
     */
    private static AbstractFileVM load(AbstractFileVM vm) throws Exception {
        LiveData<Boolean> done = vm.getFileList();
        waitFor(() -> done.getValue() != null, 10000);
        assertTrue(done.getValue());
        return vm;
    }

    private void put(String path, String time) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        // Every file is 1000 bytes, which is where the listings' size of 1000 comes from. The time
        // string is parsed in the JVM's default time zone and becomes the modification time.
        Files.write(f.toPath(), new byte[1000]);
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime());
    }

    private static String cam() {
        // The port comes from the dvr.camera.port system property; if it is unset,
        // Integer.getInteger returns null and the text "null" ends up in the URL.
        return "http://127.0.0.1:" + Integer.getInteger("dvr.camera.port");
    }

    private static List<String> names(List<FileDomain> files) {
        List<String> names = new ArrayList<>();
        for (FileDomain f : files) {
            names.add(f.name);
        }
        return names;
    }
}
