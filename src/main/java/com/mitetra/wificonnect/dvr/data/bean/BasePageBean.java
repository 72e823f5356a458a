/*
 * Common base for server responses: an int result code and a message, serializable for the
 * subclasses.
 */
package com.mitetra.wificonnect.dvr.data.bean;

import java.io.Serializable;

public class BasePageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ret;
    public String message;
}
