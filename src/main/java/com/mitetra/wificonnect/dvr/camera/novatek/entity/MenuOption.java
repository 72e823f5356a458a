/*
 * Holds one menu option: a string id, an integer index and a public selection flag, with accessors
 * for the id and index only.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.entity;

public class MenuOption{
    private String Id;
    private int Index;
    public boolean isSelected;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        this.Index = index;
    }

}
