/*
 * Shows DMFile thumbnails in a RecyclerView, with each cell a square a quarter of the screen width
 * minus 10dp. onBindViewHolder sizes the cell, loads a thumbnail through Glide, marks public and
 * video items, and connects taps to the listener. mState decides whether a tap opens the item
 * (browse, 1) or toggles its selection (operation, 3). Callers share the backing list by reference
 * through setData, getData and getDataSource, and getSelectFiles filters that list by each file's
 * selected flag. setState does not refresh any rows, so the caller must notify the adapter before
 * the new mode shows.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.PicImageView;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class AggregationPicAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DMFile> dmFileList;
    private OnPhotoItemClickListener listener;

    /**
     * Only 3 counts as operation mode for edit state and taps, and any other value acts as browse.
     * imgIsChoose, however, hides the check icon only when the value is exactly 1.
     */
    private int mState = 1; // 1:浏览 3：操作

    public AggregationPicAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Starts as an empty list, so getItemCount and addDataToLast work before setData is ever
        // called.
        dmFileList = new ArrayList<>();
        //获取屏幕宽度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dpy = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dpy);
        int screenWith = dpy.widthPixels;
        // Computed once, here, using integer division. Example: a 1080px-wide screen at density 3
        // gives 10dp = 30px, so (1080 - 30) / 4 = 262px per cell.
        mWidth = (screenWith - Kits.Dimens.dpToPxInt(mContext, 10.0F)) / 4;

    }

    public interface OnPhotoItemClickListener {
        /**
         * Receives the whole backing list as well as the item, so the receiver can page through
         * all entries.
         */
        void OnPhotoItemClick(View v, DMFile clickItem, List<DMFile> picFiles, int position);

        void OnPhotoItemLongClick(DMFile clickItem, List<DMFile> files, int position);

        /**
         * In operation mode this is called instead of OnPhotoItemClick, with the adapter position
         * passed as index.
         */
        void OnPhotoCheckedChange(DMFile clickItem, int index);
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params that match the
        // RecyclerView, without adding the row to it twice.
        View itemView = mInflater.inflate(R.layout.item_aggregation_pic_recycleview, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Forces the container into an mWidth by mWidth square on every bind, whatever size
            // the layout file declares.
            resetImageRLSize(((ItemViewHolder) holder).rlContainer, mWidth);
            getThumbnail(dmFileList.get(position), ((ItemViewHolder) holder).picImageView);
            if (mState == 3) {
                ((ItemViewHolder) holder).picImageView.setEditState(3);
            } else {
                ((ItemViewHolder) holder).picImageView.setEditState(1);
            }

            imgIsChoose(((ItemViewHolder) holder).ivOperationBtn, dmFileList.get(position).selected);
            // A file whose bucket id equals the app's public uid gets the public badge.
            if (dmFileList.get(position).mBucketId == App.getInstance().getPublicUid()) {
                ((ItemViewHolder) holder).ivPublic.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).ivPublic.setVisibility(View.GONE);
            }
            if (dmFileList.get(position).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                ((ItemViewHolder) holder).ivVideo.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).ivVideo.setVisibility(View.GONE);
            }
            ((ItemViewHolder) holder).picImageView.setIcon(((ItemViewHolder) holder).ivOperationBtn);
            // Listeners are attached only if a listener exists at bind time. Setting one later
            // does not notify the adapter, so rows already bound stay without handlers until they
            // are bound again.
            if (listener != null) {
                ((ItemViewHolder) holder).picImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at tap time, because the listener may have been replaced
                        // with null after this row was bound.
                        if (listener != null) {
                            if (mState == 3) {
                                listener.OnPhotoCheckedChange(dmFileList.get(position), position);
                            } else {
                                listener.OnPhotoItemClick(v, dmFileList.get(position), dmFileList, position);
                            }
                        }
                    }
                });
                ((ItemViewHolder) holder).picImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so Android does not also fire
                        // the click.
                        boolean isConsume = false;
                        if (listener != null) {
                            listener.OnPhotoItemLongClick(dmFileList.get(position), dmFileList, position);
                            isConsume = true;
                        }
                        return isConsume;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which setData accepts.
        return dmFileList != null ? dmFileList.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_pic_item_container)
        RelativeLayout rlContainer;
        @BindView(R.id.piv_item)
        PicImageView picImageView;
        @BindView(R.id.iv_line_operatinobtn)
        ImageView ivOperationBtn;
        @BindView(R.id.iv_public)
        ImageView ivPublic;
        @BindView(R.id.iv_video)
        ImageView ivVideo;

        private ItemViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }


    /**
     * 加载文件缩略图
     *
     * @param file
     * @param img
     */
    private void getThumbnail(DMFile file, ImageView img) {
        // Local files load from their own path; a local picture loads the full file. Remote files
        // load the thumbnail path built by FileOperationHelper. Other file types show the icon
        // resource chosen by FileUtil.getFileLogo.
        if (file.mLocation == DMFile.LOCATION_LOCAL) {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                Glide.with(mContext)
                        .load(new File(file.mPath))
                        .centerCrop()
                        .dontAnimate()
                        .crossFade()
                        .error(R.drawable.icon_pic)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(img);
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                Uri uri = Uri.fromFile(new File(file.mPath));
                Glide.with(mContext)
                        .load(uri)
                        .crossFade()
                        .into(img);
            } else {
                int iconId = FileUtil.getFileLogo(file);
                Glide.with(mContext)
                        .load(iconId)
                        .centerCrop()
                        .dontAnimate()
                        .crossFade()
                        .into(img);
            }
        } else {
            // In Glide 3, DiskCacheStrategy.SOURCE caches the downloaded original, so a
            // scrolled-away remote thumbnail is not fetched again.
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                Glide.with(mContext)
                        .load(FileOperationHelper.getInstance().getThumbFullPath(file))
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(img);
            } else if (file.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                Glide.with(mContext)
                        .load(FileOperationHelper.getInstance().getThumbFullPath(file))
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .dontAnimate()
                        .error(R.drawable.icon_music)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(img);
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                Glide.with(mContext)
                        .load(FileOperationHelper.getInstance().getThumbFullPath(file))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .error(R.drawable.icon_video)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(img);
            } else {
                int iconId = FileUtil.getFileLogo(file);
                Glide.with(mContext)
                        .load(iconId)
                        .crossFade()
                        .centerCrop()
                        .dontAnimate()
                        .into(img);
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes appear
     * once the adapter is notified. Passing null shows zero items.
     */
    public void setData(List<DMFile> dmFiles) {
        this.dmFileList = dmFiles;
        notifyDataSetChanged();
    }

    public List<DMFile> getData() {
        return dmFileList;
    }

    /**
     * Appends to the current list, which may be the very list a caller passed to setData, so that
     * caller's list grows too.
     */
    public void addDataToLast(List<DMFile> dmFiles) {
        this.dmFileList.addAll(dmFiles);
        notifyDataSetChanged();
    }

    public List<DMFile> getDataSource() {
        return dmFileList;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Returns a new list in display order. It is empty when nothing is selected, and changing it
     * does not affect the adapter.
     */
    public List<DMFile> getSelectFiles() {
        List<DMFile> selected = new ArrayList<DMFile>();
        List<DMFile> files = getDataSource();
        for (DMFile file : files) {
            if (file.isSelected()) {
                selected.add(file);
            }
        }
        return selected;
    }

    /**
     * In browse mode the icon is hidden and unselected, whatever the file's flag says, so recycled
     * rows never show a stale check.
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

    private int mWidth;// 图片布局的宽度和高度

    //设置图片状布局的大小
    private void resetImageRLSize(RelativeLayout rl, int width) {
        // The cast requires the container's parent in item_aggregation_pic_recycleview to be a
        // LinearLayout. Any other parent throws ClassCastException here.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl.getLayoutParams();
        param.height = width;
        param.width = width;
        rl.setLayoutParams(param);
    }
}
