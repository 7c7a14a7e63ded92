/*
 * Maps a numeric error code to a fixed Chinese message for display. A single switch overwrites the
 * default text only for listed codes, so any other code returns the generic transfer-failure
 * message.
 */
package com.zenribex.nas.util;

public class TransUtil {
    public static String getErrorMessage(int errorCode) {
        // This default is returned for any code without a case, including zero, negative and
        // unlisted values.
        String ret = "传输失败";
        switch (errorCode) {
            // Codes 10000 to 10006 concern the request itself: general failure, invalid command,
            // malformed JSON, wrong JSON parameters and over-long file paths.
            case 10000:
                ret = "请求失败";
                break;

            case 10001:
                ret = "命令无效";
                break;

            case 10002:
                ret = "json数据格式非法";
                break;

            case 10003:
                ret = "JSON参数错误";
                break;

            case 10006:
                ret = "文件路径过长";
                break;


            // The 101xx codes cover permissions, access refusal, server load or timeout, and
            // memory, file system or system errors.
            case 10100:
                ret = "无权限";
                break;

            case 10101:
                ret = "不被允许访问";
                break;

            case 10102:
                ret = "服务器繁忙";
                break;

            case 10103:
                ret = "请求服务器超时";
                break;

            case 10104:
                ret = "内存不够";
                break;

            case 10105:
                ret = "文件系统错误";
                break;

            case 10106:
                ret = "申请内存错误";
                break;

            case 10107:
                ret = "系统错误";
                break;

            // The 102xx and 103xx codes concern individual files and disks: missing or existing
            // targets, low space, login, backup checks and locked files.
            case 10202:
                ret = "文件不存在或已被删除";
                break;

            case 10212:
                ret = "数据库操作失败";
                break;

            case 10213:
                ret = "检查备份文件信息失败";
                break;

            case 10216:
                ret = "当前操作的盘符空间不足";
                break;

            case 10218:
                ret = "目标文件已存在";
                break;

            case 10219:
                ret = "登录失败，需要重新输入密码";
                break;

            case 10282:
                ret = " 用户空间不足，已暂停";
                break;

            case 10306:
                ret = "获取盘符信息失败";
                break;

            case 10315:
                ret = "当前文件被锁住";
                break;

            // 11000 has its own unknown-error text, which differs from the default returned for
            // unlisted codes.
            case 11000:
                ret = "未知错误";
                break;

            // The 12xxx codes report database failures when creating, renaming or deleting files
            // or folders.
            case 12001:
                ret = "数据库创建文件夹或文件失败";
                break;

            case 12002:
                ret = "数据库重命名文件夹或文件失败";
                break;

            case 12003:
                ret = "数据库删除文件夹或文件失败";
                break;
        }
        return ret;
    }
}
