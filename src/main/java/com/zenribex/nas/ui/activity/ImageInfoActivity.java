/*
 * Shows a details screen for one DMFile passed in the "FILE" intent extra: name, size and pixel
 * dimensions, date taken, camera settings, storage path, and a small static Baidu map of where the
 * photo was taken. initData reads the file, asks the presenter for its attributes and sets up the
 * map. onGetImageInfo then fills the date and path, stores imageInfo and posts a message to
 * mHandler, and the handler fills in the remaining rows. When GPS data is present, the handler
 * converts the coordinates to BD-09 and fetches a 50x50 marker bitmap through Fresco. It also
 * centres the map and starts a reverse geocode that replaces the location label. Map taps open
 * ImageMapActivity only after the map-loaded callback has fired, and onDestroy releases the
 * handler message, the geocoder and the map view.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.clusterutil.BadgViewPostprocessor;
import com.baidu.mapapi.clusterutil.clustering.algo.StaticCluster;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfo;
import com.zenribex.dmcsdk.model.DMImageInfo;
import com.zenribex.imagemap.model.LocalPicture;
import com.zenribex.imagemap.util.CoordinateTransformUtil;
import com.zenribex.imagemap.util.DensityUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.present.ImageInfoPresent;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.StatusBarUtil;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

/**
 * The view fields below are assigned by ImageInfoActivity_ViewBinding, so they are usable only
 * between binding and unbind.
 */
public class ImageInfoActivity extends SupportActivity<ImageInfoPresent> {

    @BindView(R.id.img_select)
    ImageView img_nav;
    @BindView(R.id.tvImageName)
    TextView tvImageName;
    @BindView(R.id.tx_file)
    TextView tx_file;
    @BindView(R.id.tx_file_detail)
    TextView tx_file_detail;
    @BindView(R.id.tx_date)
    TextView tx_date;
    @BindView(R.id.tx_date_detail)
    TextView tx_date_detail;
    @BindView(R.id.tx_device)
    TextView tx_device;
    @BindView(R.id.tx_device_detail)
    TextView tx_device_detail;
    @BindView(R.id.layout_device)
    LinearLayout layout_device;
    @BindView(R.id.tv_path)
    TextView tvFilePath;
    @BindView(R.id.tx_location)
    TextView tx_location;
    @BindView(R.id.tx_location_detail)
    TextView tx_location_detail;
    @BindView(R.id.mapView)
    TextureMapView mapView;
    @BindView(R.id.ll_layout)
    LinearLayout ll_layout;

    /**
     * Set to true only by the map-loaded callback, and read by the map click listener so that taps
     * before the map finishes loading do nothing.
     */
    private boolean mLoaded;
    /**
     * Assigned in onGetImageInfo just before the handler message is sent; the handler reads it
     * without a null check, so that order must be kept.
     */
    private DMImageInfo imageInfo;
    /**
     * BD-09 position built by the handler and shared by the marker, the camera target, the reverse
     * geocode and the ImageMapActivity extra; it is only assigned when the photo has GPS data.
     */
    private LatLng mLatLng;
    /**
     * Assigned in initData from mapView; onGetImageInfo does nothing while it is null, and the
     * marker callback checks it before adding the overlay.
     */
    volatile BaiduMap mBaiduMap;
    private DMFile mFile;
    /**
     * Kept so clearAllMapView can destroy the geocoder; it stays null when the photo had no
     * location.
     */
    private GeoCoder mGeoCoder;

    /**
     * Message code used both to post and to cancel the map work; handleMessage does not check
     * msg.what, so any message sent to mHandler triggers the full fill.
     */
    private static final int TAG_MAP_INFO = 10000;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * handleMessage runs there and may touch the views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            tx_file.setText(mFile.getName());
            String value = FileInfoUtils.getLegibilityFileSize(mFile.mSize);
            // Example: width 4032 and height 3024 give "4032x3024 " followed by the size string
            // from FileInfoUtils.
            tx_file_detail.setText(imageInfo.width + "x" + imageInfo.height + " " + value);

            // The device row is shown only for a non-empty vendor name; otherwise the whole row is
            // hidden.
            if (imageInfo.getVendorName() != null && imageInfo.getVendorName().length() > 0) {
                layout_device.setVisibility(View.VISIBLE);
                tx_device.setText(imageInfo.getVendorName());
                // Settings are appended in the fixed order aperture, exposure, focal length, ISO,
                // skipping null values; every value except aperture gets two leading spaces, so
                // aperture null, exposure "1/100" and ISO "200" give "  1/100  200".
                String model = "";
                if (imageInfo.aperture_value != null) {
                    model += imageInfo.aperture_value;
                }
                if (imageInfo.exposure_time != null) {
                    model += "  " + imageInfo.exposure_time;
                }
                if (imageInfo.focal_length != null) {
                    model += "  " + imageInfo.focal_length;
                }
                if (imageInfo.iso_value != null) {
                    model += "  " + imageInfo.iso_value;
                }
                tx_device_detail.setText(model);
            } else {
                layout_device.setVisibility(View.GONE);
            }

            // Only an exact 0,0 pair counts as "no location"; a zero latitude with a non-zero
            // longitude is still mapped.
            if (imageInfo.GPS_latitude == 0 && imageInfo.GPS_longtitude == 0) {
                tx_location.setText(R.string.DM_Pictures_No_Location);
                mapView.setVisibility(View.GONE);
                tx_location_detail.setVisibility(View.GONE);
            } else {
                mapView.setVisibility(View.VISIBLE);
                // "#.000" always prints three decimals and may drop a zero integer part, e.g.
                // 31.23456 becomes "31.235" and 0.5 becomes ".500"; the raw WGS-84 values are
                // shown, not the converted ones.
                DecimalFormat df = new DecimalFormat("#.000");
                tx_location_detail.setText(df.format(imageInfo.GPS_latitude) + " , " + df.format(imageInfo.GPS_longtitude));
                //百度坐标转变
                double[] LatLng1 = CoordinateTransformUtil.wgs84tobd09(imageInfo.GPS_longtitude, imageInfo.GPS_latitude);
                mLatLng = new LatLng(LatLng1[1], LatLng1[0]);

                // A one-item cluster holding this photo, handed to BadgViewPostprocessor so the
                // decoded image is processed with this picture's data.
                StaticCluster<LocalPicture> piterator = new StaticCluster<LocalPicture>(mLatLng);
                // 88 dp is converted to pixels for the current screen density; the thumbnail URL
                // comes from FileOperationHelper.
                LocalPicture localPhoto = new LocalPicture(mFile.mName, mFile.mPath, mFile.mUri, mFile.mSize, mFile.mLastModify, mFile.mBucketId, LatLng1[0], LatLng1[1], DensityUtil.dip2px(ImageInfoActivity.this, 88), FileOperationHelper.getInstance().getThumbFullPath(mFile).toStringUrl());
                piterator.add(localPhoto);

                // Progressive rendering is off, so the subscriber receives one finished bitmap
                // rather than partial frames.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(FileOperationHelper.getInstance().getFullPath(mFile)))
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(50, 50))
                        .setPostprocessor(new BadgViewPostprocessor(ImageInfoActivity.this, piterator))
                        .build();
                ImagePipeline imagePipeline;
                // If obtaining the pipeline throws, the method returns here, which also skips the
                // camera move and the reverse geocode; the location label keeps its layout text.
                try {
                    imagePipeline = Fresco.getImagePipeline();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(imageRequest, ImageInfoActivity.this);
                // The subscriber runs on the UI-thread executor, so the overlay is added on the
                // main thread.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            XLog.p("aaa addOverlay");
                            OverlayOptions option = new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            if (mBaiduMap != null) {
                                mBaiduMap.addOverlay(option);
                            }
                        }
                    }

                    // A failed decode is only logged; the map then shows no marker.
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        XLog.p("shibai");
                    }
                }, UiThreadImmediateExecutorService.getInstance());

                // The camera moves immediately after subscribing, without waiting for the marker
                // bitmap, so it is centred at zoom 16 even if the image fails.
                MapStatus ms = new MapStatus.Builder().target(mLatLng).zoom(16).build();
                // 移动地图
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

                // A new geocoder is created each time the handler runs, and its reference is
                // stored for destruction in clearAllMapView.
                GeoCoder geoCoder = GeoCoder.newInstance();
                mGeoCoder = geoCoder;
                // Both callbacks fall back to the "no location" string when the result is null or
                // carries any error code.
                OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult result) {
                        if (result == null
                                || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            tx_location.setText(R.string.DM_Pictures_No_Location);
                        }
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        if (result == null
                                || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            tx_location.setText(R.string.DM_Pictures_No_Location);
                        } else {
                            // On success only tx_location changes; tx_location_detail keeps the
                            // formatted coordinates.
                            tx_location.setText(result.getAddress());
                        }
                    }
                };
                geoCoder.setOnGetGeoCodeResultListener(listener);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mLatLng));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_info;
    }

    @Override
    public ImageInfoPresent newP() {
        return new ImageInfoPresent();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, true);
        // mFile must be set before the presenter request, because onGetImageInfo and the handler
        // read it without checks.
        mFile = (DMFile) getIntent().getExtras().getSerializable("FILE");

        tvImageName.setText(getString(R.string.DM_Picture_Information));
        // onGetImageInfo ignores any result while mBaiduMap is still null, and it is only assigned
        // a few lines below.
        getP().getImageInfo(mFile);

        //不显示缩放控件
        mapView.showZoomControls(false);
        mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);

        mBaiduMap = mapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(false);
        // All gestures are disabled, so the map is a fixed preview; a tap through the click
        // listener is the only interaction.
        mUiSettings.setAllGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mLoaded) {
                    Intent intent = new Intent(ImageInfoActivity.this, ImageMapActivity.class);
                    // Hands the converted position and the same file on to the full map screen.
                    intent.putExtra("LatLng", mLatLng);
                    intent.putExtra("FILE", (Serializable) mFile);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mLoaded = true;
            }
        });
    }

    @OnClick(R.id.ivBack)
    void onClickBack() {
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        finish();
    }

    /**
     * Handles three cases, all only while mBaiduMap is set. With image info it fills the date and
     * path, then posts the handler message. Without image info it fills only the date (from the
     * file's last-modified time) and the path, so the file, device and location rows keep their
     * layout text. A null argument changes nothing.
     */
    public void onGetImageInfo(DMFileAttrInfo dmFileAttrInfo) {
        if (dmFileAttrInfo != null && dmFileAttrInfo.getImageInfo() != null) {
            if (mBaiduMap != null) {
                imageInfo = dmFileAttrInfo.getImageInfo();
                // A photo time of 0 is treated as absent, so the file's last-modified time is used
                // instead.
                if (imageInfo.getPhotoTime() == 0) {
                    tx_date.setText(Kits.Date.getYmd(mFile.mLastModify));
                    String week = "";
                    // Week numbers 0 to 6 map Sunday to Saturday; any other value leaves week
                    // empty, so the detail text starts with a space.
                    switch (Kits.Date.getWeek(mFile.mLastModify)) {
                        case 0:
                            week = App.getInstance().getString(R.string.DM_Sunday);
                            break;
                        case 1:
                            week = App.getInstance().getString(R.string.DM_Monday);
                            break;
                        case 2:
                            week = App.getInstance().getString(R.string.DM_Tuesday);
                            break;
                        case 3:
                            week = App.getInstance().getString(R.string.DM_Wednesday);
                            break;
                        case 4:
                            week = App.getInstance().getString(R.string.DM_Thursday);
                            break;
                        case 5:
                            week = App.getInstance().getString(R.string.DM_Friday);
                            break;
                        case 6:
                            week = App.getInstance().getString(R.string.DM_Saturday);
                            break;
                    }
                    tx_date_detail.setText(week + " " + Kits.Date.getHm(mFile.mLastModify));
                } else {
                    tx_date.setText(Kits.Date.getYmd(imageInfo.getPhotoTime()));
                    String week = "";
                    switch (Kits.Date.getWeek(imageInfo.getPhotoTime())) {
                        case 0:
                            week = App.getInstance().getString(R.string.DM_Sunday);
                            break;
                        case 1:
                            week = App.getInstance().getString(R.string.DM_Monday);
                            break;
                        case 2:
                            week = App.getInstance().getString(R.string.DM_Tuesday);
                            break;
                        case 3:
                            week = App.getInstance().getString(R.string.DM_Wednesday);
                            break;
                        case 4:
                            week = App.getInstance().getString(R.string.DM_Thursday);
                            break;
                        case 5:
                            week = App.getInstance().getString(R.string.DM_Friday);
                            break;
                        case 6:
                            week = App.getInstance().getString(R.string.DM_Saturday);
                            break;
                    }
                    tx_date_detail.setText(week + " " + Kits.Date.getHm(imageInfo.getPhotoTime()));
                }
                // The path prefix is chosen by comparing the bucket id with the App uids in order,
                // and the first match wins. The public bucket omits the public-folder label when
                // MainFragment.isSupportShareGroup is set. Bucket 65533 shows the bare path, and
                // any other bucket leaves tvFilePath unchanged. Example: for the client bucket
                // with path "DCIM/a.jpg", the text is "AirDisk/" plus the backup label, "/" and
                // "DCIM/a.jpg".
                if (mFile.mBucketId == App.getInstance().getPublicUid()) {
                    if (MainFragment.isSupportShareGroup) {
                        tvFilePath.setText("AirDisk/" + mFile.getPath());
                    } else {
                        tvFilePath.setText("AirDisk/" + getResources().getText(R.string.DM_All_Folder_Public) + "/" + mFile.getPath());
                    }
                } else if (mFile.mBucketId == App.getInstance().getClientUid()) {
                    tvFilePath.setText("AirDisk/" + getResources().getText(R.string.DM_Backup_USB_To_Myspace) + "/" + mFile.getPath());
                } else if (mFile.mBucketId == App.getInstance().getHideSpaceUid()) {
                    tvFilePath.setText("AirDisk/" + getResources().getText(R.string.DM_Private_Title) + "/" + mFile.getPath());
                } else if (mFile.mBucketId == 65533L) {
                    tvFilePath.setText(mFile.getPath());
                }

                // The map and location work is deferred to the handler; it depends on imageInfo,
                // which is assigned above.
                mHandler.sendEmptyMessage(TAG_MAP_INFO);
            }
        } else if (dmFileAttrInfo != null && dmFileAttrInfo.getImageInfo() == null) {
            if (mBaiduMap != null) {
                tx_date.setText(Kits.Date.getYmd(mFile.mLastModify));
                String week = "";
                switch (Kits.Date.getWeek(mFile.mLastModify)) {
                    case 0:
                        week = App.getInstance().getString(R.string.DM_Sunday);
                        break;
                    case 1:
                        week = App.getInstance().getString(R.string.DM_Monday);
                        break;
                    case 2:
                        week = App.getInstance().getString(R.string.DM_Tuesday);
                        break;
                    case 3:
                        week = App.getInstance().getString(R.string.DM_Wednesday);
                        break;
                    case 4:
                        week = App.getInstance().getString(R.string.DM_Thursday);
                        break;
                    case 5:
                        week = App.getInstance().getString(R.string.DM_Friday);
                        break;
                    case 6:
                        week = App.getInstance().getString(R.string.DM_Saturday);
                        break;
                }
                tx_date_detail.setText(week + " " + Kits.Date.getHm(mFile.mLastModify));

                if (mFile.mBucketId == App.getInstance().getPublicUid()) {
                    if (MainFragment.isSupportShareGroup) {
                        tvFilePath.setText("AirDisk/" + mFile.getPath());
                    } else {
                        tvFilePath.setText("AirDisk/" + getResources().getText(R.string.DM_All_Folder_Public) + "/" + mFile.getPath());
                    }
                } else if (mFile.mBucketId == App.getInstance().getClientUid()) {
                    tvFilePath.setText("AirDisk/" + getResources().getText(R.string.DM_Backup_USB_To_Myspace) + "/" + mFile.getPath());
                } else if (mFile.mBucketId == App.getInstance().getHideSpaceUid()) {
                    tvFilePath.setText("AirDisk/" + getResources().getText(R.string.DM_Private_Title) + "/" + mFile.getPath());
                } else if (mFile.mBucketId == 65533L) {
                    tvFilePath.setText(mFile.getPath());
                }
            }
        }
    }

    /**
     * 清理掉 Activity 中使用百度地图部分
     */
    private void clearAllMapView() {
        // Drops any pending fill message so the handler cannot touch the map or views after
        // teardown.
        mHandler.removeMessages(TAG_MAP_INFO);
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        // Overlays are cleared before the map view itself is destroyed.
        mBaiduMap.clear();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // TextureMapView needs the activity's pause and resume forwarded to it; the MobclickAgent
        // calls report the same lifecycle to Umeng analytics.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Map cleanup runs after the superclass teardown.
        clearAllMapView();
    }
}
