/*
 * Pages through a list of DMFile images in a ViewPager, inflating one layout per page that holds a
 * GIF ImageView, a zoomable SubsamplingScaleImageView, a loading panel and a help link.
 * instantiateItem prefers a cached local copy of the file; without one, displayImageWithNoHeaders
 * fetches it over HTTP from the app's host for U-disk files, or reads it from the file's local
 * path otherwise. Each path picks a decoder by file extension: GIFs go into the ImageView through
 * Glide, TIFFs are decoded with TiffBitmapFactory, BMPs become downscaled bitmaps through
 * showBitmapImage, and other types are downloaded to a file and shown by URI. For non-GIF loads a
 * per-page timeout runnable is posted on the shared handler and removed on success; if it fires,
 * the page shows the error image and help link. Each call to switchViewVisibility leaves one of
 * the two image views visible and the other gone.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.MyGlideUrl;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.subscaleview.ImageSource;
import com.zenribex.nas.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

/**
 * Page objects are the inflated layouts themselves, which is what isViewFromObject, destroyItem
 * and setPrimaryItem depend on.
 */
public class ImagePagerAdapterFromSH extends PagerAdapter {

    /**
     * Stored as given; getCount reads its size on each call, so a caller that changes the list
     * must call notifyDataSetChanged.
     */
    private List<DMFile> images;
    /**
     * Layout of the page the pager last reported as primary; null until setPrimaryItem first runs.
     */
    private View mCurrentView;
    /**
     * Number of getItemPosition calls still to answer POSITION_NONE; armed with getCount() by
     * notifyDataSetChanged and counted down to 0.
     */
    private int mChildCount = 0;
    private Context mContext;
    /**
     * Optional; while null, single taps on the scale view do nothing.
     */
    private OnImageTapListener mListener;
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so timeout runnables
     * run there. One handler serves every page, and each page cancels only its own runnable.
     */
    private Handler timeOutHandler = new Handler();
    /**
     * Delay in milliseconds for postDelayed, so 20000 means a page still loading after 20 seconds
     * switches to its error state.
     */
    private int timeOutSec = 20000;

    public interface OnImageTapListener {
        void onTapImage();
    }

    public void setOnImageTapListener(OnImageTapListener listener) {
        mListener = listener;
    }

    /**
     * The context is kept for the adapter's life and used for inflating, string resources,
     * starting WebActivity and Glide requests.
     */
    public ImagePagerAdapterFromSH(Context Context, List<DMFile> images) {
        this.images = images;
        mContext = Context;
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before super.notifyDataSetChanged, because the pager asks getItemPosition for its
        // pages during that call and the counter must already be armed.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // super is not called; the object is the page layout, kept so getPrimaryItem can return
        // it.
        mCurrentView = (View) object;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    // After notifyDataSetChanged every existing page is reported as changed so it gets recreated
    @Override
    public int getItemPosition(Object object) {
        // One POSITION_NONE per call until the counter reaches 0: with 3 images, the first three
        // calls after notifyDataSetChanged return POSITION_NONE and later calls use the default,
        // POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout instantiateItem added, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // attachToRoot is false; the layout is added to the container at the end of this method.
        View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.item_pager_image, view, false);
        assert imageLayout != null;
        ImageView gifView = (ImageView) imageLayout.findViewById(R.id.gif_view);
        SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) imageLayout.findViewById(R.id.scale_image);
        // Zoom range for the scale view runs from 1x to 10x, and a double tap zooms to 4x.
        scaleImageView.setMinimumScaleType(1);
        scaleImageView.setMaxScale(10);
        scaleImageView.setMinScale((float) 1.0);
        scaleImageView.setDoubleTapZoomScale((float) 4.0);

        // Single taps on the scale view are forwarded to mListener; the GIF view gets no tap
        // handler here.
        scaleImageView.setOnSingleTapConfirmedListener(new SubsamplingScaleImageView.SingleTapConfirmedListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (mListener != null)
                    mListener.onTapImage();
            }
        });

        // The loading panel stays visible until a load callback, a catch block or the timeout
        // hides it.
        final LinearLayout llytLoadingBg = (LinearLayout) imageLayout.findViewById(R.id.llyt_image_loading);
        llytLoadingBg.setVisibility(View.VISIBLE);
        final TextView tx_help = (TextView) imageLayout.findViewById(R.id.tv_help);
        // The string is parsed as HTML so its markup renders; tapping opens WebActivity with a
        // fixed help address in the URL extra.
        String text = mContext.getString(R.string.DM_Error_Help);
        tx_help.setText(Html.fromHtml(text));
        tx_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("URL", "https://docs.example/document/69.html?contentOnly");
                mContext.startActivity(intent);
            }
        });
        // mkdir creates only this one directory, so its parent must already exist for the cache
        // directory to appear.
        File directory = FileUtil.cacheDir();

        if (!directory.exists()) {

            directory.mkdir();
        }
        // Error state for this page, shared by the timeout and the TIFF catch blocks: it shows the
        // help text, switches to the GIF view, sets the error drawable and hides the loading
        // panel. A new instance per page means removeCallbacks on success cancels only this page's
        // timeout.
        final Runnable runnableRef;
        runnableRef= new Runnable() {
            @Override
            public void run() {
                tx_help.setVisibility(View.VISIBLE);
                switchViewVisibility(gifView, scaleImageView, true);
                gifView.setImageResource(R.drawable.view_image_load_error);
                llytLoadingBg.setVisibility(View.GONE);
            }
        };
        // If the file or its name is null, no load starts and the page keeps its loading panel,
        // though the layout is still added and returned.
        if (images != null && images.get(position) != null && images.get(position).getName() != null) {
            final DMFile file = images.get(position);
            // Cached copies are matched by remote path and size (the folder) and name, so only
            // this file's cached copy is shown for this page.
            final File dstFile = FileOperationHelper.getInstance().getCacheFile(file);
            // A cached copy takes priority over the remote or original path, and the extension of
            // the cached file's name picks the decoder.
            if (dstFile.exists()) {
                final String fileType = Kits.File.getFileExtension(dstFile.getName());
                // GIFs load straight into the ImageView with no timeout posted, so only the
                // listener hides the loading panel. Returning false lets Glide still apply the
                // error drawable or the loaded drawable to gifView.
                if (fileType.equalsIgnoreCase("gif")) {
                    Glide.with(mContext).load(dstFile.getPath())
                            .fitCenter()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.drawable.view_image_load_error)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    e.printStackTrace();
                                    tx_help.setVisibility(View.VISIBLE);
                                    switchViewVisibility(gifView, scaleImageView, true);
                                    llytLoadingBg.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    switchViewVisibility(gifView, scaleImageView, true);
                                    tx_help.setVisibility(View.GONE);
                                    llytLoadingBg.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .crossFade().into(gifView);
                } else {


                    // Posted before branching so the TIFF, BMP and other paths are all covered;
                    // each success callback removes it, and if it fires first the page shows the
                    // error image.
                    timeOutHandler.postDelayed(runnableRef, timeOutSec);

                    if (fileType.equalsIgnoreCase("tif")) {
                        // TIFFs are fetched as a file and decoded with TiffBitmapFactory into a
                        // bitmap for the scale view. Any exception here is logged and shows the error.
                        Glide.with(mContext).load(dstFile.getPath())
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        try {
                                            // The rotation angle is read from the file's EXIF data
                                            // and applied after the bitmap is set.
                                            int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                            // The timeout is cancelled before decoding, so a
                                            // failed decode runs runnableRef directly instead of
                                            // waiting for it.
                                            timeOutHandler.removeCallbacks(runnableRef);
                                            switchViewVisibility(gifView, scaleImageView, false);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            tx_help.setVisibility(View.GONE);
                                            Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                            scaleImageView.setImage(ImageSource.bitmap(bitmap));
                                            scaleImageView.setOrientation(angle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            runnableRef.run();
                                        }
                                    }
                                });
                    } else if (fileType.equalsIgnoreCase("bmp")) {

                        // BMPs load as a bitmap scaled to fit 800 by 600 rather than being decoded
                        // by the scale view from a URI.
                        showBitmapImage(dstFile, images.get(position), scaleImageView, gifView, llytLoadingBg, tx_help,runnableRef);

                    } else {

                        // downloadOnly yields a local file that the scale view decodes from a file
                        // URI. Only onResourceReady is overridden, so a failed load ends when the
                        // timeout fires.
                        Glide.with(mContext).load(dstFile.getPath())
                                .downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                        final int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                        scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)));

                                        scaleImageView.setOrientation(angle);
                                        tx_help.setVisibility(View.GONE);
                                        timeOutHandler.removeCallbacks(runnableRef);
                                        switchViewVisibility(gifView, scaleImageView, false);
                                        llytLoadingBg.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            } else {
                // No cached copy exists, so the file is loaded from the device host or from its
                // local path.
                displayImageWithNoHeaders(images.get(position), scaleImageView, gifView, llytLoadingBg, tx_help, runnableRef, position);
            }
        }

        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so no adapter state is saved and restoreState has nothing to restore.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the layout object that instantiateItem both added and returned.
        return view.equals(object);
    }

    /**
     * Loads a file with no cached copy. U-disk files are fetched over HTTP from App's host using
     * file.mUri; other files are read from file.mPath. The branches per extension follow
     * instantiateItem: GIF into gifView, TIFF decoded to a bitmap, BMP through showBitmapImage,
     * anything else downloaded and shown by URI.
     */
    void displayImageWithNoHeaders(DMFile file, final SubsamplingScaleImageView imageView,
                                   final ImageView gifView, final LinearLayout llytLoadingBg, final TextView tx_help, final Runnable runnableRef,
                                   int position) {

        if (file.mLocation == DMFile.LOCATION_UDISK) {

            final String thumb;
            if (App.getInstance().getHost().startsWith("127.0.0.1")) {
                thumb = "http://" + App.getInstance().getHost() + file.mUri + "&THUMBNAIL=median";
            } else {
                thumb = "http://" + App.getInstance().getHost() + file.mUri;
            }
            String fileType = Kits.File.getFileExtension(file.getName());
            // The extension comes from the file name, not from the built URL.
            if (fileType.equalsIgnoreCase("gif")) {
                Glide.with(mContext)
                        .load(new MyGlideUrl(thumb))
                        .fitCenter().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.view_image_load_error)
                        .listener(new RequestListener<MyGlideUrl, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, MyGlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                                gifView.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                                tx_help.setVisibility(View.VISIBLE);
                                switchViewVisibility(gifView, imageView, true);
                                llytLoadingBg.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, MyGlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                switchViewVisibility(gifView, imageView, true);
                                tx_help.setVisibility(View.GONE);
                                llytLoadingBg.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .crossFade().into(gifView);
            } else {
                // Same timeout as in instantiateItem, posted only for non-GIF types.
                timeOutHandler.postDelayed(runnableRef, timeOutSec);
                if (fileType.equalsIgnoreCase("tif")) {
                    Glide.with(mContext).load(new MyGlideUrl(thumb)).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                            // Cancelled before decoding, so a decode exception brings up the error
                            // state at once through runnableRef.
                            timeOutHandler.removeCallbacks(runnableRef);
                            switchViewVisibility(gifView, imageView, false);
                            llytLoadingBg.setVisibility(View.GONE);
                            tx_help.setVisibility(View.GONE);
                            try {
                                Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                imageView.setImage(ImageSource.bitmap(bitmap));
                                imageView.setOrientation(angle);
                            } catch (Exception e) {
                                e.printStackTrace();
                                runnableRef.run();
                            }
                        }
                    });
                } else if (fileType.equalsIgnoreCase("bmp")) {
                    showBitmapImage(new MyGlideUrl(thumb), file, imageView, gifView, llytLoadingBg, tx_help,runnableRef);
                } else {
                    // The scale view decodes the downloaded file from its URI; the size line goes
                    // to standard output.
                    Glide.with(mContext).load(new MyGlideUrl(thumb)).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                            tx_help.setVisibility(View.GONE);
                            timeOutHandler.removeCallbacks(runnableRef);
                            switchViewVisibility(gifView, imageView, false);
                            llytLoadingBg.setVisibility(View.GONE);
                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                            imageView.setOrientation(angle);
                            System.out.println("sssize:" + resource.length());
                        }
                    });
                }
            }
        } else {
            // Non-U-disk files are read from file.mPath on this device, and Glide takes the File
            // model directly.
            String fileType = Kits.File.getFileExtension(file.getName());
            if (fileType.equalsIgnoreCase("gif")) {
                Glide.with(mContext).load(new File(file.mPath))
                        .fitCenter().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.view_image_load_error)
                        .listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                switchViewVisibility(gifView, imageView, true);
                                tx_help.setVisibility(View.VISIBLE);
                                llytLoadingBg.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                switchViewVisibility(gifView, imageView, true);
                                tx_help.setVisibility(View.GONE);
                                llytLoadingBg.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .crossFade().into(gifView);
            } else {

                timeOutHandler.postDelayed(runnableRef, timeOutSec);
                if (fileType.equalsIgnoreCase("tif")) {
                    Glide.with(mContext).load(new File(file.mPath))
                            .downloadOnly(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                    int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                    timeOutHandler.removeCallbacks(runnableRef);
                                    switchViewVisibility(gifView, imageView, false);
                                    llytLoadingBg.setVisibility(View.GONE);
                                    tx_help.setVisibility(View.GONE);
                                    try {
                                        Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                        imageView.setImage(ImageSource.bitmap(bitmap));
                                        imageView.setOrientation(angle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runnableRef.run();
                                    }

                                }
                            });
                } else if (fileType.equalsIgnoreCase("bmp")) {

                    showBitmapImage(new File(file.mPath), file, imageView, gifView, llytLoadingBg, tx_help,runnableRef);

                } else {

                    // As with the remote path, only onResourceReady is overridden, so a failed
                    // read is ended by the timeout.
                    Glide.with(mContext).load(new File(file.mPath))
                            .downloadOnly(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                    int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                    tx_help.setVisibility(View.GONE);
                                    timeOutHandler.removeCallbacks(runnableRef);
                                    switchViewVisibility(gifView, imageView, false);
                                    llytLoadingBg.setVisibility(View.GONE);
                                    imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                    imageView.setOrientation(angle);
                                }
                            });

                }

            }
        }

    }

    /**
     * Loads a bitmap scaled to fit within 800 by 600 and hands it to the scale view. Callers pass
     * either a File or a MyGlideUrl as T; any other type starts no load and leaves the posted
     * timeout to end the page. Each listener handles visibility and the timeout, and returning
     * false passes the bitmap on to the SimpleTarget, which sets it on the scale view.
     */
    private <T> void showBitmapImage(T photoPath, final DMFile file, final SubsamplingScaleImageView imageView, final ImageView gifView, final LinearLayout llytLoadingBg, final TextView tx_help, final Runnable runnableRef) {
        if (photoPath instanceof File) {
            Glide.with(mContext).load((File) photoPath)
                    .asBitmap()
                    .fitCenter().dontAnimate().override(800, 600)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.view_image_load_error)
                    .listener(new RequestListener<File, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                            // For a File model, failure cancels the timeout and shows the error
                            // image right away.
                            timeOutHandler.removeCallbacks(runnableRef);
                            gifView.setImageResource(R.drawable.view_image_load_error);
                            switchViewVisibility(gifView, imageView, true);
                            tx_help.setVisibility(View.VISIBLE);
                            llytLoadingBg.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            timeOutHandler.removeCallbacks(runnableRef);
                            tx_help.setVisibility(View.GONE);
                            switchViewVisibility(gifView, imageView, false);
                            llytLoadingBg.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImage(ImageSource.bitmap(resource));
                        }
                    });
        } else if (photoPath instanceof MyGlideUrl) {
            Glide.with(mContext).load((MyGlideUrl) photoPath)
                    .asBitmap()
                    .fitCenter().dontAnimate().override(800, 600)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.view_image_load_error)
                    .listener(new RequestListener<MyGlideUrl, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, MyGlideUrl model, Target<Bitmap> target, boolean isFirstResource) {
                            // For a URL model, failure shows the help link but leaves the timeout
                            // posted; when it fires, the page switches to gifView with the error
                            // drawable.
                            switchViewVisibility(gifView, imageView, false);
                            tx_help.setVisibility(View.VISIBLE);
                            llytLoadingBg.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, MyGlideUrl model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            timeOutHandler.removeCallbacks(runnableRef);
                            tx_help.setVisibility(View.GONE);
                            switchViewVisibility(gifView, imageView, false);
                            llytLoadingBg.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImage(ImageSource.bitmap(resource));
                        }
                    });
        }
    }

    /**
     * true shows gifView and hides the scale view, and false does the reverse; GONE also frees the
     * hidden view's layout space.
     */
    private void switchViewVisibility(ImageView gifView, SubsamplingScaleImageView imageView, boolean isFirstViewVisible) {
        if (isFirstViewVisible) {
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

    }

}
