/*
 * Shows a swipeable full-screen pager over the shared picture list FileOperationHelper.mPictures,
 * starting at the position passed in the intent, with a title bar, a bottom action bar and an
 * optional face-marking toggle. initData wires the pager, the tap listener that toggles the bars
 * and immersive mode, and the page listener that keeps the title, the Original button and the
 * source list's scroll position in step with the current page. The copy, send, info, tag and
 * delete handlers each act on images.get(pagerPosition), and onGetOriginalPic loads the full-size
 * image into the current page, drawing face brackets and names when face display is on. A finished
 * swipe-back ends in zoomToExit, which shrinks the page toward its thumbnail's rectangle in the
 * source list and then finishes the swipe layout. The hiding rules for the gone, isUSB and
 * simpleComsume cases are applied again after every step that can show the bars.
 */
package com.zenribex.nas.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.FaceRect;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.AggregationPicAdapter;
import com.zenribex.nas.adapter.FileAdapter;
import com.zenribex.nas.adapter.FilePictureRecycleAdapter;
import com.zenribex.nas.adapter.ImageLocInfoAdapter;
import com.zenribex.nas.adapter.ImagePagerAdapter;
import com.zenribex.nas.adapter.SearchFileAdapter;
import com.zenribex.nas.event.PicDeleteEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.ui.widget.ImageViewPager;
import com.zenribex.nas.ui.widget.subscaleview.ImageSource;
import com.zenribex.nas.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.zenribex.nas.ui.widget.swipeback.SwipeBackLayout;
import com.zenribex.nas.util.BitmapUtil;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.StatusBarUtil;
import com.zenribex.nas.util.ViewUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

import rx.functions.Action1;


/**
 * Implements SwipeBackListener so the swipe layout built in getContainer reports drag progress and
 * the finished back gesture to onViewPositionChanged and onViewBackFinish.
 */
public class ImagePagerActivity extends BaseSupportActivity implements SwipeBackLayout.SwipeBackListener {

    /**
     * Passed to swipeBackLayout.setPhotoMode when a tap hides the bars; EDIT_PHOTO_MODE is passed
     * when a tap brings them back.
     */
    public static final int FULL_PHOTO_MODE = 9000;

    public static final int EDIT_PHOTO_MODE = 9001;

    /**
     * Length in milliseconds of the zoom-out exit animation in zoomToExit.
     */
    private static final int DURATION = 300;

    private final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(1.f);
    private final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Edge given to the swipe layout when getContainer builds it; initData later switches it to
     * TOP, so the back gesture is a vertical drag.
     */
    private static final SwipeBackLayout.DragEdge DEFAULT_DRAG_EDGE = SwipeBackLayout.DragEdge.LEFT;

    /**
     * Created in getContainer, so getContainer has to run before setSwipeBackLayout and initData,
     * which both use it; it hosts the inflated activity_image_pager layout.
     */
    private SwipeBackLayout swipeBackLayout;
    /**
     * Translucent black view that fills the root container underneath the swipe layout.
     */
    private ImageView ivShadow;
    private Rect mZoomRect;
    /**
     * Y of the last ACTION_DOWN on the pager; the touch listener only uses it to log the vertical
     * distance of a move.
     */
    private float mTouchStartY;
    private int listPos = 0;


    /**
     * IMAGE_POSITION is read in initData as the starting page; the image list itself is taken from
     * FileOperationHelper.mPictures rather than from an extra.
     */
    public static class Extra {
        public static final String IMAGES = "Imageloader.IMAGES";
        public static final String IMAGE_POSITION = "Imageloader.IMAGE_POSITION";
    }

    /**
     * Same list object as FileOperationHelper.mPictures, not a copy, so removing an image in
     * onClickDelete also changes the shared list the caller sees.
     */
    private List<DMFile> images;

    @BindView(R.id.pager)
    ImageViewPager pager;
    @BindView(R.id.titlebar_parent)
    LinearLayout titlebar_parent;
    @BindView(R.id.bottombar_parent)
    LinearLayout bottombar_parent;
    @BindView(R.id.iv_delete)
    TextView iv_delete;
    @BindView(R.id.iv_tag)
    TextView iv_tag;
    @BindView(R.id.iv_send)
    TextView iv_send;
    @BindView(R.id.iv_copy)
    TextView iv_copy;
    @BindView(R.id.iv_info)
    TextView tvInfo;
    @BindView(R.id.tvImageName)
    TextView tvImageName;
    @BindView(R.id.tvImageTime)
    TextView tvImageTime;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    /**
     * Offers the full-size download; its text is set per page in setImageInfo and its visibility
     * depends on the cache, the host prefix and the mode flags.
     */
    @BindView(R.id.tv_Original)
    TextView tvOriginalImage;
    /**
     * Face toggle; whether it is INVISIBLE is also what mAdapter.gone is set from.
     */
    @BindView(R.id.imageFaceDisplay)
    ImageView imageFaceDisplay;

    private ImagePagerAdapter mAdapter;
    /**
     * Index of the page being shown. It starts at the IMAGE_POSITION extra and then follows
     * onPageSelected and deletions; every action handler and the Original button check read the
     * current image through it.
     */
    private int pagerPosition;
    /**
     * From the "gone" extra; when true, delete, tag and info are hidden each time visibility is
     * applied again.
     */
    private boolean gone;
    /**
     * Static, so the face-display choice outlives this activity and is shared by every instance in
     * the process; it picks the toggle icon and decides whether onGetOriginalPic draws face marks.
     */
    public static boolean isDisplayFace = false;
    /**
     * From the "isUSB" extra, default 0: 1 hides every action and the Original button, 2 lets the
     * face toggle become visible when the device supports faces.
     */
    private int isUSB;

    /**
     * The base class receives the view built in code by getContainer instead of a layout resource,
     * which is why getLayoutId returns 0.
     */
    @Override
    public View getLayoutView() {
        return getContainer();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * No presenter is used by this screen.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, true);
        // Replaces the LEFT edge set in getContainer with TOP, so the swipe-back is driven by a
        // vertical drag.
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // With no extras bundle, the defaults stay: position 0, gone false and isUSB 0; with a
            // bundle, missing keys give the same values.
            pagerPosition = bundle.getInt(Extra.IMAGE_POSITION);
            gone = bundle.getBoolean("gone", false);
            isUSB = bundle.getInt("isUSB", 0);
            XLog.p("pagerPosition:" + pagerPosition);
        }

        // With no pictures there is nothing to page through, so the screen closes at once before
        // any view is touched.
        images = FileOperationHelper.mPictures;
        if (images == null || images.isEmpty()) {
            onBackPressedSupport();
            return;
        }

        // 本地图片
        if (isLocalFile()) {
            iv_copy.setVisibility(View.GONE);
            iv_tag.setVisibility(View.GONE);
            tvOriginalImage.setVisibility(View.INVISIBLE);
            tvInfo.setVisibility(View.GONE);
        } else {
            // Pictures whose bucket id equals the hide-space uid cannot be sent. Only
            // images.get(0) is checked, so the whole list is treated as one bucket.
            if (images.get(0).mBucketId == App.getInstance().getHideSpaceUid()) {
                iv_send.setVisibility(View.GONE);
            }
            // The "Original" button is offered only for this host prefix, and only while no copy
            // of the current image sits in the external cache, in the folder named after the hash
            // of its remote path and size (as the other remote-file caches are).
            if(App.getInstance().getHost().startsWith("127.0.0.1")){
                // 更新查看原图按钮
                File directory = FileUtil.cacheDir();
                // The cache folder may not exist on first use; mkdir creates only that last
                // folder, not missing parents.
                if (!directory.exists()) {
                    directory.mkdir();
                }
                // Checks the starting page only; onPageSelected repeats this check whenever the
                // page changes.
                File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
                if (dstFile.exists()) {
                    tvOriginalImage.setVisibility(View.INVISIBLE);
                } else {
                    tvOriginalImage.setVisibility(View.VISIBLE);
                }
            }else{
                tvOriginalImage.setVisibility(View.INVISIBLE);
            }

        }
        // These hides run after the local/remote block so they override any VISIBLE set there.
        if (gone) {
            iv_delete.setVisibility(View.GONE);
            iv_tag.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
        }
        if (isUSB == 1) {
            iv_delete.setVisibility(View.GONE);
            iv_tag.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
            iv_send.setVisibility(View.GONE);
            iv_copy.setVisibility(View.GONE);
            tvOriginalImage.setVisibility(View.INVISIBLE);
        }
        // simpleComsume hides the whole bottom bar as well as the Original button.
        if(FileOperationHelper.simpleComsume){
            tvOriginalImage.setVisibility(View.INVISIBLE);
            bottombar_parent.setVisibility(View.GONE);
        }

        mAdapter = new ImagePagerAdapter(this, images);
        // Tells the adapter whether the face toggle is hidden; the same assignment is repeated
        // after each tap, page change and the face-support callback, since that callback can
        // change the toggle's visibility later.
        mAdapter.gone = imageFaceDisplay.getVisibility() == View.INVISIBLE;
        mAdapter.setOnImageTapListener(new ImagePagerAdapter.OnImageTapListener() {
            @Override
            public void onTapImage() {
                // A tap flips between immersive viewing (bars hidden, black background,
                // FULL_PHOTO_MODE) and editing (bars shown, white background, EDIT_PHOTO_MODE),
                // chosen by whether the title bar is visible now.
                if (titlebar_parent.getVisibility() == View.VISIBLE) {
                    hideStatusBar(true);
                    pager.setBackgroundColor(Color.BLACK);
                    bottombar_parent.setVisibility(View.GONE);
                    titlebar_parent.setVisibility(View.GONE);
                    tvOriginalImage.setVisibility(View.GONE);
                    swipeBackLayout.setPhotoMode(FULL_PHOTO_MODE);
                } else {
                    // Showing the bars makes the bottom bar VISIBLE again, so the simpleComsume,
                    // isUSB and gone hides below must run after this branch to hide what they
                    // cover.
                    titlebar_parent.setVisibility(View.VISIBLE);
                    bottombar_parent.setVisibility(View.VISIBLE);
                    // Unlike initData, this checks getHost for null before matching the prefix,
                    // and the Original button is offered only when no cached copy of the current
                    // image exists.
                    if (!isLocalFile() && App.getInstance().getHost() != null && App.getInstance().getHost().startsWith("127.0.0.1")) {
                        // 更新查看原图按钮
                        File directory = FileUtil.cacheDir();
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
                        if (dstFile.exists()) {
                            tvOriginalImage.setVisibility(View.INVISIBLE);
                        } else {
                            tvOriginalImage.setVisibility(View.VISIBLE);
                        }

                    } else {
                        tvOriginalImage.setVisibility(View.INVISIBLE);
                    }
                    swipeBackLayout.setPhotoMode(EDIT_PHOTO_MODE);
                    pager.setBackgroundColor(Color.WHITE);
                    hideStatusBar(false);
                }
                if(FileOperationHelper.simpleComsume){
                    tvOriginalImage.setVisibility(View.INVISIBLE);
                    bottombar_parent.setVisibility(View.GONE);
                }
                if (isUSB == 1) {
                    iv_delete.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                    iv_send.setVisibility(View.GONE);
                    iv_copy.setVisibility(View.GONE);
                    tvOriginalImage.setVisibility(View.INVISIBLE);
                }
                if (gone) {
                    iv_delete.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                }
                mAdapter.gone = imageFaceDisplay.getVisibility() == View.INVISIBLE;
            }
        });
        pager.setAdapter(mAdapter);
        // The page listener is added after this call, so it does not run for the starting page;
        // setImageInfo for that page is called directly further down.
        pager.setCurrentItem(pagerPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated first, since the Original button check below and every action handler
                // read pagerPosition.
                pagerPosition = position;
                setImageInfo(images.get(position), position + 1, images.size());
                // When the caller supplied per-item views, the exit-zoom rectangle is taken
                // straight from the view at this position; otherwise the source RecyclerView is
                // scrolled so the matching thumbnail stays on screen for the later exit zoom.
                if (FileOperationHelper.recentDataView != null && FileOperationHelper.recentDataView.size() > 0) {
                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect(ImagePagerActivity.this, FileOperationHelper.recentDataView.get(position), false);
                } else if (FileOperationHelper.recyclerView != null) {
                    int listPos = 0;
                    int lastVisPos = 0;
                    int firstVisPos = 0;
                    XRecyclerAdapter adapter = FileOperationHelper.recyclerView.getAdapter();
                    RecyclerView.LayoutManager manager = FileOperationHelper.recyclerView.getLayoutManager();
                    // Any layout manager that is not a GridLayoutManager is cast to
                    // LinearLayoutManager.
                    if (manager instanceof GridLayoutManager) {
                        lastVisPos = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                        firstVisPos = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
                    } else {
                        lastVisPos = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                        firstVisPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    }
                    // 根据适配器类型计算当前图片在列表中的位置
                    if (adapter != null) {
                        // The pager position maps to a list position differently per adapter: the
                        // picture adapter converts position plus header count through
                        // dataPos2ListPos, FileAdapter finds the file in its own data and adds the
                        // header count, the location adapter converts the bare position, and the
                        // aggregation and search adapters use it as is.
                        if (adapter.getAdapter() instanceof FilePictureRecycleAdapter) {
                            FilePictureRecycleAdapter filePictureRecycleAdapter = (FilePictureRecycleAdapter) adapter.getAdapter();
                            listPos = filePictureRecycleAdapter.dataPos2ListPos(position + FileOperationHelper.recyclerView.getHeaderCount());
                        } else if (adapter.getAdapter() instanceof FileAdapter) {
                            FileAdapter fileAdapter = (FileAdapter) adapter.getAdapter();
                            List<DMFile> dataList = fileAdapter.getDataSource();
                            // indexOf gives -1 when the file is not in the adapter's data, which
                            // yields a listPos of header count minus one.
                            int filePos = dataList.indexOf(images.get(position));
                            listPos = filePos + FileOperationHelper.recyclerView.getHeaderCount();
                        } else if (adapter.getAdapter() instanceof AggregationPicAdapter) {
                            listPos = position;
                        } else if (adapter.getAdapter() instanceof ImageLocInfoAdapter) {
                            ImageLocInfoAdapter imageLocInfoAdapter = (ImageLocInfoAdapter) adapter.getAdapter();
                            listPos = imageLocInfoAdapter.dataPos2ListPos(position);
                        } else if (adapter.getAdapter() instanceof SearchFileAdapter) {
                            listPos = position;
                        }

                        // Scrolls one item past the visible edge when the current image is at or
                        // next to it. With items 10 to 25 visible, listPos 11 scrolls to 9 and
                        // listPos 24 scrolls to 26, while listPos 15 leaves the list alone. If no
                        // adapter case matches, listPos stays 0 and counts as near the top.
                        if (listPos <= firstVisPos + 1) {
                            manager.scrollToPosition(firstVisPos - 1);
                        } else if (listPos >= lastVisPos - 1) {
                            manager.scrollToPosition(lastVisPos + 1);
                        }
                    }
                }
                // For remote pictures the cache is checked again for the newly selected image; the
                // Original button shows only when no cached copy exists and the host has the
                // expected prefix.
                if (!isLocalFile()) {
                    // 更新查看原图按钮
                    File directory = FileUtil.cacheDir();
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
                    if (dstFile.exists()) {
                        tvOriginalImage.setVisibility(View.INVISIBLE);
                    } else {
                        if (App.getInstance().getHost().startsWith("127.0.0.1")) {
                            tvOriginalImage.setVisibility(View.VISIBLE);
                        }else {
                            tvOriginalImage.setVisibility(View.INVISIBLE);
                        }

                    }
                }
                // These hides come last so they override the Original button state just set above.
                if (isUSB == 1) {
                    iv_delete.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                    iv_send.setVisibility(View.GONE);
                    iv_copy.setVisibility(View.GONE);
                    tvOriginalImage.setVisibility(View.INVISIBLE);
                }
                if (gone) {
                    iv_delete.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                }
                mAdapter.gone = imageFaceDisplay.getVisibility() == View.INVISIBLE;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records and logs touch positions; the single return is false, so the pager
                // still receives every event for paging and zooming.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartY = event.getY();
                        XLog.p("OnTouchListener mTouchStartY:" + mTouchStartY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float tmp = event.getY() - mTouchStartY;
                        XLog.p("OnTouchListener tmp:" + tmp);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each ACTION_UP path ends in a break, either directly or by falling into
                        // the HOVER_EXIT case below.
                        if (event.getY() - mTouchStartY < 5){
                            break;
                        } else if (mTouchStartY - event.getY() < 5){
                            break;
                        }
                    case MotionEvent.ACTION_HOVER_EXIT :{
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL :{
                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE :{
                        break;
                    }
                }
                return false;
            }
        });

        // Fills the title, time and Original label for the starting page, which the page listener
        // does not cover.
        setImageInfo(images.get(pagerPosition), pagerPosition + 1, images.size());
        //  默认显示状态栏，点击图片隐藏+显示
        hideStatusBar(false);

        // Asks the device asynchronously whether the face module is supported. On support the
        // toggle is made visible only when isUSB is 2 and its icon follows the static
        // isDisplayFace; without support the toggle is made INVISIBLE, which also sets
        // mAdapter.gone to true below.
        App.getInstance().getDeviceUser().isSupportModule(DMModule.FACE_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                if (support) {
                    if (isUSB == 2) {
                        imageFaceDisplay.setVisibility(View.VISIBLE);
                    }
                    if (isDisplayFace) {
                        imageFaceDisplay.setBackground(getResources().getDrawable(R.drawable.icon_display_face));
                    } else {
                        imageFaceDisplay.setBackground(getResources().getDrawable(R.drawable.icon_display_face_no));
                    }
                } else {
                    imageFaceDisplay.setVisibility(View.INVISIBLE);
                }
                if (isUSB == 1) {
                    iv_delete.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                    iv_send.setVisibility(View.GONE);
                    iv_copy.setVisibility(View.GONE);
                    tvOriginalImage.setVisibility(View.INVISIBLE);
                }
                if (gone) {
                    iv_delete.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                }
                mAdapter.gone = imageFaceDisplay.getVisibility() == View.INVISIBLE;
            }
        });
    }


    /**
     * Builds the title from the name and a 1-based counter, so cur 3 and total 10 give
     * "photo.jpg(3/10)"; the time uses the yyyy-MM-dd HH:mm pattern, and the Original label gets
     * the readable size of mSize after a space.
     */
    private void setImageInfo(DMFile file, int cur, int total) {
        String title = file.getName() + "(" + cur + "/" + total + ")";
        tvImageName.setText(title);

        String time = file.getLastModified("yyyy-MM-dd HH:mm");
        tvImageTime.setText(time);

        String fileSizeStr = FileInfoUtils.getLegibilityFileSize(file.mSize);
        tvOriginalImage.setText(getString(R.string.DM_Pictures_Btn_Original) + " " + fileSizeStr);
    }


    /**
     * Hiding replaces the flags with low-profile, fullscreen and immersive ones and adds the
     * window's FLAG_FULLSCREEN. Showing clears FLAG_FULLSCREEN and keeps only the layout-stable
     * and layout-fullscreen flags on Jelly Bean and later (0 before), so the content keeps laying
     * out under the status bar and does not shift as the bar comes and goes.
     */
    private void hideStatusBar(boolean isHide) {
        int uiFlags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }


        if (isHide) {
            uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            flContainer.setSystemUiVisibility(uiFlags);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            uiFlags |= 0;
            flContainer.setSystemUiVisibility(uiFlags);
        }
    }

    /**
     * Decides for the whole list from the first picture alone. An empty list or a null first entry
     * finishes the activity and reports false, so callers carry on down the remote path while the
     * screen closes.
     */
    private boolean isLocalFile() {
        if (images.size() == 0 || images.get(0) == null) {
            finish();
            return false;
        }
        return images.get(0).mLocation == DMFile.LOCATION_LOCAL ? true : false;
    }


    /**
     * Closes directly, without the zoom-out animation or the status-bar reset done in
     * onBackPressedSupport.
     */
    @OnClick(R.id.iv_container)
    void onClickBack() {
        finish();

    }

    // 切换是否显示人脸
    @OnClick(R.id.imageFaceDisplay)

    void setIsDisplayFace() {
        // Flips the static flag, swaps the icon to match, and has the adapter rebind its pages so
        // they pick up the new setting.
        isDisplayFace = !isDisplayFace;
        if (isDisplayFace) {
            imageFaceDisplay.setBackground(getResources().getDrawable(R.drawable.icon_display_face));
        } else {
            imageFaceDisplay.setBackground(getResources().getDrawable(R.drawable.icon_display_face_no));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Works on the page the adapter reports as primary, whose layout holds the scale_image view
     * and the llyt_image_loading overlay. The overlay is shown first and hidden by the load
     * callbacks; a cached original is loaded right away, otherwise it is downloaded and then
     * loaded by file type.
     */
    @OnClick(R.id.tv_Original)
    void onGetOriginalPic() {
        XLog.p("onGetOriginalPic:" + pagerPosition);
        View view = mAdapter.getPrimaryItem();
        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.scale_image);
        // Zoom is limited to between 1x and 10x for the full-size image.
        imageView.setMinimumScaleType(1);
        imageView.setMinScale(1);
        imageView.setMaxScale(10);
        LinearLayout llytLoadingBg = (LinearLayout) view.findViewById(R.id.llyt_image_loading);
        llytLoadingBg.setVisibility(View.VISIBLE);
        imageView.refreshDrawableState();
        imageView.setBackgroundColor(Color.TRANSPARENT);
        File directory = FileUtil.cacheDir();
        if (!directory.exists()) {
            directory.mkdir();
        }

        // The cached copy lives under the image name in a folder of the external cache directory
        // named after the hash of its remote path and size. When it exists, it is loaded without
        // downloading again.
        File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
        if (dstFile.exists()) {
            Glide.with(this)
                    .load(dstFile.getPath())
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            // The EXIF rotation read from the file is handed to setOrientation, so
                            // the view turns the image itself.
                            int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                            llytLoadingBg.setVisibility(View.GONE);
                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                            imageView.setOrientation(angle);
                            // Once the original is on screen the button is hidden for this page.
                            tvOriginalImage.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // Downloads the original into dstFile's folder, and the callbacks then load it from
            // dstFile. They rely on cacheFile writing to folder/name.
            dstFile.getParentFile().mkdir();
            FileOperationHelper.getInstance().cacheFile(this, images.get(pagerPosition), dstFile.getParent(), "正在下载原图", new FileOperationHelper.OnCacheFinishListener() {
                @Override
                public void onCacheFinished(int errcode, final DMFile dmFile, String path) {
                    // A nonzero errcode only removes the loading overlay; the page keeps the image
                    // it already showed.
                    if (errcode != 0) {
                        llytLoadingBg.setVisibility(View.GONE);
                        return;
                    }
                    // The branch is picked from the file name's extension, compared without case:
                    // gif is not loaded here, tif is decoded by TiffBitmapFactory, bmp goes
                    // through Glide as a bitmap, and every other type is loaded from the file,
                    // with face marks when enabled.
                    String type = Kits.File.getFileExtension(dmFile.getName());
                    if (type.equalsIgnoreCase("gif")) {
                        // gif 不在此处加载
                    } else if (type.equalsIgnoreCase("tif")) {
                        Glide.with(ImagePagerActivity.this)
                                .load(dstFile.getPath())
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        llytLoadingBg.setVisibility(View.GONE);
                                        tvOriginalImage.setVisibility(View.INVISIBLE);
                                        // The TIFF is decoded whole into one bitmap and given to
                                        // the view as a bitmap source, so no EXIF rotation is
                                        // applied on this path.
                                        Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                        imageView.setImage(ImageSource.bitmap(bitmap));
                                    }
                                });
                    } else if (type.equalsIgnoreCase("bmp")) {
                        Glide.with(ImagePagerActivity.this)
                                .load(dstFile.getPath())
                                .asBitmap()
                                .fitCenter()
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.drawable.view_image_load_error)
                                .listener(new RequestListener<String, Bitmap>() {
                                    // Both listener methods only hide the overlay and return
                                    // false, so Glide still delivers the bitmap or the error
                                    // drawable to the target below.
                                    @Override
                                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                                        llytLoadingBg.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                                        llytLoadingBg.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        tvOriginalImage.setVisibility(View.INVISIBLE);
                                        imageView.setImage(ImageSource.bitmap(bitmap));
                                    }
                                });
                    } else {
                        Glide.with(ImagePagerActivity.this)
                                .load(dstFile.getPath())
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                        tvOriginalImage.setVisibility(View.INVISIBLE);
                                        llytLoadingBg.setVisibility(View.GONE);
                                        // Face rectangles are looked up in the adapter's static
                                        // map by the file's remote path; a missing entry or an
                                        // empty list falls back to the plain URI load without
                                        // marks.
                                        List<FaceRect> faceRectList = ImagePagerAdapter.faceRectMap.get(dmFile.getPath());
                                        if (!isDisplayFace) {
                                            tvOriginalImage.setVisibility(View.INVISIBLE);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                            imageView.setOrientation(angle);
                                        } else {
                                            if (faceRectList != null && faceRectList.size() > 0) {
                                                // For drawing, the image is decoded to a bitmap by
                                                // createScaleBitmap with 2048 as its size argument,
                                                // and tempBitmap keeps a mutable copy taken before
                                                // any mark is drawn, used later to wipe old marks.
                                                Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(), 2048);
                                                imageView.setImage(ImageSource.bitmap(bitmap));
                                                final Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                                // 修正绘制坐标和矩形框宽度的缩放因子
                                                final float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                // fixScale relates the bitmap width to 2048, so a
                                                // 1024-wide bitmap gives 0.5 and the 12 px stroke
                                                // becomes 6 px; the face coordinates are used as
                                                // they come. The canvas draws into the same bitmap
                                                // object the view was just given.
                                                Canvas canvas = new Canvas(bitmap);
                                                //draw bitmap
                                                canvas.drawBitmap(tempBitmap, 0, 0, null);

                                                final Paint paint = new Paint();
                                                final int red = 243;
                                                final int green = 152;
                                                final int blue = 1;
                                                // Colour, stroke width 12 * fixScale and round joins
                                                // are shared by every bracket stroke drawn below.
                                                paint.setColor(Color.rgb(red, green, blue));
                                                //设置空心
                                                paint.setStyle(Paint.Style.STROKE);
                                                paint.setStrokeWidth(12 * fixScale);
                                                //防抖动
                                                paint.setDither(true);
                                                //高清处理
                                                paint.setFilterBitmap(true);
                                                // 折线拐角为圆弧
                                                paint.setStrokeJoin(Paint.Join.ROUND);

                                                // For each face four L-shaped corner brackets are
                                                // drawn, each arm a quarter of the face width long.
                                                // With left 100, right 300 and top 50 the offset is
                                                // 50, so the top-left bracket runs from (100,100) up
                                                // to (100,50) and across to (150,50). The vertical
                                                // arms use the same width-based offset.
                                                for (int i = 0; i < faceRectList.size(); i++) {
                                                    final FaceRect faceRect = faceRectList.get(i);
                                                    // 四个转角直线起点的偏移量
                                                    final int offsetTopLeft = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                    // 转角
                                                    Point point00 = new Point(faceRect.getLeft(), faceRect.getTop());
                                                    // 起点
                                                    Point point01 = new Point(faceRect.getLeft(), faceRect.getTop() + offsetTopLeft);
                                                    // 终点
                                                    Point point02 = new Point(faceRect.getLeft() + offsetTopLeft, faceRect.getTop());
                                                    Path path = new Path();
                                                    path.moveTo(point01.x, point01.y);
                                                    path.lineTo(point00.x, point00.y);
                                                    path.lineTo(point02.x, point02.y);
                                                    canvas.drawPath(path, paint);

                                                    Point point10 = new Point(faceRect.getRight(), faceRect.getTop());
                                                    Point point11 = new Point(faceRect.getRight(), faceRect.getTop() + offsetTopLeft);
                                                    Point point12 = new Point(faceRect.getRight() - offsetTopLeft, faceRect.getTop());
                                                    path.moveTo(point11.x, point11.y);
                                                    path.lineTo(point10.x, point10.y);
                                                    path.lineTo(point12.x, point12.y);
                                                    canvas.drawPath(path, paint);

                                                    Point point20 = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                    Point point21 = new Point(faceRect.getLeft(), faceRect.getBottom() - offsetTopLeft);
                                                    Point point22 = new Point(faceRect.getLeft() + offsetTopLeft, faceRect.getBottom());
                                                    path.moveTo(point21.x, point21.y);
                                                    path.lineTo(point20.x, point20.y);
                                                    path.lineTo(point22.x, point22.y);
                                                    canvas.drawPath(path, paint);

                                                    Point point30 = new Point(faceRect.getRight(), faceRect.getBottom());
                                                    Point point31 = new Point(faceRect.getRight(), faceRect.getBottom() - offsetTopLeft);
                                                    Point point32 = new Point(faceRect.getRight() - offsetTopLeft, faceRect.getBottom());
                                                    path.moveTo(point31.x, point31.y);
                                                    path.lineTo(point30.x, point30.y);
                                                    path.lineTo(point32.x, point32.y);
                                                    canvas.drawPath(path, paint);

                                                    // The name label is drawn after the four brackets,
                                                    // so it covers them where they overlap.
                                                    drawNameText(canvas, faceRect, fixScale);

                                                }
                                                // On every zoom change the clean copy is painted
                                                // over the bitmap, erasing the earlier marks, and
                                                // the brackets and labels are drawn again with
                                                // widths that shrink as the view zooms in.
                                                imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
                                                    @Override
                                                    public void onScaleChanged(float newScale, int origin) {
                                                        // 缩放比例变化时重新绘制画布
                                                        canvas.drawBitmap(tempBitmap, 0, 0, null);

                                                        // 随着缩放比例的变大，矩形框宽度逐步缩小，但存在一定的阈值范围
                                                        float lineWidth = 12 * fixScale / newScale;
                                                        // The stroke is 12 * fixScale / newScale clamped to
                                                        // between 4 and 12 times fixScale. With fixScale 1,
                                                        // scale 2 gives 6, scale 5 gives 2.4 and is raised
                                                        // to 4, and scale 0.5 gives 24 and is lowered to 12.
                                                        if (lineWidth > 12 * fixScale) {
                                                            paint.setStrokeWidth(12 * fixScale);
                                                        } else if (lineWidth > 4f * fixScale) {
                                                            paint.setStrokeWidth(lineWidth);
                                                        } else {
                                                            paint.setStrokeWidth(4f * fixScale);
                                                        }

                                                        for (int i = 0; i < faceRectList.size(); i++) {
                                                            final FaceRect faceRect = faceRectList.get(i);
                                                            // 四个转角直线起点的偏移量
                                                            final int offsetTopLeft = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                            // 转角
                                                            Point point00 = new Point(faceRect.getLeft(), faceRect.getTop());
                                                            // 起点
                                                            Point point01 = new Point(faceRect.getLeft(), faceRect.getTop() + offsetTopLeft);
                                                            // 终点
                                                            Point point02 = new Point(faceRect.getLeft() + offsetTopLeft, faceRect.getTop());
                                                            Path path = new Path();
                                                            path.moveTo(point01.x, point01.y);
                                                            path.lineTo(point00.x, point00.y);
                                                            path.lineTo(point02.x, point02.y);
                                                            canvas.drawPath(path, paint);

                                                            Point point10 = new Point(faceRect.getRight(), faceRect.getTop());
                                                            Point point11 = new Point(faceRect.getRight(), faceRect.getTop() + offsetTopLeft);
                                                            Point point12 = new Point(faceRect.getRight() - offsetTopLeft, faceRect.getTop());
                                                            path.moveTo(point11.x, point11.y);
                                                            path.lineTo(point10.x, point10.y);
                                                            path.lineTo(point12.x, point12.y);
                                                            canvas.drawPath(path, paint);

                                                            Point point20 = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                            Point point21 = new Point(faceRect.getLeft(), faceRect.getBottom() - offsetTopLeft);
                                                            Point point22 = new Point(faceRect.getLeft() + offsetTopLeft, faceRect.getBottom());
                                                            path.moveTo(point21.x, point21.y);
                                                            path.lineTo(point20.x, point20.y);
                                                            path.lineTo(point22.x, point22.y);
                                                            canvas.drawPath(path, paint);

                                                            Point point30 = new Point(faceRect.getRight(), faceRect.getBottom());
                                                            Point point31 = new Point(faceRect.getRight(), faceRect.getBottom() - offsetTopLeft);
                                                            Point point32 = new Point(faceRect.getRight() - offsetTopLeft, faceRect.getBottom());
                                                            path.moveTo(point31.x, point31.y);
                                                            path.lineTo(point30.x, point30.y);
                                                            path.lineTo(point32.x, point32.y);
                                                            canvas.drawPath(path, paint);

                                                            // Uses the scale-aware overload, so the label's text
                                                            // size follows the zoom in the same clamped way.
                                                            drawNameText(canvas, faceRect, newScale, fixScale);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCenterChanged(PointF newCenter, int origin) {

                                                    }
                                                });

                                            } else {
                                                tvOriginalImage.setVisibility(View.INVISIBLE);
                                                llytLoadingBg.setVisibility(View.GONE);
                                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                imageView.setOrientation(angle);
                                            }
                                        }
                                    }
                                });

                    }
                }
            });
        }
    }

    /**
     * Centres the name horizontally over the face and draws it in bold white on a rectangle of the
     * bracket colour at alpha 200. A null name is replaced by an empty string on the FaceRect
     * itself, so the shared rectangle object is changed.
     */
    private void drawNameText(Canvas canvas, FaceRect faceRect, float fixScale) {
        if (faceRect.getName() == null) {
            faceRect.setName("");
        }
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint1.setTextSize(60 * fixScale);

        paint1.setTypeface(Typeface.DEFAULT_BOLD);
        paint1.setColor(Color.rgb(255, 255, 255));
        Rect rect = new Rect();
        paint1.getTextBounds(faceRect.getName(), 0, faceRect.getName().length(), rect);
        // xx is computed in integer arithmetic before it becomes a float. With left 100, right 300
        // and a text width of 120, xx is 40: the text starts at x 140 and the background spans 135
        // to 265.
        float xx = ((faceRect.getRight() - faceRect.getLeft()) - (rect.width())) / 2;

        Paint paint = new Paint();
        int red = 243;
        int green = 152;
        int blue = 1;
        paint.setColor(Color.rgb(red, green, blue));
        paint.setAntiAlias(true);
        paint.setAlpha(200);

        // Above the face, the label background runs from 1.5 text heights above the face top down
        // to half a text height above it, plus the glyph descent, with 5 px of padding on each side.
        // The name goes above the face only when its baseline would land inside the bitmap (y >
        // 0). Otherwise it is drawn 2 px below the face bottom, with its background there.
        if (faceRect.getTop() - (rect.height() / 2) > 0) {
            // With a text height of 40 and a face top of 200, the baseline is at 180, which is
            // above 0, so the label goes above the face and its background starts at y 140.
            canvas.drawRect(faceRect.getLeft() + xx - 5, faceRect.getTop() - (rect.height() * 3) / 2, 5 + (faceRect.getRight() - xx), faceRect.getTop() - (rect.height() / 2) + rect.bottom, paint);
            canvas.drawText(faceRect.getName(), faceRect.getLeft() + xx, faceRect.getTop() - (rect.height() / 2), paint1);
        } else {
            canvas.drawRect(faceRect.getLeft() + xx - 5, faceRect.getBottom() + 2 - rect.height(), 5 + (faceRect.getRight() - xx), faceRect.getBottom() + 2 + rect.bottom, paint);
            canvas.drawText(faceRect.getName(), faceRect.getLeft() + xx, (faceRect.getBottom()) + 2, paint1);
        }

    }

    /**
     * Lays the label out like the fixed-size overload, but the text size is 60 * fixScale /
     * newScale clamped to between 20 and 60 times fixScale: with fixScale 1, scale 2 gives 30,
     * scale 0.5 gives 120 lowered to 60, and scale 4 gives 15 raised to 20. The box size and the
     * above/below choice follow from the resulting text bounds.
     */
    private void drawNameText(Canvas canvas, FaceRect faceRect, float newScale, float fixScale) {
        if (faceRect.getName() == null) {
            faceRect.setName("");
        }
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        float textSize = 60 * fixScale / newScale;
        if (textSize > 60 * fixScale) {
            paint1.setTextSize(60 * fixScale);
        } else if (textSize > 20f * fixScale) {
            paint1.setTextSize(textSize);
        } else {
            paint1.setTextSize(20f * fixScale);
        }
        paint1.setTypeface(Typeface.DEFAULT_BOLD);
        paint1.setColor(Color.rgb(255, 255, 255));
        Rect rect = new Rect();
        paint1.getTextBounds(faceRect.getName(), 0, faceRect.getName().length(), rect);
        float xx = ((faceRect.getRight() - faceRect.getLeft()) - (rect.width())) / 2;

        Paint paint = new Paint();
        int red = 243;
        int green = 152;
        int blue = 1;
        paint.setColor(Color.rgb(red, green, blue));
        paint.setAntiAlias(true);
        paint.setAlpha(200);

        if (faceRect.getTop() - (rect.height() / 2) > 0) {
            canvas.drawRect(faceRect.getLeft() + xx - 5, faceRect.getTop() - (rect.height() * 3) / 2, 5 + (faceRect.getRight() - xx), faceRect.getTop() - (rect.height() / 2) + rect.bottom, paint);
            canvas.drawText(faceRect.getName(), faceRect.getLeft() + xx, faceRect.getTop() - (rect.height() / 2), paint1);
        } else {
            canvas.drawRect(faceRect.getLeft() + xx - 5, faceRect.getBottom() + 2 - rect.height(), 5 + (faceRect.getRight() - xx), faceRect.getBottom() + 2 + rect.bottom, paint);
            canvas.drawText(faceRect.getName(), faceRect.getLeft() + xx, (faceRect.getBottom()) + 2, paint1);
        }

    }

    /**
     * When the original is already cached it is copied straight into the download folder under the
     * image name and success is shown at once. Otherwise storage permissions are requested and, if
     * granted, DownloadTask downloads the one image; a refusal shows a toast.
     */
    @OnClick(R.id.iv_copy)
    public void onClickCopy() {
        List<DMFile> list = new ArrayList<>();
        list.add(images.get(pagerPosition));
        File file = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
        File desFile = new File(FileOperationHelper.getInstance().getDownloadPath(), images.get(pagerPosition).getName());
        if (file.exists()) {
            FileUtil.copyFile(file, desFile);
            Toast.makeText(this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
        } else {
            getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        new DownloadTask(ImagePagerActivity.this, list).execute(new DownloadTask.OnDownloadFinishListener() {
                            @Override
                            public void onDownloadFinish(int result) {
                            }

                        });
                    } else {
                        Toast.makeText(ImagePagerActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @OnClick(R.id.iv_send)
    public void onClickSend() {
        // Sharing is handed to the helper with the current image.
        FileOperationHelper.getInstance().shareFile(this, images.get(pagerPosition));
    }

    @OnClick(R.id.iv_info)
    public void onClickInfo() {
        // The image goes to ImageInfoActivity as a Serializable extra under "FILE", so the cast
        // requires the DMFile at runtime to be Serializable.
        Intent intent = new Intent(this, ImageInfoActivity.class);
        intent.putExtra("FILE", (Serializable) images.get(pagerPosition));
        startActivity(intent);
    }

    @OnClick(R.id.iv_tag)
    public void onClickTag() {
        // TagTask gets a one-item list with the current image; its finish callback does nothing
        // here.
        List<DMFile> list = new ArrayList<>();
        list.add(images.get(pagerPosition));

        new TagTask(ImagePagerActivity.this, list).execute(new TagTask.OnTagFinishListener() {
            @Override
            public void onSetTagFinished(int resultCode) {
            }
        });
    }

    @OnClick(R.id.iv_delete)
    public void onClickDelete() {
        // Only a result code of 0 changes the pager: the image is removed from the shared list and
        // a PicDeleteEvent with it goes out on the bus. Removing the only image finishes the
        // activity and posts the old position. Otherwise, removing the last page moves back one,
        // so five images with the fifth shown leave four and pagerPosition 3, and the event
        // carries this adjusted position before the adapter refreshes.
        List<DMFile> list = new ArrayList<>();
        list.add(images.get(pagerPosition));

        new DeleteTask(this, list).execute(new DeleteTask.OnDeleteFinishListener() {
            @Override
            public void onDeleteFinish(int retCode) {
                if (retCode == 0) {
                    DMFile pic = images.remove(pagerPosition);
                    if (images.size() <= 0) {
                        finish();
                        BusProvider.getBus().post(new PicDeleteEvent(pagerPosition, pic));
                    } else {
                        // 删除的是最后一张时，位置前移
                        if (pagerPosition >= images.size()) {
                            pagerPosition = images.size() - 1;
                        }

                        setImageInfo(images.get(pagerPosition), pagerPosition + 1, images.size());
                        BusProvider.getBus().post(new PicDeleteEvent(pagerPosition, pic));
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }


    /**
     * Shows a short Snackbar message over the bottom bar and does nothing else.
     */
    @OnClick(R.id.iv_like)
    public void onClickLike() {
        Snackbar.make(bottombar_parent, "功能开发中", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Drag progress is ignored; only the finished gesture is acted on.
     */
    @Override
    public void onViewPositionChanged(View scrollChild, float fractionAnchor, float fractionScreen) {
    }

    /**
     * When the swipe-back gesture completes, the dragged view is zoomed toward its thumbnail
     * instead of the screen closing at once.
     */
    @Override
    public void onViewBackFinish(View scrollChild, int direction, float fractionScreen) {
        zoomToExit(scrollChild);
    }

    @Override
    public boolean setSwipeBackLayout() {
        // Inflates activity_image_pager without a parent and adds it to swipeBackLayout, which
        // must already exist from getContainer.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_image_pager, null);
        swipeBackLayout.addView(view);
        return true;
    }

    @Override
    public void onBackPressedSupport() {
        // Calls translucentBar with a fixed colour and false and clears the pager's system UI
        // flags before finishing, so the immersive state set by taps does not carry over.
        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
        pager.setSystemUiVisibility(0);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pull-back is turned off in landscape and on again in portrait; any other orientation
        // value leaves it as it was.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            swipeBackLayout.setHandleEnablePullBack(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            swipeBackLayout.setHandleEnablePullBack(true);
        }
    }


    /**
     * Builds the root in code: a RelativeLayout holding the shadow view, which fills it, and then
     * the swipe layout, which is added later and so drawn above the shadow.
     */
    private View getContainer() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(DEFAULT_DRAG_EDGE);
        swipeBackLayout.setOnSwipeBackListener(this);
        ivShadow = new ImageView(this);
        ivShadow.setBackgroundColor(Color.parseColor("#7f000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(ivShadow, params);
        container.addView(swipeBackLayout);
        return container;
    }

    /**
     * The target rectangle comes from FileOperationHelper.imageDataRect: when per-item views were
     * supplied, onPageSelected has already set it; otherwise it is recomputed here from the
     * thumbnail view in the source list, when that row is attached.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void zoomToExit(View scrollChild) {
        mZoomRect = ViewUtil.getViewRect(this, scrollChild, false);

        if (FileOperationHelper.recentDataView != null && FileOperationHelper.recentDataView.size() > 0) {
            // imageDataRect 已在翻页时更新
        } else {
            int firstVisPos = 0;
            XRecyclerAdapter adapter = null;
            RecyclerView.LayoutManager manager = null;
            // Without a RecyclerView both adapter and manager stay null and the rectangle keeps
            // its earlier value.
            if (FileOperationHelper.recyclerView != null) {
                manager = FileOperationHelper.recyclerView.getLayoutManager();
                adapter = FileOperationHelper.recyclerView.getAdapter();
                if (manager instanceof GridLayoutManager) {
                    firstVisPos = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
                } else {
                    firstVisPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                }
            }

            if (adapter != null && manager != null) {
                if (adapter.getAdapter() instanceof FilePictureRecycleAdapter) {
                    DMFile dmFile = images.get(pagerPosition);
                    int itemPos = ((FilePictureRecycleAdapter) adapter.getAdapter()).getAllDataResoure().indexOf(dmFile);
                    int pos = ((FilePictureRecycleAdapter) adapter.getAdapter()).dataPos2ListPos(itemPos);
                    // getChildAt indexes only the attached children, so the list position is
                    // shifted by the first visible position minus the header count. With
                    // firstVisPos 12, one header and pos 15, the child index is 15 - 11 = 4. When
                    // no child is found, the rectangle keeps its earlier value.
                    View child = manager.getChildAt(pos - (firstVisPos - FileOperationHelper.recyclerView.getHeaderCount()));
                    if (child != null) {
                        View picImageView = child.findViewById(R.id.piv_line_icon0);
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(this, picImageView, false);
                    }

                } else if (adapter.getAdapter() instanceof FileAdapter) {
                    FileAdapter fileAdapter = (FileAdapter) adapter.getAdapter();
                    List<DMFile> dataList = fileAdapter.getDataSource();
                    int filePos = dataList.indexOf(images.get(pagerPosition));
                    View child = manager.getChildAt(filePos - (firstVisPos - FileOperationHelper.recyclerView.getHeaderCount()));
                    if (child != null) {
                        View picImageView = child.findViewById(R.id.iv_icon);
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(this, picImageView, false);
                    }
                } else if (adapter.getAdapter() instanceof AggregationPicAdapter) {
                    View child = manager.getChildAt(pagerPosition - (firstVisPos - FileOperationHelper.recyclerView.getHeaderCount()));
                    if (child != null) {
                        View picImageView = child.findViewById(R.id.piv_item);
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(this, picImageView, false);
                    }
                } else if (adapter.getAdapter() instanceof ImageLocInfoAdapter) {
                    ImageLocInfoAdapter imageLocInfoAdapter = (ImageLocInfoAdapter) adapter.getAdapter();
                    int pos = imageLocInfoAdapter.dataPos2ListPos(pagerPosition);
                    View child = manager.getChildAt(pos - (firstVisPos - FileOperationHelper.recyclerView.getHeaderCount()));
                    if (child != null) {
                        View picImageView = child.findViewById(R.id.iv_pic);
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(this, picImageView, false);
                    }
                } else if (adapter.getAdapter() instanceof SearchFileAdapter) {
                    View child = manager.getChildAt(pagerPosition - (firstVisPos - FileOperationHelper.recyclerView.getHeaderCount()));
                    if (child != null) {
                        View picImageView = child.findViewById(R.id.iv_icon);
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(this, picImageView, false);
                    }
                }
            }
        }


        // Without a rectangle nothing is animated, and finishSwipeLayout is not called from this
        // method.
        if (FileOperationHelper.imageDataRect != null) {
            // The view moves so its centre lands on the thumbnail's centre and scales to the
            // thumbnail's size. For a 1080x1920 view and a 270x270 thumbnail centred at (200,300),
            // the translation is (-340,-660) and the scale is (0.25, about 0.14).
            int translationX = FileOperationHelper.imageDataRect.centerX() - scrollChild.getWidth() / 2;
            int translationY = FileOperationHelper.imageDataRect.centerY() - scrollChild.getHeight() / 2;
            float scaleX = (float) FileOperationHelper.imageDataRect.width() / (scrollChild.getWidth());
            float scaleY = (float) FileOperationHelper.imageDataRect.height() / (scrollChild.getHeight());

            ObjectAnimator translatioinXAnimator = ObjectAnimator.ofFloat(scrollChild, "translationX", new float[]{(float) translationX});
            ObjectAnimator translatioinYAnimator = ObjectAnimator.ofFloat(scrollChild, "translationY", new float[]{(float) translationY});
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(scrollChild, "scaleX", new float[]{scaleX});
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(scrollChild, "scaleY", new float[]{scaleY});

            // Fades from full opacity to 0.1 over the same 300 ms; all five animators run together
            // under the decelerating curve.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                    scrollChild, "alpha", new float[]{1f, 0.1f});
            AnimatorSet animatorSet = new AnimatorSet().setDuration(DURATION);
            animatorSet.setInterpolator(DECELERATE_INTERPOLATOR);
            // finishSwipeLayout runs only when the animation ends, so the page has shrunk onto its
            // thumbnail before the swipe layout completes the exit.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    swipeBackLayout.finishSwipeLayout();
                }
            });
            animatorSet.playTogether(translatioinXAnimator, translatioinYAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator);
            animatorSet.start();
        }


    }

    /**
     * Only defers to the base class; static state such as isDisplayFace and the
     * FileOperationHelper fields this screen wrote stays in place after it closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
