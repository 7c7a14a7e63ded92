/*
 * Lists DMAlbumInfo albums in a RecyclerView using the item_album layout, with one ViewHolder per
 * row. onBindViewHolder writes the name, file count and formatted date, and passes clicks to
 * getRecItemClick. It picks a cover from the first entry of mShowFiles, either a local file or a
 * remote thumbnail, and falls back to the unknown icon when there is no file list.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMAlbumInfo;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.yokeyword.fragmentation.base.SimpleRecAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class FileAlbumAdapter extends SimpleRecAdapter<DMAlbumInfo, FileAlbumAdapter.ViewHolder> {
    /**
     * Type value passed with every click callback.
     */
    public static final int TAG_VIEW = 0;

    public FileAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_album;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // mShowFiles, when not null, must hold at least one entry, since its first element is read
        // without a size check here and below.
        final DMAlbumInfo album = data.get(position);
        // An album whose first file lies on LOCATION_UDISK and whose path is "/" or blank is
        // titled AirDisk instead of its own name.
        if (album.mShowFiles != null && album.mShowFiles.get(0).mLocation == DMFile.LOCATION_UDISK&&(album.mPath.equals("/")||album.mPath.trim().equals(""))) {
            holder.tv_album_name.setText("AirDisk");
        } else {
            holder.tv_album_name.setText(album.mName);
        }
        // String concatenation turns the count into text, so setText cannot take a number as a
        // resource id.
        holder.tv_album_count.setText("" + album.mCount);

        // mDate is read as epoch milliseconds and shown in the device's default time zone.
        SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = mDataFormater.format(new Date(album.mDate));
        holder.tv_album_date.setText(date);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, album, TAG_VIEW, holder);
                }
            }
        });
        // Albums without a file list get icon_unknown through Glide, which also replaces any
        // request left on a recycled view.
        if (album.mShowFiles == null) {
            Glide.with(App.getInstance()).load(Integer.valueOf(R.drawable.icon_unknown))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .error(R.drawable.icon_video).into(holder.iv_album);
        } else {
            // Only picture and video covers are loaded. Other types show the unknown icon.
            Glide.clear(holder.iv_album);
            // Glide.clear just above cancels any load still running for this recycled view, so a
            // previous album's cover cannot overwrite the static icon; the loads below then
            // replace it.
            holder.iv_album.setImageResource(R.drawable.icon_unknown);
            if (album.mShowFiles.get(0).mLocation == DMFile.LOCATION_LOCAL) {
                if (album.mShowFiles.get(0).mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    Glide.with(context).load(new File(album.mShowFiles.get(0).mPath))
                            .centerCrop()
                            .crossFade()
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(holder.iv_album);

                } else if (album.mShowFiles.get(0).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    // Local video covers load from a file Uri with no crop, placeholder or error
                    // image.
                    Glide.with(context).load(Uri.fromFile(new File(album.mShowFiles.get(0).mPath)))
                            .crossFade()
                            .into(holder.iv_album);
                }
            } else {
                if (album.mShowFiles.get(0).mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    // Remote covers load from the thumbnail path given by FileOperationHelper;
                    // SOURCE caches the fetched original, so a new crop needs no new download.
                    Glide.with(context).load(FileOperationHelper.getInstance().getThumbFullPath(album.mShowFiles.get(0)))
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .centerCrop()
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(holder.iv_album);

                } else if (album.mShowFiles.get(0).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {

                    // Remote videos fall back to icon_video if the thumbnail fails.
                    Glide.with(context).load(FileOperationHelper.getInstance().getThumbFullPath(album.mShowFiles.get(0)))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .error(R.drawable.icon_video)
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(holder.iv_album);

                }
            }

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are package-private so the binding class in this package can assign and clear
         * them.
         */
        @BindView(R.id.iv_album)
        ImageView iv_album;
        @BindView(R.id.tv_album_name)
        TextView tv_album_name;
        @BindView(R.id.tv_album_date)
        TextView tv_album_date;
        @BindView(R.id.tv_album_count)
        TextView tv_album_count;

        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

}
