/*
 * Callback that receives upgrade information once it has been fetched.
 */
package com.zenribex.appupgrade.listener;

import com.zenribex.appupgrade.model.UpgradeInfo;

public interface UpgradeInfoListener {
    void onGetUpgradeInfo(UpgradeInfo info);
}
