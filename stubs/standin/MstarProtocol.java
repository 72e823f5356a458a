// Stand-in dash cam for tests and tries: a device is not rebuilt; this is its Mstar side:
// GET /cgi-bin/Config.cgi?action=..&property=..[&value=..] with text replies ("OK" then key=value
// lines; errors "<code>\n???\n"), files under /SD/, firmware upload by POST /cgi-bin/FWupload.cgi.
package standin;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

class MstarProtocol extends CameraStandIn.Protocol {

    private static final String OK = "OK\n";
    /** No such property or value. */
    private static final String UNKNOWN = "703\n???\n";
    /** Not possible in the current state (no card, playback, not recording). */
    private static final String BUSY = "718\n???\n";
    private static final String[] DIRS = {"Normal", "Event", "PHOTO", "Parking"};
    private static final Pattern NUMBER = Pattern.compile("_(\\d+)[FR]?\\.");

    /** Choices of each setting the app may set; properties without choices are read-only. */
    private static final Map<String, String> OPTIONS = new LinkedHashMap<>();

    static {
        OPTIONS.put("Videores", "1440P30fps,1080P30fps,720P30fps");
        OPTIONS.put("Imageres", "5M,3M,2M");
        OPTIONS.put("VideoClipTime", "1MIN,3MIN,5MIN");
        OPTIONS.put("Timelapse", "ON,OFF");
        OPTIONS.put("AWB", "AUTO,Daylight,Cloudy,Fluorescent,Incandescent");
        OPTIONS.put("MTD", "OFF,LOW,MID,HIGH");
        OPTIONS.put("Flicker", "50HZ,60HZ");
        OPTIONS.put("EV", "EVN200,EVN100,EV0,EVP100,EVP200");
        OPTIONS.put("GSensor", "OFF,LOW,MID,HIGH");
        OPTIONS.put("PowerSaving", "OFF,1MIN,3MIN");
        OPTIONS.put("ParkingMonitor", "ON,OFF");
        OPTIONS.put("SoundRecord", "ON,OFF");
        OPTIONS.put("TimeStamp", "ON,OFF");
        OPTIONS.put("Beep", "ON,OFF");
    }

    private boolean playback;
    private boolean firmwareMode;
    /** Uploaded images waiting for FWUpdate=start. */
    private final List<byte[]> waiting = new ArrayList<>();
    private boolean rear;
    private String dbVersion = "01/01/2024";

    MstarProtocol(CameraStandIn cam) {
        super(cam);
        cam.firmwareVersion = "1.1";
    }

    /** Each directory has F (front, index 0) and R (rear, index 1) subfolders. */
    @Override
    String[] directories() {
        String[] dirs = new String[DIRS.length * 2];
        for (int i = 0; i < DIRS.length; i++) {
            dirs[2 * i] = DIRS[i] + "/F";
            dirs[2 * i + 1] = DIRS[i] + "/R";
        }
        return dirs;
    }

    @Override
    Map<String, String> defaults() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Videores", "1080P30fps");
        map.put("Imageres", "2M");
        map.put("VideoClipTime", "1MIN");
        map.put("Timelapse", "OFF");
        map.put("AWB", "AUTO");
        map.put("MTD", "OFF");
        map.put("Flicker", "50HZ");
        map.put("EV", "EV0");
        map.put("GSensor", "MID");
        map.put("PowerSaving", "OFF");
        map.put("ParkingMonitor", "OFF");
        map.put("SoundRecord", "ON");
        map.put("TimeStamp", "ON");
        map.put("Beep", "ON");
        map.put("Model", "STANDIN");
        map.put("AccLine", "ON");
        return map;
    }

    @Override
    String recordEvent(boolean on) {
        return "{\"msg_id\":7,\"type\":\"" + (on ? "start_record" : "stop_record") + "\"}";
    }

    @Override
    String sdEvent(CameraStandIn.SdState state) {
        switch (state) {
            case NONE:
                return "{\"msg_id\":7,\"type\":\"sd_not_exist\"}";
            case ERROR:
                return "{\"msg_id\":7,\"type\":\"sd_abnormal\"}";
            case FULL:
                return "{\"msg_id\":7,\"type\":\"sd_low_space\"}";
            default:
                return "{\"msg_id\":7,\"type\":\"sd_normal\"}";
        }
    }

    @Override
    void handle(Http http) throws IOException {
        String path = http.path;
        if ("/cgi-bin/Config.cgi".equals(path)) {
            String reply;
            synchronized (cam) {
                reply = command(http);
            }
            http.reply(200, "text/plain", reply);
        } else if ("/cgi-bin/FWupload.cgi".equals(path) && "POST".equals(http.method)) {
            // the app only looks at the HTTP status, so a refused image gets an error status;
            // in firmware mode an image installs at once, else it waits for FWUpdate=start
            Http.Part part = http.filePart();
            if (part != null && part.data.length == 0) part = null; // an empty image is no firmware
            synchronized (cam) {
                if (part != null && firmwareMode) {
                    install(part.data);
                    firmwareMode = false;
                } else if (part != null) {
                    waiting.add(part.data);
                }
            }
            http.reply(part != null ? 200 : 503, "text/plain", part != null ? OK : BUSY);
        } else if (path.startsWith("/SD/")) {
            File file = cardFile(path);
            if (file == null) http.notFound();
            else http.sendFile(file, file.getName().toUpperCase(Locale.ROOT).endsWith(".JPG") ? "image/jpeg" : "video/mp4");
        } else if ("/liveRTSP/av1".equals(path)) {
            // The path names a live RTSP stream, but the stub answers over plain HTTP with the
            // newest recorded clip of Normal/F or Normal/R, chosen by setcamid. It gives 404
            // during playback or when newest returns null.
            File newest;
            synchronized (cam) {
                newest = playback ? null : CameraStandIn.newest(new File(cam.folder, rear ? "Normal/R" : "Normal/F"));
            }
            if (newest == null) http.notFound();
            else http.sendFile(newest, "video/mp4");
        } else {
            http.notFound();
        }
    }

    private String command(Http http) throws IOException {
        String action = http.param("action");
        String property = http.param("property");
        String value = http.param("value");
        if (action == null || property == null) return UNKNOWN;
        switch (action) {
            case "get":
                return get(property);
            case "set":
                return set(http, property, value);
            case "setcamid":
                if (!"Camera.Preview.Source.1.Camid".equals(property) || !("front".equals(value) || "rear".equals(value))) {
                    return UNKNOWN;
                }
                rear = "rear".equals(value);
                return OK;
            case "dir":
                return dir(property, http.param("index"), http.param("from"), http.param("count"));
            case "del":
                return delete(property.replace('$', '/'));
            default:
                return UNKNOWN;
        }
    }

    private String get(String property) {
        switch (property) {
            case "Camera.Menu.*":
                StringBuilder sb = new StringBuilder(OK);
                for (Map.Entry<String, String> e : cam.settings.entrySet()) {
                    sb.append("Camera.Menu.").append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    if (OPTIONS.containsKey(e.getKey())) {
                        sb.append("Camera.Menu.").append(e.getKey()).append(".Options=").append(OPTIONS.get(e.getKey())).append('\n');
                    }
                }
                return sb.append("Camera.Menu.SD0=").append(sd()).append('\n').toString();
            case "Camera.Menu.CardInfo.*":
                if (cam.getSdState() == CameraStandIn.SdState.NONE) return BUSY;
                return OK + "Camera.Menu.CardInfo.Free=" + megabytes(cam.freeBytes()) + "\nCamera.Menu.CardInfo.Total="
                        + megabytes(CameraStandIn.CARD_BYTES) + "\n";
            case "Camera.Preview.MJPEG.status.record":
                return OK + "Camera.Preview.MJPEG.status.record=" + (cam.isRecording() ? "Recording" : "Standby") + "\n";
            case "Camera.Preview.Source.1.Camid":
                return OK + "Camera.Preview.Source.1.Camid=" + (rear ? "rear" : "front") + "\n";
            case "Firmware.Version.*":
                String[] parts = cam.firmwareVersion.split("\\.");
                return OK + "Firmware.Version.DVR.RD=" + cam.firmwareVersion + "\nFirmware.Version.RD="
                        + parts[parts.length - 1] + "\nFirmware.Version.DB=" + dbVersion + "\n";
            default:
                return UNKNOWN;
        }
    }

    private String set(Http http, String property, String value) throws IOException {
        if (value == null) return UNKNOWN;
        switch (property) {
            case "Video":
                if ("record".equals(value)) {
                    if (playback || (!cam.isRecording() && !cam.cardUsable())) return BUSY;
                    cam.setRecording(!cam.isRecording());
                    return OK;
                }
                if ("capture".equals(value)) {
                    if (playback || !cam.isRecording() || !cam.cardUsable()) return BUSY;
                    cam.takePhoto("PHOTO/F/", "_%03dF.JPG", NUMBER);
                    return OK;
                }
                return UNKNOWN;
            case "Playback":
                if (!"enter".equals(value) && !"exit".equals(value)) return UNKNOWN;
                playback = "enter".equals(value);
                if (playback) cam.setRecording(false);
                return OK;
            case "UIMode":
                if (!"VIDEO".equals(value)) return UNKNOWN;
                playback = false;
                return OK;
            case "TimeSettings":
                // The value is only checked against the strict form yyyy$MM$dd$HH$mm$ss$ and is
                // then dropped. A camera would set its clock from it, but nothing changes here.
                // With lenient parsing off, a date such as 2024$02$30$... is refused, since there
                // is no 30 February.
                SimpleDateFormat format = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$", Locale.US);
                format.setLenient(false);
                try {
                    format.parse(value);
                    return OK;
                } catch (java.text.ParseException e) {
                    return UNKNOWN;
                }
            case "Net.WIFI_AP.SSID":
            case "Net.WIFI_AP.CryptoKey":
                // name and password may come together, each as a property/value pair
                List<String[]> pairs = http.query;
                for (int i = 0; i + 1 < pairs.size(); i++) {
                    if (!"property".equals(pairs.get(i)[0]) || !"value".equals(pairs.get(i + 1)[0])) continue;
                    if ("Net.WIFI_AP.SSID".equals(pairs.get(i)[1])) cam.wifiName = pairs.get(i + 1)[1];
                    if ("Net.WIFI_AP.CryptoKey".equals(pairs.get(i)[1])) cam.wifiPassword = pairs.get(i + 1)[1];
                }
                return OK;
            case "Net.Dev.1.Type":
                return OK;
            case "SD0":
                if (!"format".equals(value)) return UNKNOWN;
                if (cam.getSdState() == CameraStandIn.SdState.NONE) return BUSY;
                cam.format();
                return OK;
            case "FactoryReset":
                if (!"Camera".equals(value)) return UNKNOWN;
                cam.resetSettings();
                return OK;
            case "FWUpdate":
                if (!"start".equals(value)) return UNKNOWN;
                for (byte[] image : waiting) install(image);
                firmwareMode = waiting.isEmpty();
                waiting.clear();
                return OK;
            default:
                if (cam.isRecording()) return BUSY; // no changes while recording
                String options = OPTIONS.get(property);
                if (options == null || !("," + options + ",").contains("," + value + ",")) return UNKNOWN;
                cam.settings.put(property, value);
                return OK;
        }
    }

    private String sd() {
        switch (cam.getSdState()) {
            case NONE:
                return "NONE";
            case ERROR:
                return "ERROR";
            case FULL:
                return "FULL";
            default:
                return "READY";
        }
    }

    private static String megabytes(long bytes) {
        return String.format(Locale.US, "%.1f", bytes / 1048576.0);
    }

    /** One page of {@code <DIR>/F} (index 0) or {@code <DIR>/R} (index 1). */
    private String dir(String dirName, String index, String from, String count) {
        boolean known = false;
        for (String d : DIRS) known |= d.equals(dirName);
        if (!known) return UNKNOWN;
        List<File> files = new ArrayList<>();
        String sub = "0".equals(index) ? "/F" : "1".equals(index) ? "/R" : null;
        if (sub != null) {
            for (File f : cam.listed()) {
                if (f.getParentFile().equals(new File(cam.folder, dirName + sub))) files.add(f);
            }
        }
        int start = from == null ? 0 : Integer.parseInt(from);
        int end = Math.min(files.size(), start + (count == null ? files.size() : Integer.parseInt(count)));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (int i = start; i < end; i++) {
            File f = files.get(i);
            sb.append("<file>\n<name>/SD/").append(dirName).append(sub).append('/').append(f.getName())
                    .append("</name>\n<format>").append("PHOTO".equals(dirName) ? "jpeg" : "mp4")
                    .append("</format>\n<size>").append(f.length()).append("</size>\n<attr>RW</attr>\n<time>")
                    .append(time.format(new Date(f.lastModified()))).append("</time>\n</file>\n");
        }
        return sb.append("</DCIM>\n").toString();
    }

    /** A listed file from its camera path "/SD/Normal/F/x.MP4", or null. */
    private File cardFile(String cameraPath) {
        synchronized (cam) {
            File file = new File(cam.folder, cameraPath.substring("/SD/".length()));
            return cam.listed().contains(file) ? file : null;
        }
    }

    /** Deletes a file and its front/rear partner, as the app drops both from its list. */
    private String delete(String cameraPath) {
        if (!cameraPath.startsWith("/SD/")) return UNKNOWN;
        File file = cardFile(cameraPath);
        if (file == null || !file.delete()) return "709\n???\n";
        String partner = cameraPath.contains("F.") ? cameraPath.replace("/F/", "/R/").replace("F.", "R.")
                : cameraPath.replace("/R/", "/F/").replace("R.", "F.");
        File other = cardFile(partner);
        if (other != null) other.delete();
        return OK;
    }

    /**
     * The image's first line "DVR=a", "RD=b" or "DB=dd/MM/yyyy" replaces that part of the version,
     * a bare line the whole DVR.RD version; an image without one raises the RD number.
     */
    private void install(byte[] image) {
        // Nothing is written or booted, unlike a real firmware update; only the reported version
        // strings change. For example, from version 1.1 the tag RD=7 gives 1.7 and the tag DVR=2
        // gives 2.1.
        String tag = CameraStandIn.imageTag(image);
        String[] dvrRd = cam.firmwareVersion.split("\\.", 2);
        if (tag == null) {
            cam.firmwareVersion = CameraStandIn.bump(cam.firmwareVersion);
        } else if (tag.startsWith("DVR=")) {
            cam.firmwareVersion = tag.substring(4) + (dvrRd.length > 1 ? "." + dvrRd[1] : "");
        } else if (tag.startsWith("RD=")) {
            cam.firmwareVersion = dvrRd[0] + "." + tag.substring(3);
        } else if (tag.startsWith("DB=")) {
            dbVersion = tag.substring(3);
        } else {
            cam.firmwareVersion = tag;
        }
    }
}
