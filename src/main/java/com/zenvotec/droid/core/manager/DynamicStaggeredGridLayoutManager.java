/*
 * Builds a staggered grid layout manager sized to the current screen. In landscape the grid
 * scrolls horizontally and its spans are fitted to the window height; in every other orientation
 * it scrolls vertically and its spans are fitted to the window width.
 */
package com.zenvotec.droid.core.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.zenvotec.droid.core.util.Util;

public class DynamicStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public DynamicStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public static DynamicStaggeredGridLayoutManager newInstance(Context context, float defaultMinWidthDp,
                                                                float defaultMinHeightDp) {
        DynamicStaggeredGridLayoutManager gridLayoutManager;
        int orientation = context.getResources().getConfiguration().orientation;
        int spans;
        // Any orientation value other than landscape, including undefined or square, takes the
        // portrait branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Horizontal spans stack down the screen, so they are counted against the minimum item
            // height, not the width.
            spans = Util.getDisplayRelatedGridSpanCountLandscape(context, defaultMinHeightDp);
            gridLayoutManager = new DynamicStaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.HORIZONTAL);
        } else {
            spans = Util.getDisplayRelatedGridSpanCountPortrait(context, defaultMinWidthDp);
            gridLayoutManager = new DynamicStaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.VERTICAL);
        }
        return gridLayoutManager;
    }
}
