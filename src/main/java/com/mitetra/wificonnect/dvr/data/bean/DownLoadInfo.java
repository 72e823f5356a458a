/*
 * Mutable state for one file download; the downloaded size, state and progress all start at 0.
 */
package com.mitetra.wificonnect.dvr.data.bean;

/**
 * 下载文件信息
 */
public class DownLoadInfo {
    //文件名
    public String fileName;
    public FileDomain fileDomain;
    public long timeCode;
    //下载地址
    public String downloadUrl;
    //已下载文件大小
    public long downloadedSize = 0;
    public String savePath;
    //状态
    public int state = 0;
    //进度
    public int progress = 0;
    //文件当前总大小
    public long size;
    //下载文件到本地的临时文件
    public String tempPath;
    public Runnable task;
}
