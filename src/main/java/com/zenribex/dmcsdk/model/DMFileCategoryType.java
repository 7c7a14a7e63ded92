package com.zenribex.dmcsdk.model;

/**
 * 文件类型
 */
public enum DMFileCategoryType {
    /**
     * Directories listed through DMFilePage get E_DIR_CATEGORY instead of a name-derived type.
     */
    E_OTHER_CATEGORY,    //其他
    E_VIDEO_CATEGORY,        //视频
    E_MUSIC_CATEGORY,      //音乐
    E_BOOK_CATEGORY,         //电子书
    E_SOFTWARE_CATEGORY,   //应用软件
    E_PICTURE_CATEGORY,     //图片
    E_ZIP_CATEGORY,          //压缩文件
    E_TORRENT_CATEGORY,      //BT种子
    E_EXE_CATEGORY,          //exe可执行
    E_APPLICATION_CATEGORY,  //Android系统文件
    E_DIR_CATEGORY;           //文件夹
}
