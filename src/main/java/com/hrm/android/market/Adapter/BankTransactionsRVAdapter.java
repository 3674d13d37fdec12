/*
 * Lists bank transactions, one row per GetBankTransactions.Datum, showing status, sale order
 * number, formatted time and date, purpose label and amount. The Context is captured when holders
 * are created, and DateFormatter and AppHelper use it during binding. Each field is read straight
 * from the dataset entry at the bound position.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.UserPanel.GetBankTransactions;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.util.AppHelper;
import app.util.DateFormatter;

public class BankTransactionsRVAdapter
        extends RecyclerView.Adapter<BankTransactionsRVAdapter.DataObjectHolder> {
    /**
     * Stored as passed in; getItemCount reads its size directly, while onBindViewHolder checks it
     * for null first.
     */
    public ArrayList<GetBankTransactions.Datum> mDataset;
    public Context mContext;

    public class DataObjectHolder
            extends RecyclerView.ViewHolder {
        public AppCompatTextView txt_transaction_number, txt_transaction_date, txt_transaction_type, txt_transaction_amount, txt_transaction_status;

        public DataObjectHolder(@NonNull View itemView) {
            super(itemView);
            txt_transaction_status = itemView.findViewById(R.id.txt_transaction_status);
            txt_transaction_number = itemView.findViewById(R.id.txt_transaction_number);
            txt_transaction_date = itemView.findViewById(R.id.txt_transaction_date);
            txt_transaction_type = itemView.findViewById(R.id.txt_transaction_type);
            txt_transaction_amount = itemView.findViewById(R.id.txt_transaction_amount);
        }
    }

    public BankTransactionsRVAdapter(ArrayList<GetBankTransactions.Datum> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public BankTransactionsRVAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bank_transactions, parent, false);

        BankTransactionsRVAdapter.DataObjectHolder dataObjectHolder = new BankTransactionsRVAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(BankTransactionsRVAdapter.DataObjectHolder holder, int position) {
        if (mDataset != null) {
            // Get status of transaction
            if (mDataset.get(position).getStatus() != null) {
                holder.txt_transaction_status.setText(mDataset.get(position).getStatus());
            }
            // Get billing number
            if (mDataset.get(position).getSaleOrderId() > 0) {
                holder.txt_transaction_number.setText(mDataset.get(position).getSaleOrderId() + "");
            } else {
                holder.txt_transaction_number.setText("-");
            }

            // Get transaction date
            if (mDataset.get(position).getDate() != null) {
                // Built only when the date is non-null. The row shows the formatted time before
                // the date, separated by a space.
                DateFormatter dateFormatter = new DateFormatter(mDataset.get(position).getDate(), mContext);
                holder.txt_transaction_date.setText(dateFormatter.getTime() + " " + dateFormatter.getDate());
            }

            // Get purpose
            if (mDataset.get(position).getPurpose() != null) {
                // The raw purpose value is mapped to a display label by
                // AppHelper.getTransactionLabel.
                String purpose = AppHelper.getTransactionLabel(mDataset.get(position).getPurpose(), mContext);
                holder.txt_transaction_type.setText(purpose);
            }
            // The amount is followed by a space and a fixed label string.
            holder.txt_transaction_amount.setText(mDataset.get(position).getAmount() + " " + "\u062A\u0648\u0645\u0627\u0646");
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
