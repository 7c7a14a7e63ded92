/*
 * Declares the per-device session API: login and logout, device, firmware and nickname queries,
 * gateway setup, a scan-login sequence, module support checks, listeners for PTP backup progress
 * and user state, and accessors for the storage, face, recent and backup services. Most calls
 * report through a nested listener with success and failure callbacks. The service accessors,
 * addPTPBackupListen and downloadErrorLog return values directly.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceInfo;
import com.zenribex.dmcsdk.model.DMDownloadAsync;
import com.zenribex.dmcsdk.model.DMFileTask;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.dmcsdk.model.DMTutkInfo;

import java.util.ArrayList;

public interface IDeviceUser {
    interface DeviceInfoListener {
        void onGetSuccess(DMDeviceInfo info);

        void onGetFailed(int errorCode);
    }

    interface TutkInfoListener {
        void onGetSuccess(DMTutkInfo info);

        void onGetFailed(int errorCode);
    }

    interface NickNameGetListener {
        void onGetSuccess(String nickName);

        void onGetFailed(int errorCode);
    }

    interface NickNameSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    interface GatewaySetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    interface DeviceLoginListener {
        /**
         * On success this hands back a numeric accountId and a token, while loginDevice itself
         * takes the user id as a String.
         */
        void onLoginSuccess(long accountId, String token);

        void onLoginFailed(int errorCode);
    }

    interface DeviceLogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed(int errorCode);
    }

    interface FwVersionGetListener {
        void onGetSuccess(String fwVersion);

        void onGetFailed(int errorCode);
    }

    void getFwVersion(FwVersionGetListener listener);

    void getDeviceInfo(DeviceInfoListener listener);

    void getDeviceNickName(NickNameGetListener listener);

    void setDeviceNickName(String nickName, NickNameSetListener listener);

    void setGateway(String gatewayIp, GatewaySetListener listener);

    void loginDevice(DMDevice device, String userId, DeviceLoginListener listener);

    void logoutDevice(DeviceLogoutListener listener);

    void getTutkInfo(TutkInfoListener listener);

    /**
     * Uses ScanLoginInitListener, which is declared further down. Nested interface names resolve
     * anywhere inside the enclosing interface, so the order of declarations does not matter.
     */
    void initScanLogin(String accountId, String email, ScanLoginInitListener listener);

    interface ScanLoginSendListener {
        void onSendSuccess();

        void onSendFailed(int errorCode);
    }

    void sendAuthCode(String accountId, String phoneNumber, ScanLoginSendListener listener);

    /**
     * Shares ScanLoginSendListener with sendAuthCode and adds authCode and password, so one
     * listener object can follow both calls.
     */
    void sendUserInfo(String accountId, String phoneNumber, String authCode, String password, ScanLoginSendListener listener);

    interface ScanLoginInitListener {
        void onInitSuccess();

        void onInitFailed(int errorCode);
    }

    void initScanLoginPro(String accountId, String bindCode, String password, ScanLoginInitListener listener);


    /**
     * Has only a success callback, unlike the other listeners here, so an implementation gets no
     * error code for this query.
     */
    interface ModuleSupportListener {
        void onGetSuccess(boolean support);
    }

    void isSupportModule(DMModule module, ModuleSupportListener listener);


    void cancelPTPBackup(PTPBackupCancelListener listener);

    interface DMPTPBackupListener {
        void onPTPBackupProgressChange(ArrayList<DMPTPBackupInfo> infos);
    }


    interface DMUserStateListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);

        /**
         * This is the only callback in this interface that returns a value, an int, to the code
         * that delivers the state change.
         */
        int onUserStateChange(String state);
    }

    void setUserStateChangeListener(String eventId, DMUserStateListener callback);


    IStorageService getStorageService();

    IFaceService getFaceService();

    IRecentService getRecentService();

    IBackupService getBackupService();

    /**
     * The returned int is the id that removePTPBackupListen takes to drop this registration.
     */
    int addPTPBackupListen(DMPTPBackupListener listener);

    void removePTPBackupListen(int id);


    interface PTPBackupCancelListener {
        void onCancelSuccess();

        void onCancelFailed(int errorCode);
    }


    DMFileTask downloadErrorLog(boolean uploadFlag, DMDownloadAsync downloadAsync);
}
