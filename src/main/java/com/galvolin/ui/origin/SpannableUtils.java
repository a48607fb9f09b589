package com.galvolin.ui.origin;

import android.widget.TextView;

/**
 * The agreement text of the login stages, with its links made by init.LinkSpanFactory.
 */
public class SpannableUtils {

    public static class LinkSpanFactory {

        public interface SpanClickListener extends init.LinkSpanFactory.SpanClickListener {
        }

        private final init.LinkSpanFactory.SpanBuilder builder = init.LinkSpanFactory.newBuilder();

        public static LinkSpanFactory newBuilder() {
            return new LinkSpanFactory();
        }

        public LinkSpanFactory addLink(CharSequence text, int color, SpanClickListener listener, String... targets) {
            builder.appendClickable(text, color, listener, targets);
            return this;
        }

        public void into(TextView textView) {
            builder.applyTo(textView);
        }
    }
}
