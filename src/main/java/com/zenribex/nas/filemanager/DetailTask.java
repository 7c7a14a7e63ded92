/*
 * Shows a details dialog for a single file, a single directory or a multi-file selection, filling
 * what is known at once and loading the rest in the background. execute picks the mode and resets
 * the counters, and showDetailDialog fills the name, path, type, icon and tag widgets, shows the
 * dialog and starts doGetDetailInfo. That method asks the storage service for directory totals,
 * selection totals or file tags on an io thread, then calls updateMsg again on the main thread to
 * redraw the size, counts and tags from the shared fields. For a single file, the tag button opens
 * TagFragmentDialog, and a changed selection replaces mTags and is saved through updateTags.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfo;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.ui.fragment.TagFragmentDialog;
import com.zenribex.nas.ui.widget.dialog.DetailDialog;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 展示详情任务对话框
 */
public class DetailTask {

    /**
     * Display modes: one file, one directory, or a list handled as a whole.
     */
    private static final int SHOWTYPEISFILE = 0;
    private static final int SHOWTYPEISDIR = 1;
    private static final int SHOWTYPEISLIST = 2;

    /**
     * Running totals filled by the background lookups and read by updateMsg; fileSize is formatted
     * into sSize each time updateMsg runs.
     */
    private String sSize;
    private long fileSize = 0;
    private int fileNum = 0;
    private int folderNum = 0;
    private Context mContext;
    private List<DMFile> mFiles;
    private DMFile mFile;
    private FragmentManager mFragmentManager;
    private DetailDialog mDialog;
    private int showType;

    /**
     * Tags of the single file being shown, filled by getTagInfo and replaced when the user edits
     * the selection.
     */
    private List<Tag> mTags = new ArrayList<>();

    /**
     * mFile is set only when exactly one file is passed; any other size, including an empty list,
     * leaves it null and selects list mode.
     */
    public DetailTask(Context context, FragmentManager fragmentManager, List<DMFile> files) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mFiles = files;
        if (files.size() == 1) {
            mFile = files.get(0);
        }
    }

    /**
     * Resets the counters before each display. For a single file the size is known from mSize,
     * whereas directory and list sizes start at 0 until the background lookup finishes.
     */
    public DetailTask execute() {
        MobclickAgent.onEvent(mContext,"Click_Details");
        if (mFile == null) {
            showType = SHOWTYPEISLIST;
            fileNum = 0;
            folderNum = 0;
            fileSize = 0;
        } else {
            fileNum = fileNum = folderNum = 0;
            fileSize = 0;
            if (mFile.isDir()) {
                showType = SHOWTYPEISDIR;
            } else {
                showType = SHOWTYPEISFILE;
                fileSize = mFile.mSize;
                sSize = FileInfoUtils.getLegibilityFileSize(fileSize);
            }
        }
        showDetailDialog();
        return this;
    }

    private void showDetailDialog() {
        // List mode hides the type, path, modify-time and tag rows and shows a generic multi-file
        // icon; single items fill those rows from mFile.
        mDialog = new DetailDialog(mContext, 1);
        mDialog.setTitleContent(mContext.getResources().getString(R.string.DM_Task_Details));
        if (showType == SHOWTYPEISLIST) {
            mDialog.getTypeImageView().setImageResource(R.drawable.icon_multifile);
            mDialog.getNameTextView().setText(R.string.DM_More_Detail_Multiple);
            mDialog.getTypeLayout().setVisibility(View.GONE);
            mDialog.getPathLayout().setVisibility(View.GONE);
            mDialog.getModifyLayout().setVisibility(View.GONE);
            mDialog.getTagLayout().setVisibility(View.GONE);
        } else {
            mDialog.getTypeTextView().setText(FileUtil.getFileTypeString(mFile));
            mDialog.getLastModifyTextView().setText(mFile.getLastModified("yyyy-MM-dd HH:mm:ss"));
            mDialog.getNameTextView().setText(mFile.getName());
            // The path label depends on which storage bucket owns the file: the public bucket
            // (with a public-folder segment unless share groups are supported), the hidden private
            // space, or otherwise the personal space label, all after a fixed root prefix.
            if (mFile.mBucketId == App.getInstance().getPublicUid()) {
                if(MainFragment.isSupportShareGroup) {
                    mDialog.getPathTextView().setText("AirDisk/" + mFile.getPath());
                }else {
                    mDialog.getPathTextView().setText("AirDisk/" + mContext.getResources().getText(R.string.DM_All_Folder_Public) + "/" + mFile.getPath());
                }
            } else if (mFile.mBucketId == App.getInstance().getHideSpaceUid()) {
                mDialog.getPathTextView().setText("AirDisk/" + mContext.getResources().getText(R.string.DM_Private_Title) + "/" + mFile.getPath());
            }else{
                mDialog.getPathTextView().setText("AirDisk/" + mContext.getResources().getText(R.string.DM_Backup_USB_To_Myspace) + "/" + mFile.getPath());
            }

            getThumb(mFile);

            // Directories show the contents row and no tags; files show tags and get the tag edit
            // button.
            if (mFile.isDir()) {
                mDialog.getContainRelativeLayout().setVisibility(View.VISIBLE);
                mDialog.getTagLayout().setVisibility(View.GONE);
            } else {
                mDialog.getContainRelativeLayout().setVisibility(View.GONE);
                mDialog.getTagLayout().setVisibility(View.VISIBLE);
                mDialog.getTagModifyButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The details dialog is hidden while the tag picker is open and shown
                        // again by the picker's dismiss listener.
                        mDialog.hide();
                        showModifyDialog();
                    }
                });
            }

        }
        // This first call shows the starting values; mTags is still empty here, so the tag area is
        // not enlarged yet.
        updateMsg();

        mDialog.setLeftBtn(mContext.getString(R.string.DM_Control_Definite), null);

        mDialog.show();

        // Started after show so the dialog appears at once; the counts and tags fill in when the
        // lookup completes.
        doGetDetailInfo();
    }

    private void showModifyDialog() {
        TagFragmentDialog dialog = TagFragmentDialog.newInstance(new PassingTagList(mTags));
        dialog.show(mFragmentManager, "SortFragmentDialog");
        dialog.setTagChangerListener(new TagFragmentDialog.OnTagSelectChangeListener() {
            @Override
            public void onTagSelectChange(List<Tag> tags) {
                mTags = tags;
                mDialog.getTagView().setTags(mTags, false);
                // Posting delays the scroll until the tag view has been laid out with the new
                // tags, so scrolling to the bottom reaches the last one.
                mDialog.getTagScrollView().post(new Runnable() {
                    public void run() {
                        mDialog.getTagScrollView().fullScroll(View.FOCUS_DOWN);
                    }
                });

                // Saves the new selection straight away; the picker does not wait for a confirm
                // step.
                updateTags();
            }
        });
        dialog.setOnDismissListener(new TagFragmentDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDialog.show();
            }
        });
    }

    /**
     * Sends the tag titles to the storage service on an io thread; a result of 0 counts as
     * success, and the empty-tags hint is toggled to match the new list.
     */
    private void updateTags() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                int ret = App.getInstance().getDeviceUser().getStorageService().setTag(mFile, getTags());
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        if(ret == 0){
                            if(getTags().size() != 0){
                                mDialog.getTagEmptyView().setVisibility(View.GONE);
                            }else{
                                mDialog.getTagEmptyView().setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(mContext, mContext.getText(R.string.DM_Tag_Remind_Succeed), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, mContext.getText(R.string.DM_Tag_Remind_Fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Flattens mTags to their titles; a null list gives an empty result.
     */
    private List<String> getTags() {
        List<String> result = new ArrayList<>();
        if (mTags != null) {
            for (Tag tag : mTags) {
                result.add(tag.getTitle());
            }
        }
        return result;
    }

    /**
     * Redraws the size and, by mode, either the tags or the folder and file counts. It runs once
     * before the lookup and once after, so it must work with both the starting and the final
     * values.
     */
    private void updateMsg() {
        if (mDialog != null) {
            sSize = FileInfoUtils.getLegibilityFileSize(fileSize);
            switch (showType) {
                case SHOWTYPEISFILE:
                    mDialog.getSizeTextView().setText(sSize);
                    XLog.p("SHOWTYPEISFILE:" + mTags.size());

                    //动态计算下高度
                    if (mTags.size() > 12) {
                        ViewGroup.LayoutParams params = mDialog.getTagScrollView().getLayoutParams();
                        params.height = params.height + Kits.Dimens.dpToPxInt(mContext, 100);
                        mDialog.getTagScrollView().setLayoutParams(params);
                    }else if(mTags.size() > 8){
                        ViewGroup.LayoutParams params = mDialog.getTagScrollView().getLayoutParams();
                        params.height = params.height + Kits.Dimens.dpToPxInt(mContext, 80);
                        mDialog.getTagScrollView().setLayoutParams(params);
                    }
                    mDialog.getTagView().setTags(mTags, false);
                    if(mTags.size() == 0){
                        mDialog.getTagEmptyView().setVisibility(View.VISIBLE);
                    }else{
                        mDialog.getTagEmptyView().setVisibility(View.GONE);
                    }
                    break;
                case SHOWTYPEISDIR:
                    String containToShow = String.format(mContext.getString(R.string.DM_More_Detail_Contain),
                            "" + folderNum, "" + fileNum);
                    mDialog.getSizeTextView().setText(sSize);
                    mDialog.getContainTextView().setText(containToShow);
                    break;
                case SHOWTYPEISLIST:
                    String contain = String.format(mContext.getString(R.string.DM_More_Detail_Contain),
                            "" + folderNum, "" + fileNum);
                    mDialog.getSizeTextView().setText(sSize);
                    mDialog.getContainTextView().setText(contain);
                    break;
            }
        }
    }

    /**
     * Picture thumbnails load from the thumbnail path wherever the file is stored. Music and video
     * thumbnails are used only for device-disk files, local videos are loaded from their file Uri,
     * and everything else gets the type icon from FileUtil.
     */
    void getThumb(DMFile item) {
        if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
            Glide.with(App.getInstance())
                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter().dontAnimate()
                    .error(R.drawable.photo_fail)
                    .placeholder(R.drawable.ready_to_loading_image)
                    .into(mDialog.getTypeImageView());

        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY && item.mLocation == DMFile.LOCATION_UDISK) {

            Glide.with(App.getInstance())
                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter().dontAnimate()
                    .error(R.drawable.icon_music)
                    .placeholder(R.drawable.icon_music)
                    .into(mDialog.getTypeImageView());

        } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY && item.mLocation == DMFile.LOCATION_UDISK) {

            Glide.with(App.getInstance())
                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .error(R.drawable.icon_video)
                    .placeholder(R.drawable.icon_video)
                    .into(mDialog.getTypeImageView());
        } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY && item.mLocation == DMFile.LOCATION_LOCAL) {
            Glide.with(App.getInstance())
                    .load(Uri.fromFile(new File(item.mPath)))
                    .into(mDialog.getTypeImageView());
        } else {
            int iconId = FileUtil.getFileLogo(item);
            Glide.with(App.getInstance())
                    .load(iconId)
                    .fitCenter().dontAnimate()
                    .into(mDialog.getTypeImageView());
        }
    }


    /**
     * The block never emits onNext; only completion matters, and it triggers the second updateMsg.
     * An error is ignored, so the dialog keeps the values from the first updateMsg call.
     */
    private void doGetDetailInfo() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                // The single-file case falls through to loading tags, since its size is already
                // known.
                if (showType == SHOWTYPEISDIR) {
                    getDirInfo(mFile);
                } else if (showType == SHOWTYPEISLIST) {
                    getListInfo(mFiles);
                } else {
                    getTagInfo(mFile);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        updateMsg();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer share) {
                    }
                });
    }

    /**
     * Appends each tag the device reports, marked as checked; a null result, attribute object or
     * tag list adds nothing.
     */
    private void getTagInfo(DMFile file){
        DMFileAttrInfoResult result = App.getInstance().getDeviceUser().getStorageService().getFileAttr(file);
        if(result != null && result.getAttrInfo() != null && result.getAttrInfo().getTags() != null) {
            for (String s : result.getAttrInfo().getTags()) {
                Tag tag = new Tag();
                tag.setTitle(s);
                tag.setChecked(true);
                mTags.add(tag);
            }
        }
    }

    /**
     * Accumulates with +=, so several directories in a list add up; the directory itself is not
     * counted, only the folders and files the device reports inside it.
     */
    private void getDirInfo(DMFile dir) {
        DMFileAttrInfoResult result = App.getInstance().getDeviceUser().getStorageService().getFileAttr(dir);
        if (result != null && result.getAttrInfo() != null) {
            DMFileAttrInfo info = result.getAttrInfo();
            folderNum += info.getFoderCount();
            fileSize += info.getSize();
            XLog.p("getDirInfo:" + fileSize);
            fileNum += info.getFileCount();
        }
    }

    /**
     * Directories contribute their reported contents, and plain files add their own size and one
     * to the file count. Example: files of 1 KB and 3 KB plus a directory reporting 2 folders, 5
     * files and 10 KB give folderNum 2, fileNum 7 and fileSize 14 KB.
     */
    private void getListInfo(List<DMFile> files) {
        for (DMFile file : files) {
            if (file.isDir) {
                getDirInfo(file);
            } else {
                fileSize += file.getSize();
                fileNum++;
            }
        }
    }

}
