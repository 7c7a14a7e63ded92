/*
 * Shows the details of one USB import or export task and keeps them current. initData reads a task
 * snapshot and a display name from the arguments, draws them with setInfo, and starts a timer
 * whose ticks, like a swipe-to-refresh, call getTaskInfo. getTaskInfo fetches a fresh USBTaskInfo
 * by task id on an io thread, then stores it in the shared volatile info field and redraws on the
 * main thread. The cancel button opens a confirmation dialog whose confirm button runs
 * cancelTaskGroup, which stops the task natively and closes the screen when the call returns 0.
 * The timer is cancelled on back press and when the view is destroyed.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.USBTaskInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.event.RefreshUSBStatusEvent;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.TimeTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 描述：任务列表详情界面
 */
public class USBTaskDetailFragment extends SupportFragment{

    /**
     * Each view field below is filled by USBTaskDetailFragment_ViewBinding from the layout of
     * getLayoutId and set back to null on unbind, so these fields can only be used while the view
     * exists.
     */
    @BindView(R.id.title_back)
    ImageView tvTitleBack;
    @BindView(R.id.fw_edit_btn_select_all)
    TextView tvSelectBtn;
    @BindView(R.id.title_text)
    TextView tvTitleText;
    @BindView(R.id.img_srcpath)
    ImageView imgSrcpath;
    @BindView(R.id.tv_srcpath)
    TextView tvSrcpath;
    @BindView(R.id.img_srcpath_to_despath)
    ImageView imgSrcpathToDespath;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.img_despath)
    ImageView imgDespath;
    @BindView(R.id.tv_despath)
    TextView tvDespath;
    @BindView(R.id.usb_task_progress)
    ProgressBar usbTaskProgress;
    @BindView(R.id.tv_srcpath2)
    TextView tvSrcpath2;
    @BindView(R.id.tv_despath2)
    TextView tvDespath2;
    @BindView(R.id.tv_read_size)
    TextView tvReadSize;
    @BindView(R.id.tv_ignore_size)
    TextView tvIgnoreSize;
    @BindView(R.id.tv_fail_size)
    TextView tvFailSize;
    @BindView(R.id.tv_finishCnt)
    TextView tvFinishCnt;
    @BindView(R.id.tv_speed2)
    TextView tvSpeed2;
    @BindView(R.id.tv_remainTime)
    TextView tvRemainTime;
    @BindView(R.id.tv_startTime)
    TextView tvStartTime;
    @BindView(R.id.tv_endTime)
    TextView tvEndTime;
    @BindView(R.id.btn_cancel_usb_task)
    Button btnCancelUsbTask;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Created in initData. Both onBackPressedSupport and onDestroyView cancel it, and a second
     * cancel on a java.util.Timer has no effect.
     */
    private Timer timer ;
    /**
     * Latest task snapshot, read on an io thread by getTaskInfo and replaced on the main thread,
     * hence volatile. It starts as the argument copy. It becomes null if the native lookup returns
     * null, and from then on each poll just passes null through.
     */
    volatile USBTaskInfo info;
    /**
     * Name shown on the USB side of the path row: as the destination for command type 1, as the
     * source otherwise.
     */
    String name;
    /**
     * Non-cancellable wait dialog, shown while cancelTaskGroup's native call runs.
     */
    private CircularProgressDialog dialog;

    /**
     * The keys "usbTaskInfo" and "name" must match the ones initData reads back.
     */
    public static USBTaskDetailFragment newInstance(USBTaskInfo usbTaskInfo, String name) {
        Bundle args = new Bundle();
        args.putSerializable("usbTaskInfo",usbTaskInfo);
        args.putString("name",name);
        USBTaskDetailFragment fragment = new USBTaskDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usb_task_detail;
    }

    /**
     * Uses the bound view fields, so it relies on binding having run first. setInfo is called once
     * here with the argument snapshot, so the screen is filled at once instead of after the first
     * poll.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        info = (USBTaskInfo) getArguments().getSerializable("usbTaskInfo");
        name = getArguments().getString("name");
        tvTitleText.setText(R.string.DM_USB_Task_Details);
        tvSelectBtn.setVisibility(View.GONE);
        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        // Built once here and reused by every cancelTaskGroup call.
        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(getString(R.string.DM_SetUI_Watting));
        dialog.setCancelable(false);
        setInfo();
        btnCancelUsbTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelGroupMessageDialog();
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // A pull runs the same fetch as the timer. The spinner is turned off in getTaskInfo's
        // result callback, whether or not a task came back.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                getTaskInfo();
            }
        });

        // Polls every 2000 ms, first run after 2000 ms, on the Timer's own thread. getTaskInfo
        // moves the work to io and back to main, so calling it from here is allowed. The timer is
        // cancelled in onBackPressedSupport and onDestroyView.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getTaskInfo();
            }
        }, 2000, 2000);
    }

    /**
     * Redraws every row from the current info and must run on the main thread. It returns early
     * when the fragment is not added, so strings and resources are never read without an activity.
     * The first half sets the path row, counts and speed by command type. The second half switches
     * row visibility by backup state.
     */
    private void setInfo() {
        if (!isAdded()) return;
        // Command type 1 uses the export strings and places name on the destination side. Any
        // other value uses the import strings and places name on the source side.
        if (info.getCmdType() == 1) {
            imgSrcpath.setBackground(_mActivity.getResources().getDrawable(R.drawable.icon_myspace_path));
            imgDespath.setBackground(_mActivity.getResources().getDrawable(R.drawable.icon_usb_path));
            tvSrcpath.setText(_mActivity.getString(R.string.DM_Backup_USB_To_Myspace));
            tvDespath.setText(name);
            String exportSize = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
            String strfinishCnt = String.format(getString(R.string.DM_USB_Exported), info.getFinishCnt() + "", exportSize);
            tvFinishCnt.setText(strfinishCnt);
            String strCount = String.format(getString(R.string.DM_USB_Exporting), "");
            tvSpeed.setText("正在导出");
            String speed = FileInfoUtils.getLegibilityFileSize(info.getSpeed());
            String strSpeed = String.format(getString(R.string.DM_USB_Export_Rate), speed + "/s");
            tvSpeed2.setText(strSpeed);
        } else {
            imgSrcpath.setBackground(_mActivity.getResources().getDrawable(R.drawable.icon_usb_path));
            imgDespath.setBackground(_mActivity.getResources().getDrawable(R.drawable.icon_myspace_path));
            tvSrcpath.setText(name);
            tvDespath.setText(_mActivity.getString(R.string.DM_Backup_USB_To_Myspace));
            String exportSize = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
            String strfinishCnt = String.format(_mActivity.getString(R.string.DM_USB_Imported), info.getFinishCnt() + "", exportSize);
            tvFinishCnt.setText(strfinishCnt);
            String strCount = String.format(_mActivity.getString(R.string.DM_USB_Importing), "");
            tvSpeed.setText("正在导入");
            String speed = FileInfoUtils.getLegibilityFileSize(info.getSpeed());
            String strSpeed = String.format(getString(R.string.DM_USB_Import_Rate), speed + "/s");
            tvSpeed2.setText(strSpeed);
        }
        String strSrcPath = String.format(getString(R.string.DM_USB_From), info.getSrcPath());
        String strDesPath = String.format(getString(R.string.DM_USB_To), info.getDesPath());
        tvSrcpath2.setText(strSrcPath);
        tvDespath2.setText(strDesPath);

        // The read, skipped and failed rows join literal text with a count and a size text from
        // getLegibilityFileSize.
        String readSize = FileInfoUtils.getLegibilityFileSize(info.getReadSize());
        tvReadSize.setText("已读取："+info.getReadCnt()+"个文件（"+readSize+")");
        String ignoreSize = FileInfoUtils.getLegibilityFileSize(info.getIgnoreSize());
        tvIgnoreSize.setText("已跳过："+info.getIgnoreCnt()+"个已有文件（"+ignoreSize+")");
        // Remaining time is (read size − finished size) / speed. For example, read 3000, finished
        // 1000 and speed 100 give 20, which formatSec2Day receives. Checking speed first avoids
        // dividing by zero.
        if(info.getSpeed() != 0){
            String remainTime = TimeTool.formatSec2Day(_mActivity,(info.getReadSize() - info.getFinishSize()) / info.getSpeed());
            tvRemainTime.setText("预计剩余时间：" + remainTime);
        }else{
            tvRemainTime.setText("预计剩余时间：未知");
        }

        // State 2 switches to the finished layout. It hides the progress, speed, paths, read size
        // and cancel button, and shows start and end times. States 0 and 1 do not restore every
        // row hidden here.
        if(info.getBakupState() == 2){
            tvRemainTime.setVisibility(View.GONE);
            usbTaskProgress.setVisibility(View.GONE);
            tvSrcpath2.setVisibility(View.GONE);
            tvDespath2.setVisibility(View.GONE);
            tvSpeed2.setVisibility(View.GONE);
            tvReadSize.setVisibility(View.GONE);
            btnCancelUsbTask.setVisibility(View.GONE);
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
            imgSrcpathToDespath.setBackground(getResources().getDrawable(R.drawable.icon_usb_task_finish));
            // Start and end times are multiplied by 1000L because Date takes milliseconds. The
            // long literal keeps the product from overflowing int.
            SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String startTime = mDataFormater.format(new Date(info.getStartTime()*1000L));
            startTime = String.format(_mActivity.getString(R.string.DM_USB_Start_Time), startTime);
            tvStartTime.setText(startTime);
            String endTime = mDataFormater.format(new Date(info.getEndTime()*1000L));
            endTime = String.format(_mActivity.getString(R.string.DM_USB_Done_Time), endTime);
            tvEndTime.setText(endTime);
            // In the finished state the headline and total rows are redone with the done strings,
            // replacing the in-progress text set above.
            if (info.getCmdType() == 1) {
                tvSpeed.setText(_mActivity.getString(R.string.DM_USB_Export_Done));
                String size = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
                String successCnt = String.format(_mActivity.getString(R.string.DM_USB_Export_Total),info.getFinishCnt() + "", size);
                tvFinishCnt.setText(successCnt);
                // The failure row is shown only when at least one file failed and hidden
                // otherwise, so a later snapshot with no failures clears it.
                if(info.getFailedCnt() > 0){
                    tvFailSize.setVisibility(View.VISIBLE);
                    String failedSize = FileInfoUtils.getLegibilityFileSize(info.getFailedSize());
                    tvFailSize.setText("导出失败："+info.getFailedCnt()+"个文件（"+failedSize+")");
                }else{
                    tvFailSize.setVisibility(View.GONE);
                }
            } else {
                tvSpeed.setText(_mActivity.getString(R.string.DM_USB_Import_Done));
                String size = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
                String successCnt = String.format(_mActivity.getString(R.string.DM_USB_Import_Total),info.getFinishCnt() + "", size);
                tvFinishCnt.setText(successCnt);
                if(info.getFailedCnt() > 0){
                    tvFailSize.setVisibility(View.VISIBLE);
                    String failedSize = FileInfoUtils.getLegibilityFileSize(info.getFailedSize());
                    tvFailSize.setText("导入失败："+info.getFailedCnt()+"个文件（"+failedSize+")");
                }else{
                    tvFailSize.setVisibility(View.GONE);
                }
            }
        }else if(info.getBakupState() == 1){
            imgSrcpathToDespath.setBackground(getResources().getDrawable(R.drawable.icon_srcpath_to_despath));
            usbTaskProgress.setVisibility(View.VISIBLE);
            tvSrcpath2.setVisibility(View.VISIBLE);
            tvDespath2.setVisibility(View.VISIBLE);
            tvSpeed2.setVisibility(View.VISIBLE);
            tvReadSize.setVisibility(View.VISIBLE);
            if(info.getReadSize() == 0){
                usbTaskProgress.setProgress(0);
            }else {
                usbTaskProgress.setProgress((int) ((float) info.getFinishSize() / info.getReadSize() * 100));
            }
            tvRemainTime.setVisibility(View.VISIBLE);
        }else if(info.getBakupState() == 0){
            imgSrcpathToDespath.setBackground(getResources().getDrawable(R.drawable.icon_srcpath_to_despath));
            tvRemainTime.setVisibility(View.GONE);
            usbTaskProgress.setVisibility(View.GONE);
            tvSrcpath2.setVisibility(View.GONE);
            tvDespath2.setVisibility(View.GONE);
            tvSpeed2.setVisibility(View.GONE);
            tvReadSize.setVisibility(View.GONE);
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
            tvSpeed.setText(getString(R.string.DM_Tasklist_Remind_Waiting));
        }
    }

    /**
     * Called from the timer thread and the swipe listener. Each call makes its own subscription,
     * so overlapping calls may finish in any order and the last one delivered decides info.
     */
    public void getTaskInfo(){
        Observable.create(new Observable.OnSubscribe<USBTaskInfo>() {
            @Override
            public void call(Subscriber<? super USBTaskInfo> subscriber) {
                // Reading the volatile field once keeps the null check and the task id on the same
                // snapshot, even if the main thread replaces info in between.
                USBTaskInfo current = info;
                if(current !=null) {
                    current = DMNativeAPIs.getInstance().nativeGetUsbTaskInfo(current.getTaskId());
                }
                subscriber.onNext(current);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<USBTaskInfo>() {
                    @Override
                    public void call(USBTaskInfo result) {
                        // Runs on the main thread, so info and the views are written only there. A
                        // null result is stored as well and then skips the redraw.
                        info = result;
                        mRefreshLayout.setRefreshing(false);
                        if (info != null) {
                            setInfo();
                        }
                    }
                });
    }

    private void showCancelGroupMessageDialog(){
        MessageDialog builder = new MessageDialog(_mActivity);

        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));

        String message = _mActivity.getString(R.string.DM_USB_Remind_Cancel);
        builder.setMessage(message);
        // The left button's listener does nothing. Only the right button leads on to
        // cancelTaskGroup.
        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelTaskGroup();
            }
        });
        builder.show();
    }

    /**
     * Shows the wait dialog, then calls nativeStopUsbTask with the task id and command type on an
     * io thread. The result is handled on the main thread, where a thrown error and any non-zero
     * code both dismiss the dialog and show the same error toast.
     */
    public void cancelTaskGroup() {
        dialog.show();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int res = DMNativeAPIs.getInstance().nativeStopUsbTask(info.getTaskId(), info.getCmdType());
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer res) {
                        dialog.dismiss();
                        if (res == 0) {
                            // A result of 0 counts as success. The bus event lets other listeners
                            // refresh their USB status before this screen closes.
                            BusProvider.getBus().post(new RefreshUSBStatusEvent());
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                            // RESULT_OK is set before the back navigation that leaves this
                            // fragment, so the result is already in place when it is popped.
                            USBTaskDetailFragment.this.setFragmentResult(RESULT_OK,null);
                            _mActivity.onBackPressedSupport();
                        } else {
                            Toast.makeText(_mActivity, R.string.DM_shareGroup_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dialog.dismiss();
                        Toast.makeText(_mActivity, R.string.DM_shareGroup_error, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Cancels polling before the base teardown runs, so no further ticks are scheduled once
        // the view is going away.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Stops polling as soon as back is pressed, then leaves to the base class whether the
        // press is consumed.
        if(timer != null){
            timer.cancel();
        }
        return super.onBackPressedSupport();
    }
}
