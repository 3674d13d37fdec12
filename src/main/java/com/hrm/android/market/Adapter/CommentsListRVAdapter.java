/*
 * Renders user comments, each row showing the author's name, a formatted date, a star rating and
 * the comment text. The holder puts a default person drawable behind the avatar when a row is
 * inflated. onCreateViewHolder stores the parent's context so that onBindViewHolder can pass it to
 * DateFormatter along with the comment's last-update value.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.GetComments;
import com.hrm.android.market.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import app.util.DateFormatter;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class CommentsListRVAdapter extends RecyclerView.Adapter<CommentsListRVAdapter.DataObjectHolder> {

    /**
     * Held by reference and read at bind time, so it must contain an item for each bound position.
     */
    public ArrayList<GetComments.Datum> dataSet;
    public Context mContext;


    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public CircleImageView imgPerson;
        public AppCompatTextView txtUserName;
        public AppCompatTextView txtDate;
        public AppCompatTextView txtComment;
        public MaterialRatingBar rating;

        public DataObjectHolder(View itemView) {
            super(itemView);

            imgPerson = itemView.findViewById(R.id.imgPerson);
            // Applied once per inflated row, and binding never changes it, so every row, recycled
            // or new, keeps this avatar background.
            imgPerson.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.person));

            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtComment = itemView.findViewById(R.id.txtComment);
            rating = itemView.findViewById(R.id.ratingBar);

        }

    }


    /**
     * Constructor
     *
     * @param mDataset Adapter Data
     */
    public CommentsListRVAdapter(ArrayList<GetComments.Datum> mDataset) {
        this.dataSet = mDataset;
    }

    /**
     * Create New Views
     *
     * @param parent   Parent View
     * @param viewType Type of View
     * @return DataObjectHolder
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_list, parent, false);
        return new DataObjectHolder(view);
    }

    /**
     * Replace the Contents of a View
     *
     * @param holder   DataObjectHolder
     * @param position Index of Adapter Data
     */
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        if (dataSet != null) {

            GetComments.Datum comment = dataSet.get(position);

            // Builds the display name piece by piece. First name "A" with family "B" gives "A B",
            // first name alone gives "A", and family alone gives " B" with a leading space. When
            // both are null the name stays empty.
            String name = "";

            if (comment.getUser_name() != null) {
                name = name + comment.getUser_name();
            }

            if (comment.getUser_family() != null) {
                name = name + " " + comment.getUser_family();
            }

            holder.txtUserName.setText(name);

            DateFormatter dateFormatter = new DateFormatter(comment.getLastUpdate(), mContext);

            holder.txtDate.setText(dateFormatter.getFormattedDate());

            // intValue drops any fraction, so a rate of 4.6 would show as 4 stars.
            holder.rating.setRating(comment.getRate().intValue());

            // Setting an empty string on null keeps a recycled row from showing the previous
            // comment's text.
            if (comment.getCommentText() != null) {
                holder.txtComment.setText(comment.getCommentText());
            } else {
                holder.txtComment.setText("");
            }

        }
    }


    @Override
    public int getItemCount() {
        // Item count is simply the list size.
        return dataSet.size();
    }


}
