// Stand-in for the Baidu cluster demo's BaiduMapAlgorithmTool: clusters items as the map would at its closest zoom.
package com.baidu.mapapi.clusterutil;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import java.util.List;
import java.util.Set;

public class BaiduMapAlgorithmTool {

    /** The map's highest zoom level, the maximum its callers set. */
    private static final int MAX_ZOOM = 21;

    public static <T extends ClusterItem> Set<Cluster<T>> getClustersOfMaxZoom(List<T> items) {
        NonHierarchicalDistanceBasedAlgorithm<T> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        algorithm.addItems(items);
        return algorithm.getClusters(MAX_ZOOM);
    }
}
