/*
 * Runs a device setup step, described by a DMInitTask, against the device at the IP given to the
 * constructor. startTask stores the task so that getDeviceStatus reports its status. It then
 * registers the task with the native layer on an io thread and calls nativeProDeviceExec with the
 * status value and uid. On the main thread the task is unregistered on both the result path and
 * the exception path before its listener hears success or failure.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DeviceStatus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InitDeviceService implements IInitDeviceService
{
    private String deviceIp;
    /**
     * This is the last task given to startTask. It is null before the first call, so
     * getDeviceStatus returns null then.
     */
    private DMInitTask task;

    public InitDeviceService(String deviceIp)
    {
        this.deviceIp = deviceIp;
    }

    @Override
    public DeviceStatus getDeviceStatus()
    {
        return this.task != null ? this.task.getDeviceStatus() : null;
    }

    @Override
    public void startTask(final DMInitTask task)
    {
        // The task is stored before the asynchronous work starts, so getDeviceStatus reflects it
        // at once. A later call replaces it even if the earlier task is still running.
        this.task = task;

        Observable.create(new Observable.OnSubscribe<DMClientRecvInfo>() {
            @Override
            public void call(Subscriber<? super DMClientRecvInfo> subscriber) {
                System.out.println("000:"+task.getUid());
                DMNativeAPIs.getInstance().addListen(task);
                // The task's status value is sent as the operation code, and the uid ties native
                // callbacks to the registered task.
                DMClientRecvInfo result =  DMNativeAPIs.getInstance().nativeProDeviceExec(deviceIp, task.getDeviceStatus().getValue(), task.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMClientRecvInfo>() {
                    @Override
                    public void call(DMClientRecvInfo result) {
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        // Only errorCode 0 counts as success. Otherwise onInitFailed receives the
                        // raw result, which is null if the native call returned null.
                        if(result != null && result.getErrorCode() == 0){
                            task.getListener().onInitSuccess();
                        }else{
                            task.getListener().onInitFailed(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception in the chain also unregisters the task, and the failure is
                        // reported with a null result.
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        task.getListener().onInitFailed(null);
                    }
                });
    }
}
