/*
 * Builds the "about app" settings screen: it shows the app version, an underlined privacy-policy
 * link and a red dot when an update was flagged, and it offers actions to check for updates and
 * send an error report. The view fields and click handlers are wired by the companion binding
 * class, and initData then fills them in. The update flag travels through the argument bundle from
 * newInstance to initData. Error sending runs through ErrorSendTask, whose two callbacks each open
 * a message dialog that turns the outcome into a title and a message.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.appupgrade.AppUpgrade;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.ErrorSendTask;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.AndroidConfig;

import me.yokeyword.fragmentation.SupportFragment;

public class AppInfoFragment extends SupportFragment {


    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @OnClick(R.id.layout_ota)
    void checkAppUpdate() {
        //开始检测App更新
        AppUpgrade.with(_mActivity)
                .project("NAS-Android(C.01)")
                .upgrade();

    }

    @BindView(R.id.tx_app_version)
    TextView tx_app_version;

    @OnClick(R.id.layout_sendError)
    void sendError(){
        // ErrorSendTask can report either a boolean overall result or a numeric error code, and
        // each path picks its dialog texts in its own way.
        new ErrorSendTask(_mActivity).execute(new ErrorSendTask.OnErrorSendListener() {
            @Override
            public void onSendFinish(boolean result) {
                showErrorSendResultDialog(result);
            }

            @Override
            public void onSendErrorCode(int code) {
                showErrorCodeResultDialog(code);
            }
        });
    }

    @BindView(R.id.tx_policy)
    TextView tx_policy;

    @OnClick(R.id.tx_policy)
    void clickPolicy() {
        // WebActivity gets the page title and address through the "TITLE" and "URL" extras.
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("TITLE", getString(R.string.DM_Policy_Title));
        intent.putExtra("URL", "https://www.vendor.example/knowledge/16.html?contentOnly");
        startActivity(intent);
    }

    @BindView(R.id.more_red_dot)
    ImageView more_red_dot;


    private CircularProgressDialog dialog;

    public static AppInfoFragment newInstance(boolean hasUpdate) {
        // The flag is stored under "HASUPDATE" because initData reads that key back. A fragment
        // built with the plain constructor has no arguments, so getArguments() would return null
        // there.
        Bundle args = new Bundle();
        args.putBoolean("HASUPDATE", hasUpdate);
        AppInfoFragment fragment = new AppInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        dialog = new CircularProgressDialog(_mActivity);
        boolean hasUpdate = getArguments().getBoolean("HASUPDATE");
        // The red dot is only made visible when the flag is true; otherwise it keeps whatever
        // visibility the layout gives it.
        if(hasUpdate){
            more_red_dot.setVisibility(View.VISIBLE);
        }


        // Back presses go through the activity's back handling, and the upload, task and edit
        // areas of the shared title bar are hidden because this screen has no use for them.
        titleBar.setTitle(getString(R.string.DM_Settings_About_APP))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();
        // For example, a version name of 2.3.1 is shown as "v2.3.1".
        String appVerShow = "v" + AndroidConfig.getVersionName(_mActivity);
        tx_app_version.setText(appVerShow);

        // Wrapping the title in a u tag and parsing it with Html.fromHtml underlines it, so the
        // text looks like a link.
        tx_policy.setText(Html.fromHtml("<u>" + getString(R.string.DM_Policy_Title) + "</u>"));


    }

    private void showErrorSendResultDialog(boolean result) {
        MessageDialog dialog = new MessageDialog(_mActivity, 1);
        // Only the left button is labeled, with the confirm text. A true result shows the
        // send-done texts, and a false result shows the network-anomaly message.
        dialog.setLeftBtnMessage(getString(R.string.DM_Control_Definite));

        if (result) {
            dialog.setTitleContent(getString(R.string.DM_About_Remind_Send_Done));
            dialog.setMessage(getString(R.string.DM_About_Remind_Send_Done_Tip));
        } else {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Network_Remind_Anomaly));
        }

        dialog.show();
    }

    private void showErrorCodeResultDialog(int errorCode) {
        MessageDialog dialog = new MessageDialog(_mActivity, 1);
        dialog.setLeftBtnMessage(getString(R.string.DM_Control_Definite));

        // A code of 0 shows the same texts as a successful send, DM_ERROR_TASK_CANCELED shows the
        // operation-stopped message, and any other code, such as -1, falls through to the
        // network-anomaly message.
        if (errorCode == 0) {
            dialog.setTitleContent(getString(R.string.DM_About_Remind_Send_Done));
            dialog.setMessage(getString(R.string.DM_About_Remind_Send_Done_Tip));
        } else if (errorCode == DMErrorCode.DM_ERROR_TASK_CANCELED) {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Remind_Operate_Stop));
        } else {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Network_Remind_Anomaly));
        }

        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_info;
    }


}
