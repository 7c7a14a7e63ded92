/*
 * Runs the settings screen: it shows red dots for pending firmware or app updates based on its
 * launch argument, shows cache size and connection mode, and opens a sub-screen for each tapped
 * row. initData must run first, because it creates the loading dialog that clearCache shows and
 * onClearCacheEnd dismisses. The public callbacks onGetCacheSize and onClearCacheEnd receive cache
 * results and update the screen. Connection mode comes from the app's host string; for a loopback
 * host it comes from an asynchronous device query, whose answer is applied only while the fragment
 * is still added.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.DMTutkInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.present.SettingsPresent;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.FileInfoUtils;
import com.umeng.analytics.MobclickAgent;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.SupportFragment;

public class SettingsFragment extends SupportFragment<SettingsPresent> {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.tx_device_title)
    TextView tx_device_title;
    @BindView(R.id.tx_cache)
    TextView tx_cache;
    @BindView(R.id.fw_red_dot)
    ImageView fw_red_dot;
    @BindView(R.id.app_red_dot)
    ImageView app_red_dot;
    @BindView(R.id.layout_help)
    RelativeLayout layout_help;
    @BindView(R.id.layout_device)
    RelativeLayout layout_device;
    @BindView(R.id.tx_mode)
    TextView tx_mode;

    private CircularProgressDialog loadingDialog;

    /**
     * The update value decides which red dots initData shows: 1 shows the firmware dot, 2 the app
     * dot, and 3 both. For example, newInstance(3) lights both dots.
     */
    public static SettingsFragment newInstance(int update) {
        Bundle args = new Bundle();
        args.putInt("UPDATE", update);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public SettingsPresent newP() {
        return new SettingsPresent();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created here, before any click can happen, because the confirm handler in clearCache and
        // onClearCacheEnd both use this dialog.
        loadingDialog = new CircularProgressDialog(_mActivity);
        titleBar.setBaseTitle(R.string.DM_Me_List_Settings)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                }).hideTaskLayout().hideEditLayout();
        // Only the values 1, 2 and 3 make a dot visible; 0 or any other value leaves both dots as
        // the layout set them.
        int update = getArguments().getInt("UPDATE");
        if (update == 1) {
            fw_red_dot.setVisibility(View.VISIBLE);
        } else if (update == 2) {
            app_red_dot.setVisibility(View.VISIBLE);
        } else if (update == 3) {
            fw_red_dot.setVisibility(View.VISIBLE);
            app_red_dot.setVisibility(View.VISIBLE);
        }
        // Requests the cache size now; the size is shown when onGetCacheSize receives it.
        getP().getCacheSize();
        getConnectMode();
    }

    /**
     * Turns the raw size into readable text through FileInfoUtils.
     */
    public void onGetCacheSize(Long ret) {
        String size = FileInfoUtils.getLegibilityFileSize(ret);
        tx_cache.setText(size);
    }

    /**
     * Shows a success or failure snackbar, then asks for the size again so tx_cache reflects the
     * cleared cache. Next it asks the previous MainFragment to reload its database, and last it
     * hides the loading dialog that clearCache showed.
     */
    public void onClearCacheEnd(Boolean ret) {
        if (ret) {
            Snackbar.make(tx_cache, R.string.DM_SetUI_Success_Operation,
                    Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(tx_cache, R.string.DM_SetUI_Failed_Operation,
                    Snackbar.LENGTH_SHORT).show();
        }
        getP().getCacheSize();
        MainFragment main = (MainFragment)getPreFragment();
        if (main != null) {
            System.out.println("mainaaa");
            main.initDataBase();
        }
        loadingDialog.dismiss();
    }

    private void getConnectMode() {
        String host = App.getInstance().getHost();
        if (host != null) {
            if (host.startsWith("127.0.0.1")) {
                getTutkInfo();
            } else {
                tx_mode.setText(getString(R.string.DM_Settings_Mode_P2P_LAN));
            }
        }
    }

    /**
     * The answer can arrive after the fragment is detached, so isAdded guards both getString and
     * the view. Modes 0, 1 and 2 map to the P2P, relay and LAN texts; a null info or any other
     * mode keeps the current text, and a failure is only logged with its error code.
     */
    private void getTutkInfo() {
        App.getInstance().getDeviceUser().getTutkInfo(new IDeviceUser.TutkInfoListener() {
            @Override
            public void onGetSuccess(DMTutkInfo info) {
                if (isAdded()) {
                    if (info != null) {
                        if (info.getMode() == 0) {
                            tx_mode.setText(getString(R.string.DM_Settings_Mode_P2P_P2P));
                        } else if (info.getMode() == 1) {
                            tx_mode.setText(getString(R.string.DM_Settings_Mode_P2P_Relay));
                        } else if (info.getMode() == 2) {
                            tx_mode.setText(getString(R.string.DM_Settings_Mode_P2P_LAN));
                        }
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("获取tutk信息失败:" + errorCode);
            }
        });
    }

    /**
     * Asks for confirmation first, and the Cancel handler does nothing. On confirm, a loading
     * dialog appears, an analytics event is recorded, and the presenter is asked to clear the
     * cache.
     */
    @OnClick(R.id.layout_cache)
    void clearCache() {
        //清空缓存
        final MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Remind_Set_DeleteCache));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_SetUI_Watting);
                // Not cancelable, so the user cannot dismiss the dialog while clearing runs;
                // onClearCacheEnd is the only place that closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                MobclickAgent.onEvent(_mActivity, "Settings_Clear_Cache");
                getP().clearCache();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.layout_security)
    void gotoSecuritySetting() {
        start(SecuritySettingFragment.newInstance());
    }

    @OnClick(R.id.layout_device)
    void gotoDeviceInfo() {
        // Passes on whether the firmware dot is visible, so the device info screen learns that an
        // update was flagged here.
        start(DeviceInfoFragment.newInstance(fw_red_dot.getVisibility() == View.VISIBLE));
    }

    @OnClick(R.id.layout_tag)
    void gotoTagManager() {
        start(TagManagerFragment.newInstance());
    }

    @OnClick(R.id.layout_app)
    void gotoAppInfo() {
        // Passes on the app dot's visibility in the same way for the app info screen.
        start(AppInfoFragment.newInstance(app_red_dot.getVisibility() == View.VISIBLE));
    }

    @OnClick(R.id.layout_help)
    void gotoHelp() {
        // Opens the feedback library's own activity instead of pushing a fragment onto this stack.
        FeedbackAPI.openFeedbackActivity();
    }
}
