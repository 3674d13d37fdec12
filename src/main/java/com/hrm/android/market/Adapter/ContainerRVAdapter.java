/*
 * Binds home-screen list items, each wrapping an app, into two-portrait rows that show title,
 * rate, icon and price. onCreateViewHolder inflates the same layout for every view type and keeps
 * the parent's context, which binding needs for Glide and the rial string. onBindViewHolder fills
 * only items whose app is present. It picks titleFa or title, builds the icon URL from the package
 * id, and turns the price string into either a free label or an amount. Both the icon and the
 * whole row open the app's details.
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
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.Home.HomeListType;
import com.hrm.android.market.Model.ListViewPopup;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import androidx.appcompat.widget.ListPopupWindow;

import com.bumptech.glide.Glide;
import app.util.AppHelper;

public class ContainerRVAdapter extends RecyclerView.Adapter<ContainerRVAdapter.DataObjectHolder> {

    /**
     * Held by reference, so the caller's list drives what is shown. Each item must wrap an app for
     * its row to be filled.
     */
    public ArrayList<HomeListType.Sorted_items> dataSet;
    public Context mContext;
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
    public ContainerRVAdapter(ArrayList<HomeListType.Sorted_items> mDataset) {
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

        // Only items carrying an app are bound. Other positions keep whatever the recycled row
        // showed before.
        if (dataSet != null & dataSet.get(position).getApp() != null) {

            // A TextView marquee scrolls only while the view is selected, so this lets long titles
            // move across the row.
            holder.txtNameProgram.setSelected(true);

            String title = null;
            String titleFa = null;

            titleFa = dataSet.get(position).getApp().getTitleFa();
            title = dataSet.get(position).getApp().getTitle();

            // titleFa wins whenever it is non-null, even if it is empty. For example, titleFa null
            // with title "Notes" shows "Notes".
            if (titleFa != null)
                holder.txtNameProgram.setText(titleFa);
            else
                holder.txtNameProgram.setText(title);


            // Concatenation turns the rate into text, so a rate of 4.5 becomes "4.5".
            holder.txtPoint.setText(dataSet.get(position).getApp().getRate() + "");

            // For package com.example.app, the URL is the image host, then com.example.app, then
            // the logo suffix.
            String url = ConstHelper.URL_IMAGE_HOST +
                    dataSet.get(position).getApp().getPackageId() +
                    ConstHelper.URL_Logo_REST;

            Glide.with(mContext)
                    .load(url)
                    .into(holder.imgProgram);


            ListViewPopup listViewPopup = new ListViewPopup();

            listViewPopup.setPackage_id(dataSet.get(position).getApp().getPackageId());
            listViewPopup.setVersion_code(dataSet.get(position).getApp().getVersionCode());
            listViewPopup.setPrice(dataSet.get(position).getApp().getPrice());


            String costText = null;

            // costText stays null when the price is missing, which lets the next step treat it as
            // zero without calling parseInt.
            if (dataSet.get(position).getApp().getPrice() != null)
                costText = dataSet.get(position).getApp().getPrice();

            // A missing price counts as free; a non-numeric price such as "1.5" leaves the label
            // empty. For example, "12000" is shown as 12000 followed by the rial suffix.
            try {
                int cost = costText != null ? Integer.parseInt(costText) : 0;

                if (cost == 0) {
                    holder.txtCost.setText(R.string.is_free);
                } else {
                    // The amount and the rial string are joined with nothing between them.
                    String text = cost + mContext.getString(R.string.rial);
                    holder.txtCost.setText(text);
                }
            } catch (NumberFormatException e) {
                holder.txtCost.setText("");
            }


            // Both listeners capture the bound position and read the package id from the list only
            // when tapped.
            holder.imgProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getApp().getPackageId(), ""));

            holder.llProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getApp().getPackageId(), ""));
        }
    }


    @Override
    public int getItemCount() {
        // Reports the list's size directly.
        return dataSet.size();
    }


}
