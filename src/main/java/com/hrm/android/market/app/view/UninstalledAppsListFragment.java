/*
 * Shows a combined list of apps and audio items that are not installed, reloading it in the
 * background each time the fragment resumes or is selected. onAttach keeps the host activity, and
 * onCreateView finds the list, empty-text and loading views. bindApps starts a
 * LoadUninstalledAppsTask, whose background step gathers apps from ConfigUtils and audio from
 * Utility, and whose post step merges them and either calls showApps or shows the not-found text.
 * onDestroyView cancels the task and onDetach clears the activity, so a late task skips its work.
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
import java.util.List;

public class UninstalledAppsListFragment extends Fragment implements
		Selectable {
	static UninstalledAppsListFragment instance;

	private View rootView;
	private TextView notFoundView;
	private ListView listView;
	/**
	 * Set in onAttach and cleared in onDetach. The background task reads it and loads no apps
	 * while it is null.
	 */
	private ManagerActivity activity;
	private AppListAdapter adapter;
	private LinearLayout loadingLayout;
	/**
	 * The task from the latest bindApps call, which onDestroyView cancels.
	 */
	private LoadUninstalledAppsTask loadTask;

	@Override
	public void onDestroyView() {
		Log.d("ondestroyView", "UninstalledAppsListFragment called,mActivity=null");
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		// Once cancelled, onPostExecute sees isCancelled and leaves the released views alone.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_installed_apps,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.listView_installed_apps);

		notFoundView = (TextView) rootView.findViewById(R.id.textViewNotFound);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_loading);
		return rootView;
	}

	public static UninstalledAppsListFragment getInstanse() {
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException if the host is not a ManagerActivity.
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so it reflects any install or uninstall done while
		// the fragment was away.
		bindApps();
	}

	public AppListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	public void bindApps()
	{
		// Without a host there is no activity to read. Each call builds a fresh task because an
		// AsyncTask runs only once.
		if(isAdded()){
			loadTask=new LoadUninstalledAppsTask();
			loadTask.execute();
		}		
	}
	
	private void showApps(List<Object> appsList) {
		// A new adapter replaces any earlier one, so getAdapter returns the list from the most
		// recent load.
		adapter = new AppListAdapter(activity, R.layout.fragment_installed_apps,
				appsList, "uninstalledApps");
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		notFoundView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	class LoadUninstalledAppsTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Both lists start empty, so a cancelled run or a null activity ends with zero items and
		 * the not-found text.
		 */
		List<App> apps = new ArrayList<App>();
		List<Audio> audios = new ArrayList<Audio>();
		
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				UninstallAndInstallAppsDto uninstallAndInstallApps = null;
				if (activity != null) {
					uninstallAndInstallApps = ConfigUtils
							.getUninstalledApps(activity);
				}
				// Audio is fetched even when the activity is null, so audio items can appear
				// without any apps.
				List<Audio> audios_ = Utility.getUninstalledAudio();
				if (uninstallAndInstallApps != null) {
					if (uninstallAndInstallApps.getList() != null
							&& uninstallAndInstallApps.getList().size() > 0) {
						HashMap<String, App> poolApps = uninstallAndInstallApps
								.getList();
						// the market's own package is not listed
						for (String key : poolApps.keySet()) {
							// The comparison ignores case, so any casing of this package key is
							// left out.
							if (!"com.hrm.android.market"
									.equalsIgnoreCase(key))
								apps.add(poolApps.get(key));
						}
					}
				}
				if (audios_ != null && audios_.size() > 0) {
					// The list returned by setInstallState replaces the empty default.
					audios = Utility.setInstallState(audios_);
				}
				for (Audio audio : audios) {
					if (audio.isInstalled()) {
						audios.remove(audio);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled() && isAdded()) {
				Log.d("threadTest", "InstalledAppsListFragment onPostExecute()");
				// Apps come first, then audio. For example, 3 apps and 2 audio items give 5 rows,
				// with the audio at positions 3 and 4.
				List<Object> appsList = new ArrayList<Object>(apps.size()
						+ audios.size());
				appsList.addAll(apps);
				appsList.addAll(audios);
				if (appsList == null) {
					notFoundView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				} else {
					if (appsList != null && appsList.size() == 0) {
						notFoundView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					// showApps also hides the loading layout, so no branch leaves the spinner
					// visible.
					if (appsList != null && appsList.size() > 0) {
						showApps(appsList);
						notFoundView.setVisibility(View.GONE);
					} else {
						notFoundView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}

				}
				
			}
		}
		
	}
	
	@Override
	public void onSelect(Bundle savedInstanceState) {
		// Selecting this page reloads the list in the same way as onResume does.
		bindApps();
	}

}
