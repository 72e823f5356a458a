package com.mitetra.wificonnect.dvr.camera.novatek.entity;

/**
 * One &lt;Item&gt; of the movie size list (cmd 3030).
 */
public class MovieSizeItem {

    /**
     * Plain public fields; the int fields read 0 until set.
     */
    public String name;
    public int index;
    public String size;
    public int frameRate;
    public int type;
}
