// Stand-in for the app's update and licence server for tests and tries: the real one is not
// rebuilt; a small working replacement on 127.0.0.1 written from this app's requests. It answers
// from the files it holds, with their real MD5s, serves those files (Range-capable) and refuses
// every licence request.
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage: {@code UpdateServerStandIn server = UpdateServerStandIn.start(); server.publishBuild(..); ... server.stop();}
 * Listens on the port of {@code dvr.server.url} (default http://127.0.0.1:18850).
 * Endpoints: GET /rest/firmwareUpdate?deviceInfo=..., /rest/camera/authorize2, /{model}.json,
 * /update/{model} (its updateLink), /files/{name}.
 */
public class UpdateServerStandIn {

    private static final Gson GSON = new Gson();

    private final String url;
    private final ServerSocket http;
    private final Thread acceptor;
    private volatile boolean open = true;

    /** Device-upgrade builds by product model. */
    private final Map<String, Map<String, Object>> builds = new HashMap<>();
    /** Update-center announcements by model. */
    private final Map<String, Map<String, Object>> updates = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();

    private UpdateServerStandIn() throws IOException {
        url = System.getProperty("dvr.server.url", "http://127.0.0.1:18850");
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), URI.create(url).getPort()));
        acceptor = CameraStandIn.daemon("standin-server", this::serve);
    }

    public static UpdateServerStandIn start() throws IOException {
        return new UpdateServerStandIn();
    }

    public void stop() {
        open = false;
        try {
            http.close();
        } catch (IOException ignored) {
        }
        CameraStandIn.await(acceptor);
    }

    /** The device-upgrade build for the model in {@code camVersion} (a camera version string). */
    public synchronized void publishBuild(String camVersion, String factory, File image) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cam_version", camVersion);
        data.put("factory_name", factory);
        data.put("cam_md5", md5(image));
        data.put("cam_url", link(image));
        builds.put(model(camVersion), data);
    }

    /** What the update center of {@code model} is offered; a null file leaves that part without a link. */
    public synchronized void publishUpdate(String model, String dbVersion, File db, String dvrVersion, File dvr,
                                           String rdVersion, File rd) throws IOException {
        Map<String, Object> updateDb = new LinkedHashMap<>();
        updateDb.put("DBVers", dbVersion);
        updateDb.put("MD5SUM", db == null ? null : md5(db));
        updateDb.put("updateDBLink", db == null ? null : link(db));
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("upgradeDVR", part(dvrVersion, dvr));
        device.put("upgradeRD", part(rdVersion, rd));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ret", 0);
        info.put("updateDB", updateDb);
        info.put("upgradeDivice", device);
        updates.put(model, info);
    }

    /** How often a held file was fetched (a ranged fetch counts too). */
    public synchronized int downloads(String name) {
        Integer n = downloads.get(name);
        return n == null ? 0 : n;
    }

    private Map<String, Object> part(String version, File file) throws IOException {
        Map<String, Object> part = new LinkedHashMap<>();
        part.put("upgradeVersion", version);
        part.put("upgradeData", "");
        part.put("MD5SUM", file == null ? null : md5(file));
        part.put("downloadLink", file == null ? null : link(file));
        return part;
    }

    private String link(File file) {
        files.put(file.getName(), file);
        return url + "/files/" + file.getName();
    }

    /** The product model: field 5 of a camera version string. */
    private static String model(String camVersion) {
        String[] fields = camVersion.split(";");
        return fields.length > 5 ? fields[5] : "";
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) digest.update(buf, 0, n);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void serve() {
        while (open) {
            try {
                Socket socket = http.accept();
                CameraStandIn.daemon("standin-server-conn", () -> exchange(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void exchange(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            Http request = Http.read(in, out);
            if (request != null) handle(request);
        } catch (IOException ignored) {
        }
    }

    private void handle(Http http) throws IOException {
        String path = http.path;
        Object reply = null;
        File file = null;
        synchronized (this) {
            if ("/rest/firmwareUpdate".equals(path)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                String info = http.param("deviceInfo");
                Map<String, Object> data = info == null ? null : builds.get(model(info));
                answer.put("ret", 0);
                answer.put("message", data == null ? "no firmware for this device" : "ok");
                answer.put("data", data);
                reply = answer;
            } else if ("/rest/camera/authorize2".equals(path)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("ret", 0);
                answer.put("message", "device not authorised");
                answer.put("data", java.util.Collections.singletonMap("statusCode", "-1"));
                reply = answer;
            } else if (path.startsWith("/update/")) {
                reply = updates.get(path.substring("/update/".length()));
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                file = files.get(name);
                if (file != null) downloads.put(name, downloads(name) + 1);
            } else if (path.endsWith(".json") && path.lastIndexOf('/') == 0) {
                String model = path.substring(1, path.length() - ".json".length());
                if (updates.containsKey(model)) {
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("ret", 0);
                    answer.put("updateLink", url + "/update/" + model);
                    reply = answer;
                }
            }
        }
        if (file != null) http.sendFile(file, "application/octet-stream");
        else if (reply != null) http.reply(200, "application/json", GSON.toJson(reply));
        else http.notFound();
    }
}
