// Stand-in for the Baidu map SDK's Overlay: something the map holds until it is removed or the map is cleared.
package com.baidu.mapapi.map;

public abstract class Overlay {

    private final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
