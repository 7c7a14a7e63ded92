/*
 * Starts a firmware upgrade on the device at a given IP and reports every state change through one
 * listener callback. upgradeFW wraps the OTA service's callbacks and maps them to INPROGRESS with
 * a 0 to 100 percentage, SUCCESS with 0, or FAIL with the service's error code. If starting the
 * upgrade throws, it reports FAIL with -1.
 */
package com.zenribex.nas.filemanager;

import android.util.Log;

import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.nas.App;

public class NewFWUpgradeTask {

    public enum UpgradeState {
        INPROGRESS, FAIL, SUCCESS
    }

    public enum ErrorCode{
        DEVICE_DISCONNECT,
        NETWORK_DISCONNECT,
        FAIL_HEADER,
        FAIL_PROJECT,
        FAIL_LOWPOWER,
        FAIL_MD5
    }

    private DMOtaInfo ota;
    private OnFWUpgradeTaskListener mOnFWUpgradeTaskListener;
    private String mIP;
    private static final String TAG = "UploadUpgradeFileTask";

    private int mStoped;
    
    private static final int SUCCESS = 0;

    public interface OnFWUpgradeTaskListener {
        /**
         * cur carries a percentage, 0 on success, or an error code on failure; every call here
         * passes null as errorCode.
         */
        void onProgressChanged(UpgradeState state, int cur, ErrorCode errorCode);
    }

    public NewFWUpgradeTask(DMOtaInfo ota, String ip,
                               OnFWUpgradeTaskListener listener) {
        this.ota = ota;
        mIP = ip;
        mOnFWUpgradeTaskListener = listener;
    }

    public void execute() {
        upgradeFW();
    }


    protected void onCancelled() {
        mOnFWUpgradeTaskListener.onProgressChanged(UpgradeState.FAIL, -1, null);
    }

    private void upgradeFW() {

        IFWOTAService.UpgradeListener listener = new IFWOTAService.UpgradeListener() {
            @Override
            public void onUpgradeSuccess() {
                Log.i(TAG, "result SUCCESS ");
                mOnFWUpgradeTaskListener.onProgressChanged(UpgradeState.SUCCESS,SUCCESS, null);
            }

            @Override
            public void onProgressChange(long total, long alreadyUploadSize) {
                // Multiplies before dividing so integer division keeps precision: 250 of 1000
                // gives 25000 / 1000 = 25.
                int pro = (int)(alreadyUploadSize * 100/total);
                System.out.println("upgradeFW pro:"+pro);
                mOnFWUpgradeTaskListener.onProgressChanged(UpgradeState.INPROGRESS,pro, null);
            }

            @Override
            public void onUpgradeFailed(int errorCode) {
                mOnFWUpgradeTaskListener.onProgressChanged(UpgradeState.FAIL,errorCode, null);
            }
        };
        // Any exception while getting the service or starting the upgrade is reported as FAIL with
        // -1.
        try {
            App.getInstance().getDeviceConnect().getFwOtaService().upgrade(mIP,listener);
        } catch (Exception e) {
            e.printStackTrace();
            mOnFWUpgradeTaskListener.onProgressChanged(UpgradeState.FAIL, -1, null);
        }
    }

}
