package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;

/**
 * Extends DeviceConnect with public read access to the inherited listener field and a separate
 * gateway string that is only stored and returned.
 */
public class DecorateDeviceConnect extends DeviceConnect
{
    /**
     * Null until setGateway is called. No other member in this class reads it.
     */
    private String gateway;

    /**
     *
     * @param userService
     * @param bcCode: device control value,using to connect device
     */
    public DecorateDeviceConnect(UserService userService,String bcCode)
    {
        super(userService, bcCode);
    }

    public DecorateDeviceConnect(UserService userService, DMDevice device)
    {
        super(userService, device);
    }

    /**
     * Returns the inherited mListener directly, which is null if no listener has been set.
     */
    public DeviceConnectListener getDeviceConnectListener()
    {
        return this.mListener;
    }

    @Override
    public void setDeviceConnectListener(DeviceConnectListener listener)
    {
        this.mListener = listener;
    }

    public String getGateway()
    {
        return gateway;
    }

    public void setGateway(String gateway)
    {
        this.gateway = gateway;
    }
}
