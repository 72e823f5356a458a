/*
 * Drives a camera over HTTP. Each command is a GET on CGI.BASE_URL followed by a numeric command
 * and an optional par, and the XML reply is parsed by DomParseUtils into a NormalResponse or
 * MovieRecordValue. The blocking helpers (sendSync and its wrappers) return the body text, or ""
 * for a non-2xx reply, and must run off the main thread. The callback helpers enqueue on OkHttp
 * and post their results to ArchTaskExecutor's main-thread executor. The connection probes save
 * the firmware, bssid and connected state, while the static flags for recording, mode, SD card and
 * product are shared by all callers. changCGIVariable and setCameraProtocol rewrite the CGI URL
 * fields, so they must run before any command that reads those fields.
 */
package com.mitetra.wificonnect.dvr.camera.novatek;

import android.text.TextUtils;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.global.AppGlobals;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.authority.AuthorizationClient;
import com.mitetra.wificonnect.dvr.camera.CameraConstant;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.DeviceModel;
import com.mitetra.wificonnect.dvr.camera.DomParseUtils;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.MovieRecordValue;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.StreamUrlBean;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.net.httputils.OkhttpProvider;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import timber.log.Timber;

/**
 * Every member is static, so callers share one set of flags and clients. No lock guards the
 * mutable fields except the class lock taken by checkNovateDevice.
 */
public class CameraUtils {

    /**
     * The three clients are built once, when the class loads. Commands get tightened timeouts,
     * long replies such as file lists use the provider client unchanged, and uploads use the
     * provider's upload client.
     */
    private static OkHttpClient CMD_HTTP_CLIENT = getCmdOkHttpClient();
    private static OkHttpClient LONG_TIMEOUT_CLIENT = getFileListOkHttpClient();
    private static OkHttpClient LONG_UPLOAD_CLIENT = getUploadOkHttpClient();

    /**
     * Shared by connectDevice and checkNovateDevice. It is cleared only after the first successful
     * probe finishes its stop-recording step, so whichever probe gets there first consumes it for
     * the whole process.
     */
    public static boolean isFirstConnect = true;

    public static boolean needFormat;

    /**
     * Every probe resets this to DEFAULT before parsing. It becomes MEI_TONG only when the first
     * probe's reply parses with status "0".
     */
    public static PRODUCT currentProduct = PRODUCT.DEFAULT;

    /**
     * Written by either changeMode overload, and only when the camera answers status "0"; it then
     * holds the mode value that was requested.
     */
    public static int CURRENT_MODE = 1;//默认为录像模式
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    /**
     * isRecording is written by switchRecordState, and hasSDCard and isCardFull by getSdState and
     * getSDCardStatus. hasSDCard starts true, so sendAutoToggleRecordCmd wraps commands in
     * stop/restart until a status query says there is no card.
     */
    public static boolean isRecording;
    public static boolean hasSDCard = true;
    public static boolean isCardFull;
    public static boolean isCameraBusy;

    /**
     * newBuilder keeps the provider client's interceptors and connection pool and overrides only
     * the timeouts. A camera that is silent past 5 s to connect or 6 s to read makes sendCmdSync
     * throw and makes sendCmd report onErrorResponse.
     */
    private static OkHttpClient getCmdOkHttpClient() {
        return OkhttpProvider.getOkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(6, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns the provider client itself, so these calls use whatever timeouts the provider set
     * rather than the short command ones.
     */
    private static OkHttpClient getFileListOkHttpClient() {
        return OkhttpProvider.getOkHttpClient();
    }

    private static OkHttpClient getUploadOkHttpClient() {
        return OkhttpProvider.getOkUploadHttpClient();
    }

    /**
     * 打开/关闭录制状态
     *
     * @param state
     */
    public static boolean switchRecordState(int state) {
        // Sends command 2001 with par set to state; state 1 requests BASE_URL + "2001&par=1". Only
        // status "0" returns true, and it sets isRecording to state == 1, so any state other than
        // 1 records as stopped. An empty reply, another status or an IOException returns false and
        // leaves isRecording unchanged.
        try {
            String result = sendCmdSync(2001, String.valueOf(state));
            if (TextUtils.isEmpty(result)) return false;
            // formatNormalResponse returns null on unparseable XML, which counts as a failure.
            NormalResponse response = formatNormalResponse(result);
            if (response != null && "0".equals(response.getStatus())) {
                isRecording = state == 1;
                return true;
            } else return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 发送立即执行命令
     *
     * @param url
     */
    public static void sendCmd(final String url, final CmdListener cmdListener) {
        // Asynchronous GET on the command client; cmdListener may be null. The HTTP status code is
        // not checked, so an error page also reaches onResponse as text. The "Connection: close"
        // header asks the camera to drop the socket after each reply.
        Timber.e(url);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .addHeader("Connection", "close")
                .build();

        // enqueue runs the call on OkHttp's dispatcher thread, and both outcomes below re-post to
        // the main thread before touching the listener.
        CMD_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final java.io.IOException e) {
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                    if (cmdListener != null) cmdListener.onErrorResponse(e);
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                ResponseBody body = response.body();
                try {
                    if (body != null) {
                        // body.string() reads the whole reply and closes the body. It runs here,
                        // on the OkHttp thread, because it reads from the network. A failure while
                        // reading falls into the catch below and is reported as an error.
                        final String result = body.string();
                        Timber.e(result);
                        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                            if (cmdListener != null) cmdListener.onResponse(result);
                        });
                    } else {
                        if (cmdListener != null)
                            cmdListener.onErrorResponse(new RuntimeException("no body return"));
                    }
                } catch (final Exception e) {
                    // Any exception raised while reading the body is handed to onErrorResponse on
                    // the main thread, the same route a transport failure takes.
                    ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                        if (cmdListener != null) cmdListener.onErrorResponse(e);
                    });
                }
            }
        });
    }

    /**
     * Blocking, so call it from a background thread. It throws IOException on a connection failure
     * or timeout and returns "" for a non-2xx reply.
     */
    public static String sendCmdSync(int cmd, String par) throws IOException {
        return sendSync(cmd, par, CMD_HTTP_CLIENT);
    }

    /**
     * Same contract as sendCmdSync but on the provider client, without the 6 s read limit, for
     * replies such as the 3015 file list that can take longer.
     */
    public static String sendLongCmdSync(int cmd, String par) throws IOException {
        return sendSync(cmd, par, LONG_TIMEOUT_CLIENT);
    }

    /**
     * For example, cmd 3024 with par null or "" requests BASE_URL + "3024", and cmd 2001 with par
     * "0" requests BASE_URL + "2001&par=0". par is appended as given, so an & or = inside it would
     * be read as URL syntax.
     */
    public static String sendSync(int cmd, String par, OkHttpClient okHttpClient) throws IOException {
        String url = CGI.BASE_URL + cmd;
        if (!TextUtils.isEmpty(par)) url += ("&par=" + par);
        return sendSync(url, okHttpClient);
    }

    /**
     * Returns the full body text for a 2xx reply with a body. The caller picks the client, which
     * sets the timeouts that apply.
     */
    public static String sendSync(String url, OkHttpClient okHttpClient) throws IOException {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .addHeader("Connection", "close")
                .build();
        // A null client falls back to the short-timeout command client rather than failing.
        if (okHttpClient == null) okHttpClient = CMD_HTTP_CLIENT;
        Response response = okHttpClient.newCall(request).execute();
        // A non-2xx reply, or a missing body, returns "" rather than throwing, so callers must
        // treat "" as failure. The Response is closed on that path too.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) return body.string();
        }
        response.close();
        return "";
    }

    /**
     * Unlike sendSync it never throws. An IOException is printed and returns null, and a non-2xx
     * reply or a missing body also returns null rather than "". Callers test the result with
     * TextUtils.isEmpty, which covers both.
     */
    public static String sendCmdUrlSync(String url) {
        String result = null;
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .get()
                .build();
        try {
            final Response response = CMD_HTTP_CLIENT.newCall(request).execute();
            // The response is closed after the body is read on every path here, including non-2xx
            // replies.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) result = body.string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 尝试连接相机，返回值为-1则未连接上相机
     *
     * @return
     */
    public static int connectDevice() {


        // Returns -1 when no supported camera answers; otherwise it returns whatever
        // AuthorizationClient.authorize gives for the phone's SSID and the id chosen below. Two
        // probes run in order: 8099 with a fixed str, then, if that yields no status "0", 3035
        // followed by 8567. Blocking, so call it off the main thread.
        WifiUtil.setDefaultNetwork(true);
        //first try novatek product
        String result = sendCmdUrlSync(CGI.BASE_URL + "8099&str=8342f8b825f1e873562b76f8ba033301");
        // Reset before parsing so that a MEI_TONG left by an earlier call does not survive a probe
        // that now fails.
        currentProduct = PRODUCT.DEFAULT;
        if (!TextUtils.isEmpty(result)) {
            DomParseUtils domParseUtils = new DomParseUtils();
            final MovieRecordValue xml = domParseUtils.getParserXmls(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            // Status "0" selects the first path. 8015 and 8105 must not throw, 8105's reply
            // supplies the firmware version through getDVRVer, and an empty phone bssid returns
            // -1.
            if (xml != null && "0".equals(xml.getStatus())) {
                currentProduct = PRODUCT.MEI_TONG;
                try {
                    CameraUtils.sendCmdSync(8015, "");
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                // On this path the phone's current bssid, not any camera reply, is saved as
                // camera_bssid and passed to authorize.
                String ssid = WifiUtil.getInstance().currentBssid(AppGlobals.getApplication());
                if (TextUtils.isEmpty(ssid)) {
                    return -1;
                }
                String result8105 = null;

                //获取相机版本信息
                try {
                    result8105 = CameraUtils.sendCmdSync(8105, "");
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                // A null parse result only skips the firmware-version write; the connection
                // continues.
                MovieRecordValue record8105 = domParseUtils.getParserXmls(new ByteArrayInputStream(result8105.getBytes(StandardCharsets.UTF_8)));
                if (record8105 != null) {
                    SpUtils.putString("camera_firmware_version", record8105.getDVRVer());
                }
                try {
                    // A failure of 3035 is only printed, so the connection still proceeds.
                    CameraUtils.sendCmdSync(3035, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SpUtils.putString("camera_bssid", ssid);
                String askPSWD = WifiUtil.getInstance().currentSSid(AppGlobals.getApplication());

                // Set before authorization runs, so the connected flag stays true whatever
                // authorize returns.
                DeviceConnectManager.getInstance().isConnected = true;

                return AuthorizationClient.authorize(askPSWD, ssid);
            }
        }


        if (CameraUtils.currentProduct == PRODUCT.MEI_TONG) return -1;

        // Second path: 3035 is sent and its failure ignored. 8567 must then return a reply that
        // parses and whose string field splits into exactly nine ';'-separated fields.
        DomParseUtils domParseUtils = new DomParseUtils();
        String rxml = null;

        try {
            CameraUtils.sendCmdSync(3035, "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            rxml = CameraUtils.sendCmdSync(8567, "");
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }


        // An IOException on 8567 returns -1 above, and a non-2xx reply arrives here as "" and
        // returns -1 too.
        if (TextUtils.isEmpty(rxml)) return -1;
        MovieRecordValue recordValue = domParseUtils.getParserXmls(new ByteArrayInputStream(rxml.getBytes(StandardCharsets.UTF_8)));
        if (recordValue == null) return -1;


        // An empty string field clears CAMERA_VERSION_CURRENT and then falls through to the final
        // return -1.
        String value = recordValue.getString();
        if (TextUtils.isEmpty(value)) {
            SpUtils.putString("CAMERA_VERSION_CURRENT", "");
        }

        if (!TextUtils.isEmpty(value)) {
            // String.split drops trailing empty fields. So "a;b;c;d;e;f;g;h;" yields eight entries
            // and is rejected, while "a;b;c;d;e;f;g;h;i" yields nine. Index 2 is the product name,
            // index 7 the firmware version, and index 8 is saved as camera_bssid.
            String[] tmep = value.split(";");
            if (tmep.length == 9) {
                String productName = tmep[2];

                //save to sp
                SpUtils.putString("camera_firmware_version", tmep[7]);
                SpUtils.putString("camera_factory", "");
                SpUtils.putString("CAMERA_VERSION", "");
                SpUtils.putString("CAMERA_VERSION_CURRENT", value);

                boolean supportFlag = false;
                // The lower-cased product name must equal an entry of the CameraConstant branding
                // list exactly; "ABC" matches "abc" but not "abc ". Note that
                // camera_version_current in lower case is a separate key from
                // CAMERA_VERSION_CURRENT.
                for (String str : CameraConstant.NOVATEK_SUPPORT_BRANDING) {
                    if (str.equals(productName.toLowerCase())) {
                        supportFlag = true;
                        SpUtils.putString("camera_version_current", value);
                        break;
                    }
                }
                if (!supportFlag) {
                    return -1;
                }
                String ssid = tmep[8];
                if (TextUtils.isEmpty(ssid)) return -1;


                SpUtils.putString("camera_bssid", ssid);


                // Set before the first-connect step and before authorization, so the flag holds
                // even if either of them fails.
                DeviceConnectManager.getInstance().isConnected = true;

                try {
                    // Only on the first successful connection in this process is the recording
                    // time queried, and recording is stopped with 2001 par 0 if the time is
                    // positive. A non-numeric value or an unparseable reply is caught like an
                    // IOException.
                    if (isFirstConnect) {
                        String result2016 = CameraUtils.sendCmdSync(2016, "");
                        DomParseUtils domParseUtils1 = new DomParseUtils();
                        ByteArrayInputStream stream = new ByteArrayInputStream(result2016.getBytes("utf-8"));
                        MovieRecordValue record2016 = domParseUtils1.getParserXmls(stream);
                        int recordTime = Integer.parseInt(record2016.getValue());
                        // If the reply's value is "12", 2001 par 0 is sent; if it is "0", nothing
                        // is sent. In both cases the flag is then cleared.
                        if (recordTime > 0) {
                            CameraUtils.sendCmdSync(2001, "0");
                        }
                        // isFirstConnect is cleared only after the stop command returns. An
                        // IOException or an unreadable 2016 reply leaves it true, so the next
                        // connect retries.
                        isFirstConnect = false;
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                // askPSWD holds the phone's current SSID, and authorize receives it together with
                // the ninth field of the camera's info string.
                String askPSWD = WifiUtil.getInstance().currentSSid(AppGlobals.getApplication());
                return AuthorizationClient.authorize(askPSWD, ssid);
            }
        }

        // Reached when 8567's string field is empty or does not split into exactly nine fields.
        return -1;
    }

    /**
     * check connect
     *
     * @return
     */
    public static synchronized boolean checkNovateDevice() {
        //first try novatek product

        WifiUtil.setDefaultNetwork(true);
        // Runs the same two probes as connectDevice and writes the same keys, plus
        // CAMERA_DEVICE_MODEL = DeviceModel.NOVATE, but returns true instead of calling
        // AuthorizationClient.authorize. synchronized locks the CameraUtils class, so two checks
        // cannot interleave; connectDevice does not take that lock.
        String result = sendCmdUrlSync(CGI.BASE_URL + "8099&str=8342f8b825f1e873562b76f8ba033301");
        currentProduct = PRODUCT.DEFAULT;
        if (!TextUtils.isEmpty(result)) {
            DomParseUtils domParseUtils = new DomParseUtils();
            final MovieRecordValue xml = domParseUtils.getParserXmls(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            if (xml != null && "0".equals(xml.getStatus())) {
                // On this path CAMERA_DEVICE_MODEL and camera_bssid are written only after 8015
                // and 8105 have returned without throwing and the phone's bssid is non-empty.
                currentProduct = PRODUCT.MEI_TONG;
                try {
                    CameraUtils.sendCmdSync(8015, "");
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                String ssid = WifiUtil.getInstance().currentBssid(AppGlobals.getApplication());
                if (TextUtils.isEmpty(ssid)) {
                    return false;
                }
                String result8105 = null;

                //获取相机版本信息
                try {
                    result8105 = CameraUtils.sendCmdSync(8105, "");
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                MovieRecordValue record8105 = domParseUtils.getParserXmls(new ByteArrayInputStream(result8105.getBytes(StandardCharsets.UTF_8)));
                if (record8105 != null) {
                    SpUtils.putString("camera_firmware_version", record8105.getDVRVer());
                }
                try {
                    CameraUtils.sendCmdSync(3035, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // As in connectDevice, the phone's bssid rather than a camera reply is stored
                // here.
                SpUtils.putString("camera_bssid", ssid);
                SpUtils.putString("CAMERA_DEVICE_MODEL", DeviceModel.NOVATE.toString());

                DeviceConnectManager.getInstance().isConnected = true;

                return true;
            }
        }

        if (CameraUtils.currentProduct == PRODUCT.MEI_TONG) return false;

        DomParseUtils domParseUtils = new DomParseUtils();
        String rxml = null;

        try {
            CameraUtils.sendCmdSync(3035, "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only an IOException on 8567 aborts here. A non-2xx reply comes back as "" and is caught
        // by the isEmpty test below.
        try {
            rxml = CameraUtils.sendCmdSync(8567, "");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        if (TextUtils.isEmpty(rxml)) return false;
        MovieRecordValue recordValue = domParseUtils.getParserXmls(new ByteArrayInputStream(rxml.getBytes(StandardCharsets.UTF_8)));
        if (recordValue == null) return false;


        String value = recordValue.getString();
        if (TextUtils.isEmpty(value)) {
            SpUtils.putString("CAMERA_VERSION_CURRENT", "");
        }

        if (!TextUtils.isEmpty(value)) {
            // Same nine-field layout as in connectDevice: index 2 is the product name, index 7 the
            // firmware version and index 8 the value saved as camera_bssid.
            String[] fields = value.split(";");

            if (fields.length == 9) {
                String productName = fields[2];

                SpUtils.putString("camera_firmware_version", fields[7]);
                SpUtils.putString("camera_factory", "");
                SpUtils.putString("CAMERA_VERSION", "");
                SpUtils.putString("CAMERA_VERSION_CURRENT", value);

                boolean supportFlag = false;
                for (String str : CameraConstant.NOVATEK_SUPPORT_BRANDING) {
                    if (str.equals(productName.toLowerCase())) {
                        supportFlag = true;
                        SpUtils.putString("camera_version_current", value);
                        break;
                    }
                }
                if (!supportFlag) {
                    return false;
                }
                String ssid = fields[8];
                if (TextUtils.isEmpty(ssid)) return false;
                // The device model, camera_bssid and the connected flag are all set only after the
                // branding check passes, and in that order.
                SpUtils.putString("CAMERA_DEVICE_MODEL", DeviceModel.NOVATE.toString());
                SpUtils.putString("camera_bssid", ssid);
                DeviceConnectManager.getInstance().isConnected = true;
                try {
                    if (isFirstConnect) {
                        String result2016 = CameraUtils.sendCmdSync(2016, "");
                        DomParseUtils domParseUtils1 = new DomParseUtils();
                        ByteArrayInputStream stream = new ByteArrayInputStream(result2016.getBytes("utf-8"));
                        MovieRecordValue record2016 = domParseUtils1.getParserXmls(stream);
                        int recordTime = Integer.parseInt(record2016.getValue());
                        if (recordTime > 0) {
                            CameraUtils.sendCmdSync(2001, "0");
                        }
                        isFirstConnect = false;
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                // Success here does not depend on the first-connect stop-record step. An
                // IOException or an unreadable reply in that step is swallowed.
                return true;
            }
        }

        return false;
    }

    /**
     * 用长超时客户端发送命令
     *
     * @param url
     */
    public static void sendLongCmd(final String url, final CmdListener cmdListener) {
        // Same contract as the sendCmd(url, listener) variant, including the unchecked HTTP status
        // and main-thread delivery, but on LONG_TIMEOUT_CLIENT for replies that can exceed the
        // command client's 6 s read timeout.
        Timber.e(url);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .addHeader("Connection", "close")
                .build();

        LONG_TIMEOUT_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final java.io.IOException e) {
                ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cmdListener != null) {
                            cmdListener.onErrorResponse(e);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) {
                ResponseBody body = response.body();
                try {
                    if (body != null) {
                        final String result = body.string();

                        Timber.e(result);

                        ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (cmdListener != null) {
                                    cmdListener.onResponse(result);
                                }
                            }
                        });
                    } else {
                        if (cmdListener != null) {
                            cmdListener.onErrorResponse(new RuntimeException("no body return"));
                        }
                    }
                } catch (final Exception e) {
                    ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (cmdListener != null) {
                                cmdListener.onErrorResponse(e);
                            }
                        }
                    });

                }
            }
        });
    }

    public static void getSdState() {
        // Blocking query of command 3024 that updates only hasSDCard and isCardFull. A failure
        // before the flags are assigned, such as an IOException or a null parse result, leaves
        // both flags unchanged.
        try {
            //SD卡状态
            String rxml = CameraUtils.sendCmdSync(3024, null);
            DomParseUtils domParseUtils = new DomParseUtils();
            ByteArrayInputStream sdCardStream = new ByteArrayInputStream(rxml.getBytes(StandardCharsets.UTF_8));
            MovieRecordValue sdCardValue = domParseUtils.getParserXmls(sdCardStream);

            // A missing or non-numeric value keeps the default of 1, which reads as a card present
            // and not full.
            int value = 1;
            try {
                value = Integer.parseInt(sdCardValue.getValue());
            } catch (NumberFormatException ignored) {
            }

            // For example, "0" or "-1" clears hasSDCard, "3029" sets both hasSDCard and
            // isCardFull, and "1" sets hasSDCard and clears isCardFull.
            hasSDCard = value > 0;
            isCardFull = value == 3029;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传文件
     *
     * @param file           要上传的文件
     * @param cmdListener    回调
     * @param progressListener 上传进度回调
     */
    public static void uploadFile(File file, final CmdCallback cmdListener, final ProgressListener progressListener) {
        // Posts the file as form part "fileupload1" to CGI.BASE_HTTP_IP on the long-timeout
        // client. Every outcome is reported to cmdListener, which must not be null, with command
        // 3027. success is called only for a 2xx reply whose XML parses with status "0".
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("multipart/form-data; charset=utf-8");
        // Progress events fire on the OkHttp thread that writes the body and are re-posted to the
        // main thread; with a null progressListener they are dropped.
        RequestBody body = createCustomRequestBody(mediaType, file, new ProgressListener() {
            @Override
            public void onProgress(final long totalBytes, final long remainingBytes, final boolean done) {
                if (progressListener != null) {
                    ArchTaskExecutor.getMainThreadExecutor().execute(() -> progressListener.onProgress(totalBytes, remainingBytes, done));
                }
            }
        });
        multipartBuilder.addFormDataPart("fileupload1", file.getName(), body);
        Request request = new Request.Builder()
                .post(multipartBuilder.build())
                .url(CGI.BASE_HTTP_IP)
                .addHeader("Connection", "close")
                .build();
        LONG_TIMEOUT_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        cmdListener.failed(3027, "", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String result = body.string();
                        Timber.e(result);
                        DomParseUtils domParseUtils = new DomParseUtils();
                        ByteArrayInputStream stream = new ByteArrayInputStream(result.getBytes("utf-8"));
                        final NormalResponse normalResponse = domParseUtils.getParserXml(stream);
                        ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (normalResponse == null) {
                                    cmdListener.failed(3027, "", "");
                                } else {
                                    // A 2xx reply still counts as failed unless the parsed status
                                    // is exactly "0".
                                    if ("0".equals(normalResponse.getStatus())) {
                                        cmdListener.success(3027, "", normalResponse);
                                    } else {
                                        cmdListener.failed(3027, "", "");
                                    }
                                }
                            }
                        });
                    } else {
                        cmdListener.failed(3027, "", "");
                    }
                } else {
                    response.close();
                    ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            cmdListener.failed(3027, "", "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the file as form part "fileupload" to CameraCommand.commandUploadFirmwareUrl() on
     * LONG_UPLOAD_CLIENT, with Keep-Alive and ENCTYPE headers. Any 2xx reply with a body counts as
     * success, and success gets a null NormalResponse because the body is only logged, never
     * parsed.
     */
    public static void uploadMstarFile(final File file, final CmdCallback cmdListener, final ProgressListener progressListener) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("multipart/form-data; charset=utf-8");
        RequestBody body = createCustomRequestBody(mediaType, file, new ProgressListener() {
            @Override
            public void onProgress(final long totalBytes, final long remainingBytes, final boolean done) {
                // Each progress step is also logged under the "uploadMstarFile" tag before it is
                // posted to the main thread.
                Timber.tag("uploadMstarFile").e("onProgress totalBytes: %d,remainingBytes:%d", totalBytes, remainingBytes);

                if (progressListener != null) {
                    ArchTaskExecutor.getMainThreadExecutor().execute(() -> progressListener.onProgress(totalBytes, remainingBytes, done));
                }
            }
        });
        multipartBuilder.addFormDataPart("fileupload", file.getName(), body);
        Request request = new Request.Builder()
                .post(multipartBuilder.build())
                .addHeader("Connection", "Keep-Alive")
                .addHeader("ENCTYPE", "multipart/form-data")
                .url(CameraCommand.commandUploadFirmwareUrl())
                .build();
        LONG_UPLOAD_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is logged under a tag equal to the file's absolute path and then
                // reported as command 3027.
                Timber.tag(file.getAbsolutePath()).e(e);
                ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        cmdListener.failed(3027, "", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String result = body.string();
                        Timber.e(result);

                        ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                cmdListener.success(3027, "", null);
                            }
                        });
                    } else {
                        cmdListener.failed(3027, "", "");
                    }
                } else {
                    response.close();
                    ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            cmdListener.failed(3027, "", "");
                        }
                    });
                }
            }
        });
    }


    /**
     * 创建一个自定义的{@link RequestBody}，包含文件读取进度功能
     *
     * @param contentType
     * @param file
     * @param listener
     * @return
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        // Streams the file in reads of up to 2048 bytes and calls listener after each write with
        // the total length, the bytes left, and whether none are left. listener must not be null.
        // Because contentLength re-reads file.length() on every call, the file must keep its size
        // while the upload runs.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // try-with-resources closes the file source even when a write to the sink fails.
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        // sink.write moves readCount bytes out of buf, so buf is empty again
                        // before the next read.
                        sink.write(buf, readCount);
                        // Java evaluates the arguments left to right, so done already sees the
                        // reduced count. With a 5000-byte file and full reads, remaining goes
                        // 2952, 904, 0, and done is true only on the third call.
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A broken body fails the request instead of sending it cut short.
                    throw new IOException(e);
                }
            }
        };
    }


    /**
     * Blocking variant: command 3001 with the mode as par, so mode 2 requests BASE_URL +
     * "3001&par=2". CURRENT_MODE changes only on status "0". An empty reply, unparsable XML,
     * another status or an IOException returns false.
     */
    public static boolean changeMode(int mode) {
        try {
            String result = sendCmdSync(3001, String.valueOf(mode));

            if (TextUtils.isEmpty(result)) return false;
            NormalResponse response = formatNormalResponse(result);
            if (response == null) return false;
            if ("0".equals(response.getStatus())) {
                CURRENT_MODE = mode;
                return true;
            } else return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 切换相机模式
     *
     * @param mode
     */
    public static void changeMode(final int mode, final ModeChangeListener modeChangeListener) {
        // Asynchronous variant that requests CGI.URL_MODE_CHANGE + mode. The HTTP status code is
        // ignored and only the parsed XML decides the outcome; both outcomes are posted to the
        // main thread.
        Request req = new Request.Builder()
                .get()
                .url(CGI.URL_MODE_CHANGE + mode)
                .addHeader("Connection", "close")
                .build();
        CMD_HTTP_CLIENT.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                if (modeChangeListener != null) {
                    ArchTaskExecutor.getMainThreadExecutor().execute(() -> modeChangeListener.failure(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ResponseBody body = response.body();
                if (body != null) {
                    try {
                        final String result = body.string();
                        Timber.e(result);

                        final DomParseUtils domParseUtils = new DomParseUtils();
                        try {
                            final NormalResponse normalResponse = domParseUtils.getParserXml(new ByteArrayInputStream(result.getBytes("utf-8")));
                            ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // A null parse or an empty status fails with "模式切换失败", as does
                                    // any status other than "0".
                                    if (normalResponse == null || TextUtils.isEmpty(normalResponse.getStatus())) {
                                        if (modeChangeListener != null)
                                            modeChangeListener.failure(new Throwable("模式切换失败"));
                                        return;
                                    }
                                    if ("0".equals(normalResponse.getStatus())) {
                                        // CURRENT_MODE is written on the main thread just before
                                        // success(), so listeners already see the new mode.
                                        CURRENT_MODE = mode;

                                        if (modeChangeListener != null) {
                                            modeChangeListener.success();
                                        }
                                    } else {
                                        if (modeChangeListener != null)
                                            modeChangeListener.failure(new Throwable("模式切换失败"));

                                    }
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            modeChangeListener.failure(e);
                        }

                    } catch (final Exception e) {
                        ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (modeChangeListener != null) {
                                    modeChangeListener.failure(e);
                                }
                            }
                        });
                    }
                } else {
                    ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (modeChangeListener != null) {
                                modeChangeListener.failure(new RuntimeException("no body return"));
                            }
                        }
                    });
                }
            }
        });
    }





    /**
     * Blocking. It sends the phone's current date (yyyy-MM-dd) to CGI.URL_SET_DATE, then the time
     * (HH:mm:ss) to CGI.URL_SET_TIME, both formatted in the device's default time zone. An
     * IOException on the date request skips the time request; a non-2xx reply does not, because
     * sendSync then returns "".
     */
    public static void syncTime(){
        try {
            // synchronize camera and mobile phone time
            SimpleDateFormat dfDate = (SimpleDateFormat) SimpleDateFormat.getInstance();
            dfDate.applyPattern("yyyy-MM-dd");
            String date = dfDate.format(new Date(System.currentTimeMillis()));
            //change camera date
            sendSync(CGI.URL_SET_DATE + date, CMD_HTTP_CLIENT);
            //synchronize camera and mobile phone time
            SimpleDateFormat dfTime = (SimpleDateFormat) SimpleDateFormat.getInstance();
            dfTime.applyPattern("HH:mm:ss");
            // The clock is read again here instead of reusing the first reading, so the time sent
            // is taken a request later than the date.
            String time = dfTime.format(new Date(System.currentTimeMillis()));
            //change camera time
            sendSync(CGI.URL_SET_TIME + time, CMD_HTTP_CLIENT);
        } catch (IOException ignore) {

        }
    }

    /**
     * 同步查询属性
     */
    public static void getAttr() {
        // Blocking query of 8567, parsed as a NormalResponse here. A null par adds no "&par=" to
        // the URL. An unparsable reply returns without touching any key.
        try {
            String result = sendCmdSync(8567, null);
            NormalResponse normalResponse = formatNormalResponse(result);
            if (normalResponse == null) return;
            String value = normalResponse.getString();
            if (TextUtils.isEmpty(value)) {
                SpUtils.putString("camera_version_current", "");
                SpUtils.putString("camera_product_model", "");
                return;
            }
            String[] fields = value.split(";");
            // Unlike the connect probes, any count of eight or more fields is accepted. Fewer
            // clears camera_version_current and camera_product_model.
            if (fields.length < 8) {
                SpUtils.putString("camera_version_current", "");
                SpUtils.putString("camera_product_model", "");
                return;
            }

            // "a;b;c;d;e;MODEL;g;VER" stores VER as the firmware version and MODEL as the product
            // model.
            SpUtils.putString("camera_firmware_version", fields[7]);
            SpUtils.putString("camera_factory", "");
            SpUtils.putString("camera_version_server", "");
            SpUtils.putString("camera_version_current", value);
            SpUtils.putString("camera_product_model", fields[5]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录制
     *
     * @param isRecording
     * @param cmdListener
     */
    public static void startRecord(final boolean isRecording, final CmdListener cmdListener) {
        //status:1 on,0 off;
        if (!isRecording) {
            // The isRecording parameter, not the static field of the same name, decides. With
            // false, URL_MOVIE_RECORD + "1" is sent through sendCmd. With true, "已经开启录制" is
            // returned on the calling thread with no request.
            CameraUtils.sendCmd(CGI.URL_MOVIE_RECORD + "1", cmdListener);
        } else {
            if (cmdListener != null) {
                cmdListener.onResponse("已经开启录制");
            }
        }
    }



    /**
     * Swaps every CGI URL field as one set so no command mixes the two bases. The fields are read
     * when each request is built, so enqueued calls keep their old URL. This also overwrites
     * CGI.BASE_URL, replacing any earlier setCameraProtocol value.
     */
    public static void changCGIVariable(int type) {
        // connection type 0 = wifi, otherwise AP
        if (type == 0) {
            CGI.BASE_IP = CGI.BASE_IP_WIFI;
            CGI.BASE_HTTP_IP = CGI.BASE_HTTP_IP_WIFI;
            CGI.BASE_MOVIE_LIVE = CGI.BASE_RTSP_WIFI;
            CGI.BASE_PHOTO_LIVE = CGI.BASE_PREVIEW_HTTP_WIFI;
            CGI.BASE_URL = CGI.BASE_URL_WIFI;
            CGI.URL_MOVIE_EV = CGI.URL_MOVIE_EV_WIFI;
            CGI.URL_CAPTURE_SIZE = CGI.URL_CAPTURE_SIZE_WIFI;
            CGI.URL_LIVE_VIEW_BITRATE = CGI.URL_LIVE_VIEW_BITRATE_WIFI;
            CGI.URL_MOVIE_RECORDING_TIME = CGI.URL_MOVIE_RECORDING_TIME_WIFI;
            CGI.URL_TAKE_PHOTO = CGI.URL_TAKE_PHOTO_WIFI;
            CGI.URL_PHOTOGRAPH = CGI.URL_PHOTOGRAPH_WIFI;
            CGI.URL_SYSTEM_RESET = CGI.URL_SYSTEM_RESET_WIFI;
            CGI.URL_QUERY_CURRENT_STATUS = CGI.URL_QUERY_CURRENT_STATUS_WIFI;
            CGI.URL_FILE_LIST = CGI.URL_FILE_LIST_WIFI;
            CGI.URL_HEARTBEAT = CGI.URL_HEARTBEAT_WIFI;
            CGI.URL_SAVE_MENU_INFORMATION = CGI.URL_SAVE_MENU_INFORMATION_WIFI;
            CGI.URL_RECONNECT_WIFI = CGI.URL_RECONNECT_WIFI_WIFI;
            CGI.URL_GET_DEVICE_ID = CGI.URL_GET_DEVICE_ID_WIFI;
            CGI.URL_CHECK_SD = CGI.URL_CHECK_SD_WIFI;
            CGI.URL_GET_CAMERA_VERSION = CGI.URL_GET_CAMERA_VERSION_WIFI;
            CGI.URL_GET_CAMERA_INFO = CGI.URL_GET_CAMERA_INFO_WIFI;
            CGI.URL_SET_SSID = CGI.URL_SET_SSID_WIFI;
            CGI.URL_SET_PASSPHRASE = CGI.URL_SET_PASSPHRASE_WIFI;
            CGI.URL_SET_DATE = CGI.URL_SET_DATE_WIFI;
            CGI.URL_SET_TIME = CGI.URL_SET_TIME_WIFI;
            CGI.URL_MOVIE_RECORD = CGI.URL_MOVIE_RECORD_WIFI;
            CGI.URL_MOVIE_RECORD_SIZE = CGI.URL_MOVIE_RECORD_SIZE_WIFI;
            CGI.URL_CYCLIC_RECORD = CGI.URL_CYCLIC_RECORD_WIFI;
            CGI.URL_MOVIE_HDR = CGI.URL_MOVIE_HDR_WIFI;
            CGI.URL_MOTION_DETECTION = CGI.URL_MOTION_DETECTION_WIFI;
            CGI.URL_MOVIE_AUDIO = CGI.URL_MOVIE_AUDIO_WIFI;
            CGI.URL_MOVIE_DATE_IN_PRINT = CGI.URL_MOVIE_DATE_IN_PRINT_WIFI;
            CGI.URL_MOVIE_LIVE_VIEW_SIZE = CGI.URL_MOVIE_LIVE_VIEW_SIZE_WIFI;
            CGI.URL_MOVIE_G_SENSOR_SENSITIVITY = CGI.URL_MOVIE_G_SENSOR_SENSITIVITY_WIFI;
            CGI.URL_SET_AUTO_RECORDING = CGI.URL_SET_AUTO_RECORDING_WIFI;
            CGI.URL_MODE_CHANGE = CGI.URL_MODE_CHANGE_WIFI;
            CGI.URL_TV_FORMAT = CGI.URL_TV_FORMAT_WIFI;
            CGI.URL_FORMAT = CGI.URL_FORMAT_WIFI;
            CGI.URL_GET_THUMBNAIL_HEAD_MOVIE = CGI.URL_GET_THUMBNAIL_HEAD_MOVIE_WIFI;
            CGI.URL_GET_THUMBNAIL_HEAD_RO = CGI.URL_GET_THUMBNAIL_HEAD_RO_WIFI;
            CGI.URL_GET_THUMBNAIL_HEAD_PHOTO = CGI.URL_GET_THUMBNAIL_HEAD_PHOTO_WIFI;
            CGI.URL_GET_THUMBNAIL_END = CGI.URL_GET_THUMBNAIL_END_WIFI;
            CGI.URL_NET_MODE = CGI.URL_NET_MODE_WIFI;
            CGI.URL_DELETE_ALL = CGI.URL_DELETE_ALL_WIFI;
            CGI.URL_DELETE_ONE_FILE = CGI.URL_DELETE_ONE_FILE_WIFI;
            CGI.URL_CONTINUE_SHOT = CGI.URL_CONTINUE_SHOT_WIFI;
            CGI.URL_SELEF_TIMER = CGI.URL_SELEF_TIMER_WIFI;
            CGI.URL_SETWB = CGI.URL_SETWB_WIFI;
            CGI.URL_PHOTO_COLOR = CGI.URL_PHOTO_COLOR_WIFI;
            CGI.URL_PHOTO_QUALITY = CGI.URL_PHOTO_QUALITY_WIFI;
            CGI.URL_SET_ISO = CGI.URL_SET_ISO_WIFI;
            CGI.URL_SHARPNESS = CGI.URL_SHARPNESS_WIFI;
            CGI.URL_MOVIE_LIVE_VIEW_START = CGI.URL_MOVIE_LIVE_VIEW_START_WIFI;
            CGI.URL_WIFIAPP_CMD_MJPEG_RTSP = CGI.URL_WIFIAPP_CMD_MJPEG_RTSP_WIFI;
            CGI.URL_QUERY_MENUITEM = CGI.URL_QUERY_MENUITEM_WIFI;
            CGI.URL_QUERY_MOVIE_SIZE = CGI.URL_QUERY_MOVIE_SIZE_WIFI;
            CGI.URL_SET_PIP_STYLE = CGI.URL_SET_PIP_STYLE_WIFI;
        } else {
            // Any type other than 0, negative values included, selects the _AP set.
            CGI.BASE_IP = CGI.BASE_IP_AP;
            CGI.BASE_HTTP_IP = CGI.BASE_HTTP_IP_AP;
            CGI.BASE_MOVIE_LIVE = CGI.BASE_RTSP_AP;
            CGI.BASE_PHOTO_LIVE = CGI.BASE_PREVIEW_HTTP_AP;
            CGI.BASE_URL = CGI.BASE_URL_AP;
            CGI.URL_MOVIE_EV = CGI.URL_MOVIE_EV_AP;
            CGI.URL_CAPTURE_SIZE = CGI.URL_CAPTURE_SIZE_AP;
            CGI.URL_LIVE_VIEW_BITRATE = CGI.URL_LIVE_VIEW_BITRATE_AP;
            CGI.URL_MOVIE_RECORDING_TIME = CGI.URL_MOVIE_RECORDING_TIME_AP;
            CGI.URL_TAKE_PHOTO = CGI.URL_TAKE_PHOTO_AP;
            CGI.URL_PHOTOGRAPH = CGI.URL_PHOTOGRAPH_AP;
            CGI.URL_SYSTEM_RESET = CGI.URL_SYSTEM_RESET_AP;
            CGI.URL_QUERY_CURRENT_STATUS = CGI.URL_QUERY_CURRENT_STATUS_AP;
            CGI.URL_FILE_LIST = CGI.URL_FILE_LIST_AP;
            CGI.URL_HEARTBEAT = CGI.URL_HEARTBEAT_AP;
            CGI.URL_SAVE_MENU_INFORMATION = CGI.URL_SAVE_MENU_INFORMATION_AP;
            CGI.URL_RECONNECT_WIFI = CGI.URL_RECONNECT_WIFI_AP;
            CGI.URL_GET_DEVICE_ID = CGI.URL_GET_DEVICE_ID_AP;
            CGI.URL_CHECK_SD = CGI.URL_CHECK_SD_AP;
            CGI.URL_GET_CAMERA_VERSION = CGI.URL_GET_CAMERA_VERSION_AP;
            CGI.URL_GET_CAMERA_INFO = CGI.URL_GET_CAMERA_INFO_AP;
            CGI.URL_SET_SSID = CGI.URL_SET_SSID_AP;
            CGI.URL_SET_PASSPHRASE = CGI.URL_SET_PASSPHRASE_AP;
            CGI.URL_SET_DATE = CGI.URL_SET_DATE_AP;
            CGI.URL_SET_TIME = CGI.URL_SET_TIME_AP;
            CGI.URL_MOVIE_RECORD = CGI.URL_MOVIE_RECORD_AP;
            CGI.URL_MOVIE_RECORD_SIZE = CGI.URL_MOVIE_RECORD_SIZE_AP;
            CGI.URL_CYCLIC_RECORD = CGI.URL_CYCLIC_RECORD_AP;
            CGI.URL_MOVIE_HDR = CGI.URL_MOVIE_HDR_AP;
            CGI.URL_MOTION_DETECTION = CGI.URL_MOTION_DETECTION_AP;
            CGI.URL_MOVIE_AUDIO = CGI.URL_MOVIE_AUDIO_AP;
            CGI.URL_MOVIE_DATE_IN_PRINT = CGI.URL_MOVIE_DATE_IN_PRINT_AP;
            CGI.URL_MOVIE_LIVE_VIEW_SIZE = CGI.URL_MOVIE_LIVE_VIEW_SIZE_AP;
            CGI.URL_MOVIE_G_SENSOR_SENSITIVITY = CGI.URL_MOVIE_G_SENSOR_SENSITIVITY_AP;
            CGI.URL_SET_AUTO_RECORDING = CGI.URL_SET_AUTO_RECORDING_AP;
            CGI.URL_MODE_CHANGE = CGI.URL_MODE_CHANGE_AP;
            CGI.URL_TV_FORMAT = CGI.URL_TV_FORMAT_AP;
            CGI.URL_FORMAT = CGI.URL_FORMAT_AP;
            CGI.URL_GET_THUMBNAIL_HEAD_MOVIE = CGI.URL_GET_THUMBNAIL_HEAD_MOVIE_AP;
            CGI.URL_GET_THUMBNAIL_HEAD_RO = CGI.URL_GET_THUMBNAIL_HEAD_RO_AP;
            CGI.URL_GET_THUMBNAIL_HEAD_PHOTO = CGI.URL_GET_THUMBNAIL_HEAD_PHOTO_AP;
            CGI.URL_GET_THUMBNAIL_END = CGI.URL_GET_THUMBNAIL_END_AP;
            CGI.URL_NET_MODE = CGI.URL_NET_MODE_AP;
            CGI.URL_DELETE_ALL = CGI.URL_DELETE_ALL_AP;
            CGI.URL_DELETE_ONE_FILE = CGI.URL_DELETE_ONE_FILE_AP;
            CGI.URL_CONTINUE_SHOT = CGI.URL_CONTINUE_SHOT_AP;
            CGI.URL_SELEF_TIMER = CGI.URL_SELEF_TIMER_AP;
            CGI.URL_SETWB = CGI.URL_SETWB_AP;
            CGI.URL_PHOTO_COLOR = CGI.URL_PHOTO_COLOR_AP;
            CGI.URL_PHOTO_QUALITY = CGI.URL_PHOTO_QUALITY_AP;
            CGI.URL_SET_ISO = CGI.URL_SET_ISO_AP;
            CGI.URL_SHARPNESS = CGI.URL_SHARPNESS_AP;
            CGI.URL_MOVIE_LIVE_VIEW_START = CGI.URL_MOVIE_LIVE_VIEW_START_AP;
            CGI.URL_WIFIAPP_CMD_MJPEG_RTSP = CGI.URL_WIFIAPP_CMD_MJPEG_RTSP_AP;
            CGI.URL_QUERY_MENUITEM = CGI.URL_QUERY_MENUITEM_AP;
            CGI.URL_QUERY_MOVIE_SIZE = CGI.URL_QUERY_MOVIE_SIZE_AP;
            CGI.URL_SET_PIP_STYLE = CGI.URL_SET_PIP_STYLE_AP;
        }
    }

    public static void setCameraProtocol(boolean isHttp) {
        if (isHttp) {
            CGI.BASE_URL = Constant.Camera.CAMERA_HTTP_IP + "/?custom=1&cmd=";
        } else {
            CGI.BASE_URL = "https://" + Constant.Camera.CAMERA_IP + (Constant.Camera.HTTP_PORT == 80 ? "" : ":" + Constant.Camera.HTTP_PORT) + "/?custom=1&cmd=";
        }
    }

    /**
     * Blocking. Returns null when 3015's reply is empty or non-2xx, and lets parse errors from
     * parsePullXml propagate to the caller.
     */
    public static List<FileDomain> getFileList() throws Exception {
        String result = sendLongCmdSync(3015, null);
        if (TextUtils.isEmpty(result)) return null;
        ByteArrayInputStream stream = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
        return new DomParseUtils().parsePullXml(stream);
    }

    /**
     * Fetches CGI.URL_FILE_LIST on the long-timeout client and posts every result to the main
     * thread.
     */
    public static void getFileList(GetFileListListener getFileListListener) {
        Request request = new Request.Builder()
                .url(CGI.URL_FILE_LIST)
                .addHeader("Connection", "close")
                .build();

        LONG_TIMEOUT_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getFileListListener != null) {
                            getFileListListener.error(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                ResponseBody body = response.body();
                try {
                    if (body != null) {
                        final String result = body.string();
                        Timber.e("文件列表" + "\n" + result);

                        // A body that is empty or does not start with "<?xml" is rejected before
                        // parsing and reported as "获取文件列表失败".
                        if (TextUtils.isEmpty(result) || !result.startsWith("<?xml")) {
                            ArchTaskExecutor.getMainThreadExecutor().execute(() -> getFileListListener.error("获取文件列表失败"));
                            return;
                        }

                        ByteArrayInputStream stream = null;
                        try {
                            stream = new ByteArrayInputStream(result.getBytes("utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        final DomParseUtils domParseUtils = new DomParseUtils();
                        try {
                            // The list is parsed on the OkHttp thread, and only the finished list
                            // is handed to the main thread.
                            final List<FileDomain> fileList = domParseUtils.parsePullXml(stream);
                            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                                if (getFileListListener != null) {
                                    getFileListListener.success(fileList);
                                }
                            });
                        } catch (final Exception e) {
                            e.printStackTrace();
                            ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (getFileListListener != null) {
                                        getFileListListener.error(e.getMessage());
                                    }
                                }
                            });
                        }
                    } else {
                        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                            if (getFileListListener != null) {
                                getFileListListener.error("no body return");
                            }
                        });
                    }
                } catch (final Exception e) {
                    ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (getFileListListener != null) {
                                getFileListListener.error(e.getMessage());
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * error receives an exception message or a fixed text; success receives whatever parsePullXml
     * returned.
     */
    public interface GetFileListListener {
        void success(List<FileDomain> fileList);

        void error(String string);
    }

    /**
     * Queries CGI.URL_MOVIE_RECORDING_TIME and reports its value as an int of seconds. A
     * non-numeric value or a reply that does not parse goes to error. sendCmd delivers on the main
     * thread, so the parsing here runs there too.
     */
    public static void getRecordTime(final RecordTimeCallback recordTimeCallback) {
        //获取录制时间
        sendCmd(CGI.URL_MOVIE_RECORDING_TIME, new CmdListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DomParseUtils domParseUtils = new DomParseUtils();
                    MovieRecordValue recordValue = domParseUtils.getParserXmls(new ByteArrayInputStream(response.getBytes("utf-8")));
                    if (recordTimeCallback != null) {
                        recordTimeCallback.success(Integer.parseInt(recordValue.getValue()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (recordTimeCallback != null) {
                        recordTimeCallback.error(e.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception ex) {
                if (recordTimeCallback != null) {
                    recordTimeCallback.error(ex.getMessage());
                }
            }
        });
    }

    public interface RecordTimeCallback {
        void success(int seconds);

        void error(String error);
    }

    /**
     * Recording is inferred from the same time query. Exactly "0" reports false, and any other
     * value, including an absent one, reports true. A null parse result throws into the catch and
     * reports error.
     */
    public static void getRecordStatus(final RecordStatusListener recordStatusListener) {
        //通过录制时间判断录制状态
        sendCmd(CGI.URL_MOVIE_RECORDING_TIME, new CmdListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DomParseUtils domParseUtils = new DomParseUtils();
                    MovieRecordValue recordValue = domParseUtils.getParserXmls(new ByteArrayInputStream(response.getBytes("utf-8")));
                    if ("0".equals(recordValue.getValue())) {
                        if (recordStatusListener != null) {
                            recordStatusListener.success(false);
                        }
                    } else {
                        if (recordStatusListener != null) {
                            recordStatusListener.success(true);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (recordStatusListener != null) {
                        recordStatusListener.error(e.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception ex) {
                if (recordStatusListener != null) {
                    recordStatusListener.error(ex.getMessage());
                }
            }
        });
    }

    /**
     * Sends URL_MOVIE_RECORD with "1" to start or "0" to stop. success is called only when the
     * reply parses with status "0", otherwise error(""). Unlike switchRecordState, this does not
     * update the static isRecording.
     */
    public static void toggleRecordStatus(boolean isStart, final ToggleStatusListener toggleStatusListener) {
        //1 start record, 0 stop record
        sendCmd(CGI.URL_MOVIE_RECORD + (isStart ? "1" : "0"), new CmdListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DomParseUtils domParseUtils = new DomParseUtils();
                    NormalResponse normalResponse = domParseUtils.getParserXml(new ByteArrayInputStream(response.getBytes("utf-8")));
                    if (normalResponse != null && "0".equals(normalResponse.getStatus())) {
                        if (toggleStatusListener != null) {
                            toggleStatusListener.success();
                        }
                    } else {
                        if (toggleStatusListener != null) {
                            toggleStatusListener.error("");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (toggleStatusListener != null) {
                        toggleStatusListener.error(e.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                if (toggleStatusListener != null) {
                    toggleStatusListener.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Blocking request for command 2019, parsed into StreamUrlBean; an IOException returns null.
     * The overload that takes a CmdListener hands back the raw reply instead.
     */
    public static StreamUrlBean getStreamUrl() {

        String result;
        StreamUrlBean streamUrlBean = null;
        try {
            result = sendSync(CGI.BASE_URL + "2019", CMD_HTTP_CLIENT);

            DomParseUtils domParseUtils = new DomParseUtils();
            streamUrlBean = domParseUtils.parseSimpleXml(result, StreamUrlBean.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return streamUrlBean;
    }

    public static void getStreamUrl(CmdListener cmdListener) {
        sendCmd(CGI.BASE_URL + "2019", cmdListener);
    }

    /**
     * Asynchronous counterpart of getSdState. It rejects replies that are empty or lack the
     * "<?xml" prefix and then applies the same value rules, so a non-numeric value still reports
     * success with 1 and sets hasSDCard.
     */
    public static void getSDCardStatus(final SDCardStatusListener sdCardStatusListener) {
        sendCmd(CGI.URL_CHECK_SD, new CmdListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response) || !response.startsWith("<?xml")) {
                    if (sdCardStatusListener != null) {
                        sdCardStatusListener.error("获取sd卡状态失败");
                    }
                    return;
                }

                try {
                    DomParseUtils domParseUtils = new DomParseUtils();
                    MovieRecordValue recordValue = domParseUtils.getParserXmls(new ByteArrayInputStream(response.getBytes("utf-8")));

                    int value = 1;
                    try {
                        value = Integer.valueOf(recordValue.getValue());
                    } catch (NumberFormatException ignored) {
                    }

                    hasSDCard = value > 0;
                    isCardFull = value == 3029;

                    if (sdCardStatusListener != null) {
                        // The listener receives the raw numeric value after the flags are updated,
                        // so it can test either one.
                        sdCardStatusListener.success(value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sdCardStatusListener != null) {
                        sdCardStatusListener.error(e.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception ex) {
                if (sdCardStatusListener != null) {
                    sdCardStatusListener.error(ex.getMessage());
                }
            }
        });
    }

    public interface SDCardStatusListener {
        void success(int value);

        void error(String error);
    }


    /**
     * Both outcomes call cmdCallback.onResponse with no detail, so the caller learns only that the
     * command finished. cmdCallback must not be null.
     */
    public static void sendCmdIgnoreResponse(int cmd, String par, final cmdListenerIgnoreResponse cmdCallback) {
        sendCmd(cmd, par, new CmdCallback() {
            @Override
            public void success(int cmd, String par, NormalResponse response) {
                cmdCallback.onResponse();
            }

            @Override
            public void failed(int cmd, String par, String msg) {
                cmdCallback.onResponse();
            }
        });
    }

    /**
     * 获取录制状态 0关闭录制  ， 1 开启录制
     */
    public interface RecordStatusListener {
        void success(boolean isRecording);

        void error(String msg);
    }

    public interface cmdListenerIgnoreResponse {
        void onResponse();
    }

    public interface ToggleStatusListener {
        void success();

        void error(String msg);
    }

    /**
     * 发送命令，结果在回调方法里处理
     *
     * @param cmd
     * @param par
     * @param cmdCallback
     */
    public static void sendCmd(int cmd, final String par, final CmdCallback cmdCallback) {
        // For example, cmd 3001 with par "2" requests BASE_URL + "3001&par=2", and a par of null
        // or "" requests BASE_URL + "3001". Callbacks run on the main thread.
        final String url = CGI.BASE_URL + cmd + "&par=" + par;

        sendCmd(TextUtils.isEmpty(par) ? CGI.BASE_URL + cmd : url, new CmdListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DomParseUtils domParseUtils = new DomParseUtils();
                    // success fires for any reply text and passes whatever getParserXml returns,
                    // which can be null, so callbacks must check the response and its status.
                    NormalResponse normalResponse = domParseUtils.getParserXml(new ByteArrayInputStream(response.getBytes("utf-8")));
                    if (cmdCallback != null) {
                        cmdCallback.success(cmd, par, normalResponse);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (cmdCallback != null) {
                        cmdCallback.failed(cmd, par, e.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                if (cmdCallback != null) {
                    cmdCallback.failed(cmd, par, e.getMessage());
                }
            }
        });
    }

    /**
     * With hasSDCard true the command is wrapped. 2001 par 0 stops recording, the command is sent
     * only if that stop reply has status "0", and startRecord(false, ...) then restarts recording.
     * Without a card the command is sent directly.
     */
    public static void sendAutoToggleRecordCmd(final int cmd, final String par, final CmdCallback cmdCallback) {
        String url = CGI.BASE_URL + cmd + "&par=" + par;

        if (TextUtils.isEmpty(par)) {
            url = CGI.BASE_URL + cmd;
        }
        if (hasSDCard) {
            // stop recording first, send the command, then restart recording
            sendCmd(2001, "0", new CmdCallback() {
                @Override
                public void success(int stopCmd, String stopPar, NormalResponse response) {
                    String url = CGI.BASE_URL + cmd + "&par=" + par;
                    if (TextUtils.isEmpty(par)) {
                        url = CGI.BASE_URL + cmd;
                    }
                    // A null parse or a non-"0" status from the stop command aborts before the
                    // real command is sent, and no restart request follows on this path.
                    if (response == null || !"0".equals(response.getStatus())) {
                        if (cmdCallback != null) {
                            cmdCallback.failed(cmd, par, "停止录制失败");
                        }
                        return;
                    }
                    sendCmd(url, new CmdListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                DomParseUtils domParseUtils = new DomParseUtils();
                                final NormalResponse normalResponse = domParseUtils.getParserXml(new ByteArrayInputStream(response.getBytes("utf-8")));

                                // The restart follows the command's reply. Its own reply text is
                                // ignored, and only a transport failure of the restart turns into
                                // failed.
                                CameraUtils.startRecord(false, new CmdListener() {
                                    @Override
                                    public void onResponse(String value) {
                                        if (cmdCallback != null) {
                                            // success carries the command's own parsed reply,
                                            // whose status is not checked here, so callers must
                                            // read it from the response.
                                            cmdCallback.success(cmd, par, normalResponse);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(Exception ex) {
                                        if (cmdCallback != null) {
                                            cmdCallback.failed(cmd, par, ex.getMessage());
                                        }
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                if (cmdCallback != null) {
                                    cmdCallback.failed(cmd, par, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception e) {
                            // Recording was stopped above, so it is restarted even though the
                            // command failed.
                            CameraUtils.startRecord(false, null);
                            if (cmdCallback != null) {
                                cmdCallback.failed(cmd, par, e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void failed(int stopCmd, String stopPar, String msg) {
                    if (cmdCallback != null) {
                        cmdCallback.failed(cmd, par, "停止录制失败：" + msg);
                    }
                }
            });
        } else {
            sendCmd(url, new CmdListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        DomParseUtils domParseUtils = new DomParseUtils();
                        NormalResponse normalResponse = domParseUtils.getParserXml(new ByteArrayInputStream(response.getBytes("utf-8")));
                        if (cmdCallback != null) {
                            cmdCallback.success(cmd, par, normalResponse);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        if (cmdCallback != null) {
                            cmdCallback.failed(cmd, par, e.getMessage());
                        }
                    }
                }

                @Override
                public void onErrorResponse(Exception e) {
                    if (cmdCallback != null) {
                        cmdCallback.failed(cmd, par, e.getMessage());
                    }
                }
            });
        }


    }

    /**
     * 执行命令监听回调（延迟执行命令）
     */
    public interface CmdCallback {
        void success(int cmd, String par, NormalResponse response);

        void failed(int cmd, String par, String msg);
    }

    /**
     * 立即执行命令监听回调
     */
    public interface CmdListener {

        void onResponse(String response);

        void onErrorResponse(Exception ex);
    }

    /**
     * Parses result as UTF-8 XML into a NormalResponse. result must not be null, because getBytes
     * is called on it.
     */
    public static NormalResponse formatNormalResponse(String result) {
        DomParseUtils domParseUtils = new DomParseUtils();
        ByteArrayInputStream stream = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
        return domParseUtils.getParserXml(stream);

    }

    /**
     * 立即执行命令监听回调
     */
    public interface ImmediateCmdListener {
        void onStreamRefreshed(boolean isSuccess);

        boolean onResponse(String response);

        void onErrorResponse(Exception ex);
    }


    public interface ModeChangeListener {
        void success();

        void failure(Throwable e);
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. A null or unparsable string returns 0, so 0 also marks failure.
     */
    public static long getAbsTime(String time) {
        long absTime = 0;
        try {
            SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
            df.applyPattern("yyyy/MM/dd HH:mm:ss");
            Date d = df.parse(time);
            absTime = d.getTime();// 毫秒
        } catch (Exception ignored) {
        }
        return absTime;
    }


    /**
     * remainingBytes counts down from totalBytes to 0, and done is true only when it reaches 0.
     */
    public interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }

    /**
     * Set by the probes: DEFAULT before each probe and MEI_TONG after the first probe's status
     * "0".
     */
    public enum PRODUCT {
        MEI_TONG,
        DEFAULT,//未知
    }
}
