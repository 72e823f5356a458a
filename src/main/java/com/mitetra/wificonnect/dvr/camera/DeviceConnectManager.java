/*
 * Keeps one app-wide session between the phone and a dashcam reached over Wi-Fi: checking the
 * phone's state, finding the device, and tearing the session down. connect() checks GPS and Wi-Fi.
 * If the phone is already on Wi-Fi it probes for a device on the disk-IO executor; otherwise it
 * waits for a Wi-Fi state change, with a 10-second timeout. connectDevice() posts the probe result
 * to a main-thread Handler. On a match, the Handler starts the heartbeat, opens the socket, and
 * passes the result code to the one registered ConnectDeviceCallBack. deInit() and closeSocket()
 * undo that session state, and showDisConnectDialog() tells the user the link is gone.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.RomUtils;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.global.AppGlobals;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.MainActivity;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarHeartBeatTask;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarCameraSocket;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.NovateCameraSocket;
import com.mitetra.wificonnect.dvr.camera.novatek.NovateHeartBeatTask;
import com.mitetra.wificonnect.dvr.data.bean.CameraFactoryRtnMsg;
import com.mitetra.wificonnect.dvr.net.NetWorkClient4G;
import com.mitetra.wificonnect.dvr.ui.activity.AboutActivity;
import com.mitetra.wificonnect.dvr.ui.activity.AddDeviceActivity;
import com.mitetra.wificonnect.dvr.ui.activity.HelpActivity;
import com.mitetra.wificonnect.dvr.ui.activity.LocalActivity;
import com.mitetra.wificonnect.dvr.ui.activity.MineActivity;
import com.mitetra.wificonnect.dvr.ui.activity.PhotoPreviewActivity;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.util.GpsUtil;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class DeviceConnectManager {
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance() always
     * returns this one object.
     */
    private static final DeviceConnectManager INSTANCE = new DeviceConnectManager();
    private static final int RETRY_CONNECT = 0x01;
    private WifiManager wifiManager;
    /**
     * At most one socket exists at a time: the connect*Socket methods return early while this is
     * non-null, and only closeSocket() clears it.
     */
    private CameraScoket cameraSocket;
    private MutableLiveData<Integer> connectLiveData = new MutableLiveData<>();
    /**
     * Replaced on every device match in the Handler; the old task is stopped first, so only the
     * latest heartbeat runs.
     */
    private HeartBeatTask heartBeatTask;

    public HeartBeatTask getHeartBeatTask() {
        return heartBeatTask;
    }

    public static DeviceConnectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read by showDisConnectDialog() to decide whether VideoActivity and PhotoPreviewActivity get
     * the dialog; volatile so a write from another thread is seen there.
     */
    public volatile boolean isConnected = false;
    public volatile boolean is4GConnected = false;



    /**
     * Receives CameraFactoryRtnMsg codes. RET_NO_OPEN_GPS and RET_DEVICE_WIFI_UNABLE come straight
     * from connect() on the caller's thread; CONNECT_OUT_TIME, RET_NO_DEVICE,
     * RET_HAS_NOVATEK_DEVICE and RET_HAS_MSTAR come through mHandler on the main thread.
     */
    public interface ConnectDeviceCallBack{
        void callBack(int  state);
    }

    private ConnectDeviceCallBack mConnectDeviceCallBack;

    /**
     * One slot only: a new callback replaces the old one, and null silences every report, since
     * each call site checks for null.
     */
    public void  setmConnectDeviceCallBack( ConnectDeviceCallBack connectDeviceCallBack){
        this.mConnectDeviceCallBack = connectDeviceCallBack;
    }

    private DeviceConnectManager() {
    }




    /**
     * GPS 与 WIFI 都已打开时才继续；已连上 wifi 则直接连接设备，
     * 否则等待系统连上 wifi 后设置默认网络
     */
    public void  connectNoEvent(){
        //如果SDK >= 23需要判断GPS是否打开
        if(Build.VERSION.SDK_INT >=23 && ! GpsUtil.isOPen(AppGlobals.getApplication())){
            // Unlike connect(), a failed check returns silently, with no callback.
            return;
        }
        // Stored in the field because wifiResultChange later reads wifiManager without setting it.
        wifiManager = (WifiManager) AppGlobals.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AppGlobals.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active; the condition below checks for null before
        // reading it.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        Log.e("连接", "进入条件前");


        //wifi是否开启，小米机型另外用 NetworkUtils 判断
        boolean wifiEnabled=false;
        // On Xiaomi ROMs the Wi-Fi-enabled flag from NetworkUtils also counts as connected. On
        // other ROMs wifiEnabled stays false, so only an active, available TYPE_WIFI network
        // passes.
        if(RomUtils.isXiaomi()){
            wifiEnabled=NetworkUtils.getWifiEnabled();
        }


        if (( info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isAvailable())
       || wifiEnabled) {
            Log.e("连接", "检测到wifi");

            Timber.tag("ryujin_file").e("device is connected");
            // Runs connectDevice() on the disk-IO executor, so the device probes happen off the
            // caller's thread.
            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
            Timber.e("开始发送连接指令");
        } else {
            Timber.tag("ryujin_file").e("wait for the device connect");

                // No timeout is posted on this path, so the listener stays set until it fires or
                // another caller replaces or clears it.
                NetWorkClient4G.getInstance().setWifiStateListener(new NetWorkClient4G.WifiStateListener() {
                    @Override
                    public void callBack(int state) {
                        /**
                         * mWifiStateListener 只监控一次，所以是一个即时监控回调对象
                         */
                        NetWorkClient4G.getInstance().setWifiStateListener(null);
                        if (1 == state) {
                            Timber.tag("ryujin_file").e("device is connected by system");
                            Timber.e("自动连接上了设备 000");

                            // On this path only the default network is set: connectDevice() is not
                            // called, so no probe runs and no callback is made.
                            WifiUtil.setDefaultNetwork(true);
                        }
                    }
                });
        }
    }
    /**
     * Same checks as connectNoEvent(), but every outcome reaches mConnectDeviceCallBack: a failed
     * check at once, a found or missing device or a timeout through mHandler. The method returns
     * before any probe ends.
     */
    public void connect() {
        //如果SDK >= 23需要判断GPS是否打开
        if(Build.VERSION.SDK_INT >=23 && ! GpsUtil.isOPen(AppGlobals.getApplication())){
            // GPS 未打开
            if(mConnectDeviceCallBack!=null){
                mConnectDeviceCallBack.callBack(CameraFactoryRtnMsg.RET_NO_OPEN_GPS);
            }
            return;
        }
        wifiManager = (WifiManager) AppGlobals.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            if(mConnectDeviceCallBack!=null){
                Timber.e("WIFI未打开");
                mConnectDeviceCallBack.callBack(CameraFactoryRtnMsg.RET_DEVICE_WIFI_UNABLE);
            }
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AppGlobals.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The return value is ignored. Here the decision rests only on
        // NetworkUtils.isWifiConnected(): whether the phone has joined a Wi-Fi network.
        connectivityManager.getActiveNetworkInfo();
        boolean wifiConnected=NetworkUtils.isWifiConnected();


        if (wifiConnected) {
            Timber.tag("ryujin_file").e("device is connected");
            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
            Timber.e("开始发送连接指令");
        } else {
            //未连接，等待系统连上 wifi，10 秒超时
            Timber.tag("ryujin_file").e("wait for the device connect");
            // Posts the timeout 10 * 1000 = 10000 ms ahead. If the Wi-Fi listener fires first it
            // removes this message; otherwise the Handler clears the listener and reports
            // CONNECT_OUT_TIME.
            mHandler.sendEmptyMessageDelayed(CameraFactoryRtnMsg.CONNECT_OUT_TIME, 10 * 1000);

            NetWorkClient4G.getInstance().setWifiStateListener(new NetWorkClient4G.WifiStateListener() {
                @Override
                public void callBack(int state) {
                    // The pending timeout is removed before anything else, so it cannot report
                    // CONNECT_OUT_TIME after the listener has already acted.
                    mHandler.removeMessages(CameraFactoryRtnMsg.CONNECT_OUT_TIME);
                    /**
                     * mWifiStateListener 只监控一次，所以是一个即时监控回调对象
                     */
                    NetWorkClient4G.getInstance().setWifiStateListener(null);
                    // Only state 1 goes on to probe; any other state just drops the listener, and
                    // the timeout is already cancelled.
                    if (1 == state) {

                        Timber.tag("ryujin_file").e("device is connected by system");
                        Timber.e("自动连接上了设备 000");

                        // Here connectDevice() runs on the thread that calls the listener, not on
                        // the disk-IO executor as in the branch above.
                        DeviceConnectManager.getInstance().connectDevice();
                    }
                }
            });
        }
    }

    //监听 wifi 扫描结果
    private void regWifiReceiver() {
        // Registered on the application context, so it is not tied to any activity; onReceive
        // unregisters it after the first scan result, so each registration handles one scan.
        IntentFilter intentFilter = new IntentFilter();
        //扫描结果
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        //状态改变
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // 数值越大表示优先级越高
        intentFilter.setPriority(1000);
        AppGlobals.getApplication().getApplicationContext().registerReceiver(wifiResultChange, intentFilter);
    }

    /**
     * onReceive acts only on SCAN_RESULTS_AVAILABLE_ACTION; a NETWORK_STATE_CHANGED_ACTION
     * broadcast reaches it but matches no branch.
     */
    private final BroadcastReceiver wifiResultChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                    boolean isExistWiFi = false;
                    String SSID = SpUtils.getString("DEVICE_SSID", "");
                    // Unregistering on the executor thread makes the receiver one-shot; later
                    // scans are ignored until regWifiReceiver() runs again.
                    AppGlobals.getApplication().getApplicationContext().unregisterReceiver(wifiResultChange);
                    // Relies on wifiManager having been set by connect() or connectNoEvent()
                    // beforehand.
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    for (ScanResult result : scanResults) {
                        if (result.SSID.equals(SSID)) {
                            // Falls back to -1 when no network id has been stored.
                            int netId = SpUtils.getInt("DEVICE_NETWORK_ID", -1);
                            isExistWiFi = true;
                            // The listener is installed before the network is enabled, so the
                            // state change caused by that call is not missed.
                            NetWorkClient4G.getInstance().setWifiStateListener(new NetWorkClient4G.WifiStateListener() {
                                @Override
                                public void callBack(int state) {
                                    mHandler.removeMessages(CameraFactoryRtnMsg.CONNECT_OUT_TIME);
                                    /**
                                     * mWifiStateListener 只监控一次，所以是一个即时监控回调对象
                                     */
                                    NetWorkClient4G.getInstance().setWifiStateListener(null);
                                    if (1 == state) {
                                        connectDevice();
                                    }
                                }
                            });
                            // When connectWifiByReflectMethod returns null, enableNetwork(netId,
                            // true) is called directly instead.
                            if (null == WifiUtil.getInstance().connectWifiByReflectMethod(netId,wifiManager))
                                wifiManager.enableNetwork(netId, true);

                            // Arms the same 10-second timeout as connect(); each matching scan
                            // result replaces the listener and posts another timeout message.
                            mHandler.sendEmptyMessageDelayed(CameraFactoryRtnMsg.CONNECT_OUT_TIME, 10 * 1000);
                        }
                    }
                    // When the stored SSID is not in the scan, the probe runs at once on whatever
                    // network the phone is using.
                    if (!isExistWiFi) connectDevice();
                });
            }
        }
    };

    /**
     * Sets the default network first, then probes Mstar before Novatek; the first chipset that
     * answers wins, so a device matching both is always treated as Mstar.
     */
    private void connectDevice(){
        //连接上了
        WifiUtil.setDefaultNetwork(true);
        if (CameraCommand.checkMstarDevcie()) {
            // Reports go through sendMessage(), so the socket and heartbeat work and the callback
            // always run on the main thread.
            sendMessage(CameraFactoryRtnMsg.RET_HAS_MSTAR);
        } else if (CameraUtils.checkNovateDevice()) {
            sendMessage(CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE);
        }else{
            //未匹配到任何设备
            sendMessage(CameraFactoryRtnMsg.RET_NO_DEVICE);
        }
    }

    /**
     * 消息：0 未匹配到设备，1 Novatek 设备，3 连接超时，4 Mstar 设备
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both the timeout and a failed probe clear the Wi-Fi listener, so a late state change
            // cannot start another probe after the failure has been reported.
            if (msg.what == CameraFactoryRtnMsg.CONNECT_OUT_TIME) {
                NetWorkClient4G.getInstance().setWifiStateListener(null);
                //连接设备超时
                if(mConnectDeviceCallBack!=null){
                    mConnectDeviceCallBack.callBack(CameraFactoryRtnMsg.CONNECT_OUT_TIME);
                }
            } else if (msg.what == CameraFactoryRtnMsg.RET_NO_DEVICE){
                NetWorkClient4G.getInstance().setWifiStateListener(null);
                if(mConnectDeviceCallBack!=null){
                    mConnectDeviceCallBack.callBack(CameraFactoryRtnMsg.RET_NO_DEVICE);
                }
            }
            else {
                // Match results go to callBack(); a code that matches no case there does nothing.
                callBack(msg.what);
            }
        }

        private void callBack(Integer what) {
            switch (what) {
                case CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE:
                    // PRODUCT 2 marks Novatek and 5 marks Mstar, as tested in deInit(). The
                    // heartbeat starts before the socket opens; the one of an earlier connection
                    // is stopped first.
                    CameraFactory.PRODUCT = 2;
                    if (heartBeatTask != null) heartBeatTask.stop();
                    heartBeatTask = new NovateHeartBeatTask();
                    heartBeatTask.start();
                    // connectNovateSocket() does nothing while an earlier socket still exists, so
                    // switching chipsets needs closeSocket() or deInit() first.
                    connectNovateSocket();
                    if(mConnectDeviceCallBack!=null){
                        mConnectDeviceCallBack.callBack(CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE);
                    }
                    break;
                case CameraFactoryRtnMsg.RET_HAS_MSTAR:
                    CameraFactory.PRODUCT = 5;
                    if (heartBeatTask != null) heartBeatTask.stop();
                    heartBeatTask = new MstarHeartBeatTask();
                    heartBeatTask.start();
                    connectMstarSocket();
                    if(mConnectDeviceCallBack!=null){
                        mConnectDeviceCallBack.callBack(CameraFactoryRtnMsg.RET_HAS_MSTAR);
                    }
                    break;

            }
        }
    };


    /**
     * Dropping any pending message with the same code first means repeated reports queued before
     * the main thread runs are delivered only once.
     */
    private void sendMessage(int what) {
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Null before the first match and again after closeSocket().
     */
    public CameraScoket getCameraSocket() {
        return cameraSocket;
    }

    private void connectMstarSocket() {
        if (cameraSocket != null) {
            return;
        }
        cameraSocket = new MstarCameraSocket();
        cameraSocket.start();
    }

    public void connectNovateSocket() {
        if (cameraSocket != null) {
            return;
        }
        cameraSocket = new NovateCameraSocket();
        cameraSocket.start();
    }


    /**
     * Stops the heartbeat and closes the socket before sending the Novatek command 3036. It then
     * queues a command on the IO executor, but only when the camera is not recording.
     */
    public void deInit() {
        if (null != heartBeatTask) heartBeatTask.stop();
        closeSocket();
        if(CameraFactory.PRODUCT==2){
            NovatekRepository.getInstance().needGetSetMenuItems=true;
            CameraUtils.sendCmd(3036, "", null);
        }
        // The if guards only the execute() call; PRODUCT is read again inside the task, when it
        // runs.
        if (!CameraFactory.getInstance().isRecording())
            ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
                // For PRODUCT 2 it sends 2001 with "1" synchronously; for PRODUCT 5 it requests
                // commandCameraRecordUrl(). The reply is logged, and an IOException is printed and
                // not rethrown.
                try {
                    if (CameraFactory.PRODUCT == 2) {
                        Timber.e("2001=%s", CameraUtils.sendCmdSync(2001, "1"));
                    } else if(CameraFactory.PRODUCT == 5){
                        Timber.e("mstar平台推出预览 开启录制=%s",CameraCommand.sendRequest(CameraCommand.commandCameraRecordUrl()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
    }

    /**
     * Clears the event listener before close(), so no listener is attached while the socket shuts
     * down. Setting the field to null lets a later connect*Socket call open a new socket.
     */
    public void closeSocket() {
        if (cameraSocket != null) {
            cameraSocket.setOnEventListener(null);
            cameraSocket.close();
            cameraSocket = null;
        }
    }


    public void showDisConnectDialog() {
        // With no current activity the method returns at once, so nothing is shown.
        Activity context = DvrModule.getCurrentActivity();

        // Never shown on the listed setup, settings and home screens. VideoActivity and
        // PhotoPreviewActivity are skipped only while isConnected is false.
        if (context == null || context instanceof DeviceUpgradeActivity || context instanceof WifiPwdSettingActivity
                || context instanceof WifiNameSettingActivity || context instanceof MainActivity || context instanceof AddDeviceActivity
                || context instanceof AboutActivity || context instanceof MineActivity || context instanceof LocalActivity
                || context instanceof HelpActivity || (context instanceof VideoActivity && !isConnected) ||
                (context instanceof PhotoPreviewActivity && !isConnected))
        {
            return;
        }

        // The dialog is built on the main thread; the activity captured above is checked again
        // there because it may be finishing by then.
        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
            if(context.isFinishing() == true){   // activity已不可用，不要去弹框
                return;
            }

            if (context instanceof AppCompatActivity) {
                AppCompatActivity compatActivity = (AppCompatActivity) context;
                /**
                 * SDK 版本为 6.0 时直接弹框
                 */
                if (NetWorkClient4G.getSdkVersion().contains("6.0")) {
                    SingleBtnDialog singleBtnDialog = new SingleBtnDialog(context)
                            .setMessage(R.string.lost_connection)
                            .setPositiveClickListener(context.getString(R.string.ok), () -> context.startActivity(new Intent(context, MainActivity.class)));

                    // Cannot be cancelled, so the OK button, which opens MainActivity, is the only
                    // way to leave the dialog.
                    singleBtnDialog.setCancelable(false);
                    // An exception from show() is swallowed, so a failed show leaves the user on
                    // the current screen without a dialog.
                    try {
                        singleBtnDialog.show();
                    } catch (Exception e) {
                    }
                } else {
                    /**
                     * 其他版本等界面 resume 后再弹框
                     */
            compatActivity.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    compatActivity.getLifecycle().removeObserver(this);
                    SingleBtnDialog singleBtnDialog = new SingleBtnDialog(context)
                            .setMessage(R.string.lost_connection)
                            .setPositiveClickListener(context.getString(R.string.ok), () -> context.startActivity(new Intent(context, MainActivity.class)));
                    singleBtnDialog.setCancelable(false);
                    try {
                        singleBtnDialog.show();
                    } catch (Exception e) {
                    }
                }
            });
                }
            } else {
                // Activities that are not AppCompatActivity get the dialog at once, with no wait
                // for resume.
                SingleBtnDialog singleBtnDialog = new SingleBtnDialog(context).setMessage(R.string.lost_connection)
                        .setPositiveClickListener(context.getString(R.string.ok), () -> context.startActivity(new Intent(context, MainActivity.class)));
                singleBtnDialog.setCancelable(false);
                try {
                    singleBtnDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }
}
