/*
 * Turns the Novatek camera's XML replies into objects. elements flattens a reply into {tag, text}
 * pairs in document order, and each query method walks those pairs, starting a record at its
 * container tag (Item, File) and filling fields from the tags that follow. parseStatus uses a
 * regex instead and keeps its result in the instance's statusMap, so each call replaces the
 * previous content. Parsers declared to throw pass number and XML errors up, while the get methods
 * and parseSimpleXml return null instead.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.util.Xml;

import com.mitetra.wificonnect.dvr.camera.novatek.CGI;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MenuItem;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MenuOption;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieRecordValue;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieSizeItem;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the XML replies of the Novatek camera.
 */
public class DomParseUtils {

    /**
     * The groups are non-greedy and use a plain dot, so each Cmd and Status value must sit on one
     * line; the \s* allows line breaks between the two tags.
     */
    private static final Pattern CMD_STATUS = Pattern.compile("<Cmd>(.*?)</Cmd>\\s*<Status>(.*?)</Status>");

    /**
     * Cmd -> Status pairs of the last {@link #parseStatus(String)} call.
     */
    public HashMap<String, String> statusMap = new HashMap<>();

    /**
     * Reads the elements in document order as {tag, text}; text is "" for elements that hold only
     * other elements.
     */
    private static List<String[]> elements(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        List<String[]> list = new ArrayList<>();
        String[] open = null;
        // open is the element whose text is being collected; resetting it at each END_TAG keeps
        // whitespace between a parent's children from being written to the parent.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                open = new String[]{parser.getName(), ""};
                list.add(open);
            } else if (event == XmlPullParser.TEXT && open != null) {
                // Trimmed, so text that is only indentation gives "".
                open[1] = parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG) {
                open = null;
            }
        }
        return list;
    }

    public List<MovieSizeItem> queryMovieSizeXml(InputStream in) throws Exception {
        List<MovieSizeItem> items = new ArrayList<>();
        MovieSizeItem item = null;
        for (String[] e : elements(in)) {
            // Tags before the first Item are ignored. For example,
            // <Item><Name>1080P</Name><Index>0</Index></Item> yields one MovieSizeItem with name
            // 1080P and index 0.
            if ("Item".equals(e[0])) {
                item = new MovieSizeItem();
                items.add(item);
            } else if (item != null) {
                switch (e[0]) {
                    case "Name":
                        item.name = e[1];
                        break;
                    case "Index":
                        // Integer.parseInt throws on empty or non-numeric text, and the exception
                        // leaves the method, so one bad item fails the whole list.
                        item.index = Integer.parseInt(e[1]);
                        break;
                    case "Size":
                        item.size = e[1];
                        break;
                    case "FrameRate":
                        item.frameRate = Integer.parseInt(e[1]);
                        break;
                    case "Type":
                        item.type = Integer.parseInt(e[1]);
                        break;
                }
            }
        }
        return items;
    }

    public List<MenuItem> queryMenuItemXml(InputStream in) throws Exception {
        List<MenuItem> items = new ArrayList<>();
        MenuItem item = null;
        MenuOption option = null;
        for (String[] e : elements(in)) {
            if ("Item".equals(e[0])) {
                item = new MenuItem();
                item.setOption(new ArrayList<>());
                items.add(item);
                // Reset so that Index or Id tags of the new Item that come before its first Option
                // are not written into the previous item's last option.
                option = null;
            } else if (item == null) {
                continue;
            } else if ("Cmd".equals(e[0])) {
                item.setCmd(Integer.parseInt(e[1]));
            } else if ("Option".equals(e[0])) {
                option = new MenuOption();
                item.getOption().add(option);
            } else if (option != null && "Index".equals(e[0])) {
                option.setIndex(Integer.parseInt(e[1]));
            } else if (option != null && "Id".equals(e[0])) {
                option.setId(e[1]);
            }
        }
        return items;
    }

    /**
     * Fills {@link #statusMap} with every &lt;Cmd&gt;N&lt;/Cmd&gt;&lt;Status&gt;V&lt;/Status&gt; pair of the
     * status reply.
     */
    public void parseStatus(String xml) {
        // Cleared first, so keys from an earlier reply never survive; a repeated Cmd keeps the
        // last Status.
        statusMap.clear();
        Matcher matcher = CMD_STATUS.matcher(xml);
        while (matcher.find()) {
            statusMap.put(matcher.group(1).trim(), matcher.group(2).trim());
        }
    }

    /**
     * @return the reply, or null if it is not XML
     */
    public MovieRecordValue getParserXmls(InputStream in) {
        try {
            MovieRecordValue value = new MovieRecordValue();
            for (String[] e : elements(in)) {
                // Each field keeps its first occurrence, and later elements with the same tag are
                // ignored; any parse error, including a body that is not XML, makes the result
                // null.
                switch (e[0]) {
                    case "Status":
                        if (value.getStatus() == null) value.setStatus(e[1]);
                        break;
                    case "Value":
                        if (value.getValue() == null) value.setValue(e[1]);
                        break;
                    case "String":
                        if (value.getString() == null) value.setString(e[1]);
                        break;
                    case "DVRVer":
                        if (value.getDVRVer() == null) value.setDVRVer(e[1]);
                        break;
                    case "Free":
                        if (value.getFree() == null) value.setFree(e[1]);
                        break;
                    case "Total":
                        if (value.getTotal() == null) value.setTotal(e[1]);
                        break;
                }
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the reply, or null if it is not XML
     */
    public NormalResponse getParserXml(InputStream in) {
        try {
            NormalResponse response = new NormalResponse();
            for (String[] e : elements(in)) {
                // As in getParserXmls, the first Cmd, Status and String win.
                if ("Cmd".equals(e[0]) && response.getCmd() == null) {
                    response.setCmd(e[1]);
                } else if ("Status".equals(e[0]) && response.getStatus() == null) {
                    response.setStatus(e[1]);
                } else if ("String".equals(e[0]) && response.getString() == null) {
                    response.setString(e[1]);
                }
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the file list (cmd 3015): one &lt;File&gt; with NAME, FPATH, SIZE, TIMECODE, TIME and
     * ATTR per file.
     */
    public List<FileDomain> parsePullXml(InputStream in) throws Exception {
        List<FileDomain> files = new ArrayList<>();
        FileDomain file = null;
        for (String[] e : elements(in)) {
            // A File tag starts a record; SIZE and TIMECODE go through Long.parseLong, so an empty
            // value throws out of the method.
            if ("File".equals(e[0])) {
                file = new FileDomain();
                files.add(file);
            } else if (file != null) {
                switch (e[0]) {
                    case "NAME":
                        file.name = e[1];
                        break;
                    case "FPATH":
                        file.fpath = e[1];
                        break;
                    case "SIZE":
                        file.size = Long.parseLong(e[1]);
                        break;
                    case "TIMECODE":
                        file.timeCode = Long.parseLong(e[1]);
                        break;
                    case "TIME":
                        file.time = e[1];
                        break;
                    case "ATTR":
                        file.attr = Integer.parseInt(e[1]);
                        break;
                }
            }
        }
        for (FileDomain f : files) {
            String name = f.name == null ? "" : f.name;
            String lower = name.toLowerCase(Locale.ROOT);
            // Anything not ending in .mov, .mp4, .avi or .ts, in any case, counts as a picture,
            // including a file with no NAME.
            f.isPicture = !(lower.endsWith(".mov") || lower.endsWith(".mp4") || lower.endsWith(".avi") || lower.endsWith(".ts"));
            // When fpath has no ':', indexOf gives -1 and the whole path is kept before the
            // backslashes are turned into slashes.
            if (f.fpath != null) {
                // "A:\CARDV\MOVIE\x.MP4" is served at BASE_HTTP_IP + "/CARDV/MOVIE/x.MP4".
                f.setDownloadPath(CGI.BASE_HTTP_IP + f.fpath.substring(f.fpath.indexOf(':') + 1).replace('\\', '/'));
            }
            // Pictures use the photo thumbnail head, videos whose path holds a \RO\ folder (any
            // case) use the RO head, and other videos use the movie head; the URL is head + NAME +
            // URL_GET_THUMBNAIL_END.
            String head = f.isPicture ? CGI.URL_GET_THUMBNAIL_HEAD_PHOTO
                    : f.fpath != null && f.fpath.toUpperCase(Locale.ROOT).contains("\\RO\\") ? CGI.URL_GET_THUMBNAIL_HEAD_RO
                    : CGI.URL_GET_THUMBNAIL_HEAD_MOVIE;
            f.setThumbnailUrl(head + name + CGI.URL_GET_THUMBNAIL_END);
        }
        return files;
    }

    /**
     * Fills each public String field of {@code clazz} from the element of the same name.
     *
     * @return the filled object, or null if the reply is not XML
     */
    public <T> T parseSimpleXml(String xml, Class<T> clazz) {
        try {
            // Needs a public no-argument constructor; getFields lists public fields, including
            // inherited ones, and a tag that repeats leaves the last value.
            T bean = clazz.newInstance();
            for (String[] e : elements(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))) {
                for (Field field : clazz.getFields()) {
                    if (field.getName().equals(e[0]) && field.getType() == String.class) {
                        field.set(bean, e[1]);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
