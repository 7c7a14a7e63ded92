package com.zenribex.dmcsdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A share group: id, name, unread status, creator (user id, nickname, picture), creation time in
 * seconds and members.
 */
public class DMShareGroupInfo {
    private int shareGroupId;
    private String name;
    private int status;
    private int userId;
    private String nickName;
    private String pictrueUrl;
    private long time;
    private List<DMShareGroupUserInfo> userInfos;

    /**
     * The members are copied into a list of their own, since the app removes members from it. A
     * null array leaves userInfos null.
     */
    public DMShareGroupInfo(int shareGroupId, String name, int status, int userId, String nickName, String pictrueUrl,
                            long time, DMShareGroupUserInfo[] userInfos) {
        this.shareGroupId = shareGroupId;
        this.name = name;
        this.status = status;
        this.userId = userId;
        this.nickName = nickName;
        this.pictrueUrl = pictrueUrl;
        this.time = time;
        if (userInfos != null) {
            this.userInfos = new ArrayList<>(Arrays.asList(userInfos));
        }
    }

    public int getShareGroupId() {
        return shareGroupId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPictrueUrl() {
        return pictrueUrl;
    }

    public long getTime() {
        return time;
    }

    public List<DMShareGroupUserInfo> getUserInfos() {
        return userInfos;
    }
}
