/*
 * Shows the detail screen for one app, picked by the "packageId" fragment argument, inside a
 * FrameLayout wrapper that holds the inflated layout. loadData takes the details from LocalCache
 * under "app-detail_" + packageId, or requests "GetAppDetails" through AsyncRestCaller. When the
 * data arrives, initView builds the child fragments for each section and commits them into the
 * layout's containers. initOtherAppsFragments either shows the developer and related app lists
 * already stored in the details object or requests both lists. onDestroyView and
 * onConfigurationChanged tear this down by cancelling pending requests and removing the child
 * fragments.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.AppsListDto;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every child fragment it creates in a field, so the public getters can hand them out and
 * removeChildFragments can take them out in one transaction.
 */
public class AppDetailFragment extends ParentFragment {

    /**
     * onBringToBack hides this layout only when it is not null.
     */
    RelativeLayout contentLayout;
    /**
     * Details being shown. It is set from the cache in loadData or from the network in
     * AppDetailCallback, and the list callbacks later store the developer and related app lists on
     * it.
     */
    private AppDetailsDto appData;

    private ShowDetailHeaderFragment headerFragment;
    private ShowDetailFragment detailFragment;
    private AppCommentFragment commentFragment;
    private ContactInfoFragment contactInfoFragment;
    private AppRelatedAppsFragment relatedAppsFragment;
    private AppInfoDetailFragment appInfoFragment;
    private OtherAppsByDeveloperFragment otherAppsFragment;
    private ManagerActivity activity;
    private ShowScreenshots screenshotsFragment;
    /**
     * Set only after initView's commit call returns. removeChildFragments removes the comment
     * child through this field, and clearing the other fields does not reset it.
     */
    private AppCommentFragment visibleCommentFragment = null;

    private LinearLayout loadingLayout;

    private String packageId;
    /**
     * Static, so it is shared by every instance of this class. onPreCall sets it when the spinner
     * is shown, hideLoading and initView clear it, and onConfigurationChanged reads it after
     * loadData.
     */
    private static boolean loading = false;
    private FrameLayout container;
    private View rootView;
    /**
     * LocalCache key for the details. For packageId "a.b" it is "app-detail_a.b".
     */
    private String cacheKey;
    private TextView noAppsView;
    /**
     * The three requests are kept so that onDestroyView, and onConfigurationChanged for this one,
     * can cancel them.
     */
    private Request appDetailRequest;
    private Request developerAppsRequest;
    private Request relatedAppsRequest;
    private ProgressBar relatedAppsProgressBar;
    private ProgressBar developerAppsProgressBar;
    /**
     * Counts configuration changes. 0 to 1 rebuilds the view if it is visible, 1 to 2 resets it to
     * 0, and 0 to 1 rebuilds again. So on every second call the rebuild is skipped.
     */
    private int configChangeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TEST_LC > onCreate", "isAdded: " + isAdded());
    }

    public ShowDetailHeaderFragment getShowDetailHeaderFragment() {
        return headerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a ManagerActivity, or this cast throws. onCreateView also
        // casts it to MainActivity.
        this.activity = (ManagerActivity) activity;
        Log.d("TEST_LC > onAttach", "isAdded: " + isAdded());
    }

    @Override
    public void onDetach(){
        super.onDetach();
        Log.d("TEST_LC > onDetach", "isAdded: " + isAdded());
        Log.d("MML > AppDetailFragment", "onDetach");
        // With activity null, initView builds nothing if a response arrives after detach.
        activity = null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("TEST_LC > onDestroy", "isAdded: " + isAdded());
    }

    @Override
    public void onDestroyView(){
        Log.d("TEST_LC > onDestroyView", "isAdded: " + isAdded());
        // Frees the old view tree's resources before the requests are cancelled and the children
        // removed.
        if(rootView != null)
            ViewUtils.releaseResourse(rootView);

        // Each pending request is cancelled and its field cleared, so a later teardown does not
        // cancel it again.
        if(appDetailRequest != null){
            Log.d("lifecycle>", "cancelling appDetRequest");
            appDetailRequest.cancel();
            appDetailRequest = null;
        }

        if(developerAppsRequest != null){
            Log.d("lifecycle>", "cancelling developerAppsRequest");
            developerAppsRequest.cancel();
            developerAppsRequest = null;
        }

        if(relatedAppsRequest != null){
            Log.d("lifecycle>", "cancelling relatedAppsRequest");
            relatedAppsRequest.cancel();
            relatedAppsRequest = null;
        }

        // Children are removed before super.onDestroyView while this fragment's child manager is
        // still usable.
        removeChildFragments();
        super.onDestroyView();
        Log.d("MML > AppDetailFragment", "onDestroyView");
    }

    private void removeChildFragments() {
        // Null fields are skipped, so this also works when initView never ran, for example after a
        // failed load.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (visibleCommentFragment != null) {
            transaction.remove(visibleCommentFragment);
        }
        if (screenshotsFragment != null)
            transaction.remove(screenshotsFragment);

        if (appInfoFragment != null)
            transaction.remove(appInfoFragment);

        if (headerFragment != null)
            transaction.remove(headerFragment);

        if (detailFragment != null)
            transaction.remove(detailFragment);

        if (contactInfoFragment != null)
            transaction.remove(contactInfoFragment);
        if (otherAppsFragment != null)
            transaction.remove(otherAppsFragment);
        if (relatedAppsFragment != null)
            transaction.remove(relatedAppsFragment);

        // commitAllowingStateLoss lets this run after the host's state has been saved, as can
        // happen during onDestroyView, without an IllegalStateException.
        transaction.commitAllowingStateLoss();

        // Getters return null from here until initView creates new children.
        headerFragment = null;
        detailFragment = null;
        commentFragment = null;
        contactInfoFragment = null;
        relatedAppsFragment = null;
        appInfoFragment = null;
        otherAppsFragment = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("TEST_LC > onConfigurationChanged", "isAdded: " + isAdded());
        configChangeCount++;
        if (configChangeCount > 1) {
            configChangeCount = 0;
        } else if (isVisible()) {
            if (configChangeCount == 1) {
                Log.d("OnConfigurationChangedTest", "AppDetailFragment onConfigurationChanged, packageId= " + packageId + " isVisible");
                // The rebuild runs in order: cancel the detail request, remove the children, empty
                // the wrapper, inflate a fresh root, show the spinner and reload. The wrapper
                // returned from onCreateView stays in place, so only its content changes.
                LayoutInflater inflater = LayoutInflater.from(activity);
                if (appDetailRequest != null) {
                    appDetailRequest.cancel();
                    appDetailRequest = null;
                }
                removeChildFragments();
                container.removeAllViews();
                rootView = inflater.inflate(R.layout.fragment_app_detail, null);
                loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
                loadingLayout.setVisibility(View.VISIBLE);

                container.addView(rootView);
                // On a cache hit, initView runs at once and hides the spinner. On a miss, a new
                // request is started.
                loadData();
                // The static flag is true again when loadData started a new request, so the
                // spinner stays visible until that request finishes.
                if (loading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("TEST_LC > onCreateView", "isAdded: " + isAdded());
        // The wrapper is the view returned to the framework, which lets onConfigurationChanged
        // swap its content.
        this.container = new FrameLayout(activity);
        rootView = inflater.inflate(R.layout.fragment_app_detail, null);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        noAppsView = (TextView) rootView.findViewById(R.id.noApps);
        // packageId is read only when the fragment is added. Otherwise the main fragment is
        // relaunched and packageId stays null, so the key becomes "app-detail_null".
        if (isAdded()) {
            packageId = getArguments().getString("packageId");
        } else {
            Utility.relaunchMainFragment(activity, 6);
        }

        Log.d("AppDetailFragment ===> CURRENT_APP_DETAIL_CACHE_KEY  >>>", "" + cacheKey);
        cacheKey = "app-detail_" + packageId;
        this.container.addView(rootView);
        loadData();
        // One screen hit is sent each time the view is created.
        sendScreenTracking();
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_app_detail);

        return this.container;
    }

    private void sendScreenTracking() {
        Tracker mTracker;
        // The application object must be an AvvalMarketApp for this cast.
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        mTracker = application.getTracker(TrackerName.APP_TRACKER);
        // Advertising id collection is enabled before the screen name is set and the hit is sent.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("AppDetailFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEST_LC > onResume", "isAdded: " + isAdded());
    }

    public void loadData() {
        // A cache hit renders right away with no network use. A miss sends a request, and initView
        // runs later in AppDetailCallback.
        if (LocalCache.get(cacheKey) == null) {
            getAppDetailData();
        } else {
            appData = (AppDetailsDto) LocalCache.get(cacheKey);
            initView();
        }

    }

    /**
     * The returned request replaces appDetailRequest, and its result goes to AppDetailCallback.
     */
    public void getAppDetailData() {

        Map<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);

        CallCommand callCommand = new CallCommand("GetAppDetails", params);
        AsyncCallback<Void, AppDetailsDto> appDetailCallback = new AppDetailCallback();
        appDetailRequest = AsyncRestCaller.getInstance().invoke(callCommand, appDetailCallback);
    }

    /**
     * The developer list is requested only when the app has an owner. Otherwise its progress bar
     * is hidden at once. The related list is always requested. Both ask for page 0 with up to 30
     * entries.
     */
    private void requestAppLists() {
        if (appData.getApp().getOwner() != null) {
            long developerId = appData.getApp().getOwner().getId();
            Map<String, Object> paramers = new HashMap<>();
            paramers.put("developerId", developerId);
            paramers.put("packageId", packageId);
            paramers.put("page", 0);
            paramers.put("pageSize", 30);
            CallCommand callCommand = new CallCommand("getDeveloperApps", paramers);
            AsyncCallback<Void, AppsListDto> deveAppsListCallback = new DeveloperAppsCallback();
            developerAppsRequest = AsyncRestCaller.getInstance().invoke(callCommand, deveAppsListCallback);
        } else {
            developerAppsProgressBar.setVisibility(View.GONE);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);
        params.put("page", 0);
        params.put("pageSize", 30);
        CallCommand callCommand = new CallCommand("getRelatedAppsList", params);
        AsyncCallback<Void, AppsListDto> appDetailCallback = new RelatedAppsCallback();
        relatedAppsRequest = AsyncRestCaller.getInstance().invoke(callCommand, appDetailCallback);
    }

    @Override
    public void onBringToFront(Bundle intent) {
        // When packageId is null the key becomes "app-detail_".
        cacheKey = "app-detail_" + (packageId != null ? packageId : "");
    }

    @Override
    public void onBringToBack() {
        Log.d("DownloadTest > AppDetailFragment", "onBringToBack called");
        super.onBringToBack();
        // The header's receiver is unregistered from the application context. An unregister that
        // throws, such as IllegalArgumentException for a receiver that was never registered, is
        // caught and printed.
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
        if (headerFragment != null && headerFragment.isAdded()) {
            try {
                BroadcastReceiver receiver = headerFragment.getReceiver();
                if (receiver != null)
                    activity.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is cleared only when a loading layout exists.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            loading = false;
        }
    }

    private void initView() {
        Log.d("OnConfigurationChangedTest", "AppDetailFragment initView");
        // activity is null after onDetach, so a late response builds nothing.
        if (activity != null) {
            // The progress bars are found only here, so initOtherAppsFragments and the list
            // callbacks depend on initView having run first.
            relatedAppsProgressBar = (ProgressBar) rootView.findViewById(R.id.relatedAppsProgressBar);
            developerAppsProgressBar = (ProgressBar) rootView.findViewById(R.id.otherAppsByDeveloprProgressBar);
            loadingLayout.setVisibility(View.GONE);
            loading = false;
            // Every child gets the same appData reference.
            headerFragment = new ShowDetailHeaderFragment();
            headerFragment.setAppData(appData);
            screenshotsFragment = new ShowScreenshots();
            screenshotsFragment.setAppData(appData);
            detailFragment = new ShowDetailFragment();
            detailFragment.setAppData(appData);
            appInfoFragment = new AppInfoDetailFragment();
            appInfoFragment.setAppData(appData);
            commentFragment = new AppCommentFragment();
            commentFragment.setAppData(appData);
            contactInfoFragment = new ContactInfoFragment();
            contactInfoFragment.setAppData(appData);
            // Any exception from the transaction is printed and swallowed. visibleCommentFragment
            // is then left unset.
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.appHeader, headerFragment);
                transaction.replace(R.id.appInfo, appInfoFragment);
                // Every container uses replace, so a fragment already in it (one restored after
                // the activity was recreated) is swapped out.
                transaction.replace(R.id.screenShotsFragment, screenshotsFragment);
                transaction.replace(R.id.appdetail, detailFragment);
                transaction.replace(R.id.appComments, commentFragment);
                transaction.replace(R.id.frameLayoutContactInfo, contactInfoFragment);
                transaction.commitAllowingStateLoss();
                visibleCommentFragment = commentFragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initOtherAppsFragments() {
        // Both lists empty means both are requested and both bars shown. Otherwise each stored
        // list is added, and an empty one is skipped by its add method. Example: 0 developer apps
        // and 5 related apps adds only the related fragment and sends no developer request.
        if (appData.getOtherAppsByDeveloper().size() == 0 && appData.getRelatedApps().size() == 0) {

            Log.d("OnConfigurationChangedTest", "AppDetailFragment initOtherAppsFragments, deveApps size = 0");
            relatedAppsProgressBar.setVisibility(View.VISIBLE);
            developerAppsProgressBar.setVisibility(View.VISIBLE);
            requestAppLists();
        } else {
            Log.d("OnConfigurationChangedTest", "AppDetailFragment initOtherAppsFragments, else called");
            addOtherAppsFragment(appData.getOtherAppsByDeveloper());
            addRelatedAppsFragment(appData.getRelatedApps());
        }
    }

    private void addRelatedAppsFragment(List<App> relatedApp) {
        // With a null or empty list, or when this fragment is not added, nothing happens and
        // relatedAppsFragment keeps its old value.
        if (relatedApp != null && relatedApp.size() != 0 && isAdded()) {
            relatedAppsFragment = new AppRelatedAppsFragment();
            AppsListDto relatedAppsList = new AppsListDto();
            relatedAppsList.setApps(relatedApp);
            relatedAppsList.setPackageId(packageId);
            // The title comes from the detailed app's titleTranslate, not from the listed apps.
            relatedAppsList.setAppTitle(appData.getApp().titleTranslate());
            relatedAppsFragment.setAppData(relatedAppsList);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.appRelatedApps, relatedAppsFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void addOtherAppsFragment(List<App> apps) {
        if (apps != null && apps.size() != 0 && isAdded()) {
            otherAppsFragment = new OtherAppsByDeveloperFragment();
            AppsListDto developerApps = new AppsListDto();
            developerApps.setApps(apps);
            developerApps.setPackageId(packageId);
            developerApps.setDeveloper(appData.getApp().getOwner());
            developerApps.setAppTitle(appData.getApp().titleTranslate());
            otherAppsFragment.setAppData(developerApps);
            // Passes this host fragment to the child.
            otherAppsFragment.setContext(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.otherAppByDeveloper, otherAppsFragment);
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * onPreCall runs before the request, then either onCallSuccess or onCallFailure follows.
     */
    public class AppDetailCallback extends AsyncCallback<Void, AppDetailsDto> {

        @Override
        public void onCallFailure(VolleyError error) {
            // Falls back to the argument so the failure dialog has a packageId.
            if (packageId == null) {
                packageId = getArguments().getString("packageId");
            }
            // A failure with no message shows the retry dialog for this layout. A message starting
            // with "org.json.JSONException:" shows the no-apps text. Other messages are only
            // logged. The spinner is hidden in all three cases.
            if (error == null || TextUtils.isEmpty(error.getMessage())) {
                Utility.showCallFailedDialogForDetailFragment(activity, R.layout.fragment_app_detail, packageId);
            } else {
                Log.d("failure not found", "" + error);
                if (error.getMessage().startsWith("org.json.JSONException:")) {
                    noAppsView.setVisibility(View.VISIBLE);
                }
            }
            hideLoading();

        }

        @Override
        public void onPreCall() {
            // When not added, the main fragment is relaunched instead of showing the spinner.
            if (isAdded()) {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loading = true;
                }
            } else {
                Utility.relaunchMainFragment(activity, 6);
            }
        }

        @Override
        public void onCallSuccess(AppDetailsDto response) {
            Log.d("lifecycle>", "appDetRequest onCallSuccess");
            // A response with an app is cached and rendered. A response without one shows the
            // no-apps text. A null response only hides the spinner.
            if (response != null) {
                if (response.getApp() != null) {
                    appData = response;
                    // Caching before initView means a later loadData for the same packageId skips
                    // the network.
                    LocalCache.put(cacheKey, appData);
                    initView();
                } else {
                    hideLoading();
                    noAppsView.setVisibility(View.VISIBLE);
                }
            }
            hideLoading();
        }

    }

    /**
     * Handles the developer's other apps, requested only from requestAppLists.
     */
    public class DeveloperAppsCallback extends AsyncCallback<Void, AppsListDto> {
        @Override
        public void onCallFailure(VolleyError error) {
            if (packageId == null) {
                packageId = getArguments().getString("packageId");
            }
            // Every failure shows the retry dialog.
            Utility.showCallFailedDialogForDetailFragment(activity, R.layout.fragment_app_detail, packageId);
        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(AppsListDto apps) {
            // The bar is hidden whether the list is empty or not.
            developerAppsProgressBar.setVisibility(View.GONE);
            if (apps != null && apps.getApps().size() != 0) {
                if (appData != null) {
                    // getOwner is not null-checked here because requestAppLists sends this request
                    // only when the owner exists.
                    long ownerId = appData.getApp().getOwner().getId();
                    appData.setOtherAppsByDeveloper(apps.getApps());
                    // The list is cached under "developer-apps-list" + ownerId, so owner 42 gives
                    // "developer-apps-list42". Unlike RelatedAppsCallback, the details are not put
                    // under cacheKey again here.
                    LocalCache.put("developer-apps-list" + ownerId, apps.getApps());
                }
                addOtherAppsFragment(apps.getApps());
            }
        }

    }

    public class RelatedAppsCallback extends AsyncCallback<Void, AppsListDto> {

        @Override
        public void onCallFailure(VolleyError error) {
            if (packageId == null) {
                packageId = getArguments().getString("packageId");
            }
            // A failure hides the whole related-apps section.
            rootView.findViewById(R.id.appRelatedApps).setVisibility(View.GONE);
        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(AppsListDto apps) {
            // A non-empty list is stored on appData and the details are cached again. A later
            // cache hit then carries the list, and initOtherAppsFragments adds it without a
            // request.
            if (apps != null && apps.getApps() != null && apps.getApps().size() > 0) {
                if (appData != null) {
                    appData.setRelatedApps(apps.getApps());
                    LocalCache.put(cacheKey, appData);
                }
                relatedAppsProgressBar.setVisibility(View.GONE);
                addRelatedAppsFragment(apps.getApps());
            } else {
                // An empty or null result hides the section instead of adding a fragment.
                rootView.findViewById(R.id.appRelatedApps).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null before initView and after removeChildFragments.
     */
    public ShowDetailFragment getShowDetailFragment() {
        return detailFragment;
    }

    public AppCommentFragment getAppCommentFragment() {
        return commentFragment;
    }

    public ContactInfoFragment getAppContactInfoFragment() {
        return contactInfoFragment;
    }

    public AppRelatedAppsFragment getAppRelatedAppsFragment() {
        return relatedAppsFragment;
    }

    public AppDetailsDto getAppData() {
        return appData;
    }

    public OtherAppsByDeveloperFragment getOtherAppsByDeveloperFragment() {
        return otherAppsFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.d("TEST_LC > onActivityCreated", "isAdded: " + isAdded());
    }
}
