package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.tutk.IOTC.P2PInitTask;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.nas.ui.activity.DiskExtendInfoActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.BindQRCodeTwoFragment;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.ui.fragment.ScanLoginFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Staying connected to the box when the network changes (LAN, then P2P), and logging another client in by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        System.clearProperty("nas.state");
    }

    /** On Wi-Fi the box is reached on the LAN; away from it, on mobile data, the app logs in again through the P2P tunnel. */
    @Test
    public void leavingTheWifiReconnectsOverP2P() throws Exception {
        host = AppHost.start();
        host.onWifi();
        // The connectivity state is sticky: a receiver registering for it gets it at once.
        host.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.signIn();
        assertEquals(DeviceConnect.ConnectType.CONNECT_LAN, host.app.getDeviceConnect().getConnectType());
        View main = host.findFragment(MainFragment.class).getView();

        network(null);
        assertTrue(main.findViewById(R.id.yellow_bar_container).isShown());
        assertEquals(host.app.getString(R.string.DM_Network_Remind_No_Internet), ((TextView) main.findViewById(R.id.yellow_bar)).getText().toString());

        AppHost.put(host.myFile("while away.txt"), "note");
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        host.idleFor(3000);
        host.until("the login over P2P", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.app.getHost() != null && host.app.getHost().startsWith("127.0.0.1");
            }
        });
        assertEquals(DeviceConnect.ConnectType.CONNECT_REMOTE, host.app.getDeviceConnect().getConnectType());
        assertTrue(P2PInitTask.getInstance().isP2PInited());
        assertEquals("127.0.0.1:8080", host.app.getHost());
        assertTrue(AppHost.texts(main).contains(host.app.getString(R.string.DM_Tab_Remote_Access)));
        assertTrue(main.findViewById(R.id.yellow_bar_container).getVisibility() != View.VISIBLE);
        host.click(R.id.tab_files);
        assertTrue(AppHost.texts(host.findFragment(AllFilesPager.class).getView()).contains("while away.txt"));
    }

    /** The box still offers to extend its disk (declined at sign-in): the login again after a Wi-Fi change meets that state and closes its wait. */
    @Test
    public void reconnectMeetingABoxNotReadyClosesItsWait() throws Exception {
        System.setProperty("nas.state", "DEVICE_DISK_CAN_EXTEND");
        host = AppHost.start();
        host.onWifi();
        host.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.accountStored();
        host.launch();
        host.waitFor(DiskExtendInfoActivity.class);
        host.click(R.id.btn_no_action);
        host.waitFor(MainActivity.class);

        network(null);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.idleFor(3000);
        final Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.DM_Remind_Network_Change), AppHost.text(wait.getWindow().getDecorView(), R.id.tv_circular_title));
        host.until("the wait closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wait.isShowing();
            }
        });
    }

    /** A network of another kind (Ethernet) starts no login, and a later move to mobile data still logs in again over P2P. */
    @Test
    public void aNetworkOfAnotherKindLeavesLaterChangesHandled() throws Exception {
        host = AppHost.start();
        host.onWifi();
        host.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.signIn();
        network(null);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        host.idleFor(3000);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        host.idleFor(3000);
        host.until("the login over P2P", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.app.getHost() != null && host.app.getHost().startsWith("127.0.0.1");
            }
        });
        assertEquals(DeviceConnect.ConnectType.CONNECT_REMOTE, host.app.getDeviceConnect().getConnectType());
    }

    /** The box's web client shows a QR code; the app scans it and signs that client in as its user. A code the box never issued is refused. */
    @Test
    public void scanLoginSignsTheBoxsWebClientIn() throws Exception {
        host = AppHost.start();
        host.signIn();
        String web = "http://" + System.getProperty("nas.host", "127.0.0.2") + ":" + System.getProperty("nas.port");
        View main = host.findFragment(MainFragment.class).getView();
        host.click(main.findViewById(R.id.fw_btn_plus));
        host.click(host.dialog().findViewById(R.id.btn_action_scan));
        View confirm = scanAndConfirm(web + "/sl/auth?code=made-up");
        // Refused: the screen stays, its login button usable again, and no success is shown.
        assertNotEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        assertTrue(host.topFragment() instanceof ScanLoginFragment);
        assertTrue(confirm.findViewById(R.id.btn_login).isEnabled());
        host.click(confirm.findViewById(R.id.btn_cancel));

        String qrCode = browse(web + "/sl/qr");
        assertEquals("waiting", browse(qrCode));
        scanAndConfirm(qrCode);
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        assertTrue(host.topFragment() instanceof MainFragment);
        assertEquals("signed in: user 1 " + host.phone, browse(qrCode));
    }

    /** Scans the code with the open scanner and confirms the login. */
    private View scanAndConfirm(String code) throws Exception {
        host.scan(host.waitForFragment(BindQRCodeTwoFragment.class), code);
        View confirm = host.waitForFragment(ScanLoginFragment.class).getView();
        host.idle();
        host.click(confirm.findViewById(R.id.btn_login));
        return confirm;
    }

    /** A page of the box's web server, as its browser client reads it. */
    private static String browse(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void scanLoginRefusesACodeOfAnotherKind() throws Exception {
        host = AppHost.start();
        host.signIn();
        host.click(host.findFragment(MainFragment.class).getView().findViewById(R.id.fw_btn_plus));
        host.click(host.dialog().findViewById(R.id.btn_action_scan));
        BindQRCodeTwoFragment scanner = host.waitForFragment(BindQRCodeTwoFragment.class);
        host.scan(scanner, "{\"BC\":\"NASSTUB0000000000001\"}");
        host.until("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.app.getString(R.string.DM_Scan_QR_Fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(host.topFragment() instanceof BindQRCodeTwoFragment);
    }

    /** The phone's network as the system reports it: the active network, then the connectivity broadcast. */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        host.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
    }
}
