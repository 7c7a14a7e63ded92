/*
 * Shows the error screen for a device that could not be prepared. It picks the title and message
 * from the integer "DeviceStatus" extra and, for disk health failures, from the "IllDevNum" int
 * array extra. initData sets the text once and also sets up the toolbar and the help link. The
 * help link opens WebActivity with a help page. The toolbar menu opens ReportErrorActivity, and
 * the next button starts ConnectActivity with a RELOGIN flag.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;

public class DevicePrepareFailActivity extends BaseSupportActivity {


    @BindView(R.id.tx_help)
    TextView tx_help;

    @BindView(R.id.guide_title)
    TextView guide_title;

    @BindView(R.id.guide_message)
    TextView guide_message;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deviceprepare_fail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);

        // The clicked item is not inspected, so every toolbar menu click opens
        // ReportErrorActivity.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(DevicePrepareFailActivity.this,ReportErrorActivity.class));
                return false;
            }
        });

        // A missing extra defaults to 0, which is then matched against the same codes as any other
        // value.
        int status = getIntent().getIntExtra("DeviceStatus",0);

        // Both disk health codes share this branch, and the help link is shown for either of them
        // before any sub-case is chosen.
        if(status == Constant.DM_ERROR_DISK_HEALTH_NOT_PASS || status == Constant.DM_ERROR_INIT_DISK_HEALTH_NOT_PASS){

            int[] illDevNumInfo = getIntent().getIntArrayExtra("IllDevNum");

            tx_help.setVisibility(View.VISIBLE);

            // With no array, the code falls back to the same DeviceStatus mapping used by the
            // final else branch.
            if(illDevNumInfo!=null ){


                // Slot 0 wins when it holds 1 or 2; otherwise slot 1 is used, but only if it holds
                // 1 or 2. Example: {3, 2} shows disk 2, {1, 2} shows disk 1, and {0, 0} sets no
                // text, so the layout's own text stays.
                if(illDevNumInfo[0] !=1 && illDevNumInfo[0] !=2 ){

                    if(illDevNumInfo[1] == 1||  illDevNumInfo[1]==2){
                        // The chosen disk number is inserted as a string into both the title and
                        // the replacement message format.
                        guide_title.setText(String.format(getString(R.string.DM_Initialize_Disk_Error_Health),""+illDevNumInfo[1]));
                        guide_message.setText(String.format(getString(R.string.DM_Initialize_Disk_Error_Health_Replace),""+illDevNumInfo[1]));

                    }
                }else {

                    guide_title.setText(String.format(getString(R.string.DM_Initialize_Disk_Error_Health),""+illDevNumInfo[0]));
                    guide_message.setText(String.format(getString(R.string.DM_Initialize_Disk_Error_Health_Replace),""+illDevNumInfo[0]));

                }
            }else {
                // A status that matches none of the three cases leaves the title and message as
                // the layout defines them.
                DeviceStatus deviceStatus = DeviceStatus.getStatusByValue(status);
                if (deviceStatus == DeviceStatus.DEVICE_DB_IS_DAMAGE) {
                    guide_title.setText(R.string.DM_Error_Database_Title);
                    guide_message.setText(R.string.DM_Error_Database);
                } else if (deviceStatus == DeviceStatus.DEVICE_DISK_IS_NULL) {
                    tx_help.setVisibility(View.VISIBLE);
                    guide_title.setText(R.string.DM_Initialize_Scan_HDD_None);
                    guide_message.setText(R.string.DM_Initialize_Scan_HDD_Rescan);
                }else if(deviceStatus == DeviceStatus.DEVICE_DISK_RAID_ERROR){
                    // For a RAID error the help link is hidden and the toolbar is forced visible.
                    tx_help.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    guide_title.setText(R.string.DM_Disk_Error_1);
                    guide_message.setText(R.string.DM_Disk_Error_2);
                }
            }


        }else if (status == Constant.DM_ERROR_DISK_SIZE_NOT_ENOUGH){

            // A capacity error hides the help link and shows only the capacity text.
            tx_help.setVisibility(View.GONE);
            guide_title.setText(R.string.DM_Add_Disk_Error_Capacity);
            guide_message.setText(R.string.DM_Add_Disk_Error_Capacity_Replace);
        }else {
            // Same mapping as the no-array case above, used for every status that is neither a
            // health code nor the capacity code.
            DeviceStatus deviceStatus = DeviceStatus.getStatusByValue(status);
            if (deviceStatus == DeviceStatus.DEVICE_DB_IS_DAMAGE) {
                guide_title.setText(R.string.DM_Error_Database_Title);
                guide_message.setText(R.string.DM_Error_Database);
            } else if (deviceStatus == DeviceStatus.DEVICE_DISK_IS_NULL) {
                tx_help.setVisibility(View.VISIBLE);
                guide_title.setText(R.string.DM_Initialize_Scan_HDD_None);
                guide_message.setText(R.string.DM_Initialize_Scan_HDD_Rescan);
            }else if(deviceStatus == DeviceStatus.DEVICE_DISK_RAID_ERROR){
                tx_help.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                guide_title.setText(R.string.DM_Disk_Error_1);
                guide_message.setText(R.string.DM_Disk_Error_2);
            }
        }


        // The help resource holds HTML and is rendered with Html.fromHtml. It is set on every
        // path, even where the link was hidden.
        String htmlString = getString(R.string.DM_Error_Help);
        tx_help.setText(Html.fromHtml(htmlString));

    }

    /**
     * Puts a help page address into the "URL" extra and opens WebActivity to display it.
     */
    @OnClick(R.id.tx_help)
    public void onPressHelp() {
        Intent intent = new Intent(this, WebActivity.class);

        if(guide_title.getText().equals(getString(R.string.DM_Add_Disk_Error_Health))){
            intent.putExtra("URL", "https://help.example/document/63.html?contentOnly");
        }else {
            intent.putExtra("URL", "https://help.example/document/63.html?contentOnly");
        }

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu. Item clicks go to the toolbar listener set in
        // initData.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    /**
     * This screen is not finished, so it stays under ConnectActivity in the back stack.
     */
    @OnClick(R.id.btn_next)
    public void onPressRelogin() {
        Intent intent = new Intent(this, ConnectActivity.class);
        intent.putExtra("RELOGIN",true);
        startActivity(intent);
    }

    @Override
    public Object newP() {
        return null;
    }
}
