package com.zenribex.dmcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zenribex.cloudstub.CloudServer;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.ISDK;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.model.AuthCodeResponse;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.util.SsigTool;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Test host: the SDK started as the app starts it, on a NAS stand-in with a fresh disk, and a
 * device user logged in through the SDK's own login. The cloud's part of the login (issuing the
 * auth code) is done here, per the shared protocol.
 */
public final class NasHost {
    public static final String UID = "NASSTUB0000000000001";
    public static DeviceConnect connect;

    static {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("nas.port", String.valueOf(socket.getLocalPort()));
            // The SDK's Server reads the cloud settings once: they point at loopback before it does.
            CloudServer.port();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private NasHost() {
    }

    /** The account server's answer to getDeviceAuthCode, made here; forged codes carry a wrong sig. */
    public static class Cloud extends DecorateUserService {
        private final String accountId;
        private final boolean forged;

        public Cloud(String accountId, boolean forged) {
            super("token-" + accountId);
            this.accountId = accountId;
            this.forged = forged;
        }

        @Override
        public void getDeviceAuthCode(String deviceId, DeviceAuthCodeListener listener) {
            String sig = forged ? "forged0000" : SsigTool.getSsig("AUTH", "", "", accountId, deviceId);
            String json = "{\"authCode\":\"" + accountId + "." + deviceId + "." + sig + "\"}";
            listener.onGetSuccess(new Gson().fromJson(json, AuthCodeResponse.AuthBean.class));
        }
    }

    /** Starts the SDK on a box whose disk is the given folder and finds the box on the LAN. */
    public static DMDevice start(File disk) {
        System.setProperty("nas.disk", disk.getPath());
        final DMCSDK sdk = DMCSDK.getInstance();
        sdk.init(RuntimeEnvironment.getApplication());
        // The box announces itself once started; the SDK then fetches a new list.
        final List<DMDevice> before = sdk.getLanDeviceList();
        Reply started = new Reply();
        sdk.start(started.as(ISDK.DMCSDKStartListener.class));
        assertEquals("onStartSuccess", started.await());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.getLanDeviceList() != before && lanDevice() != null;
            }
        });
        return lanDevice();
    }

    /** Stops the SDK as the app does and drops it, so the next test starts from scratch. */
    public static void stop() {
        Reply stopped = new Reply();
        DMCSDK.getInstance().stop(stopped.as(ISDK.DMCSDKStopListener.class));
        assertEquals("onStopSuccess", stopped.await());
        DMCSDK.getInstance().destroy();
    }

    public static DMDevice lanDevice() {
        List<DMDevice> list = DMCSDK.getInstance().getLanDeviceList();
        if (list != null) {
            for (DMDevice device : new ArrayList<>(list)) {
                if (UID.equals(device.getUuid())) {
                    return device;
                }
            }
        }
        return null;
    }

    /** Connects over the LAN with the account's user service and returns the device user, not logged in yet. */
    public static IDeviceUser connect(DMDevice device, DecorateUserService cloud) throws Exception {
        connect = DMCSDK.getInstance().createDeviceConnect(cloud, device);
        Reply connected = new Reply();
        connect.setDeviceConnectListener(connected.as(DeviceConnect.DeviceConnectListener.class));
        connect.connect();
        assertEquals("onConnected", connected.await());
        return connect.getDeviceUser();
    }

    /** A fresh box with the account logged in. */
    public static IDeviceUser login(File disk, String accountId) throws Exception {
        DMDevice device = start(disk);
        IDeviceUser user = connect(device, new Cloud(accountId, false));
        Reply login = new Reply();
        user.loginDevice(device, "phone-" + accountId, login.as(IDeviceUser.DeviceLoginListener.class));
        assertEquals("onLoginSuccess", login.await());
        return user;
    }

    /**
     * Calls an async SDK method so that its result observer gets the main looper first, as on a
     * device: RxJava's observeOn posts a drain at subscribe time, and a host that runs the looper
     * only on demand would otherwise let that early drain deliver the result before progress the
     * library posted earlier. The io work waits until the looper has run once.
     */
    public static void async(Runnable subscribe) {
        final CountDownLatch gate = new CountDownLatch(1);
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler io) {
                return Schedulers.from(new Executor() {
                    @Override
                    public void execute(final Runnable work) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    gate.await();
                                } catch (InterruptedException e) {
                                    return;
                                }
                                work.run();
                            }
                        }).start();
                    }
                });
            }
        });
        try {
            subscribe.run();
        } finally {
            RxJavaHooks.setOnIOScheduler(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Records what an SDK listener is told: the last callback other than onProgressChange (its
     * name and arguments), and every progress report.
     */
    public static final class Reply implements InvocationHandler {
        public volatile String method;
        public volatile Object[] args;
        public final List<long[]> progress = new ArrayList<>();

        public <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? hashCode() : "Reply";
            }
            if (m.getName().equals("onProgressChange")) {
                progress.add(new long[]{(Long) a[0], (Long) a[1]});
            } else {
                args = a;
                method = m.getName();
            }
            return m.getReturnType() == int.class ? 0 : null;
        }

        /** Waits for the final callback and returns its name. */
        public String await() {
            NasHost.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return method != null;
                }
            });
            return method;
        }

        @SuppressWarnings("unchecked")
        public <T> T arg() {
            return (T) args[0];
        }
    }
}
