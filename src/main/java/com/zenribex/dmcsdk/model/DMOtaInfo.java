package com.zenribex.dmcsdk.model;

import java.io.Serializable;

/**
 * New-firmware check answer. result 0 means a new firmware can be installed; force marks an
 * upgrade the device requires.
 */
public class DMOtaInfo implements Serializable {
    public int result;
    public boolean force;

    public DMOtaInfo(int result, boolean force) {
        this.result = result;
        this.force = force;
    }
}
