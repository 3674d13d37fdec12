package com.hrm.android.market.Utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import l.s.a.g;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.z state, int position) {
        g smoothScroller = new g(recyclerView.getContext()) {
            @Override
            public PointF a(int targetPosition) {
                return CustomLinearLayoutManager.this.a(targetPosition);
            }

            @Override
            public float a(DisplayMetrics displayMetrics) {
                float MILLISECONDS_PER_INCH = 200f;
                // Time per inch divided by the screen density. At 400 dpi, 200 / 400 = 0.5 ms per
                // pixel, so a 1000 px scroll takes about 500 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.c(position);
        b(smoothScroller);

    }

    /**
     * This constructor is used when the layout manager is declared in XML.
     */
    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
