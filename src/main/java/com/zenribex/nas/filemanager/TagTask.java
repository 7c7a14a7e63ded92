/*
 * Lets the user view and change the tags of one or more DMFiles in a tag dialog. The constructor
 * builds mTags from the saved tag list and, for a single file, fetches its current tags, which are
 * checked and recorded in both mSelectedTags and mOriTags. execute() shows the dialog. Checking
 * and unchecking tags updates mSelectedTags, and new tags typed in a second dialog are added
 * checked and saved to the tag list. On confirm the selection is written through the storage
 * service only if the tag fetch did not fail and the selection differs from the original set; the
 * listener hears 0 or -1.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.dialog.TagDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskEditTextDialog;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.ui.widget.tagview.TagListView;
import com.zenribex.nas.ui.widget.tagview.TagView;
import com.zenribex.nas.util.AndroidConfig;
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
 * 标签相关
 */

public class TagTask {

    private Context mContext;
    /**
     * Every tag shown in the dialog: saved names, tags found on the single file, and tags created
     * in this session.
     */
    private List<Tag> mTags = new ArrayList<>();
    private List<DMFile> mFiles;
    /**
     * Tags currently checked; their titles form the list sent by updateTags().
     */
    private List<Tag> mSelectedTags = new ArrayList<>();
    /**
     * Tags the single file had when fetched; compared with mSelectedTags on confirm to skip a
     * write when nothing changed. Stays empty for several files.
     */
    private List<Tag> mOriTags = new ArrayList<>();
    private TagDialog mDialog;
    private OnTagFinishListener mListener;
    /**
     * True for more than one file; selects the multi-file header here and the addTags() path in
     * updateTags().
     */
    private boolean showList;
    /**
     * Set when the single-file fetch errors or returns a nonzero code; confirm then reports
     * failure without writing.
     */
    private boolean mTagInfoFailed;
    /**
     * Saved tag names; new tags are appended here and the whole list is saved again.
     */
    List<String> save;
    /**
     * Created on the constructing thread, which must have a Looper; used to delay showing the
     * keyboard.
     */
    private Handler mHandler;
    /**
     * With more than one file, existing tags are not fetched and the dialog shows a shared
     * multi-file header. Saved names are added to mTags unchecked; with one file, its current tags
     * are then fetched asynchronously.
     */
    public TagTask(Context mContext, List<DMFile> mFiles) {
        this.mContext = mContext;
        mHandler = new Handler();
        this.mFiles = mFiles;
        save = FileOperationHelper.getInstance().getTagList(mContext);
        XLog.p("tag save:" + save.size());
        for (String name : save) {
            Tag tag = new Tag();
            tag.setTitle(name);
            tag.setChecked(false);
            mTags.add(tag);
        }
        if(mFiles.size() > 1){
            showList = true;
        }else{
            doGetTagInfo();
        }
    }

    public TagTask execute(OnTagFinishListener listener){
        MobclickAgent.onEvent(mContext, "Click_Tag");
        mListener = listener;
        showTagDialog();
        return this;
    }

    /**
     * Builds and shows the main dialog from showList and mTags as set up by the constructor.
     */
    private void showTagDialog() {
        mDialog = new TagDialog(mContext, 1);
        mDialog.setTitleContent(mContext.getResources().getString(R.string.DM_Nav_Photos_Tag));
        if(showList){
            mDialog.getTypeImageView().setImageResource(R.drawable.icon_multifile);
            mDialog.getNameTextView().setText(R.string.DM_More_Detail_Multiple);
        }else{
            // For one file the header shows its thumbnail and name.
            getThumb(mFiles.get(0));
            mDialog.getNameTextView().setText(mFiles.get(0).mName);
        }

        mDialog.getTagListView().setTags(mTags, true);
        mDialog.getTagListView().setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView tagView, Tag tag) {
                // mSelectedTags follows each check change, and the counter text is refreshed with
                // its size.
                if(tag.isChecked()){
                    mSelectedTags.add(tag);
                }else{
                    mSelectedTags.remove(tag);
                }
                mDialog.getTagCountText().setText(String.format(mContext.getString(R.string.DM_Tips_Tags_Add), "" + mSelectedTags.size()));
            }
        });

        mDialog.getTagAddText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateTagDialog();
            }
        });

        mDialog.setLeftBtn(mContext.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A failed fetch ends in failure even if the user changed tags, because mOriTags
                // may not match the file's real tags.
                if(mTagInfoFailed){
                    Toast.makeText(mContext, mContext.getText(R.string.DM_Tag_Remind_Fail),
                            Toast.LENGTH_SHORT).show();
                    if(mListener != null) mListener.onSetTagFinished(-1);
                }else if(!(mOriTags.containsAll(mSelectedTags) && mSelectedTags.containsAll(mOriTags))){
                    updateTags();
                }else{
                    if(mListener != null) mListener.onSetTagFinished(0);
                }
            }
        });
        mDialog.show();
    }

    /**
     * Second dialog for typing new tags; several can be entered at once, separated by commas.
     */
    private void showCreateTagDialog() {
        final UDiskEditTextDialog builder = new UDiskEditTextDialog(mContext, 2);
        builder.setTitleContent(mContext.getString(R.string.DM_More_Detail_New_Tag));
        builder.getEditTextView().setHint(R.string.DM_Tips_Tags_Split);
        builder.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.releaseDialog();
            }
        });
        builder.setRightBtn(mContext.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tmpName = builder.getEditContent().trim();

                if (tmpName == null || tmpName.equals("")) {
                    builder.setWarnText (mContext.getString(R.string.DM_More_Rename_No_Enpty));
                    builder.lockDialog();
                } else {
                    //检验通过，添加标签
                    builder.releaseDialog();
                    // Splits on an ASCII comma or a full-width comma, so "work,trip，home" gives
                    // three tags. Empty pieces such as the one in "a,,b" are skipped, and spaces
                    // inside a piece are kept, so "a, b" yields "a" and " b".
                    String[] tmpArr = tmpName.split(",|，");
                    for (String tag:
                            tmpArr) {
                        if(tag.length() > 0){
                            Tag info = new Tag();
                            info.setTitle(tag);
                            // New tags start checked and selected, so they count as a change on
                            // confirm.
                            info.setChecked(true);
                            mTags.add(info);
                            mSelectedTags.add(info);
                            save.add(tag);
                        }
                    }
                    // Re-renders the list with the new tags; the posted scroll runs after the view
                    // has taken them in, so the bottom is reached.
                    mDialog.getTagListView().setTags(mTags, true);
                    mDialog.getTagCountText().setText(String.format(mContext.getString(R.string.DM_Tips_Tags_Add), "" + mSelectedTags.size()));
                    mDialog.getTagScrollView().post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.getTagScrollView().fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    // Persists the grown name list, so new tags appear in later tag dialogs even
                    // if the file update is never confirmed.
                    FileOperationHelper.getInstance().saveTagList(mContext, save);
                }
            }
        });
        builder.show();
        builder.getEditTextView().setFocusable(true);
        builder.getEditTextView().setFocusableInTouchMode(true);
        builder.getEditTextView().requestFocus();
        // The keyboard is shown 300 ms later, after the dialog and its focus request have taken
        // effect.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidConfig.showInput(mContext);
            }
        }, 300);
    }


    /**
     * Loads the header image into the dialog, so mDialog must already exist. Pictures use their
     * thumbnail at any location; music and video use it only on a UDISK; a local video loads
     * straight from its file path; everything else, including music elsewhere, shows the icon from
     * FileUtil.getFileLogo().
     */
    void getThumb(DMFile item) {
        if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) { //图片要获取缩略图
            Glide.with(App.getInstance())
                    .load(FileOperationHelper.getInstance().getThumbFullPath(item)).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .dontAnimate()
                    .error(R.drawable.photo_fail)
                    .placeholder(R.drawable.ready_to_loading_image)
                    .into(mDialog.getTypeImageView());

        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY && item.mLocation == DMFile.LOCATION_UDISK) {   //音乐要获取缩略图
            Glide.with(App.getInstance())
                    .load(FileOperationHelper.getInstance().getThumbFullPath(item)).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .dontAnimate()
                    .error(R.drawable.icon_music)
                    .placeholder(R.drawable.icon_music)
                    .into(mDialog.getTypeImageView());

        } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY && item.mLocation == DMFile.LOCATION_UDISK) { //视频要获取缩略图
            Glide.with(App.getInstance())
                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .error(R.drawable.icon_video)
                    .placeholder(R.drawable.icon_video)
                    .into(mDialog.getTypeImageView());

        } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY && item.mLocation == DMFile.LOCATION_LOCAL) { //本地视频直接加载文件
            Glide.with(App.getInstance())
                    .load(Uri.fromFile(new File(item.mPath)))
                    .into(mDialog.getTypeImageView());
        } else {//其它文件类型
            int iconId = FileUtil.getFileLogo(item);
            Glide.with(App.getInstance()).load(iconId)
                    .fitCenter()
                    .dontAnimate()
                    .into(mDialog.getTypeImageView());
        }
    }

    /**
     * Runs the write on an IO thread: several files go through addTags() and one file through
     * setTag(), both with the titles from getTags().
     */
    private void updateTags() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        int ret;
                        if(mFiles.size() > 1){
                            ret= App.getInstance().getDeviceUser().getStorageService().addTags(mFiles, getTags());
                        }else{
                            ret = App.getInstance().getDeviceUser().getStorageService().setTag(mFiles.get(0), getTags());
                        }
                        subscriber.onNext(ret);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        // 0 is success; any other code, or an error thrown by the call, shows a
                        // failure toast and reports -1.
                        if(ret == 0){
                            Toast.makeText(mContext, mContext.getText(R.string.DM_Tag_Remind_Succeed),
                                    Toast.LENGTH_SHORT).show();
                            if(mListener != null) mListener.onSetTagFinished(0);
                        }else{
                            Toast.makeText(mContext, mContext.getText(R.string.DM_Tag_Remind_Fail),
                                    Toast.LENGTH_SHORT).show();
                            if(mListener != null) mListener.onSetTagFinished(-1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Toast.makeText(mContext, mContext.getText(R.string.DM_Tag_Remind_Fail),
                                Toast.LENGTH_SHORT).show();
                        if(mListener != null) mListener.onSetTagFinished(-1);
                    }
                });
    }

    /**
     * Turns mSelectedTags into a new list of titles in selection order; an empty selection yields
     * an empty list.
     */
    private List<String> getTags() {
        List<String> result = new ArrayList<>();
        if(mSelectedTags != null){
            for (Tag tag :
                    mSelectedTags) {
                result.add(tag.getTitle());
            }
        }
        return result;
    }

    /**
     * Fetches the single file's attributes; onNext merges its tags into the lists and onCompleted
     * redraws the dialog from them.
     */
    private void doGetTagInfo() {
        Observable.create(new Observable.OnSubscribe<DMFileAttrInfoResult>() {
                    @Override
                    public void call(Subscriber<? super DMFileAttrInfoResult> subscriber) {
                        // Only the fetch runs here; the tags are matched on the main thread in
                        // onNext, since the dialog may be showing mTags meanwhile.
                        subscriber.onNext(App.getInstance().getDeviceUser().getStorageService().getFileAttr(mFiles.get(0)));
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DMFileAttrInfoResult>() {
                    @Override
                    public void onCompleted() {
                        XLog.p("showTagDialog:" + mTags.size());
                        // Grows the scroll area for long lists, on top of its current height: 17
                        // tags adds 80 dp, 20 or more adds 100 dp, 15 or fewer leaves it
                        // unchanged.
                        ViewGroup.LayoutParams params = mDialog.getTagScrollView().getLayoutParams();
                        if(mTags.size() > 19) {
                            params.height += Kits.Dimens.dpToPxInt(mContext, 100);
                        }else if(mTags.size() > 15){
                            params.height += Kits.Dimens.dpToPxInt(mContext, 80);
                        }
                        mDialog.getTagScrollView().setLayoutParams(params);
                        // Re-renders with the merged tags and refreshes the selected count.
                        mDialog.getTagListView().setTags(mTags, false);
                        mDialog.getTagCountText().setText(String.format(mContext.getString(R.string.DM_Tips_Tags_Add), "" + mSelectedTags.size()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error marks the fetch as failed; the dialog is not redrawn, since
                        // onCompleted does not follow onError.
                        mTagInfoFailed = true;
                    }

                    @Override
                    public void onNext(DMFileAttrInfoResult result) {
                        // A null result or nonzero error code marks failure, but any tags present
                        // are still merged below.
                        if(result == null || result.getErrorCode() != 0){
                            mTagInfoFailed = true;
                        }
                        if(result != null && result.getAttrInfo() != null && result.getAttrInfo().getTags() != null){
                            for(String tag: result.getAttrInfo().getTags()) {
                                boolean contain = false;
                                for (Tag item :
                                        mTags) {
                                    // A tag already listed under the same title is checked and
                                    // recorded as both selected and original.
                                    if (item.getTitle().equals(tag)) {
                                        item.setChecked(true);
                                        contain = true;
                                        mSelectedTags.add(item);
                                        mOriTags.add(item);
                                        break;
                                    }
                                }
                                // Unknown tags are inserted at the front of mTags, so the file's
                                // tags missing from the saved list appear first; they are not
                                // added to the saved list.
                                if (!contain) {
                                    Tag info = new Tag();
                                    info.setTitle(tag);
                                    info.setChecked(true);
                                    mTags.add(0, info);
                                    mSelectedTags.add(info);
                                    mOriTags.add(info);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Receives 0 on success or when nothing changed, -1 on failure.
     */
    public interface OnTagFinishListener {
        void onSetTagFinished(int status);
    }
}
