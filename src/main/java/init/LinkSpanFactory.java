/*
 * Builds styled text in which chosen substrings become colored, non-underlined clickable links,
 * then puts that text on a TextView. Callers get a SpanBuilder from newBuilder, chain
 * appendClickable calls that grow one shared SpannableStringBuilder, and finish with applyTo. When
 * a link is tapped, the listener receives the position of the matched target in the target list of
 * the call that created it.
 */
package init;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class LinkSpanFactory {
    public interface SpanClickListener{
        public void onSpanClick(int index);
    }

    public static SpanBuilder newBuilder(){
        return new SpanBuilder();
    }

    public static class SpanBuilder{
        private final SpannableStringBuilder builder;
        private final boolean flagged = false;

        private SpanBuilder(){
            builder = new SpannableStringBuilder();
        }

        public SpanBuilder applyTo(TextView textView){
            // LinkMovementMethod makes the ClickableSpans respond to touches, and the transparent
            // highlight hides the tap background.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setText(builder);
            return this;
        }

        /**
         * Each target is searched only within stringToAppend, and only its first occurrence is
         * linked, at its place in the whole text. A target that is not found gets no span and its index is never reported.
         */
        public SpanBuilder appendClickable(CharSequence stringToAppend, int color, SpanClickListener listener, String... targetStringArray){
            // The offset records where this piece begins, so match positions inside stringToAppend
            // map onto the whole text: with an existing length of 10 and a match at 4 of length 5,
            // the span covers 14..19.
            int offset = builder.length();
            builder.append(stringToAppend);
            for(int index = 0; index < targetStringArray.length; index += 1){
                String targetString = targetStringArray[index];
                int startIndex = stringToAppend.toString().indexOf(targetString);
                if(startIndex >= 0){
                    // The loop index is copied because the anonymous span can only capture an
                    // effectively final value.
                    int finalIndex = index;
                    builder.setSpan(new ClickableSpan(){
                        @Override
                        public void onClick(View widget) {
                            if(listener != null){
                                listener.onSpanClick(finalIndex);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    }, offset + startIndex, offset + startIndex + targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return this;
        }
    }
}
