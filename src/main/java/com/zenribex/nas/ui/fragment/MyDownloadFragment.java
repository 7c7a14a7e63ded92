/*
 * Lists the folder the helper reports as the download path in a file browser view, lets the user
 * walk into and out of its subfolders, opens files by type, and lets the user select files to
 * delete or open in another app. initData wires the title bar, the browser's callbacks, the
 * breadcrumb selector and a bus subscription for music playback events. Selection happens in
 * browser mode 3, entered by Edit or a long press. Cancel, Back, a folder change or a successful
 * delete put browser and title bar back into mode 1 and hide the bottom task bar. A music button
 * rotates while playback runs, and its position is kept in mCurrentPlayTime across pauses.
 */
package com.zenribex.nas.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.MusicPlayEvent;
import com.zenribex.nas.event.MusicPlayInfoEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MyDownloadFragment extends SupportFragment {
    @BindView(R.id.dirView)
    FileExploreView dirView;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.titleBottom)
    LinearLayout titleBottom;
    @BindView(R.id.et_navigate)
    FolderSelector mPathView;
    @BindView(R.id.task_openby)
    RelativeLayout task_openby;

    @BindView(R.id.btn_music_dialog)
    ImageButton mBtnMusic;

    /**
     * Label for the first breadcrumb entry, shown before the folder names under the download root.
     */
    private String mRootName = "My Downloads";
    /**
     * Folder names from the download root down to the current folder, rebuilt on every folder
     * change and null until the first one; the breadcrumb handler uses its length to work out how
     * far to go up.
     */
    private String[] mFolderArray;
    private DMFile mPath;
    private List<DMFile> mSelectedFiles;

    /**
     * Built on first start and reused; pausing or stopping cancels it but does not discard it.
     */
    private ObjectAnimator mMusicDialogRotationAnim;
    /**
     * Rotation position in milliseconds to start from, saved when the animation is cancelled or
     * set from a play event's time plus 10.
     */
    private long mCurrentPlayTime;

    public static MyDownloadFragment newInstance() {

        Bundle args = new Bundle();

        MyDownloadFragment fragment = new MyDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setBaseTitle(R.string.DM_Me_List_MyDownloads)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout().hideTaskLayout();

        // If music is already playing when the screen opens, the button is shown and rotation
        // starts from mCurrentPlayTime, which is 0 on a new instance.
        boolean isMusicPlaying = AodPlayer.getInstance().getIsPlaying();
        if (isMusicPlaying){
            mBtnMusic.setVisibility(View.VISIBLE);
            startMusicDialogAnim(false);
        }

        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View v) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickTitle(View v) {

            }

            // Cancel leaves selection mode the same way Back and a folder change do.
            @Override
            public void onClickCancel(View v) {
                dirView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

                if (titleBottom.getVisibility() == View.VISIBLE) {
                    titleBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickSelectAll(View v, boolean isSelectAll) {
                if (isSelectAll) {
                    dirView.selectAll();
                } else {
                    dirView.unselectAll();
                }
                updateSelect();

            }

            @Override
            public void onClickUpload(View v) {

            }

            @Override
            public void onClickTask(View v) {

            }

            // Edit enters selection mode, and the back button is hidden while selecting.
            @Override
            public void onClickEdit(View v) {
                dirView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
            }

            @Override
            public void onClickAdmin(View v) {

            }

            @Override
            public void onClickUserChange(View v) {

            }
        });

        mSelectedFiles = new ArrayList<>();

        dirView.setFileType(20);
        dirView.findViewById(R.id.layout_search).setVisibility(View.GONE);

        // Loading begin and end toggle the overlay; taps and folder changes drive navigation and
        // selection.
        dirView.addDirViewStateChangeListener(new FileExploreView.DirViewStateChangeListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                // In mode 3 a tap toggles the item's selection instead of opening it, then redraws
                // the list and recounts.
                if (dirView.getMode() == 3) {
                    item.selected = !item.selected;
                    dirView.notifyDataSetChanged();
                    updateSelect();
                } else {
                    if (!item.isDir()) {
                        // A video is opened with the subtitle files found among all files of the
                        // current folder.
                        if(item.mType == DMFileCategoryType.E_VIDEO_CATEGORY){
                            ArrayList<String> subtiles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openVideo(_mActivity, item, subtiles);
                        }else if(item.mType == DMFileCategoryType.E_PICTURE_CATEGORY){
                            // Pictures open in a viewer over only the pictures of this folder, so
                            // index is the tapped file's position in that filtered list. For
                            // [A.jpg, clip.mp4, B.jpg], tapping B.jpg gives [A.jpg, B.jpg] and
                            // index 1. Files are matched by path, and index stays -1 if none
                            // matches.
                            int index = -1;
                            ArrayList<DMFile> fileList = new ArrayList<>();
                            for(int i = 0; i < dirView.getAllFiles().size(); i++){
                                DMFile tmp = dirView.getAllFiles().get(i);
                                if(tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY){
                                    fileList.add(tmp);
                                    if(item.mPath.equals(tmp.mPath)){
                                        index = fileList.indexOf(tmp);
                                    }
                                }
                            }
                            FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index);
                        }else if(item.mType == DMFileCategoryType.E_MUSIC_CATEGORY){
                            // The play list is every music file of the folder, and a
                            // MusicPlayEvent is posted after opening.
                            List<String> fileList = getCurrentMusicFiles(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openMusic(_mActivity,item,fileList);
                            BusProvider.getBus().post(new MusicPlayEvent());
                        } else {
                            // Other files go by extension, compared case-insensitively: txt to the
                            // text viewer, tif to the picture viewer as a one-item list, and
                            // anything else to the generic opener.
                            String fileType = Kits.File.getFileExtension(item.getName());
                            if (fileType.equalsIgnoreCase("txt")) {
                                FileOperationHelper.getInstance().openTxt(_mActivity, item);
                            } else if (fileType.equalsIgnoreCase("tif")) {
                                ArrayList<DMFile> fileList = new ArrayList<>();
                                fileList.add(item);
                                FileOperationHelper.getInstance().openPicture(_mActivity, fileList, 0);
                            } else {
                                FileOperationHelper.getInstance().openOthers(_mActivity, item);
                            }
                        }
                    } else {

                        dirView.gotoSubPage(item);
                    }
                }

            }

            // A long press only acts in mode 1; it enters selection mode and selects the pressed
            // item in one step.
            @Override
            public void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                if (dirView.getMode() == 1) {
                    dirView.switchMode(3);
                    item.selected = !item.selected;
                    dirView.notifyDataSetChanged();
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    updateSelect();

                }
            }

            // The download root prefix is cut from the path, one leading slash is dropped and the
            // rest is split on slashes. With a root of /dl and a path of /dl/a/b, this gives /a/b,
            // then a/b, then [a, b]. At the root itself the remainder is empty and becomes /,
            // which the length check leaves alone. Any folder change also ends selection mode.
            @Override
            public void onDirStateChange(int state, DMFile path, List<DMFile> files) {
                String star = FileOperationHelper.getInstance().getDownloadPath();
                String root = path.mPath.replaceFirst(star, "");
                if(root.equals("")){
                    root = "/";
                }
                if(root.length()>1 && root.startsWith("/")){
                    root = root.substring(1);
                }
                String[] fs = root.split("/");
                mFolderArray = Arrays.copyOfRange(fs,0,fs.length);
                mPathView.setFoder(mRootName,mFolderArray);

                titleBar.setTitle(path.mName);
                // At the download root the folder name is replaced by the screen's fixed title.
                if(path.mPath.equals(star)){
                    titleBar.setBaseTitle(R.string.DM_Me_List_MyDownloads);
                }
                if (dirView.getMode() == 3) {
                    dirView.switchMode(1);
                    titleBar.switchMode(1);
                    titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

                    if (titleBottom.getVisibility() == View.VISIBLE) {
                        titleBottom.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A tap goes up by the number of entries after the tapped one: with folders [a, b], which
        // 0 gives step 1, while the last entry gives 0 and does nothing. Taps are ignored until a
        // folder change has filled mFolderArray.
        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int which) {
                if (mFolderArray != null) {
                    int step = mFolderArray.length - which - 1;
                    if (step > 0) {
                        dirView.toUpperPathByStep(step);
                    }

                }

            }
        });


        // Events arrive while the lifecycle binding allows, are buffered if they come faster than
        // they are handled, and are handled on the main thread because views change. Every event
        // redraws the list. With status 1, play state 2 shows the button and starts rotation, and
        // play state 3 only stops it. Any other status stops rotation and hides the button.
        BusProvider.getBus()
                .toObservable(MusicPlayInfoEvent.class)
                .compose(bindToLifecycle())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicPlayInfoEvent>() {
                    @Override
                    public void call(MusicPlayInfoEvent musicPlayInfoEvent) {
                        int status = musicPlayInfoEvent.getMusicStatus();
                        int playState = musicPlayInfoEvent.getMusicPlayState();
                        long currentPlaytTime = musicPlayInfoEvent.getPlayTime();
                        boolean isChange = musicPlayInfoEvent.isChange();

                        dirView.notifyDataSetChanged();

                        if (status == 1){
                            if (playState == 2){
                                mBtnMusic.setVisibility(View.VISIBLE);
                                mCurrentPlayTime = 10 + currentPlaytTime;
                                startMusicDialogAnim(isChange);
                            }else if (playState == 3){
                                closeMusicDialogAnim();
                            }

                        }else {
                            closeMusicDialogAnim();
                            mBtnMusic.setVisibility(View.GONE);
                        }
                    }
                });


    }

    /**
     * Returns full paths of the music-category files in list order, or an empty list if there are
     * none.
     */
    List<String> getCurrentMusicFiles(List<DMFile> files){
        List<String> recordList = new ArrayList<>();
        for(int i=0; i< files.size(); i++){
            if(files.get(i).mType == DMFileCategoryType.E_MUSIC_CATEGORY){
                String fullPath = FileOperationHelper.getInstance().getFullPath(files.get(i));
                recordList.add(fullPath);
            }
        }
        return recordList;
    }

    /**
     * The button makes one full turn every 7000 ms at constant speed and repeats without end. When
     * isChange is true the position is set to 0; otherwise it is set to mCurrentPlayTime, where
     * 3500 means half a turn.
     */
    private void startMusicDialogAnim(boolean isChange) {
        if (mMusicDialogRotationAnim == null) {
            mMusicDialogRotationAnim = ObjectAnimator.ofFloat(mBtnMusic, "rotation", 0.0f, 360.0f);
            mMusicDialogRotationAnim.setDuration(7000);
            mMusicDialogRotationAnim.setRepeatCount(ValueAnimator.INFINITE);
            mMusicDialogRotationAnim.setInterpolator(new LinearInterpolator());
        }
        if (isChange){
            mMusicDialogRotationAnim.setCurrentPlayTime(0);
        }else {
            mMusicDialogRotationAnim.setCurrentPlayTime(mCurrentPlayTime);
        }
        mMusicDialogRotationAnim.start();
    }

    /**
     * The position is saved before cancelling so the next start can use it, and it is saved only
     * if the animation was started.
     */
    private void closeMusicDialogAnim() {
        if (mMusicDialogRotationAnim != null && mMusicDialogRotationAnim.isStarted()){
            mCurrentPlayTime = mMusicDialogRotationAnim.getCurrentPlayTime();
            mMusicDialogRotationAnim.cancel();
        }
    }
    @OnClick(R.id.btn_music_dialog)
    public void clickEvent(){
        BusProvider.getBus().post(new MusicPlayEvent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The folder is reloaded on every resume, so the list is fresh after returning from a
        // viewer opened here.
        dirView.reloadItems();
    }

    /**
     * Only a result of zero errors leaves selection mode, reloads the folder and hides the task
     * bar; with any error the selection stays as it was.
     */
    @OnClick(R.id.task_delete)
    void onPressDelete() {
        new DeleteTask(_mActivity, dirView.getSelectedFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
            @Override
            public void onDeleteFinish(int errors) {
                if (errors == 0) {
                    dirView.switchMode(1);
                    titleBar.switchMode(1);
                    titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

                    dirView.reloadItems();
                    titleBottom.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * updateSelect shows this action only when exactly one file that is not a folder is selected,
     * so the first selected file is the target.
     */
    @OnClick(R.id.task_openby)
    void onPressOpenBy() {
        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, dirView.getSelectedFiles().get(0));
    }

    /**
     * The title shows the selected count. The task bar is hidden when nothing is selected and
     * shown otherwise, and open-with appears only for a single selected file that is not a folder:
     * two files hide it, and so does one folder.
     */
    private void updateSelect() {
        int selectedCount = dirView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + selectedCount));
        if (selectedCount > 0) {
            titleBottom.setVisibility(View.VISIBLE);
            if (selectedCount != 1) {
                task_openby.setVisibility(View.GONE);
            } else {
                if (!dirView.getSelectedFiles().get(0).isDir) {
                    task_openby.setVisibility(View.VISIBLE);
                } else {
                    task_openby.setVisibility(View.GONE);
                }
            }
        } else {
            titleBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Back first leaves selection mode, then goes up one folder, and only at the top falls through
     * to the default handling. The first two cases always report the press as consumed.
     */
    @Override
    public boolean onBackPressedSupport() {
        boolean absorb = true;
        if (dirView.getMode() == 3) {
            dirView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

            if (titleBottom.getVisibility() == View.VISIBLE) {
                titleBottom.setVisibility(View.GONE);
            }

        } else {
            if (dirView.isCanToUpper()) {
                dirView.toUpperPath();
            } else {
                absorb = super.onBackPressedSupport();
            }
        }
        return absorb;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_download;
    }

    @Override
    public Objects newP() {
        return null;
    }
}
