/*
 * Lists apps similar to the current one, one card per GetSimilarApps.Json entry showing its title,
 * rating and icon. onCreateViewHolder stores the parent's context, which onBindViewHolder later
 * hands to Glide, so binding depends on a holder having been created first. Tapping the card opens
 * the app's details page by package id once its ripple animation completes. Pressing the install
 * button opens the same page.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.hrm.android.market.Model.GetSimilarApps;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.util.AppHelper;

public class SimilarAppsRVAdapter extends RecyclerView.Adapter<SimilarAppsRVAdapter.DataObjectHolder> {
    public ArrayList<GetSimilarApps.Json> dataSet;
    /**
     * Assigned in onCreateViewHolder and read by Glide during binding.
     */
    public Context context;


    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public RippleView rlProgram;
        public AppCompatImageView imgProgram;
        public AppCompatTextView txtNameProgram;
        public RatingBar ratingBar;
        public Button btnInstall;

        public DataObjectHolder(View itemView) {
            super(itemView);

            rlProgram = (RippleView) itemView.findViewById(R.id.rlProgram);
            imgProgram = (AppCompatImageView) itemView.findViewById(R.id.imgProgram);
            txtNameProgram = (AppCompatTextView) itemView.findViewById(R.id.txtNameProgram);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            btnInstall = (Button) itemView.findViewById(R.id.btnInstall);
        }
    }

    public SimilarAppsRVAdapter(ArrayList<GetSimilarApps.Json> myDataSet) {
        dataSet = myDataSet;
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        if (dataSet != null) {

            // The row is read once and captured by both listeners, so they act on the item bound
            // in this call.
            final GetSimilarApps.Json row = dataSet.get(position);

            holder.txtNameProgram.setText(row.getTitle());
            // getRate is passed straight to the rating bar with no scaling.
            holder.ratingBar.setRating(row.getRate());

            //loading icon with Glide
            Glide.with(context).load(row.getIcon()).into(holder.imgProgram);


            //Open program details
            holder.rlProgram.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    AppHelper.openAppDetails(row.getPackageId(), "");
                }
            });


            // Pressing the button calls the same details action as the ripple, with the package id
            // and an empty second argument.
            holder.btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openAppDetails(row.getPackageId(), "");
                }
            });


        }
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        // Stored here because onBindViewHolder has no parent view to take a context from.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_similar_rv, parent, false);

        return new DataObjectHolder(view);
    }
}
