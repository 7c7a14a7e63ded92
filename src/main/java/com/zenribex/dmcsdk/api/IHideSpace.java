/*
 * Declares the hidden-space API. It reads the space's bucket info and file pages, sets, changes
 * and sends a verification code for the password, and logs in and out. It also enables the space
 * and reads its password and enable states. All methods return void and answer through nested
 * listeners that pair a success callback with a failure callback carrying an int error code.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DMSortType;

public interface IHideSpace {
    /**
     * Shared by setPassword, setEnable, sendVerifyCode and resetPassword, so its callbacks do not
     * say which call they answer; pass one listener per call to keep the results apart.
     */
    interface HideSpaceSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    interface HideSpaceLoginListener {
        void onLoginSuccess();

        void onLoginFailed(int errorCode);
    }

    interface HideSpaceLogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed(int errorCode);
    }

    /**
     * A false isSet is a successful answer meaning no password is set, not an error; errors go
     * only to onGetFailed.
     */
    interface HideSpacePasswordStateListener {
        void onGetSuccess(boolean isSet);

        void onGetFailed(int errorCode);
    }

    interface HideSpaceEnableStateListener {
        void onGetSuccess(boolean isEnabled);

        void onGetFailed(int errorCode);
    }

    interface HideSpaceBucketInfoListener {
        void onGetSuccess(DMHideSpaceInfo dmHideSpaceInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * Receives pages scoped by the album DMFile passed to getFilePage, sorted by the given
     * DMSortType.
     */
    interface HideSpaceFilePageListener {
        void onGetSuccess(DMFilePage filePage);

        void onGetFailed(int errorCode);
    }

    /**
     * 获取隐藏空间桶信息
     */
    void getHideSpaceBucketInfo(HideSpaceBucketInfoListener listener);

    /**
     * 设置密码
     */
    void setPassword(String password, HideSpaceSetListener listener);

    /**
     * 登陆隐藏空间
     */
    void login(String password, HideSpaceLoginListener listener);

    /**
     * 登出隐藏空间
     */
    void logout(HideSpaceLogoutListener listener);

    /**
     * 设置启用
     */
    void setEnable(HideSpaceSetListener listener);

    /**
     * 获取密码设置状态
     */
    void getPasswordState(HideSpacePasswordStateListener listener);

    /**
     * 获取启用状态
     */
    void getEnableState(HideSpaceEnableStateListener listener);

    /**
     * 获取文件列表
     */
    void getFilePage(DMFile albumFile, int pageIndex, int pageSize, DMSortType sortType,
                     HideSpaceFilePageListener listener);

    /**
     * 发送验证码
     */
    void sendVerifyCode(HideSpaceSetListener listener);

    /**
     * 修改密码
     */
    void resetPassword(String oldPassword, String newPassword, HideSpaceSetListener listener);
}
