// Stand-in for the Baidu map SDK's LogoPosition: where the map would place its logo (none is drawn here).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionRightBottom
}
