/*
 * Defines the SDK's numeric result codes as public static final int constants grouped by area: 0
 * means success, one code is negative and all others are positive failure codes. The codes are
 * plain ints, the same type that the errorCode parameters of the failure callbacks in this
 * package's interfaces take, so a reported value is checked by comparing it with these fields. The
 * values are not unique, because several areas reuse the same number. A value on its own therefore
 * does not show which constant was meant, and the call that produced it has to be taken into
 * account.
 */
package com.zenribex.dmcsdk.api;

/**
 * Holds only constants, with no instance state and no methods. Each field is a static final int
 * set from a literal, so Java copies its value into every class that uses it. A changed number
 * here reaches those classes only after they are recompiled.
 */
public class DMErrorCode {
    /**
     * This is the only negative code in the class; every other failure code is a positive number
     * of 10000 or more.
     */
    public static final int DM_PPC_FAIL = -1;
    public static final int DM_GetAuthorize_Fail = 20009;
    public static final int DM_TimeOut = 20001;
    public static final int DM_Device_Unknown = 20004;
    public static final int DM_Connect_Fail = 20005;
    /**
     * 20000 is also the value of DM_ERROR_UNKNOW, so a comparison against either constant matches
     * both.
     */
    public static final int DM_No_MessageId = 20000;
    public static final int DM_Exist = 10010;
    public static final int DM_Unbound = 10001;
    public static final int DM_Device_RepeatBind = 20011;
    public static final int DM_Data_Large = 20002;
    public static final int DM_PATH_TOO_LONGTH = 10006;
    public static final int DM_No_Registered = 10011;
    public static final int DM_Permission_Denied = 10000;
    public static final int DM_User_Unknown = 20003;
    public static final int DM_Device_Offline = 20006;
    public static final int DM_Device_Invalid = 20007;
    /**
     * 20008 is also the value of DM_ERROR_TASK_CANCELED, so a bind failure and a task cancelled on
     * logout or switch report the same number.
     */
    public static final int DM_Bind_Fail = 20008;
    public static final int DM_UpdateUser_Fail = 20010;
    public static final int DM_Mqtt31_Error = 20020;
    /**
     * 10002 is shared with DM_ERROR_LOGOUT and DM_REQUEST_FORMAT_ERROR. Only one of the three can
     * be a case label in a single switch, because Java rejects duplicate case values.
     */
    public static final int DM_Parameter_Error = 10002;
    public static final int DM_Password_Error = 10012;

    /**
     * POST方法相关错误码
     */
    public static final int DM_ERROR_LOGOUT = 10002;
    public static final int DM_ERROR_DICONNECTED = 10007;
    public static final int DM_ERROR_CHECK_BIND_CODE = 10009;  // 绑定失败
    public static final int DM_ERROR_USER_NAME_NOT_REGISTER = 10275;  // 用户未注册

    /**
     * 共有错误码
     */
    public static final int DM_ERROR_UNAUTHORIZED = 10100;  // 未授权
    public static final int DM_ERROR_SERVER_BUSY = 10102;  // 服务器忙
    public static final int DM_ERROR_SERVER_TIMEOUT = 10103;  // 服务器请求超时
    public static final int DM_SRROR_SERVER_FS = 10105;
    public static final int DM_PPC_SERVER_ERROR = 10107;

    /**
     * 文件操作错误
     */
    public static final int DM_FILE_IS_NOT_EXIST = 10202;  // 要删除的文件不存在
    public static final int DM_SERVER_MOVED_LOCATION = 10200;  // 服务器路径错误
    public static final int DM_CREATE_FILE_ERROR = 10201;  // 创建文件失败
    public static final int DM_ERROR_GET_FILE_LIST = 10203;  // 查询文件夹下的文件列表失败
    public static final int DM_ERROR_MKDIR = 10204;  // 创建文件夹失败
    public static final int DM_ERROR_RENAME = 10205;  // 重命名失败
    public static final int DM_ERROR_GET_FILE_ATTR = 10206;  // 获取文件属性失败
    public static final int DM_ERROR_FILE_DOWNLOAD = 10207;  // 文件下载失败
    public static final int DM_ERROR_FILE_UPLOAD_CHECK = 10208;  // 文件MD5检查失败
    public static final int DM_ERROR_FILE_UPLOAD = 10209;  // 文件上传失败
    public static final int DM_ERROR_FILE_DELETE = 10210;  // 文件删除失败
    public static final int DM_ERROR_GET_DISK_INFO = 10211;  // 磁盘信息获取失败
    public static final int DM_ERROR_GET_FILE_NULL = 10212;  // 未获取到文件结果
    public static final int DM_ERROR_CHECKUP_BACKUP_FILE = 10213;  // 备份文件检测通过有可以备份的文件
    public static final int DM_ERROR_BACKUP_FILE = 10214;  // 备份文件失败
    public static final int DM_ERROR_FILE_COPY = 10215;  // 文件拷贝失败
    public static final int DM_ERROR_FILE_OUT_OF_SPACE = 10216;  // 空间不足
    public static final int DM_ERROR_FILE_MOVE = 10217;  // 文件移动失败
    public static final int DM_FILE_IS_EXIST = 10218;  // 创建的文件存在，重命名的文件已存在
    public static final int DM_ERROR_FILE_SEARCH = 10225;  // 按照条件查找失败
    public static final int DM_ERROR_NO_THUMBNAIL = 10227;  // 缩略图找不到
    public static final int DM_ERROR_FILE_RELAX_UPLOAD = 10229;
    public static final int DM_ERROR_THUM_CREATE = 10230;  // 获取缩略图失败
    public static final int DM_ERROR_NOT_IN_REMOTE_MDOE = 10242;  // 设备未进入远程处理模式
    public static final int DM_ERROR_SET_FILE_TAG = 10240;  // 设置图片标签失败
    public static final int DM_ERROR_GET_FILE_RECORDS_LIST = 10241;  // 获取文件相册失败
    public static final int DM_ERROR_SET_FILE_LIST_TAG = 10263;  // 设置文件列表显示tag失败
    public static final int DM_ERROR_FILE_LOCKED = 10315;  // 设备端文件锁定

    /**
     * 登录错误
     */
    public static final int DM_ERROR_LOGIN = 10219;  // 登录失败
    public static final int DM_ERROR_SESSION_PROCESS = 10223;

    /**
     * 设置密码相关错误
     */
    public static final int DM_ERROR_PASSWORD_IS_EXIST = 10220;  // 密码已设置
    public static final int DM_ERROR_PASSWORD_SET = 10221;  // 密码设置失败
    public static final int DM_ERROR_PASSWORD_OLD = 10222;  // 设置的是旧密码
    public static final int DM_ERROR_PASSWORD_IS_NOT_EXIST = 10224;  // 密码未设置
    public static final int DM_ERROR_PASSWORD_RESET = 10226;  // 密码重置失败
    public static final int DM_ERROR_GET_USER_ADMIN_PASSWORD = 10264;  // 密码获取失败
    public static final int DM_ERROR_SET_USER_ADMIN_PASSWORD = 10265;  // 密码设置失败
    public static final int DM_ERROR_MODIFY_USER_ADMIN_PASSWORD = 10266;  // 之前的密码错误
    /**
     * 13100 lies outside the 102xx range used by the other password codes, next to 13101 to 13105
     * further down.
     */
    public static final int DM_ERROR_ADMIN_PASSWORD_ERROR = 13100;  // 设备端密码错误


    /**
     * 固件升级相关错误
     */
    public static final int DM_ERROR_UPGRADE_FW = 10049;
    /**
     * The firmware upgrade codes are spread over 10049, 10253, 10255 to 10260, 10285 and 10286, so
     * no single range check covers them and each constant has to be compared on its own.
     */
    public static final int DM_ERROR_MCU_IOCTL_ERROR = 10253;
    public static final int DM_ERROR_FW_HEADER = 10255;
    public static final int DM_ERROR_FW_PROJECT_NUMBER = 10256;
    public static final int DM_ERROR_FW_MD5_VERIFY = 10257;
    public static final int DM_ERROR_POWER_CONDITIONS = 10258;
    public static final int DM_ERROR_FW_FILE_CTL = 10259;
    public static final int DM_ERROR_FW_LENGTH = 10260;
    public static final int DM_ERROR_FW_UPDATING = 10285;
    public static final int DM_ERROR_FW_UPDATE_FAILED = 10286;

    /**
     * LOCK SPACE
     */
    public static final int DM_ERROR_LIMIT_SPACE_LESS_THAN_USED_SPACE = 10278;
    public static final int DM_ERROR_LIMIT_SPACE_LARGE_THAN_DISK_SPACE = 10279;
    public static final int DM_ERROR_USER_SPACE_NOT_ENOUGH = 10282;

    /**
     * Others
     */
    public static final int DM_SERVER_OUT_MEMORY = 10104;  // 服务器内存错误
    public static final int DM_ERROR_GET_BIND_CODE = 10008;  // 获取绑定码失败
    /**
     * This line and the next two repeat 10010, 10011 and 10012, the values of DM_Exist,
     * DM_No_Registered and DM_Password_Error.
     */
    public static final int DM_ERROR_USER_INFO = 10010;
    public static final int DM_ERROR_GET_AUTH_CODE = 10011;
    public static final int DM_ERROR_GET_P2P_INFO = 10012;
    public static final int DM_ERROR_LOG_COMPRESS_FAILED = 10287;
    public static final int DM_ERROR_SET_RECENT_RECORD_HIDE = 10289;
    public static final int DM_ERROR_CLEAR_USER = 10280;
    public static final int DM_ERROR_UNKNOW = 20000;


    /**
     * 参数错误
     */
    public static final int DM_ERROR_CMD_PARAMETER = 10003;

    /**
     * 成功标志
     */
    public static final int DM_ACTION_SUCCESS = 0;

    /**
     * appId相关错误码
     */
    public static final int DM_AppId_Invalid = 20014;
    public static final int DM_AccToken_Invalid = 20015;
    public static final int DM_Token_Invalid = 20012;
    /**
     * 10003 is also the value of DM_ERROR_CMD_PARAMETER.
     */
    public static final int DM_Not_Login = 10003;
    /**
     * Equals DM_TimeOut (20001), so an OTA timeout and a general timeout report the same number.
     */
    public static final int DM_OTA_UPDATE_TIMEOUT = 20001;

    /**
     * 设备端错误码
     */
    public static final int DM_ERROR_SHELL_HANDLE = 10252;
    public static final int DM_ERROR_UCI = 10251;
    public static final int DM_ERROR_SOCKET = 15000;
    public static final int DM_ERROR_SOCKET_IOCTL_ERROR = 10254;
    public static final int DM_ERROR_ALLOCATE_MEM = 10106;
    public static final int DM_ERROR_DEL_CLIENT_INFO = 10108;
    public static final int DM_ERROR_GET_SERVICE_LIST = 10109;
    /**
     * This line and the next reuse 20003 and 20004, the values of DM_User_Unknown and
     * DM_Device_Unknown.
     */
    public static final int DM_ERROR_DB_UPDATE = 20003;
    public static final int DM_ERROR_DB_GET_UPDATE = 20004;

    /**
     * 磁盘状态
     */
    public static final int DM_ERROR_DISK_INVALID = 20002;
    /**
     * The four disk status codes reuse 20002, 20005, 20006 and 20007, the values of DM_Data_Large,
     * DM_Connect_Fail, DM_Device_Offline and DM_Device_Invalid.
     */
    public static final int DM_ERROR_DISK_IS_NULL = 20005;
    public static final int DM_ERROR_DISK_IS_FULL = 20006;
    public static final int DM_ERROR_DISK_IS_DAMAGE = 20007;

    /**
     * WEB REQUEST 错误
     */
    public static final int DM_REQUEST_ERROR = 10000;
    /**
     * DM_REQUEST_ERROR, this line and the next repeat 10000, 10001 and 10002, the values of
     * DM_Permission_Denied, DM_Unbound and DM_Parameter_Error.
     */
    public static final int DM_INVALIDE_COMMAND = 10001;
    public static final int DM_REQUEST_FORMAT_ERROR = 10002;

    /**
     * 网络错误码
     */
    public static final int DM_ERROR_HTTP_CLIENT_REQ = 10274;
    public static final int DM_ERROR_MQTT_CREATE_SERM = 13104;
    public static final int DM_ERROR_MQTT_CONNECT = 13105;

    /**
     * 不允许发起绑定操作
     */
    public static final int DM_ERROR_NOT_ALLOW_BIND = 10272;
    public static final int DM_ERROR_HTTP_DOWNLOAD = 10283;
    public static final int DM_ERROR_NEED_TO_FORCE_UPDATE = 10284;

    /**
     * These four share the 13xxx range with 13100 in the password group and 13104 and 13105 in the
     * network group, so that range is split across three groups.
     */
    public static final int DM_ERROR_USERNAME_NOT_FOUND = 13002;
    public static final int DM_ERROR_NOT_ADMIN_AUTHORIZATION = 13101;
    public static final int DM_ERROR_GET_BUCKET_INFO = 13102;
    public static final int DM_ERROR_GET_AUTHORITY_INFO = 13103;

    /**
     * 设备点信息等
     */
    public static final int DM_ERROR_GET_SYSTEM_INFO = 10267;
    public static final int DM_ERROR_SET_DEVICE_NAME = 10268;
    public static final int DM_ERROR_GET_DISK_STATUS_INFO = 10269;
    public static final int DM_ERROR_SET_BIND_FLAG = 10270;
    public static final int DM_ERROR_GET_BIND_FLAG = 10271;
    public static final int DM_ERROR_GET_DEVICE_ID = 10273;

    /**
     * 设备空间管理
     */
    public static final int DM_ERROR_SET_USER_SPACE_LIMIT = 10277;
    public static final int DM_ERROR_GET_USER_SPACE_LIMIT = 10276;
    public static final int DM_ERROR_GET_USER_LIST = 10288;
    public static final int DM_ERROR_GET_USER_SPACE_STATUS = 10281;

    /**
     * 数据库相关
     */
    public static final int DM_ERROR_DATABASE = 14000;

    /**
     * ADD NETWORK
     */
    public static final int DM_ERROR_ADD_NETWORK_NO_FIND = 10261;

    /**
     * 退出或切换时，终止任务
     */
    public static final int DM_ERROR_TASK_CANCELED = 20008;

    /**
     * 设置时，长度错误
     */
    public static final int DM_LENGTH_REQUIRED = 10005;

    /**
     * 返回的错误码
     */
    public static final int DM_None_Code = 29999;

    /**
     * 10020 to 10022 and 10030 are used by no other constant, unlike many of the values above.
     */
    public static final int DM_File_Excessive = 10020; // 获取文件列表过多
    public static final int DM_File_Large = 10021;        // 文件上传过大
    public static final int DM_Request_Many = 10022;   // 请求过多
    public static final int DM_Send_Fail = 10030;   // 发送失败
}
