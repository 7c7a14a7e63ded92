/*
 * Lists geotagged photos grouped by location in a four-column grid, where each group's title row
 * spans the full width. Callers fill the static dataList before launch. initData flattens those
 * clusters into one picture list for the viewer, wires up the adapter and span rules, and
 * subscribes to picture-delete events from the bus. Each delete event edits dataList in place and
 * passes it back to the adapter. onDestroy ends that subscription.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ImageLocInfoAdapter;
import com.zenribex.nas.event.PicDeleteEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ImageLocationInfoListActivity extends BaseSupportActivity {

    /**
     * Static list shared with whoever opens this screen; each cluster is one location group. The
     * adapter reads it and the delete handler removes from it in place.
     */
    public static List<Cluster<ClusterItem>> dataList = new ArrayList<>();
    @BindView(R.id.xrecycle_pic_location_list)
    XRecyclerView xRecyclerView;
    @BindView(R.id.tvImageName)
    TextView tvTitle;

    private GridLayoutManager glm;

    private ImageLocInfoAdapter imageLocInfoAdapter;
    /**
     * Every picture from every cluster, in cluster order, so an index here is the picture's place
     * in the full viewer sequence.
     */
    private List<DMFile> imageLocInfoList;
    private Subscription picDeleteSubscription;


    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, true);
        tvTitle.setText(getText(R.string.DM_Nav_Photos_Location));
        imageLocInfoList = new ArrayList<>();
        // Flattening example: clusters of 3 and 2 items give 5 entries, and the second cluster's
        // first item lands at index 3. The cast requires every ClusterItem to be a DMFile, or a
        // ClassCastException is thrown.
        for (int i = 0; i < dataList.size(); i++) {
            for (ClusterItem item : dataList.get(i).getItems()) {
                imageLocInfoList.add((DMFile) item);
            }
        }

        // Four spans per row; setLayoutManager installs a lookup that asks the adapter which
        // positions are group titles.
        glm = new GridLayoutManager(this, 4);
        xRecyclerView.setLayoutManager(glm);
        imageLocInfoAdapter = new ImageLocInfoAdapter(this);
        imageLocInfoAdapter.setData(dataList);
        setLayoutManager();

        imageLocInfoAdapter.setLocClickListener(new ImageLocInfoAdapter.LocClickListener() {
            @Override
            public void click(View v, ClusterItem itemFile, int pos) {
                // Static helper state is set before openPicture: the rect is cleared and this
                // recycler view is registered.
                FileOperationHelper.imageDataRect = null;
                FileOperationHelper.recyclerView = xRecyclerView;
                // indexOf matches by equals and yields -1 if the item is not in the flattened
                // list.
                int index = imageLocInfoList.indexOf(itemFile);
                FileOperationHelper.getInstance().openPicture(ImageLocationInfoListActivity.this, imageLocInfoList, index);
            }
        });
        xRecyclerView.setAdapter(imageLocInfoAdapter);

        // Events are delivered on the main thread, so the adapter can be touched directly; the
        // subscription is kept for onDestroy.
        picDeleteSubscription = BusProvider.getBus().toObservable(PicDeleteEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PicDeleteEvent>() {
            @Override
            public void call(PicDeleteEvent picDeleteEvent) {
                int pos = picDeleteEvent.getPicPos();
                // The adapter turns the deleted picture's position into a cluster index; a
                // negative result means no group, and the event is ignored.
                int group = imageLocInfoAdapter.getGroupInData(pos);
                if (group >= 0){
                    try {
                        // For cluster 0 a single-item cluster is dropped without checking that it
                        // holds the deleted file; other clusters require contains to match first.
                        if (group == 0) {
                            if (dataList.get(0).getItems().size() == 1){
                                dataList.remove(0);
                            }else {
                                dataList.get(0).getItems().remove(picDeleteEvent.getDmFile());
                            }
                        }else if (dataList.get(group).getItems().size() == 1 && dataList.get(group).getItems().contains(picDeleteEvent.getDmFile())) {
                            dataList.remove(group);
                        }else {
                            dataList.get(group).getItems().remove(picDeleteEvent.getDmFile());
                        }
                        // The same list object is handed back so the adapter rebuilds its rows
                        // from the edited clusters.
                        imageLocInfoAdapter.setData(dataList);
                    }catch (Exception e){

                    }

                }
            }
        });
    }

    private void setLayoutManager() {
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A group title takes the whole row and a picture takes one cell, so a group of 6
                // pictures fills a title row, then rows of 4 and 2.
                return imageLocInfoAdapter.isGroupTitlePos(position) ? 4 : 1;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops bus deliveries into this activity once it is being destroyed.
        if (picDeleteSubscription != null) {
            picDeleteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @OnClick(R.id.ivBack)
    void onClickBack() {
        finish();
    }

    /**
     * No presenter is used for this screen.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_loaction_info_list;
    }

}
