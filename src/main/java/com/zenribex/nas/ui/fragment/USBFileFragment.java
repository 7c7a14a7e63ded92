/*
 * Shows the folders and files of a USB drive, starting from the DMFile passed in as the "path"
 * argument. Users can browse folders, open files by category, select items to hand to a copy
 * screen, or unmount the drive. The explore view's mode (browse or edit) decides how taps and back
 * presses behave, so the title bar, back handling and the OK button are switched together with it.
 * checkTaskNum fetches the pending USB transfer count off the main thread and stores it in
 * usbTaskNum. The count is shown as a title-bar badge and decides the wording of the unmount
 * prompt.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.RefreshUSBStatusEvent;
import com.zenribex.nas.event.UMountUSBEvent;
import com.zenribex.nas.event.USBTaskNumEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.USBFileExploreView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class USBFileFragment extends SupportFragment {
    @BindView(R.id.layout_loading)
    LinearLayout mLoadingView;

    @BindView(R.id.dirView)
    USBFileExploreView dirView;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.btn_ok)
    Button btn_ok;

    @BindView(R.id.layout_search)
    RelativeLayout mRlSearch;

    /**
     * Both fields are read from the same argument and are not reassigned here. As a result, the
     * native task-count and unmount calls keep targeting the starting folder even after the
     * explore view moves into subfolders.
     */
    private DMFile usbPath;
    private DMFile mCurPath;
    private CircularProgressDialog dialog;
    private View.OnClickListener clickListener;
    /**
     * Last count delivered by checkTaskNum; it stays 0 until the first result arrives, so an early
     * unmount prompt uses the no-task wording.
     */
    private int usbTaskNum;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usb_file;
    }

    /**
     * initData reads the argument back under the same "path" key, so the fragment must be created
     * through this method or getArguments() would be null there.
     */
    public static USBFileFragment newInstance(DMFile path) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", path);
        USBFileFragment fragment = new USBFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mRlSearch.setVisibility(View.GONE);

        mCurPath = (DMFile) getArguments().getSerializable("path");
        usbPath = (DMFile) getArguments().getSerializable("path");

        // The count is fetched once now and again on every USBTaskNumEvent; bindToLifecycle ends
        // the bus subscription with the fragment's lifecycle so no callback reaches a destroyed
        // view.
        checkTaskNum();
        BusProvider.getBus().toObservable(USBTaskNumEvent.class).compose(this.bindToLifecycle())
                .subscribe(new Action1<USBTaskNumEvent>() {
                    @Override
                    public void call(USBTaskNumEvent usbTaskNumEvent) {
                        checkTaskNum();
                    }
                });
        // Mirrors onBackPressedSupport, but when leaving edit mode it keeps the current selection
        // (only onClickCancel unselects), and at the top level it goes through the activity's back
        // press.
        titleBar.hideTaskLayout().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode 3: edit, mode 1: browse
                if (dirView.getMode() == 3) {
                    dirView.switchMode(1);
                    titleBar.switchMode(1);
                    titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.VISIBLE);
                    checkTaskNum();
                    btn_ok.setVisibility(View.GONE);
                } else {
                    if (dirView.isCanToUpper()) {
                        dirView.toUpperPath();
                    } else {
                        // Posted before leaving so listeners elsewhere can refresh the USB state
                        // that this screen may have changed.
                        BusProvider.getBus().post(new RefreshUSBStatusEvent());
                        _mActivity.onBackPressed();
                    }
                }
            }
        }).setUploadLaout(R.drawable.icon_usb_task);
        titleBar.setTitileDrawable(_mActivity.getResources().getDrawable(R.drawable.icon_title_bar_usb_up));
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View v) {
            }

            @Override
            public void onClickCancel(View v) {
                dirView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.VISIBLE);
                checkTaskNum();

                dirView.unselectAll();
                btn_ok.setVisibility(View.GONE);
            }

            @Override
            public void onClickSelectAll(View v, boolean state) {
                if (state)
                    dirView.selectAll();
                else
                    dirView.unselectAll();
                updateSelect();
            }

            @Override
            public void onClickEdit(View v) {
                // The badge is hidden while editing; the cancel path restores it through
                // checkTaskNum.
                dirView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                titleBar.setCountRedDotLayoutVisible(View.GONE);
                btn_ok.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickTitle(View v) {

            }

            @Override
            public void onClickUpload(View v) {
                // Opens the task list with request code 1000; onFragmentResult reacts to any code,
                // so a RESULT_OK from here also steps back.
                USBTaskListFragment usbTaskListFragment = USBTaskListFragment.newInstance(usbPath.getPath(), mCurPath.getName());
                startForResult(usbTaskListFragment, 1000);
            }

            @Override
            public void onClickTask(View v) {

            }

            @Override
            public void onClickAdmin(View v) {

            }

            @Override
            public void onClickUserChange(View v) {

            }
        });
        // Only attached to the title while the view sits at the top folder (see onDirStateChange),
        // so tapping the title there opens the unmount prompt.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uMount usb
                uMountUsbMessageDialog();
            }
        };
        // Created once and reused; uMountUsb shows it while the native unmount runs.
        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(getString(R.string.DM_SetUI_Watting));
        titleBar.setTitle(mCurPath.getName());
        dirView.setVisibleHeader();
        dirView.setRootPath(mCurPath);
        dirView.addDirViewStateChangeListener(new USBFileExploreView.DirViewStateChangeListener() {
            @Override
            public void begin() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                //判断是浏览还是选择

                if (dirView.getMode() == 3) {
                    //选择item时的状态
                    if (!item.mName.equals(getString(R.string.DM_All_Folder_Public))) {
                        // The entry whose name matches the public-folder string cannot be toggled
                        // in edit mode; every other entry flips its selected flag and the list
                        // redraws.
                        item.selected = !item.selected;
                        dirView.notifyDataSetChanged();
                    }
                } else {
                    // Nothing opens until the view has a listing, because the helpers below read
                    // sibling files from it.
                    if (dirView.getAllFiles() == null) {
                        return;
                    }
                    if (!item.isDir()) {
                        if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {    //视频
                            ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dirView.getAllFiles());

                            FileOperationHelper.getInstance().openVideo(_mActivity, item, subtitles);
                        } else if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {    //图片
                            // Builds a list of only the pictures and finds the tapped one's place
                            // in it, which assumes position indexes getAllFiles(). For entries
                            // [dir, pic, video, pic] and position 3, fileList becomes [pic@1,
                            // pic@3] and index becomes 1.
                            int index = -1;
                            ArrayList<DMFile> fileList = new ArrayList<>();
                            for (int i = 0; i < dirView.getAllFiles().size(); i++) {
                                DMFile tmp = dirView.getAllFiles().get(i);
                                if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                    fileList.add(tmp);
                                    if (i == position) {
                                        index = fileList.size() - 1;
                                    }

                                }
                            }
                            XLog.p("index:" + index);
                            FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index, 1);
                        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {    //音频
                            List<String> paths = getCurrentMusicFiles(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openMusic(_mActivity, item, paths);
                        } else if (item.mType == DMFileCategoryType.E_BOOK_CATEGORY || item.mType == DMFileCategoryType.E_SOFTWARE_CATEGORY || item.mType == DMFileCategoryType.E_ZIP_CATEGORY) {    //图书
                            // The extension is compared case-insensitively, so "Book.PDF" goes to
                            // openPDF; other books, software and archives fall through to
                            // openOthers.
                            String fileType = Kits.File.getFileExtension(item.getName());

                            if (fileType.equalsIgnoreCase("txt")) {

                                FileOperationHelper.getInstance().openTxt(_mActivity, item);
                            } else if (fileType.equalsIgnoreCase("pdf")) {
                                FileOperationHelper.getInstance().openPDF(_mActivity, item);
                            } else {

                                FileOperationHelper.getInstance().openOthers(_mActivity, item);
                            }
                        } else {
                            FileOperationHelper.getInstance().openUnknown(_mActivity, item);
                        }
                    } else {
                        dirView.gotoSubPage(item);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                // A long press only acts in browse mode: it enters edit mode and toggles the
                // pressed item, so that item starts out selected.
                if (dirView.getMode() == 1) {
                    dirView.switchMode(3);
                    titleBar.switchMode(3);
                    titleBar.setCountRedDotLayoutVisible(View.GONE);
                    titleBar.hideBackLayout();
                    btn_ok.setVisibility(View.VISIBLE);
                    item.selected = !item.selected;
                    dirView.notifyDataSetChanged();
                }
            }

            @Override
            public void onDirStateChange(int state, DMFile path, List<DMFile> list) {
                String name = path.getName();
                XLog.p("onDirStateChange:" + path.mPath);
                titleBar.setTitle(name);
                // The unmount listener and its drawable are attached only at the top folder and
                // removed below it, so the title is tappable only where unmounting makes sense.
                if (dirView.UpperNum() == 1) {
                    // 根目录
                    titleBar.setTitleListener(clickListener);
                    titleBar.setTitileDrawable(_mActivity.getResources().getDrawable(R.drawable.icon_title_bar_usb_up));
                } else {
                    titleBar.setTitleListener(null);
                    titleBar.setTitileDrawable(null);
                }
            }
        });
    }

    /**
     * Returns the full paths of the music entries in list order, e.g. [song.mp3, pic.jpg, b.flac]
     * gives the paths of song.mp3 and b.flac; the result is empty when there is no music.
     */
    List<String> getCurrentMusicFiles(List<DMFile> mAllFiles) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mAllFiles.size(); i++) {
            if (mAllFiles.get(i).mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                list.add(FileOperationHelper.getInstance().getFullPath(mAllFiles.get(i)));
            }
        }
        return list;
    }

    private void uMountUsbMessageDialog() {
        MessageDialog builder = new MessageDialog(_mActivity);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        String message;
        // The message depends on whether transfers were pending at the last count, warning that
        // they will be cancelled.
        if (this.usbTaskNum != 0) {
            message = "当前有传输任务正在进行，确定取消所有任务并安全弹出USB设备？";
        } else {
            message = "确定安全弹出USB设备？";
        }
        builder.setMessage(message
        );
        // The cancel handler does nothing further; only the right button calls uMountUsb.
        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setRightBtn("安全弹出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uMountUsb();
            }
        });
        builder.show();
    }

    /**
     * Runs the native unmount on an IO thread with the path prefixed by "/", then handles the
     * integer result on the main thread. The progress dialog is dismissed in both outcomes. A
     * result of 0 posts UMountUSBEvent, steps back and confirms with a toast; any other value only
     * shows a retry toast.
     */
    public void uMountUsb() {
        dialog.show();

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int res = DMNativeAPIs.getInstance().nativeUmountUsb("/" + mCurPath.getPath());
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer res) {
                dialog.dismiss();
                if (res == 0) {
                    BusProvider.getBus().post(new UMountUSBEvent());
                    _mActivity.onBackPressedSupport();
                    Toast.makeText(_mActivity, usbPath.getName() + "已安全从设备上移除", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(_mActivity, "弹出失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the upload-count format string with the selected count passed as text.
     */
    private void updateSelect() {
        int size = dirView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" +
                size));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listing and the task count are refreshed on every return to this screen, since other
        // screens may have copied or unmounted in the meantime.
        dirView.reloadItems();

        checkTaskNum();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops video thumbnail fetching while the fragment is not visible.
        dirView.callCancelGetVideoFrame();
    }

    @Override
    public boolean onBackPressedSupport() {
        checkTaskNum();
        if (dirView.getMode() == 3) {
            dirView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
            return true;
        } else {
            if (dirView.isCanToUpper()) {
                dirView.toUpperPath();
                return true;
            } else {
                BusProvider.getBus().post(new RefreshUSBStatusEvent());
                return super.onBackPressedSupport();
            }

        }
    }

    @OnClick(R.id.btn_ok)
    public void onCopyClick() {
        // Hands the currently selected files to the copy screen with "/" as its path argument,
        // under request code 1004.
        CopyUSBToMySpaceFragment fragment = CopyUSBToMySpaceFragment.newInstance(false, new PassingFileList(dirView.getSelectedFiles()), "/");
        startForResult(fragment, 1004);
    }


    /**
     * Each call starts a new background query for the count at the starting folder. On the main
     * thread the result is stored and the badge is hidden for 0, otherwise shown with the number.
     * The source emits one value and never completes.
     */
    private void checkTaskNum() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeGetUsbTaskNum("/" + mCurPath.getPath());
                subscriber.onNext(ret);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        USBFileFragment.this.usbTaskNum = result;
                        if (result == 0) {
                            titleBar.setCountRedDotLayoutVisible(View.GONE);
                        } else {
                            titleBar.setCountRedDotLayoutVisible(View.VISIBLE);
                            titleBar.setCountRedDotLayoutText(result + "");
                        }
                    }
                });
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK gets one back step and a refreshed task count.
        if (resultCode == RESULT_OK) {
            // That back step leaves edit mode, moves up a folder or leaves the fragment, depending
            // on the state at the time.
            onBackPressedSupport();
            checkTaskNum();
        }
    }


}
