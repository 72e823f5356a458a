/*
 * Common base of the app's view models; as an AndroidViewModel, each one gets the Application
 * rather than an activity.
 */
package com.mitetra.wificonnect.dvr.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Base of the app's view models.
 */
public abstract class BaseVM extends AndroidViewModel {

    public BaseVM(@NonNull Application application) {
        super(application);
    }
}
