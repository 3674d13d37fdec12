/*
 * Shows a list of non-bank transaction records in a RecyclerView, one row per element of the list
 * given to the constructor. onCreateViewHolder inflates a row and caches its child views in a
 * DataObjectHolder. onBindViewHolder then copies the price, credit, start time and expiry of the
 * element at that position into those views. The constructor keeps the caller's list by reference,
 * so rows follow whatever the caller later puts in it once the adapter is notified.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.UserPanel.GetNonBankTransactions;
import com.hrm.android.market.R;

import java.util.ArrayList;

public class NonBankTransactionsRVAdapter extends RecyclerView.Adapter<NonBankTransactionsRVAdapter.DataObjectHolder> {

    /**
     * Kept by reference, not copied; its size is the row count and the bind position indexes
     * straight into it.
     */
    public ArrayList<GetNonBankTransactions.Datum> mDataset;
    public String fragment_tag;
    public Fragment fragment;
    public Context mContext;

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView txtManba, txtMablagh, txtEtebar, txtStartDate, txtFinishDate, txtStatus;
        public LinearLayout llTarakonesh;

        /**
         * Looks up each child view once per inflated row, so binding never has to search the view
         * tree again.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);

            txtManba = (AppCompatTextView) itemView.findViewById(R.id.txtManba);
            txtMablagh = (AppCompatTextView) itemView.findViewById(R.id.txtMablagh);
            txtEtebar = (AppCompatTextView) itemView.findViewById(R.id.txtEtebar);
            txtStartDate = (AppCompatTextView) itemView.findViewById(R.id.txtStartDate);
            txtFinishDate = (AppCompatTextView) itemView.findViewById(R.id.txtFinishDate);
            txtStatus = (AppCompatTextView) itemView.findViewById(R.id.txtStatus);
            llTarakonesh = (LinearLayout) itemView.findViewById(R.id.llTarakonesh);

        }

    }

    public NonBankTransactionsRVAdapter(ArrayList<GetNonBankTransactions.Datum> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        if (this.mDataset != null) {

            // Amount and credit both get the same fixed literal appended after the raw value, so a
            // price of 25000 shows as 25000, a space, then that literal.
            holder.txtMablagh.setText(mDataset.get(position).getPrice() + " ریال");
            holder.txtEtebar.setText(mDataset.get(position).getCredit() + " ریال");
            // Both dates are shown exactly as the model returns them, with no formatting.
            holder.txtStartDate.setText(mDataset.get(position).getDatetime());
            holder.txtFinishDate.setText(mDataset.get(position).getExpire());
        }
    }

    @Override
    public NonBankTransactionsRVAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_bank_transaction_layout, parent, false);

        return new NonBankTransactionsRVAdapter.DataObjectHolder(view);
    }
}
