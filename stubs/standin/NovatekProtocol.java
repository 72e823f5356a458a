// Stand-in dash cam for tests and tries: a device is not rebuilt; this is its Novatek side:
// GET /?custom=1&cmd=N[&par=|&str=] with XML replies, files under /CARDV/, firmware upload by POST /.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

class NovatekProtocol extends CameraStandIn.Protocol {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    /** Field 2 must be a brand the app supports; field 8 is the camera's BSSID. */
    private static final String INFO = "NVT;DVR;novatek;WIFI;V1;STANDIN;NT96660;%s;02:00:00:00:00:01";
    private static final Pattern NUMBER = Pattern.compile("_(\\d+)\\.");

    /** Menu of every setting: cmd -> option index -> label. */
    private static final Map<String, String[][]> MENU = new LinkedHashMap<>();

    static {
        MENU.put("2002", new String[][]{{"11", "1080P"}, {"14", "720P"}});
        MENU.put("2003", new String[][]{{"0", "OFF"}, {"1", "1MIN"}, {"2", "3MIN"}, {"3", "5MIN"}});
        MENU.put("2007", new String[][]{{"0", "OFF"}, {"1", "ON"}});
        MENU.put("2008", new String[][]{{"0", "OFF"}, {"1", "ON"}});
        MENU.put("2011", new String[][]{{"0", "OFF"}, {"1", "LOW"}, {"2", "MID"}, {"3", "HIGH"}});
        // key voice and volume (vendor commands) are labelled by number, as the app reads them
        MENU.put("8031", new String[][]{{"0", "0"}, {"1", "1"}});
        MENU.put("8032", new String[][]{{"0", "0"}, {"1", "1"}, {"2", "2"}});
    }

    private static final String[] NAMES = {"MOVIE_SIZE", "CYCLIC_REC", "MOVIE_AUDIO", "DATE_IMPRINT", "GSENSOR", "BEEP", "VOLUME"};

    /** 0 photo, 1 movie, 2 playback. */
    private int cameraMode = 1;
    private boolean liveView = true;
    /** Name of an uploaded firmware image waiting for the reboot (3013). */
    private String pendingImage;

    NovatekProtocol(CameraStandIn cam) {
        super(cam);
        cam.firmwareVersion = "20240101";
    }

    @Override
    String[] directories() {
        return new String[]{"MOVIE", "RO", "PHOTO"};
    }

    @Override
    Map<String, String> defaults() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("2002", "11");
        map.put("2003", "1");
        map.put("2007", "1");
        map.put("2008", "1");
        map.put("2011", "2");
        map.put("8031", "1");
        map.put("8032", "1");
        return map;
    }

    @Override
    String recordEvent(boolean on) {
        return XML_HEAD + "<Function>\n<Cmd>3020</Cmd>\n<Status>" + (on ? 1 : 2) + "</Status>\n</Function>\n";
    }

    @Override
    String sdEvent(CameraStandIn.SdState state) {
        return null;
    }

    @Override
    void handle(Http http) throws IOException {
        String path = http.path;
        if ("/".equals(path) && "POST".equals(http.method)) {
            upload(http);
        } else if ("/".equals(path) && "1".equals(http.param("custom")) && http.param("cmd") != null) {
            String reply;
            synchronized (cam) {
                reply = command(http.param("cmd"), http.param("par"), http.param("str"));
            }
            http.reply(200, "text/xml", reply);
        } else if (path.startsWith("/CARDV/")) {
            File file = cardFile(path.substring("/CARDV/".length()));
            if (file == null) {
                http.notFound();
            } else if ("4001".equals(http.param("cmd"))) {
                // a photo is its own thumbnail; a video has none
                if (isPicture(file)) http.sendFile(file, "image/jpeg");
                else http.notFound();
            } else {
                http.sendFile(file, isPicture(file) ? "image/jpeg" : "video/mp4");
            }
        } else if ("1".equals(http.param("del")) && path.lastIndexOf('/') == 0) {
            synchronized (cam) {
                File file = new File(cam.folder, path.substring(1));
                boolean deleted = file.isFile() && file.delete();
                http.reply(200, "text/xml", status("", deleted ? "0" : "-1"));
            }
        } else if ("/live/movie.mov".equals(path) || "/live/photo.jpg".equals(path)) {
            // The request gets no live pictures. It gets the newest file of MOVIE or PHOTO sent
            // whole, or 404 while live view is off after 2015 with par=0.
            File newest;
            synchronized (cam) {
                newest = liveView ? CameraStandIn.newest(new File(cam.folder, "/live/movie.mov".equals(path) ? "MOVIE" : "PHOTO")) : null;
            }
            if (newest == null) http.notFound();
            else http.sendFile(newest, isPicture(newest) ? "image/jpeg" : "video/mp4");
        } else {
            http.notFound();
        }
    }

    private String command(String cmd, String par, String str) throws IOException {
        boolean hasPar = par != null && !par.isEmpty();
        switch (cmd) {
            case "8567":
                return XML_HEAD + "<Function>\n<Cmd>8567</Cmd>\n<Status>0</Status>\n<String>"
                        + String.format(INFO, cam.firmwareVersion) + "</String>\n</Function>\n";
            case "3016":
            case "3018":
                return status(cmd, "0");
            case "2015":
                if (!"0".equals(par) && !"1".equals(par)) return status(cmd, "-1");
                liveView = "1".equals(par);
                return status(cmd, "0");
            case "2019":
                return XML_HEAD + "<Function>\n<Cmd>2019</Cmd>\n<Status>0</Status>\n<MovieLiveViewLink>"
                        + cam.baseUrl() + "/live/movie.mov</MovieLiveViewLink>\n<PhotoLiveViewLink>"
                        + cam.baseUrl() + "/live/photo.jpg</PhotoLiveViewLink>\n</Function>\n";
            case "2016":
                return value(cmd, "0", String.valueOf(cam.recordingSeconds()));
            case "2001":
                if ("1".equals(par)) {
                    if (cameraMode != 1 || !cam.cardUsable()) return status(cmd, "-1");
                    cam.setRecording(true);
                } else if ("0".equals(par)) {
                    cam.setRecording(false);
                } else {
                    return status(cmd, "-1");
                }
                return status(cmd, "0");
            case "2017":
                if (cameraMode != 1 || !cam.isRecording()) return status(cmd, "-13");
                if (!cam.cardUsable()) return status(cmd, "-1");
                cam.takePhoto("PHOTO/", "_%03d.JPG", NUMBER);
                return status(cmd, "0");
            case "3001":
                if (!"0".equals(par) && !"1".equals(par) && !"2".equals(par)) return status(cmd, "-1");
                if (!"1".equals(par)) cam.setRecording(false);
                cameraMode = Integer.parseInt(par);
                return status(cmd, "0");
            case "3003":
            case "3004":
                if (str == null || str.isEmpty()) return status(cmd, "-1");
                if ("3003".equals(cmd)) cam.wifiName = str;
                else cam.wifiPassword = str;
                return status(cmd, "0");
            case "3005":
            case "3006":
                // Date and time are only checked, strictly, as yyyy-MM-dd for 3005 and HH:mm:ss
                // for 3006, and the parsed value is then dropped. A camera would set its clock,
                // but here 2024-02-30 gives -1 and a valid value changes nothing.
                return status(cmd, validTime(cmd, str) ? "0" : "-1");
            case "3010":
                if (cam.getSdState() == CameraStandIn.SdState.NONE) return status(cmd, "-1");
                cam.format();
                return status(cmd, "0");
            case "3011":
                cam.resetSettings();
                return status(cmd, "0");
            case "3013":
                reboot();
                return status(cmd, "0");
            case "3014":
                return currentStatus();
            case "3015":
                return fileList();
            case "3017":
                if (!cam.cardUsable() && cam.getSdState() != CameraStandIn.SdState.FULL) return status(cmd, "-1");
                return XML_HEAD + "<Function>\n<Cmd>3017</Cmd>\n<Status>0</Status>\n<Value>" + cam.freeBytes()
                        + "</Value>\n<Total>" + CameraStandIn.CARD_BYTES + "</Total>\n<Free>" + cam.freeBytes()
                        + "</Free>\n</Function>\n";
            case "3024":
                return value(cmd, "0", sdValue());
            case "3030":
                return XML_HEAD + "<LIST>\n"
                        + "<Item>\n<Name>1080P30</Name>\n<Index>11</Index>\n<Size>1920x1080</Size>\n<FrameRate>30</FrameRate>\n<Type>1</Type>\n</Item>\n"
                        + "<Item>\n<Name>720P30</Name>\n<Index>14</Index>\n<Size>1280x720</Size>\n<FrameRate>30</FrameRate>\n<Type>1</Type>\n</Item>\n"
                        + "</LIST>\n";
            case "3031":
                return menu();
            case "4003":
                File file = str == null ? null : cardFile(str.replace('\\', '/').replaceFirst("^[A-Za-z]:/CARDV/", ""));
                return status(cmd, file != null && file.delete() ? "0" : "-1");
            default:
                if (MENU.containsKey(cmd)) {
                    if (!hasPar) return value(cmd, "0", cam.settings.get(cmd));
                    if (cam.isRecording()) return status(cmd, "-1"); // no changes while recording
                    for (String[] option : MENU.get(cmd)) {
                        if (option[0].equals(par)) {
                            cam.settings.put(cmd, par);
                            return status(cmd, "0");
                        }
                    }
                    return status(cmd, "-1");
                }
                return status(cmd, "-256");
        }
    }

    private static String status(String cmd, String status) {
        return XML_HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n";
    }

    private static String value(String cmd, String status, String value) {
        return XML_HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n<Value>" + value
                + "</Value>\n</Function>\n";
    }

    private String sdValue() {
        switch (cam.getSdState()) {
            case NONE:
                return "0";
            case ERROR:
                return "2";
            case FULL:
                return "3029";
            default:
                return "1";
        }
    }

    private static boolean validTime(String cmd, String str) {
        SimpleDateFormat format = new SimpleDateFormat("3005".equals(cmd) ? "yyyy-MM-dd" : "HH:mm:ss", Locale.US);
        format.setLenient(false);
        try {
            format.parse(str == null ? "" : str);
            return true;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private String currentStatus() {
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<Function>\n")
                .append("<Cmd>2001</Cmd>\n<Status>").append(cam.isRecording() ? 1 : 0).append("</Status>\n");
        for (Map.Entry<String, String> e : cam.settings.entrySet()) {
            sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
        }
        return sb.append("</Function>\n").toString();
    }

    private String menu() {
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<Function>\n");
        int i = 0;
        for (Map.Entry<String, String[][]> e : MENU.entrySet()) {
            sb.append("<Item>\n<Cmd>").append(e.getKey()).append("</Cmd>\n<Name>").append(NAMES[i++])
                    .append("</Name>\n<MenuList>\n");
            for (String[] option : e.getValue()) {
                sb.append("<Option>\n<Index>").append(option[0]).append("</Index>\n<Id>").append(option[1])
                        .append("</Id>\n</Option>\n");
            }
            sb.append("</MenuList>\n</Item>\n");
        }
        return sb.append("</Function>\n").toString();
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder(XML_HEAD).append("<LIST>\n");
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (File f : cam.listed()) {
            String dir = f.getParentFile().getName();
            sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\CARDV\\")
                    .append(dir).append('\\').append(f.getName()).append("</FPATH>\n<SIZE>").append(f.length())
                    .append("</SIZE>\n<TIMECODE>").append(timeCode(f.lastModified())).append("</TIMECODE>\n<TIME>")
                    .append(format.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                    .append("RO".equals(dir) ? 33 : 32).append("</ATTR></File>\n</ALLFile>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    /** FAT-style packed date and time. */
    private static long timeCode(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return ((long) (c.get(Calendar.YEAR) - 1980) << 25) | ((long) (c.get(Calendar.MONTH) + 1) << 21)
                | ((long) c.get(Calendar.DAY_OF_MONTH) << 16) | (c.get(Calendar.HOUR_OF_DAY) << 11)
                | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
    }

    /** A listed file from "MOVIE/x.MP4", or null. */
    private File cardFile(String relative) {
        synchronized (cam) {
            for (File f : cam.listed()) {
                if ((f.getParentFile().getName() + "/" + f.getName()).equals(relative)) return f;
            }
        }
        return null;
    }

    private static boolean isPicture(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    private void upload(Http http) throws IOException {
        Http.Part part = http.filePart();
        String status = "-1";
        synchronized (cam) {
            if (part != null && part.data.length > 0 && cam.cardUsable()) {
                try (FileOutputStream out = new FileOutputStream(new File(cam.folder, part.fileName))) {
                    out.write(part.data);
                }
                pendingImage = part.fileName;
                status = "0";
            }
        }
        http.reply(200, "text/xml", status("3027", status));
    }

    /** Installs a waiting firmware image (it is removed from the card) and boots in movie mode. */
    private void reboot() throws IOException {
        // No restart takes place and the HTTP connection is untouched. Only the version string,
        // the camera mode and live view change: an image's tag replaces the whole version, and an
        // image without a tag gets bump applied.
        if (pendingImage != null) {
            File image = new File(cam.folder, pendingImage);
            if (image.isFile()) {
                String tag = CameraStandIn.imageTag(Http.readAll(image));
                cam.firmwareVersion = tag != null ? tag : CameraStandIn.bump(cam.firmwareVersion);
                image.delete();
            }
            pendingImage = null;
        }
        cameraMode = 1;
        liveView = true;
    }
}
