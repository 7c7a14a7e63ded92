/*
 * Shows one photo's location on a Baidu map, using a small copy of the photo as the marker.
 * initData reads the file and coordinates from the intent and builds a one-picture cluster at that
 * point. Fresco fetches a resized bitmap, which a postprocessor turns into the marker image, and
 * the map then zooms in on the spot. The buttons go back, open the nearby-photos cluster screen,
 * or hand the coordinates to an external app as a geo URI. Pause, resume and destroy are forwarded
 * to the map view.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.clusterutil.BadgViewPostprocessor;
import com.baidu.mapapi.clusterutil.clustering.algo.StaticCluster;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.imagemap.model.LocalPicture;
import com.zenribex.imagemap.util.DensityUtil;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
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

import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;

public class ImageMapActivity extends BaseSupportActivity {

    /**
     * Read from the image-fetch callback as well as from initData.
     */
    volatile BaiduMap mbigBaiduMap;
    @BindView(R.id.tvImageName)
    TextView tvImageName;
    @BindView(R.id.img_select)
    ImageView img_nav;
    @BindView(R.id.mapView)
    TextureMapView bigMapView;
    private LatLng mLatLng;
    private DMFile mFile;
    /**
     * Set only by the map-loaded callback registered in initData.
     */
    private boolean mLoaded;

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, true);
        // The extras must hold a serialized DMFile under "FILE" and a LatLng under "LatLng"; if
        // either is missing, a NullPointerException follows.
        Bundle bundle = getIntent().getExtras();
        mFile = (DMFile) bundle.getSerializable("FILE");
        mLatLng = bundle.getParcelable("LatLng");
        tvImageName.setText(getString(R.string.DM_Picture_Information));
        img_nav.setImageResource(R.drawable.img_nav);
        img_nav.setVisibility(View.VISIBLE);
        mbigBaiduMap = bigMapView.getMap();
        mbigBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mLoaded = true;
            }
        });
        // One-item cluster at the photo's position, passed to the postprocessor that draws the
        // marker; the 88 dp size is converted to pixels for this screen's density.
        StaticCluster<LocalPicture> cluster = new StaticCluster<>(mLatLng);
        LocalPicture localPicture = new LocalPicture(mFile.mName, mFile.mPath, mFile.mUri, mFile.mSize, mFile.mLastModify, mFile.mBucketId
                , mLatLng.longitude, mLatLng.latitude, DensityUtil.dip2px(this, 88), FileOperationHelper.getInstance().getThumbFullPath(mFile).toStringUrl());

        cluster.add(localPicture);
        Uri uri = Uri.parse(FileOperationHelper.getInstance().getFullPath(mFile));
        // Decoded at 50×50 with progressive rendering off, so the subscriber gets a single final
        // bitmap.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(50, 50))
                .setPostprocessor(new BadgViewPostprocessor(this, cluster))
                .build();

        ImagePipeline imagePipeline;
        // If Fresco has not been initialized, getImagePipeline throws and initData returns before
        // the zoom step, so the map keeps its default view.
        try {
            imagePipeline = Fresco.getImagePipeline();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        // Callbacks run on the UI thread through the immediate executor, so addOverlay is called
        // on the main thread; a null bitmap adds no marker.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    XLog.p("aaa addOverlay");
                    OverlayOptions option = new MarkerOptions()
                                .position(mLatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        if (mbigBaiduMap != null)
                                mbigBaiduMap.addOverlay(option);

                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                XLog.p("shibai");
            }
        }, UiThreadImmediateExecutorService.getInstance());

        // Zoom 16 centred on the photo; it runs right away and does not wait for the marker image.
        MapStatus ms = new MapStatus.Builder().target(mLatLng).zoom(16).build();
        mbigBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
    }

    @OnClick(R.id.ivBack)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.btn_nearby)
    void onClickNear() {
        // The nearby screen receives the same coordinates under the same "LatLng" key.
        Intent intent = new Intent(ImageMapActivity.this, ImageClusterActivity.class);
        intent.putExtra("LatLng", mLatLng);
        startActivity(intent);
    }

    @Override
    public void onBackPressedSupport() {
        finish();
    }

    private void clearAllMapView() {
        // Overlays are cleared before the view is destroyed; the map cannot be used after this.
        mbigBaiduMap.clear();
        bigMapView.onDestroy();
    }

    @Override
    public Observable newP() {
        return null;
    }


    @OnClick(R.id.img_select)
    void onClickNav() {
        // Latitude comes first: 31.2, 121.5 gives "geo:31.2,121.5", which any app that handles geo
        // URIs may open.
        Uri mUri = Uri.parse("geo:" + mLatLng.latitude + "," + mLatLng.longitude);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
        startActivity(mIntent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The map view is paused and resumed along with the activity.
        bigMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bigMapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the map is cleared only once the activity itself is
        // torn down.
        clearAllMapView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_map;
    }

}
