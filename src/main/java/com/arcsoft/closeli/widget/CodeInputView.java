/*
 * Builds a row of six single-digit number boxes on demand and reports the typing in them to one
 * listener. Each box's text watcher reads every box after a change, reports the digit and the
 * joined code, and moves the focus forward. Each box's key listener moves the focus back when
 * Delete is pressed in an empty box. The row holds no boxes until initInput runs, and the listener
 * can be set before or after that.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row of six one-digit boxes for a verification code. Each child is an EditText, so a screen can
 * focus the first box through getChildAt(0).
 */
public class CodeInputView extends LinearLayout {

    private static final int CODE_LENGTH = 6;

    private CodeInputListener listener;

    public interface CodeInputListener {
        /**
         * The code as typed so far, after every change.
         */
        void onTextChanged(String textString);

        /**
         * A digit typed into the box at position (0 based).
         */
        void onCharInput(int position, char ch, String textString);

        /**
         * All six boxes hold a digit.
         */
        void onInputCompleted(String textString);
    }

    public CodeInputView(Context context) {
        this(context, null);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnInputListener(CodeInputListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the six boxes. Typing a digit moves on to the next box; Delete in an empty box clears
     * the box before it and moves back there.
     */
    public void initInput() {
        // Clearing first lets initInput run again without adding a second set of boxes.
        removeAllViews();
        for (int i = 0; i < CODE_LENGTH; i++) {
            final int position = i;
            final EditText box = new EditText(getContext());
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // A box holds at most one character, so s.charAt(0) is its whole entry and six
            // characters mean every box is filled.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // Zero width with weight 1 gives each box an equal sixth of the row.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The code is read after this box has changed, so it already has the new digit
                    // or lacks the deleted one.
                    String code = readCode();
                    if (s.length() > 0) {
                        if (listener != null) {
                            listener.onCharInput(position, s.charAt(0), code);
                        }
                        if (position < CODE_LENGTH - 1) {
                            getChildAt(position + 1).requestFocus();
                        }
                    }
                    if (listener != null) {
                        listener.onTextChanged(code);
                        // The length reaches 6 only when every box holds its character, so
                        // onInputCompleted fires again if a box is cleared and then filled again.
                        if (code.length() == CODE_LENGTH) {
                            listener.onInputCompleted(code);
                        }
                    }
                }
            });

            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_DOWN handles each press once. For example, Delete in
                    // empty box 3 clears box 2, whose watcher reports the shorter code, and the
                    // focus moves to box 2.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.getText().length() == 0 && position > 0) {
                        EditText previous = (EditText) getChildAt(position - 1);
                        previous.getText().clear();
                        previous.requestFocus();
                        return true;
                    }
                    // In a box that still holds a digit, the key is left to the EditText, which
                    // deletes the digit.
                    return false;
                }
            });
        }
    }

    /**
     * The digits of all boxes in order; the code is complete once it has six.
     */
    private String readCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            code.append(((EditText) getChildAt(i)).getText());
        }
        return code.toString();
    }
}
