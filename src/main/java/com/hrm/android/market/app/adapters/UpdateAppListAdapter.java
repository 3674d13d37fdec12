/*
 * Shows the apps that have pending updates and lets the user start, resume or ignore each update.
 * Each row reflects the app's download state: downloaded shows an install action, paused shows an
 * update action, and anything else shows a loading indicator. Tapping the action either starts a
 * download or, for paid apps, opens the detail screen. The overflow menu runs `SaveToPreference`
 * in the background, which moves the app from the stored update list to the ignored list and then
 * fires `OnChangeList`. Other components change row state by package id through `pause`,
 * `pauseAll`, `updateItem` and `remove`, each of which mutates `apps` and refreshes the list.
 */
package com.hrm.android.market.app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.view.UpdateListAppsFragment;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.TextUtils;
import com.hrm.android.market.core.download_manager.view.DownloadingAppsFragment;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateAppListAdapter extends ArrayAdapter<App> {
    /**
     * Static, so a value set through `setUpdateAll` affects every instance of this adapter, not
     * just one.
     */
    private static boolean updateAll = false;
    private final LayoutInflater inflater;
    private Context context;
    private List<App> apps;
    private SaveToPreference saveTask;
    private OnChangeList changeListener;
    private CopyOnWriteArrayList<App> ignoredApps;

    public UpdateAppListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        apps = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Adopts the caller's list as `apps` instead of adding its items to the superclass store.
     * Later mutations here therefore act on that same list object, while `getCount` and `getItem`
     * read only from it.
     */
    public UpdateAppListAdapter(UpdateListAppsFragment updateListApps, int updateListItem, List<App> result) {
        super(updateListApps.getActivity(), updateListItem);
        this.context = updateListApps.getActivity();
        this.apps = result;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<App> getApps() {
        return apps;
    }

    /**
     * Swaps the backing list and redraws. The superclass store is not touched.
     */
    public void setList(List<App> result) {
        apps = result;
        notifyDataSetChanged();
    }

    public void removeAllApps() {
        apps.clear();
    }

    public void addAllApps(List<App> results) {
        if (results != null) {
            for (App result : results) {
                this.add(result);
            }
        }
    }

    @Override
    public void add(App object) {
        // Appends to both the superclass store and `apps`, so that `remove(App)` and `apps.remove`
        // both find the item later.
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
        final App app = this.getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.update_list_item, parent, false);
            holder = new ViewHolder();
            holder.linearupdate = (LinearLayout) convertView.findViewById(R.id.linearupdate);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewUpdateVersion = (TextView) convertView.findViewById(R.id.newVersion);
            holder.textViewExecute = (TextView) convertView.findViewById(R.id.execute);
            holder.iconOpen = (ImageView) convertView.findViewById(R.id.iconOpen);
            holder.rel = (RelativeLayout) convertView.findViewById(R.id.leftRel);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_loading);
            holder.RelativeLayoutExe = (RelativeLayout) convertView.findViewById(R.id.linear_layout_exe);
            holder.overFlow = (ImageView) convertView.findViewById(R.id.context_menu);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.imageViewImage = (ImageView) convertView.findViewById(R.id.imageViewImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // State mapping: `isDownloaded` shows the install text and icon and hides the loader.
        // Otherwise `isPaused` shows the update text with the cached icon. Otherwise the action
        // area is hidden and the loader is shown. For example, after `installApp` calls `pause(id,
        // false, false)`, both flags are false, so the row shows the loader.
        if (updateAll) {
            if (app.isDownloaded()) {
                holder.RelativeLayoutExe.setVisibility(View.VISIBLE);
                holder.textViewExecute.setText(context.getString(R.string.install));
                holder.iconOpen.setBackgroundResource(R.drawable.instal);
                holder.linearLayout.setVisibility(View.GONE);
            } else if (app.isPaused()) {
                holder.RelativeLayoutExe.setVisibility(View.VISIBLE);
                holder.textViewExecute.setText(context.getString(R.string.update));
                holder.iconOpen.setImageDrawable(new IconDrawable(context, MaterialIcons.md_cached)
                        .colorRes(R.color.more).actionBarSize());
                holder.linearLayout.setVisibility(View.GONE);
            } else {
                holder.RelativeLayoutExe.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (app.isDownloaded()) {
                holder.RelativeLayoutExe.setVisibility(View.VISIBLE);

                holder.textViewExecute.setText(context.getString(R.string.install));
                holder.iconOpen.setBackgroundResource(R.drawable.instal);
                holder.linearLayout.setVisibility(View.GONE);
            } else if (app.isPaused()) {
                holder.RelativeLayoutExe.setVisibility(View.VISIBLE);
                holder.iconOpen.setImageDrawable(new IconDrawable(context, MaterialIcons.md_cached)
                        .colorRes(R.color.more).actionBarSize());
                holder.textViewExecute.setText(context.getString(R.string.update));
                holder.linearLayout.setVisibility(View.GONE);
            } else {
                holder.RelativeLayoutExe.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.VISIBLE);
            }
        }

        holder.overFlow.setImageDrawable(new IconDrawable(context, MaterialIcons.md_more_vert)
                .colorRes(R.color.more).actionBarSize());
        holder.textViewTitle.setText(app.titleTranslate());
        // Kept on the holder so the row carries the APK path of its current app.
        holder.url = DownloadUtils.getDownloadApkPath(app.getPackageId(), app.getVersionCode());
        final String iconPath = DownloadUtils.getDownloadSmallIconPath(app.getPackageId());
        // Glide is given the application context, so image loads are not tied to the host's
        // lifecycle.
        if (context != null) {
            Glide.with(context.getApplicationContext())
                    .load(iconPath)
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageViewImage);
        }
        // With no network, only a toast is shown and the row stays as it was. Otherwise the row
        // switches to the loader at once, before `installApp` starts the work.
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Utility.showToast(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT);
                    } else {
                        holder.linearLayout.setVisibility(View.VISIBLE);
                        holder.RelativeLayoutExe.setVisibility(View.GONE);
                        installApp(position);
                    }
                }
        });

        // Trims build suffixes. For example, "2.1.0.arm" becomes "2.1.0", and "3.4(120)" becomes
        // "3.4". Note that `split` takes a regex, so the "(" is escaped. Null or empty versions
        // leave the text view untouched.
        String newVersion = app.getVersion();
        if (newVersion != null && newVersion.length() > 0) {
            if (newVersion.endsWith(".arm")) {
                newVersion = newVersion.split(".arm")[0];
            }
            newVersion = newVersion.split("\\(")[0];
            holder.textViewUpdateVersion.setText(newVersion);
        }

        // Any menu item starts an ignore task for this row's position. The task is kept in
        // `saveTask` so callers can reach it through `getSaveToPreference`.
        holder.overFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, holder.overFlow);
                popupMenu.getMenuInflater().inflate(R.menu.context_menu_update_deactive, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        saveTask = new SaveToPreference(position);
                        saveTask.execute();
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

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
     * Removes the app from the available update list and adds it to the ignored list.
     * Called from {@link SaveToPreference}.
     */
    private void ignoreUpdate(int position) {
        // Matches the first entry with the same package id, ignoring case, and removes it. The
        // trimmed list is then written to `LocalCache` and preferences. The app is always appended
        // to the ignored list, which is created if nothing is stored yet. This runs on a
        // background thread from `SaveToPreference`, and `position` is the row index captured when
        // the menu was opened.
        CopyOnWriteArrayList<App> list = Utility.getAvailableUpdateList();
        App app = this.getItem(position);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (app.getPackageId().equalsIgnoreCase(list.get(i).getPackageId())) {
                    list.remove(i);
                    break;
                }
            }
        }
        LocalCache.put("update-apps-list", list);
        Utility.saveUpdateListInPref(list);

        ignoredApps = Utility.getIgnoredAppList();
        if (ignoredApps == null) {
            ignoredApps = new CopyOnWriteArrayList<>();
        }
        ignoredApps.add(app);
        Utility.saveIgnoredAppList(ignoredApps);
    }

    /**
     * An app whose type is "nonefree" is not downloaded here. The detail screen is opened instead,
     * and if that navigation throws, the market is relaunched through a ManagerActivity cast.
     * Other apps are reset to not paused and not downloaded, so the row shows the loader. They are
     * then marked as updating and installing in the background, their download starts, and they
     * are removed from the downloading fragment's completed and in-progress lists.
     */
    private void installApp(int position) {
        Log.d("UpApListener> updateAppListAdapter", "install clicked");
        App app = this.getItem(position);
        if (app != null && app.getType() != null) {
            if (app.getType().equalsIgnoreCase("nonefree") && app.getPackageId() != null) {
                Bundle args = new Bundle();
                args.putString("packageId", app.getPackageId());
                try {
                    ((MainActivity) context).navigate(R.layout.fragment_app_detail, args, app.getPackageId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.relaunchMarket(((ManagerActivity) context));

                }
            } else {
                String title = app != null ? app.titleTranslate() : "";
                String isFree = app.isFree() ? "free" : "nonefree";
                String path = DownloadUtils.getDownloadApkPath(app.getPackageId(), app.getVersionCode());
                pause(app.getPackageId(), false, false);
                new MarkInstallingTask(app).execute();
                Log.d("DownloadService Test> updateAppListAdapter", "startDownload");
                DownloadUtils.startDownload(context, path, title, isFree, "type-app", app.getPackageId());
                DownloadingAppsFragment.removeFromCompletedDownloadList(app.getPackageId());
                DownloadingAppsFragment.removeFromDownLoadingList(app.getPackageId());
            }
        }
    }

    /**
     * Removes the first app whose package id matches, ignoring case, from both the superclass
     * store and `apps`, then refreshes. An unknown package id does nothing.
     */
    public void remove(String packageName) {
        Log.d("DownloadTest >>", "UpdateAppListAdapter remove packageId = " + packageName);
        App app = getAppByPackageId(packageName);
        if (app != null) {
            remove(app);
            apps.remove(app);
            Log.d("DownloadTest >>", "UpdateAppListAdapter found and removed = " + app.getTitle());
            this.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first match, ignoring case, or null. `packageName` must not be
     * null, because it is the receiver of `equalsIgnoreCase`.
     */
    public App getAppByPackageId(String packageName) {
        Iterator<App> iterator = apps.iterator();
        while (iterator.hasNext()) {
            App app = iterator.next();
            if (packageName.equalsIgnoreCase(app.getPackageId()))
                return app;
        }
        return null;
    }

    /**
     * Replaces the matching entry at the same index, so order is kept. For example, with [A, B, C]
     * and a new B', the list becomes [A, B', C]. Nothing happens if no entry has that package id.
     */
    public void updateItem(App app) {
        App temp = getAppByPackageId(app.getPackageId());
        if (temp != null) {
            int position = apps.indexOf(temp);
            apps.remove(temp);
            apps.add(position, app);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Sets both flags on the stored instance. `updateItem` then puts that same instance back at
     * its index. An empty package id or an unknown app is ignored.
     */
    public void pause(String packageId, boolean paused, boolean isDownloaded) {
        if (!TextUtils.isEmpty(packageId)) {
            App app = getAppByPackageId(packageId);
            if (app != null) {
                app.setPaused(paused);
                app.setIsDownloaded(isDownloaded);
                updateItem(app);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks every listed app paused, so each row renders with the update action after the refresh.
     */
    public void pauseAll() {
        for (App app : apps) {
            app.setPaused(true);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Collects the translated titles on the calling thread and hands them to a background task to
     * be recorded.
     */
    public void addTotalPausingAndStopingApps() {
        List<String> titles = new ArrayList<>();
        for (App app : apps) {
            titles.add(app.titleTranslate());
        }
        new MarkPausingTask(titles).execute();
    }

    public void setOnChangeList(OnChangeList listener) {
        changeListener = listener;
    }

    public SaveToPreference getSaveToPreference() {
        return saveTask;
    }

    public void setUpdateAll(boolean isUpdateAll) {
        updateAll = isUpdateAll;
    }

    /**
     * If any paid app is present, only that app's detail screen is opened and the bulk update is
     * skipped. Otherwise every update is started through `DownloadUtils`.
     */
    public void installAllUpdates() {
        boolean isNonFreeAvailable = navigateToNonFreeApp();
        if (!isNonFreeAvailable) {
            Log.d("DownloadService Test> updateAppListAdapter", "startAllDownload");
            DownloadUtils.startUpdateAll(context);
        }
    }

    /**
     * Returns true at the first "nonefree" app that has a package id, even when `context` is null
     * and no navigation happens. Returns false for a null or empty list, or when no such app is
     * found.
     */
    private boolean navigateToNonFreeApp() {
        if (apps != null && apps.size() > 0) {
            for (App app : apps) {
                if (app != null && app.getType() != null && app.getPackageId() != null) {
                    if (app.getType().equalsIgnoreCase("nonefree")) {
                        Bundle data = new Bundle();
                        data.putString("packageId", app.getPackageId());
                        if (context != null) {
                            ((MainActivity) context).navigate(R.layout.fragment_app_detail, data, app.getPackageId());
                        }
                        return true;
                    }
                }
            }
        } else return false;
        return false;
    }

    /**
     * Callback fired on the main thread after an ignore task finishes without being cancelled.
     */
    public interface OnChangeList {
        void onChange();
    }

    /**
     * Caches a row's child views. `url` holds the APK path set during the last bind.
     */
    public class ViewHolder {

        public TextView textViewTitle;
        public TextView textViewUpdateVersion;
        public RelativeLayout rel;
        public LinearLayout linearupdate;
        public LinearLayout linearLayout;
        public ImageView iconOpen;
        public ImageView overFlow;
        public TextView description;
        public TextView textViewExecute;
        public RelativeLayout RelativeLayoutExe;
        public ImageView imageViewImage;
        public String url;
    }

    /**
     * Checks for cancellation both before the work and before notifying, so a cancelled task
     * neither edits the stored lists nor fires `changeListener`.
     */
    public class SaveToPreference extends com.hrm.android.market.core.component.AsyncTask<Void, Void, Void> {
        int position;

        public SaveToPreference(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!this.isCancelled()) {
                ignoreUpdate(position);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!this.isCancelled() && changeListener != null) {
                changeListener.onChange();
            }
        }
    }

    /**
     * Static, so the task holds only the app and no reference to the adapter. It records the app
     * as both updating and installing off the main thread.
     */
    static class MarkInstallingTask extends AsyncTask<Void, Void, Object> {
        App app;

        @Override
        protected Object doInBackground(Void... voids) {
            return markUpdatingAndInstalling(voids);
        }

        public MarkInstallingTask(App app) {
            this.app = app;
        }

        protected Object markUpdatingAndInstalling(Void... voids) {
            Utility.addUpdatingApp(app);
            Utility.addInstallingApp(app);
            return null;
        }

    }

    /**
     * Records the given titles through `Utility` on a background thread. Like
     * `MarkInstallingTask`, it returns no result.
     */
    static class MarkPausingTask extends AsyncTask<Void, Void, Object> {

        List<String> titles;

        public MarkPausingTask(List<String> titles) {
            this.titles = titles;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return markPausingAndStopping(voids);
        }

        protected Object markPausingAndStopping(Void... voids) {
            Utility.addTotalPausingAndStopingApps(titles);
            return null;
        }
    }

}
