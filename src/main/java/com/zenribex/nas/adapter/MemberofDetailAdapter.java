/*
 * Shows a share group's members as a RecyclerView list, one row per DMShareGroupUserInfo with
 * avatar, nickname and a modify-permission label. The host sets the viewer's authority and a click
 * listener, and onBindViewHolder reads both on every bind, so a change reaches only rows bound
 * afterwards. Taps on the member icon and on the permission label go to the listener with the row
 * position. Before reporting, the label toggles its own selected state.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.model.DMShareGroupUserInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class MemberofDetailAdapter extends RecyclerAdapter<DMShareGroupUserInfo, RecyclerView.ViewHolder> {

    private int mState = 1;
    private MemberOfDetailClickLister memberClickLister;
    /**
     * Viewer's authority code; it starts at 0, which the bind code treats like any value other
     * than 1.
     */
    private int authority;


    public MemberofDetailAdapter(Context context) {
        super(context);
    }

    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so all positions share view type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_of_detail, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DMShareGroupUserInfo groupUserInfo = data.get(position);
        final GroupHolder groupHolder = (GroupHolder) holder;
        // The listener is replaced on each bind, so a recycled holder reports the position it was
        // last bound to.
        groupHolder.cbMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberClickLister != null) {
                    memberClickLister.memberClick(position);
                }
            }
        });

        final Drawable drawableLeft = context.getResources().getDrawable(R.drawable.tab_modify_selector);

        // authority 1: the current user may change member rights
        if (authority != 1) {
            // Without authority the member icon is hidden, so the listener set above cannot be
            // tapped.
            groupHolder.cbMem.setVisibility(View.GONE);
            groupHolder.tvAllowModify.setCompoundDrawablesWithIntrinsicBounds
                    (null, null, null, null);
            // Member authority 2 gets the allow text and any other value the disallow text, and
            // the label carries no drawable here.
            if(groupUserInfo.getAuthority()==2){
                groupHolder.tvAllowModify.setText("允许修改");
            }else{
                groupHolder.tvAllowModify.setText("不允许修改");
            }

        } else {
            groupHolder.tvAllowModify.setCompoundDrawablesWithIntrinsicBounds
                    (drawableLeft, null, null, null);
            groupHolder.cbMem.setVisibility(View.VISIBLE);
            // Here the label's selected state drives the tab_modify_selector drawable, selected
            // for member authority 2.
            if(groupUserInfo.getAuthority()==2){
                groupHolder.tvAllowModify.setSelected(true);
            }else{
                groupHolder.tvAllowModify.setSelected(false);
            }


        }
        groupHolder.tvAllowModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authority != 1) {
                    return;
                }
                // The label flips before the callback, so modifyClick receives the new state: an
                // unselected label reports true.
                groupHolder.tvAllowModify.setSelected(!groupHolder.tvAllowModify.isSelected());

                if (memberClickLister != null) {
                    memberClickLister.modifyClick(position,groupHolder.tvAllowModify.isSelected());
                }

            }
        });

        // A null URL cancels any pending load and shows the default avatar directly. Glide gets the application
        // context, so this load is not tied to the hosting screen's lifecycle.
        if (groupUserInfo.getPictureUrl() != null) {
            Glide.with(App.getContext())
                    .load(groupUserInfo.getPictureUrl())
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.img_user)
                    .error(R.drawable.img_user)
                    .into(groupHolder.mFileExpect);

        } else {
            Glide.clear(groupHolder.mFileExpect);
            groupHolder.mFileExpect.setImageResource(R.drawable.img_user);
        }
        groupHolder.mMemName.setText(groupUserInfo.getNickName());
    }

    public interface MemberOfDetailClickLister {
        void memberClick(int position);

        void modifyClick(int position,boolean isCanCheck);
    }

    public void setMemberClickLister(MemberOfDetailClickLister memberClickLister) {
        this.memberClickLister = memberClickLister;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }


    public static class GroupHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_user)
        CircleImageView mFileExpect;
        @BindView(R.id.tv_mem_name)
        TextView mMemName;
        @BindView(R.id.cb_mem)
        ImageView cbMem;
        @BindView(R.id.tv_allowModify)
        TextView tvAllowModify;


        public GroupHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

}
