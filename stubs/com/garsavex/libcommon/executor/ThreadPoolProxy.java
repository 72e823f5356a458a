// Stand-in for the maker's libcommon ThreadPoolProxy: a small working replacement written from this app's calls.
package com.garsavex.libcommon.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size pool whose queued (not yet running) tasks can be withdrawn.
 */
public class ThreadPoolProxy {
    private final ThreadPoolExecutor executor;

    ThreadPoolProxy(int size) {
        executor = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Removes the task if it is still waiting; a running task is not interrupted. */
    public void remove(Runnable task) {
        executor.remove(task);
    }

    /** Removes every waiting task. */
    public void removeAll() {
        executor.getQueue().clear();
    }
}
