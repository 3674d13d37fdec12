/*
 * Builds the home screen as a vertical list of sections, and each entry's type string decides the
 * section kind. A containers entry becomes a titled horizontal row of items with a more button,
 * and a multi_sliders entry becomes a horizontal banner strip. Each section's payload is a raw
 * JSON element that Gson parses on every bind into HomeListType or HomeBannerType, and the parsed
 * lists go to newly made inner adapters. The more button opens SecondSubCategoryFragment through
 * MainActivity with that section's slug and title.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Home.GetHome;
import com.hrm.android.market.Model.Home.HomeBannerType;
import com.hrm.android.market.Model.Home.HomeListType;
import com.hrm.android.market.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.details.SecondSubCategoryFragment;
import app.ui.holder.ListHolder;
import app.ui.holder.PostHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

public class HomeRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Fragment fragment;
    public String fragment_tag;

    /**
     * Set from the parent in onCreateViewHolder and used while binding for the inner layout
     * managers, so it holds the parent context of the most recently created holder.
     */
    public Context context;
    /**
     * Reassigned on every onCreateViewHolder call and returned from it, so it only ever refers to
     * the last holder built.
     */
    public RecyclerView.ViewHolder viewHolder;
    public ArrayList<GetHome.Bottom> bottomArrayList;

    public HomeRVAdapter(ArrayList<GetHome.Bottom> bottomArrayList) {
        this.bottomArrayList = bottomArrayList;
    }

    @Override
    public int getItemViewType(int position) {

        // Any unknown type maps to view type 0, which gets an empty holder and no binding.
        String type = bottomArrayList.get(position).getType();
        // A null type becomes an empty string because a switch on a null String throws
        // NullPointerException; e.g. a null type falls to the default branch and yields 0.
        switch (type != null ? type : "") {

            case "containers":
                return 1;

            case "multi_sliders":
                return 2;

            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return bottomArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch reads the holder's own view type, which is the type chosen in
        // onCreateViewHolder, so each cast matches the holder class built for it; type 0 has no
        // case and gets no binding.
        switch (holder.getItemViewType()) {
            case 1:
                configureList((PostHolder) holder, position);
                break;

            case 2:
                configureBanner((ListHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // For view type 0 an empty placeholder holder is made.
        switch (viewType) {

            case 1:
                View v1 = inflater.inflate(R.layout.row_section_recyclerview, parent, false);
                viewHolder = new PostHolder(v1);
                break;

            case 2:
                View v2 = inflater.inflate(R.layout.row_section_banner, parent, false);
                viewHolder = new ListHolder(v2);
                break;

            default:
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
                break;
        }

        return viewHolder;
    }

    private void configureList(final PostHolder list, int i) {

        if (bottomArrayList != null) {

            // The payload stays an untyped JSON element; converting it back to text and parsing it
            // with the TypeToken maps it onto HomeListType.
            JsonElement jsonObject = bottomArrayList.get(i).getData();

            HomeListType homeListType = new HomeListType();
            Gson mapper = new Gson();
            Type type = new TypeToken<HomeListType>() {
            }.getType();

            homeListType = (HomeListType) mapper.fromJson(jsonObject.toString(), type);

            // Each bind installs a fresh horizontal layout manager and a new ContainerRVAdapter,
            // so a recycled row drops the list it showed before.
            list.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            ArrayList<HomeListType.Sorted_items> itemArrayList = homeListType.getSorted_items();

            ContainerRVAdapter containerRVAdapter = new ContainerRVAdapter(itemArrayList);

            list.getRecyclerView().setAdapter(containerRVAdapter);

            list.getTitleView().setText(homeListType.getTitle());

            // Captured as finals for the anonymous listener; a rebind replaces the listener, so a
            // tap uses the section last bound to this row.
            final String slug = homeListType.getSlug();
            final String title = homeListType.getTitle();

            list.getMoreButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMoreAppsFragment(slug, title);
                }
            });
        }

    }

    private void configureBanner(final ListHolder banner, int i) {

        if (bottomArrayList != null) {

            JsonElement jsonObject = bottomArrayList.get(i).getData();
            HomeBannerType bannerType = new HomeBannerType();
            Gson mapper = new Gson();
            Type type = new TypeToken<HomeBannerType>() {
            }.getType();

            // Same JSON round trip as configureList but into HomeBannerType; only the slider list
            // is used, and banners get no title or more button.
            bannerType = (HomeBannerType) mapper.fromJson(jsonObject.toString(), type);

            banner.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            ArrayList<HomeBannerType.Sliders> sliderArrayList = bannerType.getSliders();

            BannerRVAdapter bannerRVAdapter = new BannerRVAdapter(sliderArrayList);

            banner.getRecyclerView().setAdapter(bannerRVAdapter);

        }

    }

    private void launchMoreAppsFragment(String slug, String title) {

        Bundle bundle = new Bundle();
        bundle.putString("Slug", slug);
        // The category argument is always the fixed value home-page here, while Slug and Title
        // come from the parsed section.
        bundle.putString("Category", "home-page");
        bundle.putString("Title", title);

        fragment = new SecondSubCategoryFragment();
        fragment.setArguments(bundle);

        fragment_tag = "MoreAppsFragment";

        // The new fragment and its tag are kept in the public fields before it is shown through
        // the static MainActivity helper.
        MainActivity.showFragment(MainActivity.instance, fragment, "MoreAppsFragment");
    }
}
