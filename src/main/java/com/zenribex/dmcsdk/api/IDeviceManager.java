/*
 * Declares device administration calls: the admin password, system and disk information, per-user
 * space limits, Samba, USB backup, auto start, reboot, sleep time, the on/off timer, time zone and
 * bind state. Every method returns void and reports through a nested listener. The listener's
 * success callback carries the value read, or nothing after a write, and its failure callback gets
 * an int code. Most settings come as a getter and setter pair with separate listener types.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoList;
import com.zenribex.dmcsdk.model.ZenriBexInfo;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.dmcsdk.model.DMTimezone;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;

import java.util.List;

public interface IDeviceManager {
    /**
     * This is the value getDeviceManagerPasswordState delivers through onGetSuccess. It has
     * exactly three constants, so a switch over it is complete with Not_Set, Already_Set and
     * Original.
     */
    enum PasswordState {
        State_Not_Set,
        State_Already_Set,
        State_Original
    }

    //获取设备端密码状态
    interface DeviceManagerPasswordStateListener {
        void onGetSuccess(PasswordState state);

        void onGetFailed(int errorCode);
    }

    void getDeviceManagerPasswordState(String account, DeviceManagerPasswordStateListener listener);

    //设置设备端密码
    interface DeviceManagerPasswordSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Takes the old and the new password just as resetDeviceManagerPassword does, but reports
     * through a different listener type. One callback object serves both calls only if it
     * implements both interfaces.
     */
    void setDeviceManagerPassword(String oldPsw, String newPsw, DeviceManagerPasswordSetListener listener);

    //重设设备端密码
    interface DeviceManagerPasswordResetListener {
        void onResetSuccess();

        void onResetFailed(int errorCode);
    }

    void resetDeviceManagerPassword(String oldPsw, String newPsw, DeviceManagerPasswordResetListener listener);

    //获取设备端系统信息
    interface SysInfoListener {
        void onGetSuccess(ZenriBexInfo info);

        void onGetFailed(int errorCode);
    }

    void getSysInfo(SysInfoListener listener);

    //获取磁盘状态
    interface DiskStatusInfoListener {
        void onGetSuccess(DMDiskStatusInfoList info);

        void onGetFailed(int errorCode);
    }

    void getDiskStatusInfos(DiskStatusInfoListener listener);

    //获取Smart信息
    interface SmartInfoGetListener {
        void onGetSuccess(String info);

        void onGetFailed(int errorCode);
    }

    /**
     * The SMART data arrives as a single String, so splitting it into fields is left to the
     * caller.
     */
    void getDiskSmartInfo(SmartInfoGetListener listener);

    //通过输入的密码登录设备管理界面
    interface DeviceManagerLoginListener {
        void onLoginSuccess();

        void onLoginFailed(int errorCode);
    }

    void loginDeviceManager(String password, DeviceManagerLoginListener listener);

    //获取容器空间状态信息
    interface SpaceLimitStatusGetListener {
        void onGetSuccess(boolean enable);

        void onGetFailed(int errorCode);
    }

    void getSpaceLimitStatus(SpaceLimitStatusGetListener listener);

    //设置容器空间启停状态
    interface SpaceLimitStatusSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    void setSpaceLimitStatus(boolean enable, SpaceLimitStatusSetListener listener);

    //获取默认容器空间信息
    interface DefaultSpaceLimitInfoGetListener {
        void onGetSuccess(DMDefaultSpaceLimitInfo info);

        void onGetFailed(int errorCode);
    }

    void getDefaultSpaceLimitInfo(DefaultSpaceLimitInfoGetListener listener);

    //设置默认容器空间信息
    interface SpaceLimitInfoSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Takes the same DMDefaultSpaceLimitInfo type that getDefaultSpaceLimitInfo delivers, so a
     * fetched object can be edited and passed back.
     */
    void setSpaceLimitInfo(DMDefaultSpaceLimitInfo info, SpaceLimitInfoSetListener listener);

    //获取用户列表
    interface UserSpaceInfoGetListener {
        void onGetSuccess(List<DMUserSpaceInfo> users);

        void onGetFailed(int errorCode);
    }

    void getUserSpaceInfos(UserSpaceInfoGetListener listener);

    //设置个人空间容量
    interface UserSpaceInfoSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * userId is an int while the space amount is a long, so amounts above Integer.MAX_VALUE
     * (2147483647) can be passed without overflow.
     */
    void setUserSpace(int userId, long userSpace, UserSpaceInfoSetListener listener);

    //清空指定用户信息
    interface UserClearListener {
        void onClearSuccess();

        void onClearFailed(int errorCode);
    }

    void clearUser(int userId, UserClearListener listener);

    //获取Samba功效状态
    interface SambaStatusGetListener {
        void onGetSuccess(boolean enable);

        void onGetFailed(int errorCode);
    }

    void getSambaStatus(SambaStatusGetListener listener);

    //设置Samba开关状态
    interface SambaStatusSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    void setSambaStatus(boolean enable, SambaStatusSetListener listener);

    //获取获取用于分享给其他人的扫码绑定url
    interface SharedBindUrlListener {
        void onGetSuccess(String url);

        void onGetFailed(int errorCode);
    }

    void getSharedBindUrl(SharedBindUrlListener listener);

    //获取USB到U盘备份相关的设置信息
    interface UsbBackupGetListener {
        void onGetSuccess(DMUsbBackupInfo info);

        void onGetFailed(int errorCode);
    }

    void getUsbBackupSettings(UsbBackupGetListener listener);

    //设置USB到U盘备份设置信息
    interface UsbBackupSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Writes the same DMUsbBackupInfo type that getUsbBackupSettings delivers, which allows a
     * read, edit and write cycle.
     */
    void setUsbBackupSettings(DMUsbBackupInfo info, UsbBackupSetListener listener);

    //获取设备自启动的参数设置信息
    interface SelfStartStatusGetListener {
        void onGetSuccess(boolean enable);

        void onGetFailed(int errorCode);
    }

    void getDeviceSelfStartEnable(SelfStartStatusGetListener listener);

    //设置设备自启动参数
    interface SelfStartStatusSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    void setDeviceSelfStartFlag(boolean enable, SelfStartStatusSetListener listener);

    //通知设备硬件重启
    interface DeviceRebootListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * The reboot request reports through onSetSuccess and onSetFailed, the same callback names the
     * setting writes use.
     */
    void rebootDevice(DeviceRebootListener listener);

    //获取设备端储存的休眠时间
    interface DeviceSleepTimeGetListener {
        void onGetSuccess(long time);

        void onGetFailed(int errorCode);
    }

    void getDeviceSleepTime(DeviceSleepTimeGetListener listener);

    //设置设备休眠时间
    interface DeviceSleepTimeSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    void setDeviceSleepTime(long time, DeviceSleepTimeSetListener listener);

    //获取定时器信息
    interface TimerSwitchStatusGetListener {
        void onGetSuccess(boolean enable);

        void onGetFailed(int errorCode);
    }

    void getTimerSwitchState(TimerSwitchStatusGetListener listener);

    //激活/停用定时器
    interface TimerSwitchSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Only turns the timer on or off. The per-day schedule is written by setTimerSwitchInfo, which
     * reports through this same listener type.
     */
    void setTimerSwitch(boolean enable, TimerSwitchSetListener listener);

    //获取定时器的开关机信息
    interface TimerSwitchInfoListener {
        void onGetSuccess(DMTimerSwitchInfo info);

        void onGetFailed(int errorCode);
    }

    /**
     * weekDay picks the day whose on/off times are read, and setTimerSwitchInfo below takes the
     * same weekDay when writing them.
     */
    void getTimerSwitchInfo(int weekDay, TimerSwitchInfoListener listener);

    //设置定时器的开关机信息
    void setTimerSwitchInfo(int weekDay, DMTimerSwitchInfo info, TimerSwitchSetListener listener);

    //获取时区设置信息
    interface TimezoneGetListener {
        void onGetSuccess(String timezone);

        void onGetFailed(int errorCode);
    }

    void getTimezone(TimezoneGetListener listener);

    interface TimezoneSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Takes the time zone as a String, the same form getTimezone delivers, whereas
     * getTimezoneDataList delivers DMTimezone objects.
     */
    void setTimezone(String timezone, TimezoneSetListener listener);

    //获取时区列表
    interface TimezoneDataListener {
        void onGetSuccess(List<DMTimezone> timezoneList);

        void onGetFailed(int errorCode);
    }

    void getTimezoneDataList(TimezoneDataListener listener);

    //获取设备端绑定状态
    interface DeviceBindStatusGetListener {
        void onGetSuccess(boolean enable);

        void onGetFailed(int errorCode);
    }

    /**
     * This is the only getter here that takes an extra flag, runInBg, besides the listener.
     */
    void getDeviceBindEnable(boolean runInBg, DeviceBindStatusGetListener listener);

    //设置设备端绑定状态
    interface DeviceBindStatusSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    void setDeviceBindFlag(boolean enable, boolean keepFile, DeviceBindStatusSetListener listener);
}
