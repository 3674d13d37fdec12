/*
 * Shows a user's bookmarked apps in a RecyclerView, one row per entry in the supplied list.
 * onCreateViewHolder inflates the favorites row and records the parent's context. onBindViewHolder
 * later passes that context to Glide, which loads each icon from a URL built from the package id.
 * Binding also fills in the title, and both a tap on the icon and the end of the ripple open the
 * details page for that package.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.hrm.android.market.Model.GetUserBookmarks;
import com.hrm.android.market.Model.ListViewPopup;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import androidx.appcompat.widget.ListPopupWindow;

import com.bumptech.glide.Glide;
import app.util.AppHelper;

public class BookmarksRVAdapter extends RecyclerView.Adapter<BookmarksRVAdapter.DataObjectHolder> {

    /**
     * Held by reference, not copied, so changes to the caller's list appear once the adapter is
     * notified. It must hold an item for every position that gets bound.
     */
    public ArrayList<GetUserBookmarks.BookmarkedApp> dataSet;
    /**
     * Set from the parent in onCreateViewHolder. RecyclerView creates a holder before it binds
     * one, so this is assigned before onBindViewHolder hands it to Glide.
     */
    public Context mContext;


    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again each time the row is recycled.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView txtNameProgram;
        public RatingBar ratingBar;
        public AppCompatTextView txtCost;
        public AppCompatImageView imgProgram;
        public RippleView rlProgram;
        public RelativeLayout rlMenu;
        public ListPopupWindow listPopupWindow;

        public DataObjectHolder(View itemView) {
            super(itemView);

            rlProgram = itemView.findViewById(R.id.ripple);
            imgProgram = itemView.findViewById(R.id.imgIcon);
            txtNameProgram = itemView.findViewById(R.id.txt_namefa);
            ratingBar = itemView.findViewById(R.id.ratingBarIcon);
            rlMenu = itemView.findViewById(R.id.rlMenu);
            txtCost = itemView.findViewById(R.id.price);

        }


    }


    /**
     * Constructor
     *
     * @param mDataset Adapter Data
     */
    public BookmarksRVAdapter(ArrayList<GetUserBookmarks.BookmarkedApp> mDataset) {
        this.dataSet = mDataset;
    }

    /**
     * Create New Views
     * @param parent      Parent View
     * @param viewType    Type of View
     * @return DataObjectHolder
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_icon_favorites, parent, false);
        return new DataObjectHolder(view);
    }

    /**
     * Replace the Contents of a View
     * @param holder      DataObjectHolder
     * @param position    Index of Adapter Data
     */
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        if (dataSet != null) {

            // For a package id such as com.example.app, the URL is the image host, then
            // com.example.app, then the logo suffix, joined with no separators.
            String url = ConstHelper.URL_IMAGE_HOST +
                    dataSet.get(position).getPackageId() +
                    ConstHelper.URL_Logo_REST;

            Glide.with(mContext)
                    .load(url)
                    .into(holder.imgProgram);

            holder.txtNameProgram.setText(dataSet.get(position).getTitle());

            ListViewPopup listViewPopup = new ListViewPopup();

            listViewPopup.setPackage_id(dataSet.get(position).getPackageId());
            listViewPopup.setVersion_code(dataSet.get(position).getVersionCode() + "");
            listViewPopup.setPrice(dataSet.get(position).getPrice() + "");

            // The lambda keeps the position given at bind time and reads the list again only when
            // tapped. The ripple listener below does the same, so either touch target opens the
            // same details page.
            holder.imgProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getPackageId(), ""));

            holder.rlProgram.setOnRippleCompleteListener(rippleView -> AppHelper.openAppDetails(dataSet.get(position).getPackageId(), ""));
        }
    }


    @Override
    public int getItemCount() {
        // Reports the list's current size, so added or removed items show up after the matching
        // notify call.
        return dataSet.size();
    }


}
