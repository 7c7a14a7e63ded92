/*
 * Shows an admin screen of the connected device's state: its name, file system and uptime, CPU and
 * RAM load as ring charts, capacity, temperature and health for each disk, and used versus free
 * storage. initData starts four requests, and each success callback fills its own group of bound
 * views. Every callback checks isAdded first, because a reply can arrive after the fragment has
 * left its activity. The system and disk requests need the device manager and are skipped when the
 * device is not connected, while the storage and SMART-support requests always run.
 * generatePieData is the chart builder shared by the system-info and storage callbacks.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMDiskStatusInfo;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoList;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.ZenriBexInfo;
import com.zenribex.dmcsdk.model.DMUserSpace;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 设备状态.<br>
 */
public class DeviceStatusFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_file_system)
    TextView tvFileSystem;
    @BindView(R.id.tv_boot_time)
    TextView tvBootTime;
    @BindView(R.id.tv_device_number_one)
    TextView tvDeviceNumberOne;
    @BindView(R.id.tv_device_number_two)
    TextView tvDeviceNumberTwo;
    @BindView(R.id.tv_disk_capacity_one)
    TextView tvDiskCapacityOne;
    @BindView(R.id.tv_disk_capacity_two)
    TextView tvDiskCapacityTwo;
    @BindView(R.id.tv_temperature_celsius_one)
    TextView tvTempCelsiusOne;
    @BindView(R.id.tv_temperature_celsius_two)
    TextView tvTempCelsiusTwo;
    @BindView(R.id.tv_hdd_status)
    TextView tvHddStatus;
    @BindView(R.id.tv_curent_mode_title)
    TextView tvCurrentModeTitle;
    @BindView(R.id.tv_curent_mode)
    TextView tvCurrentMode;

    @BindView(R.id.tv_file_sys_title)
    TextView tvFileSysTitle;
    @BindView(R.id.tv_file_sys)
    TextView tvFileSys;
    @BindView(R.id.tv_had_use_space_title)
    TextView tvHadUsedSpaceTitle;
    @BindView(R.id.tv_had_use_space)
    TextView tvHadUsedSpace;
    @BindView(R.id.tv_free_use_sapce_title)
    TextView tvFreeUseSpaceTitle;
    @BindView(R.id.tv_free_use_sapce)
    TextView tvFreeUseSpace;

    @BindView(R.id.layout_loading)
    LinearLayout llLoading;

    @BindView(R.id.pieChartFirst)
    PieChartView pieChartCPURate;
    @BindView(R.id.pieChartSecond)
    PieChartView pieChartRAMRate;
    @BindView(R.id.pieChartStorage)
    PieChartView pieChartStorage;

    @BindView(R.id.img_smart)
    ImageView img_smart;

    /**
     * Obtained once in initData. It stays null when the device is not connected, and initData uses
     * that null to decide whether to skip the system and disk requests.
     */
    private IDeviceManager deviceManager;
    private ZenriBexInfo sysInfo;
    private List<DMDiskStatusInfo> diskStatusInfo;

    /**
     * Attaches an empty argument bundle, and nothing in this fragment reads from it.
     */
    public static DeviceStatusFragment newInstance() {
        Bundle args = new Bundle();
        DeviceStatusFragment fragment = new DeviceStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_status;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        updateTitleBar();
        // Shown before any request starts; if the device manager cannot be obtained, the catch
        // below hides it again at once.
        llLoading.setVisibility(View.VISIBLE);
        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            llLoading.setVisibility(View.GONE);
        }
        // The four requests write to separate views, so their callbacks can finish in any order.
        if (deviceManager != null) {
            getSysInfo();
            getDiskStatusInfos();
        }
        // These two calls run even when deviceManager is null, because they go through the device
        // user rather than the manager.
        getUserSpaceInfo();
        checkSmartInfoSupport();
    }

    /**
     * 获取系统信息
     */
    private void getSysInfo() {
        deviceManager.getSysInfo(new IDeviceManager.SysInfoListener() {
            @Override
            public void onGetSuccess(ZenriBexInfo info) {
                // Without this guard, a reply arriving after detachment would reach getString,
                // _mActivity and views that are no longer usable.
                if (isAdded()) {
                    tvDeviceName.setText(info.getDeviceName());
                    tvFileSystem.setText(info.getFileSystem());
                    tvBootTime.setText(TimeTool.formatSec2Day(_mActivity, info.getBootTime()));
                    double CPURate = info.getCpuRate();
                    double RAMRate = info.getRamRate();
                    pieChartCPURate.setValueTouchEnabled(false);
                    pieChartCPURate.setFocusableInTouchMode(false);
                    pieChartCPURate.setChartRotationEnabled(false);
                    // Fixing the start angle at 270 degrees without animation, and turning off
                    // touch and rotation, makes each ring display-only with a fixed orientation.
                    pieChartCPURate.setChartRotation(270, false);
                    // The rate is treated as a percentage. For example, a CPU rate of 37.6 gives
                    // slices of 37.6 and 62.4 and the centre text "37%", because generatePieData
                    // truncates the value to int.
                    generatePieData(pieChartCPURate, CPURate, 100 - CPURate, getString(R.string.DM_Admin_HDD_FileSystem_CPU), true);
                    pieChartRAMRate.setValueTouchEnabled(false);
                    pieChartRAMRate.setFocusableInTouchMode(false);
                    pieChartRAMRate.setChartRotationEnabled(false);
                    pieChartRAMRate.setChartRotation(270, false);
                    generatePieData(pieChartRAMRate, RAMRate, 100 - RAMRate, getString(R.string.DM_Admin_HDD_FileSystem_RAM), true);
                    // Both branches of this request hide the loading layout; the other three
                    // requests leave it as it is.
                    llLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                if (isAdded()) {
                    llLoading.setVisibility(View.GONE);
                    Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取硬盘状态信息
     */
    private void getDiskStatusInfos() {
        deviceManager.getDiskStatusInfos(new IDeviceManager.DiskStatusInfoListener() {
            @Override
            public void onGetSuccess(DMDiskStatusInfoList info) {
                if (info != null && isAdded()) {
                    // Modes 1 and 2 choose the matching label; any other value leaves the title
                    // text unchanged.
                    if (info.getMode() == 1) {
                        tvCurrentModeTitle.setText(String.format(getString(R.string.DM_Admin_HDD_Mode), getString(R.string.DM_Initialize_Mode_One)));
                    } else if (info.getMode() == 2) {
                        tvCurrentModeTitle.setText(String.format(getString(R.string.DM_Admin_HDD_Mode), getString(R.string.DM_Initialize_Mode_Two)));
                    }
                    List<DMDiskStatusInfo> diskInfos = info.getDiskStatusInfoList();
                    if (diskInfos != null && diskInfos.size() > 0) {
                        // Only the first disk's health sets the status line: 0 shows the good
                        // label and any other value shows the OK label.
                        if (diskInfos.get(0).getHealthStatus() == 0)
                            tvHddStatus.setText(getText(R.string.DM_Admin_HDD_System_State_Good));
                        else
                            tvHddStatus.setText(getText(R.string.DM_Admin_HDD_System_State_OK));
                        tvDeviceNumberOne.setText(R.string.DM_Admin_HDD1);
                        tvDiskCapacityOne.setText(FileInfoUtils.getLegibilityFileSize(diskInfos.get(0).getDiskCapacity()));
                        // Fahrenheit is derived as C * 9 / 5 + 32, so 40 gives 104; a disk that
                        // reports no temperature support shows a dash instead.
                        if (diskInfos.get(0).isSupportTemperature())
                            tvTempCelsiusOne.setText(String.valueOf(diskInfos.get(0).getTemperatureCelsius()) + "℃/" + String.valueOf(diskInfos.get(0).getTemperatureCelsius() * 9 / 5 + 32) + "℉");
                        else
                            tvTempCelsiusOne.setText("-");
                        // The second row is shown only when the list holds at least two disks, and
                        // entries beyond the second are not displayed. A null or empty list leaves
                        // every disk view untouched.
                        if (diskInfos.size() > 1) {
                            tvDeviceNumberTwo.setVisibility(View.VISIBLE);
                            tvDiskCapacityTwo.setVisibility(View.VISIBLE);
                            tvTempCelsiusTwo.setVisibility(View.VISIBLE);
                            tvDeviceNumberTwo.setText(R.string.DM_Admin_HDD2);
                            tvDiskCapacityTwo.setText(FileInfoUtils.getLegibilityFileSize(diskInfos.get(1).getDiskCapacity()));
                            if (diskInfos.get(1).isSupportTemperature())
                                tvTempCelsiusTwo.setText(String.valueOf(diskInfos.get(1).getTemperatureCelsius()) + "℃/" + String.valueOf(diskInfos.get(1).getTemperatureCelsius() * 9 / 5 + 32) + "℉");
                            else
                                tvTempCelsiusTwo.setText("--");
                        } else {
                            tvDeviceNumberTwo.setVisibility(View.GONE);
                            tvDiskCapacityTwo.setVisibility(View.GONE);
                            tvTempCelsiusTwo.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                // Unlike the system-info failure, this path does not hide the loading layout.
                if (isAdded()) {
                    Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 饼图生成器
     */
    private void generatePieData(PieChartView chart, double firstRange, double secondRange, String name, boolean isCenterCircle) {
        // Builds a two-slice ring with fixed colours, casting both doubles to float. Slice sizes
        // are relative, so they need not add up to 100. The storage chart relies on this when it
        // passes raw used and free sizes.
        try {
            List<SliceValue> values = new ArrayList<>();
            SliceValue sliceValue1 = new SliceValue((float) firstRange, Color.parseColor("#3a97f6"));
            SliceValue sliceValue2 = new SliceValue((float) secondRange, Color.parseColor("#cccccc"));
            values.add(sliceValue1);
            values.add(sliceValue2);

            PieChartData pieChartData = new PieChartData(values);
            pieChartData.setHasLabels(false);
            pieChartData.setHasLabelsOnlyForSelected(false);
            pieChartData.setHasLabelsOutside(false);
            // Only the CPU and RAM charts ask for a centre circle. At 0.9 scale it leaves a thin
            // ring around the name and percentage text.
            pieChartData.setHasCenterCircle(isCenterCircle);
            pieChartData.setCenterCircleScale(0.9f);

            pieChartData.setCenterText1(name);
            // The dimension is read in pixels and converted to sp with the scaled density before
            // it is passed as the font size.
            pieChartData.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity, (int) getResources().getDimension(R.dimen.text15)));
            pieChartData.setCenterText2((int) firstRange + "%");
            pieChartData.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity, (int) getResources().getDimension(R.dimen.text15)));

            chart.setPieChartData(pieChartData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查SMART功能支持
     */
    private void checkSmartInfoSupport() {
        // No failure case is handled here, so the SMART icon keeps its layout visibility unless
        // support is confirmed.
        App.getInstance().getDeviceUser().isSupportModule(DMModule.GET_SMART_INFO_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean supported) {
                if (supported && isAdded()) {
                    img_smart.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Fills the storage titles and ring from the user-space totals. Used space is derived as total
     * minus free: a total of 1000 with 250 free gives 750 used and a 750:250 ring. A failure is
     * ignored and leaves the views as they are.
     */
    private void getUserSpaceInfo() {
        App.getInstance().getDeviceUser().getStorageService().getUserSpaceInfoAsync(new IStorageService.UserSpaceInfoListener() {
            @Override
            public void onGetSuccess(DMUserSpace result) {
                if (result != null && isAdded()) {
                    String allSpace = FileInfoUtils.getLegibilityFileSize(result.getDiskTotalSize());

                    String alreadySpace = FileInfoUtils.getLegibilityFileSize(result.getDiskTotalSize() - result.getDiskFreeSize());

                    String freeSpace = FileInfoUtils.getLegibilityFileSize(result.getDiskFreeSize());

                    tvFileSysTitle.setText(String.format(getString(R.string.DM_Admin_HDD_Capacity_All), allSpace));
                    tvHadUsedSpaceTitle.setText(String.format(getString(R.string.DM_Admin_HDD_Capacity_Used), alreadySpace));
                    tvFreeUseSpaceTitle.setText(String.format(getString(R.string.DM_Admin_HDD_Capacity_Available), freeSpace));
                    pieChartStorage.setValueTouchEnabled(false);
                    pieChartStorage.setFocusableInTouchMode(false);
                    pieChartStorage.setChartRotationEnabled(false);
                    pieChartStorage.setChartRotation(270, false);
                    generatePieData(pieChartStorage, result.getDiskTotalSize() - result.getDiskFreeSize(), result.getDiskFreeSize(), "", false);
                }
            }

            @Override
            public void onGetFailed(int errorCode) {

            }
        });
    }

    /**
     * Pushes the disk SMART detail screen on top of this one through Fragmentation's start.
     */
    @OnClick(R.id.img_smart)
    void showDiskSmartInfo() {
        start(DiskSmartInfoFragment.newInstance());
    }

    /**
     * Sets up the shared title bar for this screen: it sets the title, hides the upload, task,
     * edit and admin sections, and routes the back button to the activity's support back handling.
     */
    public void updateTitleBar() {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_HDD_System_State);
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

}
