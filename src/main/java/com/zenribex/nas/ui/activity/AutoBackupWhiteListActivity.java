/*
 * Shows a guide for adding the app to the system's background whitelist, so that automatic backup
 * can keep running. It sets up the title bar with only a back action. It picks a Chinese or
 * English guide image from the device language. Its button hands over to IntentWrapper with a
 * reason string and a fallback that opens a tip screen.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.xdandroid.hellodaemon.IntentWrapper;

import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

public class AutoBackupWhiteListActivity extends SupportActivity {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.btn_setting)
    Button btnSetting;
    @BindView(R.id.iv_white_list_photo)
    ImageView ivWhiteListPhoto;
    @Override
    public int getLayoutId() {
        return R.layout.activity_autobackup_white_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.DM_Backup_Auto_Title))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).hideTaskLayout()
                .hideEditLayout();
        // Only the language "zh" gets the Chinese image; every other language, including an empty
        // one, gets the English image.
        String mLanguage = Locale.getDefault().getLanguage();
        if(mLanguage.trim().toLowerCase().equals("zh")){
            ivWhiteListPhoto.setImageResource(R.drawable.ic_white_list_1);
        }else {
            ivWhiteListPhoto.setImageResource(R.drawable.ic_white_list_1_en);
        }
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason string is passed as it stands. The listener's checkEvent callback
                // opens HowToOpenWhiteListTipActivity.
                IntentWrapper.whiteListMatters(AutoBackupWhiteListActivity.this, "核心服务的持续运行", new IntentWrapper.OnNonActivityListener() {
                    @Override
                    public void checkEvent() {
                        Intent intent = new Intent(AutoBackupWhiteListActivity.this,
                                HowToOpenWhiteListTipActivity.class);
                        startActivity(intent);

                    }
                });
            }
        });
    }

}
