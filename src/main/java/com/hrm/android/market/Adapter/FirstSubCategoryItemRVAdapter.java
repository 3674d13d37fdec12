/*
 * Shows the apps in a first-level sub-category as two-portrait rows. onCreateViewHolder inflates
 * the shared row layout and saves the parent's context. For each non-null entry, onBindViewHolder
 * then fills the title (with titleFa taking priority), the rate, a price label parsed from the
 * price string, and the icon, which Glide loads from the image host, package id and logo suffix.
 * Tapping the icon or the row opens the app's details, using the position captured when the row
 * was bound.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.Category.FirstSubCategory;
import com.hrm.android.market.Model.ListViewPopup;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import androidx.appcompat.widget.ListPopupWindow;

import com.bumptech.glide.Glide;
import app.util.AppHelper;

public class FirstSubCategoryItemRVAdapter extends RecyclerView.Adapter<FirstSubCategoryItemRVAdapter.DataObjectHolder> {

    /**
     * Held by reference, so the caller's list decides what appears. Entries may be null, and
     * binding skips them.
     */
    public ArrayList<FirstSubCategory.Apps> dataSet;
    public Context mContext;
    public Fragment fragment;
    public String fragment_tag;
    public int view_type;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView txtNameProgram;
        public AppCompatTextView txtPoint;
        public AppCompatTextView txtCost;
        public AppCompatImageView imgProgram;
        public RelativeLayout rlMenu;
        public LinearLayout llProgram;
        public ListPopupWindow listPopupWindow;

        public DataObjectHolder(View itemView) {
            super(itemView);

            llProgram = itemView.findViewById(R.id.llMain);
            imgProgram = itemView.findViewById(R.id.imgIcon);
            rlMenu = itemView.findViewById(R.id.rlMenu);
            txtNameProgram = itemView.findViewById(R.id.txt_namefa);
            txtPoint = itemView.findViewById(R.id.txtPoint);
            txtCost = itemView.findViewById(R.id.price);
        }


    }


    /**
     * Constructor
     *
     * @param mDataset Adapter Data
     */
    public FirstSubCategoryItemRVAdapter(ArrayList<FirstSubCategory.Apps> mDataset) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_two_portrate, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        view_type = viewType;

        return dataObjectHolder;
    }

    /**
     * Replace the Contents of a View
     *
     * @param holder   DataObjectHolder
     * @param position Index of Adapter Data
     */
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // Null entries are skipped, leaving the recycled row showing its earlier data.
        if (dataSet != null & dataSet.get(position) != null) {

            // A TextView marquee scrolls only while the view is selected, so long titles can move
            // across the row.
            holder.txtNameProgram.setSelected(true);

            String title = null;
            String titleFa = null;

            titleFa = dataSet.get(position).getTitleFa();
            title = dataSet.get(position).getTitle();

            // A non-null titleFa is used even if it is empty. For example, titleFa null with title
            // "Maps" shows "Maps".
            if (titleFa != null)
                holder.txtNameProgram.setText(titleFa);
            else
                holder.txtNameProgram.setText(title);


            // Concatenation turns the rate into text, e.g. 3.5 becomes "3.5".
            holder.txtPoint.setText(dataSet.get(position).getRate() + "");


            String costText = null;

            // No null check is made here. Integer.parseInt(null) throws NumberFormatException,
            // which the catch below already handles.
            costText = dataSet.get(position).getPrice();

            // A null or non-numeric price leaves the price label empty. For example, "0" shows the
            // free label and "5000" shows 5000 followed by the
            // rial suffix.
            try {
                int cost = Integer.parseInt(costText);

                if (cost == 0) {
                    holder.txtCost.setText(R.string.is_free);
                } else {
                    // The amount and the rial suffix are joined with no separator.
                    String text = cost + mContext.getString(R.string.rial);
                    holder.txtCost.setText(text);
                }
            } catch (NumberFormatException e) {
                holder.txtCost.setText("");
            }

            // For package com.example.app, the URL is the image host, then com.example.app, then
            // the logo suffix.
            String url = ConstHelper.URL_IMAGE_HOST +
                    dataSet.get(position).getPackageId() +
                    ConstHelper.URL_Logo_REST;

            // The icon is requested from the package-id URL after the text is set.
            Glide.with(mContext)
                    .load(url)
                    .into(holder.imgProgram);


            ListViewPopup listViewPopup = new ListViewPopup();

            listViewPopup.setPackage_id(dataSet.get(position).getPackageId());
            listViewPopup.setVersion_code(dataSet.get(position).getVersionCode() + "");
            // Stored as text; a null price becomes "null".
            listViewPopup.setPrice(dataSet.get(position).getPrice() + "");

            // Both listeners keep the bound position and read the package id from the list only
            // when tapped.
            holder.imgProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getPackageId(), ""));

            holder.llProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getPackageId(), ""));

        }
    }


    @Override
    public int getItemCount() {
        // Item count is read straight from the list.
        return dataSet.size();
    }


}
