/*
 * Small working replacement for com.github.aakira.expandablelayout.ExpandableLinearLayout (the
 * aakira ExpandableLayout library), which is not served here; written from DorehamiActivity's
 * calls. A vertical LinearLayout that starts collapsed (height 0) and animates its height to its
 * children's full height on expand() and back to 0 on collapse(). It takes no custom attributes.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private static final int DURATION_MS = 300;

    private boolean expanded = false;
    private ValueAnimator animator;
    // The height the animation has reached; -1 when no animation runs.
    private int animatedHeight = -1;
    // The children's full height, from the last measure.
    private int contentHeight;

    public ExpandableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Measures the children again after rows were added or removed, so the next expand() opens to
     * the new full height; an expanded layout takes the new height at once.
     */
    public void initLayout() {
        requestLayout();
    }

    public void expand() {
        if (expanded && animator == null) {
            return;
        }
        expanded = true;
        animateTo(measureContentHeight());
    }

    public void collapse() {
        if (!expanded && animator == null) {
            return;
        }
        expanded = false;
        animateTo(0);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured at their full height whatever this layout is given.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        int height;
        if (animatedHeight >= 0) {
            height = animatedHeight;
        } else {
            height = expanded ? contentHeight : 0;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private int measureContentHeight() {
        int width = getWidth() > 0 ? getWidth() : (getParent() instanceof View ? ((View) getParent()).getWidth() : 0);
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        return contentHeight;
    }

    private void animateTo(int target) {
        int from = animatedHeight >= 0 ? animatedHeight : getHeight();
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, target);
        animator.setDuration(DURATION_MS);
        // The library's default interpolator is linear, chosen through ael_interpolator; this stub
        // always eases in and out.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                animatedHeight = -1;
                requestLayout();
            }
        });
        animatedHeight = from;
        animator.start();
    }
}
