// Stand-in dash cam for tests and tries: a device is not rebuilt; this is its tiny HTTP/1.1 side
// (one request per connection, Content-Length bodies, Range replies, multipart uploads).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Http {

    final String method;
    /** Decoded path, e.g. "/CARDV/MOVIE/x.MP4". */
    final String path;
    /** Query pairs in order; a key may repeat. */
    final List<String[]> query = new ArrayList<>();
    final Map<String, String> headers = new HashMap<>();
    final byte[] body;
    private final OutputStream out;

    private Http(String method, String path, byte[] body, OutputStream out) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.out = out;
    }

    /** Reads one request; null when the client sent nothing. */
    static Http read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        Map<String, String> headers = new HashMap<>();
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        // Only a Content-Length body is read. A request sent with chunked transfer coding, which
        // HTTP/1.1 servers must accept, gets an empty body here, and its chunks stay unread on the
        // stream.
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) throw new IOException("body cut short");
            n += r;
        }
        int q = target.indexOf('?');
        Http http = new Http(parts[0], decode(q < 0 ? target : target.substring(0, q)), body, out);
        http.headers.putAll(headers);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                http.query.add(eq < 0 ? new String[]{decode(pair), ""}
                        : new String[]{decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))});
            }
        }
        return http;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    /** Percent-decoding only: a '+' stays a '+', as the app appends names and passwords raw. */
    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** First value of a query key, or null. */
    String param(String key) {
        for (String[] p : query) {
            if (p[0].equals(key)) return p[1];
        }
        return null;
    }

    void reply(int code, String contentType, String text) throws IOException {
        reply(code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    void reply(int code, String contentType, byte[] data) throws IOException {
        head(code, contentType, data.length, null);
        if (!"HEAD".equals(method)) out.write(data);
        out.flush();
    }

    void notFound() throws IOException {
        reply(404, "text/plain", "404 Not Found");
    }

    /** Sends a file, honouring "Range: bytes=a-" / "bytes=a-b" with a 206 reply. */
    void sendFile(File file, String contentType) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            // Only the forms a-b and a- are read. A suffix range such as bytes=-500, which in HTTP
            // asks for the last 500 bytes, leaves the first number empty here, so Long.parseLong
            // throws. A list of several ranges such as bytes=0-1,5-6 is not split either: "1,5"
            // reaches parseLong and throws.
            from = Long.parseLong(ab[0].trim());
            if (ab.length > 1 && !ab[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(ab[1].trim()));
            if (from > to) {
                head(416, contentType, 0, "Content-Range: bytes */" + length);
                out.flush();
                return;
            }
        }
        boolean partial = range != null && range.startsWith("bytes=");
        head(partial ? 206 : 200, contentType, to - from + 1,
                partial ? "Content-Range: bytes " + from + "-" + to + "/" + length : null);
        if (!"HEAD".equals(method)) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(from);
                byte[] buf = new byte[64 * 1024];
                for (long left = to - from + 1; left > 0; ) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        out.flush();
    }

    private void head(int code, String contentType, long length, String extra) throws IOException {
        // Every code below 300 gets the reason phrase OK and every other code gets Error. HTTP
        // names each code instead, for example 206 Partial Content, 404 Not Found and 416 Range
        // Not Satisfiable.
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(code < 300 ? " OK" : " Error").append("\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Connection: close\r\n");
        if (extra != null) sb.append(extra).append("\r\n");
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The first file part of a multipart/form-data body: its file name and bytes. */
    static final class Part {
        String fileName;
        byte[] data;
    }

    Part filePart() {
        String type = headers.get("content-type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("--" + boundary);
        while (start >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n--" + boundary, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) return null;
            String partHead = text.substring(start, headEnd);
            String fileName = attribute(partHead, "filename");
            if (fileName != null) {
                Part part = new Part();
                part.fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                part.data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                return part;
            }
            start = text.indexOf("--" + boundary, next + 2);
        }
        return null;
    }

    private static String attribute(String partHead, String key) {
        int i = partHead.indexOf(" " + key + "=\"");
        if (i < 0) i = partHead.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return partHead.substring(from, partHead.indexOf('"', from));
    }

    static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toByteArray();
        }
    }
}
