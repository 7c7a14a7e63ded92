/*
 * Form for reporting a problem: the checked scene radio button plus optional detail and contact
 * text are joined into one description and sent by ErrorSendTask. The send result comes back
 * through a listener and is shown in a one-button dialog. Pressing that button closes the screen
 * only after a successful send.
 */
package com.zenribex.nas.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.ErrorSendTask;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import me.yokeyword.fragmentation.SupportActivity;

public class ReportErrorActivity extends SupportActivity
{

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.group_scene)
    RadioGroup group_scene;

    @BindView(R.id.et_detail)
    EditText et_detail;

    @BindView(R.id.et_contact)
    EditText et_contact;


    @Override
    public int getLayoutId()
    {
        return R.layout.activity_report_error;
    }


    @Override
    public Object newP()
    {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        titleBar.setTitle(getString(R.string.DM_Error_Report_Title_Submit))
                .setUploadLayoutVisible(View.GONE).showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).hideTaskLayout().hideEditLayout();
    }

    @OnClick(R.id.btn_send)
    void sendError(){

       // The text of whichever radio button the group has checked becomes the first, labelled line
       // of the description.
       RadioButton radioButton =  (RadioButton)findViewById(group_scene.getCheckedRadioButtonId());
        String descrypt="问题场景:"+ radioButton.getText().toString();

        // Detail and contact are appended only when non-empty, each on its own labelled line. For
        // example, a scene with only contact filled in gives two lines: scene, then contact.
        if (et_detail.getText().toString().length()>0)
            descrypt+="\n补充内容:"+et_detail.getText().toString();

        if (et_contact.getText().toString().length()>0)
            descrypt+="\n联系方式:"+et_contact.getText().toString();

        ErrorSendTask task=new ErrorSendTask(this,descrypt);

        // Only onSendFinish reacts; onSendErrorCode has an empty body, so codes reported through
        // it produce no feedback.
        task.execute(new ErrorSendTask.OnErrorSendListener() {
            @Override
            public void onSendFinish(boolean isSuccess) {
                showErrorSendResultDialog(isSuccess);
            }

            @Override
            public void onSendErrorCode(int i) {

        }
    });


    }
    private void showErrorSendResultDialog(final boolean isSuccess){
        MessageDialog dialog = new MessageDialog(this, 1);
        if (isSuccess){
            dialog.setTitleContent(getString(R.string.DM_About_Remind_Send_Done));
            dialog.setMessage(getString(R.string.DM_About_Remind_Send_Done_Tip));
        }else {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Network_Remind_Anomaly));
        }
        // On success the button closes the screen. On failure the handler does nothing more, and
        // the form keeps its typed text for another attempt.
        dialog.setLeftBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSuccess)
                    finish();
            }
        });
        dialog.show();
    }
}
