// Stands in for libDMCSdk's calls back into Java: the private callback methods of DMNativeAPIs, called on its instance.
package com.zenribex.nasstub;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMFileWithGps;
import com.zenribex.dmcsdk.model.DMFileWithTag;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The library calls these from the thread it works on (the caller's for blocking calls, its own
 * for discovery, USB backups and cache answers); DMNativeAPIs posts them to the main thread itself.
 */
final class NasCallbacks {
    private NasCallbacks() {
    }

    static void progress(int taskType, int uid, long total, long done) {
        call("onProgressCallBack", new Class<?>[]{int.class, int.class, long.class, long.class}, taskType, uid, total, done);
    }

    static void deleteProgress(int type, int cookie, long total, long done) {
        call("onNewProgressCallBack", new Class<?>[]{int.class, int.class, long.class, long.class}, type, cookie, total, done);
    }

    static void searched(int cookie, int isEnd, DMFileWithTag[] files) {
        call("onMultiSeachCallBack", new Class<?>[]{int.class, int.class, DMFileWithTag[].class}, cookie, isEnd, files);
    }

    static void located(int cookie, int isEnd, DMFileWithGps[] files) {
        call("onLocationCallBack", new Class<?>[]{int.class, int.class, DMFileWithGps[].class}, cookie, isEnd, files);
    }

    /** flag 0: the device joined the LAN list; any other flag: it left. */
    static void deviceListChanged(int flag, DMDevice device) {
        call("onDeviceListChangeCallBack", new Class<?>[]{int.class, DMDevice.class}, flag, device);
    }

    static void ptpBackup(DMPTPBackupInfo[] infos) {
        call("onPTPBackupProgressChange", new Class<?>[]{DMPTPBackupInfo[].class}, (Object) infos);
    }

    static void cache(int cacheType, int progress) {
        call("onCacheCallBack", new Class<?>[]{int.class, int.class}, cacheType, progress);
    }

    static void userState(String state) {
        call("listenUserStateChange", new Class<?>[]{String.class}, state);
    }

    static void errorCode(int code) {
        call("listenErrorCode", new Class<?>[]{int.class}, code);
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = DMNativeAPIs.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(DMNativeAPIs.getInstance(), args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a model through a constructor the library uses, private ones included (as JNI may). */
    static <T> T construct(Class<T> type, Class<?>[] types, Object... args) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
