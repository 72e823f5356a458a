/*
 * Callback interface whose one method receives a transferred amount.
 */
package com.mitetra.wificonnect.dvr.net.httputils;

public interface ProgressListener {
    void transferred(long num);
}
