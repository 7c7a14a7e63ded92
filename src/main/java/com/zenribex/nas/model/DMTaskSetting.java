/*
 * Persistable, serializable backup settings: switches for automatic backup, Wi-Fi-only, low power,
 * pictures and videos, plus a list of directory paths. Each switch is an int stored as given, with
 * defaults chosen in the field initializers; LitePal's DataSupport lets a single instance be saved
 * and reloaded.
 */
package com.zenribex.nas.model;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DMTaskSetting extends DataSupport implements Serializable{

    private int id;

    /**
     * Defaults: automatic backup off, Wi-Fi-only on, low-power on; any int can be set, since the
     * setters do no checking.
     */
    private int autoBackup = 0;

    private int wifiOnly = 1;

    private int powerLow = 1;

    /**
     * Starts null rather than empty, so readers must handle a null list until setDirPaths is
     * called.
     */
    private List<String> dirPaths;

    //是否备份图片
    private int backPic = 1;
    //是否备份视频
    private int backVideo = 0;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAutoBackup() {
        return autoBackup;
    }

    public void setAutoBackup(int autoBackup) {
        this.autoBackup = autoBackup;
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public int getPowerLow() {
        return powerLow;
    }

    public void setPowerLow(int powerLow) {
        this.powerLow = powerLow;
    }

    public List<String> getDirPaths() {
        return dirPaths;
    }

    public void setDirPaths(List<String> dirPaths) {
        this.dirPaths = dirPaths;
    }

    public int getBackPic() {
        return backPic;
    }

    public void setBackPic(int backPic) {
        this.backPic = backPic;
    }

    public int getBackVideo() {
        return backVideo;
    }

    public void setBackVideo(int backVideo) {
        this.backVideo = backVideo;
    }
}
