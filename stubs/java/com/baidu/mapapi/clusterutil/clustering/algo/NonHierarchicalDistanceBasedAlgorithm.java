// Stand-in for the Baidu cluster demo's NonHierarchicalDistanceBasedAlgorithm: groups items by on-screen distance.
package com.baidu.mapapi.clusterutil.clustering.algo;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.projection.Point;
import com.baidu.mapapi.clusterutil.projection.SphericalMercatorProjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each item not yet taken starts a cluster at its own position and takes every free item in the
 * square of side ClusterManager.MAX_DISTANCE_AT_ZOOM screen pixels around it (at the zoom level
 * rounded down). Items are visited in the order they were added.
 */
public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {

    /** The world as a unit square: at zoom z one unit is 256 * 2^z screen pixels. */
    public static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    private final List<T> items = new ArrayList<>();

    public synchronized void addItem(T item) {
        items.add(item);
    }

    public synchronized void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    /** A copy of the items held. */
    public synchronized Collection<T> getQuadItems() {
        return new ArrayList<>(items);
    }

    public Set<Cluster<T>> getClusters(double zoom) {
        final List<T> snapshot = new ArrayList<>(getQuadItems());
        int count = snapshot.size();
        double halfSpan = ClusterManager.MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256 / 2;

        final Point[] points = new Point[count];
        Integer[] byX = new Integer[count];
        for (int i = 0; i < count; i++) {
            points[i] = PROJECTION.toPoint(snapshot.get(i).getPosition());
            byX[i] = i;
        }
        Arrays.sort(byX, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(points[a].x, points[b].x);
            }
        });
        double[] sortedX = new double[count];
        for (int k = 0; k < count; k++) {
            sortedX[k] = points[byX[k]].x;
        }

        boolean[] taken = new boolean[count];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            if (taken[i]) {
                continue;
            }
            Point seed = points[i];
            StaticCluster<T> cluster = new StaticCluster<>(snapshot.get(i).getPosition());
            for (int k = firstAtLeast(sortedX, seed.x - halfSpan); k < count && sortedX[k] <= seed.x + halfSpan; k++) {
                int j = byX[k];
                if (!taken[j] && Math.abs(points[j].y - seed.y) <= halfSpan) {
                    taken[j] = true;
                    cluster.add(snapshot.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static int firstAtLeast(double[] sorted, double value) {
        int low = 0;
        int high = sorted.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (sorted[mid] < value) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
