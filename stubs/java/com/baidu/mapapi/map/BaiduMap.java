// Stand-in for the Baidu map SDK's BaiduMap: keeps status, overlays and listeners; no tiles are drawn.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.clusterutil.projection.Point;
import com.baidu.mapapi.clusterutil.projection.SphericalMercatorProjection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map's geometry is Web Mercator with 256 pixels per tile: at zoom z the world is 256 * 2^z
 * view pixels wide, and the view shows the part around the centre.
 */
public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    // Cluster renderers add and remove markers from worker threads too.
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();

    private LatLng target = new LatLng(0, 0);
    private float zoom = 4;
    private float maxZoom = 21;
    private float minZoom = 4;

    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;
    private boolean destroyed;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clampZoom(zoom);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The current status; its bound is the area the view shows at its present size.
     */
    public MapStatus getMapStatus() {
        double worldWidth = worldWidth(zoom);
        SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth);
        Point centre = projection.toPoint(target);
        double halfWidth = view.getWidth() / 2.0;
        double halfHeight = view.getHeight() / 2.0;
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.toLatLng(new Point(centre.x + halfWidth, centre.y - halfHeight)))
                .include(projection.toLatLng(new Point(centre.x - halfWidth, centre.y + halfHeight)))
                .build();
        return new MapStatus(target, zoom, bound);
    }

    /**
     * Moves the map once the view has run its pending work (after layout on first show), then
     * tells the status-change listener where it stopped. There is no animation to watch.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus to = update.status;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (to.target != null) {
                    target = to.target;
                }
                zoom = clampZoom(to.zoom);
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeFinish(getMapStatus());
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        overlays.clear();
    }

    /** Called by the view once it is attached and sized: the map counts as loaded from then on. */
    void onViewAttached() {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (loaded || destroyed) {
                    return;
                }
                loaded = true;
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }

    /**
     * A tap on the view: the topmost marker whose picture covers the point gets it, otherwise the
     * map-click listener gets the position tapped.
     */
    void onTap(float x, float y) {
        SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth(zoom));
        Point centre = projection.toPoint(target);
        double left = centre.x - view.getWidth() / 2.0;
        double top = centre.y - view.getHeight() / 2.0;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Bitmap picture = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (picture == null) {
                continue;
            }
            Point at = projection.toPoint(marker.getPosition());
            double px = at.x - left;
            double py = at.y - top;
            if (x >= px - picture.getWidth() / 2.0 && x <= px + picture.getWidth() / 2.0
                    && y >= py - picture.getHeight() && y <= py) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.toLatLng(new Point(left + x, top + y)));
        }
    }

    void destroy() {
        destroyed = true;
        overlays.clear();
    }

    private float clampZoom(float value) {
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    private static double worldWidth(float zoom) {
        return 256 * Math.pow(2, zoom);
    }
}
