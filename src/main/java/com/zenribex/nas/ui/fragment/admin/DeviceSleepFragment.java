/*
 * Lets the user pick a device sleep timeout from five fixed choices and sends it to the connected
 * device. newInstance stores the current value in the arguments, and initData reads it back and
 * marks the matching choice. Each choice's click handler updates both the mark and the pending
 * sleepTime. The OK button passes that pending value to the device manager while a progress dialog
 * is shown, and nothing is sent before OK is pressed.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;

public class DeviceSleepFragment extends SupportFragment {

  @BindView(R.id.titleBar)
  BaseTitleBar baseTitleBar;

  @BindView(R.id.cb_15)
  ImageView cb_15;

  @BindView(R.id.cb_30)
  ImageView cb_30;

  @BindView(R.id.cb_60)
  ImageView cb_60;

  @BindView(R.id.cb_120)
  ImageView cb_120;

  @BindView(R.id.cb_never)
  ImageView cb_never;

  @BindView(R.id.btn_ok)
  Button btn_ok;

  /**
   * Pending timeout in the same units as the argument value; 0 means never, and the click handlers
   * set only 0, 15, 30, 60 or 120.
   */
  private long sleepTime;

  private CircularProgressDialog dialog;

  public static DeviceSleepFragment newInstance(long sleepTime) {
    Bundle args = new Bundle();
    // initData reads this same key back, so the two places must keep it identical.
    args.putLong("SLEEPTIME", sleepTime);
    DeviceSleepFragment fragment = new DeviceSleepFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_device_sleep;
  }

  @Override
  public Object newP() {
    return null;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    updateTitleBar();

    dialog = new CircularProgressDialog(_mActivity);

    // A missing key reads as 0 and so shows never. A value other than the five choices leaves
    // every indicator unselected, and OK would still send that value unchanged.
    sleepTime = getArguments().getLong("SLEEPTIME");
    if (sleepTime == 0) {
      setCheck(4);
    } else if (sleepTime == 15) {
      setCheck(0);
    } else if (sleepTime == 30) {
      setCheck(1);
    } else if (sleepTime == 60) {
      setCheck(2);
    } else if (sleepTime == 120) {
      setCheck(3);
    }
  }

  public void updateTitleBar() {
    baseTitleBar.setTitle(getString(R.string.DM_Admin_Set_Sleep));
    baseTitleBar.setUploadLayoutVisible(View.GONE);
    baseTitleBar.hideTaskLayout();
    baseTitleBar.hideEditLayout();
    baseTitleBar.hideAdminLayout();

    // Back goes through the activity's support back handling, so leaving without pressing OK
    // discards the pending choice.
    baseTitleBar.showBackLayout(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _mActivity.onBackPressedSupport();
      }
    });
  }

  void setSleepTime(long sleepTime) {
    // The dialog is shown first, and every exit path below dismisses it: success, failure, a null
    // manager, or a DeviceNotConnectedException.
    dialog.show();
    IDeviceManager manager;
    try {
      manager = App.getInstance().getDeviceConnect().getDeviceManager();
      if (manager != null) {
        // The result arrives through this listener; the toast reports only success or failure, and
        // the failure code is not shown to the user.
        manager.setDeviceSleepTime(sleepTime, new IDeviceManager.DeviceSleepTimeSetListener() {
          @Override
          public void onSetSuccess() {
            dialog.dismiss();
            Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onSetFailed(int i) {
            dialog.dismiss();
            Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
          }
        });
      } else {
        // A null manager ends with the dialog closed and no toast.
        dialog.dismiss();
      }
    } catch (DeviceNotConnectedException exception) {
      exception.printStackTrace();
      dialog.dismiss();
    }
  }

  @OnClick(R.id.cb_15)
  void setSleep15() {
    setCheck(0);
    sleepTime = 15;
  }

  @OnClick(R.id.cb_30)
  void setSleep30() {
    setCheck(1);
    sleepTime = 30;
  }

  @OnClick(R.id.cb_60)
  void setSleep60() {
    setCheck(2);
    sleepTime = 60;
  }

  @OnClick(R.id.cb_120)
  void setSleep120() {
    setCheck(3);
    sleepTime = 120;
  }

  @OnClick(R.id.cb_never)
  void setSleepNever() {
    setCheck(4);
    sleepTime = 0;
  }

  // Position: 0 = 15 min, 1 = 30 min, 2 = 60 min, 3 = 120 min, 4 = never
  private void setCheck(int i){
    // Exactly one of the five indicators ends selected; an index outside 0 to 4 changes none of
    // them.
    if (i == 0) {
      cb_15.setSelected(true);
      cb_30.setSelected(false);
      cb_60.setSelected(false);
      cb_120.setSelected(false);
      cb_never.setSelected(false);

    } else if (i == 1) {
      cb_15.setSelected(false);
      cb_30.setSelected(true);
      cb_60.setSelected(false);
      cb_120.setSelected(false);
      cb_never.setSelected(false);

    } else if (i == 2) {
      cb_15.setSelected(false);
      cb_30.setSelected(false);
      cb_60.setSelected(true);
      cb_120.setSelected(false);
      cb_never.setSelected(false);

    } else if (i == 3) {
      cb_15.setSelected(false);
      cb_30.setSelected(false);
      cb_60.setSelected(false);
      cb_120.setSelected(true);
      cb_never.setSelected(false);

    } else if (i == 4) {
      cb_15.setSelected(false);
      cb_30.setSelected(false);
      cb_60.setSelected(false);
      cb_120.setSelected(false);
      cb_never.setSelected(true);
    }
  }

  /**
   * Sends the value last clicked, or the value from the arguments if no choice was clicked.
   */
  @OnClick(R.id.btn_ok)
  void setSleepTime() {

    setSleepTime(sleepTime);
  }
}
