/*
 * Builds a tabbed photo album: a ViewPager of child fragments tied to a TabLayout, with a date
 * tab, a location tab and a third tab added only when the device reports face support and the
 * native face flag is on. Online instances first query module support, then read the native face
 * flag on an IO thread and build the tabs on the main thread. Offline instances build the two-tab
 * layout at once. Bus events move the pager, change its edit mode or rerun the face check. The
 * IFileExplorer methods forward to the child on the current page, so they rely on setupView having
 * created the adapter.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FaceServiceCloseEvent;
import com.zenribex.nas.event.PageScrollEvent;
import com.zenribex.nas.event.SearchEndEvent;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.ui.widget.MyViewPager;
import com.zenribex.nas.ui.widget.dialog.FaceServiceTipDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.base.XFragmentAdapter;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AlbumFragment extends SupportFragment implements IFileExplorer {

    @BindView(R.id.viewPager) MyViewPager viewPager;
    @BindView(R.id.tabLayout) TabLayout tabLayout;

    /**
     * Child fragments in tab order; setupView clears and refills this same list, and
     * getFragmentList hands it out directly.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private XFragmentAdapter adapter;
    /**
     * Index of the page selected before the latest change; setupView resets it to 0 so
     * onPageSelected resets the right child after a rebuild.
     */
    private int mPrePos;
    private boolean mOffLine;
    /**
     * Mirrors the last onHiddenChanged value; being static, it is shared by every instance.
     */
    public static boolean hidden = false;

    /**
     * Last native face result, where non-zero means on; getFaceEnable compares each new result
     * against it to detect a change.
     */
    private boolean isOnFaceService;

    /**
     * True only when the module is supported and the face flag is on; it decides whether the third
     * tab is built.
     */
    private boolean isSupportFace = false;

    /**
     * Set by an asynchronous callback and read only when the tip dialog is built, so it stays
     * false until that answer arrives or when offline.
     */
    private boolean isSupportCloseFace = false;

    /**
     * Loaded from default preferences, defaulting to true; cleared after the tip is shown once,
     * but stored as false only when the user ticks the dialog's box.
     */
    private boolean FACE_SERVICE_TIP = false;

    /**
     * 获取Instance
     * 离线或者在线
     */

    public static AlbumFragment newInstance(boolean offLine) {
        // initData reads this flag back through getArguments(), which Android returns as null for
        // a fragment created without arguments.
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offLine);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Every bus subscription is composed with bindToLifecycle, so its handler stops when the
     * fragment's lifecycle ends.
     */
    @Override public void initData(Bundle savedInstanceState) {
        //是否显示弹窗
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_mActivity);
        FACE_SERVICE_TIP = sp.getBoolean("FACE_SERVICE_TIP", true);
        mOffLine = getArguments().getBoolean("OFFLINE");
        // Both online checks answer asynchronously; the tabs are built later, inside
        // checkSupportFaceService's callback, and the pager has no adapter before then.
        if (!mOffLine) {
            checkSupportFaceService();
            checkFaceServiceSwitchSupport();
        } else {
            setupView(false);
        }

        // After a search ends, the pager returns to the first page.
        BusProvider.getBus().toObservable(SearchEndEvent.class).compose(this.<SearchEndEvent> bindToLifecycle()).subscribe(new Action1<SearchEndEvent>() {
            @Override public void call(SearchEndEvent event) {
                viewPager.setCurrentItem(0);
            }
        });

        // The edit flag selects pager edit mode 3 when true and 1 when false.
        BusProvider.getBus().toObservable(EditStateEvent.class).compose(this.<EditStateEvent> bindToLifecycle()).subscribe(new Action1<EditStateEvent>() {
            @Override public void call(EditStateEvent event) {
                if (event.isEdit()) {
                    viewPager.setEditMode(3);
                } else {
                    viewPager.setEditMode(1);
                }
            }
        });

        // Rerunning the face check rebuilds the tabs, so the third tab appears or disappears;
        // getFaceEnable posts this event itself whenever the flag changes.
        BusProvider.getBus().toObservable(FaceServiceCloseEvent.class).compose(this.<FaceServiceCloseEvent> bindToLifecycle()).subscribe(new Action1<FaceServiceCloseEvent>() {
            @Override public void call(FaceServiceCloseEvent ret) {
                checkSupportFaceService();
            }
        });

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Becoming visible repeats what onResume does: post a cache refresh event and re-read the face
     * flag.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AlbumFragment.hidden = hidden;
        //切换fragment时候刷新一下
        if (!hidden) {
            BusProvider.getBus().post(new CacheCallBackEvent(0, 2));
            getFaceEnable();
        }

    }

    /**
     * The event is posted only on a change: stored false and result 1 posts and stores true, and a
     * later result 1 posts nothing. Both directions post the same event, and its handler rebuilds
     * the tabs.
     */
    private void getFaceEnable() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeGetFaceEnable();
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override public void call(Integer ret) {
                if (ret == 0) {
                    if (isOnFaceService) {
                        BusProvider.getBus().post(new FaceServiceCloseEvent());
                    }
                    isOnFaceService = false;
                } else {
                    if (!isOnFaceService) {
                        BusProvider.getBus().post(new FaceServiceCloseEvent());
                    }
                    isOnFaceService = true;
                }
            }
        });
    }

    /**
     * Every resume posts the same cache refresh event and re-reads the face flag, as
     * onHiddenChanged does when shown.
     */
    @Override public void onResume() {
        super.onResume();
        BusProvider.getBus().post(new CacheCallBackEvent(0, 2));
        getFaceEnable();
    }

    /**
     * Only the success callback is handled, and it just stores the answer for the tip dialog.
     */
    private void checkFaceServiceSwitchSupport() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.CLOSE_FACE_AND_SET_GROUP_VISIBLE_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override public void onGetSuccess(boolean isEnable) {
                isSupportCloseFace = isEnable;
            }
        });
    }

    /**
     * The native call runs on the IO scheduler and its result is handled on the main thread, where
     * tabs may be rebuilt. The catch sees only exceptions thrown synchronously by getDeviceUser or
     * isSupportModule, not ones raised later in the callback or the Rx chain.
     */
    private void checkSupportFaceService() {
        try {
            App.getInstance().getDeviceUser().isSupportModule(DMModule.FACE_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
                @Override public void onGetSuccess(final boolean isEnable) {
                    Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override public void call(Subscriber<? super Integer> subscriber) {
                            int ret = DMNativeAPIs.getInstance().nativeGetFaceEnable();
                            subscriber.onNext(ret);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override public void call(Integer ret) {
                            if (ret == 0) {
                                isOnFaceService = false;
                            } else {
                                isOnFaceService = true;
                            }

                            // Example: module supported but native result 0 gives false, so the
                            // two-tab layout is built.
                            isSupportFace = isEnable && isOnFaceService;

                            // The answers can arrive after the fragment is detached, when there
                            // are no tabs left to build.
                            if (isAdded()) {
                                setupView(isSupportFace);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titles and fragments are added in the same order, and the third of each only when
     * supportFace is true, so the adapter always gets equal counts.
     */
    private void setupView(boolean supportFace) {
        String[] titles;
        if (supportFace) {
            titles = new String[] { getString(R.string.DM_Nav_Photos_Date), getString(R.string.DM_Nav_Photos_Location), "人物" };
        } else {
            titles = new String[] { getString(R.string.DM_Nav_Photos_Date), getString(R.string.DM_Nav_Photos_Location) };
        }
        fragmentList.clear();
        // Old pages are removed from the pager before the new adapter is installed.
        viewPager.removeAllViewsInLayout();
        mPrePos = 0;
        fragmentList.add(AlbumDateFragment.newInstance(mOffLine));
        fragmentList.add(ImageClusterFragment.newInstance(mOffLine));

        if (supportFace) {
            fragmentList.add(AlbumFaceFragment.newInstance(mOffLine));
        }
        // The child fragment manager nests the tab fragments under this fragment.
        adapter = new XFragmentAdapter(getChildFragmentManager(), fragmentList, titles);
        viewPager.setAdapter(adapter);
        // A limit of 3 is at least the page count minus one, so every tab stays loaded.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a real change, the previous page's child, if it is an IFileExplorer, is set
                // to mode 1, and EditStateEvent(false) is posted; this fragment's own subscription
                // turns that into pager edit mode 1. Then mPrePos moves and PageScrollEvent(1,
                // position) is posted.
                if (mPrePos != position) {
                    Fragment mFragment = adapter.getItem(mPrePos);
                    if (mFragment instanceof IFileExplorer) {
                        IFileExplorer cluster = (IFileExplorer) mFragment;
                        cluster.switchMode(1);

                        BusProvider.getBus().post(new EditStateEvent(false));

                        // Index 2 exists only in the face layout, so the tip can appear only
                        // there, and at most once per instance.
                        if (FACE_SERVICE_TIP && position == 2) {
                            showFaceServiceTipDialog();
                            FACE_SERVICE_TIP = false;
                        }
                    }
                    mPrePos = position;
                    BusProvider.getBus().post(new PageScrollEvent(1, position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The second message is added only when close-face is supported. The box starts unticked, and
     * the preference is written only when the confirm button is pressed with the box ticked;
     * otherwise a new instance shows the tip again.
     */
    private void showFaceServiceTipDialog() {
        FaceServiceTipDialog mFaceServiceTipDialog = new FaceServiceTipDialog(_mActivity, 1);
        mFaceServiceTipDialog.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        mFaceServiceTipDialog.setMessage(_mActivity.getString(R.string.DM_Face_Remind_Notsleep));
        if (isSupportCloseFace) {
            mFaceServiceTipDialog.setSecondMessage(_mActivity.getString(R.string.DM_Face_Remind_Notsleep_Close_Face));
        }
        mFaceServiceTipDialog.setCheckText(_mActivity.getString(R.string.DM_shareGroup_No_nolongerTip));
        mFaceServiceTipDialog.setChecked(false);
        // 设置按钮以及监听
        mFaceServiceTipDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (((FaceServiceTipDialog) dialog).getChecked()) {
                  PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("FACE_SERVICE_TIP", false).apply();
                }
            }
        });

        mFaceServiceTipDialog.show();
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    /**
     * Returns 0 when the current child is not an IFileExplorer.
     */
    @Override
    public int getMode() {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            return fileExplorer.getMode();
        } else {
            return 0;
        }
    }

    /**
     * The mode always goes to the current child when it is an IFileExplorer; only on page 0 is the
     * pager's own edit mode set to the same value.
     */
    @Override
    public void switchMode(int mode) {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            fileExplorer.switchMode(mode);
        }
        if (pos == 0) {
            viewPager.setEditMode(mode);
        }

    }

    @Override
    public void selectAll() {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            fileExplorer.selectAll();
        }
    }

    @Override
    public void unselectAll() {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            fileExplorer.unselectAll();
        }
    }

    /**
     * Returns an empty list instead of null when the current child is not an IFileExplorer.
     */
    @Override
    public List<DMFile> getSelectedFiles() {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            return fileExplorer.getSelectedFiles();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void reloadItems() {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            fileExplorer.reloadItems();
        }
    }

    /**
     * The result does not depend on the current page: a root directory "/" whose bucket id is the
     * client uid.
     */
    @Override
    public DMFile getCurrentPath() {
        DMFile file = new DMFile();
        file.isDir = true;
        file.mPath = "/";
        file.mBucketId = App.getInstance().getClientUid();
        return file;
    }

    @Override
    public void reloadItemsSilently() {
        int pos = viewPager.getCurrentItem();
        Fragment mFragment = adapter.getItem(pos);
        if (mFragment instanceof IFileExplorer) {
            IFileExplorer fileExplorer = (IFileExplorer) mFragment;
            fileExplorer.reloadItemsSilently();
        }
    }

}
