// Stands in for the NAS box behind libDMCSdk: its settings, users, login session and device state, kept beside a disk folder (setting nas.disk).
package com.zenribex.nasstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMBindCodeResult;
import com.zenribex.dmcsdk.model.DMBooleanResult;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfoResult;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceInfo;
import com.zenribex.dmcsdk.model.DMDeviceInfoResult;
import com.zenribex.dmcsdk.model.DMDeviceNickNameResult;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMDiskHealthInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoList;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoListResult;
import com.zenribex.dmcsdk.model.DMLoginResult;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.dmcsdk.model.DMOtaInfoResult;
import com.zenribex.dmcsdk.model.DMStringResult;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfoResult;
import com.zenribex.dmcsdk.model.DMFwVersionResult;
import com.zenribex.dmcsdk.model.DMSharedBindUrlResult;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.dmcsdk.model.DMUsbBackupInfoResult;
import com.zenribex.dmcsdk.model.DMTimezone;
import com.zenribex.dmcsdk.model.DMTimezoneResult;
import com.zenribex.dmcsdk.model.DMTutkInfo;
import com.zenribex.dmcsdk.model.DMTutkInfoResult;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.dmcsdk.model.DMUserInfoResult;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.model.DiskExpandInfo;
import com.zenribex.dmcsdk.model.DiskInitInfo;
import com.zenribex.dmcsdk.model.DiskSyncInfo;
import com.zenribex.dmcsdk.model.ZenriBexInfo;
import com.zenribex.dmcsdk.model.ZenriBexInfoResult;
import com.zenribex.dmcsdk.util.SsigTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One box per setting set: the settings (nas.disk, nas.host, nas.port, nas.uid, nas.state) are
 * read on every call, and a change opens the box on the new disk. The disk holds the buckets
 * (public/, users/<id>/, .hide/<id>/, .usb/<name>/), the recycle bin (.recycle/), firmware
 * packages (.ota/) and the box's own state (.nas/state.json).
 */
public final class NasBox {
    static final long PUBLIC_BUCKET = 65534L;
    static final long USB_BUCKET = 65533L;
    /** A user's hidden space is bucket HIDE_BASE + user id. */
    static final long HIDE_BASE = 1000L;
    /** The admin password of a new box, until one is set (state 2). */
    static final String FACTORY_ADMIN_PASSWORD = "admin";

    private static NasBox current;

    final File disk;
    final String host;
    final int port;
    final String uid;
    private final String stateSetting;
    final NasState state;
    final NasFiles files;
    final NasSharing sharing;
    final NasUsb usb;
    volatile NasState.User session;
    volatile boolean hideLoggedIn;
    private NasHttpServer server;
    private final long bootTime = System.currentTimeMillis();
    private final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());
    private final int[] cacheVersion = new int[2];
    private final int[] cacheSeen = new int[2];
    private final List<String> log = new ArrayList<>();
    private String scanLoginServer;
    /** Scan-login codes the web client showed, each with the user who signed it in (null: waiting). */
    private final Map<String, NasState.User> scanCodes = new HashMap<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /** The box for the current settings. */
    public static synchronized NasBox get() {
        String disk = new File(System.getProperty("nas.disk", "target/nas-disk")).getAbsolutePath();
        String host = System.getProperty("nas.host", "127.0.0.2");
        int port = Integer.parseInt(System.getProperty("nas.port", "8080"));
        String uid = System.getProperty("nas.uid", "NASSTUB0000000000001");
        String stateSetting = System.getProperty("nas.state", "");
        if (current == null || !current.disk.getPath().equals(disk) || !current.host.equals(host)
                || current.port != port || !current.uid.equals(uid) || !current.stateSetting.equals(stateSetting)) {
            if (current != null) {
                current.stopService();
            }
            current = new NasBox(new File(disk), host, port, uid, stateSetting);
        }
        return current;
    }

    private NasBox(File disk, String host, int port, String uid, String stateSetting) {
        this.disk = disk;
        this.host = host;
        this.port = port;
        this.uid = uid;
        this.stateSetting = stateSetting;
        new File(disk, ".nas").mkdirs();
        new File(disk, "public").mkdirs();
        new File(disk, "users").mkdirs();
        new File(disk, ".usb").mkdirs();
        NasState loaded = null;
        File stateFile = new File(disk, ".nas/state.json");
        if (stateFile.isFile()) {
            try {
                loaded = gson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), NasState.class);
            } catch (IOException | RuntimeException e) {
                log("state file unreadable, starting empty: " + e);
            }
        }
        state = loaded != null ? loaded : new NasState();
        if (loaded == null) {
            // USB and camera backups start switched off (mode 1).
            state.usbBackupMode = 1;
            state.ptpBackupMode = 1;
        }
        if (state.deviceName == null) {
            state.deviceName = "NAS-" + uid.substring(Math.max(0, uid.length() - 4));
        }
        if (state.timezone == null) {
            state.timezone = TimeZone.getDefault().getID();
        }
        if (!stateSetting.equals(state.appliedStateSetting)) {
            state.deviceStatus = parseStatus(stateSetting);
            state.appliedStateSetting = stateSetting;
        }
        files = new NasFiles(this);
        sharing = new NasSharing(this);
        usb = new NasUsb(this);
        save();
    }

    /** A DeviceStatus name (DEVICE_DISK_NEED_INIT) or value (3001); empty is normal. */
    private static int parseStatus(String setting) {
        if (setting.isEmpty()) {
            return DeviceStatus.DEVICE_OK.getValue();
        }
        for (DeviceStatus status : DeviceStatus.values()) {
            if (status.name().equalsIgnoreCase(setting) || String.valueOf(status.getValue()).equals(setting)) {
                return status.getValue();
            }
        }
        throw new IllegalArgumentException("nas.state: no device status " + setting);
    }

    synchronized void save() {
        File file = new File(disk, ".nas/state.json");
        File tmp = new File(disk, ".nas/state.json.tmp");
        try {
            Files.write(tmp.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("state not saved: " + e);
        }
    }

    synchronized void log(String line) {
        log.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line);
    }

    // ---------------------------------------------------------------- service and LAN list

    /** The box as the LAN search finds it; a port other than 80 is part of its address. */
    DMDevice device() {
        return new DMDevice(state.deviceName, uid, port == 80 ? host : host + ":" + port, uid);
    }

    synchronized boolean isServing() {
        return server != null;
    }

    /** Starts the file server and, from a worker thread, announces the box to the LAN list. */
    synchronized int startService() {
        if (Boolean.getBoolean("nas.off")) {
            // Setting nas.off: the box is switched off, so it serves nothing and is on no LAN list.
            log("switched off: service not started");
            return 0;
        }
        if (server == null) {
            try {
                server = new NasHttpServer(this);
            } catch (IOException e) {
                log("file server not started on " + host + ":" + port + ": " + e);
                return DMErrorCode.DM_ERROR_SOCKET;
            }
            usb.startWatching();
            log("service started on " + host + ":" + port);
        }
        announce(0, 50);
        return 0;
    }

    synchronized int stopService() {
        if (server != null) {
            server.stop();
            server = null;
            usb.stopWatching();
            log("service stopped");
        }
        return 0;
    }

    private void announce(final int flag, final long delayMs) {
        final DMDevice device = device();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                // A box closed or stopped meanwhile announces nothing more.
                synchronized (NasBox.class) {
                    if (current != NasBox.this || !isServing()) {
                        return;
                    }
                }
                NasCallbacks.deviceListChanged(flag, device);
            }
        }, "nas-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    DMDevice[] devices() {
        return isServing() ? new DMDevice[]{device()} : new DMDevice[0];
    }

    /** The box leaves the LAN list, drops its sessions, and comes back a moment later. */
    int reboot() {
        log("reboot");
        stopService();
        session = null;
        hideLoggedIn = false;
        NasCallbacks.deviceListChanged(1, device());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    return;
                }
                startService();
            }
        }, "nas-reboot");
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    synchronized int setGateway(String ip) {
        state.gateway = ip;
        save();
        return 0;
    }

    // ---------------------------------------------------------------- users and session

    /**
     * The logged-in user. While its firmware is being updated the box serves no user: it refuses
     * and reports DM_ERROR_FW_UPDATING through the error listener, as the app expects.
     */
    NasState.User user() throws NasError {
        if (state.deviceStatus == DeviceStatus.DEVICE_FW_IS_UPDATING.getValue()) {
            NasCallbacks.errorCode(DMErrorCode.DM_ERROR_FW_UPDATING);
            throw new NasError(DMErrorCode.DM_ERROR_FW_UPDATING);
        }
        NasState.User user = session;
        if (user == null) {
            throw new NasError(DMErrorCode.DM_Not_Login);
        }
        return user;
    }

    synchronized NasState.User userById(int id) {
        for (NasState.User user : state.users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** The user of the cloud account, null when the account is no user of the box. */
    synchronized NasState.User userByAccount(long accountId) {
        for (NasState.User user : state.users) {
            if (user.accountId == accountId) {
                return user;
            }
        }
        return null;
    }

    /** The first user to log in owns the box; USB backups go to the owner's space. */
    synchronized NasState.User owner() {
        for (NasState.User user : state.users) {
            if (user.type == 0) {
                return user;
            }
        }
        return null;
    }

    /**
     * The auth code is the cloud's "accountId.deviceUid.phone.sig" (sig = SsigTool "AUTH" over the
     * three); it must be for this box and carry a matching sig. An account new to the box becomes a
     * user, named by its phone number as the cloud names a new account.
     */
    synchronized DMLoginResult loginByAuth(String phoneId, String authCode) {
        String[] parts = authCode == null ? new String[0] : authCode.split("\\.");
        long accountId;
        try {
            accountId = Long.parseLong(parts[0]);
        } catch (RuntimeException e) {
            return new DMLoginResult(DMErrorCode.DM_ERROR_LOGIN, 0);
        }
        if (parts.length != 4 || !parts[1].equals(uid) || !parts[3].equals(SsigTool.getSsig("AUTH", "", parts[2], parts[0], parts[1]))) {
            log("login refused: bad auth code");
            return new DMLoginResult(DMErrorCode.DM_ERROR_LOGIN, 0);
        }
        NasState.User user = userByAccount(accountId);
        if (user == null) {
            user = new NasState.User();
            user.id = state.nextUserId++;
            user.accountId = accountId;
            user.nickName = parts[2];
            if (state.spaceLimit && state.defaultLimitSet == 1) {
                user.limitSet = 1;
                user.limitSpace = state.defaultLimitSpace;
            }
            state.users.add(user);
        }
        user.type = 0;
        user.phone = parts[2];
        new File(disk, "users/" + user.id).mkdirs();
        session = user;
        hideLoggedIn = false;
        save();
        log("login: user " + user.id + " (account " + accountId + ")");
        return new DMLoginResult(0, accountId);
    }

    synchronized int logout() {
        if (session != null) {
            log("logout: user " + session.id);
        }
        session = null;
        hideLoggedIn = false;
        return 0;
    }

    synchronized DMBucketInfo[] bucketList() {
        NasState.User user = session;
        if (user == null) {
            return null;
        }
        return new DMBucketInfo[]{
                new DMBucketInfo(PUBLIC_BUCKET, true, "public", 0),
                new DMBucketInfo(user.id, false, "itself", user.id)};
    }

    synchronized DMUserInfoResult deviceUsers() {
        if (session == null) {
            return new DMUserInfoResult(DMErrorCode.DM_Not_Login, null);
        }
        List<DMUserInfo> list = new ArrayList<>();
        for (NasState.User user : state.users) {
            if (user.type == 0) {
                list.add(new DMUserInfo(user.id, user.nickName, user.icon));
            }
        }
        return new DMUserInfoResult(0, list.toArray(new DMUserInfo[0]));
    }

    synchronized DMUserSpaceInfo[] userSpaceInfos() {
        List<DMUserSpaceInfo> list = new ArrayList<>();
        for (NasState.User user : state.users) {
            list.add(new DMUserSpaceInfo(user.id, user.type, String.valueOf(user.accountId), user.nickName,
                    user.phone, files.usedSpace(user.id), user.limitSpace, user.limitSet));
        }
        return list.toArray(new DMUserSpaceInfo[0]);
    }

    synchronized int setUserSpace(int userId, long size) {
        NasState.User user = userById(userId);
        if (user == null) {
            return DMErrorCode.DM_ERROR_USERNAME_NOT_FOUND;
        }
        if (size >= 0 && size < files.usedSpace(userId)) {
            return DMErrorCode.DM_ERROR_LIMIT_SPACE_LESS_THAN_USED_SPACE;
        }
        if (size > disk.getTotalSpace()) {
            return DMErrorCode.DM_ERROR_LIMIT_SPACE_LARGE_THAN_DISK_SPACE;
        }
        user.limitSpace = size;
        user.limitSet = size >= 0 ? 1 : 0;
        save();
        return 0;
    }

    /** A cleared user keeps a historical entry; the space, hidden space and bin are emptied. */
    synchronized int clearUser(int userId) {
        NasState.User user = userById(userId);
        if (user == null) {
            return DMErrorCode.DM_ERROR_CLEAR_USER;
        }
        if (session != null && session.id == userId) {
            return DMErrorCode.DM_Permission_Denied;
        }
        files.deleteTree(new File(disk, "users/" + userId));
        files.deleteTree(new File(disk, ".hide/" + userId));
        files.dropRecycleOf(userId);
        sharing.dropUser(userId);
        user.type = 1;
        user.hideEnabled = false;
        user.hidePasswordHash = null;
        save();
        log("user " + userId + " cleared");
        return 0;
    }

    /** The watcher hears the user state changes the box reports (see modifyAdminPassword). */
    int listenUserState() {
        return session == null ? DMErrorCode.DM_Not_Login : 0;
    }

    synchronized int sendUserInfo(String authUrl, String nickName, String icon, String deviceName) {
        if (session == null) {
            return DMErrorCode.DM_Not_Login;
        }
        if (waitingScanCode(authUrl) == null) {
            return DMErrorCode.DM_GetAuthorize_Fail;
        }
        session.nickName = nickName;
        session.icon = icon;
        save();
        return 0;
    }

    synchronized int initScanLogin(String server) {
        scanLoginServer = server;
        return 0;
    }

    /** The scan login signs the web client's waiting code in as the logged-in user; a code is used once. */
    synchronized int sendAuthCode(String authUrl, String code) {
        if (scanLoginServer == null) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        String scanCode = waitingScanCode(authUrl);
        if (session == null || scanCode == null) {
            return DMErrorCode.DM_GetAuthorize_Fail;
        }
        scanCodes.put(scanCode, session);
        log("scan login: web client signed in as user " + session.id + " (server " + scanLoginServer + ")");
        return 0;
    }

    /** The URL the box's web client shows as a QR code, for a new code waiting to be signed in. */
    synchronized String newScanLoginUrl() {
        String code = UUID.randomUUID().toString().replace("-", "");
        scanCodes.put(code, null);
        return "http://" + host + ":" + port + "/sl/auth?code=" + code;
    }

    /** The user who signed the code in, or null while it waits; an unknown code throws. */
    synchronized NasState.User scanLoginUser(String code) throws NasError {
        if (!scanCodes.containsKey(code)) {
            throw new NasError(DMErrorCode.DM_GetAuthorize_Fail);
        }
        return scanCodes.get(code);
    }

    private String waitingScanCode(String authUrl) {
        String code = authUrl == null || !authUrl.contains("code=") ? "" : authUrl.substring(authUrl.indexOf("code=") + 5);
        return scanCodes.containsKey(code) && scanCodes.get(code) == null ? code : null;
    }

    // ---------------------------------------------------------------- admin password

    synchronized int adminPasswordState() {
        if (state.adminPasswordFactory) {
            return 2;
        }
        return state.adminPasswordHash == null ? 0 : 1;
    }

    private boolean isAdminPassword(String password) {
        if (state.adminPasswordFactory) {
            return FACTORY_ADMIN_PASSWORD.equals(password);
        }
        return state.adminPasswordHash != null && state.adminPasswordHash.equals(sha256(password));
    }

    synchronized int loginAdmin(String password) {
        return isAdminPassword(password) ? 0 : DMErrorCode.DM_ERROR_ADMIN_PASSWORD_ERROR;
    }

    /** Sets the first password (or replaces the factory one); a password of the owner's stays. */
    synchronized int setAdminPassword(String password) {
        if (adminPasswordState() == 1) {
            return DMErrorCode.DM_ERROR_PASSWORD_IS_EXIST;
        }
        if (password == null || password.isEmpty()) {
            return DMErrorCode.DM_ERROR_PASSWORD_SET;
        }
        state.adminPasswordHash = sha256(password);
        state.adminPasswordFactory = false;
        save();
        return 0;
    }

    /** Watchers of the user state hear "PasswordChanged" once the admin password changes. */
    synchronized int modifyAdminPassword(String password, String oldPassword) {
        if (!isAdminPassword(oldPassword)) {
            return DMErrorCode.DM_ERROR_MODIFY_USER_ADMIN_PASSWORD;
        }
        if (password == null || password.isEmpty()) {
            return DMErrorCode.DM_ERROR_PASSWORD_SET;
        }
        state.adminPasswordHash = sha256(password);
        state.adminPasswordFactory = false;
        save();
        NasCallbacks.userState("PasswordChanged");
        return 0;
    }

    // ---------------------------------------------------------------- settings

    synchronized DMDeviceNickNameResult nickName() {
        return new DMDeviceNickNameResult(0, state.deviceName);
    }

    synchronized int setNickName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return DMErrorCode.DM_ERROR_SET_DEVICE_NAME;
        }
        state.deviceName = name;
        save();
        return 0;
    }

    synchronized long sleepTime() {
        return state.sleepMinutes;
    }

    synchronized int setSleepTime(long minutes) {
        if (minutes < 0) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        state.sleepMinutes = minutes;
        save();
        return 0;
    }

    synchronized DMTimezoneResult timezones() {
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        DMTimezone[] zones = new DMTimezone[ids.length];
        for (int i = 0; i < ids.length; i++) {
            zones[i] = new DMTimezone(ids[i]);
        }
        return new DMTimezoneResult(0, zones);
    }

    synchronized DMStringResult timezone() {
        return new DMStringResult(0, state.timezone);
    }

    synchronized int setTimezone(String zone) {
        if (zone == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(zone)) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        state.timezone = zone;
        save();
        return 0;
    }

    /** On/off settings: getters answer 1 or 0. */
    synchronized int flag(String name) {
        boolean on;
        switch (name) {
            case "samba":
                on = state.samba;
                break;
            case "selfStart":
                on = state.selfStart;
                break;
            case "spaceLimit":
                on = state.spaceLimit;
                break;
            case "face":
                on = state.faceEnable;
                break;
            case "bind0":
                on = state.remoteBind;
                break;
            case "bind1":
                on = state.lanBind;
                break;
            default:
                return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        return on ? 1 : 0;
    }

    synchronized int setFlag(String name, int value) {
        if (value != 0 && value != 1) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        boolean on = value == 1;
        switch (name) {
            case "samba":
                state.samba = on;
                break;
            case "selfStart":
                state.selfStart = on;
                break;
            case "spaceLimit":
                state.spaceLimit = on;
                break;
            case "face":
                state.faceEnable = on;
                break;
            case "bind0":
                state.remoteBind = on;
                break;
            case "bind1":
                state.lanBind = on;
                break;
            case "timer":
                state.timerSwitch = on;
                break;
            default:
                return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        save();
        return 0;
    }

    synchronized DMBooleanResult timerSwitchState() {
        return new DMBooleanResult(0, state.timerSwitch);
    }

    /** A timer never set has no time (-1) and repeats every day (0), the default the app sends. */
    synchronized DMTimerSwitchInfoResult timerInfo(int type) {
        if (type != 1 && type != 2) {
            return new DMTimerSwitchInfoResult(DMErrorCode.DM_ERROR_CMD_PARAMETER, null);
        }
        int[] timer = state.timers.get(type);
        if (timer == null) {
            timer = new int[]{-1, 0};
        }
        return new DMTimerSwitchInfoResult(0, new DMTimerSwitchInfo(timer[0], timer[1]));
    }

    synchronized int setTimerInfo(int type, DMTimerSwitchInfo info) {
        if ((type != 1 && type != 2) || info == null) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        state.timers.put(type, new int[]{info.getTime(), info.getOnce()});
        save();
        return 0;
    }

    synchronized DMDefaultSpaceLimitInfoResult spaceLimitInfo() {
        return new DMDefaultSpaceLimitInfoResult(0, new DMDefaultSpaceLimitInfo(state.defaultLimitSet, state.defaultLimitSpace));
    }

    synchronized int setSpaceLimitInfo(DMDefaultSpaceLimitInfo info) {
        if (info == null) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        if (info.getLimitSpace() > disk.getTotalSpace()) {
            return DMErrorCode.DM_ERROR_LIMIT_SPACE_LARGE_THAN_DISK_SPACE;
        }
        state.defaultLimitSet = info.getSpaceLimitSet();
        state.defaultLimitSpace = info.getLimitSpace();
        save();
        return 0;
    }

    /** Backup modes of USB disks and cameras: 0 on, 1 off. */
    synchronized DMUsbBackupInfoResult usbBackupSettings() {
        return new DMUsbBackupInfoResult(0, new DMUsbBackupInfo(state.usbBackupMode, state.ptpBackupMode));
    }

    synchronized int setUsbBackupSettings(DMUsbBackupInfo info) {
        if (info == null || (info.getUsbBackupMode() | info.getPtpBackupMode() | 1) != 1) {
            return DMErrorCode.DM_ERROR_CMD_PARAMETER;
        }
        state.usbBackupMode = info.getUsbBackupMode();
        state.ptpBackupMode = info.getPtpBackupMode();
        save();
        return 0;
    }

    // ---------------------------------------------------------------- binding and remote access

    /** type 0 remote binding, 1 binding on the LAN */
    synchronized int setBindFlag(int type, int flag) {
        return type == 0 || type == 1 ? setFlag("bind" + type, flag) : DMErrorCode.DM_ERROR_SET_BIND_FLAG;
    }

    synchronized int bindFlag(int type) {
        return type == 0 || type == 1 ? flag("bind" + type) : DMErrorCode.DM_ERROR_GET_BIND_FLAG;
    }

    /**
     * "uid.nonce.sig" with sig = SsigTool "BIND" over nonce and uid, for the cloud's bindDevice.
     * A request through the P2P tunnel (127.0.0.1) needs remote binding allowed, others LAN binding.
     */
    synchronized DMBindCodeResult bindCode(String deviceIp) {
        boolean remote = deviceIp != null && deviceIp.startsWith("127.0.0.1");
        if (!(remote ? state.remoteBind : state.lanBind)) {
            return new DMBindCodeResult(DMErrorCode.DM_ERROR_NOT_ALLOW_BIND, null);
        }
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder nonce = new StringBuilder();
        for (byte b : bytes) {
            nonce.append(String.format("%02x", b));
        }
        return new DMBindCodeResult(0, uid + "." + nonce + "." + SsigTool.getSsig("BIND", "", "", nonce.toString(), uid));
    }

    /** What the binding QR code of the app holds: the box's BC code. */
    synchronized DMSharedBindUrlResult sharedBindUrl() {
        return new DMSharedBindUrlResult(0, "{\"BC\":\"" + uid + "\"}");
    }

    /** The tunnel the TUTK stand-in has open to this box, as the box sees it. */
    DMTutkInfoResult tutkInfo() {
        St_SInfo info = new St_SInfo();
        for (int sid = 0; sid < 32; sid++) {
            if (IOTCAPIs.IOTC_Session_Check(sid, info) == 0) {
                return new DMTutkInfoResult(0, new DMTutkInfo(info.Mode, info.NatType, "127.0.0.1"));
            }
        }
        return new DMTutkInfoResult(DMErrorCode.DM_ERROR_NOT_IN_REMOTE_MDOE, null);
    }

    /** The box offers every module but those the setting nas.lacks names (default: it has no MCU). */
    int isSupportModule(int module) {
        if (module < 0 || module >= DMModule.values().length) {
            return 0;
        }
        String lacks = "," + System.getProperty("nas.lacks", DMModule.MCU_SUPPORT_FLAG.name()).replace(" ", "") + ",";
        return lacks.contains("," + DMModule.values()[module].name() + ",") ? 0 : 1;
    }

    // ---------------------------------------------------------------- device information

    DMDeviceInfoResult deviceInfo() {
        int hash = uid.hashCode();
        String mac = String.format("02:%02x:%02x:%02x:%02x:%02x", (uid.length() & 0xff), (hash >> 24) & 0xff,
                (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
        return new DMDeviceInfoResult(0, new DMDeviceInfo(host, mac, "255.0.0.0", "NAS stand-in", null));
    }

    synchronized ZenriBexInfoResult sysInfo() {
        String fileSystem;
        try {
            fileSystem = Files.getFileStore(disk.toPath()).type();
        } catch (IOException e) {
            fileSystem = "unknown";
        }
        double load = ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage();
        int cpus = Runtime.getRuntime().availableProcessors();
        // CPU and RAM are those of the Java process running this code, not of a box. The host's
        // load average is spread over its processors and capped at 100 (a negative average,
        // meaning none is available, gives 0). RAM is heap in use over the maximum heap. For
        // example, a load of 2.0 on 4 processors reports 50.
        double cpu = load < 0 ? 0 : Math.min(100.0, 100.0 * load / cpus);
        Runtime rt = Runtime.getRuntime();
        double ram = 100.0 * (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory();
        return new ZenriBexInfoResult(0, new ZenriBexInfo(state.deviceName, fileSystem,
                (System.currentTimeMillis() - bootTime) / 1000, cpu, ram));
    }

    /** One disk: the folder; no temperature sensor (support flag 1), health 0. */
    DMDiskStatusInfoListResult diskStatus() {
        // Exactly one disk is listed, the folder itself, with the folder's total space and a fixed
        // health of 0. No drive, temperature or SMART data is read here, whereas a real box
        // reports its actual drives.
        DMDiskStatusInfo info = new DMDiskStatusInfo(1, "folder", disk.getPath(), disk.getTotalSpace(), 0, 1, 0);
        return new DMDiskStatusInfoListResult(0, new DMDiskStatusInfoList(1, 0, new DMDiskStatusInfo[]{info}));
    }

    DMStringResult smartInfo() {
        return new DMStringResult(0, "Disk: " + disk.getPath() + "\nCapacity: " + disk.getTotalSpace()
                + " bytes\nFree: " + disk.getUsableSpace() + " bytes\nSMART: not available (the disk is a folder)");
    }

    // ---------------------------------------------------------------- device status and its tasks

    /** A box that is down (rebooting, stopped) does not answer. */
    synchronized DMDeviceStatusInfo statusInfo() {
        if (!isServing()) {
            return null;
        }
        int status = state.deviceStatus;
        // Its disk folder is one disk: mode 1.
        DiskInitInfo init = status == DeviceStatus.DEVICE_DISK_NEED_INIT.getValue() || status == DeviceStatus.DEVICE_DISK_INITING.getValue()
                ? new DiskInitInfo(1) : null;
        DiskSyncInfo sync = status == DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC.getValue() || status == DeviceStatus.DEVICE_DISK_DATA_SYNCING.getValue()
                ? new DiskSyncInfo(files.treeSize(disk) / (50L << 20)) : null;
        DiskExpandInfo expand = status == DeviceStatus.DEVICE_DISK_CAN_EXTEND.getValue() || status == DeviceStatus.DEVICE_DISK_EXTENDING.getValue()
                ? new DiskExpandInfo(disk.getUsableSpace()) : null;
        DMOtaInfo ota = null;
        if (status == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE.getValue()) {
            ota = new DMOtaInfo(DMErrorCode.DM_ERROR_NEED_TO_FORCE_UPDATE, true);
        } else if (status == DeviceStatus.DEVICE_FW_IS_UPDATING.getValue()) {
            ota = new DMOtaInfo(DMErrorCode.DM_ERROR_FW_UPDATING, false);
        }
        return new DMDeviceStatusInfo(status, init, sync, expand, ota);
    }

    /**
     * Runs what the box's state asks for (init, extend, data sync, database or firmware update),
     * reporting progress (type 5) by uid; then the box is normal. A damaged database, a missing
     * disk or a RAID error cannot be mended from the phone.
     */
    DMClientRecvInfo deviceExec(int uidOfTask) {
        int status;
        synchronized (this) {
            status = state.deviceStatus;
            if (status == DeviceStatus.DEVICE_DB_IS_DAMAGE.getValue() || status == DeviceStatus.DEVICE_DISK_IS_NULL.getValue()
                    || status == DeviceStatus.DEVICE_DISK_RAID_ERROR.getValue()) {
                int code = status == DeviceStatus.DEVICE_DB_IS_DAMAGE.getValue() ? DMErrorCode.DM_ERROR_DATABASE
                        : status == DeviceStatus.DEVICE_DISK_IS_NULL.getValue() ? DMErrorCode.DM_ERROR_DISK_IS_NULL : DMErrorCode.DM_ERROR_DISK_IS_DAMAGE;
                return new DMClientRecvInfo(code, new DMDiskHealthInfo(new int[]{1}));
            }
            if (status == DeviceStatus.DEVICE_DISK_NEED_INIT.getValue()) {
                state.deviceStatus = DeviceStatus.DEVICE_DISK_INITING.getValue();
            } else if (status == DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC.getValue()) {
                state.deviceStatus = DeviceStatus.DEVICE_DISK_DATA_SYNCING.getValue();
            } else if (status == DeviceStatus.DEVICE_DISK_CAN_EXTEND.getValue()) {
                state.deviceStatus = DeviceStatus.DEVICE_DISK_EXTENDING.getValue();
            } else if (status == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE.getValue()) {
                state.deviceStatus = DeviceStatus.DEVICE_FW_IS_UPDATING.getValue();
            }
            save();
        }
        if (status != DeviceStatus.DEVICE_OK.getValue()) {
            log("device task for state " + status + " started");
            // No disk work is done here. The task only reports progress 0, 10, … 90, twenty
            // milliseconds apart, and then 100 after the state is reset. Only the format branch
            // below changes anything on disk.
            for (int done = 0; done < 100; done += 10) {
                NasCallbacks.progress(5, uidOfTask, 100, done);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return new DMClientRecvInfo(DMErrorCode.DM_ERROR_TASK_CANCELED, new DMDiskHealthInfo(new int[0]));
                }
            }
        }
        synchronized (this) {
            if (status == DeviceStatus.DEVICE_DISK_NEED_INIT.getValue()) {
                // A format: the data on the disk and what the box kept about it are gone; its users and settings stay.
                for (String dir : new String[]{"public", "users", ".hide", ".recycle"}) {
                    NasFiles.deleteTree(new File(disk, dir));
                }
                state.tags.clear();
                state.md5Index.clear();
                state.backedUp.clear();
                state.recycle.clear();
                state.records.clear();
                state.shares.clear();
                state.groups.clear();
                state.faceGroups.clear();
                new File(disk, "public").mkdirs();
                new File(disk, "users").mkdirs();
                changed(0);
                changed(1);
            } else if (status == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE.getValue() || status == DeviceStatus.DEVICE_FW_IS_UPDATING.getValue()) {
                File pkg = newestOta();
                if (pkg != null) {
                    state.fwVersion = otaVersion(pkg);
                    pkg.delete();
                }
            }
            state.deviceStatus = DeviceStatus.DEVICE_OK.getValue();
            save();
        }
        NasCallbacks.progress(5, uidOfTask, 100, 100);
        log("device task for state " + status + " done");
        return new DMClientRecvInfo(0, new DMDiskHealthInfo(new int[0]));
    }

    // ---------------------------------------------------------------- firmware

    synchronized DMFwVersionResult fwVersion() {
        return new DMFwVersionResult(0, state.fwVersion);
    }

    private static String otaVersion(File pkg) {
        String name = pkg.getName();
        int dot = name.lastIndexOf(".bin");
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Compares dotted versions number by number: 1.10.0 is newer than 1.9.2. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr(x[i]) : 0;
            int q = i < y.length ? parseIntOr(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOr(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Firmware packages are dropped into <disk>/.ota as <version>.bin; the newest one newer than the box counts. */
    synchronized File newestOta() {
        File[] pkgs = new File(disk, ".ota").listFiles();
        File best = null;
        if (pkgs != null) {
            for (File pkg : pkgs) {
                if (pkg.isFile() && pkg.getName().endsWith(".bin") && compareVersions(otaVersion(pkg), state.fwVersion) > 0
                        && (best == null || compareVersions(otaVersion(pkg), otaVersion(best)) > 0)) {
                    best = pkg;
                }
            }
        }
        return best;
    }

    synchronized DMOtaInfoResult checkNewFw() {
        if (state.deviceStatus == DeviceStatus.DEVICE_FW_IS_UPDATING.getValue()) {
            return new DMOtaInfoResult(0, new DMOtaInfo(DMErrorCode.DM_ERROR_FW_UPDATING, false));
        }
        if (state.deviceStatus == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE.getValue()) {
            return new DMOtaInfoResult(0, new DMOtaInfo(DMErrorCode.DM_ERROR_NEED_TO_FORCE_UPDATE, true));
        }
        return new DMOtaInfoResult(0, newestOta() != null ? new DMOtaInfo(0, false) : null);
    }

    /** Installs the newest package with progress (type 4); the box then runs that version. */
    int upgradeFw() {
        File pkg = newestOta();
        if (pkg == null) {
            return DMErrorCode.DM_ERROR_UPGRADE_FW;
        }
        long total = Math.max(1, pkg.length());
        // The progress is only paced, with no install behind it. There are about ten steps of
        // total/10, twenty milliseconds apart: a 1000-byte package reports 0, 100, … 900 and then
        // 1000. "Installing" just records the package's file name as the version and deletes the
        // file, whereas a real box would flash the firmware.
        for (long done = 0; done < total; done += Math.max(1, total / 10)) {
            NasCallbacks.progress(4, 0, total, done);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return DMErrorCode.DM_ERROR_FW_UPDATE_FAILED;
            }
        }
        NasCallbacks.progress(4, 0, total, total);
        synchronized (this) {
            state.fwVersion = otaVersion(pkg);
            pkg.delete();
            save();
        }
        log("firmware upgraded to " + state.fwVersion);
        return 0;
    }

    // ---------------------------------------------------------------- tasks and cancelling

    void begin(int taskUid) {
        running.add(taskUid);
    }

    void end(int taskUid) {
        running.remove(taskUid);
        cancelled.remove(taskUid);
    }

    boolean isCancelled(int taskUid) {
        return cancelled.contains(taskUid);
    }

    /** type 0 (ALL_TYPE_TASK) cancels every running task. */
    int cancel(int type, int taskUid) {
        if (type == 0) {
            synchronized (running) {
                cancelled.addAll(running);
            }
        } else {
            cancelled.add(taskUid);
        }
        return 0;
    }

    // ---------------------------------------------------------------- list caches

    /** type 0: file lists, 1: recent records */
    void changed(int type) {
        synchronized (cacheVersion) {
            cacheVersion[type]++;
        }
    }

    void listed(int type) {
        synchronized (cacheVersion) {
            cacheSeen[type] = cacheVersion[type];
        }
    }

    /** The box keeps no stale lists: it answers "changed" (2) when the data moved on since the last read. */
    int checkCache(int type) {
        boolean moved;
        synchronized (cacheVersion) {
            moved = cacheSeen[type] != cacheVersion[type];
            cacheSeen[type] = cacheVersion[type];
        }
        if (moved) {
            NasCallbacks.cache(type, 2);
        }
        return 0;
    }

    // ---------------------------------------------------------------- log

    /** The box's log (and with flag 1 its database) as a zip, written to the phone path with progress (type 0). */
    int downloadLog(int flag, String path, int taskUid) {
        byte[] text;
        byte[] db;
        synchronized (this) {
            StringBuilder sb = new StringBuilder();
            for (String line : log) {
                sb.append(line).append('\n');
            }
            text = sb.toString().getBytes(StandardCharsets.UTF_8);
            db = gson.toJson(state).getBytes(StandardCharsets.UTF_8);
        }
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        long total = text.length + (flag == 1 ? db.length : 0);
        try (OutputStream os = new FileOutputStream(out); ZipOutputStream zip = new ZipOutputStream(os)) {
            zip.putNextEntry(new ZipEntry("nas.log"));
            zip.write(text);
            zip.closeEntry();
            NasCallbacks.progress(0, taskUid, total, text.length);
            if (flag == 1) {
                zip.putNextEntry(new ZipEntry("state.json"));
                zip.write(db);
                zip.closeEntry();
                NasCallbacks.progress(0, taskUid, total, total);
            }
        } catch (IOException e) {
            return DMErrorCode.DM_ERROR_LOG_COMPRESS_FAILED;
        }
        return 0;
    }

    static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
