/*
 * Puts four pictures on the NAS, three with GPS positions and one without, signs in, and checks
 * the photo map and a picture's location details. tapAt turns a WGS-84 place into the map's BD-09
 * coordinates and projects it with a spherical Mercator projection at the map's current zoom. It
 * then dispatches a touch down and up at that pixel of the map view. One test taps clusters on the
 * album's places tab and follows them to the list and the picture pager. The other opens a
 * picture's info from the files album, taps its preview map and follows on to navigation and the
 * nearby map.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.projection.Point;
import com.baidu.mapapi.clusterutil.projection.SphericalMercatorProjection;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.zenribex.imagemap.util.CoordinateTransformUtil;
import com.zenribex.nas.ui.activity.ImageClusterActivity;
import com.zenribex.nas.ui.activity.ImageInfoActivity;
import com.zenribex.nas.ui.activity.ImageLocationInfoListActivity;
import com.zenribex.nas.ui.activity.ImageMapActivity;
import com.zenribex.nas.ui.activity.ImagePagerActivity;
import com.zenribex.nas.ui.fragment.AlbumFragment;
import com.zenribex.nas.ui.fragment.FileAlbumFragment;
import com.zenribex.nas.ui.fragment.FileFragment;
import com.zenribex.nas.ui.fragment.FilePictureFragment;
import com.zenribex.nas.ui.fragment.ImageClusterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The map of photos (the map view is the Baidu stand-in, which draws no tiles but places and taps
 * markers) and a picture's information with its location (the geocoder stand-in answers with an error).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Each place is latitude first, longitude second, as tapAt reads it. The first test expects
     * both Chengdu points in one cluster of two.
     */
    private static final double[] CHENGDU_1 = {30.66, 104.06};
    private static final double[] CHENGDU_2 = {30.67, 104.07};
    /**
     * Far enough from Chengdu that its marker opens a cluster of one picture.
     */
    private static final double[] KUNMING = {25.04, 102.71};

    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Signs in with two pictures taken in Chengdu, one in Kunming and one without a position. */
    private void start() throws Exception {
        host = AppHost.start();
        // The pictures are written before sign-in, so they are on the disk when the app first
        // lists the files.
        AppHost.putPicture(host.myFile("Trips/chengdu1.jpg"), "2024:04:01 10:00:00", CHENGDU_1);
        AppHost.putPicture(host.myFile("Trips/chengdu2.jpg"), "2024:04:02 10:00:00", CHENGDU_2);
        AppHost.putPicture(host.myFile("Trips/kunming.jpg"), "2024:04:03 10:00:00", KUNMING);
        // No position is given, so this picture has no place on the map and is not among the
        // cluster results below.
        AppHost.putPicture(host.myFile("Trips/home.jpg"), "2024:04:04 10:00:00");
        host.autoSignIn();
    }

    /**
     * Taps the map view where a place (WGS-84, as the camera wrote it) is shown, just above the
     * point as a marker's picture stands on it.
     */
    private void tapAt(TextureMapView map, double[] place) {
        // The transform takes longitude then latitude and returns {longitude, latitude}, which is
        // why place is read in reverse here and bd[1] is the latitude below.
        double[] bd = CoordinateTransformUtil.wgs84tobd09(place[1], place[0]);
        MapStatus status = map.getMap().getMapStatus();
        // The world width in pixels at a zoom is 256·2^zoom; at zoom 10 that is 262144. Two
        // points' projected difference is therefore their pixel distance on screen.
        SphericalMercatorProjection projection = new SphericalMercatorProjection(256 * Math.pow(2, status.zoom));
        Point centre = projection.toPoint(status.target);
        Point at = projection.toPoint(new LatLng(bd[1], bd[0]));
        // The offset from the map's centre target plus half the view's size gives view
        // coordinates. y is raised by 10 pixels so the tap lands on the marker's picture rather
        // than below its anchor.
        float x = (float) (at.x - centre.x + map.getWidth() / 2.0);
        float y = (float) (at.y - centre.y + map.getHeight() / 2.0) - 10;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same spot read as a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    @Test
    public void mapClustersThePhotosByPlaceAndACloseClusterListsThem() throws Exception {
        start();
        host.click(R.id.tab_cloud_album);
        AlbumFragment album = host.waitForFragment(AlbumFragment.class);
        ((TabLayout) album.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        ImageClusterFragment places = host.waitForFragment(ImageClusterFragment.class);
        host.idle();
        AppHost.layout(places.getView().getRootView());
        final TextureMapView map = (TextureMapView) places.getView().findViewById(R.id.bmapView);
        // The tap is made inside the condition, so each check taps again; it stops once the
        // location list activity is on top.
        host.until("the Chengdu cluster tapped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                tapAt(map, CHENGDU_1);
                return host.top() instanceof ImageLocationInfoListActivity;
            }
        });
        host.idle();
        ImageLocationInfoListActivity list = (ImageLocationInfoListActivity) host.top();
        AppHost.layout(list.getWindow().getDecorView());
        List<View> cells = AppHost.viewsWithId(list.getWindow().getDecorView(), R.id.iv_pic);
        // Only the two Chengdu pictures are in the tapped cluster; the Kunming picture and the one
        // without a position are not.
        assertEquals(2, cells.size());

        host.click(cells.get(0));
        ImagePagerActivity pager = host.waitFor(ImagePagerActivity.class);
        String title = ((TextView) pager.findViewById(R.id.tvImageName)).getText().toString();
        // The pager title is the file name followed by (index/count). Either Chengdu picture may
        // come first, so only the prefix and suffix are checked.
        assertTrue(title, title.startsWith("chengdu") && title.endsWith("(1/2)"));

        // Closing the pager and the list returns to the map. The single-picture Kunming cluster
        // then opens the pager directly, with no list.
        pager.finish();
        list.finish();
        host.idle();
        tapAt(map, KUNMING);
        assertEquals("kunming.jpg(1/1)", ((TextView) host.waitFor(ImagePagerActivity.class).findViewById(R.id.tvImageName)).getText().toString());
    }

    @Test
    public void pictureInfoShowsItsPositionAndOpensTheMapNearbyAndNavigation() throws Exception {
        start();
        host.click(R.id.tab_files);
        FileFragment files = host.waitForFragment(FileFragment.class);
        ((TabLayout) files.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        host.idle();
        AppHost.layout(files.getView().getRootView());
        // Switches the pictures tab to its album view, then opens the album of the Trips folder.
        host.clickText(files.getView(), host.app.getString(R.string.DM_Pictures_Switch_Album));
        FileAlbumFragment albums = host.waitForFragment(FileAlbumFragment.class);
        host.idle();
        AppHost.layout(albums.getView().getRootView());
        host.clickText(albums.getView(), "Trips");
        FilePictureFragment trips = host.waitForFragment(FilePictureFragment.class);
        host.idle();
        AppHost.layout(trips.getView().getRootView());
        // Newest first: home, kunming, chengdu2, chengdu1.
        host.click(AppHost.viewsWithId(trips.getView(), R.id.piv_line_icon0).get(3));
        ImagePagerActivity pager = host.waitFor(ImagePagerActivity.class);
        host.click(pager.findViewById(R.id.iv_info));
        ImageInfoActivity info = host.waitFor(ImageInfoActivity.class);
        host.idle();
        View root = info.getWindow().getDecorView();
        List<String> texts = AppHost.texts(root);
        // The position is shown latitude first, to three decimals; the address line shows the
        // no-location text.
        assertTrue(texts.toString(), texts.contains("chengdu1.jpg") && texts.contains("30.660 , 104.060"));
        assertEquals(host.app.getString(R.string.DM_Pictures_No_Location), ((TextView) info.findViewById(R.id.tx_location)).getText().toString());

        AppHost.layout(root);
        TextureMapView preview = (TextureMapView) info.findViewById(R.id.mapView);
        // The tap is aimed 0.01 degree of latitude from the picture's position, and the test
        // expects it to open the full map activity.
        tapAt(preview, new double[]{CHENGDU_1[0] + 0.01, CHENGDU_1[1]});
        ImageMapActivity place = host.waitFor(ImageMapActivity.class);
        host.click(place.findViewById(R.id.img_select));
        // host.outside holds the intents the app sent to other apps. The last one is the
        // navigation request, a geo: URI beginning with the picture's latitude.
        Intent navigation = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("geo:30.66"));
        host.click(place.findViewById(R.id.btn_nearby));
        host.waitFor(ImageClusterActivity.class);
    }
}
