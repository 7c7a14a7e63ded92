/*
 * Integer codes for the normal, share and edit states.
 */
package com.zenribex.nas.filemanager;

public interface EditState {
    /**
     * 正常状态
     */
    int STATE_NORMAL = 1;
    /**
     * 分享状态
     */
    int STATE_SHARE = 2;
    /**
     * 编辑状态
     */
    int STATE_EDIT = 3;
}
