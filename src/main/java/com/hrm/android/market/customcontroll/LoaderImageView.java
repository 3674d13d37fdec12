/*
 * Shows a black box that lays out an indeterminate spinner followed by a Volley NetworkImageView,
 * and switches to the image once the caller reports that it has loaded.
 */
package com.hrm.android.market.customcontroll;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;

public class LoaderImageView
        extends LinearLayout {

    public NetworkImageView getmImage() {
        return this.image;
    }

    public void setmImage(NetworkImageView mImage) {
        this.image = mImage;
    }

    private NetworkImageView image;
    private ProgressBar progressBar;
    private Context context;

    public LoaderImageView(Context context) {
        super(context);
        // 0xff000000 is ARGB with full alpha, so the background is opaque black.
        this.setBackgroundColor(0xff000000);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        image = new NetworkImageView(this.context);
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(this.context);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar.setIndeterminate(true);
        // The spinner is added first, so it comes before the image in this layout's child order.
        this.addView(progressBar);
        this.addView(image);

    }

    /**
     * Passing false does nothing, so neither view is hidden again.
     */
    public void SetImageVisibility(boolean visible) {
        if (visible) {
            image.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }
}
