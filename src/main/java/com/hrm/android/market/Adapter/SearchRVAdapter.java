/*
 * Lists search results, showing each app's title, rating, price and logo, and opens the app's
 * details page when the logo or the row is tapped. Binding prefers the getTitleFa value over the
 * plain title and shows a string resource for a zero price. The logo URL is built from the image
 * host, the package id and a fixed tail. Resources and Glide use the context stored when the most
 * recent row was created, so binding depends on onCreateViewHolder having run first.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Model.ListViewPopup;
import com.hrm.android.market.Model.Search.Search;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import androidx.appcompat.widget.ListPopupWindow;

import com.bumptech.glide.Glide;
import app.util.AppHelper;

public class SearchRVAdapter extends RecyclerView.Adapter<SearchRVAdapter.DataObjectHolder> {

    /**
     * Kept by reference from the caller; its size is the row count.
     */
    public ArrayList<Search.Datum> dataSet;
    public String fragment_tag;
    public Fragment fragment;
    public Context mContext;

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_search, rlMenu;
        public AppCompatImageView imgProgram;
        public AppCompatTextView txtNameProgram, txtPoint, txtCost;
        public ListPopupWindow listPopupWindow;

        public DataObjectHolder(View itemView) {
            super(itemView);


            rl_search = (RelativeLayout) itemView.findViewById(R.id.rl_search);
            imgProgram = (AppCompatImageView) itemView.findViewById(R.id.imgProgram);
            rlMenu = (RelativeLayout) itemView.findViewById(R.id.rlMenu);
            txtNameProgram = (AppCompatTextView) itemView.findViewById(R.id.txtNameProgram);
            txtPoint = (AppCompatTextView) itemView.findViewById(R.id.txtPoint);
            txtCost = (AppCompatTextView) itemView.findViewById(R.id.txtCost);
        }

    }

    public SearchRVAdapter(ArrayList<Search.Datum> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        if (dataSet != null) {
            // A TextView must be selected for marquee scrolling to run, if the layout asks for a
            // marquee.
            holder.txtNameProgram.setSelected(true);
            String title_fa = dataSet.get(position).getTitleFa();
            String title = dataSet.get(position).getTitle();
            // Falls back to getTitle only when the getTitleFa value is null; an empty string still
            // wins.
            if (title_fa != null) {
                holder.txtNameProgram.setText(title_fa);
            } else {
                holder.txtNameProgram.setText(title);
            }

            // Prefixing an empty string converts the rating to text, so the CharSequence overload
            // of setText is used rather than the resource id one.
            holder.txtPoint.setText("" + dataSet.get(position).getRate());

            int price = dataSet.get(position).getPrice();
            // A zero price shows the free resource string. Any other price is the number followed
            // directly by the rial resource string, so 5000 shows as 5000 with that string right
            // after it and no space added.
            if (price == 0) {
                holder.txtCost.setText(R.string.free);
            } else {
                holder.txtCost.setText(price + mContext.getString(R.string.rial));
            }

            // Same URL scheme as the other app lists: image host, package id, then the fixed logo
            // tail from ConstHelper.
            Glide.with(mContext)
                    .load(ConstHelper.URL_IMAGE_HOST
                            + dataSet.get(position).getPackageId()
                            + ConstHelper.URL_Logo_REST)
                    .into(holder.imgProgram);


            ListViewPopup listViewPopup = new ListViewPopup();
            listViewPopup.setPackage_id(dataSet.get(position).getPackageId());
            listViewPopup.setVersion_code("" + dataSet.get(position).getVersionCode());
            listViewPopup.setPrice("" + dataSet.get(position).getPrice());

            // The logo and the whole row both open the same details page, reading the package id
            // at the bind-time position and passing an empty second argument.
            holder.imgProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openAppDetails(dataSet.get(position).getPackageId(), "");
                }
            });

            holder.rl_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openAppDetails(dataSet.get(position).getPackageId(), "");
                }
            });

        }
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwritten each time a row is created; onBindViewHolder reads it for resource strings
        // and Glide.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_layout, parent, false);

        return new DataObjectHolder(view);
    }


}
