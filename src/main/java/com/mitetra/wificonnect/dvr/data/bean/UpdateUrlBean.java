/*
 * Server response that carries a single update link on top of the base result fields.
 */
package com.mitetra.wificonnect.dvr.data.bean;

public class UpdateUrlBean extends BasePageBean {
    public String updateLink;
}
