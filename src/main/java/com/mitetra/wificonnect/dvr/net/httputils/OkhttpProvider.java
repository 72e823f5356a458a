/*
 * Holds the app's shared OkHttp clients: a general one with short timeouts, an upload one with
 * long write and read timeouts, and a mobile-data one. The mobile-data client starts as the
 * general client and is rebuilt by setOkHttp4G so its sockets and DNS go through a given Android
 * Network.
 */
package com.mitetra.wificonnect.dvr.net.httputils;

import android.net.Network;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkhttpProvider {
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .writeTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Same 5 s connect timeout as the general client, but 120 s for writes and reads so large
     * transfers are not cut off.
     */
    private static final OkHttpClient OK_UPLOAD_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .writeTimeout(120000, TimeUnit.MILLISECONDS)
            .readTimeout(120000, TimeUnit.MILLISECONDS)
            .build();

    private static OkHttpClient OK_HTTP_4G = OK_HTTP_CLIENT;

    public static OkHttpClient getOkHttpClient() {
        return OK_HTTP_CLIENT;
    }

    public static OkHttpClient getOkUploadHttpClient() {
        return OK_UPLOAD_HTTP_CLIENT;
    }

    public static OkHttpClient getOkHttp4g() {
        return OK_HTTP_4G;
    }

    /**
     * newBuilder keeps the general client's timeouts and shares its connection pool, while socket
     * creation and host lookup are bound to the passed network.
     */
    public static void setOkHttp4G(Network network) {
        OK_HTTP_4G = OK_HTTP_CLIENT.newBuilder()
                .socketFactory(network.getSocketFactory())
                .dns(host -> Arrays.asList(network.getAllByName(host)))
                .build();
    }
}
