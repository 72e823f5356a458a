/*
 * Opens MainActivity under Robolectric with no camera connected and walks its three tabs, checking
 * which views each tab shows or hides. CameraTestSupport.idle() runs after setup and after each
 * tab click, so pending main-thread work has run before any view is read.
 */
package com.mitetra.wificonnect.dvr;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsDeviceTabAndSwitchesToAlbumAndAbout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CameraTestSupport.idle();

        TextView state = activity.findViewById(R.id.tv_recorder_state);
        assertEquals(activity.getString(R.string.recorder_offline), state.getText().toString());
        assertTrue(activity.findViewById(R.id.rl_add_device).isShown());

        activity.findViewById(R.id.tab_album).performClick();
        CameraTestSupport.idle();
        assertTrue(activity.findViewById(R.id.edit_btn).isShown());
        // The recorder state label from the device tab must be hidden once the album tab is shown.
        assertTrue(!state.isShown());

        activity.findViewById(R.id.tab_mine).performClick();
        CameraTestSupport.idle();
        TextView version = activity.findViewById(R.id.tv_app_version);
        assertTrue(version.isShown());
        assertEquals("1.0.0", version.getText().toString());
        // On the about tab the shared header title is removed from layout entirely, not just made
        // invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.header_title).getVisibility());
    }
}
