/*
 * Lists lottery winner entries, each with a Glide-loaded image, a numeric id and a title. A tap on
 * a row builds a bundle from the row's displayed title and id plus the entry's image address. It
 * then opens WinnerDetailsFragment through MainActivity. The row holder handles that click itself.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.FourButtons.GetWinners;
import com.hrm.android.market.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import app.ui.fragments.WinnerDetailsFragment;

public class LotteryCoursesRVAdapter extends RecyclerView.Adapter<LotteryCoursesRVAdapter.DataObjectHolder> {

    public ArrayList<GetWinners> dataSet;
    public MyClickListener myClickListener;
    public Context mContext;

    public LotteryCoursesRVAdapter(ArrayList<GetWinners> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // create a new view
        mContext = parent.getContext();
        // The saved context is what Glide is bound to when rows are filled in.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lottery, parent, false);
        // create ViewHolder
        return new DataObjectHolder(rootView);

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        if (dataSet != null) {

            Glide.with(mContext).load(dataSet.get(position).getImage()).into(holder.img_category);

            // The empty-string prefix turns the id into text; the click handler reads it back from
            // this view, so the bundle's Id is this string form.
            holder.txt_id.setText("" + dataSet.get(position).getId());

            holder.txt_title.setText(dataSet.get(position).getTitle());

        }
    }

    /**
     * Only stores the callback; the row click handling in DataObjectHolder runs whether or not one
     * is set.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        // define the listener
        this.myClickListener = myClickListener;
    }

    /**
     * Callback shape carrying the tapped position and the clicked view.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView txt_id, txt_title;
        public AppCompatImageView img_category;

        public DataObjectHolder(View itemView) {
            super(itemView);

            txt_id = itemView.findViewById(R.id.txt_id);

            txt_title = itemView.findViewById(R.id.txt_title);

            img_category = itemView.findViewById(R.id.img_category);

            img_category.setDrawingCacheEnabled(true);

            // The holder itself is the row's click listener, so one listener is set per created
            // view rather than on each bind.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the layout is changing; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Bundle bundle = new Bundle();
            // Title and Id come from the text views as last bound, while the image comes from the
            // data set at the current adapter position.
            bundle.putString("Title", txt_title.getText().toString());
            bundle.putString("Id", txt_id.getText().toString());
            bundle.putString("course_image", dataSet.get(getAdapterPosition()).getImage());
            Fragment fragment = new WinnerDetailsFragment();
            fragment.setArguments(bundle);
            // Shown under the tag WinnerListFragment.
            MainActivity.showFragment(MainActivity.instance, fragment, "WinnerListFragment");
        }
    }
}
