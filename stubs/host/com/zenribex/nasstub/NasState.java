// Stands in for the NAS box's own database: what the box keeps beside its disk folder (saved as <disk>/.nas/state.json).
package com.zenribex.nasstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Plain fields only, so Gson can save and load it. */
class NasState {
    String deviceName;
    /** SHA-256 of the admin password; the factory password until someone sets one. */
    String adminPasswordHash;
    boolean adminPasswordFactory = true;
    String fwVersion = "1.0.0";
    String timezone;
    long sleepMinutes;
    boolean samba;
    boolean selfStart;
    boolean timerSwitch;
    /** timer type (1 power on, 2 power off) -> {time, once} */
    Map<Integer, int[]> timers = new HashMap<>();
    boolean spaceLimit;
    int defaultLimitSet;
    long defaultLimitSpace = -1;
    boolean remoteBind = true;
    boolean lanBind = true;
    boolean faceEnable;
    int usbBackupMode;
    int ptpBackupMode;
    String gateway;
    int deviceStatus;
    /** The nas.state value last applied, so a finished task is not undone on the next start. */
    String appliedStateSetting = "";

    List<User> users = new ArrayList<>();
    int nextUserId = 1;
    /** "bucket:path" -> tags */
    Map<String, List<String>> tags = new HashMap<>();
    /** md5 (lower case) + "_" + size -> "bucket:path" of a file with that content */
    Map<String, String> md5Index = new HashMap<>();
    Set<String> backedUp = new LinkedHashSet<>();
    List<RecycleEntry> recycle = new ArrayList<>();
    int nextRecycleKey = 1;
    List<Record> records = new ArrayList<>();
    int nextRecordId = 1;
    List<Share> shares = new ArrayList<>();
    long nextShareId = 1;
    List<Group> groups = new ArrayList<>();
    int nextGroupId = 1;
    List<FaceGroup> faceGroups = new ArrayList<>();
    int nextFaceGroupId = 1;
    List<UsbTask> usbTasks = new ArrayList<>();
    int nextUsbTaskId = 1;
    /** USB folders seen under <disk>/.usb, and those safely removed (hidden until they change) */
    Map<String, Long> usbSeen = new HashMap<>();
    Map<String, Long> usbUnmounted = new HashMap<>();

    static class User {
        int id;
        long accountId;
        String nickName;
        String icon;
        String phone;
        /** 0 a user of the device, 1 a cleared (historical) one */
        int type;
        int limitSet;
        long limitSpace = -1;
        boolean hideEnabled;
        String hidePasswordHash;
        /** The verify code last sent for resetting the hidden-space password */
        String hideResetCode;
        /** Bytes served through the user's share links */
        long shareFlow;
    }

    static class FileRef {
        long bucket;
        String path;

        FileRef(long bucket, String path) {
            this.bucket = bucket;
            this.path = path;
        }
    }

    static class RecycleEntry {
        int key;
        int userId;
        long bucket;
        String path;
        boolean dir;
        long size;
        long modified;
        long deleteTime;
    }

    static class Record {
        int id;
        int userId;
        int cmd;
        long bucket;
        String dir;
        long time;
        boolean hidden;
        List<String> paths = new ArrayList<>();
    }

    static class Share {
        long id;
        int userId;
        List<FileRef> files = new ArrayList<>();
        boolean hasPassword;
        String password;
        long expect;
        long created;
        String name;
        String path;
    }

    static class Group {
        int id;
        String name;
        int creator;
        long time;
        /** user id -> authority (1 creator, 2 may change files, 3 may only read) */
        Map<Integer, Integer> members = new HashMap<>();
        /** user id -> 1 while the member has not opened the group yet */
        Map<Integer, Integer> status = new HashMap<>();
    }

    static class FaceGroup {
        String id;
        String name;
        int userId;
        List<FileRef> images = new ArrayList<>();
    }

    static class UsbTask {
        int id;
        /** 1 export to USB, 2 import from USB */
        int cmdType;
        String usb;
        String srcPath;
        String desPath;
        long srcBucket;
        long desBucket;
        List<FileRef> sources = new ArrayList<>();
        /** 0 waiting, 1 running, 2 done */
        int state;
        int result;
        long readCnt;
        long readSize;
        long finishCnt;
        long finishSize;
        long ignoreCnt;
        long ignoreSize;
        long failedCnt;
        long failedSize;
        long speed;
        long startTime;
        long endTime;
    }
}
