package com.mitetra.wificonnect.dvr.camera.novatek.entity;

import java.util.List;

/**
 * One &lt;Item&gt; of the camera menu: the setting command and its options.
 */
public class MenuItem {

    /**
     * The setting command number this item applies to.
     */
    private int cmd;
    /**
     * The allowed values; null until set.
     */
    private List<MenuOption> option;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public List<MenuOption> getOption() {
        return option;
    }

    public void setOption(List<MenuOption> option) {
        this.option = option;
    }
}
