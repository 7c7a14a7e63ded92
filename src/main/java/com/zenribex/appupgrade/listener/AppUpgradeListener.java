/*
 * Callback that reports whether an app upgrade succeeded, or failed with a message.
 */
package com.zenribex.appupgrade.listener;

public interface AppUpgradeListener {
    void onUpgradeSuccess();

    void onUpgradeFailed(String msg);
}
