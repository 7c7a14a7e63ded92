/*
 * Shows photos that carry GPS data on a Baidu map, fetching the ones near the visible area from
 * the storage service and grouping them into cluster markers. Once the map loads it animates to
 * the start position, and each finished map status change calls markerGetAndSet. That method
 * cancels the previous GPS task on a worker thread and starts a new one over a slightly enlarged
 * box. Results become LocalPicture items in mPictrues and reach the ClusterManager through
 * cluster(). The isClusting and needToCluster flags, read and written under Lock, make data that
 * arrives during a run trigger one more run from onMapClusterFinish. Tapping a cluster opens a
 * location list, and tapping a single item opens the picture.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.clusterutil.BaiduMapAlgorithmTool;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.baidu.mapapi.clusterutil.clustering.view.PersonRenderer;
import com.baidu.mapapi.clusterutil.projection.Point;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFileWithGps;
import com.zenribex.dmcsdk.model.DMGpsTask;
import com.zenribex.imagemap.model.LocalPicture;
import com.zenribex.imagemap.util.CoordinateTransformUtil;
import com.zenribex.imagemap.util.DensityUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registered as the map's load callback, so positioning and the first refresh wait for
 * onMapLoaded.
 */
public class ImageClusterActivity extends BaseSupportActivity implements BaiduMap.OnMapLoadedCallback {
    @BindView(R.id.tvImageName)
    TextView tvImageName;
    @BindView(R.id.bmapView)
    TextureMapView mMapView;
    MapStatus ms;
    /**
     * Volatile because the worker thread in markerGetAndSet reads it.
     */
    volatile BaiduMap mBaiduMap;
    private LatLng mLatLng;
    /**
     * Zoom used by location(): 16 when the intent supplies a LatLng, 5 for the fallback center.
     */
    private int zoomLevel = 16;
    private Handler mHandler;
    private DMGpsTask mGpsTask;
    /**
     * Last status reported after a map change; cluster() starts no run until it is set.
     */
    private MapStatus mMapStatus;
    private ClusterManager<LocalPicture> mClusterManager;
    /**
     * Set in onMapLoaded; onResume refetches only after that.
     */
    private boolean isMapLoaded;
    /**
     * Raised when new items arrive and lowered by cluster() or a new query; onMapClusterFinish
     * reruns clustering while it is set.
     */
    private volatile boolean needToCluster = true;
    /**
     * True from the moment cluster() starts a run until onMapClusterFinish. While it is set, new
     * data only raises needToCluster instead of starting another run.
     */
    private volatile boolean isClusting = false;
    /**
     * Items for the current query in BD-09 coordinates, cleared for each query and filled by
     * onHasNewData under Lock; both cluster() callers pass a copy, not this list.
     */
    List<LocalPicture> mPictrues = new ArrayList<>();
    /**
     * Reentrant, so onHasNewData can take it again while onGetGpsFile already holds it.
     */
    private final ReentrantLock Lock = new ReentrantLock();
    /**
     * Counts the queries started by markerGetAndSet. Written under Lock.
     */
    private int mQueryGen;
    /**
     * Pending max-zoom computation started by a cluster tap; unsubscribed in onDestroy.
     */
    private Subscription locationInfoSub;

    @Override
    public int getLayoutId() {
        return R.layout.activity_iamge_cluster;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        MobclickAgent.onEvent(this, "Browse_Map");
        StatusBarUtil.translucentBar(this, true);
        Bundle data = getIntent().getExtras();
        // Without extras, or without a LatLng extra, the map falls back to a fixed center at zoom
        // 5.
        if(data == null){
            mLatLng = new LatLng(30.6,104.4);
            zoomLevel = 5;
        }else {
            mLatLng = getIntent().getExtras().getParcelable("LatLng");
            if(mLatLng == null){
                mLatLng = new LatLng(30.6,104.4);
                zoomLevel = 5;
            }
        }
        tvImageName.setText(R.string.DM_Picture_Map);
		/*初始化地图*/
        mMapView.showZoomControls(false);
        mMapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
        mBaiduMap = mMapView.getMap();
        // Zoom is limited to levels 4 through 21.
        mBaiduMap.setMaxAndMinZoomLevel(21, 4);
        mBaiduMap.setOnMapLoadedCallback(this);

        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
		/*cluster*/
        mClusterManager = new ClusterManager<LocalPicture>(this, mBaiduMap);
        mClusterManager.setRenderer(new PersonRenderer(this, mBaiduMap, mClusterManager));
        // The cluster manager receives status changes and marker taps and forwards them to the
        // listeners set below.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<LocalPicture>() {
            @Override
            public boolean onClusterClick(Cluster<LocalPicture> cluster) {
                List<DMFile> list = new ArrayList<DMFile>();
                // The tapped cluster's items go into a fresh algorithm only to be read back from
                // getQuadItems as a ClusterItem list for the max-zoom computation.
                NonHierarchicalDistanceBasedAlgorithm<ClusterItem> basedAlgorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
                for (LocalPicture temp : cluster.getItems()){
                    list.add(temp);
                    basedAlgorithm.addItem(temp);
                }

                final List<ClusterItem> itemList = new ArrayList<>(basedAlgorithm.getQuadItems());

                locationInfoSub = Observable.create(new Observable.OnSubscribe<Set<Cluster<ClusterItem>>>() {
                    @Override
                    public void call(Subscriber<? super Set<Cluster<ClusterItem>>> subscriber) {
                        // Runs on an IO thread; the result arrives on the main thread and is
                        // stored in the static ImageLocationInfoListActivity.dataList before that
                        // activity is started.
                        final Set<Cluster<ClusterItem>> clusters = BaiduMapAlgorithmTool.getClustersOfMaxZoom(itemList);
                        subscriber.onNext(clusters);
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Set<Cluster<ClusterItem>>>() {
                            @Override
                            public void call(Set<Cluster<ClusterItem>> clusterItems) {
                                ImageLocationInfoListActivity.dataList = new ArrayList<>(clusterItems);
                                Intent intent = new Intent(ImageClusterActivity.this, ImageLocationInfoListActivity.class);
                                startActivity(intent);
                            }
                        });

                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<LocalPicture>() {
            @Override
            public boolean onClusterItemClick(LocalPicture localPicture) {
                List<DMFile> list = new ArrayList<DMFile>();
                list.add(localPicture);
                // A one-element list opened at index 0 shows just the tapped picture.
                FileOperationHelper.getInstance().openPicture(ImageClusterActivity.this, list, 0);
                return false;
            }
        });
        mClusterManager.setOnMapClusterListener(new ClusterManager.OnMapStatusChangeFinish() {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mMapStatus = mapStatus;
                // The zoom and corner coordinates of this status define the next GPS query.
                markerGetAndSet(mapStatus.zoom, mapStatus.bound.northeast, mapStatus.bound.southwest);
            }
        });
        mClusterManager.setOnMapClusterListener(new ClusterManager.OnMapClusterListenter() {
            @Override
            public void onMapClusterFinish() {
                // The work runs on a new thread so the callback does not block waiting for Lock.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Lock.lock();
                        try{
                            // The run has ended; if data arrived meanwhile, a copy of the current
                            // items is clustered again, which sets isClusting anew.
                            isClusting = false;
                            if(needToCluster){
                                List<LocalPicture> tmpList = new ArrayList<>();
                                for (LocalPicture temp : mPictrues){
                                    tmpList.add(temp);
                                }
                                cluster(tmpList);
                            }
                        }catch (Exception e){
                            return;
                        }finally {
                            Lock.unlock();
                        }
                    }
                }).start();
            }
        });
    }

    /*获取某区域的数据并显示*/
    public void markerGetAndSet(final float mapZoom, final LatLng mapNortheast, final LatLng mapSouthwest){
        try {
            Lock.lock();
            // Under Lock, the previous items are dropped and the generation is bumped so late
            // results of an older query are ignored. For example, two quick pans give generations
            // 1 and 2, and the reply tagged 1 then fails gen == mQueryGen.
            needToCluster = false;
            mPictrues.clear();
            mQueryGen++;
        }catch (Exception e){
        }finally {
            Lock.unlock();
        }
        final int gen = mQueryGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mBaiduMap != null){ //地图不为空则执行
                    if(mGpsTask != null){
                        // The prior task is cancelled first; its reference is cleared only when
                        // cancelTask returns 0.
                        int ret = App.getInstance().getDeviceUser().getStorageService().cancelTask(mGpsTask);
                        if(ret == 0){
                            mGpsTask = null;
                        }
                    }
                    //获取可视的四个角度
                    double distance = ClusterManager.MAX_DISTANCE_AT_ZOOM
                            /Math.pow(2, mapZoom)/256 * 2;
                    Point northeastPoint = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toPoint(mapNortheast);
                    Point southwestPoint = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toPoint(mapSouthwest);
                    // The northeast point moves by +distance in x and -distance in y and the
                    // southwest point the opposite way, widening the box before it is converted
                    // back to LatLng.
                    Point nePoint = new Point(northeastPoint.x + distance, northeastPoint.y - distance);
                    Point swPoint = new Point(southwestPoint.x - distance, southwestPoint.y + distance);
                    LatLng nlatlng = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toLatLng(nePoint);
                    LatLng slatlng = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toLatLng(swPoint);
                /*获取当前视野的位置四个角经纬度*/
                    LatLngBounds expandedBounds = new LatLngBounds.Builder().include(nlatlng).include(slatlng).build();
                /*视野坐标转化成经纬度*/
                    double[] nelatlng = CoordinateTransformUtil.bd09towgs84(expandedBounds.northeast.longitude, expandedBounds.northeast.latitude);
                    double[] swslatlng = CoordinateTransformUtil.bd09towgs84(expandedBounds.southwest.longitude, expandedBounds.southwest.latitude);

                    //使用sdk获取所需的数据

                    mGpsTask = new DMGpsTask(nelatlng[1], nelatlng[0], swslatlng[1], swslatlng[0], new DMGpsTask.GpsFileListener() {
                        @Override
                        public void onGetGpsFile(List<DMFileWithGps> list) {
                            // A null list is ignored, and a result whose gen no longer matches
                            // mQueryGen is dropped while the lock is held.
                            if(list != null){
                                Lock.lock();
                                try {
                                    // Results of an earlier query are dropped once a newer one has started.
                                    if(gen == mQueryGen){
                                        onHasNewData(list);
                                    }
                                } finally {
                                    Lock.unlock();
                                }
                            }
                        }
                    });
                    App.getInstance().getDeviceUser().getStorageService().getFileListByGPS(mGpsTask);
                }
            }
        }).start();
    }

    /**
     * Runs while onGetGpsFile holds Lock and takes it again. Each WGS-84 result is converted to
     * BD-09 and appended to mPictrues. A copy is clustered at once unless a run is active;
     * otherwise needToCluster makes onMapClusterFinish pick it up.
     */
    private void onHasNewData(final List<DMFileWithGps> list){
        try {
            Lock.lock();
            for (DMFileWithGps temp : list){
                double[] LatLng = CoordinateTransformUtil.wgs84tobd09(temp.mLongtitude, temp.mLatitude);
                // Entries whose converted array does not hold exactly two values are skipped.
                if(LatLng.length == 2){
                    LocalPicture localPicture = new LocalPicture(temp.mName,
                            temp.mPath, temp.mUri,
                            temp.mSize, temp.mLastModify,
                            temp.mBucketId, LatLng[0],
                            LatLng[1],
                            DensityUtil.dip2px(this, 88),
                            FileOperationHelper.getInstance().getThumbFullPath(temp).toStringUrl());
                    localPicture.mLocation = DMFile.LOCATION_UDISK;//from gps
                    localPicture.mType = com.zenribex.dmcsdk.model.DMFileCategoryType.E_PICTURE_CATEGORY;
                    mPictrues.add(localPicture);
                }
            }
            needToCluster = true;
            if(!isClusting){
                List<LocalPicture> tmpList = new ArrayList<>();
                for (LocalPicture temp : mPictrues){
                    tmpList.add(temp);
                }
                cluster(tmpList);
            }
        }catch (Exception e){
            // An exception ends this batch; items added so far stay in mPictrues, and finally
            // still releases the lock.
            return;
        }finally {
            Lock.unlock();
        }
    }

    /**
     * Clears needToCluster. An empty list leaves the manager's items untouched and starts no run,
     * so isClusting stays false. Otherwise the items are replaced and, once a map status is known,
     * clustered at that zoom and bounds.
     */
    private void cluster(final List<LocalPicture> list) {
        needToCluster = false;
        // 添加地图标记
        if(list != null && list.size() > 0){
            mClusterManager.clearItems();
            mClusterManager.addItems(list);
        }
        if(mMapStatus != null && list.size() > 0){
            // Set before clustering so that data arriving during the run waits for
            // onMapClusterFinish.
            isClusting = true;
            mClusterManager.cluster(mMapStatus.zoom, mMapStatus.bound);
        }
    }

    @OnClick(R.id.ivBack)
    void onClickBack(){
        finish();
    }

	/*
	 * 当Activity暂停时，地图的生命周期也同样需要暂停
	 */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

	/*
	 * 当Activity恢复时，地图的生命周期也同样需要恢复
	 */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        // Before the map has loaded there is nothing to refresh; the first query comes from a map
        // status change.
        if (isMapLoaded) {
            // Clearing runs before the new fetch below starts, so it cannot wipe its markers.
            Lock.lock();
            try {
                mClusterManager.clearMarkerAndItems();
            } finally {
                Lock.unlock();
            }

            if(mBaiduMap != null){
                markerGetAndSet(mBaiduMap.getMapStatus().zoom, mBaiduMap.getMapStatus().bound.northeast, mBaiduMap.getMapStatus().bound.southwest);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending GPS task is cancelled before the cluster manager and the map view are
        // released.
        if(mGpsTask != null){
            int ret = App.getInstance().getDeviceUser().getStorageService().cancelTask(mGpsTask);
            if(ret == 0){
                mGpsTask = null;
            }
        }
        mClusterManager.shutDown();
        mMapView.onDestroy();
        // Stops a pending cluster-tap computation so it cannot start the list activity after
        // destruction.
        if(locationInfoSub != null && !locationInfoSub.isUnsubscribed()){
            locationInfoSub.unsubscribe();
        }
    }

    /**
     * Animates to mLatLng at zoomLevel; it is called once the map has loaded.
     */
    public void location(){
        XLog.p("aaa: yuanlai de  " + mLatLng.latitude+","+mLatLng.longitude);
        ms = new MapStatus.Builder().target(mLatLng).zoom(zoomLevel).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
    }

    @Override
    public Object newP() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
        location();
    }
}
