/*
 * Animates the last child's layout height between a collapsed cap and its full height.
 * onFinishInflate picks the first and last children and wires the handle's click to toggle. On
 * every pass, onMeasure measures the content without a height limit to learn contentHeight; when
 * no animation runs, it pins the layout height to WRAP_CONTENT or to the cap. toggle flips
 * expanded, tells the listener and animates the layout height from the current height to the new
 * target. Children between the first and the last are laid out normally and never resized.
 */
package com.hrm.android.market.core.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical panel whose first child is the handle and whose last child is the content. The content
 * starts collapsed to COLLAPSED_HEIGHT_DP (or its own height when smaller); a click on the handle
 * expands it to its full height and the next click collapses it again, each change animated and
 * reported to the OnExpandListener.
 */
public class ExpandablePanel extends LinearLayout {

    private static final int COLLAPSED_HEIGHT_DP = 100;
    private static final int ANIMATION_DURATION = 300;

    private View handle;
    private View content;
    /**
     * COLLAPSED_HEIGHT_DP converted to pixels for the display density, for example 100 dp becomes
     * 200 px at density 2.0.
     */
    private final int collapsedHeight;
    /**
     * The content's unconstrained height from the latest onMeasure. toggle animates toward it, so
     * it is 0 before the first measure pass.
     */
    private int contentHeight;
    private boolean expanded = false;
    private ValueAnimator animator;
    /**
     * A no-op default lets toggle call the listener without a null check, so setOnExpandListener
     * must not be given null.
     */
    private OnExpandListener listener = new OnExpandListener() {
        @Override
        public void onExpand(View handle, View content) {
        }

        @Override
        public void onCollapse(View handle, View content) {
        }
    };

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COLLAPSED_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without both parts the panel stays a plain vertical LinearLayout.
        if (getChildCount() < 2) {
            return;
        }
        handle = getChildAt(0);
        content = getChildAt(getChildCount() - 1);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (content != null && content.getVisibility() != GONE) {
            // The full height the content wants at this width decides the collapsed height.
            int contentWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    content.getLayoutParams().width);
            content.measure(contentWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = content.getMeasuredHeight();
            // While the animator runs, its update listener owns the height. Otherwise, with a 200
            // px cap, content of 150 px stays WRAP_CONTENT and content of 600 px is pinned to 200
            // px until expanded.
            if (animator == null || !animator.isRunning()) {
                content.getLayoutParams().height = (expanded || contentHeight <= collapsedHeight)
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : collapsedHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Expands a collapsed panel and collapses an expanded one.
     */
    public void toggle() {
        if (content == null) {
            return;
        }
        // Cancelling first means from is read after the cancel, so a quick second click reverses
        // from whatever height the animation had reached.
        if (animator != null) {
            animator.cancel();
        }
        int from = content.getHeight();
        int to;
        if (expanded) {
            expanded = false;
            // Taking the smaller of cap and content keeps short content from being stretched: 150
            // px of content under a 200 px cap animates back to 150.
            to = Math.min(collapsedHeight, contentHeight);
            // The listener hears of the change when the state flips, before the animation starts,
            // not when it ends.
            listener.onCollapse(handle, content);
        } else {
            expanded = true;
            to = contentHeight;
            listener.onExpand(handle, content);
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                // Each frame changes the existing layout params in place, so a new layout is
                // requested for the height to take effect.
                content.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A final layout pass lets onMeasure settle the height, for example to
                // WRAP_CONTENT when expanded. Cancelling the animator also ends up here.
                requestLayout();
            }
        });
        animator.start();
    }
}
