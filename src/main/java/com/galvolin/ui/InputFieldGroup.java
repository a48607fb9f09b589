package com.galvolin.ui;

import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.ui.origin.InputFieldBinder;

/**
 * The input fields of the guest binding; they work as InputFieldBinder's.
 */
public class InputFieldGroup {

    public static class InputField extends InputFieldBinder.InputField {
        public InputField(EditText editText, ImageView clearIcon, ImageView alertIcon) {
            super(editText, clearIcon, alertIcon);
        }
    }
}
