/*
 * Caches what the dashcam reports about itself: its menu options, its supported movie sizes, and
 * the current value id of each setting keyed by command number. initDataSource runs the setup in
 * order: time sync, SD state, the movie-size query, command 3037, the menu query with retries, and
 * finally the status query. getMenuItem turns a command number into an option-index-to-id map,
 * with fixed tables for three commands. getCurState combines that map with the cached status id to
 * produce a display label. The cached fields are shared mutable state, and only the creation of
 * the instance is synchronized.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.text.TextUtils;
import android.util.SparseArray;

import com.mitetra.wificonnect.dvr.camera.novatek.CGI;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MenuItem;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MenuOption;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieSizeItem;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NovatekRepository {

    private static NovatekRepository INSTANCE = null;

    /**
     * Stays null until getMenuItems parses a reply, so before then getMenuItem can serve only the
     * three fixed tables.
     */
    private List<MenuItem> mMenuItems = null;

    private List<MovieSizeItem> mMovieSizeItems = null;

    /**
     * Until getState first runs this is null, so getCurStateId returns null and setCurStateId does
     * nothing.
     */
    private SparseArray<String> mCurStatusMap = null;

    private NovatekRepository(){
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops a second
     * construction when two threads both pass the outer check.
     */
    public static NovatekRepository getInstance(){
        if (INSTANCE == null){
            synchronized (NovatekRepository.class){
                if (INSTANCE == null){
                    INSTANCE = new NovatekRepository();
                }
            }
        }
        return INSTANCE;
    }

    public boolean initDataSource() {
        // 同步时间，获取sd卡状态
        CameraUtils.syncTime();
        CameraUtils.getSdState();
        if (!getMovieSize()){
            return false;
        }

        // A failure of command 3037 is swallowed so setup carries on.
        try {
            CameraUtils.sendCmdSync(3037,null);
        }catch (Exception e){
        }
        // Because index is compared before it is incremented, the menu query runs at most four
        // times: one first attempt and three retries, with index reaching 3 on the fourth failure.
        int index = 0;
        // 获取菜单
        while(!getMenuItems()){
            // On MEI_TONG units a fixed CGI request and command 3035 are sent between attempts,
            // before the menu query is tried again.
            if (CameraUtils.currentProduct == CameraUtils.PRODUCT.MEI_TONG){
                CameraUtils.sendCmdUrlSync(CGI.BASE_URL + "8099&str=8342f8b825f1e873562b76f8ba033301");
                try {
                    CameraUtils.sendCmdSync(3035,"");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 最多重试三次，如果都是失败就直接退出
            if (index++ == 3){
                return false;
            }
        }
        // The return value is ignored, so setup reports success even when the status query fails.
        getState();
        return true;
    }

    public boolean needGetSetMenuItems = true;
    /**
     * Both queries run on every call while the flag is set, because getMovieSize sits on the left
     * of the ||. The flag clears only when both succeed in the same call, and after that every
     * call returns true without querying.
     */
    public boolean getSetMenuItems() {
        if (needGetSetMenuItems){
            needGetSetMenuItems = !getMenuItems();
            needGetSetMenuItems = !getMovieSize() || needGetSetMenuItems;
            return !needGetSetMenuItems;
        }
        return true;
    }

    /**
     * Returns "" when the command has no map or an exception occurs, and may return null if the id
     * has no entry. For example, cmd 2011 with status id "2" gives the medium label.
     */
    public String getCurState(int cmd) {
        LinkedHashMap<String,String> map = getMenuItem(cmd);
        if (map != null){
            try {
                // G-Sensor为特殊情况，不能通过 map get到，需要自己手动映射
                if (cmd == 2011){
                    return NovateCustomMenuItem.SENSOR_MAP.get(getCurStateId(cmd));
                }
                // 循环录影为特殊情况，不能通过 map get到，需要自己手动映射
                if (cmd == 2003){
                    return NovateCustomMenuItem.CYCLIC_RECORD_MAP.get(getCurStateId(cmd));
                }
                return map.get(getCurStateId(cmd));
            } catch (Exception e) {
                return "";
            }
        }

        return "";
    }

    /**
     * Returns the shared static table itself for 2002 and 2011, so a caller that changes it
     * changes it for every later lookup.
     */
    public LinkedHashMap<String,String> getMenuItem(int cmd){
        // 分辨率菜单为特殊情况，不能通过Menuitem拿到
        if (cmd == 2002){
            if(CameraUtils.currentProduct != CameraUtils.PRODUCT.MEI_TONG){
                return NovateCustomMenuItem.WANHUI_RECORD_SIZE_MAP;
            }else{
                return NovateCustomMenuItem.MEITONG_RECORD_SIZE_MAP;
            }

        }
        // G-Sensor为特殊情况，不能通过Menuitem拿到
        if (cmd == 2011){
            return NovateCustomMenuItem.SENSOR_MAP;
        }
        // 循环录影为特殊情况，不能通过Menuitem拿到
        if (cmd == 2003){
            // Copying first keeps the removal of "0" out of CYCLIC_RECORD_MAP, which getCurState
            // still needs to label an off value.
            LinkedHashMap<String,String> map = new LinkedHashMap<>();
            map.putAll(NovateCustomMenuItem.CYCLIC_RECORD_MAP);
            //去掉关闭选项
            map.remove("0");
            return map;
        }

        if (mMenuItems != null){
            LinkedHashMap<String,String> map;
            // The first item with a matching cmd wins, and options that share an index overwrite
            // earlier ones.
            for (MenuItem menuItem : mMenuItems) {
                if (menuItem.getCmd() == cmd){
                    map = new LinkedHashMap<>();
                    for (MenuOption op: menuItem.getOption()){
                        map.put(String.valueOf(op.getIndex()), op.getId());
                    }
                    return map;
                }
            }
        }
        return null;
    }


    public String getCurStateId(int cmd){
        if (mCurStatusMap != null){
            return mCurStatusMap.get(cmd);
        }
        return null;
    }

    /**
     * Only the local cache changes; the camera is not contacted.
     */
    public void setCurStateId(int cmd ,String value){
        if (mCurStatusMap == null){
            return;
        }
        mCurStatusMap.put(cmd, value);
    }

    /**
     * 获取当前盒子支持的视频尺寸
     */
    private boolean getMovieSize(){
        try {
            String result = CameraUtils.sendCmdSync(3030,null);
            if (TextUtils.isEmpty(result)) return false;
            // Any parse exception leads to a false return, and mMovieSizeItems keeps its earlier
            // value.
            mMovieSizeItems = new DomParseUtils().queryMovieSizeXml(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean getMenuItems() {
        String result = null;
        try {
            result = CameraUtils.sendSync(CGI.URL_QUERY_MENUITEM,null);
            if (TextUtils.isEmpty(result)) return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        DomParseUtils parse = new DomParseUtils();
        try {
            // If parsing throws, the assignment is skipped and the previous list stays cached.
            mMenuItems = parse.queryMenuItemXml(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getState(){
        String result = null;
        try {
            result = CameraUtils.sendCmdSync(3014,"");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed request leaves result null, and this returns false without touching the cached
        // status.
        if (TextUtils.isEmpty(result)) return false;

        //将结果转化为id
        DomParseUtils parse = new DomParseUtils();
        parse.parseStatus(result);
        HashMap<String, String> statusMap = parse.statusMap;

        if (mCurStatusMap == null){
            mCurStatusMap = new SparseArray<>();
        }else {
            // Clearing the map stops commands missing from the latest reply from keeping stale
            // values.
            mCurStatusMap.clear();
        }

        for (Map.Entry<String,String> entry: statusMap.entrySet()){
            try {
                // Keys that are not numbers are skipped.
                int cmd = Integer.parseInt(entry.getKey());
                String id = entry.getValue();
                mCurStatusMap.put(cmd, id);
            }catch (Exception ignored){}
        }

        // 判断是否正在录影
        CameraUtils.isRecording = "1".equals(getCurStateId(2001));
        return true;
    }

    public List<FileDomain> getFileList() throws Exception {
        return CameraUtils.getFileList();
    }

}
