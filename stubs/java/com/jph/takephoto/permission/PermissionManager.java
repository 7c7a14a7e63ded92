// Stand-in for TakePhoto's PermissionManager: asks for the camera permission before a capture.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Only a capture needs a permission (the camera). A gallery pick goes through the system picker,
 * which grants access to the picture it returns.
 */
public class PermissionManager {

    public enum TPermissionType {
        GRANTED,
        DENIED,
        /** Asked for; the call runs once the answer is handled. */
        WAIT,
        NOT_NEED
    }

    private static final int REQUEST_CODE = 2000;

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        if (!method.getName().equals("onPickFromCaptureWithCrop")) {
            return TPermissionType.NOT_NEED;
        }
        Fragment fragment = contextWrap.getFragment();
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** NOT_NEED for an answer to some other request. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** Runs the held-back call when granted; reports a refusal to the listener. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.DENIED) {
            listener.takeFail(null, "No camera permission: the picture was not taken");
        } else if (type == TPermissionType.GRANTED) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (IllegalAccessException | InvocationTargetException e) {
                listener.takeFail(null, String.valueOf(e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
