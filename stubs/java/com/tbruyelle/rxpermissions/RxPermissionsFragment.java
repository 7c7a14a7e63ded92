// Part of the stand-in for com.tbruyelle.rxpermissions: the headless fragment that requests permissions and receives the answer.
package com.tbruyelle.rxpermissions;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class RxPermissionsFragment extends Fragment {

    interface Callback {
        void onResult(boolean granted);
    }

    private final SparseArray<Callback> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void request(String[] permissions, Callback callback) {
        // Each request here gets its own request code, so overlapping requests are answered
        // separately; the library sends every request under one fixed code.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length == permissions.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted);
    }
}
