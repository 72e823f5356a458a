/*
 * Sends command 3016 to the camera about every three seconds on its own HandlerThread as a
 * connection heartbeat. The constructor starts the thread and binds a HeartBeatHandler to its
 * looper. start() queues the first message, and each handled message schedules the next. Two
 * failures in a row mark DeviceConnectManager disconnected, show its dialog, close its socket and
 * stop scheduling. stop() removes the pending message and quits the thread.
 */
package com.mitetra.wificonnect.dvr.camera.novatek;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.HeartBeatTask;

import java.io.IOException;

import timber.log.Timber;

public class NovateHeartBeatTask extends HeartBeatTask {

    private HandlerThread ht = new HandlerThread("send heart beat");

    private HeartBeatHandler heartBeatHandler;

    public NovateHeartBeatTask() {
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
        ht.quit();
    }

    static class HeartBeatHandler extends Handler {

        private static final int INTERVAL = 3000;

        private static final int MSG_HEART = 1;

        /**
         * Counts consecutive failures; any success resets it to zero.
         */
        private int errorCount = 0;

        public HeartBeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long start = System.currentTimeMillis();
            try {
                CameraUtils.sendCmdSync(3016, "");
                Timber.e("HeartBeatHandler=3016");
                errorCount = 0;
            } catch (IOException e) {
                errorCount++;
                Timber.e("HeartBeatHandler error");
                // On the second failure in a row no next message is scheduled, so the heartbeat
                // stops until startHeart() is called again; the count starts over for that run.
                if (errorCount == 2) {
                    errorCount = 0;
                    DeviceConnectManager.getInstance().showDisConnectDialog();
                    DeviceConnectManager.getInstance().isConnected = false;
                    DeviceConnectManager.getInstance().closeSocket();
                    return;
                }
                e.printStackTrace();
            }
            long end = System.currentTimeMillis();
            long duration = end - start;
            // The next beat is timed from the start of this one: a call taking 1000 ms waits 2000
            // ms more, and one taking over 3000 ms sends the next at once.
            if (duration > INTERVAL) {
                sendEmptyMessage(MSG_HEART);
            } else {
                sendEmptyMessageDelayed(MSG_HEART, INTERVAL - duration);
            }
        }

        public void startHeart() {
            // Clearing first keeps repeated start() calls from running two chains of messages.
            removeMessages(MSG_HEART);
            sendEmptyMessage(MSG_HEART);
        }

        public void stopHeart() {
            removeMessages(MSG_HEART);
        }

    }

}
