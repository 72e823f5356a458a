/*
 * Runs the home screen: three tab fragments share one container, and selectTab adds each one on
 * first use under a fixed tag, then only hides or shows it and recolours the labels. The device
 * tab swaps between a connect fragment and a connected fragment through setDeviceFragment.
 * onResume forces the connect fragment whenever DeviceConnectManager reports no connection. The
 * Wi-Fi listener of NetWorkClient4G is registered once the screen is built.
 */
package com.mitetra.wificonnect.dvr;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.net.NetWorkClient4G;
import com.mitetra.wificonnect.dvr.ui.fragment.AboutFragment;
import com.mitetra.wificonnect.dvr.ui.fragment.AlbumFragment;
import com.mitetra.wificonnect.dvr.ui.fragment.ConnectCameraFragment;
import com.mitetra.wificonnect.dvr.ui.fragment.ConnectedFragment;

/**
 * Home screen with three tabs: device (ConnectCameraFragment, or ConnectedFragment once
 * connected), album and mine. Tabs are added on first use and then hidden or shown.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Fragment tags, indexed like tabs; after recreation they let onCreate find the fragments the
     * FragmentManager restored instead of adding duplicates.
     */
    private static final String[] TAGS = {"device", "album", "mine"};

    private final Fragment[] tabs = new Fragment[3];
    private final TextView[] tabViews = new TextView[3];
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] ids = {R.id.tab_device, R.id.tab_album, R.id.tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            tabViews[i] = findViewById(ids[i]);
            tabViews[i].setOnClickListener(v -> selectTab(index));
        }
        selectTab(0);
        NetWorkClient4G.getInstance().registerWifiListener();
    }

    /**
     * Also runs after onNewIntent (singleTask), e.g. when a "lost connection" dialog restarts
     * this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!DeviceConnectManager.getInstance().isConnected) {
            showConnectCamera();
        }
    }

    public void showConnected() {
        if (!(tabs[0] instanceof ConnectedFragment)) {
            setDeviceFragment(new ConnectedFragment());
        }
    }

    public void showConnectCamera() {
        if (!(tabs[0] instanceof ConnectCameraFragment)) {
            setDeviceFragment(new ConnectCameraFragment());
        }
    }

    // A fresh instance each time, so its onResume refreshes the shown state.
    private void setDeviceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The old device fragment is removed in the same transaction, so only one fragment carries
        // the device tag.
        if (tabs[0] != null) {
            ft.remove(tabs[0]);
        }
        ft.add(R.id.main_container, fragment, TAGS[0]);
        // If another tab is on screen, the new device fragment is added hidden so it does not
        // overlay that tab; selectTab(0) shows it later.
        if (currentTab != 0) {
            ft.hide(fragment);
        }
        // commitAllowingStateLoss lets the swap happen from onResume or from callbacks after state
        // is saved; tabs[0] is updated at once, although the commit is only scheduled.
        ft.commitAllowingStateLoss();
        tabs[0] = fragment;
    }

    private void selectTab(int index) {
        currentTab = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // Only the selected tab is created on demand. For example, the first tap on album
            // (index 1) adds an AlbumFragment and hides the device and mine fragments if they
            // exist.
            if (i == index && tabs[i] == null) {
                tabs[i] = i == 0 ? new ConnectCameraFragment() : i == 1 ? new AlbumFragment() : new AboutFragment();
                ft.add(R.id.main_container, tabs[i], TAGS[i]);
            } else if (tabs[i] != null) {
                if (i == index) {
                    ft.show(tabs[i]);
                } else {
                    ft.hide(tabs[i]);
                }
            }
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorPrimary : R.color.text_second));
        }
        ft.commitAllowingStateLoss();
    }
}
