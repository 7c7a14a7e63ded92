/*
 * Runs AppUpgrade's check against a JDK HttpServer on loopback that answers the latest-version
 * query and serves a 200 KiB file for download. setUp starts the server, points the upgrade URL
 * and ping host at it through system properties, and marks the network as connected Wi-Fi. Each
 * test then sets the installed version, calls check, waits for a dialog or toast with Idle.until
 * and inspects the result. The listener's message in failure tells the tests when a download has
 * ended.
 */
package com.zenribex.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenribex.appupgrade.core.DownloadTask;
import com.zenribex.appupgrade.dialog.MyProgressDialog;
import com.zenribex.appupgrade.dialog.UDiskTextViewDialog;
import com.zenribex.appupgrade.dialog.UpdateProgressDialog;
import com.zenribex.appupgrade.listener.AppUpgradeListener;
import com.zenribex.testing.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** The app's upgrade check and download against a small latest-version server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module on its own, without the app's start-up
public class AppUpgradeTest {
    private static final String LATEST = "2.0.0";

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread for each version query and read by the tests after
     * the dialog appears.
     */
    private String lastQuery;
    private Activity activity;
    /**
     * Null until the listener fires: "" on success, the failure message otherwise.
     */
    private String failure;
    /**
     * JSON array inserted as the description in a newer-version reply; a test may change it before
     * calling check.
     */
    private String descriptions = "[{\"description\":\"Faster file lists\"}]";

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ota/latestVersion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastQuery = exchange.getRequestURI().getQuery();
                String json = lastQuery.contains("version=" + LATEST + "&")
                        ? "{\"errorCode\":0,\"data\":{\"status\":0,\"force\":0}}"
                        : "{\"errorCode\":0,\"data\":{\"status\":1,\"force\":0,\"versionInfo\":{\"version\":\"" + LATEST
                        + "\",\"url\":\"" + base + "/ota/nas-2.0.0.apk\",\"description\":" + descriptions + "}}}";
                send(exchange, json.getBytes("UTF-8"));
            }
        });
        server.createContext("/ota/nas-2.0.0.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // 200 KiB of zero bytes, which is no APK.
                send(exchange, new byte[200 * 1024]);
            }
        });
        server.start();
        System.setProperty("upgrade.url", base + "/ota/latestVersion?");
        System.setProperty("ping.host", "127.0.0.1");

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the properties keeps the loopback addresses from reaching later tests in the
        // same JVM.
        System.clearProperty("upgrade.url");
        System.clearProperty("ping.host");
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // The exact body length is sent as Content-Length, and closing the body stream ends the
        // exchange.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void setAppVersion(String version) {
        // Changes the versionName in the package info Robolectric returns for this app; with 1.0.0
        // set, that version shows up in the query.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = version;
    }

    private void check() {
        // The project string is sent as productId, as the query check in the first test shows.
        AppUpgrade.with(activity).project("NAS-Android(C.01)").upgradeListener(new AppUpgradeListener() {
            @Override
            public void onUpgradeSuccess() {
                failure = "";
            }

            @Override
            public void onUpgradeFailed(String msg) {
                failure = msg;
            }
        }).upgrade();
    }

    @Test
    public void newerVersionIsOfferedDownloadedWithProgressAndRefusedUnsigned() throws Exception {
        setAppVersion("1.0.0");
        check();
        Idle.until("the upgrade dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UDiskTextViewDialog;
            }
        });
        // The query starts with the product and the set version, and more parameters follow them.
        assertTrue(lastQuery.startsWith("productId=NAS-Android(C.01)&version=1.0.0&"));
        UDiskTextViewDialog offer = (UDiskTextViewDialog) ShadowDialog.getLatestDialog();
        String content = offer.getTextView().getText().toString();
        assertTrue(content, content.contains(LATEST) && content.contains("Faster file lists"));

        // Right after the click the latest dialog is already the progress dialog, so accepting the
        // offer opens it synchronously.
        offer.findViewById(R.id.upgrade_dialog_right).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof MyProgressDialog);
        final MyProgressDialog progress = (MyProgressDialog) latest;
        Idle.until("the download's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure != null;
            }
        });

        ProgressBar bar = (ProgressBar) progress.getCustomView().findViewById(R.id.dialog_progress);
        // The bar reaches 100 and the label reads "100%" even though the file is refused
        // afterwards.
        assertEquals(100, bar.getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.dialog_progress_num)).getText().toString());
        // The file is no APK signed like this app: the signature check refuses it and it is removed.
        assertEquals("download fail", failure);
        assertTrue(!new File(DownloadTask.OTAUPGRADE_FILEPATH, "nas-2.0.0.apk").exists());
    }

    @Test
    public void newerVersionWithoutDescriptionIsOffered() throws Exception {
        // An empty description array must still produce an offer that names the new version.
        descriptions = "[]";
        setAppVersion("1.0.0");
        check();
        Idle.until("the upgrade dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UDiskTextViewDialog;
            }
        });
        String content = ((UDiskTextViewDialog) ShadowDialog.getLatestDialog()).getTextView().getText().toString();
        assertTrue(content, content.contains(LATEST));
    }

    @Test
    public void noNetworkClosesTheCheckingDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the checking dialog is shown at once on check; then a no-network
        // toast appears and the dialog is closed.
        shadowOf(cm).setActiveNetworkInfo(null);
        check();
        final Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof UpdateProgressDialog);
        Idle.until("the no-network toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.DM_Seeting_no_connected_network), ShadowToast.getTextOfLatestToast());
        assertFalse(checking.isShowing());
    }

    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        // An installed version equal to LATEST makes the server answer status 0, which ends in the
        // no-update toast and no offer dialog.
        setAppVersion(LATEST);
        check();
        Idle.until("the no-update toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.DM_Remind_Set_NoUpdate), ShadowToast.getTextOfLatestToast());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UDiskTextViewDialog));
    }
}
