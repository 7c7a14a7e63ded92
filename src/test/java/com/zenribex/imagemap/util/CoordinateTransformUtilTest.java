/*
 * Checks the WGS-84 to BD-09 conversion and its inverse at one point inside China and one outside.
 * Each test converts forward, checks the offset within a loose tolerance, then converts back and
 * expects the start point within a much tighter one.
 */
package com.zenribex.imagemap.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateTransformUtilTest {

    @Test
    public void inChinaWgs84ToBd09AddsGcjAndBaiduOffsetsAndConvertsBack() {
        double[] bd = CoordinateTransformUtil.wgs84tobd09(116.404, 39.915);
        // GCJ-02 moves this Beijing point by about (+0.00624, +0.00140), BD-09 by (+0.00637, +0.00634) more.
        assertEquals(116.404 + 0.01261, bd[0], 2e-4);
        assertEquals(39.915 + 0.00774, bd[1], 2e-4);

        // The round trip must land within 2e-5 degrees, ten times tighter than the forward check,
        // so the inverse has to undo both offsets almost exactly.
        double[] wgs = CoordinateTransformUtil.bd09towgs84(bd[0], bd[1]);
        assertEquals(116.404, wgs[0], 2e-5);
        assertEquals(39.915, wgs[1], 2e-5);
    }

    @Test
    public void outsideChinaOnlyTheBaiduOffsetApplies() {
        double[] bd = CoordinateTransformUtil.wgs84tobd09(2.3522, 48.8566);
        // GCJ-02 would move it by another +0.0166 in longitude here.
        assertEquals(2.3522 + 0.0065, bd[0], 5e-4);
        assertEquals(48.8566 + 0.006, bd[1], 5e-4);

        // The round trip is held to 1e-5 degrees here, since only the Baidu offset has to be
        // undone.
        double[] wgs = CoordinateTransformUtil.bd09towgs84(bd[0], bd[1]);
        assertEquals(2.3522, wgs[0], 1e-5);
        assertEquals(48.8566, wgs[1], 1e-5);
    }
}
