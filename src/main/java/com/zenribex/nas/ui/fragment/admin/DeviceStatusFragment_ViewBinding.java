/*
 * Connects a DeviceStatusFragment to its inflated layout. The constructor looks up each bound view
 * by id, casts it to the field's type, stores it in the fragment, and attaches the SMART icon's
 * click handler. The fragment's view fields stay null until this constructor has run, so it must
 * run on the UI thread before fragment code touches them. unbind reverses the work by nulling
 * every field and detaching the listener, and each binding allows only one call to it.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import lecho.lib.hellocharts.view.PieChartView;

/**
 * Holds the fragment only between construction and unbind; a null target marks a binding that has
 * already been released.
 */
public class DeviceStatusFragment_ViewBinding<T extends DeviceStatusFragment> implements Unbinder {
    protected T target;

    /**
     * Kept separately because unbind clears target.img_smart before it removes the listener from
     * this view.
     */
    private View imgSmartView;

    @UiThread
    public DeviceStatusFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the layout lacks the id or the view
        // has a different type, so the layout ids and the annotated fields must stay in step.
        target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvFileSystem = Utils.findRequiredViewAsType(source, R.id.tv_file_system, "field 'tvFileSystem'", TextView.class);
        target.tvBootTime = Utils.findRequiredViewAsType(source, R.id.tv_boot_time, "field 'tvBootTime'", TextView.class);
        target.tvDeviceNumberOne = Utils.findRequiredViewAsType(source, R.id.tv_device_number_one, "field 'tvDeviceNumberOne'", TextView.class);
        target.tvDeviceNumberTwo = Utils.findRequiredViewAsType(source, R.id.tv_device_number_two, "field 'tvDeviceNumberTwo'", TextView.class);
        target.tvDiskCapacityOne = Utils.findRequiredViewAsType(source, R.id.tv_disk_capacity_one, "field 'tvDiskCapacityOne'", TextView.class);
        target.tvDiskCapacityTwo = Utils.findRequiredViewAsType(source, R.id.tv_disk_capacity_two, "field 'tvDiskCapacityTwo'", TextView.class);
        target.tvTempCelsiusOne = Utils.findRequiredViewAsType(source, R.id.tv_temperature_celsius_one, "field 'tvTempCelsiusOne'", TextView.class);
        target.tvTempCelsiusTwo = Utils.findRequiredViewAsType(source, R.id.tv_temperature_celsius_two, "field 'tvTempCelsiusTwo'", TextView.class);
        target.tvHddStatus = Utils.findRequiredViewAsType(source, R.id.tv_hdd_status, "field 'tvHddStatus'", TextView.class);
        target.tvCurrentModeTitle = Utils.findRequiredViewAsType(source, R.id.tv_curent_mode_title, "field 'tvCurrentModeTitle'", TextView.class);
        target.tvCurrentMode = Utils.findRequiredViewAsType(source, R.id.tv_curent_mode, "field 'tvCurrentMode'", TextView.class);
        target.tvFileSysTitle = Utils.findRequiredViewAsType(source, R.id.tv_file_sys_title, "field 'tvFileSysTitle'", TextView.class);
        target.tvFileSys = Utils.findRequiredViewAsType(source, R.id.tv_file_sys, "field 'tvFileSys'", TextView.class);
        target.tvHadUsedSpaceTitle = Utils.findRequiredViewAsType(source, R.id.tv_had_use_space_title, "field 'tvHadUsedSpaceTitle'", TextView.class);
        target.tvHadUsedSpace = Utils.findRequiredViewAsType(source, R.id.tv_had_use_space, "field 'tvHadUsedSpace'", TextView.class);
        target.tvFreeUseSpaceTitle = Utils.findRequiredViewAsType(source, R.id.tv_free_use_sapce_title, "field 'tvFreeUseSpaceTitle'", TextView.class);
        target.tvFreeUseSpace = Utils.findRequiredViewAsType(source, R.id.tv_free_use_sapce, "field 'tvFreeUseSpace'", TextView.class);
        target.llLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'llLoading'", LinearLayout.class);
        target.pieChartCPURate = Utils.findRequiredViewAsType(source, R.id.pieChartFirst, "field 'pieChartCPURate'", PieChartView.class);
        target.pieChartRAMRate = Utils.findRequiredViewAsType(source, R.id.pieChartSecond, "field 'pieChartRAMRate'", PieChartView.class);
        target.pieChartStorage = Utils.findRequiredViewAsType(source, R.id.pieChartStorage, "field 'pieChartStorage'", PieChartView.class);
        View view;
        // The description names both the field and the click method because this one view serves
        // both.
        view = Utils.findRequiredView(source, R.id.img_smart, "field 'img_smart' and method 'showDiskSmartInfo'");
        target.img_smart = Utils.castView(view, R.id.img_smart, "field 'img_smart'", ImageView.class);
        imgSmartView = view;
        // The debouncing listener ignores a click that comes too soon after another, so a quick
        // double tap opens the SMART screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDiskSmartInfo();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields means the fragment no longer holds these views once it is unbound.
        target.baseTitleBar = null;
        target.tvDeviceName = null;
        target.tvFileSystem = null;
        target.tvBootTime = null;
        target.tvDeviceNumberOne = null;
        target.tvDeviceNumberTwo = null;
        target.tvDiskCapacityOne = null;
        target.tvDiskCapacityTwo = null;
        target.tvTempCelsiusOne = null;
        target.tvTempCelsiusTwo = null;
        target.tvHddStatus = null;
        target.tvCurrentModeTitle = null;
        target.tvCurrentMode = null;
        target.tvFileSysTitle = null;
        target.tvFileSys = null;
        target.tvHadUsedSpaceTitle = null;
        target.tvHadUsedSpace = null;
        target.tvFreeUseSpaceTitle = null;
        target.tvFreeUseSpace = null;
        target.llLoading = null;
        target.pieChartCPURate = null;
        target.pieChartRAMRate = null;
        target.pieChartStorage = null;
        target.img_smart = null;

        // Removing the listener drops the fragment reference that the anonymous listener captured
        // as target.
        imgSmartView.setOnClickListener(null);
        imgSmartView = null;

        // Cleared last, so the guard above rejects any later call.
        this.target = null;
    }
}
