// Stand-in for the maker's libcommon RxSimpleObserver: a small working replacement written from this app's calls.
package com.garsavex.libcommon.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer with empty callbacks, so a subclass overrides only what it needs.
 */
public class RxSimpleObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
