/*
 * Reformats whatever the user types or pastes into groups of four characters, separated by spaces,
 * after each change. A length filter caps the raw field. The watcher strips spaces, truncates to
 * 16 characters and regroups them. It writes the result back only when it differs, and guards
 * against its own write with a flag.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry field for a 16-character code, shown in groups of four separated by single spaces, e.g.
 * "1234 5678 9012 3456" (19 characters with the spaces).
 */
public class CardInputEditText extends EditText {

    private static final int CODE_LENGTH = 16;
    private static final int GROUP = 4;

    /**
     * Set while the watcher rewrites the text. s.replace fires afterTextChanged again, and without
     * this flag it would re-enter.
     */
    private boolean mFormatting;

    public CardInputEditText(Context context) {
        this(context, null);
    }

    public CardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cap is 16 + 16/4 - 1 = 19 characters, enough for four groups and three spaces.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH + CODE_LENGTH / GROUP - 1)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) {
                    return;
                }
                // Spaces are removed first, so a pasted "1234567890123456789" (19 characters, no
                // spaces) gets past the filter and reaches the truncation below.
                String code = s.toString().replace(" ", "");
                if (code.length() > CODE_LENGTH) {
                    // In that example the code is cut to "1234567890123456" and the last three
                    // characters are lost.
                    code = code.substring(0, CODE_LENGTH);
                }
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < code.length(); i++) {
                    // A space goes before indices 4, 8 and 12, giving "1234 5678 9012 3456".
                    if (i > 0 && i % GROUP == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(code.charAt(i));
                }
                // Rewritten only when the grouping differs, so text typed in place is left alone.
                if (!grouped.toString().equals(s.toString())) {
                    mFormatting = true;
                    s.replace(0, s.length(), grouped);
                    mFormatting = false;
                    // After a rewrite the cursor moves to the end, even if the edit happened in
                    // the middle.
                    setSelection(s.length());
                }
            }
        });
    }
}
