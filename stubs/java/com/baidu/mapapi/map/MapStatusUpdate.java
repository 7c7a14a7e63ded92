// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and zoom.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
