/*
 * Shows a help screen with a title bar, whose back button finishes the activity, and a single
 * image chosen by the device language.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

public class HowToOpenWhiteListTipActivity extends SupportActivity {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.iv_white_list_help_photo)
    ImageView ivWhiteListHelpPhoto;

    @Override
    public int getLayoutId() {
        return R.layout.activity_how_to_open_white_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.DM_Backup_Auto_Tips_How)).setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        // Only the language code is compared, so zh_CN and zh_TW both get the Chinese image, and
        // every other language, including an empty code, gets the English one.
        String lang = Locale.getDefault().getLanguage();

        if (lang.trim().toLowerCase().equals("zh")) {
            ivWhiteListHelpPhoto.setImageResource(R.drawable.ic_white_list_2);
        } else {
            ivWhiteListHelpPhoto.setImageResource(R.drawable.ic_white_list_2_en);
        }
    }


}
