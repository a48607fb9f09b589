/*
 * A six-box verification-code entry row. A hidden EditText receives all typing, and each text
 * change copies the newest character into the matching TextView box. Tapping any box focuses that
 * hidden field and toggles the soft keyboard, so input always lands in one place. The constructors
 * set the sizes first, then the color, then build the field and the boxes, because the builders
 * read those fields. A single InputCallback hears of every change and of the moment the sixth
 * digit arrives.
 */
package com.galvolin.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolin.utils.TR;

import init.DensityUtil;

import java.util.ArrayList;

public class CodeEditView extends LinearLayout implements TextWatcher, View.OnClickListener {
    private InputCallback callback;
    private Context context;
    private int digitMargin;
    private int digitSize;
    private int digitTextSize;
    private ArrayList<TextView> digitViews;
    private EditText inputEdit;
    private int inputType;
    private int textColor;

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.digitViews = new ArrayList<>();
        this.digitSize = 35;
        this.digitMargin = 10;
        this.digitTextSize = 8;
        this.inputType = InputType.TYPE_CLASS_NUMBER;
        // readAttributes must run before initDigitViews, because each box copies textColor when it
        // is created; later changes to textColor would not reach boxes that already exist.
        readAttributes(context, attrs);
        initDigitViews(context);
    }

    public CodeEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.digitViews = new ArrayList<>();
        this.digitSize = 35;
        this.digitMargin = 10;
        this.digitTextSize = 8;
        this.inputType = InputType.TYPE_CLASS_NUMBER;
        readAttributes(context, attrs);
        initDigitViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The AttributeSet is not read, so every instance draws its digits in black.
        this.textColor = Color.BLACK;
    }

    private void initDigitViews(Context context) {
        this.context = context;
        // The hidden field is added before the loop, so it is the first child of the row, ahead of
        // the six boxes.
        initInputEdit(context);
        // One LayoutParams object is shared by all six boxes. Each box gets a square of digitSize
        // and a left margin of digitMargin, and the first box gets that margin too.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp(this.context, this.digitSize), DensityUtil.dp(this.context, this.digitSize));
        layoutParams.setMargins(DensityUtil.dp(this.context, this.digitMargin), 0, 0, 0);
        for (int i = 0; i < 6; i++) {
            TextView digitView = new TextView(this.context);
            digitView.setBackgroundResource(TR.drawable.gg_shape_border_normal);
            digitView.setGravity(Gravity.CENTER);
            digitView.setTextSize(DensityUtil.sp(this.context, this.digitTextSize));
            digitView.getPaint().setFakeBoldText(true);
            digitView.setLayoutParams(layoutParams);
            digitView.setInputType(this.inputType);
            digitView.setTextColor(this.textColor);
            digitView.setOnClickListener(this);
            this.digitViews.add(digitView);
            addView(digitView);
        }
        this.inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete clears the digit box behind the cursor
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // The key action is not checked, so this runs for every DEL key event. When
                    // the text is shorter than six, it blanks the box at index length, the first
                    // box past the remaining digits; for example, text "12" blanks box 2.
                    // Returning false lets the EditText still perform the deletion itself.
                    if (CodeEditView.this.inputEdit.getText().length() < CodeEditView.this.digitViews.size()) {
                        CodeEditView.this.digitViews.get(CodeEditView.this.inputEdit.getText().length()).setText("");
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    // Invisible 1x1 edit field that actually receives the typed digits
    private void initInputEdit(Context context) {
        this.inputEdit = new EditText(context);
        this.inputEdit.setBackgroundColor(Color.TRANSPARENT);
        this.inputEdit.setMaxLines(1);
        // The numeric input class, matching the boxes.
        this.inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The six-character cap keeps the text no longer than the number of boxes, so the indexes
        // used in afterTextChanged and the key listener stay within 0..5.
        this.inputEdit.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(6)});
        this.inputEdit.addTextChangedListener(this);
        // Zero text size hides the glyphs, and the 1x1 size keeps the field out of sight while it
        // still holds focus and receives input.
        this.inputEdit.setTextSize(0.0f);
        this.inputEdit.setHeight(1);
        this.inputEdit.setWidth(1);
        addView(this.inputEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // onTextChange fires for every change, deletions included, before any box is updated.
        if (this.callback != null) {
            this.callback.onTextChange(editable.toString());
        }
        // With one character or fewer, box 0 takes the whole text, so clearing the field also
        // empties box 0. Longer text puts only its last character into box length-1; for example,
        // "483" writes "3" into box 2. When a digit is deleted from longer text, the emptied box
        // is left for the DEL listener to clear.
        if (editable.length() <= 1) {
            this.digitViews.get(0).setText(editable);
        } else {
            this.digitViews.get(this.inputEdit.getText().length() - 1).setText(editable.subSequence(editable.length() - 1, editable.length()));
        }
        // Because of the length filter, this is reached only when the sixth digit is entered.
        // Deleting the sixth digit and typing it again fires the event again.
        if (editable.length() == 6) {
            if (this.callback != null) {
                this.callback.onInputEnd(this.inputEdit.getText().toString());
            }
        }
    }

    /**
     * Only one callback is kept: a later call replaces it, and null silences both events.
     */
    public void setOnInputEndCallBack(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the hidden field's text, which can be shorter than six characters.
     */
    public String getText() {
        return this.inputEdit.getText().toString();
    }

    public interface InputCallback {
        void onInputEnd(String str);

        void onTextChange(String str);
    }

    @Override
    public void onClick(View v) {
        // Every box sends its tap here, so the caret always goes back to the hidden field rather
        // than staying on the tapped box.
        this.inputEdit.requestFocus();
        InputMethodManager methodManager = (InputMethodManager) this.context.getSystemService("input_method");
        methodManager.toggleSoftInput(0, 2);
    }
}
