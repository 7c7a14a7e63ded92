/*
 * Hosts a five-tab file browser: an all-files page followed by picture, video, music and document
 * pages, each built with the same offline flag and linked to a TabLayout. Each IFileExplorer call
 * on this fragment is forwarded to whichever page the ViewPager currently shows. Page changes,
 * sort events and search-end events arrive through BusProvider. The static fields mPrePos and
 * hidden are shared by every instance.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileSortEvent;
import com.zenribex.nas.event.PageScrollEvent;
import com.zenribex.nas.event.SearchEndEvent;
import com.zenribex.nas.filemanager.IFileExplorer;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.base.XFragmentAdapter;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.functions.Action1;

/**
 * Forwarding methods look up the adapter item at viewPager's current index and fall back to 0, an
 * empty list or null when that item is not an IFileExplorer.
 */
public class FileFragment extends SupportFragment implements IFileExplorer {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private XFragmentAdapter adapter;

    //当前pager索引
    public static int mPrePos;

    public static boolean hidden = false;//tab是否隐藏


    /**
     * Read from the "OFFLINE" argument in initData and passed unchanged to every page factory.
     */
    private boolean mOffLine;


    /**
     * The flag goes into the arguments Bundle rather than a field, so initData can read it back
     * after the system re-creates the fragment.
     */
    public static FileFragment newInstance(boolean offLine) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offLine);
        FileFragment fragment = new FileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order here must match the titles array: index 0 is all files and indexes 1 to 4 are the
     * categories.
     */
    private List<Fragment> fragmentList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Requires arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        mOffLine = getArguments().getBoolean("OFFLINE");
        String[] titles = {getString(R.string.DM_Nav_All),
                getString(R.string.DM_Nav_Pictures),
                getString(R.string.DM_Nav_Videos),
                getString(R.string.DM_Nav_Music),
                getString(R.string.DM_Nav_Documents),
        };

        // Cleared first so that a repeated initData does not add a second set of five pages.
        fragmentList.clear();
        fragmentList.add(AllFilesPager.newInstance(mOffLine));
        fragmentList.add(FilePager.newInstance(mOffLine, DMFileCategoryType.E_PICTURE_CATEGORY));
        fragmentList.add(FilePager.newInstance(mOffLine, DMFileCategoryType.E_VIDEO_CATEGORY));
        fragmentList.add(FilePager.newInstance(mOffLine, DMFileCategoryType.E_MUSIC_CATEGORY));
        fragmentList.add(FilePager.newInstance(mOffLine, DMFileCategoryType.E_BOOK_CATEGORY));

        // Built only on the first call; later calls keep the existing adapter and titles.
        if (adapter == null)
            adapter = new XFragmentAdapter(getChildFragmentManager(), fragmentList, titles);

        viewPager.setAdapter(adapter);
        // The static index may still hold the tab of an earlier instance, so it is set to the
        // page this pager actually shows.
        mPrePos = viewPager.getCurrentItem();
        // Keeps up to three pages on each side of the current one alive; from index 0, pages 1 to
        // 3 stay in memory while page 4 may be destroyed.
        viewPager.setOffscreenPageLimit(3);

        // Creates one tab per adapter page, using the adapter's titles as labels.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mPrePos is static, so its value is shared by every FileFragment instance;
                // initData sets it to the page the pager shows.
                if (mPrePos != position) {

                    // leave edit mode (3) on the previous page, back to normal mode (1)
                    IFileExplorer mPreFragment = ((IFileExplorer) adapter.getItem(mPrePos));
                    // Example: leaving page 0 while it is in mode 3 for page 2 switches page 0 to
                    // mode 1, posts EditStateEvent(false), then stores 2 and posts
                    // PageScrollEvent(0, 2).
                    if (mPreFragment != null && mPreFragment.getMode() == 3) {
                        mPreFragment.switchMode(1);
                        BusProvider.getBus().post(new EditStateEvent(false));
                    }

                    // Updated only after the previous page is handled, because that check reads
                    // the old index.
                    mPrePos = position;
                    BusProvider.getBus().post(new PageScrollEvent(0, position));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // bindToLifecycle ends the subscription with this fragment's lifecycle, so a sort event
        // cannot reach a destroyed view.
        BusProvider.getBus().toObservable(FileSortEvent.class).compose(bindToLifecycle())
                .subscribe(new Action1<FileSortEvent>() {
                    @Override
                    public void call(FileSortEvent fileSortEvent) {
                        // The bound of 5 matches the five pages added in initData; every page
                        // reloads, not only the visible one, so all tabs pick up the new sort.
                        for(int i = 0 ; i< 5; i++){
                            IFileExplorer fragment = ((IFileExplorer) adapter.getItem(i));
                            if(fragment != null){
                                fragment.reloadItemsSilently();
                            }
                        }
                    }
                });

        BusProvider.getBus().toObservable(SearchEndEvent.class).compose(bindToLifecycle())
                .subscribe(new Action1<SearchEndEvent>() {
                    @Override
                    public void call(SearchEndEvent searchEndEvent) {
                        // Returns to the all-files page; if the index changes, onPageSelected runs
                        // its page-change steps.
                        viewPager.setCurrentItem(0);
                    }
                });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Qualified with the class name because the parameter shadows the static field.
        FileFragment.hidden = hidden;

        if (!hidden) {
            // Posted only when the fragment becomes visible, not when it is hidden.
            BusProvider.getBus().post(new CacheCallBackEvent(0, 2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also posted on every resume, so the event fires whether the fragment becomes visible
        // through show/hide or through the lifecycle.
        BusProvider.getBus().post(new CacheCallBackEvent(0, 2));
    }

    /**
     * Returns the live list, so changes made by a caller affect this fragment's page list.
     */
    public List<Fragment> getFragmentList() {
        return fragmentList;
    }


    @Override
    public int getMode() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        // Stays 0 when the current page does not implement IFileExplorer.
        int mode = 0;
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            mode = iFileExplorer.getMode();
        }

        return mode;
    }

    @Override
    public void switchMode(int mode) {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            iFileExplorer.switchMode(mode);
        }

    }

    @Override
    public void selectAll() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            iFileExplorer.selectAll();
        }

    }

    @Override
    public void unselectAll() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            iFileExplorer.unselectAll();
        }
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        List<DMFile> dmFiles;
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            dmFiles = iFileExplorer.getSelectedFiles();
        } else {
            // A new empty list stands in for a non-explorer page, so this branch never yields
            // null.
            dmFiles = new ArrayList<>();
        }
        return dmFiles;
    }

    @Override
    public void reloadItems() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            iFileExplorer.reloadItems();
        }
    }

    @Override
    public DMFile getCurrentPath() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        DMFile dmFile;
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            dmFile = iFileExplorer.getCurrentPath();
        } else {
            // Callers must handle null when the current page is not an IFileExplorer.
            dmFile = null;
        }
        return dmFile;
    }

    @Override
    public void reloadItemsSilently() {
        int pos = viewPager.getCurrentItem();
        Fragment fragment = adapter.getItem(pos);
        if (fragment instanceof IFileExplorer) {
            IFileExplorer iFileExplorer = (IFileExplorer) fragment;
            iFileExplorer.reloadItemsSilently();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
