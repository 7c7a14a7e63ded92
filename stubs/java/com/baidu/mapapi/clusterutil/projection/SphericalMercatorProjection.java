// Stand-in for the Baidu cluster demo's SphericalMercatorProjection: Mercator between LatLng and a square world.
package com.baidu.mapapi.clusterutil.projection;

import com.baidu.mapapi.model.LatLng;

/**
 * The world is a square of worldWidth units; x grows eastwards from longitude -180, y grows
 * southwards from the north edge.
 */
public class SphericalMercatorProjection {

    private final double worldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        this.worldWidth = worldWidth;
    }

    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + 0.5;
        double phi = Math.toRadians(latLng.latitude);
        double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
        return new Point(x * worldWidth, y * worldWidth);
    }

    public LatLng toLatLng(Point point) {
        double longitude = (point.x / worldWidth - 0.5) * 360;
        double phi = 2 * Math.atan(Math.exp((0.5 - point.y / worldWidth) * 2 * Math.PI)) - Math.PI / 2;
        return new LatLng(Math.toDegrees(phi), longitude);
    }
}
