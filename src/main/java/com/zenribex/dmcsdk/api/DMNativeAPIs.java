/*
 * Loads the DMCSdk library and declares the Java entry points into it. It also turns reports
 * passed to its private callback methods into listener calls on the Android main thread. One
 * lazily created instance keeps the registries: requests keyed by uid, device-list and PTP-backup
 * listeners keyed by cookies from one shared counter, and single slots for error, user-state,
 * firmware-upgrade and recycle-bin listeners. Each callback posts a Runnable to a main-looper
 * Handler, so registry lookups and listener calls happen there rather than on the reporting
 * thread. Search and GPS results are batched before delivery, and cache progress is debounced into
 * bus events. Callers register with addListen or an attach method before starting work, and drop
 * the entry with removeListen afterwards.
 */
package com.zenribex.dmcsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMAlbumPageResult;
import com.zenribex.dmcsdk.model.DMBackup;
import com.zenribex.dmcsdk.model.DMBackupAsync;
import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMBackupResult;
import com.zenribex.dmcsdk.model.DMBindCodeResult;
import com.zenribex.dmcsdk.model.DMBooleanResult;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMCopyAsync;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfoResult;
import com.zenribex.dmcsdk.model.DMDelete;
import com.zenribex.dmcsdk.model.DMDeleteAsync;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceInfoResult;
import com.zenribex.dmcsdk.model.DMDeviceNickNameResult;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoListResult;
import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMDownloadAsync;
import com.zenribex.dmcsdk.model.DMFaceGroupPageResult;
import com.zenribex.dmcsdk.model.DMFaceImagePageResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMFileWithGps;
import com.zenribex.dmcsdk.model.DMFileWithTag;
import com.zenribex.dmcsdk.model.DMFwVersionResult;
import com.zenribex.dmcsdk.model.DMGpsTask;
import com.zenribex.dmcsdk.model.DMGpsTaskAsync;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DMLoginResult;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.dmcsdk.model.DMOtaInfoResult;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.dmcsdk.model.DMRecycleBinPageResult;
import com.zenribex.dmcsdk.model.DMRequestInfoResult;
import com.zenribex.dmcsdk.model.DMSearch;
import com.zenribex.dmcsdk.model.DMSearchAsync;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareInfoResult;
import com.zenribex.dmcsdk.model.DMSharePageResult;
import com.zenribex.dmcsdk.model.DMSharedBindUrlResult;
import com.zenribex.dmcsdk.model.DMStringResult;
import com.zenribex.dmcsdk.model.ZenriBexInfoResult;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfoResult;
import com.zenribex.dmcsdk.model.DMTimezoneResult;
import com.zenribex.dmcsdk.model.DMTutkInfoResult;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.dmcsdk.model.DMUploadAsync;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.dmcsdk.model.DMUsbBackupInfoResult;
import com.zenribex.dmcsdk.model.DMUserInfoResult;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.dmcsdk.model.DMUserSpaceResult;
import com.zenribex.dmcsdk.model.DateInfo;
import com.zenribex.dmcsdk.model.FaceRect;
import com.zenribex.dmcsdk.model.Request;
import com.zenribex.dmcsdk.model.USBTaskInfo;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.event.BusProvider;

public class DMNativeAPIs {
    static {
        // The load runs once, when the class is initialised and before any instance exists. Every
        // native method below therefore has its library bound before it can be called.
        try {
            System.loadLibrary("DMCSdk");
        } catch (UnsatisfiedLinkError ule) {
            // The stack trace is printed before the process exits, so the log still shows why
            // loading failed.
            ule.printStackTrace();
            System.exit(1); // terminate if not able to find the lib
        } catch (SecurityException se) {
            se.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Each native method is matched by JNI naming to a function in the loaded library. Renaming
     * this class, its package or a native method breaks that match, and the call then fails with
     * UnsatisfiedLinkError.
     */
    public native DMTimezoneResult nativeGetTimeZoneDataList();//获取时区

    public native DMStringResult nativeGetTimeZone();

    public native int nativeSetTimeZone(String timezone);

    public native long nativeGetDeviceSleepTime();

    public native DMStringResult nativeGetSmartInfo();

    public native int nativeSetGateway(String ip);

    public native int nativeStopService();//停止无线服务

    public native int nativeStartService(String ssid, String pwd);//开启无线服务

    public native int nativeRootDevice(); //root

    public native int nativeSetDeviceBindFlag(int type, int flag);//设置绑定

    public native ZenriBexInfoResult nativeGetSysInfo();

    public native DMDeviceInfoResult nativeGetDeviceInfo();

    /**
     * Returns an array built by the library. How it reports no devices, as an empty array or as
     * null, is set there and not in Java.
     */
    public native DMDevice[] nativeGetDevices();

    public native int nativeIsSupportModule(int module);

    public native int nativeDeviceExec(String cmd, int param, int flag);

    public native DMClientRecvInfo nativeProDeviceExec(String cmd, int param, int flag);

    public native int nativeLoginAdmin(String pwd);

    public native int nativeGetAdminPasswordState(String pwd);

    public native int nativeInitScanLogin(String commianId, String pwd);

    public native int nativeInitScanLoginPro(String area, String commianId, String pwd);

    public native int nativeCancelUsbBackup(); //取消备份

    public native int nativeSetAdminPassword(String newPwd, String oldPwd);//修改管理员密码

    public native int nativeModifyAdminPassword(String newPwd, String oldPwd);

    public native int nativeClearUser(int userId);

    public native int nativeSetUserSpace(int userId, long size);

    public native DMUserInfoResult nativeGetDeviceUsers();

    public native int nativeRegisterDevice(String uuid, String antID);

    public native int nativeCreateShareGroup(String groupName, DMMemInfo[] memInfos);

    public native DMShareInfoResult nativeCreateShare(DMFile[] fileInfos, int opt, long second);

    public native DMShareInfoResult nativeCreateSharePro(DMFile[] fileInfos, int opt, long second, String permissionFlag, String permissionCode);

    public native int nativeCancelShare(long url, String uuid);

    public native DMShareGroupInfo[] nativeGetShareGroupList();

    public native DMShareGroupInfo nativeGetShareGroupdetail(int groupId);

    public native int nativeGetShareGroupNewNum();

    public native int nativeCancelShareGroup(int groupId);

    public native int nativeAddShareGroupMember(int groupId, DMMemInfo[] memInfos);

    public native int nativeDelShareGroupMember(int groupId, int uid);

    public native int nativeUnionGroup(String[] deviceIDs);

    public native int nativeModifyShareGroupname(int groupId, String name);

    public native int nativeModifyShareGroupStatus(int groupId, int status);

    public native int nativeChangeShareGroupAuthority(int groupId, int uid, int accessType);

    public native USBTaskInfo[] nativeGetUsbTaskList(String path);

    public native DMUserInfoResult nativeGetNonShareGroupMemberList(int groupId);

    public native DMDeviceStatusInfo nativeGetDeviceStatusInfo(String uid);

    public native int nativeHideFileRecord(int recordType, int recordId, int recordStatus);

    public native DMFilePage nativeGetAggregationPage(int recordType, int sort, int order);

    public native DMFile[] nativeGetUsbInfoList();

    public native int nativeGetUsbMountNum();

    public native USBTaskInfo nativeGetUsbTaskInfo(int taskId);

    public native int nativeGetUsbTaskIngNum(String path);

    public native int nativeGetUsbTaskNum(String path);

    public native int nativeUmountUsb(String path);

    public native int nativeStartUsbTask(DMFile[] srcFiles, DMFile destDir, int copyType);

    public native int nativeStopUsbTask(int opId, int type);

    public native DateInfo[] nativeGetFileDateList();

    public native DateInfo[] nativeGetFileYearList();

    public native int nativeHasDateFileList();

    public native int nativeHasFileList(DMFile dir, int sortKey, int mask, int sort);

    public native DMFilePageResult nativeGetFileList(DMFile dir, int sortKey, int mask, int sort);

    public native DMFilePageResult nativeGetFileMutilTypeListByDate(Integer[] filterArr, int filterNum, int sort, int year, int month);

    public native int nativeHasFileMutilTypeListByDate(Integer[] filterArr, int filterNum, int sort, int year, int month);

    public native int nativeHasFileAggregationList(int recordType, int sort, int order);

    public native int nativeHasFileRecordsList(int recordType, int sort, int order);

    public native int nativeHasFileTypeListByPath(int recordType, DMFile dir, int sort, int order, int pageSize);

    public native int nativeHasDirTypeList(int recordType, int sort, int order);

    public native int nativeHasFileMutilTypeListPro(Integer[] filterArr, int filterNum, int sort, int order);

    /**
     * The cookie here ties the call to a GpsTask registered through addListen. onLocationCallBack
     * only forwards results whose cookie is in mTaskpMap.
     */
    public native int nativeGetFileListByGPS(int cookie, double data, double latitude, double longitude, double gps);

    public native int nativeGetFaceEnable();

    public native int nativeSetFaceEnable(int enable);

    public native DMAlbumPageResult nativeGetAlbumPage(int type, int sort, int order);

    public native DMFilePageResult nativeGetFilteredDirListByMultiType(Integer[] filterArr, int filterNum, int sort, int order);

    public native DMFilePageResult nativeGetFileListInDirByType(int type, DMFile dir, int sort, int order, int pageSize);

    /**
     * cursorId acts as the cookie that onMultiSeachCallBack later looks up in mTaskpMap. The
     * DMSearch or DMSearchAsync request must be added under that uid before results arrive, or
     * they are dropped.
     */
    public native int nativeMultiSearch(String[] keywords, int num, int cursorId, int orderFlag);

    public native int nativeCopy(DMFile[] srcs, DMFile dest, int opt);

    public native int nativeMove(DMFile[] srcs, DMFile dest, int opt);

    public native int nativeRename(DMFile src, DMFile dest);

    public native int nativeRelaxUpload(String localPath, long offset, long size, DMFile dest);

    /**
     * Progress for this transfer reaches the DMDownload or DMDownloadAsync that is registered in
     * mTaskpMap under the same uid. It arrives through onProgressCallBack with taskType 0.
     */
    public native int nativeDownload(DMFile target, String dest, int opt);

    /**
     * Upload progress is routed through onProgressCallBack with taskType 1, which looks up
     * DMUpload, DMUploadAsync, DMBackup and DMBackupAsync requests by uid.
     */
    public native int nativeUpload(String localPath, DMFile dest, int opt);

    public native int nativeIsExisted(DMFile file);

    public native int nativeLogout();

    public native int nativeSetDeviceSleepTime(long time);

    public native int nativeDeleteGroupImage(String groupId, String[] images);

    public native int nativeSetGroupName(String groudId, String groupName);

    public native int nativeAddGroupImage(String groupId, String[] images);

    public native DMUserSpaceResult nativeGetUserSpaceInfo();

    public native DMUserSpaceInfo[] nativeGetUserSpaceInfos();

    public native DMSharePageResult nativeGetShareFilePage(int sort, int order);

    /**
     * Called through setUpgradeFw, which stores the upgrade listener first, so that taskType 4
     * progress finds it.
     */
    public native int nativeUpgradeFw(String deviceIP);

    public native int nativeListenOtaState(String deviceIP);

    public native DMOtaInfoResult nativeCheckNewFw(String deviceID, String ota);

    public native DMRequestInfoResult nativeGetRequestInfo(String gid);

    public native String nativeGetFileUri(String path, long id);

    public native int nativeCreateDir(DMFile dest);

    public native int nativeCancelFileTask(int opId, int type);

    public native int nativeGetSelfStartStatus();

    public native int nativeSetSelfStartStatus(int status);

    /**
     * Called through listenUserStateChange(String, listener), which stores the listener before
     * this call is made.
     */
    public native int nativeListenUserStateChange(String userID);

    public native DMDeviceNickNameResult nativeGetDeviceNickName();

    public native int nativeSetDeviceNickName(String name);

    public native int nativeGetDeviceBindFlag(int type);

    public native DMLoginResult nativeLoginDeviceByAuth(String comID, String atID);

    public native int nativeSendAuthCode(String appID, String accessToken);

    public native int nativeSendUserInfo(String sig, String userEmailOrPhone, String comID, String code);

    public native DMBindCodeResult nativeGetBindCode(String deviceSn);

    public native DMSharedBindUrlResult nativeGetSharedBindUrl();

    public native DMTutkInfoResult natvieGetTutukInfo();

    public native int nativeGetSambaStatus();//获取SAMBA

    public native int nativeSetSambaStatus(int on);//设置SAMBA

    public native int nativeDownloadLog(int flag, String path, int sequenceId);

    public native byte[] nativeGetImageCover(String path, int id);

    public native DMFwVersionResult nativeGetFWVersion();

    public native DMFileAttrInfoResult nativeGetFileAttr(DMFile file);

    public native int nativeSetFileTag(DMFile file, String[] tags);

    public native int nativeAddTagToFiles(DMFile[] files, String[] tags);

    public native int nativeTagUpload(String srcPath, String[] tags, DMFile target, int overflag);

    public native DMBucketInfo[] nativeGetBucketList();

    public native int nativeClearRecycleBin(int devType);

    public native int nativeSetSpaceLimitStatus(int status);

    public native int nativeGetSpaceLimitStatus();

    public native int nativeSetSpaceLimitInfo(DMDefaultSpaceLimitInfo limitInfo);

    public native DMDefaultSpaceLimitInfoResult nativeGetSpaceLimitInfo();

    public native DMTimerSwitchInfoResult nativeGetTimerSwitchInfo(int type);

    public native int nativeSetTimerSwitchInfo(int type, DMTimerSwitchInfo timerSwitchInfo);

    public native DMBooleanResult nativeGetTimerSwitchState();

    public native int nativeSetTimerSwitchState(int state);

    public native DMBackupFilesResult nativefilterBackupFiles(String[] files);

    public native DMBackupResult nativeBackup(String bucket, String userID, String timezone, int userType);

    public native DMDiskStatusInfoListResult nativeGetDiskStatusInfos();//获取存储信息

    public native int nativeSetUsbBackupSettings(DMUsbBackupInfo usbBackupInfo);//设置USB备份信息

    public native DMUsbBackupInfoResult nativeGetUsbBackupSettings();//获取USB备份信息

    public native DMFileRecordPage nativeGetFileRecordPage(int sort, int order, int pageSize);

    public native DMBooleanResult nativeGetHideSpaceEnable();

    public native DMBooleanResult nativeHideSpaceGetPwdState();//获取是否设置密码

    public native int nativeHideSpaceSetPassword(String password);//设置私密空间密码

    public native int nativeHideSpaceSendVerifyCode();//发送验证码

    public native int nativeHideSpaceResetPassword(String oldPwd, String newPwd);//重置私密空间

    public native int nativeSetHideSpaceEnable();//使能私密空间

    public native int nativeHideSpaceLogin(String password);//登录私密空间

    public native int nativeHideSpaceLogout();//注销私密空间

    public native DMFilePageResult nativeGetHideSpaceFilePage(DMFile dir, int sortKey, int mask, int sort);//获取私密空间列表

    public native int nativeHasHideSpaceFileList(DMFile dir, int sortKey, int mask, int sort);//判断私密空间是否有数据

    public native DMHideSpaceInfo nativeGetHideSpaceBucketInfo();//获取私密空间桶信息

    //面部功能
    public native DMFaceGroupPageResult nativeGetFaceGroupPage(int cursorId, int count);

    public native DMFaceImagePageResult nativeGetFaceImagePage(String groupId, int cursorId, int count);

    public native FaceRect[] nativeGetFaceRectList(int cookie, String imagePath);

    public native DMFaceImagePageResult nativeGetFaceCandidateImagePage(int cursorId, int count);

    //回收站功能
    public native int nativeHasRecycleFileList(int recycleBinType, int recycleBinStatus);

    public native DMRecycleBinPageResult nativeGetRecycleBinFilePage(int cursorId, int count);

    /**
     * Deletion progress here is not routed by cookie. With taskType 6, onProgressCallBack sends it
     * to the single recycleBinListener.
     */
    public native int nativeDeleteRecycleBinFiles(DMRecycleBinFile[] recycleBinFiles, int cookie);

    public native int nativeRestoreRecycleBinFiles(DMRecycleBinFile[] recycleBinFiles, int cookie);

    /**
     * The cookie should match a DMDelete or DMDeleteAsync in mTaskpMap. onNewProgressCallBack
     * forwards progress only to such a request.
     */
    public native int nativeMultiDeleteWithCB(DMFile[] dmFiles, int cookie);//删除文件（多选）

    /**
     * One counter is shared by attachDeviceListListener and attachPTPBackupListener, so their
     * cookies never repeat across the two maps. If a device listener is attached first and a PTP
     * listener second, they get cookies 1 and 2, and the next attach of either kind gets 3.
     */
    private static int mInitCookie = 1;//cookie生成器静态变量

    /**
     * Single slot: each call to listenUserStateChange replaces the previous listener, and
     * listenUserStateChange(String) delivers every report to whichever listener is current.
     */
    private IDeviceUser.DMUserStateListener userStateListener;
    private IRecycleBin.RecycleBinProgressListener recycleBinListener;
    private DMCSDK.DMErrorListener errorListener;
    /**
     * Shared by listenOtaState and setUpgradeFw; the later of the two calls decides which listener
     * gets taskType 4 progress.
     */
    private IFWOTAService.UpgradeListener fwUpgradeListener;
    /**
     * Null until the first attachDeviceListListener call. This is why onDeviceListChangeCallBack
     * and removeListen check it before use.
     */
    private Map<Integer, DMDeviceListChangeListener> mDevicesListenerMap;
    /**
     * Null until the first attachPTPBackupListener call, so onPTPBackupProgressChange does nothing
     * before then.
     */
    private Map<Integer, IDeviceUser.DMPTPBackupListener> mPTPListenerMap;
    private static DMNativeAPIs mInstance;
    /**
     * Bound to the main looper in the constructor. All callbacks post their work here, and the
     * delayed cache messages 256 and 512 are queued here as well.
     */
    private Handler mHandler;

    /**
     * Double-checked creation: the unsynchronised null test skips the lock once the instance
     * exists. The second test inside the lock stops two threads that both saw null from creating
     * two instances.
     */
    public static DMNativeAPIs getInstance() {
        if (mInstance == null) {
            synchronized (DMNativeAPIs.class) {
                if (mInstance == null) {
                    mInstance = new DMNativeAPIs();
                }
            }
        }

        return mInstance;
    }

    private DMNativeAPIs() {
        // The Handler turns the delayed messages queued by onCacheCallBack into bus events. Code
        // 256 becomes CacheCallBackEvent(0, 1) and 512 becomes CacheCallBackEvent(1, 1), both
        // posted on the main thread. Other codes fall through with no effect.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 256) {
                    BusProvider.getBus().post(new CacheCallBackEvent(0, 1));
                } else if (msg.what == 512) {
                    BusProvider.getBus().post(new CacheCallBackEvent(1, 1));
                }
            }
        };
    }


    /**
     * Forwards an error code to the attached error listener; nothing happens if none is attached,
     * so codes reported before attachErrorListener are lost.
     */
    private void listenErrorCode(int errCode) {
        if (errorListener != null) {
            errorListener.onGetErrorCode(errCode);
        }
    }

    /**
     * The uid is passed to the current listener as is; no check is made that it matches the uid
     * given to listenUserStateChange.
     */
    private void listenUserStateChange(String uid) {
        if (userStateListener != null) {
            userStateListener.onUserStateChange(uid);
        }

    }

    /**
     * Replaces any earlier listener; passing null turns error forwarding off.
     */
    public void attachErrorListener(DMCSDK.DMErrorListener listener) {
        errorListener = listener;
    }

    private int ret_progress = 0;
    /**
     * Guard for onCacheCallBack. It is cleared on entry and set again on exit, so a report that
     * arrives while one is being handled is skipped, not queued.
     */
    private boolean isDone = true;

    /**
     * Routes progress by taskType: 0 goes to download requests, 1 to upload and backup requests, 2
     * to copy requests and 5 to init tasks, all looked up by uid. Type 4 goes to fwUpgradeListener
     * and 6 to recycleBinListener. Reports with total 0 or less, or any other taskType such as 3,
     * are dropped. The return value is always 0, whether or not a listener was found.
     */
    private int onProgressCallBack(int taskType, int uid, long total, long progress) {
        // The lookup runs later on the main thread. A request removed with removeListen before the
        // Runnable runs gets no further progress, even for a report made earlier.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (taskType == 0 && total > 0) {
                    if (mTaskpMap != null && mTaskpMap.containsKey(uid)) {
                        // The map holds Request values of several classes, so each branch tests
                        // the exact class before casting. A uid whose request is of an unlisted
                        // class gets no callback.
                        if (DMDownload.class.isInstance(mTaskpMap.get(uid))) {
                            DMDownload request = (DMDownload) mTaskpMap.get(uid);
                            if (request != null && request.getDownloadListener() != null) {
                                request.getDownloadListener().onProgressChange(total, progress);
                            }
                        } else if (DMDownloadAsync.class.isInstance(mTaskpMap.get(uid))) {
                            DMDownloadAsync request = (DMDownloadAsync) mTaskpMap.get(uid);
                            if (request != null && request.getDownloadListener() != null) {
                                request.getDownloadListener().onProgressChange(total, progress);
                            }
                        }
                    }
                } else if (taskType == 1 && total > 0) {
                    if (mTaskpMap != null && mTaskpMap.containsKey(uid)) {
                        if (DMUpload.class.isInstance(mTaskpMap.get(uid))) {
                            DMUpload request = (DMUpload) mTaskpMap.get(uid);
                            if (request != null && request.getUploadListener() != null) {
                                request.getUploadListener().onProgressChange(total, progress);
                            }
                        } else if (DMUploadAsync.class.isInstance(mTaskpMap.get(uid))) {
                            DMUploadAsync request = (DMUploadAsync) mTaskpMap.get(uid);
                            if (request != null && request.getUploadListener() != null) {
                                request.getUploadListener().onProgressChange(total, progress);
                            }
                        } else if (DMBackup.class.isInstance(mTaskpMap.get(uid))) {
                            DMBackup request = (DMBackup) mTaskpMap.get(uid);
                            if (request != null && request.getBackupListener() != null) {
                                request.getBackupListener().onProgressChange(total, progress);
                            }
                        } else if (DMBackupAsync.class.isInstance(mTaskpMap.get(uid))) {
                            DMBackupAsync request = (DMBackupAsync) mTaskpMap.get(uid);
                            if (request != null && request.getBackupListener() != null) {
                                request.getBackupListener().onProgressChange(total, progress);
                            }
                        }
                    }
                } else if (taskType == 2 && total > 0) {
                    if (mTaskpMap != null && mTaskpMap.containsKey(uid)) {
                        if (DMCopy.class.isInstance(mTaskpMap.get(uid))) {
                            DMCopy request = (DMCopy) mTaskpMap.get(uid);
                            if (request != null && request.getCopyListener() != null) {
                                request.getCopyListener().onProgressChange(total, progress);
                            }
                        } else if (DMCopyAsync.class.isInstance(mTaskpMap.get(uid))) {
                            DMCopyAsync request = (DMCopyAsync) mTaskpMap.get(uid);
                            if (request != null && request.getCopyListener() != null) {
                                request.getCopyListener().onProgressChange(total, progress);
                            }
                        }
                    }
                } else if (taskType == 4 && total > 0) {
                    // Firmware progress ignores uid and goes to the single upgrade listener, if
                    // one is set.
                    if (fwUpgradeListener != null) {
                        fwUpgradeListener.onProgressChange(total, progress);
                    }
                } else if (taskType == 5 && total > 0) {
                    if (mTaskpMap != null && mTaskpMap.containsKey(uid)) {
                        if (DMInitTask.class.isInstance(mTaskpMap.get(uid))) {
                            DMInitTask request = (DMInitTask) mTaskpMap.get(uid);
                            if (request != null && request.getListener() != null) {
                                request.getListener().onProgressChange(total, progress);
                            }
                        }
                    }
                } else if (taskType == 6 && total > 0) {
                    // Recycle-bin progress also ignores uid; only the listener from
                    // setRecycleBinListener receives it.
                    if (recycleBinListener != null) {
                        recycleBinListener.onProgressChange(total, progress);
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Debounces progress 1 per cache type. Each report cancels the pending message and queues a
     * new one for 1000 ms later. Reports at 0, 400 and 800 ms give one CacheCallBackEvent at about
     * 1800 ms. Progress 2 is posted to the bus at once, on the calling thread. Any other progress
     * value or cache type only logs.
     */
    private void onCacheCallBack(int cacheType, int progress) {
        if (isDone) {
            isDone = false;
            Log.i("onCacheCallBack", cacheType + "--" + progress);
            if (cacheType == 0) {
                if (progress == 1) {
                    mHandler.removeMessages(256);
                    Message message = mHandler.obtainMessage();
                    message.what = 256;
                    mHandler.sendMessageDelayed(message, 1000);
                } else if (progress == 2) {
                    BusProvider.getBus().post(new CacheCallBackEvent(cacheType, progress));
                }
            } else if (cacheType == 1) {
                if (progress == 1) {
                    mHandler.removeMessages(512);
                    Message message = mHandler.obtainMessage();
                    message.what = 512;
                    mHandler.sendMessageDelayed(message, 1000);
                } else if (progress == 2) {
                    BusProvider.getBus().post(new CacheCallBackEvent(cacheType, progress));
                }
            }
            isDone = true;
        }
    }

    /**
     * Holds registered requests keyed by Request.getUid(). Adding a second request with the same
     * uid replaces the first, so only the newer one gets progress or results.
     */
    private Map<Integer, Request> mTaskpMap = new HashMap<Integer, Request>();

    public void addListen(Request request) {
        mTaskpMap.put(request.getUid(), request);
    }

    /**
     * The search buffer is always dropped. After that, at most one registry loses the entry,
     * checked in the order tasks, PTP listeners, device listeners. A uid present in two maps is
     * removed only from the first one that holds it.
     */
    public void removeListen(int uid) {
        searchBuffers.remove(uid);
        if (mTaskpMap != null && mTaskpMap.containsKey(uid)) {
            mTaskpMap.remove(uid);
        } else if (mPTPListenerMap != null && mPTPListenerMap.containsKey(uid)) {
            mPTPListenerMap.remove(uid);
        } else if (mDevicesListenerMap != null && mDevicesListenerMap.containsKey(uid)) {
            mDevicesListenerMap.remove(uid);
        }
    }

    /**
     * One pending list per search cookie, so concurrent searches do not mix results. Entries are
     * removed when a search ends with isEnd 2 or when removeListen is called.
     */
    private Map<Integer, List<DMFileWithTag>> searchBuffers = new HashMap<>();

    /**
     * Creates the buffer on first use, so callers never get null; the created list stays stored
     * until removed.
     */
    private List<DMFileWithTag> searchBufferFor(int cookie) {
        List<DMFileWithTag> buffer = searchBuffers.get(cookie);
        if (buffer == null) {
            buffer = new ArrayList<>();
            searchBuffers.put(cookie, buffer);
        }
        return buffer;
    }

    /**
     * Results are collected across calls in a buffer kept per cookie and handed over in batches.
     * A batch is flushed once it holds 20 or more files. A whole incoming array is appended at once, so a
     * batch can exceed 20: 15 held plus 10 arriving gives one batch of 25. Files still pending
     * only go out when isEnd is 2.
     */
    private void onMultiSeachCallBack(int cookie, int isEnd, DMFileWithTag[] dmFileWithTag) {
        // These prints run on the reporting thread, so the CONTAIN value can differ from what the
        // posted Runnable sees later.
        System.out.println("onMultiSeachCallBack:" + cookie);
        System.out.println("onMultiSeachCallBack CONTAIN:" + mTaskpMap.containsKey(cookie));
        // Buffering and delivery run on the main thread. searchBuffers is therefore changed only
        // from there by this method, though removeListen may be called from any thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTaskpMap != null && mTaskpMap.containsKey(cookie)) {
                    List<DMFileWithTag> searchList = searchBufferFor(cookie);
                    if (DMSearch.class.isInstance(mTaskpMap.get(cookie))) {
                        DMSearch request = (DMSearch) mTaskpMap.get(cookie);
                        if (dmFileWithTag != null && request != null && request.getSearchListener() != null) {
                            // Arrays.asList gives a view over the incoming array, so the type and
                            // location set in the loop change the objects passed in. The same
                            // objects are then added to the buffer.
                            List<DMFileWithTag> list = Arrays.asList(dmFileWithTag);

                            for (DMFile dmFile : list) {
                                // The category is worked out from the file name alone, and every
                                // result is marked as USB-disk located, whatever its path.
                                dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(dmFile.mName);
                                dmFile.mLocation = DMFile.LOCATION_UDISK;
                            }
                            if (searchList.size() < 20) {
                                searchList.addAll(list);
                            }
                            if (searchList.size() >= 20) {
                                // The buffer itself is handed over and then cleared in the same
                                // run. A listener that keeps the list reference without copying it
                                // will see it emptied.
                                request.getSearchListener().onFileSearched(searchList);
                                searchList.clear();
                            }
                        }
                        // isEnd == 2 ends the search. Whatever is left is delivered, even an empty
                        // list, and this search's buffer is dropped.
                        if (isEnd == 2) {
                            if (request != null && request.getSearchListener() != null) {
                                request.getSearchListener().onFileSearched(searchList);
                            }
                            searchList.clear();
                        }
                    } else if (DMSearchAsync.class.isInstance(mTaskpMap.get(cookie))) {
                        DMSearchAsync request = (DMSearchAsync) mTaskpMap.get(cookie);
                        if (dmFileWithTag != null && request != null && request.getSearchListener() != null) {
                            // Same handling as the DMSearch branch above, for the async request
                            // class.
                            List<DMFileWithTag> list = Arrays.asList(dmFileWithTag);
                            for (DMFile dmFile : list) {
                                dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(dmFile.mName);
                                dmFile.mLocation = DMFile.LOCATION_UDISK;
                            }
                            if (searchList.size() < 20) {
                                searchList.addAll(list);
                            }
                            if (searchList.size() >= 20) {
                                request.getSearchListener().onFileSearched(searchList);
                                searchList.clear();
                            }
                        }
                        if (isEnd == 2) {
                            if (request != null && request.getSearchListener() != null) {
                                request.getSearchListener().onFileSearched(searchList);
                            }
                            searchList.clear();
                        }
                    }
                    // The buffer is removed only while the cookie is still registered. If the
                    // request was already removed, removeListen has dropped the buffer already.
                    if (isEnd == 2) {
                        searchBuffers.remove(cookie);
                    }
                }
            }
        });

    }

    /**
     * Handles only DMDelete and DMDeleteAsync requests, looked up by cookie on the main thread.
     * Reports with total 0 or less are ignored, and the return value is always 0.
     */
    private int onNewProgressCallBack(int type, int cookie, long total, long progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTaskpMap != null && mTaskpMap.containsKey(cookie) && total > 0) {
                    if (DMDelete.class.isInstance(mTaskpMap.get(cookie))) {
                        DMDelete request = (DMDelete) mTaskpMap.get(cookie);
                        if (request != null && request.getDeleteListener() != null) {
                            request.getDeleteListener().onProgressChange(total, progress);
                        }
                    } else if (DMDeleteAsync.class.isInstance(mTaskpMap.get(cookie))) {
                        DMDeleteAsync request = (DMDeleteAsync) mTaskpMap.get(cookie);
                        if (request != null && request.getDeleteListener() != null) {
                            request.getDeleteListener().onProgressChange(total, progress);
                        }
                    }
                }
            }
        });
        return 0;
    }

    /**
     * A single pending list is shared by every GPS task, not kept per cookie. Results from two
     * tasks running at once end up in the same batch and are delivered to whichever task's
     * callback flushes it.
     */
    private List<DMFileWithGps> gpsList = new ArrayList<>();

    /**
     * Batches like the search callback: the array is appended only while fewer than 20 are held, a
     * flush happens at 20 or more, and isEnd 2 delivers the rest, even if empty. 18 held plus 5
     * arriving gives one batch of 23.
     */
    private void onLocationCallBack(int cookie, int isEnd, DMFileWithGps[] dmFileWithGps) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTaskpMap != null && mTaskpMap.containsKey(cookie)) {
                    if (DMGpsTask.class.isInstance(mTaskpMap.get(cookie))) {
                        DMGpsTask request = (DMGpsTask) mTaskpMap.get(cookie);
                        if (dmFileWithGps != null && request != null && request.getListener() != null) {
                            List<DMFileWithGps> list = Arrays.asList(dmFileWithGps);
                            for (DMFileWithGps dmFile : list) {
                                dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(dmFile.mName);
                                dmFile.mLocation = DMFile.LOCATION_UDISK;
                            }
                            if (gpsList.size() < 20) {
                                gpsList.addAll(list);
                            }
                            if (gpsList.size() >= 20) {
                                request.getListener().onGetGpsFile(gpsList);
                                gpsList.clear();
                            }
                        }
                        if (isEnd == 2) {
                            if (request != null && request.getListener() != null) {
                                // The list is cleared right after delivery, so a listener must
                                // copy it to keep the files.
                                request.getListener().onGetGpsFile(gpsList);
                            }

                            gpsList.clear();
                        }
                    } else if (DMGpsTaskAsync.class.isInstance(mTaskpMap.get(cookie))) {
                        DMGpsTaskAsync request = (DMGpsTaskAsync) mTaskpMap.get(cookie);
                        if (dmFileWithGps != null && request != null && request.getListener() != null) {
                            List<DMFileWithGps> list = Arrays.asList(dmFileWithGps);
                            for (DMFileWithGps dmFile : list) {
                                dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(dmFile.mName);
                                dmFile.mLocation = DMFile.LOCATION_UDISK;
                            }
                            if (gpsList.size() < 20) {
                                gpsList.addAll(list);
                            }
                            if (gpsList.size() >= 20) {
                                request.getListener().onGetGpsFile(gpsList);
                                gpsList.clear();
                            }
                        }
                        if (isEnd == 2) {
                            if (request != null && request.getListener() != null) {
                                request.getListener().onGetGpsFile(gpsList);
                            }
                            gpsList.clear();
                        }
                    }
                }
            }
        });
    }

    /**
     * If no listener has ever been attached, the report is dropped before anything is posted. Flag
     * 0 reads info.getUuid() on the calling thread, so info must be non-null in that case.
     */
    private void onDeviceListChangeCallBack(int flag, DMDevice info) {
        if (mDevicesListenerMap == null) {
            System.out.println("dev map null");
            return;
        }

        if (flag == 0)
            System.out.println("add dev:" + info.getUuid());
        else
            System.out.println("ddd dev");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The map is read when the Runnable runs, so listeners attached or removed in
                // between decide who is notified. Each listener gets the same DMDevice object.
                for (Map.Entry<Integer, DMDeviceListChangeListener> entry : mDevicesListenerMap.entrySet()) {
                    entry.getValue().onDeviceListChanged(flag, info);
                }
            }
        });

    }

    private void onPTPBackupProgressChange(DMPTPBackupInfo[] info) {
        if (mPTPListenerMap != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, IDeviceUser.DMPTPBackupListener> entry : mPTPListenerMap.entrySet()) {
                        // Each listener gets its own new ArrayList built from the array. One
                        // listener changing its list does not affect the lists of the others.
                        entry.getValue().onPTPBackupProgressChange(new ArrayList<>(Arrays.asList(info)));
                    }
                }
            });
        }
    }

    /**
     * Creates the map on first use and returns the current counter value before increasing it.
     * That cookie is the key to pass to removeListen.
     */
    public int attachDeviceListListener(DMDeviceListChangeListener listener) {
        if (mDevicesListenerMap == null) {
            mDevicesListenerMap = new HashMap<>();
        }

        int cookie = mInitCookie;
        mDevicesListenerMap.put(cookie,listener);
        ++mInitCookie;
        return cookie;
    }

    /**
     * Uses the same shared counter as device listeners, so a cookie from here never equals one
     * handed out there.
     */
    public int attachPTPBackupListener(IDeviceUser.DMPTPBackupListener listener) {
        if (mPTPListenerMap == null) {
            mPTPListenerMap = new HashMap<>();
        }

        int cookie = mInitCookie;
        mPTPListenerMap.put(cookie,listener);
        ++mInitCookie;
        return cookie;
    }

    /**
     * The listener is stored before the native call, so progress that arrives during or right
     * after the call already finds it. The native result is returned unchanged.
     */
    public int listenOtaState(String deviceId, IFWOTAService.UpgradeListener listener) {
        this.fwUpgradeListener = listener;
        return nativeListenOtaState(deviceId);
    }

    /**
     * Same order as listenOtaState: listener first, then the upgrade call. A later call to either
     * method replaces this listener.
     */
    public int setUpgradeFw(String deviceId, IFWOTAService.UpgradeListener listener) {
        this.fwUpgradeListener = listener;
        return nativeUpgradeFw(deviceId);
    }

    /**
     * Only one recycle-bin listener is kept; it receives taskType 6 progress for any recycle-bin
     * operation.
     */
    public void setRecycleBinListener(IRecycleBin.RecycleBinProgressListener listener) {
        this.recycleBinListener = listener;
    }

    /**
     * Stores the listener, then asks the library to watch the uid, returning its result. The
     * overload listenUserStateChange(String) is the delivery side.
     */
    public int listenUserStateChange(String uid, IDeviceUser.DMUserStateListener listener) {
        this.userStateListener = listener;
        return nativeListenUserStateChange(uid);
    }

    /**
     * Implemented by callers of attachDeviceListListener. The flag is passed through from
     * onDeviceListChangeCallBack, where 0 is logged as a device added.
     */
    public interface DMDeviceListChangeListener {
        void onDeviceListChanged(int flag, DMDevice info);
    }
}
