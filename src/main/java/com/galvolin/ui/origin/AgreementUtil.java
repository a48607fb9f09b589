package com.galvolin.ui.origin;

import android.widget.TextView;

/**
 * The agreement text of the registration stages, with its links made by init.LinkSpanFactory.
 */
public class AgreementUtil {

    public static class LinkSpanFactory {

        public interface SpanClickListener extends init.LinkSpanFactory.SpanClickListener {
        }

        private final init.LinkSpanFactory.SpanBuilder builder = init.LinkSpanFactory.newBuilder();

        public static LinkSpanFactory newBuilder() {
            return new LinkSpanFactory();
        }

        public LinkSpanFactory setLinks(CharSequence text, int color, SpanClickListener listener, String... targets) {
            builder.appendClickable(text, color, listener, targets);
            return this;
        }

        public void applyTo(TextView textView) {
            builder.applyTo(textView);
        }
    }
}
