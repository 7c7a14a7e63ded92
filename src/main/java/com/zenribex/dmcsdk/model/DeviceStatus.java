/*
 * Maps the integer status codes reported by a device to named constants, grouped by thousands: 0
 * for OK, 1000s for firmware, 2000s for the database and 3000s for disk. getValue gives the code
 * for a constant, and getStatusByValue goes the other way.
 */
package com.zenribex.dmcsdk.model;

import java.io.Serializable;

/**
 * 枚举类：设备状态
 */
public enum DeviceStatus implements Serializable {
    /**
     * 设备OK的状态
     */
    DEVICE_OK(0),

    /**
     * 设备需要强制升级固件
     */
    DEVICE_FW_NEED_FORCE_UPDATE(1000),

    /**
     * 设备固件正在升级
     */
    DEVICE_FW_IS_UPDATING(1001),

    /**
     * 设备数据库正在同步
     */
    DEVICE_DB_IS_UPDATING(2000),

    /**
     * 设备数据库损坏
     */
    DEVICE_DB_IS_DAMAGE(2001),

    /**
     * 磁盘不存在
     */
    DEVICE_DISK_IS_NULL(3000),

    /**
     * 设备需要初始化
     */
    DEVICE_DISK_NEED_INIT(3001),

    /**
     * 设备正在初始化
     */
    DEVICE_DISK_INITING(3002),

    /**
     * 设备需要同步数据
     */
    DEVICE_DISK_NEED_DATA_SYNC(3003),

    /**
     * 设备正在同步数据
     */
    DEVICE_DISK_DATA_SYNCING(3004),


    /**
     * 设备能够扩建
     */
    DEVICE_DISK_CAN_EXTEND(3005),

    /**
     * 设备正在扩建
     */
    DEVICE_DISK_EXTENDING(3006),

    /**
     * 设备RAID错误
     */
    DEVICE_DISK_RAID_ERROR(3007);


    /**
     * Set once in the constructor and never changed afterwards.
     */
    private int value;

    DeviceStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 根据值，获取相应的枚举对象
     *
     * @param value 设备状态的具体值
     * @return 枚举DeviceStatus，枚举设备状态；未知值返回null
     */
    public static DeviceStatus getStatusByValue(int value) {
        // Stays null for any code not listed. For example, 1002 or -1 matches no case and there is
        // no default branch, so callers must check for null.
        DeviceStatus status = null;
        // This switch lists each code by hand. A constant added above without a matching case will
        // map to null here.
        switch (value) {
            case 0:
                status = DEVICE_OK;
                break;
            case 1000:
                status = DEVICE_FW_NEED_FORCE_UPDATE;
                break;
            case 1001:
                status = DEVICE_FW_IS_UPDATING;
                break;
            case 2000:
                status = DEVICE_DB_IS_UPDATING;
                break;
            case 2001:
                status = DEVICE_DB_IS_DAMAGE;
                break;
            case 3000:
                status = DEVICE_DISK_IS_NULL;
                break;
            case 3001:
                status = DEVICE_DISK_NEED_INIT;
                break;
            case 3002:
                status = DEVICE_DISK_INITING;
                break;
            case 3003:
                status = DEVICE_DISK_NEED_DATA_SYNC;
                break;
            case 3004:
                status = DEVICE_DISK_DATA_SYNCING;
                break;

            case 3005:
                status = DEVICE_DISK_CAN_EXTEND;
                break;

            case 3006:
                status = DEVICE_DISK_EXTENDING;
                break;

            case 3007:
                status = DEVICE_DISK_RAID_ERROR;
                break;
        }

        return status;
    }
}
