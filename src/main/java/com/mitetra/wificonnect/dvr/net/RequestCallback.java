package com.mitetra.wificonnect.dvr.net;

/**
 * Result of a raw request; onSuccess gets the body text, onFailed gets the cause.
 */
public interface RequestCallback {
    /**
     * 接口访问成功时的回调
     *
     * @param response json格式的字符串
     */
    void onSuccess(String response);

    /**
     * 接口访问失败时的回调，包含msg
     *
     * @param e 失败的原因
     */
    void onFailed(Exception e);
}
