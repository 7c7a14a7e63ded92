/*
 * Holds a picture's size and camera metadata, including capture time, exposure settings and GPS
 * position. Every field is public, and each getter and setter reads or writes one field with no
 * conversion, so direct field access and the accessors can be swapped. Most camera values are kept
 * as strings as received; only width, height, photo_time and the two GPS coordinates are numeric.
 */
package com.zenribex.dmcsdk.model;

/**
 * 图片信息
 */
public class DMImageInfo {
    /**
     * width and height are ints with no check, so zero or negative values are stored as given.
     */
    public int width;
    public int height;

    public long photo_time;                 //照片拍摄时间
    public String vendor_name;              //相机厂商名字
    public String camera_type;              //相机类型
    public String aperture_value;           //光圈值
    public String exposure_time;            //曝光时间
    public String iso_value;                //iso 值
    public String exposure_bias_val;        // 曝光偏移值
    public String focal_length;             // 焦距
    public String max_apeture_val;          //最大光圈值
    public String meter_mode;               //测光模式
    /**
     * flashlight_on is a String, not a boolean, so callers must compare its text rather than test
     * it directly.
     */
    public String flashlight_on;            //是否使用闪光灯
    public String GPS_version_id;           //GPS 版本信息
    /**
     * GPS_latitude and GPS_longtitude are plain doubles with no range check, so out-of-range
     * values are kept as given.
     */
    public double GPS_latitude;             //GPS 纬度数据
    public double GPS_longtitude;           //GPS 经度数据

    /**
     * Sixteen positional arguments map to fields in the same order. Several neighbours are
     * Strings, so swapping two of them still compiles and silently stores values in the wrong
     * fields. Some parameter names differ from their fields, such as apertureValue, meterMode and
     * flashlig_on, but each still goes to the field in the same position.
     */
    public DMImageInfo(int width, int height, long photo_time, String vendor_name, String camera_type, String apertureValue, String exposure_time,
                       String iso_value, String exposure_bias_val, String focal_length, String max_apeture_val,
                       String meterMode, String flashlig_on, String GPS_version_id, double GPS_latitude, double GPS_longtitude) {
        this.width = width;
        this.height = height;
        this.photo_time = photo_time;
        this.vendor_name = vendor_name;
        this.camera_type = camera_type;
        this.aperture_value = apertureValue;
        this.exposure_time = exposure_time;
        this.iso_value = iso_value;
        this.exposure_bias_val = exposure_bias_val;
        this.focal_length = focal_length;
        this.max_apeture_val = max_apeture_val;
        this.meter_mode = meterMode;
        this.flashlight_on = flashlig_on;
        this.GPS_version_id = GPS_version_id;
        // Latitude is taken before longitude here, the reverse of the DMFileWithGps constructor.
        this.GPS_latitude = GPS_latitude;
        this.GPS_longtitude = GPS_longtitude;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getPhotoTime() {
        return photo_time;
    }

    public void setPhotoTime(long photoTime) {
        this.photo_time = photoTime;
    }

    public String getVendorName() {
        return vendor_name;
    }

    public void setVendorName(String vendorName) {
        this.vendor_name = vendorName;
    }

    public String getCameraType() {
        return camera_type;
    }

    public void setCameraType(String cameraType) {
        this.camera_type = cameraType;
    }

    public String getApertureValue() {
        return aperture_value;
    }

    public void setApertureValue(String apertureValue) {
        this.aperture_value = apertureValue;
    }

    public String getExposureTime() {
        return exposure_time;
    }

    public void setExposureTime(String exposureTime) {
        this.exposure_time = exposureTime;
    }

    public String getIsoValue() {
        return iso_value;
    }

    public void setIsoValue(String isoValue) {
        this.iso_value = isoValue;
    }

    public String getExposureBiasVal() {
        return exposure_bias_val;
    }

    public void setExposureBiasVal(String exposureBiasVal) {
        this.exposure_bias_val = exposureBiasVal;
    }

    public String getFocalLength() {
        return focal_length;
    }

    public void setFocalLength(String focalLength) {
        this.focal_length = focalLength;
    }

    public String getMaxApetureVal() {
        return max_apeture_val;
    }

    public void setMaxApetureVal(String maxApetureVal) {
        this.max_apeture_val = maxApetureVal;
    }

    public String getMeterMode() {
        return meter_mode;
    }

    public void setMeterMode(String meterMode) {
        this.meter_mode = meterMode;
    }

    public String getFlashlightOn() {
        return flashlight_on;
    }

    public void setFlashlightOn(String flashlightOn) {
        this.flashlight_on = flashlightOn;
    }

    /**
     * Named with an underscore while its setter is setGPSVersionId, so code that pairs accessors
     * by name will not match these two.
     */
    public String getGPS_VersionId() {
        return GPS_version_id;
    }

    public void setGPSVersionId(String GPSVersionId) {
        this.GPS_version_id = GPSVersionId;
    }

    public double getGPSLatitude() {
        return GPS_latitude;
    }

    public void setGPSLatitude(double GPSLatitude) {
        this.GPS_latitude = GPSLatitude;
    }

    public double getGPSLongtitude() {
        return GPS_longtitude;
    }

    public void setGPSLongtitude(double GPSLongtitude) {
        this.GPS_longtitude = GPSLongtitude;
    }


}
