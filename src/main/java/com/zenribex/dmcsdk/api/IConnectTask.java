/*
 * Declares a connection lifecycle pair with no arguments and no result.
 */
package com.zenribex.dmcsdk.api;

public interface IConnectTask {
    void connect();

    void disconnect();
}
