/*
 * Sends every resource id given to setImageResource through Glide instead of the platform decoder,
 * so an animated GIF plays here rather than showing one frame.
 */
package com.hrm.android.market.CustomeView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * An image view that plays an animated GIF resource: setImageResource decodes it with Glide,
 * which animates a GIF and shows any other image as it is.
 */
public class PlayGifView extends AppCompatImageView {

    public PlayGifView(Context context) {
        super(context);
    }

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        // Glide loads asynchronously, so the image can appear after this returns, and a later call
        // replaces the earlier request for this view.
        Glide.with(getContext()).load(resId).into(this);
    }
}
