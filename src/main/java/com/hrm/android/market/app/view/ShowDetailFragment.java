/*
 * Shows an app's "new features" and permission sections from an AppDetailsDto given through
 * setAppData, or read back from LocalCache under "app-detail_" + packageId when the fragment is
 * recreated. onCreateView calls bindViews, which builds both sections from appData and hides
 * whichever has no data. Clicking the more-features button runs requestMoreFeatures, and
 * GetMoreFeaturesCallback rewrites the features text with the current and older versions' changes.
 * For a non-free app, onResume deletes the downloaded apk in the background once the package
 * reports as installed. onDestroyView cancels any pending request and drops the permission list.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.AppFeature;
import com.hrm.android.market.app.FeatureDto;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.CustomTextView;
import com.hrm.android.market.core.component.ExpandablePanel;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is the Context for icons, views
     * and resource lookups, so it is null outside those two calls.
     */
    private ManagerActivity activity;
    private View rootView;
    private AppDetailsDto appData;
    private String packageId;
    /**
     * Translated permission names built by parsePermissions in bindViews; null when the app has no
     * permissions JSON or the JSON could not be parsed, and reset to null in onDestroyView.
     */
    private List<String> permissionList;
    private String detailCacheKey;
    private ExpandablePanel permissionPanel;
    /**
     * Pending more-features request, kept so onDestroyView can cancel it.
     */
    private Request appDetRequest;
    Button moreFeatureButton;
    TextView newFeaturesText;
    ImagePagerFragment imagePagerFragment;
    /**
     * Result of Utility.isAppInstalled that this fragment treats as "not installed"; any other
     * value counts as installed.
     */
    private final int emptyValue = -1;
    /**
     * Set only by setAppData and used to name the apk file, "<versionCode>.apk"; 0 means
     * setAppData has not run, and onResume then skips deleting the apk.
     */
    private int versionCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MML > ShowDetailFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_show_detail, container, false);
        // Only packageId is kept in the bundle, and appData is read back from LocalCache by key,
        // so a restored fragment depends on that cache entry.
        if (savedInstanceState != null) {
            packageId = savedInstanceState.getString("packageId");
            detailCacheKey = "app-detail_" + packageId;
            appData = (AppDetailsDto) LocalCache.get(detailCacheKey);
        }

        bindViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ManagerActivity, or this cast throws ClassCastException.
        this.activity = (ManagerActivity) activity;


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView to rebuild detailCacheKey after the fragment is recreated.
        outState.putString("packageId", packageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imagePagerFragment != null) {
            imagePagerFragment = null;
        }
        // versionCode is not restored from the bundle, so after recreation it stays 0 and no
        // deletion runs; for a free app the apk is never deleted here.
        if (versionCode != 0 && packageId != null && appData != null) {
            Log.d("ShowDetailFragment: ", "PackageId: " + packageId + " downloaded and installed, app is: " + (appData.getApp().isFree() ? "free" : "non-free"));
            if (!appData.getApp().isFree()) {
                //delete the downloaded apk once the paid app is installed
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Runs on a background thread; with versionCode 42 the file removed is
                        // FILE_ROOT/<packageId>/42.apk, and only when the install check does not
                        // return -1.
                        if (emptyValue != Utility.isAppInstalled(activity, packageId)) {
                            deleteApk(versionCode + ".apk");
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("MML > ShowDetailFragment", "onDestroyView");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        // Cancelling the request stops its callback from writing to views that are being released
        // here.
        if (appDetRequest != null) {
            Log.d("lifecycle>", "cancelling appDetRequest");
            appDetRequest.cancel();
            appDetRequest = null;
        }
        clearPermissionList();
        super.onDestroyView();
    }

    private void clearPermissionList() {
        permissionList = null;
    }

    /**
     * Delete the downloaded apk file of this package.
     *
     * @param filename apk file name, built from the version code
     */
    private void deleteApk(String filename) {
        // Path is FILE_ROOT/packageId/filename; a missing file is skipped, and the result of
        // delete() is not checked.
        File delete_file = new File(StorageUtils.FILE_ROOT + "/" + packageId + "/" + filename);
        Log.d("ShowDetailFragment deleteApk: ", "filename: " + filename);
        if (delete_file.exists()) {
            Log.d("ShowDetailFragment deleteApk: ", delete_file.getName() + " exists and will be deleted.");
            delete_file.delete();
        }
    }

    /**
     * get the translated permission names of the app
     */
    public List<String> getPermissionList() {
        return permissionList;
    }

    /**
     * appData and appData.getApp() must be non-null. This does not rebind the views, so it has to
     * run before onCreateView for bindViews to see the data.
     */
    public void setAppData(AppDetailsDto appData) {
        this.appData = appData;
        this.packageId = appData.getApp().getPackageId();
        this.versionCode = appData.getApp().getVersionCode();
    }

    /**
     * get appData
     */
    public AppDetailsDto getAppData() {
        return appData;
    }

    /**
     * Fills the new-features and permission sections from appData. It runs from onCreateView, so
     * any data set later is not shown until the view is rebuilt.
     */
    private void bindViews() {

        TextView permissionTitle = (TextView) rootView.findViewById(R.id.permissionTitle);
        View horizontalLine = rootView.findViewById(R.id.lastLine);
        View permission = rootView.findViewById(R.id.value3);
        if (Config.isEn && isVisible()) {
            permissionTitle.setTextSize(14);
        }

        //new features

        final LinearLayout newFeaturesLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_new_features);
        // The whole new-features layout is hidden when appData, its app or lastChanges is null.
        if (appData != null && appData.getApp() != null && appData.getApp().getLastChanges() != null) {
            String lastChanges = appData.getApp().getLastChanges();

            ExpandablePanel expandablePanel2 = (ExpandablePanel) rootView.findViewById(R.id.expandablePanelNewFeatures);

            newFeaturesText = (TextView) rootView.findViewById(R.id.newFeatureValue);

            moreFeatureButton = (Button) newFeaturesLayout.findViewById(R.id.buttonMoreFeature);
            // The more-features button starts hidden, and both the JSON and the fallback paths
            // leave it hidden.
            moreFeatureButton.setVisibility(View.GONE);

            // lastChanges is expected to be a JSON array of strings, each shown as a bulleted HTML
            // line. For example, ["Fix","New UI"] becomes "&#8226; Fix<br/> &#8226; New UI<br/> ".
            if (lastChanges != null && !lastChanges.isEmpty()) {
                JSONArray newFeatures;
                try {
                    newFeatures = new JSONArray(lastChanges);

                    String featuresText = "";
                    for (int i = 0; i < newFeatures.length(); i++) {
                        featuresText += "&#8226; " + newFeatures.getString(i) + "<br/> ";
                    }
                    // The layout is shown even for an empty array "[]"; the else branch below then
                    // hides only the expandable panel.
                    newFeaturesLayout.setVisibility(View.VISIBLE);

                    if (newFeatures != null && newFeatures.length() != 0) {
                        expandablePanel2.setVisibility(View.VISIBLE);
                        final ImageView imageView2 = (ImageView) rootView.findViewById(R.id.moreIndicator2);
                        // Starts with the "expand more" arrow, and the listener swaps it to
                        // "expand less" and back as the panel opens and closes.
                        Drawable drawable2 = new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35);
                        imageView2.setImageDrawable(drawable2);
                        expandablePanel2.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
                            @Override
                            public void onExpand(View handle, View content) {
                                Drawable drawable = new IconDrawable(activity, MaterialIcons.md_expand_less).colorRes(R.color.more).sizeDp(35);
                                imageView2.setImageDrawable(drawable);
                            }

                            @Override
                            public void onCollapse(View handle, View content) {

                                Drawable drawable = new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35);
                                imageView2.setImageDrawable(drawable);
                            }
                        });
                        newFeaturesText.setText(Html.fromHtml(featuresText));
                        newFeaturesText.setMovementMethod(LinkMovementMethod.getInstance());
                        // Clears the typeface when the text contains English letters.
                        if (featuresText.length() > 0 && Utility.haveEnglishLetter(activity, featuresText)) {
                            newFeaturesText.setTypeface(null);
                        }

                        moreFeatureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestMoreFeatures();
                            }
                        });

                    } else {
                        //no new features
                        expandablePanel2.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Text that is not a JSON array, such as "Bug fixes", is shown unchanged as
                    // plain text instead of as bullets.
                    e.printStackTrace();

                    if (lastChanges.length() > 0) {
                        newFeaturesLayout.setVisibility(View.VISIBLE);
                        newFeaturesText.setText(lastChanges);
                        moreFeatureButton.setVisibility(View.GONE);
                    }

                }
            }

        } else {
            //lastChanges missing
            newFeaturesLayout.setVisibility(View.GONE);
        }


        //permission

        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.permissionList);
        layout.setGravity(Gravity.RIGHT);
        // appData.getApp() is dereferenced without a null check here, unlike the features block
        // above.
        if (appData != null && appData.getApp().getPermissions() != null) {
            permissionList = parsePermissions(appData.getApp().getPermissions());
        }

        permissionPanel = (ExpandablePanel) rootView.findViewById(R.id.expandablePanelPermission);
        // A null list hides the whole permission panel; an empty list hides only the permission
        // row and its separator line, and still wires the panel.
        if (permissionList != null) {
            if (permissionList.size() <= 0) {
                permission.setVisibility(View.GONE);
                horizontalLine.setVisibility(View.GONE);
            } else {
                permission.setVisibility(View.VISIBLE);
                horizontalLine.setVisibility(View.VISIBLE);
            }

            final ImageView imageView = (ImageView) rootView.findViewById(R.id.moreIndicator3);
            Drawable drawable = new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35);
            imageView.setImageDrawable(drawable);
            permissionPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
                @Override
                public void onExpand(View handle, View content) {
                    Drawable drawable = new IconDrawable(activity, MaterialIcons.md_expand_less).colorRes(R.color.more).sizeDp(35);
                    imageView.setImageDrawable(drawable);
                }

                @Override
                public void onCollapse(View handle, View content) {
                    Drawable drawable = new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35);
                    imageView.setImageDrawable(drawable);
                }

            });

            for (int i = 0; i < permissionList.size(); i++) {
                // Each entry gets its own CustomTextView with margins and padding; a null entry
                // still adds an empty row.
                CustomTextView textView = new CustomTextView(activity);
                if (permissionList.get(i) != null) {

                    String permission_2 = permissionList.get(i).toString();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.app_detail_font_size));
                    // Names containing English letters are left-aligned with the bullet on the
                    // left; all others are right-aligned with the bullet on the right.
                    if (Utility.haveEnglishLetter(activity, permission_2)) {
                        textView.setTypeface(null);
                        textView.setGravity(Gravity.LEFT);
                        textView.setText(permission_2);
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet, 0, 0, 0);
                    } else {
                        textView.setGravity(Gravity.RIGHT);
                        textView.setText(permission_2);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bullet, 0);
                    }

                }
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(5, 5, 5, 5);
                textView.setLayoutParams(llp);
                textView.setCompoundDrawablePadding(10);
                layout.addView(textView);
            }
            // Two empty TextViews are appended after the entries, adding blank rows at the end of
            // the list.
            layout.addView(new TextView(activity));
            layout.addView(new TextView(activity));
        } else {//permission = null
            permissionPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the string resource whose name equals permissionName in this app's package. When
     * there is none, getIdentifier returns 0 and getString throws, and parsePermissions catches
     * that to skip the entry.
     */
    private String getStringByName(String permissionName) {
        Log.i("name", permissionName);
        String packageName = activity.getPackageName();
        int resId = getResources().getIdentifier(permissionName, "string", packageName);
        return getString(resId);

    }

    /**
     * Parses a JSON array of permission names into their translated strings. Malformed JSON
     * returns null, and so does a JSON null literal. Names without a string resource are dropped,
     * so ["a","b"] where only "a" has a resource yields a one-element list.
     */
    private List<String> parsePermissions(String json) {
        Gson gson = new Gson();
        List<String> p;
        List<String> permissions = new ArrayList<String>();
        try {

            p = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
        if (p == null) {
            permissions = null;
        } else {
            for (int i = 0; i < p.size(); i++) {
                try {
                    permissions.add(getStringByName(p.get(i)));
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return permissions;

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sends packageId as the only parameter and stores the request so onDestroyView can cancel it.
     */
    private void requestMoreFeatures() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("packageId", packageId);

        CallCommand callCommand = new CallCommand("GetAppMoreFeatures", requestParams);
        GetMoreFeaturesCallback callback = new GetMoreFeaturesCallback();
        appDetRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
    }

    /**
     * Handles the GetAppMoreFeatures response by rebuilding newFeaturesText as a
     * version-by-version changelog.
     */
    public class GetMoreFeaturesCallback extends AsyncCallback<Void, FeatureDto> {

        public GetMoreFeaturesCallback() {

        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(FeatureDto serverDto) {
            if (serverDto != null) {
                Log.d("GetMoreFeaturesCallback", serverDto.toString());
            }

            // Builds HTML in this shape: a "v <current version>" header, the current lastChanges
            // as indented bullets, a blank line, then for each returned AppFeature a "v
            // <versionName>" header followed by its bullets, or "--" when its features are null.
            try {
                // lastChanges must parse as a JSON array here; otherwise the JSONException is
                // caught and the existing text and button are left as they are.
                JSONArray newFeatures = new JSONArray(appData.getApp().getLastChanges());
                String featuresText = "";
                featuresText += String.format("&nbsp;&nbsp;v %s<br/>", appData.getApp().getVersion());
                for (int i = 0; i < newFeatures.length(); i++) {
                    featuresText += "&nbsp;&nbsp;&nbsp;&nbsp&#8226; " + newFeatures.getString(i) + "<br/> ";
                }
                featuresText += "<br/> ";
                if (serverDto != null && serverDto.getFeaturesList() != null) {
                    for (AppFeature appFeature : serverDto.getFeaturesList()) {
                        featuresText += String.format("&nbsp;&nbsp;v %s<br/>", appFeature.getVersionName());
                        //features json is not null
                        if (appFeature.getFeatures() != null) {
                            // One older version whose features are not a JSON array aborts the
                            // whole rebuild through the same catch, so none of the merged text is
                            // shown.
                            JSONArray features = new JSONArray(appFeature.getFeatures());
                            for (int j = 0; j < features.length(); j++) {
                                featuresText += "&nbsp;&nbsp;&nbsp;&nbsp&#8226;     " + features.getString(j) + "<br/> ";
                            }
                        } else {
                            featuresText += "&nbsp;&nbsp;&nbsp;&nbsp--";
                        }

                    }
                }
                newFeaturesText.setText(Html.fromHtml(featuresText));
                // The button is hidden only after the merged text has been set.
                moreFeatureButton.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCallFailure(VolleyError error) {

            // A failure is only logged; the text and button keep their current state.
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                Log.d("GetMoreFeaturesCallback", error.getMessage() + "");
            }
        }
    }
}
