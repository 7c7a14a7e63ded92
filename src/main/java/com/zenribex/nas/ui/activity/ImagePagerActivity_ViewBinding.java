/*
 * Binds the views of an ImagePagerActivity layout to the activity's fields and routes their clicks
 * to its handler methods. The constructor finds each view under the given source by id, casts it
 * to the field's type and stores it on the target. For the nine clickable views it also keeps its
 * own reference and attaches a debouncing listener that calls the matching method on the target.
 * unbind undoes all of this in one pass and works only once, because it ends by clearing target.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.ImageViewPager;

public class ImagePagerActivity_ViewBinding<T extends ImagePagerActivity> implements Unbinder {
  /**
   * The activity being filled in; it stays non-null from construction until unbind, which uses
   * null as its "already cleared" marker.
   */
  protected T target;

  /**
   * Each of these view fields is kept only so unbind can detach the click listener set on it;
   * views that get no listener, such as pager, are not kept here.
   */
  private View view2131296662;

  private View view2131296714;

  private View view2131296663;

  private View view2131296718;

  private View view2131296673;

  private View view2131297202;

  private View view2131296589;

  private View view2131296652;

  private View view2131296675;

  /**
   * Butter Knife's findRequiredView throws if an id is absent from source, and the quoted
   * description names the field and method in that error, so a layout change that drops any of
   * these ids fails here rather than later.
   */
  @UiThread
  public ImagePagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener, so iv_copy and the view that calls
    // onClickCopy are always the same object.
    view = Utils.findRequiredView(source, R.id.iv_copy, "field 'iv_copy' and method 'onClickCopy'");
    target.iv_copy = Utils.castView(view, R.id.iv_copy, "field 'iv_copy'", TextView.class);
    view2131296662 = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so rapid taps do not run onClickCopy twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_send, "field 'iv_send' and method 'onClickSend'");
    target.iv_send = Utils.castView(view, R.id.iv_send, "field 'iv_send'", TextView.class);
    view2131296714 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'iv_delete' and method 'onClickDelete'");
    target.iv_delete = Utils.castView(view, R.id.iv_delete, "field 'iv_delete'", TextView.class);
    view2131296663 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_tag, "field 'iv_tag' and method 'onClickTag'");
    target.iv_tag = Utils.castView(view, R.id.iv_tag, "field 'iv_tag'", TextView.class);
    view2131296718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTag();
      }
    });
    // These three views are bound by type only, with no click handler, so no reference to them is
    // kept for unbind.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ImageViewPager.class);
    target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
    target.tvImageTime = Utils.findRequiredViewAsType(source, R.id.tvImageTime, "field 'tvImageTime'", TextView.class);
    // The id is iv_info but the field is tvInfo; the description string uses the field name, so
    // errors for this view mention tvInfo.
    view = Utils.findRequiredView(source, R.id.iv_info, "field 'tvInfo' and method 'onClickInfo'");
    target.tvInfo = Utils.castView(view, R.id.iv_info, "field 'tvInfo'", TextView.class);
    view2131296673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInfo();
      }
    });
    target.titlebar_parent = Utils.findRequiredViewAsType(source, R.id.titlebar_parent, "field 'titlebar_parent'", LinearLayout.class);
    target.bottombar_parent = Utils.findRequiredViewAsType(source, R.id.bottombar_parent, "field 'bottombar_parent'", LinearLayout.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_Original, "field 'tvOriginalImage' and method 'onGetOriginalPic'");
    target.tvOriginalImage = Utils.castView(view, R.id.tv_Original, "field 'tvOriginalImage'", TextView.class);
    view2131297202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetOriginalPic();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageFaceDisplay, "field 'imageFaceDisplay' and method 'setIsDisplayFace'");
    target.imageFaceDisplay = Utils.castView(view, R.id.imageFaceDisplay, "field 'imageFaceDisplay'", ImageView.class);
    view2131296589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setIsDisplayFace();
      }
    });
    // ivBack and iv_like are bound for clicks only: no target field is set, so unbind later clears
    // just their listeners.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickBack'");
    view2131296652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_like, "method 'onClickLike'");
    view2131296675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call, or a call after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_copy = null;
    target.iv_send = null;
    target.iv_delete = null;
    target.iv_tag = null;
    target.pager = null;
    target.tvImageName = null;
    target.tvImageTime = null;
    target.tvInfo = null;
    target.titlebar_parent = null;
    target.bottombar_parent = null;
    target.flContainer = null;
    target.tvOriginalImage = null;
    target.imageFaceDisplay = null;

    // Detaching each listener drops the anonymous listener that captures target, so the views no
    // longer hold the activity after unbind.
    view2131296662.setOnClickListener(null);
    view2131296662 = null;
    view2131296714.setOnClickListener(null);
    view2131296714 = null;
    view2131296663.setOnClickListener(null);
    view2131296663 = null;
    view2131296718.setOnClickListener(null);
    view2131296718 = null;
    view2131296673.setOnClickListener(null);
    view2131296673 = null;
    view2131297202.setOnClickListener(null);
    view2131297202 = null;
    view2131296589.setOnClickListener(null);
    view2131296589 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;
    view2131296675.setOnClickListener(null);
    view2131296675 = null;

    // Clearing target last makes any later unbind call hit the exception above.
    this.target = null;
  }
}
