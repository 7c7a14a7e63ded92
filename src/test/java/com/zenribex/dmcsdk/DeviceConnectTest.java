package com.zenribex.dmcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenribex.dmcsdk.NasHost.Reply;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Finding the box, its state, logging in, its init task and firmware, through the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK on its own, without the app's start-up
public class DeviceConnectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        NasHost.stop();
        System.clearProperty("nas.state");
    }

    @Test
    public void startFindsTheBoxOnTheLan() throws Exception {
        DMDevice device = NasHost.start(tmp.newFolder());
        assertEquals("127.0.0.2:" + System.getProperty("nas.port"), device.getIp());
        assertEquals("NAS-0001", device.getName());
    }

    @Test
    public void loginWithAForgedAuthCodeIsRefused() throws Exception {
        DMDevice device = NasHost.start(tmp.newFolder());
        IDeviceUser user = NasHost.connect(device, new NasHost.Cloud("1001", true));
        Reply login = new Reply();
        user.loginDevice(device, "phone", login.as(IDeviceUser.DeviceLoginListener.class));
        assertEquals("onLoginFailed", login.await());
        assertEquals(DMErrorCode.DM_ERROR_LOGIN, (int) (Integer) login.arg());
    }

    @Test
    public void initTaskReportsProgressThenTheBoxIsNormal() throws Exception {
        System.setProperty("nas.state", "DEVICE_DISK_NEED_INIT");
        NasHost.connect(NasHost.start(tmp.newFolder()), new NasHost.Cloud("1001", false));
        assertEquals(DeviceStatus.DEVICE_DISK_NEED_INIT, status().getStatus());

        final Reply init = new Reply();
        final IInitDeviceService service = NasHost.connect.getInitDeviceService();
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                service.startTask(new DMInitTask(DeviceStatus.DEVICE_DISK_NEED_INIT, init.as(DMInitTask.InitListener.class)));
            }
        });
        assertEquals("onInitSuccess", init.await());
        long[] last = init.progress.get(init.progress.size() - 1);
        assertEquals(last[0], last[1]);
        assertEquals(DeviceStatus.DEVICE_OK, status().getStatus());
    }

    private DMDeviceStatusInfo status() {
        Reply status = new Reply();
        NasHost.connect.getDeviceStatus(status.as(DeviceConnect.DeviceStatusListener.class));
        assertEquals("onGetSuccess", status.await());
        return status.arg();
    }

    @Test
    public void firmwareCheckOffersANewerPackageThatUpgradeInstalls() throws Exception {
        File disk = tmp.newFolder();
        IDeviceUser user = NasHost.login(disk, "1001");
        new File(disk, ".ota").mkdirs();
        Files.write(new File(disk, ".ota/1.2.0.bin").toPath(), new byte[4096]);
        IFWOTAService ota = NasHost.connect.getFwOtaService();

        Reply check = new Reply();
        ota.checkNewFw("127.0.0.2", "en", check.as(IFWOTAService.NewFwListener.class));
        assertEquals("onGetNewFw", check.await());
        assertEquals(0, ((DMOtaInfo) check.arg()).result);

        Reply upgrade = new Reply();
        ota.upgrade("127.0.0.2", upgrade.as(IFWOTAService.UpgradeListener.class));
        assertEquals("onUpgradeSuccess", upgrade.await());
        assertTrue(upgrade.progress.size() > 1);
        Reply version = new Reply();
        user.getFwVersion(version.as(IDeviceUser.FwVersionGetListener.class));
        version.await();
        assertEquals("1.2.0", version.arg());

        Reply again = new Reply();
        ota.checkNewFw("127.0.0.2", "en", again.as(IFWOTAService.NewFwListener.class));
        assertEquals("onGetNewFw", again.await());
        assertNull(again.arg());
    }
}
