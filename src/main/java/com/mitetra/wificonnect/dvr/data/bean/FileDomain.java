/*
 * Holds one entry of a file list, either a camera or phone file or a date header, for the
 * multi-type list adapter and for passing between screens as a Parcelable. The Parcel constructor
 * and writeToParcel move the same fifteen fields in the same order. Headers are told apart by the
 * itemType sentinel, which equals and hashCode both check.
 */
package com.mitetra.wificonnect.dvr.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Objects;

/**
 * A photo or video, on the camera or on the phone, or (itemType -99) a date header of a file list.
 */
public class FileDomain implements Parcelable, Cloneable, MultiItemEntity {

    /**
     * Sentinel for date headers; any other itemType is treated as a file.
     */
    private static final int TYPE_HEADER = -99;

    public String name;
    /**
     * "yyyy/MM/dd HH:mm:ss" (Novatek, local) or "yyyy-MM-dd HH:mm:ss" (Mstar).
     */
    public String time;
    /**
     * Path on the camera, or on the phone for local files.
     */
    public String fpath;
    public boolean isPicture;
    /**
     * Novatek file attribute; 33 marks a locked (event) recording.
     */
    public int attr;
    public long timeCode;
    public int width;
    public int height;
    public long duration;
    public long size;
    public boolean isCheck;
    /**
     * A new entry defaults to -100, meaning it is a file rather than a header.
     */
    public int itemType = -100;
    private String downloadPath;
    private String thumbnailUrl;
    private String smallpath;

    public FileDomain() {
    }

    /**
     * Reads must follow writeToParcel field by field; reordering either side alone shifts every
     * value after the change.
     */
    protected FileDomain(Parcel in) {
        name = in.readString();
        time = in.readString();
        fpath = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false.
        isPicture = in.readByte() != 0;
        attr = in.readInt();
        timeCode = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        size = in.readLong();
        isCheck = in.readByte() != 0;
        itemType = in.readInt();
        downloadPath = in.readString();
        thumbnailUrl = in.readString();
        smallpath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(time);
        dest.writeString(fpath);
        dest.writeByte((byte) (isPicture ? 1 : 0));
        dest.writeInt(attr);
        dest.writeLong(timeCode);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(itemType);
        dest.writeString(downloadPath);
        dest.writeString(thumbnailUrl);
        dest.writeString(smallpath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDomain> CREATOR = new Creator<FileDomain>() {
        @Override
        public FileDomain createFromParcel(Parcel in) {
            return new FileDomain(in);
        }

        @Override
        public FileDomain[] newArray(int size) {
            return new FileDomain[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getFpath() {
        return fpath;
    }

    /**
     * HTTP URL of a camera file; a local file is its own path.
     */
    public String getDownloadPath() {
        // When no download URL was set, fpath is returned instead.
        return downloadPath != null ? downloadPath : fpath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSmallpath(String smallpath) {
        this.smallpath = smallpath;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public FileDomain clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the same String references.
        return (FileDomain) super.clone();
    }

    /**
     * Headers are equal by date, files by path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileDomain)) return false;
        FileDomain other = (FileDomain) o;
        // If only one side is a header, the itemTypes differ and the result is false. Two headers
        // are equal when their time strings match.
        if (itemType == TYPE_HEADER || other.itemType == TYPE_HEADER) {
            return itemType == other.itemType && Objects.equals(time, other.time);
        }
        return Objects.equals(fpath, other.fpath);
    }

    @Override
    public int hashCode() {
        // This matches equals: headers hash itemType and time, files hash only fpath, so two files
        // with the same path land in the same bucket.
        return itemType == TYPE_HEADER ? Objects.hash(itemType, time) : Objects.hashCode(fpath);
    }
}
