/*
 * Lists local photo and video albums, with the name, file count and a thumbnail taken from the
 * album's first file for each row. SimpleRecAdapter inflates the layout from getLayoutId and
 * creates holders through newViewHolder, and onBindViewHolder then fills them. A mode value set
 * with setState picks the trailing widget: 3 shows a selection marker that mirrors album.selected,
 * and any other value shows an arrow.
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
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.model.PicAlbum;
import com.zenribex.nas.model.PicFile;

import java.io.File;

import me.yokeyword.fragmentation.base.SimpleRecAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class UploadAlbumAdapter extends SimpleRecAdapter<PicAlbum, UploadAlbumAdapter.ViewHolder> {
    /**
     * Tag passed with every row click.
     */
    public static final int TAG_VIEW = 0;
    private Context mContext;
    private int mState = 1;

    public UploadAlbumAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new UploadAlbumAdapter.ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_album;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PicAlbum album = data.get(position);
        holder.tv_album_name.setText(album.getName());
        // The count shown is the number of files in the album's list.
        holder.tv_album_count.setText("" + album.getList().size());
        // The listener is replaced on each bind and captures this position and album.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, album, TAG_VIEW, holder);
                }
            }
        });

        // In mode 3, the arrow is made INVISIBLE so it keeps its space. In other modes, the marker
        // is GONE and the arrow is visible.
        if (mState == 3) {
            holder.cb_album.setVisibility(View.VISIBLE);
            holder.cb_album.setSelected(album.selected);
            holder.mGoImage.setVisibility(View.INVISIBLE);
        } else {
            holder.cb_album.setVisibility(View.GONE);
            holder.mGoImage.setVisibility(View.VISIBLE);
        }
        
        // The album's first file decides the thumbnail, so the list must not be empty. Pictures
        // load from their path with centerCrop and a placeholder, videos load through a file Uri,
        // and any other type starts no load.
        if (album.getList().get(0).mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
            Glide.with(context).load(new File(album.getList().get(0).mPath))
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ready_to_loading_image)
                    .into(holder.iv_album);
        } else if (album.getList().get(0).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            Glide.with(context).load(Uri.fromFile(new File(album.getList().get(0).mPath)))
                    .crossFade()
                    .into(holder.iv_album);
        }
    }

    /**
     * Row holder filled by KnifeKit.bind at construction; its package-private fields let the
     * binding class assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_album)
        ImageView iv_album;
        @BindView(R.id.tv_album_name)
        TextView tv_album_name;
        @BindView(R.id.tv_album_date)
        TextView tv_album_date;
        @BindView(R.id.tv_album_count)
        TextView tv_album_count;
        @BindView(R.id.cb_album)
        ImageView cb_album;
        @BindView(R.id.img_arrow)
        ImageView mGoImage;

        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
