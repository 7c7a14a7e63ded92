package com.zenribex.dmcsdk.model;

/**
 * A NAS device: one found on the LAN (with its IP and P2P id) or one bound to the account (with
 * its online state and nickname).
 */
public class DMDevice {
    private String name;
    private String uuid;
    private String ip;
    private String tutkUuid;
    private boolean online;
    private String nickname;

    /**
     * A device found on the LAN; it answered, so it is online.
     */
    public DMDevice(String name, String uuid, String ip, String tutkUuid) {
        this.name = name;
        this.uuid = uuid;
        this.ip = ip;
        this.tutkUuid = tutkUuid;
        this.online = true;
    }

    /**
     * A device known from the cloud, not yet reached; it has no IP until a connection sets one.
     */
    public DMDevice(boolean online, String name, String uuid) {
        this.online = online;
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTutkUuid() {
        return tutkUuid;
    }

    public boolean isOnline() {
        return online;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
