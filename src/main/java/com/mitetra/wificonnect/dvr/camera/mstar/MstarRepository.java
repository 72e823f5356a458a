package com.mitetra.wificonnect.dvr.camera.mstar;

import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings and file listing of the Mstar camera. Settings come from
 * {@code action=get&property=Camera.Menu.*} as lines {@code Camera.Menu.<Property>=<value>};
 * a line {@code Camera.Menu.<Property>.Options=a,b,c} gives the choices of a menu.
 */
public class MstarRepository {

    /**
     * Menu id -> camera property; the ids are those MstarSettingVM uses.
     */
    private static final String[] PROPERTIES = {"Videores", "Imageres", "VideoClipTime", null, "Timelapse",
            "AWB", null, "MTD", "Flicker", "EV", null, "GSensor", "SD0", "PowerSaving", "ParkingMonitor",
            "SoundRecord", "TimeStamp", "Beep", null, null, null, "FactoryReset"};
    /**
     * Stripped from every key, so "Camera.Menu.EV=EV0" is stored as key "EV" with value "EV0".
     */
    private static final String MENU = "Camera.Menu.";
    private static final String OPTIONS = ".Options";
    /**
     * Sent as the count parameter, so each getFile call asks the camera for at most 16 entries.
     */
    private static final int PAGE_SIZE = 16;
    private static final Pattern FILE = Pattern.compile("<file>(.*?)</file>", Pattern.DOTALL);

    /**
     * These three arrays are the fallback choices that AutoMenuCheck uses for menu ids 7, 8 and 9
     * when the camera sent no Options line; their order fixes the positions it returns.
     */
    public static final String[] MTD_val = {"OFF", "LOW", "MID", "HIGH"};
    public static final String[] FLICKER_val = {"50HZ", "60HZ"};
    public static final String[] EV_val = {"EVN200", "EVN100", "EV0", "EVP100", "EVP200"};

    private static final MstarRepository INSTANCE = new MstarRepository();

    /**
     * Property name without prefix, mapped to its raw value; rebuilt by getState and patched by
     * the setters.
     */
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Menu> menus = new HashMap<>();

    public enum Directory {PHOTO, Normal, Event, Parking}

    public enum Format {all}

    /**
     * The choices of a menu, camera value -> label.
     */
    public static class Menu {
        /**
         * Insertion order keeps the camera's option order, which AutoMenuCheck's index depends on;
         * key and label are both the raw option text.
         */
        private final LinkedHashMap<String, String> items = new LinkedHashMap<>();

        public LinkedHashMap<String, String> getMenuItemIdHashMap() {
            return items;
        }
    }

    private MstarRepository() {
    }

    public static MstarRepository getInstance() {
        return INSTANCE;
    }

    /**
     * For example, id 7 gives "MTD", id 3 hits a null slot and id 22 is out of range; both of the
     * last two give null.
     */
    static String property(int menuId) {
        return menuId >= 0 && menuId < PROPERTIES.length ? PROPERTIES[menuId] : null;
    }

    public boolean initDataSource() {
        return getState();
    }

    /**
     * Reads all settings and the SD card state (SD0: READY, NONE or ERROR).
     */
    public synchronized boolean getState() {
        String response = CameraCommand.sendRequest(CameraCommand.cgi("action=get&property=Camera.Menu.*"));
        if (!CameraCommand.checkResponse(response)) {
            return false;
        }
        // The maps are cleared only after the reply passes the check, so a failed request keeps
        // the previous cache.
        values.clear();
        menus.clear();
        for (String line : response.split("\n")) {
            int eq = line.indexOf('=');
            if (!line.startsWith(MENU) || eq < 0) continue;
            // The first '=' ends the key, so a value that itself contains '=' is kept whole.
            String key = line.substring(MENU.length(), eq);
            String value = line.substring(eq + 1).trim();
            // For example, "Camera.Menu.EV.Options=EVN200,EV0" stores menu "EV" with choices
            // EVN200 and EV0; repeated options collapse into one map key.
            if (key.endsWith(OPTIONS)) {
                Menu menu = new Menu();
                for (String option : value.split(",")) {
                    menu.items.put(option, option);
                }
                menus.put(key.substring(0, key.length() - OPTIONS.length()), menu);
            } else {
                values.put(key, value);
            }
        }
        // A missing SD0 line counts as a card present that needs no format; "NONE" means no card;
        // "ERROR" means a card present that needs formatting.
        String sd = values.get("SD0");
        CameraUtils.hasSDCard = !"NONE".equalsIgnoreCase(sd);
        CameraUtils.needFormat = "ERROR".equalsIgnoreCase(sd);
        return true;
    }

    /**
     * Refreshes {@link MstarCamera#IS_RECORDING}; a failed request leaves it as it was.
     */
    public void getRecordState() {
        String response = CameraCommand.sendRequest(CameraCommand.cgi("action=get&property=Camera.Preview.MJPEG.status.record"));
        if (CameraCommand.checkResponse(response)) {
            // Any reply that lacks "=Recording" sets the flag to false.
            MstarCamera.IS_RECORDING = response.contains("=Recording");
        }
    }

    /**
     * One page of a directory listing, starting at {@code start}; {@code index} selects the
     * camera (0 front, 1 rear, ...). Null on failure.
     */
    public List<FileDomain> getFile(int index, Directory dir, int start, Format format) {
        // For example, index 0, Normal, start 0 sends
        // action=dir&property=Normal&format=all&count=16&from=0&index=0; the enum names are sent
        // exactly as written.
        String response = CameraCommand.sendRequest(CameraCommand.cgi("action=dir&property=" + dir.name()
                + "&format=" + format.name() + "&count=" + PAGE_SIZE + "&from=" + start + "&index=" + index));
        if (response == null) {
            return null;
        }
        List<FileDomain> files = new ArrayList<>();
        Matcher matcher = FILE.matcher(response);
        while (matcher.find()) {
            String block = matcher.group(1);
            FileDomain file = new FileDomain();
            file.fpath = tag(block, "name");
            // lastIndexOf returns -1 when there is no '/', so the whole path becomes the name.
            file.name = file.fpath.substring(file.fpath.lastIndexOf('/') + 1);
            file.time = tag(block, "time");
            try {
                // A missing size tag yields "", which fails to parse and leaves size at 0.
                file.size = Long.parseLong(tag(block, "size"));
            } catch (NumberFormatException ignored) {
            }
            file.isPicture = dir == Directory.PHOTO;
            // Both the download and thumbnail URLs are the camera's HTTP base followed by the file
            // path.
            file.setDownloadPath(Constant.Camera.CAMERA_HTTP_IP + file.fpath);
            file.setThumbnailUrl(file.getDownloadPath());
            files.add(file);
        }
        return files;
    }

    /**
     * Uses the first occurrence of each tag; with "<name>/a.MP4</name>" the start is 0 + 4 + 2,
     * just past "<name>". An absent tag, or a close tag before the open tag, gives "".
     */
    private static String tag(String block, String name) {
        int from = block.indexOf("<" + name + ">");
        int to = block.indexOf("</" + name + ">");
        return from < 0 || to < from ? "" : block.substring(from + name.length() + 2, to).trim();
    }

    /**
     * Null when the id has no property, or when the camera sent no Options line for it.
     */
    public Menu GetAutoMenu(int menuId) {
        return menus.get(property(menuId));
    }

    /**
     * @return the position of {@code currentValue} in the menu's choices, 0 if absent
     */
    public int AutoMenuCheck(int menuId, String currentValue) {
        Menu menu = GetAutoMenu(menuId);
        List<String> choices;
        if (menu != null) {
            choices = new ArrayList<>(menu.items.keySet());
        } else if (menuId == 7) {
            choices = Arrays.asList(MTD_val);
        } else if (menuId == 8) {
            choices = Arrays.asList(FLICKER_val);
        } else if (menuId == 9) {
            choices = Arrays.asList(EV_val);
        } else {
            return 0;
        }
        // For example, id 9 with no camera menu and "EV0" gives 2; an unknown value gives indexOf
        // -1, clamped to 0, the same result as the first choice.
        return Math.max(choices.indexOf(currentValue), 0);
    }

    /**
     * Ids that map to no property are ignored.
     */
    public void setCurSate(int menuId, String value) {
        String property = property(menuId);
        if (property != null) {
            values.put(property, value);
        }
    }

    public String getProductModel() {
        return values.get("Model");
    }

    /**
     * Parking monitor and timelapse need the camera's ACC line.
     */
    public boolean getAccLine() {
        // Matches case-insensitively; when the AccLine key is absent the result is false.
        return "ON".equalsIgnoreCase(values.get("AccLine"));
    }

    public String getVideoresRet() {
        return values.get("Videores");
    }

    public String getImageresRet() {
        return values.get("Imageres");
    }

    public String getmLoopingVideo() {
        return values.get("VideoClipTime");
    }

    public String getAWBRet() {
        return values.get("AWB");
    }

    public String getGsensorRet() {
        return values.get("GSensor");
    }

    public String getPowerSaving() {
        return values.get("PowerSaving");
    }

    public String getMTDRet() {
        return values.get("MTD");
    }

    public String getFlickerRet() {
        return values.get("Flicker");
    }

    public String getEVRet() {
        return values.get("EV");
    }

    public String getmSoundRecord() {
        return values.get("SoundRecord");
    }

    /**
     * Like the other set methods here, this changes only the cached value and sends nothing to the
     * camera.
     */
    public void setmSoundRecord(String value) {
        values.put("SoundRecord", value);
    }

    public String getmDateLogoStamp() {
        return values.get("TimeStamp");
    }

    public void setmDateLogoStamp(String value) {
        values.put("TimeStamp", value);
    }

    public String getmOnOffVoice() {
        return values.get("Beep");
    }

    public void setmOnOffVoice(String value) {
        values.put("Beep", value);
    }

    public String getParkingMonitor() {
        return values.get("ParkingMonitor");
    }

    public void setmParkingMonitor(String value) {
        values.put("ParkingMonitor", value);
    }

    public String getTimelapse() {
        return values.get("Timelapse");
    }

    public void setTimelapse(String value) {
        values.put("Timelapse", value);
    }
}
