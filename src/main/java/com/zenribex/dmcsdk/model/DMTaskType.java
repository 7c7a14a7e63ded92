package com.zenribex.dmcsdk.model;

/**
 * ALL_TYPE_TASK stands for every type rather than one kind of work. Where ordinal() matters, add
 * new constants at the end so existing ordinals stay put.
 */
public enum DMTaskType {

    /**
     * Task for all type of the task
     */
    ALL_TYPE_TASK,

    /**
     * Task type of file upload
     */
    FILE_UPLOAD,

    /**
     * Task type of file download
     */
    FILE_DOWNLOAD,

    /**
     * Task type of file backup
     */
    FILE_BACKUP,

    /**
     * Task type of file copy
     */
    FILE_COPY,

    /**
     * Task type of file move
     */
    FILE_MOVE,

    /**
     * Task type of file search
     */
    FILE_SEARCH,

    /**
     * Task type of file delete
     */
    FILE_DELETE,
    /**
     * Task type FILE_GPS_LIST
     */
    FILE_GPS_LIST,
    /**
     * Task type FILE_LOG_DOWNLOAD
     */
    FILE_LOG_DOWNLOAD,

    /**
     * Task type of firmware update
     */
    FW_UPDATE,

    /**
     * Task type of device exec
     */
    DEVICE_EXEC;
}
