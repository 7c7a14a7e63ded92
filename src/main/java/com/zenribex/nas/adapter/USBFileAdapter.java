/*
 * Shows a list of DMFile entries in a RecyclerView using three row kinds, PublicHolder, USBHolder
 * and FileHolder rows, chosen per position by getItemViewType and then inflated and filled in
 * onCreateViewHolder and onBindViewHolder. File rows get a thumbnail chosen by location and
 * category, and picture covers and video frames are fetched off the main thread and drawn back on
 * it. Extracted video frames are kept in videoFrame by path, so a later bind shows the stored
 * bytes instead of extracting again. cancelGetVideoFrame stops pending extractions and blocks new
 * ones until setData supplies a new list.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.kit.KnifeKit;

import wseemann.media.FFmpegMediaMetadataRetriever;
import wseemann.media.ImageInputStream;

public class USBFileAdapter extends RecyclerAdapter<DMFile, RecyclerView.ViewHolder> {
    /**
     * View type for ordinary file rows; 1 and 2 are used for PublicHolder and USBHolder rows.
     */
    public static final int TAG_VIEW = 0;

    /**
     * Display mode read while binding file rows: 1 lets the now-playing mark show, and 3 shows the
     * selection mark in place of the folder arrow.
     */
    private int mState = 1;

    private Context mContext;
    /**
     * Set true by cancelGetVideoFrame and read between the slow steps of getVideoInPutream; each
     * extraction resets it to false when it starts, so a later extraction lifts an earlier cancel.
     */
    public boolean isCancelled = false;

    /**
     * Extracted video frame bytes keyed by DMFile path; a remote video row whose path is present
     * is drawn from here without a new extraction.
     */
    public Map<String, byte[]> videoFrame = new HashMap<>();

    /**
     * Cover bytes received for remote pictures, keyed by path; an empty array is stored when no
     * cover came back.
     */
    Map<String, byte[]> photoFrame = new HashMap<>();

    /**
     * When false, binding a remote video with no stored frame shows only the placeholder and
     * starts no extraction; cancelGetVideoFrame clears it and setData sets it again.
     */
    public boolean newPath = true;
    /**
     * Subscriptions of video-frame extractions, kept so cancelGetVideoFrame can dispose them;
     * picture-cover fetches are not added here.
     */
    List<Disposable> disposables = new ArrayList<>();

    public USBFileAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Stores the mode only; rows already on screen keep their look until they are bound again.
     */
    public void setState(int state) {
        mState = state;
    }


    /**
     * Returns 1 for an entry whose name equals the public-folder string, and 2 for an entry with
     * mBucketId 65533 whose path splits into exactly three parts; otherwise it returns TAG_VIEW,
     * and the name test is checked first. For example, "/a/b".split("/") gives "", "a", "b",
     * length 3, so it is a type 2 row, while "/a/b/c" gives length 4 and stays a file row.
     */
    @Override
    public int getItemViewType(int position) {

        return data.get(position).getName().equals(mContext.getString(R.string.DM_All_Folder_Public)) ? 1 :
                data.get(position).mBucketId == 65533 && data.get(position).mPath.split("/").length == 3 ? 2 : TAG_VIEW;
    }

    /**
     * Maps each view type to its layout and holder; a type with no branch leaves holder null, so
     * any new type returned by getItemViewType needs a branch here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TAG_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false);
            holder = new FileHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_public_hide, parent, false);
            holder = new PublicHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_usb, parent, false);
            holder = new USBHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The listeners capture this position and item at bind time, and both report TAG_VIEW as
        // the type whatever the row kind.
        final DMFile item = data.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getRecItemClick()) {
                    getRecItemClick().onItemClick(position, item, TAG_VIEW, holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean consumed = false;
                // The long click counts as handled only when a listener is registered.
                if (null != getRecItemClick()) {
                    getRecItemClick().onItemLongClick(position, item, TAG_VIEW, holder);
                    consumed = true;
                }
                return consumed;
            }
        });
        // This test follows getItemViewType. Public rows get nothing bound beyond the listeners.
        if (getItemViewType(position) != TAG_VIEW) {
            if(getItemViewType(position) == 2){
                USBHolder usbHolder = (USBHolder) holder;
                String fileName = item.getName();
                usbHolder.itemView.setBackground(context.getResources().getDrawable(R.drawable.file_item_selector));
                usbHolder.mFileName.setText(fileName);
                // mSize is shown as the total and mLastModify as the available amount, each made
                // readable by getLegibilityFileSize and placed into its capacity string.
                String totalSize = FileInfoUtils.getLegibilityFileSize(item.mSize);
                String tatalStr = String.format(context.getString(R.string.DM_Admin_HDD_Capacity_All), totalSize);
                usbHolder.mFileSize.setText(tatalStr);
                String availableSize = FileInfoUtils.getLegibilityFileSize(item.mLastModify);
                String availableStr = String.format(context.getString(R.string.DM_Admin_HDD_Capacity_Available), availableSize);
                usbHolder.mFileSizeAvailable.setText(availableStr);
                usbHolder.isUSBing.setVisibility(View.GONE);
            }
        } else {
            // Ordinary file rows: text fields first, then the icon chosen by location and
            // category, then the playing and selection marks.
            final FileHolder fileHolder = (FileHolder) holder;
            String fileName = item.getName();
            fileHolder.mFileName.setText(fileName);
            fileHolder.mFileDate.setText(item.getLastModified("yyyy-MM-dd HH:mm"));
            // Files show their size and hide the arrow, and folders do the reverse; the arrow is
            // set again at the end according to mState.
            if (!item.isDir()) {
                fileHolder.mGoImage.setVisibility(View.GONE);
                fileHolder.mFileSize.setVisibility(View.VISIBLE);
                String str = FileInfoUtils.getLegibilityFileSize(item.mSize);
                fileHolder.mFileSize.setText(str);
            } else {
                fileHolder.mGoImage.setVisibility(View.VISIBLE);
                fileHolder.mFileSize.setVisibility(View.GONE);
            }

            if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                fileHolder.mVideoIcon.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mVideoIcon.setVisibility(View.GONE);
            }

            // Entries whose bucket id equals the app's public uid get the public badge.
            if (item.mBucketId == App.getInstance().getPublicUid()) {
                fileHolder.mPublicIcon.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mPublicIcon.setVisibility(View.GONE);
            }

            // Local entries load straight from the file path, or from a drawable picked by
            // FileUtil.getFileLogo for categories other than picture and video, so no background
            // work is started.
            if (item.mLocation == DMFile.LOCATION_LOCAL) {
                if(item.mType == DMFileCategoryType.E_PICTURE_CATEGORY){
                    Glide.with(mContext).load(new File(item.mPath)).skipMemoryCache(false)
                            .crossFade().error(R.drawable.icon_pic).transform(new CenterCrop(mContext), new GlideRoundTransform(App.getContext()))
                            .placeholder(R.drawable.ready_to_loading_image).into(fileHolder.mFileIcon);
                }else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    Glide.with(mContext).load(Uri.fromFile(new File(item.mPath))).skipMemoryCache(false)
                            .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(App.getContext()))
                            .into(fileHolder.mFileIcon);
                } else {
                    int fileLogo = FileUtil.getFileLogo(item);
                    Glide.with(mContext).load(fileLogo).skipMemoryCache(false)
                            .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                            .into(fileHolder.mFileIcon);
                }
            } else {
                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    // The icon view is tagged with the entry's path so the async callback can tell
                    // whether this recycled view still shows the same entry before drawing into
                    // it.
                    fileHolder.mFileIcon.setTag(R.id.iv_icon, data.get(position).getPath());
                    // A placeholder is drawn at once so a recycled view does not keep the previous
                    // row's image while the cover loads.
                    Glide.with(mContext).load(R.drawable.ready_to_loading_image).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                            .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                            .into(fileHolder.mFileIcon);
                    // Fetches the cover on an io thread and delivers it on the main thread; its
                    // Disposable is not kept, so cancelGetVideoFrame does not stop it.
                    Observable.create(new ObservableOnSubscribe<byte[]>() {
                        @Override
                        public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                            byte[] nativeGetImageCover = DMNativeAPIs.getInstance().nativeGetImageCover(item.getPath(), (int) item.mBucketId);
                            // RxJava 2 rejects null in onNext, so a missing cover is sent as an
                            // empty array, which the callback treats as no cover.
                            emitter.onNext(nativeGetImageCover != null ? nativeGetImageCover : new byte[0]);
                            emitter.onComplete();
                        }

                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<byte[]>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onNext(@NonNull byte[] frame) {
                                    photoFrame.put(item.getPath(), frame);
                                    String tag = (String) fileHolder.mFileIcon.getTag(R.id.iv_icon);
                                    // If the view was rebound to another path in the meantime, the
                                    // bytes are still stored but nothing is drawn.
                                    if (tag.equals(item.getPath())) {
                                        if (frame != null && frame.length > 0) {
                                            Glide.with(mContext)
                                                    .load(frame)
                                                    .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                                    .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                                    .placeholder(R.drawable.ready_to_loading_image)
                                                    .into(fileHolder.mFileIcon);
                                        } else {
                                            // With no cover bytes, a cached image keyed by name,
                                            // "-" and size is tried first (name a.jpg with size
                                            // 2048 gives "a.jpg-2048"), and the thumbnail path
                                            // from FileOperationHelper is the last fallback.
                                            if (GlideUtil.haveCache(mContext, item.getName() + "-" + item.getSize(),false)) {
                                                String path = "file://" + GlideUtil.getCache(mContext, item.getName()+ "-" + item.getSize(),false);
                                                Glide.with(mContext)
                                                        .load(path)
                                                        .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                                        .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                                        .placeholder(R.drawable.ready_to_loading_image)
                                                        .into(fileHolder.mFileIcon);
                                            } else {
                                                Glide.with(mContext)
                                                        .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                                        .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                                        .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                                        .placeholder(R.drawable.ready_to_loading_image)
                                                        .into(fileHolder.mFileIcon);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {

                                }

                                @Override
                                public void onComplete() {


                                }
                            });
                } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                    // Remote music uses the thumbnail path, with icon_music as both placeholder
                    // and error image.
                    Glide.with(mContext).load(FileOperationHelper.getInstance().getThumbFullPath(item))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                            .crossFade().error(R.drawable.icon_music).transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                            .placeholder(R.drawable.icon_music).into(fileHolder.mFileIcon);

                }
                else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {

                    // Same path tag as for pictures, checked before a fetched frame is drawn.
                    fileHolder.mFileIcon.setTag(R.id.iv_icon, item.getPath());
                    // A stored frame is drawn directly; if Glide cannot decode it, icon_video is
                    // shown.
                    if (videoFrame.containsKey(item.getPath())) {
                        byte[] bytes = videoFrame.get(item.getPath());
                        Glide
                                .with(mContext)
                                .load(bytes)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                .crossFade()
                                .error(R.drawable.icon_video)
                                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                .into(fileHolder.mFileIcon);

                    } else {
                        Glide.with(mContext).load(R.drawable.ready_to_loading_image).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                .crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                .into(fileHolder.mFileIcon);
                        // Extraction starts only while newPath is true; otherwise the placeholder
                        // stays until getVideoFrame or a later bind supplies a frame.
                        if (newPath) {
                            Observable.create(new ObservableOnSubscribe<byte[]>() {
                                @Override
                                public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                                    // Reads the whole frame stream into memory in 1 KB chunks; if
                                    // getVideoInPutream returns null or reading fails, nothing is
                                    // emitted and the observer only sees completion.
                                    byte[] byteData = new byte[1024];
                                    byte[] b = null;
                                    isCancelled = false;
                                    InputStream inStream = getVideoInPutream(FileOperationHelper.getInstance().getFullPath(item));
                                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                    if (inStream != null) {
                                        try {
                                            int len;
                                            while ((len = inStream.read(byteData)) != -1) {
                                                outStream.write(byteData, 0, len);
                                            }
                                            b = outStream.toByteArray();
                                            outStream.close();
                                            inStream.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (b != null) {
                                        e.onNext(b);
                                    }
                                    e.onComplete();
                                }

                            })
                                    .subscribeOn(Schedulers.single())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<byte[]>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(@NonNull byte[] frame) {
                                            // The frame is stored before the checks, so even when
                                            // this row has moved on, a later bind of the same path
                                            // finds it in videoFrame.
                                            videoFrame.put(item.getPath(), frame);
                                            // Draws only if the position still exists, still holds
                                            // the same path and the view's tag still matches; the
                                            // tag check covers a holder that has since been reused
                                            // for another position.
                                            if (position < data.size() && item.getPath().equals(data.get(position).getPath())) {
                                                String tag = (String) fileHolder.mFileIcon.getTag(R.id.iv_icon);
                                                if (tag.equals(item.getPath())) {
                                                    if (frame != null) {
                                                        Glide.with(mContext)
                                                                .load(frame)
                                                                .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                                                .crossFade()
                                                                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                                                .placeholder(R.drawable.ready_to_loading_image)
                                                                .into(fileHolder.mFileIcon);
                                                    } else {
                                                        Glide.with(mContext)
                                                                .load(R.drawable.icon_video)
                                                                .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                                                                .crossFade()
                                                                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                                                                .into(fileHolder.mFileIcon);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {


                                        }
                                    });
                        }
                    }
                } else {
                    // Other remote categories get the static logo from FileUtil.getFileLogo.
                    int fileLogo = FileUtil.getFileLogo(item);
                    Glide.with(mContext).load(fileLogo).crossFade().transform(new CenterCrop(mContext), new GlideRoundTransform(mContext))
                            .into(fileHolder.mFileIcon);
                }
            }

            // The playing mark shows only in mode 1, while the player is playing and its current
            // path equals this entry's full path; INVISIBLE keeps the mark's space in the layout.
            boolean isPlaying = AodPlayer.getInstance().getIsPlaying();
            String curPlayPath = AodPlayer.getInstance().getCurPlayPath();
            if (mState == 1 && isPlaying && curPlayPath != null && curPlayPath.equals(FileOperationHelper.getInstance().getFullPath(item))) {
                fileHolder.mPlaying.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mPlaying.setVisibility(View.INVISIBLE);
            }
            // Mode 3 shows the selection mark from item.selected and hides the arrow even for
            // folders; other modes restore the arrow only for folders, since files already hid it
            // above.
            if (mState == 3) {
                fileHolder.mSelectedButton.setVisibility(View.VISIBLE);
                fileHolder.mSelectedButton.setSelected(item.selected);
                fileHolder.mGoImage.setVisibility(View.GONE);
            } else {
                fileHolder.mSelectedButton.setVisibility(View.INVISIBLE);
                if (item.isDir()) {
                    fileHolder.mGoImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Re-enables frame extraction for the new list after a cancelGetVideoFrame; videoFrame is not
     * cleared, so frames for paths seen before are reused.
     */
    @Override
    public void setData(List<DMFile> data) {
        super.setData(data);
        newPath = true;
    }


    /**
     * Extracts one frame for the given entry the same way the bind path does, stores it in
     * videoFrame and asks the adapter to rebind position, where the stored bytes are then drawn.
     * Unlike the bind path, it ignores newPath and does not check whether position still holds
     * that entry.
     */
    public void getVideoFrame(final DMFile path, final int position) {
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                byte[] byteData = new byte[1024];
                byte[] b = null;
                isCancelled = false;

                InputStream inStream = getVideoInPutream(FileOperationHelper.getInstance().getFullPath(path));
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                if (inStream != null) {
                    try {
                        int len = 0;
                        while ((len = inStream.read(byteData)) != -1) {
                            outStream.write(byteData, 0, len);
                        }
                        b = outStream.toByteArray();
                        outStream.close();
                        inStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (b != null) {
                    e.onNext(b);
                }
                e.onComplete();
            }

        })
                .subscribeOn(Schedulers.single())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull byte[] frame) {

                        videoFrame.put(path.getPath(), frame);
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {


                    }
                });
    }


    /**
     * Disposes every tracked extraction by gathering them into a CompositeDisposable. It then sets
     * isCancelled so an extraction already inside getVideoInPutream returns null at its next
     * check, and clears newPath so binds start no new extractions until setData.
     */
    public void cancelGetVideoFrame() {
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        for (Disposable disposable : disposables) {
            compositeDisposable.add(disposable);
        }
        compositeDisposable.dispose();

        isCancelled = true;
        newPath = false;
        // Clearing the list drops the disposed subscriptions so they are not disposed again or
        // held in memory.
        disposables.clear();

    }

    /**
     * Returns a stream with an image for the video at imageUri, or null when cancelled or when
     * nothing could be obtained. It tries an embedded picture first, then a frame at mid-duration,
     * then one at time zero, and re-encodes a PNG frame when the video carries a rotation. The
     * finally block releases the retriever whichever way the method exits.
     */
    private InputStream getVideoInPutream(String imageUri) {
        if (isCancelled) {
            return null;
        }
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = null;
        ImageInputStream imageInputStream = null;
        try {
            mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
            if (isCancelled) {
                return null;
            }

            mediaMetadataRetriever.setDataSource(imageUri);
            if (isCancelled) {
                return null;
            }
            // An embedded picture reported with ret true is returned as is, and no frame is
            // decoded.
            imageInputStream = mediaMetadataRetriever.getFirstPictureAndCopyToStream();
            if (imageInputStream != null && imageInputStream.ret) {
                return imageInputStream.inputStream;
            }

            long targetTime = -1;
            // duration is read as milliseconds; a missing or non-numeric value makes parseInt
            // throw, and targetTime stays -1, which selects the default below.
            String duration = mediaMetadataRetriever.extractMetadata("duration");
            try {
                targetTime = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
            }

            // Integer division comes first: a duration of 90001 gives 45000, then 45,000,000
            // microseconds. Without a usable duration the frame is taken at 4,000,000
            // microseconds, four seconds in.
            if (targetTime > 0) {
                // middle of the video, in microseconds
                targetTime = targetTime / 2 * 1000;
            } else {
                targetTime = 4000000;
            }
            System.out.println("test frameTime" + targetTime);
            if (isCancelled) {
                return null;
            }
            // If no frame comes back for the target time, a second attempt is made at time zero
            // with a different option value.
            imageInputStream = mediaMetadataRetriever.getFrameAtTime(targetTime, 3);
            if (imageInputStream == null) {
                if (isCancelled) {
                    return null;
                }
                imageInputStream = mediaMetadataRetriever.getFrameAtTime(0, 1);
            }
            if (imageInputStream != null && imageInputStream.ret && imageInputStream.inputStream != null) {
                if (isCancelled) {
                    return null;
                }
                // A missing rotate value also ends in NumberFormatException, which leaves rotate
                // at 0 so no re-encoding happens.
                String videoRotation = mediaMetadataRetriever.extractMetadata("rotate");
                int rotate = 0;
                try {
                    rotate = Integer.parseInt(videoRotation);
                } catch (NumberFormatException e) {
                }

                if (isCancelled) {
                    return null;
                }
                byte[] tmpByte = new byte[4];
                // Reads the first four bytes, then resets so the returned stream still starts at
                // the image header.
                imageInputStream.inputStream.read(tmpByte);
                imageInputStream.inputStream.reset();
                if (tmpByte != null) {
                    int intData = convertByteToInt(tmpByte);
                    // -1991225785 is the PNG signature 0x89504E47
                    if (rotate != 0 && intData == -1991225785) {
                        // Reads the remaining bytes, sized by available(), rotates them, and swaps
                        // in a stream over the JPEG result.
                        byte mByte[] = new byte[imageInputStream.inputStream.available()];
                        imageInputStream.inputStream.read(mByte);
                        if (isCancelled) {
                            return null;
                        }
                        mByte = rotate(mByte, rotate);
                        imageInputStream.inputStream = new ByteArrayInputStream(mByte);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Throwable t) {
                    // release failures are ignored
                }
            }
        }
        // Also reached after a caught exception, so a stream obtained before a later step failed
        // is still returned if ret is set.
        return imageInputStream != null && imageInputStream.ret && imageInputStream.inputStream != null ? imageInputStream.inputStream : null;
    }

    /**
     * Packs bytes big-endian into an int by shifting left 8 and OR-ing in each byte. With 89 50 4E
     * 47 the first byte sign-extends to FFFFFF89, but the three later shifts push those extra bits
     * out, giving 89504E47. Only the last four bytes of a longer array survive.
     */
    public int convertByteToInt(byte[] b) {
        int iOctet = 0;
        for (int i = 0; i < b.length; i++) {
            iOctet = (iOctet << 8) | b[i];
        }
        return iOctet;
    }


    /**
     * Decodes the image, rotates it by the given degrees with a Matrix and re-encodes it as JPEG
     * at quality 50, whatever the input format. A 90-degree turn of a 1920x1080 frame gives
     * 1080x1920. Bytes that don't decode make decodeByteArray return null and getWidth throw,
     * which getVideoInPutream catches.
     */
    public byte[] rotate(byte[] inputArray, int rotate) {
        long time = System.currentTimeMillis();

        System.out.println();
        if (inputArray == null) {
            throw new NullPointerException();
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(inputArray, 0, inputArray.length);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        // Both bitmaps are recycled once compressed, since only the encoded bytes are returned.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (rotateBitmap != null) {
            rotateBitmap.recycle();
        }
        return byteArrayOutputStream.toByteArray();

    }

    public static class FileHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.iv_playing)
        ImageView mPlaying;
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
        @BindView(R.id.iv_video)
        ImageView mVideoIcon;
        @BindView(R.id.iv_public)
        ImageView mPublicIcon;

        public FileHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);

        }
    }

    /**
     * Holder for rows named like the public folder; onBindViewHolder sets only listeners on its
     * row, so these fields are filled but never written to.
     */
    public static class PublicHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.tv_file_name)
        TextView mFileName;
        @BindView(R.id.tx_myspace)
        TextView tx_myspace;
        @BindView(R.id.layout_item)
        RelativeLayout layout_item;


        public PublicHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }


    /**
     * Holder for type 2 rows; isUSBing is the ProgressBar that each bind hides.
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
        @BindView(R.id.tv_file_available)
        TextView mFileSizeAvailable;

        public USBHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

}
