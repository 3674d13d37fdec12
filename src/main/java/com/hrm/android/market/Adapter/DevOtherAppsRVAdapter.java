/*
 * Shows other apps by the same developer in two-portrait rows. onCreateViewHolder inflates the row
 * and keeps the parent's context. onBindViewHolder binds each result directly: it sets the title
 * (titleFa first, then title) and the rate, and loads the icon from a package-id URL. Taps on the
 * icon or the row open that app's details. Binding never writes to the row's price label.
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

import com.hrm.android.market.Model.Home.GetDeveloperOtherPrograms;
import com.hrm.android.market.Model.ListViewPopup;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import androidx.appcompat.widget.ListPopupWindow;

import com.bumptech.glide.Glide;
import app.util.AppHelper;

public class DevOtherAppsRVAdapter extends RecyclerView.Adapter<DevOtherAppsRVAdapter.DataObjectHolder> {

    /**
     * Held by reference. Entries may be null, and binding skips those.
     */
    public ArrayList<GetDeveloperOtherPrograms.Result> dataSet;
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
    public DevOtherAppsRVAdapter(ArrayList<GetDeveloperOtherPrograms.Result> mDataset) {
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

        // A null entry is skipped, so its recycled row keeps whatever it showed before.
        if (dataSet != null & dataSet.get(position) != null) {

            // A TextView marquee scrolls only while the view is selected, so long titles can move.
            holder.txtNameProgram.setSelected(true);

            String title = null;
            String titleFa = null;

            titleFa = dataSet.get(position).getTitleFa();
            title = dataSet.get(position).getTitle();

            // titleFa takes priority whenever it is non-null. For example, titleFa null with title
            // "Notes" shows "Notes".
            if (titleFa != null)
                holder.txtNameProgram.setText(titleFa);
            else
                holder.txtNameProgram.setText(title);


            // Concatenation turns the rate into text, e.g. 4.5 becomes "4.5".
            holder.txtPoint.setText(dataSet.get(position).getRate() + "");

            // For package com.example.app, the URL is the image host, then com.example.app, then
            // the logo suffix.
            String url = ConstHelper.URL_IMAGE_HOST +
                    dataSet.get(position).getPackageId() +
                    ConstHelper.URL_Logo_REST;

            Glide.with(mContext)
                    .load(url)
                    .into(holder.imgProgram);


            ListViewPopup listViewPopup = new ListViewPopup();

            listViewPopup.setPackage_id(dataSet.get(position).getPackageId());
            // Concatenating with an empty string stores these as text; if either value is null,
            // the stored text is "null".
            listViewPopup.setVersion_code(dataSet.get(position).getVersionCode() + "");
            listViewPopup.setPrice(dataSet.get(position).getPrice() + "");

            // Both listeners keep the bound position and look up the package id only when tapped,
            // so icon and row open the same details page.
            holder.imgProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getPackageId(), ""));

            holder.llProgram.setOnClickListener(v -> AppHelper.openAppDetails(dataSet.get(position).getPackageId(), ""));

        }
    }


    @Override
    public int getItemCount() {
        // Item count is the list's current size.
        return dataSet.size();
    }


}
