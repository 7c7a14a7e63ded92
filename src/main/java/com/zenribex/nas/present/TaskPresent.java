/*
 * Loads the task list for one task type and splits it into two groups for the view: tasks whose
 * taskstatus is not 3, then tasks whose taskstatus is 3. Queries run on an io thread through
 * FileOperationHelper.getTasksBySql and LitePal, and the pair is posted to onGetDataFinish on the
 * main thread. Type 2 is handled differently: folder tasks are left out of both groups. The one
 * exception is that, with auto backup on, the first stored folder task of that type is put at the
 * head of the first group.
 */
package com.zenribex.nas.present;

import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSticky;
import com.zenribex.nas.ui.fragment.TaskFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TaskPresent extends SPresent<TaskFragment> {
    /**
     * The list always holds two DMTaskSticky entries, the first flagged false and the second
     * flagged true. A null query result becomes an empty list, so neither entry carries null.
     */
    public void getData(final int mTaskType) {
        Observable.create(new Observable.OnSubscribe<List<DMTaskSticky>>() {
            @Override
            public void call(Subscriber<? super List<DMTaskSticky>> subscriber) {
                List<DMTaskSticky> ret = new ArrayList<>();
                List<DMTask> notCompleteTask = null;

                if (mTaskType == 2) {
                    XLog.p("taskpresent not start:" + new Date(System.currentTimeMillis()));
                    // Only taskfiletype 0 rows are taken here, so folder tasks of type 2 stay out
                    // of this group.
                    notCompleteTask = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where tasktype = ? and taskstatus != ? and taskfiletype = ?", mTaskType + "", "3", "0");
                    boolean autoBackup = App.getInstance().getTaskSetting().getAutoBackup() == 1;
                    if (autoBackup) {
                        List<DMTask> autoBackupTask = DataSupport.where("tasktype = ? and taskfiletype = ?", mTaskType + "", "1").find(DMTask.class);
                        if (autoBackupTask != null && autoBackupTask.size() > 0) {
                            XLog.p("TaskPresent auto size:" + autoBackupTask.size());
                            // The added task is read without a status filter, so it appears here
                            // even when its status is 3.
                            notCompleteTask.add(0, autoBackupTask.get(0));
                        }
                    }
                    XLog.p("taskpresent not end:" + new Date(System.currentTimeMillis()));
                } else {
                    notCompleteTask = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where tasktype = ? and taskstatus != ?", mTaskType + "", "3");
                }

                if (notCompleteTask == null) {
                    notCompleteTask = new ArrayList<>();
                }
                ret.add(new DMTaskSticky(false, notCompleteTask));

                List<DMTask> completeTask;
                if (mTaskType != 2) {
                    // For other types, the status 3 group is listed newest finish date first; the
                    // type 2 query below sets no order.
                    completeTask = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where tasktype = ? and taskstatus = ? order by taskfinishdate desc ", mTaskType + "", "3");
                } else {    //不包含文件夹任务
                    XLog.p("taskpresent suc start:" + new Date(System.currentTimeMillis()));
                    completeTask = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where tasktype = ? and taskstatus = ? and taskfiletype != ? ", mTaskType + "", "3", "1");
                    XLog.p("taskpresent suc end:" + new Date(System.currentTimeMillis()));
                }

                if (completeTask == null) {
                    completeTask = new ArrayList<>();
                }
                ret.add(new DMTaskSticky(true, completeTask));

                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().<List<DMTaskSticky>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMTaskSticky>>() {
                    @Override
                    public void call(List<DMTaskSticky> ret) {
                        getV().onGetDataFinish(ret);
                    }
                });
    }
}
