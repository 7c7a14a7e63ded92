// Stand-in for the Baidu cluster demo's ClusterItem: something placed on the map by ClusterManager.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    /** The item's marker picture. */
    BitmapDescriptor getBitmapDescriptor();
}
