/*
 * Draws one outlined dot per page of the attached ViewPager, plus a filled dot placed between
 * pages by the scroll offset. setViewPager registers the view as a page-change listener and reads
 * the current item. The three listener callbacks then update currentPage, pageOffset and
 * scrollState and redraw. The page count is read from the adapter on every measure and draw, so a
 * view with no pager or no adapter measures to padding only and draws nothing.
 */
package com.hrm.android.market.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under the intro pager, one per page: the dots are outlined and a filled dot
 * slides from page to page as the pager scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int RADIUS_DP = 4;
    private static final int STROKE_DP = 1;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, worked out once from 4dp at construction.
     */
    private final float radius;

    private ViewPager viewPager;
    /**
     * Index of the page the filled dot starts from; pageOffset, from 0 to 1, carries it toward the
     * next page.
     */
    private int currentPage;
    private float pageOffset;
    /**
     * Kept so that onPageSelected moves the dot only when no scroll is running.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(RADIUS_DP);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(STROKE_DP));
        strokePaint.setColor(0xAAFFFFFF);
    }

    /**
     * Follows the pages of the pager, which must have its adapter set already.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the old pager first, so it stops sending scroll events to this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 when there is no pager or no adapter, which makes onDraw return early.
     */
    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    /**
     * Centre-to-centre spacing of four radii, which leaves a gap of one dot diameter. With a 4dp
     * radius the centres are 16dp apart and the gap is 8dp.
     */
    private float getDotDistance() {
        return radius * 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is the dots plus the gaps plus 2px. For 3 pages at a radius of 4px: 3*8 + 2*(16-8)
        // + 2 = 42px, plus padding. Math.max keeps the gap term at zero when there are no pages.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * (getDotDistance() - 2 * radius) + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float contentWidth = count * 2 * radius + (count - 1) * (getDotDistance() - 2 * radius);
        // left is the centre of the first dot, so the row of dots sits centred in the width left
        // after padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2 + radius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * getDotDistance(), centerY, radius, strokePaint);
        }
        // For example, currentPage 1 with pageOffset 0.5 puts the filled dot at left + 1.5
        // spacings, halfway between the second and third dots.
        float selectedX = left + (currentPage + pageOffset) * getDotDistance();
        canvas.drawCircle(selectedX, centerY, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager scrolls, onPageScrolled moves the dot; a jump without scrolling
        // (setCurrentItem without smooth scroll) moves it here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
