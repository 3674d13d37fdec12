/*
 * Shows a category's top apps or audios in a right-to-left grid, filtered as all, free or
 * nonefree, and fetched page by page with results kept in LocalCache. onCreateView restores the
 * category id, applies the stored filter and calls loadApps, which either shows the cached list
 * for that category and filter or requests a page; scrolling down near the end requests the next
 * one. Each response reaches AppsCallback, which records whether more pages exist and advances a
 * per-category, per-filter page counter. IconLoadTask then fills in install state and icon paths
 * before the page is shown, and CacheAppsTask appends the page to the cached list. The filter, the
 * cache keys, the paging flags and the adapter are shared fields that setCategoryFilter resets on
 * every filter switch.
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
 * Acts as the click listener for the three filter tabs, and as a Selectable whose onSelect shows
 * the cached list again or fetches it.
 */
public class CategoryTopAppsFragment extends Fragment implements View.OnClickListener, Selectable {

	private RecyclerView recyclerView;
	private RecyclerView.OnScrollListener scrollListener;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerViewAdapter adapter;
	private TextView buttonAll, buttonNoneFree, buttonFree ;
	private TextView noAppsView;
	private LinearLayout loadMoreProgress;
	private RelativeLayout rootLayout;
	/**
	 * Both tasks are kept so onDestroyView can cancel whichever is still pending.
	 */
	private IconLoadTask iconLoadTask;
	private CacheAppsTask cacheAppsTask;
	private String categoryType;

	/**
	 * Set to 30 in onCreateView. A response shorter than this marks the end of the list for its
	 * filter.
	 */
	private int pageSize;
	/**
	 * setCategoryFilter sets this to 0, so the first request after a filter switch asks for page
	 * 0. Scroll paging overwrites it from the stored counter.
	 */
	private int pageIndex = 1;
	/**
	 * Guards against overlapping page requests. Scrolling clears it; a full page or a failed call
	 * sets it again.
	 */
	private boolean canLoadMore = true;
	private String appType;
	private ManagerActivity activity;
	private Long categoryId;
	/**
	 * appList collects every page returned by the callbacks. displayList holds the last page
	 * handed to the adapter, or the copied cached list after a configuration change.
	 */
	List<Object> appList = new ArrayList<Object>();
	List<Object> displayList = new ArrayList<Object>();
	/**
	 * The last network request. It is kept so onDestroyView can cancel it.
	 */
	private Request request;
	/**
	 * appTypeCacheKey is the LocalCache key of the chosen filter for the current category.
	 * listCacheKey is the key of the cached list for that category and filter.
	 */
	private String appTypeCacheKey;
	private String listCacheKey;
	private View rootView;
	/**
	 * The loading view that onPreCall adds for page 0 and removeWaitDialog takes away.
	 */
	private View waitDialogView;

	public CategoryTopAppsFragment() {
		// The listener is built once here and attached to the RecyclerView in onCreateView.
		scrollListener = new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RtlGridLayoutManager rtlGridLayoutManager = (RtlGridLayoutManager) CategoryTopAppsFragment.this.recyclerView.getLayoutManager();

				// The filter is re-read from the cache on every scroll, so the counter lookup
				// below uses the filter now in effect.
				appType = resolveAppType();

				if (dy > 0) {
					int mVisibleItems = rtlGridLayoutManager.getChildCount();
					int mTotalItems = rtlGridLayoutManager.getItemCount();
					int mPos = rtlGridLayoutManager.findFirstVisibleItemPosition();
					// load the next page when close to the end of the list
					if (canLoadMore && (mVisibleItems + mPos >= (mTotalItems - 25)) && mPos >= 0 && mTotalItems >= pageSize) {
						// Example with pageSize 30: with 30 items, first visible position 0 and 6
						// children, 6 >= 30 - 25 = 5, so a full first page asks for more on the
						// first downward scroll. A first page of 20 never does, since 20 < 30.
						loadMoreProgress.setVisibility(View.VISIBLE);
						// Cleared before the request so later scroll events do not start a second
						// one. A full page in onCallSuccess or a failed request sets it back to
						// true, so only a short page stops further paging.
						canLoadMore = false;
						// The next page comes from the per-category, per-type counter in LocalCache, not from
						// the field, so it stays in step with saveLastIndex across filter
						// switches.
						pageIndex = getLastIndex(appType);
						Log.v("lastIndex= ", "onScrolled " + pageIndex);
						// getApps still skips the request if the end-of-list flag for this type is
						// set.
						getApps(pageIndex, appType);
					}

				}
			}
		};

	}

	@Override
	public void onDestroyView() {
		Log.d("tabsLifeCycle", "onDestroyView Category_topAppsFragment");

		if(rootView != null)
			ViewUtils.releaseResourse(rootView);

		if (adapter != null){
			adapter.removeAll();
			adapter = null;
		}

		if(recyclerView != null){
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if(request != null){
			request.cancel();
			request = null;
		}

		if(cacheAppsTask != null){
			cacheAppsTask.cancel(true);
			cacheAppsTask = null;
		}

		if(iconLoadTask != null){
			iconLoadTask.cancel(true);
			iconLoadTask = null;
		}

		super.onDestroyView();
	}

	public void setCategoryID(Long catId) {
		// The id goes to both the cache and the preferences. onCreateView reads the cache first
		// and falls back to the preference, or 0 if neither is set.
		categoryId = catId;
		LocalCache.put("cache-key-category-id-top", catId);
		SharePrefUtility.SaveConfigLong("pref-key-category-id-top", catId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ManagerActivity, or this cast fails. AppsCallback also casts it to
		// MainActivity.
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so onCallFailure can tell that the fragment has been detached.
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_category_top, container, false);
		// The arguments must carry categoryType. The value "type-audio", in any case, makes
		// requestApps ask for audios.
		categoryType = getArguments().getString("categoryType");

		buttonAll = (TextView) rootView.findViewById(R.id.category_top_buttonAll);
		buttonNoneFree = (TextView) rootView.findViewById(R.id.category_top_buttonNoneFree);
		buttonFree = (TextView) rootView.findViewById(R.id.category_top_buttonFree);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.main);
		loadMoreProgress = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);

		buttonAll.setOnClickListener(this);
		buttonNoneFree.setOnClickListener(this);
		buttonFree.setOnClickListener(this);
		noAppsView = (TextView)rootView.findViewById(R.id.noApps);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.category_top_recycler_view);
		recyclerView.addItemDecoration(new GridInsetDecoration(activity));
		recyclerView.addOnScrollListener(scrollListener);

		// Must run after recyclerView is found, since it sets the layout manager on it.
		setupLayoutManager();

		pageSize = 30;

		categoryId = (Long) LocalCache.get("cache-key-category-id-top");
		if (categoryId == null) {
			categoryId = SharePrefUtility.getConfigLong("pref-key-category-id-top", 0L);
		}

		// resolveAppType sets appTypeCacheKey before setCategoryFilter writes to it. Every new
		// view therefore restarts at page 0 with the end-of-list flag cleared.
		setCategoryFilter(resolveAppType());

		loadApps();

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isAdded()) {
			// Rebuilding the layout manager recomputes the column count for the new screen width.
			setupLayoutManager();

			// A copy of the cached list refills the adapter; with nothing cached yet, appList and
			// the adapter are left as they are.
			if (LocalCache.get(listCacheKey) != null) {
				// A copy is used because CacheAppsTask appends to the cached list object in place,
				// and those appends must not change appList.
				appList = new ArrayList<Object>((List<Object>) LocalCache.get(listCacheKey));
				displayList = appList;

				if(adapter != null) {
					adapter.removeAll();
					adapter.addNewApps(displayList);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	private void setupLayoutManager() {
		// A new manager is built on each call. Its column count comes from
		// Utility.calculateColumnCount for the activity.
		layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));
		recyclerView.setLayoutManager(layoutManager);
		GridLayoutManager localLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

	}

	private void loadApps(){
		// A cached list for the current category and type is shown without any network call. A
		// cached but empty list shows the no-apps text and also sends no request.
		if (LocalCache.get(listCacheKey) != null) {
			List<Object> list = (List<Object>) LocalCache.get(listCacheKey);
			if (list != null && list.size() > 0)
				showApps(list);
			else
				noAppsView.setVisibility(View.VISIBLE);
		} else {
			getApps(pageIndex, appType);
		}
	}

	private void showApps(List<Object> list) {

		noAppsView.setVisibility(View.GONE);
		if(adapter == null){
			adapter = new RecyclerViewAdapter(list, activity);
			recyclerView.setAdapter(adapter);
			loadMoreProgress.setVisibility(View.GONE);
		}else {
			adapter.removeAll();
			adapter.addNewApps(list);
			adapter.notifyDataSetChanged();
			loadMoreProgress.setVisibility(View.GONE);
		}
	}

	public void getApps(int idx, String appType) {
		// For a non-empty appType the value sent is the filter stored under appTypeCacheKey, not
		// the parameter. An empty one is sent as "all".
		if (!isEndOfList(appType) ) {
			requestApps(idx, TextUtils.isEmpty(appType) ? "all" : (String) LocalCache.get(appTypeCacheKey));
		}
	}

	private void requestApps(final int idx, String appType){
		// Sends one page request with the "top" filter. The callback carries this page number and
		// type so the result is handled for the request that made it.
		Log.d("getHomeDto INDEX", "" + idx);
		Log.d("getHomeDto APP_COUNT", "" + pageSize);

		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("page", idx);
		requestParams.put("pageSize", pageSize);
		requestParams.put("appType", appType);
		requestParams.put("category", categoryId);
		requestParams.put("filter", "top");

		// Example: categoryType "Type-Audio" calls "getAudios"; anything else, including null,
		// calls "getApps".
		CallCommand command = new CallCommand(("type-audio".equalsIgnoreCase(categoryType) ? "getAudios" : "getApps"), requestParams);

		AppsCallback callback = new AppsCallback(idx, appType);
		// Kept so onDestroyView can cancel it.
		request = AsyncRestCaller.getInstance().invoke(command, callback);

	}


	@Override
	public void onSelect(Bundle args) {
		loadApps();

	}

	private void saveLastIndex(int pageSize, String appType) {
		int pageIndex = getLastIndex(appType);
		// Adds pageSize to the stored counter for this category and type. The only caller passes 1, so each
		// full page advances the counter by one. Example: absent (read as 1), then 2.
		LocalCache.put("categoryTopAppsLastIndex" + categoryId + appType, pageIndex + pageSize);
		Log.v("lastIndex= ", "setLastIndex=  " + (pageIndex + pageSize));

	}

	private int getLastIndex(String appType) {

		int resultValue = 1;
		if (LocalCache.get("categoryTopAppsLastIndex" + categoryId + appType) != null) {
			resultValue = (Integer) LocalCache.get("categoryTopAppsLastIndex" + categoryId + appType);
			Log.v("lastIndex= ", "getLastIndex= acche is not null " + resultValue);
		} else {
			Log.v("lastIndex= ", "getLastIndex= acche is null " + resultValue + "");
			return resultValue;
		}
		return resultValue;

	}

	private void setEndOfList(boolean boolValue, String key) {
		// Stores the flag unless the key is empty. Callers build the key from the type alone, so
		// one flag is shared by all categories of that type.
		Log.d("set end of list: ", boolValue + " ");
		Log.d("put endOfList in key: ", key + " ");

		if (Boolean.TRUE.equals(boolValue) || Boolean.FALSE.equals(boolValue)) {
			if (!TextUtils.isEmpty(key)) {
				LocalCache.put(key, boolValue);
			}
		}

	}

	private boolean isEndOfList(String appType) {
		// An absent flag counts as not at the end, so a type never fetched can always be
		// requested.
		if (LocalCache.get("categoryTopAppscahceEndOfList" + appType) != null) {
			return (Boolean) LocalCache.get("categoryTopAppscahceEndOfList" + appType);
		}
		return false;

	}

	private void removeWaitDialog() {
		// Removes the view that onPreCall inflated for page 0.
		rootLayout.removeView(waitDialogView);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.category_top_buttonNoneFree:
			setCategoryFilter("nonefree");
			

			Log.d("appCount= ", "buttonNoneFree  bindData()");
			if(adapter!=null){
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}

			loadApps();
			break;
		case R.id.category_top_buttonFree:
			setCategoryFilter("free");

			Log.d("appCount= ", "buttonFree  bindData()");

			if(adapter!=null){
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}

			loadApps();
			break;
		case R.id.category_top_buttonAll:
			setCategoryFilter("all");

			Log.d("appCount= ", "buttonAll  bindData()");

			if(adapter!=null){
				adapter.removeAll();
				adapter.notifyDataSetChanged();
			}

			loadApps();
			break;

		}
	}

	private String resolveAppType() {
		// The key is rebuilt from the current categoryId on each call. A missing or empty stored
		// filter becomes "all", and only then is listCacheKey updated here; otherwise it keeps its
		// value until setCategoryFilter sets it.
		appTypeCacheKey = "category-top-app-list-key" + categoryId;
		String type = (String) LocalCache.get(appTypeCacheKey);

		if (type == null || "".equals(type)) {
			type = "all";
			listCacheKey = "top-apps-list" + categoryId + "all";
		}

		return type;
	}

	private void setCategoryFilter(String type) {
		// Order matters: the filter and listCacheKey must be set before loadApps reads the cache.
		// Paging restarts at page 0 with canLoadMore on.
		appType = type;
		LocalCache.put(appTypeCacheKey, type);
		listCacheKey = "top-apps-list" + categoryId + type;
		pageIndex = 0;
		canLoadMore = true;
		// Clears any end-of-list mark left by an earlier short page of this type, so the new
		// filter can be fetched.
		setEndOfList(false, "categoryTopAppscahceEndOfList" + type);

		updateTabStyles(type);
	}

	private void updateTabStyles(String type) {
		// A type other than the three known ones leaves the tab styles unchanged.
		if (type.equals("nonefree")) {
			highlightNoneFreeTab();
		} else if (type.equals("free")) {
			highlightFreeTab();
		} else if (type.equals("all")) {
			highlightAllTab();
		}
	}

	private void highlightFreeTab() {
		// The chosen tab gets a light background and the other two get dark ones, each keeping its
		// left, middle or right shape. The text colours are swapped to match.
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

	class IconLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Prepares one fetched page in doInBackground and then, in onPostExecute, caches the page
		 * and shows it.
		 */
		private final List<Object> apps;
		/**
		 * Holds listCacheKey as it was when the task was built, so showLoadedApps can tell whether
		 * the filter changed meanwhile.
		 */
		private final String key = listCacheKey;
		private Activity activity;
		private RecyclerView recyclerView;

		public IconLoadTask(List<Object> apps, Activity activity, RecyclerView recyclerView) {
			this.apps = apps;
			this.activity = activity;
			this.recyclerView = recyclerView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
			for (Object obj : apps) {
				if (obj instanceof App) {
					App app = (App) obj;
					// Any result other than -1 from isAppInstalled marks the app as installed.
					if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId())) {
						app.setInstalled(true);
					}
					// Each item's image is set to its small-icon download path, found from the
					// package id or the audio id.
					app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
				} else if (obj instanceof Audio) {
					Audio audio = (Audio) obj;
					audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
				}
			}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			showLoadedApps(args);
		}

		protected void showLoadedApps(Void args) {
			if (!isCancelled()) {
				loadMoreProgress.setVisibility(View.GONE);
				displayList = apps;

				// The page is cached before deciding whether to show it, so a page fetched for a
				// filter that is no longer selected is still kept.
				cacheAppsTask = new CacheAppsTask(displayList);
				cacheAppsTask.key = key;
				cacheAppsTask.execute();

				if (!key.equals(listCacheKey)) {
					// The filter was switched while this page was prepared: cached, not shown.
				} else if (adapter == null) {
					adapter = new RecyclerViewAdapter(displayList, activity);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.addNewApps(displayList);
					adapter.notifyDataSetChanged();
				}

				// Takes away the page-0 wait view once the page has been handled.
				removeWaitDialog();
			}

			super.onPostExecute(args);
		}
	}

	class CacheAppsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * key starts as the current listCacheKey; IconLoadTask overwrites it with the key captured
		 * for its page.
		 */
		List<Object> items;
		String key = listCacheKey;

		public CacheAppsTask(List<Object> list) {
			items = list;
		}

		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				List<Object> listToSave = new ArrayList<Object>();
				// Appends to the cached list for the page's filter key, or stores the page as
				// the first entry, so a later loadApps shows every page fetched so far.
				if (LocalCache.get(key) != null) {
					// The cached list object itself is extended. With no entry yet, the page list
					// is stored as it is.
					listToSave = (List<Object>) LocalCache.get(key);

					for (Object app : items) {
						listToSave.add(app);
					}
				} else {
					listToSave = items;
				}
				LocalCache.put(key, listToSave);
			}
			return null;
		}
	}

	public class AppsCallback extends AsyncCallback<Void, List<Object>> {

		private int page;
		private String appType;

		public AppsCallback(int page, String appType) {
			this.page = page;
			this.appType = appType;
		}

		public AppsCallback() {
		}

		@Override
		public void onCallFailure(VolleyError cause) {
			Log.d("onCallFailure monitor", "cause: " + cause);
			// The check skips UI work once the fragment is detached. canLoadMore is set again so a
			// later scroll retries the request.
			if (activity != null) {
				buttonNoneFree.setEnabled(true);
				buttonFree.setEnabled(true);
				buttonAll.setEnabled(true);

				loadMoreProgress.setVisibility(View.GONE);
				removeWaitDialog();
				canLoadMore = true;
				Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_category_top);
			}
		}

		@Override
		public void onPreCall() {
			if(appType == "all"){
				buttonNoneFree.setEnabled(false);
				buttonFree.setEnabled(false);
			}
			if(appType=="free"){
				buttonNoneFree.setEnabled(false);
				buttonAll.setEnabled(false);
			}
			if(appType=="nonefree"){
				buttonFree.setEnabled(false);
				buttonAll.setEnabled(false);
			}

			// Only page 0, the first page after a view is created or a filter is switched, gets
			// the full-size wait view below R.id.linear1.
			if(page == 0) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.BELOW, R.id.linear1);
				LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				waitDialogView = inflater.inflate(R.layout.wait_dialog, null);
				waitDialogView.setLayoutParams(lp);
				rootLayout.addView(waitDialogView);
			}
		}

		@Override
		public void onCallSuccess(List<Object> appData) {
			// Skips all UI work if the fragment is no longer added.
			if (isAdded()) {

				buttonNoneFree.setEnabled(true);
				buttonFree.setEnabled(true);
				buttonAll.setEnabled(true);

				if(appData != null && appList != null){
					// Whether the no-apps text shows is decided only on page 0. An empty later
					// page does not show it.
					if(page == 0){
						if(appData.size() == 0){
							noAppsView.setVisibility(View.VISIBLE);
						}else{
							noAppsView.setVisibility(View.GONE);
						}
					}

					for (Object app : appData) {
						appList.add(app);
					}

					// Example: 30 items fill the page, so the counter advances and canLoadMore is
					// set again. 12 items set the end flag for the type, and canLoadMore stays
					// false.
					if (appData.size() < pageSize) {
						setEndOfList(true, "categoryTopAppscahceEndOfList" + appType);
					} else {
						setEndOfList(false, "categoryTopAppscahceEndOfList" + appType);
						saveLastIndex(1, appType);
						canLoadMore = true;
					}

					// The host must be a MainActivity here, or this cast fails.
					iconLoadTask = new IconLoadTask(appData, (MainActivity) activity, recyclerView);
					iconLoadTask.execute();
				}else{
					removeWaitDialog();
				}
				removeWaitDialog();
			}
		}
	}

	public class GridInsetDecoration extends RecyclerView.ItemDecoration {

		private int leftInset = 0;
		private int topInset = 0;

		public GridInsetDecoration(Context context) {
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
			int viewPosition = lp.getViewPosition();
			// Views without an adapter position get no offset.
			if (viewPosition == RecyclerView.NO_POSITION) {
				outRect.set(0, 0, 0, 0);
				return;
			}

			int column = lp.getSpanIndex();


			outRect.left = (column == 0) ? 0 : leftInset;
			// No top inset goes to a view whose span index equals its position. Example with 3
			// columns: position 2 in span 2 gets 0, but position 4 in span 1 gets topInset.
			outRect.top = (column == viewPosition) ? 0 : topInset;

			outRect.right = 0;
			outRect.bottom = 0;
		}
	}

}
