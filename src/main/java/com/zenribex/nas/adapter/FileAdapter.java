/*
 * Shows a list of DMFile entries in a RecyclerView with two row kinds: a full file row, and a
 * plain row for the public folder and for entries whose bucket id is 65533. getItemViewType picks
 * the kind, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder fills
 * only file rows, setting name, date, size, badges and a Glide thumbnail chosen by location and
 * category. The mode set through setState decides whether a row shows the now-playing marker from
 * AodPlayer or a selection marker. Clicks and long clicks on either kind go to the listener from
 * getRecItemClick.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.GlideRoundTransform;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.GlideUtil;

import java.io.File;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class FileAdapter extends RecyclerAdapter<DMFile, RecyclerView.ViewHolder> {

    /**
     * View type for file rows, and the type passed to every click callback; the other row kind is
     * the bare literal 1.
     */
    public static final int TAG_VIEW = 0;//目录下文件
    /**
     * Row mode read in onBindViewHolder: 1, the default, allows the playing marker, and 3 shows
     * selection markers; any other value shows neither.
     */
    private int mState = 1;
    private Context mContext;

    /**
     * Only stores the mode; rows already on screen keep their old look until they are bound again,
     * so the caller has to trigger a refresh.
     */
    public void setState(int mState) {
        this.mState = mState;
    }

    public FileAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    //返回数据项View类型
    @Override
    public int getItemViewType(int position) {
        // An item counts as the public row when its name equals the localized public-folder string
        // or its bucket id is 65533. onBindViewHolder repeats this test, so both places must
        // change together.
        if (data.get(position).getName().equals(mContext.getString(R.string.DM_All_Folder_Public))||data.get(position).mBucketId==65533) {
            return 1;
        }  else {
            return TAG_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHodler = null;
        View view = null;
            // Only types 0 and 1 get a holder; any other type would return null.
            if (viewType == TAG_VIEW) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false);
            viewHodler = new FileHolder(view);
        } else if(viewType==1){
                view = LayoutInflater.from(mContext).inflate(R.layout.item_public_hide, parent, false);
                viewHodler = new PublicHolder(view);
            }
        return viewHodler;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        // The listeners below capture this position and item, so callbacks report the values from
        // the most recent bind of the row.
        DMFile item = data.get(position);
        //设置listener
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    // TAG_VIEW is passed for both row kinds, so a listener cannot tell them apart
                    // by this argument.
                    getRecItemClick().onItemClick(position, item, TAG_VIEW, holder1);
                }
            }
        });

        holder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, item, TAG_VIEW, holder1);
                    // The long press is consumed only when a listener exists; otherwise false
                    // leaves the event unconsumed.
                    return true;
                }
                return false;
            }
        });
        // Public-folder and hidden items use the public layout and need no binding
        if (!data.get(position).getName().equals(mContext.getString(R.string.DM_All_Folder_Public))
                && data.get(position).mBucketId != 65533) {
                // The cast holds only because the test above matches getItemViewType, which made
                // this row a FileHolder.
                FileHolder holder=(FileHolder) holder1;
                String str = item.getName();
            holder.mFileName.setText(str);
            // The modification time is formatted with a fixed year-to-minute pattern.
            holder.mFileDate.setText(item.getLastModified("yyyy-MM-dd HH:mm"));

            //获取文件大小
            if (!item.isDir()) {
                // Files show their size and hide the arrow, and folders do the reverse; the
                // selection block at the end can hide the arrow again in mode 3.
                holder.mGoImage.setVisibility(View.GONE);
                holder.mFileSize.setVisibility(View.VISIBLE);
                String sizeStr = FileInfoUtils.getLegibilityFileSize(item.mSize);
                holder.mFileSize.setText(sizeStr);
            } else {
                holder.mGoImage.setVisibility(View.VISIBLE);
                holder.mFileSize.setVisibility(View.GONE);
            }
            if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                holder.mVideoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mVideoIcon.setVisibility(View.GONE);
            }
            // The public badge marks items whose bucket id equals the app's public uid, which is
            // separate from the 65533 test that routes rows to the other layout.
            if (item.mBucketId == App.getInstance().getPublicUid()) {
                holder.mPublicIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mPublicIcon.setVisibility(View.GONE);
            }
            //利用glide获取缩略图
            if (item.mLocation == DMFile.LOCATION_LOCAL) {
                // Every thumbnail branch ends in into(mFileIcon), where Glide cancels the view's
                // previous request, so a recycled row does not keep an earlier item's load
                // running. Local pictures load straight from their path, with icon_pic as the
                // failure image.
                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    Glide.with(mContext).load(new File(item.mPath))
                            .skipMemoryCache(false)
                            .crossFade()
                            .error(R.drawable.icon_pic)
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(App.getContext())})
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(holder.mFileIcon);
                } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {

                    // Local videos load through a file Uri; unlike the picture branch, this one
                    // sets no placeholder or error image.
                    Glide.with(mContext).load(Uri.fromFile(new File(item.mPath)))

                            .skipMemoryCache(false)
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(App.getContext())})
                            .into(holder.mFileIcon);
                } else {
                    // Non-media files get a drawable id from FileUtil.getFileLogo, loaded through
                    // Glide so it gets the same crop and rounding as thumbnails.
                    int resid = FileUtil.getFileLogo(item);
                    Glide.with(mContext)
                            .load(Integer.valueOf(resid))
                            .skipMemoryCache(false)
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                            .into(holder.mFileIcon);
                }
            } else {
                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    if (GlideUtil.haveCache(mContext, item.getName() + "-" + item.getSize(), false)) {
                        String strCache = "file://" + GlideUtil.getCache(mContext, item.getName() + "-" + item.getSize(), false);
                        // RESULT keeps only the cropped and rounded output on disk, not the source
                        // image.
                        Glide.with(mContext)
                                .load(strCache)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .crossFade()
                                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(holder.mFileIcon);
                    } else {
                        Glide.with(mContext)
                                .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)//图片缓存的策略
                                .skipMemoryCache(false)
                                .crossFade()
                                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(holder.mFileIcon);
                    }
                } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                    // Music covers use ALL, which keeps both source and result, and show
                    // icon_music while loading and on failure.
                    Glide.with(mContext).load(FileOperationHelper.getInstance().getThumbFullPath(item))
                            .error(R.drawable.icon_music)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.icon_music)
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                            .skipMemoryCache(false)
                            .crossFade()
                            .into(holder.mFileIcon);
                } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    // Same cache lookup as for pictures, with icon_video as the failure image.
                    if (GlideUtil.haveCache(mContext, item.getName() + "-" + item.getSize(), false)) {
                        String strcache = "file://" + GlideUtil.getCache(mContext, item.getName() + "-" + item.getSize(), false);
                        Glide.with(mContext)
                                .load(strcache)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .crossFade()
                                .error(R.drawable.icon_video)
                                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(holder.mFileIcon);
                    } else {
                        Glide.with(mContext)
                                .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .crossFade()
                                .error(R.drawable.icon_video)
                                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(holder.mFileIcon);
                    }

                } else {
                    // Remote non-media entries make no thumbnail request and show the type logo,
                    // as local ones do.
                    int resid = FileUtil.getFileLogo(item);
                    Glide.with(mContext).load(Integer.valueOf(resid))
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                            .into(holder.mFileIcon);
                }
            }
                // The playing marker needs mode 1, a playing player, and a current path equal to
                // this item's full path; the null check keeps equals from being called on a null
                // path.
                boolean isPlaying = AodPlayer.getInstance().getIsPlaying();
                String curPlay = AodPlayer.getInstance().getCurPlayPath();
                if (mState == 1 && isPlaying && curPlay != null && curPlay.equals(FileOperationHelper.getInstance().getFullPath(item))) {
                    holder.mPlaying.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space in the row.
                    holder.mPlaying.setVisibility(View.INVISIBLE);
                }
                if (mState == 3) {
                    holder.mSelectedButton.setVisibility(View.VISIBLE);
                    holder.mSelectedButton.setSelected(item.selected);
                    // In selection mode the arrow is hidden even for folders, overriding the
                    // earlier size and arrow choice.
                    holder.mGoImage.setVisibility(View.GONE);
                } else {
                    holder.mSelectedButton.setVisibility(View.INVISIBLE);
                    // Outside mode 3, folders get their arrow back, and files keep the GONE set
                    // earlier.
                    if (item.isDir()) {
                        holder.mGoImage.setVisibility(View.VISIBLE);
                    }

                }
        }
    }

    //viewholder

    public static class FileHolder extends RecyclerView.ViewHolder {

        /**
         * Fields stay package-private so the binding class in this package can assign and clear
         * them.
         */
        @BindView(R.id.iv_playing)
        ImageView mPlaying;
        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.iv_video)
        ImageView mVideoIcon;
        @BindView(R.id.iv_public)
        ImageView mPublicIcon;
        @BindView(R.id.tv_file_name)
        TextView mFileName;
        @BindView(R.id.tv_file_size)
        TextView mFileSize;
        @BindView(R.id.tv_file_date)
        TextView mFileDate;
        @BindView(R.id.cb_file)
        ImageView mSelectedButton;
        @BindView(R.id.img_arrow)
        ImageView mGoImage;

        public FileHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
    /**
     * Holder for public-folder rows; its four fields are bound but never read anywhere in this
     * adapter.
     */
    public static class PublicHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_item)
        RelativeLayout layout_item;

        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.tv_file_name)
        TextView mFileName;
        @BindView(R.id.tx_myspace)
        TextView tx_myspace;

        public PublicHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

}
