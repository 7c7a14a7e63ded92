/*
 * Renders a user-management list made of per-user header rows and child action rows, using
 * ExpandableRecyclerAdapter with CommentItem entries. Header rows come from ManagementViewHolder,
 * which fills in name, nickname, quota, used space and avatar from the item's DMUserSpaceInfo. It
 * finds the avatar by matching the user id against App.getInstance().getUsers(). Child rows come
 * from ManagementChildViewHolder, which reads the entry just above it and passes delete and
 * capacity clicks to the UsesrClickListener registered through setUsesrClickListener.
 * onCreateViewHolder and onBindViewHolder split on the same view type, so each row is cast to the
 * holder class that was created for it.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.util.FileInfoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;
import java.util.List;

public class UserExpandAdapter extends ExpandableRecyclerAdapter<UserExpandAdapter.CommentItem> {
    /**
     * View type of the child action rows. CommentItem's no-argument constructor uses it, and any
     * type other than TYPE_HEADER gets the child holder.
     */
    public static final int TYPE_PERSON = 1001 ;
    /**
     * Handed to the superclass of every ManagementViewHolder, together with the item_arrow image.
     */
    private XRecyclerView recyclerView;

    /**
     * Stays null until setUsesrClickListener is called; while it is null, clicks on child rows do
     * nothing.
     */
    public UsesrClickListener usesrClickListener ;
    public UserExpandAdapter(Context context,XRecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView ;

    }

    /**
     * Header types inflate item_management and receive the item_arrow image plus recyclerView;
     * every other type, including TYPE_PERSON, inflates item_child_management.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        switch (viewType) {

            case TYPE_HEADER:
                viewHolder = new ManagementViewHolder(inflate(R.layout.item_management, parent), recyclerView);
                break;
            default:
                viewHolder = new ManagementChildViewHolder(inflate(R.layout.item_child_management, parent));
                break;
        }
        return viewHolder;
    }

    /**
     * Switches on the same view type as onCreateViewHolder, so each cast matches the holder
     * created for that type; each holder then reads visibleItems itself.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {

            case TYPE_HEADER:
                ((ManagementViewHolder) holder).bind(position);
                break;
            default:
                ((ManagementChildViewHolder) holder).bind(position);
                break;
        }
    }


    /**
     * 获取用户昵称和头像
     */
    public DMUserInfo getUserNicknameAndAvatar(int userId) {
        // Scans the app's user list in order and returns the first entry whose id equals userId,
        // or null when the list is null, empty or has no match. For example, with ids 3, 7 and 9,
        // userId 7 returns the second entry.
        List<DMUserInfo> infoList = App.getInstance().getUsers();
        if (infoList != null && infoList.size() > 0) {
            Iterator iter = infoList.iterator();
            while (iter.hasNext()) {
                DMUserInfo info = (DMUserInfo) iter.next();
                if (info.getUserId() == userId) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Header row that shows one user's name, nickname, quota, used space and avatar.
     */
    public class ManagementViewHolder extends HeaderViewHolder {
        TextView tvName;
        TextView tvNameDetail;
        TextView tvCapacity;
        TextView tvAvailableCapacity;
        CircleImageView imgAvatar;
        public ManagementViewHolder(View view, XRecyclerView recyclerView) {
            super(view, (ImageView) view.findViewById(R.id.item_arrow), recyclerView);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvNameDetail = (TextView) view.findViewById(R.id.tv_name_detail);
            tvCapacity = (TextView) view.findViewById(R.id.tv_capacity_detail);
            tvAvailableCapacity = (TextView) view.findViewById(R.id.tv_available_capacity_detail);
            imgAvatar = (CircleImageView) view.findViewById(R.id.avata_icon);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Header items carry the DMUserSpaceInfo, so the row reads the item at its own
            // position directly.
            final CommentItem singleItem = visibleItems.get(position);
            // User type 1 shows a fixed string resource instead of a phone number.
            if (singleItem.userSpaceInfo.getUserType() == 1) {
                tvName.setText(R.string.DM_Admin_User_Historical);
            } else {
                String userName = singleItem.userSpaceInfo.getPhoneNumber();
                // With no phone number the name view is hidden and the nickname's top margin drops
                // to 0. Otherwise the name is shown and the nickname gets a top margin of 10, in
                // pixels, as MarginLayoutParams uses.
                if (TextUtils.isEmpty(userName)) {
                    tvName.setText("");
                    setMargins(tvNameDetail, 0, 0,0, 0);
                    tvName.setVisibility(View.GONE);
                } else {
                    tvName.setText(userName);
                    setMargins(tvNameDetail, 0, 10, 0, 0);
                    tvName.setVisibility(View.VISIBLE);
                }
            }

            tvNameDetail.setText(singleItem.userSpaceInfo.getNickName());
            // Quota text: a spaceLimitSet of 0 shows the no-limit string whatever limitSpace
            // holds. When a limit is set, a limitSpace of -1 also shows no limit, and any other
            // value is formatted as a size. For example, limitSet 1 with limitSpace -1 shows no
            // limit, and limitSet 0 with limitSpace 1024 shows no limit as well.
            long limitSpaceValue = singleItem.userSpaceInfo.getLimitSpace();
            int limitSet = singleItem.userSpaceInfo.getSpaceLimitSet();
            if(limitSet == 0){
                tvCapacity.setText(R.string.DM_Admin_User_Manage_Not_Limit);
            }else {
                if (limitSpaceValue == -1) {
                    tvCapacity.setText(R.string.DM_Admin_User_Manage_Not_Limit);
                } else {
                    tvCapacity.setText(FileInfoUtils.getLegibilityFileSize(limitSpaceValue));
                }
            }

           // This view shows the used-space value, formatted the same way as the quota.
           tvAvailableCapacity.setText(FileInfoUtils.getLegibilityFileSize(singleItem.userSpaceInfo.getUsedSpace()));

            // The avatar comes from the app-wide user list, not from DMUserSpaceInfo. A user with
            // no match or an empty icon URL gets the img_user drawable.
            DMUserInfo dmUserInfo = getUserNicknameAndAvatar(singleItem.userSpaceInfo.getUserId());
            if (dmUserInfo != null && !TextUtils.isEmpty(dmUserInfo.getIconUrl())) {
                // Remote avatars show img_user while loading and on failure, and
                // DiskCacheStrategy.SOURCE keeps the downloaded original in Glide's disk cache.
                Glide.with(mContext).load(dmUserInfo.getIconUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().error(R.drawable.img_user).placeholder(R.drawable.img_user).into(imgAvatar);
            } else {
                // Loading the default drawable through Glide as well replaces any pending request
                // on this recycled ImageView.
                Glide.with(mContext).load(R.drawable.img_user).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().error(R.drawable.img_user).into(imgAvatar);
            }

        }
    }

    /**
     * Child row with delete and capacity buttons for the user in the header row above it.
     */
    public class ManagementChildViewHolder extends ViewHolder {
        LinearLayout deleteLayout;
        LinearLayout  capactityLayout;

        public ManagementChildViewHolder(View view) {
            super(view);
            deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
            capactityLayout = (LinearLayout) view.findViewById(R.id.capactity_layout);
        }

        public void bind(final int position) {
            // Child items are created without DMUserSpaceInfo, so the row uses the entry at
            // position - 1, which must be the header this child follows.
            final CommentItem singleItem = visibleItems.get(position - 1);
            // Listeners are set again on every bind, so a recycled row acts on the user it now
            // shows; each listener captures the singleItem from this bind.
            capactityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the user id, limitSpace as stored (including -1) and the used space to
                    // the listener.
                    long limitSpace = singleItem.userSpaceInfo.getLimitSpace();
                    if(usesrClickListener != null){
                        if(limitSpace == -1){
                            usesrClickListener.capacitySet(singleItem.userSpaceInfo.getUserId(), limitSpace,singleItem.userSpaceInfo.getUsedSpace());
                        }else {
                            usesrClickListener.capacitySet(singleItem.userSpaceInfo.getUserId(), limitSpace,singleItem.userSpaceInfo.getUsedSpace());
                        }
                    }

                }
            });

            // Passes only the user id; this adapter does not remove the row itself.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(usesrClickListener != null){
                        usesrClickListener.deleteUser(singleItem.userSpaceInfo.getUserId());
                    }
                }
            });

        }
    }



    /**
     * Receives child-row clicks. capacitySet gets the raw limitSpace, in which -1 is the value the
     * header shows as no limit.
     */
    public interface UsesrClickListener{
        void deleteUser(int userId);

        void capacitySet(int userId, long limitSpace, long userSpace);

    }


    public void setUsesrClickListener(UsesrClickListener usesrClickListener) {
        this.usesrClickListener = usesrClickListener;
    }

    /**
     * 设置Margin大小
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params are not MarginLayoutParams are left unchanged. requestLayout
        // makes the new margins take effect on the next layout pass.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * List entry for this adapter. The userSpaceInfo constructor makes a TYPE_HEADER item; the
     * no-argument constructor makes a TYPE_PERSON item whose userSpaceInfo stays null.
     */
    public static class CommentItem extends ListItem {
        public DMUserSpaceInfo userSpaceInfo;
        public CommentItem(DMUserSpaceInfo userSpaceInfo) {
            super(TYPE_HEADER);
            this.userSpaceInfo = userSpaceInfo ;
        }
        public CommentItem() {
            super(TYPE_PERSON);
        }
    }
}
