/*
 * Pins the reply formats the connect code relies on, in two layers. Parsing is checked on
 * in-memory strings through DomParseUtils and CameraCommand.checkResponse. The device checks,
 * CameraUtils.checkNovateDevice and CameraCommand.checkMstarDevcie, make real HTTP requests to a
 * JDK HttpServer on the loopback address, at the port in the dvr.camera.port system property. The
 * server reads reply and rest on every request, so a test changes the answer between probes just
 * by assigning them; both are volatile because the server's own thread reads them. The device
 * checks set isConnected and store values through SpUtils, which the tests read back.
 */
package com.mitetra.wificonnect.dvr;

import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.DomParseUtils;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MenuItem;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieRecordValue;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieSizeItem;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.StreamUrlBean;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reply rules the connect jobs rest on: the Novatek XML shapes DomParseUtils reads, the 8567
 * version string, and the Mstar reply checks. Probes run against a one-reply camera on the camera
 * address, so each rule gets exactly the reply it is about.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {
    /**
     * Put in front of every XML body built in this class.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    /**
     * Stays null in the parse-only tests, which the teardown checks for.
     */
    private HttpServer server;
    /** Reply to 8567 (Novatek) or to the firmware query (Mstar); everything else gets 404. */
    private volatile String reply;
    /** Reply to the other Novatek commands: a plain success unless a test sets another. */
    private volatile String rest = HEAD + "<Function>\n<Status>0</Status>\n<Value>0</Value>\n</Function>\n";

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges, which frees the fixed port
        // for the next test that binds it.
        if (server != null) server.stop(0);
        // The device checks set this flag on the singleton, which outlives the test.
        DeviceConnectManager.getInstance().isConnected = false;
    }

    @Test
    public void novatekCommandReplies() {
        DomParseUtils parser = new DomParseUtils();
        // Two Value elements are given, and the parser keeps the first, 7, not 8.
        MovieRecordValue value = parser.getParserXmls(in(HEAD + "<Function>\n<Cmd>8105</Cmd>\n<Status>0</Status>\n"
                + "<Value>7</Value>\n<Value>8</Value>\n<String>a;b</String>\n<DVRVer>V2</DVRVer>\n<Free>100</Free>\n"
                + "<Total>200</Total>\n</Function>\n"));
        assertEquals("0", value.getStatus());
        assertEquals("7", value.getValue());
        assertEquals("a;b", value.getString());
        assertEquals("V2", value.getDVRVer());
        assertEquals("100", value.getFree());
        assertEquals("200", value.getTotal());
        // An unclosed Status element makes the parser return null instead of throwing.
        assertNull(parser.getParserXmls(in("<Function><Status>0</Function>")));

        NormalResponse event = parser.getParserXml(in(HEAD + "<Function>\n<Cmd>3020</Cmd>\n<Status>1</Status>\n</Function>\n"));
        assertEquals("3020", event.getCmd());
        assertEquals("1", event.getStatus());
        // A reply cut off mid-tag also yields null.
        assertNull(parser.getParserXml(in(HEAD + "<Function>\n<Cmd>3020</Cmd>\n<Sta")));

        // Pairs each Cmd with the Status that follows it, keyed by the Cmd text: 2001 maps to 1
        // and 2002 to 11; a size of 2 shows nothing else was added.
        parser.parseStatus(HEAD + "<Function>\n<Cmd>2001</Cmd>\n<Status>1</Status>\n<Cmd>2002</Cmd>\n<Status>11</Status>\n</Function>\n");
        assertEquals("1", parser.statusMap.get("2001"));
        assertEquals("11", parser.statusMap.get("2002"));
        assertEquals(2, parser.statusMap.size());

        StreamUrlBean links = parser.parseSimpleXml(HEAD + "<Function>\n<Cmd>2019</Cmd>\n<Status>0</Status>\n"
                + "<MovieLiveViewLink>rtsp://h/xxx.mov</MovieLiveViewLink>\n</Function>\n", StreamUrlBean.class);
        assertEquals("rtsp://h/xxx.mov", links.MovieLiveViewLink);
        // Fields are filled by element name, and a field with no matching element stays null.
        assertNull(links.PhotoLiveViewLink);
    }

    @Test
    public void novatekMenusAndFileList() throws Exception {
        DomParseUtils parser = new DomParseUtils();
        // The second Item has an empty MenuList; it still yields an item, with an empty option
        // list rather than null, and Cmd and Index are read as ints.
        List<MenuItem> menu = parser.queryMenuItemXml(in(HEAD + "<Function>\n<Item>\n<Cmd>2003</Cmd>\n<Name>CYCLIC_REC</Name>\n"
                + "<MenuList>\n<Option>\n<Index>0</Index>\n<Id>OFF</Id>\n</Option>\n<Option>\n<Index>3</Index>\n<Id>5MIN</Id>\n"
                + "</Option>\n</MenuList>\n</Item>\n<Item>\n<Cmd>8031</Cmd>\n<MenuList>\n</MenuList>\n</Item>\n</Function>\n"));
        assertEquals(2, menu.size());
        assertEquals(2003, menu.get(0).getCmd());
        assertEquals(3, menu.get(0).getOption().get(1).getIndex());
        assertEquals("5MIN", menu.get(0).getOption().get(1).getId());
        assertTrue(menu.get(1).getOption().isEmpty());

        List<MovieSizeItem> sizes = parser.queryMovieSizeXml(in(HEAD + "<LIST>\n<Item>\n<Name>1080P30</Name>\n<Index>11</Index>\n"
                + "<Size>1920x1080</Size>\n<FrameRate>30</FrameRate>\n<Type>1</Type>\n</Item>\n</LIST>\n"));
        assertEquals(1, sizes.size());
        assertEquals(11, sizes.get(0).index);
        assertEquals("1920x1080", sizes.get(0).size);
        assertEquals(30, sizes.get(0).frameRate);

        // Three File entries from file(), each in its own ALLFile wrapper, one each in MOVIE, RO
        // and PHOTO.
        List<FileDomain> files = parser.parsePullXml(in(HEAD + "<LIST>\n"
                + file("2024_0101_120000_001.MP4", "MOVIE", 32) + file("2024_0101_120100_002.MP4", "RO", 33)
                + file("2024_0101_120200_003.JPG", "PHOTO", 32) + "</LIST>\n"));
        assertEquals(3, files.size());
        // The download and thumbnail URLs use the same port property the servers here bind to, so
        // the expected strings are built from it.
        String base = "http://127.0.0.1:" + System.getProperty("dvr.camera.port");
        FileDomain movie = files.get(0);
        assertEquals("2024/01/01 12:00:00", movie.time);
        assertEquals(1024, movie.size);
        assertFalse(movie.isPicture);
        // The backslash FPATH becomes a slash path under the base, with the A: prefix dropped; the
        // time is the TIME text unchanged and the size comes from SIZE.
        assertEquals(base + "/CARDV/MOVIE/2024_0101_120000_001.MP4", movie.getDownloadPath());
        // The thumbnail URL is the download URL with the custom=1&cmd=4001 query added.
        assertEquals(base + "/CARDV/MOVIE/2024_0101_120000_001.MP4?custom=1&cmd=4001", movie.getThumbnailUrl());
        // ATTR is read as an int, 33 for the RO entry, whose thumbnail URL keeps the RO folder.
        assertEquals(33, files.get(1).attr);
        assertEquals(base + "/CARDV/RO/2024_0101_120100_002.MP4?custom=1&cmd=4001", files.get(1).getThumbnailUrl());
        // The JPG in PHOTO is flagged as a picture; the MOVIE entry is not.
        assertTrue(files.get(2).isPicture);
        assertEquals(base + "/CARDV/PHOTO/2024_0101_120200_003.JPG?custom=1&cmd=4001", files.get(2).getThumbnailUrl());
    }

    @Test
    public void versionString8567() throws Exception {
        // Only cmd=8567 gets reply; the other custom=1 commands get rest, except cmd=8099, which
        // gets a 404.
        startCamera("cmd=8567", true);
        // Nine semicolon-separated fields: the eighth, V7, is stored as the firmware version, the
        // ninth as camera_bssid, and the whole string as camera_version_current.
        assertTrue(novatekWith("NVT;DVR;Novatek;WIFI;V1;M1;NT96660;V7;02:00:00:00:00:09"));
        assertTrue(DeviceConnectManager.getInstance().isConnected);
        assertEquals("V7", SpUtils.getString("camera_firmware_version", ""));
        assertEquals("02:00:00:00:00:09", SpUtils.getString("camera_bssid", ""));
        assertEquals("NVT;DVR;Novatek;WIFI;V1;M1;NT96660;V7;02:00:00:00:00:09", SpUtils.getString("camera_version_current", ""));

        // A lowercase third field is accepted elsewhere in this class, so these two fail on field
        // count alone: eight fields and ten fields.
        assertFalse(novatekWith("NVT;DVR;novatek;WIFI;V1;M1;NT96660;V7"));
        assertFalse(novatekWith("NVT;DVR;novatek;WIFI;V1;M1;NT96660;V7;02:00:00:00:00:09;x"));
        // Nine fields again, rejected only because of the third field's value.
        assertFalse(novatekWith("NVT;DVR;otherbrand;WIFI;V1;M1;NT96660;V7;02:00:00:00:00:09"));
        // The server then answers 200 with no body, since a zero-length body is sent with length
        // -1, and the check rejects it.
        reply = "";
        assertFalse(CameraUtils.checkNovateDevice());
    }

    @Test
    public void unreadableRecordRepliesFailWithoutThrowing() throws Exception {
        startCamera("cmd=8567", true);
        // Every other Novatek command now gets an unparsable 200 body; switchRecordState returns
        // false rather than throwing.
        rest = "busy";
        assertFalse(CameraUtils.switchRecordState(1));
        // the first check asks the recording time (2016); an unreadable one leaves it to the next
        CameraUtils.isFirstConnect = true;
        assertTrue(novatekWith("NVT;DVR;novatek;WIFI;V1;M1;NT96660;V7;02:00:00:00:00:09"));
        // The check still passes on the 8567 reply, but the unreadable 2016 reply leaves
        // isFirstConnect true.
        assertTrue(CameraUtils.isFirstConnect);
    }

    @Test
    public void mstarReplyChecks() throws Exception {
        // A first line of 0 followed by OK is accepted; the 703 reply and null are rejected
        // without throwing.
        assertTrue(CameraCommand.checkResponse("0\nOK\n"));
        assertFalse(CameraCommand.checkResponse("703\n???\n"));
        assertFalse(CameraCommand.checkResponse(null));

        // With novatek false, only queries containing property=Firmware.Version get reply;
        // everything else gets a 404.
        startCamera("property=Firmware.Version", false);
        reply = "0\nOK\nFirmware.Version.DB=01/01/2024\nFirmware.Version.DVR.RD=1.2\n";
        assertTrue(CameraCommand.checkMstarDevcie());
        assertTrue(DeviceConnectManager.getInstance().isConnected);
        // The value after Firmware.Version.DVR.RD= is the one stored.
        assertEquals("1.2", SpUtils.getString("camera_firmware_version", ""));
        // Cleared so the final assertion proves the two failing checks do not set it.
        DeviceConnectManager.getInstance().isConnected = false;
        reply = "703\n???\n";
        assertFalse(CameraCommand.checkMstarDevcie());
        // A null reply is served as a 404 with no body.
        reply = null;
        assertFalse(CameraCommand.checkMstarDevcie());
        assertFalse(DeviceConnectManager.getInstance().isConnected);
    }

    private boolean novatekWith(String info) {
        // Wraps info as the String element of a successful 8567 reply.
        reply = HEAD + "<Function>\n<Cmd>8567</Cmd>\n<Status>0</Status>\n<String>" + info + "</String>\n</Function>\n";
        return CameraUtils.checkNovateDevice();
    }

    /**
     * Answers requests whose query contains {@code match} with {@link #reply} (404 when null);
     * with {@code novatek} the other Novatek commands get {@link #rest}, anything else 404.
     */
    private void startCamera(String match, boolean novatek) throws Exception {
        // Integer.getInteger returns null when the property is not set, and unboxing it here
        // throws, so the build must set the port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dvr.camera.port")), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a request with no query into the text "null", so the checks
            // below never see null.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // Match first; otherwise, for Novatek only, any custom=1 query except cmd=8099 gets
            // rest; anything left gets null and a 404.
            String body = query.contains(match) ? reply
                    : novatek && query.startsWith("custom=1") && !query.contains("cmd=8099") ? rest : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which covers both the 404 and an
            // empty reply.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private static String file(String name, String dir, int attr) {
        // FPATH uses backslashes as in the camera's lists; SIZE and TIME are the same in every
        // entry, and only the name, folder and ATTR change.
        return "<ALLFile><File>\n<NAME>" + name + "</NAME>\n<FPATH>A:\\CARDV\\" + dir + "\\" + name + "</FPATH>\n"
                + "<SIZE>1024</SIZE>\n<TIMECODE>1</TIMECODE>\n<TIME>2024/01/01 12:00:00</TIME>\n<ATTR>" + attr
                + "</ATTR></File>\n</ALLFile>\n";
    }

    private static InputStream in(String xml) {
        // UTF-8 bytes, matching the encoding declared in HEAD.
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
