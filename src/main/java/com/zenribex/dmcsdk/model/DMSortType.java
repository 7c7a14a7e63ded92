package com.zenribex.dmcsdk.model;

/**
 * File list order. The SDK sends the ordinal to the device, and the app stores it as a setting.
 */
public enum DMSortType {
    NAME_ASC,
    NAME_DES,
    SIZE_ASC,
    SIZE_DES,
    TIME_ASC,
    TIME_DES;

    public static DMSortType valueOf(int ordinal) {
        return values()[ordinal];
    }
}
