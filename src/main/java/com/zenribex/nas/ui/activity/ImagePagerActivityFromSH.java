/*
 * Shows the pictures in the shared FileOperationHelper list in a swipeable full-screen pager,
 * starting at the position passed in the intent, with actions on the current picture: load the
 * original, copy, share, tag, show info and delete. getContainer builds the view tree in code and
 * creates swipeBackLayout, setSwipeBackLayout fills it, and initData then wires the pager, a tap
 * listener that switches between full-screen and edit modes, and a page listener that keeps the
 * caption and Original button in step. pagerPosition is the shared cursor that every action reads.
 * A completed swipe-back runs zoomToExit, which shrinks the page toward its thumbnail in the
 * gallery list before the swipe layout finishes.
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
import android.graphics.Color;
import android.graphics.Rect;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FilePictureRecycleWithStickyHeaderAdapter;
import com.zenribex.nas.adapter.ImagePagerAdapterFromSH;
import com.zenribex.nas.event.PicDeleteEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.ui.widget.ImageViewPager;
import com.zenribex.nas.ui.widget.subscaleview.ImageSource;
import com.zenribex.nas.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.zenribex.nas.ui.widget.swipeback.SwipeBackLayout;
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
 * Acts as the SwipeBackListener of the swipe layout it creates, so drag events on the page come
 * back here; only onViewBackFinish does any work.
 */
public class ImagePagerActivityFromSH extends BaseSupportActivity implements SwipeBackLayout.SwipeBackListener {

    /**
     * Values passed to swipeBackLayout.setPhotoMode by the tap listener: FULL_PHOTO_MODE when the
     * bars are hidden, EDIT_PHOTO_MODE when they come back.
     */
    public static final int FULL_PHOTO_MODE = 9000;
    public static final int EDIT_PHOTO_MODE = 9001;

    /**
     * Bottom action bar. It is hidden in full-screen mode, and whenever
     * FileOperationHelper.simpleComsume is set.
     */
    @BindView(R.id.bottombar_parent)
    LinearLayout bottombar_parent;

    @BindView(R.id.titlebar_parent)
    LinearLayout titlebar_parent;

    @BindView(R.id.pager)
    ImageViewPager pager;

    @BindView(R.id.fl_container)
    FrameLayout flContainer;

    @BindView(R.id.tvImageName)
    TextView tvImageName;

    @BindView(R.id.tvImageTime)
    TextView tvImageTime;

    @BindView(R.id.iv_info)
    TextView tvInfo;

    /**
     * Original button. It is shown only for remote pictures on a loopback host whose cache file
     * does not exist yet. setImageInfo puts the file size in its label.
     */
    @BindView(R.id.tv_Original)
    TextView tvOriginalImage;

    @BindView(R.id.iv_send)
    TextView iv_send;

    @BindView(R.id.iv_tag)
    TextView iv_tag;

    @BindView(R.id.iv_copy)
    TextView iv_copy;

    @BindView(R.id.iv_delete)
    TextView iv_delete;

    /**
     * Y of the last ACTION_DOWN on the pager, recorded by the touch listener in initData.
     */
    private float mTouchStartY;

    private final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(1.f);
    /**
     * Easing for the exit animation in zoomToExit.
     */
    private final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private int listPos = 0;

    /**
     * Edge set when getContainer creates the swipe layout; initData replaces it with TOP.
     */
    private static final SwipeBackLayout.DragEdge DEFAULT_DRAG_EDGE = SwipeBackLayout.DragEdge.LEFT;
    private ImagePagerAdapterFromSH mAdapter;

    /**
     * Intent extra keys. initData reads only IMAGE_POSITION; the picture list itself comes from
     * FileOperationHelper.mPictures.
     */
    public static class Extra {
        public static final String IMAGES = "Imageloader.IMAGES";
        public static final String IMAGE_POSITION = "Imageloader.IMAGE_POSITION";
    }

    /**
     * Index into images of the picture on screen. It is set from the intent, updated on every page
     * change and clamped after a delete, and every action button reads it.
     */
    private int pagerPosition;
    private List<DMFile> images;

    /**
     * Created in getContainer. setSwipeBackLayout, initData, onConfigurationChanged, the tap
     * listener and zoomToExit all dereference it, so getContainer has to run before any of them.
     */
    private SwipeBackLayout swipeBackLayout;
    /**
     * Backdrop view added beneath the swipe layout in getContainer.
     */
    private ImageView ivShadow;
    private Rect mZoomRect;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * view被拉动位置回调  ***目前查看图片没用
     */
    @Override
    public void onViewPositionChanged(View scrollChild, float fractionAnchor, float fractionScreen) {

    }

    /**
     * Called when a drag back completes. It hands the dragged view to zoomToExit, which animates
     * it toward its thumbnail before the layout is finished.
     */
    @Override
    public void onViewBackFinish(View scrollChild, int dragOffset, float finishAnchor) {
        zoomToExit(scrollChild);
    }

    /**
     * Resets the status bar colour and clears the pager's system UI flags before finishing,
     * undoing the translucent bar set in initData.
     */
    @Override
    public void onBackPressedSupport() {
        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
        pager.setSystemUiVisibility(0);
        finish();
    }

    @Override
    public View getLayoutView() {
        return getContainer();
    }

    /**
     * Inflates the pager layout into swipeBackLayout. This needs getContainer to have already
     * created that layout, or the addView call throws.
     */
    @Override
    public boolean setSwipeBackLayout() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_image_pager, null);
        swipeBackLayout.addView(view);
        return true;
    }

    /**
     * Pull-back is turned off in landscape and back on in portrait. Any other orientation value
     * leaves the current setting unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            swipeBackLayout.setHandleEnablePullBack(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            swipeBackLayout.setHandleEnablePullBack(true);
        }
    }

    /**
     * Builds the root: a RelativeLayout holding the backdrop first and the swipe layout second, so
     * the swipe layout is drawn on top. This is also where swipeBackLayout is created and this
     * activity is registered as its listener.
     */
    private View getContainer() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(DEFAULT_DRAG_EDGE);
        swipeBackLayout.setOnSwipeBackListener(this);
        ivShadow = new ImageView(this);
        ivShadow.setBackgroundColor(Color.parseColor("#7f000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(ivShadow, params);
        container.addView(swipeBackLayout);
        return container;
    }

    /**
     * Reads the start position, checks the shared list, sets the button visibility for local or
     * remote pictures, then attaches the adapter, the tap, page and touch listeners, and fills in
     * the caption for the first page.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, true);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP); //从顶部向下滑动退出；

        // Without extras, pagerPosition keeps its default of 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pagerPosition = bundle.getInt(Extra.IMAGE_POSITION);
            XLog.p("pagerPosition:" + pagerPosition);
        }
        // This is the same list object held by FileOperationHelper, not a copy. Deletions made
        // here change it for every other user. A null or empty list closes the screen at once.
        images = FileOperationHelper.mPictures;
        if (images == null || images.isEmpty()) {
            onBackPressedSupport();
        } else {

            // Local lists lose copy, tag, Original and info. isLocalFile decides this from the
            // first item alone, so it holds for the whole list.
            if (isLocalFile()) {
                iv_copy.setVisibility(View.GONE);
                iv_tag.setVisibility(View.GONE);
                tvOriginalImage.setVisibility(View.INVISIBLE);
                tvInfo.setVisibility(View.GONE);
            } else {
                // In a remote list whose first item's bucket id equals the app's hide-space uid,
                // the send button is removed.
                if (images.get(0).mBucketId == App.getInstance().getHideSpaceUid()) {
                    iv_send.setVisibility(View.GONE);
                }

                // The Original button appears only when the host starts with the loopback address
                // and the current picture has no cached copy yet. The cache file keeps the
                // picture's name, in a folder named after the hash of its remote path and size.
                if (App.getInstance().getHost().startsWith("127.0.0.1")) {
                    File directory = FileUtil.cacheDir();
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
                    if(dstFile.exists()) {
                        tvOriginalImage.setVisibility(View.INVISIBLE);
                    } else {
                        tvOriginalImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvOriginalImage.setVisibility(View.INVISIBLE);
                }
            }

            //新建客户简易浏览相册
            if (FileOperationHelper.simpleComsume) {
                tvOriginalImage.setVisibility(View.INVISIBLE);
                bottombar_parent.setVisibility(View.GONE);
            }
            // The tap listener below picks its branch from the title bar's current visibility, so
            // each tap flips between full-screen and edit mode.
            mAdapter = new ImagePagerAdapterFromSH(ImagePagerActivityFromSH.this, images);

            mAdapter.setOnImageTapListener(new ImagePagerAdapterFromSH.OnImageTapListener() {
                @Override
                public void onTapImage() {
                    // Visible bars mean edit mode. The tap switches to full screen: black
                    // background, every bar and the Original button hidden, and FULL_PHOTO_MODE on
                    // the swipe layout.
                    if (titlebar_parent.getVisibility() == View.VISIBLE ) {
                        hideStatusBar(true);
                        pager.setBackgroundColor(Color.BLACK);
                        bottombar_parent.setVisibility(View.GONE);
                        titlebar_parent.setVisibility(View.GONE);
                        tvOriginalImage.setVisibility(View.GONE);
                        swipeBackLayout.setPhotoMode(FULL_PHOTO_MODE);
                    } else {
                        titlebar_parent.setVisibility(View.VISIBLE);
                        bottombar_parent.setVisibility(View.VISIBLE);



                        // On the way back to edit mode, the Original button is checked again by
                        // the same rule as in initData, with an extra null check on the host.
                        if (!isLocalFile() && App.getInstance().getHost() != null && App.getInstance().getHost().startsWith("127.0.0.1")) {
                            File directory = FileUtil.cacheDir();
                            if (!directory.exists()) {
                                directory.mkdir();
                            }
                            File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
                            if(dstFile.exists()) {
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

                    // Applied after either branch, so simpleComsume keeps the Original button and
                    // bottom bar hidden in both modes.
                    if (FileOperationHelper.simpleComsume) {
                        tvOriginalImage.setVisibility(View.INVISIBLE);
                        bottombar_parent.setVisibility(View.GONE);
                    }
                }
            });

            // ViewPager ignores setCurrentItem while it has no adapter, so the adapter is attached
            // first.
            pager.setAdapter(mAdapter);
            pager.setCurrentItem(pagerPosition);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Keeps pagerPosition and the caption on the new page. It then prepares the
                // thumbnail that zoomToExit will shrink toward, and checks the Original button
                // again.
                @Override
                public void onPageSelected(int position) {
                    pagerPosition = position;
                    setImageInfo(images.get(position), position+1, images.size());

                    // If the recent view list has entries, the thumbnail rectangle is captured now
                    // by indexing that list with the page position. Otherwise the gallery
                    // RecyclerView is scrolled so the matching thumbnail stays among its visible
                    // children, where zoomToExit looks for it.
                    if (FileOperationHelper.recentDataView != null && FileOperationHelper.recentDataView.size() > 0) {
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(ImagePagerActivityFromSH.this,
                                FileOperationHelper.recentDataView.get(position), false);
                    } else if (FileOperationHelper.picView != null) {
                        FilePictureRecycleWithStickyHeaderAdapter adapter = (FilePictureRecycleWithStickyHeaderAdapter) FileOperationHelper.picView.getAdapter();
                        RecyclerView.LayoutManager manager = FileOperationHelper.picView.getLayoutManager();
                        int listPos = 0;
                        int lastVisPos = 0;
                        int firstVisPos = 0;
                        // Any layout manager that is not a GridLayoutManager is cast to
                        // LinearLayoutManager.
                        if (manager instanceof GridLayoutManager) {
                            lastVisPos = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                            firstVisPos = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
                        } else {
                            lastVisPos = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                            firstVisPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                        }

                        if (adapter != null) {
                            if (adapter instanceof FilePictureRecycleWithStickyHeaderAdapter) {
                                // The page position is offset by the adapter's header count before
                                // it is mapped to a list position.
                                listPos = adapter.dataPos2ListPos(adapter.getHeaderCount() + position);
                            }
                            // Scrolls one past the visible edge when the item is within one row of
                            // it. For example, with first 10 and last 25, list position 11 scrolls
                            // to 9 and position 24 scrolls to 26.
                            if (listPos <= firstVisPos + 1) {
                                manager.scrollToPosition(firstVisPos - 1);
                            } else if (listPos >= lastVisPos - 1) {
                                manager.scrollToPosition(lastVisPos + 1);
                            }
                        }
                    }

                    // The rule here tests the cache first and the host second: a cached picture
                    // hides the button, and an uncached one shows it only on a loopback host.
                    if (!isLocalFile()) {
                        File directory = FileUtil.cacheDir();
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
                        if(dstFile.exists()) {
                            tvOriginalImage.setVisibility(View.INVISIBLE);
                        } else {
                            if (App.getInstance().getHost().startsWith("127.0.0.1")) {
                                tvOriginalImage.setVisibility(View.VISIBLE);
                            } else {
                                tvOriginalImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Records the start Y on ACTION_DOWN and logs the offset on moves. Returning false
            // passes every event on to the pager.
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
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
                            if (event.getY() - mTouchStartY < 5) {
                                break;
                            }

                            if (mTouchStartY - event.getY() < 5) {
                                break;
                            }

                            break;
                    }

                    return false;
                }
            });

            // The page listener was added after setCurrentItem, so the caption for the starting
            // page is set here by hand.
            setImageInfo(images.get(pagerPosition), pagerPosition+1, images.size());
            hideStatusBar(false);
        }
    }

    /**
     * Builds the caption as name plus a one-based counter. Page index 2 of 10 shows as
     * "name(3/10)". It also adds the time and a readable file size to the Original label.
     */
    private void setImageInfo(DMFile imageFile, int curPos, int totalPosCount) {
        String imageName = imageFile.getName() + "(" + curPos + "/" + totalPosCount + ")";
        tvImageName.setText(imageName);
        String imageTime = imageFile.getLastModified("yyyy-MM-dd HH:mm");
        tvImageTime.setText(imageTime);

        //添加原图大小
        String strLegibilityFileSize = FileInfoUtils.getLegibilityFileSize(imageFile.mSize);
        tvOriginalImage.setText(getString(R.string.DM_Pictures_Btn_Original) + " " + strLegibilityFileSize);
    }

    /**
     * With partial true, the extra flags are added to flContainer and the window gets
     * FLAG_FULLSCREEN. With false, FLAG_FULLSCREEN is cleared and only the layout flags stay.
     */
    private void hideStatusBar(boolean partial) {
        int newVis = 0;
        // Layout-stable and layout-fullscreen are set only on API 16 and later; on older devices
        // the value starts at zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (partial) {
            newVis |= 3333;
            flContainer.setSystemUiVisibility(newVis);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            newVis |= 0;
            flContainer.setSystemUiVisibility(newVis);
        }
    }

    /**
     * Judges the whole list by its first item's location. An empty list or a null first item
     * finishes the activity and returns false.
     */
    private boolean isLocalFile() {
        if (images.size() == 0 || images.get(0) == null) {
            finish();
            return false;
        }
        return images.get(0).mLocation == DMFile.LOCATION_LOCAL;
    }

    @OnClick(R.id.iv_back)
    void onClickBack() {
        finish();
    }

    /**
     * Loads the full picture into the current page's scale view, either from its cache file or
     * after caching it from the server. It hides the loading overlay and the Original button once
     * the picture is shown.
     */
    @OnClick(R.id.tv_Original)
    void onGetOriginalPic() {

        XLog.p("onGetOriginalPic:"+pagerPosition);

        // Works on the page the adapter reports as primary. That view is expected to contain the
        // scale_image and llyt_image_loading children.
        View view = mAdapter.getPrimaryItem();
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.scale_image);
        imageView.setMinimumScaleType(1);
        // Zoom is limited to between 1x and 10x for the picture about to be loaded.
        imageView.setMinScale(1.0F);
        imageView.setMaxScale(10.0F);
        final LinearLayout llytLoadingBg = (LinearLayout) view.findViewById(R.id.llyt_image_loading);
        // The loading overlay stays visible until one of the callbacks below hides it.
        llytLoadingBg.setVisibility(View.VISIBLE);
        imageView.refreshDrawableState();
        imageView.setBackgroundColor(Color.TRANSPARENT);
        File directory = FileUtil.cacheDir();
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Uses the same cache file (named by path and size) that the visibility checks test.
        final File dstFile = FileOperationHelper.getInstance().getCacheFile(images.get(pagerPosition));
        // A cached copy loads at once. Otherwise cacheFile downloads into dstFile's folder, and
        // the callbacks below read dstFile. They therefore rely on the download keeping the
        // picture's name.
        if(dstFile.exists()) {
            // For a local path, Glide downloadOnly hands back the file itself. Its EXIF rotation
            // angle is applied to the scale view after the image is set.
            Glide.with(this)
                    .load(dstFile.getPath())
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                            llytLoadingBg.setVisibility(View.GONE);
                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                            imageView.setOrientation(angle);

                            tvOriginalImage.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // The parent folder is created before cacheFile writes into it. The message string is
            // shown while the download runs.
            dstFile.getParentFile().mkdir();
            FileOperationHelper.getInstance().cacheFile(this,
                    images.get(pagerPosition), dstFile.getParent(), "正在下载原图",
                    new FileOperationHelper.OnCacheFinishListener() {
                @Override
                public void onCacheFinished(int result, final DMFile file, String localPath) {
                    // Any non-zero result counts as failure. The overlay is hidden and the
                    // Original button stays as it was.
                    if (result != 0) {
                        llytLoadingBg.setVisibility(View.GONE);
                        return;
                    }
                    // The extension of the downloaded file's name picks the decode path.
                    String fileType = Kits.File.getFileExtension(file.getName());


                    if(fileType.equalsIgnoreCase("gif")) {
                        // GIF 不在此处加载
                    } else if (fileType.equalsIgnoreCase("tif")) {
                        // TIFF files are decoded with TiffBitmapFactory and passed to the scale
                        // view as a bitmap.
                        Glide.with(ImagePagerActivityFromSH.this)
                                .load(dstFile.getPath())
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        llytLoadingBg.setVisibility(View.GONE);
                                        tvOriginalImage.setVisibility(View.INVISIBLE);
                                        Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                        imageView.setImage(ImageSource.bitmap(bitmap));
                                    }
                                });
                    } else if (fileType.equalsIgnoreCase("bmp")) {
                        // BMP files are loaded as a fitted bitmap. The listener hides the overlay
                        // on success or failure, and returns false so Glide still delivers to the
                        // target or shows the error drawable.
                        Glide.with(ImagePagerActivityFromSH.this)
                                .load(dstFile.getPath())
                                .asBitmap()
                                .fitCenter()
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.drawable.view_image_load_error)
                                .listener(new RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                        llytLoadingBg.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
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
                        // Every other type is handed to the scale view as a file URI, with its
                        // EXIF rotation applied.
                        Glide.with(ImagePagerActivityFromSH.this)
                                .load(dstFile.getPath())
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                        tvOriginalImage.setVisibility(View.INVISIBLE);
                                        llytLoadingBg.setVisibility(View.GONE);
                                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                        imageView.setOrientation(angle);
                                    }
                        });
                    }


                }
            });
        }

    }

    /**
     * Copies the current picture into the download folder under its own name. A cached copy is
     * copied at once with a success toast; otherwise storage permissions are requested and a
     * DownloadTask fetches it.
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
            // Only when both permissions are granted does the download start. A refusal shows a
            // toast, and the result of the download is not used here.
            getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                new DownloadTask(ImagePagerActivityFromSH.this, list).execute(new DownloadTask.OnDownloadFinishListener(){
                                    @Override
                                    public void onDownloadFinish(int result) {

                                    }
                                } );
                            } else {
                                Toast.makeText(ImagePagerActivityFromSH.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Shares the current picture through FileOperationHelper.
     */
    @OnClick(R.id.iv_send)
    public void onClickSend() {
        FileOperationHelper.getInstance().shareFile(this, images.get(pagerPosition));
    }

    /**
     * Opens ImageInfoActivity with the current picture under the "FILE" key. The cast requires
     * DMFile to be Serializable, or it throws ClassCastException.
     */
    @OnClick(R.id.iv_info)
    public void onClickInfo() {
        Intent intent = new Intent(ImagePagerActivityFromSH.this, ImageInfoActivity.class);
        intent.putExtra("FILE", (Serializable) images.get(pagerPosition));
        startActivity(intent);
    }

    /**
     * Runs a TagTask on a one-item list holding the current picture; its result is not used.
     */
    @OnClick(R.id.iv_tag)
    public void onClickTag() {
        List<DMFile> list = new ArrayList<>();
        list.add(images.get(pagerPosition));
        new TagTask(this, list).execute(new TagTask.OnTagFinishListener() {
            @Override
            public void onSetTagFinished(int result) {

            }
        });
    }

    /**
     * Deletes the current picture through DeleteTask. A result of 0 counts as success: the picture
     * is removed from the shared list, the pager is updated and a PicDeleteEvent is posted.
     */
    @OnClick(R.id.iv_delete)
    public void onClickDelete() {
        List<DMFile> list = new ArrayList<>();
        list.add(images.get(pagerPosition));
        new DeleteTask(this, list).execute(new DeleteTask.OnDeleteFinishListener(){
            @Override
            public void onDeleteFinish(int result) {
                if (result == 0) {
                    // Removing it here shrinks FileOperationHelper.mPictures itself, so the
                    // gallery's list loses the item as well.
                    DMFile pic = images.remove(pagerPosition);
                    if (images.size() <= 0) {
                        finish();
                        BusProvider.getBus().post(new PicDeleteEvent(pagerPosition, pic));
                    } else {
                        // Deleting the last page moves back one page. With 5 items, deleting index
                        // 4 leaves 4 and pagerPosition becomes 3, and the event is posted with
                        // that position.
                        if (pagerPosition >= images.size()) {
                            pagerPosition = images.size() - 1;
                        }
                        setImageInfo(images.get(pagerPosition), pagerPosition+1, images.size());
                        BusProvider.getBus().post(new PicDeleteEvent(pagerPosition, pic));
                        // The adapter is told to redraw after the list has shrunk and the caption
                        // has been updated.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Shows a fixed snackbar message and does nothing else.
     */
    @OnClick(R.id.iv_like)
    public void onClickLike() {
        Snackbar.make(bottombar_parent, "功能开发中", Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Shrinks and fades the dragged page toward the gallery thumbnail rectangle in
     * FileOperationHelper.imageDataRect, then finishes the swipe layout. When there are no recent
     * views, the rectangle is first recomputed from the gallery RecyclerView.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void zoomToExit(View scrollChild) {
        // Screen rectangle of the dragged view, stored in mZoomRect.
        mZoomRect = ViewUtil.getViewRect(this, scrollChild, false);
        // With recent views, the rectangle that onPageSelected stored is used as it is.
        if (FileOperationHelper.recentDataView != null && FileOperationHelper.recentDataView.size() > 0) {

        } else {
            RecyclerView.LayoutManager manager = null;
            FilePictureRecycleWithStickyHeaderAdapter adapter = null;
            int firstVisPos = 0;
            if (FileOperationHelper.picView != null) {
                manager = FileOperationHelper.picView.getLayoutManager();
                adapter = (FilePictureRecycleWithStickyHeaderAdapter) FileOperationHelper.picView.getAdapter();
                if (manager instanceof GridLayoutManager) {
                    firstVisPos = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
                } else {
                    firstVisPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                }
            }
            if (adapter != null && manager != null) {
                if (adapter instanceof FilePictureRecycleWithStickyHeaderAdapter) {
                    // indexOf finds the picture in the adapter's data through DMFile.equals. It is
                    // then mapped to a list position.
                    DMFile dmFile = images.get(pagerPosition);
                    int itemPos = adapter.getAllDataResoure().indexOf(dmFile);
                    int pos = adapter.dataPos2ListPos(itemPos);
                    // The child index is the list position minus the first visible position, plus
                    // the header count. For example, list position 15 with first visible 12 and 1
                    // header gives child 4.
                    View child = manager.getChildAt(pos - (firstVisPos - adapter.getHeaderCount()));
                    if (child != null) {
                        View picImageView = child.findViewById(R.id.piv_line_icon0);
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect(this, picImageView, false);
                    }
                }
            }
        }


        // Without a rectangle, nothing is animated here.
        if (FileOperationHelper.imageDataRect != null) {

            // Moves the view's centre onto the thumbnail's centre and scales it to the thumbnail's
            // size. For a 1080x1920 view and a 100x100 thumbnail centred at (200,300), it moves by
            // (-340,-660) and scales by about 0.093 and 0.052.
            int translationX = FileOperationHelper.imageDataRect.centerX() - scrollChild.getWidth() / 2;
            int translationY = FileOperationHelper.imageDataRect.centerY() - scrollChild.getHeight() / 2;
            float scaleX = (float) FileOperationHelper.imageDataRect.width() / scrollChild.getWidth();
            float scaleY = (float) FileOperationHelper.imageDataRect.height() / scrollChild.getHeight();

            ObjectAnimator translatioinXAnimator = ObjectAnimator.ofFloat(scrollChild, "translationX", translationX);
            ObjectAnimator translatioinYAnimator = ObjectAnimator.ofFloat(scrollChild, "translationY", translationY);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(scrollChild, "scaleX", scaleX);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(scrollChild, "scaleY", scaleY);
            // The fade runs from full opacity down to 0.1 during the same 300 ms.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(scrollChild, "alpha", 1f, 0.1f);

            AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
            animatorSet.setInterpolator(DECELERATE_INTERPOLATOR);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                // The swipe layout is finished only after every animation in the set has ended.
                @Override
                public void onAnimationEnd(Animator animation) {
                    swipeBackLayout.finishSwipeLayout();
                }
            });
            animatorSet.playTogether(translatioinXAnimator, translatioinYAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator);
            animatorSet.start();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
