/*
 * Sends HTTP GET requests over a cellular network while Wi-Fi is connected. registerWifiListener
 * watches Wi-Fi: when it comes up, init4GNet requests a cellular network, and Network4GCallback
 * stores it in the static mNetwork and binds it to OkhttpProvider. When Wi-Fi is lost, the device
 * connection state is reset and the cellular request is released. The request methods open
 * connections through mNetwork, build the query from the public fields of a parameter object and
 * return raw text, which the typed variants parse with Gson into BasePageBean subclasses. With no
 * cellular network the plain requests return an empty string or call onFailed at once.
 */
package com.mitetra.wificonnect.dvr.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.global.AppGlobals;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.NovatekRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.data.bean.BasePageBean;
import com.mitetra.wificonnect.dvr.data.bean.LicenseBean;
import com.mitetra.wificonnect.dvr.data.bean.UpdateDbInfoBean;
import com.mitetra.wificonnect.dvr.data.bean.UpdateUrlBean;
import com.mitetra.wificonnect.dvr.data.param.GetLicenseParam;
import com.mitetra.wificonnect.dvr.net.httputils.OkhttpProvider;
import com.youth.banner.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;

import timber.log.Timber;

public class NetWorkClient4G {
    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    public static final NetWorkClient4G instance = new NetWorkClient4G();
    /**
     * Static, so the instance and all static request methods share one cellular network; null
     * means none is available.
     */
    private static Network mNetwork; //4G网络
    /**
     * Held so deInit4GNet can unregister the same object that init4GNet requested with.
     */
    private Network4GCallback callback4G;

    public static NetWorkClient4G getInstance() {
        return instance;
    }

    /**
     * 4g是否可用
     *
     * @return true可用
     */
    public static boolean is4GAvailable() {
        return mNetwork != null;
    }

    /**
     * get请求，运行在子线程
     *
     * @param reqUrl
     * @param object
     * @return
     */
    @WorkerThread
    public static String requestGetSync(String reqUrl, Object object) {
        // Stays empty on every failure; the typed overload turns an empty result into its timeout
        // bean.
        String result = "";
        // 4G网络不可用时返回空字符串
        if (mNetwork == null) {
            return result;
        }
        BufferedReader br = null;
        try {
            // 将对象的公共字段拼接为请求参数
            StringBuilder params = new StringBuilder();
            params.append("?");
            if (object != null) {
                // getFields returns public fields, inherited ones included; each becomes
                // name=value& in the order returned, so ssid A and mac B give ?ssid=A&mac=B&, and
                // a null object leaves just ?.
                Field[] fields = object.getClass().getFields();
                for (Field field : fields
                ) {
                    try {
                        params.append(field.getName()).append("=")
                                .append(field.get(object)).append("&");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtils.e("url = " + reqUrl + params.toString());
            URL url = new URL(reqUrl + params.toString());
            // Opening through mNetwork sends the request over the cellular network instead of the
            // default route.
            URLConnection con = mNetwork.openConnection(url);
            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line;
            StringBuilder builder = new StringBuilder();
            // 一直循环，循环结束的条件是br.readLine()为空时，即最后一行
            while ((line = br.readLine()) != null) {
                // 一行一行的拼接字符串
                builder.append(line);
            }
            // readLine strips line breaks, so a multi-line body is joined into one line.
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Set through setWifiStateListener; told when the watched Wi-Fi network becomes available.
     */
    private WifiStateListener mWifiStateListener;

    /**
     * get请求，主线程回调
     *
     * @param reqUrl
     * @param requestCallback 回调
     */
    public static void requestGet(String reqUrl, Object object, RequestCallback requestCallback) {
        // Checked on the calling thread, so this failure is delivered synchronously rather than
        // posted to the main thread.
        if (mNetwork == null) {
            if (requestCallback != null) {
                requestCallback.onFailed(new IllegalStateException("4g is not available"));
            }
            return;
        }
        // Network work runs on the IO executor; both outcomes are posted to the main thread
        // executor.
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
            BufferedReader br = null;
            try {
                // 将对象的公共字段拼接为请求参数
                StringBuilder params = new StringBuilder();
                params.append("?");
                if (object != null) {
                    Field[] fields = object.getClass().getFields();
                    for (Field field : fields
                    ) {
                        try {
                            params.append(field.getName()).append("=")
                                    .append(field.get(object)).append("&");
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Timber.e("url = " + reqUrl + params.toString());
                URL url = new URL(reqUrl + params.toString());
                URLConnection con = mNetwork.openConnection(url);
                br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                // 一直循环，循环结束的条件是br.readLine()为空时，即最后一行
                while ((line = br.readLine()) != null) {
                    // 一行一行的拼接字符串
                    builder.append(line);
                }
                if (requestCallback != null) {
                    ArchTaskExecutor.getMainThreadExecutor().execute(() ->
                            requestCallback.onSuccess(builder.toString()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                    if (requestCallback != null) {
                        requestCallback.onFailed(e);
                    }
                });
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 子线程请求get
     *
     * @param reqUrl
     * @param object
     * @param clazz  返回值类型
     * @param <T>
     * @return 返回的值
     */
    @WorkerThread
    public static <T extends BasePageBean> T requestGetSync(String reqUrl, Object object, Class<T> clazz) {
        String response = requestGetSync(reqUrl, object);
        // An empty response becomes a bean with ret -1 and the timeout message, which needs clazz
        // to have an accessible no-arg constructor; if creating it fails, the empty string still
        // goes to Gson below.
        if (TextUtils.isEmpty(response)) {
            try {
                T t = clazz.newInstance();
                t.ret = -1;
                t.message = AppGlobals.getApplication().getString(R.string.network_timeout);
                return t;
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
        Gson gson = new Gson();
        // Parse errors from Gson are not caught here and reach the caller.
        return gson.fromJson(response, clazz);
    }

    /**
     * 主线程回调
     *
     * @param reqUrl
     * @param object
     * @param clazz
     * @param callback
     * @param <T>
     */
    public static <T extends BasePageBean> void requestGet(String reqUrl, Object object, Class<T> clazz, Callback<T> callback) {
        // Adapts the string callback: onSuccess parses on the main thread, and onFailed hands back
        // a bean with ret -1 and the timeout message, so callback receives the same type either
        // way.
        requestGet(reqUrl, object, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    T t = gson.fromJson(response, clazz);
                    callback.onCallback(t);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (callback != null) {
                    try {
                        T t = clazz.newInstance();
                        t.ret = -1;
                        t.message = AppGlobals.getApplication().getString(R.string.network_timeout);
                        callback.onCallback(t);
                    } catch (IllegalAccessException | InstantiationException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 注意调用这个方法必须在子线程中，且在wifi已连接的状态下。
     *
     * @param ssid        设备UUID
     * @param mac         wifi的Mac
     * @param packageName 来访的包名，请写此工程的包名com.mitetra.wificonnect.dvr
     * @return
     */
    @WorkerThread
    public static LicenseBean getLicenseSync(String ssid, String mac, String packageName) {
        GetLicenseParam param = new GetLicenseParam();
        param.ssid = ssid;
        param.mac = mac;
        param.packageName = packageName;
        // The server base comes from the dvr.server.url system property, or its default, with the
        // license path appended.
        return requestGetSync(System.getProperty("dvr.server.url", "https://www.dvr-service.example:8443") + "/rest/camera/authorize2", param, LicenseBean.class);
    }

    /**
     * 注意调用这个方法必须在子线程中，且在wifi已连接的状态下。
     *
     * @param ssid        设备UUID
     * @param mac         wifi的Mac
     * @param packageName 来访的包名，请写此工程的包名com.mitetra.wificonnect.dvr
     * @param callback    回调
     */
    public static void getLicense(String ssid, String mac, String packageName, Callback<LicenseBean> callback) {
        GetLicenseParam param = new GetLicenseParam();
        param.ssid = ssid;
        param.mac = mac;
        param.packageName = packageName;
        requestGet(System.getProperty("dvr.server.url", "https://www.dvr-service.example:8443") + "/rest/camera/authorize2", param, LicenseBean.class, callback);
    }

    /**
     * 以下方法通过网络请求获取参数中指定资源地址的下载地址及该资源的更新时间
     */
    //行车记录仪的更新地址
    private static final String sCamera9100Url = System.getProperty("dvr.server.url", "https://dvr-update.example") + "/9100cwifi.json";

    /**
     * 获取更新地址及更新时间。
     *
     * @return
     */
    public static UpdateDbInfoBean getUpdateInfo() {
        // Two steps: the first reply carries updateLink, and that link is then fetched for the
        // update info. null comes back when the first step yields no bean or an empty link.
        UpdateUrlBean urlBean = requestGetSync(sCamera9100Url, "", UpdateUrlBean.class);
        if (urlBean != null && !TextUtils.isEmpty(urlBean.updateLink)) {
            return requestGetSync(urlBean.updateLink, "", UpdateDbInfoBean.class);
        }
        return null;
    }

    public void setWifiStateListener(WifiStateListener wifiStateListener) {
        mWifiStateListener = wifiStateListener;
    }

    /**
     * 监听连接的变化
     */
    public void registerWifiListener() {
        // Matches Wi-Fi networks that report internet capability.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest request = builder.build();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Cellular is requested each time Wi-Fi comes up; init4GNet's own guard keeps that
                // to one active request.
                init4GNet();
                Timber.e("wifiNet==>onAvailable");
                if (mWifiStateListener != null) {
                    // 1 is the only status this class sends, and only here.
                    mWifiStateListener.callBack(1);
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                Timber.e("wifiNet==>onLosing");
            }

            @Override
            public void onLost(Network network) {
                Timber.e("wifiNet==>onLost");
                // Losing Wi-Fi resets the camera connection state so the next connection starts
                // over, then releases the cellular request.
                DeviceConnectManager.getInstance().showDisConnectDialog();
                DeviceConnectManager.getInstance().isConnected = false;
                NovatekRepository.getInstance().needGetSetMenuItems = true;
                DeviceConnectManager.getInstance().deInit();
                deInit4GNet();
                CameraUtils.isFirstConnect = true;//wifi丢失时置为true

            }

            @Override
            public void onUnavailable() {
                Timber.e("wifiNet==>onUnavailable");
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager) AppGlobals.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // registerNetworkCallback also reports networks that already match, so Wi-Fi that is up at
        // registration triggers init4GNet as well.
        connectivityManager.registerNetworkCallback(request, callback);
    }

    /**
     * 获取当前设备的操作系统版本。
     *
     * @return
     */
    public static String getSdkVersion() {
        // The user-visible release string, such as 10 or 6.0.1.
        return Build.VERSION.RELEASE;//获取系统版本
    }

    /**
     * 反初始化4G
     */
    public void deInit4GNet() {
        String version = getSdkVersion();
        // For any release string containing 6.0, init and deInit both return early, so no cellular
        // network is requested and is4GAvailable stays false.
        if (!TextUtils.isEmpty(version) && version.contains("6.0")) {
            return;
        }
        if (callback4G != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppGlobals.getApplication().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(callback4G);
            callback4G = null;
            // No onLost follows the unregister, so the network and flag are cleared here.
            mNetwork = null;
            DeviceConnectManager.getInstance().is4GConnected = false;
        }

    }

    /**
     * 初始化4G连接
     */
    public void init4GNet() {
        String version = getSdkVersion();
        if (!TextUtils.isEmpty(version) && version.contains("6.0")) {
            return;
        }
        // Already requested: the held callback stays registered until deInit4GNet, and a second
        // request with it would throw.
        if (callback4G != null) {
            return;
        }
        callback4G = new Network4GCallback();


        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest request = builder.build();
        ConnectivityManager connectivityManager = (ConnectivityManager) AppGlobals.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // requestNetwork keeps the request active and reports through callback4G until it is
        // unregistered.
        connectivityManager.requestNetwork(request, callback4G);
    }

    /**
     * Reports for the requested cellular network; it is the only writer of mNetwork apart from
     * deInit4GNet.
     */
    private class Network4GCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Storing the network here is what lets the request methods and is4GAvailable work.
            mNetwork = network;
            // OkHttpUtil绑定4G网络
            OkhttpProvider.setOkHttp4G(network);
            DeviceConnectManager.getInstance().is4GConnected = true;
            Timber.e("4GNet==>onAvailable,netId = %s", mNetwork.toString());
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            Timber.e("NetWorkClient4G,4GNet==>onLosing");
        }

        @Override
        public void onLost(Network network) {
            // Clearing it makes later requests fail at once instead of using a network that is
            // gone.
            mNetwork = null;
            DeviceConnectManager.getInstance().is4GConnected = false;
            Timber.e("NetWorkClient4G,4GNet==>onLost");
        }

        @Override
        public void onUnavailable() {
            Timber.e("NetWorkClient4G,4GNet==>onUnavailable");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }
    }

    /**
     * Receives Wi-Fi status changes; this class only sends status 1, for Wi-Fi available.
     */
    public interface WifiStateListener {
        void callBack(int status);
    }
}
