/*
 * A local photo that carries GPS coordinates, used as a clustering item on a Baidu map. Its map
 * position comes from the latitude and longitude fields it inherits. Its marker icon is decoded
 * from the image file on each request. Equality depends on path and coordinates, while the hash
 * depends on path alone.
 */
package com.zenribex.imagemap.model;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.zenribex.dmcsdk.model.DMFileWithGps;
import com.zenribex.imagemap.util.BitmapTool;

public class LocalPicture extends DMFileWithGps implements ClusterItem {
    public String thumbPath;
    public int  height;

    public LocalPicture(String name, String path, String uri, long size, long mLastModify, long userId, double longtitude, double latitude, int height, String thumbPath) {
        super(name, path, uri, 0, size, mLastModify, userId, longtitude, latitude);
        this.height = height;
        this.thumbPath = thumbPath;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(mLatitude, mLongtitude);
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {

        // Decodes the file at mPath on every call, bounded to height by height, so a larger height
        // costs more memory per marker.
        return BitmapDescriptorFactory.fromBitmap(BitmapTool.decodeSampledBitmapFromFile(mPath,height,height,1));
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Hashing the path alone stays consistent with equals, because equal pictures must share
     * mPath. Items with the same path but different coordinates only share a bucket.
     */
    @Override
    public int hashCode() {
        if (mPath!=null){
            return mPath.hashCode();
        }else {
            return super.hashCode();
        }

    }

    @Override
    public boolean equals(Object obj) {
        // getClass comparison means a subclass instance never equals a LocalPicture.
        if (obj!=null && getClass()==obj.getClass()){
            if (mPath!=null){
                LocalPicture tmp = (LocalPicture) obj;
                // Coordinates are compared exactly as doubles, so the same file at a slightly
                // different position counts as a different item.
                return mPath.equals(tmp.mPath) && mLatitude == tmp.mLatitude && mLongtitude == tmp.mLongtitude;
            }else {
                return super.equals(obj);
            }
        }
        return false;
    }
}
