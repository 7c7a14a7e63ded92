/*
 * Shows photos grouped by map cluster as a sectioned grid. setData copies each cluster's items
 * into mGroups and records each cluster's title row in mTitlePos. The view type, the item count,
 * the title text and the photo lookups all read these two lists, so both must be rebuilt together.
 * Rows and photos are matched by counting title rows: listPos2DataPos subtracts the titles before
 * a row, and dataPos2ListPos adds the titles up to the photo's cluster. A tap on a photo passes
 * the listener the item and its data position.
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

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.imagemap.model.LocalPicture;
import com.zenribex.nas.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * Photos grouped by map cluster for a grid: each cluster is a title row (date of its first photo
 * and photo count) followed by one cell per photo. "Data positions" count photos only, across all
 * clusters in order; "list positions" count rows, titles included.
 */
public class ImageLocInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_PICTURE = 1;

    private Context mContext;
    private List<List<ClusterItem>> mGroups = new ArrayList<>();
    /**
     * List position of each cluster's title row.
     */
    private List<Integer> mTitlePos = new ArrayList<>();
    private LocClickListener mListener;

    public interface LocClickListener {
        void click(View v, ClusterItem itemFile, int pos);
    }

    public ImageLocInfoAdapter(Context context) {
        mContext = context;
    }

    public void setLocClickListener(LocClickListener listener) {
        mListener = listener;
    }

    /**
     * Takes a snapshot of each cluster's photos and redraws the grid.
     */
    public void setData(List<Cluster<ClusterItem>> clusters) {
        // Both lists are replaced rather than appended to, so no title positions from the previous
        // data survive.
        mGroups = new ArrayList<>();
        mTitlePos = new ArrayList<>();
        int pos = 0;
        for (Cluster<ClusterItem> cluster : clusters) {
            List<ClusterItem> items = new ArrayList<>(cluster.getItems());
            mGroups.add(items);
            mTitlePos.add(pos);
            // Each cluster takes its title row plus one row per photo; clusters of 3 and 2 photos
            // give title positions 0 and 4.
            pos += 1 + items.size();
        }
        notifyDataSetChanged();
    }

    public boolean isGroupTitlePos(int listPos) {
        return mTitlePos.contains(listPos);
    }

    /**
     * The cluster holding the photo at dataPos, or -1 when there is no such photo.
     */
    public int getGroupInData(int dataPos) {
        if (dataPos < 0) {
            return -1;
        }
        // Running total of photos through cluster i. With clusters of 3 and 2, dataPos 3 fails 3 <
        // 3 at the first cluster and passes 3 < 5 at the second, so the result is 1.
        int count = 0;
        for (int i = 0; i < mGroups.size(); i++) {
            count += mGroups.get(i).size();
            if (dataPos < count) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row of the photo at dataPos: its data position plus the title rows up to its cluster.
     */
    public int dataPos2ListPos(int dataPos) {
        // With clusters of 3 and 2, dataPos 3 gives 3 + 1 + 1 = 5, the row just after the second
        // title at 4; an invalid dataPos adds 0.
        return dataPos + getGroupInData(dataPos) + 1;
    }

    private int listPos2DataPos(int listPos) {
        // Counts only titles strictly before listPos; row 5 has titles 0 and 4 before it, so it
        // maps to photo 5 - 2 = 3.
        int titles = 0;
        for (int titlePos : mTitlePos) {
            if (titlePos < listPos) {
                titles++;
            }
        }
        return listPos - titles;
    }

    private ClusterItem getItemAtData(int dataPos) {
        // Steps through the clusters, subtracting each size: dataPos 3 becomes 0 after a cluster
        // of 3 and picks the first photo of the next cluster. Returns null past the last photo.
        for (List<ClusterItem> group : mGroups) {
            if (dataPos < group.size()) {
                return group.get(dataPos);
            }
            dataPos -= group.size();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (List<ClusterItem> group : mGroups) {
            // Counts a title row for every cluster, even an empty one, matching the positions set
            // in setData; clusters of 3 and 2 give 7 rows.
            count += 1 + group.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupTitlePos(position) ? ITEM_TITLE : ITEM_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == ITEM_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_image_loc_title, parent, false));
        }
        View view = inflater.inflate(R.layout.item_image_loc, parent, false);
        // Square cells, four to a row as the grid is laid out.
        int width = parent.getWidth() > 0 ? parent.getWidth() : mContext.getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 1080 pixels makes each cell 270 pixels high.
        view.getLayoutParams().height = width / 4;
        return new PictureHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            // Titles are added in cluster order, so a title's index in mTitlePos is its cluster's
            // index in mGroups.
            List<ClusterItem> group = mGroups.get(mTitlePos.indexOf(position));
            String count = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Photo), "" + group.size());
            // The date comes from the cluster's first photo, which must be a DMFile, and is
            // followed by two spaces before the count; an empty cluster shows only the count.
            String date = group.isEmpty() ? "" : ((DMFile) group.get(0)).getLastModified("yyyy-MM-dd") + "  ";
            ((TitleHolder) holder).tv_title.setText(date + count);
            return;
        }
        // The data position is worked out at bind time and captured by the click handler below.
        final int dataPos = listPos2DataPos(position);
        final ClusterItem item = getItemAtData(dataPos);
        final PictureHolder pictureHolder = (PictureHolder) holder;
        // The item must be a LocalPicture. Its thumbnail is center-cropped with no transition, the
        // placeholder drawable shows while it loads and photo_fail shows if it fails.
        Glide.with(mContext)
                .load(((LocalPicture) item).getThumbPath())
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.ready_to_loading_image)
                .error(R.drawable.photo_fail)
                .into(pictureHolder.iv_pic);
        // A new handler is set on every bind so that a recycled cell reports its current photo;
        // mListener is read at click time, so it may be set after binding.
        pictureHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.click(v, item, dataPos);
                }
            }
        });
    }

    /**
     * Title row holder; tv_title is assigned by its ViewBinding from R.id.tv_loc_title.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_loc_title)
        TextView tv_title;

        public TitleHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    /**
     * Photo cell holder; iv_pic is assigned by its ViewBinding from R.id.iv_pic.
     */
    public static class PictureHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_pic)
        ImageView iv_pic;

        public PictureHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
