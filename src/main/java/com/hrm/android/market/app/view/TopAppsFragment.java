/*
 * Shows a grid of top-ranked apps under three filter tabs (all, free, nonefree) and pages more
 * results from the server as the user scrolls down. LocalCache carries the state between calls:
 * the chosen filter under one key and, per filter, the accumulated item list, the next page index
 * and an end-of-list flag. View creation or a tab click runs selectFilter and then loadApps, which
 * shows the cached list or calls getApps; requestApps sends a getApps command whose AppsCallback
 * appends the page, updates paging state and starts IconLoadTask. IconLoadTask fills in icons and
 * installed state off the main thread, then feeds the adapter and starts CacheAppsTask to store
 * the page.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.component.RecyclerViewAdapter;
import com.hrm.android.market.core.component.RtlGridLayoutManager;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for the three tab buttons and Selectable so that onSelect can
 * reload the list from outside.
 */
public class TopAppsFragment extends Fragment implements View.OnClickListener, Selectable {

	private RecyclerView recyclerView;
	private RecyclerViewAdapter adapter;
	private int pageSize;
	private View waitDialogView;
	private TextView buttonAll;
	private TextView buttonFree;
	private TextView buttonNoneFree;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Page index for the next request; selectFilter resets it to 0 and the scroll listener
	 * replaces it with the value saveLastIndex stored for the filter.
	 */
	private int lastIndex = 1;
	private String appType;
	private ManagerActivity activity;
	/**
	 * Gate for scroll-triggered paging: cleared when a page request starts, set again by a full
	 * page, a failed call or selectFilter.
	 */
	private boolean canLoadMore = true;
	private IconLoadTask iconTask;
	/**
	 * Running list that onCallSuccess appends each received page to; onConfigurationChanged
	 * replaces it with a copy of the cached list, or with null when nothing is cached, and then
	 * pages are no longer appended.
	 */
	List<Object> cachedApps = new ArrayList<Object>();
	/**
	 * Items of the latest page once IconLoadTask finishes, or the whole cached list after a
	 * configuration change.
	 */
	List<Object> apps = new ArrayList<Object>();
	/**
	 * LocalCache key of the accumulated list for the current filter, "top-app-list" plus the
	 * filter name, e.g. "top-app-listfree".
	 */
	private String listCacheKey;
	/**
	 * LocalCache key holding the selected filter name; resolveAppType sets it, so that must run
	 * before selectFilter writes through it.
	 */
	private String filterCacheKey;
	private CacheAppsTask cacheTask;
	/**
	 * Volley request in flight, kept so onDestroyView can cancel it.
	 */
	private Request pendingRequest;
	private LinearLayout progressBar;
	private View rootView;
	private RelativeLayout mainLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_top, container, false);
		Log.d("tabsLifeCycle", "onCreateView topAppsFragment");
		buttonAll = (TextView) rootView.findViewById(R.id.top_buttonAll);
		buttonNoneFree = (TextView) rootView.findViewById(R.id.top_buttonNoneFree);
		buttonFree = (TextView) rootView.findViewById(R.id.top_buttonFree);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
		progressBar = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
		buttonAll.setOnClickListener(this);
		buttonNoneFree.setOnClickListener(this);
		buttonFree.setOnClickListener(this);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.top_recycler_view);
		recyclerView.addItemDecoration(new GridInsetDecoration(activity));
		recyclerView.addOnScrollListener(scrollListener);
		setupLayoutManager();
		// Items per server page; a shorter reply marks the end of the list, and the scroll
		// listener pages only once at least this many items are shown.
		pageSize = 30;
		// resolveAppType must come first because it sets filterCacheKey, which selectFilter writes
		// under; selectFilter then resets paging state and tab colours before loadApps reads the
		// cache for that filter.
		String currentFilter = resolveAppType();
		setUserVisibleHint(true);
		selectFilter(currentFilter);

		Log.d("appCount= ", "onCreateView  bindData()");
		loadApps();
		trackScreenView();
		((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_top);
		return rootView;
	}

	/**
	 * Sends one screen-view hit named TopAppsFragment to the app's Google Analytics tracker, with
	 * advertising-id collection enabled.
	 */
	private void trackScreenView() {
		// set the screen name
		Tracker mTracker;
		AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
		mTracker = application.getTracker(TrackerName.APP_TRACKER);
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("TopAppsFragment");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only while attached: rebuilds the grid so the column count fits the new configuration,
		// then refills the adapter from a copy of the cached list, so later appends to cachedApps
		// leave the cached object as it is.
		if (isAdded()) {
			setupLayoutManager();
			List<Object> stored = (List<Object>) LocalCache.get(listCacheKey);
			cachedApps = stored == null ? null : new ArrayList<Object>(stored);
			apps = cachedApps;
			if (adapter != null) {
				adapter.removeAll();
				adapter.addNewApps(apps);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Installs a new RtlGridLayoutManager whose span count comes from
	 * Utility.calculateColumnCount; runs on view creation and on each configuration change.
	 */
	private void setupLayoutManager() {
		layoutManager = new RtlGridLayoutManager(this.activity, Utility.calculateColumnCount(this.activity));
		recyclerView.setLayoutManager(layoutManager);
		final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
	}

	/**
	 * Item offsets for the grid: no gap before the first column or above the first row,
	 * horizontalSpacing and verticalSpacing elsewhere. Both spacings start at zero and nothing
	 * here changes them, so every offset comes out zero.
	 */
	public class GridInsetDecoration extends RecyclerView.ItemDecoration {

		private int horizontalSpacing = 0;
		private int verticalSpacing = 0;

		public GridInsetDecoration(Context context) {
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			final GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
			final int itemPosition = params.getViewPosition();

			// A view with no adapter position, such as one being removed, gets no offset.
			if (itemPosition == RecyclerView.NO_POSITION) {
				outRect.set(0, 0, 0, 0);
				return;
			}

			final int column = params.getSpanIndex();
			outRect.left = column == 0 ? 0 : horizontalSpacing;
			// With one span per item the span index equals the position only in the first row: in
			// a 3-column grid position 2 has span index 2 and gets no top gap, position 3 has span
			// index 0 and gets verticalSpacing.
			outRect.top = column == itemPosition ? 0 : verticalSpacing;
			outRect.right = 0;
			outRect.bottom = 0;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("tabsLifeCycle", "onAttach topAppsFragment");
		// Used for inflating, resources and the adapter; onDetach clears it, and onCallFailure
		// checks it before touching views.
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("tabsLifeCycle", "onDetach topAppsFragment");

		activity = null;
	}

	@Override
	public void onDestroyView() {
		// Releases the view tree, empties and drops the adapter, detaches it from the
		// RecyclerView, then cancels the pending request and both background tasks before calling
		// super.
		Log.d("tabsLifeCycle", "onDestroyView topAppsFragment");
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		if (adapter != null) {
			adapter.removeAll();
			adapter = null;
		}
		if (recyclerView != null) {
			recyclerView.setAdapter(null);
			recyclerView = null;
		}
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (iconTask != null) {
			iconTask.cancel(true);
			iconTask = null;
		}
		super.onDestroyView();
	}

	@SuppressWarnings("unchecked")
	private void loadApps() {
		// first load apps from cache
		if (LocalCache.get(listCacheKey) == null) {
			// nothing cached yet, request from the server
			getApps(lastIndex, appType);
		} else {
			List<Object> list = (List<Object>) LocalCache.get(listCacheKey);
			if (list != null && list.size() > 0) {
				showApps(list);
			}
		}
	}

	/**
	 * Creates the adapter on first use, otherwise replaces its contents with the given list; both
	 * paths hide the load-more progress bar.
	 */
	private void showApps(List<Object> list) {
		if (adapter == null) {
			adapter = new RecyclerViewAdapter(list, activity);
			recyclerView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
		} else {
			adapter.removeAll();
			adapter.addNewApps(list);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing once the end-of-list flag for appType is set. The filter sent is "all" when
	 * appType is null or empty, otherwise the one stored under filterCacheKey, which selectFilter
	 * keeps equal to appType.
	 */
	public void getApps(int index, String appType) {
		if (!isEndOfList(appType)) {
			String filter = "all";
			if (!TextUtils.isEmpty(appType)) {
				filter = (String) LocalCache.get(filterCacheKey);
			}
			requestApps(index, filter);
		}

	}

	/**
	 * Sends one getApps command for the top list: page index, pageSize items and the filter as
	 * appType. The returned request is kept in pendingRequest for cancellation.
	 */
	private void requestApps(int index, String filter) {
		Log.d("getHomeDto INDEX", "" + index);
		Log.d("getHomeDto APP_COUNT", "" + pageSize);
		Map<String, Object> params = new HashMap<String, Object>();
		Log.e("lastIndex= ", "getApps " + index);
		params.put("page", index);
		params.put("pageSize", pageSize);
		params.put("appType", filter);
		params.put("filter", "top");
		CallCommand command = new CallCommand("getApps", params);
		AppsCallback callback = new AppsCallback(index, filter);
		pendingRequest = AsyncRestCaller.getInstance().invoke(command, callback);

	}

	/**
	 * Handles one page request; pageIndex and appType are the values it was sent with, so
	 * end-of-list state and the page index are recorded for that filter even if another tab was
	 * chosen since.
	 */
	public class AppsCallback extends AsyncCallback<Void, List<Object>> {
		private String appType;
		private int pageIndex;

		public AppsCallback(int index, String filter) {
			this.pageIndex = index;
			this.appType = filter;
		}

		public AppsCallback() {
		}

		@Override
		public void onCallFailure(VolleyError cause) {
			if (activity != null) {
				Log.d("onCallFailure monitor", "cause: " + cause);
				buttonNoneFree.setEnabled(true);
				buttonFree.setEnabled(true);
				buttonAll.setEnabled(true);
				canLoadMore = true;
				removeWaitDialog();
				progressBar.setVisibility(View.GONE);
				Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_top);
			}

		}

		@Override
		public void onPreCall() {
			if (appType == "all") {
				buttonNoneFree.setEnabled(false);
				buttonFree.setEnabled(false);
			}
			if (appType == "free") {
				buttonNoneFree.setEnabled(false);
				buttonAll.setEnabled(false);
			}
			if (appType == "nonefree") {
				buttonFree.setEnabled(false);
				buttonAll.setEnabled(false);

			}
			if (pageIndex == 0) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				lp.addRule(RelativeLayout.BELOW, R.id.linear1);
				// put the view you want to display below buttons
				LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				waitDialogView = li.inflate(R.layout.wait_dialog, null);
				waitDialogView.setLayoutParams(lp);
				mainLayout.addView(waitDialogView);

			}
		}

		@Override
		public void onCallSuccess(List<Object> list) {
			if (TopAppsFragment.this.isAdded()) {
				buttonNoneFree.setEnabled(true);
				buttonFree.setEnabled(true);
				buttonAll.setEnabled(true);
				if (list != null && cachedApps != null) {
					for (Object mainMarketDto : list) {
						cachedApps.add(mainMarketDto);
					}
					// A short page ends paging for this filter: with pageSize 30, a reply of 12
					// items sets the end flag so getApps sends nothing more, while 30 items clear
					// it, advance the saved page index by one and reopen scroll paging.
					if (list.size() < pageSize) {
						setEndOfList(true, "topAppscahceEndOfList" + appType);
					} else {
						setEndOfList(false, "topAppscahceEndOfList" + appType);
						saveLastIndex(1, appType);
						canLoadMore = true;
					}

					// resolve icons and installed state in the background, then cache and show
					iconTask = new IconLoadTask(list, (MainActivity) TopAppsFragment.this.activity, recyclerView);
					iconTask.execute();
				} else {
					removeWaitDialog();
				}
				removeWaitDialog();
			}
		}

	}

	@Override
	public void onSelect(Bundle savedInstanceState) {
		Log.d("appCount= ", "onSelect  bindData()");
		loadApps();
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) TopAppsFragment.this.recyclerView.getLayoutManager();
			// Re-reads the stored filter on every scroll event, so paging follows the tab chosen
			// last.
			TopAppsFragment.this.appType = resolveAppType();

			if (dy > 0) { // check for scroll down
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

				if (TopAppsFragment.this.canLoadMore) {
					// Loads ahead by 25 items: with 30 items loaded, first visible position 0 and
					// 6 children on screen, 6 >= 30 - 25 starts the next request.
					if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 25) {
						// A negative first position (nothing laid out) or fewer than pageSize
						// items skips paging.
						if (pastVisibleItems >= 0) {
							if (totalItemCount >= pageSize) {
								progressBar.setVisibility(View.VISIBLE);
								// Blocks further requests from later scroll events. A full page
								// in onCallSuccess, a failed request or choosing a filter sets it
								// back to true, so it stays false after a short page.
								TopAppsFragment.this.canLoadMore = false;
								lastIndex = getLastIndex(appType);
								Log.v("lastIndex= ", "onScrolled " + lastIndex);
								getApps(lastIndex, appType);

							}
						}
					}
				}
			}
		}
	};

	/**
	 * Adds count to the saved page index for the filter, starting from getLastIndex's default of 1
	 * when nothing is saved: a saved 3 with count 1 becomes 4.
	 */
	private void saveLastIndex(int count, String currentlySelectFilter) {
		int last = getLastIndex(currentlySelectFilter);
		LocalCache.put("topAppsLastIndex" + currentlySelectFilter, last + count);
		Log.v("lastIndex= ", "setLastIndex=  " + (last + count));
	}

	/**
	 * Saved page index for the filter, under "topAppsLastIndex" plus its name, or 1 when none is
	 * saved.
	 */
	private int getLastIndex(String currentlySelectFilter) {
		int lastItemNumInCache = 1;
		if (LocalCache.get("topAppsLastIndex" + currentlySelectFilter) != null) {
			lastItemNumInCache = (Integer) LocalCache.get("topAppsLastIndex" + currentlySelectFilter);
			Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastItemNumInCache);
		} else {
			Log.v("lastIndex= ", "getLastIndex= acche is null " + 1 + "");
		}
		return lastItemNumInCache;
	}

	/**
	 * Stores the flag under the given full key; both boolean tests pass for any value, so only a
	 * null or empty key is skipped.
	 */
	private void setEndOfList(boolean isEnd, String currentlySelectFilter) {
		Log.d("set end of list: ", isEnd + " ");
		Log.d("put endOfList in key: ", currentlySelectFilter + " ");
		if ((Boolean.TRUE.equals(isEnd) || Boolean.FALSE.equals(isEnd)) && !TextUtils.isEmpty(currentlySelectFilter)) {

			LocalCache.put(currentlySelectFilter, isEnd);
		}

	}

	/**
	 * Takes a bare filter name and adds the "topAppscahceEndOfList" prefix itself; no stored flag
	 * counts as not at the end.
	 */
	private boolean isEndOfList(String filter) {
		boolean isEndOfList = false;
		if (LocalCache.get("topAppscahceEndOfList" + filter) != null) {
			isEndOfList = (Boolean) LocalCache.get("topAppscahceEndOfList" + filter);
		}

		return isEndOfList;
	}

	/**
	 * Appends a page in the background to the list cached under listCacheKey, adding to the stored
	 * list object in place, or stores the page itself as the list when nothing is cached yet.
	 * listCacheKey is read when the task runs, not when it is created.
	 */
	class CacheAppsTask extends AsyncTask<Void, Void, Void> {

		List<Object> items;

		public CacheAppsTask(List<Object> items) {
			this.items = items;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled())
				return null;
			List<Object> cachedApps = new ArrayList<Object>();
			if (LocalCache.get(listCacheKey) != null) {
				cachedApps = (List<Object>) LocalCache.get(listCacheKey);
				for (Object object : items) {
					cachedApps.add(object);
				}
			} else {
				cachedApps = items;
			}

			LocalCache.put(listCacheKey, cachedApps);
			return null;
		}

	}

	/**
	 * Runs when a request ends and again when IconLoadTask finishes, so it can run more than once
	 * per page.
	 */
	private void removeWaitDialog() {
		mainLayout.removeView(waitDialogView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_buttonNoneFree:
			selectFilter("nonefree");
			Log.d("appCount= ", "buttonNoneFree  bindData()");

			if (adapter != null) {
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}
			loadApps();
			break;
		case R.id.top_buttonFree:
			selectFilter("free");
			Log.d("appCount= ", "buttonFree  bindData()");
			if (adapter != null) {
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}
			loadApps();
			break;
		case R.id.top_buttonAll:
			selectFilter("all");
			Log.d("appCount= ", "buttonAll  bindData()");
			if (adapter != null) {
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}
			loadApps();
			break;
		}

	}

	/**
	 * Sets filterCacheKey and returns the stored filter, falling back to "all"; listCacheKey is
	 * set here only in that fallback, otherwise it keeps the value selectFilter gave it.
	 */
	private String resolveAppType() {
		String filter;
		filterCacheKey = "top-app-list-key";
		filter = (String) LocalCache.get(filterCacheKey);
		if (filter == null || "".equals(filter)) {
			filter = "all";
			listCacheKey = "top-app-list" + "all";
		}
		return filter;
	}

	/**
	 * Makes filterString current: stores it, points listCacheKey at its cached list, restarts from
	 * page 0 with paging open, clears its end-of-list flag and recolours the tabs.
	 */
	private void selectFilter(String filterString) {
		appType = filterString;
		LocalCache.put(filterCacheKey, filterString);
		listCacheKey = "top-app-list" + filterString;
		lastIndex = 0;
		canLoadMore = true;

		setEndOfList(false, "topAppscahceEndOfList" + filterString);

		updateTabHighlight(filterString);
	}

	/**
	 * A name other than the three filters changes no colours.
	 */
	private void updateTabHighlight(String filterString) {
		if (filterString.equals("nonefree")) {
			highlightNoneFreeTab();
		} else if (filterString.equals("free")) {
			highlightFreeTab();
		} else if (filterString.equals("all")) {
			highlightAllTab();
		}
	}

	/**
	 * The selected tab gets colour y and a light background, the other two colour z and dark
	 * backgrounds; the left, middle and right drawables match each tab's place in the row.
	 */
	private void highlightFreeTab() {
		buttonFree.setTextColor(activity.getResources().getColor(R.color.y));
		buttonFree.setBackgroundResource(R.drawable.app_list_bg_light_middle);

		buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
		buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);

		buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
		buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
	}

	private void highlightNoneFreeTab() {
		buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.y));
		buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_light_left);
		buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
		buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
		buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
		buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
	}

	private void highlightAllTab() {
		buttonAll.setTextColor(activity.getResources().getColor(R.color.y));
		buttonAll.setBackgroundResource(R.drawable.app_list_bg_light_right);
		buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);
		buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
		buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
		buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
	}

	/**
	 * Prepares one page in the background: an App is marked installed unless
	 * Utility.isAppInstalled returns -1 for its package, App and Audio items get a small-icon path
	 * from DownloadUtils, and other items pass through unchanged. The page then goes to the
	 * adapter on the main thread.
	 */
	class IconLoadTask extends AsyncTask<Void, Void, Void> {

		private final List<Object> items;
		private Activity activity;
		private RecyclerView recyclerView;

		public IconLoadTask(List<Object> items, Activity activity, RecyclerView recyclerView) {
			this.items = items;
			this.activity = activity;
			this.recyclerView = recyclerView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled())
				return null;
			loadIcons();
			return null;
		}

		protected Void loadIcons(Void... params) {
			if (isCancelled())
				return null;
			Object dto;
			Iterator<Object> i = items.iterator();
			while (i.hasNext()) {
				dto = i.next();
				if (dto instanceof App) {
					App app = ((App) dto);
					if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId())) {
						app.setInstalled(true);
					}
					app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
				} else if (dto instanceof Audio) {
					Audio audio = ((Audio) dto);
					audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateList(result);
		}

		/**
		 * Skipped after cancel. Starts caching the page, then builds the adapter from it or
		 * appends just this page to the existing adapter, whose earlier pages are already shown.
		 */
		protected void updateList(Void result) {
			if (!isCancelled()) {
				progressBar.setVisibility(View.GONE);
				apps = items;
				cacheTask = new CacheAppsTask(apps);
				cacheTask.execute();
				if (adapter == null) {
					adapter = new RecyclerViewAdapter(apps, activity);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.addNewApps(apps);
					adapter.notifyDataSetChanged();
				}
				removeWaitDialog();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("tab lifecycle", "onDestroy topAppsFragment called");
	}

}
