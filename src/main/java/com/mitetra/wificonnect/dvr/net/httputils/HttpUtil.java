/*
 * Runs the app's HTTP calls through OkHttp: asynchronous GET, POST, PUT and DELETE with query or
 * JSON parameters read by reflection from a parameter object's public fields, a blocking GET,
 * multipart uploads and file downloads. Each public request method wraps its arguments in a task
 * object and queues it on one shared thread pool. The task builds and executes the request on a
 * pool thread, fills a result bean of the caller's class, and posts a message to a Handler on the
 * main looper so the callback runs on the UI thread. Network and parse errors are not thrown to
 * the caller; they are recorded in the bean's ret and message fields.
 */
package com.mitetra.wificonnect.dvr.net.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsavex.libcommon.global.AppGlobals;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.data.bean.BasePageBean;
import com.mitetra.wificonnect.dvr.net.Callback;
import com.youth.banner.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * http请求Util类
 *
 */
public class HttpUtil {

    /**
     * The single shared instance, created lazily by getInstance; every request made through it
     * shares the pool below.
     */
    private static HttpUtil _instance;

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        // Created on the first call; later calls return the same object and therefore the same
        // thread pool.
        if (_instance == null) _instance = new HttpUtil();
        return _instance;
    }

    /**
     * Keeps 5 core threads and grows to at most 25 only once the 20-slot queue is full; extra
     * threads that stay idle for 200 ms end. With 25 busy threads and 20 queued tasks, execute
     * throws RejectedExecutionException, which each request method catches and prints, so that
     * request's callback is never invoked.
     */
    private ThreadPoolExecutor mExecutors = new ThreadPoolExecutor(5, 25, 200,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(20));

    /**
     * The parameter object's public fields become a JSON body sent as application/json, and the
     * parsed bean reaches the callback on the main thread.
     */
    public <T extends BasePageBean> void requestPost(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyRequst<T> requst = new MyRequst<>(url, pojo, callback, classz, "POST", true);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and executes the request on the calling thread and blocks until the response or an
     * exception arrives. It returns either the parsed bean or a bean whose ret field marks the
     * failure, so it belongs on a background thread.
     */
    public <T extends BasePageBean> T requestGetSync(String url, Object pojo, Class<T> classz) {
        MyRequestSync<T> requst = new MyRequestSync<>(url, pojo, classz, "GET", true);
        return requst.call();
    }

    /**
     * Public fields are URL-encoded into the query string, and no request body is sent.
     */
    public <T extends BasePageBean> void requestGet(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyRequst<T> requst = new MyRequst<>(url, pojo, callback, classz, "GET", true);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses MyDeleteRequest, which checks DNS first and always sends a JSON body.
     * requestDeleteWithoutContenttype goes through MyRequst instead and does neither.
     */
    public <T extends BasePageBean> void requestDelete(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyDeleteRequest<T> requst = new MyDeleteRequest<>(url, pojo, callback, classz);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent like requestPost, but with the PUT method and the same JSON body.
     */
    public <T extends BasePageBean> void requestPut(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyRequst<T> requst = new MyRequst<>(url, pojo, callback, classz, "PUT", true);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Passes false for the content-type flag, so the JSON body is created with a null media type
     * and OkHttp adds no Content-Type header.
     */
    public <T extends BasePageBean> void requestPostWithoutContenttype(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyRequst<T> requst = new MyRequst<>(url, pojo, callback, classz, "POST", false);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For GET the flag changes nothing, because MyRequst never attaches a body to a GET.
     */
    public <T extends BasePageBean> void requestGetWithoutContenttype(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyRequst<T> requst = new MyRequst<>(url, pojo, callback, classz, "GET", false);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * DELETE through MyRequst: the JSON body carries no Content-Type header, and no DNS check runs
     * before the call.
     */
    public <T extends BasePageBean> void requestDeleteWithoutContenttype(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        MyRequst<T> requst = new MyRequst<>(url, pojo, callback, classz, "DELETE", false);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with a null progress listener.
     */
    public <T extends BasePageBean> void requestPostWithFile(String url, Object pojo, Class<T> classz, Callback<T> callback) {
        requestPostWithFile(url, pojo, classz, callback, null);
    }

    //带进度回调
    public <T extends BasePageBean> void requestPostWithFile(String url, Object pojo, Class<T> classz,
                                                             Callback<T> callback, UploadCallback uploadCallback
    ) {
        // The progress listener is set before the task is queued, so it is in place before run can
        // start on a pool thread.
        MyFileReqeust<T> requst = new MyFileReqeust<>(url, pojo, callback, classz);
        requst.setUploadCallback(uploadCallback);
        try {
            mExecutors.execute(requst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(String url, String fileName, DownloadCallback callback) {
        // fileName is the full local path written to, not a bare name. A path ending in ".temp" is
        // renamed without that suffix once the download completes.
        DownloadFile downloadFile = new DownloadFile(url, fileName, callback);
        try {
            mExecutors.execute(downloadFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves the host on a separate thread and waits at most 3000 ms for it. It returns true
     * only if an address was stored within that time. A host that needs 5 s yields false, and the
     * lookup thread keeps running after the wait ends. An InterruptedException from join falls
     * into the empty catch and also yields false.
     */
    public static boolean testDNS(String url) {
        boolean isDnsOk = false;
        GetDnsTask task = null;
        try {
            task = new GetDnsTask(url);
            Thread dnsThread = new Thread(task);
            dnsThread.start();
            dnsThread.join(3000);//最多等待3秒dns解析，超时后不再等待。
            InetAddress address = task.getInetAddress();
            if (address != null) {
                //解析正常地话就会获取到IP值，如果没能获取到就会是null。
                isDnsOk = true;
            }
        } catch (Exception e) {

        }
        return isDnsOk;
    }


    /**
     * Asynchronous request used for GET, POST, PUT and DELETE. Parameters go to the query string
     * for GET and to a JSON body otherwise, and the result is always delivered through the
     * main-thread handler.
     */
    class MyRequst<T extends BasePageBean> implements Runnable {
        private Callback<T> _callback;
        private String _url;
        private Class<T> _classz;
        private Object _params;
        private String _requestType;
        /**
         * When false, the body is created with a null media type, so no Content-Type header is
         * sent.
         */
        private boolean _needContenttype = true;

        public MyRequst(String url, Object params, Callback<T> callback, Class<T> classz, String reqType, boolean needContenttype) {
            _callback = callback;
            _url = url;
            _classz = classz;
            _params = params;
            _requestType = reqType;
            _needContenttype = needContenttype;
        }

        /**
         * Written on the pool thread and read by the handler on the main thread. Each task owns
         * its own handler, so each request has exactly one result bean.
         */
        T ret = null;

        @Override
        public void run() {

            try {
                // Created before any network work so the server-error branch has a bean to mark.
                // The class needs an accessible no-argument constructor; otherwise the catch
                // retries, ret may stay null, and the callback receives null.
                ret = _classz.newInstance();

                StringBuffer reqParams = new StringBuffer();
                if (_params != null) {
                    // Only the exact uppercase string "GET" takes the query-string path; every
                    // other method builds JSON.
                    if ("GET".equals(_requestType)) {
                        Field[] fields = _params.getClass().getFields();
                        for (Field field : fields) {
                            // Only public fields are read. For example, fields a=1 and b=x produce
                            // "a=1&b=x&", and the trailing '&' is kept. Values are URL-encoded,
                            // a space as %20.
                            reqParams.append(field.getName()).append("=").append(URLEncoder.encode(String.valueOf(field.get(_params)), "UTF-8").replace("+", "%20")).append("&");
                        }
                    } else {
                        //以Json的格式拼接参数
                        Map<String, Object> params = new HashMap<>();
                        // Each public field name maps to its value, and Gson serializes the map.
                        // For example, fields a=1 and b=null give {"a":1}, because Gson drops null
                        // values by default.
                        Field[] fields = _params.getClass().getFields();
                        for (Field field : fields) {
                            params.put(field.getName(), field.get(_params));
                        }
                        reqParams.append(new Gson().toJson(params));
                    }
                }

                if ("GET".equals(_requestType) && !TextUtils.isEmpty(reqParams)) {
                    _url += "?" + reqParams;
                }

                Log.e("HttpUtil", "run: requestUrl = " + _url);
                OkHttpClient okHttpClient = null;


                // While DeviceConnectManager reports a connection, the client from getOkHttp4g is
                // used; otherwise the default client is used.
                if (DeviceConnectManager.getInstance().isConnected) {
                    okHttpClient = OkhttpProvider.getOkHttp4g();
                } else {
                    okHttpClient = OkhttpProvider.getOkHttpClient();
                }
                Request.Builder builder = new Request.Builder();
                // "Connection: close" keeps OkHttp from reusing the socket for the next request.
                // Other methods than GET carry the JSON as their body.
                builder.url(_url).addHeader("Connection", "close").method(_requestType, "GET".equals(_requestType) ? null
                        : RequestBody.create(_needContenttype ? MediaType.parse("application/json; charset=UTF-8") : null, reqParams.toString()));
                Request request = builder.build();

                // execute blocks this pool thread. IOExceptions such as a connect or read timeout
                // jump to the catch, which sets the network_timeout message.
                Response resp = okHttpClient.newCall(request).execute();
                ResponseBody responseBody = resp.body();
                // Success means a 2xx status with a body, and the parsed JSON replaces the preset
                // bean wholesale. An empty body makes Gson return null, and the callback then
                // receives null.
                if (resp.isSuccessful() && responseBody != null) {
                    //成功
                    String json = responseBody.string();
                    ret = new Gson().fromJson(json, _classz);
                } else {
                    //服务端异常
                    ret.ret = -1;
                    // A non-2xx status or a missing body is reported as ret -1 with the
                    // network_exception string.
                    ret.message = AppGlobals.getApplication().getString(R.string.network_exception);
                    resp.close();
                    // Sending here and returning skips the final sendEmptyMessage, so the callback
                    // runs exactly once per request.
                    handler.sendEmptyMessage(0);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // ret is null here only if the first newInstance failed, so reflection is tried
                // once more.
                if (ret == null) {
                    try {
                        ret = _classz.newInstance();
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
                // Every exception ends here with ret -1 and the network_timeout string, including
                // a Gson parse error or a reflection failure.
                if (ret != null) {
                    ret.ret = -1;
                    ret.message = AppGlobals.getApplication().getString(R.string.network_timeout);

                }
            }

            handler.sendEmptyMessage(0);
        }

        /**
         * Bound to the main looper when the task is constructed. Message 0 hands ret to the
         * callback on the UI thread, and a null callback simply drops the result.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (_callback != null) {
                            _callback.onCallback(ret);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Blocking counterpart of MyRequst: it builds the parameters the same way, but call runs on
     * the caller's thread and returns the bean instead of posting it.
     */
    class MyRequestSync<T extends BasePageBean> {
        private String _url;
        private Class<T> _classz;
        private Object _params;
        private String _requestType;
        private boolean _needContenttype;

        T ret = null;

        public MyRequestSync(
                String url,
                Object params,
                Class<T> classz,
                String reqType,
                boolean needContenttype
        ) {

            _url = url;
            _classz = classz;
            _params = params;
            _requestType = reqType;
            _needContenttype = needContenttype;
        }

        public T call() {
            try {
                ret = _classz.newInstance();
                StringBuffer reqParams = new StringBuffer();
                if (_params != null) {
                    if ("GET".equals(_requestType)) {
                        Field[] fields = _params.getClass().getFields();
                        for (Field field : fields) {
                            // Unlike the asynchronous path, values are appended with
                            // String.valueOf and no URL encoding, so a value such as "a b" enters
                            // the URL unchanged.
                            reqParams.append(field.getName()).append("=").append(field.get(_params)).append("&");
                        }
                    } else {
                        //以Json的格式放在请求体中
                        Map<String, Object> params = new HashMap<>();
                        Field[] fields = _params.getClass().getFields();
                        for (Field field : fields) {
                            params.put(field.getName(), field.get(_params));
                        }
                        reqParams.append(new Gson().toJson(params));
                    }
                }

                if ("GET".equals(_requestType) && !TextUtils.isEmpty(reqParams)) {
                    _url += "?" + reqParams;
                }


                OkHttpClient okHttpClient = null;


                if (DeviceConnectManager.getInstance().isConnected) {
                    okHttpClient = OkhttpProvider.getOkHttp4g();
                } else {
                    okHttpClient = OkhttpProvider.getOkHttpClient();
                }

                Request request;
                // A GET is built with no body. Any other method string is sent as a POST with the
                // JSON body.
                if ("GET".equalsIgnoreCase(_requestType)) {
                    request = new Request.Builder()
                            .url(_url)
                            .get()
                            .build();
                } else {
                    final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, reqParams.toString());
                    request = new Request.Builder()
                            .url(_url)
                            .post(body)
                            .build();
                }


                okhttp3.Response response = okHttpClient.newCall(request).execute();
                // Only status 200 counts as success. A 204 or 201, for example, takes the else
                // branch.
                if (response.code() == 200) {
                    String result = response.body().string();
                    ret = new Gson().fromJson(result, _classz);
                    // Logs the URL together with the full raw response text.
                    Timber.e("http url:%s,result:%s", _url, result);

                } else {
                    //服务端异常
                    ret.ret = response.code();
                    // In this path ret holds the HTTP status, for example 404, rather than -1,
                    // while the message is still the network_timeout string.
                    ret.message = AppGlobals.getApplication().getString(R.string.network_timeout);
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception yields ret -1 and the network_timeout message, the same as the
                // asynchronous path.
                Timber.e("http url:%s,err:%s", _url, e.getMessage());
                if (ret == null) {
                    try {
                        ret = _classz.newInstance();
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
                if (ret != null) {
                    ret.ret = -1;
                    ret.message = AppGlobals.getApplication().getString(R.string.network_timeout);

                }
            }
            return ret;
        }


    }

    /**
     * Multipart form POST: public non-null fields become form parts, and the parsed bean is
     * delivered to the callback through the main-thread handler.
     */
    class MyFileReqeust<T extends BasePageBean> implements Runnable {
        private Callback<T> _callback;
        private UploadCallback uploadCallback;
        private String _url;
        private long totalSize = 0;
        private Class<T> _classz;
        private Object _params;
        T ret = null;

        public MyFileReqeust(String url, Object params, Callback<T> callback, Class<T> classz) {
            _callback = callback;
            _url = url;
            _classz = classz;
            _params = params;
        }

        public void setUploadCallback(UploadCallback callback) {
            uploadCallback = callback;
        }

        @Override
        public void run() {
            try {
                ret = _classz.newInstance();
                URL url = new URL(_url);
                // The host is checked before anything is sent. If it does not resolve within 3 s,
                // the callback gets ret -1 with network_exception and no request is made. A
                // literal IP host resolves at once without a DNS query.
                boolean reachable = testDNS(url.getHost());

                if (!reachable) {
                    ret.ret = -1;
                    ret.message = AppGlobals.getApplication().getString(R.string.network_exception);
                    handler.sendEmptyMessage(0);
                    return;
                }

                // This task always uses getOkHttpClient, whatever the connection flag says, unlike
                // MyRequst.
                OkHttpClient okHttp = OkhttpProvider.getOkHttpClient();


                //上传文件
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);//表单类型

                // The same media type is used for every file part, whatever the file's real type.
                MediaType mediaType = MediaType.parse("multipart/form-data; charset=utf-8");
                if (_params != null) {
                    Field[] fields = _params.getClass().getFields();
                    for (Field field : fields) {
                        // Fields whose value is null are skipped, so they are absent from the
                        // form.
                        if (field.get(_params) != null) {
                            //设置拼接内容
                            if (field.getType().equals(File.class)) {
                                // A File field becomes a file part named after the field, with the
                                // file's own name as the filename.
                                File file = (File) field.get(_params);
                                builder.addFormDataPart(
                                        field.getName(),
                                        file.getName(),
                                        RequestBody.create(mediaType, file));
                            } else if (field.getType().equals(List.class)) {
                                // Matches only fields declared exactly as List. Each element
                                // becomes its own part under the same field name. For example,
                                // images=[f1,f2] yields two file parts named "images"; non-File
                                // elements are sent as text via toString.
                                List fileList = (List) field.get(_params);

                                for (int i = 0; i < fileList.size(); i++) {

                                    Object obj = fileList.get(i);

                                    if (obj instanceof File) {
                                        File file = (File) obj;
                                        builder.addFormDataPart(
                                                field.getName(),
                                                file.getName(),
                                                RequestBody.create(mediaType, file));
                                    } else {
                                        builder.addFormDataPart(field.getName(), obj.toString());
                                    }


                                }
                            } else {
                                // Every other field type is sent as a text part holding its
                                // toString value.
                                builder.addFormDataPart(field.getName(), field.get(_params).toString());
                            }

                        }
                    }
                }

                //封装请求Url、请求方法、Headers以及RequestBody。
                Request request = new Request.Builder()
                        .post(builder.build())
                        .url(_url)
                        .addHeader("Connection", "close") // 不复用连接
                        .build();

                //根据Request新建一个Call。
                okhttp3.Response resp = okHttp.newCall(request).execute();
                // For a 2xx status the body is parsed into the bean. A missing body keeps the
                // preset bean and stores the status code.
                if (resp.isSuccessful()) {
                    ResponseBody responseBody = resp.body();
                    if (responseBody != null) {
                        String res = responseBody.string();
                        LogUtils.e(res);
                        ret = new Gson().fromJson(res, _classz);
                    } else {
                        // ret is non-null at this point because it was created at the top of run.
                        if (ret != null) {
                            ret.ret = resp.code();
                            ret.message = AppGlobals.getApplication().getString(R.string.network_timeout);
                        }
                    }
                } else {
                    resp.close();
                    // A non-2xx status is reported as ret -1 with the network_timeout message.
                    if (ret != null) {
                        ret.ret = -1;
                        ret.message = AppGlobals.getApplication().getString(R.string.network_timeout);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ret == null) {
                    try {
                        ret = _classz.newInstance();
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
                // Any exception, including a file that cannot be read while the body is written,
                // ends as ret -1 with network_timeout.
                if (ret != null) {
                    ret.ret = -1;
                    ret.message = AppGlobals.getApplication().getString(R.string.network_timeout);

                }
            }


            // Reached on every path except the DNS failure, which sends its own message and
            // returns.
            handler.sendEmptyMessage(0);
        }


        //更新UI
        private Handler handler = new Handler(Looper.getMainLooper()) {
            // Message 0 delivers the result bean. Message 1 passes arg1 to the upload listener's
            // onUploading.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (uploadCallback != null) uploadCallback.onUploading(msg.arg1);

                        break;
                    case 0:
                        if (_callback != null) {
                            _callback.onCallback(ret);
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * DELETE请求
     **/
    class MyDeleteRequest<T extends BasePageBean> implements Runnable {

        private String _url;
        private Class<T> _classz;
        private Object _params;
        private Callback<T> _callback;
        T ret = null;

        /**
         * The stored parameter object must be non-null; run reads its fields without a null check.
         */
        public MyDeleteRequest(
                String url,
                Object params,
                Callback<T> callback,
                Class<T> classz) {

            _callback = callback;
            _url = url;
            _classz = classz;
            _params = params;

        }

        /**
         * Checks DNS, serializes the public fields to JSON, and sends them as the body of a
         * DELETE. The outcome is reported once through the handler, with network_exception for any
         * failure.
         */
        @Override
        public void run() {
            try {
                ret = _classz.newInstance();

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);

                OkHttpClient okHttp = OkhttpProvider.getOkHttpClient();
                URL url = new URL(_url);
                // Same 3-second DNS check as the upload task; a failure is reported as
                // network_exception before any request is made.
                boolean reachable = testDNS(url.getHost());

                if (!reachable) {
                    ret.ret = -1;
                    ret.message = AppGlobals.getApplication().getString(R.string.network_exception);
                    handler.sendEmptyMessage(0);
                    return;
                }

                StringBuilder json = new StringBuilder();
                Map<String, Object> params = new HashMap<>();
                // A null parameter object throws NullPointerException here, and the catch reports
                // it as ret -1 with network_exception.
                Field[] fields = _params.getClass().getFields();
                for (Field field : fields) {
                    params.put(field.getName(), field.get(_params));
                }

                json.append(new Gson().toJson(params));
                final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
                RequestBody requestBody = RequestBody.create(JSON, json.toString());

                // The second delete call replaces the first, so the request goes out as DELETE
                // with the JSON body attached.
                Request request = new Request.Builder().delete().delete(requestBody)
                        .url(_url)
                        .addHeader("Connection", "close").build();


                okhttp3.Response resp = okHttp.newCall(request).execute();
                if (resp.isSuccessful()) {
                    ResponseBody responseBody = resp.body();
                    if (responseBody != null) {
                        String res = responseBody.string();
                        ret = new Gson().fromJson(res, _classz);
                    } else {
                        // With a 2xx status but no body, the HTTP code and the server's reason
                        // phrase are stored.
                        ret.ret = resp.code();
                        ret.message = resp.message();
                    }
                } else {
                    // For a non-2xx status the code and reason phrase are kept as sent, for
                    // example 404 with the server's text, rather than -1.
                    ret.ret = resp.code();
                    ret.message = resp.message();
                    resp.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ret == null) {
                    try {
                        ret = _classz.newInstance();
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
                if (ret != null) {
                    ret.ret = -1;
                    // The message here is network_exception, whereas the other tasks use
                    // network_timeout for exceptions.
                    ret.message = AppGlobals.getApplication().getString(R.string.network_exception);
                }
            }


            handler.sendEmptyMessage(0);
        }


        //更新UI
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        if (_callback != null) {
                            _callback.onCallback(ret);
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Wraps InetAddress.getByName in a Runnable so testDNS can put a time limit on the lookup.
     */
    public static class GetDnsTask implements Runnable {
        private String mHostname;//主机名或者IP
        /**
         * Written by the lookup thread and read by testDNS after join returns or times out; it
         * stays null until a lookup succeeds.
         */
        private InetAddress mInetAddress;//解析结果

        public GetDnsTask(String _hostname) {
            this.mHostname = _hostname;
        }

        public InetAddress getInetAddress() {
            return mInetAddress;
        }

        void setInetAddress(InetAddress _inetAddress) {
            this.mInetAddress = _inetAddress;
        }

        @Override
        public void run() {
            try {
                // For a literal IP address getByName returns without querying DNS, so such hosts
                // always pass testDNS.
                setInetAddress(InetAddress.getByName(mHostname));
            } catch (UnknownHostException e) {
                // 解析失败时 mInetAddress 保持为 null
                e.printStackTrace();
            }
        }
    }


    /**
     * Listener for DownloadFile. Every method is invoked on the main thread by the task's handler,
     * and onDownloadComplete receives the final path after any ".temp" rename.
     */
    public interface DownloadCallback {
        void onDownloadComplete(String path);

        void onDownloadFail();

        void onDownloading(int progress);
    }

    class DownloadFile implements Runnable {

        private String _url;
        private DownloadCallback callback;
        /**
         * Not final because it is rewritten after the ".temp" rename, so the completion message
         * reports the renamed path.
         */
        private String _localPath;

        public DownloadFile(String url, String path, DownloadCallback callback) {
            this._localPath = path;
            this._url = url;
            this.callback = callback;
        }

        //更新UI
        private Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Message 0 means complete, 1 carries a percent in arg1, and 2 means failure. With
                // a null callback all messages are ignored.
                if (callback != null) {
                    switch (msg.what) {
                        case 0:
                            callback.onDownloadComplete(_localPath);
                            break;
                        case 1:
                            callback.onDownloading(msg.arg1);
                            break;
                        case 2:
                            callback.onDownloadFail();
                            break;
                    }
                }
            }
        };

        @Override
        public void run() {

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                OkHttpClient okHttpClient = null;
                // The client is chosen by the connection flag, the same way as in MyRequst.
                if (DeviceConnectManager.getInstance().isConnected) {
                    okHttpClient = OkhttpProvider.getOkHttp4g();
                } else {
                    okHttpClient = OkhttpProvider.getOkHttpClient();
                }

                Request request = new Request.Builder()
                        .url(_url)
                        .addHeader("Connection", "close")
                        .get().build();

                okhttp3.Response response = okHttpClient.newCall(request).execute();
                ResponseBody body = response.body();

                // A non-2xx status or a missing body closes the body and reports failure, without
                // touching any existing file at the path.
                if (body == null || !response.isSuccessful()) {
                    if (body != null) body.close();
                    handler.sendEmptyMessage(2);
                    return;
                }

                String transferEncode = response.headers().get("Transfer-Encoding");

                // A chunked response has no Content-Length, so the percent and size checks below
                // cannot work; it is copied by chunkedDownload instead.
                if ("chunked".equals(transferEncode)) {

                    //Transfer-Encoding为chunked模式就不要走随后的操作了，获取不到总的大小
                    chunkedDownload(inputStream = body.byteStream());
                    Timber.e("Transfer-Encoding = chunked");
                    return;
                }

                File file = new File(_localPath);
                // Any old file at the path is deleted first, so old and new content never mix.
                if (file.exists()) {
                    file.delete();
                }

                inputStream = body.byteStream();
                int by = 0;
                File parentFile = file.getParentFile();
                // The path must have a parent directory. For a bare name getParentFile returns
                // null, the NullPointerException reaches the catch, and the download fails.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                fileOutputStream = new FileOutputStream(_localPath);
                // Holds the Content-Length, or -1 when the server sent none.
                long total = body.contentLength();
                byte[] bs = new byte[2048];
                long len = 0;
                int progress = 0;
                int bytesLeft = 0;
                Message msg = null;

                while ((by = inputStream.read(bs)) > 0) {
                    fileOutputStream.write(bs, 0, by);
                    len += by;
                    // Percentage of bytes received so far. For example, 512000 of 1024000 bytes
                    // gives 50.
                    progress = (int) ((len * 1.0f / total) * 100);
                    // Counts the bytes received since the last progress message.
                    bytesLeft += by;
                    // 更新进度
                    if ((bytesLeft * 100 / total) >= 1) {
                        // A progress message goes out once the bytes since the last report reach
                        // at least 1% of total, using integer division. For a 1,000,000-byte file
                        // that happens on the fifth 2048-byte read, at 10240 bytes, and then the
                        // counter resets.
                        msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                        bytesLeft = 0;
                    }
                }
                // The file is kept only when the bytes read equal Content-Length. A short read, or
                // a total of -1 on a response that is not chunked, deletes the file and reports
                // failure.
                if (total != len) {
                    new File(_localPath).delete();
                    handler.sendEmptyMessage(2);
                    return;
                }
                // Strips the five-character ".temp" suffix, so /sdcard/a.mp4.temp becomes
                // /sdcard/a.mp4. Only a complete download is renamed.
                if (_localPath.endsWith(".temp")) {
                    File tem = new File(_localPath);
                    _localPath = _localPath.substring(0, _localPath.length() - 5);
                    tem.renameTo(new File(_localPath));
                }
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                // The partial file is removed at once so no corrupt file stays on disk.
                new File(_localPath).delete();
                // Every exception, including a failure to open the file or a network error
                // mid-stream, ends as message 2.
                handler.sendEmptyMessage(2);
            } finally {
                // Closing the byte stream also releases the response body. Both streams are closed
                // on every path, including the chunked return.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Copies the stream with no size check or progress messages, then applies the same ".temp"
         * rename and reports completion. The output stream is closed after the copy, the input stream by
         * run's finally, and an IOException propagates to run's catch.
         */
        private void chunkedDownload(InputStream inputStream) throws IOException {

            // Like the main path, this removes any previous file before writing, so no stale bytes
            // remain.
            File file = new File(_localPath);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(_localPath);
            byte[] bs = new byte[2048];
            int by = 0;
            // Copies 2048 bytes at a time until read returns -1, with no progress messages and no
            // length check.
            while ((by = inputStream.read(bs)) > 0) {
                fileOutputStream.write(bs, 0, by);
            }
            fileOutputStream.close();
            if (_localPath.endsWith(".temp")) {
                File tem = new File(_localPath);
                _localPath = _localPath.substring(0, _localPath.length() - 5);
                tem.renameTo(new File(_localPath));
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Progress listener for uploads. MyFileReqeust's handler calls onUploading with msg.arg1 when
     * it receives message 1.
     */
    public interface UploadCallback {
        void onUploadComplete();

        void onUploadFail();

        void onUploading(int progress);
    }
}
