/*
 * Converts the display's pixel size into density-independent units and derives grid span counts by
 * dividing that size by a minimum item size.
 */
package com.zenvotec.droid.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Util {

    public static int getWindowWidthDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().
                getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // The cast truncates, so 411.4 dp becomes 411.
        return (int) dpWidth;
    }

    public static int getWindowHeightDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().
                getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        return (int) dpHeight;
    }

    public static int getDisplayRelatedGridSpanCountPortrait(Context context, float itemWidth){
        float windowWidthInDp = Util.getWindowWidthDp(context);
        float grids = windowWidthInDp / itemWidth;
        // Rounding up lets items shrink below itemWidth: 411 dp / 180 gives 2.28, which becomes 3
        // spans. A zero itemWidth gives infinity, which the cast turns into Integer.MAX_VALUE.
        return (int) Math.ceil(grids);
    }

    public static int getDisplayRelatedGridSpanCountLandscape(Context context, float itemHeight){
        float windowHeightInDp = Util.getWindowHeightDp(context);
        float grids = windowHeightInDp / itemHeight;
        return (int) Math.ceil(grids);
    }
}
