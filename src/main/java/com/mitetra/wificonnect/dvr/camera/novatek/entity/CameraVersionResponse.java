/*
 * Plain holder for a camera reply: five public string fields with no behaviour.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.entity;

public class CameraVersionResponse {

    public String cmd;
    public String status;
    public String string;
    public String value;
    public String chip;

}
