/*
 * Declares the face-grouping calls: paging person groups, paging one group's images or the newly
 * found candidate images, renaming a group, merging groups, and adding or removing images in a
 * group. Every method returns void and reports its outcome through one of the nested listeners,
 * each of which pairs a success callback with a failure callback that carries an int error code.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceGroupPage;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.dmcsdk.model.DMFaceImagePage;

import java.util.List;

public interface IFaceService {
    interface FaceGroupDeleteImageListener {
        void onDeleteSuccess();

        void onDeleteFailed(int errorCode);
    }

    interface FaceGroupAddImageListener {
        void onAddSuccess();

        void onAddFailed(int errorCode);
    }

    interface FaceGroupNameSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Shared by getFaceImagePage and getFaceCandidateImagePage, so the same DMFaceImagePage type
     * carries either one group's images or the candidate images, depending on which call the
     * listener was passed to.
     */
    interface FaceImagePageListener {
        void onGetSuccess(DMFaceImagePage pageResult);

        void onGetFailed(int errorCode);
    }

    /**
     * Gives no merged group back; getFaceGroupPage is the only call in this interface that returns
     * groups, so it must be called again to see the result of a merge.
     */
    interface FaceGroupUnionListener {
        void onUnionSuccess();

        void onUnionFailed(int errorCode);
    }

    interface FaceGroupPageListener {
        void onGetSuccess(DMFaceGroupPage groupPage);

        void onGetFailed(int errorCode);
    }

    /**
     * 获取人物组列表
     */
    void getFaceGroupPage(int pageIndex, int pageSize, FaceGroupPageListener listener);

    /**
     * 获取人物组图片列表
     */
    void getFaceImagePage(String groupUuid, int pageIndex, int pageSize, FaceImagePageListener listener);

    /**
     * 获取新发现人物列表
     */
    void getFaceCandidateImagePage(int pageIndex, int pageSize, FaceImagePageListener listener);

    /**
     * 设置人物组名
     */
    void setGroupName(String groupUuid, String groupName, FaceGroupNameSetListener listener);

    /**
     * 合并人物组
     */
    void unionFaceGroups(List<DMFaceGroup> groupList, FaceGroupUnionListener listener);

    /**
     * 添加到人物组
     */
    void addGroupImage(String groupUuid, List<DMFaceImage> imageList, FaceGroupAddImageListener listener);

    /**
     * 从人物组移除图片
     */
    void deleteGroupImage(String groupUuid, List<DMFaceImage> imageList, FaceGroupDeleteImageListener listener);
}
