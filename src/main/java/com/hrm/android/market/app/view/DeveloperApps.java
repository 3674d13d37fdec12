/*
 * Lists the apps of one developer, whose id comes from the fragment arguments, in a grid that
 * loads more pages as the user scrolls down. Pages are fetched through AsyncRestCaller.
 * AppsCallback appends each result, records in LocalCache whether the list has ended and which
 * page comes next, then starts AppStatusTask to mark installed apps and set local icon paths off
 * the main thread. That task shows the page in the adapter and starts CacheAppsTask, which appends
 * the page to the cached list, so a later view is rebuilt from LocalCache without a request.
 * onDestroyView cancels pending tasks and the request and drops the adapter.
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
import com.hrm.android.market.app.AppsListDto;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.component.RecyclerViewAdapter;
import com.hrm.android.market.core.component.RtlGridLayoutManager;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeveloperApps extends ParentFragment {
	private View rootView;
	private ManagerActivity activity;
	private long developerId;
	private RecyclerView recyclerView;
	private androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager;
	private RelativeLayout mainLayout;
	private TextView noAppsView;
	private RecyclerViewAdapter adapter ;
	/**
	 * Items per request, set to 100 in onCreateView; it also sets the threshold for detecting the
	 * last page and for allowing scroll loads.
	 */
	private int pageSize;
	/**
	 * Page to request, starting at 1; scroll loads replace it with the stored last index.
	 */
	private int page = 1;
	/**
	 * Cleared when a scroll load starts and set again on failure or on a full page, so only one
	 * load runs at a time.
	 */
	private boolean canLoadMore = true;
	private AppStatusTask appStatusTask;
	/**
	 * LocalCache key for this developer's cached list; the entry outlives the fragment view.
	 */
	private String cacheKey;
	private LinearLayout loadMoreProgress;
	private Request request;
	private View waitView;
	/**
	 * Apps received so far by this instance; each success appends the whole page.
	 */
	List<Object> apps =  new ArrayList<Object>();
	/**
	 * Items last handed to the adapter: a single page after a load, or the full cached copy after
	 * a configuration change.
	 */
	List<Object> visibleApps =  new ArrayList<Object>();
	private CacheAppsTask cacheTask;
	 
	@Override
	public void onDestroyView() {
		Log.d("ondestroyView","DeveloperApps called,mActivity=null");
		if (this.rootView != null) {
			ViewUtils.releaseResourse(this.rootView);
		}
		// The adapter and list are dropped so a recreated view builds fresh ones; the tasks and
		// the request are cancelled so their results do not touch released views.
		if (adapter != null) {
			adapter.removeAll();
			adapter = null;
		}
		
		if (recyclerView != null) {
			recyclerView.setAdapter(null);
			recyclerView = null;
		}
		
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (appStatusTask != null) {
			appStatusTask.cancel(true);
			appStatusTask = null;
		}
		
		if (request != null) {
			request.cancel();
			request = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		this.rootView = inflater.inflate(R.layout.fragment_developer_apps, container, false);
		mainLayout  = (RelativeLayout) rootView.findViewById(R.id.main);
		loadMoreProgress = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);	
		noAppsView = (TextView) rootView.findViewById(R.id.noApps);
		
		pageSize = 100;
		Bundle arguments = getArguments();
		// A missing id reads as 0; getArguments() must be non-null, so the fragment has to be
		// created with arguments.
		this.developerId = arguments.getLong("developerId");
		recyclerView = (RecyclerView) rootView.findViewById(R.id.developer_recycler_view);
		GridInsetDecoration gridInsetDecoration = new GridInsetDecoration(activity);
		recyclerView.addItemDecoration(gridInsetDecoration);
        recyclerView.addOnScrollListener(scrollListener);
        // Must be set before loadInitialApps and the scroll listener run, since both rely on the
        // same per-developer keys.
        cacheKey = "developer-apps-list"+developerId;
        setupLayoutManager();
		loadInitialApps();		
		((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_developer_apps);
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    // Acts only while attached, because the column count and adapter depend on the activity.
	    if(isAdded()){
	    	//set the new grid column count
	    	setupLayoutManager();
	    	// A copy of the cached list (empty when nothing is cached) replaces the one in memory.
	    	apps = LocalCache.get(cacheKey) != null ? new ArrayList<Object>((List<Object>) LocalCache.get(cacheKey)) : new ArrayList<Object>();
	    	// visibleApps and apps now point to the same list, so later success appends also
	    	// change the visible list.
	    	visibleApps=apps;
	    	if(adapter!=null){
	    		adapter.removeAll();
	            adapter.addNewApps(visibleApps);
				adapter.notifyDataSetChanged();
	    	}	    	
	    }
	}
	
	 private void setupLayoutManager(){
		 	// The column count comes from the current screen, which is why a configuration change
		 	// rebuilds the manager.
		 	layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));
	        recyclerView.setLayoutManager(layoutManager);
			GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());

	    }
	 
	private void loadInitialApps(){
		// A null cache entry triggers a request for page 1. A non-empty entry is shown at once. An
		// empty entry shows nothing and starts no request.
		List<Object> post = (List<Object>) LocalCache.get("developer-apps-list"+developerId);
		if (post == null) {
			getApps(page);
		} else {
			List<Object> thumbURLs = (List<Object>) LocalCache.get("developer-apps-list"+developerId);
			if (thumbURLs != null && thumbURLs.size() > 0) {
				showApps(thumbURLs);
			}
			

		}
	}
	
	@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (ManagerActivity) activity;
		}
	
		@Override
		public void onDetach() {
			super.onDetach();		
			this.activity = null;
		}
		//this method is called in pagination.    
		
		public void getApps(int pageNumber) {
			// The end-of-list flag and the last page index are both kept per developer.
			if(isEndOfList())
				return;
			String packageId = getArguments().getString("packageId");
			
			Map<String,Object> params = new HashMap<String,Object>();		
			// The server receives an item offset rather than a page number: page 1 sends 0 and
			// page 2 sends 100 with the page size of 100.
			params.put("page", (pageNumber - 1) * pageSize);							
			params.put("pageSize", pageSize);			
			params.put("developerId", developerId);
			params.put("packageId", packageId);

			CallCommand command = new CallCommand("getDeveloperApps", params);		
			AppsCallback callback = new AppsCallback(pageNumber);
			// Kept so onDestroyView can cancel it.
			request = AsyncRestCaller.getInstance().invoke (command,callback);
			
		}
		
		public class AppsCallback extends AsyncCallback<Void,AppsListDto> {
			private int pageNumber;
			
			public AppsCallback(int pageNumber){
				super();
				this.pageNumber = pageNumber;
			}
			
			public AppsCallback() {
				super();
			}
			
			@Override
			public void onPreCall (){
				// The wait view is added only for pageNumber 0, placed below linear1 and filling
				// the rest of the layout.
				if(pageNumber==0){					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					layoutParams.addRule(RelativeLayout.BELOW, R.id.linear1);
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					waitView = inflater.inflate(R.layout.wait_dialog, null);
					waitView.setLayoutParams(layoutParams);
					mainLayout.addView(waitView);				
				}				
			}
			
	       @Override
	       public void onCallSuccess(AppsListDto result){
				// Results that arrive after the fragment is removed are ignored.
				if (DeveloperApps.this.isAdded()) {
					if (result == null || DeveloperApps.this.apps == null) {
						removeWaitView();
					} else if (pageNumber == 1 && result.getApps().size() == 0) {
						noAppsView.setVisibility(View.VISIBLE);
						loadMoreProgress.setVisibility(View.GONE);
					} else {
						for (Object item : result.getApps())
							DeveloperApps.this.apps.add(item);
						// A short page marks the end: 40 results with a page size of 100 stores
						// true and blocks further loads. A full page stores false, moves the
						// stored last index on by one so the next scroll asks for the following
						// page, and allows loading again.
						if (result.getApps().size() < pageSize) {
							saveEndOfList(true, "developerAppscahceEndOfList" + developerId);
						} else {
							saveEndOfList(false, "developerAppscahceEndOfList" + developerId);
							advanceLastIndex(1);
							canLoadMore = true;
						}
						// Only this page goes to the status task, and the adapter then appends it.
						List<Object> newApps = new ArrayList<Object>();
						newApps.addAll(result.getApps());
						appStatusTask = new AppStatusTask(newApps,
								(MainActivity) activity, recyclerView);
						appStatusTask.execute();
					}
					removeWaitView();
				}
			}
	       
			@Override
			public void onCallFailure(VolleyError error) {
				if (DeveloperApps.this.isAdded()) {
					canLoadMore = true;
					loadMoreProgress.setVisibility(View.GONE);
					removeWaitView();
				}
			}
			
		}
		
		/**
		 * Runs the per-item checks in the background, then on the main thread hands the page to
		 * the adapter and to the cache task.
		 */
		class AppStatusTask extends AsyncTask<Void, Void, Void> {

			private final List<Object> apps;
			private Activity activity;
			private RecyclerView recyclerView;

			public AppStatusTask(List<Object> apps,
					Activity activity,
					RecyclerView recyclerView) {
				this.apps = apps;
				this.activity = activity;
				this.recyclerView = recyclerView;
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				if (!this.isCancelled()) {

					for (Object item : apps) {
						if (item instanceof App) {
							App application = (App) item;
							// isAppInstalled returns -1 for an app that is not installed; any
							// other value marks it as installed.
							if (-1 != Utility.isAppInstalled(
									this.activity.getApplicationContext(),
									application.getPackageId())) {
								application.setInstalled(true);
							}

							((App) application)
									.setImage(DownloadUtils
											.getDownloadSmallIconPath(((App) application)
													.getPackageId()));
						} else if (item instanceof Audio) {
							((Audio) item).setImage(DownloadUtils
									.getDownloadSmallIconPathAudio(((Audio) item)
											.getId()));

						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute (Void v){
				onLoaded(v);
			}
			protected void onLoaded (Void v){
				
				// A task cancelled by onDestroyView leaves the views untouched.
				if (!this.isCancelled()) {
					loadMoreProgress.setVisibility(View.GONE);
					visibleApps = apps;

					cacheTask = new CacheAppsTask(visibleApps);
					cacheTask.execute();
					// The first page creates the adapter; later pages are appended to it.
					if (adapter == null) {
						adapter = new RecyclerViewAdapter(
								visibleApps, activity);
						this.recyclerView.setAdapter(adapter);
					} else {
						adapter.addNewApps(visibleApps);
						adapter.notifyDataSetChanged();
					}
					removeWaitView();
					
				}
				super.onPostExecute(v);
			}

		}
		
		/**
		 * Appends a page to the cached list in the background. When an entry exists, the cached
		 * list object itself is extended; otherwise the page list is stored as it is.
		 */
		class CacheAppsTask extends AsyncTask<Void, Void, Void> {

			List<Object> apps;

			public CacheAppsTask(List<Object> apps) {
				this.apps = apps;
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				if (!this.isCancelled()) {

					List<Object> data = new ArrayList<Object>();
					if (LocalCache.get(cacheKey) != null) {
						data = (List<Object>) LocalCache.get(cacheKey);
						for (Object item : apps) {
							data.add(item);
						}
					} else
						data = apps;
					LocalCache.put(cacheKey, data);
				}
				return null;
			}
		}
		
		/**
		 * Sets the left offset to 0 for the first span and the top offset to 0 when the span index
		 * equals the adapter position; all other cases use the spacing fields, which stay 0 here.
		 */
		public class GridInsetDecoration extends RecyclerView.ItemDecoration {
			private int horizontalSpacing = 0;
			private int verticalSpacing = 0;

			public GridInsetDecoration(Context context) {
			}

			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) view
						.getLayoutParams();
				int childCount = gridLayoutParams.getViewPosition();
				if (childCount == -1) {
					// view is invalid
					outRect.set(0, 0, 0, 0);
				} else {
					int rowNumber = gridLayoutParams.getSpanIndex();					
					outRect.left = rowNumber == 0 ? 0 : this.horizontalSpacing;
					outRect.top = rowNumber == childCount ? 0 : this.verticalSpacing;
					outRect.right =0;
					outRect.bottom = 0;
				}

			}

		}
		
		
		private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
	    	@Override
	    	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	    		super.onScrollStateChanged(recyclerView, newState);
	    	}

	    	@Override
	    	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	    		super.onScrolled(recyclerView, dx, dy);
	    		RtlGridLayoutManager layoutManager = ((RtlGridLayoutManager) DeveloperApps.this.recyclerView
	    				.getLayoutManager());

	    		// Only downward scrolls can trigger a load.
	    		if (dy > 0) // check for scroll down
	    		{
	    			int visibleItemCount = layoutManager
	    					.getChildCount();
	    			int totalItemCount = layoutManager.getItemCount();
	    			int pastVisiblesItems = layoutManager
	    					.findFirstVisibleItemPosition();
	    			// Loads when the last visible item is within 25 of the end; e.g. with 100
	    			// items, the first visible at 70 and 6 visible, 76 >= 75 triggers a load. The
	    			// totalItemCount >= pageSize check means a list shorter than 100 items never
	    			// loads more.
	    			if (canLoadMore && !isEndOfList()
	    					&& (visibleItemCount + pastVisiblesItems) >= (totalItemCount
	    							- 25) && pastVisiblesItems >= 0
	    					&& totalItemCount >= pageSize) {
	    				loadMoreProgress.setVisibility(View.VISIBLE);
	    				canLoadMore = false;
	    				page = getLastIndex();
	    				Log.v("lastIndex= " ,"onScrolled " + page);
	    				getApps(page);
	    				
	    			}
	    		}
	    	}
	    };
	    
	    /**
	     * Adds to the stored page index; with nothing stored it counts from 1, so the first full
	     * page makes it 2.
	     */
	    private void advanceLastIndex(int index){
			int lastIndex = getLastIndex();
			LocalCache.put("developerAppsLastIndex" + developerId, lastIndex+index);
			Log.v("lastIndex= ", "setLastIndex=  "+ (lastIndex+index));
		}
		
		private int getLastIndex(){
			int lastIndex = 1;		
			if (LocalCache.get("developerAppsLastIndex" + developerId) != null) {
				lastIndex =  (Integer) LocalCache.get("developerAppsLastIndex" + developerId);
				Log.v("lastIndex= ", "getLastIndex= acche is not null "+lastIndex);
				}
			else{
				Log.v("lastIndex= ", "getLastIndex= acche is null "+1+"");
			}
			return lastIndex;
		}
		
		private void saveEndOfList(boolean endOfList, String cacheEndName) {
			Log.d("set end of list: ", endOfList + " ");
			Log.d("put endOfList in key: ", cacheEndName + " ");

			// A boxed primitive equals TRUE or FALSE for either value, so only an empty key skips
			// the write.
			if ((Boolean.TRUE.equals(endOfList) || Boolean.FALSE.equals(endOfList))
					&& !TextUtils.isEmpty(cacheEndName)) {
				LocalCache.put(cacheEndName, endOfList);
			}
		}
		
		/**
		 * A missing key counts as not ended, so loading stays allowed until a short page is seen.
		 */
		private boolean isEndOfList() {
			boolean endOfList = false;
			if (LocalCache.get("developerAppscahceEndOfList" + developerId) != null)
				endOfList = (Boolean) LocalCache.get("developerAppscahceEndOfList" + developerId);

			return endOfList;

		}
		private void removeWaitView(){			
			mainLayout.removeView(waitView);												
		    							
		}													
				    				     			      		
	    /**
	     * Shows a cached list without a request; if an adapter already exists, its items are
	     * replaced.
	     */
	    private void showApps(List<Object> result){
			if(adapter == null){				        
				adapter = new RecyclerViewAdapter(result, activity);					
				recyclerView.setAdapter((adapter));
				loadMoreProgress.setVisibility(View.GONE);
			} else {
				adapter.removeAll();
				adapter.addNewApps(result);
				adapter.notifyDataSetChanged();
				loadMoreProgress.setVisibility(View.GONE);
			}
		}
		
		
}
