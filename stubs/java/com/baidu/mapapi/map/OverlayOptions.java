// Stand-in for the Baidu map SDK's OverlayOptions: the description of something to put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay(BaiduMap map);
}
