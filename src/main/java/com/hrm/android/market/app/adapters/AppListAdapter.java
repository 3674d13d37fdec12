/*
 * Feeds a list view with rows for two kinds of items, App and Audio, held in the adapter's own
 * list that getCount and getItem read. addAllApps first sets each App's installed and update flags
 * through Utility and each Audio's downloaded flag, then add stores the item in both the
 * superclass and the own list. getView inflates or reuses a row and picks its action (update, open
 * or download) from those flags. Action clicks either open a detail screen through MainActivity or
 * call startDownload. startDownload registers the row holder in urlViewMap under the download URL
 * so the row shows a loading state, records the app in a background InstallAppTask, and hands the
 * download to DownloadUtils; removeUrl drops that entry and redraws.
 */
package com.hrm.android.market.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.UninstallAndInstallAppsDto;
import com.hrm.android.market.app.utils.ConfigUtils;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.view.DownloadingAppsFragment;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List view adapter for app and audio items.
 */
public class AppListAdapter extends ArrayAdapter<Object> {
    /**
     * Must be a MainActivity: addAllApps casts it to Activity and every click handler casts it to
     * MainActivity to navigate.
     */
    private Context context;
    /**
     * getCount and getItem read only this list; add appends to it and to the superclass list, so
     * both get the same items in the same order.
     */
    private List<Object> apps;
    /**
     * Compared case-insensitively with "purchase" in getView; for that value the loading, action
     * and container views of each row are hidden.
     */
    private String listType;
    /**
     * Maps a download URL built by DownloadUtils.getDownloadApkPath to the holder of the row that
     * started it; startDownload fills it and removeUrl empties it.
     */
    private Map<String, AppViewHolder> urlViewMap;
    /**
     * Set by getView from the item being bound (APK, book PDF or audio path) and checked against
     * urlViewMap at the next bind.
     */
    private String downloadApkPath;
    /*
     * Layouts
     */
    public LinearLayout linearLayout;

    public AppListAdapter(Context context, int textViewResourceId,
                          List<Object> apps, String listType) {
        // Only the resource id goes to the superclass; items arrive afterwards through addAllApps
        // so each gets its installed state set first.
        super(context, textViewResourceId);
        this.context = context;
        this.apps = new ArrayList<Object>();
        this.urlViewMap = new HashMap<>();
        // Runs after apps and urlViewMap exist because add writes into apps; listType is not read
        // while adding, so setting it afterwards is fine.
        addAllApps(apps);
        this.listType = listType;
    }

    public Map<String, AppViewHolder> getUrlViewMap() {
        return urlViewMap;
    }

    /**
     * An empty or null URL is ignored with no redraw; an unknown URL is skipped but still triggers
     * notifyDataSetChanged.
     */
    public void removeUrl(String downloadUrl) {
        if(!TextUtils.isEmpty(downloadUrl)) {
            if (urlViewMap.containsKey(downloadUrl)) {
                urlViewMap.remove(downloadUrl);
            }
            notifyDataSetChanged();
        }
    }

    public void setUrlViewMap(Map<String, AppViewHolder> urlViewMap) {
        this.urlViewMap = urlViewMap;
    }

    /**
     * getCount reads this list, so the view shows no rows until items are added again.
     */
    public void removeAllApps() {
        this.apps.clear();
    }

    /**
     * A null list is ignored, and items that are neither App nor Audio are skipped without being
     * added.
     */
    public void addAllApps(List<Object> apps) {
        if (apps != null) {
            for (Object product : apps){
                if(product instanceof App){
                    App app = (App)product;
                    // Apps without a package id keep their flags as they were and are still added;
                    // getView treats them as books.
                    if(app.getPackageId() != null){
                        // A result of -1 counts as not installed; any other value counts as
                        // installed.
                        int version = Utility.isAppInstalled((Activity) context, app.getPackageId());
                        if (version != -1) {
                            app.setInstalled(true);
                            if (Utility.isUpdateAvailable(app.getPackageId())){
                                app.setHasUpdate(true);
                            }else{
                                app.setHasUpdate(false);
                            }
                        }else{
                            // Both flags are cleared here so an App object added again does not
                            // keep an earlier installed or update state.
                            app.setInstalled(false);
                            app.setHasUpdate(false);
                        }
                    }
                    add(app);
                }else if(product instanceof Audio){
                    Audio audio = (Audio)product;
                    // The downloaded flag is only ever set to true here, never reset to false.
                    if(Utility.isAudioDownloaded(audio.getId(),audio.getVersion())){
                        audio.setInstalled(true);
                    }
                    add(audio);
                }
            }
        }
    }

    @Override
    public void add(Object object) {
        super.add(object);
        apps.add(object);
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int index) {
        return this.apps.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Object product = getItem(position);
        // A fresh holder is only kept when a new row is inflated; a recycled row replaces it with
        // the holder stored in its tag.
        AppViewHolder viewHolder = new AppViewHolder();

        // Child views are looked up only once per inflated row and stored as its tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_app_item, parent, false);
            /*
            Initialize view holder each row views
             */
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            viewHolder.actionText = (TextView) convertView.findViewById(R.id.execute);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iconOpen);
            viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.leftRel);
            viewHolder.loadingLayout = (LinearLayout)convertView.findViewById(R.id.linear_layout_loading);
            viewHolder.executeLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_exe);
            viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageViewImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }
        // Final copy for the anonymous click listeners, which pass it to startDownload so that
        // method can toggle this row's layouts.
        final AppViewHolder holder = viewHolder;
        if(listType.equalsIgnoreCase("purchase")){
            viewHolder.loadingLayout.setVisibility(View.GONE);
            viewHolder.executeLayout.setVisibility(View.GONE);
            viewHolder.containerLayout.setVisibility(View.GONE);
        }
        // When the path in downloadApkPath is registered in urlViewMap the row shows its loading
        // layout in place of the action layout.
        if(urlViewMap.containsKey(downloadApkPath)){
            viewHolder.executeLayout.setVisibility(View.GONE);
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.executeLayout.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.GONE);
        }
        if(product instanceof App){
        	/*
            Initialize app product
             */
            final App app = (App) product;
            if(app.getPackageId() != null){
                // Same key form that startDownload uses in urlViewMap, so a row whose download is
                // running can be matched by its URL.
                downloadApkPath = DownloadUtils.getDownloadApkPath(app.getPackageId(),app.getVersionCode());
                String iconPath = DownloadUtils.getDownloadSmallIconPath(app.getPackageId());
                viewHolder.imageView.setImageUrl(iconPath, ImageCacheManager.getInstance().getImageLoader());

                /*
                Handle application Download or Execution or Updateableness
                 */
                if (app.isInstalled()) {/*App is already installed */
                    // Installed app with a newer version: the action shows update and starts the
                    // same download path as a fresh install.
                    if (app.hasUpdate()) {/*App has new version for updating*/
                        viewHolder.iconView.setImageDrawable(new IconDrawable(context, MaterialIcons.md_cached)
                                .colorRes(R.color.more).actionBarSize());
                        viewHolder.actionText.setText(R.string.tab_update);
                        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload(position,holder);
                            }

                        });
                    } else {
                        // getPackageInfo throws NameNotFoundException when the package is not on
                        // the device; the catch then offers download even though the installed
                        // flag was true.
                        PackageManager pm = context.getPackageManager();
                        try {//check that the package is installed
                            pm.getPackageInfo(app.getPackageId(), PackageManager.GET_ACTIVITIES);
                            Intent launchIntent = pm.getLaunchIntentForPackage(app.getPackageId());
                            // Packages without a launchable activity get no action button, since
                            // there is nothing to open.
                            if (launchIntent == null) {/*No launchable activity in app package*/
                                viewHolder.containerLayout.setVisibility(View.GONE);
                            } else {/*App is installed*/
                                viewHolder.containerLayout.setVisibility(View.VISIBLE);
                                viewHolder.iconView.setImageResource(R.drawable.open);
                                viewHolder.actionText.setText(R.string.exe);
                                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The launch intent is queried again at click time; if the
                                        // package has gone since binding, the click does nothing.
                                        Intent launchIntent = context.getPackageManager()
                                                .getLaunchIntentForPackage(((App) product).getPackageId());
                                        if (launchIntent != null) {
                                            context.startActivity(launchIntent);
                                        }
                                    }
                                });
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            viewHolder.iconView.setImageDrawable(new IconDrawable(context, MaterialIcons.md_file_download)
                                    .colorRes(R.color.more).actionBarSize());
                            viewHolder.actionText.setText(R.string.downloadbutton);
                            viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownload(position,holder);
                                }

                            });
                        }

                    }
                } else { /*App is not installed*/
                    viewHolder.iconView.setImageDrawable(new IconDrawable(context, MaterialIcons.md_file_download)
                            .colorRes(R.color.more).actionBarSize());
                    viewHolder.actionText.setText(R.string.downloadbutton);
                    viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload(position,holder);
                        }
                    });
                }

                /*
                App title
                 */
                viewHolder.titleView.setText(app.titleTranslate());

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
            }else{
            	/*
            	Book Download
            	*/
            	downloadApkPath = DownloadUtils.getPdfPath("books", "" + app.getId());
            }
        }else if(product instanceof Audio){
        	/*
            Initialize audio product
             */
            final Audio audio = (Audio) product;
            // Audio rows build their path and icon from the audio id rather than a package id.
            downloadApkPath = DownloadUtils.getAudiPath("audio", "" + audio.getId());
            String iconPath = DownloadUtils.getDownloadSmallIconPathAudio(audio.getId());
            viewHolder.titleView.setText(audio.titleTranslate());
            viewHolder.imageView.setImageUrl(iconPath, ImageCacheManager.getInstance().getImageLoader());

            // Both branches open the audio detail screen on click; only the icon and label differ
            // between downloaded and not downloaded.
            if(audio.isInstalled()){
            	/*
                Audio is already downloaded
                 */
                viewHolder.containerLayout.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageResource(R.drawable.open);
                viewHolder.actionText.setText(R.string.exe);
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", audio.getId());
                        ((MainActivity) context).navigate(R.layout.fragment_audio_detail, bundle, audio.getId());
                    }
                });
            }else{
            	/*
                Audio is not downloaded
                 */
                viewHolder.iconView.setImageDrawable(new IconDrawable(context, MaterialIcons.md_file_download)
                        .colorRes(R.color.more).actionBarSize());
                viewHolder.actionText.setText(R.string.downloadbutton);
                viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", audio.getId());
                        ((MainActivity) context).navigate(R.layout.fragment_audio_detail, bundle, audio.getId());
                    }
                });
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", audio.getId());
                    ((MainActivity) context).navigate(R.layout.fragment_audio_detail, bundle, audio.getId());
                }
            });
        }
        return convertView;
    }

    /**
     * Start downloading apk file
     *
     * @param position position of the item in the list
     * @param viewHolder views of the item's row
     */
    private void startDownload(int position,AppViewHolder viewHolder) {
        // With no network only a toast is shown; the row stays in its action state and no download
        // is registered.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Utility.showToast(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT);
        }else{
            // The row switches to loading before any branch runs; the paid-app and audio branches
            // switch it back after navigating away.
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
            viewHolder.executeLayout.setVisibility(View.GONE);
            Object product = getItem(position);
            if (product instanceof App) {
                App app = (App) product;
                if (app != null) {
                	/*
                	Show app details view for nonefree apps
                	 */
                   if(app.getType()!=null && app.getType().equalsIgnoreCase("nonefree")){
                	    Bundle bundle = new Bundle();
    	                bundle.putString("packageId", app.getPackageId());
    	                ((MainActivity) context).navigate(R.layout.fragment_app_detail, bundle, app.getPackageId());
    	                viewHolder.loadingLayout.setVisibility(View.GONE);
    	                viewHolder.executeLayout.setVisibility(View.VISIBLE);
                   }else{
                	   /*
                	  Start download free apk file
                	    */
                       String name = app != null ? app.titleTranslate() : "";
                       // The category string passed to DownloadUtils comes from isFree, not from
                       // the type checked above.
                       String category = app.isFree() ? "free" : "nonefree";
                       String downloadUrl = DownloadUtils.getDownloadApkPath(app.getPackageId(),app.getVersionCode());
                       // Registered under the same URL form getView checks, so the row keeps
                       // showing loading until removeUrl is called for this URL.
                       urlViewMap.put(downloadUrl, viewHolder);

                       if (app.getPackageId() != null){
                           // Records the app on a background thread; the download below starts
                           // without waiting for that task to finish.
                           new InstallAppTask(app).execute();
                       }

                       Log.d("DownloadService Test> AppListAdapter","startDownload");

                       DownloadUtils.startDownload(context, downloadUrl, name, category, "type-app", app.getPackageId());
                       // Clears any earlier entries for this package from
                       // DownloadingAppsFragment's completed and downloading lists so the new
                       // download is tracked from the start.
                       DownloadingAppsFragment.removeFromCompletedDownloadList(app.getPackageId());
                       DownloadingAppsFragment.removeFromDownLoadingList(app.getPackageId());

                   }
                }
            } else if (product instanceof Audio) {
                Audio audio = (Audio) product;
                Bundle bundle = new Bundle();
                bundle.putString("id", audio.getId());
                ((MainActivity) context).navigate(R.layout.fragment_audio_detail, bundle, audio.getId());
                viewHolder.loadingLayout.setVisibility(View.GONE);
                viewHolder.executeLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Mark installing app in preference
     *
     */
    class InstallAppTask extends AsyncTask<Void, Void,Object>
    {

        /**
         * App whose package id is recorded by this task.
         */
        App app;
        public InstallAppTask(App app)
        {
            this.app = app;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // Adds the app to Utility's updating and installing lists and saves it among installed
            // apps; the task has no result and no post-execute step.
            Utility.addUpdatingApp(app);
            Utility.addInstallingApp(app);
            saveInstalledApp(app);
            return null;
        }
    }

    /**
     * Reads the stored installed-app record, creates an empty one when none exists, puts the app
     * under its package id so a repeat replaces the earlier entry, and writes the record back.
     */
    private void saveInstalledApp(App app) {
        UninstallAndInstallAppsDto dto = ConfigUtils.getInstalledApps(context);
        if (dto == null) {
            dto = new UninstallAndInstallAppsDto();
        }
        dto.list.put(app.getPackageId(), app);
        ConfigUtils.setInstalledApps(context, dto);
    }

    /**
     * Holds a row's child views; getView stores it as the row's tag, and urlViewMap keeps it to
     * toggle the loading and action layouts.
     */
    class AppViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout loadingLayout;
        public LinearLayout executeLayout;
        public TextView actionText;
        public NetworkImageView imageView;
        public RelativeLayout containerLayout;
    }
}
