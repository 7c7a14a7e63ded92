// Stands in for libDMCSdk, the native library behind DMNativeAPIs: each native method the project calls, answered by the NAS stand-in (com.zenribex.nasstub).
package com.zenribex.nasstub;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMAlbumPageResult;
import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMBackupResult;
import com.zenribex.dmcsdk.model.DMBindCodeResult;
import com.zenribex.dmcsdk.model.DMBooleanResult;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfoResult;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceInfoResult;
import com.zenribex.dmcsdk.model.DMDeviceNickNameResult;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoListResult;
import com.zenribex.dmcsdk.model.DMFaceGroupPageResult;
import com.zenribex.dmcsdk.model.DMFaceImagePageResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMFwVersionResult;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DMLoginResult;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.dmcsdk.model.DMOtaInfoResult;
import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.dmcsdk.model.DMRecycleBinPageResult;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareInfoResult;
import com.zenribex.dmcsdk.model.DMSharePageResult;
import com.zenribex.dmcsdk.model.DMSharedBindUrlResult;
import com.zenribex.dmcsdk.model.DMStringResult;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfoResult;
import com.zenribex.dmcsdk.model.DMTimezoneResult;
import com.zenribex.dmcsdk.model.DMTutkInfoResult;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.dmcsdk.model.DMUsbBackupInfoResult;
import com.zenribex.dmcsdk.model.DMUserInfoResult;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.dmcsdk.model.DMUserSpaceResult;
import com.zenribex.dmcsdk.model.DateInfo;
import com.zenribex.dmcsdk.model.FaceRect;
import com.zenribex.dmcsdk.model.USBTaskInfo;
import com.zenribex.dmcsdk.model.ZenriBexInfoResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registered for every run in robolectric.properties. The parameter names of the native
 * declarations are not what the SDK passes; the comments say what the callers put there.
 */
@Implements(DMNativeAPIs.class)
public class ShadowDMNativeAPIs {
    private static NasBox nas() {
        return NasBox.get();
    }

    /** No System.loadLibrary: the library is this class. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ------------------------------------------------------------ service, devices, status

    /** ssid: the LAN broadcast address, pwd: the phone's cache folder. */
    @Implementation
    protected int nativeStartService(String ssid, String pwd) {
        return nas().startService();
    }

    @Implementation
    protected int nativeStopService() {
        return nas().stopService();
    }

    @Implementation
    protected DMDevice[] nativeGetDevices() {
        return nas().devices();
    }

    @Implementation
    protected int nativeSetGateway(String ip) {
        return nas().setGateway(ip);
    }

    @Implementation
    protected DMDeviceStatusInfo nativeGetDeviceStatusInfo(String uid) {
        return nas().statusInfo();
    }

    /** cmd: the device ip, param: the DeviceStatus value of the task, flag: the task's uid. */
    @Implementation
    protected DMClientRecvInfo nativeProDeviceExec(String cmd, int param, int flag) {
        return nas().deviceExec(flag);
    }

    @Implementation
    protected int nativeRootDevice() {
        return nas().reboot();
    }

    @Implementation
    protected int nativeIsSupportModule(int module) {
        return nas().isSupportModule(module);
    }

    @Implementation
    protected DMDeviceInfoResult nativeGetDeviceInfo() {
        return nas().deviceInfo();
    }

    @Implementation
    protected ZenriBexInfoResult nativeGetSysInfo() {
        return nas().sysInfo();
    }

    @Implementation
    protected DMDiskStatusInfoListResult nativeGetDiskStatusInfos() {
        return nas().diskStatus();
    }

    @Implementation
    protected DMStringResult nativeGetSmartInfo() {
        return nas().smartInfo();
    }

    @Implementation
    protected DMTutkInfoResult natvieGetTutukInfo() {
        return nas().tutkInfo();
    }

    @Implementation
    protected DMFwVersionResult nativeGetFWVersion() {
        return nas().fwVersion();
    }

    /** deviceID: the device ip, ota: the phone's language. */
    @Implementation
    protected DMOtaInfoResult nativeCheckNewFw(String deviceID, String ota) {
        return nas().checkNewFw();
    }

    @Implementation
    protected int nativeUpgradeFw(String deviceIP) {
        return nas().upgradeFw();
    }

    /** path: a file on the phone; sequenceId: the download request's uid. */
    @Implementation
    protected int nativeDownloadLog(int flag, String path, int sequenceId) {
        return nas().downloadLog(flag, path, sequenceId);
    }

    // ------------------------------------------------------------ login, users, binding

    /** comID: the phone's id, atID: the cloud's auth code. */
    @Implementation
    protected DMLoginResult nativeLoginDeviceByAuth(String comID, String atID) {
        return nas().loginByAuth(comID, atID);
    }

    @Implementation
    protected int nativeLogout() {
        return nas().logout();
    }

    @Implementation
    protected int nativeListenUserStateChange(String userID) {
        return nas().listenUserState();
    }

    @Implementation
    protected DMBucketInfo[] nativeGetBucketList() {
        return nas().bucketList();
    }

    @Implementation
    protected DMUserInfoResult nativeGetDeviceUsers() {
        return nas().deviceUsers();
    }

    @Implementation
    protected DMUserSpaceInfo[] nativeGetUserSpaceInfos() {
        return nas().userSpaceInfos();
    }

    @Implementation
    protected DMUserSpaceResult nativeGetUserSpaceInfo() {
        return nas().files.userSpace();
    }

    @Implementation
    protected int nativeSetUserSpace(int userId, long size) {
        return nas().setUserSpace(userId, size);
    }

    @Implementation
    protected int nativeClearUser(int userId) {
        return nas().clearUser(userId);
    }

    /** deviceSn: the device ip. */
    @Implementation
    protected DMBindCodeResult nativeGetBindCode(String deviceSn) {
        return nas().bindCode(deviceSn);
    }

    @Implementation
    protected DMSharedBindUrlResult nativeGetSharedBindUrl() {
        return nas().sharedBindUrl();
    }

    @Implementation
    protected int nativeSetDeviceBindFlag(int type, int flag) {
        return nas().setBindFlag(type, flag);
    }

    @Implementation
    protected int nativeGetDeviceBindFlag(int type) {
        return nas().bindFlag(type);
    }

    @Implementation
    protected int nativeInitScanLogin(String commianId, String pwd) {
        return nas().initScanLogin(pwd);
    }

    /** area, commianId: the app's key and secret; pwd: the account server's URL. */
    @Implementation
    protected int nativeInitScanLoginPro(String area, String commianId, String pwd) {
        return nas().initScanLogin(pwd);
    }

    /** appID: the scanned auth URL, accessToken: the code for it. */
    @Implementation
    protected int nativeSendAuthCode(String appID, String accessToken) {
        return nas().sendAuthCode(appID, accessToken);
    }

    /** sig: the scanned auth URL; then nickname, avatar URL and device name. */
    @Implementation
    protected int nativeSendUserInfo(String sig, String userEmailOrPhone, String comID, String code) {
        return nas().sendUserInfo(sig, userEmailOrPhone, comID, code);
    }

    // ------------------------------------------------------------ admin and settings

    /** pwd: the device ip. */
    @Implementation
    protected int nativeGetAdminPasswordState(String pwd) {
        return nas().adminPasswordState();
    }

    @Implementation
    protected int nativeLoginAdmin(String pwd) {
        return nas().loginAdmin(pwd);
    }

    /** oldPwd: the device ip; this sets the first password (or replaces the factory one). */
    @Implementation
    protected int nativeSetAdminPassword(String newPwd, String oldPwd) {
        return nas().setAdminPassword(newPwd);
    }

    @Implementation
    protected int nativeModifyAdminPassword(String newPwd, String oldPwd) {
        return nas().modifyAdminPassword(newPwd, oldPwd);
    }

    @Implementation
    protected DMDeviceNickNameResult nativeGetDeviceNickName() {
        return nas().nickName();
    }

    @Implementation
    protected int nativeSetDeviceNickName(String name) {
        return nas().setNickName(name);
    }

    @Implementation
    protected long nativeGetDeviceSleepTime() {
        return nas().sleepTime();
    }

    @Implementation
    protected int nativeSetDeviceSleepTime(long time) {
        return nas().setSleepTime(time);
    }

    @Implementation
    protected DMTimezoneResult nativeGetTimeZoneDataList() {
        return nas().timezones();
    }

    @Implementation
    protected DMStringResult nativeGetTimeZone() {
        return nas().timezone();
    }

    @Implementation
    protected int nativeSetTimeZone(String timezone) {
        return nas().setTimezone(timezone);
    }

    @Implementation
    protected int nativeGetSambaStatus() {
        return nas().flag("samba");
    }

    @Implementation
    protected int nativeSetSambaStatus(int on) {
        return nas().setFlag("samba", on);
    }

    @Implementation
    protected int nativeGetSelfStartStatus() {
        return nas().flag("selfStart");
    }

    @Implementation
    protected int nativeSetSelfStartStatus(int status) {
        return nas().setFlag("selfStart", status);
    }

    @Implementation
    protected int nativeGetSpaceLimitStatus() {
        return nas().flag("spaceLimit");
    }

    @Implementation
    protected int nativeSetSpaceLimitStatus(int status) {
        return nas().setFlag("spaceLimit", status);
    }

    @Implementation
    protected int nativeGetFaceEnable() {
        return nas().flag("face");
    }

    @Implementation
    protected int nativeSetFaceEnable(int enable) {
        return nas().setFlag("face", enable);
    }

    @Implementation
    protected DMBooleanResult nativeGetTimerSwitchState() {
        return nas().timerSwitchState();
    }

    @Implementation
    protected int nativeSetTimerSwitchState(int state) {
        return nas().setFlag("timer", state);
    }

    @Implementation
    protected DMTimerSwitchInfoResult nativeGetTimerSwitchInfo(int type) {
        return nas().timerInfo(type);
    }

    @Implementation
    protected int nativeSetTimerSwitchInfo(int type, DMTimerSwitchInfo timerSwitchInfo) {
        return nas().setTimerInfo(type, timerSwitchInfo);
    }

    @Implementation
    protected DMDefaultSpaceLimitInfoResult nativeGetSpaceLimitInfo() {
        return nas().spaceLimitInfo();
    }

    @Implementation
    protected int nativeSetSpaceLimitInfo(DMDefaultSpaceLimitInfo limitInfo) {
        return nas().setSpaceLimitInfo(limitInfo);
    }

    @Implementation
    protected DMUsbBackupInfoResult nativeGetUsbBackupSettings() {
        return nas().usbBackupSettings();
    }

    @Implementation
    protected int nativeSetUsbBackupSettings(DMUsbBackupInfo usbBackupInfo) {
        return nas().setUsbBackupSettings(usbBackupInfo);
    }

    // ------------------------------------------------------------ files

    /** sortKey: offset, mask: count (0: all), sort: DMSortType ordinal. */
    @Implementation
    protected DMFilePageResult nativeGetFileList(DMFile dir, int sortKey, int mask, int sort) {
        return nas().files.fileList(dir, sortKey, mask, sort);
    }

    @Implementation
    protected int nativeHasFileList(DMFile dir, int sortKey, int mask, int sort) {
        return nas().checkCache(0);
    }

    /** filterNum: sort, sort: offset, order: count. */
    @Implementation
    protected DMFilePageResult nativeGetFilteredDirListByMultiType(Integer[] filterArr, int filterNum, int sort, int order) {
        return nas().files.typeList(filterArr, filterNum, sort, order);
    }

    @Implementation
    protected int nativeHasFileMutilTypeListPro(Integer[] filterArr, int filterNum, int sort, int order) {
        return nas().checkCache(0);
    }

    /** filterNum: sort, sort: offset, year: count, month: year * 100 + month. */
    @Implementation
    protected DMFilePageResult nativeGetFileMutilTypeListByDate(Integer[] filterArr, int filterNum, int sort, int year, int month) {
        return nas().files.dateTypeList(filterArr, filterNum, sort, year, month);
    }

    @Implementation
    protected int nativeHasFileMutilTypeListByDate(Integer[] filterArr, int filterNum, int sort, int year, int month) {
        return nas().checkCache(0);
    }

    /** type: offset, sort: count, order: sort. */
    @Implementation
    protected DMAlbumPageResult nativeGetAlbumPage(int type, int sort, int order) {
        return nas().files.albums(type, sort, order);
    }

    @Implementation
    protected int nativeHasDirTypeList(int recordType, int sort, int order) {
        return nas().checkCache(0);
    }

    /** sort: offset, order: count, pageSize: sort. */
    @Implementation
    protected DMFilePageResult nativeGetFileListInDirByType(int type, DMFile dir, int sort, int order, int pageSize) {
        return nas().files.dirTypeList(type, dir, sort, order, pageSize);
    }

    @Implementation
    protected int nativeHasFileTypeListByPath(int recordType, DMFile dir, int sort, int order, int pageSize) {
        return nas().checkCache(0);
    }

    @Implementation
    protected DateInfo[] nativeGetFileDateList() {
        return nas().files.dates(false);
    }

    @Implementation
    protected DateInfo[] nativeGetFileYearList() {
        return nas().files.dates(true);
    }

    @Implementation
    protected int nativeHasDateFileList() {
        return nas().checkCache(0);
    }

    /** data, latitude: first corner (latitude, longitude); longitude, gps: second corner. */
    @Implementation
    protected int nativeGetFileListByGPS(int cookie, double data, double latitude, double longitude, double gps) {
        return nas().files.gpsList(cookie, data, latitude, longitude, gps);
    }

    @Implementation
    protected String nativeGetFileUri(String path, long id) {
        return nas().files.fileUri(path, id);
    }

    @Implementation
    protected int nativeIsExisted(DMFile file) {
        return nas().files.isExisted(file);
    }

    @Implementation
    protected int nativeCreateDir(DMFile dest) {
        return nas().files.createDir(dest);
    }

    @Implementation
    protected int nativeRename(DMFile src, DMFile dest) {
        return nas().files.rename(src, dest);
    }

    @Implementation
    protected int nativeMultiDeleteWithCB(DMFile[] dmFiles, int cookie) {
        return nas().files.delete(dmFiles, cookie);
    }

    /** opt: the request's uid. */
    @Implementation
    protected int nativeCopy(DMFile[] srcs, DMFile dest, int opt) {
        return nas().files.copy(srcs, dest, opt, false);
    }

    @Implementation
    protected int nativeMove(DMFile[] srcs, DMFile dest, int opt) {
        return nas().files.copy(srcs, dest, opt, true);
    }

    @Implementation
    protected int nativeUpload(String localPath, DMFile dest, int opt) {
        return nas().files.upload(localPath, dest, opt);
    }

    /** localPath: MD5 and size of the phone file, offset: its size, size: its date. */
    @Implementation
    protected int nativeRelaxUpload(String localPath, long offset, long size, DMFile dest) {
        return nas().files.relaxUpload(localPath, offset, size, dest);
    }

    /** overflag: the request's uid. */
    @Implementation
    protected int nativeTagUpload(String srcPath, String[] tags, DMFile target, int overflag) {
        return nas().files.tagUpload(srcPath, tags, target, overflag);
    }

    @Implementation
    protected int nativeDownload(DMFile target, String dest, int opt) {
        return nas().files.download(target, dest, opt);
    }

    /** opId: DMTaskType ordinal, type: the request's uid. */
    @Implementation
    protected int nativeCancelFileTask(int opId, int type) {
        return nas().cancel(opId, type);
    }

    /** keywords, num: DMSearchType ordinal, cursorId: sort, orderFlag: the request's uid. */
    @Implementation
    protected int nativeMultiSearch(String[] keywords, int num, int cursorId, int orderFlag) {
        return nas().files.search(keywords, num, cursorId, orderFlag);
    }

    @Implementation
    protected DMFileAttrInfoResult nativeGetFileAttr(DMFile file) {
        return nas().files.attributes(file);
    }

    @Implementation
    protected int nativeSetFileTag(DMFile file, String[] tags) {
        return nas().files.setTags(file, tags);
    }

    @Implementation
    protected int nativeAddTagToFiles(DMFile[] files, String[] tags) {
        return nas().files.addTags(files, tags);
    }

    /** id: the bucket. */
    @Implementation
    protected byte[] nativeGetImageCover(String path, int id) {
        return nas().files.imageCover(path, id);
    }

    /** bucket: the file's id, userID: its phone folder, timezone: its phone path, userType: the request's uid. */
    @Implementation
    protected DMBackupResult nativeBackup(String bucket, String userID, String timezone, int userType) {
        return nas().files.backup(bucket, userID, timezone, userType);
    }

    @Implementation
    protected DMBackupFilesResult nativefilterBackupFiles(String[] files) {
        return nas().files.filterBackup(files);
    }

    // ------------------------------------------------------------ recycle bin

    /** cursorId: offset. */
    @Implementation
    protected DMRecycleBinPageResult nativeGetRecycleBinFilePage(int cursorId, int count) {
        return nas().files.recyclePage(cursorId, count);
    }

    @Implementation
    protected int nativeHasRecycleFileList(int recycleBinType, int recycleBinStatus) {
        return nas().checkCache(0);
    }

    @Implementation
    protected int nativeRestoreRecycleBinFiles(DMRecycleBinFile[] recycleBinFiles, int cookie) {
        return nas().files.restore(recycleBinFiles);
    }

    @Implementation
    protected int nativeDeleteRecycleBinFiles(DMRecycleBinFile[] recycleBinFiles, int cookie) {
        return nas().files.deleteForever(recycleBinFiles);
    }

    /** devType 0: the bin of every disk. */
    @Implementation
    protected int nativeClearRecycleBin(int devType) {
        return nas().files.clearRecycle();
    }

    // ------------------------------------------------------------ hidden space

    @Implementation
    protected DMBooleanResult nativeGetHideSpaceEnable() {
        return nas().files.hideEnabled();
    }

    @Implementation
    protected int nativeSetHideSpaceEnable() {
        return nas().files.enableHide();
    }

    @Implementation
    protected DMBooleanResult nativeHideSpaceGetPwdState() {
        return nas().files.hidePasswordSet();
    }

    @Implementation
    protected int nativeHideSpaceSetPassword(String password) {
        return nas().files.setHidePassword(password);
    }

    @Implementation
    protected int nativeHideSpaceResetPassword(String oldPwd, String newPwd) {
        return nas().files.resetHidePassword(oldPwd, newPwd);
    }

    @Implementation
    protected int nativeHideSpaceSendVerifyCode() {
        return nas().files.sendVerifyCode();
    }

    @Implementation
    protected int nativeHideSpaceLogin(String password) {
        return nas().files.hideLogin(password);
    }

    @Implementation
    protected int nativeHideSpaceLogout() {
        return nas().files.hideLogout();
    }

    @Implementation
    protected DMFilePageResult nativeGetHideSpaceFilePage(DMFile dir, int sortKey, int mask, int sort) {
        return nas().files.hideSpaceFileList(dir, sortKey, mask, sort);
    }

    @Implementation
    protected int nativeHasHideSpaceFileList(DMFile dir, int sortKey, int mask, int sort) {
        return nas().checkCache(0);
    }

    @Implementation
    protected DMHideSpaceInfo nativeGetHideSpaceBucketInfo() {
        return nas().files.hideBucketInfo();
    }

    // ------------------------------------------------------------ recent records

    /** sort: offset, order: count, pageSize: files shown per record. */
    @Implementation
    protected DMFileRecordPage nativeGetFileRecordPage(int sort, int order, int pageSize) {
        return nas().sharing.recordPage(sort, order, pageSize);
    }

    @Implementation
    protected int nativeHasFileRecordsList(int recordType, int sort, int order) {
        return nas().checkCache(1);
    }

    /** recordType: offset, sort: count, order: the record's id. */
    @Implementation
    protected DMFilePage nativeGetAggregationPage(int recordType, int sort, int order) {
        return nas().sharing.aggregationPage(recordType, sort, order);
    }

    @Implementation
    protected int nativeHasFileAggregationList(int recordType, int sort, int order) {
        return nas().checkCache(1);
    }

    /** recordType: the record's id, recordId: its user, recordStatus: its bucket. */
    @Implementation
    protected int nativeHideFileRecord(int recordType, int recordId, int recordStatus) {
        return nas().sharing.hideRecord(recordType, recordId, recordStatus);
    }

    // ------------------------------------------------------------ share links and groups

    /** opt: 1 with a password, second: seconds it lives (0: for ever). */
    @Implementation
    protected DMShareInfoResult nativeCreateShare(DMFile[] fileInfos, int opt, long second) {
        return nas().sharing.createShare(fileInfos, opt, second, null, null);
    }

    /** permissionFlag: a path, permissionCode: the title. */
    @Implementation
    protected DMShareInfoResult nativeCreateSharePro(DMFile[] fileInfos, int opt, long second, String permissionFlag, String permissionCode) {
        return nas().sharing.createShare(fileInfos, opt, second, permissionFlag, permissionCode);
    }

    /** sort: offset, order: count. */
    @Implementation
    protected DMSharePageResult nativeGetShareFilePage(int sort, int order) {
        return nas().sharing.sharePage(sort, order);
    }

    /** url: the share's id, uuid: its URL. */
    @Implementation
    protected int nativeCancelShare(long url, String uuid) {
        return nas().sharing.cancelShare(url, uuid);
    }

    @Implementation
    protected DMShareGroupInfo[] nativeGetShareGroupList() {
        return nas().sharing.groupList();
    }

    @Implementation
    protected DMShareGroupInfo nativeGetShareGroupdetail(int groupId) {
        return nas().sharing.groupDetail(groupId);
    }

    @Implementation
    protected int nativeGetShareGroupNewNum() {
        return nas().sharing.groupNewNum();
    }

    @Implementation
    protected int nativeCreateShareGroup(String groupName, DMMemInfo[] memInfos) {
        return nas().sharing.createGroup(groupName, memInfos);
    }

    @Implementation
    protected int nativeAddShareGroupMember(int groupId, DMMemInfo[] memInfos) {
        return nas().sharing.addMembers(groupId, memInfos);
    }

    @Implementation
    protected int nativeDelShareGroupMember(int groupId, int uid) {
        return nas().sharing.removeMember(groupId, uid);
    }

    @Implementation
    protected int nativeChangeShareGroupAuthority(int groupId, int uid, int accessType) {
        return nas().sharing.setAuthority(groupId, uid, accessType);
    }

    @Implementation
    protected int nativeModifyShareGroupname(int groupId, String name) {
        return nas().sharing.renameGroup(groupId, name);
    }

    @Implementation
    protected int nativeModifyShareGroupStatus(int groupId, int status) {
        return nas().sharing.setGroupStatus(groupId, status);
    }

    @Implementation
    protected int nativeCancelShareGroup(int groupId) {
        return nas().sharing.cancelGroup(groupId);
    }

    @Implementation
    protected DMUserInfoResult nativeGetNonShareGroupMemberList(int groupId) {
        return nas().sharing.nonMembers(groupId);
    }

    // ------------------------------------------------------------ face groups

    /** cursorId: offset. */
    @Implementation
    protected DMFaceGroupPageResult nativeGetFaceGroupPage(int cursorId, int count) {
        return nas().sharing.faceGroups(cursorId, count);
    }

    @Implementation
    protected DMFaceImagePageResult nativeGetFaceImagePage(String groupId, int cursorId, int count) {
        return nas().sharing.faceImages(groupId, cursorId, count);
    }

    @Implementation
    protected DMFaceImagePageResult nativeGetFaceCandidateImagePage(int cursorId, int count) {
        return nas().sharing.faceCandidates(cursorId, count);
    }

    /** images: picture paths. */
    @Implementation
    protected int nativeAddGroupImage(String groupId, String[] images) {
        return nas().sharing.addFaceImages(groupId, images);
    }

    @Implementation
    protected int nativeDeleteGroupImage(String groupId, String[] images) {
        return nas().sharing.deleteFaceImages(groupId, images);
    }

    @Implementation
    protected int nativeSetGroupName(String groudId, String groupName) {
        return nas().sharing.setFaceGroupName(groudId, groupName);
    }

    /** deviceIDs: face group ids. */
    @Implementation
    protected int nativeUnionGroup(String[] deviceIDs) {
        return nas().sharing.unionFaceGroups(deviceIDs);
    }

    /** cookie: the picture's bucket. */
    @Implementation
    protected FaceRect[] nativeGetFaceRectList(int cookie, String imagePath) {
        return nas().sharing.faceRects(cookie, imagePath);
    }

    // ------------------------------------------------------------ USB

    @Implementation
    protected DMFile[] nativeGetUsbInfoList() {
        return nas().usb.infoList();
    }

    @Implementation
    protected int nativeGetUsbMountNum() {
        return nas().usb.mountNum();
    }

    @Implementation
    protected int nativeUmountUsb(String path) {
        return nas().usb.umount(path);
    }

    /** copyType 1: to the USB disk, 2: from it. */
    @Implementation
    protected int nativeStartUsbTask(DMFile[] srcFiles, DMFile destDir, int copyType) {
        return nas().usb.startTask(srcFiles, destDir, copyType);
    }

    @Implementation
    protected int nativeStopUsbTask(int opId, int type) {
        return nas().usb.stopTask(opId, type);
    }

    @Implementation
    protected USBTaskInfo[] nativeGetUsbTaskList(String path) {
        return nas().usb.taskList(path);
    }

    @Implementation
    protected USBTaskInfo nativeGetUsbTaskInfo(int taskId) {
        return nas().usb.taskInfo(taskId);
    }

    @Implementation
    protected int nativeGetUsbTaskIngNum(String path) {
        return nas().usb.taskCount(path);
    }

    @Implementation
    protected int nativeGetUsbTaskNum(String path) {
        return nas().usb.taskCount(path);
    }

    @Implementation
    protected int nativeCancelUsbBackup() {
        return nas().usb.cancelBackup();
    }
}
