/*
 * Shows a horizontal list of other apps by the same developer, plus a button that opens that
 * developer's full app list. setAppData supplies the apps, developer and package id and caches the
 * list. onCreateView inflates the layout and builds a layout listener, and onResume registers it.
 * On the first layout pass where the root has a width, apps is set and the fragment is visible,
 * the listener removes itself and calls populateView. onDestroyView and onDetach drop the stored
 * references.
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
import com.hrm.android.market.app.User;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.ListAdapterHolder;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.util.List;

public class OtherAppsByDeveloperFragment extends Fragment{
	/**
	 * Set in onAttach; populateView also casts it to MainActivity, so any other host throws
	 * ClassCastException on click.
	 */
	private ManagerActivity activity;
    private View rootView ;
    private String packageId ;
    private User developer ;
    private List<App> apps ;
    /**
     * After populateView this is the same list object as apps, so changes to its items show in
     * both. It is null before the first populate and after onDestroyView.
     */
    private List<App> otherAppsByDeveloper ;
    private AppDetailFragment detailFragment ;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private int rootWidth= 0;

	/**
	 * Returns null until populateView has run with a non-empty list.
	 */
	public List<App> getOtherAppsByDeveloper(){
		return otherAppsByDeveloper ;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("MML > OtherAppsByDeveloperFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_show_other_app_by_developer, container, false);
		// Populate once the root view has been laid out and has a width
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings(value= "deprecation")
			public void onGlobalLayout() {
				// A width of 0 means the root has not been measured yet, so the listener stays
				// registered and tries again on the next layout pass.
				rootWidth = rootView.getWidth();
				if(rootWidth != 0 && apps!=null && isVisible()){
					// Removing the listener first makes populateView run once per onResume
					// registration instead of rebuilding the adapter on every layout pass.
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					populateView();
				}
			}
		};
		return rootView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = ((ManagerActivity) activity);
	}
    

    @Override
	public void onDetach() {
		super.onDetach();
		activity =null ;
	}
    @Override
	public void onDestroyView() {
		Log.d("MML > OtherAppsByDeveloperFragment", "onDestroyView");
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}

		clearReferences();
		super.onDestroyView();
	}

	private void clearReferences() {
		detailFragment = null;
		otherAppsByDeveloper = null;
		developer = null;
	}

    @SuppressWarnings(value= "deprecation")
    @Override
	public void onResume() {
    	super.onResume();
    	// Adding a listener to an observer that is no longer alive throws, hence the check.
    	if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// This repopulates at once without waiting for layout, and binds a fresh adapter to the
    	// same RecyclerView.
    	populateView();
    }

	public void setAppData(AppsListDto appData) {
		// This may run before or after the view exists, which is why the layout listener also
		// waits for apps to be non-null.
		apps = appData.getApps();
		this.developer = appData.getDeveloper();
        this.packageId = appData.getPackageId() ;
		// The cache key is the fixed prefix followed by the package id, so each detail page gets
		// its own entry.
		LocalCache.put("developer-related-apps-list"+packageId, apps);
	}

	public void setContext(AppDetailFragment fragment) {
		this.detailFragment = fragment;
	}
    private void populateView(){
    	Button continueButton = null ;
        continueButton = (Button) rootView.findViewById(R.id.developerAppscontinueButton);
        continueButton.setTypeface(Utility.getYekanFont(activity));
		if("hamrahaval".equalsIgnoreCase("hamrahaval")){
		}
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle developerBundle =new Bundle();
				// The click handler reads developer when it is clicked. It does nothing if
				// setAppData was never called, or if the view was destroyed, since clearReferences
				// sets developer to null.
				if (developer == null)
					return;
				developerBundle.putLong("developerId", developer.getId());
				// A missing name part becomes empty, so a null first name with last name "X" gives
				// " X".
				developerBundle.putString("developerName",(developer.getFirstname()!=null?developer.getFirstname():"")+" "+(developer.getLastname()!=null?developer.getLastname():""));
				developerBundle.putString("packageId", packageId);
				// Without a network the connection-error screen opens instead, with the same
				// bundle and an empty title.
				if(NetworkUtil.isNetworkAvailable(activity))
					((MainActivity) activity).navigate(R.layout.fragment_developer_apps, developerBundle, developer.getUsername());
				else
					((MainActivity) activity).navigate(R.layout.fragment_connection_error,developerBundle,"");
			}
		});

    	if(apps!=null && apps.size()>0){
			otherAppsByDeveloper=apps;
			for (int i = 0; i < otherAppsByDeveloper.size(); i++) {
				// A result of -1 means not installed. The flag is only ever set to true here,
				// never cleared.
				if (-1 != Utility.isAppInstalled(activity, otherAppsByDeveloper.get(i).getPackageId())) {
					otherAppsByDeveloper.get(i).setInstalled(true);
				}
			}
			// Passing true for reverseLayout lays items out from the end, so the first app sits at
			// the far edge of the row.
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
			RecyclerView mAppsRecyclerView = (RecyclerView) rootView.findViewById(R.id.showRelatedByDeveloper);
			mAppsRecyclerView.setLayoutManager(mLayoutManager);
			mAppsRecyclerView.setItemAnimator(new DefaultItemAnimator());
			for (App app : otherAppsByDeveloper) {
				// This overwrites each app's image with its local small-icon download path before
				// the adapter binds.
				app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
			}
			mAppsRecyclerView.setAdapter(new ListAdapterHolder(otherAppsByDeveloper, activity));
		}
	}
}
