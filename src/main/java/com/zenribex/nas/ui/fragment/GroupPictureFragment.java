/*
 * Shows the photos of one face group, with a header holding the group's name, photo count and
 * cover thumbnail above a picture grid. newInstance must be used, since initData reads the
 * "DMFaceGroup" argument and points the grid at that group's id. The grid has a browse mode (1)
 * and a selection mode (3). In selection mode the task bar and a "more" popup act on the selected
 * files, and onBackPressedSupport, onResume and onFragmentResult bring the screen back to browse
 * mode. The fragment listens on the event bus for group renames and event-album creation, and
 * keeps a static flag that newInstance sets and onDestroyView clears.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.CreatEvenAlbumEvent;
import com.zenribex.nas.event.FaceGroupUpdateEvent;
import com.zenribex.nas.event.FileAlbumChangeEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.MoveToHideSpaceTask;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.ShareTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.present.GroupPicturePresent;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.MsgWidthCheckBoxDialog;
import com.zenribex.nas.util.AndroidConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupPictureFragment extends SupportFragment<GroupPicturePresent> {

    /**
     * Shared by every instance. newInstance sets it when an instance is built, before that
     * instance is on screen, and any instance clears it in onDestroyView.
     */
    public static boolean isFragmentShown = false;

    /**
     * Read from the arguments in initData. Its name is overwritten in place when a
     * FaceGroupUpdateEvent carries a non-empty name, so later screens opened with it see the new
     * name.
     */
    private DMFaceGroup mGroup;

    /**
     * Looked up in initData and may be null. Its isSupportShare flag decides whether move or share
     * is offered, both in the task bar and in the popup.
     */
    private MainFragment main;
    /**
     * Set just before handing files to another app (share or third-party open). onResume then
     * leaves selection mode once the user comes back, and resets the flag.
     */
    private boolean backFromOtherApp;
    /**
     * One dialog reused for the download scan and for group-image removal. It is dismissed in
     * onAddTaskSuccess or in the removal callbacks.
     */
    private CircularProgressDialog loadingDialog;
    /**
     * Created anew for each popup opening. The popup item listener dismisses it before acting.
     */
    private DMPopup mTaskPop;
    /**
     * Used only to size the popup to half the display width.
     */
    private WindowManager mWindowManager;

    @BindView(R.id.taskBar)
    View taskBar;

    @BindView(R.id.img_face)
    CircleImageView img_face;
    @BindView(R.id.tx_name)
    TextView tx_name;
    @BindView(R.id.tx_count)
    TextView tx_count;

    @BindView(R.id.layout_content)
    FrameLayout layout_content;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;

    /**
     * The click handler picks the action by position in this list: 0 download, 1 copy, 2 move, 3
     * delete, 4 more, 5 share, 6 remove from group. Reordering these ids changes which action each
     * button runs, and initData also shows or hides buttons by these indexes.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete, R.id.task_more, R.id.task_share,R.id.task_moveOut})
    List<RelativeLayout> taskList;

    @BindView(R.id.pictureView)
    FilePictureRecycleView pictureView;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CircularProgressDialog(_mActivity);

        mWindowManager = _mActivity.getWindowManager();
        mGroup = (DMFaceGroup) getArguments().getSerializable("DMFaceGroup");

        if(mGroup != null){
            System.out.println("GroupPictureFragment id:"+mGroup.getGroupId());
            showGroupInfo(mGroup);
            titleBar.setTitle(mGroup.getGroupName());
        }

        // Browse-mode title bar: back button shown, upload button and task layout hidden.
        titleBar.showBackLayout().setUploadLayoutVisible(View.GONE).hideTaskLayout();

        // Group renames arrive here. The name colour is always reset to the normal dark grey,
        // undoing the primary-colour "add name" prompt that showGroupInfo shows for an unnamed
        // group. Only a non-empty name replaces the header text, mGroup's name and the title.
        BusProvider.getBus().toObservable(FaceGroupUpdateEvent.class)
                .compose(this.<FaceGroupUpdateEvent>bindToLifecycle())
                .subscribe(new Action1<FaceGroupUpdateEvent>(){
                    @Override
                    public void call(FaceGroupUpdateEvent groupUpdateEvent) {
                        tx_name.setTextColor(Color.parseColor("#444444"));
                        if(groupUpdateEvent.getName() != null && !"".equals(groupUpdateEvent.getName())){
                            tx_name.setText(groupUpdateEvent.getName());
                            mGroup.setGroupName(groupUpdateEvent.getName());
                            titleBar.setTitle(groupUpdateEvent.getName());
                        }
                    }
                });
        // Handled on the main thread because it touches the grid and the back stack. With no
        // selection it just leaves selection mode. Otherwise it shares the selected files into the
        // album named by the event's title and path, then leaves selection mode.
        BusProvider.getBus().toObservable(CreatEvenAlbumEvent.class)
                .compose(this.<CreatEvenAlbumEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreatEvenAlbumEvent>() {
                    @Override
                    public void call(CreatEvenAlbumEvent event) {
                        List<DMFile> files = pictureView.getSelectedFiles();
                        if(files.size() == 0){
                            onBackPressedSupport();
                        }else {
                            ShareTask task = new ShareTask(_mActivity, files,event.getTitle(), event.getPath());
                            task.execute();
                            onBackPressedSupport();
                        }
                    }
                });
        // Cancel and edit switch the grid and the title bar together so that their modes stay in
        // step. Cancel repeats the same steps as onBackPressedSupport does in mode 3.
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View view) {
                _mActivity.onBackPressedSupport();
            }


            @Override
            public void onClickCancel(View view) {
                pictureView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                if(taskBar.getVisibility() == View.VISIBLE){
                    taskBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickEdit(View view) {
                // Mode 3 is selection mode. The back button is hidden because cancel takes over
                // leaving it.
                pictureView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                taskBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickUpload(View view) {

            }

            @Override
            public void onClickSelectAll(View view, boolean selected) {
                // updateSelect runs after either branch so that the title's count matches the new
                // selection.
                if (selected) {
                    pictureView.selectAll();
                } else {
                    pictureView.unselectAll();
                }
                updateSelect();
            }

            @Override
            public void onClickTitle(View view) {

            }

            @Override
            public void onClickAdmin(View view) {

            }


            @Override
            public void onClickTask(View view) {

            }

            @Override
            public void onClickUserChange(View view) {

            }
        });

        // The grid gets a pseudo album: the fixed name "GROUP_PIC" marks it, and its path holds
        // the group id in place of a file path.
        DMFile path = new DMFile();
        path.setName("GROUP_PIC");
        path.setPath(mGroup.getGroupId());
        pictureView.setAlbumPath(path);
        pictureView.setIsHadTabLayout(false);
        pictureView.setIsHadBottomBar(false);

        // begin and end bracket each load of the grid. end checks isAdded because a load can
        // finish after the fragment has been removed, when touching its views is no longer valid.
        pictureView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                if (isAdded()) {
                    layout_loading.setVisibility(View.GONE);
                }
            }
            @Override
            public void onItemChecked(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                updateSelect();
            }

            @Override
            public void onDragSelectChange() {
                updateSelect();
            }

            @Override
            public void onGroupChecked(PicGroup group) {
                updateSelect();
            }

            // In selection mode the grid handles the check itself, so only the count is refreshed.
            // Otherwise the picture viewer opens at the tapped position, after the static
            // rectangle in FileOperationHelper is cleared and the grid's view is recorded there
            // for it.
            @Override
            public void onItemClick(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                if (pictureView.getMode() == 3) {
                    updateSelect();
                } else {
                    FileOperationHelper.imageDataRect = null;
                    FileOperationHelper.recyclerView = pictureView.getPicView();
                    FileOperationHelper.getInstance().openPicture(_mActivity, photos, gridPosition, 2);
                }
            }
            // A long press enters selection mode with the pressed photo already selected. For
            // example, the title then shows a count of 1.
            @Override
            public void onItemLongClick(DMFile photo, int listPosition, int gridPosition, int clickPosition) {
                if (pictureView.getMode() != 3) {
                    pictureView.switchMode(3);
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    taskBar.setVisibility(View.VISIBLE);
                    photo.selected = true;
                    updateSelect();
                }
            }
        });

        // Every button first checks that something is selected and shows a snackbar if not, so no
        // action below runs on an empty list.
        for (RelativeLayout task : taskList) {
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final List<DMFile> files = pictureView.getSelectedFiles();
                    if(files.size() == 0){
                        Snackbar.make(view,R.string.DM_FileOP_Warn_Select_File,Snackbar.LENGTH_SHORT).show();
                    }else{
                        int pos = taskList.indexOf(task);
                        // Download asks the presenter to queue the files right away on Wi-Fi,
                        // otherwise it asks first. The loading dialog stays up until
                        // onAddTaskSuccess dismisses it.
                        if (pos == 0) { //download
                            if (Kits.NetWork.isWifiNetWork(_mActivity)) {
                                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                loadingDialog.show();
                                getP().addTask(_mActivity , pictureView.getSelectedFiles(),true);
                            } else {
                                showMobileNetworkWarnDialog();
                            }
                        } else if (pos == 1) { //copy
                            // Copy and move use request code 1000. Any result for it reaches
                            // onFragmentResult, which leaves selection mode.
                            startForResult(CopyToFragment.newInstance(false, new PassingFileList(pictureView.getSelectedFiles())), 1000);
                        } else if (pos == 2) { //move
                            startForResult(CopyToFragment.newInstance(true, new PassingFileList(pictureView.getSelectedFiles())), 1000);
                        } else if (pos == 3) { //delete
                            DeleteTask task = new DeleteTask(_mActivity, pictureView.getSelectedFiles());
                            // After the delete finishes, the screen leaves selection mode, album
                            // screens are told through FileAlbumChangeEvent, and the grid reloads.
                            // The result code is not checked.
                            task.execute(new DeleteTask.OnDeleteFinishListener() {
                                @Override
                                public void onDeleteFinish(int result) {
                                    onBackPressedSupport();
                                    BusProvider.getBus().post(new FileAlbumChangeEvent());
                                    pictureView.reloadItems();
                                }
                            });
                        } else if (pos == 4) { //more
                            showMoreTaskPop(view);
                        } else if(pos == 5) { //share
                            // The flag makes onResume leave selection mode when the user comes
                            // back from the share target. The cast requires the host activity to
                            // be MainActivity.
                            backFromOtherApp = true;
                            ((MainActivity) _mActivity).setSharing(true);
                            new ShareTask(_mActivity, files).execute();
                        } else if (pos == 6) {//deleteGroupPic
                            showDeleteGroupPicDialog(files);
                        }
                    }
                }
            });
        }

        // Only one of move (index 2) and share (index 5) is shown, depending on whether
        // MainFragment supports sharing. Without a MainFragment both keep their layout default.
        // Copy is then forced visible and delete hidden in every case.
        main = findFragment(MainFragment.class);
        if(main != null){
            if(main.isSupportShare){
                taskList.get(2).setVisibility(View.GONE);
                taskList.get(5).setVisibility(View.VISIBLE);
            }else{
                taskList.get(2).setVisibility(View.VISIBLE);
                taskList.get(5).setVisibility(View.GONE);
            }
        }
        taskList.get(1).setVisibility(View.VISIBLE);
        taskList.get(3).setVisibility(View.GONE);

        pictureView.reloadItems();
    }

    //显示确认删除图片对话框
    private void showDeleteGroupPicDialog(final List<DMFile> files) {
        // Removal from the group only runs after the user confirms with the right-hand button.
        final MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_People_Remove_Remind));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteGroupPic(files);
            }
        });
        dialog.show();

    }

    //删除分组内的图片
    private void deleteGroupPic(final List<DMFile> tempList){
        // Each selected file is cast to DMFaceImage, so every item the grid returns for this group
        // must be one. Any other DMFile throws ClassCastException before the request is sent.
        loadingDialog.show();
        List<DMFaceImage> files = new ArrayList<>();
        for (DMFile tempFile:tempList) {
            files.add((DMFaceImage)tempFile);
        }
        App.getInstance()
                .getDeviceUser()
                .getFaceService()
                .deleteGroupImage(mGroup.getGroupId(), files, new IFaceService.FaceGroupDeleteImageListener() {
                    @Override
                    public void onDeleteSuccess() {
                        // On success the grid reloads and the screen leaves selection mode. A
                        // FaceGroupUpdateEvent carrying the group id and the number of images sent
                        // for removal is then posted, for example 4 when four photos were
                        // selected.
                        loadingDialog.dismiss();
                        pictureView.reloadItems();
                        onBackPressedSupport();
                        Toast.makeText(_mActivity,R.string.DM_SetUI_Success_Operation,Toast.LENGTH_SHORT).show();
                        BusProvider.getBus().post(new FaceGroupUpdateEvent(mGroup.getGroupId(),tempList.size()));
                    }

                    @Override
                    public void onDeleteFailed(int i) {
                        // On failure the selection is kept so the user can retry. Only the error
                        // code is logged.
                        loadingDialog.dismiss();
                        Toast.makeText(_mActivity,R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
                        Logger.d("删除分组里面图片失败："+i);
                    }
                });
    }
    //显示分组信息
    private void showGroupInfo(DMFaceGroup group) {
        // A missing or empty name shows a prompt string in the primary colour instead. The
        // FaceGroupUpdateEvent handler restores the normal colour.
        if(group.getGroupName() == null || group.getGroupName().length()<1){
            tx_name.setTextColor(getResources().getColor(R.color.colorPrimary));
            tx_name.setText(R.string.DM_People_Add_Name);
        }else{
            tx_name.setTextColor(Color.parseColor("#444444"));
            tx_name.setText(group.getGroupName());
        }
        tx_count.setText(String.format(getString(R.string.DM_Tips_Paging_Total_Photo), ""+group.getTotal()));
        // The cover's file URI is resolved on an IO thread, then the thumbnail URL is built and
        // loaded on the main thread, where Glide and the image view must be used.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String coverPath = App.getInstance().getDeviceUser().getStorageService().getFileUri(new DMFile(group.getCoverInfo().getPath(),group.getCoverInfo().getBucketId()));

                subscriber.onNext(coverPath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String coverPath) {
                        if(coverPath != null){
                            StringBuilder sb = new StringBuilder();
                            sb.append("http://");
                            sb.append(App.getInstance().getHost());
                            sb.append(coverPath);
                            sb.append("&THUMBNAIL=small");
                            String thumb = sb.toString();
                            System.out.println("thumb path:"+thumb);
                            Glide.with(_mActivity).load(thumb)
                                    .dontAnimate()
                                    .error(R.drawable.img_user)
                                    .into(img_face);
                        }
                    }
                });

    }

    /**
     * Shown for downloads off Wi-Fi. Both buttons queue the selected files: "later" passes false
     * to addTask, "now" passes true, which is the same value the Wi-Fi path uses.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity , pictureView.getSelectedFiles(),false);
            }
        });

        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity , pictureView.getSelectedFiles(),true);

            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back after a share or third-party open. onBackPressedSupport
        // leaves selection mode if it is active, otherwise it goes to the superclass back
        // handling.
        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }
    }

    /**
     * Puts the selection count into the title. With 3 files selected, the format string receives
     * "3".
     */
    private void updateSelect() {
        int size = pictureView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + size));
    }

    private void showMoreTaskPop(View view) {
        List<DMFile> files = pictureView.getSelectedFiles();
        if (files.size() == 0) {
            Snackbar.make(view, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
        } else {

            // Each opening builds a fresh popup, so its items always reflect the current
            // selection.
            mTaskPop = new DMPopup(_mActivity, 1);
            View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
            setupPopView(contentView, files);
            // Half the display width, for example 540 pixels on a 1080-pixel-wide screen.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(params);
            mTaskPop.addView(contentView);

            mTaskPop.show(taskBar);
        }
    }

    private void setupPopView(View contentView, final List<DMFile> files) {
        // Every item dismisses the popup first. Most actions that finish with result 0, or that
        // complete at once, leave selection mode by calling onBackPressedSupport.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTaskPop.dismiss();
                switch (view.getId()) {
                    case R.id.tx_share:
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity, files).execute();
                        break;
                    case R.id.tx_hidespace:
                        MoveToHideSpaceTask hidespaceTask = new MoveToHideSpaceTask(_mActivity, pictureView.getSelectedFiles());
                        hidespaceTask.execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_rename:
                        // Rename, third-party open and send use only the first selected file.
                        // setupPopView hides all three when more than one file is selected.
                        RenameTask renameTask = new RenameTask(_mActivity, pictureView.getSelectedFiles().get(0));
                        renameTask.execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_tag:
                        TagTask tagTask = new TagTask(_mActivity, pictureView.getSelectedFiles());
                        tagTask.execute(new TagTask.OnTagFinishListener() {

                            @Override
                            public void onSetTagFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_detail:
                        DetailTask detailTask = new DetailTask(_mActivity, getChildFragmentManager(), pictureView.getSelectedFiles());
                        detailTask.execute();
                        onBackPressedSupport();
                        break;

                    case R.id.tx_move:
                        CopyToFragment fragment = CopyToFragment.newInstance(true, new PassingFileList(pictureView.getSelectedFiles()));
                        startForResult(fragment, 1000);
                        break;
                    case R.id.tx_third:
                        backFromOtherApp = true;
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_send:
                        FileOperationHelper.getInstance().shareFile(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;

                    case R.id.tx_join_group:
                        // The preference defaults to true, so the tip dialog shows until the user
                        // ticks its checkbox. After that the share-group screen opens directly.
                        if (PreferenceManager.getDefaultSharedPreferences(_mActivity).getBoolean("NO_MIND_SHARE_GROUP", true)) {
                            showShareGroupTipDialog();
                        }else {
                            ShareGoupFragment shareGoupFragment = ShareGoupFragment.newInstance(new PassingFileList(pictureView.getSelectedFiles()));
                            startForResult(shareGoupFragment, 1000);
                        }
                        break;
                    case R.id.tx_even_album:
                        // The result comes back as a CreatEvenAlbumEvent, which initData handles
                        // by sharing the selection into the new album.
                        CreatEvenAlbumFragment creatEvenAlbumFragment = new CreatEvenAlbumFragment();
                        start(creatEvenAlbumFragment);
                        break;
                    case R.id.tx_export_usb:
                        // Export starts at the root path "/" with request code 1004. The screen
                        // leaves selection mode immediately instead of waiting for the result.
                        startForResult(CopyToUSBFragment.newInstance(false, new PassingFileList(pictureView.getSelectedFiles()), "/"), 1004);
                        onBackPressedSupport();
                        break;
                }
            }
        };
        TextView tx_third = (TextView) contentView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) contentView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) contentView.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) contentView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) contentView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) contentView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) contentView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) contentView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) contentView.findViewById(R.id.tx_detail);
        TextView tx_join_group = (TextView) contentView.findViewById(R.id.tx_join_group);
        TextView tx_even_album = (TextView) contentView.findViewById(R.id.tx_even_album);
        TextView tx_export_usb = (TextView) contentView.findViewById(R.id.tx_export_usb);

        tx_third.setOnClickListener(listener);
        tx_share.setOnClickListener(listener);
        tx_like.setOnClickListener(listener);
        tx_hidespace.setOnClickListener(listener);
        tx_rename.setOnClickListener(listener);
        tx_tag.setOnClickListener(listener);
        tx_detail.setOnClickListener(listener);
        tx_move.setOnClickListener(listener);
        tx_send.setOnClickListener(listener);
        tx_join_group.setOnClickListener(listener);
        tx_even_album.setOnClickListener(listener);
        tx_export_usb.setOnClickListener(listener);
        // With one file, a folder hides third-party open, tag and send, while a plain file shows
        // send. With several files, send, rename and third-party open are hidden, and tag is
        // hidden if any of them is a folder. Callers never reach here with an empty list.
        if (files.size() == 1) {
            if (files.get(0).isDir) {
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            } else {
                tx_send.setVisibility(View.VISIBLE);
            }
        } else if (files.size() > 1) {
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile file : files) {
                if (file.isDir) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }



        // Share is always hidden in the popup. Move appears here only when MainFragment supports
        // sharing, because in that case initData hid the task-bar move button.
        if(main != null){
            if ( main.isSupportShare) {
                tx_share.setVisibility(View.GONE);
                tx_move.setVisibility(View.VISIBLE);
            } else {
                tx_share.setVisibility(View.GONE);
                tx_move.setVisibility(View.GONE);
            }
        }else{
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }

        // Share group, event album and USB export follow static state on MainFragment. Export is
        // hidden while no USB device is counted.
        if(MainFragment.isSupportShareGroup){
            tx_join_group.setVisibility(View.VISIBLE);
        }else{
            tx_join_group.setVisibility(View.GONE);
        }

        if (MainFragment.isSupportEventAlbum) {
            tx_even_album.setVisibility(View.VISIBLE);
        }else {
            tx_even_album.setVisibility(View.GONE);
        }
        if (MainFragment.usbNum == 0) {
            tx_export_usb.setVisibility(View.GONE);
        }else {
            tx_export_usb.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Ends the download path: dismisses the loading dialog shown before addTask, tells listeners
     * the task count changed, leaves selection mode and confirms with a toast.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        onBackPressedSupport();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }


    private void showShareGroupTipDialog() {
        // The checkbox starts unticked. Ticking it and confirming stores false under
        // NO_MIND_SHARE_GROUP, which suppresses this dialog on later popup clicks.
        MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(_mActivity, 1);
        dialog.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        dialog.setMessage(_mActivity.getString(R.string.DM_shareGroup_addFileToShareGroupTip));
        dialog.setCheckText(_mActivity.getString(R.string.DM_shareGroup_No_nolongerTip));
        dialog.setChecked(false);
        dialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (((MsgWidthCheckBoxDialog) dialogInterface).getChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NO_MIND_SHARE_GROUP", false).apply();
                }

                // The share-group screen opens whether or not the box was ticked.
                ShareGoupFragment shareGoupFragment = ShareGoupFragment.newInstance(new PassingFileList(pictureView.getSelectedFiles()));
                startForResult(shareGoupFragment, 1000);
            }
        });
        dialog.show();
    }
    /**
     * Opens the rename screen for this group. The header changes only when a FaceGroupUpdateEvent
     * with a name arrives.
     */
    @OnClick(R.id.tx_name)
    void modifyGroupName(){
        start(FaceGroupNameFragment.newInstance(mGroup));
    }
    /**
     * Request code 2000 is the only result onFragmentResult treats as a reason to reload the grid.
     */
    @OnClick(R.id.tx_count)
    void confirmOtherPic(){
        startForResult(FaceConfirmFragment.newInstance(mGroup),2000);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only a successful confirm screen (2000 with RESULT_OK) reloads. Every other result,
        // including a cancelled 2000 and any 1000 or 1004 result, calls onBackPressedSupport. That
        // leaves selection mode if active, otherwise it goes to the superclass back handling.
        if(requestCode ==2000 && resultCode == Activity.RESULT_OK){
            pictureView.reloadItems();
        }else{
            onBackPressedSupport();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // In selection mode, back is consumed to return to browse mode with the title bar and task
        // bar restored. Only in browse mode does it go to the superclass handling.
        if (pictureView.getMode() == 3) {
            pictureView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
            if (taskBar.getVisibility() == View.VISIBLE) {
                taskBar.setVisibility(View.GONE);
            }
        } else {
            return super.onBackPressedSupport();
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_picture;
    }

    @Override
    public GroupPicturePresent newP() {
        return new GroupPicturePresent();
    }


    /**
     * Puts the group in the arguments under the key initData reads. The static flag is raised
     * here, at construction, rather than when the fragment appears.
     */
    public static GroupPictureFragment newInstance(DMFaceGroup group) {

        Bundle args = new Bundle();
        args.putSerializable("DMFaceGroup", group);
        GroupPictureFragment fragment = new GroupPictureFragment();
        isFragmentShown = true;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static flag when any instance's view is destroyed.
        isFragmentShown = false;
    }
}
