// Stand-in for the maker's libcommon ThreadPoolManager: a small working replacement written from this app's calls.
package com.garsavex.libcommon.executor;

/**
 * Holds the app's shared thread pools.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ThreadPoolProxy downloadPool = new ThreadPoolProxy(3);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ThreadPoolProxy getDownloadPool() {
        return downloadPool;
    }
}
