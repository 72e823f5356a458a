// Stand-in for the maker's live-stream player view: connects to the stream and reports its state, draws no video.
package com.garsavex.medialib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the live stream URL on a background thread by HTTP GET (an rtsp:// URL is fetched from the
 * same host, port (default 554) and path) and reads it until it ends. Callbacks arrive on the main
 * thread: onLoadComplete once the source answers, onEnd when the stream closes, onError when it
 * cannot be opened or read.
 */
public class PanoCamViewOnline extends View {
    private static final int TIMEOUT = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnChangeListener listener;
    private volatile boolean playing;
    /** Bumped by every start and stop, so a superseded connection thread stays silent. */
    private volatile int session;
    private volatile Closeable connection;

    public PanoCamViewOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void startPlay(String url) {
        stopPlay();
        int id = ++session;
        playing = true;
        new Thread(() -> play(url, id), "PanoCamViewOnline").start();
    }

    public void stopPlay() {
        session++;
        playing = false;
        closeConnection();
    }

    public void release() {
        stopPlay();
        listener = null;
    }

    private void closeConnection() {
        close(connection);
        connection = null;
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void play(String url, int id) {
        Closeable own = null;
        try {
            if (url.startsWith("rtsp://")) {
                Uri uri = Uri.parse(url);
                url = "http://" + uri.getHost() + ":" + (uri.getPort() == -1 ? 554 : uri.getPort()) + uri.getEncodedPath();
            }
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(TIMEOUT);
            http.setReadTimeout(TIMEOUT);
            connection = own = http::disconnect;
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = http.getInputStream();
            notifyListener(id, () -> listener.onLoadComplete());
            byte[] buffer = new byte[8192];
            while (id == session && in.read(buffer) != -1) {
                // The frames are consumed but not decoded.
            }
            if (id == session) {
                playing = false;
                notifyListener(id, () -> listener.onEnd());
            }
        } catch (IOException | RuntimeException e) {
            if (id == session) {
                playing = false;
                String message = String.valueOf(e.getMessage());
                notifyListener(id, () -> listener.onError(message));
            }
        } finally {
            close(own);
        }
    }

    /** Runs a callback on the main thread if that session is still current and a listener is set. */
    private void notifyListener(int id, Runnable callback) {
        mainHandler.post(() -> {
            if (id == session && listener != null) {
                callback.run();
            }
        });
    }

    public interface OnChangeListener {
        void onLoadComplete();

        void onError(String message);

        void onEnd();
    }
}
