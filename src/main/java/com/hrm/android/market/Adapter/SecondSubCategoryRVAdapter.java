/*
 * Shows a row of app cards for a second-level subcategory, one card per SecondSubCategory.Data
 * entry, each sized to a share of the screen width. onCreateViewHolder inflates the card layout
 * and stores the parent's context in mContext. onBindViewHolder then uses that context for display
 * metrics, strings and Glide, so binding relies on a holder having been created first. Binding
 * fills the title, rating, price label and logo. It wires both the logo and the card to open the
 * app's details page by package id.
 */
package com.hrm.android.market.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hrm.android.market.Model.Category.SecondSubCategory;
import com.hrm.android.market.Model.ListViewPopup;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.util.AppHelper;

public class SecondSubCategoryRVAdapter extends RecyclerView.Adapter<SecondSubCategoryRVAdapter.DataObjectHolder> {
    public ArrayList<SecondSubCategory.Data> dataSet;
    public Fragment fragment;
    public String fragment_tag;
    /**
     * Set in onCreateViewHolder from the parent view; onBindViewHolder casts it to Activity to
     * read display metrics, so the parent's context has to be an Activity.
     */
    public Context mContext;


    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public LinearLayout llProgram;
        public AppCompatImageView imgProgram;
        public RelativeLayout rlMenu;
        public AppCompatTextView txtNameProgram, txtPoint, txtCost;

        public ListPopupWindow listPopupWindow;


        public DataObjectHolder(View itemView) {
            super(itemView);

            llProgram = (LinearLayout) itemView.findViewById(R.id.llProgram);
            imgProgram = (AppCompatImageView) itemView.findViewById(R.id.imgProgram);
            rlMenu=(RelativeLayout)itemView.findViewById(R.id.rl_menu);
            txtNameProgram = (AppCompatTextView) itemView.findViewById(R.id.txtNameProgram);
            txtPoint = (AppCompatTextView) itemView.findViewById(R.id.txtPoint);
            txtCost = (AppCompatTextView) itemView.findViewById(R.id.txtCost);
        }
    }

    /**
     * The list is stored by reference, not copied, so changes made to it by the caller show after
     * the next notify.
     */
    public SecondSubCategoryRVAdapter(ArrayList<SecondSubCategory.Data> myDataSet) {
        dataSet = myDataSet;
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        if (dataSet != null) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            int cardWidth = 0;


            // Normal, small and large screens fit three cards across, and "none_screen" fits four;
            // each card is its share minus 15 px. Example: a 1080 px display gives a share of 360
            // and a card of 345, or 270 and 255 for four across. Any other value leaves cardWidth
            // at 0.
            switch (AppHelper.getScreenSize()) {
                case "normal_screen":
                    screenWidth = screenWidth / 3;
                    cardWidth = screenWidth - 15;
                    break;

                case "small_screen":
                    screenWidth = screenWidth / 3;
                    cardWidth = screenWidth - 15;
                    break;

                case "large_screen":
                    screenWidth = screenWidth / 3;
                    cardWidth = screenWidth - 15;
                    break;

                case "none_screen":
                    screenWidth = screenWidth / 4;
                    cardWidth = screenWidth - 15;
                    break;
            }


            // The params object is changed and set back so the new width is applied to this
            // recycled view.
            ViewGroup.LayoutParams params = holder.llProgram.getLayoutParams();
            params.width = cardWidth;
            holder.llProgram.setLayoutParams(params);

            //Marquee effect => because the app title is very long
            holder.txtNameProgram.setSelected(true);

            // The Farsi title is preferred, and the English title is shown only when the Farsi one
            // is null.
            String titleFa = dataSet.get(position).getTitleFa();
            String titleEn = dataSet.get(position).getTitle();

            if (titleFa != null) {
                holder.txtNameProgram.setText(titleFa);
            } else {
                holder.txtNameProgram.setText(titleEn);
            }
            // Concatenating with an empty string turns whatever getRate returns into its text
            // form.
            holder.txtPoint.setText(dataSet.get(position).getRate() + "");

            //Convert Price from String to Integer; a null or non-numeric price leaves the label empty
            try {
                int price = Integer.parseInt(dataSet.get(position).getPrice());

                // A price of 0 shows the free label; any other number gets the currency string
                // appended, so "12000" shows as 12000 followed by that suffix.
                if (price == 0) {
                    holder.txtCost.setText(R.string.program_free);
                } else {
                    holder.txtCost.setText(price + mContext.getString(R.string.toman));
                }
            } catch (NumberFormatException e) {
                holder.txtCost.setText("");
            }
            // The logo URL is built by joining the image host, the package id and the logo suffix
            // in that order.
            Glide.with(mContext)
                    .load(ConstHelper.URL_IMAGE_HOST + dataSet.get(position).getPackageId() + ConstHelper.URL_Logo_REST)
                    .into(holder.imgProgram);

            final ListViewPopup item = new ListViewPopup();
            item.setPackage_id(dataSet.get(position).getPackageId());
            item.setVersion_code(dataSet.get(position).getVersionCode() + "");
            item.setPrice(dataSet.get(position).getPrice() + "");

            // Both listeners use the position given at this bind and pass the package id with an
            // empty second argument to AppHelper.openAppDetails.
            holder.imgProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openAppDetails(dataSet.get(position).getPackageId(), "");
                }
            });

            holder.llProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openAppDetails(dataSet.get(position).getPackageId(), "");
                }
            });
        }
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        // Each new holder overwrites this with the same parent's context before any bind reads it.
        mContext = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_program_detail, parent, false);

        return new DataObjectHolder(view);
    }
}
