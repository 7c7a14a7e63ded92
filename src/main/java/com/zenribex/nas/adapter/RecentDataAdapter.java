/*
 * Shows recent file-operation records in a RecyclerView, split into groups by day. A loaded page
 * of records (recordData) is flattened by caluVisibleItem into listItem rows: a header for each
 * date, one content row per record, and, from the ninth record of a date on, a single "show more"
 * row. A content row is either a single-file line or a grid of up to eight thumbnails for an
 * aggregated record. eachGroupRemoveCount keeps how many records each collapsed group hides, and
 * expandItems swaps a "show more" row for those records. Each data setter clears it and rebuilds
 * the rows, and a bus subscription edits recordData when files are deleted or replaced.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFileRecord;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.GlideRoundTransform;
import com.zenribex.nas.ui.widget.PicImageView;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.GlideUtil;
import com.zenribex.nas.util.TimeTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.KnifeKit;
import me.yokeyword.fragmentation.log.XLog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Works with two kinds of index: adapter positions into listItem, and record indexes into
 * recordData's list, which DetailInfoItem.pos keeps. Several callbacks receive one of each, so
 * callers must keep them apart.
 */
public class RecentDataAdapter extends RecyclerView.Adapter {
    /**
     * Operation codes as returned by DMFileRecord.getCmd. onBindViewHolder maps each one to a
     * label string, and codes 3 and 5 give an empty label.
     */
    private static final int RECORDS_UPLOAD = 0;
    private static final int RECORDS_RENAME = 1;
    private static final int RECORDS_DOWNLOAD = 2;
    private static final int RECORDS_STORE = 3;
    private static final int RECORDS_COPY = 4;
    private static final int RECORDS_MKDIR = 5;
    private static final int RECORDS_PLAY = 6;
    private static final int RECORDS_VIEW = 7;
    private static final int RECORDS_MOVE = 8;
    private static final int RECORDS_BACKUP = 9;

    /**
     * The flattened rows that getItemCount and onBindViewHolder read. caluVisibleItem rebuilds
     * them, expandItems edits them in place and getDataSource hands them out as the live list.
     */
    private List<DetailInfoItem> listItem;
    private OnPhotoItemClickListener listener;
    private OnLineItemClickListener lineClickListener;
    private IsContinueListener continueListener;
    private LayoutInflater mInflater;
    private Context mContext;
    // 1: browsing, 3: selection mode
    private int mState = 1;
    /**
     * The records behind the rows, in display order. Records of one day must sit next to each
     * other, because caluVisibleItem opens a new group whenever a record's day differs from the
     * day of the record before it.
     */
    private DMFileRecordPage recordData;
    /**
     * One entry per collapsed date group, in list order, holding how many records that group
     * hides (0 once expanded). A button row reads its entry at btnAboveSize - 1.
     */
    private List<Integer> eachGroupRemoveCount = new ArrayList<>();
    private DMFileRecordPage visibleDataItem;
    /**
     * Row kinds: a date header, a single-file line, a thumbnail grid for an aggregated record, and
     * the "show more" button. getItemViewType returns these, and onCreateViewHolder inflates one
     * layout for each.
     */
    public static final int ITEM_HEADER = 1000;
    public static final int ITEM_CONTENT_ONE = 1001;
    public static final int ITEM_CONTENT_TWO = 1002;
    public static final int ITEM_CONTENT_THREE = 1003;
    /** Opened with the adapter; the screen that shows the list ends it through unsubscribe. */
    private Subscription fileChangeSubscription;

    /**
     * Besides setting up the inflater, this subscribes to FileChangeEvent on the bus straight
     * away. The adapter reacts to file changes from its creation until unsubscribe is called.
     */
    public RecentDataAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listItem = new ArrayList<>();
        // observeOn moves handling to the main thread, so recordData is changed and the list is
        // notified on the same thread that binds rows.
        fileChangeSubscription = BusProvider.getBus().toObservable(FileChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileChangeEvent>() {
                    @Override
                    public void call(FileChangeEvent event) {
                        // A DELETE event carries the removed files. Each matching file is taken
                        // out of every record, the counts are lowered, and records left with no
                        // files are dropped before the rows are rebuilt.
                        if (event.getType() == FileChangeEvent.DELETE) {
                            List<DMFile> fileList = event.getFile();
                            // With no data, or with a null or empty file list, nothing is changed
                            // and no rebuild or notify happens.
                            if (fileList != null && fileList.size() > 0 && recordData != null) {
                                List<DMFileRecord> records = recordData.getRecords();
                                for (int jj = 0; jj < fileList.size(); jj++) {
                                    DMFile eventFile = fileList.get(jj);
                                    //两层循环 遍历所有子项，删除与要删除的item子项相同的item
                                    for (int i = 0; i < recordData.getRecords().size(); i++) {
                                        DMFileRecord record = records.get(i);
                                        List<DMFile> files = record.getFiles();
                                        for (int j = 0; j < files.size(); j++) {
                                            // This is a substring test. It holds when the deleted
                                            // path equals the record file's path, and also
                                            // whenever the record file's path appears anywhere
                                            // inside the deleted path.
                                            if (eventFile.getPath().contains(files.get(j).getPath())) {
                                                // Only video and picture files lower a type count.
                                                // Files of any other type lower only the total child
                                                // count below.
                                                if (files.get(j).getType() == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                                    record.setVideoCount(record.getVideoCount() - 1);
                                                } else if (recordData.getRecords().get(i).getFiles().get(j).getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                                    record.setPictureCount(record.getPictureCount() - 1);
                                                }
                                                files.remove(j);
                                                // Stepping j back makes the next pass look at slot j
                                                // again, where the following file now sits after the
                                                // removal, so that file is not skipped.
                                                j--;
                                                record.setTotalChild(record.getTotalChild() - 1);
                                                //如果当前子项全部被删除，则删除当前子项
                                                if (recordData.getRecords().get(i).getFiles().size() == 0) {
                                                    recordData.getRecords().remove(i);
                                                    recordData.setCount(recordData.getCount() - 1);
                                                    recordData.setTotalCount(recordData.getTotalCount() - 1);
                                                    i--;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The hidden counts describe the old rows, so they are cleared
                                // before caluVisibleItem builds new ones. listItem is not cleared,
                                // which lets groups that were expanded stay expanded after the
                                // delete.
                                eachGroupRemoveCount.clear();
                                caluVisibleItem();
                                notifyDataSetChanged();
                            }
                        } else if (event.getType() == FileChangeEvent.UPDATE) {
                            if (recordData != null) {
                                List<DMFileRecord> records = recordData.getRecords();
                                DMFile eventSrcFile = event.getSrcPath();
                                //两层循环 遍历所有子项，修改移动文件的item与移动项所在的各个子项
                                for (int i = 0; i < recordData.getRecords().size(); i++) {
                                    List<DMFile> files = records.get(i).getFiles();
                                    for (int j = 0; j < files.size(); j++) {
                                        if (eventSrcFile.getPath().contains(files.get(j).getPath())) {
                                            // The DMFile object from the event is set in the same
                                            // slot, so the record keeps its order, its counts and
                                            // its total child count.
                                            recordData.getRecords().get(i).getFiles().set(j, event.getDesPath());
                                        }
                                    }
                                }
                                // No rows are rebuilt here, because no record was added or
                                // removed; rebinding the existing rows is enough to show the new
                                // files.
                                notifyData();
                            }
                        }
                    }
                });
    }

    /** Stops the handling of FileChangeEvents, for a list whose screen is gone. */
    public void unsubscribe() {
        fileChangeSubscription.unsubscribe();
    }

    /**
     * Receives events from grid rows: thumbnail taps, long presses, check toggles, the "+N" label
     * and the row's menu button.
     */
    public void setOnPhotoItemClickListener(OnPhotoItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Receives events from single-file rows: a tap on the row, a long press on the row, and the
     * row's menu button.
     */
    public void setOnLineItemClickListener(OnLineItemClickListener listener) {
        this.lineClickListener = listener;
    }
    /**
     * addDataToLast tells this listener whether the newest page continued the last day already
     * shown.
     */
    public void setIsContinueListener(IsContinueListener isContinueListener) {
        this.continueListener = isContinueListener;
    }
    /**
     * Header and button rows keep their stored type. For every other row, the record's
     * isAggregation flag chooses between the grid layout and the single-file layout at the moment
     * of the call, whatever the row stored.
     */
    @Override
    public int getItemViewType(int position) {
        return listItem.get(position).itemType
                == ITEM_HEADER ? ITEM_HEADER
                : listItem.get(position).itemType == ITEM_CONTENT_THREE ? ITEM_CONTENT_THREE
                : ((listItem.get(position).visibleDataItem.isAggregation()) ? ITEM_CONTENT_TWO : ITEM_CONTENT_ONE);
    }
    @Override
    public int getItemCount() {
        return (listItem != null && listItem.size() > 0 ? listItem.size() : 0);
    }

    /**
     * Inflates with attachToRoot false, so the parent supplies the layout params without the view
     * being added, as RecyclerView requires.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown viewType would leave the holder null, but getItemViewType returns only the
        // four types handled here.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_HEADER) {
            View itemView = mInflater.inflate(R.layout.item_recent_list_header, parent, false);
            viewHolder = new ItemViewHeader(itemView);
        } else if (viewType == ITEM_CONTENT_ONE) {
            View itemView = mInflater.inflate(R.layout.item_recent_list_content_one, parent, false);
            viewHolder = new ItemViewHolderOne(itemView);
        } else if (viewType == ITEM_CONTENT_TWO) {
            View itemView = mInflater.inflate(R.layout.item_recent_list_content_two, parent, false);
            viewHolder = new ItemViewHolderTwo(itemView);
        } else if (viewType == ITEM_CONTENT_THREE) {
            View itemView = mInflater.inflate(R.layout.item_recent_list_content_three, parent, false);
            viewHolder = new ItemViewHolderThree(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHeader) {
            // Record times are in seconds. Multiplying by the long literal 1000L gives
            // milliseconds in long arithmetic, so the product cannot overflow an int. Both
            // branches format the header row's own record.
            if (position == 0) {
                ((ItemViewHeader) holder).text.setText(TimeTool.formatPicDate(listItem.get(0).visibleDataItem.getTime() * 1000L));
            }else {
                ((ItemViewHeader) holder).text.setText(TimeTool.formatPicDate(listItem.get(position).visibleDataItem.getTime() * 1000L));
            }
        } else if (holder instanceof ItemViewHolderOne) {
            // A single-file row describes only the first file of its record.
            final DMFile dmFile = listItem.get(position).visibleDataItem.getFiles().get(0);
            getThumbnail(dmFile, ((ItemViewHolderOne) holder).imgAvatar);
            ((ItemViewHolderOne) holder).tvName.setText(dmFile.getName());
            // Only the second space-separated part of the last-modified string is shown. With no
            // value, or with no space in it, the field is left blank.
            if (dmFile.getLastModified() != null && dmFile.getLastModified().contains(" ")) {
                ((ItemViewHolderOne) holder).tvFileDate.setText(dmFile.getLastModified().split(" ")[1]);
            } else {
                ((ItemViewHolderOne) holder).tvFileDate.setText("");
            }
            ((ItemViewHolderOne) holder).tvFileSize.setText(FileInfoUtils.getLegibilityFileSize(dmFile.mSize));
            // The operation label comes from the record's command code. Codes 3 and 5, and any
            // code not listed, leave the label empty.
            String operattion = "";
            switch (listItem.get(position).visibleDataItem.getCmd()){
                case RECORDS_UPLOAD:
                    operattion = mContext.getString(R.string.DM_Bottom_Bar_Btn_Upload);
                    break;
                case RECORDS_RENAME:
                    operattion = mContext.getString(R.string.DM_Task_Rename);
                    break;
                case RECORDS_DOWNLOAD:
                    operattion = mContext.getString(R.string.DM_Task_Download_Mobile);
                    break;
                case RECORDS_STORE:
                    break;
                case RECORDS_COPY:
                    operattion = mContext.getString(R.string.DM_Task_Copy);
                    break;
                case RECORDS_MKDIR:
                    break;
                case RECORDS_PLAY:
                    operattion = "播放";
                    break;
                case RECORDS_VIEW:
                    operattion = mContext.getString(R.string.DM_Recent_View);
                    break;
                case RECORDS_MOVE:
                    operattion = mContext.getString(R.string.DM_Task_Cut);
                    break;
                case RECORDS_BACKUP:
                    operattion = mContext.getString(R.string.DM_Photos_Btn_Backup);
                    break;
            }
            // The name shown is chosen in this order: the nickname of the user with this id in the
            // app's user list, then the nickname stored on the record, then an empty string.
            int index = listItem.get(position).visibleDataItem.getUserId();
            DMUserInfo dmUserInfo = getUserNicknameAndAvatar(index);
            if (dmUserInfo != null) {
                if (!TextUtils.isEmpty(dmUserInfo.getNickName())) {
                    ((ItemViewHolderOne) holder).tvFileOperateUser.setText(dmUserInfo.getNickName());
                } else {
                    String nickName = listItem.get(position).visibleDataItem.getNickName();
                    if (!TextUtils.isEmpty(nickName)) {
                        ((ItemViewHolderOne) holder).tvFileOperateUser.setText(nickName);
                    } else {
                        ((ItemViewHolderOne) holder).tvFileOperateUser.setText("");
                    }
                }
            } else {
                String nickName = listItem.get(position).visibleDataItem.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    ((ItemViewHolderOne) holder).tvFileOperateUser.setText(nickName);
                } else {
                    ((ItemViewHolderOne) holder).tvFileOperateUser.setText("");
                }
            }
            // A file whose bucket id equals the app's public uid gets the public-folder label
            // added after the operation, separated by one space.
            if (listItem.get(position).visibleDataItem.getFiles().get(0).mBucketId == App.getInstance().getPublicUid()) {
                ((ItemViewHolderOne) holder).tvFileOperateInfo.setText(operattion + " " + mContext.getResources().getText(R.string.DM_All_Folder_Public));
            } else {
                ((ItemViewHolderOne) holder).tvFileOperateInfo.setText(operattion);
            }
            ((ItemViewHolderOne) holder).ivDialogShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, so rows that shift later report
                    // stale positions until they are rebound, which expandItems arranges. The last
                    // argument is the record index kept in DetailInfoItem.pos.
                    lineClickListener.HideOperationClick(dmFile, position, listItem.get(position).pos);
                }
            });
            ((ItemViewHolderOne) holder).rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lineClickListener != null) {
                        lineClickListener.OnLineItemClick(v, dmFile, position,listItem.get(position).pos);
                    }
                }
            });
            ((ItemViewHolderOne) holder).rlContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (lineClickListener != null) {
                        lineClickListener.OnLineItemLongClick(dmFile, position,listItem.get(position).pos);
                        // The long press is consumed only when a listener is set; otherwise false
                        // is returned and the press is left unhandled.
                        return true;
                    }
                    return false;
                }
            });
            // In selection mode the checkbox shows the file's selected flag, and the arrow and
            // menu button are hidden. In other modes the checkbox is made INVISIBLE, so it still
            // keeps its space in the layout.
            if (mState == 3) {
                ((ItemViewHolderOne) holder).ivSelectedButton.setVisibility(View.VISIBLE);
                ((ItemViewHolderOne) holder).ivSelectedButton.setSelected(dmFile.selected);
                ((ItemViewHolderOne) holder).ivGoImage.setVisibility(View.GONE);
                ((ItemViewHolderOne) holder).ivDialogShowBtn.setVisibility(View.GONE);
            } else {
                ((ItemViewHolderOne) holder).ivSelectedButton.setVisibility(View.INVISIBLE);
                // The menu button shows only for records that allow hiding. The arrow hidden here
                // is then set again just below, depending on whether the file is a directory.
                if (listItem.get(position).visibleDataItem.isEnableHide()) {
                    ((ItemViewHolderOne) holder).ivGoImage.setVisibility(View.GONE);
                    ((ItemViewHolderOne) holder).ivDialogShowBtn.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolderOne) holder).ivDialogShowBtn.setVisibility(View.GONE);
                }
                // Directories get the arrow and other files do not, whatever the hide flag of the
                // record.
                if (dmFile.isDir()) {
                    ((ItemViewHolderOne) holder).ivGoImage.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolderOne) holder).ivGoImage.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ItemViewHolderTwo) {
            // picCount is the number of files loaded into this record, which may be smaller than
            // getTotalChild. It decides how many of the eight slots are filled.
            int picCount = listItem.get(position).visibleDataItem.getFiles().size();
            List<DMFile> dmFileList = listItem.get(position).visibleDataItem.getFiles();
            // Holders are recycled, so all eight slots are made visible again before the slots
            // past picCount are hidden below.
            resetPicItemVisible((ItemViewHolderTwo) holder);
            int videoCount = listItem.get(position).visibleDataItem.getVideoCount();
            int pictureCount = listItem.get(position).visibleDataItem.getPictureCount();
            // The count text is chosen by which type counts are nonzero. When both counts are
            // zero, the combined text is used and shows 0 and 0.
            if (videoCount != 0 && pictureCount != 0){
                ((ItemViewHolderTwo) holder).tvDataCount.setText(String.format(mContext.getString(R.string.DM_Recent_Photo_Video),pictureCount + "",videoCount + ""));
            } else if(pictureCount != 0 && videoCount == 0){
                ((ItemViewHolderTwo) holder).tvDataCount.setText(String.format(mContext.getString(R.string.DM_Recent_Photo),pictureCount + ""));
            } else if(videoCount != 0 && pictureCount == 0){
                ((ItemViewHolderTwo) holder).tvDataCount.setText(String.format(mContext.getString(R.string.DM_Recent_Video),videoCount + ""));
            } else{
                ((ItemViewHolderTwo) holder).tvDataCount.setText(String.format(mContext.getString(R.string.DM_Recent_Photo_Video),pictureCount + "",videoCount + ""));
            }
            ((ItemViewHolderTwo) holder).tvUploadTime.setText(TimeTool.formatLong2Time(listItem.get(position).visibleDataItem.getTime() * 1000L));
            String operattion = "";
            switch (listItem.get(position).visibleDataItem.getCmd()){
                case RECORDS_UPLOAD:
                    operattion = mContext.getString(R.string.DM_Bottom_Bar_Btn_Upload);
                    break;
                case RECORDS_RENAME:
                    operattion = mContext.getString(R.string.DM_Task_Rename);
                    break;
                case RECORDS_DOWNLOAD:
                    operattion = mContext.getString(R.string.DM_Task_Download_Mobile);
                    break;
                case RECORDS_STORE:
                    break;
                case RECORDS_COPY:
                    operattion = mContext.getString(R.string.DM_Task_Copy);
                    break;
                case RECORDS_MKDIR:
                    break;
                case RECORDS_PLAY:
                    operattion = "播放";
                    break;
                case RECORDS_VIEW:
                    operattion = mContext.getString(R.string.DM_Recent_View);
                    break;
                case RECORDS_MOVE:
                    operattion = mContext.getString(R.string.DM_Task_Cut);
                    break;
                case RECORDS_BACKUP:
                    operattion = mContext.getString(R.string.DM_Photos_Btn_Backup);
                    break;
            }
            int index = listItem.get(position).visibleDataItem.getUserId();
            DMUserInfo dmUserInfo = getUserNicknameAndAvatar(index);
            if (dmUserInfo != null) {
                if (!TextUtils.isEmpty(dmUserInfo.getNickName())) {
                    ((ItemViewHolderTwo) holder).tvUploadUser.setText(dmUserInfo.getNickName());
                } else {
                    String nickName = listItem.get(position).visibleDataItem.getNickName();
                    if (!TextUtils.isEmpty(nickName)) {
                        ((ItemViewHolderTwo) holder).tvUploadUser.setText(nickName);
                    } else {
                        ((ItemViewHolderTwo) holder).tvUploadUser.setText("");
                    }
                }
            } else {
                String nickName = listItem.get(position).visibleDataItem.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    ((ItemViewHolderTwo) holder).tvUploadUser.setText(nickName);
                } else {
                    ((ItemViewHolderTwo) holder).tvUploadUser.setText("");
                }
            }
            // The public-folder check looks at the record's first file only, the same rule as in
            // single-file rows.
            if (listItem.get(position).visibleDataItem.getFiles().get(0).mBucketId == App.getInstance().getPublicUid()) {
                ((ItemViewHolderTwo) holder).tvUploadPos.setText(operattion + " " +mContext.getResources().getText(R.string.DM_All_Folder_Public));
            } else {
                ((ItemViewHolderTwo) holder).tvUploadPos.setText(operattion);
            }
            ((ItemViewHolderTwo) holder).ivDialogShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports this row's adapter position together with the record index kept in
                    // DetailInfoItem.pos.
                    listener.HideOperationClick(position, listItem.get(position).pos);
                }
            });
            // The menu button shows only for records that allow hiding, and never in selection
            // mode.
            if (listItem.get(position).visibleDataItem.isEnableHide()) {
                if (mState == 3) {
                    ((ItemViewHolderTwo) holder).ivDialogShowBtn.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolderTwo) holder).ivDialogShowBtn.setVisibility(View.VISIBLE);
                }
            } else {
                ((ItemViewHolderTwo) holder).ivDialogShowBtn.setVisibility(View.GONE);
            }

            // Hides the slots from index picCount upward. With 3 files, slots 3 to 7 are hidden.
            // With 8 or more files, no slot is hidden and setData2Holder fills all eight.
            switch (picCount) {
                case 7:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7);
                    break;
                case 6:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7, ((ItemViewHolderTwo) holder).rlPicItem6);
                    break;
                case 5:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7, ((ItemViewHolderTwo) holder).rlPicItem6, ((ItemViewHolderTwo) holder).rlPicItem5);
                    break;
                case 4:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7, ((ItemViewHolderTwo) holder).rlPicItem6, ((ItemViewHolderTwo) holder).rlPicItem5
                            , ((ItemViewHolderTwo) holder).rlPicItem4);
                    break;
                case 3:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7, ((ItemViewHolderTwo) holder).rlPicItem6, ((ItemViewHolderTwo) holder).rlPicItem5
                            , ((ItemViewHolderTwo) holder).rlPicItem4, ((ItemViewHolderTwo) holder).rlPicItem3);
                    break;
                case 2:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7, ((ItemViewHolderTwo) holder).rlPicItem6, ((ItemViewHolderTwo) holder).rlPicItem5
                            , ((ItemViewHolderTwo) holder).rlPicItem4, ((ItemViewHolderTwo) holder).rlPicItem3, ((ItemViewHolderTwo) holder).rlPicItem2);
                    break;
                case 1:
                    setInvisibleHolder(((ItemViewHolderTwo) holder).rlPicItem7, ((ItemViewHolderTwo) holder).rlPicItem6, ((ItemViewHolderTwo) holder).rlPicItem5
                            , ((ItemViewHolderTwo) holder).rlPicItem4, ((ItemViewHolderTwo) holder).rlPicItem3, ((ItemViewHolderTwo) holder).rlPicItem2, ((ItemViewHolderTwo) holder).rlPicItem1);
                    break;
            }
            // The record's date-group number and this row's adapter position are stored on each
            // thumbnail, so the click listeners can report them later.
            setData2Holder(listItem.get(position).visibleDataItem, dmFileList, ((ItemViewHolderTwo) holder), listItem.get(position).group, position);
            // Listeners are set again on every bind, because which listeners are chosen depends on
            // mState at that moment.
            initHolderListener(((ItemViewHolderTwo) holder), position);
        } else if (holder instanceof ItemViewHolderThree) {
            ((ItemViewHolderThree) holder).tvShowAll.setText(String.format(mContext.getString(R.string.DM_Recent_Show_More_Record), eachGroupRemoveCount.get(listItem.get(position).btnAboveSize - 1) + ""));
            ((ItemViewHolderThree) holder).tvShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button text shows eachGroupRemoveCount at btnAboveSize - 1, the number
                    // of records the group hides. A click passes the button's own row position,
                    // and expandItems replaces that row with the hidden records.
                    expandItems(position);
                }
            });
        }
    }
    /**
     * Long presses are wired the same way in both modes. In selection mode, a tap on an image goes
     * to UploadPicItemClickListener and a tap on a check button goes to SelecterIconClickListener.
     * In other modes, PicItemClickListener handles taps on images. Hidden slots get listeners too,
     * but a GONE view receives no touches.
     */
    private void initHolderListener(ItemViewHolderTwo holder, final int position) {
        holder.pivImageIcon0.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon1.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon2.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon3.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon4.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon5.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon6.setOnLongClickListener(new PicItemLongClickListener());
        holder.pivImageIcon7.setOnLongClickListener(new PicItemLongClickListener());
        if (mState == 3) {
            holder.pivImageIcon0.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn0.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon0()));
            holder.pivImageIcon1.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn1.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon1()));
            holder.pivImageIcon2.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn2.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon2()));
            holder.pivImageIcon3.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn3.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon3()));
            holder.pivImageIcon4.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn4.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon4()));
            holder.pivImageIcon5.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn5.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon5()));
            holder.pivImageIcon6.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn6.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon6()));
            holder.pivImageIcon7.setOnClickListener(new UploadPicItemClickListener());
            holder.ivOperationBtn7.setOnClickListener(new SelecterIconClickListener(position, holder.getPivImageIcon7()));
        }else {
            holder.pivImageIcon0.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon1.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon2.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon3.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon4.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon5.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon6.setOnClickListener(new PicItemClickListener());
            holder.pivImageIcon7.setOnClickListener(new PicItemClickListener());
        }
    }
    /**
     * Replaces the records and drops the old rows before rebuilding. With no old rows to compare
     * against, every day with more than eight records starts collapsed again.
     */
    public void setData(DMFileRecordPage dmFileRecord) {
        recordData = dmFileRecord;
        eachGroupRemoveCount.clear();
        listItem.clear();
        caluVisibleItem();
        notifyDataSetChanged();
    }
    /**
     * Works like setData, but listItem is kept. caluVisibleItem can then find groups that were
     * expanded in the old rows and leave them open.
     */
    public void setNoCaluData(DMFileRecordPage dmFileRecord) {
        recordData = dmFileRecord;
        eachGroupRemoveCount.clear();
        caluVisibleItem();
        notifyDataSetChanged();
    }
    /**
     * Returns the page number of the record behind a row. A negative position counts as 0, and
     * position == size (one past the end) reads the last row. A header row uses the page of the
     * row below it, and a button row uses the page of the row above it. A content row uses its own
     * record, whether it is a grid or a single-file row.
     */
    public int getPage(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        return pos == listItem.size() ? listItem.get(pos - 1).visibleDataItem.getPage()
                : (listItem.get(pos).itemType == ITEM_HEADER) ?
                listItem.get(pos + 1).visibleDataItem.getPage()
                :(listItem.get(pos).itemType == ITEM_CONTENT_THREE) ?
                    listItem.get(pos - 1).visibleDataItem.getPage()
                    :(listItem.get(pos).visibleDataItem.isAggregation()) ?
                    listItem.get(pos).visibleDataItem.getPage()
                    : listItem.get(pos).visibleDataItem.getPage();
    }
    /**
     * Returns the live record page, not a copy. Changes the caller makes show up only after one of
     * the rebuild or notify methods runs.
     */
    public DMFileRecordPage getData() {
        return recordData;
    }
    /**
     * Rebuilds listItem from recordData and also returns it. Records are walked in order, and a
     * record whose formatted day differs from the day before opens a new group with a header row.
     * Within a group, the first eight records get rows, the ninth becomes a "show more" row unless
     * the group was expanded before, and later records only raise that button's hidden count.
     * Example: a day with 11 records gives one header, 8 content rows and a button counting 3.
     */
    private List<DetailInfoItem> caluVisibleItem() {
        int group = 0;
        int btnSize = 0;
        boolean isShowOut = false;
        // tempList keeps a copy of the old rows, if there are any. The expanded state of each
        // group is read back from it by row index.
        List<DetailInfoItem> tempList = null;
        if (recordData != null && recordData.getRecords() != null && recordData.getRecords().size() > 0) {
            if (listItem != null && listItem.size() > 0) {
                tempList = new ArrayList<>();
                tempList.addAll(listItem);
                listItem.clear();
            }
            //一层 第一行为header
            group++;
            // The first record always opens group 1 with a header and its own row. The loop below
            // therefore starts at record index 1.
            listItem.add(new DetailInfoItem(0, false, group, btnSize, ITEM_HEADER, recordData.getRecords().get(0)));
            if (recordData.getRecords().get(0).isAggregation()) {
                listItem.add(new DetailInfoItem(0, false, group, btnSize, ITEM_CONTENT_TWO, recordData.getRecords().get(0)));
            } else {
                listItem.add(new DetailInfoItem(0, false, group, btnSize, ITEM_CONTENT_ONE, recordData.getRecords().get(0)));
            }
            // Counts the records of the current day seen so far, the current record included.
            int sameDateRecordsSize = 1;
            //第一层循环，以日期为分类依据
            for (int i = 1; i < recordData.getRecords().size(); i++) {
                // Two records share a group when the first space-separated parts of their
                // formatted times are equal.
                String beforeDate = TimeTool.formatPicDate(recordData.getRecords().get(i - 1).getTime() * 1000L).split(" ")[0];
                String currentDate = TimeTool.formatPicDate(recordData.getRecords().get(i).getTime() * 1000L).split(" ")[0];
                if (beforeDate.equals(currentDate)) {
                    sameDateRecordsSize = sameDateRecordsSize + 1;
                    // Counts from 2 to 8 add a normal row to the group. From 9 on, the group is
                    // either collapsed, where the ninth record creates the button and each later
                    // record raises its count, or expanded, where each record gets a row marked
                    // isShowOut.
                    if (sameDateRecordsSize <= 8) {
                        //如果不大于8，则显示
                        if (sameDateRecordsSize == 1) {
                            group++;
                            //按照日期和给定的要显示的大小，加入显示的视图行数据，如果行在8之后添加行全部遮掉，不显示，添加"显示更多"的一行，提供展开功能
                            listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_HEADER, recordData.getRecords().get(i)));
                            if (recordData.getRecords().get(i).isAggregation()) {
                                listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_TWO, recordData.getRecords().get(i)));
                            } else {
                                listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_ONE, recordData.getRecords().get(i)));
                            }
                        } else {
                            if (recordData.getRecords().get(i).isAggregation()) {
                                listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_TWO, recordData.getRecords().get(i)));
                            } else {
                                listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_ONE, recordData.getRecords().get(i)));
                            }
                        }
                    } else {
                        //如果创建了展开按钮，判断是否已经打开，是否需要隐藏
                        if (sameDateRecordsSize == 9) {
                            // The expanded state is read from the old rows at the index the button
                            // would take. If the old row there was one added by expansion, marked
                            // isShowOut, the group stays open. This check holds only while every
                            // row before that index has the same layout as in the old list.
                            isShowOut = false;
                            if (tempList != null && listItem.size() < tempList.size()) {
                                if (tempList.get(listItem.size()).isShowOut) {
                                    isShowOut = true;
                                } else {
                                    isShowOut = false;
                                }
                            }
                            // A collapsed group gets a button row that carries its ninth record,
                            // plus a new eachGroupRemoveCount entry. After the increment, the
                            // button's btnAboveSize minus one is that entry's index.
                            if (!isShowOut) {
                                btnSize++;
                                listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_THREE, recordData.getRecords().get(i)));
                                eachGroupRemoveCount.add(1);
                            }
                        }
                        if (sameDateRecordsSize > 8) {
                            if (!isShowOut) {
                                // Stores sameDateRecordsSize - 8 as the hidden count of the last
                                // button, so the ninth record sets 1, the tenth sets 2, and so on.
                                int lastIndex = eachGroupRemoveCount.size() - 1;
                                if (eachGroupRemoveCount.size() > lastIndex && eachGroupRemoveCount.size() > 0) {
                                    eachGroupRemoveCount.set(lastIndex, sameDateRecordsSize - 8);
                                }
                            } else {
                                // In an expanded group, records past the eighth are shown as rows
                                // marked isShowOut, so the next rebuild finds the group open
                                // again.
                                if (recordData.getRecords().get(i).isAggregation()) {
                                    listItem.add(new DetailInfoItem(i, true, group, btnSize, ITEM_CONTENT_TWO, recordData.getRecords().get(i)));
                                } else {
                                    listItem.add(new DetailInfoItem(i, true, group, btnSize, ITEM_CONTENT_ONE, recordData.getRecords().get(i)));
                                }
                            }
                        }
                    }
                } else {
                    //如果日期和上一项不同，新的日期组
                    if (i == 1) {
                        // A new day opens the next group with a header and a row for this record.
                        // Both branches add the same rows, since i is 1 in the first branch.
                        group++;
                        listItem.add(new DetailInfoItem(1, false, group, btnSize, ITEM_HEADER, recordData.getRecords().get(i)));
                        if (recordData.getRecords().get(i).isAggregation()) {
                            listItem.add(new DetailInfoItem(1, false, group, btnSize, ITEM_CONTENT_TWO, recordData.getRecords().get(i)));
                        } else {
                            listItem.add(new DetailInfoItem(1, false, group, btnSize, ITEM_CONTENT_ONE, recordData.getRecords().get(i)));
                        }
                    } else {
                        group++;
                        listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_HEADER, recordData.getRecords().get(i)));
                        if (recordData.getRecords().get(i).isAggregation()) {
                            listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_TWO, recordData.getRecords().get(i)));
                        } else {
                            listItem.add(new DetailInfoItem(i, false, group, btnSize, ITEM_CONTENT_ONE, recordData.getRecords().get(i)));
                        }
                    }

                    // The restart at 1 counts this record as the first of the new day.
                    sameDateRecordsSize = 1;
                }
            }
        } else {
            // No records left (the last one hidden or emptied): no rows either.
            listItem.clear();
        }
        return listItem;
    }
    /**
     * Appends another page of records and needs at least one existing row. It compares the day of
     * the last shown row with the day of the new last record.
     */
    public void addDataToLast(DMFileRecordPage dmFileRecord) {
        // The new records go into the shared record list before the check, so they are kept even
        // when the rows are not rebuilt below.
        recordData.getRecords().addAll(dmFileRecord.getRecords());
        String beforeDate = TimeTool.formatPicDate(listItem.get(listItem.size() - 1).visibleDataItem.getTime() * 1000L).split(" ")[0];
        String currentDate = TimeTool.formatPicDate(recordData.getRecords().get(recordData.getRecords().size() - 1).getTime() * 1000L).split(" ")[0];
        // If the day is the same, the page is not empty and a listener is set, the listener gets
        // true and the method returns without rebuilding, so the new records get no rows yet. In
        // every other case the listener, if one is set, gets false and the rows are rebuilt.
        if (beforeDate.equals(currentDate)) {
            if (continueListener != null){
                if (dmFileRecord.getRecords().size() != 0) {
                    continueListener.IsContinue(true);
                    return;
                } else {
                    continueListener.IsContinue(false);
                }
            }
        } else if (continueListener != null) {
            continueListener.IsContinue(false);
        }
        loadMoreNotifyData();
    }
    /**
     * Rebuilds the rows from recordData while keeping listItem for comparison, so expanded groups
     * stay open.
     */
    public void loadMoreNotifyData() {
        eachGroupRemoveCount.clear();
        caluVisibleItem();
        notifyDataSetChanged();
    }
    /**
     * Returns the live row list; changing it without a notify call leaves RecyclerView out of step
     * with the adapter.
     */
    public List<DetailInfoItem> getDataSource(){
        return listItem;
    }
    /**
     * Rebinds every row without rebuilding listItem, so changes to records that do not add or
     * remove rows become visible.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }
    /**
     * Rebinds every row in place. setState only stores the mode, so a new mode shows only after
     * rows are rebound through this method or notifyData.
     */
    public void notifyRangeData() {
        notifyItemRangeChanged(0, getItemCount());
    }
    /**
     * dataPos indexes recordData's records, not rows, and an out-of-range value does nothing. The
     * rows are rebuilt with expanded groups kept open.
     */
    public void notifyDataRemove(int listPos, int dataPos) {
        if (recordData.getRecords().size() > dataPos) {
            recordData.getRecords().remove(dataPos);
            eachGroupRemoveCount.clear();
            caluVisibleItem();
            notifyDataSetChanged();
        }
    }
    /**
     * Makes every slot visible again, undoing any hiding a recycled holder still carries from a
     * record with fewer files.
     */
    private void resetPicItemVisible(ItemViewHolderTwo holder) {
        holder.rlPicItem0.setVisibility(View.VISIBLE);
        holder.rlPicItem1.setVisibility(View.VISIBLE);
        holder.rlPicItem2.setVisibility(View.VISIBLE);
        holder.rlPicItem3.setVisibility(View.VISIBLE);
        holder.rlPicItem4.setVisibility(View.VISIBLE);
        holder.rlPicItem5.setVisibility(View.VISIBLE);
        holder.rlPicItem6.setVisibility(View.VISIBLE);
        holder.rlPicItem7.setVisibility(View.VISIBLE);
    }
    /**
     * For n files up to 7, fills slots 0 to n-1. With eight or more files, all eight slots are
     * filled. If the record's total child count is above 8, a "+N" label is also shown, and
     * tapping it asks the listener to open the whole aggregation.
     */
    private void setData2Holder(final DMFileRecord dmFileRecord, List<DMFile> dmFileList, ItemViewHolderTwo holderTwo, int groupPos, final int listPos) {
        switch (dmFileList.size()) {
            case 1:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                break;
            case 2:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                break;
            case 3:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                setThirdPicItemData(holderTwo, dmFileList.get(2), groupPos, listPos);
                break;
            case 4:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                setThirdPicItemData(holderTwo, dmFileList.get(2), groupPos, listPos);
                setFouthPicItemData(holderTwo, dmFileList.get(3), groupPos, listPos);
                break;
            case 5:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                setThirdPicItemData(holderTwo, dmFileList.get(2), groupPos, listPos);
                setFouthPicItemData(holderTwo, dmFileList.get(3), groupPos, listPos);
                setFifthPicItemData(holderTwo, dmFileList.get(4), groupPos, listPos);
                break;
            case 6:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                setThirdPicItemData(holderTwo, dmFileList.get(2), groupPos, listPos);
                setFouthPicItemData(holderTwo, dmFileList.get(3), groupPos, listPos);
                setFifthPicItemData(holderTwo, dmFileList.get(4), groupPos, listPos);
                setSixthPicItemData(holderTwo, dmFileList.get(5), groupPos, listPos);
                break;
            case 7:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                setThirdPicItemData(holderTwo, dmFileList.get(2), groupPos, listPos);
                setFouthPicItemData(holderTwo, dmFileList.get(3), groupPos, listPos);
                setFifthPicItemData(holderTwo, dmFileList.get(4), groupPos, listPos);
                setSixthPicItemData(holderTwo, dmFileList.get(5), groupPos, listPos);
                setSeventhPicItemData(holderTwo, dmFileList.get(6), groupPos, listPos);
                break;
            default:
                setFirstPicItemData(holderTwo, dmFileList.get(0), groupPos, listPos);
                setSecondPicItemData(holderTwo, dmFileList.get(1), groupPos, listPos);
                setThirdPicItemData(holderTwo, dmFileList.get(2), groupPos, listPos);
                setFouthPicItemData(holderTwo, dmFileList.get(3), groupPos, listPos);
                setFifthPicItemData(holderTwo, dmFileList.get(4), groupPos, listPos);
                setSixthPicItemData(holderTwo, dmFileList.get(5), groupPos, listPos);
                setSeventhPicItemData(holderTwo, dmFileList.get(6), groupPos, listPos);
                setEighthPicItemData(holderTwo, dmFileList.get(7), groupPos, listPos);
                // The "+N" label appears only when the record has more children in total than the
                // eight slots hold.
                if (dmFileRecord.getTotalChild() > 8) {
                    holderTwo.tvMorePicCount.setVisibility(View.VISIBLE);
                    // From 1007 children on, the label has four digits (1007 gives "+1000"), so
                    // the smaller text size is used.
                    if (dmFileRecord.getTotalChild() >= 1007) {
                        holderTwo.tvMorePicCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(R.dimen.text20));
                    } else {
                        holderTwo.tvMorePicCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(R.dimen.text22));
                    }
                    // Shows the total child count minus 7, so a record with 20 children shows
                    // "+13".
                    holderTwo.tvMorePicCount.setText("+" + (dmFileRecord.getTotalChild() - 7) + "");
                    holderTwo.tvMorePicCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // Passes the full child count, the aggregation id, this row's
                                // position and the record's formatted date.
                                listener.GotoNextPage(dmFileRecord.getTotalChild(), dmFileRecord.getAggregateId(), listPos, TimeTool.formatPicDate(dmFileRecord.getTime() * 1000L));
                            }
                        }
                    });
                } else {
                    holderTwo.tvMorePicCount.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * Binds one file to slot 0. The seven methods below do the same for slots 1 to 7, each with
     * its own image, check button and badges. Here listPos is the adapter position, and it is
     * stored as the view's in-line id.
     */
    private void setFirstPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int listPos) {
        setImageInfo(holderTwo.pivImageIcon0, 0, groupPos, dmFile,  listPos);
        holderTwo.pivImageIcon0.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn0.setVisibility(View.VISIBLE);
        // The check button shows the file's own selected flag, so a selection survives rebinding
        // and recycling.
        imgIsChoose(holderTwo.ivOperationBtn0, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon0);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic0.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic0.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo0.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo0.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon0.resetPic();
        }
    }
    /**
     * Same steps as setFirstPicItemData, for slot 1. positionInline is the adapter position.
     */
    private void setSecondPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon1, 1, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon1.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn1.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn1, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon1);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic1.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic1.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo1.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo1.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon1.resetPic();
        }
    }
    /**
     * Same steps for slot 2.
     */
    private void setThirdPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon2, 2, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon2.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn2.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn2, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon2);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic2.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic2.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo2.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo2.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon2.resetPic();
        }
    }
    /**
     * Same steps for slot 3.
     */
    private void setFouthPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon3, 3, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon3.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn3.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn3, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon3);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic3.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic3.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo3.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo3.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon3.resetPic();
        }
    }
    /**
     * Same steps for slot 4.
     */
    private void setFifthPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon4, 4, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon4.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn4.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn4, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon4);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic4.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic4.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo4.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo4.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon4.resetPic();
        }
    }
    /**
     * Same steps for slot 5.
     */
    private void setSixthPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon5, 5, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon5.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn5.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn5, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon5);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic5.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic5.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo5.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo5.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon5.resetPic();
        }
    }
    /**
     * Same steps for slot 6.
     */
    private void setSeventhPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon6, 6, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon6.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn6.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn6, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon6);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic6.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic6.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo6.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo6.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon6.resetPic();
        }
    }
    /**
     * Same steps for slot 7, the last slot. It is filled only when the record has eight or more
     * files.
     */
    private void setEighthPicItemData(ItemViewHolderTwo holderTwo, DMFile dmFile, int groupPos, int positionInline) {
        setImageInfo(holderTwo.pivImageIcon7, 7, groupPos, dmFile,  positionInline);
        holderTwo.pivImageIcon7.setVisibility(View.VISIBLE);
        holderTwo.ivOperationBtn7.setVisibility(View.VISIBLE);
        imgIsChoose(holderTwo.ivOperationBtn7, dmFile.selected);
        getThumbnail(dmFile, holderTwo.pivImageIcon7);
        if (dmFile.mBucketId == App.getInstance().getPublicUid()) {
            holderTwo.ivPublic7.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivPublic7.setVisibility(View.GONE);
        }
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holderTwo.ivVideo7.setVisibility(View.VISIBLE);
        } else {
            holderTwo.ivVideo7.setVisibility(View.GONE);
        }
        if (mState != 3) {
            holderTwo.pivImageIcon7.resetPic();
        }
    }
    public int getState() {
        return mState;
    }
    /**
     * Stores the mode only. Rows already bound keep their look and their listeners until they are
     * bound again.
     */
    public void setState(int state) {
        mState = state;
    }
    /**
     * Check buttons are hidden and cleared in browsing mode (1). In any other mode they are shown
     * with the file's selected flag.
     */
    private void imgIsChoose(ImageView operView, boolean isSelected) {
        if (mState == 1) {
            operView.setVisibility(View.GONE);
            operView.setSelected(false);
        } else {
            operView.setVisibility(View.VISIBLE);
            operView.setSelected(isSelected);
        }
    }
    /**
     * Stores on the view what its click listeners report later: the slot index, the date-group
     * number, the file and the adapter position.
     */
    private void setImageInfo(PicImageView imageView, int unitIdx, int unitGroupIdx, DMFile dmFile,int positionInline) {
        imageView.setUnitId(unitIdx);
        imageView.setUnitGroupId(unitGroupIdx);
        imageView.setDMFile(dmFile);
        imageView.setIdInLine(positionInline);
    }
    /**
     * Hides each given slot container with GONE, so the slot takes no space in the layout.
     */
    private void setInvisibleHolder(RelativeLayout... invisibleHolder) {
        for (RelativeLayout pivImageItem : invisibleHolder) {
            pivImageItem.setVisibility(View.GONE);
        }
    }
    /**
     * Bound to images in every mode except selection mode. In browsing mode the tap is reported to
     * the listener. In any other mode it toggles the file's selected flag and updates the check
     * icon taken from the view.
     */
    private class PicItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DMFile dmFile = ((PicImageView) v).getDMFile();
            int unitGroupIdx = ((PicImageView) v).getUnitGroupId();
            int unitIdx = ((PicImageView) v).getUnitId();
            int listPos = ((PicImageView) v).getIdInLine();
            if (mState == 1) {
                if (listener != null) {
                    listener.OnPhotoItemClick(v, dmFile, listPos, unitGroupIdx, unitIdx);
                }
            } else {
                ((PicImageView) v).getDMFile().selected = !((PicImageView) v).getDMFile().selected;
                ImageView boxBtn = ((PicImageView) v).getIcon();
                if (boxBtn != null) {
                    boxBtn.setVisibility(View.VISIBLE);
                    boxBtn.setSelected(((PicImageView) v).getDMFile().selected);
                }
                if (listener != null) {
                }
            }
        }
    }
    /**
     * Reports a long press only in browsing mode. It returns false, so the long press is never
     * consumed.
     */
    private class PicItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            DMFile dmFile = ((PicImageView) v).getDMFile();
            int unitGroupIdx = ((PicImageView) v).getUnitGroupId();
            int unitIdx = ((PicImageView) v).getUnitId();
            int listPos = ((PicImageView) v).getIdInLine();
            if (mState == 1) {
                if (listener != null) {
                    listener.OnPhotoItemLongClick(dmFile, listPos, unitGroupIdx, unitIdx);
                }
            }
            return false;
        }
    }
    /**
     * Used in selection mode. A tap on an image is passed on as a photo click without changing the
     * selection, and it needs the photo listener to be set.
     */
    private class UploadPicItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DMFile dmFile = ((PicImageView) v).getDMFile();
            int unitGroupIdx = ((PicImageView) v).getUnitGroupId();
            int unitIdx = ((PicImageView) v).getUnitId();
            int listPos = ((PicImageView) v).getIdInLine();
            listener.OnPhotoItemClick(v, dmFile, listPos, unitGroupIdx, unitIdx);
        }
    }
    /**
     * Toggles the selected flag of the file held by the given image view, updates that view's
     * check icon and reports the change. It uses the row position captured at bind time.
     */
    private class SelecterIconClickListener implements View.OnClickListener {
        PicImageView picImageView;
        int listPos = -1;
        public SelecterIconClickListener(int listPos, PicImageView picImageView) {
            this.listPos = listPos;
            this.picImageView = picImageView;
        }
        @Override
        public void onClick(View v) {
            int unitGroupIdx = picImageView.getUnitGroupId();
            int unitIdx = picImageView.getUnitId();
            DMFile dmFile = picImageView.getDMFile();
            picImageView.getDMFile().selected = !picImageView.getDMFile().selected;
            ImageView boxBtn = picImageView.getIcon();
            if (boxBtn != null) {
                boxBtn.setVisibility(View.VISIBLE);
                boxBtn.setSelected(picImageView.getDMFile().selected);
            }
            if (listener != null) {
                listener.OnPhotoCheckedChange(dmFile, listPos, unitGroupIdx, unitIdx);
            }
        }
    }
    /**
     * One row of the flattened list, together with the record it stands for.
     */
    public static class DetailInfoItem {
        public DetailInfoItem(int pos, boolean isShowOut, int group, int btnAboveSize, int itemType, DMFileRecord visibleDataItem) {
            this.pos = pos;
            this.isShowOut = isShowOut;
            this.group = group;
            this.btnAboveSize = btnAboveSize;
            this.itemType = itemType;
            this.visibleDataItem = visibleDataItem;
        }
        /**
         * Index of the record in recordData's list at the moment the row was built.
         */
        public int pos;
        /**
         * True for rows added because a group is expanded. caluVisibleItem reads it to keep that
         * group open.
         */
        public boolean isShowOut;
        /**
         * 1-based number of the date group, counted from the top of the list.
         */
        public int group;
        /**
         * Number of "show more" buttons created up to this row's group. On a button row, this
         * value minus one is its eachGroupRemoveCount index.
         */
        public int btnAboveSize;
        /**
         * One of the ITEM_ constants. Content rows store ONE or TWO, but getItemViewType decides
         * between those from the record.
         */
        public int itemType;
        public DMFileRecord visibleDataItem;
    }
    /**
     * Callbacks for grid rows. listPos is the adapter position, unitGroupIdx is the date-group
     * number and unitIdx is the slot index, from 0 to 7.
     */
    public interface OnPhotoItemClickListener {
        void OnPhotoItemClick(View v, DMFile dmFile, int listPos, int unitGroupIdx, int unitIdx);
        void OnPhotoCheckedChange(DMFile dmFile, int listPos, int unitGroupIdx, int unitIdx);
        void OnPhotoItemLongClick(DMFile dmFile, int listPos, int unitGroupIdx, int unitIdx);
        void GotoNextPage(int aggregationSize, int aggregationId, int listPos, String desc);
        void HideOperationClick(int listPos, int groupPos);
    }

    /**
     * Callbacks for single-file rows. The last argument receives the record index from
     * DetailInfoItem.pos.
     */
    public interface OnLineItemClickListener {
        void OnLineItemClick(View v, DMFile dmFile, int listPos, int unitGroupIdx);
        void OnLineItemLongClick(DMFile dmFile, int listPos, int unitGroupIdx);
        void HideOperationClick(DMFile dmFile, int listPos, int groupPos);
    }
    /**
     * addDataToLast passes true only when the new page was not empty and its last record falls on
     * the same day as the last row already shown.
     */
    public interface IsContinueListener {
        void IsContinue(boolean isContinue);
    }
    /**
     * Chooses what Glide loads for a file, then loads it into img at 200 by 200 with rounded
     * corners. Every type uses the same placeholder, and the error image depends on the type.
     */
    private void getThumbnail(DMFile file, ImageView img) {
        int holder = R.drawable.ready_to_loading_image;
        int failedHolder = R.drawable.ready_to_loading_image;
        Object loadImg = holder;
        if (file.mLocation == DMFile.LOCATION_LOCAL) {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                loadImg = "file://" + file.mPath;
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                loadImg = Uri.fromFile(new File(file.mPath));
                failedHolder = R.drawable.icon_video;
            } else {
                loadImg = FileUtil.getFileLogo(file);
            }
        } else {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                // Cache entries are keyed by the name and the size joined with a dash, so a file
                // a.jpg of 2048 bytes uses the key a.jpg-2048. Without an entry, the thumbnail
                // path from FileOperationHelper is loaded.
                if (GlideUtil.haveCache(mContext, file.getName() + "-" + file.getSize(), false)) {
                    loadImg = "file://" + GlideUtil.getCache(mContext, file.getName() + "-" + file.getSize(), false);
                } else {
                    loadImg = FileOperationHelper.getInstance().getThumbFullPath(file);
                }
            } else if (file.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                // Remote music loads from the thumbnail path, and the music icon is shown if that
                // load fails.
                failedHolder = R.drawable.icon_music;
                loadImg = FileOperationHelper.getInstance().getThumbFullPath(file);
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                // Remote videos use the same cache-or-thumbnail choice as pictures, and the video
                // icon is their error image either way.
                if (GlideUtil.haveCache(mContext, file.getName() + "-" + file.getSize(), false)) {
                    loadImg = "file://" + GlideUtil.getCache(mContext, file.getName() + "-" + file.getSize(), false);
                    failedHolder = R.drawable.icon_video;
                } else {
                    failedHolder = R.drawable.icon_video;
                    loadImg = FileOperationHelper.getInstance().getThumbFullPath(file);
                }
            } else {
                loadImg = FileUtil.getFileLogo(file);
            }
        }

        // DiskCacheStrategy.RESULT caches the resized and transformed image rather than the
        // source. CenterCrop runs before the rounding transform, so the corners are rounded on the
        // cropped square.
        Glide.with(mContext)
                .load(loadImg)
                .override(200, 200)
                .centerCrop()
                .placeholder(holder)
                .error(failedHolder)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                .into(img);
    }
    /**
     * Linear search of the app's user list. It returns the first user with this id, or null when
     * the list is null, empty or has no match.
     */
    public DMUserInfo getUserNicknameAndAvatar(int userId) {
        List<DMUserInfo> infoList = App.getInstance().getUsers();
        if (infoList != null && infoList.size() > 0) {
            for (DMUserInfo info : infoList) {
                if (info.getUserId() == userId) {
                    return info;
                }
            }
        }
        return null;
    }
    /**
     * Replaces the "show more" row at listPos with the records it stood for. index is the button's
     * record, found in recordData by indexOf, which is the first hidden record. count is the
     * group's hidden count. Example: a group starting at record 0 has its button at row 9,
     * carrying record 8; with count 3, rows 9 to 11 get records 8 to 10.
     */
    public void expandItems(int listPos) {
        int index = recordData.getRecords().indexOf(listItem.get(listPos).visibleDataItem);
        int count = 0;
        // The hidden count is read and clamped at 0. Its entry is then set to 0, so the group no
        // longer counts as hiding records.
        if (listItem.get(listPos).btnAboveSize - 1 >= 0) {
            count = eachGroupRemoveCount.get(listItem.get(listPos).btnAboveSize - 1);
            if (count < 0) {
                count = 0;
            }
            eachGroupRemoveCount.set(listItem.get(listPos).btnAboveSize - 1, 0);
        }
        // The button row is removed and announced first. RecyclerView then sees one removal
        // followed by count insertions at the same place.
        listItem.remove(listPos);
        notifyItemRemoved(listPos);
        for (int k = 0; k < count; k++) {
            // New rows copy the group number and button count from the row above, the group's last
            // visible row, which stays at listPos - 1 while rows are inserted after it. They are
            // marked isShowOut so a later rebuild keeps the group open.
            int newGroupIdx = listItem.get(listPos - 1).group;
            int newBtnIdx = listItem.get(listPos - 1).btnAboveSize;
            DMFileRecord dmFileRecord = recordData.getRecords().get(index + k);
            if (dmFileRecord.isAggregation()) {
                listItem.add(listPos + k, new DetailInfoItem(index + k, true, newGroupIdx, newBtnIdx, ITEM_CONTENT_TWO, dmFileRecord));
            } else {
                listItem.add(listPos + k, new DetailInfoItem(index + k, true, newGroupIdx, newBtnIdx, ITEM_CONTENT_ONE, dmFileRecord));
            }
        }
        XLog.d("expandItems index", "index : " + index, new Object[0]);

        // The inserted rows are announced as one range, starting at the button's old position.
        notifyItemRangeInserted(listPos, count);
        // Rows below are rebound too, so their listeners get their new positions.
        notifyItemRangeChanged(listPos, listItem.size() - listPos);
    }
    /**
     * Holder for the date header row; KnifeKit.bind binds its annotated view.
     */
    public class ItemViewHeader extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_header)
        TextView text;
        public ItemViewHeader(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);

        }
    }
    /**
     * Holder for a single-file row, with its icon, texts, checkbox, menu button, arrow and
     * clickable container.
     */
    public class ItemViewHolderOne extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView imgAvatar;
        @BindView(R.id.tv_file_name)
        TextView tvName;
        @BindView(R.id.tv_file_date)
        TextView tvFileDate;
        @BindView(R.id.tv_file_operate_user)
        TextView tvFileOperateUser;
        @BindView(R.id.tv_file_operate_info)
        TextView tvFileOperateInfo;
        @BindView(R.id.tv_file_size)
        TextView tvFileSize;
        @BindView(R.id.cb_file)
        ImageView ivSelectedButton;
        @BindView(R.id.iv_dialog_show_btn)
        ImageView ivDialogShowBtn;
        @BindView(R.id.img_arrow)
        ImageView ivGoImage;
        @BindView(R.id.rl_item_one_container)
        RelativeLayout rlContainer;
        /**
         * Private, so only code in this adapter creates these holders.
         */
        private ItemViewHolderOne(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }

        public ImageView getImgAvatar() {
            return imgAvatar;
        }
    }
    /**
     * Holder for a grid row: eight slots, each with a container, an image, a check button and
     * public and video badges, plus the row's texts, menu button and "+N" label.
     */
    public class ItemViewHolderTwo extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_line_picitem0)
        RelativeLayout rlPicItem0;
        @BindView(R.id.rl_line_picitem1)
        RelativeLayout rlPicItem1;
        @BindView(R.id.rl_line_picitem2)
        RelativeLayout rlPicItem2;
        @BindView(R.id.rl_line_picitem3)
        RelativeLayout rlPicItem3;
        @BindView(R.id.rl_line_picitem4)
        RelativeLayout rlPicItem4;
        @BindView(R.id.rl_line_picitem5)
        RelativeLayout rlPicItem5;
        @BindView(R.id.rl_line_picitem6)
        RelativeLayout rlPicItem6;
        @BindView(R.id.rl_line_picitem7)
        RelativeLayout rlPicItem7;
        /**
         * Each image view carries its slot's file and indices, set by setImageInfo and read back
         * by the click listeners.
         */
        @BindView(R.id.piv_line_icon0)
        PicImageView pivImageIcon0;
        @BindView(R.id.piv_line_icon1)
        PicImageView pivImageIcon1;
        @BindView(R.id.piv_line_icon2)
        PicImageView pivImageIcon2;
        @BindView(R.id.piv_line_icon3)
        PicImageView pivImageIcon3;
        @BindView(R.id.piv_line_icon4)
        PicImageView pivImageIcon4;
        @BindView(R.id.piv_line_icon5)
        PicImageView pivImageIcon5;
        @BindView(R.id.piv_line_icon6)
        PicImageView pivImageIcon6;
        @BindView(R.id.piv_line_icon7)
        PicImageView pivImageIcon7;
        /**
         * Check buttons for the slots; imgIsChoose hides them in browsing mode.
         */
        @BindView(R.id.iv_line_operatinobtn0)
        ImageView ivOperationBtn0;
        @BindView(R.id.iv_line_operatinobtn1)
        ImageView ivOperationBtn1;
        @BindView(R.id.iv_line_operatinobtn2)
        ImageView ivOperationBtn2;
        @BindView(R.id.iv_line_operatinobtn3)
        ImageView ivOperationBtn3;
        @BindView(R.id.iv_line_operatinobtn4)
        ImageView ivOperationBtn4;
        @BindView(R.id.iv_line_operatinobtn5)
        ImageView ivOperationBtn5;
        @BindView(R.id.iv_line_operatinobtn6)
        ImageView ivOperationBtn6;
        @BindView(R.id.iv_line_operatinobtn7)
        ImageView ivOperationBtn7;
        @BindView(R.id.tv_more_pic_count)
        TextView tvMorePicCount;
        @BindView(R.id.iv_dialog_show_btn)
        ImageView ivDialogShowBtn;
        @BindView(R.id.iv_header_icon)
        ImageView ivHeaderIcon;
        @BindView(R.id.tv_upload_user)
        TextView tvUploadUser;
        @BindView(R.id.tv_upload_pos)
        TextView tvUploadPos;
        @BindView(R.id.tv_upload_time)
        TextView tvUploadTime;
        @BindView(R.id.tv_data_count)
        TextView tvDataCount;
        /**
         * Badges shown on slots whose file is in the public bucket.
         */
        @BindView(R.id.iv_public0)
        ImageView ivPublic0;
        @BindView(R.id.iv_public1)
        ImageView ivPublic1;
        @BindView(R.id.iv_public2)
        ImageView ivPublic2;
        @BindView(R.id.iv_public3)
        ImageView ivPublic3;
        @BindView(R.id.iv_public4)
        ImageView ivPublic4;
        @BindView(R.id.iv_public5)
        ImageView ivPublic5;
        @BindView(R.id.iv_public6)
        ImageView ivPublic6;
        @BindView(R.id.iv_public7)
        ImageView ivPublic7;
        /**
         * Badges shown on slots whose file is a video.
         */
        @BindView(R.id.iv_video0)
        ImageView ivVideo0;
        @BindView(R.id.iv_video1)
        ImageView ivVideo1;
        @BindView(R.id.iv_video2)
        ImageView ivVideo2;
        @BindView(R.id.iv_video3)
        ImageView ivVideo3;
        @BindView(R.id.iv_video4)
        ImageView ivVideo4;
        @BindView(R.id.iv_video5)
        ImageView ivVideo5;
        @BindView(R.id.iv_video6)
        ImageView ivVideo6;
        @BindView(R.id.iv_video7)
        ImageView ivVideo7;
        private ItemViewHolderTwo(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
        public PicImageView getPivImageIcon0() {
            return pivImageIcon0;
        }
        public PicImageView getPivImageIcon1() {
            return pivImageIcon1;
        }
        public PicImageView getPivImageIcon2() {
            return pivImageIcon2;
        }
        public PicImageView getPivImageIcon3() {
            return pivImageIcon3;
        }
        public PicImageView getPivImageIcon4() {
            return pivImageIcon4;
        }
        public PicImageView getPivImageIcon5() {
            return pivImageIcon5;
        }
        public PicImageView getPivImageIcon6() {
            return pivImageIcon6;
        }
        public PicImageView getPivImageIcon7() {
            return pivImageIcon7;
        }
    }
    /**
     * Holder for the "show more" row; its single text view is both the label and the click target.
     */
    class ItemViewHolderThree extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_show_all)
        TextView tvShowAll;

        private ItemViewHolderThree(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
