package com.galvolin.ui.origin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Binds an input box to its clear and alert icons: the clear icon shows while there is text and
 * empties the box when tapped; the alert icon shows on a bad input and hides once the player types.
 */
public class InputFieldBinder {

    public static class InputField {

        private final EditText editText;
        private final ImageView clearIcon;
        private final ImageView alertIcon;

        public InputField(EditText editText, ImageView clearIcon, ImageView alertIcon) {
            this.editText = editText;
            this.clearIcon = clearIcon;
            this.alertIcon = alertIcon;
            show(clearIcon, false);
            show(alertIcon, false);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    show(InputField.this.clearIcon, s.length() > 0);
                    show(InputField.this.alertIcon, false);
                }
            });
            if (clearIcon != null) {
                clearIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear();
                    }
                });
            }
        }

        private static void show(View view, boolean visible) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public String getText() {
            return editText.getText().toString();
        }

        public void setText(String text) {
            editText.setText(text);
        }

        public void clear() {
            setText("");
        }

        public void showAlert() {
            show(alertIcon, true);
        }

        /**
         * An empty message hides the alert icon; any other shows it.
         */
        public void setError(String message) {
            show(alertIcon, message != null && !message.isEmpty());
        }
    }
}
