/*
 * Builds text from two clickable pieces that both name "Terms" as their link target. The test
 * checks that exactly one ClickableSpan results and that it covers only the second piece's
 * "Terms".
 */
package init;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkSpanFactoryTest {

    @Test
    public void linkInALaterPieceCoversItsTarget() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // "Terms" appears in both pieces, so a link placed by searching the whole text could land
        // in the first piece.
        LinkSpanFactory.newBuilder().appendClickable("Read the ", 0, null, "Terms")
                .appendClickable("Terms", 0, null, "Terms").applyTo(view);
        SpannableStringBuilder text = new SpannableStringBuilder(view.getText());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Terms", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }
}
