/*
 * Shows the current user's bookmarked apps and audio in one list, reloading them each time the
 * fragment resumes. BookmarkLoadTask reads both kinds of bookmark for the username from
 * BookmarkManager. If the "bookmark-sync-success" flag is false and the user is not "guest", it
 * also sends the app bookmarks to the server. Its post step puts the apps and then the audio into
 * one list for AppListAdapter, and shows the empty text when there are none.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.adapters.AppListAdapter;
import com.hrm.android.market.app.utils.BookmarkManager;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BookmarkedAppsFragment extends Fragment
        implements Selectable {
    /**
     * Reset to null in onCreateView, so each new view gets a fresh adapter on its first load.
     */
    private AppListAdapter adapter;
    private ListView listView;
    private ManagerActivity activity;
    static BookmarkedAppsFragment instance;
    private LinearLayout loadingLayout;
    private TextView emptyView;
    private String username;
    private View rootView;
    private BookmarkLoadTask loadTask;

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "BookmarkedAppsFragment called,mActivity=null");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        // Cancelling makes showResult skip the views that are released here.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // BookmarkLoadTask checks activity before reading bookmarks, so a detached fragment reads
        // none.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bookmarked_apps, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView_bookmarked_apps);
        emptyView = (TextView) rootView.findViewById(R.id.textViewNotFound);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        adapter = null;
        return rootView;
    }

    public static BookmarkedAppsFragment getInstanse() {
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows bookmark changes made elsewhere.
        loadBookmarks();
    }

    public AppListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * load bookmarks for current user
     */
    private void loadBookmarks() {

        if (isAdded()) {
            loadTask = new BookmarkLoadTask();
            loadTask.execute();
        }

    }

    /**
     * show loaded apps
     *
     * @param apps
     */
    private void showBookmarks(List apps) {
        // The first load creates the adapter for this view; later loads clear the existing adapter
        // and refill it.
        if (adapter == null && activity != null) {
            adapter = new AppListAdapter(activity, R.layout.fragment_bookmarked_apps,
                    apps, "bookmark");
            listView.setAdapter(adapter);
            loadingLayout.setVisibility(View.GONE);
        } else {
            adapter.removeAllApps();
            adapter.notifyDataSetChanged();
            adapter.addAllApps(apps);
            loadingLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelect(Bundle bundle) {
    }

    class BookmarkLoadTask extends AsyncTask<Void, Void, Void> {

        List<App> apps = new ArrayList<App>();
        List<Audio> audioBookmarks = new ArrayList<>();

        public BookmarkLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        protected Void loadInBackground(Void... params) {
            if (!isCancelled()) {
                // A missing flag counts as not synced, so the upload is tried.
                boolean isServerSynchronized = SharePrefUtility.getConfigBoolean("bookmark-sync-success", false);
                username = AccountManager.getInstance().getUsername();
                if (activity != null) {
                    // The apps and audio lists stay empty when activity is null.
                    apps = BookmarkManager.getInstance(activity).getBookmarksFromPreferences(username); // get local bookmarks

                    audioBookmarks = BookmarkManager.getInstance(activity).getAudioBookmarksFromPreferences(username);
                }
                // Guest bookmarks are never uploaded, and only app bookmarks are sent, not audio.
                if (!isServerSynchronized && !"guest".equalsIgnoreCase(username)) { // if its not sync try to save bookmarks to server

                    if (apps != null) {
                        BookmarkManager.getInstance(activity).saveBookmarksOnServer(apps);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            // Nothing is shown if the task was cancelled or the fragment has left its activity.
            if (!isCancelled() && isAdded()) {
                List<Object> finalList = null;
                // && binds tighter than ||, so the list is shown when either kind of bookmark
                // exists. Apps come before audio in the merged list.
                if (apps != null && apps.size() > 0 || audioBookmarks != null && audioBookmarks.size() > 0) {
                    finalList = new ArrayList<>(apps.size() + audioBookmarks.size());
                    finalList.addAll(apps);
                    finalList.addAll(audioBookmarks);

                    showBookmarks(finalList);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // An empty list clears any earlier results before the empty text is shown.
                    showBookmarks(new ArrayList());
                    emptyView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);

                }
            }
        }
    }

}
