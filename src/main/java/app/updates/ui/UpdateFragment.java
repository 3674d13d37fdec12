/*
 * Shows installed apps that have a server-side update and runs their downloads, one at a time or
 * as a queue. On each resume it empties the lists, collects the installed apps, posts them to the
 * server and turns each returned entry into an Updatable in the static updatables list, which the
 * adapter shows directly. The DownloadListener copies Pump's progress and status into the matching
 * Updatable and refreshes the list, calling downloadNext when a download succeeds or fails. The
 * downloading flag follows the service's LiveData, is saved to the app manager in onPause and is
 * read back in onResume. Row buttons act on one item; the header action starts a queued run or
 * offers to stop everything.
 */
package app.updates.ui;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MessageDialog;
import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;
import app.util.FileOpener;

import com.hrm.android.market.R;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Home.CheckSDK;
import com.hrm.android.market.Model.Updatable;
import com.hrm.android.market.Model.Updates;
import com.hrm.android.market.Model.UserPanel.GetUpdatesList;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.Utils.downloaderService;
import com.huxq17.download.Pump;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.hrm.android.market.Network.ConstHelper.URL_FILE_HOST;
import static com.huxq17.download.core.DownloadInfo.Status.FINISHED;
import static com.huxq17.download.core.DownloadInfo.Status.PAUSED;
import static com.huxq17.download.core.DownloadInfo.Status.RUNNING;
import static com.huxq17.download.core.DownloadInfo.Status.STOPPED;
import static com.huxq17.download.core.DownloadInfo.Status.WAIT;

/**
 * Registered as a network listener in onStart and removed in onStop; only a lost connection gets a
 * reaction.
 */
public class UpdateFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    /**
     * Kept across onCreateView calls so the layout and its views are inflated once and then
     * reused.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private UpdatesAdapter adapter;
    private AppCompatTextView titleView, emptyView;
    private AppCompatImageView actionImage;

    /**
     * Taken from MainActivity; several methods read it again when it is null.
     */
    private downloaderService downloadService;

    /**
     * Raw server entries from the last successful fetch; createUpdatable reads them by index, so
     * their order sets the order of updatables.
     */
    private List<Updates.Datum> updates = new ArrayList<>();

    /**
     * Static, so it outlives the fragment instance. The adapter holds this same list object, which
     * is why refreshList and markAllStopped refill it in place rather than assign a new list.
     */
    private static List<Updatable> updatables = new ArrayList<>();

    /**
     * Installed-app data sent as the body of the updates request.
     */
    private ArrayList<GetUpdatesList.Datum> updatesData;

    private ProgressBar progressBar;

    /**
     * Index in updatables of the item the queued run is on; only startDownload advances it, and
     * downloadNext resets it to 0 once it passes the end.
     */
    private int currentIndex = 0;
    /**
     * True while a queued run is active; set from the service's LiveData and from the app manager,
     * and cleared by stopAll, downloadPackage and downloadNext at the end of the list.
     */
    private boolean downloading = false;
    /**
     * Last snapshot from Pump.getAllDownloadList(), overwritten by every method that looks up
     * download info.
     */
    private static List<? extends DownloadInfo> downloads;


    /**
     * Enabled in onStart and disabled in onStop, so callbacks reach the list only while the
     * fragment is started.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(int progress) {
            // Items are matched by app name against the DownloadInfo name, the same key
            // applyDownloadInfo uses; break stops at the first item with that name.
            for (int i = 0; i < updatables.size(); i++) {
                if (updatables.get(i).getApp_name().equals(getDownloadInfo().getName())) {
                    updatables.get(i).setDownloadInfo(getDownloadInfo());
                    updatables.get(i).setStatus(getStatus());
                    break;
                }
            }
            // Before the first successful fetch there is no adapter, so only the Updatable is
            // updated.
            if (adapter != null) {
                Log.d("UpdateFragment", "onProgress: " + progress);
                refreshList();
            }
        }

        @Override
        public void onSuccess() {
            // downloadNext does not move currentIndex; it re-attaches Pump's info for the current
            // item and refreshes.
            downloadNext();
        }

        @Override
        public void onFailed() {
            // A failure is handled like a success: the list is refreshed for the current item and
            // the URL is logged.
            downloadNext();
            Log.d("UpdateFragment", "onFailed: " + getDownloadInfo().getUrl());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity has to be MainActivity; any other host makes this cast throw
        // ClassCastException.
        downloadService = ((MainActivity) getActivity()).downloadService;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.update_layout, container, false);

            initViews();

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching the reused root from its old container lets the next onCreateView return it
        // into a new one, since a view that still has a parent cannot be added again.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        if (!isConnected)
            NetworkLoadingDialog.showDefault(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the flag lets the next onResume, of this or a new instance, continue a queued
        // run.
        AvvalMarket.appManager.setDownloadingUpdates(downloading);
        AvvalMarket.appManager.setUpdatesPageOpen(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadService == null) {
            downloadService = ((MainActivity) getActivity()).downloadService;
        }
        downloading = AvvalMarket.appManager.isDownloadingUpdates();
        AvvalMarket.appManager.setUpdatesPageOpen(true);
        // The icon follows the service's own downloading field here, not the restored local flag.
        if (downloadService.downloading) {
            actionImage.setImageResource(R.drawable.ic_stop);
        } else {
            actionImage.setImageResource(R.drawable.ic_download);
        }
        // Both lists are emptied so the fetch below rebuilds them from scratch instead of
        // appending duplicates.
        if (updates != null && updates.size() > 0) {
            updates.clear();
        }
        if (updatables != null && updatables.size() > 0) {
            updatables.clear();
            // The adapter still points to the static list, so it is told the list is now empty.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (downloads != null && downloads.size() > 0) {
            downloads.clear();
        }
        // The installed-app list is gathered before fetchUpdates, which sends it to the server.
        updatesData = AppHelper.getInstalledApps(AvvalMarket.getAppContext(), "UpdatesFragment");
        new AppHelper.UpdatesLoadTask().execute();
        fetchUpdates();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enabled on every start so progress resumes updating after the fragment comes back to
        // the foreground.
        downloadListener.enable();
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        downloadListener.disable();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    /**
     * Does nothing without a connection, and the progress bar then stays hidden. A successful
     * response with entries builds one Updatable per entry and a new adapter; an empty or null
     * data list shows the empty view; an unsuccessful response only hides the progress bar.
     */
    private void fetchUpdates() {
        if (CheckConnection.checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            ApiHelper.getUpdatesListCall(updatesData).enqueue(new Callback<Updates>() {
                @Override
                public void onResponse(Call<Updates> call, Response<Updates> response) {
                    AppHelper.hideLoading(progressBar, null);
                    if (response.isSuccessful()) {
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            if (response.body().getData() != null) {
                                updates = response.body().getData();
                            }
                            if (updates.size() > 0) {
                                for (int i = 0; i < updates.size(); i++) {
                                    // updatables was cleared in onResume, so three entries give
                                    // three Updatables at indexes 0 to 2, matching the indexes in
                                    // updates.
                                    createUpdatable(i);
                                }
                                // A new adapter is built on every fetch, wrapping the static list
                                // itself rather than a copy.
                                adapter = new UpdatesAdapter(updatables);
                                recyclerView.setAdapter(adapter);
                                // When a queued run was restored in onResume, the current item's
                                // download info is attached straight away.
                                if (downloading) {
                                    downloadNext();
                                }
                            }

                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Updates> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, null);
                }
            });
        }
    }

    private void initViews() {
        titleView = rootView.findViewById(R.id.text_view_title);
        emptyView = rootView.findViewById(R.id.text_view_empty);
        actionImage = rootView.findViewById(R.id.action_image_view);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBar = rootView.findViewById(R.id.progress_bar_waiting);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The title is read through the app's current activity resources, the empty text through
        // this fragment's.
        titleView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.title_updates));
        emptyView.setText(getResources().getString(R.string.updates_empty_text));

        actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a run is active, the button only asks whether to stop; otherwise it starts
                // a run.
                if (downloading) {
                    showStopDialog();
                } else {
                    if (updatables != null && updatables.size() > 0) {

                        // start with the first unfinished item and queue the unfinished ones after it
                        currentIndex = 0;
                        // The condition reads currentIndex, not i. With statuses FINISHED,
                        // FINISHED, STOPPED, STOPPED, currentIndex goes 0, 1, 2; item 2 is handed
                        // to the service and set RUNNING, and item 3 set WAIT. If every item is
                        // FINISHED, nothing starts and currentIndex ends equal to the list size.
                        for (int i = 0; i < updatables.size(); i++) {
                            if (updatables.get(currentIndex).getStatus() == DownloadInfo.Status.FINISHED) {
                                currentIndex++;
                            } else {
                                downloadService.startDownloads(updatables, currentIndex);
                                updatables.get(currentIndex).setStatus(RUNNING);

                                for (int j = currentIndex + 1; j < updatables.size(); j++) {
                                    if (updatables.get(j).getStatus() != FINISHED)
                                        updatables.get(j).setStatus(WAIT);
                                }
                                refreshList();
                                break;
                            }
                        }
                    }
                }
            }
        });


        try {
            // The activity is the lifecycle owner, so updates keep arriving while the activity
            // lives; a null value is treated like false and restores the download icon.
            downloadService.getDownloadingState().observe(getActivity(), it -> {
                if (it != null) {
                    if (it) {
                        downloading = true;
                        actionImage.setImageResource(R.drawable.ic_stop);
                    } else {
                        actionImage.setImageResource(R.drawable.ic_download);
                        downloading = false;
                    }
                } else {
                    actionImage.setImageResource(R.drawable.ic_download);
                    downloading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the list, then refills the same object in the same order before notifying; the
     * adapter has to exist already, since notifyDataSetChanged is called on it without a check.
     */
    private void refreshList() {
        List<Updatable> newList = new ArrayList<>(updatables);
        updatables.clear();
        updatables.addAll(newList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every item is set to STOPPED in place; the objects in the list are the same ones afterward.
     * The adapter is notified only when it already exists.
     */
    private void markAllStopped() {
        List<Updatable> newList = new ArrayList<>();
        newList.addAll(updatables);
        updatables.clear();
        for (Updatable item : newList) {
            item.setStatus(STOPPED);
        }
        updatables.addAll(newList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the list it is given and never copies it, so any change to updatables shows on the
     * next notify.
     */
    public class UpdatesAdapter extends RecyclerView.Adapter<UpdatesAdapter.UpdateViewHolder> {

        private List<Updatable> updates;

        public UpdatesAdapter(List<Updatable> updates) {
            this.updates = updates;
        }

        @Override
        public UpdatesAdapter.UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update, parent, false);
            return new UpdateViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(UpdatesAdapter.UpdateViewHolder holder, int position) {
            // The holder binds from the adapter's list, which is the same object as updatables.
            holder.bindData(holder, position, updates);
        }

        @Override
        public int getItemCount() {
            return updates.size();
        }

        public class UpdateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private AppCompatTextView titleView;
            private AppCompatImageView iconView;
            private Button actionButton;
            private ProgressBar progressBar;
            private String packageId;

            public UpdateViewHolder(View itemView, UpdatesAdapter adapter) {
                super(itemView);

                titleView = itemView.findViewById(R.id.text_view_title);
                iconView = itemView.findViewById(R.id.image_view_icon);
                actionButton = itemView.findViewById(R.id.button_action);
                progressBar = itemView.findViewById(R.id.progress_bar);
                actionButton.setOnClickListener(this);

                itemView.setOnClickListener(this);
            }

            /**
             * packageId is stored so a row click opens details for the bound app. The icon comes
             * from the installed package; if the package is not found, the error is logged and the
             * icon view keeps its current drawable.
             */
            public void bindData(UpdateViewHolder holder, int position, List<Updatable> updates) {

                titleView.setText(updates.get(position).getApp_name());
                packageId = updates.get(position).getPackage_id();

                try {
                    Drawable icon = AvvalMarket.getAppContext().getPackageManager().getApplicationIcon(packageId);
                    iconView.setImageDrawable(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Progress is set only after Pump's info has been attached; until then the bar
                // keeps its last value.
                if (updates.get(position).getDownloadInfo() != null) {
                    progressBar.setProgress(updates.get(position).getDownloadInfo().getProgress());
                }

                // An item with no status is shown as STOPPED.
                DownloadInfo.Status status = DownloadInfo.Status.STOPPED;
                if (updates.get(position).getStatus() != null) {
                    status = updates.get(position).getStatus();
                }
                // The bar is visible only while RUNNING (determinate) or PAUSING (indeterminate);
                // every other status hides it.
                switch (status) {
                    case STOPPED:
                    case PAUSED:
                        actionButton.setText(getResources().getString(R.string.text_download_paused));
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setIndeterminate(false);
                        break;
                    case WAIT:
                        actionButton.setText(getResources().getString(R.string.text_download_waiting));
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setIndeterminate(false);
                        break;
                    case RUNNING:
                        actionButton.setText(getResources().getString(R.string.text_download_running));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(false);
                        Log.d("updatinggg", "bindData: " + status);
                        break;
                    case PAUSING:
                        actionButton.setText(getResources().getString(R.string.text_download_pausing));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        break;
                    case FAILED:
                        actionButton.setText(getResources().getString(R.string.text_download_failed));
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setIndeterminate(false);
                        break;
                    case FINISHED:
                        actionButton.setText(getResources().getString(R.string.text_download_finished));
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setIndeterminate(false);
                        break;
                }
            }

            @Override
            public void onClick(View view) {
                if (view == actionButton) {
                    // The adapter position is tried first and the layout position second.
                    int position = -1;
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        position = getAdapterPosition();
                    } else if (getLayoutPosition() != RecyclerView.NO_POSITION) {
                        position = getLayoutPosition();
                    }
                    DownloadInfo.Status status = updates.get(position).getStatus();
                    // STOPPED requests a link and starts a fresh download, FAILED and PAUSED
                    // resume the existing Pump task, RUNNING pauses it and FINISHED opens the
                    // file. WAIT and PAUSING do nothing.
                    switch (status) {
                        case STOPPED:
                            downloadPackage(position);
                            break;
                        case FAILED:
                        case PAUSED:
                            Pump.resume(updates.get(position).getDownloadInfo().getId());
                            updateProgress(position, updates);
                            break;
                        case RUNNING:
                            Pump.pause(updates.get(position).getDownloadInfo().getId());
                            // During a queued run, pausing one item moves the run on to the next
                            // index; outside a run, the item's notification is cancelled and it is
                            // marked PAUSED.
                            if (downloading) {
                                startDownload(position, updates);
                            } else {
                                if (downloadService == null) {
                                    downloadService = ((MainActivity) getActivity()).downloadService;
                                }
                                downloadService.cancelNotification(updates.get(position).getDownloadInfo());
                                // updatables and the adapter's updates are the same list, so
                                // indexing either reaches the same item.
                                updatables.get(position).setStatus(PAUSED);
                                refreshList();
                            }
                            break;
                        case FINISHED:
                            // The downloaded file is opened from the path Pump recorded for this
                            // item.
                            FileOpener.FileOpenHandler fileOpenHandler = FileOpener.with(AvvalMarket.getAppContext());
                            fileOpenHandler.setFilePath(updates.get(position).getDownloadInfo().getFilePath());
                            fileOpenHandler.open();
                            break;
                    }
                } else if (view == itemView) {
                    // A row click opens details for the package bound last to this holder.
                    AppHelper.openAppDetails(packageId, "");
                }
            }

            /**
             * Clears downloading so this single download is not treated as part of a queued run.
             * The request carries the package id, the SDK level, the primary ABI
             * (SUPPORTED_ABIS[0] on Lollipop and later, CPU_ABI before) and the screen density in
             * dpi.
             */
            private void downloadPackage(int position) {
                downloading = false;
                CheckSDK.Request request = new CheckSDK.Request();
                request.setPackageId(updates.get(position).getPackage_id());
                request.setSDK(Build.VERSION.SDK_INT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.setArch(Build.SUPPORTED_ABIS[0]);
                } else {
                    request.setArch(Build.CPU_ABI);
                }
                request.setDpi(String.valueOf(getResources().getDisplayMetrics().densityDpi));
                ApiHelper.checkSDKCall(request).enqueue(new Callback<CheckSDK.Response>() {
                    @Override
                    public void onResponse(Call<CheckSDK.Response> call, Response<CheckSDK.Response> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The server link replaces the URL that createUpdatable built, and
                                // it is this new URL that syncDownloadInfo later matches on.
                                updates.get(position).setDownload_url(URL_FILE_HOST + response.body().getLink());
                                String storagePath = AppHelper.getStoragePath(AvvalMarket.getAppContext());
                                File destinationFile = new File(storagePath, updates.get(position).getApp_name());
                                // The app name is the file name, so a name that resolves outside
                                // the storage folder, for example one holding "../", is logged and
                                // not downloaded.
                                if (!isInsideFolder(new File(storagePath), destinationFile)) {
                                    Log.d("updateFragment", "onResponse: invalid file name " + updates.get(position).getApp_name());
                                    return;
                                }
                                // One Pump task with five threads, written to the checked absolute
                                // path.
                                Pump.newRequest(updates.get(position).getDownload_url(), destinationFile.getAbsolutePath())
                                        .threadNum(5)
                                        .submit();
                                // After submission Pump lists the task under this URL, so
                                // syncDownloadInfo can attach its info and status before the
                                // refresh. The service's running work is then cancelled, and a
                                // notification is started for this item.
                                syncDownloadInfo(position, updates);
                                refreshList();
                                downloadService.cancelRunning();
                                updateProgress(position, updates);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckSDK.Response> call, Throwable t) {
                        Log.d("updateFragment", "onFailure: " + t.getMessage());
                    }
                });
            }
        }
    }

    //get DownloadInfo from Pump for updating progress bar
    private void downloadNext() {
        // While currentIndex is in range, the Pump entry with the same URL as the current item is
        // attached, the last match winning. Past the end the run finishes: with three items and
        // currentIndex 3, downloading becomes false and currentIndex 0.
        if (currentIndex < updatables.size()) {
            downloads = Pump.getAllDownloadList();
            for (int j = 0; j < downloads.size(); j++) {
                if (downloads.get(j).getUrl().equals(updatables.get(currentIndex).getDownload_url())) {
                    updatables.get(currentIndex).setDownloadInfo(downloads.get(j));
                }
            }
            refreshList();
        } else {
            downloading = false;
            currentIndex = 0;
        }
    }

    /**
     * The cleared flag is saved first, so a later onResume does not restart the run. Pump is then
     * shut down, the service's running work cancelled, and every item set to STOPPED.
     */
    private void stopAll() {
        downloading = false;
        AvvalMarket.appManager.setDownloadingUpdates(downloading);
        actionImage.setImageResource(R.drawable.ic_download);
        Pump.shutdown();
        downloadService.cancelRunning();
        markAllStopped();
    }

    /**
     * The negative button confirms stopping everything; the positive one only closes the dialog,
     * in both cases through the static MessageDialog.dialog.
     */
    private void showStopDialog() {
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setImage(getContext().getResources().getDrawable(R.drawable.ic_warning));
        messageDialog.setTitle(getResources().getString(R.string.title_stop_donwloads));
        messageDialog.setMessage(getResources().getString(R.string.text_stop_dialog_message));
        messageDialog.setNegativeButton(getResources().getString(R.string.text_confirm_stop),
                () -> {
                    stopAll();
                    MessageDialog.dialog.dismiss();
                });
        messageDialog.setPositiveButton(getResources().getString(R.string.text_action_earlier),
                () -> MessageDialog.dialog.dismiss());
        messageDialog.show();
    }

    //add updatable object to updatalbles list
    private void createUpdatable(int position) {
        String app_name, package_id, download_url;
        // The getTitleFa value is used when present and getTitle otherwise; this name becomes the
        // matching key for Pump entries and the download file name.
        if (updates.get(position).getTitleFa() != null) {
            app_name = updates.get(position).getTitleFa();
        } else {
            app_name = updates.get(position).getTitle();
        }
        package_id = updates.get(position).getPackageId();
        // Starting URL built from the entry's link; downloadPackage replaces it with the link from
        // the SDK check.
        download_url = URL_FILE_HOST + updates.get(position).getLink();
        Updatable updatable = new Updatable();
        updatable.setApp_name(app_name);
        updatable.setPackage_id(package_id);
        updatable.setDownload_url(download_url);
        updatable.setDownloadInfo(null);

        // Status and download info are set before the item joins the list, so the first bind
        // already shows them.
        applyDownloadInfo(updatable);
        updatables.add(updatable);
    }

    /**
     * Matches Pump entries by URL, unlike the listener and applyDownloadInfo, which match by name;
     * info and status are copied, and the last match wins.
     */
    private void syncDownloadInfo(int position, List<Updatable> updates) {
        downloads = Pump.getAllDownloadList();
        for (int j = 0; j < downloads.size(); j++) {
            if (downloads.get(j).getUrl().equals(updates.get(position).getDownload_url())) {
                updates.get(position).setDownloadInfo(downloads.get(j));
                updates.get(position).setStatus(downloads.get(j).getStatus());
            }
        }
    }

    /**
     * Cancels the notification for the given item and, during a queued run only, moves
     * currentIndex on by one (for example 1 to 2), hands the list and new index to the service,
     * and attaches that item's info.
     */
    private void startDownload(int position, List<Updatable> updates) {
        if (downloadService == null) {
            downloadService = ((MainActivity) getActivity()).downloadService;
        }

        downloadService.cancelNotification(updates.get(position).getDownloadInfo());
        if (downloading) {
            currentIndex++;
            downloadService.startDownloads(updates, currentIndex);
            downloadNext();
        }
    }

    /**
     * Progress is 0 until Pump's info is attached; position, name, package, URL and progress are
     * passed to the service's notification.
     */
    private void updateProgress(int position, List<Updatable> updates) {
        if (downloadService == null) {
            downloadService = ((MainActivity) getActivity()).downloadService;
        }
        int progress = 0;
        if (updates.get(position).getDownloadInfo() != null) {
            progress = updates.get(position).getDownloadInfo().getProgress();
        }
        downloadService.startDownloadNotification(position, updates.get(position).getApp_name(),
                updates.get(position).getPackage_id(), updates.get(position).getDownload_url(), progress);

    }

    /**
     * Adding the separator stops a sibling such as "/a/bc" from matching the base "/a/b".
     * Canonical paths resolve "..": "/a/b/../c" becomes "/a/c" and is rejected. An IOException
     * also returns false, so the download is skipped.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The default is WAIT during a queued run and STOPPED otherwise. A Pump entry with the same
     * name then replaces both the status and the download info, the last match winning.
     */
    private void applyDownloadInfo(Updatable updatable) {
        if (downloading) {
            updatable.setStatus(WAIT);
            Log.d("setDownloadStatus", "set wait");
        } else {
            updatable.setStatus(STOPPED);
        }
        downloads = Pump.getAllDownloadList();
        for (int j = 0; j < downloads.size(); j++) {
            if (updatable.getApp_name().equals(downloads.get(j).getName())) {
                updatable.setDownloadInfo(downloads.get(j));
                updatable.setStatus(downloads.get(j).getStatus());
            }
        }
    }

}
