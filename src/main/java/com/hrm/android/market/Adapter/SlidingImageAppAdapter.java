/*
 * Pages through an app's screenshots in a ViewPager, one page per ScreenshotItem. instantiateItem
 * inflates a page, loads its image URL with Glide, adds the page to the container and returns the
 * page view itself as the key. For that reason isViewFromObject compares the view with the key,
 * and destroyItem removes that same view. Tapping an image toggles the arrows through a static
 * call on ScreenshotsFragment.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.hrm.android.market.R;

import java.util.List;

import app.details.ScreenshotsFragment;
import modules.screens.slider.model.ScreenshotItem;

public class SlidingImageAppAdapter extends PagerAdapter {

    public Context context;
    public List<ScreenshotItem> IMAGES;
    public LayoutInflater inflater;

    public SlidingImageAppAdapter(Context context, List<ScreenshotItem> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        // Built once here and reused for every page.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.layout_sliding_images, view, false);

        final AppCompatImageView imageView = imageLayout.findViewById(R.id.image);
        Glide.with(context)
                .load(IMAGES.get(position).getImageUrl())
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenshotsFragment.toggleArrows();
            }
        });
        // The pager finds pages by the returned key, not by child order, so inserting at index 0
        // does not change which page is shown.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * State is neither saved nor restored, so after recreation the pager builds its pages again
     * from IMAGES.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
