/*
 * Mutable holder for a list of FileDomain entries and three integer tags; the list starts empty,
 * not null.
 */
package com.mitetra.wificonnect.dvr.data.bean.event;

import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.util.ArrayList;

public class FileRemoveEvent {


    public ArrayList<FileDomain> fileDomains = new ArrayList<>();
    public int type;
    public int from;
    public int whereFrom;
}
