/*
 * Holds a generic camera reply as three plain strings. Even the command number is stored as text,
 * so callers compare or parse it themselves.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.entity;

/**
 * Generic camera reply: &lt;Cmd&gt;, &lt;Status&gt; and, for some commands, &lt;String&gt;.
 */
public class NormalResponse {

    private String cmd;
    private String status;
    private String string;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
