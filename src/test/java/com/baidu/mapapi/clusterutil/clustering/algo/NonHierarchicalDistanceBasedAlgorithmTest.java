package com.baidu.mapapi.clusterutil.clustering.algo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the clustering on its own, without the app's start-up
public class NonHierarchicalDistanceBasedAlgorithmTest {

    private static ClusterItem at(final double latitude, final double longitude) {
        return new ClusterItem() {
            @Override
            public LatLng getPosition() {
                return new LatLng(latitude, longitude);
            }

            @Override
            public BitmapDescriptor getBitmapDescriptor() {
                return null;
            }
        };
    }

    /**
     * At zoom 16 a cluster takes what lies within 50 px (about 0.001 degrees) of its first item:
     * two photos 0.0003 degrees apart share one, a photo 0.01 degrees away gets its own. At zoom
     * 21 the reach is 32 times smaller and all three stand alone.
     */
    @Test
    public void groupsNearItemsAndSplitsFarOnes() {
        NonHierarchicalDistanceBasedAlgorithm<ClusterItem> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        algorithm.addItem(at(30.6000, 104.4000));
        algorithm.addItem(at(30.6003, 104.4003));
        algorithm.addItem(at(30.6000, 104.4100));

        List<Integer> sizes = new ArrayList<>();
        for (Cluster<ClusterItem> cluster : algorithm.getClusters(16)) {
            sizes.add(cluster.getItems().size());
        }
        assertEquals("[2, 1]", sizes.toString());

        Set<Cluster<ClusterItem>> closest = algorithm.getClusters(21);
        assertEquals(3, closest.size());
    }
}
