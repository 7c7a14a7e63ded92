/*
 * Builds one zoomable photo page per DMFile for a ViewPager and decides, per page, where the
 * pixels come from and which of two views shows them. instantiateItem inflates the page, wires the
 * tap and help-link handlers and arms a per-page timeout on the shared handler, then either loads
 * a cached copy itself or passes the page's views to displayImageWithNoHeaders. That method splits
 * USB-disk files, fetched over HTTP through MyGlideUrl, from files read at a local mPath, and both
 * may hand bmp files to showBitmapImage. Success callbacks cancel the timeout and call
 * switchViewVisibility, while the timeout action and failure callbacks reveal the help text. Face
 * rectangles move through the static faceRectMap, filled on an io thread by DMNativeAPIs and read
 * on the main thread. Once a page's corners are drawn, a scale listener repaints them and the
 * names through drawNameText on each zoom change.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.FaceRect;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.MyGlideUrl;
import com.zenribex.nas.ui.activity.ImagePagerActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.subscaleview.ImageSource;
import com.zenribex.nas.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.zenribex.nas.util.BitmapUtil;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.kit.Kits;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Pager adapter with one DMFile per page. Each page holds a gif ImageView and a
 * SubsamplingScaleImageView, and after a load only one of them is visible: GIFs use the first,
 * every other type uses the second. A file already in the external cache directory (under its name,
 * in the folder of its remote path and size) is loaded from there; otherwise
 * displayImageWithNoHeaders chooses a network or device source.
 * Face boxes and names are painted into a downscaled bitmap only when
 * ImagePagerActivity.isDisplayFace is set and gone is false.
 */
public class ImagePagerAdapter extends PagerAdapter {
      /**
       * Backing list for getCount and instantiateItem, indexed by page position. The constructor
       * stores the caller's reference as given, so edits to that list reach existing pages only
       * after notifyDataSetChanged makes the pager rebuild them.
       */
      private List<DMFile> images;
      /**
       * Face rectangles keyed by a DMFile path, shared by every adapter instance because the field
       * is static. A key mapped to null records a native lookup that returned no array, so
       * containsKey, not get, separates "already asked" from "never asked". Puts happen on io
       * threads and reads on the main thread; the synchronized wrapper makes each single call
       * atomic, but a containsKey followed by get is two separate calls.
       */
      public  static  Map<String, List<FaceRect>> faceRectMap = Collections.synchronizedMap(new HashMap<String, List<FaceRect>>());
      /**
       * Countdown loaded by notifyDataSetChanged and spent by getItemPosition; while it is above
       * zero, each page the pager asks about is reported as POSITION_NONE.
       */
      private int mChildCount = 0;
      /**
       * Optional receiver for confirmed single taps; it is read when a tap arrives, so a listener
       * set after pages exist still gets their taps.
       */
      private OnImageTapListener mListener;
      /**
       * Root view of the page the pager last passed to setPrimaryItem; null until the first such
       * call.
       */
      private View mCurrentView;
      private Context mContext;
      /**
       * Built with the no-argument constructor, so it posts to the looper of the thread that
       * constructs the adapter. Each page's timeout runnable goes through this one handler, and
       * removeCallbacks matches by runnable instance, so cancelling one page leaves the others
       * posted.
       */
      private Handler timeOutHandler = new Handler();
      /**
       * The context inflates pages, drives every Glide request and starts the help activity; the
       * list is kept as the same object the caller passed.
       */
      public ImagePagerAdapter(Context context, List<DMFile> images) {
            this.images = images;
            mContext=context;
      }

      /**
       * Replaces any earlier listener; passing null turns tap forwarding off because the tap
       * handler checks for null.
       */
      public void setOnImageTapListener(OnImageTapListener listener) {
            mListener = listener;
      }

      @Override
      public void notifyDataSetChanged() {
            // Loads the countdown with the current page count before the base class notifies the
            // pager, so the pager's following getItemPosition calls see it. Example: with 5 images
            // the next 5 calls return POSITION_NONE, which makes the pager destroy and
            // re-instantiate those pages instead of keeping views built from old data.
            mChildCount = getCount();
            super.notifyDataSetChanged();
      }

      @Override
      public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Overrides without calling super and only records the object, which is the page's
            // root view because instantiateItem returns the view itself as the page key.
            mCurrentView = ((View) object);
      }

      /**
       * Lets callers reach the page currently shown, for example to find its views; returns null
       * before the pager has chosen a primary page.
       */
      public View getPrimaryItem() {
            return mCurrentView;
      }

      @Override
      public int getItemPosition(Object object) {
            // Each query spends one unit of the countdown. Once it reaches zero the base
            // PagerAdapter answer applies, which reports POSITION_UNCHANGED and lets the pager
            // keep the view.
            if (mChildCount > 0) {
                  mChildCount--;
                  return POSITION_NONE;
            }
            return super.getItemPosition(object);
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the root view that instantiateItem added and returned as the page
            // key.
            container.removeView((View) object);
      }

      /**
       * Callback for a confirmed single tap on a page's scale view, registered through
       * setOnImageTapListener.
       */
      public interface OnImageTapListener {
            void onTapImage();
      }

      @Override
      public int getCount() {
            // Page count is the list size; an empty list gives zero pages and instantiateItem is
            // then never called.
            return images.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
            // Equality works because instantiateItem returns the inflated root as the key, so key
            // and view are the same instance.
            return view.equals(object);
      }

      @Override
      public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with attachToRoot false, so the page joins the container only through the
            // explicit addView calls at the two returns of this method.
            View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ImageView gifView = (ImageView) imageLayout.findViewById(R.id.gif_view);
            // Each page holds both views; the load callbacks decide which one ends up visible
            // through switchViewVisibility.
            final SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) imageLayout.findViewById(R.id.scale_image);
            scaleImageView.setMinimumScaleType(1);
            // Initial zoom limits: maximum 10, minimum 1, double-tap zoom 4. The non-gif load
            // callbacks set the maximum to 10 again, and the local-host face branches lower it to
            // 5.
            scaleImageView.setMaxScale(10);
            scaleImageView.setMinScale(1);
            scaleImageView.setDoubleTapZoomScale(4);
            // Taps on the scale view are forwarded to mListener, checked for null at tap time;
            // taps on gifView are not wired here.
            scaleImageView.setOnSingleTapConfirmedListener(new SubsamplingScaleImageView.SingleTapConfirmedListener() {
                  @Override
                  public void onSingleTapConfirmed() {
                        if (mListener != null) {
                              mListener.onTapImage();
                        }
                  }
            });
            final LinearLayout llytLoadingBg= (LinearLayout) imageLayout.findViewById(R.id.llyt_image_loading);
            // The loading background starts visible and stays so until a load callback or the
            // timeout action hides it; a page with an invalid entry never starts a load, so it
            // keeps it.
            llytLoadingBg.setVisibility(View.VISIBLE);


            // Hidden help text that failure callbacks and the timeout action make visible.
            final TextView tx_help = (TextView) imageLayout.findViewById(R.id.tv_help);

            String text = mContext.getString(R.string.DM_Error_Help);
            // The string resource is parsed as HTML, so markup inside it is rendered as styled
            // text rather than shown literally.
            tx_help.setText(Html.fromHtml(text));
            tx_help.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // Clicking the help text opens WebActivity with the help page address
                        // under the extra key URL, started through mContext.
                        Intent intent1 = new Intent(mContext, WebActivity.class);
                        intent1.putExtra("URL", "https://www.help-site.example/document/69.html?contentOnly");
                       mContext. startActivity(intent1);
                  }
            });

            // Cached copies sit under their name in a folder of this directory named after the
            // hash of the file's remote path and size, so each file has its own entry.
            File localPath = FileUtil.cacheDir();

            // Creates the cache directory when missing; mkdir creates only the last path element,
            // so its parent has to exist already.
            if (!(localPath.exists()))
                  localPath.mkdir();
            // Per-page timeout action. It shows the help text and the error drawable in gifView
            // and hides the loading background. Every success path of the tif, bmp and other
            // routes removes it. It calls switchViewVisibility to show gifView, so the error
            // drawable is always visible after a timeout. Each page builds its own instance, so
            // removeCallbacks on the shared handler cancels only this page's timeout.
            final Runnable runnableRef = new Runnable() {
                  @Override
                  public void run() {
                        // Runs on the handler's looper after the delay, or directly from a tif
                        // catch block; either way the help text, error drawable and hidden loading
                        // background end the page's waiting state.
                        tx_help.setVisibility(View.VISIBLE);
                        switchViewVisibility(gifView, scaleImageView, true);
                        gifView.setImageResource(R.drawable.view_image_load_error);
                        llytLoadingBg.setVisibility(View.GONE);

                  }
            };

            // A null list, a null entry or an entry without a name gets a bare page: the layout is
            // added with its loading background showing and no load or timeout is started, so the
            // runnable above is never posted for it.
            if(images==null || images.get(position)==null || images.get(position).getName()==null){
                  view.addView(imageLayout, 0);
                  return imageLayout;
            }

            // dmFile is captured as final so the face lookups inside the callbacks can use its
            // path as the faceRectMap key.
            final DMFile dmFile = images.get(position);
            // getCacheFile gives the location a cached copy would have; whether that file exists
            // chooses between the local-cache route below and displayImageWithNoHeaders.
            File photoPath = FileOperationHelper.getInstance().getCacheFile(dmFile);

            if (photoPath.exists()) {
                  // The cached file's extension is compared without regard to case, so "GIF" and
                  // "gif" both take the gif route; any extension other than gif, tif or bmp takes
                  // the general route.
                  String fileType = Kits.File.getFileExtension(photoPath.getName());
                  if (fileType.equalsIgnoreCase("gif")) {
                        // Animated route: Glide draws straight into gifView with a source disk
                        // cache and the error drawable. No timeout is posted for gifs, so the
                        // loading background is cleared only by these two listener callbacks.
                        Glide.with(mContext).load(photoPath.getPath()).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.view_image_load_error)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                      @Override
                                      public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                            // Returning false lets Glide still apply the error
                                            // drawable to gifView after the help text is shown and
                                            // gifView made visible.
                                            e.printStackTrace();
                                            tx_help.setVisibility(View.VISIBLE);
                                            switchViewVisibility(gifView, scaleImageView, true);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            // Returning false lets Glide set the drawable into
                                            // gifView as usual; this callback only switches
                                            // visibility and hides the help and loading views.
                                            switchViewVisibility(gifView, scaleImageView, true);
                                            tx_help.setVisibility(View.GONE);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            return false;
                                      }
                                }).crossFade().into(gifView);
                  } else {
                        // Posted before any non-gif request starts, so even a callback that runs
                        // almost at once finds it to remove. With timeOutSec at 20 000, a page
                        // whose load has not removed it within 20 seconds falls into the error
                        // state.
                        timeOutHandler.postDelayed(runnableRef, timeOutSec);
                        if (fileType.equalsIgnoreCase("tif")) {
                              // downloadOnly hands back a File for the source instead of a decoded
                              // drawable, because the TIFF frame is decoded by TiffBitmapFactory
                              // rather than by Glide.
                              Glide.with(mContext).load(photoPath.getPath()).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                          // Any exception here is printed and the error state
                                          // is shown at once by running the timeout action
                                          // directly.
                                          try {
                                                // The EXIF angle is read from the same file before
                                                // decoding and applied after setImage, so the view
                                                // rotates the decoded bitmap; an exception here also
                                                // lands in the catch below.
                                                int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                                // The timeout is cancelled before decoding, and the
                                                // views are switched to the scale view, so a slow
                                                // decode cannot be overtaken by the delayed error
                                                // state.
                                                timeOutHandler.removeCallbacks(runnableRef);
                                                switchViewVisibility(gifView, scaleImageView, false);
                                                llytLoadingBg.setVisibility(View.GONE);
                                                tx_help.setVisibility(View.GONE);
                                                // TiffBitmapFactory reads the File directly; if it
                                                // or setImage throws, the catch runs the timeout
                                                // action at once instead of waiting 20 seconds.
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
                              // bmp files go to showBitmapImage with the cached File, which takes
                              // its File branch and cancels this page's timeout on success.
                              showBitmapImage(photoPath, images.get(position), scaleImageView, gifView, llytLoadingBg, tx_help, runnableRef);
                        } else {
                              // General route for a cached copy: Glide returns a File that is
                              // shown either directly by URI or, when faces are requested, as a
                              // downscaled bitmap with painted corners and names.
                              Glide.with(mContext).load(photoPath.getPath()).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                                          int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                          // Resets the zoom ceiling to 10 on each general-route
                                          // load, so a page rebuilt after a face branch does not
                                          // keep an earlier value.
                                          scaleImageView.setMaxScale(10);
                                          // Faces are drawn only when the static
                                          // ImagePagerActivity.isDisplayFace is set and this
                                          // adapter's gone flag is false; otherwise the last else
                                          // below shows the plain image and does no face lookup on
                                          // this cached route.
                                          if (ImagePagerActivity.isDisplayFace&&!gone) {
                                                // containsKey splits three cases: a stored non-empty
                                                // list is drawn now, a stored null or empty list
                                                // gives the plain image, and a missing key starts a
                                                // native lookup on an io thread.
                                                if (faceRectMap.containsKey(dmFile.getPath())) {
                                                      final List<FaceRect> faceList = faceRectMap.get(dmFile.getPath());
                                                      if (faceList != null && faceList.size() > 0) {
                                                            // 首先用SubsamplingScaleImageView打开缩放后的图片
                                                            final Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(),2048);
                                                            // The downscaled bitmap, not the file URI, is handed
                                                            // to the view, because the marks are painted into
                                                            // this very bitmap object.
                                                            scaleImageView.setImage(ImageSource.bitmap(bitmap));

                                                            // 复制一份未画框的图片，缩放时用于重绘
                                                            final Bitmap tempBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                            // 根据缩放尺寸确定矩形框的线宽，保持框线的尺寸不变
                                                            float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                            // fixScale ties line and text size to the bitmap
                                                            // width. Example: a 1024-pixel-wide bitmap gives
                                                            // 1024 / 2048 = 0.5 and a 6-pixel stroke; a
                                                            // 300-pixel-wide one gives about 0.15, raised to the
                                                            // floor 0.25, so the stroke is 3 pixels and names
                                                            // start at 15-pixel text.
                                                            if (fixScale < 0.25) {
                                                                  fixScale = 0.25f;
                                                            }

                                                            // The canvas writes into the same bitmap already
                                                            // passed to setImage, so the marks land in the image
                                                            // the view holds; drawing tempBitmap first lays down
                                                            // the unmarked pixels.
                                                            final Canvas canvas = new Canvas(bitmap);
                                                            canvas.drawBitmap(tempBitmap, 0, 0, null);
                                                            final Paint paint = new Paint();
                                                            // Orange outline stroke with round joins, so each
                                                            // corner mark is an open line with a rounded bend
                                                            // rather than a filled shape.
                                                            paint.setColor(Color.rgb(243, 152, 1));
                                                            paint.setStyle(Paint.Style.STROKE);
                                                            paint.setStrokeWidth(12 * fixScale);//设置画笔宽度
                                                            paint.setDither(true);
                                                            paint.setFilterBitmap(true);
                                                            paint.setStrokeJoin(Paint.Join.ROUND);


                                                            // Copied into a final local so the anonymous scale
                                                            // listener below reads the same factor used for the
                                                            // first drawing.
                                                            final float finalFixScale1 = fixScale;
                                                            for (int i = 0; i < faceList.size(); i++) {

                                                                  // Each corner mark is an L whose arms are a quarter
                                                                  // of the box width, using integer division. Example:
                                                                  // left 100, right 300, top 50 gives width 50, so the
                                                                  // top-left mark runs from (100, 100) up to (100, 50)
                                                                  // and across to (150, 50).
                                                                  int width = (faceList.get(i).getRight() - faceList.get(i).getLeft()) / 4;
                                                                  Point o_lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getTop());//原点
                                                                  Point lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getTop() + width);//左上方竖的点
                                                                  Point rt_p = new Point(faceList.get(i).getLeft() + width, faceList.get(i).getTop());//左上方横的点
                                                                  // One Path collects all four corners of this face:
                                                                  // each later moveTo opens a new contour without
                                                                  // clearing earlier ones, so every drawPath also
                                                                  // repaints the corners already drawn for this face,
                                                                  // at the same place with the same paint.
                                                                  Path path = new Path();
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  // Top-right corner: the vertical arm hangs down from
                                                                  // the right edge and the horizontal arm runs left by
                                                                  // width.
                                                                  o_lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getTop());
                                                                  lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getTop() + width);
                                                                  rt_p = new Point(faceList.get(i).getRight() - width, faceList.get(i).getTop());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  // Bottom corners mirror the top ones, with vertical
                                                                  // arms rising by width from the bottom edge; the box
                                                                  // height is never used, so both arms of each L take
                                                                  // their length from the width.
                                                                  o_lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getBottom());
                                                                  lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getBottom() - width);
                                                                  rt_p = new Point(faceList.get(i).getLeft() + width, faceList.get(i).getBottom());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  // Bottom-right corner closes the four marks.
                                                                  // Example: right 300, bottom 250, width 50 gives a
                                                                  // mark from (300, 200) down to (300, 250) and left
                                                                  // to (250, 250).
                                                                  o_lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getBottom());
                                                                  lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getBottom() - width);
                                                                  rt_p = new Point(faceList.get(i).getRight() - width, faceList.get(i).getBottom());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  //绘制名字
                                                                  drawNameText(canvas, faceList.get(i), finalFixScale1);

                                                            }
                                                            // 在图片缩放后，重绘矩形框及人脸名称
                                                            scaleImageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
                                                                  // Runs on each zoom change of this view and repaints
                                                                  // the whole overlay, so marks and names drawn at the
                                                                  // previous stroke and text size never remain under
                                                                  // the new ones.
                                                                  @Override
                                                                  public void onScaleChanged(float newScale, int origin) {
                                                                        // 用未画框的图片覆盖已画的框
                                                                        canvas.drawBitmap(tempBitmap, 0, 0, null);

                                                                        // 每次缩放后重新设置画笔的线宽
                                                                        float style = 12 * finalFixScale1 / newScale;
                                                                        // Stroke is 12 * fixScale / newScale clamped to
                                                                        // between 4 and 12 times fixScale. Example with
                                                                        // fixScale 0.5: scale 0.5 gives 12, capped at 6;
                                                                        // scale 2 gives 3, kept; scale 4 gives 1.5, raised
                                                                        // to 2.
                                                                        if (style > 12 * finalFixScale1) {
                                                                              paint.setStrokeWidth(12 * finalFixScale1);
                                                                        } else if (style > 4 * finalFixScale1) {
                                                                              paint.setStrokeWidth(style);
                                                                        } else {
                                                                              paint.setStrokeWidth(4 * finalFixScale1);
                                                                        }
                                                                        // 重绘框及名字
                                                                        for (int i = 0; i < faceList.size(); i++) {
                                                                              // Same corner geometry as the first drawing pass, so
                                                                              // the marks stay on the same pixels and only their
                                                                              // thickness changes with zoom.
                                                                              int width = (faceList.get(i).getRight() - faceList.get(i).getLeft()) / 4;
                                                                              Point o_lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getTop());//原点
                                                                              Point lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getTop() + width);//左上方竖的点
                                                                              Point rt_p = new Point(faceList.get(i).getLeft() + width, faceList.get(i).getTop());//左上方横的点
                                                                              Path path = new Path();
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getTop());
                                                                              lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getTop() + width);
                                                                              rt_p = new Point(faceList.get(i).getRight() - width, faceList.get(i).getTop());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getBottom());
                                                                              lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getBottom() - width);
                                                                              rt_p = new Point(faceList.get(i).getLeft() + width, faceList.get(i).getBottom());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getBottom());
                                                                              lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getBottom() - width);
                                                                              rt_p = new Point(faceList.get(i).getRight() - width, faceList.get(i).getBottom());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              //绘制名字
                                                                              drawNameText(canvas, faceList.get(i), newScale, finalFixScale1);

                                                                        }
                                                                  }

                                                                  // Panning needs no repaint because the marks are
                                                                  // part of the bitmap itself.
                                                                  @Override
                                                                  public void onCenterChanged(PointF newCenter, int origin) {
                                                                  }

                                                            });


                                                            // The help text, timeout and visibility are handled
                                                            // only after the bitmap and the listener are in
                                                            // place, so the scale view appears with the marked
                                                            // image already set.
                                                            tx_help.setVisibility(View.GONE);
                                                            timeOutHandler.removeCallbacks(runnableRef);
                                                            switchViewVisibility(gifView, scaleImageView, false);
                                                            llytLoadingBg.setVisibility(View.GONE);

                                                      } else {
                                                            // Stored null or empty list: the timeout is
                                                            // cancelled and the plain file is shown by URI with
                                                            // its EXIF rotation, with no bitmap copy made.
                                                            tx_help.setVisibility(View.GONE);
                                                            timeOutHandler.removeCallbacks(runnableRef);
                                                            switchViewVisibility(gifView, scaleImageView, false);
                                                            llytLoadingBg.setVisibility(View.GONE);
                                                            scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                            scaleImageView.setOrientation(angle);
                                                      }
                                                } else {
                                                      // No entry yet: the native lookup runs on an io
                                                      // thread, its result (null included) is stored in
                                                      // faceRectMap before delivery, and the subscriber
                                                      // runs on the main thread, so a later page for the
                                                      // same path skips the lookup.
                                                      Observable.create(new Observable.OnSubscribe<List<FaceRect>>() {
                                                            @Override
                                                            public void call(Subscriber<? super List<FaceRect>> subscriber) {
                                                                  List<FaceRect> faceRectList = null;
                                                                  // mBucketId is narrowed with an int cast before the
                                                                  // native call; the returned array, when present, is
                                                                  // copied into an ArrayList so the map holds a
                                                                  // resizable list.
                                                                  FaceRect[] faceRects = DMNativeAPIs.getInstance().nativeGetFaceRectList((int) images.get(position).mBucketId, images.get(position).getPath());
                                                                  if (faceRects != null) {
                                                                        faceRectList = new ArrayList<FaceRect>(Arrays.asList(faceRects));
                                                                        faceRectMap.put(dmFile.getPath(), faceRectList);
                                                                        subscriber.onNext(faceRectList);
                                                                  } else {
                                                                        faceRectMap.put(dmFile.getPath(), null);
                                                                        subscriber.onNext(null);
                                                                  }
                                                                  // Completion follows the single onNext, so the
                                                                  // subscriber receives exactly one value per lookup.
                                                                  subscriber.onCompleted();
                                                            }
                                                      }).subscribeOn(Schedulers.io())
                                                              .observeOn(AndroidSchedulers.mainThread())
                                                              .subscribe(new Action1<List<FaceRect>>() {
                                                                    @Override
                                                                    public void call(final List<FaceRect> faceRectList) {
                                                                          // On the main thread the page switches to the scale
                                                                          // view and cancels the timeout before choosing how
                                                                          // to draw, so the image appears whichever branch
                                                                          // follows.
                                                                          tx_help.setVisibility(View.GONE);
                                                                          timeOutHandler.removeCallbacks(runnableRef);
                                                                          switchViewVisibility(gifView, scaleImageView, false);
                                                                          llytLoadingBg.setVisibility(View.GONE);
                                                                          // A non-empty result repeats the downscale-and-mark
                                                                          // drawing of the stored-list branch; null or empty
                                                                          // shows the plain image in the else below.
                                                                          if (faceRectList != null && faceRectList.size() > 0) {
                                                                                final Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(),2048);
                                                                                scaleImageView.setImage(ImageSource.bitmap(bitmap));

                                                                                final Bitmap tempBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                                                float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                                                if (fixScale < 0.25) {
                                                                                      fixScale = 0.25f;
                                                                                }

                                                                                final Canvas canvas = new Canvas(bitmap);
                                                                                // This pass fills the canvas from tempBitmap first
                                                                                // but does not turn on dither or bitmap filtering on
                                                                                // the paint.
                                                                                canvas.drawBitmap(tempBitmap, 0, 0, null);
                                                                                final Paint paint = new Paint();
                                                                                paint.setColor(Color.rgb(243, 152, 1));
                                                                                paint.setStyle(Paint.Style.STROKE);
                                                                                paint.setStrokeWidth(12 * fixScale);
                                                                                paint.setStrokeJoin(Paint.Join.ROUND);

                                                                                // Final copy of the factor for the scale listener of
                                                                                // this branch.
                                                                                final float finalFixScale = fixScale;
                                                                                for (int i = 0; i < faceRectList.size(); i++) {

                                                                                      // Example: left 40, right 120, bottom 200 gives
                                                                                      // width 20; the bottom-left mark drawn later in this
                                                                                      // loop runs from (40, 180) down to (40, 200) and
                                                                                      // across to (60, 200).
                                                                                      int width = (faceRectList.get(i).getRight() - faceRectList.get(i).getLeft()) / 4;
                                                                                      Point o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop());//原点
                                                                                      Point lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop() + width);//左上方竖的点
                                                                                      Point rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getTop());//左上方横的点
                                                                                      Path path = new Path();
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop());
                                                                                      lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop() + width);
                                                                                      rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getTop());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom());
                                                                                      lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom() - width);
                                                                                      rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getBottom());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom());
                                                                                      lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom() - width);
                                                                                      rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getBottom());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      //绘制名字
                                                                                      drawNameText(canvas, faceRectList.get(i), finalFixScale);
                                                                                }
                                                                                // The listener captures this branch's canvas, paint,
                                                                                // tempBitmap and faceRectList, so each zoom redraw
                                                                                // works on this page's own objects.
                                                                                scaleImageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
                                                                                      @Override
                                                                                      public void onScaleChanged(float newScale, int origin) {
                                                                                            canvas.drawBitmap(tempBitmap, 0, 0, null);
                                                                                            // Example with fixScale 1: scale 1 gives 12, not
                                                                                            // above the 12 ceiling, so the middle test keeps 12;
                                                                                            // scale 2 gives 6; scale 5 gives 2.4, raised to the
                                                                                            // floor 4.
                                                                                            float style = 12 * finalFixScale / newScale;

                                                                                            if (style > 12 * finalFixScale) {
                                                                                                  paint.setStrokeWidth(12 * finalFixScale);
                                                                                            } else if (style > 4 * finalFixScale) {
                                                                                                  paint.setStrokeWidth(style);
                                                                                            } else {
                                                                                                  paint.setStrokeWidth(4 * finalFixScale);
                                                                                            }

                                                                                            // Names are redrawn with the four-argument
                                                                                            // drawNameText, so text size follows newScale as
                                                                                            // well as the stroke.
                                                                                            for (int i = 0; i < faceRectList.size(); i++) {
                                                                                                  int width = (faceRectList.get(i).getRight() - faceRectList.get(i).getLeft()) / 4;
                                                                                                  Point o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop());//原点
                                                                                                  Point lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop() + width);//左上方竖的点
                                                                                                  Point rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getTop());//左上方横的点
                                                                                                  Path path = new Path();
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop());
                                                                                                  lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop() + width);
                                                                                                  rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getTop());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom());
                                                                                                  lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom() - width);
                                                                                                  rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getBottom());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom());
                                                                                                  lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom() - width);
                                                                                                  rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getBottom());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  //绘制名字
                                                                                                  drawNameText(canvas, faceRectList.get(i), newScale, finalFixScale);

                                                                                            }

                                                                                      }

                                                                                      @Override
                                                                                      public void onCenterChanged(PointF newCenter, int origin) {
                                                                                      }

                                                                                });
                                                                          } else {
                                                                                // Empty or null result: same cleanup and a plain
                                                                                // image by URI with its EXIF rotation, as for a
                                                                                // stored empty list.
                                                                                tx_help.setVisibility(View.GONE);
                                                                                timeOutHandler.removeCallbacks(runnableRef);
                                                                                switchViewVisibility(gifView, scaleImageView, false);
                                                                                llytLoadingBg.setVisibility(View.GONE);
                                                                                scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                                                scaleImageView.setOrientation(angle);
                                                                          }
                                                                    }
                                                              });
                                                }
                                          } else {
                                                // Faces off or gone set: the file is shown by URI
                                                // with its rotation before the views are switched,
                                                // and faceRectMap is neither read nor written on
                                                // this cached route.
                                                scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                scaleImageView.setOrientation(angle);
                                                tx_help.setVisibility(View.GONE);
                                                timeOutHandler.removeCallbacks(runnableRef);
                                                switchViewVisibility(gifView, scaleImageView, false);
                                                llytLoadingBg.setVisibility(View.GONE);
                                          }
                                    }
                              });
                        }
                  }
            } else {
                  // No cached copy: the file, its views, the help and loading views, this page's
                  // timeout action and the position go to displayImageWithNoHeaders.
                  displayImageWithNoHeaders(images.get(position), scaleImageView, gifView, llytLoadingBg, tx_help, runnableRef,position);
            }

            // Added at child index 0 and returned as the page key that isViewFromObject,
            // setPrimaryItem and destroyItem later receive.
            view.addView(imageLayout, 0);
            return imageLayout;
      }

      /**
       * Prefetches face rectangles for one file on an io thread and stores them, or null when the
       * native call returns no array, under the file's path. The subscriber does nothing with the
       * emitted count, so the map entry is the only lasting effect, read by the next load of the
       * same path.
       */
      private void getRectList(final DMFile dmFile, final int position) {
            // 读取人脸框并缓存到faceRectMap
            Observable.create(new Observable.OnSubscribe<Integer>() {
                  @Override
                  public void call(Subscriber<? super Integer> subscriber) {
                        FaceRect[] faceRects = DMNativeAPIs.getInstance().nativeGetFaceRectList((int) dmFile.mBucketId, dmFile.getPath());
                        if (faceRects != null) {
                              List<FaceRect> faceList = new ArrayList<FaceRect>(Arrays.asList(faceRects));
                              faceRectMap.put(dmFile.getPath(), faceList);
                              // Emits the number of faces, or 0 when the native call returned
                              // null.
                              subscriber.onNext(faceList.size());
                        } else {
                              faceRectMap.put(dmFile.getPath(), null);
                              subscriber.onNext(0);
                        }
                        subscriber.onCompleted();
                  }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                          @Override
                          public void call(Integer integer) {
                          }
                    });

      }


      @Override
      public Parcelable saveState() {
            // Returns null, so the pager stores no adapter state and a restore has nothing to
            // read.
            return null;
      }

      @Override
      public void restoreState(Parcelable state, ClassLoader loader) {
      }


      /**
       * Public switch read at load time: when true, both general routes skip face drawing even if
       * ImagePagerActivity.isDisplayFace is set, and the HTTP route falls to its plain-image
       * branch that prefetches faces.
       */
      public boolean gone=false;
      /**
       * Delay passed to postDelayed, which counts milliseconds: 20 * 1000 = 20 000 ms, that is 20
       * seconds before the timeout action runs.
       */
      private int timeOutSec = 20 * 1000;

      /**
       * Loads a page whose file has no cached copy. Files whose mLocation equals
       * DMFile.LOCATION_UDISK are fetched from the app host over HTTP through MyGlideUrl with face
       * support; any other location is read from the local path mPath with no face drawing.
       */
      void displayImageWithNoHeaders(final DMFile file, final SubsamplingScaleImageView imageView, final ImageView gifView, final LinearLayout llytLoadingBg, final TextView tx_help, final Runnable timeOutRunnable,int pos) {

            if (file.mLocation == DMFile.LOCATION_UDISK) {

                  String thumbUrl = "http://" + App.getInstance().getHost() + file.mUri;


                  if (App.getInstance().getHost().startsWith("127.0.0.1"))
                        thumbUrl += "&THUMBNAIL=median";

                  // The type here comes from the remote file's own name, since there is no cached
                  // file to inspect.
                  String fileType = Kits.File.getFileExtension(file.getName());
                  if (fileType.equalsIgnoreCase("gif")) {
                        // gif over HTTP: drawn straight into gifView through MyGlideUrl with the
                        // source disk cache and error drawable; no timeout is posted, so only
                        // these listener callbacks clear the loading state.
                        Glide.with(mContext).load(new MyGlideUrl(thumbUrl)).fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.view_image_load_error)
                                .listener(new RequestListener<MyGlideUrl, GlideDrawable>() {
                                      @Override
                                      public boolean onException(Exception e, MyGlideUrl myGlideUrl, Target<GlideDrawable> target, boolean b) {
                                            // gifView is made visible directly and again through
                                            // switchViewVisibility, which also hides the scale
                                            // view; returning false lets Glide show the error
                                            // drawable.
                                            gifView.setVisibility(View.VISIBLE);
                                            e.printStackTrace();
                                            tx_help.setVisibility(View.VISIBLE);
                                            switchViewVisibility(gifView, imageView, true);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(GlideDrawable glideDrawable, MyGlideUrl myGlideUrl, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            switchViewVisibility(gifView, imageView, true);
                                            tx_help.setVisibility(View.GONE);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            return false;
                                      }
                                }).crossFade().into(gifView);


                  } else {
                        // Non-gif HTTP loads arm the 20-second timeout before any request starts.
                        timeOutHandler.postDelayed(timeOutRunnable, timeOutSec);
                        if (fileType.equalsIgnoreCase("tif")) {
                              // As on the cached tif route, a decode failure shows the error
                              // at once.
                              Glide.with(mContext).load(new MyGlideUrl(thumbUrl)).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                          // Here the angle read, timeout cancellation and view
                                          // switch sit outside the try, so only the decode and
                                          // setImage are guarded; a throw there runs the timeout
                                          // action at once.
                                          int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                          timeOutHandler.removeCallbacks(timeOutRunnable);
                                          switchViewVisibility(gifView, imageView, false);
                                          llytLoadingBg.setVisibility(View.GONE);
                                          tx_help.setVisibility(View.GONE);
                                          try {
                                                Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                                imageView.setImage(ImageSource.bitmap(bitmap));
                                                imageView.setOrientation(angle);
                                          } catch (Exception e) {
                                                e.printStackTrace();
                                                timeOutRunnable.run();
                                          }
                                    }
                              });
                        } else if (fileType.equalsIgnoreCase("bmp")) {
                              // The URL is wrapped in a new MyGlideUrl so showBitmapImage takes
                              // its network branch.
                              showBitmapImage(new MyGlideUrl(thumbUrl), file, imageView, gifView, llytLoadingBg, tx_help, timeOutRunnable);
                        } else {
                              Glide.with(mContext).load(new MyGlideUrl(thumbUrl)).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                                          int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                          // Writes the downloaded file's byte length to standard
                                          // output.
                                          System.out.println("sssize:" + resource.length());
                                          imageView.setMaxScale(10);

                                          // With faces off or gone set, the final else shows the
                                          // plain image and then calls getRectList, so the map is
                                          // filled for a later load of this path.
                                          if (ImagePagerActivity.isDisplayFace&&!gone) {
                                                if (App.getInstance().getHost().startsWith("127.0.0.1") && faceRectMap.containsKey(file.getPath())) {
                                                      // The zoom ceiling drops from 10 to 5 on both
                                                      // local-host face branches.
                                                      imageView.setMaxScale(5);
                                                      final List<FaceRect> faceList = faceRectMap.get(file.getPath());
                                                      if (faceList != null && faceList.size() > 0) {
                                                            Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(),2048);

                                                            imageView.setImage(ImageSource.bitmap(bitmap));
                                                            // 人脸坐标按图片宽度换算到缩放后的图片上
                                                            final float floatPercent = (float) (bitmap.getWidth()) / (float) (faceList.get(0).getWidth());
                                                            final Bitmap tempBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                            float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                            if (fixScale < 0.25) {
                                                                  fixScale = 0.25f;
                                                            }

                                                            // This canvas starts from the bitmap as decoded;
                                                            // tempBitmap is drawn over it only inside the scale
                                                            // listener.
                                                            final Canvas canvas = new Canvas(bitmap);
                                                            final Paint paint = new Paint();
                                                            paint.setColor(Color.rgb(243, 152, 1));
                                                            paint.setStyle(Paint.Style.STROKE);
                                                            paint.setStrokeWidth(12 * fixScale);//设置画笔宽度
                                                            paint.setDither(true);
                                                            paint.setFilterBitmap(true);
                                                            paint.setStrokeJoin(Paint.Join.ROUND);



                                                            final float finalFixScale1 = fixScale;
                                                            for (int i = 0; i < faceList.size(); i++) {
                                                                  // A new FaceRect per face passes the scaled top,
                                                                  // bottom, left and right in that order, then the
                                                                  // original width and height. The (int) casts
                                                                  // truncate, so 1001 * 0.5 = 500.5 becomes 500, and
                                                                  // the stored rectangles stay in original
                                                                  // coordinates.
                                                                  FaceRect faceRect = new FaceRect(faceList.get(i).getGroupId(), faceList.get(i).getName(), (int) (faceList.get(i).getTop() * floatPercent), (int) (faceList.get(i).getBottom() * floatPercent), (int) (faceList.get(i).getLeft() * floatPercent), (int) (faceList.get(i).getRight() * floatPercent), faceList.get(i).getWidth(), faceList.get(i).getHeight());
                                                                  // Arm length comes from the rescaled box; with left
                                                                  // 500 and right 700 it is 50.
                                                                  int width = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                                  Point o_lt_p = new Point(faceRect.getLeft(), faceRect.getTop());//原点
                                                                  Point lt_p = new Point(faceRect.getLeft(), faceRect.getTop() + width);//左上方竖的点
                                                                  Point rt_p = new Point(faceRect.getLeft() + width, faceRect.getTop());//左上方横的点
                                                                  Path path = new Path();
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  o_lt_p = new Point(faceRect.getRight(), faceRect.getTop());
                                                                  lt_p = new Point(faceRect.getRight(), faceRect.getTop() + width);
                                                                  rt_p = new Point(faceRect.getRight() - width, faceRect.getTop());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  o_lt_p = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                                  lt_p = new Point(faceRect.getLeft(), faceRect.getBottom() - width);
                                                                  rt_p = new Point(faceRect.getLeft() + width, faceRect.getBottom());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  o_lt_p = new Point(faceRect.getRight(), faceRect.getBottom());
                                                                  lt_p = new Point(faceRect.getRight(), faceRect.getBottom() - width);
                                                                  rt_p = new Point(faceRect.getRight() - width, faceRect.getBottom());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);
                                                                  // The rescaled copy is passed so the label is
                                                                  // centred on the box as drawn.
                                                                  drawNameText(canvas, faceRect, finalFixScale1);
                                                            }
                                                            // 在图片缩放后，重绘矩形框及人脸名称
                                                            imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
                                                                  // Each zoom change rescales every face again from
                                                                  // the stored list with the floatPercent captured
                                                                  // when the bitmap was made.
                                                                  @Override
                                                                  public void onScaleChanged(float newScale, int origin) {
                                                                        // 用未画框的图片覆盖已画的框
                                                                        canvas.drawBitmap(tempBitmap, 0, 0, null);

                                                                        // 每次缩放后重新设置画笔的线宽
                                                                        float style = 12 * finalFixScale1 / newScale;
                                                                        // Example with fixScale 1 at scale 3: 12 / 3 = 4 is
                                                                        // not above the floor 4, so the else branch sets
                                                                        // exactly 4.
                                                                        if (style > 12 * finalFixScale1) {
                                                                              paint.setStrokeWidth(12 * finalFixScale1);
                                                                        } else if (style > 4 * finalFixScale1) {
                                                                              paint.setStrokeWidth(style);
                                                                        } else {
                                                                              paint.setStrokeWidth(4 * finalFixScale1);
                                                                        }

                                                                        // 重绘矩形框及人脸名称
                                                                        for (int i = 0; i < faceList.size(); i++) {
                                                                              // Same rescale and truncation as the first pass, so
                                                                              // the integer edges, and so the marks, stay
                                                                              // identical from one zoom step to the next.
                                                                              FaceRect faceRect = new FaceRect(faceList.get(i).getGroupId(), faceList.get(i).getName(), (int) (faceList.get(i).getTop() * floatPercent), (int) (faceList.get(i).getBottom() * floatPercent), (int) (faceList.get(i).getLeft() * floatPercent), (int) (faceList.get(i).getRight() * floatPercent), faceList.get(i).getWidth(), faceList.get(i).getHeight());

                                                                              int width = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                                              Point o_lt_p = new Point(faceRect.getLeft(), faceRect.getTop());//原点
                                                                              Point lt_p = new Point(faceRect.getLeft(), faceRect.getTop() + width);//左上方竖的点
                                                                              Point rt_p = new Point(faceRect.getLeft() + width, faceRect.getTop());//左上方横的点
                                                                              Path path = new Path();
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceRect.getRight(), faceRect.getTop());
                                                                              lt_p = new Point(faceRect.getRight(), faceRect.getTop() + width);
                                                                              rt_p = new Point(faceRect.getRight() - width, faceRect.getTop());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                                              lt_p = new Point(faceRect.getLeft(), faceRect.getBottom() - width);
                                                                              rt_p = new Point(faceRect.getLeft() + width, faceRect.getBottom());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceRect.getRight(), faceRect.getBottom());
                                                                              lt_p = new Point(faceRect.getRight(), faceRect.getBottom() - width);
                                                                              rt_p = new Point(faceRect.getRight() - width, faceRect.getBottom());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);
                                                                              drawNameText(canvas, faceRect, newScale, finalFixScale1);
                                                                        }
                                                                  }

                                                                  @Override
                                                                  public void onCenterChanged(PointF newCenter, int origin) {

                                                                  }

                                                            });

                                                            // The timeout is cancelled only after the marked
                                                            // bitmap and the listener are installed.
                                                            tx_help.setVisibility(View.GONE);
                                                            timeOutHandler.removeCallbacks(timeOutRunnable);
                                                            switchViewVisibility(gifView, imageView, false);
                                                            llytLoadingBg.setVisibility(View.GONE);
                                                      } else {
                                                            // Stored null or empty list on the local host: plain
                                                            // image by URI with rotation; the zoom cap of 5
                                                            // still holds because it was set before the list was
                                                            // checked.
                                                            tx_help.setVisibility(View.GONE);
                                                            timeOutHandler.removeCallbacks(timeOutRunnable);
                                                            switchViewVisibility(gifView, imageView, false);
                                                            llytLoadingBg.setVisibility(View.GONE);
                                                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                            imageView.setOrientation(angle);
                                                      }
                                                } else if (App.getInstance().getHost().startsWith("127.0.0.1") && !faceRectMap.containsKey(file.getPath())) {
                                                      // Local host with no entry: native lookup on io,
                                                      // result stored (null included) and delivered on the
                                                      // main thread; the timeout stays armed until that
                                                      // callback picks a branch.
                                                      Observable.create(new Observable.OnSubscribe<List<FaceRect>>() {
                                                            @Override
                                                            public void call(Subscriber<? super List<FaceRect>> subscriber) {
                                                                  List<FaceRect> faceRectList = null;
                                                                  FaceRect[] faceRects = DMNativeAPIs.getInstance().nativeGetFaceRectList((int) file.mBucketId, file.getPath());
                                                                  if (faceRects != null) {
                                                                        faceRectList = new ArrayList<FaceRect>(Arrays.asList(faceRects));
                                                                        faceRectMap.put(file.getPath(), faceRectList);
                                                                        subscriber.onNext(faceRectList);
                                                                  } else {
                                                                        faceRectMap.put(file.getPath(), null);
                                                                        subscriber.onNext(null);
                                                                  }
                                                                  subscriber.onCompleted();
                                                            }
                                                      }).subscribeOn(Schedulers.io())
                                                              .observeOn(AndroidSchedulers.mainThread())
                                                              .subscribe(new Action1<List<FaceRect>>() {
                                                                    @Override
                                                                    public void call(final List<FaceRect> faceRectList) {
                                                                          // Cap set to 5 before branching, so both the marked
                                                                          // and the plain image use it.
                                                                          imageView.setMaxScale(5);
                                                                          if (faceRectList != null && faceRectList.size() > 0) {
                                                                                Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(),2048);
                                                                                imageView.setImage(ImageSource.bitmap(bitmap));
                                                                                // As in the stored-list branch, the factor uses the
                                                                                // first returned face's getWidth. Example: bitmap
                                                                                // width 1536 and getWidth 3072 give 0.5.
                                                                                final float floatPercent = (float) (bitmap.getWidth()) / (float) (faceRectList.get(0).getWidth());
                                                                                final Bitmap tempBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                                                float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                                                if (fixScale < 0.25) {
                                                                                      fixScale = 0.25f;
                                                                                }
                                                                                // As in the stored-list branch, the canvas is not
                                                                                // first filled from tempBitmap.
                                                                                final Canvas canvas = new Canvas(bitmap);

                                                                                final Paint paint = new Paint();
                                                                                paint.setColor(Color.rgb(243, 152, 1));
                                                                                paint.setStyle(Paint.Style.STROKE);
                                                                                paint.setStrokeWidth(12 * fixScale);
                                                                                paint.setDither(true);
                                                                                paint.setFilterBitmap(true);
                                                                                paint.setStrokeJoin(Paint.Join.ROUND);

                                                                                final float finalFixScale = fixScale;
                                                                                for (int i = 0; i < faceRectList.size(); i++) {
                                                                                      // A rescaled copy per face; faceRectList itself
                                                                                      // keeps the original coordinates, which the zoom
                                                                                      // redraws rescale again.
                                                                                      FaceRect faceRect = new FaceRect(faceRectList.get(i).getGroupId(), faceRectList.get(i).getName(), (int) (faceRectList.get(i).getTop() * floatPercent), (int) (faceRectList.get(i).getBottom() * floatPercent), (int) (faceRectList.get(i).getLeft() * floatPercent), (int) (faceRectList.get(i).getRight() * floatPercent), faceRectList.get(i).getWidth(), faceRectList.get(i).getHeight());
                                                                                      int width = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                                                      Point o_lt_p = new Point(faceRect.getLeft(), faceRect.getTop());//原点
                                                                                      Point lt_p = new Point(faceRect.getLeft(), faceRect.getTop() + width);//左上方竖的点
                                                                                      Point rt_p = new Point(faceRect.getLeft() + width, faceRect.getTop());//左上方横的点
                                                                                      Path path = new Path();
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRect.getRight(), faceRect.getTop());
                                                                                      lt_p = new Point(faceRect.getRight(), faceRect.getTop() + width);
                                                                                      rt_p = new Point(faceRect.getRight() - width, faceRect.getTop());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                                                      lt_p = new Point(faceRect.getLeft(), faceRect.getBottom() - width);
                                                                                      rt_p = new Point(faceRect.getLeft() + width, faceRect.getBottom());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRect.getRight(), faceRect.getBottom());
                                                                                      lt_p = new Point(faceRect.getRight(), faceRect.getBottom() - width);
                                                                                      rt_p = new Point(faceRect.getRight() - width, faceRect.getBottom());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);
                                                                                      drawNameText(canvas, faceRect, finalFixScale);
                                                                                }
                                                                                // Zoom listener for this branch, installed after the
                                                                                // first drawing and before the visibility switch.
                                                                                imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {

                                                                                      @Override
                                                                                      public void onScaleChanged(float newScale, int origin) {
                                                                                            canvas.drawBitmap(tempBitmap, 0, 0, null);
                                                                                            // Example with fixScale 0.75: the bounds are 3 and
                                                                                            // 9; scale 0.8 gives 9 / 0.8 = 11.25, capped at 9;
                                                                                            // scale 1.5 gives 6, kept.
                                                                                            float style = 12 * finalFixScale / newScale;
                                                                                            if (style > 12 * finalFixScale) {
                                                                                                  paint.setStrokeWidth(12 * finalFixScale);
                                                                                            } else if (style > 4 * finalFixScale) {
                                                                                                  paint.setStrokeWidth(style);
                                                                                            } else {
                                                                                                  paint.setStrokeWidth(4 * finalFixScale);
                                                                                            }

                                                                                            for (int i = 0; i < faceRectList.size(); i++) {
                                                                                                  FaceRect faceRect = new FaceRect(faceRectList.get(i).getGroupId(), faceRectList.get(i).getName(), (int) (faceRectList.get(i).getTop() * floatPercent), (int) (faceRectList.get(i).getBottom() * floatPercent), (int) (faceRectList.get(i).getLeft() * floatPercent), (int) (faceRectList.get(i).getRight() * floatPercent), faceRectList.get(i).getWidth(), faceRectList.get(i).getHeight());
                                                                                                  int width = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                                                                  Point o_lt_p = new Point(faceRect.getLeft(), faceRect.getTop());//原点
                                                                                                  Point lt_p = new Point(faceRect.getLeft(), faceRect.getTop() + width);//左上方竖的点
                                                                                                  Point rt_p = new Point(faceRect.getLeft() + width, faceRect.getTop());//左上方横的点
                                                                                                  Path path = new Path();
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRect.getRight(), faceRect.getTop());
                                                                                                  lt_p = new Point(faceRect.getRight(), faceRect.getTop() + width);
                                                                                                  rt_p = new Point(faceRect.getRight() - width, faceRect.getTop());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                                                                  lt_p = new Point(faceRect.getLeft(), faceRect.getBottom() - width);
                                                                                                  rt_p = new Point(faceRect.getLeft() + width, faceRect.getBottom());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRect.getRight(), faceRect.getBottom());
                                                                                                  lt_p = new Point(faceRect.getRight(), faceRect.getBottom() - width);
                                                                                                  rt_p = new Point(faceRect.getRight() - width, faceRect.getBottom());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);
                                                                                                  drawNameText(canvas, faceRect, newScale, finalFixScale);
                                                                                            }
                                                                                      }

                                                                                      @Override
                                                                                      public void onCenterChanged(PointF newCenter, int origin) {
                                                                                      }

                                                                                });

                                                                                // Cleanup after drawing: help hidden, timeout
                                                                                // cancelled, scale view shown, loading background
                                                                                // hidden.
                                                                                tx_help.setVisibility(View.GONE);
                                                                                timeOutHandler.removeCallbacks(timeOutRunnable);
                                                                                switchViewVisibility(gifView, imageView, false);
                                                                                llytLoadingBg.setVisibility(View.GONE);
                                                                          } else {
                                                                                // Null or empty result: the same cleanup, then the
                                                                                // plain image by URI with its EXIF rotation.
                                                                                tx_help.setVisibility(View.GONE);
                                                                                timeOutHandler.removeCallbacks(timeOutRunnable);
                                                                                switchViewVisibility(gifView, imageView, false);
                                                                                llytLoadingBg.setVisibility(View.GONE);
                                                                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                                                imageView.setOrientation(angle);
                                                                          }
                                                                    }
                                                              });
                                                } else if (faceRectMap.containsKey(file.getPath())) {
                                                      final List<FaceRect> faceList = faceRectMap.get(file.getPath());
                                                      if (faceList != null && faceList.size() > 0) {
                                                            Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(),2048);

                                                            imageView.setImage(ImageSource.bitmap(bitmap));
                                                            final Bitmap tempBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                            // Example: a 2048-pixel-wide bitmap gives fixScale
                                                            // 1, a 12-pixel stroke and 60-pixel name text.
                                                            float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                            if (fixScale < 0.25) {
                                                                  fixScale = 0.25f;
                                                            }

                                                            // No initial fill from tempBitmap here either; the
                                                            // first scale change paints it over the bitmap
                                                            // before redrawing.
                                                            final Canvas canvas = new Canvas(bitmap);
                                                            final Paint paint = new Paint();
                                                            paint.setColor(Color.rgb(243, 152, 1));
                                                            paint.setStyle(Paint.Style.STROKE);
                                                            paint.setStrokeWidth(12 * fixScale);//设置画笔宽度
                                                            paint.setDither(true);
                                                            paint.setFilterBitmap(true);
                                                            paint.setStrokeJoin(Paint.Join.ROUND);
                                                            final float finalFixScale2 = fixScale;

                                                            for (int i = 0; i < faceList.size(); i++) {
                                                                  // Example: left 0 and right 8 give width 2; right 3
                                                                  // gives 0 by integer division, so those arms have no
                                                                  // length and only the name is visible.
                                                                  int width = (faceList.get(i).getRight() - faceList.get(i).getLeft()) / 4;
                                                                  Point o_lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getTop());//原点
                                                                  Point lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getTop() + width);//左上方竖的点
                                                                  Point rt_p = new Point(faceList.get(i).getLeft() + width, faceList.get(i).getTop());//左上方横的点
                                                                  Path path = new Path();
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  o_lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getTop());
                                                                  lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getTop() + width);
                                                                  rt_p = new Point(faceList.get(i).getRight() - width, faceList.get(i).getTop());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  o_lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getBottom());
                                                                  lt_p = new Point(faceList.get(i).getLeft(), faceList.get(i).getBottom() - width);
                                                                  rt_p = new Point(faceList.get(i).getLeft() + width, faceList.get(i).getBottom());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  o_lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getBottom());
                                                                  lt_p = new Point(faceList.get(i).getRight(), faceList.get(i).getBottom() - width);
                                                                  rt_p = new Point(faceList.get(i).getRight() - width, faceList.get(i).getBottom());
                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                  canvas.drawPath(path, paint);

                                                                  //绘制名字
                                                                  drawNameText(canvas, faceList.get(i), finalFixScale2);
                                                            }
                                                            // The listener reads faceList, the very list object
                                                            // held in faceRectMap, at each zoom change.
                                                            imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {

                                                                  @Override
                                                                  public void onScaleChanged(float newScale, int origin) {

                                                                        // 用未画框的图片覆盖已画的框
                                                                        canvas.drawBitmap(tempBitmap, 0, 0, null);

                                                                        // 根据缩放尺寸确定矩形框的线宽，保持框线的尺寸不变
                                                                        float style = 12 * finalFixScale2 / newScale;
                                                                        // Example with fixScale 0.25: the bounds are 1 and 3
                                                                        // pixels; scale 2 gives 1.5, kept.
                                                                        if (style > 12 * finalFixScale2) {
                                                                              paint.setStrokeWidth(12 * finalFixScale2);
                                                                        } else if (style > 4 * finalFixScale2) {
                                                                              paint.setStrokeWidth(style);
                                                                        } else {
                                                                              paint.setStrokeWidth(4 * finalFixScale2);
                                                                        }

                                                                        for (int i = 0; i < faceList.size(); i++) {
                                                                              // The stored rectangles are used directly, so
                                                                              // drawNameText's replacement of a null name with an
                                                                              // empty string changes the objects in faceRectMap.
                                                                              FaceRect faceRect = faceList.get(i);
                                                                              int width = (faceRect.getRight() - faceRect.getLeft()) / 4;
                                                                              Point o_lt_p = new Point(faceRect.getLeft(), faceRect.getTop());//原点
                                                                              Point lt_p = new Point(faceRect.getLeft(), faceRect.getTop() + width);//左上方竖的点
                                                                              Point rt_p = new Point(faceRect.getLeft() + width, faceRect.getTop());//左上方横的点
                                                                              Path path = new Path();
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceRect.getRight(), faceRect.getTop());
                                                                              lt_p = new Point(faceRect.getRight(), faceRect.getTop() + width);
                                                                              rt_p = new Point(faceRect.getRight() - width, faceRect.getTop());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceRect.getLeft(), faceRect.getBottom());
                                                                              lt_p = new Point(faceRect.getLeft(), faceRect.getBottom() - width);
                                                                              rt_p = new Point(faceRect.getLeft() + width, faceRect.getBottom());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);

                                                                              o_lt_p = new Point(faceRect.getRight(), faceRect.getBottom());
                                                                              lt_p = new Point(faceRect.getRight(), faceRect.getBottom() - width);
                                                                              rt_p = new Point(faceRect.getRight() - width, faceRect.getBottom());
                                                                              path.moveTo(lt_p.x, lt_p.y);
                                                                              path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                              path.lineTo(rt_p.x, rt_p.y);
                                                                              canvas.drawPath(path, paint);
                                                                              drawNameText(canvas, faceRect, newScale, finalFixScale2);
                                                                        }
                                                                  }

                                                                  @Override
                                                                  public void onCenterChanged(PointF newCenter, int origin) {
                                                                  }

                                                            });
                                                            tx_help.setVisibility(View.GONE);
                                                            timeOutHandler.removeCallbacks(timeOutRunnable);
                                                            switchViewVisibility(gifView, imageView, false);
                                                            llytLoadingBg.setVisibility(View.GONE);

                                                      } else {
                                                            tx_help.setVisibility(View.GONE);
                                                            timeOutHandler.removeCallbacks(timeOutRunnable);
                                                            switchViewVisibility(gifView, imageView, false);
                                                            llytLoadingBg.setVisibility(View.GONE);
                                                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                            imageView.setOrientation(angle);
                                                      }

                                                } else {
                                                      // Other hosts with no entry: native lookup on io;
                                                      // the timeout is removed only inside the main-thread
                                                      // branches that follow.
                                                      Observable.create(new Observable.OnSubscribe<List<FaceRect>>() {
                                                            @Override
                                                            public void call(Subscriber<? super List<FaceRect>> subscriber) {
                                                                  List<FaceRect> faceRectList = null;
                                                                  FaceRect[] faceRects = DMNativeAPIs.getInstance().nativeGetFaceRectList((int) file.mBucketId, file.getPath());
                                                                  if (faceRects != null) {
                                                                        faceRectList = new ArrayList<FaceRect>(Arrays.asList(faceRects));
                                                                        faceRectMap.put(file.getPath(), faceRectList);
                                                                        subscriber.onNext(faceRectList);
                                                                  } else {
                                                                        faceRectMap.put(file.getPath(), null);
                                                                        subscriber.onNext(null);
                                                                  }
                                                                  subscriber.onCompleted();
                                                            }
                                                      }).subscribeOn(Schedulers.io())
                                                              .observeOn(AndroidSchedulers.mainThread())
                                                              .subscribe(new Action1<List<FaceRect>>() {
                                                                    @Override
                                                                    public void call(final List<FaceRect> faceRectList) {
                                                                          // Unlike the local-host fetch, no zoom cap is set
                                                                          // here, so the ceiling set earlier in this callback,
                                                                          // 10, stays.
                                                                          if (faceRectList != null && faceRectList.size() > 0) {
                                                                                final Bitmap bitmap = BitmapUtil.createScaleBitmap(resource.getAbsolutePath(),2048);

                                                                                imageView.setImage(ImageSource.bitmap(bitmap));


                                                                                final Bitmap tempBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                                                float fixScale = tempBitmap.getWidth() / 2048.0f;
                                                                                if (fixScale < 0.25) {
                                                                                      fixScale = 0.25f;
                                                                                }

                                                                                final Canvas canvas = new Canvas(bitmap);
                                                                                // This pass does fill the canvas from tempBitmap
                                                                                // first, as the cached route does.
                                                                                canvas.drawBitmap(tempBitmap, 0, 0, null);
                                                                                final Paint paint = new Paint();
                                                                                paint.setColor(Color.rgb(243, 152, 1));
                                                                                paint.setStyle(Paint.Style.STROKE);
                                                                                paint.setStrokeWidth(12 * fixScale);//设置画笔宽度
                                                                                paint.setDither(true);
                                                                                paint.setFilterBitmap(true);
                                                                                paint.setStrokeJoin(Paint.Join.ROUND);

                                                                                final float finalFixScale3 = fixScale;
                                                                                for (int i = 0; i < faceRectList.size(); i++) {

                                                                                      // Example: left 10, right 50, top 0 gives width 10,
                                                                                      // so the top-left mark runs from (10, 10) up to (10,
                                                                                      // 0) and across to (20, 0).
                                                                                      int width = (faceRectList.get(i).getRight() - faceRectList.get(i).getLeft()) / 4;
                                                                                      Point o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop());//原点
                                                                                      Point lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop() + width);//左上方竖的点
                                                                                      Point rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getTop());//左上方横的点
                                                                                      Path path = new Path();
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop());
                                                                                      lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop() + width);
                                                                                      rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getTop());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom());
                                                                                      lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom() - width);
                                                                                      rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getBottom());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom());
                                                                                      lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom() - width);
                                                                                      rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getBottom());
                                                                                      path.moveTo(lt_p.x, lt_p.y);
                                                                                      path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                      path.lineTo(rt_p.x, rt_p.y);
                                                                                      canvas.drawPath(path, paint);

                                                                                      //绘制名字
                                                                                      drawNameText(canvas, faceRectList.get(i), finalFixScale3);
                                                                                }
                                                                                // Redraws from faceRectList, the same object stored
                                                                                // in faceRectMap on the io thread.
                                                                                imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {

                                                                                      @Override
                                                                                      public void onScaleChanged(float newScale, int origin) {

                                                                                            // 用未画框的图片覆盖已画的框
                                                                                            canvas.drawBitmap(tempBitmap, 0, 0, null);

                                                                                            // 根据缩放尺寸确定矩形框的线宽，保持框线的尺寸不变
                                                                                            float style = 12 * finalFixScale3 / newScale;
                                                                                            // Example with fixScale 0.5 at scale 1: the result 6
                                                                                            // equals the ceiling rather than exceeding it, so
                                                                                            // the middle test sets 6.
                                                                                            if (style > 12 * finalFixScale3) {
                                                                                                  paint.setStrokeWidth(12 * finalFixScale3);
                                                                                            } else if (style > 4 * finalFixScale3) {
                                                                                                  paint.setStrokeWidth(style);
                                                                                            } else {
                                                                                                  paint.setStrokeWidth(4 * finalFixScale3);
                                                                                            }

                                                                                            for (int i = 0; i < faceRectList.size(); i++) {
                                                                                                  int width = (faceRectList.get(i).getRight() - faceRectList.get(i).getLeft()) / 4;
                                                                                                  Point o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop());//原点
                                                                                                  Point lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getTop() + width);//左上方竖的点
                                                                                                  Point rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getTop());//左上方横的点
                                                                                                  Path path = new Path();
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop());
                                                                                                  lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getTop() + width);
                                                                                                  rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getTop());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom());
                                                                                                  lt_p = new Point(faceRectList.get(i).getLeft(), faceRectList.get(i).getBottom() - width);
                                                                                                  rt_p = new Point(faceRectList.get(i).getLeft() + width, faceRectList.get(i).getBottom());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);

                                                                                                  o_lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom());
                                                                                                  lt_p = new Point(faceRectList.get(i).getRight(), faceRectList.get(i).getBottom() - width);
                                                                                                  rt_p = new Point(faceRectList.get(i).getRight() - width, faceRectList.get(i).getBottom());
                                                                                                  path.moveTo(lt_p.x, lt_p.y);
                                                                                                  path.lineTo(o_lt_p.x, o_lt_p.y);
                                                                                                  path.lineTo(rt_p.x, rt_p.y);
                                                                                                  canvas.drawPath(path, paint);
                                                                                                  drawNameText(canvas, faceRectList.get(i), newScale, finalFixScale3);
                                                                                            }
                                                                                      }

                                                                                      @Override
                                                                                      public void onCenterChanged(PointF newCenter, int origin) {
                                                                                      }

                                                                                });
                                                                                tx_help.setVisibility(View.GONE);
                                                                                timeOutHandler.removeCallbacks(timeOutRunnable);
                                                                                switchViewVisibility(gifView, imageView, false);
                                                                                llytLoadingBg.setVisibility(View.GONE);
                                                                          } else {
                                                                                tx_help.setVisibility(View.GONE);
                                                                                timeOutHandler.removeCallbacks(timeOutRunnable);
                                                                                switchViewVisibility(gifView, imageView, false);
                                                                                llytLoadingBg.setVisibility(View.GONE);
                                                                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                                                imageView.setOrientation(angle);
                                                                          }
                                                                    }
                                                              });
                                                }
                                          } else {
                                                // Face drawing off: plain image shown with rotation,
                                                // then a background prefetch so a later load of this
                                                // path finds its faceRectMap entry.
                                                tx_help.setVisibility(View.GONE);
                                                timeOutHandler.removeCallbacks(timeOutRunnable);
                                                switchViewVisibility(gifView, imageView, false);
                                                llytLoadingBg.setVisibility(View.GONE);
                                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                                                imageView.setOrientation(angle);
                                                getRectList(file,pos);
                                          }
                                    }
                              });
                        }
                  }

            } else {

                  // Files not on the USB disk are read from the local mPath with the same gif, tif
                  // and bmp split; the general route here never draws faces.
                  String fileType = Kits.File.getFileExtension(file.getName());
                  if (fileType.equalsIgnoreCase("gif")) {
                        // Loaded from a File built from mPath; like the other gif routes, no
                        // timeout is posted.
                        Glide.with(mContext).load(new File(file.mPath)).fitCenter().dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.view_image_load_error)
                                .listener(new RequestListener<File, GlideDrawable>() {
                                      @Override
                                      public boolean onException(Exception e, File file, Target<GlideDrawable> target, boolean b) {
                                            // Returning false lets Glide show the error drawable
                                            // in gifView after the help text is revealed.
                                            switchViewVisibility(gifView, imageView, true);
                                            tx_help.setVisibility(View.VISIBLE);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(GlideDrawable glideDrawable, File file, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            switchViewVisibility(gifView, imageView, true);
                                            tx_help.setVisibility(View.GONE);
                                            llytLoadingBg.setVisibility(View.GONE);
                                            return false;
                                      }
                                }).crossFade().into(gifView);

                  } else {
                        // Arms the same 20-second timeout before the non-gif request starts.
                        timeOutHandler.postDelayed(timeOutRunnable, timeOutSec);
                        if (fileType.equalsIgnoreCase("tif")) {
                              // downloadOnly yields a File that TiffBitmapFactory decodes; as on
                              // the HTTP tif route, the timeout is cancelled before the guarded
                              // decode.
                              Glide.with(mContext).load(new File(file.mPath)).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                          int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                          timeOutHandler.removeCallbacks(timeOutRunnable);
                                          switchViewVisibility(gifView, imageView, false);
                                          llytLoadingBg.setVisibility(View.GONE);
                                          tx_help.setVisibility(View.GONE);
                                          try {
                                                Bitmap bitmap = TiffBitmapFactory.decodeFile(resource);
                                                imageView.setImage(ImageSource.bitmap(bitmap));
                                                imageView.setOrientation(angle);
                                          } catch (Exception e) {
                                                e.printStackTrace();
                                                timeOutRunnable.run();
                                          }
                                    }
                              });
                        } else if (fileType.equalsIgnoreCase("bmp")) {
                              // Passes a File, so showBitmapImage takes its File branch.
                              showBitmapImage(new File(file.mPath), file, imageView, gifView, llytLoadingBg, tx_help, timeOutRunnable);
                        } else {
                              Glide.with(mContext).load(new File(file.mPath)).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                          // General local route: timeout cancelled, scale view
                                          // shown, then the file by URI with its EXIF rotation;
                                          // faceRectMap is neither read nor written.
                                          int angle = FileInfoUtils.exifRotateAngle(resource.getPath());
                                          tx_help.setVisibility(View.GONE);
                                          timeOutHandler.removeCallbacks(timeOutRunnable);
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
       * Loads a bmp as a Bitmap through Glide, picking the request by the runtime type of
       * photoPath: File or MyGlideUrl. Any other type starts no request, so only the page's
       * timeout would end its loading state. file is not read in either branch.
       */
      private <T> void showBitmapImage(final T photoPath, final DMFile file, final SubsamplingScaleImageView imageView, final ImageView gifView, final LinearLayout llytLoadingBg, final TextView tx_help, final Runnable timeOutRunnable) {
            if (photoPath instanceof File) {
                  // The bitmap is requested with override(800, 600) and fitCenter, so the view
                  // receives a reduced bitmap, and no EXIF rotation is applied on this route.
                  Glide.with(mContext).load((File) photoPath).asBitmap().fitCenter().dontAnimate().override(800, 600)
                          .diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.view_image_load_error)
                          .listener(new RequestListener<File, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, File file, Target<Bitmap> target, boolean b) {

                                      // On failure the scale view is the one left visible and the
                                      // help text is shown; returning false lets Glide continue
                                      // with its own failure handling for the target.
                                      switchViewVisibility(gifView, imageView, false);
                                      tx_help.setVisibility(View.VISIBLE);
                                      llytLoadingBg.setVisibility(View.GONE);
                                      return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, File file, Target<Bitmap> target, boolean b, boolean b1) {
                                      // Glide calls this listener before the target, so the
                                      // timeout is cancelled and the scale view shown before
                                      // setImage receives the bitmap; returning false passes the
                                      // bitmap on to the target.
                                      timeOutHandler.removeCallbacks(timeOutRunnable);
                                      tx_help.setVisibility(View.GONE);
                                      switchViewVisibility(gifView, imageView, false);
                                      llytLoadingBg.setVisibility(View.GONE);
                                      return false;
                                }
                          }).into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Hands the decoded bitmap to the scale view as a bitmap
                                    // source.
                                    imageView.setImage(ImageSource.bitmap(resource));
                              }
                        });

            } else if (photoPath instanceof MyGlideUrl) {
                  // Network branch with the same sizing, cache strategy and callbacks as the File
                  // branch.
                  Glide.with(mContext).load((MyGlideUrl) photoPath).asBitmap().fitCenter().dontAnimate().override(800, 600)
                          .diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.view_image_load_error)
                          .listener(new RequestListener<MyGlideUrl, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, MyGlideUrl myGlideUrl, Target<Bitmap> target, boolean b) {

                                      switchViewVisibility(gifView, imageView, false);
                                      tx_help.setVisibility(View.VISIBLE);
                                      llytLoadingBg.setVisibility(View.GONE);
                                      return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, MyGlideUrl myGlideUrl, Target<Bitmap> target, boolean b, boolean b1) {
                                      timeOutHandler.removeCallbacks(timeOutRunnable);
                                      tx_help.setVisibility(View.GONE);
                                      switchViewVisibility(gifView, imageView, false);
                                      llytLoadingBg.setVisibility(View.GONE);
                                      return false;
                                }
                          }).into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    imageView.setImage(ImageSource.bitmap(resource));
                              }
                        });

            }

      }

      /**
       * Draws one face's name at a fixed size, 60 * fixScale, on a translucent orange strip
       * centred on the box. Example: fixScale 0.5 gives 30-pixel text; a 200-pixel-wide box with
       * 80-pixel-wide text gives offset_left 60, text from left + 60 and a strip from left + 55 to
       * right - 55.
       */
      private void drawNameText(Canvas canvas, FaceRect faceRect, float fixScale) {
            // A null name is replaced on the FaceRect itself, so the object keeps the empty string
            // afterwards; an empty name still draws a strip 10 pixels wide.
            if (faceRect.getName() == null) {
                  faceRect.setName("");
            }
            // Anti-aliased, kerned paint; the text is drawn bold and white.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setTextSize(60 * fixScale);//设置字体大小
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.rgb(255, 255, 255));

            Rect mBounds = new Rect();
            // Bounds measure the actual glyphs: their width centres the text, their height and
            // bottom size the strip.
            paint.getTextBounds(faceRect.getName(), 0, faceRect.getName().length(), mBounds);

            int width = mBounds.width();

            // The subtraction and halving are integer arithmetic before the float assignment: a
            // 201-pixel box and 80-pixel text give 121 / 2 = 60, not 60.5. Text wider than the box
            // makes it negative, so text and strip reach past both box edges.
            float offset_left = (faceRect.getRight() - faceRect.getLeft() - width) / 2;
            Paint paint_rect = new Paint();
            paint_rect.setColor(Color.rgb(243, 152, 1));//设置画笔颜色
            paint_rect.setAntiAlias(true);//是否抗锯齿
            // Alpha set after the colour, so the strip is drawn at 200 out of 255 opacity while
            // keeping the orange.
            paint_rect.setAlpha(200);//Alpha
            // Above the box, the strip runs from 1.5 text heights above the face's top edge down to
            // half a height above it plus the descent (mBounds.bottom), and reaches 5 px past the
            // text on each side. With a 40 px text height and a top of 300, it spans y = 240 to 280
            // + descent. The integer halving drops odd remainders.
            // The baseline sits half a text height above the box when that point is still inside
            // the image (y > 0). Otherwise the text is drawn just under the box at bottom + 2, with
            // the strip behind it there.
            if ((faceRect.getTop() - mBounds.height() / 2) > 0) {
                  canvas.drawRect(faceRect.getLeft() + offset_left - 5, faceRect.getTop() - mBounds.height() * 3 / 2, faceRect.getRight() - offset_left + 5, faceRect.getTop() - mBounds.height() / 2 + mBounds.bottom, paint_rect);
                  canvas.drawText(faceRect.getName(), faceRect.getLeft() + offset_left, faceRect.getTop() - mBounds.height() / 2, paint);
            } else {
                  canvas.drawRect(faceRect.getLeft() + offset_left - 5, faceRect.getBottom() + 2 - mBounds.height(), faceRect.getRight() - offset_left + 5, faceRect.getBottom() + 2 + mBounds.bottom, paint_rect);
                  canvas.drawText(faceRect.getName(), faceRect.getLeft() + offset_left, faceRect.getBottom() + 2, paint);
            }
      }

      /**
       * Zoom-aware variant used by the scale listeners: the text size is 60 * fixScale / newScale
       * clamped to between 20 and 60 times fixScale, and the rest matches the three-argument
       * version.
       */
      private void drawNameText(Canvas canvas, FaceRect faceRect, float newScale, float fixScale) {
            if (faceRect.getName() == null) {
                  faceRect.setName("");
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            float style = 60 * fixScale / newScale;
            // Example with fixScale 1: scale 0.5 gives 120, capped at 60; scale 2 gives 30, kept;
            // scale 4 gives 15, raised to 20.
            if (style > 60 * fixScale) {
                  paint.setTextSize(60 * fixScale);//设置字体大小
            } else if (style > 20 * fixScale) {
                  paint.setTextSize(style);//设置字体大小
            } else {
                  paint.setTextSize(20 * fixScale);//设置字体大小
            }
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.rgb(255, 255, 255));

            Rect mBounds = new Rect();
            paint.getTextBounds(faceRect.getName(), 0, faceRect.getName().length(), mBounds);

            int width = mBounds.width();

            // Centring offset from the text measured at the zoom-dependent size; smaller text at
            // high zoom gives a larger offset, so the label stays centred on the box.
            float offset_left = (faceRect.getRight() - faceRect.getLeft() - width) / 2;
            Paint paint_rect = new Paint();
            paint_rect.setColor(Color.rgb(243, 152, 1));//设置画笔颜色
            paint_rect.setAntiAlias(true);//是否抗锯齿
            paint_rect.setAlpha(200);//Alpha
            // Same strip geometry and placement rule as the three-argument version, using the
            // scaled text height: above the box when inside the image, otherwise at bottom + 2.
            if ((faceRect.getTop() - mBounds.height() / 2) > 0) {
                  canvas.drawRect(faceRect.getLeft() + offset_left - 5, faceRect.getTop() - mBounds.height() * 3 / 2, faceRect.getRight() - offset_left + 5, faceRect.getTop() - mBounds.height() / 2 + mBounds.bottom, paint_rect);
                  canvas.drawText(faceRect.getName(), faceRect.getLeft() + offset_left, faceRect.getTop() - mBounds.height() / 2, paint);
            } else {
                  canvas.drawRect(faceRect.getLeft() + offset_left - 5, faceRect.getBottom() + 2 - mBounds.height(), faceRect.getRight() - offset_left + 5, faceRect.getBottom() + 2 + mBounds.bottom, paint_rect);
                  canvas.drawText(faceRect.getName(), faceRect.getLeft() + offset_left, faceRect.getBottom() + 2, paint);
            }
      }

      /**
       * Exactly one of the two views ends up visible: true shows gifView, false shows the scale
       * view. The timeout action calls this with true, so after a timeout gifView is shown.
       */
      private void switchViewVisibility(final ImageView gifView, final SubsamplingScaleImageView imageView, boolean isFirstViewVisible) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            if (isFirstViewVisible) {
                  gifView.setVisibility(View.VISIBLE);
                  imageView.setVisibility(View.GONE);
            } else {
                  gifView.setVisibility(View.GONE);
                  imageView.setVisibility(View.VISIBLE);
            }

      }
}
