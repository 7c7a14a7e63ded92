/*
 * Lets an administrator enter a storage limit as a number plus a GB or MB unit, then sends it to
 * the connected device either as the default limit for new users or as the limit of one user. The
 * static spaceLimitInfo picks the mode: newInstance(DMDefaultSpaceLimitInfo) sets it,
 * newInstance(int, long, long) stores a user id, current limit and used size instead, and
 * onDestroyView clears it again. initData fills the form and starts the async fetch of disk sizes.
 * clickEvent turns the input into bytes, checks it against those sizes and calls setSpaceLimitInfo
 * or setUserSpace, whose success handlers post a UserManagerEvent and close the screen.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfo;
import com.zenribex.dmcsdk.model.DMUserSpace;
import com.zenribex.imagemap.util.DensityUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.UserManagerEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.PopSpinnerView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileInfoUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Subscription;

public class CapacitySettingFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;
    @BindView(R.id.et_capacity_value)
    EditText mEtCapacityValue;
    @BindView(R.id.sp_capacity_unit)
    PopSpinnerView mSpCapacityUnit;
    @BindView(R.id.tv_set_tip)
    TextView mSetTip;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;

    /**
     * Unit labels shown by the spinner; index 0 is GB and index 1 is MB, matching the
     * setSelectIndex calls in initData and the label lookup in clickEvent.
     */
    private ArrayList<String> dataSet;
    /**
     * Static, so these hold the values of the most recent newInstance call for every instance of
     * this fragment; the Bundle passed to setArguments stays empty.
     */
    private static int userId;
    private static long limitCapacitySpace, useCapacitySpace;
    /**
     * Non-null selects the default-limit mode in initData and clickEvent. Only
     * newInstance(DMDefaultSpaceLimitInfo) sets it and only onDestroyView resets it to null; the
     * per-user overload does not touch it.
     */
    private static DMDefaultSpaceLimitInfo spaceLimitInfo = null;
    private IDeviceManager deviceManager;
    private long diskCapacitySpace;
    private List<DMDiskStatusInfo> diskStatusInfo;
    /**
     * Filled by the getUserSpaceInfo callback; it stays null until the reply arrives, or for good
     * if the fetch fails, and clickEvent refuses to act while it is null.
     */
    private DMUserSpace userSpaceInfo;
    private Subscription subscription;

    /**
     * Default-limit entry point: stores the info statically and delegates with zeros, so userId,
     * limitCapacitySpace and useCapacitySpace are all reset to 0 in this mode.
     */
    public static CapacitySettingFragment newInstance(DMDefaultSpaceLimitInfo spaceLimitInfo) {

        CapacitySettingFragment.spaceLimitInfo = spaceLimitInfo;
        return newInstance(0, 0, 0);
    }

    /**
     * Per-user entry point; limitCapacitySpace and useCapacitySpace are byte counts that initData
     * formats for display and clickEvent compares against.
     */
    public static CapacitySettingFragment newInstance(int userId, long limitCapacitySpace, long useCapacitySpace) {
        Bundle args = new Bundle();
        CapacitySettingFragment.userId = userId;
        CapacitySettingFragment.limitCapacitySpace = limitCapacitySpace;
        CapacitySettingFragment.useCapacitySpace = useCapacitySpace;
        CapacitySettingFragment fragment = new CapacitySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the form: gets the device manager (left null if the device is not connected), starts
     * the disk-size fetch, forces the keyboard open for the value field, then prefills value and
     * unit from the current limit of the active mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initData(Bundle savedInstanceState) {

        updateTitleBar();
        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }

        // Runs asynchronously; the confirm handler relies on its result being stored in
        // userSpaceInfo.
        getUserSpaceInfo();

        mEtCapacityValue.setFocusable(true);
        mEtCapacityValue.setFocusableInTouchMode(true);
        mEtCapacityValue.requestFocus();
        /**显示软键盘*/
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up; onDestroyView toggles it again to close it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // The order of these two adds fixes index 0 as GB and index 1 as MB.
        dataSet = new ArrayList<>();
        dataSet.add(getResources().getString(R.string.DM_Admin_Capacity_GB));
        dataSet.add(getResources().getString(R.string.DM_Admin_Capacity_MB));

        // The spinner gets the item count and a width of 80 dp converted to pixels; the filter
        // maps each position to its label in dataSet.
        mSpCapacityUnit.init(dataSet.size(), DensityUtil.dip2px(_mActivity, 80), new PopSpinnerView.NameFilter() {
            @Override
            public String filter(int position) {
                //根据索引进行name的过滤，返回的是filter后的name
                return dataSet.get(position);
            }
        });


        if (spaceLimitInfo != null) {

            // A limit of -1 is handled separately: the field is cleared and GB is preselected.
            if (spaceLimitInfo.getLimitSpace() != -1) {
                // The formatted size is split at the space into number and unit; the unit part
                // picks the spinner index, with any unit other than GB selecting MB.
                String capacityValue = FileInfoUtils.getLegibilityFileSize(spaceLimitInfo.getLimitSpace())
                        .split(" ")[0];

                //GB
                if (FileInfoUtils.getLegibilityFileSize(spaceLimitInfo.getLimitSpace()).split(" ")[1].equals("GB")) {

                    mSpCapacityUnit.setSelectIndex(0);
                }
                //MB
                else {
                    mSpCapacityUnit.setSelectIndex(1);
                }

                mEtCapacityValue.setText(capacityValue);
            } else {
                mEtCapacityValue.setText("");
                mSpCapacityUnit.setSelectIndex(0);
            }

        } else {

            // User mode formats its current limit the same way, once for the number and once for
            // the unit.
            String capacityValue = FileInfoUtils.getLegibilityFileSize(limitCapacitySpace)
                    .split(" ")[0];
            String capacityUnit = FileInfoUtils.getLegibilityFileSize(limitCapacitySpace)
                    .split(" ")[1];

            // Here the -1 check is made on the formatted number text, not on the byte value; when
            // it matches, the field keeps its layout text and only GB is preselected.
            if (!capacityValue.equals("-1")) {
                mEtCapacityValue.setText(capacityValue);
                if (capacityUnit.equals("GB")) {

                    mSpCapacityUnit.setSelectIndex(0);
                } else {
                    mSpCapacityUnit.setSelectIndex(1);
                }
            } else {
                mSpCapacityUnit.setSelectIndex(0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_capacity_setting;
    }


    @Override
    public Object newP() {
        return null;
    }

    /**
     * Bound to text changes of the value field: an empty field greys the confirm button and makes
     * it unclickable, and any text restores it.
     */
    @OnTextChanged(R.id.et_capacity_value)
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            mBtnConfirm.setBackgroundResource(R.drawable.retry_btn_unclick_bg);
            mBtnConfirm.setClickable(false);
        } else {
            mBtnConfirm.setBackgroundResource(R.drawable.retry_btn_bg);
            mBtnConfirm.setClickable(true);
        }
    }


    @OnClick(R.id.btn_confirm)
    public void clickEvent() {

        // Both modes check the value against the disk sizes of the space info fetch, which can
        // fail or still be on its way.
        if (userSpaceInfo == null) {
            Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
            return;
        }

        // Index into dataSet chosen in the spinner.
        int selectItem = mSpCapacityUnit.getSelectIndex();

        //限制默认空间
        if (spaceLimitInfo != null) {

            long limitSpace = 0;
            String item = dataSet.get(selectItem);

            //MB
            if (item.equals(getResources().getString(R.string.DM_Admin_Capacity_MB))) {

                // Input is read as a decimal and multiplied by 1024 per unit step, e.g. 1.5 MB
                // gives 1.5 × 1024 × 1024 = 1572864 bytes and 2 GB gives 2147483648 bytes; the
                // cast to long drops any fractional byte.
                limitSpace = (long) (Double.parseDouble(mEtCapacityValue.getText().toString()) * 1024 * 1024);
            } else {

                limitSpace = (long) (Double.parseDouble(mEtCapacityValue.getText().toString()) * 1024 * 1024 * 1024);
            }

            // Default mode only caps the value at the disk total size, with no lower bound; a
            // value equal to the total is accepted.
            if (limitSpace > userSpaceInfo.getDiskTotalSize()) {

                Toast.makeText(_mActivity, String.format(getString(R.string.DM_Admin_Tip_Set_Capacity_Range_New),
                        FileInfoUtils.getLegibilityFileSize(userSpaceInfo.getDiskTotalSize())), Toast.LENGTH_SHORT).show();
            }else {

                // Wraps the byte count in a new info object to send; the static spaceLimitInfo
                // itself is not changed.
                DMDefaultSpaceLimitInfo limitInfo = new DMDefaultSpaceLimitInfo(1, limitSpace);

                setSpaceLimitInfo(limitInfo);
            }

        } else {

            long limitSpace = 0;
            String item = dataSet.get(selectItem);

            /**获取设备存储容量*/
            long deviceLimitSpace = userSpaceInfo.getDiskTotalSize();
            /**获取设备剩余空间*/
            long deviceFreeSpace = userSpaceInfo.getDiskFreeSize();

            // In user mode an empty field does nothing at all, not even a toast.
            if (!mEtCapacityValue.getText().toString().equals("")) {

                //MB
                if (item.equals(getResources().getString(R.string.DM_Admin_Capacity_MB))) {
                    limitSpace = (long) (Double.parseDouble(mEtCapacityValue.getText().toString()) * 1024 * 1024);
                } else {
                    limitSpace = (long) (Double.parseDouble(mEtCapacityValue.getText().toString()) * 1024 * 1024 * 1024);
                }

                // Accepted range runs from the user's used size up to the disk total, both ends
                // inclusive; e.g. with 5 GB used on a 100 GB disk, 3 GB is rejected while 5 GB and
                // 100 GB are accepted.
                if ((limitSpace >= useCapacitySpace) && (limitSpace <= deviceLimitSpace)) {

                    setUserSpace(userId, limitSpace);
                } else {

                    Toast.makeText(_mActivity, String.format(getString(R.string.DM_Admin_Tip_Set_Capacity_Range_Old),
                            FileInfoUtils.getLegibilityFileSize(useCapacitySpace),
                            FileInfoUtils.getLegibilityFileSize(userSpaceInfo.getDiskTotalSize())), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the default limit. Success posts a UserManagerEvent with the new-user flag true, so
     * listeners can tell it from a per-user change; failure only shows a toast, with its own
     * message for DM_ERROR_USER_SPACE_NOT_ENOUGH.
     */
    private void setSpaceLimitInfo(DMDefaultSpaceLimitInfo limitInfo) {
        deviceManager.setSpaceLimitInfo(limitInfo, new IDeviceManager.SpaceLimitInfoSetListener() {
            @Override
            public void onSetSuccess() {

                UserManagerEvent event = new UserManagerEvent();
                event.setNewUserLimitSet(true);
                BusProvider.getBus().post(event);

                Toast.makeText(_mActivity, _mActivity.getResources()
                        .getText(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
                // Leaves the screen only on success (if the user has not left it already), so
                // after a failure the entered value stays for another try.
                if (isAdded()) {
                    _mActivity.onBackPressedSupport();
                }
            }

            @Override
            public void onSetFailed(int errorCode) {

                if (errorCode == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH) {

                    Toast.makeText(_mActivity, R.string.DM_Remind_NO_Dsikspace, Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends one user's limit; mirrors setSpaceLimitInfo but posts the flag false and, for errors
     * other than lack of space, shows the raw error code.
     */
    private void setUserSpace(int userId, long limtSpace) {
        deviceManager.setUserSpace(userId, limtSpace, new IDeviceManager.UserSpaceInfoSetListener() {

            @Override
            public void onSetSuccess() {
                /**发布用户空间设置成功事件，更新用户界面*/
                UserManagerEvent event = new UserManagerEvent();
                event.setNewUserLimitSet(false);
                BusProvider.getBus().post(event);

                Toast.makeText(_mActivity, _mActivity.getResources()
                        .getText(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
                // Pops the screen only while the fragment is still attached, since the reply can
                // come after the user has left.
                if (isAdded()) {
                    _mActivity.onBackPressedSupport();
                }
            }

            @Override
            public void onSetFailed(int errorCode) {
                if (errorCode == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH) {
                    Toast.makeText(_mActivity, R.string.DM_Remind_NO_Dsikspace, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_mActivity, String.valueOf(errorCode), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a loading dialog and asks the storage service for disk sizes; both callbacks dismiss
     * the dialog, and only success stores a result.
     */
    private void getUserSpaceInfo() {


        CircularProgressDialog loadingDialog = new CircularProgressDialog(_mActivity);

        loadingDialog.setTitle(R.string.DM_Remind_Loading);

        loadingDialog.show();

        App.getInstance().getDeviceUser().getStorageService().getUserSpaceInfoAsync(new IStorageService.UserSpaceInfoListener() {
            @Override
            public void onGetSuccess(DMUserSpace userSpace) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Stored before the isAdded check, so a result arriving after the view is gone is
                // still kept on this instance.
                userSpaceInfo = userSpace;

                // The reply can arrive after the screen was left.
                if (!isAdded()) {
                    return;
                }

                // The tip shows the allowed range, used size to disk total, in the same format as
                // the range toast in clickEvent; a null reply shows the other format with 0.
                if (userSpaceInfo != null) {
                    mSetTip.setText(String.format(getString(R.string.DM_Admin_Tip_Set_Capacity_Range_Old),
                            FileInfoUtils.getLegibilityFileSize(useCapacitySpace),
                            FileInfoUtils.getLegibilityFileSize(userSpaceInfo.getDiskTotalSize())));
                } else {
                    mSetTip.setText(String.format(getString(R.string.DM_Admin_Tip_Set_Capacity_Range_New),
                            "0"));
                }


            }

            @Override
            public void onGetFailed(int errorCode) {

                // On failure userSpaceInfo stays null, so every later confirm shows the limit-fail
                // toast.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Sets the title, hides the unrelated title bar sections and makes the back button pop this
     * screen.
     */
    public void updateTitleBar() {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_Capactity_Set_Limit);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it is called only when the keyboard is
        // detected as showing, closing it instead of opening it.
        if (AndroidConfig.isSoftShowing(_mActivity)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // Clearing the static default info here lets a later per-user newInstance run in user
        // mode.
        spaceLimitInfo = null;
    }
}
