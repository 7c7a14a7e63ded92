package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.USBFileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A USB disk or camera plugged into the box: browsing, copying into my space, its tasks, camera backup, settings. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host = AppHost.start();
        AppHost.put(host.file(".usb/KINGSTON/docs/plan.txt"), "the plan");
        host.autoSignIn();
        host.click(R.id.tab_files);
        AllFilesPager all = host.waitForFragment(AllFilesPager.class);
        host.idle();
        host.click(row(all.getView(), "KINGSTON"));
        USBFileFragment usb = host.waitForFragment(USBFileFragment.class);
        host.idle();
        System.out.println("USBROOT " + AppHost.texts(usb.getView()));
        host.click(row(usb.getView(), "docs"));
        System.out.println("USBDOCS " + AppHost.texts(usb.getView()));
        View plan = row(usb.getView(), "plan.txt");
        plan.performLongClick();
        host.idle();
        host.click(usb.getView().findViewById(R.id.btn_ok));
        com.zenribex.nas.ui.fragment.CopyUSBToMySpaceFragment copy = host.waitForFragment(com.zenribex.nas.ui.fragment.CopyUSBToMySpaceFragment.class);
        host.idle();
        System.out.println("COPY " + AppHost.texts(copy.getView()));
        host.click(copy.getView().findViewById(R.id.btn_ok));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " top " + host.topFragment());
        System.out.println("DISK " + host.myFile("plan.txt").exists() + " " + host.nasState().get("usbTasks"));
        System.out.println("USBAFTER " + AppHost.texts(usb.getView()));
        host.click(usb.getView().findViewById(R.id.fw_btn_plus));
        com.zenribex.nas.ui.fragment.USBTaskListFragment tasks = host.waitForFragment(com.zenribex.nas.ui.fragment.USBTaskListFragment.class);
        host.idle();
        System.out.println("TASKS " + AppHost.texts(tasks.getView()));
    }

    /** The row of the list on screen that shows the text. */
    static View row(View screen, String text) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        AppHost.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed: " + AppHost.texts(list));
    }
}
