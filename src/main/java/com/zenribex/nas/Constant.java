/*
 * Shared string keys and integer result codes, declared as static final fields so separate
 * components read and write the same values. Each field is a compile-time constant: other classes
 * copy the value when they are compiled, so changing one means rebuilding every class that uses
 * it.
 */
package com.zenribex.nas;

/**
 * 不同节点间共享的字符串常量
 */
public class Constant {
    /*****************
     * TAG
     **************/
    // 普通文件操作的sharepreference的Tag，TRANSMISSION_TYPE内存放着当前共享的是上传还是下载
    public final static String TAG_TRANSMISSION = "TRANSMISSION_TYPE";
    // 普通上传下载的type 上传代表上传下载没完成退出后保持服务,不结束服务 下载代表下载退出后结束服务
    // 以及服务正常结束,置该值为空,表示该服务没有继续进行
    public final static String UPLOAD_TRANSMISSION = "UPLOAD";
    /**
     * Must match character for character wherever it is compared with the stored TAG_TRANSMISSION
     * value, because the comparison uses the string, not the field name.
     */
    public final static String DOWNLOAD_TRANSMISSION = "DOWNLOAD";
    /**
     * Third possible value under TAG_TRANSMISSION, besides the upload and download values that the
     * comment above describes.
     */
    public final static String BACKUP_TRANSMISSION = "BACKUP";
    // 服务因为登录其他账号SP变量
    public final static String BACKUP_SERVICE_IS_KILLED = "BACKUP_SERVICE";
    // 普通文件操作的sharePreference的KEY值 对应多服务共享该是否同一个备份任务操作
    public final static String TAG_BACKUP_TASK_SAME_OPERATION = "BACKUP_WITH_SAME_OPERATION";
    // 普通文件操作的sharePreference的KEY值 对应多服务共享该是否同一个下载任务操作
    public final static String TAG_DOWNLOAD_TASK_SAME_OPERATION = "DOWNLOAD_WITH_SAME_OPERATION";
    // 普通文件操作的sharePreference的KEY值 对应多服务共享该是否同一个上传任务操作
    public final static String TAG_UPLOAD_TASK_SAME_OPERATION = "UPLOAD_WITH_SAME_OPERATION";
    /**
     * Key for an avatar-update flag. It is separate from TAG_USER_AVATAR, which is the key that
     * holds the avatar itself.
     */
    public final static String TAG_UPDATE_USER_AVATAR = "UPDATE_USER_AVATAR";
    /*****************
     * 用户相关
     **************/
    public static final String REFRESH_TOKEN = "refreshToken";
    /**
     * Unlike the TAG_ keys, this key and REFRESH_TOKEN use camelCase text. Code that looks them up
     * must use this exact text.
     */
    public static final String TOKEN_AVAILABLE_TIME = "tokenAvailableTime";
    public static final String TAG_GESTURE_LOGIN = "GESTURE_LOGIN";
    public static final String TAG_GESTURE_PASSWORD = "GESTURE_PASSWORD";
    /**
     * The stored text differs from the constant name. Lookups use the text, so renaming the field
     * is harmless but editing the string is not.
     */
    public static final String TAG_USER_AVATAR = "USER_AVATER";
    public static final String TAG_FINGERPRINT_PASSWORD = "FINGERPRINT_PASSWORD";
    public final static String TAG_FINGERPRINT_LOGIN = "FINGERPRINT_LOGIN";
    public final static String TAG_AUTO_BACKUP = "AUTO_BACKUP";

    /**
     * 节点空间初始化
     */
    public final static int DM_ERROR_DISK_NOT_FOUND = 20005;
    /**
     * The 2000x codes here are not in numeric order (20005, 20003, 20002), so keep that in mind
     * when adding a code to this group.
     */
    public final static int DM_ERROR_DB_UPDATE = 20003;
    public final static int DM_ERROR_DISK_INVALID = 20002;

    /**
     * APP版本升级
     */
    public final static int DM_ERROR_LOW_VERSION = 16000;
    public final static int DM_ERROR_HIGH_VERSION = 16001;
    /**
     * 硬盘初始化
     */
    public final static int DM_ERROR_DISK_HEALTH_NOT_PASS = 30001;           // 硬盘健康检测不通过
    public final static int DM_ERROR_DISK_SIZE_NOT_ENOUGH = 30002;           // 硬盘容量太小
    public final static int DM_ERROR_INIT_DISK_HEALTH_NOT_PASS = 30003;      // 硬盘智能检测未通过，不建议初始化
    /**
     * 强制升级
     */
    public final static int DM_ERROR_FW_UPDATING = 10285;       // 正在升级
    /**
     * Declared after 10285 even though its value is lower. The two codes work as a pair for the
     * upgrade flow.
     */
    public final static int DM_ERROR_NEED_TO_FORCE_UPDATE = 10284;    // 请求强制升级
    /**
     * 隐藏空间
     */
    public final static int DM_ERROR_HIDE_SPACE_UNAUTHORIZED = 10019;       // 没有通过安全验证，只针对生物识别解锁
    /**
     * 在没有通过手势密码验证的情况下，不能兼开通生物识别识别功能
     */
    public static final int DM_ERROR_NOT_ALLOW_BIND = 10272;
    /**
     * 过多共享
     */
    public static final int DM_ERROR_SAHRE_TOO_MANY = 41053;
}
