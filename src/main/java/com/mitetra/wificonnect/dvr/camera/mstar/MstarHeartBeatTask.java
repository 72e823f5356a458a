/*
 * Runs a repeating message on its own HandlerThread, created and started in the constructor.
 * start() queues MSG_HEART at once, and each time it is handled it posts itself again 3000 ms
 * later. stop() removes the pending message and quits the looper.
 */
package com.mitetra.wificonnect.dvr.camera.mstar;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mitetra.wificonnect.dvr.camera.HeartBeatTask;

public class MstarHeartBeatTask extends HeartBeatTask {

    private HandlerThread ht;
    private HeartBeatHandler heartBeatHandler;

    /**
     * The HandlerThread starts in the constructor and is quit by stop.
     */
    public MstarHeartBeatTask() {
        ht = new HandlerThread("send heart beat");
        ht.start();
        heartBeatHandler = new HeartBeatHandler(ht.getLooper());
    }

    @Override
    public void start() {
        heartBeatHandler.startHeart();
    }

    @Override
    public void stop() {
        heartBeatHandler.stopHeart();
        // Quitting ends the thread, so this task cannot be started again after stop().
        ht.quit();
    }

    static class HeartBeatHandler extends Handler {

        private static final int INTERVAL = 3000;
        private static final int MSG_HEART = 1;
        private int errorCount;

        public HeartBeatHandler(Looper looper) {
            super(looper);
            this.errorCount = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is posted again every time it is handled, so the cycle continues until
            // stopHeart removes the pending one.
            sendEmptyMessageDelayed(MSG_HEART, INTERVAL);
        }

        public void startHeart() {
            // Removing any pending message first keeps repeated start() calls from running several
            // cycles at once.
            removeMessages(MSG_HEART);
            sendEmptyMessage(MSG_HEART);
        }

        public void stopHeart() {
            removeMessages(MSG_HEART);
        }
    }
}
