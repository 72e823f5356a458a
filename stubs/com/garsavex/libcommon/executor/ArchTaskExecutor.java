// Stand-in for the maker's libcommon ArchTaskExecutor: a small working replacement written from this app's calls.
package com.garsavex.libcommon.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A disk/IO thread pool and a main-thread executor.
 */
public class ArchTaskExecutor {
    private static final ArchTaskExecutor INSTANCE = new ArchTaskExecutor();
    private static final Executor MAIN_EXECUTOR = command -> new Handler(Looper.getMainLooper()).post(command);

    private final ExecutorService diskIO = Executors.newFixedThreadPool(4);

    public static ArchTaskExecutor getInstance() {
        return INSTANCE;
    }

    public static Executor getIOThreadExecutor() {
        return INSTANCE.diskIO;
    }

    public static Executor getMainThreadExecutor() {
        return MAIN_EXECUTOR;
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        MAIN_EXECUTOR.execute(runnable);
    }
}
