/*
 * Two int settings, each kept as a raw code with no validation.
 */
package com.zenribex.dmcsdk.model;

/**
 * USB/camera auto-backup settings: 0 on, 1 off.
 */
public class DMUsbBackupInfo {
    private int usbBackupMode;
    private int ptpBackupMode;

    /**
     * The USB mode comes first and ptpBackupMode second; both are ints, so swapping them still
     * compiles.
     */
    public DMUsbBackupInfo(int usbBackupMode, int ptpBackupMode) {
        this.usbBackupMode = usbBackupMode;
        this.ptpBackupMode = ptpBackupMode;
    }

    public int getUsbBackupMode() {
        return usbBackupMode;
    }

    public int getPtpBackupMode() {
        return ptpBackupMode;
    }
}
