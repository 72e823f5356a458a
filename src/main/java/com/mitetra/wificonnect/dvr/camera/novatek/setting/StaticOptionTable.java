/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.setting;

public final class StaticOptionTable {
}
