/*
 * Row state is kept in two identity-keyed sets rather than in the views, so recycled holders are
 * restored on each bind. On a click the view is toggled first, its new state updates the set, and
 * then the listener is told. The allow-modify toggle reacts only while the row is selected. Icons
 * load through Glide, with a default drawable for placeholder, error and a missing URL.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * Rows of DMUserInfo, each with a select toggle and an allow-modify toggle. Both states are kept
 * per user in the adapter and are reported through MemberClickLister.
 */
public class MemberAdapter extends RecyclerAdapter<DMUserInfo, RecyclerView.ViewHolder> {
    private int mState = 1;
    /**
     * Keyed by object identity, so a user counts as selected only while that same instance stays
     * in data; an equal but new instance after a reload starts unselected.
     */
    private final Set<DMUserInfo> mSelectedUsers =
            Collections.newSetFromMap(new IdentityHashMap<DMUserInfo, Boolean>());
    /**
     * Same identity rule, for the allow-modify state.
     */
    private final Set<DMUserInfo> mModifyUsers =
            Collections.newSetFromMap(new IdentityHashMap<DMUserInfo, Boolean>());

    public MemberAdapter(Context context) {
        super(context);
    }

    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GroupHolder groupHolder = (GroupHolder) holder;

        // Both markers are restored from the sets on every bind, because holders are reused across
        // users.
        final DMUserInfo userInfo = data.get(position);
        groupHolder.cbMem.setSelected(mSelectedUsers.contains(userInfo));
        groupHolder.tvAllowModify.setSelected(mModifyUsers.contains(userInfo));

        // pos is the position at bind time; the listeners made here report it until the next bind
        // replaces them.
        final int pos = position;


        groupHolder.cbMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is flipped first, and its new state drives both the set and the
                // callback.
                groupHolder.cbMem.setSelected(!groupHolder.cbMem.isSelected());
                if (groupHolder.cbMem.isSelected()) mSelectedUsers.add(userInfo);
                else mSelectedUsers.remove(userInfo);
                if (memberClickLister != null)
                    memberClickLister.memberClick(pos, groupHolder.cbMem.isSelected());
            }
        });
        groupHolder.tvAllowModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allow-modify toggles only while the row is selected; otherwise the tap is
                // ignored.
                if (groupHolder.cbMem.isSelected()) {
                    groupHolder.tvAllowModify.setSelected(!groupHolder.tvAllowModify.isSelected());
                    if (groupHolder.tvAllowModify.isSelected()) mModifyUsers.add(userInfo);
                    else mModifyUsers.remove(userInfo);

                    if (memberClickLister != null)
                        memberClickLister.modifyClick(pos, groupHolder.tvAllowModify.isSelected());
                }
            }
        });

        if (userInfo.getIconUrl() != null){
            Glide.with(App.getContext()).load(userInfo.getIconUrl())
                    .fitCenter().dontAnimate()
                    .placeholder(R.drawable.img_user)
                    .error(R.drawable.img_user)
                    .into(groupHolder.mFileExpect);
        } else {
            // Clearing cancels any load still pending for this recycled view, so a previous user's
            // icon cannot land after the default is set.
            Glide.clear(groupHolder.mFileExpect);
            groupHolder.mFileExpect.setImageResource(R.drawable.img_user);
        }

        groupHolder.mMemName.setText(userInfo.getNickName());

    }


    public static class GroupHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_mem_name)
        TextView mMemName;
        @BindView(R.id.cb_mem)
        ImageView cbMem;
        @BindView(R.id.tv_allowModify)
        TextView tvAllowModify;
        @BindView(R.id.img_user)
        CircleImageView mFileExpect;

        public GroupHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }


    /**
     * Both callbacks receive the row position and the toggle's new state.
     */
    public interface MemberClickLister {
        void memberClick(int position, boolean selected);

        void modifyClick(int position, boolean selected);

    }

    /**
     * May be null; clicks still update the sets without it.
     */
    private MemberClickLister memberClickLister;

    public void setMemberClickLister(MemberClickLister memberClickLister) {
        this.memberClickLister = memberClickLister;
    }
}
