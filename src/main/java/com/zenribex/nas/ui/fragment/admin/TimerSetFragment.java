/*
 * Shows and edits a device's scheduled power-on and power-off settings through IDeviceManager
 * callbacks. initData first fetches the master on/off state. Only when that state is enabled does
 * it request the start-up (type 1) and shut-down (type 2) timer details, filling the labels as
 * each reply arrives. The switch toggles the master state, and the two time rows open time pickers
 * that send a new time straight to the device. The repeat row only changes the local once field,
 * which is sent with the next time change. Times travel as seconds after midnight, with -1 meaning
 * unset, and statusFlag mirrors the last state the device confirmed.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.RadioBtnDialog;
import com.suke.widget.SwitchButton;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.SupportFragment;

public class TimerSetFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;
    @BindView(R.id.btn_switch)
    SwitchButton btn_switch;
    @BindView(R.id.layout_detail)
    LinearLayout layout_detail;

    @BindView(R.id.tv_timer_on)
    TextView tx_on;
    @BindView(R.id.tv_timer_off)
    TextView tx_off;
    @BindView(R.id.timer_repeat)
    TextView tx_repeat;

    /**
     * Stays null when the device was not connected in initData; every device call below goes
     * through it.
     */
    private IDeviceManager deviceManager;
    /**
     * Last master timer state the device reported or accepted. The switch listener compares
     * against it so only real changes are sent, and a failed set restores the switch to it.
     */
    private boolean statusFlag;

    /**
     * Seconds after midnight for the power-on timer, or -1 until the device reports a time; for
     * example 7:30 is 7*3600 + 30*60 = 27000.
     */
    private int startUpTime = -1;
    private int shutDownTime = -1;
    /**
     * Repeat mode shared by both timers: 0 every day, 1 once, -1 unset as reported by the device.
     * It is sent with every setTimerInfo call, and whichever timer reply arrives last, or the
     * repeat dialog, decides its value.
     */
    private int once = 0;

    private RadioBtnDialog radioBtnDialog;
    /**
     * cancel marks that the open picker's Cancel button was pressed, and set marks that its time
     * was already submitted. Both are reset each time a picker opens, so each opening sends at
     * most one request.
     */
    private boolean cancel;
    private boolean set;


    public static TimerSetFragment newInstance() {
        Bundle args = new Bundle();
        TimerSetFragment fragment = new TimerSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_timer_set;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The title bar is set up before the device lookup, so it still appears when no device is
        // connected.
        updateTitleBar();

        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            // Returning here leaves deviceManager null and the switch without a listener.
            return;
        }

        // The state request is made before the listener is attached; its reply arrives later
        // through a callback.
        getTimerSwitchState();

        btn_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // Sends only when the new position differs from the confirmed state, so a
                    // setChecked call that already matches statusFlag triggers no request.
                    if (statusFlag == false){
                        setTimerFlag(true);
                    }
                } else {
                    if (statusFlag == true) {
                        setTimerFlag(false);
                    }
                }
            }
        });

    }

    /**
     * Asks the device whether timed power on/off is enabled. statusFlag is assigned before
     * setChecked, so the switch listener sees no difference and does not send the state back.
     * Timer details are fetched only when enabled; otherwise the detail block is hidden. Replies
     * that arrive after the fragment is detached are ignored through isAdded.
     */
    private void getTimerSwitchState() {
        deviceManager.getTimerSwitchState(new IDeviceManager.TimerSwitchStatusGetListener() {
            @Override
            public void onGetSuccess(boolean enable) {
                if (isAdded()){
                    if (enable) {
                        statusFlag = true;
                        layout_detail.setVisibility(View.VISIBLE);
                        btn_switch.setChecked(true);
                        getStartUpTimerInfo();
                        getShutDownTimerInfo();

                    } else {
                        statusFlag = false;
                        btn_switch.setChecked(false);
                        layout_detail.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("获取定时开关机状态失败：" + errorCode);
            }
        });
    }

    /**
     * Reads the power-on timer (type 1). A time of -1 shows the unset text, and any other value is
     * formatted by getTimeString. It also overwrites once and the repeat label; mode values other
     * than -1, 0 and 1 leave the label unchanged.
     */
    private void getStartUpTimerInfo() {
        deviceManager.getTimerSwitchInfo(1,new IDeviceManager.TimerSwitchInfoListener() {
            @Override
            public void onGetSuccess(DMTimerSwitchInfo info) {
                if (isAdded() && info != null){
                    startUpTime = info.getTime();
                    if (startUpTime == -1){
                        tx_on.setText(R.string.DM_Me_PerCenter_Unset);
                    } else {
                        tx_on.setText(getTimeString(startUpTime));
                    }

                    once = info.getOnce();
                    if (info.getOnce() == -1){
                        tx_repeat.setText(R.string.DM_Me_PerCenter_Unset);
                    } else if (info.getOnce() == 0){
                        tx_repeat.setText(R.string.DM_Admin_Set_Timed_Everyday);
                    } else if (info.getOnce() == 1){
                        tx_repeat.setText(R.string.DM_Admin_Set_Timed_Once);
                    }
                }

            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("获取定时开机定时器信息失败：" + errorCode);
            }
        });
    }

    /**
     * Same as getStartUpTimerInfo, but for the power-off timer (type 2). Because both replies
     * write once and the repeat label, whichever arrives last decides what they show.
     */
    private void getShutDownTimerInfo() {
        deviceManager.getTimerSwitchInfo(2,new IDeviceManager.TimerSwitchInfoListener() {
            @Override
            public void onGetSuccess(DMTimerSwitchInfo info) {
                if (isAdded() && info != null){
                    shutDownTime = info.getTime();
                    if (shutDownTime == -1){
                        tx_off.setText(R.string.DM_Me_PerCenter_Unset);
                    } else {
                        tx_off.setText(getTimeString(shutDownTime));
                    }

                    once = info.getOnce();
                    if (info.getOnce() == -1){
                        tx_repeat.setText(R.string.DM_Me_PerCenter_Unset);
                    } else if (info.getOnce() == 0){
                        tx_repeat.setText(R.string.DM_Admin_Set_Timed_Everyday);
                    } else if (info.getOnce() == 1){
                        tx_repeat.setText(R.string.DM_Admin_Set_Timed_Once);
                    }
                }

            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("获取定时关机定时器信息失败：" + errorCode);
            }
        });
    }

    /**
     * Sends the master enable flag. On success the detail block follows the new state. When
     * disabling, both time labels are reset to the unset text without touching startUpTime or
     * shutDownTime.
     */
    private void setTimerFlag(final boolean enable){
        deviceManager.setTimerSwitch(enable, new IDeviceManager.TimerSwitchSetListener(){

            @Override
            public void onSetSuccess() {
                if (isAdded()){
                    if (enable) {
                        statusFlag = true;
                        layout_detail.setVisibility(View.VISIBLE);
                    } else {
                        statusFlag = false;
                        layout_detail.setVisibility(View.GONE);
                        tx_on.setText(R.string.DM_Me_PerCenter_Unset);
                        tx_off.setText(R.string.DM_Me_PerCenter_Unset);
                    }
                    Toast.makeText(_mActivity,getText(R.string.DM_Admin_Toast_Limit_Succ),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSetFailed(int errorCode) {
                if (isAdded()){
                    // Puts the switch back to the last confirmed state; since it then equals
                    // statusFlag, the listener sends nothing.
                    btn_switch.setChecked(statusFlag);
                    // HTTP client request errors get a localized message; other codes are shown as
                    // the raw number.
                    if (errorCode == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ){
                        Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(_mActivity, "" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Sends one timer's time together with the current once value. Only after the device accepts
     * it does type 1 update the power-on label and type 2 the power-off label. startUpTime and
     * shutDownTime are not updated here.
     */
    private void setTimerInfo(final int type, final int time) {
        deviceManager.setTimerSwitchInfo(type, new DMTimerSwitchInfo(time,once), new IDeviceManager.TimerSwitchSetListener() {
            @Override
            public void onSetSuccess() {
                if (isAdded()){
                    // Clearing set here and on failure lets the same picker submit again.
                    set = false;
                    Toast.makeText(_mActivity,getText(R.string.DM_Admin_Toast_Limit_Succ),Toast.LENGTH_SHORT).show();
                    if (type == 1){
                        tx_on.setText(getTimeString(time));
                    } else if (type == 2){
                        tx_off.setText(getTimeString(time));
                    }
                }
            }

            @Override
            public void onSetFailed(int errorCode) {
                if (isAdded()){
                    set = false;
                    if (errorCode == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ){
                        Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(_mActivity, "" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @OnClick({R.id.layout_timer_on,R.id.layout_timer_off,R.id.layout_timer_repeat})
    public void clickEvent(View view){
        switch (view.getId()){
            case R.id.layout_timer_on:
                showTimeOnPickerView();
                break;

            case R.id.layout_timer_off:
                showTimeOffPickerView();
                break;

            case R.id.layout_timer_repeat:
                // The dialog opens with the current once value pre-selected.
                showRadioBtnDialog(once);
                break;


        }
    }


    public void updateTitleBar(){
        baseTitleBar.setBaseTitle(R.string.DM_Admin_Set_Timed);
        baseTitleBar.setUploadLayoutVisible(View.GONE);
        baseTitleBar.hideTaskLayout();
        baseTitleBar.hideEditLayout();
        baseTitleBar.hideAdminLayout();
        baseTitleBar.showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
    }

    /**
     * Opens a 24-hour picker starting at 00:00 for the power-on time. The guard in onTimeSet drops
     * the call when Cancel was pressed or a time was already submitted from this opening. A chosen
     * time becomes seconds after midnight, with midnight sent as 24:00: 0:00 gives 24*3600 =
     * 86400, while 6:15 gives 6*3600 + 15*60 = 22500.
     */
    public void showTimeOnPickerView() {
        cancel = false;
        set = false;
        TimePickerDialog mDialog = new TimePickerDialog(_mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(cancel || set){
                    return;
                }
                set = true;
                // midnight is stored as 24:00
                if (hourOfDay == 0 && minute == 0){
                    hourOfDay = 24;
                }
                setTimerInfo(1, hourOfDay * 60 * 60 + minute * 60);
            }
        }, 00, 00, true);

        mDialog.setTitle(R.string.DM_Admin_Set_Timed_On);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel = true;
            }
        });
        mDialog.show();
    }


    /**
     * Same flow as showTimeOnPickerView, but submits the power-off timer (type 2).
     */
    public void showTimeOffPickerView() {
        cancel = false;
        set = false;
        TimePickerDialog mDialog = new TimePickerDialog(_mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(cancel || set){
                    return;
                }
                set = true;
                // midnight is stored as 24:00
                if (hourOfDay == 0 && minute == 0){
                    hourOfDay = 24;
                }
                setTimerInfo(2, hourOfDay * 60 * 60 + minute * 60);
            }
        }, 00, 00, true);

        mDialog.setTitle(R.string.DM_Admin_Set_Timed_Off);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel = true;
            }
        });
        mDialog.show();
    }

    /**
     * Offers every-day versus once. The radio buttons are not clickable themselves; their
     * containers handle taps so that at most one button is checked. A tap updates once and the
     * repeat label immediately, but nothing is sent to the device until the next time is set. Any
     * type other than 0 or 1 shows both buttons unchecked.
     */
    public void showRadioBtnDialog(final int type){
        closeModifyPasswordDialog();

        radioBtnDialog = new RadioBtnDialog(_mActivity,1);
        radioBtnDialog.setClickButtonDismiss(true);
        radioBtnDialog.setCancelable(true);

        final RelativeLayout firstBtnContainer = radioBtnDialog.getFirstRadioContainer();
        final RelativeLayout secondBtnContainer = radioBtnDialog.getSecondRadioContainer();
        final RadioButton firstBtn = radioBtnDialog.getFirstRadioBtn();
        final RadioButton secondBtn = radioBtnDialog.getSecondRadioBtn();
        firstBtn.setClickable(false);
        secondBtn.setClickable(false);
        if (type == 0){
            firstBtn.setChecked(true);
        }else if (type == 1){
            secondBtn.setChecked(true);
        }else {
            firstBtn.setChecked(false);
            secondBtn.setChecked(false);
        }

        firstBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!firstBtn.isChecked()){
                    secondBtn.setChecked(false);
                    firstBtn.setChecked(true);
                    tx_repeat.setText(R.string.DM_Admin_Set_Timed_Everyday);
                    once = 0;
                }
            }
        });

        secondBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!secondBtn.isChecked()){
                    firstBtn.setChecked(false);
                    secondBtn.setChecked(true);
                    tx_repeat.setText(R.string.DM_Admin_Set_Timed_Once);
                    once = 1;
                }
            }
        });

        radioBtnDialog.setTitleContent(getResources().getText(R.string.DM_Admin_Set_Timed_Repeat).toString());
        // The confirm button does nothing extra because the choice was already stored when a row
        // was tapped.
        radioBtnDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        radioBtnDialog.show();
    }

    /**
     * Dismisses a still-open repeat dialog and drops the reference, so showRadioBtnDialog never
     * leaves two open.
     */
    public void closeModifyPasswordDialog() {
        if (radioBtnDialog != null) {
            if (radioBtnDialog.isShowing()) {
                radioBtnDialog.dismiss();
            }
            radioBtnDialog = null;
        }

    }

    /**
     * Formats seconds after midnight as two-digit HH:MM, dropping leftover seconds. 86400
     * (midnight stored as 24:00) becomes 00:00, and 27900 gives hour 7 and minute 45, so 07:45.
     */
    private String getTimeString(int time){
        int hour = time / 3600;
        String hourStr;
        int min = time % 3600 / 60;
        String minStr;

        if (hour < 10){
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }

        if (min < 10){
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }

        if (hour == 24 && min == 0){
            hourStr = "00";
            minStr = "00";
        }



        return hourStr + ":" + minStr;
    }
}
