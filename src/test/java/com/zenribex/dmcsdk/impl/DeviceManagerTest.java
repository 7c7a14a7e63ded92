/*
 * Tests of a box's settings, its admin password, space limits, user clearing, share groups and USB
 * disks. They run on a fresh box with the first account already logged in. The cloud knows two
 * accounts, and loginAs switches the box between them by reconnecting and refreshing the manager.
 * The native share-group calls answer for whichever account logged in last, which the permission
 * checks rely on. Files placed under the temporary disk stand for uploads, and for USB disks under
 * .usb.
 */
package com.zenribex.dmcsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.NasHost.Reply;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.dmcsdk.model.DMUserSpace;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.dmcsdk.model.USBTaskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Device settings, admin password, users, share groups and USB through the SDK (and the app's direct native calls). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceManagerTest {
    /**
     * Bucket id of the public space, where a share group's folder is created.
     */
    private static final long PUBLIC = 65534L;
    /**
     * Second account, made known to the cloud in login() alongside the default one.
     */
    private static final String OTHER = "13800002002";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The box's disk, where tests create files such as the USB folder the box then sees.
     */
    private File disk;
    private IDeviceUser user;
    /**
     * Replaced by loginAs, since each login makes a new connection with its own device manager.
     */
    private IDeviceManager manager;

    @Before
    public void login() throws Exception {
        disk = tmp.newFolder();
        // Entries are area:phone:password separated by commas; it must be set before NasHost.login
        // starts the cloud.
        System.setProperty("cloud.accounts", "86:" + NasHost.PHONE + ":123456,86:" + OTHER + ":123456");
        user = NasHost.login(disk, NasHost.PHONE);
        manager = NasHost.connect.getDeviceManager();
    }

    @After
    public void stop() {
        NasHost.stop();
        System.clearProperty("cloud.accounts");
    }

    /** The account logs in on the connected box, which then serves it. */
    private IDeviceUser loginAs(String phone) throws Exception {
        // Reuses the running box found on the LAN; login connects afresh, so NasHost.connect now
        // holds the new connection.
        IDeviceUser other = NasHost.login(NasHost.lanDevice(), phone);
        // Without this the manager would keep using the previous connection's device manager.
        manager = NasHost.connect.getDeviceManager();
        return other;
    }

    /**
     * Fails unless the reply was onGetSuccess, then returns the value it carried.
     */
    private static Object value(Reply reply) {
        assertEquals("onGetSuccess", reply.await());
        return reply.arg();
    }

    /**
     * Writes size zero bytes locally and uploads them; it returns the target only when upload
     * returns 0 and null otherwise, so a refused upload can be asserted as null.
     */
    private static DMFile put(IStorageService storage, File local, String path, long bucket, int size) throws Exception {
        Files.write(local.toPath(), new byte[size]);
        return storage.upload(new DMUpload(local.getPath(), new DMFile(path, bucket), null)) == 0 ? new DMFile(path, bucket) : null;
    }

    @Test
    public void settingsReadBackWhatWasSet() {
        Reply sleep = new Reply();
        // Every setting is written first and read back afterwards, so each read reflects the box's
        // stored value; the 60 set here reads back as 60L.
        manager.setDeviceSleepTime(60, sleep.as(IDeviceManager.DeviceSleepTimeSetListener.class));
        assertEquals("onSetSuccess", sleep.await());
        Reply samba = new Reply();
        manager.setSambaStatus(true, samba.as(IDeviceManager.SambaStatusSetListener.class));
        samba.await();
        Reply bind = new Reply();
        manager.setDeviceBindFlag(false, false, bind.as(IDeviceManager.DeviceBindStatusSetListener.class));
        bind.await();
        Reply timer = new Reply();
        manager.setTimerSwitchInfo(1, new DMTimerSwitchInfo(480, 1), timer.as(IDeviceManager.TimerSwitchSetListener.class));
        timer.await();
        Reply zone = new Reply();
        manager.setTimezone("Asia/Tokyo", zone.as(IDeviceManager.TimezoneSetListener.class));
        assertEquals("onSetSuccess", zone.await());
        Reply badZone = new Reply();
        // An unknown time zone id fails with onSetFailed.
        manager.setTimezone("Mars/Olympus", badZone.as(IDeviceManager.TimezoneSetListener.class));
        assertEquals("onSetFailed", badZone.await());
        Reply name = new Reply();
        user.setDeviceNickName("Home", name.as(IDeviceUser.NickNameSetListener.class));
        name.await();

        Reply readSleep = new Reply();
        manager.getDeviceSleepTime(readSleep.as(IDeviceManager.DeviceSleepTimeGetListener.class));
        assertEquals(60L, value(readSleep));
        Reply readSamba = new Reply();
        manager.getSambaStatus(readSamba.as(IDeviceManager.SambaStatusGetListener.class));
        assertEquals(true, value(readSamba));
        Reply readLanBind = new Reply();
        manager.getDeviceBindEnable(false, readLanBind.as(IDeviceManager.DeviceBindStatusGetListener.class));
        // The two bind flags are read separately: after setDeviceBindFlag(false, false), the false
        // query answers false and the true query still answers true.
        assertEquals(false, value(readLanBind));
        Reply readRemoteBind = new Reply();
        manager.getDeviceBindEnable(true, readRemoteBind.as(IDeviceManager.DeviceBindStatusGetListener.class));
        assertEquals(true, value(readRemoteBind));
        Reply readTimer = new Reply();
        manager.getTimerSwitchInfo(1, readTimer.as(IDeviceManager.TimerSwitchInfoListener.class));
        // Timer 1 reads back the time 480 that was set.
        assertEquals(480, ((DMTimerSwitchInfo) value(readTimer)).getTime());
        Reply readZone = new Reply();
        manager.getTimezone(readZone.as(IDeviceManager.TimezoneGetListener.class));
        assertEquals("Asia/Tokyo", value(readZone));
        Reply readName = new Reply();
        user.getDeviceNickName(readName.as(IDeviceUser.NickNameGetListener.class));
        assertEquals("Home", value(readName));
    }

    @Test
    public void adminPasswordStartsAsTheFactoryOneUntilChanged() {
        Reply state = new Reply();
        manager.getDeviceManagerPasswordState("127.0.0.2", state.as(IDeviceManager.DeviceManagerPasswordStateListener.class));
        // A fresh box reports its admin password as the factory one.
        assertEquals(IDeviceManager.PasswordState.State_Original, value(state));
        Reply set = new Reply();
        manager.setDeviceManagerPassword("127.0.0.2", "s3cret", set.as(IDeviceManager.DeviceManagerPasswordSetListener.class));
        assertEquals("onSetSuccess", set.await());
        Reply reset = new Reply();
        manager.resetDeviceManagerPassword("wrong", "other", reset.as(IDeviceManager.DeviceManagerPasswordResetListener.class));
        // A wrong old password makes the reset fail with DM_ERROR_MODIFY_USER_ADMIN_PASSWORD.
        assertEquals("onResetFailed", reset.await());
        assertEquals(DMErrorCode.DM_ERROR_MODIFY_USER_ADMIN_PASSWORD, (int) (Integer) reset.arg());
        Reply factory = new Reply();
        manager.loginDeviceManager("admin", factory.as(IDeviceManager.DeviceManagerLoginListener.class));
        // After the change, "admin" no longer logs in; only the new password does.
        assertEquals("onLoginFailed", factory.await());
        Reply login = new Reply();
        manager.loginDeviceManager("s3cret", login.as(IDeviceManager.DeviceManagerLoginListener.class));
        assertEquals("onLoginSuccess", login.await());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void spaceLimitsHoldUploadsAndClearedUsersBecomeHistorical() throws Exception {
        IStorageService storage = user.getStorageService();
        // The second entry of the bucket list is the one these tests treat as the logged-in
        // account's own.
        long mine = storage.getBucketList().get(1).getBucketId();
        // Uses 10 bytes of the account's space.
        put(storage, tmp.newFile(), "/a.bin", mine, 10);
        Reply on = new Reply();
        manager.setSpaceLimitStatus(true, on.as(IDeviceManager.SpaceLimitStatusSetListener.class));
        on.await();
        Reply small = new Reply();
        manager.setUserSpace((int) mine, 5, small.as(IDeviceManager.UserSpaceInfoSetListener.class));
        // A limit of 5 is below the 10 bytes already used, so it is refused with
        // DM_ERROR_LIMIT_SPACE_LESS_THAN_USED_SPACE.
        assertEquals("onSetFailed", small.await());
        assertEquals(DMErrorCode.DM_ERROR_LIMIT_SPACE_LESS_THAN_USED_SPACE, (int) (Integer) small.arg());
        Reply limit = new Reply();
        manager.setUserSpace((int) mine, 12, limit.as(IDeviceManager.UserSpaceInfoSetListener.class));
        assertEquals("onSetSuccess", limit.await());
        // With a limit of 12 and 10 used, 5 more bytes would make 15, so the upload is refused and
        // used space stays 10.
        assertEquals(null, put(storage, tmp.newFile(), "/b.bin", mine, 5));
        DMUserSpace space = storage.getUserSpaceInfo().getUserSpace();
        assertEquals(12, space.getAllocateSpace());
        assertEquals(10, space.getUsedSpace());

        // The second account is logged in while the first account's user is cleared.
        loginAs(OTHER);
        Reply clear = new Reply();
        // The bucket id, cast to int, is what names the user to clear.
        manager.clearUser((int) mine, clear.as(IDeviceManager.UserClearListener.class));
        assertEquals("onClearSuccess", clear.await());
        Reply users = new Reply();
        manager.getUserSpaceInfos(users.as(IDeviceManager.UserSpaceInfoGetListener.class));
        List<DMUserSpaceInfo> infos = (List<DMUserSpaceInfo>) value(users);
        // The cleared account stays listed first, with type 1 and no used space, while the second
        // account follows by phone number.
        assertEquals(2, infos.size());
        assertEquals(1, infos.get(0).getUserType());
        assertEquals(0, infos.get(0).getUsedSpace());
        assertEquals(OTHER, infos.get(1).getPhoneNumber());
    }

    @Test
    public void shareGroupsHaveAFolderMembersAndAnEnd() throws Exception {
        // The second account logs in first so the box knows it, and its user id is then used as
        // the group member before the owner logs back in.
        int memberId = (int) loginAs(OTHER).getStorageService().getBucketList().get(1).getUserId();
        loginAs(NasHost.PHONE);
        DMNativeAPIs api = DMNativeAPIs.getInstance();
        assertEquals(0, api.nativeCreateShareGroup("Family", new DMMemInfo[]{new DMMemInfo(memberId, 3)}));
        // A second group with the same name is refused with DM_FILE_IS_EXIST, even with no
        // members.
        assertEquals(DMErrorCode.DM_FILE_IS_EXIST, api.nativeCreateShareGroup("Family", new DMMemInfo[0]));
        DMShareGroupInfo group = api.nativeGetShareGroupList()[0];
        // The creator and the one member make two users.
        assertEquals(2, group.getUserInfos().size());
        // Every other user on the box is already in the group, so the non-member list is empty.
        assertEquals(0, api.nativeGetNonShareGroupMemberList(group.getShareGroupId()).getUserInfoList().size());
        assertEquals(0, api.nativeModifyShareGroupname(group.getShareGroupId(), "Home"));
        IStorageService storage = NasHost.connect.getDeviceUser().getStorageService();
        // After the rename, the group's folder in the public bucket carries the new name.
        assertTrue(storage.isExisted(new DMFile("/Home", PUBLIC)));

        IDeviceUser reader = loginAs(OTHER);
        // The member sees one new share group.
        assertEquals(1, api.nativeGetShareGroupNewNum());
        // A member may neither create folders in the group folder nor cancel the group.
        assertEquals(DMErrorCode.DM_Permission_Denied, reader.getStorageService().createDir(new DMFile("/Home/mine", PUBLIC)));
        assertEquals(DMErrorCode.DM_Permission_Denied, api.nativeCancelShareGroup(group.getShareGroupId()));

        loginAs(NasHost.PHONE);
        // Back as the owner, removing the member leaves only the owner in the group.
        assertEquals(0, api.nativeDelShareGroupMember(group.getShareGroupId(), memberId));
        assertEquals(1, api.nativeGetShareGroupdetail(group.getShareGroupId()).getUserInfos().size());
        assertEquals(0, api.nativeCancelShareGroup(group.getShareGroupId()));
        assertEquals(0, api.nativeGetShareGroupList().length);
        // Cancelling the group also removes its folder from the public bucket.
        assertFalse(storage.isExisted(new DMFile("/Home", PUBLIC)));
    }

    @Test
    public void usbDisksTakeCopyTasksAndCamerasAreBackedUp() throws Exception {
        final DMNativeAPIs api = DMNativeAPIs.getInstance();
        Reply settings = new Reply();
        // Backup settings are in place before the camera folder appears on the disk.
        manager.setUsbBackupSettings(new DMUsbBackupInfo(1, 0), settings.as(IDeviceManager.UsbBackupSetListener.class));
        settings.await();
        final List<DMPTPBackupInfo> reports = new ArrayList<>();
        // Collects every progress report the box sends, in order.
        user.addPTPBackupListen(new IDeviceUser.DMPTPBackupListener() {
            @Override
            public void onPTPBackupProgressChange(ArrayList<DMPTPBackupInfo> infos) {
                reports.addAll(infos);
            }
        });
        // A folder under the disk's .usb folder shows up as a USB disk named after it, here cam.
        new File(disk, ".usb/cam/DCIM").mkdirs();
        Files.write(new File(disk, ".usb/cam/DCIM/p1.jpg").toPath(), new byte[100]);
        DMFile[] disks = api.nativeGetUsbInfoList();
        assertEquals("cam", disks[0].getPath());
        // Waits until the latest report has backup status 2, after which the one photo counts as
        // done.
        NasHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !reports.isEmpty() && reports.get(reports.size() - 1).getBackupStatus() == 2;
            }
        });
        assertEquals(1, reports.get(reports.size() - 1).getAlreadyCount());
        IStorageService storage = user.getStorageService();
        long mine = storage.getBucketList().get(1).getBucketId();
        // The photo is copied into the account's own bucket, keeping its path under the disk's
        // name.
        assertTrue(storage.isExisted(new DMFile("/cam/DCIM/p1.jpg", mine)));

        DMFile doc = put(storage, tmp.newFile(), "/doc.txt", mine, 7);
        // Starts copying the uploaded document to the USB disk; 0 means the task was accepted.
        assertEquals(0, api.nativeStartUsbTask(new DMFile[]{doc}, disks[0], 1));
        // Waits until no copy task is still running on the disk.
        NasHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.nativeGetUsbTaskIngNum("/cam") == 0;
            }
        });
        USBTaskInfo task = api.nativeGetUsbTaskList("cam")[0];
        assertEquals(2, task.getBakupState());
        assertEquals(1, task.getFinishCnt());
        assertNotNull(api.nativeGetUsbTaskInfo(task.getTaskId()));
        // The copied file is found at cam/doc.txt in bucket 65533.
        assertTrue(storage.isExisted(new DMFile("cam/doc.txt", 65533L)));
        assertEquals(0, api.nativeUmountUsb("/cam"));
        // After unmounting, the box lists no USB disks.
        assertEquals(0, api.nativeGetUsbInfoList().length);
    }
}
