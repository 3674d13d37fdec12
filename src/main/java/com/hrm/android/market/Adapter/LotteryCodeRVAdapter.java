/*
 * Shows a user's lottery codes as a plain list of text rows, one per entry, with no click
 * handling. Each row fills four text views from one UserLotteryCodes.Datum, and the date line is a
 * string resource followed by the entry's date.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.UserPanel.UserLotteryCodes;
import com.hrm.android.market.R;

import java.util.ArrayList;

public class LotteryCodeRVAdapter extends RecyclerView.Adapter<LotteryCodeRVAdapter.DataObjectHolder> {

    public Fragment fragment;
    public String fragment_tag;

    public ArrayList<UserLotteryCodes.Datum> mDataSet;
    public Context mContext;

    public LotteryCodeRVAdapter(ArrayList<UserLotteryCodes.Datum> mDataSet) {
        this.mDataSet = mDataSet;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        mContext = parent.getContext();
        // mContext is saved here because binding needs it to read the date prefix resource.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lottery_code, parent, false);
        // create ViewHolder
        return new DataObjectHolder(rootView);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        if (mDataSet != null) {

            // getTitle fills the purchase-way view and getPer fills the period view; the view
            // names and getter names differ, so keep this mapping when changing the layout.
            holder.txt_purchase_way.setText(mDataSet.get(position).getTitle());
            holder.txt_lottery_code.setText(mDataSet.get(position).getCode());
            holder.txt_lottery_period.setText(mDataSet.get(position).getPer());
            // The resource text and the date are joined with nothing between them; e.g. prefix X
            // and date D give XD, so any separator must be part of the resource.
            String date = mContext.getResources().getString(R.string.date) + mDataSet.get(position).getDate();
            holder.txt_date.setText(date);

        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView txt_lottery_code, txt_lottery_period, txt_purchase_way, txt_date;

        public DataObjectHolder(View itemView) {
            super(itemView);

            txt_lottery_code = itemView.findViewById(R.id.txt_lottery_code);
            txt_lottery_period = itemView.findViewById(R.id.txt_lottery_period);
            txt_purchase_way = itemView.findViewById(R.id.txt_purchase_way);
            txt_date = itemView.findViewById(R.id.txt_date);
        }
    }
}
