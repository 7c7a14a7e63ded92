// Stand-in for the Baidu cluster demo's Point: a position on the flat (projected) map.
package com.baidu.mapapi.clusterutil.projection;

public class Point {

    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
