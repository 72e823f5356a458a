/*
 * Wraps each observer in a lambda that checks isPending. setValue can then tell whether any
 * observer was reached during its first dispatch and, if one was, dispatch once more with the flag
 * cleared.
 */
package com.mitetra.wificonnect.dvr.camera.vm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * setValue分发期间观察者收到的通知会被拦截，分发结束后再重新设置一次该值
 */
public class CustomLiveData<T> extends MutableLiveData<T> {

    private boolean isPending = false;
    private boolean isDirty = false;

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, t -> {
            if (isPending) {
                isDirty = true;
            } else {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(T value) {
        isPending = true;
        isDirty = false;
        super.setValue(value);
        isPending = false;
        // The second pass runs with isPending false, so active observers receive the value here.
        // When no observer was active, nothing was marked and no repeat happens.
        if (isDirty) {
            isDirty = false;
            super.setValue(value);
        }
    }
}
