package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Category.FirstSubCategory;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.details.SecondSubCategoryFragment;

/**
 * Shows one titled horizontal row of apps per data item, each with a "more" control that opens the
 * full list for that item.
 */
public class FirstSubCategoryRVAdapter extends RecyclerView.Adapter<FirstSubCategoryRVAdapter.DataObjectHolder> {

    public Fragment fragment;
    public String fragment_tag;

    public ArrayList<FirstSubCategory.Data> mDataset;
    public Context mContext;
    public String category;


    /**
     * The category passed here is forwarded unchanged to every more-apps screen this adapter
     * opens.
     */
    public FirstSubCategoryRVAdapter(ArrayList<FirstSubCategory.Data> mDataset, String category) {
        this.mDataset = mDataset;
        this.category = category;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        mContext = parent.getContext();
        // The context is taken from the parent on view creation, so binding can only use it after
        // at least one holder has been created.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section_recyclerview, parent, false);
        // create ViewHolder
        return new DataObjectHolder(rootView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // The null check guards binding only; getItemCount still dereferences the list, so a null
        // dataset fails earlier there.
        if (mDataset != null) {

            // A fresh layout manager and inner adapter are set on each bind, so a recycled row
            // never keeps the previous item's apps.
            holder.rv_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            ArrayList<FirstSubCategory.Apps> categoryArrayList = mDataset.get(position).getApps();

            FirstSubCategoryItemRVAdapter galleryTabItemRVAdapter = new FirstSubCategoryItemRVAdapter(categoryArrayList);

            holder.rv_list.setAdapter(galleryTabItemRVAdapter);

            holder.txt_Title.setText(mDataset.get(position).getTitle());

            // Slug and title are captured as final locals so the listener opens the item bound
            // now, not whatever the holder shows after recycling.
            final String slug = mDataset.get(position).getSlug();
            final String title = mDataset.get(position).getTitle();

            holder.rl_More.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMoreAppsFragment(slug, title);
                }
            });
        }
    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views of each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView txt_Title;
        public RelativeLayout rl_More;
        public RecyclerView rv_list;

        public DataObjectHolder(View itemView) {
            super(itemView);

            txt_Title = itemView.findViewById(R.id.txt_title);
            rl_More = itemView.findViewById(R.id.rl_more);
            rv_list = itemView.findViewById(R.id.rv_home_activities);

        }
    }

    /**
     * Both the tag field and the showFragment call use "MoreAppsFragment"; changing one without
     * the other makes them disagree.
     */
    private void launchMoreAppsFragment(String slug, String title) {

        Bundle bundle = new Bundle();
        bundle.putString("Slug", slug);
        bundle.putString("Category", category);
        bundle.putString("Title", title);

        fragment = new SecondSubCategoryFragment();
        fragment.setArguments(bundle);

        fragment_tag = "MoreAppsFragment";

        MainActivity.showFragment(MainActivity.instance, fragment, "MoreAppsFragment");
    }
}
