/*
 * Shows DMFile entries in a RecyclerView as three row kinds: a public-folder row (type 1), a USB
 * disk row (type 2, bucket id 65533) and a plain file or folder row (TAG_VIEW). getItemViewType
 * picks the kind, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it from the shared data list. File rows load a thumbnail through Glide, from the local
 * path or from a cache or thumbnail path for remote items. They also show play and selection marks
 * based on AodPlayer and mState. USB rows query an active task count on an IO thread and apply it
 * on the main thread.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Items live in the inherited data list. Click and long-click events go to the inherited
 * item-click listener when one is set.
 */
public class AllFileAdapter extends RecyclerAdapter<DMFile, RecyclerView.ViewHolder> {

    /**
     * View type of ordinary file and folder rows; also the type value passed to every click
     * callback.
     */
    public static final int TAG_VIEW = 0;
    // 1: normal list, 3: selection mode
    private int mState = 1;
    /**
     * Used for inflating layouts, string lookups and Glide requests on every bind.
     */
    private Context mContext;

    public AllFileAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only rows bound afterwards see the new state, so the caller must refresh the list for
     * visible rows to change.
     */
    public void setState(int state) {
        mState = state;
    }

    /**
     * The public-folder name test runs first, so an item with that name is type 1 even if its
     * bucket id is 65533. The name is compared with a localized string resource, so the result
     * follows the current locale.
     */
    @Override
    public int getItemViewType(int position) {

        // 65533 marks a USB disk root entry
        return (data.get(position).getName().equals(mContext.getString(R.string.DM_All_Folder_Public))) ? 1 : (data.get(position).mBucketId == 65533L) ? 2 : TAG_VIEW;
    }

    /**
     * Each of the three types from getItemViewType gets its own layout; the holders bind their
     * fields in their constructors.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TAG_VIEW) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false);
            viewHolder = new FileHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_public_hide, parent, false);
            viewHolder = new PublicHolder(v);

        } else if (viewType == 2) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_usb, parent, false);
            viewHolder = new USBHolder(v);
        }
        return viewHolder;
    }


    /**
     * Dispatches on the same name and bucket tests as getItemViewType, not on the holder class;
     * public-folder rows get only the click listeners.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final DMFile item = data.get(position);
        // The callbacks receive the position and item captured at bind time, and always TAG_VIEW,
        // whatever the row kind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, item, TAG_VIEW, holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener took the event, so without one the long press
                // is not consumed.
                boolean longClick = false;
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, item, TAG_VIEW, holder);
                    longClick = true;
                }
                return longClick;
            }

        });

        // This is the same condition that made getItemViewType return TAG_VIEW, which is why the
        // cast to FileHolder holds.
        if (!data.get(position).getName().equals(mContext.getString(R.string.DM_All_Folder_Public)) && data.get(position).mBucketId != 65533L) {
            FileHolder fileHolder = (FileHolder) holder;
            final String mFileName = item.getName();

            fileHolder.mFileName.setText(mFileName);
            fileHolder.mFileDate.setText(item.getLastModified("yyyy-MM-dd HH:mm"));
            // Files show their size and hide the arrow, while folders show the arrow instead. Both
            // branches set both views because holders are reused.
            if (!item.isDir()) {
                fileHolder.mGoImage.setVisibility(View.GONE);
                fileHolder.mFileSize.setVisibility(View.VISIBLE);
                String mFileSize = FileInfoUtils.getLegibilityFileSize(item.mSize);
                fileHolder.mFileSize.setText(mFileSize);
            } else {
                fileHolder.mGoImage.setVisibility(View.VISIBLE);
                fileHolder.mFileSize.setVisibility(View.GONE);
            }

            if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                fileHolder.mVideoIcon.setVisibility(View.VISIBLE);
            } else
                fileHolder.mVideoIcon.setVisibility(View.GONE);

            // A badge marks items whose bucket id equals the app's public uid.
            if (item.mBucketId == App.getInstance().getPublicUid()) {
                fileHolder.mPublicIcon.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mPublicIcon.setVisibility(View.GONE);
            }
            // Local items load from their own path; other locations go through a cached copy or
            // the thumbnail path from FileOperationHelper.
            if (item.mLocation == DMFile.LOCATION_LOCAL) {

                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    // Pictures load from the file, center-cropped and then rounded, with an icon
                    // on failure and a placeholder while loading.
                    Glide.with(mContext).load(new File(item.mPath)).skipMemoryCache(false).crossFade().error(R.drawable.icon_pic).
                            transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(App.getContext())})
                            .placeholder(R.drawable.ready_to_loading_image).into(fileHolder.mFileIcon);
                } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY)
                    Glide.with(mContext).load(Uri.fromFile(new File(item.mPath))).skipMemoryCache(false).crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(App.getContext())}).into(fileHolder.mFileIcon);
                else {

                    // Other local files show a drawable resource that FileUtil picks for the item.
                    int logoId = FileUtil.getFileLogo(item);
                    Glide.with(mContext).load(Integer.valueOf(logoId)).skipMemoryCache(false).crossFade().transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)}).into(fileHolder.mFileIcon);
                }

            } else {

                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    if (GlideUtil.haveCache(mContext, item.getName() + '-' + item.getSize(), false)) {
                        String path = "file://" + GlideUtil.getCache(mContext, item.getName() + '-' + item.getSize(), false);
                        Glide.with(mContext).load(path).
                                diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false).crossFade()
                                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(fileHolder.mFileIcon);
                    } else {
                        // Without a cached copy, Glide fetches the thumbnail path and keeps only
                        // the transformed result on disk.
                        Glide.with(mContext).load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).crossFade()
                                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(fileHolder.mFileIcon);
                    }
                } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY)
                    Glide.with(mContext).load(FileOperationHelper.getInstance().getThumbFullPath(item)).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).crossFade().
                            error(R.drawable.icon_music).transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                            .placeholder(R.drawable.icon_music)
                            .into(fileHolder.mFileIcon);
                else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    // Music, above, caches both source and result and uses the music icon as both
                    // placeholder and error image. Videos follow the picture order, cache first
                    // and then thumbnail, with a video icon on failure.
                    if (GlideUtil.haveCache(mContext, item.getName() + '-' + item.getSize(), false)) {
                        String path = "file://" + GlideUtil.getCache(mContext, item.getName() + '-' + item.getSize(), false);
                        Glide.with(mContext).load(path).
                                diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).crossFade().error(R.drawable.icon_video).transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(fileHolder.mFileIcon);
                    } else {
                        Glide.with(mContext).load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).crossFade().
                                error(R.drawable.icon_video).transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)})
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(fileHolder.mFileIcon);
                    }
                } else {
                    int logoId = FileUtil.getFileLogo(item);
                    Glide.with(mContext).load(Integer.valueOf(logoId)).crossFade().transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext)}).into(fileHolder.mFileIcon);
                }
            }

            // The play mark appears only in normal mode, only while the player is playing, and
            // only when its current path equals this item's full path. Otherwise it is INVISIBLE,
            // so the row keeps its layout.
            boolean isPlaying = AodPlayer.getInstance().getIsPlaying();
            String curPlayPath = AodPlayer.getInstance().getCurPlayPath();

            if (mState == 1
                    && isPlaying && null != curPlayPath && curPlayPath.equals(FileOperationHelper.getInstance().getFullPath(item))) {
                fileHolder.mPlaying.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mPlaying.setVisibility(View.INVISIBLE);
            }
            // Selection mode shows the check image with the item's selected flag and hides the
            // arrow, overriding the folder arrow set earlier.
            if (mState == 3) {
                fileHolder.mSelectedButton.setVisibility(View.VISIBLE);
                fileHolder.mSelectedButton.setSelected(item.selected);
                fileHolder.mGoImage.setVisibility(View.GONE);
            } else {
                fileHolder.mSelectedButton.setVisibility(View.INVISIBLE);
                // Restores the arrow for folders outside selection mode; files keep it hidden from
                // the branch above.
                if (item.isDir())
                    fileHolder.mGoImage.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof USBHolder) {//USB硬盘

            // USB rows show the name and the total capacity, formatted through a string resource.
            final USBHolder usbHolder = (USBHolder) holder;
            final String name = item.getName();
            usbHolder.mFileName.setText(name);
            String capacity_S = FileInfoUtils.getLegibilityFileSize(item.mSize);
            String sizeM = String.format(context.getString(R.string.DM_Admin_HDD_Capacity_All), capacity_S);
            usbHolder.mFileSize.setText(sizeM);
            // The item is tagged on the progress bar so the async result can tell whether this
            // holder still shows it.
            usbHolder.isUSBing.setTag(item);
            // The native call takes the item path with a leading slash; for example, path usb1
            // becomes /usb1.
            final String usbPath = "/" + item.getPath();

            // The task count is read on an IO thread and applied on the main thread; a thrown
            // error goes to onError.
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    try {
                        int flag = DMNativeAPIs.getInstance().nativeGetUsbTaskIngNum(usbPath);
                        subscriber.onNext(flag);
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            // If the holder was rebound to another item in the meantime, the
                            // result is dropped.
                            if (usbHolder.isUSBing.getTag() != item)
                                return;
                            // A count of zero hides the busy indicator; any other value shows it.
                            if (integer == 0)
                                usbHolder.isUSBing.setVisibility(View.GONE);
                            else
                                usbHolder.isUSBing.setVisibility(View.VISIBLE);
                        }
                    }, new Action1<Throwable>() {
                        // Errors are ignored, leaving the indicator as it was.
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
            // The spacing label and divider show only on the last row of a run of USB rows, when
            // another kind follows. For example, with USB rows at 0 and 1 and a folder at 2, row 1
            // shows them and row 0 does not. A USB row at the end of the list does not show them
            // either.
            if (position < data.size() - 1 && data.get(position + 1).mBucketId != 65533L) {
                usbHolder.tx_space.setVisibility(View.VISIBLE);
                usbHolder.divider.setVisibility(View.VISIBLE);
            } else {
                usbHolder.tx_space.setVisibility(View.GONE);
                usbHolder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for USB disk rows; KnifeKit.bind fills its fields in the constructor, before
     * onBindViewHolder reads them.
     */
    public static class USBHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.img_usbing)
        ProgressBar isUSBing;
        @BindView(R.id.tv_file_name)
        TextView mFileName;
        @BindView(R.id.tv_file_size)
        TextView mFileSize;
        @BindView(R.id.tx_space)
        TextView tx_space;
        @BindView(R.id.divider)
        ImageView divider;

        public USBHolder(View view) {
            super(view);
            KnifeKit.bind(this, view);
        }
    }


    /**
     * Holder for ordinary file and folder rows, with marks for playing, video, public and
     * selection.
     */
    public static class FileHolder extends RecyclerView.ViewHolder {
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

        public FileHolder(View view) {
            super(view);
            KnifeKit.bind(this, view);
        }
    }

    /**
     * Holder for the public-folder row; onBindViewHolder sets none of its fields.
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

        public PublicHolder(View view) {
            super(view);
            KnifeKit.bind(this, view);
        }
    }
}
