/*
 * Lists the apps and audio installed on the device in one list, with a loading panel and a
 * not-found message. Views are found in onCreateView, which then starts a load, and each onSelect
 * starts another. LoadInstalledAppsTask reads installed apps through the attached activity and
 * installed audio in the background. On completion it merges them and either fills the list
 * through AppListAdapter or shows the not-found text. The activity reference is set in onAttach
 * and cleared in onDetach, and any running load is cancelled in onDestroyView.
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
import com.hrm.android.market.app.UninstallAndInstallAppsDto;
import com.hrm.android.market.app.adapters.AppListAdapter;
import com.hrm.android.market.app.utils.ConfigUtils;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InstalledAppsListFragment extends Fragment implements
        Selectable {
    private View rootView;
    /**
     * Set in onAttach and cleared in onDetach; the background task checks it for null, so a load
     * that outlives the attachment returns only audio.
     */
    private ManagerActivity activity;
    private LinearLayout loadingLayout;
    private ListView listView;
    private AppListAdapter adapter;
    /**
     * Holds the most recently started load so onDestroyView can cancel it.
     */
    private LoadInstalledAppsTask loadTask;
    private TextView notFoundView;
    static InstalledAppsListFragment instance;

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "InstalledAppsListFragment called,mActivity=null");
        if(rootView!=null){
            ViewUtils.releaseResourse(rootView) ;
        }
        if(loadTask!=null){
            // After cancellation, onPostExecute skips its body, so no released view is touched.
            loadTask.cancel(true) ;
            loadTask = null ;
        }
        super.onDestroyView() ;
    }

    @Override
    public void onDetach() {
        super.onDetach() ;
        activity=null ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to container here because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_installed_apps, container,
                false);
        Log.d("threadTest", "InstalledAppsListFragment onCreateView()");
        listView = (ListView) rootView.findViewById(R.id.listView_installed_apps);
        notFoundView = (TextView) rootView.findViewById(R.id.textViewNotFound);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading) ;
        // Loading starts only after the three views are found, because the task's completion
        // writes to them.
        getApps();
        return rootView;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ManagerActivity) activity;
    }

    public static InstalledAppsListFragment getInstanse(){
        return instance ;
    }


    public AppListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelect(Bundle arguments) {
        // The whole list is reloaded from scratch on every selection.
        getApps();
    }

    public void getApps() {
        // When the fragment is not attached, no task is started.
        if(isAdded()){
            Log.d("showInstalledApps", "InstalledAppsListFragment getApps()");
            loadTask = new LoadInstalledAppsTask();
            loadTask.execute();
        }
    }

    private void showApps(List<Object> appList) {
        // A new adapter is built for each load and gets the mixed list of App and Audio objects.
        adapter = new AppListAdapter(activity,
                R.layout.fragment_installed_apps, appList, "installedApps");

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        notFoundView.setVisibility(View.GONE);
        // Both status views are hidden because the list now has content.
        loadingLayout.setVisibility(View.GONE) ;

    }

    class LoadInstalledAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute; each task starts with empty lists.
         */
        List<App> apps = new ArrayList<>();
        List<Audio> audioList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            Log.d("threadTest", "InstalledAppsListFragment onPreExecute()");
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                List<App> temp = new ArrayList<App>();
                UninstallAndInstallAppsDto uaiDto = null;
                if (activity != null) {
                    Log.d("showInstalledApps", "InstalledAppsListFragment doInBackground()");
                    uaiDto = ConfigUtils.getInstalledApps(activity);
                }
                // Audio is read whether or not an activity was available for the app lookup.
                audioList = Utility.getInstalledAudio() ;
                // A missing or empty map leaves apps empty rather than failing, so only audio may
                // be shown.
                if (uaiDto != null && uaiDto.getList() != null
                        && uaiDto.getList().size() > 0) {
                    final HashMap<String, App> appMap = uaiDto.getList();
                    // Keys come from a HashMap, so the order of apps in the list follows the map's
                    // iteration order and is not sorted.
                    final Iterator<String> iterator = appMap.keySet()
                            .iterator();

                    while (iterator.hasNext()) {
                        final String key = iterator.next();
                        // Leave the market app itself out of the list
                        if (!"com.hrm.android.market".equalsIgnoreCase(key)) {
                            App app = appMap.get(key);

                            apps.add(app);
                        }

                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Results are dropped if the task was cancelled or the fragment is no longer added.
            if (!isCancelled() && isAdded()) {
                Log.d("threadTest", "InstalledAppsListFragment onPostExecute()");
                // Apps come first, then audio; for example 3 apps and 2 audio files give a list of
                // 5, with apps at positions 0 to 2 and audio at 3 and 4.
                List<Object> temp = new ArrayList<>(apps.size()+audioList.size());
                temp.addAll(apps);
                temp.addAll(audioList);
                if (temp == null) {
                    notFoundView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // An empty result shows the not-found text and hides the loading panel.
                    if (temp != null && temp.size() == 0) {
                        notFoundView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (temp != null && temp.size() > 0) {
                        // A non-empty result goes to showApps, which hides the loading panel.
                        showApps(temp);
                        notFoundView.setVisibility(View.GONE);
                    } else {
                        notFoundView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);

                    }
                }
            }
        }
    }
}
