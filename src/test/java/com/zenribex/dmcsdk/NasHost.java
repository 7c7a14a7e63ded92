package com.zenribex.dmcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenribex.cloudstub.CloudServer;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.ISDK;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.model.AccessToken;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.RefreshToken;
import com.zenribex.dmcsdk.service.AccountService;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;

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
import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Test host: the cloud stand-in and the SDK started as the app starts it, on a NAS stand-in with a
 * fresh disk, and a device user logged in through the SDK's own bind and login. SDK calls answer on
 * the main looper, which a test has to run.
 */
public final class NasHost {
    public static final String UID = "NASSTUB0000000000001";
    /** The cloud's default account. */
    public static final String PHONE = "13800000000";
    public static DeviceConnect connect;
    public static CloudServer cloud;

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

    /** Signs in as LoginFragment does: refresh token by account, then access token by it. */
    public static String accessToken(String area, String phone, String password) {
        AccountService accounts = DMCSDK.getInstance().getAccountService();
        Reply refresh = new Reply();
        accounts.getRefreshTokenByAccount(area, phone, password, refresh.as(AccountService.GetRefreshTokenListener.class));
        assertEquals("onGetSuccess", refresh.await());
        Reply access = new Reply();
        accounts.getAccessTokenByRefreshToken(refresh.<RefreshToken>arg().getRefreshToken(), access.as(AccountService.GetAccessTokenListener.class));
        assertEquals("onGetSuccess", access.await());
        return access.<AccessToken>arg().getAccessToken();
    }

    /** The user service of a cloud account (password 123456), as the app creates it after sign-in. */
    public static DecorateUserService account(String phone) throws Exception {
        return (DecorateUserService) DMCSDK.getInstance().createUserServiceByAccessToken(accessToken("86", phone, "123456"));
    }

    /** Starts the cloud, and the SDK on a box whose disk is the given folder, and finds the box on the LAN. */
    public static DMDevice start(File disk) throws IOException {
        cloud = CloudServer.start();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("nas.port", String.valueOf(socket.getLocalPort()));
        }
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
        cloud.stop();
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

    /** Connects with the account's user service and returns the device user, not logged in yet. */
    public static IDeviceUser connect(DMDevice device, DecorateUserService account) throws Exception {
        connect = DMCSDK.getInstance().createDeviceConnect(account, device);
        Reply connected = new Reply();
        connect.setDeviceConnectListener(connected.as(DeviceConnect.DeviceConnectListener.class));
        connect.connect();
        assertEquals("onConnected", connected.await());
        return connect.getDeviceUser();
    }

    /** The devices the cloud lists as bound to the account. */
    public static List<DMDevice> bound(UserService account) {
        Reply list = new Reply();
        account.getBindDeviceInfoList(list.as(UserService.GetBindDeviceListener.class));
        assertEquals("onGetSuccess", list.await());
        return list.arg();
    }

    /** Binds the connected box to its account; the app logs in also when it was bound already (20011). */
    public static Reply bind() throws Exception {
        Reply bind = new Reply();
        connect.bindDevice(bind.as(DeviceConnect.DeviceBindListener.class));
        bind.await();
        return bind;
    }

    /** A fresh box with the account logged in. */
    public static IDeviceUser login(File disk, String phone) throws Exception {
        return login(start(disk), phone);
    }

    /** Connects with the account, binds the box to it and logs in with the cloud's auth code, as LoginTask does. */
    public static IDeviceUser login(DMDevice device, String phone) throws Exception {
        IDeviceUser user = connect(device, account(phone));
        bind();
        Reply login = new Reply();
        user.loginDevice(device, "phone-" + phone, login.as(IDeviceUser.DeviceLoginListener.class));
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

    /** Runs the main looper until the listener has set the result. */
    public static String await(final AtomicReference<String> result) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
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
