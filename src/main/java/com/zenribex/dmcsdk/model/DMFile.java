/*
 * Represents a file on the device or the U disk, with size, modify time, directory flag, name,
 * path, uri, bucket id and the selected flag inherited from SelectableItem. It travels through
 * Android parcels, where writeToParcel and the Parcel constructor must handle fields in the same
 * order. Type, parent path and parent name are derived on demand.
 */
package com.zenribex.dmcsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件对象
 */
public class DMFile extends SelectableItem implements Parcelable {

    /** 本地 */
    public static final int LOCATION_LOCAL = 0;
    /** U盘 */
    public static final int LOCATION_UDISK = 1;

    public static final Parcelable.Creator<DMFile> CREATOR = new Parcelable.Creator<DMFile>() {

        @Override
        public DMFile createFromParcel(Parcel source) {
            return new DMFile(source);
        }

        @Override
        public DMFile[] newArray(int size) {
            return new DMFile[size];
        }
    };
    /** 返回分页对象时相应结果的标致 */
    public int page;
    /** 文件大小 */
    public long mSize;
    /** 最近修改时间 */
    public long mLastModify;
    /** 是否为文件夹 */
    public boolean isDir;
    /** 文件名 */
    public String mName;
    /** 文件的绝对路径 */
    public String mPath;
    /** 文件类型 */
    public DMFileCategoryType mType;
    /** 本地文件uri */
    public String mUri;
    /** 文件位置 */
    public int mLocation = LOCATION_LOCAL;
    /** 文件在相册列表中的ID */
    public long mBucketId;

    public DMFile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. mType and page are not in
     * the parcel, so mType is null afterwards and getType recomputes it from the path.
     */
    protected DMFile(Parcel in) {
        this.mSize = in.readLong();
        this.mLastModify = in.readLong();
        this.isDir = in.readByte() != 0;
        this.mName = in.readString();
        this.mPath = in.readString();
        this.mUri = in.readString();
        this.mLocation = in.readInt();
        this.mBucketId = in.readLong();
        this.selected = in.readByte() != 0;
    }

    public DMFile(String path, long bucketId) {
        this.mPath = path;
        this.mBucketId = bucketId;
    }

    /**
     * isDir comes in as an int, and any positive value means a directory.
     */
    protected DMFile(String name, String filePath, String uri, int isDir, long size, long modify, long bucketId) {
        this.mSize = size;
        this.mLastModify = modify;
        this.isDir = (isDir > 0);
        this.mName = name;
        this.mPath = filePath;
        this.mUri = uri;
        this.mBucketId = bucketId;
    }

    public DMFile(String name, String filePath, boolean isDir, long size, long modify) {
        this.mSize = size;
        this.mLastModify = modify;
        this.isDir = isDir;
        this.mName = name;
        this.mPath = filePath;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mSize);
        dest.writeLong(this.mLastModify);
        dest.writeByte(this.isDir ? (byte) 1 : (byte) 0);
        dest.writeString(this.mName);
        dest.writeString(this.mPath);
        dest.writeString(this.mUri);
        dest.writeInt(this.mLocation);
        dest.writeLong(this.mBucketId);
        // A field added or removed here needs the same change at the same position in the Parcel
        // constructor, or every later field is read from the wrong bytes.
        dest.writeByte(this.selected ? (byte)1 : (byte)0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public long getLastModify() {
        return mLastModify;
    }

    public void setLastModify(long lastModify) {
        this.mLastModify = lastModify;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public synchronized String getLastModified() {
        return getLastModified("yyyy-MM-dd HH:mm:ss");
    }

    public synchronized String getLastModified(String format) {
        // A time of zero or less is treated as unknown and shown as "--".
        if (mLastModify <= 0) {
            return "--";
        }
        // A new formatter is built on each call, using the default locale and time zone. Date
        // reads mLastModify as milliseconds since the epoch.
        SimpleDateFormat mDataFormater = new SimpleDateFormat(format);
        return mDataFormater.format(new Date(mLastModify));
    }

    public void setType(int type) {
        // type is used as an index into the enum's declaration order; out-of-range values such as
        // -1 fall back to E_OTHER_CATEGORY.
        DMFileCategoryType[] types = DMFileCategoryType.values();
        if (type >= 0 && type < types.length) {
            mType = types[type];
        } else {
            mType = DMFileCategoryType.E_OTHER_CATEGORY;
        }
    }

    public DMFileCategoryType getType() {
        if (mType == null) {
            // Computed lazily from the path, not from mName, and cached in mType. A type set
            // earlier takes precedence.
            mType = DMFileTypeUtil.getFileCategoryTypeByName(this.mPath);
        }
        return mType;
    }

    public String getParent() {
        // The result keeps a trailing slash: "/a/b/c.txt" gives "/a/b/", while "/a/b/" first drops
        // its own trailing slash and gives "/a/". A path with no slash gives "/".
        int index;
        if (mPath.endsWith("/")) {
            index = mPath.substring(0, mPath.length() - 1).lastIndexOf("/");
        } else {
            index = mPath.lastIndexOf("/");
        }
        if (index == -1)
            return "/";
        return mPath.substring(0, index + 1);
    }

    public String getParentName() {
        // split drops trailing empty strings, so "/a/b/" becomes ["", "a", "b"] and the name is
        // "b". A parent of "/" splits to an empty array and gives "".
        String tmp[] = getParent().split("/");
        String tmpParentName;
        if (null != tmp) {
            if (tmp.length > 0) {
                tmpParentName = tmp[tmp.length- 1];
            } else {
                tmpParentName = "";
            }
        } else {
            tmpParentName = "";
        }
        return tmpParentName;
    }

}
