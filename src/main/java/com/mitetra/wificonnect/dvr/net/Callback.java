/*
 * Delivers one parsed response bean, always a BasePageBean subtype, to the caller.
 */
package com.mitetra.wificonnect.dvr.net;

import com.mitetra.wificonnect.dvr.data.bean.BasePageBean;

public interface Callback<T extends BasePageBean> {
    void onCallback(T t);
}
