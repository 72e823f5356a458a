// Stand-in for the maker's libcommon LiveDataBus: a small working replacement written from this app's calls.
package com.garsavex.libcommon.extension;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide event bus: one MutableLiveData per key (sticky, like any LiveData).
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final ConcurrentHashMap<String, MutableLiveData<Object>> channels = new ConcurrentHashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> with(String key, Class<T> type) {
        return (MutableLiveData<T>) (MutableLiveData<?>) channels.computeIfAbsent(key, k -> new MutableLiveData<>());
    }
}
