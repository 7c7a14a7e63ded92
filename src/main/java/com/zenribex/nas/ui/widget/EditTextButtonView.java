/*
 * A composite input widget built from an inflated layout that holds an EditText and an action
 * button (an ImageButton inside a clickable RelativeLayout). curStyle, set through setStyle,
 * decides what the button does. In styles 0 and 2 the button clears the text, and it shows only
 * while the field has focus and holds text. In style 1 it toggles the password between masked and
 * visible, tracked by isShowPassword. Until setStyle is called, curStyle is -1, so no style branch
 * runs in the focus, click or text handlers. Every text change is passed on to the optional
 * content listener.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.nas.R;

public class EditTextButtonView extends LinearLayout {

    private EditText et_input;
    private RelativeLayout rl_selected;
    private ImageButton ib_selected;
    private Context mContext;
    /**
     * Fetched once in each constructor and used only by pullUpKeyboard.
     */
    private InputMethodManager imm;

    /**
     * Style codes accepted by setStyle and matched against curStyle by the focus, click and
     * text-change handlers.
     */
    public final static int ExpresslyPasswordStyle = 0;
    public final static int OptionalPasswordStyle = 1;
    public final static int EditTextStyle = 2;

    /**
     * -1 matches no style code, so before setStyle a click only requests focus and a text change
     * only reaches the listener.
     */
    private int curStyle = -1;

    private onEditTextContentListener contentListener;

    //password show or display
    private boolean isShowPassword = false;


    /**
     * Replaces any earlier listener; passing null stops callbacks because the watcher checks for
     * null.
     */
    public void setOnEditTextContentListener(onEditTextContentListener listener) {
        this.contentListener = listener;
    }

    /**
     * Receives the full text after every change, including changes made through setContentText and
     * through the clear button.
     */
    public interface onEditTextContentListener {
        void onChange(String content);
    }

    /**
     * All three constructors do the same setup: keep the context, fetch the input-method service,
     * then build the child views.
     */
    public EditTextButtonView(Context context) {
        super(context);
        mContext = context;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
    }

    public EditTextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
    }

    public EditTextButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
    }


    private void initView(Context context) {
        // Inflated with no parent; the view is attached further down with explicit MATCH_PARENT
        // params.
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_edittext_button, null);
        et_input = mView.findViewById(R.id.et_input);
        et_input.setFocusable(true);
        et_input.setFocusableInTouchMode(true);
        rl_selected = mView.findViewById(R.id.rl_selected);
        ib_selected = mView.findViewById(R.id.ib_selected);
        initButtonClick();
        EditTextWatcher watcher = new EditTextWatcher();
        // The watcher is attached before any text is set, so later setContentText calls also
        // update the button and notify the listener.
        et_input.addTextChangedListener(watcher);
        addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // In styles 0 and 2 the clear button exists only while the field is focused; style 1 keeps
        // its eye button whatever the focus.
        et_input.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("onFocusChange", "hasFocus = " + hasFocus);
                if ((curStyle == EditTextStyle) || (curStyle == ExpresslyPasswordStyle)) {
                    if (hasFocus) {
                        rl_selected.setVisibility(VISIBLE);
                        ib_selected.setVisibility(VISIBLE);
                    } else {
                        rl_selected.setVisibility(GONE);
                        ib_selected.setVisibility(GONE);
                    }
                }
            }
        });
    }

    /**
     * The container and the button both route to the same action, so a tap on either works.
     * curStyle is read at click time, not when the listener is registered.
     */
    private void initButtonClick() {
        rl_selected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtonClick(curStyle);
            }
        });
        ib_selected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtonClick(curStyle);
            }
        });
    }

    /**
     * Stores the style first so the listeners see it, then sets the input type and the button
     * icon. Style 1 shows its button at once; styles 0 and 2 hide it until focus. Any other value
     * is stored but changes nothing else.
     */
    public void setStyle(int style) {
        curStyle = style;
        switch (style) {
            case ExpresslyPasswordStyle:       //密码输入框
                et_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_input.setSelection(et_input.getText().length());
                ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_clear));
                rl_selected.setVisibility(GONE);
                ib_selected.setVisibility(GONE);
                break;
            case OptionalPasswordStyle:         //设置密码
                et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.eyes_selector));
                ib_selected.setVisibility(VISIBLE);
                break;
            case EditTextStyle:   //文本输入框
                ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_clear));
                rl_selected.setVisibility(GONE);
                ib_selected.setVisibility(GONE);
                break;
        }
    }

    /**
     * Applies only to the inner field and the button.
     */
    @Override
    public void setEnabled(boolean enabled) {
        et_input.setEnabled(enabled);
        ib_selected.setEnabled(enabled);
    }

    public void setEditTextHint(String hint) {
        et_input.setHint(hint);
    }

    /**
     * The value is passed straight to EditText.setImeOptions, so it takes EditorInfo IME option
     * flags.
     */
    public void setKeyboardStyle(int imeOptions) {
        et_input.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        et_input.setOnEditorActionListener(listener);
    }

    /**
     * Focus is requested first so that, in styles 0 and 2, the focus listener keeps the button
     * shown. Emptying the text runs the watcher, which hides the button and notifies the listener.
     */
    private void selectButtonClick(int style) {
        et_input.requestFocus();
        switch (style) {
            case ExpresslyPasswordStyle:
                et_input.setText("");
                break;
            case OptionalPasswordStyle:
                // Each click flips isShowPassword. false→true switches to visible input with the
                // eye_show icon; true→false switches back to masked input with eye_close. Both
                // paths put the cursor after the text.
                if (!isShowPassword) {
                    isShowPassword = true;
                    ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.eye_show));
                    et_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_input.setSelection(et_input.getText().length());
                } else {
                    isShowPassword = false;
                    ib_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.eye_close));
                    // The input type is switched back to password even when the text is empty.
                    et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_input.setSelection(et_input.getText().length());
                }
                break;
            case EditTextStyle:
                et_input.setText("");
                break;
        }
    }

    /**
     * Goes through the watcher like typed text, so the button visibility and the listener both
     * update.
     */
    public void setContentText(String text) {
        et_input.setText(text);
    }

    public String getContentText() {
        return et_input.getText().toString();
    }

    public int getCurStyle() {
        return curStyle;
    }

    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * In styles 0 and 2 an empty field makes the button INVISIBLE, which keeps its space, and
         * any text makes it VISIBLE. This also runs while the field lacks focus, for example after
         * setContentText.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            switch (curStyle) {
                case ExpresslyPasswordStyle:   //显式密码输入框
                    if (text.equals("")) {
                        ib_selected.setVisibility(INVISIBLE);
                    } else {
                        ib_selected.setVisibility(VISIBLE);
                    }
                    break;
                case OptionalPasswordStyle:   //隐式密码输入框
                    break;
                case EditTextStyle:   //文本输入框
                    if (text.equals("")) {
                        ib_selected.setVisibility(INVISIBLE);
                    } else {
                        ib_selected.setVisibility(VISIBLE);
                    }
                    break;
            }

            // Called for every style, after the button visibility is settled.
            if (contentListener != null) {
                contentListener.onChange(text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public void beFocus() {
        et_input.requestFocus();
    }

    /**
     * SHOW_IMPLICIT is only a request that the input method may decline; the cursor moves to the
     * end of the text either way.
     */
    public void pullUpKeyboard() {
        //弹出输入法
        imm.showSoftInput(et_input, InputMethodManager.SHOW_IMPLICIT);
        et_input.setSelection(et_input.getText().toString().length());
    }

    /**
     * Returns the inner field itself, so callers can change it directly without going through
     * setStyle.
     */
    public EditText getEditTextView() {
        return et_input;
    }
}
