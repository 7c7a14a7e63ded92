/*
 * A vertical fast-scroll strip for a RecyclerView of date-grouped pictures: init builds a date
 * bubble and, for the handle types with a style other than STYLE_NONE, a draggable handle, both
 * added to the RecyclerView's great-grandparent. Dragging the handle turns the finger's raw Y into
 * a strip-local offset, moves the handle and bubble, maps that offset's share of the strip height
 * to an adapter position to scroll to, and fills the bubble from the Scrollable's indicator
 * string. When the list scrolls, the handle follows it proportionally and hides 2500 ms after idle
 * or finger-up. The isScrolling flag is set on handle-down and cleared only when the bubble's exit
 * animation ends; while it is set, drags on the list are consumed.
 */
package com.zenribex.nas.ui.widget.quickscroll;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FilePictureRecycleWithStickyHeaderAdapter;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StickyHeaderQuickScroll extends View {
    protected static final int TEXT_PADDING = 4;
    /**
     * Added to the handle's lower clamp limit in moveHandlebar; at 0 the handle stops flush with
     * the strip bottom.
     */
    protected static final int SCROLLBAR_MARGIN = 0;

    /**
     * The INDICATOR types make scroll() move the bubble with the finger; the WITH_HANDLE types
     * make init create the handle and its listeners.
     */
    public static final int TYPE_POPUP = 0;
    public static final int TYPE_INDICATOR = 1;
    public static final int TYPE_POPUP_WITH_HANDLE = 2;
    public static final int TYPE_INDICATOR_WITH_HANDLE = 3;

    /**
     * STYLE_NONE skips the whole handle block in init, so handleBar stays null whatever the type.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_HOLO = 1;

    protected View scrollIndicator;
    protected boolean isInitialized = false;
    /**
     * Set to -1 by init and passed unchanged to Scrollable.getIndicatorForPosition.
     */
    protected int groupPosition;
    protected View handleBar;
    protected TextView scrollIndicatorTextView;
    protected TextView scrollIndicatorMonthTextView;
    protected TextView scrollIndicatorYearTextView;
    protected int type;
    protected Scrollable scrollable;
    protected Context context;
    /**
     * Sizes in dp, multiplied by screen density inside init, so their setters only matter when
     * called before init.
     */
    protected int layoutWidthValue = 30;
    protected int indicatorHandleWidthValue = 128;
    protected int indicatorHandleHeightValue = 32;

    protected boolean isScrolling;
    /**
     * Refreshed from the adapter on each handle touch; dateSet and pointToPosititon clamp against
     * it.
     */
    protected int itemCount;
    protected RecyclerView xRecyclerView;    // RecyclerView object
    private Handler listViewHandler;
    private Handler indicatorHandler;
    private FilePictureRecycleWithStickyHeaderAdapter mAdapter;
    private Rect mTouchFrame;
    private Rect mChangeImageBackgroundRect = null;
    private boolean isHadBottomBar;
    private boolean isHadTabLayout;

    private float mScreenDensity;
    private int windowHeight;
    /**
     * Strip-local Y of the last DOWN; scroll() measures the 8dp drag threshold from it, not from
     * the previous MOVE.
     */
    private float yDown;
    private float yMove;
    /**
     * This view's bottom margin, captured in init and used to locate the strip top on screen from
     * raw touch Y.
     */
    private int quickScrollMargin;
    private int totalItemHeight = 0;

    private LinkedHashMap<Integer, Map<Integer, Integer>> contenMap;
    private int firstHeaderHeight;
    private int secondHeaderHeight;
    private boolean isHandleHidden;
    /**
     * Written by getGroupItemHeightMap with the last section index.
     */
    private int lastSectionIndicator;


    protected TranslateAnimation indicatorShowInAnimation;
    protected TranslateAnimation handleShowInAnimation;
    protected TranslateAnimation handleShowOutAnimation;
    protected TranslateAnimation indicatorShowOutAnimation;
    private ObjectAnimator indicatorShowIntAnimator;
    private ObjectAnimator indicatorShowOutAnimator;

    public StickyHeaderQuickScroll(final Context context) {
        super(context);
    }

    public StickyHeaderQuickScroll(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderQuickScroll(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once; later calls do nothing. Requires that this view already has MarginLayoutParams
     * and that the RecyclerView has three ancestors, the topmost being a ViewGroup that receives
     * the overlay layouts.
     */
    public void init(final int type, final Context context, RecyclerView list, FilePictureRecycleWithStickyHeaderAdapter adapter, final Scrollable scrollable, final int style) {
        if (!this.isInitialized) {
            this.context = context;
            this.xRecyclerView = list;
            this.scrollable = scrollable;
            this.mAdapter = adapter;
            this.type = type;
            this.groupPosition = -1;
            this.mScreenDensity = getResources().getDisplayMetrics().density;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Full display height in px, combined with getHeight() and quickScrollMargin to turn
            // raw touch Y into a strip-local offset.
            this.windowHeight = wm.getDefaultDisplay().getHeight();
            this.isScrolling = false;
            this.listViewHandler = new Handler();
            this.indicatorHandler = new Handler();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            this.quickScrollMargin = mlp.bottomMargin;
            xRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a handle drag or the bubble's exit animation is running, DOWN and MOVE
                    // on the list are consumed so the finger cannot drag the list against the
                    // handle; UP and CANCEL still pass through.
                    if (isScrolling) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
            // 这里可以想到用Java代码去控制我们的quickmodal
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final RelativeLayout container = new RelativeLayout(getContext());
            container.setBackgroundColor(Color.TRANSPARENT);
            // Gives the transparent container the same top and bottom as this view, through
            // RelativeLayout rules keyed on this view's id.
            containerParams.addRule(RelativeLayout.ALIGN_TOP, getId());
            containerParams.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
            container.setLayoutParams(containerParams);
            this.scrollIndicator = createPin();
            this.scrollIndicatorTextView = (TextView) this.scrollIndicator.findViewById(R.id.tv_indicator_day);
            this.scrollIndicatorMonthTextView = (TextView) this.scrollIndicator.findViewById(R.id.tv_indicator_month);
            this.scrollIndicatorYearTextView = (TextView) this.scrollIndicator.findViewById(R.id.tv_indicator_year);
            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The bubble sits 50dp below the container top; the touch conversion subtracts the
            // same 50dp so finger offsets and translations share one origin.
            indicatorParams.setMargins(0, (int) (50 * this.mScreenDensity), 0, 0);
            this.scrollIndicator.setLayoutParams(indicatorParams);
            container.addView(this.scrollIndicator);
            // Converts the dp width to px, e.g. 30dp at density 3 gives 90 px.
            getLayoutParams().width = (int) (this.layoutWidthValue * this.mScreenDensity);
            this.scrollIndicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ViewGroup.class.cast(this.xRecyclerView.getParent().getParent().getParent()).addView(container);
            // Must follow createPin, because the animators built here target scrollIndicator.
            setIndicatorAnim();
            if (style != STYLE_NONE) {
                final RelativeLayout layout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_LEFT, getId());
                params.addRule(RelativeLayout.ALIGN_TOP, getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
                layout.setLayoutParams(params);
                ViewGroup.class.cast(this.xRecyclerView.getParent().getParent().getParent()).addView(layout);
                if (this.type == TYPE_INDICATOR_WITH_HANDLE || this.type == TYPE_POPUP_WITH_HANDLE) {
                    this.handleBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_quicksrcoll_indicator_handle, null);
                    RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams(
                            (int) (this.indicatorHandleWidthValue * this.mScreenDensity),
                            (int) (this.indicatorHandleHeightValue * this.mScreenDensity));
                    handleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    handleParams.setMargins(0, ((int) (50 * this.mScreenDensity)), 0, 0);
                    this.handleBar.setLayoutParams(handleParams);
                    layout.addView(handleBar);
                    // The handle starts hidden; the first onScrolled slides it in.
                    isHandleHidden = true;
                    xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // After a fling or drag settles, a visible handle is hidden 2500 ms
                            // later unless another scroll cancels the pending runnable first.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {  // 滑动完毕后
                                if (!isHandleHidden) {
                                    listViewHandler.postDelayed(listViewRunnable, 2500);
                                }
                            }
                        }

                        @Override
                        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            if (isHandleHidden) {   // 如果处于隐藏就显示
                                handleBar.startAnimation(handleShowInAnimation);
                                handleBar.setClickable(true);
                                isHandleHidden = false;
                            }
                            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) xRecyclerView.getLayoutManager();
                            final int visibleItemCount = linearLayoutManager.getChildCount(); // 可見Item項目的數量
                            final int totalItemCount = linearLayoutManager.getItemCount();  // RecyclerView加载的总数量
                            final int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                            // 当power panel的bar不处于move状态的时候，我们需要同步indicator和power panel的bar的位置，同时处理power panel开始隐藏的逻辑
                            if (!isScrolling && (totalItemCount - visibleItemCount) > 0) {
                                moveHandlebar((getHeight() * firstVisibleItem / (totalItemCount - visibleItemCount)));
                                ViewHelper.setTranslationY(scrollIndicator, getHeight() * firstVisibleItem / (totalItemCount - visibleItemCount));
                                // Cancels a pending hide so the handle stays visible while the
                                // list moves; the next idle state posts it again.
                                listViewHandler.removeCallbacks(listViewRunnable);
                            }
                        }
                    });
                    this.handleBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean handled = false;
                            getStatusAndTitleHeight();  // 获取状态栏和title栏的高度
                            FilePictureRecycleWithStickyHeaderAdapter adapter = mAdapter;
                            if (adapter == null) {
                                return false;
                            }
                            if (isHandleHidden) {
                                return false;
                            }
                            // This refreshed count is what dateSet clamps against during the drag.
                            itemCount = adapter.getItemCount();
                            if (itemCount == 0) {
                                return false;
                            }
                            // CANCEL is handled before the switch so the bubble leaves and the
                            // handle is deselected; handled stays false for it.
                            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                                handleBar.setSelected(false);
                                dismissIndicator();
                            }
                            switch (event.getActionMasked()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Subtracts the strip's screen top, estimated as windowHeight
                                    // minus height minus bottom margin, and the 50dp offset.
                                    // Example: window 1920, height 1200, margin 120, density 3,
                                    // raw Y 900 gives 900 - 600 - 150 = 150.
                                    yDown = Math.abs(event.getRawY()) - (windowHeight - getHeight() - quickScrollMargin) - (mScreenDensity * 50);
                                    if (isHadBottomBar) {
                                        // With a bottom bar the strip sits higher by the bar
                                        // height, so the local offset grows by that amount.
                                        yDown += getResources().getDimension(R.dimen.fw_bottom_bar_height);
                                    }
                                    // showIndicator can cancel a running exit animator, whose end
                                    // callback clears isScrolling; setting isScrolling after this
                                    // call keeps it true for the drag.
                                    showIndicator();
                                    listViewHandler.removeCallbacks(listViewRunnable);
                                    // Fills the bubble immediately at the touch point; scroll()
                                    // with ACTION_DOWN moves the views but does not scroll the
                                    // list.
                                    dateSet(yDown);
                                    scroll(yDown, MotionEvent.ACTION_DOWN);
                                    isScrolling = true;
                                    handled = true;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    yMove = Math.abs(event.getRawY()) - (windowHeight - getHeight() - quickScrollMargin) - (mScreenDensity * 50);
                                    if (isHadBottomBar) {
                                        yMove += getResources().getDimension(R.dimen.fw_bottom_bar_height);
                                    }
                                    // A MOVE landing exactly on the DOWN offset changes nothing,
                                    // so it is skipped.
                                    if (yDown != yMove) {
                                        scroll(yMove, MotionEvent.ACTION_MOVE);
                                    }
                                    handled = true;
                                    break;
                                case MotionEvent.ACTION_UP:
                                    handleBar.setSelected(false);
                                    // Finger-up starts the 2500 ms hide timer and the bubble's
                                    // exit; isScrolling is cleared only when that exit ends.
                                    listViewHandler.postDelayed(listViewRunnable, 2500);
                                    dismissIndicator();
                                    handled = true;
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    break;
                                default:
                                    break;
                            }
                            return handled;
                        }
                    });
                }
            }
            this.isInitialized = true;
        }
    }

    /**
     * Marks the handle hidden and slides it out; the fill-after keeps it off-screen until
     * onScrolled slides it back in.
     */
    Runnable listViewRunnable = new Runnable() {
        @Override
        public void run() {
            isHandleHidden = true;
            handleBar.startAnimation(handleShowOutAnimation);
        }
    };

    /***
     * indicator进场出场动画
     */
    private void setIndicatorAnim() {

        // The enter animator is built once and reused; it slides the bubble in translationX from
        // +40dp to -40dp. Its duration is set each time showIndicator starts it.
        indicatorShowIntAnimator = ObjectAnimator.ofFloat(scrollIndicator, "translationX", 40 * mScreenDensity, -40 * mScreenDensity);
        indicatorShowIntAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scrollIndicator.setVisibility(View.VISIBLE);
                // setBackground needs API 16 (JELLY_BEAN); older devices take the
                // setBackgroundDrawable path with the same drawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    handleBar.findViewById(R.id.iv_indicator_handle).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_indicator_rect_corner));
                } else {
                    handleBar.findViewById(R.id.iv_indicator_handle).setBackground(getResources().getDrawable(R.drawable.shape_indicator_rect_corner));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Slides the handle in from one handle width to the right. View animations move only the
        // drawing, so fill-after is what keeps the handle at its end position.
        handleShowInAnimation = new TranslateAnimation(
                indicatorHandleWidthValue * mScreenDensity, 0,
                0, 0);
        handleShowInAnimation.setDuration(400);
        handleShowInAnimation.setFillAfter(true);
        handleShowOutAnimation = new TranslateAnimation(
                0, indicatorHandleWidthValue * mScreenDensity,
                0, 0);
        handleShowOutAnimation.setDuration(400);
        handleShowOutAnimation.setFillAfter(true);
    }

    /***
     * indicator进场
     */
    private void showIndicator() {
        // A running enter is left alone. Otherwise a running exit is cancelled first so both
        // animators do not drive translationX at once; both paths then start the enter over 450
        // ms.
        if (!indicatorShowIntAnimator.isStarted()) {
            if (indicatorShowOutAnimator != null && indicatorShowOutAnimator.isStarted()) {
                indicatorShowOutAnimator.cancel();
                indicatorShowIntAnimator.setDuration(450).start();
            } else {
                indicatorShowIntAnimator.setDuration(450).start();
            }

        }

    }

    /***
     * indicator出场
     */
    private void dismissIndicator() {
        // A new exit animator is built on each call. With a single target value, it animates from
        // the bubble's current translationX to +40dp.
        indicatorShowOutAnimator = ObjectAnimator.ofFloat(scrollIndicator, "translationX", 40 * mScreenDensity);
        indicatorShowOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    handleBar.findViewById(R.id.iv_indicator_handle).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_indicator_round_corner));
                } else {
                    handleBar.findViewById(R.id.iv_indicator_handle).setBackground(getResources().getDrawable(R.drawable.shape_indicator_round_corner));
                }
                scrollIndicator.setVisibility(GONE);
                isScrolling = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Cancels a running enter so the exit starts from wherever the bubble currently is.
        if (indicatorShowIntAnimator != null && indicatorShowIntAnimator.isStarted()) {
            indicatorShowIntAnimator.cancel();
            indicatorShowOutAnimator.setDuration(450).start();
        } else {
            indicatorShowOutAnimator.setDuration(450).start();
        }
    }


    @SuppressLint("NewApi")
    protected void scroll(final float y, final int action) {
        // Any drag step cancels a pending hide so the handle cannot slide out under the finger.
        listViewHandler.removeCallbacks(listViewRunnable);
        //indicator need move
        if (this.type == TYPE_INDICATOR || this.type == TYPE_INDICATOR_WITH_HANDLE) {
            // Centres the bubble on the finger and keeps it inside the strip. Example: strip 1200,
            // bubble 200, y 50 gives -50, clamped to 0; y 1150 gives 1050, clamped to 1000.
            float yTrans = y - scrollIndicator.getHeight() / 2;
            if (yTrans < 0) {
                yTrans = 0;
            } else {
                if (yTrans > getHeight() - scrollIndicator.getHeight()) {
                    yTrans = getHeight() - scrollIndicator.getHeight();
                }
            }
            ViewHelper.setTranslationY(scrollIndicator, yTrans);
        }

        //slider handlebar selected and move
        if (this.type == TYPE_INDICATOR_WITH_HANDLE || this.type == TYPE_POPUP_WITH_HANDLE) {
            handleBar.setSelected(true);
            moveHandlebar(y - handleBar.getHeight() / 2);
        }

        //listitem PagePosition scroll
        if (action != MotionEvent.ACTION_DOWN) {
            // only scroll once the finger has moved at least 8dp from where it went down
            if (!(Math.abs(yDown - yMove) < 8 * mScreenDensity)) {
                // Maps the finger's share of the strip height to a position. Example: y 300 of
                // 1200 with 200 items plus 2 headers gives 0.25 * 202 = 50.5, truncated to 50,
                // then clamped to 0..201.
                int itemCount = this.mAdapter.getItemCount() + mAdapter.getHeaderCount();   //加上header的个数
                float proportion = y / getHeight();
                float guessItemPos = proportion * itemCount;
                int pos = (int) guessItemPos;
                if (pos >= itemCount) {
                    pos = itemCount - 1;
                } else if (pos <= 0) {
                    pos = 0;
                }
                xRecyclerView.scrollToPosition(pos);
                dateSet(y);
            }
        }
    }

    /**
     * Turns a strip offset into the date shown in the bubble. It uses the list child under that
     * offset, or the first or last item when none is found, and clamps to 0..itemCount-1 and to
     * the group-position list.
     */
    private void dateSet(float y) {
        int currentbarPos = 0;
        // 寻找Item的位置
        // 由于刻度尺转换过来的item顶端渲染在一个item的20dp以下，所以这里的y要加20，否则会有偏差
        View item = xRecyclerView.findChildViewUnder(0, y + (20 * mScreenDensity));
        if (item != null) {
            // Subtracting the header count turns the adapter position into a data index for
            // mGroupDataPos.
            currentbarPos = xRecyclerView.getChildAdapterPosition(item) - mAdapter.getHeaderCount();
        } else {
            if (y <= 0) {
                currentbarPos = 0;
            } else {
                currentbarPos = itemCount - 1;
            }
        }
        if (currentbarPos < 0) {
            currentbarPos = 0;
        } else if (currentbarPos >= itemCount) {
            currentbarPos = itemCount - 1;
        }
        if (currentbarPos >= mAdapter.getmGroupDataPos().size()) {
            currentbarPos = mAdapter.getmGroupDataPos().size() - 1;
        }
        // 通过找到Item数据在mGroupDataPos的位置，来获取对应组织下Item的位置
        int nearbyPos = mAdapter.getmGroupDataPos().get(currentbarPos);
        String indicator = scrollable
                .getIndicatorForPosition(nearbyPos, groupPosition);
        // Takes the first space-separated token as year-month-day split on "-": "A-B-C" gives year
        // A, month B and day C. The month must parse as 1 to 12 to index month_text.
        String day = indicator.split(" ")[0].split("-")[2];
        String month = indicator.split(" ")[0].split("-")[1];
        String year = indicator.split(" ")[0].split("-")[0];
        // Matches exact strings, so only "1", "2" and "3" pick day_unit entries 0 to 2; any other
        // text, including a zero-padded day, takes entry 3.
        switch (day) {
            case "1":
                scrollIndicatorTextView.setText(day +
                        context.getResources().getStringArray(R.array.day_unit)[0]);
                break;
            case "2":
                scrollIndicatorTextView.setText(day +
                        context.getResources().getStringArray(R.array.day_unit)[1]);
                break;
            case "3":
                scrollIndicatorTextView.setText(day +
                        context.getResources().getStringArray(R.array.day_unit)[2]);
                break;
            default:
                scrollIndicatorTextView.setText(day +
                        context.getResources().getStringArray(R.array.day_unit)[3]);
                break;
        }
        String[] monArr =
                context.getResources().getStringArray(R.array.month_text);
        scrollIndicatorMonthTextView.setText(monArr[Integer.parseInt(month) - 1]);
        Locale locale = getResources().getConfiguration().locale;
        String lan = locale.getLanguage();
        // getLanguage() returns only the language code ("zh"), without the region
        if (lan.equals("zh")) {
            scrollIndicatorYearTextView.setText(year +
                    context.getResources().getText(R.string.DM_Picgroup_Date_Year));
        } else {
            scrollIndicatorYearTextView.setText(year);
        }
    }

    /**
     * Clamps the handle to 0 .. height - handleHeight + SCROLLBAR_MARGIN. It is used both by
     * drags, which pass a finger-centred offset, and by list scrolls, which pass a proportional
     * offset.
     */
    @SuppressLint("NewApi")
    protected void moveHandlebar(final float where) {
        float yTrans = where;
        if (yTrans < 0) {
            yTrans = 0;
        } else {
            if (yTrans > getHeight() - handleBar.getHeight() + SCROLLBAR_MARGIN) {
                yTrans = getHeight() - handleBar.getHeight() + SCROLLBAR_MARGIN;
            }
        }
        ViewHelper.setTranslationY(handleBar, yTrans);
    }

    /**
     * Applies only to the TranslateAnimation fields that are set; the bubble animators used by
     * show and dismiss always run for 450 ms.
     */
    public void setFadeDuration(long milliseconds) {
        if (this.indicatorShowInAnimation != null) {
            this.indicatorShowInAnimation.setDuration(milliseconds);
        }
        if (this.indicatorShowOutAnimation != null) {
            this.indicatorShowOutAnimation.setDuration(milliseconds);
        }
    }

    /**
     * Sets the bubble container height from dp, e.g. 60 at density 2 gives 120 px; it needs init
     * to have run so scrollIndicator exists. The width argument is not read.
     */
    public void setSize(int width, int height) {
        this.scrollIndicator.findViewById(R.id.rl_indicator_container).getLayoutParams().height =
                (int) (height * mScreenDensity);
    }

    protected View createPin() {
        // Inflated without a root, so init supplies the layout params; the inner container starts
        // INVISIBLE.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_quickscroll_indicator, null);
        RelativeLayout indicator = (RelativeLayout) view.findViewById(R.id.rl_indicator_container);
        indicator.setVisibility(View.INVISIBLE);
        return view;
    }

    public void setLayoutWidthValue(int layoutWidthValue) {
        this.layoutWidthValue = layoutWidthValue;
    }

    /**
     * Also sets the handle's slide distance, since setIndicatorAnim reads this value during init.
     */
    public void setIndicatorHandleWidthValue(int indicatorHandleWidthValue) {
        this.indicatorHandleWidthValue = indicatorHandleWidthValue;
    }

    public void setIndicatorHandleHeightValue(int indicatorHandleHeightValue) {
        this.indicatorHandleHeightValue = indicatorHandleHeightValue;
    }

    /**
     * Builds a hit box on screen around v. Left and top are the screen position minus 200 px;
     * right and bottom are the drawing rect's edges plus the screen position, with 100 px extra at
     * the bottom. It then tests raw coordinates against that box, reusing one cached Rect.
     */
    private boolean isInChangeImageZone(View v, int mRawX, int mRawY) {
        if (mChangeImageBackgroundRect == null) {
            mChangeImageBackgroundRect = new Rect();
        }
        int extendLeft = 200;
        int extendTop = 200;
        int extendRight = 0;
        int extendBottom = 100;

        v.getDrawingRect(mChangeImageBackgroundRect);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mChangeImageBackgroundRect.left = location[0] - extendLeft;
        mChangeImageBackgroundRect.top = location[1] - extendTop;
        mChangeImageBackgroundRect.right = mChangeImageBackgroundRect.right + location[0] + extendRight;
        mChangeImageBackgroundRect.bottom = mChangeImageBackgroundRect.bottom + location[1] + extendBottom;
        return mChangeImageBackgroundRect.contains(mRawX, mRawY);
    }


    /***
     * @return int     statusHeight + titleBarHeight
     */
    private int getStatusAndTitleHeight() {
        // Stays -1 when the platform has no status_bar_height dimen, so the sum is then one less
        // than the title bar height.
        int statusBarHeight = -1;
        // The context passed to init must be an Activity or this cast throws.
        Activity ac = (Activity) context;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {//判断这个状态高度是否存在
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);//得到状态栏的高度
        }

        int heightValue = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthValue = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        //得到titlebar的高度。
        int titleBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
        return statusBarHeight + titleBarHeight;
    }


    public void getTotalItemHeight() {

    }

    /***
     * @return LinkedHashMap whose key is section index, and whose value is the summed item height
     * from the head to that section
     */
    public LinkedHashMap<Integer, Integer> getGroupItemHeightMap() {
        // For each section index s, sums the measured heights of views at layout positions 2
        // through s+2, so each entry is cumulative from the head. findViewByPosition only returns
        // laid-out views, so all of those positions must be attached.
        int[] sectionLetter = mAdapter.getSectionIndices();
        LinkedHashMap returnLisMap = new LinkedHashMap<>();
        for (int i = 0; i < sectionLetter.length; i++) {
            int tempTotalHeight = 0;
            for (int j = 0; j <= sectionLetter[i]; j++) {
                View listItem = xRecyclerView.getLayoutManager().findViewByPosition(j + 2);
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                tempTotalHeight += listItem.getMeasuredHeight();
                if (i == sectionLetter.length - 1) {
                    lastSectionIndicator = sectionLetter[i];
                }
            }
            returnLisMap.put(sectionLetter[i], tempTotalHeight);
        }
        return returnLisMap;
    }

    /***
     * @param firstPos Start child index
     * @param secndPos End child index
     * @return int total measured height of the children from start index to end index
     */
    public int getRangPosHeight(int firstPos, int secndPos) {
        int itemHeight = 0;
        for (int p = firstPos; p <= secndPos; p++) {
            View item = xRecyclerView.getChildAt(p);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemHeight += item.getMeasuredHeight();
        }
        return itemHeight;
    }

    /**
     * Maps a point to a position in the list.
     *
     * @param x X in local coordinate
     * @param y Y in local coordinate
     * @return The position of the item which contains the specified point, or
     * itemCount - 1 if the point does not intersect an item.
     */
    public int pointToPosititon(int x, int y) {
        int mFirstPosition = ((LinearLayoutManager) xRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = xRecyclerView.getChildCount();
        // Walks the children from last to first so that, where hit rects overlap, the later-drawn
        // child wins. The child index is added to the first visible position, which relies on
        // children being in adapter order.
        for (int i = count - 1; i >= 0; i--) {
            final View child = xRecyclerView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mFirstPosition + i;
                }
            }
        }
        // Falls back to the item count cached at the last handle touch, not the live adapter
        // count.
        return itemCount - 1;
    }

    /**
     * When true, touch conversion adds the bottom bar height to every strip offset.
     */
    public void setIsHadBottomBar(boolean isHadBottomBar) {
        this.isHadBottomBar = isHadBottomBar;
    }

    public void setIsHadTabLayout(boolean isHadTabLayout) {
        this.isHadTabLayout = isHadTabLayout;
    }
}
