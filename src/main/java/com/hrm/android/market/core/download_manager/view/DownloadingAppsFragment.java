/*
 * Two static lists feed one adapter, with the downloading rows first and the completed rows after
 * them, so a position below downloadingList.size() is always an unfinished download. loadDownloads
 * replaces both lists from DownloadUtils on resume and on selection. Between reloads, updateItem
 * and updatePauseItem (on the instance) and the static add and remove members patch them in place,
 * and the static members redraw through shownInstance. refresh is the one redraw path. It does
 * nothing until onCreateView has built the views. Rows are matched by URL for progress and pause
 * updates, and by id (case-insensitive) for removal.
 */
package com.hrm.android.market.core.download_manager.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hrm.android.market.R;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.main.view.MainActivity;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The downloads tab of MyAppsFragment. It lists the unfinished downloads (running, queued and
 * paused, from DownloadUtils' records) and then the finished ones (the download history), and
 * MyAppsFragment's receiver keeps it current through the members below. The two lists are static,
 * so the adapters that start a download can drop a package's old rows before this tab exists.
 */
public class DownloadingAppsFragment extends Fragment implements Selectable {

    /**
     * CopyOnWriteArrayList lets the for-each loops below remove while they iterate without a
     * ConcurrentModificationException. Each loop walks a snapshot taken when it began.
     */
    private static final CopyOnWriteArrayList<Download> downloadingList = new CopyOnWriteArrayList<Download>();
    private static final CopyOnWriteArrayList<Download> completedList = new CopyOnWriteArrayList<Download>();
    /**
     * The instance whose list is on screen, refreshed by the static members; null when none is.
     */
    private static DownloadingAppsFragment shownInstance;

    private View rootView;
    private Button stop;
    private Button clearHistory;
    private TextView emptyView;
    private DownloadingAdapter downLoadingAdapter;
    /**
     * Held from onAttach to onDetach. After detach it is null, so the row click's instanceof test
     * fails and the click does nothing.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; any other context throws ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloading_apps, container, false);
        stop = (Button) rootView.findViewById(R.id.button_downloading_apps_stop);
        clearHistory = (Button) rootView.findViewById(R.id.button_downloading_apps_clear_history);
        emptyView = (TextView) rootView.findViewById(R.id.textView_downloading_apps_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.listView_downloading_apps);
        downLoadingAdapter = new DownloadingAdapter();
        listView.setAdapter(downLoadingAdapter);

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses every download; the service's stop broadcast then swaps the buttons.
                DownloadUtils.cancelAllDownload(v.getContext());
            }
        });
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadUtils.clearRecentDownloads(v.getContext());
                // The static list is emptied too, since otherwise the history rows would stay on
                // screen until the next reload.
                completedList.clear();
                refresh();
                Utility.toast(v.getContext(), R.string.history_cleared);
            }
        });
        // Registered only after the views exist, so the static members redraw the newest created
        // view.
        shownInstance = this;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared only if no newer instance has registered since, so destroying an old view does
        // not cut off the new one.
        if (shownInstance == this) {
            shownInstance = null;
        }
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the tab was not shown.
        loadDownloads();
    }

    @Override
    public void onSelect(Bundle result) {
        // Selection can arrive before the fragment is attached; isAdded skips the reload then.
        if (isAdded()) {
            loadDownloads();
        }
    }

    /**
     * Reloads both lists from the stored records.
     */
    private void loadDownloads() {
        // Replaces in-memory changes, such as flags set by pause(), with what DownloadUtils holds.
        downloadingList.clear();
        downloadingList.addAll(DownloadUtils.getDownloads());
        completedList.clear();
        completedList.addAll(DownloadUtils.getRecentDownloads());
        refresh();
    }

    private void refresh() {
        // The button and text fields are null until onCreateView runs.
        if (rootView == null) {
            return;
        }
        // Exactly one of the two buttons is shown: Stop while the service is downloading, Clear
        // history otherwise.
        boolean downloading = DownloadService.isDownloading();
        stop.setVisibility(downloading ? View.VISIBLE : View.GONE);
        clearHistory.setVisibility(downloading ? View.GONE : View.VISIBLE);
        // The empty text shows only when both lists are empty.
        emptyView.setVisibility(downloadingList.isEmpty() && completedList.isEmpty() ? View.VISIBLE : View.GONE);
        downLoadingAdapter.notifyDataSetChanged();
    }

    private static void refreshShown() {
        if (shownInstance != null) {
            shownInstance.refresh();
        }
    }

    public View getStop() {
        return stop;
    }

    public View getClearHistory() {
        return clearHistory;
    }

    public DownloadingAdapter getDownLoadingAdapter() {
        return downLoadingAdapter;
    }

    /**
     * Shows the progress of the download with this url (type 0) or its unpacking (type 17). The
     * given record is used when it belongs to this url, otherwise the stored one.
     */
    public void updateItem(String url, Download download, int type) {
        // The passed record is used only when its URL matches. Otherwise it is looked up, and a
        // URL with no stored record is ignored.
        Download record = download != null && download.getURL().equals(url) ? download : DownloadUtils.getDownload(url);
        if (record == null) {
            return;
        }
        // While unpacking, the bar is held at 100 whatever percent the record carries.
        if (type == 17) {
            record.setDownloadedPercent(100);
        }
        // A URL already listed is replaced in place so its row keeps its position. A new URL is
        // appended after the other unfinished rows.
        int index = indexOf(downloadingList, url);
        if (index < 0) {
            downloadingList.add(record);
        } else {
            downloadingList.set(index, record);
        }
        refresh();
    }

    /**
     * After a pause or a delete of the download with this url: a paused download stays as paused,
     * a deleted one (whose record is gone) leaves the list.
     */
    public void updatePauseItem(String url, Download download) {
        // The download argument is not read. Whether a stored record exists decides between the
        // paused case and the deleted case.
        Download record = DownloadUtils.getDownload(url);
        int index = indexOf(downloadingList, url);
        if (record == null) {
            if (index >= 0) {
                downloadingList.remove(index);
            }
        } else {
            // The flags are set on the record before it is listed, so its row shows Paused with a
            // Resume button.
            record.setPaused(true);
            record.setDownloading(false);
            if (index < 0) {
                downloadingList.add(record);
            } else {
                downloadingList.set(index, record);
            }
        }
        refresh();
    }

    /**
     * Any row with the same URL is removed first, so a repeat download shows once. The download
     * stays in downloadingList until removeFromDownloadingList drops it.
     */
    public static void addToCompletedList(Download download) {
        int index = indexOf(completedList, download.getURL());
        if (index >= 0) {
            completedList.remove(index);
        }
        // These flags on the passed object are what bind reads for a completed row.
        download.setDownloaded(true);
        download.setDownloading(false);
        download.setPaused(false);
        download.setDownloadedPercent(100);
        // Inserting at index 0 keeps the newest finished download at the top of the history.
        completedList.add(0, download);
        refreshShown();
    }

    public static void removeFromDownloadingList(Download download) {
        int index = indexOf(downloadingList, download.getURL());
        if (index >= 0) {
            downloadingList.remove(index);
        }
        refreshShown();
    }

    /**
     * Drops this package's (or book's) rows from the history before it is downloaded again.
     */
    public static void removeFromCompletedDownloadList(String packageId) {
        // Each match is removed by remove(Object), which takes the first equal element. Rows with
        // a null id never match.
        for (Download download : completedList) {
            if (download.getId() != null && download.getId().equalsIgnoreCase(packageId)) {
                completedList.remove(download);
            }
        }
        // The stored history is trimmed too, so the next loadDownloads does not bring the rows
        // back.
        DownloadUtils.removeRecentDownloads(packageId);
        refreshShown();
    }

    /**
     * Drops this package's (or book's) old unfinished downloads before it is downloaded again; the
     * new download's record is written when the service takes it.
     */
    public static void removeFromDownLoadingList(String packageId) {
        for (Download download : downloadingList) {
            if (download.getId() != null && download.getId().equalsIgnoreCase(packageId)) {
                downloadingList.remove(download);
            }
        }
        // The stored records go as well, otherwise onResume's reload would list the old download
        // again.
        for (Download download : DownloadUtils.getDownloads()) {
            if (download.getId() != null && download.getId().equalsIgnoreCase(packageId)) {
                DownloadUtils.removeDownload(download.getURL(), null);
            }
        }
        refreshShown();
    }

    /**
     * A linear search by URL that returns the first match. It is -1 for a null url or when nothing
     * matches.
     */
    private static int indexOf(CopyOnWriteArrayList<Download> list, String url) {
        if (url == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (url.equals(list.get(i).getURL())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The unfinished downloads first, then the finished ones.
     */
    public class DownloadingAdapter extends BaseAdapter {

        /**
         * Shows the downloads of this package or book id as paused, and those the service has
         * paused with it (a stop pauses the queued ones too).
         */
        public void pause(String id) {
            // && binds tighter than ||, so a row is paused when its id matches, or when its stored
            // record is paused whatever its id.
            for (Download download : downloadingList) {
                Download record = DownloadUtils.getDownload(download.getURL());
                if (download.getId() != null && download.getId().equalsIgnoreCase(id)
                        || record != null && record.isPaused()) {
                    download.setPaused(true);
                    download.setDownloading(false);
                }
            }
            refresh();
        }

        @Override
        public int getCount() {
            return downloadingList.size() + completedList.size();
        }

        @Override
        public Download getItem(int position) {
            int downloading = downloadingList.size();
            // With 2 downloading and 3 completed rows, position 3 is completedList.get(1).
            return position < downloading ? downloadingList.get(position) : completedList.get(position - downloading);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids move whenever the lists change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is made once for each inflated row and read back from the tag when the row
            // is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_downloading_app, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Completed is decided by position in the same way as in getItem.
            bind(holder, getItem(position), position >= downloadingList.size());
            return convertView;
        }

        /**
         * Rows are recycled, so every branch sets visibility, text and listeners again and never
         * relies on what a previous row left behind.
         */
        private void bind(ViewHolder holder, final Download download, boolean completed) {
            final Context context = holder.title.getContext();
            // Book rows take their icon from the audio path and open the audio detail page.
            final boolean book = Download.TYPE_BOOK.equalsIgnoreCase(download.getType());
            holder.title.setText(download.getTitle());
            Glide.with(context.getApplicationContext())
                    .load(book ? DownloadUtils.getDownloadSmallIconPathAudio(download.getId())
                            : DownloadUtils.getDownloadSmallIconPath(download.getId()))
                    .into(holder.icon);

            if (completed) {
                holder.status.setText(R.string.downloading_apps_completed);
                holder.progress.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                // A finished app whose APK is still there can be installed from here.
                File apk = new File(StorageUtils.FILE_ROOT + "/" + download.getId() + "/"
                        + NetworkUtils.getFileNameFromUrl(download.getURL()));
                if (Download.TYPE_APP.equalsIgnoreCase(download.getType()) && apk.exists()) {
                    holder.action.setVisibility(View.VISIBLE);
                    holder.action.setText(R.string.downloading_apps_install);
                    holder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For an app type installAPK takes the package from the URL, not from
                            // download.getId().
                            StorageUtils.installAPK(context, download.getURL(), download.getType());
                        }
                    });
                } else {
                    holder.action.setVisibility(View.GONE);
                }
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress(download.getDownloadedPercent());
                holder.cancel.setVisibility(View.VISIBLE);
                holder.action.setVisibility(View.VISIBLE);
                if (download.isPaused()) {
                    holder.status.setText(R.string.downloading_apps_paused);
                } else if (download.isQueued()) {
                    holder.status.setText(R.string.downloading_apps_queued);
                } else {
                    holder.status.setText(download.getDownloadedPercent() + " %");
                }
                // The label follows the paused flag: Resume while paused, Pause otherwise.
                holder.action.setText(download.isPaused() ? R.string.downloading_apps_resume : R.string.downloading_apps_pause);
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flags change on this row's object before the service call, so the
                        // refresh just below already shows the new state.
                        if (download.isPaused()) {
                            download.setPaused(false);
                            DownloadUtils.startDownload(context, download.getURL(), download.getTitle(), "",
                                    download.getType(), download.getId());
                        } else {
                            download.setPaused(true);
                            download.setDownloading(false);
                            DownloadUtils.pauseDownload(context, download.getURL(), download.getTitle(),
                                    download.getType(), download.getId());
                        }
                        refresh();
                    }
                });
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored record is removed before the service is told to cancel. The
                        // row is then dropped by identity with remove(Object).
                        DownloadUtils.removeDownload(download.getURL(), context);
                        DownloadUtils.cancelDownload(context, download.getURL(), download.getTitle(), download.getId());
                        downloadingList.remove(download);
                        refresh();
                    }
                });
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A detached fragment, a host that is not MainActivity, or a row with no id
                    // gives no navigation.
                    if (!(activity instanceof MainActivity) || download.getId() == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    if (book) {
                        bundle.putString("id", download.getId());
                        ((MainActivity) activity).navigate(R.layout.fragment_audio_detail, bundle, download.getId());
                    } else if (Download.TYPE_APP.equalsIgnoreCase(download.getType())) {
                        bundle.putString("packageId", download.getId());
                        ((MainActivity) activity).navigate(R.layout.fragment_app_detail, bundle, download.getId());
                    } else {
                        Log.d("DownloadingAppsFragment", "no detail page for type " + download.getType());
                    }
                }
            });
        }
    }

    /**
     * Caches the row's views so findViewById runs once for each inflated row and not on every
     * bind.
     */
    static class ViewHolder {
        final View itemView;
        final ImageView icon;
        final TextView title;
        final TextView status;
        final ProgressBar progress;
        final Button action;
        final Button cancel;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.imageView_downloading_app_icon);
            title = (TextView) itemView.findViewById(R.id.textView_downloading_app_title);
            status = (TextView) itemView.findViewById(R.id.textView_downloading_app_status);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar_downloading_app);
            action = (Button) itemView.findViewById(R.id.button_downloading_app_action);
            cancel = (Button) itemView.findViewById(R.id.button_downloading_app_cancel);
        }
    }
}
