/*
 * Shows search results as list rows and opens an app's detail screen when a row is tapped. Each
 * incoming App is first checked against the device's installed packages and the update list, and
 * its flags are set before it is stored. The adapter's own `apps` list drives both `getCount` and
 * `getItem`. `getView` binds a recycled row to an app, choosing the price or badge, loading the
 * icon and wiring the overflow menu and row click. The context is cast to Activity, and for row
 * clicks to MainActivity, so the adapter must be created with such a host.
 */
package com.hrm.android.market.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;

public class SearchedAppAdapter extends ArrayAdapter<App> {

    private final Typeface titleTypeface;
    private final Typeface bodyTypeface;
    List<ItemHolder> itemHolders;
    private Context context;
    private List<App> apps;

    /**
     * No list goes to the superclass. Results are fed through `addAllApps`, which casts the
     * context to Activity, so the context must be one.
     */
    public SearchedAppAdapter(Context context, int resource, List<App> results) {
        super(context, resource);
        this.context = context;
        apps = new ArrayList<>();
        titleTypeface = Typeface.createFromAsset(this.context.getAssets(), "BYEKAN_0.TTF");
        bodyTypeface = Typeface.createFromAsset(this.context.getAssets(), "MyriadPro-Regular.otf");
        itemHolders = new ArrayList<>();
        addAllApps(results);
    }

    public void removeAllApps() {
        apps.clear();
    }

    public void addAllApps(List<App> results) {
        if (results != null) {
            for (App result : results) {
                // A result of -1 means not installed. Any other value marks the app installed and
                // then sets `hasUpdate` from the update check. Apps that are not installed keep
                // whatever flags they arrived with.
                if (-1 != Utility.isAppInstalled(((Activity) context), result.getPackageId())) {
                    result.setInstalled(true);
                    if (Utility.isUpdateAvailable(result.getPackageId())) {
                        result.setHasUpdate(true);
                    } else result.setHasUpdate(false);
                }
                // Goes through the overridden `add`, so the superclass store and `apps` both
                // receive the entry.
                this.add(result);
            }
        }
    }

    @Override
    public void add(App object) {
        // Both stores are kept, but `getCount` and `getItem` read only `apps`, so `apps` is what
        // the list actually shows.
        super.add(object);
        apps.add(object);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public App getItem(int position) {
        return apps.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final App app = getItem(position);
        final ItemHolder holder;
        // A new row is inflated and its children are looked up once, then the holder is tagged
        // onto it. A recycled row reuses the tagged holder.
        if (convertView == null) {
            holder = new ItemHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_list_item, parent, false);
            holder.contextMenu = (ImageView) convertView.findViewById(R.id.context_menu);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.imageViewImage);
            holder.tik = (ImageView) convertView.findViewById(R.id.tik);
            holder.price = (TextView) convertView.findViewById(R.id.text_view_price);
            holder.rating = (RatingBar) convertView.findViewById(R.id.appItemRateBar);
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.inApp = (ImageView) convertView.findViewById(R.id.inApp);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Rows are recycled, so every bind must reset the icon, title, badge visibility and
        // listeners, or a row would keep the previous app's values.
        holder.contextMenu.setImageDrawable(new IconDrawable(context, MaterialIcons.md_more_vert)
                .colorRes(R.color.more).actionBarSize());
        String iconUrl = DownloadUtils.getDownloadSmallIconPath(app.getPackageId());
        holder.image.setImageUrl(iconUrl, ImageCacheManager.getInstance().getImageLoader());
        holder.title.setText(app.titleTranslate());
        // Badge choice: a paid app shows its price. A free installed app shows only a check icon.
        // A free app that is not installed shows the "free" text. When `getHasInapp()` is 1, the
        // in-app marker is shown as well. For example, an app that is free, not installed and has
        // `hasInapp` 1 ends with the price visible showing "free" and `inApp` visible.
        if (!app.isFree()) {
            holder.tik.setVisibility(View.GONE);
            holder.price.setVisibility(View.VISIBLE);
            holder.inApp.setVisibility(View.GONE);
            // Appends a single fixed character after the numeric price.
            holder.price.setText(app.getPrice() + "\u062a");
        } else {
            if (app.isInstalled()) {
                holder.tik.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.GONE);
                holder.inApp.setVisibility(View.GONE);
                holder.tik.setImageDrawable(new IconDrawable(context, MaterialIcons.md_assignment_turned_in)
                        .colorRes(R.color.gray_actionBar).sizeDp(20));
            } else {
                if (app.isFree()) {
                    holder.tik.setVisibility(View.GONE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.inApp.setVisibility(View.GONE);
                    holder.price.setText(context.getResources().getString(R.string.free));
                }
                if (app.getHasInapp() == 1) {
                    holder.tik.setVisibility(View.GONE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(context.getResources().getString(R.string.free));
                    holder.inApp.setVisibility(View.VISIBLE);
                }
            }
        }
        holder.rating.setRating(app.getRate());

        // The listener below captures this holder and the `app` of this bind.
        final ItemHolder finalHolder = holder;
        holder.contextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.popupClick(app, finalHolder.contextMenu, ((Activity) context));
            }
        });

        // Passes the package id both in the bundle under "packageId" and as the navigation tag.
        // This requires the context to be a MainActivity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("packageId", app.getPackageId());
                ((MainActivity) context).navigate(R.layout.fragment_app_detail, args, app.getPackageId());
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip `findViewById`.
     */
    class ItemHolder {
        public TextView title;
        public TextView price;
        public RatingBar rating;
        public NetworkImageView image;
        public ImageView contextMenu;
        public ImageView tik;
        public ImageView inApp;
    }

}
