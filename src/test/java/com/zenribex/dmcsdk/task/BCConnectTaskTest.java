/*
 * Checks connecting to a device by its BC code when it is not on the LAN. Before each test a cloud
 * server starts and a local socket starts listening. The socket's port is published in the
 * nas.port system property, and closing the socket makes the connect report the device as offline.
 * Each test turns the listener's callback into a string and waits for it with NasHost.await.
 */
package com.zenribex.dmcsdk.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tutk.IOTC.P2PInitTask;
import com.zenribex.cloudstub.CloudServer;
import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.DeviceConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BCConnectTaskTest {

    private static final String NAS_UID = System.getProperty("nas.uid", "NASSTUB0000000000001");

    private CloudServer cloud;
    // Stands for the NAS stand-in's HTTP server, which the cloud sees as the device being online.
    private ServerSocket nas;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        nas = new ServerSocket(0, 50, InetAddress.getByName(System.getProperty("nas.host", "127.0.0.2")));
        System.setProperty("nas.port", String.valueOf(nas.getLocalPort()));
    }

    @After
    public void tearDown() throws Exception {
        // Tear-down undoes the P2P init, closes the socket, clears nas.port and stops the cloud.
        // Closing a socket that reportsAnOfflineDevice already closed has no effect.
        P2PInitTask.getInstance().unInit();
        nas.close();
        System.clearProperty("nas.port");
        cloud.stop();
    }

    /** Not on the LAN: device info by BC, then P2P info, then the tunnel, as a QR scan connects. */
    @Test
    public void connectsRemotelyToAnOnlineDeviceByItsBCCode() throws Exception {
        // On success the type is CONNECT_REMOTE, and the device reports its UID and the address
        // 127.0.0.1.
        assertEquals("CONNECT_REMOTE " + NAS_UID + " 127.0.0.1", connect(NAS_UID));
    }

    @Test
    public void reportsAnOfflineDevice() throws Exception {
        // With the socket closed before connecting, the connect fails with 20006.
        nas.close();
        assertEquals("fail 20006", connect(NAS_UID));
    }

    private String connect(String bcCode) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        new BCConnectTask(bcCode, new DeviceConnect.ConnectListener() {
            @Override
            public void onConnectSuccess(DeviceConnect.ConnectType type, DMDevice device) {
                result.set(type + " " + device.getUuid() + " " + device.getIp());
            }

            @Override
            public void onConnectFail(int errorCode, String errorMsg) {
                result.set("fail " + errorCode);
            }

            @Override
            public void onConnectError(Exception e) {
                result.set("error " + e);
            }

            // onDisconnected records nothing, so only the other three callbacks end the wait.
            @Override
            public void onDisconnected() {
            }
        }).connect();
        return NasHost.await(result);
    }
}
