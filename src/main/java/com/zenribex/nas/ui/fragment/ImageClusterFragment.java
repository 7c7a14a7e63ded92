/*
 * Shows pictures from the device as clustered markers on a Baidu map and refreshes them as the
 * user pans or zooms. initData sets up the map and a ClusterManager. The manager's move-finished
 * callback calls markerGetAndSet, which clears the shared picture list, cancels any earlier GPS
 * task and asks the storage service for files inside a widened viewport converted to WGS-84.
 * Replies reach onHasNewData, which converts them back to BD-09 and clusters a snapshot.
 * mPictrues, needToCluster and isClusting are shared by the main thread, worker threads and
 * library callbacks and are guarded by Lock, while a query generation number drops replies to
 * queries that have been replaced. Clicking a cluster opens a list activity, and clicking a single
 * picture opens that picture.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import butterknife.BindView;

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
import com.zenribex.nas.ui.activity.ImageLocationInfoListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description: 图片聚类
 */
public class ImageClusterFragment extends SupportFragment implements BaiduMap.OnMapLoadedCallback {

    /**
     * Injected by ImageClusterFragment_ViewBinding from R.id.bmapView and set to null again on
     * unbind.
     */
    @BindView(R.id.bmapView)
    TextureMapView mMapView;

    /**
     * Volatile because the worker threads started by markerGetAndSet read it.
     */
    volatile BaiduMap mBaiduMap;

    /**
     * Zoom used by location(); initData lowers it to 5 when no LatLng argument is present, so the
     * fallback center opens zoomed out.
     */
    private int zoomLevel = 16;

    /**
     * Pending device query; markerGetAndSet and onDestroyView cancel it, and they clear the field
     * only when cancelTask returns 0.
     */
    private DMGpsTask mGpsTask;


    private LatLng mLatLng;

    /**
     * Set by onMapLoaded; until then setUserVisibleHint changes only the visibility flag.
     */
    private boolean isMapLoaded;

    MapStatus ms;

    private ClusterManager<LocalPicture> mClusterManager;

    private Handler mHandler;
    /**
     * Last status reported when a map move finished; cluster needs its zoom and bounds, so nothing
     * is clustered before the first move completes.
     */
    private MapStatus mMapStatus;
    /**
     * Subscription for the grouping work started by a cluster click; onDestroyView unsubscribes it
     * so the list activity is not started after the view is gone.
     */
    private Subscription locationInfoSub;

    /**
     * Set by onHasNewData when pictures arrive; if a clustering pass is running at that moment,
     * the finish callback sees the flag and clusters again with the full list.
     */
    private volatile boolean needToCluster = true;
    /**
     * True while a ClusterManager pass started by cluster has not yet reported that it finished.
     */
    private volatile boolean isClusting = false;
    /**
     * When true, map moves and visibility changes never query the device.
     */
    private boolean mOffLine;

    private boolean isVisibleToUser = false;

    /**
     * Only the OFFLINE flag is stored; initData also reads a LatLng parcelable that this factory
     * does not add, so fragments built here start at the fallback center.
     */
    public static ImageClusterFragment newInstance(boolean offline) {

        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offline);
        ImageClusterFragment fragment = new ImageClusterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing LatLng argument falls back to a fixed center at zoom 5.
        mLatLng = getArguments().getParcelable("LatLng");
        mOffLine = getArguments().getBoolean("OFFLINE");
        if (mLatLng == null) {
            mLatLng = new LatLng(30.60, 104.40);
            zoomLevel = 5;
        }
        mMapView.showZoomControls(false);
        mMapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
        mBaiduMap = mMapView.getMap();
        // Zoom is limited to levels 4 through 21.
        mBaiduMap.setMaxAndMinZoomLevel(21, 4);
        mBaiduMap.setOnMapLoadedCallback(this);
        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setZoomGesturesEnabled(true);
        settings.setAllGesturesEnabled(true);
        settings.setCompassEnabled(true);
        settings.setOverlookingGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        // The ClusterManager receives map status changes and marker clicks, so it drives both
        // re-clustering after a move and the click listeners set below.
        mClusterManager = new ClusterManager(_mActivity, mBaiduMap);
        mClusterManager.setRenderer(new PersonRenderer(_mActivity, mBaiduMap, mClusterManager));
        mBaiduMap.setOnMapStatusChangeListener(this.mClusterManager);
        mBaiduMap.setOnMarkerClickListener(this.mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<LocalPicture>() {
            @Override
            public boolean onClusterClick(Cluster<LocalPicture> cluster) {
                List<DMFile> list = new ArrayList<>();
                // The cluster's items go into a fresh algorithm so they can be regrouped at the
                // maximum zoom level, regardless of the map's current zoom.
                final NonHierarchicalDistanceBasedAlgorithm<ClusterItem> basedAlgorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
                for (LocalPicture pictrue : cluster.getItems()) {
                    list.add(pictrue);
                    basedAlgorithm.addItem(pictrue);
                }
                final List itemList = new ArrayList<>(basedAlgorithm.getQuadItems());
                // The grouping runs on an io thread; the result is delivered on the main thread,
                // passed to the list activity through its static dataList field, and then the
                // activity is started.
                Observable<Set<Cluster<ClusterItem>>> observable = Observable.create(new Observable.OnSubscribe<Set<Cluster<ClusterItem>>>() {
                    @Override
                    public void call(Subscriber<? super Set<Cluster<ClusterItem>>> subscriber) {
                        Set<Cluster<ClusterItem>> itemSet = BaiduMapAlgorithmTool.getClustersOfMaxZoom(itemList);
                        subscriber.onNext(itemSet);
                        subscriber.onCompleted();
                    }
                });
                locationInfoSub = observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Set<Cluster<ClusterItem>>>() {
                            @Override
                            public void call(Set<Cluster<ClusterItem>> clusters) {
                                ImageLocationInfoListActivity.dataList = new ArrayList(clusters);
                                Intent i = new Intent(_mActivity, ImageLocationInfoListActivity.class);
                                startActivity(i);
                            }
                        });
                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<LocalPicture>() {
            @Override
            public boolean onClusterItemClick(LocalPicture pictrue) {
                // A lone picture is opened as a one-item list at index 0.
                List<DMFile> list = new ArrayList<>();
                list.add(pictrue);
                FileOperationHelper.getInstance().openPicture(_mActivity, list, 0);
                return false;
            }
        });
        mClusterManager.setOnMapClusterListener(new ClusterManager.OnMapStatusChangeFinish() {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Stored for cluster(), which needs the current zoom and bounds.
                mMapStatus = mapStatus;
                // A new device query runs only when the fragment is online and visible.
                if (!mOffLine && isVisibleToUser) {
                    Log.e("cluster", "00000000000000000");
                    markerGetAndSet(mapStatus.zoom, mapStatus.bound.northeast, mapStatus.bound.southwest);
                }
            }
        });

        mClusterManager.setOnMapClusterListener(new ClusterManager.OnMapClusterListenter() {
            @Override
            public void onMapClusterFinish() {
                // Runs on a new thread because it takes Lock, which fetch callbacks may hold while
                // they add pictures, so the thread that reported completion never waits for it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Lock.lock();
                        try {
                            // The finished pass is no longer running; if no pictures arrived
                            // meanwhile, needToCluster is still false and nothing more is done.
                            isClusting = false;
                            if (needToCluster == false) {
                                return;
                            }
                            // A copy is clustered so that later additions to mPictrues do not
                            // touch the list passed to the manager.
                            List<LocalPicture> tmpList = new ArrayList<>();
                            for (LocalPicture item : mPictrues) {
                                tmpList.add(item);
                            }
                            cluster(tmpList);

                        } catch (Exception e) {
                            isClusting = false;
                            Log.e("cluster", "re-cluster failed", e);
                        } finally {
                            Lock.unlock();
                        }

                    }
                }).start();
            }
        });
    }

    /**
     * Guards mPictrues, needToCluster and the start of clustering passes across the main thread,
     * query threads and the finish callback.
     */
    private final ReentrantLock Lock = new ReentrantLock();
    /**
     * Pictures of the current query generation; cleared at the start of each query and appended to
     * by onHasNewData.
     */
    List<LocalPicture> mPictrues = new ArrayList<>();

    /**
     * Incremented on the main thread for each viewport query; results of older queries are dropped.
     */
    private volatile int mQueryGeneration;

    /**
     * Replies are tagged with the generation taken here, so a reply from a query that cancelTask
     * failed to stop is ignored.
     */
    public void markerGetAndSet(final float mapZoom, final LatLng mapNortheast, final LatLng mapSouthwest) {
        final int generation = ++mQueryGeneration;
        try {
            Lock.lock();
            // Clearing under Lock with needToCluster false means a pass that is still running will
            // not re-cluster the old pictures when it finishes.
            needToCluster = false;
            mPictrues.clear();
        } catch (Exception e) {

        } finally {
            Lock.unlock();
        }

        // Cancelling the old task and starting the query happen on a new thread instead of the
        // caller's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mBaiduMap != null) {
                    if (mGpsTask != null) {
                        int ret = App.getInstance().getDeviceUser().getStorageService().cancelTask(mGpsTask);
                        if (ret == 0) {
                            mGpsTask = null;
                        }
                    }

                    //可视区域延生一点
                    double halfZoomSpecificSpan = ClusterManager.MAX_DISTANCE_AT_ZOOM / Math.pow(2, mapZoom) / 256 * 2;
                    // The margin halves with each zoom level, so at zoom 17 it is half of the
                    // margin at zoom 16; both corners are pushed outward by it in projection
                    // space, so pictures just off screen are fetched too.
                    Point northeastP = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toPoint(mapNortheast);
                    Point southwestP = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toPoint(mapSouthwest);

                    Point northeastP1 = new Point(northeastP.x + halfZoomSpecificSpan, northeastP.y - halfZoomSpecificSpan);
                    Point southwestP1 = new Point(southwestP.x - halfZoomSpecificSpan, southwestP.y + halfZoomSpecificSpan);

                    LatLng northeast = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toLatLng(northeastP1);
                    LatLng southwest = NonHierarchicalDistanceBasedAlgorithm.PROJECTION.toLatLng(southwestP1);

                    // The builder turns the two widened points into proper northeast and southwest
                    // corners.
                    LatLngBounds expandVisibleBounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();

                    // The query uses WGS-84 while the map uses BD-09; onHasNewData converts the
                    // file coordinates back with wgs84tobd09.
                    double[] wgs_northeast = CoordinateTransformUtil.bd09towgs84(expandVisibleBounds.northeast.longitude, expandVisibleBounds.northeast.latitude);
                    double[] wgs_southwest = CoordinateTransformUtil.bd09towgs84(expandVisibleBounds.southwest.longitude, expandVisibleBounds.southwest.latitude);
                    mGpsTask = new DMGpsTask(wgs_northeast[1], wgs_northeast[0], wgs_southwest[1], wgs_southwest[0], new DMGpsTask.GpsFileListener() {
                        @Override
                        public void onGetGpsFile(List<DMFileWithGps> fileList) {
                            // A null list is ignored, and a reply whose generation is no longer
                            // the latest is dropped under Lock, so it cannot mix with the pictures
                            // of a newer query.
                            if (fileList != null) {
                                Lock.lock();
                                try {
                                    if (generation == mQueryGeneration) {
                                        onHasNewData(fileList);
                                    }
                                } finally {
                                    Lock.unlock();
                                }
                            }
                        }
                    });
                    // Replies arrive through onGetGpsFile above.
                    App.getInstance().getDeviceUser().getStorageService().getFileListByGPS(mGpsTask);
                }
            }
        }).start();

    }

    /**
     * Called with Lock already held; Lock is reentrant, so this second lock is counted and
     * released in finally.
     */
    private void onHasNewData(List<DMFileWithGps> fileList) {
        try {
            Lock.lock();
            for (DMFileWithGps file : fileList) {
                // Converts back to BD-09; any entry whose result does not hold exactly two values
                // is skipped.
                double[] LatLng = CoordinateTransformUtil.wgs84tobd09(file.mLongtitude, file.mLatitude);
                if (LatLng.length == 2) {

                    // Thumbnails are sized at 88 dp converted to pixels for this device.
                    LocalPicture picture = new LocalPicture(file.mName, file.mPath, file.mUri, file.mSize, file.mLastModify, file.mBucketId, LatLng[0], LatLng[1], DensityUtil.dip2px(_mActivity, 88), FileOperationHelper.getInstance().getThumbFullPath(file).toStringUrl());
                    picture.mLocation = DMFile.LOCATION_UDISK;
                    picture.mType = DMFileCategoryType.E_PICTURE_CATEGORY;
                    mPictrues.add(picture);
                }
            }
            // If a pass is running, the finish callback clusters again because needToCluster is
            // now true; otherwise a snapshot is clustered right away.
            needToCluster = true;
            if (isClusting == false) {
                List<LocalPicture> list = new ArrayList<>();
                for (LocalPicture item : mPictrues) {
                    list.add(item);
                }
                cluster(list);
            }
        } catch (Exception e) {
            isClusting = false;
            Log.e("cluster", "adding pictures failed", e);
        } finally {
            Lock.unlock();
        }
    }

    /**
     * Callers hold Lock. This marks a pass as running, and the finish callback clears isClusting;
     * when no pass starts, it is cleared here. An empty list leaves the current items in place.
     */
    private void cluster(List<LocalPicture> list) {

        isClusting = true;
        needToCluster = false;

        if (list != null && list.size() > 0) {
            mClusterManager.clearItems();
            mClusterManager.addItems(list);
        }
        // Before any move has finished, mMapStatus is null, so the items are added but not
        // clustered and isClusting is reset so that later data can try again.
        if (mMapStatus != null && list != null && list.size() > 0) {
            mClusterManager.cluster(mMapStatus.zoom, mMapStatus.bound);
        } else {
            isClusting = false;
        }
    }


    @Override
    public void onPause() {
        // The map view follows the fragment through pause and resume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The query is cancelled only while a device user exists; then the cluster manager is shut
        // down, the map destroyed and the click subscription dropped.
        if (mGpsTask != null && App.getInstance().getDeviceUser() != null) {
            int ret = App.getInstance().getDeviceUser().getStorageService().cancelTask(mGpsTask);
            if (ret == 0) {
                mGpsTask = null;
            }
        }
        mClusterManager.shutDown();
        mMapView.onDestroy();
        if (locationInfoSub != null && !locationInfoSub.isUnsubscribed()) {
            locationInfoSub.unsubscribe();
        }


    }

    public void location() {
        System.out.println("aaa: yuanlai de  " + mLatLng.latitude + "," + mLatLng.longitude);
        // Moves to mLatLng at zoomLevel; the resulting status change reaches the ClusterManager,
        // which can trigger the first query when the fragment is visible and online.
        ms = new MapStatus.Builder().target(mLatLng).zoom(zoomLevel).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

    }

    @Override
    public void onMapLoaded() {
        // From here on setUserVisibleHint acts on the map, and the map is centered once.
        isMapLoaded = true;
        location();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_iamge_cluster;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Before the map loads, or when offline, only the flag changes. Otherwise each change
        // clears markers before any new fetch starts, and only becoming visible re-queries the
        // current bounds.
        if (isMapLoaded && !mOffLine) {
            Lock.lock();
            try {
                // Taken under Lock so the clear cannot interleave with onHasNewData or with a
                // re-cluster started by the finish callback.
                mClusterManager.clearMarkerAndItems();
            } finally {
                Lock.unlock();
            }
            if (mBaiduMap != null && isVisibleToUser) {
                markerGetAndSet(mBaiduMap.getMapStatus().zoom, mBaiduMap.getMapStatus().bound.northeast, mBaiduMap.getMapStatus().bound.southwest);
            }
        }

    }
}
