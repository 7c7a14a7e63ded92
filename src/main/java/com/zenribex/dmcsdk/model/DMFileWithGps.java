/*
 * A DMFile that also carries a longitude and latitude pair, with the base file fields passed
 * straight to the DMFile constructor.
 */
package com.zenribex.dmcsdk.model;

/**
 * 带GPS 的文件信息
 */
public class DMFileWithGps extends DMFile {
    public double mLongtitude;  //经度: 正数表示东经，负数表示西经
    public double mLatitude;    //纬度: 正数表示北纬，负数表示南纬

    /**
     * Takes longitude before latitude, the reverse of the order in the DMImageInfo constructor's
     * GPS arguments.
     */
    public DMFileWithGps(String name, String path, String uri, int isDir, long size, long lastModify, long userId, double longtitude, double latitude) {
        super(name, path, uri, isDir, size, lastModify, userId);
        this.mLongtitude = longtitude;
        this.mLatitude = latitude;
    }

    public double getLongtitude() {
        return mLongtitude;
    }

    public void setmongtitude(double longtitude) {
        this.mLongtitude = longtitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

}
