package init;

import android.content.Context;

/**
 * Converts dp and sp sizes to pixels with the display's metrics.
 */
public final class DensityUtil {

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp(Context context, int sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
