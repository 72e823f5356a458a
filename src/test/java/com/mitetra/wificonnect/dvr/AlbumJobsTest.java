package com.mitetra.wificonnect.dvr;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.ui.adapter.FileListGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local album's jobs, each started from MainActivity's Album tab on files the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    @Test
    public void albumListsDeletesAndShares() throws Exception {
        File a1 = file(DvrModule.getVideoPath(), "a1.mp4", "2024/03/01 10:00:00");
        File a2 = file(DvrModule.getVideoPath(), "a2.mp4", "2024/03/01 11:00:00");
        File b1 = file(DvrModule.getVideoPath(), "b1.mp4", "2024/03/02 09:00:00");
        MainActivity main = openAlbum();
        Fragment album = main.getSupportFragmentManager().findFragmentByTag("album");
        Fragment videos = album.getChildFragmentManager().findFragmentByTag("video")
                .getChildFragmentManager().findFragmentByTag("TAG_VIDEO");
        RecyclerView rv = videos.getView().findViewById(R.id.rv);
        waitFor(() -> data(rv).size() == 5);
        assertEquals("2024/03/02", data(rv).get(0).time);
        assertEquals(b1.getAbsolutePath(), data(rv).get(1).fpath);
        assertEquals("2024/03/01", data(rv).get(2).time);
        assertEquals(a2.getAbsolutePath(), data(rv).get(3).fpath);

        // Edit, pick the only video of 03/02, delete: file and its date header are gone.
        album.getView().findViewById(R.id.edit_btn).performClick();
        click(rv, 1);
        album.getView().findViewById(R.id.trash_btn).performClick();
        confirm();
        waitFor(() -> !b1.exists() && data(rv).size() == 3);
        assertEquals("2024/03/01", data(rv).get(0).time);
        assertEquals(View.GONE, album.getView().findViewById(R.id.bottom_layout).getVisibility());

        // Edit, select all, share: the share sheet gets both remaining videos.
        album.getView().findViewById(R.id.edit_btn).performClick();
        album.getView().findViewById(R.id.select_btn).performClick();
        album.getView().findViewById(R.id.share_btn).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(a1.exists());
    }

    static MainActivity openAlbum() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_album).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static File file(String dir, String name, String time) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[16]);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        assertTrue(f.setLastModified(format.parse(time).getTime()));
        return f;
    }

    static List<FileDomain> data(RecyclerView rv) {
        return new ArrayList<>(((FileListGridAdapter) rv.getAdapter()).getData());
    }

    static void click(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
