/*
 * Draws a fast-scroll track beside an XRecyclerView of date-grouped pictures, with a draggable
 * handle and a pop-out pin that shows the day, month and year of the row under the finger. init
 * must run once, after this view has margin layout params, and builds everything else: a touch
 * filter on the list, the pin and handle overlays added to the list's third ancestor, a scroll
 * listener and the handle's touch listener. A handle drag converts raw screen Y into track Y, then
 * scroll positions the pin and handle, jumps the list to a proportional position and calls
 * dateSet, which asks Scrollable for the date string. State shared across these callbacks
 * (isScrolling, isHandleHidden, yDown, yMove) decides whether the list or the handle owns a
 * gesture, and listViewRunnable slides the handle away 2.5 s after activity stops.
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

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FilePictureRecycleAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuickScroll extends View {

    /**
     * The TYPE_INDICATOR types make scroll move the pin vertically, and the *_WITH_HANDLE types
     * are the only ones that create and move the handle.
     */
    public final static int TYPE_POPUP = 0;
    public final static int TYPE_INDICATOR = 1;
    public final static int TYPE_POPUP_WITH_HANDLE = 2;
    public final static int TYPE_INDICATOR_WITH_HANDLE = 3;

    /**
     * STYLE_NONE skips building the handle layout entirely, so no handle exists whatever the type.
     */
    public final static int STYLE_NONE = 0;
    public final static int STYLE_HOLO = 1;

    /**
     * Added to the lower clamp bound in moveHandlebar; at zero the handle's bottom edge can reach
     * the track's bottom edge exactly.
     */
    protected final static int SCROLLBAR_MARGIN = 0;
    protected final static int TEXT_PADDING = 4;

    protected Context context;
    protected int type;
    /**
     * Set to -1 in init and passed unchanged to getIndicatorForPosition.
     */
    protected int groupPosition;
    protected boolean isInitialized = false;
    protected XRecyclerView xRecyclerView;
    protected View handleBar;
    /**
     * These three sizes are in dp and are multiplied by mScreenDensity when read in init and
     * setIndicatorAnim.
     */
    protected int layoutWidthValue = 30;
    protected int indicatorHandleWidthValue = 128;
    protected int indicatorHandleHeightValue = 32;
    /**
     * Bottom margin captured in init and used when converting a raw touch Y into a Y relative to
     * the track.
     */
    private int quickScrollMargin;
    /**
     * True while the handle is slid out of view; the handle's touch listener ignores events then,
     * and the next onScrolled slides it back in.
     */
    private boolean isHandleHidden;
    private FilePictureRecycleAdapter mAdapter;
    protected View scrollIndicator;
    protected TextView scrollIndicatorTextView, scrollIndicatorMonthTextView, scrollIndicatorYearTextView;
    private Rect mChangeImageBackgroundRect = null;
    protected Scrollable scrollable;
    protected int indcatorWidthValue;
    protected int itemCount;
    /**
     * Track-relative touch positions; scroll compares their distance to ignore drags under 8 dp.
     */
    private float yDown, yMove;
    /**
     * Set on handle ACTION_DOWN and cleared only when the pin's dismiss animation ends; while true
     * the list swallows its own down and move events and onScrolled stops repositioning the
     * handle.
     */
    protected boolean isScrolling;
    private Handler listViewHandler, indicatorHandler;
    private float mScreenDensity;
    /**
     * Default display height in pixels, the reference point for the raw-to-track Y conversion.
     */
    private int windowHeight;

    protected TranslateAnimation indicatorShowInAnimation, indicatorShowOutAnimation;
    protected TranslateAnimation handleShowInAnimation, handleShowOutAnimation;

    /**
     * Created once in setIndicatorAnim and reused, whereas the out animator is rebuilt on every
     * dismissIndicator call.
     */
    private ObjectAnimator indicatorShowIntAnimator;
    private ObjectAnimator indicatorShowOutAnimator;
    private boolean isHadTabLayout;
    private boolean isHadBottomBar;


    public QuickScroll(Context context) {
        super(context);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs only once, guarded by isInitialized; mScreenDensity is read first because every later
     * size depends on it.
     */
    public void init(int type, Context context, final XRecyclerView list, FilePictureRecycleAdapter adapter, Scrollable scrollable, int style) {
        if (!isInitialized) {
            this.context = context;
            this.type = type;
            this.xRecyclerView = list;
            this.scrollable = scrollable;
            mAdapter = adapter;
            groupPosition = -1;
            mScreenDensity = getResources().getDisplayMetrics().density;

            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            windowHeight = wm.getDefaultDisplay().getHeight();
            isScrolling = false;
            listViewHandler = new Handler();
            indicatorHandler = new Handler();

            // The cast throws if this view's layout params are not MarginLayoutParams, so init has
            // to run after the view is attached with such params.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            quickScrollMargin = mlp.bottomMargin;

            // Consuming only DOWN and MOVE while a handle drag is active keeps the list from
            // reacting to the same gesture, while UP still reaches it.
            xRecyclerView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isScrolling && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN);
                }
            });

            // The container fills its parent but is aligned top and bottom to this view's id, so
            // the pin's vertical range matches the track's.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout container = new RelativeLayout(getContext());
            container.setBackgroundColor(Color.TRANSPARENT);

            containerParams.addRule(RelativeLayout.ALIGN_TOP, getId());
            containerParams.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
            container.setLayoutParams(containerParams);

            //scrollIndicator 滑动指示器
            scrollIndicator = createPin();
            scrollIndicatorTextView = (TextView) scrollIndicator.findViewById(R.id.tv_indicator_day);
            scrollIndicatorMonthTextView = (TextView) scrollIndicator.findViewById(R.id.tv_indicator_month);
            scrollIndicatorYearTextView = (TextView) scrollIndicator.findViewById(R.id.tv_indicator_year);
            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The 50 dp top offset here matches the 50 dp subtracted in the touch conversion, so
            // track Y 0 lines up with the pin's resting top edge.
            indicatorParams.setMargins(0, (int) (50 * mScreenDensity), 0, 0);
            scrollIndicator.setLayoutParams(indicatorParams);
            container.addView(scrollIndicator);

            // At density 3, the default 30 dp gives a track 90 px wide.
            this.getLayoutParams().width = (int) (layoutWidthValue * mScreenDensity);
            scrollIndicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            (ViewGroup.class.cast(xRecyclerView.getParent().getParent().getParent())).addView(container);

            // Must follow createPin because the animators target scrollIndicator.
            setIndicatorAnim();

            if (style != STYLE_NONE) {
                RelativeLayout layout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_LEFT, getId());
                params.addRule(RelativeLayout.ALIGN_TOP, getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
                layout.setLayoutParams(params);


                ViewGroup.class.cast(xRecyclerView.getParent()
                        .getParent().getParent()).addView(layout);

                // Only the two *_WITH_HANDLE types get a handle; the other types end init with
                // just the pin and an empty layout.
                if (this.type == TYPE_INDICATOR_WITH_HANDLE || this.type == TYPE_POPUP_WITH_HANDLE) {
                    handleBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_quicksrcoll_indicator_handle, null);
                    RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams((int) (indicatorHandleWidthValue * mScreenDensity), (int) (indicatorHandleHeightValue * mScreenDensity));
                    handleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    handleParams.setMargins(0, (int) (50 * mScreenDensity), 0, 0);
                    handleBar.setLayoutParams(handleParams);
                    layout.addView(handleBar);

                    // The handle starts hidden, and the first onScrolled call slides it in.
                    isHandleHidden = true;

                    xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // When the list settles with the handle showing, the handle is
                            // scheduled to slide out after 2.5 s.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                if (!isHandleHidden)
                                    listViewHandler.postDelayed(listViewRunnable, 2500);
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            if (isHandleHidden) {
                                handleBar.startAnimation(handleShowInAnimation);
                                handleBar.setClickable(true);
                                isHandleHidden = false;
                            }
                            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) xRecyclerView.getLayoutManager());
                            //当前界面可见最顶端item的数据
                            int visibleItemCount = linearLayoutManager.getChildCount();
                            int totalItemCount = linearLayoutManager.getItemCount();
                            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                            // The handle follows the list proportionally: height 1000, 110 items,
                            // 10 visible, first visible 50 gives 1000*50/100 = 500 px, in integer
                            // arithmetic. The positive-difference guard avoids dividing by zero
                            // when every item fits on screen, and the !isScrolling check leaves
                            // positioning to scroll during a drag.
                            if (!isScrolling && (totalItemCount - visibleItemCount) > 0) {
                                moveHandlebar(getHeight() * firstVisibleItem / (totalItemCount - visibleItemCount));
                                ViewHelper.setTranslationY(scrollIndicator, getHeight() * firstVisibleItem / (totalItemCount - visibleItemCount));
                                // Any movement cancels a pending hide, and the idle callback
                                // schedules a fresh one.
                                listViewHandler.removeCallbacks(listViewRunnable);
                            }

                        }
                    });

                    handleBar.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean handled = false;
                            getStatusAndTitleHeight();

                            // Events are not consumed while the handle is hidden or no adapter is
                            // set, and an empty adapter also returns false.
                            if (mAdapter != null && !isHandleHidden) {
                                itemCount = mAdapter.getItemCount();
                                if (itemCount == 0) {
                                    return false;
                                }

                                switch (event.getActionMasked()) {
                                    case MotionEvent.ACTION_CANCEL:
                                        handleBar.setSelected(false);
                                        dismissIndicator();
                                        break;
                                    case MotionEvent.ACTION_DOWN:
                                        // Converts raw Y to track Y by subtracting the estimated
                                        // top of the track (window height minus track height minus
                                        // bottom margin) and the 50 dp pin offset. With window
                                        // 1920, track 1500, margin 0 and density 2, a raw Y of 520
                                        // gives 520 - 420 - 100 = 0. A bottom bar shifts the track
                                        // up, so its height is added back.
                                        yDown = Math.abs(event.getRawY()) - (windowHeight - getHeight() - quickScrollMargin) - 50 * mScreenDensity;
                                        if (isHadBottomBar) {
                                            yDown += getResources().getDimension(R.dimen.fw_bottom_bar_height);
                                        }
                                        // showIndicator runs before isScrolling is set, because
                                        // cancelling a running dismiss animator fires its end
                                        // callback, which clears isScrolling.
                                        showIndicator();
                                        listViewHandler.removeCallbacks(listViewRunnable);
                                        dateSet(yDown);
                                        // moveOne 0 makes scroll place the pin and handle under
                                        // the finger without moving the list.
                                        scroll(yDown, 0);
                                        isScrolling = true;
                                        handled = true;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        yMove = Math.abs(event.getRawY()) - (windowHeight - getHeight() - quickScrollMargin) - 50 * mScreenDensity;
                                        if (isHadBottomBar) {
                                            yMove += getResources().getDimension(R.dimen.fw_bottom_bar_height);
                                        }
                                        // A move back at the exact down position is skipped.
                                        if (yDown != yMove) {
                                            scroll(yMove, MotionEvent.ACTION_MOVE);
                                        }
                                        handled = true;
                                        break;
                                    // On release the handle is scheduled to hide, and isScrolling
                                    // is cleared once the pin's dismiss animation ends.
                                    case MotionEvent.ACTION_UP:
                                        handleBar.setSelected(false);
                                        listViewHandler.postDelayed(listViewRunnable, 2500);
                                        dismissIndicator();
                                        handled = true;
                                        break;
                                }
                            }
                            return handled;
                        }
                    });
                }
            }
            isInitialized = true;
        }
    }

    /**
     * The in animator swings the pin from 40 dp right to 40 dp left over the duration set when it
     * starts, showing the pin and squaring the handle's corners at the start.
     */
    private void setIndicatorAnim() {
            indicatorShowIntAnimator = ObjectAnimator.ofFloat(scrollIndicator, "translationX", 40 * mScreenDensity, -40 * mScreenDensity);
            indicatorShowIntAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    scrollIndicator.setVisibility(VISIBLE);
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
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

            // The handle slides between its own width off to the right and its laid-out place over
            // 400 ms; fillAfter holds the end state, though as a view animation it does not move
            // the handle's touch area.
            handleShowInAnimation = new TranslateAnimation(indicatorHandleWidthValue * mScreenDensity, 0, 0, 0);
            handleShowInAnimation.setDuration(400);
            handleShowInAnimation.setFillAfter(true);
            handleShowOutAnimation = new TranslateAnimation(0, indicatorHandleWidthValue * mScreenDensity, 0, 0);
            handleShowOutAnimation.setDuration(400);
            handleShowOutAnimation.setFillAfter(true);
    }

    /**
     * Does nothing while the in animation is already running; otherwise it cancels any running
     * dismiss and restarts the pin animation at 450 ms.
     */
    private void showIndicator() {
            if (!indicatorShowIntAnimator.isStarted()) {
                if (indicatorShowOutAnimator != null && indicatorShowOutAnimator.isStarted()) {
                    indicatorShowOutAnimator.cancel();
                    indicatorShowIntAnimator.setDuration(450).start();
                } else {
                    indicatorShowIntAnimator.setDuration(450).start();
                }
            }
    }

    /**
     * The single-value ofFloat starts from the pin's current translationX and ends 40 dp right.
     * Its end callback restores the rounded handle, removes the pin from layout and releases the
     * list by clearing isScrolling.
     */
    private void dismissIndicator() {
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

            // Cancelling the in animator first stops it from fighting the dismiss over
            // translationX.
            if (indicatorShowIntAnimator != null && indicatorShowIntAnimator.isStarted()) {
                indicatorShowIntAnimator.cancel();
                indicatorShowOutAnimator.setDuration(450).start();
            } else {
                indicatorShowOutAnimator.setDuration(450).start();
            }
    }

    /**
     * Positions the pin and handle at track Y y and then, for real moves, jumps the list to the
     * matching adapter position and refreshes the date labels.
     */
    @SuppressLint("NewApi")
    protected void scroll(float y, int moveOne) {

        listViewHandler.removeCallbacks(listViewRunnable);

        if (type == TYPE_INDICATOR || type == TYPE_INDICATOR_WITH_HANDLE) {
            // Centres the pin on the finger and clamps it so it stays inside the track; the half
            // height uses integer division.
            float mY = y - scrollIndicator.getHeight() / 2;
            if (mY < 0) {
                mY = 0;
            } else if (mY > getHeight() - scrollIndicator.getHeight()) {
                mY = getHeight() - scrollIndicator.getHeight();
            }
            ViewHelper.setTranslationY(scrollIndicator, mY);
        }

        if (type == TYPE_INDICATOR_WITH_HANDLE || type == TYPE_POPUP_WITH_HANDLE) {
            handleBar.setSelected(true);
            moveHandlebar(y - handleBar.getHeight() / 2);
        }

        // The 8 dp threshold is measured from the touch-down point, so once a drag has gone that
        // far from where it began, every later move scrolls the list.
        if (moveOne == 0 || Math.abs(yDown - yMove) < 8 * mScreenDensity) {
            return;
        }
        // Headers and footers are included, so the whole track spans every adapter row. With track
        // 1000, 200 items, 2 headers and 1 footer, y = 500 gives 500/1000*203 = 101.5, so pos is
        // 101.
        int countNum = mAdapter.getItemCount() + xRecyclerView.getHeaderCount() + xRecyclerView.getFooterCount();
        float picY = y / getHeight() * countNum;
        int pos = (int) picY;
        if (pos >= countNum) {
            // if at end, stick to the last index
            pos = countNum - 1;
        } else if (pos <= 0) {
            // if at beginning, stick to the first index
            pos = 0;
        }
        xRecyclerView.scrollToPosition(pos);

        //根据滑动位置更新指示器当前时间
        dateSet(y);
    }

    /**
     * Finds the list row 20 dp below track Y y (using y directly as a list coordinate), turns it
     * into a data position, maps that through the adapter's group positions and fills the three
     * pin labels.
     */
    private void dateSet(float y) {
        int barPos;
        View listItem = xRecyclerView.findChildViewUnder(0, y + 20 * mScreenDensity);
        if (listItem != null) {
            barPos = xRecyclerView.getChildAdapterPosition(listItem) - xRecyclerView.getHeaderCount();
        } else {
            // With no row under the point, the first row is used at or above the top and the last
            // row otherwise.
            barPos = y <= 0 ? 0 : (itemCount - 1);
        }
        // Clamped into 0..itemCount-1, using itemCount as refreshed by the handle's touch
        // listener, then clamped again to the size of the group position list.
        barPos = barPos < 0 ? 0 : (barPos >= itemCount ? itemCount - 1 : barPos);
        int position = (barPos >= mAdapter.getmGroupDataPos().size()) ? (mAdapter.getmGroupDataPos().size() - 1) : barPos;
        int itemPos = mAdapter.getmGroupDataPos().get(position);

        String dateTimeShow = scrollable.getIndicatorForPosition(itemPos, groupPosition);
        //拆分获取日、月、年
        String dayLabel = dateTimeShow.split(" ")[0].split("-")[2];
        String monLabel = dateTimeShow.split(" ")[0].split("-")[1];
        String yearLabel = dateTimeShow.split(" ")[0].split("-")[0];

        // Only the exact strings "1", "2" and "3" get suffixes 0 to 2 of day_unit; every other
        // value, including zero-padded "01", gets suffix 3.
        switch (dayLabel) {
            case "1" :
                scrollIndicatorTextView.setText(dayLabel + context.getResources().getStringArray(R.array.day_unit)[0]);
                break;
            case "2" :
                scrollIndicatorTextView.setText(dayLabel + context.getResources().getStringArray(R.array.day_unit)[1]);
                break;
            case "3" :
                scrollIndicatorTextView.setText(dayLabel + context.getResources().getStringArray(R.array.day_unit)[2]);
                break;
            default:
                scrollIndicatorTextView.setText(dayLabel + context.getResources().getStringArray(R.array.day_unit)[3]);
                break;
        }

        String[] monArry = context.getResources().getStringArray(R.array.month_text);
        // The month is parsed as a number, so "03" and "3" both select month_text[2]; a
        // non-numeric month throws NumberFormatException.
        scrollIndicatorMonthTextView.setText(monArry[Integer.parseInt(monLabel) - 1]);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage() + "_" + locale.getCountry();
        // The year suffix is appended only for the zh_CN and zh_TW locales.
        if (language.equals("zh_CN") || language.equals("zh_TW")) {
            scrollIndicatorYearTextView.setText(yearLabel + context.getResources().getText(R.string.DM_Picgroup_Date_Year));
        } else {
            scrollIndicatorYearTextView.setText(yearLabel);
        }
    }

    /**
     * Clamps y to the range 0 to track height minus handle height plus SCROLLBAR_MARGIN before
     * translating the handle.
     */
    @SuppressLint("NewApi")
    protected void moveHandlebar(float y) {
        if (y < 0) {
            y = 0;
        } else if (y > getHeight() - handleBar.getHeight() + SCROLLBAR_MARGIN) {
            y = getHeight() - handleBar.getHeight() + SCROLLBAR_MARGIN;
        }
        ViewHelper.setTranslationY(handleBar, y);
    }

    /**
     * Changes only animations that are non-null when called.
     */
    public void setFadeDuration(long fadeDuration) {
        if (indicatorShowInAnimation != null) {
            indicatorShowInAnimation.setDuration(fadeDuration);
        }
        if (indicatorShowOutAnimation != null) {
            indicatorShowOutAnimation.setDuration(fadeDuration);
        }
    }

    /**
     * Converts height from dp to pixels for the pin's inner container, so it needs init to have
     * created scrollIndicator.
     */
    public void setSize(int width, int height) {
        View mLayout = scrollIndicator
                .findViewById(R.id.rl_indicator_container);
        mLayout.getLayoutParams().height = (int) (height * mScreenDensity);
    }

    /**
     * Inflated without a parent so init can attach its own layout params; the inner container
     * starts INVISIBLE.
     */
    protected View createPin() {
        View pinView = LayoutInflater.from(getContext()).inflate(R.layout.layout_quickscroll_indicator, null);
        RelativeLayout indicatorView = (RelativeLayout) pinView.findViewById(R.id.rl_indicator_container);
        indicatorView.setVisibility(INVISIBLE);
        return pinView;
    }

    /**
     * This and the next two setters only take effect if called before init, which reads the
     * values.
     */
    public void setLayoutWidthValue(int layoutWidthValue) {
        this.layoutWidthValue = layoutWidthValue;
    }

    public void setIndicatorHandleWidthValue(int indicatorHandleWidthValue) {
        this.indicatorHandleWidthValue = indicatorHandleWidthValue;
    }

    public void setIndicatorHandleHeightValue(int indicatorHandleHeightValue) {
        this.indicatorHandleHeightValue = indicatorHandleHeightValue;
    }

    private boolean isInChangeImageZone(View view, int coorX, int coorY) {
        if (mChangeImageBackgroundRect == null) {
            mChangeImageBackgroundRect = new Rect();
        }
        view.getDrawingRect(mChangeImageBackgroundRect);
        int[] mScrollerOffset = new int[2];
        view.getLocationOnScreen(mScrollerOffset);
        mChangeImageBackgroundRect.left = mScrollerOffset[0] - 200;
        mChangeImageBackgroundRect.top = mScrollerOffset[1] - 200;
        mChangeImageBackgroundRect.right = mChangeImageBackgroundRect.right
                + mScrollerOffset[0];
        mChangeImageBackgroundRect.bottom = mChangeImageBackgroundRect.bottom
                + mScrollerOffset[1] + 100;
        return mChangeImageBackgroundRect.contains(coorX, coorY);
    }

    /**
     * Adds the system status bar height, or -1 when the platform resource is missing, to the
     * title_bar_height dimension.
     */
    private int getStatusAndTitleHeight() {
        Activity activity = (Activity) context;
        // 获取状态栏高度
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        int toolBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
        return statusBarHeight + toolBarHeight;
    }

    /**
     * Marks the handle hidden before sliding it out, so touches on its old spot are ignored and
     * the next scroll slides it back in.
     */
    Runnable listViewRunnable = new Runnable() {
        public void run() {
            isHandleHidden = true;

            handleBar.startAnimation(handleShowOutAnimation);
        }
    };

    private int firstHeaderHeight, secondHeaderHeight;
    private int totalItemHeight = 0;

    /**
     * Measures each view found at positions 0 to item count plus headers, adds the heights to
     * totalItemHeight and subtracts both header heights.
     */
    public void getTotalItemHeight() {
        int itemCount = mAdapter.getItemCount() + xRecyclerView.getHeaderCount();
        for (int i = 0; i < itemCount; i++) {
            View listItem = xRecyclerView.getLayoutManager().findViewByPosition(i);
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalItemHeight += listItem.getMeasuredHeight();
        }
        totalItemHeight = totalItemHeight - firstHeaderHeight - secondHeaderHeight;
    }

    private LinkedHashMap<Integer, Map<Integer, Integer>> contenMap;


    private int lastSectionIndicator;

    /**
     * For each section index s, sums the measured heights of the views at layout positions 2 to
     * s+2 and maps s to that sum in insertion order; the last section index is kept in
     * lastSectionIndicator.
     */
    public LinkedHashMap<Integer, Integer> getGroupItemHeightMap() {
        int[] sectionLetter = mAdapter.getSectionIndices();
        LinkedHashMap contenMap = new LinkedHashMap<>();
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
            contenMap.put(sectionLetter[i], tempTotalHeight);
        }
        return contenMap;
    }

    /**
     * Adds the measured height of every header view into firstHeaderHeight.
     */
    private void initHeaderHeight() {
        List<View> HeaderItemList = xRecyclerView.getHeaderViewList();
        for (View headerItem : HeaderItemList) {
            headerItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            firstHeaderHeight += headerItem.getMeasuredHeight();
        }
    }

    /**
     * Indices are attached child indices, not adapter positions, and both ends are included.
     */
    public int getRangPosHeight(int startpos, int endPos) {
        int itemHeight = 0;
        for (int itemPos = startpos; itemPos <= endPos; itemPos++) {
            View Item = xRecyclerView.getChildAt(itemPos);
            Item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemHeight += Item.getMeasuredHeight();
        }
        return itemHeight;
    }

    private Rect mTouchFrame;

    /**
     * Hit-tests visible children from last to first and returns the first visible position plus
     * the matching child index; with no hit, it falls back to itemCount - 1.
     */
    public int pointToPosititon(int x, int y) {
        int mFirstPosition = ((LinearLayoutManager) xRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        Rect frame = mTouchFrame;

        if (frame == null)

        {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = xRecyclerView.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = xRecyclerView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mFirstPosition + i;
                }
            }
        }
        return itemCount - 1;
    }

    /**
     * When set, the touch conversion adds fw_bottom_bar_height to every track Y.
     */
    public void setIsHadBottomBar(boolean isHadBottomBar) {
        this.isHadBottomBar = isHadBottomBar;
    }

    public void setIsHadTabLayout(boolean isHadTabLayout) {
        this.isHadTabLayout = isHadTabLayout;
    }
}
