/*
 * Lists the options of one camera setting, marks the current one and sends the tapped option to
 * the camera. start packs the command id and title resource into the Intent. initData fetches the
 * option map and the current value for that id from the setting view model and builds the rows. A
 * tap on a different row goes to changeStatus, which on success caches the new value in the view
 * model and moves the check mark. The adapter's last-selected row is what both the tap check and
 * the mark move compare against and clear.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.data.SettingStaticTable;
import com.mitetra.wificonnect.dvr.databinding.ActivityDeviceSubSettingBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceSubSettingActivity extends BaseActivity<ActivityDeviceSubSettingBinding> {
    private AbstractSettingVM settingVM;
    private SettingItemAdapter settingItemAdapter;

    /**
     * name is a string resource id for the title; initData treats -1 as no title.
     */
    public static void start(Context context, int cmdId, int name) {
        Intent intent = new Intent(context, DeviceSubSettingActivity.class);
        intent.putExtra("cmdId", cmdId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_device_sub_setting;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        settingVM = CameraFactory.getInstance().getSettingVM(this);
        try {
            final Intent intent = getIntent();
            // A missing cmdId reads as 0; a missing title reads as -1 and the default title stays.
            final int cmdId = intent.getIntExtra("cmdId", 0);
            final int name = intent.getIntExtra("name", -1);
            if (name != -1) customSetTitle(name);
            // Keys are the raw option values sent to the camera and values are the names to
            // display; the map's insertion order becomes the list order. A null map leaves the
            // screen with no list.
            LinkedHashMap<String, String> map = settingVM.getMenuItem(cmdId);
            if (map == null) return;
            settingItemAdapter = new SettingItemAdapter();
            mBinding.listView.setLayoutManager(new LinearLayoutManager(this));
            settingItemAdapter.setOnItemClickListener((adapter, view, position) -> {
                Menu menu = (Menu) adapter.getData().get(position);
                // Tapping the row that is already selected sends nothing.
                if (settingItemAdapter.getLastSelected() != null)
                    if (settingItemAdapter.getLastSelected().index.equals(menu.index)) return;
                changeStatus(cmdId, menu);
            });
            String current = settingVM.getCurSelectedValue(cmdId);
            List<Menu> options = new ArrayList<>();
            Menu menu;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                menu = new Menu(entry.getKey(), entry.getValue());
                // The current value is compared without "fps", so a key "30fps" matches a current
                // value of "30"; keys without it compare as they are. If several keys match, each
                // gets the mark and the last one is remembered.
                if (menu.index.replaceAll("fps", "").equals(current)) {
                    menu.isSelected = true;
                    settingItemAdapter.setLastSelected(menu);
                }
                options.add(menu);
            }
            settingItemAdapter.addData(options);
            mBinding.listView.setAdapter(settingItemAdapter);
        } catch (Exception e) {

        }
    }

    private void changeStatus(int cmdId, Menu menu) {
        DialogManager.showLoading(R.string.processing);
        // Only a successful result changes state: the view model's cached value is updated first,
        // then the check mark moves.
        settingVM.set(cmdId, menu.index).observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (aBoolean) {
                ToastUtil.showShortToast(this, R.string.setting_suc);
                settingVM.cacheSet(cmdId, menu.index);
                menu.isSelected = true;
                // Clearing the previous row's flag moves the mark instead of adding a second one;
                // notifyDataSetChanged then redraws both rows.
                if (settingItemAdapter.getLastSelected() != null)
                    settingItemAdapter.getLastSelected().isSelected = false;
                settingItemAdapter.setLastSelected(menu);
                settingItemAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showShortToast(this, R.string.setting_fail);
            }
        });
    }

    /**
     * One option row: index is the raw value sent to the camera and compared with the current
     * value, and name is looked up in SettingStaticTable for the label.
     */
    public static class Menu {
        String index;
        String name;
        boolean isSelected = false;

        public Menu(String index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    private static class SettingItemAdapter extends BaseQuickAdapter<Menu, BaseViewHolder> {
        /**
         * The row currently marked; null when no option matched the current value.
         */
        private Menu mLastSelected;

        public SettingItemAdapter() {
            super(R.layout.item_simple);
        }

        public void setLastSelected(Menu menu) {
            this.mLastSelected = menu;
        }

        public Menu getLastSelected() {
            return mLastSelected;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Menu item) {
            // The check image is shown only for selected rows, and the label is the table's text
            // for the option name.
            holder.setVisible(R.id.iv_select, item.isSelected);
            holder.setText(R.id.tv_name, SettingStaticTable.getValue(item.name));
        }
    }
}
