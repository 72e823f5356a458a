/*
 * Holds app-wide state in one static instance. init, called from the Application, registers
 * activity lifecycle callbacks that track the current activity and count started activities, so
 * registered listeners learn when the app comes to the front or goes to the back. The static
 * folder getters and getAppVersion read the stored Application, so init must run before any of
 * them. initFile creates the five folders, and exitToPreview uses the tracked activity to bring
 * the home screen back to the top.
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide singleton: keeps the Application, tracks the current activity and the front/back state,
 * and names the local folders (all under the app's external files folder).
 */
public class DvrModule {
    private static final DvrModule INSTANCE = new DvrModule();

    /**
     * Static and written only from the lifecycle callbacks; it is null before the first activity
     * is created and after the tracked one is destroyed.
     */
    private static Activity sCurrentActivity;

    private Application mApplication;
    /**
     * Number of activities between onStart and onStop: going from 0 to 1 means the app came to the
     * front, and going from 1 to 0 means it went to the back.
     */
    private int mStartedCount;
    private final List<OnAppStatusListener> mAppStatusListeners = new ArrayList<>();

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    public static DvrModule getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Set on create too, because screens show dialogs from initData inside onCreate.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++mStartedCount == 1) {
                    for (OnAppStatusListener listener : mAppStatusListeners) {
                        listener.onFront();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStartedCount == 0) {
                    for (OnAppStatusListener listener : mAppStatusListeners) {
                        listener.onBack();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared before clearing because the next activity is normally resumed before
                // the previous one is destroyed; clearing unconditionally would drop the new
                // activity.
                if (sCurrentActivity == activity) {
                    sCurrentActivity = null;
                }
            }
        });
    }

    public Application getApplication() {
        return mApplication;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public void registerOnAppStatusListener(OnAppStatusListener listener) {
        mAppStatusListeners.add(listener);
    }

    public void unRegisterOnAppStatusListener(OnAppStatusListener listener) {
        mAppStatusListeners.remove(listener);
    }

    public static String getAppVersion() {
        Application app = INSTANCE.mApplication;
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLogPath() {
        return folder("log");
    }

    public static String getPhotoPath() {
        return folder("photo");
    }

    public static String getVideoPath() {
        return folder("video");
    }

    public static String getCutPath() {
        return folder("cut");
    }

    public static String getOtaPath() {
        return folder("ota");
    }

    private static String folder(String name) {
        // Resolves the name under getExternalFilesDir(null) and returns the absolute path; only
        // initFile creates the folder.
        return new File(INSTANCE.mApplication.getExternalFilesDir(null), name).getAbsolutePath();
    }

    public void initFile(Activity activity) {
        for (String path : new String[]{getVideoPath(), getPhotoPath(), getCutPath(), getOtaPath(), getLogPath()}) {
            // mkdirs also creates missing parents; its false result when the folder already exists
            // is ignored.
            new File(path).mkdirs();
        }
    }

    /**
     * The camera link is gone (e.g. after a factory reset): every screen above the home screen is
     * closed, so the user lands on MainActivity to connect again.
     */
    public void exitToPreview() {
        Activity activity = sCurrentActivity;
        // Nothing happens when no activity is tracked; otherwise FLAG_ACTIVITY_CLEAR_TOP finishes
        // the activities above an existing MainActivity in the task.
        if (activity != null) {
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
