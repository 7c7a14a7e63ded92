/*
 * Declares firmware update calls. checkNewFw takes a token and the current fwVersion and reports
 * either a DMOtaInfo or an error code. upgrade takes a versionId and reports progress as total and
 * downloaded sizes, then success or failure.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMOtaInfo;

public interface IFWOTAService {

    interface NewFwListener {
        void onGetFailed(int errorCode);

        void onGetNewFw(DMOtaInfo newFwInfo);
    }

    void checkNewFw(String token, String fwVersion, NewFwListener listener);

    interface UpgradeListener {
        void onUpgradeSuccess();

        void onUpgradeFailed(int errorCode);

        void onProgressChange(long totalSize, long downloadSize);
    }

    void upgrade(String versionId, UpgradeListener listener);

}
