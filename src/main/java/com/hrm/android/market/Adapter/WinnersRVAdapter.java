/*
 * Lists winner entries as rows showing a title and a link text, one row per GetWinnerDetails.Link.
 * Each holder handles clicks on its whole row and forwards them, with the row position and the
 * clicked view, to the single MyClickListener set through setOnItemClickListener. The listener has
 * to be set before any row is tapped, because onClick calls it directly.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.FourButtons.GetWinnerDetails;
import com.hrm.android.market.R;

import java.util.ArrayList;

public class WinnersRVAdapter extends RecyclerView.Adapter<WinnersRVAdapter.DataObjectHolder> {
    /**
     * One listener is shared by every row; setting a new one replaces it for all holders.
     */
    public MyClickListener myClickListener;
    public Context mContext;
    public ArrayList<GetWinnerDetails.Link> dataSet;

    /**
     * Callers implement this to react to a tapped row by its adapter position.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public AppCompatTextView txt_title, txt_pdf_link;
        public DataObjectHolder(View itemView) {
            super(itemView);

            txt_title = (AppCompatTextView) itemView.findViewById(R.id.txt_title);
            txt_pdf_link = (AppCompatTextView) itemView.findViewById(R.id.txt_pdf_link);
            // The holder itself is the click handler for the entire row view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the holder's current position and the view that was clicked.
            myClickListener.onItemClick(getPosition(), view);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public WinnersRVAdapter(ArrayList<GetWinnerDetails.Link> myDataSet) {
        dataSet = myDataSet;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_winners_card, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        if (dataSet != null) {
            holder.txt_title.setText(dataSet.get(position).getTitle());
            // The link is shown only as text; this adapter attaches no action to it beyond the row
            // click.
            holder.txt_pdf_link.setText(dataSet.get(position).getLink());
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
