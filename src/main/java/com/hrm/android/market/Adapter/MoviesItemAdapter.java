/*
 * Shows movie cards with a cover image, a name and a price, and opens VideoDetailsFragment for the
 * tapped card with its slug. Binding only fills the views. The click listener is set once per
 * holder in its constructor and finds the movie by the holder's current adapter position.
 */
package com.hrm.android.market.Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Home.Movie;
import com.hrm.android.market.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import app.details.VideoDetailsFragment;

public class MoviesItemAdapter extends RecyclerView.Adapter<MoviesItemAdapter.VH>{
    public ArrayList<Movie> data;

    public MoviesItemAdapter(ArrayList<Movie> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Glide is tied to the row view's own context, so the adapter keeps no context of its own.
        Glide.with(holder.itemView.getContext()).load(data.get(position).getImage()).into(holder.cover);
        holder.title.setText(data.get(position).getName());
        // The price is joined with a space and a fixed suffix; e.g. a price of 5000 shows as 5000
        // followed by that suffix.
        holder.price.setText(data.get(position).getPrice() + " تومان");
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater m = LayoutInflater.from(parent.getContext());
        View v = m.inflate(R.layout.item_row_movie, parent, false);
        return new VH(v);
    }

    public class VH extends RecyclerView.ViewHolder {
        public VH(View view) {
            super(view);

            cover = view.findViewById(R.id.iv_item_cover);
            title = view.findViewById(R.id.tv_item_title);
            price = view.findViewById(R.id.item_price);

            // One listener per created card; it holds no item of its own, so a recycled card that
            // is rebound needs no new listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = VH.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Fragment fragment = new VideoDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The position is resolved when the card is tapped, so it follows moves; a
                    // tap during a pending layout change (NO_POSITION) is ignored above.
                    bundle.putString("videoSlug",data.get(position).getSlug());
                    fragment.setArguments(bundle);
                    MainActivity.showFragment(MainActivity.instance, fragment, "VideoDetailsFragment");
                }
            });
        }
        /**
         * Assigned in the constructor above; the fields are declared after it but set before any
         * bind runs.
         */
        public AppCompatImageView cover;
        public AppCompatTextView title;
        public AppCompatTextView price;
    }
}
