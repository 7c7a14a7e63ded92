/*
 * Holds one snapshot of a backup run for a device: the scan, skip, already and total counts, the
 * matching byte sizes, remaining time, speed, start and finish times, a connect code, a status
 * code, and a flag for whether scanning is over. The public constructor takes every value flat and
 * turns the integer scanOver into a boolean. The Parcelable pair, writeToParcel and the Parcel
 * constructor reached through CREATOR, carries the object between Android components. Both sides
 * must keep the same field order and types, so a new field has to be added at the same position in
 * each.
 */
package com.zenribex.dmcsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DMPTPBackupInfo implements Parcelable {

    private String devName;
    private int connect;
    private long scanCount;
    private long skipCount;
    private long alreadyCount;
    private long totalCount;
    private long scanBytes;
    private long skipBytes;
    private long alreadyBytes;
    private long totalBytes;
    private long remainTime;
    private long speed;
    private long startTime;
    private long finishTime;
    private int backupStatus;
    /**
     * Unlike the other fields, scanOver is package-private, so code in the same package can read
     * or write it without the accessors; it is the only boolean and travels in the parcel as one
     * byte.
     */
    boolean scanOver;

    /**
     * The parameters follow the same order as the parcel layout rather than the field
     * declarations. Because thirteen of them are adjacent longs, swapping two at a call site still
     * compiles and silently stores each value in the wrong field.
     */
    public DMPTPBackupInfo(String devName, int connect, int backupStatus, long scanCount, long skipCount, long alreadyCount, long totalCount, long scanBytes, long skipBytes, long alreadyBytes, long totalBytes, long remainTime, long speed, long startTime, long finishTime, int scanOver) {
        this.devName = devName;
        this.connect = connect;
        this.backupStatus = backupStatus;
        this.skipCount = skipCount;
        this.alreadyCount = alreadyCount;
        this.totalCount = totalCount;
        this.skipBytes = skipBytes;
        this.alreadyBytes = alreadyBytes;
        this.totalBytes = totalBytes;
        // Only exactly 1 becomes true: 0, 2 or -1 all give false. This is stricter than the parcel
        // read, which treats any nonzero byte as true.
        this.scanOver = scanOver == 1;
        this.scanCount = scanCount;
        this.scanBytes = scanBytes;
        this.remainTime = remainTime;
        this.speed = speed;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    /**
     * The getter and setter pair is named for a connect status but reads and writes the plain
     * connect field.
     */
    public int getConnectStatus() {
        return connect;
    }

    public void setConnectStatus(int connect) {
        this.connect = connect;
    }

    public long getAlreadyCount() {
        return alreadyCount;
    }

    public void setAlreadyCount(long alreadyCount) {
        this.alreadyCount = alreadyCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getAlreadyBytes() {
        return alreadyBytes;
    }

    public void setAlreadyBytes(long alreadyBytes) {
        this.alreadyBytes = alreadyBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    public long getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(long skipCount) {
        this.skipCount = skipCount;
    }

    public long getSkipBytes() {
        return skipBytes;
    }

    public void setSkipBytes(long skipBytes) {
        this.skipBytes = skipBytes;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getScanCount() {
        return scanCount;
    }

    public void setScanCount(long scanCount) {
        this.scanCount = scanCount;
    }

    public long getScanBytes() {
        return scanBytes;
    }

    public void setScanBytes(long scanBytes) {
        this.scanBytes = scanBytes;
    }

    public boolean isScanOver() {
        return scanOver;
    }

    public void setScanOver(boolean scanOver) {
        this.scanOver = scanOver;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * The Android Parcelable mechanism looks up this static CREATOR field by name.
     * createFromParcel hands the parcel to the protected constructor, and newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Creator<DMPTPBackupInfo> CREATOR = new Creator<DMPTPBackupInfo>() {
        @Override
        public DMPTPBackupInfo createFromParcel(Parcel in) {
            return new DMPTPBackupInfo(in);
        }

        @Override
        public DMPTPBackupInfo[] newArray(int size) {
            return new DMPTPBackupInfo[size];
        }
    };

    /**
     * Reads values positionally in exactly the order writeToParcel writes them: one string, two
     * ints, twelve longs, then one byte. If the two orders drift apart, every later value lands in
     * the wrong field and no error is raised.
     */
    protected DMPTPBackupInfo(Parcel in) {
        devName = in.readString();
        connect = in.readInt();
        backupStatus = in.readInt();
        scanCount = in.readLong();
        skipCount = in.readLong();
        alreadyCount = in.readLong();
        totalCount = in.readLong();
        scanBytes = in.readLong();
        skipBytes = in.readLong();
        alreadyBytes = in.readLong();
        totalBytes = in.readLong();
        remainTime = in.readLong();
        speed = in.readLong();
        startTime = in.readLong();
        finishTime = in.readLong();
        // Any nonzero byte reads as true. writeToParcel only ever writes 0 or 1.
        scanOver = in.readByte() != 0;
    }

    /**
     * Returning 0 declares that the parcel contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. devName may be null, since writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devName);
        dest.writeInt(connect);
        dest.writeInt(backupStatus);
        dest.writeLong(scanCount);
        dest.writeLong(skipCount);
        dest.writeLong(alreadyCount);
        dest.writeLong(totalCount);
        dest.writeLong(scanBytes);
        dest.writeLong(skipBytes);
        dest.writeLong(alreadyBytes);
        dest.writeLong(totalBytes);
        dest.writeLong(remainTime);
        dest.writeLong(speed);
        dest.writeLong(startTime);
        dest.writeLong(finishTime);
        dest.writeByte((byte) (this.scanOver ? 1 : 0));
    }
}
