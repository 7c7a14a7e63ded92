// Stand-in for the Baidu cluster demo's StaticCluster: a cluster with a fixed centre and a list of items.
package com.baidu.mapapi.clusterutil.clustering.algo;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StaticCluster<T extends ClusterItem> implements Cluster<T> {

    private final LatLng center;
    private final List<T> items = new ArrayList<>();

    public StaticCluster(LatLng center) {
        this.center = center;
    }

    public boolean add(T item) {
        return items.add(item);
    }

    @Override
    public LatLng getPosition() {
        return center;
    }

    /** The cluster's own list: removing from it removes the item from the cluster. */
    @Override
    public Collection<T> getItems() {
        return items;
    }
}
