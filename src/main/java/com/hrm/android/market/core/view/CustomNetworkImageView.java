/*
 * Subclasses Volley's NetworkImageView only to choose a scale type: the one-argument constructor
 * sets FIT_XY, while the two inflation constructors leave the scale type to the XML attributes and
 * style.
 */
package com.hrm.android.market.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView for the home banners and category icons. Made in code (the banners), it
 * stretches the loaded image over the box its layout params give it; from a layout it keeps the
 * layout's scale type.
 */
public class CustomNetworkImageView extends NetworkImageView {

    public CustomNetworkImageView(Context context) {
        super(context);
        // FIT_XY ignores the image's aspect ratio.
        setScaleType(ScaleType.FIT_XY);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
