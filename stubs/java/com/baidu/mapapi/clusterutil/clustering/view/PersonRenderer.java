// Stand-in for the Baidu cluster demo's PersonRenderer: puts one marker per cluster on the map.
package com.baidu.mapapi.clusterutil.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.baidu.mapapi.clusterutil.BadgViewPostprocessor;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * A cluster's marker shows its first item's picture, badged with the item count when it holds
 * more than one. An item without a picture gets a plain grey square.
 */
public class PersonRenderer<T extends ClusterItem> {

    private static final int PLAIN_SIZE_DP = 48;

    private final Context context;
    private final BaiduMap map;
    private final Map<Marker, Cluster<T>> markers = new HashMap<>();

    public PersonRenderer(Context context, BaiduMap map, ClusterManager<T> manager) {
        this.context = context;
        this.map = map;
    }

    /** Builds the marker picture; items decode their pictures, so this runs off the main thread. */
    public BitmapDescriptor icon(Cluster<T> cluster) {
        BitmapDescriptor own = cluster.getItems().iterator().next().getBitmapDescriptor();
        Bitmap picture;
        if (own != null && own.getBitmap() != null) {
            picture = own.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        } else {
            int size = Math.round(PLAIN_SIZE_DP * context.getResources().getDisplayMetrics().density);
            picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.LTGRAY);
        }
        BadgViewPostprocessor.drawBadge(new Canvas(picture), picture.getWidth(), cluster.getItems().size());
        return BitmapDescriptorFactory.fromBitmap(picture);
    }

    /** Replaces the markers shown with one per cluster given. Main thread. */
    public synchronized void show(Map<Cluster<T>, BitmapDescriptor> clusters) {
        clearMarkers();
        for (Map.Entry<Cluster<T>, BitmapDescriptor> entry : clusters.entrySet()) {
            Marker marker = (Marker) map.addOverlay(new MarkerOptions()
                    .position(entry.getKey().getPosition())
                    .icon(entry.getValue()));
            markers.put(marker, entry.getKey());
        }
    }

    public synchronized Cluster<T> getCluster(Marker marker) {
        return markers.get(marker);
    }

    public synchronized void clearMarkers() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
    }
}
