/*
 * Lists the top-level categories as tappable rows. onCreateViewHolder inflates the category row
 * and stores the parent's context for Glide. onBindViewHolder sets each title, requests an image
 * when the item's icon is non-null, and attaches a click that calls launchSubCategoryFragment with
 * the row's position. That method passes the category's slug to a new SubCategoryFragment and asks
 * MainActivity, through its static instance, to show it under a fixed tag.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Category.MainCategory;
import com.hrm.android.market.R;

import java.util.List;

import com.bumptech.glide.Glide;
import app.category.SubCategoryFragment;

public class CategoryRVAdapter extends RecyclerView.Adapter<CategoryRVAdapter.DataObjectHolder> {

    /**
     * Held by reference, so the caller's later changes appear here after a notify call.
     */
    public List<MainCategory.Datum> mDataset;
    public Context mContext;
    /**
     * Overwritten on every tap with the most recently launched fragment; fragment_tag is
     * overwritten with its tag at the same moment.
     */
    public Fragment fragment;
    public String fragment_tag;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView txtTitle;
        public AppCompatImageView imgCategory;
        public RelativeLayout rlCategory;

        public DataObjectHolder(View itemView) {
            super(itemView);

            rlCategory = itemView.findViewById(R.id.rlLayoutCategory);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            imgCategory = itemView.findViewById(R.id.imgCategory);

        }

    }


    /**
     * Constructor
     *
     * @param myDataset Adapter Data
     */
    public CategoryRVAdapter(List<MainCategory.Datum> myDataset) {
        mDataset = myDataset;
    }

    /**
     * Create New Views
     *
     * @param parent   Parent View
     * @param viewType Type of View
     * @return DataObjectHolder
     */
    @Override
    public CategoryRVAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_home, parent,
                false);
        return new CategoryRVAdapter.DataObjectHolder(view);
    }

    /**
     * Replace the Contents of a View
     *
     * @param holder   DataObjectHolder
     * @param position Index of Adapter Data
     */
    @Override
    public void onBindViewHolder(CategoryRVAdapter.DataObjectHolder holder, int position) {
        if (mDataset != null) {

            holder.txtTitle.setText(mDataset.get(position).getTitle());

            // Loading depends on the icon field, while the value handed to Glide is the image
            // field. When the icon is null, no request is made for this row.
            if (mDataset.get(position).getIcon() != null)
                Glide.with(mContext)
                        .load(mDataset.get(position).getImage())
                        .into(holder.imgCategory);


            holder.rlCategory.setOnClickListener(v -> launchSubCategoryFragment(position));

        }
    }

    private void launchSubCategoryFragment(int position) {
        Bundle bundle = new Bundle();
        // Arguments travel under the key "Category". Concatenating with an empty string turns a
        // null slug into the text "null".
        bundle.putString("Category", mDataset.get(position).getSlug() + "");

        fragment = new SubCategoryFragment();
        fragment.setArguments(bundle);

        fragment_tag = "SubCategoryFragment";

        // Uses the static MainActivity.instance rather than this adapter's context, so the
        // fragment is shown by whatever activity that field holds.
        MainActivity.showFragment(MainActivity.instance, fragment, fragment_tag);

    }

    @Override
    public int getItemCount() {
        // Counts the list directly, so the item count follows the caller's list.
        return mDataset.size();
    }


}
