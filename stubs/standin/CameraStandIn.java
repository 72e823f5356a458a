// Stand-in dash cam for tests and tries: a device is not rebuilt; a plain camera on 127.0.0.1 that
// answers the app's Novatek or Mstar protocol from the state it holds (files in a folder,
// settings, recording flag, SD-card state, firmware version) and pushes its events.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: {@code CameraStandIn cam = CameraStandIn.start(Mode.NOVATEK, folder); ... cam.stop();}
 * HTTP listens on 127.0.0.1:{@code dvr.camera.port} (18080), the notification socket on
 * {@code dvr.camera.novatek.port} (13333) or {@code dvr.camera.mstar.port} (17878).
 */
public class CameraStandIn {

    public enum Mode { NOVATEK, MSTAR }

    /** NONE: no card; ERROR: card present but unusable until formatted; FULL: no space left. */
    public enum SdState { OK, NONE, ERROR, FULL }

    /** Size the card reports. */
    static final long CARD_BYTES = 32L << 30;

    final File folder;
    final String host = "127.0.0.1";
    final int httpPort = Integer.getInteger("dvr.camera.port", 18080);
    private final Protocol protocol;
    private final ServerSocket http;
    private final PushSocket push;
    private final Thread acceptor;
    private volatile boolean open = true;

    final Map<String, String> settings = new LinkedHashMap<>();
    private boolean recording;
    private long recordingSince;
    private SdState sdState = SdState.OK;
    String firmwareVersion;
    String wifiName = "DVR-STANDIN";
    String wifiPassword = "12345678";

    private CameraStandIn(Mode mode, File folder) throws IOException {
        this.folder = folder;
        protocol = mode == Mode.NOVATEK ? new NovatekProtocol(this) : new MstarProtocol(this);
        settings.putAll(protocol.defaults());
        for (String dir : protocol.directories()) new File(folder, dir).mkdirs();
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(InetAddress.getByName(host), httpPort));
        try {
            push = new PushSocket(mode == Mode.NOVATEK ? Integer.getInteger("dvr.camera.novatek.port", 13333)
                    : Integer.getInteger("dvr.camera.mstar.port", 17878));
        } catch (IOException e) {
            http.close();
            throw e;
        }
        acceptor = daemon("standin-http", this::serve);
    }

    public static CameraStandIn start(Mode mode, File folder) throws IOException {
        return new CameraStandIn(mode, folder);
    }

    /** Closes both ports; they are free again when this returns. */
    public void stop() {
        open = false;
        try {
            http.close();
        } catch (IOException ignored) {
        }
        push.close();
        await(acceptor);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /** As the camera's own record button: changes the flag and pushes the event. */
    public synchronized void setRecording(boolean on) {
        if (recording == on) return;
        recording = on;
        recordingSince = System.currentTimeMillis();
        push.push(protocol.recordEvent(on));
    }

    /** Novatek: the command number ("2007"); Mstar: the property name ("SoundRecord"). */
    public synchronized String getSetting(String key) {
        return settings.get(key);
    }

    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    public synchronized SdState getSdState() {
        return sdState;
    }

    /** As a card being pulled, broken or filled; without a usable card recording stops. */
    public synchronized void setSdState(SdState state) {
        sdState = state;
        if (state == SdState.NONE || state == SdState.ERROR) setRecording(false);
        String event = protocol.sdEvent(state);
        if (event != null) push.push(event);
    }

    /** Files the camera lists, as paths below the folder ("MOVIE/x.MP4"), in listing order. */
    public synchronized List<String> listFiles() {
        List<String> names = new ArrayList<>();
        int cut = folder.getAbsolutePath().length() + 1;
        for (File f : listed()) names.add(f.getAbsolutePath().substring(cut).replace(File.separatorChar, '/'));
        return names;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public synchronized String getWifiName() {
        return wifiName;
    }

    public synchronized String getWifiPassword() {
        return wifiPassword;
    }

    // ---- shared by the two protocols (callers hold the lock) ----

    String baseUrl() {
        return "http://" + host + ":" + httpPort;
    }

    /** Seconds since recording started, 0 when idle. */
    long recordingSeconds() {
        return recording ? (System.currentTimeMillis() - recordingSince) / 1000 : 0;
    }

    boolean cardUsable() {
        return sdState == SdState.OK;
    }

    /** Files of every listed directory, subfolders included, sorted by path. */
    List<File> listed() {
        List<File> files = new ArrayList<>();
        if (sdState == SdState.NONE || sdState == SdState.ERROR) return files;
        for (String dir : protocol.directories()) collect(new File(folder, dir), files);
        return files;
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) collect(child, into);
            else into.add(child);
        }
    }

    long usedBytes() {
        long used = 0;
        for (File f : listed()) used += f.length();
        return used;
    }

    long freeBytes() {
        return sdState == SdState.FULL ? 0 : Math.max(0, CARD_BYTES - usedBytes());
    }

    /** Highest number found in the file names by {@code pattern} (group 1), plus one. */
    int nextNumber(Pattern pattern) {
        int max = 0;
        for (File f : listed()) {
            Matcher m = pattern.matcher(f.getName());
            if (m.find()) max = Math.max(max, Integer.parseInt(m.group(1)));
        }
        return max + 1;
    }

    /** Wipes the card and leaves the empty directories; recording stops first. */
    void format() {
        setRecording(false);
        delete(folder, false);
        for (String dir : protocol.directories()) new File(folder, dir).mkdirs();
        sdState = SdState.OK;
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child, true);
        }
        if (self) file.delete();
    }

    void resetSettings() {
        settings.clear();
        settings.putAll(protocol.defaults());
    }

    /**
     * The first line of a firmware image names the version it installs; an image without one
     * raises the last number of the current version.
     */
    static String imageTag(byte[] image) {
        int end = 0;
        while (end < image.length && end < 80 && image[end] != '\n' && image[end] >= 0x20 && image[end] < 0x7f) end++;
        boolean line = end > 0 && (end == image.length || image[end] == '\n' || image[end] == '\r');
        return line ? new String(image, 0, end, StandardCharsets.US_ASCII).trim() : null;
    }

    /**
     * Writes a snapshot into {@code dir}, named by the time and the next number
     * ({@code numberFormat}, e.g. "_%03d.JPG").
     */
    void takePhoto(String dir, String numberFormat, Pattern number) throws IOException {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, numberFormat, nextNumber(number));
        try (FileOutputStream out = new FileOutputStream(new File(folder, dir + name))) {
            out.write(snapshot());
        }
    }

    /** The newest file in {@code dir}, or null. */
    static File newest(File dir) {
        File newest = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) newest = f;
            }
        }
        return newest;
    }

    /** The frame a snapshot stores: a 1x1 grey JPEG (the stand-in has no sensor). */
    private static byte[] snapshot() {
        String hex = "FFD8FFDB004300" + new String(new char[64]).replace("\0", "01")
                + "FFC0000B080001000101011100"
                + "FFC4001400010000000000000000000000000000000000"
                + "FFC4001410010000000000000000000000000000000000"
                + "FFDA0008010100003F003FFFD9";
        byte[] jpeg = new byte[hex.length() / 2];
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return jpeg;
    }

    static String bump(String version) {
        Matcher m = Pattern.compile("(\\d+)(\\D*)$").matcher(version);
        if (!m.find()) return version + "1";
        String number = String.valueOf(Long.parseLong(m.group(1)) + 1);
        while (number.length() < m.group(1).length()) number = "0" + number;
        return version.substring(0, m.start()) + number + m.group(2);
    }

    private void serve() {
        while (open) {
            try {
                Socket socket = http.accept();
                daemon("standin-http-conn", () -> exchange(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void exchange(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            Http request = Http.read(in, out);
            if (request != null) protocol.handle(request);
        } catch (IOException ignored) {
        }
    }

    static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Waits for an accept loop to leave its closed socket, so the port is free on return. */
    static void await(Thread thread) {
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One camera protocol, answering from the stand-in's state. */
    abstract static class Protocol {
        final CameraStandIn cam;

        Protocol(CameraStandIn cam) {
            this.cam = cam;
        }

        /** Card directories below the folder. */
        abstract String[] directories();

        abstract Map<String, String> defaults();

        abstract void handle(Http http) throws IOException;

        /** The push message announcing a recording start or stop. */
        abstract String recordEvent(boolean on);

        /** The push message announcing a card change, or null. */
        abstract String sdEvent(SdState state);
    }
}
