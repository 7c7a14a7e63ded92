/*
 * Shows the DMFaceGroup items from the inherited data list as grid cells. onBindViewHolder sets
 * the texts and the select box from mState, wires the cell and name taps, then calls loadCover.
 * loadCover asks the device's storage service for the cover's file address on an IO thread, and
 * Glide loads the thumbnail on the main thread. The holder's boundGroup ties each late answer to
 * the group it was asked for. setState only stores the state, so cells change only after the
 * adapter is refreshed.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;

import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Face groups as grid cells: the cover face, the name (or a prompt to add one) and the photo
 * count. In state 1 a tap on the name asks to rename the group; in state 3 a check box shows
 * whether the group is selected. A tap on the cell reports the group with tag 0.
 */
public class FaceGroupAdapter extends RecyclerAdapter<DMFaceGroup, RecyclerView.ViewHolder> {
    /**
     * This class checks only states 1 and 3. Any other value hides the select box and sends name
     * taps to the item click.
     */
    private int mState = 1;
    private OnClickModifyGroupNameLister mModifyNameListener;

    public interface OnClickModifyGroupNameLister {
        void onClick(View view, DMFaceGroup item);
    }

    public FaceGroupAdapter(Context context) {
        super(context);
    }

    public void setState(int state) {
        mState = state;
    }

    public void setOnClickModifyGroupNameLister(OnClickModifyGroupNameLister listener) {
        mModifyNameListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_face_group, parent, false);
        return new FaceHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final DMFaceGroup group = data.get(position);
        final FaceHolder faceHolder = (FaceHolder) holder;
        // Recorded before the cover loads, so that a late answer for the cell's earlier group can
        // be told apart.
        faceHolder.boundGroup = group;

        // A missing or empty name shows the add-name prompt in the primary colour instead.
        if (group.getGroupName() == null || group.getGroupName().length() < 1) {
            faceHolder.tv_name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            faceHolder.tv_name.setText(R.string.DM_People_Add_Name);
        } else {
            faceHolder.tv_name.setTextColor(Color.parseColor("#444444"));
            faceHolder.tv_name.setText(group.getGroupName());
        }
        // The count format string is filled with the total as text; for example, 12 photos give
        // the string with "12".
        faceHolder.tv_count.setText(String.format(context.getString(R.string.DM_Tips_Paging_Total_Photo), "" + group.getTotal()));

        if (mState == 3) {
            faceHolder.cb_select.setVisibility(View.VISIBLE);
            // The box shows group.selected; nothing here writes the box's state back to the group.
            faceHolder.cb_select.setChecked(group.selected);
        } else {
            faceHolder.cb_select.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, replacing those of the group the holder showed before,
        // and they capture this bind's position.
        faceHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 with a rename listener, a name tap opens rename; otherwise it acts
                // like a cell tap.
                if (mState == 1 && mModifyNameListener != null) {
                    mModifyNameListener.onClick(v, group);
                } else if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, group, 0, holder);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, group, 0, holder);
                }
            }
        });

        loadCover(faceHolder, group);
    }

    /**
     * The cover's address is asked from the device off the main thread. A holder rebound to
     * another group meanwhile ignores the late answer.
     */
    private void loadCover(final FaceHolder holder, final DMFaceGroup group) {
        // Clearing Glide's pending load and showing the placeholder first keeps a recycled cell
        // from showing the previous group's face.
        Glide.clear(holder.iv_cover);
        holder.iv_cover.setImageResource(R.drawable.img_user);
        // Without cover info the placeholder stays and no request is made.
        if (group.getCoverInfo() == null) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String uri = App.getInstance().getDeviceUser().getStorageService()
                        .getFileUri(new DMFile(group.getCoverInfo().getPath(), group.getCoverInfo().getBucketId()));
                subscriber.onNext(uri);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String uri) {
                        // A null address, or a holder now bound to another group, skips the load,
                        // so the placeholder stays.
                        if (uri != null && holder.boundGroup == group) {
                            Glide.with(context)
                                    .load("http://" + App.getInstance().getHost() + uri + "&THUMBNAIL=small")
                                    .dontAnimate()
                                    .centerCrop()
                                    .error(R.drawable.img_user)
                                    .into(holder.iv_cover);
                        }
                    }
                });
    }

    public static class FaceHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_face_cover)
        ImageView iv_cover;
        @BindView(R.id.tv_face_name)
        TextView tv_name;
        @BindView(R.id.tv_face_count)
        TextView tv_count;
        @BindView(R.id.cb_face_select)
        CheckBox cb_select;

        /**
         * The group this holder shows now; it is compared by identity when a cover answer arrives.
         */
        DMFaceGroup boundGroup;

        public FaceHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
