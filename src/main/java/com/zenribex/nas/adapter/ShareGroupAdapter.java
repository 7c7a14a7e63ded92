/*
 * Fills each row of a share-group list from a DMShareGroupInfo: the creator label and picture, the
 * group name, a new-group marker, a formatted time and up to nine member icons in a TribeAvatar
 * container. onCreateViewHolder inflates the same row layout for every position, and
 * onBindViewHolder sets every view and replaces the row's click and long-click listeners. Those
 * listeners forward to the item-click callback inherited from RecyclerAdapter, passing a tag
 * value. When the adapter was built with isAdd and the client user holds authority 3 in the group,
 * clicks pass tag 1 and the overlay view is shown; otherwise clicks pass tag 0 and the overlay is
 * hidden.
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
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareGroupUserInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.TribeAvatar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class ShareGroupAdapter extends RecyclerAdapter<DMShareGroupInfo, RecyclerView.ViewHolder> {
    private int mState = 1;

    /**
     * The client user's own entry in the group being bound. It is reset and refilled on every
     * bind, so it only holds meaning during one onBindViewHolder call.
     */
    private DMShareGroupUserInfo dmShareGroupUserInfo;
    /**
     * Fixed at construction; combined with the user's authority it chooses the click tag and the
     * overlay visibility.
     */
    private boolean isAdd;

    public ShareGroupAdapter (Context context, boolean isAdd) {
        super(context);
        this.isAdd = isAdd;
    }

    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getItemViewType(int i) {
        // Every position reports type 0, so one layout and one holder class serve all rows.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_group, viewGroup, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // position and info are captured by the listeners below, so a click reports the values
        // from the time of binding.
        final DMShareGroupInfo info = data.get(position);
        GroupHolder groupHolder = (GroupHolder)holder;

        // Returning true consumes the long press only when a callback is registered; otherwise
        // false lets the event pass on.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, info, 0, holder);
                    return true;
                }
                return false;
            }
        });

        //add user icon
        groupHolder.nine_patch_avatar.removeAllViews();

        for (int i = 0; i < groupHolder.nine_patch_avatar.getChildCount(); i++) {
            CircleImageView icon = (CircleImageView) groupHolder.nine_patch_avatar.getChildAt(i);
            groupHolder.nine_patch_avatar.removeView(icon);
        }

        // The whole member list is scanned for the client user's id. If the id appears more than
        // once, the last match wins; if it never appears, the field stays null and the tag-0
        // branch below is taken.
        List<DMShareGroupUserInfo> userInfos = info.getUserInfos();
        dmShareGroupUserInfo = null;
        for (DMShareGroupUserInfo userInfo : userInfos) {
            if (userInfo.getUserId() == App.getInstance().getClientUserId()) {
                dmShareGroupUserInfo = userInfo;
            }
        }

        // Only the first nine entries are examined. Entries without a picture URL or marked as
        // creator are skipped, so fewer than nine icons can appear. For example, with 12 members
        // and the creator at index 0, indices 0 to 8 are checked and 8 icons are added.
        for (int i = 0; i < userInfos.size() && i < 9; i++) {
            DMShareGroupUserInfo userInfo = userInfos.get(i);
            if (userInfo.getPictureUrl() != null && !userInfo.isCreator()) {
                CircleImageView userIcon = new CircleImageView(context);
                // img_user is shown while the picture loads and if loading fails.
                Glide.with(App.getContext())
                        .load(userInfo.getPictureUrl())
                        .fitCenter()
                        .dontAnimate()
                        .placeholder(R.drawable.img_user)
                        .error(R.drawable.img_user)
                        .into(userIcon);
                groupHolder.nine_patch_avatar.addView(userIcon);
            }
        }

        // All three conditions must hold for tag 1: isAdd, a matching entry for the client user,
        // and an authority of exactly 3.
        if (isAdd && dmShareGroupUserInfo != null && dmShareGroupUserInfo.getAuthority() == 3) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getRecItemClick() != null) {
                        getRecItemClick().onItemClick(position, info, 1, holder);
                    }
                }
            });
            groupHolder.obscurationView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getRecItemClick() != null) {
                        getRecItemClick().onItemClick(position, info, 0, holder);
                    }
                }
            });
            groupHolder.obscurationView.setVisibility(View.GONE);
        }

        // Status 1 shows the new marker and any other value hides it. Both branches set visibility
        // because a recycled holder keeps the previous row's state.
        if (info.getStatus() == 1) {
            groupHolder.mGroupNew.setVisibility(View.VISIBLE);
        } else {
            groupHolder.mGroupNew.setVisibility(View.GONE);
        }

        // Only a name equal to "Public", case-sensitive, gets the fixed creator label and the
        // built-in icon; any other name uses the group's nickname and picture URL. getName() must
        // not be null here.
        if (info.getName().equals("Public")) {
            String creater = String.format(context.getString(R.string.DM_shareGroup_createShare), "Public");
            groupHolder.mGroupCreater.setText(creater);
            Glide.with(App.getContext())
                    .load(R.drawable.icon_public_share_group)
                    .fitCenter()
                    .dontAnimate()
                    .into(groupHolder.mFileExpect);
        } else {
            String creater = String.format(context.getString(R.string.DM_shareGroup_createShare), info.getNickName());
            groupHolder.mGroupCreater.setText(creater);
            Glide.with(App.getContext())
                    .load(info.getPictrueUrl())
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.img_user)
                    .error(R.drawable.img_user)
                    .into(groupHolder.mFileExpect);
        }

        groupHolder.mGroupName.setText(info.getName());

        // getTime() is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
        // 1,700,000,000 becomes 1,700,000,000,000 without int overflow. The pattern is applied in
        // the device's default time zone.
        SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = mDataFormater.format(new Date(info.getTime() * 1000L));
        groupHolder.mGroupDate.setText(date);

    }

    /**
     * Row holder whose annotated fields KnifeKit.bind fills from the row view at construction. The
     * fields are package-private so the binding class in this package can assign them.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_user)
        CircleImageView mFileExpect;
        @BindView(R.id.tv_group_name)
        TextView mGroupName;
        @BindView(R.id.tv_group_creater)
        TextView mGroupCreater;
        @BindView(R.id.tv_group_date)
        TextView mGroupDate;
        @BindView(R.id.share_group_new)
        ImageView mGroupNew;
        @BindView(R.id.obscuration_view)
        View obscurationView;
        @BindView(R.id.nine_patch_avatar)
        TribeAvatar nine_patch_avatar;

        public GroupHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
