/*
 * Collects upgrade options through chained setters and then starts the work. getUpgradeInfo and
 * upgrade each validate the options and construct a Controller, whose constructor begins the
 * network check immediately. The flags default to false and the listener to null, so only project
 * has to be set before either terminal call.
 */
package com.zenribex.appupgrade.core;

import android.content.Context;
import android.text.TextUtils;

import com.zenribex.appupgrade.listener.AppUpgradeListener;
import com.zenribex.appupgrade.listener.UpgradeInfoListener;

public class Builder {

    String project;
    AppUpgradeListener upgradeListener;
    boolean isRunBackground  = false;
    boolean isIgnoreForceUpgrade  = false;
    Context context;

    public Builder(Context context) {
        this.context = context;
    }

    public Builder project(String project) {
        this.project = project;
        return this;
    }

    public Builder runBackgroud(boolean isBackground) {
        this.isRunBackground = isBackground;
        return this;
    }

    public Builder ignoreForceUpgrade(boolean isIgnoreForceUpgrade) {
        this.isIgnoreForceUpgrade = isIgnoreForceUpgrade;
        return this;
    }

    public Builder upgradeListener(AppUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
        return this;
    }

    public Controller getUpgradeInfo(UpgradeInfoListener listener) {
        check();
        return new Controller(this , listener);
    }

    public Controller upgrade() {
        check();
        return new Controller(this);
    }

    /**
     * Throws IllegalArgumentException when project is null or empty and IllegalStateException when
     * the context is null, before any Controller is built.
     */
    private void check() {
        if (TextUtils.isEmpty(project)) {
            throw new IllegalArgumentException("the param 'project' is missing, please call project()");
        }
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
    }
}
