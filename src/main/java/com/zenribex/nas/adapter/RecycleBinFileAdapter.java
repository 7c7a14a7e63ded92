/*
 * Recycle-bin list adapter: each row shows an entry's name, the time left before it expires, its
 * deletion date, a space flag, a video badge, an icon and an optional selection mark. Taps and
 * long presses are passed to the item-click listener inherited from RecyclerAdapter. For files,
 * getFileThumb looks up the uri off the main thread and loads the thumbnail back on it. The icon
 * view's tag records which entry the row currently shows, so a late result for a recycled row is
 * thrown away. setState decides whether selection marks are drawn.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.GlideRoundTransform;
import com.zenribex.nas.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecycleBinFileAdapter extends RecyclerAdapter<DMRecycleBinFile, RecyclerView.ViewHolder> {

    /**
     * Only the value 3 shows the selection marks; any other value hides them.
     */
    private int mState = 1;

    public RecycleBinFileAdapter(Context context) {
        super(context);
    }

    /**
     * Does not redraw anything itself; rows use the new value the next time they are bound.
     */
    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, so onCreateViewHolder always builds a FileHolder and
        // the cast in onBindViewHolder always succeeds.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_recyclebin_file, parent, false);
        return new FileHolder(mView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final DMRecycleBinFile info = data.get(position);
        final FileHolder fileHolder = (FileHolder) holder;

        // The listeners capture the position and entry from this bind; rebinding the row replaces
        // them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, info, 0, holder);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener is set; otherwise false lets the
                // view fall back to its default handling.
                boolean ret = false;
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, info, 0, holder);
                    ret = true;
                }
                return ret;
            }
        });

        fileHolder.mFileName.setText(info.name);

        // Remaining survival time in days; under one day it is shown in hours
        double day = info.remainSurvivalTime / 24L / 3600.0;
        System.out.println("day:" + day);
        String remain = "";
        // The count rounds up by adding one before truncating. Example: 9000 s gives 9000/24 = 375
        // (integer division), 375/3600.0 ≈ 0.104 days, which is under one, so the hours are
        // (int)(1 + 2.5) = 3. 216000 s gives 2.5 days, shown as (int)3.5 = 3 days.
        if (day < 1) {
            remain = String.format(getString(R.string.DM_Me_RecycleBin_Tips_File_Hours), (int) (1 + day * 24));
        } else {
            remain = String.format(getString(R.string.DM_Me_RecycleBin_Tips_File), (int) (1 + day));
        }

        fileHolder.mFileRemain.setText(remain);

        // deleteTime is read as milliseconds since the epoch and formatted in the device's default
        // time zone.
        SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = mDataFormater.format(new Date(info.deleteTime));
        fileHolder.mFileDate.setText(date);

        // The public space gets the public flag, the client's own space gets no flag, and any
        // other bucket gets the hidden-space flag.
        if (info.bucketId == App.getInstance().getPublicUid()) {
            fileHolder.mFileSpace.setVisibility(View.VISIBLE);
            fileHolder.mFileSpace.setImageResource(R.drawable.icon_flag_public_small);
        } else if (info.bucketId == App.getInstance().getClientUid()) {
            fileHolder.mFileSpace.setVisibility(View.GONE);
        } else {
            fileHolder.mFileSpace.setVisibility(View.VISIBLE);
            fileHolder.mFileSpace.setImageResource(R.drawable.icon_flag_hidespace_small);
        }

        if (info.type == DMFileCategoryType.E_VIDEO_CATEGORY) {
            fileHolder.mVideoIcon.setVisibility(View.VISIBLE);
        } else {
            fileHolder.mVideoIcon.setVisibility(View.GONE);
        }

        // The tag must be set before any async load starts, because getFileThumb compares against
        // it by identity when its lookup finishes.
        fileHolder.mFileicon.setTag(R.id.iv_icon, info);
        // Folders need no uri lookup, so they load the fixed folder drawable straight away.
        if (info.isFolder) {
            Glide.with(context).load(R.drawable.icon_folder)
                    .fitCenter()
                    .crossFade()
                    .transform(new CenterCrop(context), new GlideRoundTransform(context))
                    .into(fileHolder.mFileicon);
        } else {
            getFileThumb(info, fileHolder.mFileicon);
        }

        if (mState == 3) {
            fileHolder.mSelectedButton.setVisibility(View.VISIBLE);
            fileHolder.mSelectedButton.setSelected(info.selected);
        } else {
            fileHolder.mSelectedButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Looks up the file's uri on the io scheduler, then loads the thumbnail on the main thread. If
     * the uri is null, the load falls back to the placeholder or the category icon.
     */
    private void getFileThumb(final DMRecycleBinFile file, final ImageView imageView) {

        // Emits exactly one uri, which may be null. The lookup blocks, so it runs on the io
        // scheduler.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                //执行耗时操作
                String uri = App.getInstance().getDeviceUser().getStorageService().getFileUri(new DMFile(file.path, file.bucketId));
                subscriber.onNext(uri);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String uri) {

                        // If the row was rebound to another entry while the lookup ran, the tag no
                        // longer matches and nothing is loaded, so a stale thumbnail can't replace
                        // the current one.
                        if (imageView.getTag(R.id.iv_icon) == file) {
                            // A null uri leaves thumb null, and Glide then shows the placeholder
                            // or error drawable instead of requesting a URL.
                            String thumb = null != uri ? "http://" + App.getInstance().getHost() + uri + "&THUMBNAIL=small" : null;
                            System.out.println("thumb path:" + thumb);

                            // Pictures have no error drawable, so a failed picture keeps the
                            // loading placeholder. Music and video fall back to their category
                            // icons.
                            if (file.type == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                Glide.with(context).load(thumb)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .crossFade()
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                        .placeholder(R.drawable.ready_to_loading_image)
                                        .into(imageView);
                            } else if (file.type == DMFileCategoryType.E_MUSIC_CATEGORY) {
                                Glide.with(context).load(thumb)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .crossFade()
                                        .error(R.drawable.icon_music)
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                        .placeholder(R.drawable.ready_to_loading_image)
                                        .into(imageView);
                            } else if (file.type == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                Glide.with(context).load(thumb)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .crossFade()
                                        .error(R.drawable.icon_video)
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                        .placeholder(R.drawable.ready_to_loading_image)
                                        .into(imageView);
                            } else {
                                // Other types ignore the uri and show a logo picked from the file
                                // name.
                                int iconId = FileUtil.getFileLogo(file.name);
                                Glide.with(context).load(iconId)
                                        .fitCenter()
                                        .crossFade()
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                        .into(imageView);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Lookup failures are only printed. No load is started, so the icon keeps
                        // whatever image it already had.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The fields are package-private so that the binding class in the same package can assign and
     * clear them.
     */
    public static class FileHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_icon)
        ImageView mFileicon;

        @BindView(R.id.iv_video)
        ImageView mVideoIcon;

        @BindView(R.id.iv_space)
        ImageView mFileSpace;

        @BindView(R.id.tv_file_remain)
        TextView mFileRemain;

        @BindView(R.id.tv_file_name)
        TextView mFileName;

        @BindView(R.id.tv_file_date)
        TextView mFileDate;

        @BindView(R.id.cb_file)
        ImageView mSelectedButton;

        public FileHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView. onBindViewHolder uses them without null
            // checks, so this must run before the holder is bound.
            KnifeKit.bind(this, itemView);
        }
    }

}
