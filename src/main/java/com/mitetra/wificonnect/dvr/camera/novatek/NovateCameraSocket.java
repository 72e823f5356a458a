/*
 * Keeps one TCP connection to the camera open on a background thread and turns the XML messages it
 * receives into listener events. start() creates and starts a single SocketThread. That thread
 * connects, posts event 0 on the main thread, then reads the bytes already available, decodes them
 * as GBK, re-encodes them as UTF-8 for DomParseUtils and hands each parsed NormalResponse to
 * processMessage. processMessage runs on the main thread and maps status codes of command 3020 to
 * listener events and to the shared CameraUtils.isRecording flag. When the loop ends, the socket
 * is closed, event 6 is sent and, if DeviceConnectManager still reports a connection, it is marked
 * disconnected and its dialog shown.
 */
package com.mitetra.wificonnect.dvr.camera.novatek;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.mitetra.wificonnect.dvr.camera.CameraScoket;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.DomParseUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.data.Constant;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

public class NovateCameraSocket extends CameraScoket {

    /**
     * At most one reader thread per instance: start() does nothing while this is set, and close()
     * does not clear it, so a closed instance is not restarted by start().
     */
    private SocketThread mSocketThread;

    @Override
    public void start() {
        if (mSocketThread != null) {
            return;
        }
        mSocketThread = new SocketThread();
        mSocketThread.start();
    }

    /**
     * Only command 3020 is acted on. Statuses 1, 2, 4, 5 and 12 are forwarded to the listener as
     * the same number; 6, 7 and any other status are dropped. Status 1 counts only in movie mode,
     * where it sets isRecording before sending event 1. Status 2 clears isRecording in any mode.
     */
    private void processMessage(NormalResponse event) {
        // Posted to the main thread so the listener and isRecording are touched there rather than
        // on the socket thread.
        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
            if (event != null && "3020".equals(event.getCmd())) {
                Timber.e("socket event = %s", event.getStatus());
                if ("1".equals(event.getStatus())) {
                    if (CameraUtils.CURRENT_MODE == CameraUtils.MODE_MOVIE) {
                        CameraUtils.isRecording = true;
                        if (mEventListener != null) {
                            mEventListener.onEvent(1);
                        }
                    }
                } else if ("2".equals(event.getStatus())) {
                    CameraUtils.isRecording = false;
                    if (mEventListener != null) {
                        mEventListener.onEvent(2);
                    }
                } else if ("4".equals(event.getStatus())) {
                    if (mEventListener != null) {
                        mEventListener.onEvent(4);
                    }
                } else if ("5".equals(event.getStatus())) {
                    if (mEventListener != null) {
                        mEventListener.onEvent(5);
                    }
                } else if ("6".equals(event.getStatus()) || "7".equals(event.getStatus())) {
                    // statuses 6 and 7 need no handling
                } else if ("12".equals(event.getStatus())) {
                    if (mEventListener != null) {
                        mEventListener.onEvent(12);
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        if (mSocketThread != null) {
            mSocketThread.close();
        }
    }

    public class SocketThread extends Thread {

        private final String IP = CGI.BASE_IP;
        private final int PORT = Constant.Camera.NOVATEK_SOCKET_PORT;
        /**
         * In milliseconds; used both as the read timeout and as the connect timeout.
         */
        private static final int TIMEOUT = 5000;
        Socket socket;

        /**
         * Volatile because close() and finalize() clear it from other threads while run() reads
         * it.
         */
        public volatile boolean alive = true;

        public SocketThread() {
            socket = new Socket();
            try {
                socket.setSoTimeout(TIMEOUT);
            } catch (SocketException e) {
                // run() still connects and posts event 0, but the read loop is skipped because its
                // first check fails.
                alive = false;
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            try {
                socket.connect(new InetSocketAddress(IP, PORT), TIMEOUT);
                InputStream inputStream = socket.getInputStream();
                if (inputStream == null) {
                    alive = false;
                    return;
                }
                // Event 0 means the connection is up; it is only reached after connect() returns
                // without throwing.
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                    if (mEventListener != null) {
                        mEventListener.onEvent(0);
                    }
                });
                while (alive && !interrupted() && !socket.isClosed()) {
                    DataInputStream dis = new DataInputStream(inputStream);
                    byte[] buffer;
                    // Sizes the buffer from the bytes already received; with none, the loop goes
                    // back to its checks without reading.
                    int size = dis.available();
                    buffer = new byte[size];
                    if (size == 0)
                        continue;
                    int count = dis.read(buffer);
                    // A count of -1 means the camera closed its side, which ends the loop.
                    if (count < 0) {
                        alive = false;
                        break;
                    }
                    String msg = new String(buffer, "GBK");
                    Timber.e("msg1 = " + msg);
                    InputStream inputStringStream = new ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8));
                    DomParseUtils util = new DomParseUtils();
                    NormalResponse movieRecord = null;
                    // A parse error is logged and that chunk is dropped; only a non-null response
                    // reaches processMessage.
                    try {
                        movieRecord = util.getParserXml(inputStringStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (movieRecord != null) {
                        Timber.e("movieRecord.status:" + movieRecord.getStatus() + "  ,movieRecord.getCmd:" + movieRecord.getCmd());
                        NovateCameraSocket.this.processMessage(movieRecord);
                    }

                }
            } catch (IOException e) {
                alive = false;
                e.printStackTrace();
            } finally {
                // Reached on a normal end, a read error or a failed connect. The null check lets
                // both this block and finalize() release the socket.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    socket = null;
                }
                // Sent on every exit, including a failed connect, and called directly on this
                // thread rather than posted.
                if (mEventListener != null) {
                    mEventListener.onEvent(6);
                }
                // The check keeps the dialog from being shown again once the manager is already
                // marked disconnected, for example after the heartbeat has given up.
                if (DeviceConnectManager.getInstance().isConnected) {
                    DeviceConnectManager.getInstance().isConnected = false;
                    DeviceConnectManager.getInstance().showDisConnectDialog();
                }
            }
        }

        /**
         * Only signals the loop; the socket itself is closed by the finally block in run() once
         * the loop sees the flag or the interrupt.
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

}
