/*
 * Hosts the transfer task screens as three tabs, upload, download and backup, each a TaskFragment
 * in a ViewPager. initData builds the title bar and pages, links the TabLayout to the pager, and
 * opens the tab saved under the TRANSMISSION_TYPE preference. Selecting a tab writes its name back
 * to that preference, so the next visit opens the same tab. When built with networkDisable true, a
 * bar is shown that opens the Wi-Fi settings on tap.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.base.XFragmentAdapter;

public class TaskListFragment extends SupportFragment {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.yellow_bar_container)
    RelativeLayout yellow_bar_container;

    @BindView(R.id.yellow_bar)
    TextView tx_yellow_bar;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    private List<Fragment> fragmentList = new ArrayList<>();
    private XFragmentAdapter adapter;
    private int mPrePos;
    /**
     * Set from the NETWORK argument; true means the no-network bar is shown.
     */
    private boolean mNetWorkDisable;

    public static TaskListFragment newInstance(boolean networkDisable) {
        Bundle args = new Bundle();
        args.putBoolean("NETWORK", networkDisable);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Read before the listener below can rewrite it, so it holds the tab from the last visit;
        // "UPLOAD" is used when nothing is stored.
        String tranmissionType = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("TRANSMISSION_TYPE", "UPLOAD");
        mNetWorkDisable = getArguments().getBoolean("NETWORK");


        titleBar.setBaseTitle(R.string.DM_Tasklist_Title)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();


        // The title order must match the fragment order below and the position cases in the tab
        // listener.
        String[] titles = new String[]{
                getString(R.string.DM_Nav_Uploadlist),
                getString(R.string.DM_Nav_Downloadlist),
                getString(R.string.DM_Nav_Backuplist)
        };

        // Cleared first so running initData again does not stack a second set of pages.
        fragmentList.clear();
        // Positions 0, 1 and 2 get the TaskFragment arguments 1, 0 and 2, in the same order as the
        // titles.
        fragmentList.add(TaskFragment.newInstance(1));
        fragmentList.add(TaskFragment.newInstance(0));
        fragmentList.add(TaskFragment.newInstance(2));
        // An adapter that already exists is reused rather than rebuilt.
        if (adapter == null) {
            adapter = new XFragmentAdapter(getChildFragmentManager(), fragmentList, titles);
        }
        // The limit equals the page count, so all three task lists stay alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each position stores the same name that the restore switch below maps back to
                // that position.
                switch (tab.getPosition()) {
                    case 0:
                        PreferenceManager.getDefaultSharedPreferences(_mActivity)
                                .edit().putString("TRANSMISSION_TYPE", "UPLOAD").apply();
                        break;
                    case 1:
                        PreferenceManager.getDefaultSharedPreferences(_mActivity)
                                .edit().putString("TRANSMISSION_TYPE", "DOWNLOAD").apply();
                        break;
                    case 2:
                        PreferenceManager.getDefaultSharedPreferences(_mActivity)
                                .edit().putString("TRANSMISSION_TYPE", "BACKUP").apply();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The bar is only ever made visible here; setYellowBarVisible lets the owner hide it
        // later.
        if (mNetWorkDisable) {
            yellow_bar_container.setVisibility(View.VISIBLE);
            tx_yellow_bar.setText(R.string.DM_Network_Remind_No_Internet);
            yellow_bar_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }

        // Any value other than the three known names opens the upload tab.
        switch (tranmissionType) {
            case "UPLOAD":
                viewPager.setCurrentItem(0);
                break;
            case "DOWNLOAD":
                viewPager.setCurrentItem(1);
                break;
            case "BACKUP":
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }

    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setYellowBarVisible(int visibale) {
        yellow_bar_container.setVisibility(visibale);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    public Object newP() {
        return null;
    }
}
