/*
 * Lays out a RecyclerView grid from right to left whatever the device's layout direction.
 */
package com.hrm.android.market.core.component;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import android.util.AttributeSet;

public class RtlGridLayoutManager extends GridLayoutManager {
    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning true makes GridLayoutManager fill each row from the right. With 3 spans, position
     * 0 sits in the rightmost column and position 2 in the leftmost.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
