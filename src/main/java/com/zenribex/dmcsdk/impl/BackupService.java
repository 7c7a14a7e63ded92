/*
 * Passes backup requests to the native API singleton, in both blocking and asynchronous forms. The
 * asynchronous variants run the same native call on an RxJava io thread and deliver the outcome to
 * a listener on the Android main thread. Each backup registers its object with the native layer
 * through addListen before the native call and removes it by uid afterwards. cancelTask sends the
 * uid of either backup type to the native cancel call under the file-backup task type.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IBackupService;
import com.zenribex.dmcsdk.model.DMBackup;
import com.zenribex.dmcsdk.model.DMBackupAsync;
import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMBackupResult;
import com.zenribex.dmcsdk.model.DMFileTask;
import com.zenribex.dmcsdk.model.DMTaskType;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BackupService implements IBackupService
{

    @Override
    public DMBackupFilesResult filterBackupFiles(final List<String> files) {
        // The native method takes a String[]. toArray fills and returns the presized array when it
        // fits, so the list order is kept.
        String[] ff = new String[files.size()];
        ff = files.toArray(ff);
        return DMNativeAPIs.getInstance().nativefilterBackupFiles(ff);
    }

    @Override
    public void filterBackupFiles(final List<String> files, final BackupFilesFilterListener listener) {
        // Nothing runs until subscribe is called. The filter then runs on an io thread, and the
        // listener is only invoked on the main thread.
        Observable.create(new Observable.OnSubscribe<DMBackupFilesResult>() {
            @Override
            public void call(Subscriber<? super DMBackupFilesResult> subscriber) {
                String[] ff = new String[files.size()];
                ff = files.toArray(ff);
                DMBackupFilesResult result = DMNativeAPIs.getInstance().nativefilterBackupFiles(ff);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMBackupFilesResult>() {
                    @Override
                    public void call(DMBackupFilesResult result) {
                        // An errorCode of 0 means success and hands over the filtered list. A null
                        // result is reported as code -1, and any other code is passed through
                        // unchanged.
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onFilteredSuccess(result.getBackupList());
                            } else {
                                listener.onFilteredFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onFilteredFailed(-1);
                        }
                    }
                });
    }

    @Override
    public DMBackupResult backupFile(final DMBackup backup) {
        // The object is registered before the blocking call so it stays in place for the whole
        // call. The finally block removes it by uid even if nativeBackup throws.
        DMNativeAPIs.getInstance().addListen(backup);
        try {
            return DMNativeAPIs.getInstance().nativeBackup(backup.getFileUuid(), backup.getFileDir(),
                    backup.getFilePath(), backup.getUid());
        } finally {
            DMNativeAPIs.getInstance().removeListen(backup.getUid());
        }
    }


    @Override
    public DMFileTask backupFile(final DMBackupAsync backup) {
        // The native backup blocks an io thread. The method returns at once with a task wrapper
        // while the result arrives later on the main thread.
        Observable.create(new Observable.OnSubscribe<DMBackupResult>() {
            @Override
            public void call(Subscriber<? super DMBackupResult> subscriber) {
                DMNativeAPIs.getInstance().addListen(backup);
                DMBackupResult result = DMNativeAPIs.getInstance().nativeBackup(backup.getFileUuid(),
                        backup.getFileDir(), backup.getFilePath(), backup.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMBackupResult>() {
                    @Override
                    public void call(DMBackupResult result) {
                        // The object is unregistered only after the result reaches the main
                        // thread, so it stays registered for the whole native call. A result of 0
                        // means success, null maps to -1, and any other value goes to
                        // onBackupFailed as is.
                        DMNativeAPIs.getInstance().removeListen(backup.getUid());
                        if (result != null && result.getResult() == 0) {
                            backup.getBackupListener().onBackupSuccess(result);
                        } else if (result == null) {
                            backup.getBackupListener().onBackupFailed(-1);
                        } else {
                            backup.getBackupListener().onBackupFailed(result.getResult());
                        }

                    }
                });
        // The returned task wraps the same backup object that the listener callbacks refer to.
        return new DMFileTask<DMBackupAsync>(backup);
    }

    @Override
    public <T> int cancelTask(T task)
    {
        // Stays -1 for any other type, including null, because isInstance(null) is false and no
        // native call is made.
        int result = -1;

        if(DMBackup.class.isInstance(task))
        {
            // The task type is sent as the enum ordinal. Reordering the DMTaskType constants would
            // change the value the native side receives.
            result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_BACKUP.ordinal(), ((DMBackup)task).getUid());
        }
        else if(DMBackupAsync.class.isInstance(task))
        {
            result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_BACKUP.ordinal(), ((DMBackupAsync)task).getUid());
        }

        return  result;
    }
}
