/*
 * A settings-row widget that inflates one layout into itself and lets the caller switch its
 * right-hand side between a toggle button, a checkbox and a text-and-image area. The toggle keeps
 * its own on/off flag. A tap either flips that flag through setToogleState, which swaps the
 * background drawable and reports the new value, or, with auto state disabled, only reports the
 * requested value so the caller decides. The checkbox flips its selected state and reports the
 * result. setTextandImageState throws unless the text-and-image area is visible, which
 * setToTextandImage ensures.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.nas.R;

public class ToggleLayout extends LinearLayout {
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_SUMMARY = 1;
    /**
     * Kept so the spinner animation and toggle drawables can be loaded after construction.
     */
    private Context mContext;

    public ToggleLayout(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public void setOnToggleClickListener(OnToggleClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public boolean isToggleOn() {
        return toggle_on;

    }

    public ToggleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private TextView mTitle, mSummary;
    private ImageButton ib_toggle, ib_checkbox;
    private Animation circleAnim;
    private LinearLayout ll_image_tv;
    private ImageView ivGoto, iv_title;
    private ImageView iv_refreshing;
    private TextView tv_summary_mid;

    public TextView getSummaryMidTV() {
        return tv_summary_mid;
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the XML root's layout params are ignored; the view is
        // added with MATCH_PARENT at the end of initView instead.
        View mView = LayoutInflater.from(context).inflate(
                R.layout.layout_toggle, null);

        tv_summary_mid = (TextView) mView.findViewById(R.id.tv_summary_mid);

        mTitle = (TextView) mView.findViewById(R.id.tvTitle);
        mSummary = (TextView) mView.findViewById(R.id.tvSummary);

        ib_toggle = (ImageButton) mView.findViewById(R.id.ib_toogle);
        ib_checkbox = (ImageButton) mView.findViewById(R.id.ib_checkbox);

        circleAnim = AnimationUtils.loadAnimation(mContext, R.anim.title_loading_circle_anim);
        ib_toggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With auto state on, a tap flips toggle_on and the drawable, then notifies the
                // listener; for example, off becomes true. With it off, nothing changes here: the
                // listener gets the opposite of the current value and must call setToogleState
                // itself to apply it.
                if (enableAutoToggleState) {
                    if (!toggle_on) {
                        setToogleState(true, true);
                    } else {
                        setToogleState(false, true);
                    }
                } else {
                    if (toggleListener != null) {
                        toggleListener.onClick(!toggle_on);
                    }
                }
            }
        });
        ib_checkbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox state lives only in the view's selected flag, not in a field, and
                // the listener receives the value after the flip.
                boolean isCheck = ib_checkbox.isSelected();

                ib_checkbox.setSelected(!isCheck);
                if (toggleListener != null) {
                    toggleListener.onClick(!isCheck);
                }
            }
        });

        ll_image_tv = (LinearLayout) mView.findViewById(R.id.ll_image_tv);
        ivGoto = (ImageView) mView.findViewById(R.id.iv_goto);
        iv_refreshing = (ImageView) mView.findViewById(R.id.iv_refreshing);
        iv_title = (ImageView) mView.findViewById(R.id.iv_title);
        addView(mView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSummary(String summary) {
        mSummary.setText(summary);
    }

    public static enum Style {
        TOP, BOTTOM, FULL
    }

    private OnToggleClickListener toggleListener = null;
    /**
     * True by default, so taps change the toggle without the caller's involvement.
     */
    private boolean enableAutoToggleState = true;

    /**
     * Switch what is shown while in text and image mode.
     *
     * @param type This layout can alternately show two information: TYPE_REFRESH and TYPE_SUMMARY
     * @throws Exception If this layout is not TextandImage state, throw exception.
     */
    public void setTextandImageState(int type) throws Exception {

        // Relies on the visibility set by setToTextandImage, setToToogle or setCheckBoxShow to
        // tell which mode is active.
        if (ll_image_tv.getVisibility() != View.VISIBLE) {
            throw new Exception("cur mode is not TextandImage");
        }

        if (type == TYPE_REFRESH) {
            // The refresh icon spins in place of the summary; INVISIBLE keeps the summary's space
            // reserved.
            iv_refreshing.startAnimation(circleAnim);
            iv_refreshing.setVisibility(View.VISIBLE);
            mSummary.setVisibility(View.INVISIBLE);

        } else if (type == TYPE_SUMMARY) {
            // Stops the spin before hiding the icon, so no animation keeps running on an invisible
            // view.
            iv_refreshing.clearAnimation();
            iv_refreshing.setVisibility(View.INVISIBLE);
            mSummary.setVisibility(View.VISIBLE);

        } else {
            throw new Exception("para type error: not TYPE_REFRESH or TYPE_SUMMARY");
        }

    }

    public ImageView getTitleIV() {
        return iv_title;
    }

    /**
     * Change mode into toggle mode.
     */
    public void setToToogle() {
        // The cast requires the title's parent in the layout to be a RelativeLayout; LEFT_OF keeps
        // the title from running under the toggle container.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, R.id.toogle_container);
        mTitle.setLayoutParams(params);

        ib_toggle.setVisibility(View.VISIBLE);
        ll_image_tv.setVisibility(View.GONE);
    }

    /**
     * Show checkbox.
     *
     * @param show show or not.
     */
    public void setCheckBoxShow(boolean show) {
        // Showing the checkbox hides both other modes, while hiding it leaves their visibility
        // unchanged.
        if (show == true) {
            ib_checkbox.setVisibility(View.VISIBLE);
            ib_toggle.setVisibility(View.GONE);
            ll_image_tv.setVisibility(View.GONE);
        } else {
            ib_checkbox.setVisibility(View.GONE);
        }
    }

    public void setCheckBoxSelected(boolean isSelected) {
        ib_checkbox.setSelected(isSelected);
    }

    /**
     * Change mode into text and image mode.
     */
    public void setToTextandImage() {
        ib_toggle.setVisibility(View.GONE);
        ll_image_tv.setVisibility(View.VISIBLE);
    }


    /**
     * Read by setToogleState; setToogleButtonStyle replaces them, but the button only shows new
     * images on the next setToogleState call.
     */
    private int toggleOpenImageId = R.drawable.toogle_on;
    private int toggleCloseImageId = R.drawable.toogle_off;

    public void setEnableAutoToogleState(boolean enable) {
        enableAutoToggleState = enable;
    }

    public void setToogleButtonStyle(int openId, int closeId) {
        toggleCloseImageId = closeId;
        toggleOpenImageId = openId;
    }

    private boolean toggle_on = false;

    /**
     * refreshState controls only the callback; passing false updates the flag and drawable
     * silently, which suits restoring a saved value.
     */
    public void setToogleState(boolean isOpen, boolean refreshState) {

        if (!isOpen) {
            toggle_on = false;
            ToggleLayout.this.ib_toggle.setBackgroundDrawable(mContext.getResources().getDrawable(toggleCloseImageId));
        } else {
            toggle_on = true;
            ToggleLayout.this.ib_toggle.setBackgroundDrawable(mContext.getResources().getDrawable(toggleOpenImageId));
        }

        if (refreshState && toggleListener != null) {
            toggleListener.onClick(toggle_on);
        }
    }

    public interface OnToggleClickListener {
        /**
         * The argument is the new or requested on state, so true means on.
         */
        public void onClick(boolean close);
    }

}
