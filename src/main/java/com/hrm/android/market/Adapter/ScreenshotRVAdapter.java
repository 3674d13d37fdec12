/*
 * Shows an app's screenshots in a RecyclerView, loading each one as a bitmap through Glide and
 * sizing the view from the bitmap's orientation. Each holder keeps the Glide target of its last
 * request, so a rebind can clear that request before starting a new one. Tapping a screenshot
 * opens ScreenshotsFragment with the screenshots string, the package id, the page number and the
 * zero-based index of the tapped item.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;

import java.util.ArrayList;

import modules.screens.slider.model.ScreenshotItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.details.ScreenshotsFragment;

public class ScreenshotRVAdapter extends RecyclerView.Adapter<ScreenshotRVAdapter.DataObjectHolder> {

    public ArrayList<ScreenshotItem> dataSet;
    public Context context;
    /**
     * Never parsed here; it is handed to the fragment opened on tap exactly as given.
     */
    public String screenshotObject;
    public String packageId;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView img;
        /**
         * Target of the request most recently started for this holder; null until the holder is
         * first bound.
         */
        public SimpleTarget<Bitmap> target;

        public DataObjectHolder(View itemView) {
            super(itemView);
            img = (AppCompatImageView) itemView.findViewById(R.id.img);
        }

    }

    public ScreenshotRVAdapter(ArrayList<ScreenshotItem> dataSet, String screenshotObject, String packageId) {
        this.dataSet = dataSet;
        this.screenshotObject = screenshotObject;
        this.packageId = packageId;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        if (dataSet != null) {
            try {
                // Clearing the old request first stops a slow load for the row this holder showed
                // before from landing after the new one. Blanking the image hides the old
                // screenshot in the meantime.
                if (holder.target != null) {
                    Glide.with(context).clear(holder.target);
                    holder.img.setImageBitmap(null);
                }
                // The bitmap is requested directly so its width and height can be read before it
                // is shown.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                requestBuilder.load(dataSet.get(position).getImageUrl());
                holder.target = requestBuilder.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // A landscape bitmap gets width -1, which is
                        // ViewGroup.LayoutParams.MATCH_PARENT. A portrait or square one gets the
                        // fixed _90sdp width. So 1280x720 fills the parent, while 720x1280 and
                        // 800x800 get the fixed width.
                        int maxWidth = 0;

                        if (bitmap.getWidth() > bitmap.getHeight()) { // Horizontal
                            maxWidth = -1;
                        } else { // vertical
                            maxWidth = (int) context.getResources().getDimension(R.dimen._90sdp);
                        }

                        ViewGroup.LayoutParams params = holder.img.getLayoutParams();
                        // The existing params object is changed in place, not replaced.
                        params.width = maxWidth;

                        holder.img.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // An exception while starting the load is only logged; the click listener below is
                // still attached.
                e.printStackTrace();
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("page_num", dataSet.get(position).getPageNum());
                    // The item number is parsed as a decimal integer and shifted to a zero-based
                    // index, so number 3 is sent as 2.
                    bundle.putString("current", String.valueOf(Integer.parseInt(dataSet.get(position).getNumber()) - 1));
                    bundle.putString("screenshots", screenshotObject);
                    bundle.putString("package_id", packageId);

                    Fragment showImageFragment = new ScreenshotsFragment();
                    showImageFragment.setArguments(bundle);

                    MainActivity.showFragment(MainActivity.mainActivity, showImageFragment, "showImageAppFragment");
                }
            });
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screenshot_item_layout, parent, false);

        return new DataObjectHolder(view);
    }


}
