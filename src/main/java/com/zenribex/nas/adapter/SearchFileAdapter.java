/*
 * Shows search results as a RecyclerView list of DMFileWithTag items and colours the search text
 * inside each name and tag. An entry whose name equals the localized public-folder string gets the
 * plain PublicHolder row; every other entry gets a full FileHolder row. onBindViewHolder fills a
 * FileHolder from the item, picking the thumbnail source by local or remote location and by
 * category. It marks the row as playing when the audio player's current path matches the item. The
 * setters for search text, mode and detail listener only store values, so callers must refresh the
 * list before they take effect.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zenribex.dmcsdk.model.DMFileWithTag;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.GlideRoundTransform;
import com.zenribex.nas.util.FileUtil;

import java.io.File;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.kit.KnifeKit;
import me.yokeyword.fragmentation.log.XLog;

public class SearchFileAdapter extends RecyclerAdapter<DMFileWithTag, RecyclerView.ViewHolder> {
    /**
     * View type for ordinary file rows; the public-folder row uses the literal 1. TAG_VIEW is also
     * passed as the view type to the click callbacks for both kinds of row.
     */
    public static final int TAG_VIEW = 0;


    /**
     * Substring to highlight; null turns highlighting off. Matching is case-sensitive, and only
     * the first occurrence is coloured.
     */
    private String mSearchString;
    private Context mContext;
    /**
     * A value other than 1 or 3 behaves like normal mode for the selection image, but it hides the
     * playing marker, which needs exactly 1.
     */
    private int mState = 1; //1：正常模式，3：编辑模式
    /**
     * Called when a folder row's arrow is tapped; while it is null the tap does nothing.
     */
    private OnDetailListener listener;


    public void setSearchString(String search) {
        mSearchString = search;
    }

    public SearchFileAdapter(Context context) {
        super(context);
        mContext = context;

    }

    public void setOnDetailListener(OnDetailListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        mState = state;
    }

    public interface OnDetailListener {
        void onDetail(DMFile file);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item whose name equals the localized public-folder string gets type 1, whatever else
        // it is. With that string resolved to some name X, an item named X gives 1 and every other
        // name gives 0.
        return data.get(position).getName().equals(mContext.getString(R.string
                .DM_All_Folder_Public)) ? 1 : TAG_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TAG_VIEW) {
            View fileRootView = LayoutInflater.from(context).inflate(R.layout.item_search_file,
                    parent, false);
            holder = new FileHolder(fileRootView);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_public_hide,
                    parent, false);

            holder = new PublicHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        XLog.p("onBindViewHolder:" + position);

        final DMFileWithTag item = data.get(position);
        // position and item are captured when the row is bound, so the callbacks report them as
        // they were at that bind.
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
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, item, TAG_VIEW, holder);
                    // Returning true consumes the long press so no ordinary click follows. With no
                    // callback set, false lets the press end as a click.
                    return true;
                }
                return false;
            }
        });

        // This reads the mName field while getItemViewType calls getName(), and the two must agree
        // or the FileHolder cast fails on a PublicHolder. Public-folder rows get only the click
        // listeners; their views keep whatever the inflated layout holds.
        if (!item.mName.equals(mContext.getString(R.string.DM_All_Folder_Public))) {
            FileHolder fileHolder = ((FileHolder) holder);
            String name = item.getName();

            XLog.p("fileadapter:" + name);
            // The arrow is the only path to the detail callback. It is shown for folders and
            // hidden for files and in edit mode; see below.
            fileHolder.mGoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDetail(item);
                    }
                }
            });

            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            if (mSearchString != null) {
                // For example, the name "report_2.txt" with search "port" gives fStart 2 and fEnd
                // 6, so characters 2 to 5 are coloured.
                int fStart = name.indexOf(mSearchString);
                if (fStart != -1) {
                    int fEnd = fStart + mSearchString.length();
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3B97F5")), fStart,
                            fEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            fileHolder.mFileName.setText(builder);

            fileHolder.mFileDate.setText(item.getLastModified("yyyy-MM-dd HH:mm"));

            if (!item.isDir()) {
                fileHolder.mFileSize.setVisibility(View.VISIBLE);

                // mSize is passed with the argument 2 to Kits.File.convertFileSize to get the size
                // text shown for files.
                String fileSizeStr = Kits.File.convertFileSize(item.mSize, 2);
                fileHolder.mFileSize.setText(fileSizeStr);
                // Files never show the arrow. The edit-mode block below can only hide it again or,
                // for folders, show it.
                fileHolder.mGoImage.setVisibility(View.GONE);
            } else {
                fileHolder.mFileSize.setVisibility(View.GONE);
                fileHolder.mGoImage.setVisibility(View.VISIBLE);
            }

            // Local items load from their device path. Any other location goes through the
            // thumbnail path built by FileOperationHelper.
            if (item.mLocation == DMFile.LOCATION_LOCAL) {
                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    // Pictures load from the path as a file URI, with a placeholder while
                    // decoding. Videos use a Uri from Uri.fromFile, and other types show the
                    // drawable chosen by FileUtil.getFileLogo.
                    Glide.with(context)
                            .load("file://" + item.mPath)
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(fileHolder.mFileIcon);
                } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    Glide.with(context)
                            .load(Uri.fromFile(new File(item.mPath)))
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .into(fileHolder.mFileIcon);
                } else {
                    int iconId = FileUtil.getFileLogo(item);
                    Glide.with(context)
                            .load(iconId)
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .into(fileHolder.mFileIcon);
                }
            } else {
                if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    // DiskCacheStrategy.SOURCE caches the fetched original rather than the
                    // transformed result. Music and video fall back to their category icons on
                    // error, while pictures only have the loading placeholder.
                    Glide.with(context)
                            .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(fileHolder.mFileIcon);
                } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                    Glide.with(context)
                            .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .error(R.drawable.icon_music)
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(fileHolder.mFileIcon);
                } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    Glide.with(context)
                            .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .error(R.drawable.icon_video)
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .placeholder(R.drawable.ready_to_loading_image)
                            .into(fileHolder.mFileIcon);
                } else {
                    int iconId = FileUtil.getFileLogo(item);
                    Glide.with(context)
                            .load(iconId)
                            .fitCenter()
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context)})
                            .into(fileHolder.mFileIcon);
                }
            }

            // The playing marker is worked out on each bind from the player singleton, so it
            // changes only when the row is bound again. The player's current path is compared with
            // getThumbFullPath(item), the same value used as the remote thumbnail source.
            boolean isPlaying = AodPlayer.getInstance().getIsPlaying();
            String playPath = AodPlayer.getInstance().getCurPlayPath();
            // The marker needs mode 1, an active player and a matching path. INVISIBLE rather than
            // GONE keeps its space reserved, so the row does not shift when playback starts or
            // stops.
            if (mState == 1 && isPlaying && playPath != null && playPath.equals
                    (FileOperationHelper.getInstance().getThumbFullPath(item))) {
                fileHolder.mPlaying.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mPlaying.setVisibility(View.INVISIBLE);
            }


            // 显示tag
            if (item.getShowTag() != null) {
                XLog.p("adapter tag:" + item.getShowTag());
                // The tag gets the same first-match colouring as the name. A null tag hides the
                // tag view entirely.
                String tag = item.getShowTag();
                SpannableStringBuilder builder2 = new SpannableStringBuilder(tag);
                if (mSearchString != null) {
                    int fStart = tag.indexOf(mSearchString);
                    if (fStart != -1) {
                        int fEnd = fStart + mSearchString.length();
                        builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#3B97F5")),
                                fStart, fEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                fileHolder.mFileTag.setText(builder2);
                fileHolder.mFileTag.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mFileTag.setVisibility(View.GONE);
            }

            // 显示位置
            if (item.getmShowLocation() == 1) {
                fileHolder.mShowLocaton.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mShowLocaton.setVisibility(View.GONE);
            }

            // Edit mode is handled last so it overrides the arrow visibility set earlier; in mode
            // 3 the arrow is hidden for folders too.
            if (mState == 3) {
                //编辑状态
                fileHolder.mSelectedButton.setVisibility(View.VISIBLE);
                // item.selected drives the selection image's selected state, so a recycled row
                // never keeps another item's selection.
                fileHolder.mSelectedButton.setSelected(item.selected);

                fileHolder.mGoImage.setVisibility(View.GONE);
            } else {
                fileHolder.mSelectedButton.setVisibility(View.INVISIBLE);
                // This reads the isDir field where the size branch called isDir(). Files keep the
                // GONE set there.
                if (item.isDir) {
                    fileHolder.mGoImage.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    /**
     * Holds the views of one search-result row. KnifeKit.bind fills the annotated fields, which
     * stay package-visible so the binding class in this package can assign and clear them.
     */
    static public class FileHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_playing)
        ImageView mPlaying;
        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.tv_file_name)
        TextView mFileName;
        @BindView(R.id.tv_file_tag)
        TextView mFileTag;

        @BindView(R.id.tv_file_size)
        TextView mFileSize;
        @BindView(R.id.tv_file_date)
        TextView mFileDate;
        @BindView(R.id.cb_file)
        ImageView mSelectedButton;
        @BindView(R.id.img_arrow)
        ImageView mGoImage;
        @BindView(R.id.img_show_location)
        ImageView mShowLocaton;

        public FileHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    /**
     * Row for the public-folder entry. Only its icon and name are bound, and onBindViewHolder sets
     * neither of them.
     */
    static public class PublicHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView mFileIcon;
        @BindView(R.id.tv_file_name)
        TextView mFileName;

        public PublicHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
