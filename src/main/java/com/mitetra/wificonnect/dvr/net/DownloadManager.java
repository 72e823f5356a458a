/*
 * Queues file downloads on a shared thread pool and resumes partial files by appending to a temp
 * file with an HTTP Range request. download builds a DownLoadInfo from the FileDomain, records it
 * in mInfos under the file name and runs a DownloadTask. The task streams into the temp path and
 * renames it to the save path once the expected byte count arrives. The task, pause, cancel and
 * cancelAll coordinate only through each info's state field and the static allowDownload flag,
 * which the read loop checks between chunks. Every state change and each whole-percent progress
 * step is pushed to the registered observers, on whichever thread made the change.
 */
package com.mitetra.wificonnect.dvr.net;

import com.alibaba.fastjson.util.IOUtils;
import com.garsavex.libcommon.executor.ThreadPoolManager;
import com.garsavex.libcommon.executor.ThreadPoolProxy;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.DownLoadInfo;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    /**
     * 下载状态：未下载
     */
    public static final int STATE_NONE = 0;

    /**
     * 下载状态：等待
     */
    public static final int STATE_WAITTING = 1;

    /**
     * 下载状态：下载中
     */
    public static final int STATE_DOWNLOADING = 2;

    /**
     * 下载状态：下载暂停
     */
    public static final int STATE_PAUSE = 3;

    /**
     * 下载状态：下载完成
     */
    public static final int STATE_DOWNLOADED = 4;

    /**
     * 下载状态：下载失败
     */
    public static final int STATE_FAILED = 5;

    /**
     * Taken from the shared download pool once, in the constructor; tasks are submitted to it and
     * removed from it here.
     */
    private ThreadPoolProxy mPool;
    /**
     * Keyed by file name, so a new download of the same name replaces the earlier, stopped entry.
     */
    private Map<String, DownLoadInfo> mInfos = new LinkedHashMap(); // 用于记录所有下载的任务, 方便将来的取消操作
    /**
     * Guarded by this object's monitor: add, delete and notify are all synchronized, so a download
     * thread never iterates while another thread changes the list.
     */
    private List<DownloadObserver> mObservers = new LinkedList<>(); // 该集合用户监听下载状态改变的观察者列表权
    /**
     * Static and shared by every task: set true when a run starts and false on each way out of it.
     */
    public static boolean isDownloading;
    public static boolean allowDownload = true;// 是否允许下载, cancelAll后赋值为false，开始下载时赋值为true

    // 单例
    private DownloadManager() {
        // 下载线程池
        mPool = ThreadPoolManager.getInstance().getDownloadPool();
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回下载信息, 如果下载列表中没有该文件, 将会创建一个新的DownloadInfo
     *
     * @return
     */
    public DownLoadInfo getDownloadInfo(FileDomain fileDomain) {
        // Looks up by file name only, so two FileDomains with the same name share an entry;
        // without an entry a fresh info is built from disk but not stored.
        DownLoadInfo info = mInfos.get(fileDomain.getName());
        if (info != null) {
            return info;
        } else {
            return generateDownloadInfo(fileDomain);
        }
    }

    /**
     * 创建一个下载信息, 先检查本地是否有已下载的文件
     *
     * @param fileDomain 包含文件指针及文件名信息
     * @return
     */
    public static DownLoadInfo generateDownloadInfo(FileDomain fileDomain) {
        // 创建初始化一个下载信息
        DownLoadInfo downloadInfo = new DownLoadInfo();
        downloadInfo.fileDomain = fileDomain;
        downloadInfo.fileName = fileDomain.getName();
        downloadInfo.downloadUrl = fileDomain.getDownloadPath();
        downloadInfo.size = fileDomain.getSize();
        // 初始化值, 以临时路径为基准
        downloadInfo.tempPath = FileManager.getTempPath(fileDomain.name);
        File downloadFile = new File(downloadInfo.tempPath);

        // A leftover temp file marks an interrupted download: its length becomes the resume
        // offset, and the state is FAILED until download restarts it.
        if (downloadFile.exists()) {
            // 本地存在下载到一半的文件
            downloadInfo.downloadedSize = downloadFile.length();
            downloadInfo.state = STATE_FAILED;
        }
        downloadInfo.savePath = FileManager.getDownloadPath(fileDomain.getName());
        File saveFile = new File(downloadInfo.savePath);
        // Checked after the temp file so a finished file wins: if both exist, downloadedSize and
        // state come from the saved file.
        if (saveFile.exists()) {
            // 本地存在已下载完成的文件
            downloadInfo.downloadedSize = saveFile.length();
            downloadInfo.state = STATE_DOWNLOADED;
        }
        return downloadInfo;
    }

    /**
     * 下载 : 不能直接下载, 需要添加到下载列表里面, 利用线程池处理
     *
     * @param fileDomain
     */
    public void download(FileDomain fileDomain) {
        // cancelAll clears this flag; setting it here lets the new task's read loop run past its
        // first chunk.
        allowDownload = true;
        // A task of this file that is still waiting or running is kept, so two tasks never append
        // to the same temp file.
        DownLoadInfo oldInfo = mInfos.get(fileDomain.getName());
        if (oldInfo != null && (oldInfo.state == STATE_WAITTING || oldInfo.state == STATE_DOWNLOADING)) {
            return;
        }
        // 获取下载文件的信息, 创建一个新的任务, 交给线程池在子线程执行下载
        DownLoadInfo downloadInfo = generateDownloadInfo(fileDomain);
        if (downloadInfo.state == STATE_DOWNLOADED) {// 状态为下载完成则不再重复下载
            return;
        }
        // 状态设置为等待下载
        downloadInfo.state = STATE_WAITTING;
        notifyStateChanged(downloadInfo);
        // 把该任务存入集合中, 方便以后取消操作
        mInfos.put(fileDomain.getName(), downloadInfo);
        downloadInfo.task = new DownloadTask(downloadInfo);
        mPool.execute(downloadInfo.task);
    }


    /**
     * 通知状态改变
     *
     * @param downLoadInfo
     */
    private synchronized void notifyStateChanged(DownLoadInfo downLoadInfo) {
        // Observers run on the caller's thread, which for progress and finish events is a pool
        // thread.
        for (ListIterator<DownloadObserver> iterator = mObservers.listIterator(); iterator.hasNext(); ) {
            DownloadObserver observer = iterator.next();
            observer.onDownloadStateChanged(downLoadInfo);
        }
    }

    /**
     * 暂停下载
     *
     * @param fileDomain
     */
    public void pause(FileDomain fileDomain) {
        DownLoadInfo downLoadInfo = mInfos.get(fileDomain.getName());
        if (downLoadInfo == null) {
            return;
        }
        // Only a running task is paused; a waiting one stays queued. The new state makes the read
        // loop stop at its next chunk, and the task itself then notifies observers of the pause.
        if (downLoadInfo.state == STATE_DOWNLOADING) {
            // 正在下载, 暂停这个任务
            mPool.remove(downLoadInfo.task);
            downLoadInfo.state = STATE_PAUSE;
        }
    }


    public void cancelAll() {
        // Clearing the flag makes every running loop stop at its next chunk and end in
        // STATE_PAUSE.
        allowDownload = false;
        mPool.removeAll();
        // The removed tasks never run, so their waiting state becomes a pause, as for running ones.
        for (DownLoadInfo info : mInfos.values()) {
            if (info.state == STATE_WAITTING) {
                info.state = STATE_PAUSE;
                notifyStateChanged(info);
            }
        }
    }

    /**
     * 取消下载 : 从线程池中移除任务, 状态置为未下载
     *
     * @param fileDomain 包含了文件的有效信息, 文件指针及其文件名
     */
    public void cancel(FileDomain fileDomain) {
        DownLoadInfo downLoadInfo = mInfos.get(fileDomain.getName());
        if (downLoadInfo != null) {
            // A null task means no run is attached, because each run's finally clears it, so a
            // finished download is left unchanged.
            if (downLoadInfo.task != null) {
                mPool.remove(downLoadInfo.task);
                // STATE_NONE makes the running loop stop and return without notifying, so the
                // notice is sent here.
                downLoadInfo.state = STATE_NONE;
                notifyStateChanged(downLoadInfo);
            }
        }
    }

    /**
     * Runs one download on a pool thread; as an inner class it uses the manager's pool, flags and
     * observer list directly.
     */
    class DownloadTask implements Runnable {

        private DownLoadInfo mInfo;

        public DownloadTask(DownLoadInfo info) {
            super();
            mInfo = info;
        }

        @Override
        public void run() {
            isDownloading = true;
            mInfo.state = STATE_DOWNLOADING; // 这个状态表示正在下载这个文件, 方便以后做暂停的操作, 所以在下载之前就将状态修改成下载中
            notifyStateChanged(mInfo);
            HttpURLConnection httpUrlConnection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(mInfo.downloadUrl);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setRequestProperty("User-Agent", "NetFox"); // 是浏览器的身份
                // Resumes from the bytes already on disk: 40960 saved bytes give bytes=40960-, and
                // the new data is appended to the temp file below.
                httpUrlConnection.setRequestProperty("RANGE", "bytes=" + mInfo.downloadedSize + "-"); // 设置下载的区间
                long totalLength = httpUrlConnection.getContentLength(); //待下载的完整文件大小

                // Without a content length, the remainder comes from the listed size: size 100000
                // with 40000 saved expects 60000 bytes.
                if (totalLength <= 0) {//当获取不到totalLength时，用接口返回的值size
                    totalLength = mInfo.size - mInfo.downloadedSize;
                }

                // 请求网络, 获取下载的输入流
                input = httpUrlConnection.getInputStream();
                // 创建一个输出流, 输出到文件
                long realFetchedSize = 0; // 真实获取到的文件大小
                File downloadFile = new File(mInfo.tempPath);
                output = new FileOutputStream(downloadFile, true); // 在原有基础上做追加操作
                byte[] buffer = new byte[1024 * 16];
                int count = 0;
                while ((count = input.read(buffer)) != -1) {
                    // Checked after a read but before the write, so the chunk just read is dropped
                    // and downloadedSize stays equal to the bytes in the temp file.
                    if (mInfo.state == STATE_PAUSE || mInfo.state == STATE_NONE || !allowDownload) {
                        break;
                    }
                    output.write(buffer, 0, count);
                    realFetchedSize += count;
                    mInfo.downloadedSize += count; // 记录已经下载的文件大小
                    // 当前文件已下载大小百分比
                    long progress = mInfo.size > 0 ? mInfo.downloadedSize * 100 / mInfo.size : 0;
                    // 将当前的百分比通知到观察者, 些处不能直接通知, 需要做一个优化, 每次增长大于1%时通知
                    if ((progress - mInfo.progress) >= 1) {
                        mInfo.progress = (int) progress;
                        notifyStateChanged(mInfo);
                    }
                }
                if (!allowDownload) {//不允许下载时变更此属性为STATE_PAUSE
                    mInfo.state = STATE_PAUSE;
                }
                if (mInfo.state == STATE_NONE) {// 如果下载取消了, 直接返回即可
                    isDownloading = false;
                    return;
                } else if (mInfo.state == STATE_PAUSE) {// 如果下载暂停了, 直接返回即可
                    notifyStateChanged(mInfo);
                    isDownloading = false;
                    return;
                } else if (realFetchedSize >= totalLength) { // 如果当前下载的文件大小大于等于实际文件大小, 则任务已完成
                    mInfo.state = STATE_DOWNLOADED;
                    // 将临时目录名改成正式目录名
                    String downloadPath = FileManager.getDownloadPath(mInfo.fileName);
                    downloadFile.renameTo(new File(downloadPath));
                    notifyStateChanged(mInfo);
                } else {
                    // The stream ended short of the expected bytes with no pause or cancel, so the
                    // info is left as a pause that a later download can resume.
                    if (mInfo.state == STATE_DOWNLOADING) {// 此刻就是网络真的出问题了, 并没有人人为停止这个任务, 因此要修改状态为暂停
                        mInfo.state = STATE_PAUSE;
                        isDownloading = false;
                        notifyStateChanged(mInfo);
                    } else {// 未捕获的状态, 表示下载失败
                        mInfo.state = STATE_FAILED;
                        notifyStateChanged(mInfo);
                        isDownloading = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("线程执行完成--exception");
                mInfo.state = STATE_FAILED;
                notifyStateChanged(mInfo);
            } finally {
                // 关闭流
                mPool.remove(mInfo.task);
                mInfo.task = null;
                IOUtils.close(output);
                IOUtils.close(input);
                isDownloading = false;
            }
        }
    }

    /**
     * 观察者添加
     *
     * @param observer
     */
    public synchronized void addObserver(DownloadObserver observer) {
        // Duplicates are ignored, so each observer is notified once per change.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public interface DownloadObserver {
        void onDownloadStateChanged(DownLoadInfo downLoadInfo);

    }

    public synchronized void deleteObserver(DownloadObserver observer) {
        mObservers.remove(observer);
    }
}
