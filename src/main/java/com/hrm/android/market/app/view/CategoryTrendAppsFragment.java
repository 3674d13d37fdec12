/*
 * Shows a paged grid of trend apps, or audios when the "categoryType" argument is "type-audio",
 * for one category, filtered by price as all, free or nonefree. onCreateView restores the category
 * and filter, then switchFilter resets paging and loadApps either shows the list cached for that
 * filter or requests page 0. Each page goes to AppsCallback, which records the next index and an
 * end-of-list flag, then to IconLoadTask, which fills in install state and icon paths and starts
 * MergeTask to append the page to the cached list before the adapter shows it. The selected
 * filter, merged lists, page indexes and end-of-list flags live in LocalCache under keys that
 * include categoryId, and the scroll listener requests further pages.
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
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.component.RecyclerViewAdapter;
import com.hrm.android.market.core.component.RtlGridLayoutManager;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As a Selectable, the fragment reloads from cache or network when onSelect is called.
 */
public class CategoryTrendAppsFragment extends Fragment implements View.OnClickListener,Selectable
{
	private View									rootView;

	private TextView								buttonAll;
	private TextView								buttonNoneFree;
	private TextView								buttonFree;

	private ManagerActivity							activity;
	private Request									request;
	private Long									categoryId;
	private String									categoryType;
	private RelativeLayout							mainLayout;
	private String									currentFilter;		// current
																		// selected
																		// filter
	private int										lastIndex								= 1;

	private LinearLayout							loadMoreProgress;
	/**
	 * Sent as the page size of each request and used as the full-page threshold: a page shorter
	 * than this marks the end of the list.
	 */
	private int										pageSize;
	/**
	 * Gates scroll-triggered loads; it is false while a page request is in flight.
	 */
	private boolean									hasMore									= true;
	/**
	 * Collects every page received by AppsCallback; onConfigurationChanged replaces it with a copy
	 * of the cached merged list.
	 */
	List<Object>									allApps									= new ArrayList<Object>();
	List<Object>									shownApps								= new ArrayList<Object>();
	private TextView								noAppsView;
	private IconLoadTask							iconTask;
	private RecyclerView.LayoutManager				layoutManager;
	private RecyclerView							recyclerView;
	private RecyclerViewAdapter						adapter;
	private MergeTask								mergeTask;
	private View									waitDialog;
	private String									filterCacheKey;		// cache
																		// key
																		// for
																		// current
																		// selected
																		// filter
	private String									listCacheKey;
	/**
	 * Requests the next page while the user scrolls down near the end of the loaded items.
	 */
	private RecyclerView.OnScrollListener			scrollListener			= new RecyclerView.OnScrollListener() {

																				@Override
																				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
																					super.onScrollStateChanged(recyclerView, newState);
																				}

																				@Override
																				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
																					super.onScrolled(recyclerView, dx, dy);
																					RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) CategoryTrendAppsFragment.this.recyclerView.getLayoutManager();
																					// The filter is read again from LocalCache on each
																					// event, which also refreshes filterCacheKey for
																					// getApps.
																					currentFilter = resolveFilter();
																					if (dy > 0) {
																						int visibleItemCount = layoutManager.getChildCount();
																						int totalItemCount = layoutManager.getItemCount();
																						// Example: with 30 loaded items, 6 visible and the
																						// first at position 0, 6 >= 30 - 25 holds, so the
																						// next page is requested almost as soon as scrolling
																						// starts.
																						int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

																						// load the next page when close to the end of the list
																						if (hasMore && (visibleItemCount + firstVisibleItem >= totalItemCount - 25) && firstVisibleItem >= 0 && (totalItemCount >= pageSize)) {
																							loadMoreProgress.setVisibility(View.VISIBLE);
																							// Cleared before the request so further scroll
																							// events cannot start duplicate loads; only a full
																							// page or a failure in AppsCallback sets it back.
																							hasMore = false;
																							lastIndex = getLastIndex(currentFilter);
																							Log.v("lastIndex= ", "onScrolled " + lastIndex);
																							getApps(lastIndex, currentFilter);
																						}
																					}
																				}

																			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fregment_category_trend, container, false);

		// Requires arguments to be set on the fragment; a missing bundle throws here.
		categoryType = getArguments().getString("categoryType");
		buttonAll = (TextView) rootView.findViewById(R.id.category_trend_buttonAll);
		buttonNoneFree = (TextView) rootView.findViewById(R.id.category_trend_buttonNoneFree);
		buttonFree = (TextView) rootView.findViewById(R.id.category_trend_buttonFree);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
		loadMoreProgress = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);

		buttonAll.setOnClickListener(this);
		buttonNoneFree.setOnClickListener(this);
		buttonFree.setOnClickListener(this);
		noAppsView = (TextView) rootView.findViewById(R.id.noApps);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.category_trend_recycler_view);
		// activity is already set here because onAttach runs before onCreateView.
		recyclerView.addItemDecoration(new GridInsetDecoration(activity));
		recyclerView.addOnScrollListener(scrollListener);
		setupLayoutManager();
		pageSize = 30;
		// The in-memory value wins; otherwise the value saved by setCategoryID in preferences is
		// used, or 0 if neither exists.
		categoryId = (Long) LocalCache.get("cache-key-category-id-trend");
		if (categoryId == null)
			categoryId = SharePrefUtility.getConfigLong("pref-key-category-id-trend", 0L);

		// Must run before loadApps: switchFilter sets listCacheKey, currentFilter and lastIndex =
		// 0, so the first request asks page 0.
		switchFilter(resolveFilter());

		loadApps();
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isAdded()) {
			setupLayoutManager();
			// The merged list from MergeTask is re-read so the adapter is refilled after the
			// column count changes; it is copied into a new list, which stays empty if nothing was
			// cached yet.
			allApps = new ArrayList<Object>();
			if (LocalCache.get(listCacheKey) != null)
				allApps.addAll((List<Object>) LocalCache.get(listCacheKey));
			shownApps = allApps;
			if (adapter != null) {
				adapter.removeAll();
				adapter.addNewApps(shownApps);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void setupLayoutManager() {
		// Column count comes from Utility for the current screen, which is why a configuration
		// change rebuilds the manager.
		layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));
		recyclerView.setLayoutManager(layoutManager);
		GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
	}

	/**
	 * Writes both stores that onCreateView reads, so the next created view opens this category.
	 */
	public void setCategoryID(Long id) {
		this.categoryId = id;
		LocalCache.put("cache-key-category-id-trend", categoryId);
		SharePrefUtility.SaveConfigLong("pref-key-category-id-trend", categoryId);
	}

	@Override
	public void onAttach(Activity parent) {
		super.onAttach(parent);
		this.activity = (ManagerActivity) parent;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so AppsCallback.onCallFailure skips its UI work after the fragment leaves its
		// activity.
		activity = null;
	}

	/**
	 * A cached list for the current filter is shown directly without a network call; an empty
	 * cached list shows the no-apps text and requests nothing.
	 */
	private void loadApps() {

		// A missing entry means this filter has never been fetched since its cache was set.
		if (LocalCache.get(listCacheKey) == null) {
			getApps(lastIndex, currentFilter);

		} else {
			List<Object> filteredApps = (List<Object>) LocalCache.get(listCacheKey);
			if (filteredApps != null && filteredApps.size() > 0)
				showApps(filteredApps);
			else
				noAppsView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Replaces the adapter contents with the whole cached list rather than appending.
	 */
	private void showApps(List<Object> filteredApps) {
		noAppsView.setVisibility(View.GONE);
		if (null == adapter) {// at first time of fragment opening
			adapter = new RecyclerViewAdapter(filteredApps, activity);
			recyclerView.setAdapter(adapter);
			loadMoreProgress.setVisibility(View.GONE);

		} else {
			adapter.removeAll();
			adapter.addNewApps(filteredApps);
			adapter.notifyDataSetChanged();
			loadMoreProgress.setVisibility(View.GONE);
		}
	}

	public void getApps(int page, String appType) {
		// Once a short page has set the end-of-list flag for this filter, no request is made. A
		// non-empty type is replaced by the filter stored under filterCacheKey, which switchFilter
		// and the scroll listener keep equal to the current selection.
		if (!isEndOfList(appType)) {
			if (TextUtils.isEmpty(appType))
				appType = "all";
			else
				appType = (String) LocalCache.get(filterCacheKey);
			requestApps(page, appType);
		}
	}

	private void requestApps(int index, String appType) {
		Log.d("getHomeDto INDEX", "" + index);
		Log.d("getHomeDto APP_COUNT", "" + pageSize);

		// These values are the query parameters of the call, although the map is named headers.
		Map<String, Object> headers = new HashMap<>();
		headers.put("page", index);
		headers.put("pageSize", pageSize);
		headers.put("appType", appType);
		headers.put("category", categoryId);
		headers.put("filter", "trend");

		CallCommand command;
		// The check ignores case, so "Type-Audio" also selects the audio call.
		if ("type-audio".equalsIgnoreCase(categoryType))
			command = new CallCommand("getAudios", headers);
		else
			command = new CallCommand("getApps", headers);
		AppsCallback callback = new AppsCallback(index, appType);
		// Kept so onDestroyView can cancel a request still in flight.
		request = AsyncRestCaller.getInstance().invoke(command, callback);
	}

	@Override
	public void onSelect(Bundle args) {
		loadApps();
	}

	/**
	 * Adds i to the cached index, which starts from 1 when absent; with i = 1 and no entry the
	 * stored value becomes 2: the first request asks page 0, which GetListByParamsRestCommand
	 * sends as page 1, so page 2 comes next.
	 */
	private void saveLastIndex(int i, String appType) {
		int lastIndex = getLastIndex(appType);
		LocalCache.put("categoryTrendAppsLastIndex" + appType + categoryId, lastIndex + i);
		Log.v("lastIndex= ", "setLastIndex=  " + (lastIndex + i));

	}

	/**
	 * Starts from 1 when nothing is stored for this filter and category; the key matches the one
	 * saveLastIndex writes.
	 */
	private int getLastIndex(String appType) {
		int lastIndex = 1;
		if (LocalCache.get("categoryTrendAppsLastIndex" + appType + categoryId) != null) {
			lastIndex = (Integer) LocalCache.get("categoryTrendAppsLastIndex" + appType + categoryId);
			Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndex);
		} else
			Log.v("lastIndex= ", "getLastIndex= acche is null " + lastIndex + "");

		return lastIndex;

	}

	/**
	 * The stored key is the given prefix plus categoryId, which for the prefix
	 * "categoryTrendAppscahceEndOfList" + type matches the key isEndOfList reads; an empty prefix
	 * stores nothing.
	 */
	private void setEndOfList(boolean isEndOfList, String cahceEndOfList) {
		Log.d("set end of list: ", isEndOfList + " ");
		Log.d("put endOfList in key: ", cahceEndOfList + " ");
		if ((Boolean.TRUE.equals(isEndOfList) || Boolean.FALSE.equals(isEndOfList)) && !TextUtils.isEmpty(cahceEndOfList))
			LocalCache.put(cahceEndOfList + categoryId, isEndOfList);
	}

	private boolean isEndOfList(String appType) {

		// An absent flag counts as not at the end.
		return LocalCache.get("categoryTrendAppscahceEndOfList" + appType + categoryId) != null ? (Boolean) LocalCache.get("categoryTrendAppscahceEndOfList" + appType + categoryId) : false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button runs the same steps: switch the filter, empty the adapter at once, then show
		// the cached list for the new filter or fetch its page 0.
		case R.id.category_trend_buttonNoneFree:

			switchFilter("nonefree");

			Log.d("appCount= ", "buttonNoneFree  bindData()");
			if (null != adapter) {
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}

			loadApps();
			break;
		case R.id.category_trend_buttonFree:

			switchFilter("free");
			Log.d("appCount= ", "buttonFree  bindData()");
			if (null != adapter) {
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}

			loadApps();
			break;
		case R.id.category_trend_buttonAll:

			switchFilter("all");
			Log.d("appCount= ", "buttonAll  bindData()");
			if (null != adapter) {
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}

			loadApps();
			break;
		default:
		}
	}

	private String resolveFilter() {
		// The filter key depends on categoryId, so each category remembers its own selected
		// filter.
		filterCacheKey = "category-trend-app-list-key" + categoryId;
		String filter = (String) LocalCache.get(filterCacheKey);

		// listCacheKey is set only in this default branch; switchFilter sets it for every filter
		// afterwards.
		if (null == filter || "".equals(filter)) {
			// filter not found in cache. load the default option (all)
			filter = "all";
			listCacheKey = "trend-apps-list" + categoryId + "all";
		}

		return filter;
	}

	private void switchFilter(String selectedFilter) {
		currentFilter = selectedFilter;
		LocalCache.put(filterCacheKey, selectedFilter);
		listCacheKey = "trend-apps-list" + categoryId + selectedFilter;

		// Resets paging so a filter without a cached list starts again from page 0.
		lastIndex = 0;
		hasMore = true;
		// Clears the end-of-list flag so getApps may request this filter again.
		setEndOfList(false, "categoryTrendAppscahceEndOfList" + selectedFilter);
		updateButtons(selectedFilter);
	}

	private void updateButtons(String selectedFilter) {
		// An unknown filter leaves the buttons as they are.
		if (selectedFilter.equals("nonefree")) {
			highlightNoneFreeButton();
		} else if (selectedFilter.equals("free")) {
			highlightFreeButton();
		} else if (selectedFilter.equals("all")) {
			highlightAllButton();
		}
	}

	private void highlightFreeButton() {
		// The selected button gets color y and a light background, the others color z and dark
		// ones; noneFree sits on the left, free in the middle and all on the right.
		buttonFree.setTextColor(activity.getResources().getColor(R.color.y));
		buttonFree.setBackgroundResource(R.drawable.app_list_bg_light_middle);
		buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
		buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);
		buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
		buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
	}

	private void highlightNoneFreeButton() {
		buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.y));
		buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_light_left);
		buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
		buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
		buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
		buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
	}

	private void highlightAllButton() {
		buttonAll.setTextColor(activity.getResources().getColor(R.color.y));
		buttonAll.setBackgroundResource(R.drawable.app_list_bg_light_right);
		buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);
		buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
		buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
		buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
	}

	@Override
	public void onDestroyView() {
		Log.d("tabsLifeCycle", "onDestroyView Category_trendAppsFragment");

		// The request and both tasks are stopped here so their callbacks do not update views of a
		// destroyed layout.
		if (rootView != null)
			ViewUtils.releaseResourse(rootView);
		if (adapter != null) {
			adapter.removeAll();
			adapter = null;
		}

		if (recyclerView != null) {
			recyclerView.setAdapter(null);
			recyclerView = null;
		}
		if (request != null) {
			request.cancel();
			request = null;
		}

		if (mergeTask != null) {
			mergeTask.cancel(true);
			mergeTask = null;
		}

		if (iconTask != null) {
			iconTask.cancel(true);
			iconTask = null;
		}

		super.onDestroyView();
	}

	/**
	 * Appends a fetched page to the cached list of the page's filter in the background; a
	 * cancelled task writes nothing.
	 */
	class MergeTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The page to append, which IconLoadTask has already filled in.
		 */
		List<Object>	pendingApps;
		/**
		 * Captured when the task is built; IconLoadTask overwrites it with the key of the filter
		 * the page was requested for.
		 */
		String			key	= listCacheKey;

		public MergeTask(List<Object> pendingApps) {
			this.pendingApps = pendingApps;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				List<Object> newList = new ArrayList<Object>();
				if (LocalCache.get(key) != null) {
					// old app list must appear before pending apps list
					newList = (List<Object>) LocalCache.get(key);

					for (Object pendingApp : pendingApps)
						newList.add(pendingApp);
				} else
					newList = pendingApps;

				LocalCache.put(key, newList);
			}
			return null;
		}

	}

	class IconLoadTask extends AsyncTask<Void, Void, Void> {

		private final List<Object>	apps;
		/**
		 * Taken from listCacheKey when the page arrives, so the page is merged under its own
		 * filter even if the user switches filters later.
		 */
		private final String		key	= listCacheKey;
		private Activity			activity;
		private RecyclerView		recyclerView;

		public IconLoadTask(List<Object> apps, Activity activity, RecyclerView recyclerView) {
			this.apps = apps;
			this.activity = activity;
			this.recyclerView = recyclerView;
		}

		@Override
		protected Void doInBackground(Void... param) {
			if (!isCancelled())
				for (Object o : apps) {
					if (o instanceof App) {
						App app = (App) o;

						// An app counts as installed whenever Utility.isAppInstalled returns
						// anything but -1.
						if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId()))
							app.setInstalled(true);

						app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
					} else if (o instanceof Audio) {
						Audio audio = (Audio) o;
						audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
					}
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				loadMoreProgress.setVisibility(View.GONE);
				shownApps = apps;
				// The merge runs even when the page is not displayed, so the cache holds every
				// fetched page for its filter.
				mergeTask = new MergeTask(shownApps);
				mergeTask.key = key;
				mergeTask.execute();

				if (!key.equals(listCacheKey)) {
					// The filter was switched while this page was prepared: cached, not shown.
				} else if (null == adapter) {// at first time of fragment opening

					adapter = new RecyclerViewAdapter(shownApps, activity);
					recyclerView.setAdapter(adapter);

				} else {
					adapter.addNewApps(shownApps);
					adapter.notifyDataSetChanged();
				}
				removeWaitDialog();
			}
			super.onPostExecute(result);
		}

	}

	public class AppsCallback extends AsyncCallback<Void, List<Object>> {
		private int		page;
		private String	appType;

		/**
		 * page and appType tell the callbacks whether this is the first page and which filter
		 * buttons to lock.
		 */
		public AppsCallback(int page, String appType) {

			this.page = page;
			this.appType = appType;
		}

		/**
		 * Leaves page at 0 and appType null, so onPreCall shows the wait view and locks no button.
		 */
		public AppsCallback() {
		}

		@Override
		public void onCallFailure(VolleyError cause) {
			Log.d("onCallFailure monitor", "cause: " + cause);
			// hasMore is set back to true so a later scroll can retry the failed page.
			if (activity != null) {
				buttonNoneFree.setEnabled(true);
				buttonFree.setEnabled(true);
				buttonAll.setEnabled(true);
				removeWaitDialog();
				loadMoreProgress.setVisibility(View.GONE);
				hasMore = true;

				Utility.showCallFailedDialogForFragment(activity, R.layout.fregment_category_trend);
			}
		}

		@Override
		public void onPreCall() {
			// The button of the requested filter stays enabled while the other two are disabled
			// until the call ends.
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
			// Only the first page shows the full wait view, placed below R.id.linear1; later pages
			// use loadMoreProgress instead.
			if (page == 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.linear1);
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				waitDialog = vi.inflate(R.layout.wait_dialog, null);

				waitDialog.setLayoutParams(params);

				mainLayout.addView(waitDialog);

			}
		}

		@Override
		public void onCallSuccess(List<Object> apps) {
			if (isAdded()) {
				buttonNoneFree.setEnabled(true);
				buttonFree.setEnabled(true);
				buttonAll.setEnabled(true);

				if (apps != null && allApps != null) {
					// Only page 0 decides whether the no-apps text is shown.
					if (page == 0) {
						if (apps.size() == 0)
							noAppsView.setVisibility(View.VISIBLE);
						else
							noAppsView.setVisibility(View.GONE);
					}
					for (Object app : apps)
						allApps.add(app);
					// Example: with pageSize 30, a page of 12 sets the end flag and leaves hasMore
					// unchanged; a page of 30 advances the stored index by 1 and enables further
					// scroll loads.
					if (apps.size() < pageSize) {
						// tell get apps that end of list is reached and avoid
						// making more
						// calls for load another page with no result
						setEndOfList(true, "categoryTrendAppscahceEndOfList" + appType);
					} else {
						setEndOfList(false, "categoryTrendAppscahceEndOfList" + appType);
						saveLastIndex(1, appType);
						hasMore = true;
					}
					// The cast requires the hosting activity to be a MainActivity; any other
					// ManagerActivity throws ClassCastException here.
					iconTask = new IconLoadTask(apps, (MainActivity) activity, recyclerView);
					iconTask.execute();
				} else
					removeWaitDialog();

				removeWaitDialog();
			}
		}

	}

	private void removeWaitDialog() {
		// Removes the view added by onPreCall for page 0; it is called on both success and
		// failure.
		mainLayout.removeView(waitDialog);
	}

	public class GridInsetDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Both insets stay 0, so every offset this decoration sets is 0 until they are changed.
		 */
		private int	             leftInset = 0;
		private int	             topInset = 0;

		public GridInsetDecoration(Context context) {
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

			int viewPosition = lp.getViewPosition();
			if (viewPosition == RecyclerView.NO_POSITION) {
				outRect.set(0, 0, 0, 0);
				return;
			}

			int column = lp.getSpanIndex();
			// Items in the first column get no left inset; an item's span index equals its
			// position only in the first row, which gets no top inset.
			outRect.left = column == 0 ? 0 : leftInset;
			outRect.top = column == viewPosition ? 0 : topInset;
			outRect.right = 0;
			outRect.bottom = 0;
		}
	}

}
