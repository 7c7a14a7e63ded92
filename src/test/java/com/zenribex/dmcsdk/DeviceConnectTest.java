package com.zenribex.dmcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tutk.IOTC.P2PInitTask;
import com.zenribex.dmcsdk.NasHost.Reply;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Finding and connecting to the box (LAN and P2P), logging in, its state, init task and firmware, through the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceConnectTest {
    /**
     * Each test gets its own folder as the box's disk, so files written by one test do not carry
     * over to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        // Stops and destroys the SDK and stops the cloud, so the next test's start begins with no
        // connection or device list.
        NasHost.stop();
        // System properties outlive a test in the same JVM, so the init test's disk state is
        // undone here.
        System.clearProperty("nas.state");
    }

    @Test
    public void connectsOnTheLanToTheBoxItFound() throws Exception {
        DMDevice device = NasHost.start(tmp.newFolder());
        NasHost.connect(device, NasHost.account(NasHost.PHONE));
        // The box was taken from the LAN list, so the SDK connects over the LAN rather than
        // remotely.
        assertEquals(DeviceConnect.ConnectType.CONNECT_LAN, NasHost.connect.getConnectType());
        // The IP field carries host and port; the port is the free one that NasHost.start stored
        // in nas.port.
        assertEquals("127.0.0.2:" + System.getProperty("nas.port"), NasHost.connect.getDeviceInfo().getIp());
        assertEquals("NAS-0001", device.getName());
    }

    /** The cloud gives an auth code for a box bound to the account; the box takes it as that account. */
    @Test
    public void loginTakesTheCloudsAuthCodeOnceTheBoxIsBound() throws Exception {
        DMDevice device = NasHost.start(tmp.newFolder());
        IDeviceUser user = NasHost.connect(device, NasHost.account(NasHost.PHONE));
        Reply refused = new Reply();
        // The box is not bound to the account yet, so the login is refused, and arg() gives the
        // error code passed to onLoginFailed.
        user.loginDevice(device, "phone", refused.as(IDeviceUser.DeviceLoginListener.class));
        assertEquals("onLoginFailed", refused.await());
        assertEquals(DMErrorCode.DM_Unbound, (int) (Integer) refused.arg());

        // Binds through the same live connection; the second login then succeeds on it without
        // reconnecting.
        NasHost.bind();
        Reply login = new Reply();
        user.loginDevice(device, "phone", login.as(IDeviceUser.DeviceLoginListener.class));
        assertEquals("onLoginSuccess", login.await());
        assertEquals(10001L, (long) (Long) login.arg());
    }

    /**
     * Away from the home Wi-Fi the SDK empties its LAN list; the box the cloud lists for the
     * account is then reached through the cloud's P2P info and the tunnel's local port.
     */
    @Test
    public void connectsOverP2PWhenTheLanListLacksTheBox() throws Exception {
        File disk = tmp.newFolder();
        NasHost.login(disk, NasHost.PHONE);
        Files.write(new File(disk, "public/note.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // With no active network and the broadcast delivered, the SDK clears its LAN list; idling
        // the main looper lets the receiver run before the assertion.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DMCSDK.getInstance().getLanDeviceList().isEmpty());

        // The box is taken from the cloud's bound list rather than the empty LAN list, and login
        // reconnects, binds and logs in again on the box started above.
        IDeviceUser user = NasHost.login(NasHost.bound(NasHost.account(NasHost.PHONE)).get(0), NasHost.PHONE);
        assertEquals(DeviceConnect.ConnectType.CONNECT_REMOTE, NasHost.connect.getConnectType());
        IStorageService storage = user.getStorageService();
        // 65534: the public bucket.
        DMFile note = storage.getFilePage(new DMFile("/", 65534L), 0, 0, DMSortType.NAME_ASC).getFilePage().getFiles().get(0);
        // Reading the file's URL proves the box's files are served over the remote connection.
        try (InputStream in = new URL(storage.getFileUrl(note)).openStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        NasHost.connect.disconnect();
        // Disconnecting a remote connection also shuts P2P down.
        assertFalse(P2PInitTask.getInstance().isP2PInited());
    }

    @Test
    public void initTaskReportsProgressThenTheBoxIsNormal() throws Exception {
        // Set before start, so the box comes up needing disk init.
        System.setProperty("nas.state", "DEVICE_DISK_NEED_INIT");
        NasHost.connect(NasHost.start(tmp.newFolder()), NasHost.account(NasHost.PHONE));
        assertEquals(DeviceStatus.DEVICE_DISK_NEED_INIT, status().getStatus());

        final Reply init = new Reply();
        final IInitDeviceService service = NasHost.connect.getInitDeviceService();
        // Holds the task's io work until the main looper has run once, so every progress report
        // arrives before onInitSuccess.
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                service.startTask(new DMInitTask(DeviceStatus.DEVICE_DISK_NEED_INIT, init.as(DMInitTask.InitListener.class)));
            }
        });
        assertEquals("onInitSuccess", init.await());
        long[] last = init.progress.get(init.progress.size() - 1);
        // Both values of the last progress report match, so the task reached its end before
        // reporting success.
        assertEquals(last[0], last[1]);
        assertEquals(DeviceStatus.DEVICE_OK, status().getStatus());
    }

    /**
     * Fails the test unless the status query answers onGetSuccess, then returns the status it
     * carried.
     */
    private DMDeviceStatusInfo status() {
        Reply status = new Reply();
        NasHost.connect.getDeviceStatus(status.as(DeviceConnect.DeviceStatusListener.class));
        assertEquals("onGetSuccess", status.await());
        return status.arg();
    }

    @Test
    public void firmwareCheckOffersANewerPackageThatUpgradeInstalls() throws Exception {
        File disk = tmp.newFolder();
        IDeviceUser user = NasHost.login(disk, NasHost.PHONE);
        new File(disk, ".ota").mkdirs();
        // A 4096-byte package named 1.2.0.bin in the disk's .ota folder is what the check offers
        // as newer.
        Files.write(new File(disk, ".ota/1.2.0.bin").toPath(), new byte[4096]);
        IFWOTAService ota = NasHost.connect.getFwOtaService();

        Reply check = new Reply();
        ota.checkNewFw("127.0.0.2", "en", check.as(IFWOTAService.NewFwListener.class));
        assertEquals("onGetNewFw", check.await());
        assertEquals(0, ((DMOtaInfo) check.arg()).result);

        Reply upgrade = new Reply();
        ota.upgrade("127.0.0.2", upgrade.as(IFWOTAService.UpgradeListener.class));
        assertEquals("onUpgradeSuccess", upgrade.await());
        // More than one report shows that the upgrade reports its steps, not only its end.
        assertTrue(upgrade.progress.size() > 1);
        Reply version = new Reply();
        user.getFwVersion(version.as(IDeviceUser.FwVersionGetListener.class));
        version.await();
        // The version read back is the package's file name without .bin.
        assertEquals("1.2.0", version.arg());

        Reply again = new Reply();
        ota.checkNewFw("127.0.0.2", "en", again.as(IFWOTAService.NewFwListener.class));
        assertEquals("onGetNewFw", again.await());
        // Once installed, the same package is no longer offered, so the check's argument is null.
        assertNull(again.arg());
    }
}
