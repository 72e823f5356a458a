/*
 * Enumerates two device model constants, MSTAR and NOVATE.
 */
package com.mitetra.wificonnect.dvr.camera;

public enum DeviceModel {
    MSTAR, NOVATE
}
