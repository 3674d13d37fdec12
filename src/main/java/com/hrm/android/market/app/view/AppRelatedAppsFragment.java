/*
 * Shows a horizontal list of apps related to one app. setAppData stores the apps, package id and
 * title, and caches the list under a key built from the package id. The list is bound only after a
 * layout pass gives the root a nonzero width while the fragment is visible, and again on
 * configuration change. bindViews marks installed apps, sets each app's small icon path, and wires
 * a continue button that opens the full related list when online or an error screen when offline.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AppsListDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.ListAdapterHolder;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.util.List;

public class AppRelatedAppsFragment extends Fragment {

	private String packageId;
	private List<App> apps;
	/**
	 * Points to the same list as apps once bound, and is set back to null in onDestroyView, so
	 * getRelatedApps returns null before binding or after the view is destroyed.
	 */
	private List<App> relatedApps;
	private View rootView;
	private ManagerActivity activity;
	/**
	 * Stays 0 until the global layout listener reads a measured width.
	 */
	private int viewWidth = 0;
	private String appTitle;

	public List<App> getRelatedApps() {
		return relatedApps;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onDestroyView() {

		Log.d("MML > AppRelatedAppsFragment", "onDestroyView");
		if(rootView!=null){
			ViewUtils.releaseResourse(rootView);
		}
		clearRelatedApps();
		super.onDestroyView();
	}

	private void clearRelatedApps() {
		relatedApps=null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d("MML > AppRelatedAppsFragment", "onCreateView");
		rootView = inflater.inflate( R.layout.fragment_show_related_apps, container, false);
        
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				viewWidth = rootView.getWidth();
				// The listener keeps firing until the width is nonzero and the fragment is
				// visible; removing it first makes this path call bindViews only once.
				if (viewWidth!=0 && isVisible()) {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					bindViews();
				}
			}
		});

		return rootView;
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Binds again using the current rootView, so this needs onCreateView to have run.
    	bindViews();
    }

	public void setAppData(AppsListDto appData) {
		this.apps =appData.getApps();
		this.packageId =appData.getPackageId();
		this.appTitle = appData.getAppTitle();

        // For example, a package id of "a.b" gives the key "related-apps-list" + "a.b".
        LocalCache.put("related-apps-list"+packageId,apps);
	}

	private void bindViews() {
		Button continueButton = (Button)rootView.findViewById(R.id.relatedAppscontinueButton);
		continueButton.setTypeface(Utility.getYekanFont(activity));
		
		if ("partner".equalsIgnoreCase("partner")){
		}
		
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("appName",appTitle);
				bundle.putString("packageId",packageId);
				// The network check picks the destination; offline, the package id argument is
				// passed as an empty string.
				if (NetworkUtil.isNetworkAvailable(activity)){
					((MainActivity)activity).navigate(R.layout.fragment_related_apps,bundle,packageId);

				} else {
					((MainActivity)activity).navigate(R.layout.fragment_connection_error,bundle,"");
				}
			}
		});

		if(apps !=null){
			if(apps.size()>0){
				relatedApps = apps;

				for (int i = 0; i < relatedApps.size(); i++) {
					// isAppInstalled yields -1 when the package is absent; the flag is only ever
					// set to true here, never cleared.
					int versionCode = Utility.isAppInstalled(activity,relatedApps.get(i).getPackageId());
					if (-1!=versionCode) {
						relatedApps.get(i).setInstalled(true);
					}
				}
				
				// The third argument reverses the layout, so the first app is drawn at the end
				// edge.
				LinearLayoutManager gridLayoutManager =new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
				RecyclerView showRelated = (RecyclerView)rootView.findViewById(R.id.showRelated);
                showRelated.setLayoutManager(gridLayoutManager);

                showRelated.setItemAnimator(new DefaultItemAnimator());
                // Setting grid icon to apps
				for (App app:relatedApps) {
					// Replaces each app's image with a local icon path derived from its package
					// id.
					app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
				}
                
			    showRelated.setAdapter(new ListAdapterHolder(relatedApps,activity));
			}
		}
	}
}
