// Stand-in for the Baidu cluster demo's ClusterManager: clusters items off the main thread and shows them on the map.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.clusterutil.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.baidu.mapapi.clusterutil.clustering.view.PersonRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes the map's status changes and marker clicks (the caller registers it on the map) and hands
 * them to the listeners set here. Until shutDown, every cluster() call ends with onMapClusterFinish
 * on the main thread, whether or not anything was shown.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

    /** Items closer than this many screen pixels share a cluster. */
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnMapClusterListenter {
        void onMapClusterFinish();
    }

    public interface OnMapStatusChangeFinish {
        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final NonHierarchicalDistanceBasedAlgorithm<T> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean shutDown;

    private PersonRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnMapClusterListenter clusterFinishListener;
    private OnMapStatusChangeFinish statusFinishListener;

    /** The map is drawn on by the renderer given to setRenderer. */
    public ClusterManager(Context context, BaiduMap map) {
    }

    public void setRenderer(PersonRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnMapClusterListener(OnMapClusterListenter listener) {
        clusterFinishListener = listener;
    }

    public void setOnMapClusterListener(OnMapStatusChangeFinish listener) {
        statusFinishListener = listener;
    }

    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
    }

    public void clearItems() {
        algorithm.clearItems();
    }

    public void clearMarkerAndItems() {
        algorithm.clearItems();
        renderer.clearMarkers();
    }

    /**
     * Clusters the items at the given zoom and shows the clusters inside bound, replacing the
     * markers shown before.
     */
    public void cluster(final float zoom, final LatLngBounds bound) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<Cluster<T>, BitmapDescriptor> shown = new LinkedHashMap<>();
                try {
                    Set<Cluster<T>> clusters = algorithm.getClusters(zoom);
                    for (Cluster<T> cluster : clusters) {
                        if (bound.contains(cluster.getPosition())) {
                            shown.put(cluster, renderer.icon(cluster));
                        }
                    }
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (shutDown) {
                                return;
                            }
                            renderer.show(shown);
                            if (clusterFinishListener != null) {
                                clusterFinishListener.onMapClusterFinish();
                            }
                        }
                    });
                }
            }
        });
    }

    /** Stops clustering and takes the markers off the map. */
    public void shutDown() {
        shutDown = true;
        executor.shutdownNow();
        renderer.clearMarkers();
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (statusFinishListener != null) {
            statusFinishListener.onMapStatusChangeFinish(status);
        }
    }

    /** A one-item cluster counts as a click on that item. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.getItems().size() == 1) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(cluster.getItems().iterator().next());
        }
        return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}
