package com.mitetra.wificonnect.dvr;

import android.app.Application;

/**
 * Application class named in the manifest; it only sets up DvrModule.
 */
public class DvrApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so DvrModule sees every screen from the first one.
        DvrModule.getInstance().init(this);
    }
}
