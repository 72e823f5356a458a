package com.mitetra.wificonnect.dvr.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the disposables of a view model's background requests.
 */
public class BaseRepository {
    /**
     * Disposables are kept until the composite is cleared or disposed. A disposable added after
     * that is disposed at once.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }
}
