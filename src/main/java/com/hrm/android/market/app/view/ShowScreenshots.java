/*
 * Shows an app's screenshot strip, its description panel and, when the app is installed, its
 * installed version, using an AppDetailsDto given through setAppData. onAttach stores the
 * activity, onCreate uses it to size the strip height BOUNDING_PX from the screen height, and
 * onCreateView then runs initViews. So setAppData must be called before the view is created.
 * initViews turns the mobile screenshot count from the screenshot JSON into thumbnails loaded with
 * Glide, and tapping one opens the image pager at that index. It also asks the parent
 * AppDetailFragment to set up its other-apps fragments.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.Screenshots;
import com.hrm.android.market.core.component.ExpandablePanel;
import com.hrm.android.market.core.device.ScreenSize;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;

public class ShowScreenshots extends Fragment {
    private ManagerActivity activity;
    private View rootView;
    private LinearLayout screenshotsLayout;
    private HorizontalScrollView scrollView;
    private AppDetailsDto appData;
    private String packageId;
    private ExpandablePanel descriptionPanel;
    /**
     * Written only in onCreate, where it chooses the strip height.
     */
    private int orientation;
    /**
     * Height in pixels of the screenshot strip and of each screenshot cell: a quarter of the
     * screen height in portrait or when the screen resource is "phone", otherwise half.
     */
    public int BOUNDING_PX ;
    private TextView versionView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here because onAttach runs before onCreate.
        int screen = activity.getResources().getConfiguration().orientation;
        if (screen == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;

        }

        // With a 1920 px screen height this gives 480 px on phones or in portrait, and 960 px on a
        // landscape non-phone screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT || activity.getResources().getString(R.string.screen).equalsIgnoreCase("phone")) {

            BOUNDING_PX = (int) ScreenSize.getInstance().getScreenHeight(activity) / 4;


        } else {
            BOUNDING_PX = (int) ScreenSize.getInstance().getScreenHeight(activity) / 2;



        }
        Log.d("screen type: ", "" + activity.getResources().getString(R.string.screen));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_screenshot_description, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same rule as onCreate with the new orientation; only views built after this
        // point get the new height.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || activity.getResources().getString(R.string.screen).equalsIgnoreCase("phone")) {
            BOUNDING_PX  = (int) ScreenSize.getInstance().getScreenHeight(activity) / 4;


        } else {
            BOUNDING_PX = (int) ScreenSize.getInstance().getScreenHeight(activity) / 2;


        }
    }

    public AppDetailsDto getAppData() {
        return appData;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ManagerActivity) activity;
        Log.d("memory_Check ShowScreenshots", "onAttach");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("memory_Check ShowScreenshots", "onDetach");

        activity = null;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        releaseResources();

        // activity is still attached here, because onDestroyView runs before onDetach.
        Glide.get(activity).clearMemory();
        super.onDestroyView();
    }

    private void releaseResources() {
    }

    private void initViews() {
        screenshotsLayout = (LinearLayout) rootView.findViewById(R.id.screenShots);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScroll);
        versionView = (TextView)rootView.findViewById(R.id.linearupdateversion);
        // Fixes the strip height to BOUNDING_PX; with appData null nothing is added to the strip.
        LayoutParams horizontal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BOUNDING_PX, 1f);
        scrollView.setLayoutParams(horizontal);

        ArrayList<String> uriList = new ArrayList<>();
        final ArrayList<String> thumbnailUriList = new ArrayList<>();
        if (appData != null) {
            App app = appData.getApp();
            int currentScreenShotsCount = 0;
            Gson gson = new Gson();
            // A null or empty screenshot JSON hides the strip and leaves the count at 0, so no
            // cells are built.
            if (!TextUtils.isEmpty(app.getScreenshotObject())) {
                Screenshots squareScreenshots = gson.fromJson(app.getScreenshotObject(), Screenshots.class);
                //mobile screenshot
                squareScreenshots.currentType = "mobile";
                squareScreenshots.current = squareScreenshots.getMobile();
                currentScreenShotsCount = squareScreenshots.getMobile();

                for (int i = 1; i <= currentScreenShotsCount; i++) {
                    String path = DownloadUtils.getScreenshotPath(packageId, squareScreenshots.currentType, i);
                    String thumbnailPath = DownloadUtils.getScreenshotThumbPath(packageId, squareScreenshots.currentType, i);

                    uriList.add(path);
                    thumbnailUriList.add(thumbnailPath);
                }

                if(currentScreenShotsCount==0){
                    scrollView.setVisibility(View.GONE);
                }

            } else {
                scrollView.setVisibility(View.GONE);
            }

            // Final copy of the full-size paths, so the click listeners below can capture it.
            final ArrayList<String> screenshotPaths = uriList;

            Log.d("Glide listener", ", currentScreenShotsCount = " + currentScreenShotsCount);

            for (int i = 1; i <= currentScreenShotsCount; i++) {
                // Views are created with the application context rather than the activity.
                final ImageView image = new ImageView(activity.getApplicationContext());
                RelativeLayout relativeLayout = new RelativeLayout(activity.getApplicationContext());
                LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, BOUNDING_PX, 1f);
                params.setMargins(2, 0, 2, 0);
                params.gravity = Gravity.LEFT;
                relativeLayout.setGravity(Gravity.CENTER);
                relativeLayout.setLayoutParams(params);
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.CENTER;
                // Zero-based index for the pager: the first cell (i = 1) opens position 0.
                final int position = i - 1;
                // thumbnailUriList holds exactly currentScreenShotsCount entries whenever this
                // loop runs. Replacing the params with zero width and weight 1 makes every cell
                // share the strip width equally.
                if (thumbnailUriList != null && thumbnailUriList.size() > 0) {

                    Glide.with(this)
                            .load(thumbnailUriList.get(i - 1))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .fitCenter()
                            .into(image);

                    relativeLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
                    image.setAdjustViewBounds(true);
                    image.setPadding(2, 2, 2, 2);

                }
                // Passes the tapped index, packageId and all full-size paths; the activity must be
                // a MainActivity for the cast.
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("packageId", packageId);
                        bundle.putStringArrayList("imagesPath", screenshotPaths);

                        ((MainActivity) activity).navigate(R.layout.fragment_image_pager, bundle, null);
                    }
                });
                relativeLayout.addView(image);
                screenshotsLayout.addView(relativeLayout);
            }

            descriptionPanel = (ExpandablePanel) rootView.findViewById(R.id.expandablePanel);
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.moreIndicator);
            Drawable drawable = new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35);
            imageView.setImageDrawable(drawable);

            final TextView description = (TextView) rootView.findViewById(R.id.descriptionValue);
            final LinearLayout value = (LinearLayout)rootView.findViewById(R.id.value);

            descriptionPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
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
            // descriptionTranslate() must be non-null, since its length is read below.
            String strDesc = appData.getApp().descriptionTranslate();

            description.setMovementMethod(LinkMovementMethod.getInstance());

            // The English check skips the last character; for "Hi!" it checks "Hi".
            if (strDesc.length() > 0 && Utility.haveEnglishLetter(activity, strDesc.substring(0, strDesc.length() - 1))) {
                description.setTypeface(null);
            }
            description.setText(strDesc);

            ((AppDetailFragment) getParentFragment()).initOtherAppsFragments();

            // The app counts as installed when the install check does not return -1; it is then
            // marked installed and its installed versionName is read.
            if(app.getPackageId()!=null && -1 != Utility.isAppInstalled(getActivity(),app.getPackageId())){
                //app installed
                app.setInstalled(true);
                PackageInfo pInfo = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(app.getPackageId(), 0);
                }catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
                String installedVersion = pInfo.versionName;
                if(!TextUtils.isEmpty(installedVersion)){
                    versionView.setVisibility(View.VISIBLE);
                    // Keeps the part before the first "(" and at most its last 10 characters,
                    // after the installed_version label. "1.2 (5)" shows "1.2 ", and
                    // "10.4.12.1234567 (x)" shows "2.1234567 ".
                    String[] versionname= installedVersion.split("\\(");
                    String finalversionname=versionname[0];
                    int len= finalversionname.length();
                    String temp=finalversionname.substring(Math.max(len - 10, 0));
                    String update = getString(R.string.installed_version) + " " + temp ;
                    versionView.setText(update);
                }else {
                    versionView.setVisibility(View.GONE);
                }

            }



        }
    }

    /**
     * appData and appData.getApp() must be non-null. This does not rebuild the views, so it must
     * be called before onCreateView.
     */
    public void setAppData(AppDetailsDto appData) {
        this.appData = appData;
        this.packageId = appData.getApp().getPackageId();

    }
}
