/*
 * Shows the logged-in user's purchased apps and Audio items in one ListView. When logged in,
 * getApps reuses a non-empty list from LocalCache under cacheKey. Otherwise it sends the
 * "getPurchasedApps" call, and PurchasedAppsCallback drops null apps, puts books after apps,
 * caches the merged list and passes it to showApps. When not logged in, on failure or on an empty
 * result, the loading view is hidden and the not-found text shown. onDestroyView cancels any
 * pending request and clears the callback and the apps list.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.PurchasedAppsDto;
import com.hrm.android.market.app.adapters.AppListAdapter;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PurchasedAppsListFragment extends Fragment {

	private ManagerActivity activity;

	private View rootView;

	private TextView notFoundView;

	private List<App> purchasedApps;
	private List<Audio> purchasedBooks;
	private ListView listView;
	private Request request;

	private PurchasedAppsCallback callback;

	/**
	 * One fixed key, so any non-empty list stored under it is shown without a network call.
	 */
	private String cacheKey = "cache-purchased-apps-list";
	private LinearLayout loadingView;

	/**
	 * Returns the apps from the last successful call, or null before one arrives or after
	 * onDestroyView.
	 */
	public List<App> getPurchasedApp(){
		return purchasedApps;
	}
	
	@Override
	public void onDestroyView() {
		Log.d("ondestroyView", "PurchasedAppsListFragment called,mActivity=null");
		if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
		// Cancels the pending fetch so it is not left running after the views it updates are
		// released.
		if (request != null) {
            request.cancel();
            request = null;
        }
		
        callback = null;
        if (purchasedApps != null) {
            
        	purchasedApps = null;
        }

		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_purchased_apps, container, false);
		
		listView = (ListView) rootView.findViewById(R.id.listView_purchased_apps);
		notFoundView = (TextView) rootView.findViewById(R.id.textViewNotFound);
		loadingView = (LinearLayout)rootView.findViewById(R.id.linear_layout_loading);
		
		// Only a logged-in account triggers a load; otherwise the empty-state text is shown at
		// once.
		if (AccountManager.getInstance().isLogin()) {
			getApps();
		}else{
			loadingView.setVisibility(View.GONE);
			notFoundView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void getApps() {
		if (isAdded()) {
			// A null or empty cached list counts as a miss and leads to a server call. The loading
			// view is hidden here only on a hit; after a call, the callback hides it.
			List<Object> appsInCache = (List<Object>) LocalCache.get(cacheKey);
			if (appsInCache != null && appsInCache.size() > 0) {
				showApps(appsInCache);
				loadingView.setVisibility(View.GONE);
			} else {
				CallCommand command = new CallCommand("getPurchasedApps", null);
				callback = new PurchasedAppsCallback();
				request = AsyncRestCaller.getInstance().invoke(command, callback);
			}
		}
	}

	private void showApps(List<Object> appsInCache) {
		// A new adapter is built on every call, with the activity set in onAttach as its context.
		AppListAdapter adapter = new AppListAdapter(activity, R.layout.fragment_purchased_apps, appsInCache, "purchase");
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		notFoundView.setVisibility(View.GONE);
	}

	public class PurchasedAppsCallback extends AsyncCallback<Void, PurchasedAppsDto> {

		@Override
		public void onPreCall() {
		}

		@Override
		public void onCallSuccess(PurchasedAppsDto purchasedAppsDto) {
			List<Object> listForShow = new ArrayList<Object>();
			// A null result leaves every view unchanged, including the loading view.
			if (purchasedAppsDto != null) {
				// Entries are shown when either list has items; when both are empty, control falls
				// through to the not-found check below.
				if (purchasedAppsDto.getPurchasedApps().size()>0 || purchasedAppsDto.getPurchasedBooks().size()>0 )
				{
					purchasedApps = purchasedAppsDto.getPurchasedApps();
					purchasedBooks = purchasedAppsDto.getPurchasedBooks();
					
					listForShow = new ArrayList<Object>();
					if(purchasedApps != null && purchasedApps.size()>0){
						// Walking backward keeps removals from shifting entries not yet visited:
						// [a, null, null] loses index 2, then index 1, leaving [a].
						for (int i = purchasedApps.size()-1; i>-1; i--) {
							if(purchasedApps.get(i)==null){
								purchasedApps.remove(i);
							}
						}
						listForShow.addAll(purchasedApps);
					}
					
					if(purchasedBooks != null && purchasedBooks.size()>0 ){
						listForShow.addAll(purchasedBooks);
					}
				
					// Caching the merged list lets the next getApps show it without a call.
					LocalCache.put(cacheKey, listForShow);
					showApps(listForShow);
					loadingView.setVisibility(View.GONE);
				}
				
				if ( listForShow.size() == 0) {
					loadingView.setVisibility(View.GONE);
					notFoundView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onCallFailure(VolleyError error) {
			loadingView.setVisibility(View.GONE);
			notFoundView.setVisibility(View.VISIBLE);
		}
	}
}
