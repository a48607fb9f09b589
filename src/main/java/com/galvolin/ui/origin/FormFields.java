package com.galvolin.ui.origin;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * The input fields of the password login; they work as InputFieldBinder's.
 */
public class FormFields {

    public static class InputField extends InputFieldBinder.InputField {
        public InputField(EditText editText, ImageView clearIcon, ImageView alertIcon) {
            super(editText, clearIcon, alertIcon);
        }
    }
}
