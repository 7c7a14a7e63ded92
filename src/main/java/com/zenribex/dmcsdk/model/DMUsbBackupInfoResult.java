/*
 * Couples a status code with the USB and camera backup settings of one query; the settings object
 * is stored by reference and may be null.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the USB backup settings.
 */
public class DMUsbBackupInfoResult {
    private int errorCode;
    private DMUsbBackupInfo usbBackupInfo;

    public DMUsbBackupInfoResult(int errorCode, DMUsbBackupInfo usbBackupInfo) {
        this.errorCode = errorCode;
        this.usbBackupInfo = usbBackupInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMUsbBackupInfo getUsbBackupInfo() {
        return usbBackupInfo;
    }
}
