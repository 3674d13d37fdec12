/*
 * Shows App items with icon, title, installed version and a popup menu; choosing the menu item
 * takes the app off this list at once and starts a DeleteFromPreference task. That task removes
 * the app from the ignored-app list stored by Utility, saves it to the update-app list, and then
 * notifies the OnChangeList listener set through setOnChangeList. Items live in a copy-on-write
 * list that getCount and getItem read, filled by addAllApps, which marks installed apps and those
 * with updates. The context comes from the fragment's activity and must be a MainActivity for the
 * row click that opens the detail screen.
 */
package com.hrm.android.market.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.view.UpdateListAppsFragment;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IgnoredAppListAdapter extends ArrayAdapter<App> {

    /**
     * Copy-on-write list that getCount and getItem read; the menu handler removes items from it
     * directly.
     */
    private List<App> apps;
    private Context context;
    /**
     * Replaced by the stored ignored list each time moveToUpdateList runs.
     */
    private CopyOnWriteArrayList<App> ignoredApps;
    private LayoutInflater inflater;
    /**
     * Most recent menu task, exposed through getDeleteFromPreference; null until the first menu
     * action.
     */
    private DeleteFromPreference deleteTask;
    private OnChangeList changeListener;

    /**
     * Only stored and returned here; nothing in this adapter computes it.
     */
    private int totalHeight;

    /*
     * Fonts
     */
    private final Typeface bykeanTypeface;
    private final Typeface myriadTypeface;

    /*
     * Layouts
     */
    public LinearLayout linearLayout;

    public void setOnChangeList(OnChangeList listener) {
        changeListener = listener;
    }

    public DeleteFromPreference getDeleteFromPreference() {
        return this.deleteTask;
    }

    public int getTotalHeight() {
        return this.totalHeight;
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    public IgnoredAppListAdapter(UpdateListAppsFragment fragment, int textViewResourceId, List<App> apps) {
        // The fragment must be attached, since its activity is both the superclass context and the
        // context used for assets, inflation and navigation.
        super(fragment.getActivity(), textViewResourceId);
        this.context = fragment.getActivity();
        this.apps = new CopyOnWriteArrayList<App>();
        /*
         * Initialization of fonts
         */
        bykeanTypeface = Typeface.createFromAsset(context.getAssets(), "BYEKAN_0.TTF");
        myriadTypeface = Typeface.createFromAsset(context.getAssets(), "MyriadPro-Regular.otf");
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs last because add needs the list created above.
        addAllApps(apps);
    }

    public List<App> getApps() {
        return apps;
    }

    public void removeAllApps() {
        this.apps.clear();
    }

    /**
     * Installed and update flags are only set to true here; apps not installed keep whatever flags
     * they came with.
     */
    public void addAllApps(List<App> apps) {
        if (apps != null) {
            for (App app : apps) {
                // A result of -1 counts as not installed.
                final int version = Utility.isAppInstalled((Activity) context, app.getPackageId());
                if (version != -1) {
                    app.setInstalled(true);
                    final boolean newVersionAvailable = Utility.isUpdateAvailable(app.getPackageId());
                    if (newVersionAvailable) {
                        app.setHasUpdate(true);
                    }
                }
                add(app);
            }
        }
    }

    @Override
    public void add(App object) {
        super.add(object);
        apps.add(object);
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public App getItem(int index) {
        return this.apps.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        App product = getItem(position);

        final IgnoredAppViewHolder viewHolder;
        // Inflation, the menu icon and the title font are set once per new row; recycled rows
        // reuse the holder from the tag.
        if (convertView == null) {
            viewHolder = new IgnoredAppViewHolder();
            convertView = inflater.inflate(R.layout.disable_updat_item, parent, false);
            /*
            Initialize view holder each row views
             */
            viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relative_layout_container);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            viewHolder.versionView = (TextView) convertView.findViewById(R.id.currentVersion);
            viewHolder.menuView = (ImageView) convertView.findViewById(R.id.context_menu);
            viewHolder.menuView.setImageDrawable(new IconDrawable(context, MaterialIcons.md_more_vert)
                    .colorRes(R.color.more).actionBarSize());
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageViewImage);
            viewHolder.titleView.setTypeface(bykeanTypeface);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IgnoredAppViewHolder) convertView.getTag();
        }

        /*
        App icon
         */
        String iconPath = DownloadUtils.getDownloadSmallIconPath(product.getPackageId());
        if (context != null) {
            // Glide loads with the application context, so the request is not tied to the
            // activity's lifecycle; the cross-fade runs when the image arrives.
            Glide.with(context.getApplicationContext())
                    .load(iconPath)
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.iconView);
        }
        viewHolder.titleView.setText(product.titleTranslate());

        PackageInfo packageInfo = null;
        try {
            // When the package is not installed the exception is logged and packageInfo stays
            // null, so the version block below is skipped.
            packageInfo = context.getPackageManager().getPackageInfo(product.getPackageId(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both branches display the installed versionName trimmed the same way: a trailing ".arm"
        // part is cut off, then everything from the first "(" is dropped, so "2.1.0(45)" shows
        // "2.1.0" and "3.4.arm" shows "3.4".
        if (product != null && product.getVersion() != null && packageInfo != null && packageInfo.versionName != null) {
            if (product.getVersion().equalsIgnoreCase(packageInfo.versionName)) {
                String version = packageInfo.versionName;
                if (version != null && version.length() > 0) {
                    String[] results = null;
                    if (version.endsWith(".arm"))
                        results = version.split(".arm");
                    version = (results != null) ? results[0] : version;
                    viewHolder.versionView.setText(version.split("\\(")[0]);
                }
            } else {
                String version = packageInfo.versionName;
                if (version != null && version.length() > 0) {
                    String[] results = null;
                    if (version.endsWith(".arm"))
                        results = version.split(".arm");
                    version = (results != null) ? results[0] : version;
                    viewHolder.versionView.setText(version.split("\\(")[0]);
                }
                version = product.getVersion();
                if (version != null && version.length() > 0) {
                    String[] results = null;
                    if (version.endsWith(".arm"))
                        results = version.split(".arm");
                    version = (results != null) ? results[0] : version;
                }
            }
        }
        viewHolder.titleView.setTypeface(bykeanTypeface);
        /*
         * Click on menu button handler
         */
        final App app = product;
        final IgnoredAppViewHolder holder = viewHolder;
        viewHolder.menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The themed wrapper makes the popup use R.style.PopupMenu.
                ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(ctw, holder.menuView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.contex_menu_update_active, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any menu item triggers this; the row is removed and redrawn at once,
                        // while the stored lists change in the task and the listener is called
                        // after it finishes.
                        deleteTask = new DeleteFromPreference(app);
                        deleteTask.execute();
                        apps.remove(app);
                        notifyDataSetChanged();
                        return true;
                    }
                });

                // Show the menu
                popup.show();
            }
        });

        /**
         * Detail Page
         */
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("packageId", app.getPackageId());
                ((MainActivity) context).navigate(R.layout.fragment_app_detail, bundle, app.getPackageId());
            }
        });

        return convertView;
    }

    /**
     * Row child views, found once per inflated row and kept as its tag.
     */
    static class IgnoredAppViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public ImageView menuView;
        public TextView versionView;
        public RelativeLayout containerLayout;
    }

    public class DeleteFromPreference extends AsyncTask<Void, Void, Void> {
        App app;

        public DeleteFromPreference(App productInfo) {
            this.app = productInfo;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // If the task was cancelled before its work runs, the stored lists are left unchanged.
            if (!this.isCancelled()) {
                moveToUpdateList(app);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The listener is told only when the task was not cancelled and a listener was set.
            if (!this.isCancelled() && changeListener != null)
                changeListener.onChange();
        }
    }

    /**
     * Callback run after an app has been moved back to the update list.
     */
    public interface OnChangeList {
        public void onChange();
    }

    private void moveToUpdateList(App app) {
        if (ignoredApps == null) {
            // This empty list is replaced at once by the stored one on the next line.
            ignoredApps = new CopyOnWriteArrayList<App>();
        }
        ignoredApps = Utility.getIgnoredAppList();
        if (ignoredApps != null && ignoredApps.size() > 0) {
            // Removing during the loop is allowed because a copy-on-write iterator walks a
            // snapshot; every entry with the same package id, ignoring case, is dropped.
            for (App ignoredApp : ignoredApps) {
                if (ignoredApp.getPackageId().equalsIgnoreCase(app.getPackageId())) {
                    ignoredApps.remove(ignoredApp);
                }
            }
            // The ignored list is saved only when the stored one had entries; the app is added to
            // the update list in every case.
            Utility.saveIgnoredAppList(ignoredApps);
        }
        Utility.saveAppInUpdateAppList(app);
    }

}
