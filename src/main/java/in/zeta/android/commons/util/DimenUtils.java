/*
 * Converts density-independent pixels to screen pixels using the display metrics, e.g. 16 dp at
 * density 2.0 gives 32.0f.
 */
package in.zeta.android.commons.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtils {

    /**
     * Fetches the Resources from the context and delegates to the Resources overload.
     */
    public static float dpToPx(Context context, int dp) {
        Resources r = context.getResources();

        return dpToPx(r, dp);
    }

    public static float dpToPx(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }
}
