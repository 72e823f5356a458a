/*
 * Keeps a TCP connection to the camera open on a background thread and turns the text it pushes
 * into app state changes. start() creates and starts at most one SocketThread, which connects to
 * MstarCamera.CAM_IP on the configured port, sends a fixed request, reports event 0 to
 * mEventListener and then polls for incoming bytes. Each chunk read is decoded as GBK and passed
 * to processMessage, which runs on the main thread and updates MstarCamera.IS_RECORDING,
 * CameraUtils.hasSDCard or DeviceConnectManager by keyword. close() only asks the thread to stop;
 * the thread closes the socket itself on its way out.
 */
package com.mitetra.wificonnect.dvr.camera.mstar;

import android.text.TextUtils;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.mitetra.wificonnect.dvr.camera.CameraScoket;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.data.Constant;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import timber.log.Timber;

public class MstarCameraSocket extends CameraScoket {

    private static final String TAG = MstarCameraSocket.class.getSimpleName();

    /**
     * Set by the first start() and never cleared, so a start() after close() returns without
     * creating a new thread.
     */
    private SocketThread mSocketThread;

    @Override
    public void start() {
        if (mSocketThread != null) return;
        mSocketThread = new SocketThread();
        mSocketThread.start();
    }

    /**
     * Decodes only the first getLength() bytes of the packet buffer with the platform default
     * charset, so stale bytes beyond the received length are left out.
     */
    static String stringFromPacket(DatagramPacket pkt) {
        return new String(pkt.getData(), 0, pkt.getLength());
    }

    public class SocketThread extends Thread {
        byte[] buffer = new byte[4096];
        private final int PORT = Constant.Camera.MSTAR_SOCKET_PORT;
        /**
         * Used both as the connect timeout and as the read timeout set on the socket.
         */
        private static final int TIMEOUT = 5000;//ms
        private DatagramPacket packet;
        /**
         * Volatile so that close(), called from another thread, is seen by the read loop on its
         * next pass.
         */
        public volatile boolean alive = true;
        Socket socket;
        private int utime, ticket;
        private final String IP = MstarCamera.CAM_IP;

        public SocketThread() {
            socket = new Socket();
            try {
                // The timeout is set before connect; if this throws, alive is false, yet run()
                // still connects, sends the request and posts event 0 before the loop condition
                // fails.
                socket.setSoTimeout(TIMEOUT);
                Timber.tag(TAG).e("===Create DatagramSocket Successfully!");
            } catch (SocketException e) {
                alive = false;
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            InputStream is;
            try {
                // A connect failure or timeout throws an IOException, which skips the event and
                // the loop and goes to the finally block.
                socket.connect(new InetSocketAddress(IP, PORT), TIMEOUT);
                is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                os.write("ABBCZCCVBNMJ{\"msg_id\":258}".getBytes());
                if (null == is) {
                    alive = false;
                    return;
                }

                // Posted to the main thread so the listener runs there; event 0 is sent once per
                // connection, only after the request write succeeded.
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                    if (mEventListener != null) {
                        mEventListener.onEvent(0);
                    }
                });

                // Ends when close() clears alive or interrupts the thread, when the socket is
                // closed, or on end of stream or an IOException.
                while (alive && !interrupted() && !socket.isClosed()) {
                    DataInputStream dis = new DataInputStream(is);
                    // available() counts the bytes readable without blocking; when it is zero the
                    // loop goes straight back to its condition, so the read below does not wait on
                    // the socket.
                    int available = dis.available();
                    byte[] data = new byte[available];
                    if (available == 0) continue;
                    int ret = dis.read(data);
                    // A negative result means the camera closed the stream.
                    if (ret < 0) {
                        alive = false;
                        break;
                    }
                    // One chunk may hold several notifications, or only part of one, since no
                    // message framing is applied here.
                    String msg = new String(data, "GBK");
                    Timber.tag(TAG).e("msg1 = " + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        processMessage(msg);
                    }
                }

            } catch (IOException e) {
                alive = false;
                e.printStackTrace();
            } finally {
                // Runs on every exit path, so the socket is closed whether the loop ended normally
                // or by an exception.
                if (socket != null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    socket = null;
                }
            }
        }

        /**
         * Does not touch the socket; the loop notices the flag or interrupt on its next pass and
         * closes the socket in run()'s finally block.
         */
        public void close() {
            alive = false;
            interrupt();
        }

        @Override
        public void finalize() throws Throwable {
            alive = false;
            if (socket != null) {
                socket.close();
            }
            socket = null;
        }
    }

    /**
     * The else-if chain is checked in order and only the first matching keyword acts, so a chunk
     * holding both "start_record" and "sd_normal" sets IS_RECORDING to true and emits event 1 but
     * leaves hasSDCard unchanged.
     */
    private void processMessage(String msg) {
        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
            if (msg.contains("start_record")) {
                MstarCamera.IS_RECORDING = true;
                if (mEventListener != null) {
                    mEventListener.onEvent(1);
                }

            } else if (msg.contains("stop_record")) {
                MstarCamera.IS_RECORDING = false;
                if (mEventListener != null) {
                    mEventListener.onEvent(2);
                }

            } else if (msg.contains("sd_low_speed") || msg.contains("sd_low_space")) {
                // ignored

            } else if (msg.contains("sd_abnormal")) {
                // Matching "sd_abnormal" or "sd_not_exist" marks the card absent, which makes
                // MstarFileRepository's list methods return empty lists.
                CameraUtils.hasSDCard = false;

            } else if (msg.contains("sd_not_exist")) {
                CameraUtils.hasSDCard = false;

            } else if (msg.contains("sd_normal")) {
                CameraUtils.hasSDCard = true;

            } else if (msg.contains("{\"rec_status\",\"nor_rec\"}")) {
                // ignored

            } else if (msg.contains("{\"rec_status\",\"no_rec\"}")) {
                // ignored

            } else if (msg.contains("disconnect_shutdown")) {
                // The connection flag is cleared and the dialog shown, but the socket thread is
                // not stopped here.
                DeviceConnectManager.getInstance().isConnected = false;
                DeviceConnectManager.getInstance().showDisConnectDialog();
            }
        });
    }

    @Override
    public void close() {
        // Does nothing if start() was never called.
        if (mSocketThread != null) {
            mSocketThread.close();
        }
    }
}
