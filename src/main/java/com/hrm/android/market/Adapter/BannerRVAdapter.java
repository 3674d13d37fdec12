/*
 * Shows home-page banner images and routes taps on them. Each slider image is loaded by Glide from
 * the slider image base URL with rounded corners. A tap first checks the slider's in-app link: a
 * link naming a known fragment opens that fragment through MainActivity.showFragment. Only when
 * the in-app link is null does the target link decide, and its last path segment opens a
 * SecondSubCategoryFragment listing.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Home.HomeBannerType;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.details.SecondSubCategoryFragment;
import app.category.CategoryTabsFragment;
import app.ui.fragments.MenuFragment;
import app.ui.fragments.LotteryCoursesFragment;
import ui.userpanel.UserPanelFragment;
import ui.lottery.LotteryFragment;

public class BannerRVAdapter
        extends RecyclerView.Adapter<BannerRVAdapter.DataObjectHolder> {
    public ArrayList<HomeBannerType.Sliders> dataSet;
    public Context mContext;
    /**
     * The fragment and tag of the last listing opened by launchMoreAppsFragment, overwritten on
     * each such tap.
     */
    public Fragment fragment;
    public String fragment_tag;

    public class DataObjectHolder
            extends RecyclerView.ViewHolder {
        public ImageView img;

        public DataObjectHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public BannerRVAdapter(ArrayList<HomeBannerType.Sliders> myDataset) {
        dataSet = myDataset;
    }

    @Override
    public BannerRVAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_home_second, parent, false);

        BannerRVAdapter.DataObjectHolder dataObjectHolder = new BannerRVAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final BannerRVAdapter.DataObjectHolder holder, final int position) {
        if (dataSet != null) {
            // RoundedCorners receives a radius of 16. The image URL is the slider base URL
            // followed by the slider's image value.
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCorners(16));
            Glide
                    .with(mContext)
                    .load(ConstHelper.URL_BASE_SLIDER_IMAGES + dataSet.get(position).getImage())
                    .apply(options)
                    .into(holder.img);

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataSet.get(position).getOnApp_link() != null) {
                        // Only in-app links containing "Fragment" reach the switch. The tag is the
                        // link text itself, although the class can differ, as when
                        // BuyIncentivePackagesFragment opens a MenuFragment. An unmatched name
                        // leaves both the fragment and the tag null when showFragment is called.
                        if (dataSet.get(position).getOnApp_link().contains("Fragment")) {
                            String tag = null;
                            Fragment fragment_new = null;
                            switch (dataSet.get(position).getOnApp_link()) {
                                case "UserPanelFragment":
                                    fragment_new = new UserPanelFragment();
                                    tag = "UserPanelFragment";
                                    break;
                                case "LotteryCodeFragment":
                                    fragment_new = new LotteryFragment();
                                    tag = "LotteryCodeFragment";
                                    break;
                                case "CategoryParentFragment":
                                    fragment_new = new CategoryTabsFragment();
                                    tag = "CategoryParentFragment";
                                    break;
                                case "BuyIncentivePackagesFragment":
                                    fragment_new = new MenuFragment();
                                    tag = "BuyIncentivePackagesFragment";
                                    break;
                                case "LotteryCoursesFragment":
                                    fragment_new = new LotteryCoursesFragment();
                                    tag = "LotteryCoursesFragment";
                                    break;
                            }
                            MainActivity.showFragment(MainActivity.instance, fragment_new, tag);
                        } else {
                            if (dataSet.get(position).getOnApp_link().equals("other")) {

                            }
                        }
                    } else if (dataSet.get(position).getTarget_link() != null) {
                        // the last path segment of the target link is used as the slug
                        String[] link = dataSet.get(position).getTarget_link().split("/");
                        // For a target link ending in "/games/puzzle", this passes "puzzle" with
                        // the slider's title. Because split drops trailing empty strings, a link
                        // ending in a slash uses the segment before that slash.
                        launchMoreAppsFragment(link[link.length - 1], dataSet.get(position).getTitle());
                    }

                }
            });
        }
    }

    private void launchMoreAppsFragment(String lotteryId, String title) {
        // The slug arrives under the parameter name lotteryId. The arguments fix the category to
        // "home-page" and carry the slider title, and the listing is shown under the tag
        // MoreAppsFragment.
        Bundle args = new Bundle();
        args.putString("Slug", lotteryId);
        args.putString("Category", "home-page");
        args.putString("Title", title);
        fragment = new SecondSubCategoryFragment();
        fragment.setArguments(args);
        fragment_tag = "MoreAppsFragment";
        MainActivity.showFragment(MainActivity.instance, fragment, fragment_tag);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
