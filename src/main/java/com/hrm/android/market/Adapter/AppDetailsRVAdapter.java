/*
 * Turns a server response about one app into the rows of a details screen, one row per entry in an
 * ordered list of row keys. Each key is mapped to an integer view type, that type picks which
 * layout and holder class to create, and binding then dispatches on the same type to a private
 * method that fills the holder from the shared app details. The host context is captured when the
 * first holder is created, and every bind method reads it, so binding depends on creation having
 * run first. Header binding also writes static download fields. The other-apps row fetches its
 * list asynchronously over the network.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.Home.GetAppDetails;
import com.hrm.android.market.Model.Home.GetDeveloperOtherPrograms;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.details.CommentsFragment;
import app.details.SimilarAppsFragment;
import app.util.AppHelper;
import app.util.DateFormatter;

import app.ui.holder.item.DescriptionViewHolder;
import app.ui.holder.item.HeaderViewHolder;
import app.ui.holder.item.OtherInfoViewHolder;
import app.ui.holder.item.ScreenshotsViewHolder;
import app.ui.holder.item.SendRateViewHolder;
import app.ui.holder.item.TextListViewHolder;
import app.ui.holder.item.ThreeCircleViewHolder;
import app.ui.holder.item.OtherAppsViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

import modules.screens.slider.model.ScreenshotItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The order of the rows array decides the order of sections on screen; a key may appear more than
 * once, and each copy gets its own holder.
 */
public class AppDetailsRVAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row keys indexed by adapter position; their count is the item count, and getItemViewType
     * maps each key to a type from 1 to 9.
     */
    public String[] rows;
    /**
     * Most bind methods skip their row entirely when this is null, leaving the holder's layout
     * defaults in place.
     */
    public GetAppDetails.Response appDetails;
    public Context context;
    /**
     * Handed to the rate/comment pager adapter created for the send-rate row.
     */
    public FragmentManager fragment;
    /**
     * Static, so they are shared by every instance of this adapter; they are only written, by
     * configureHeader, each time a header row is bound.
     */
    public static String apk_name, dirPath, downloadUrl;
    public static int downloadId;
    /**
     * Set when the header is bound and read by the share button's click listener.
     */
    public String app_share_name;

    /**
     * Written by onCreateViewHolder on every call; together with view, it holds the most recently
     * created row.
     */
    public RecyclerView.ViewHolder viewHolder;
    public View view;

    /**
     * The context is not taken here; it is filled in from the parent view in onCreateViewHolder.
     */
    public AppDetailsRVAdapter(String[] rows, GetAppDetails.Response appDetails, FragmentManager fragment) {
        this.rows = rows;
        this.appDetails = appDetails;
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, rows {"header", "screenshots", "lastChanges"} yield types 1, 2 and 9 at
        // positions 0, 1 and 2.
        String row = rows[position];
        int result = 0;
        switch (row) {
            case "screenshots":
                result = 2;
                break;
            case "descriptions":
                result = 4;
                break;
            case "permissions":
                result = 8;
                break;
            case "otherApps":
                result = 7;
                break;
            case "action":
                result = 6;
                break;
            case "rating":
                result = 5;
                break;
            case "otherInfo":
                result = 3;
                break;
            case "header":
                result = 1;
                break;
            case "lastChanges":
                result = 9;
                break;
        }
        // A key matching none of the cases yields 0, which none of the switches below handle.
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's stored type rather than the row key, because types 8 and 9
        // share one holder class and only the type tells permissions apart from last changes.
        switch (holder.getItemViewType()) {
            case 1:
                final HeaderViewHolder header = (HeaderViewHolder) holder;
                configureHeader(header);
                break;
            case 2:
                final ScreenshotsViewHolder screenshots = (ScreenshotsViewHolder) holder;
                configureScreenshots(screenshots);
                break;
            case 3:
                final OtherInfoViewHolder otherInfo = (OtherInfoViewHolder) holder;
                configureOtherInfo(otherInfo);
                break;
            case 4:
                final DescriptionViewHolder description = (DescriptionViewHolder) holder;
                configureDescriptions(description);
                break;
            case 5:
                final SendRateViewHolder sendRateComment = (SendRateViewHolder) holder;
                configureSendRateAndComment(sendRateComment);
                break;
            case 6:
                final ThreeCircleViewHolder threeCircle = (ThreeCircleViewHolder) holder;
                configureThreeCircle(threeCircle);
                break;
            case 7:
                final OtherAppsViewHolder otherApps = (OtherAppsViewHolder) holder;
                configureOtherApps(otherApps);
                break;
            case 8:
                final TextListViewHolder permission = (TextListViewHolder) holder;
                configurePermissions(permission);
                break;
            case 9:
                final TextListViewHolder lastChange = (TextListViewHolder) holder;
                configureLastChanges(lastChange);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored on the adapter so the bind methods, which take only a holder, can reach resources
        // and Glide.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.row_details_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.row_details_screenshots, parent, false);
                viewHolder = new ScreenshotsViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.row_details_other_info, parent, false);
                viewHolder = new OtherInfoViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.row_details_description, parent, false);
                viewHolder = new DescriptionViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.row_details_send_rate, parent, false);
                viewHolder = new SendRateViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.row_details_three_circle, parent, false);
                viewHolder = new ThreeCircleViewHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.row_details_other_apps, parent, false);
                viewHolder = new OtherAppsViewHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.row_details_text_list, parent, false);
                viewHolder = new TextListViewHolder(view);
                break;
            // Shares the plain text-list layout with type 8; only the bind step differs.
            case 9:
                view = inflater.inflate(R.layout.row_details_text_list, parent, false);
                viewHolder = new TextListViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    /**
     * Loads the logo by package id, shows rating and total vote count, picks the displayed title,
     * sets the download fields, and labels the install button by install state and price.
     */
    private void configureHeader(final HeaderViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App serverRes = appDetails.getApp();

            // Application Logo
            Glide
                    .with(context)
                    .load(ConstHelper.URL_IMAGE_HOST + serverRes.getPackageId() + ConstHelper.URL_Logo_REST)
                    .into(holder.getLogoImage());

            // Ratings
            holder.getRatingBar().setRating(serverRes.getRate());

            // Ratings count
            int fiveStar = serverRes.getOneStar() + serverRes.getTwoStar() + serverRes.getThreeStar()
                    + serverRes.getFourStar() + serverRes.getFiveStar();
            // The count is the sum of the five per-star totals, for example 3 + 0 + 1 + 2 + 4 =
            // 10, shown as "10" followed by the rate string.
            holder.getRateCountText().setText(fiveStar + context.getString(R.string.rate));

            // Application Name
            String title_fa = serverRes.getTitleFa();
            String title_en = serverRes.getTitle();
            // The localized title wins whenever it is non-null; the English title is used
            // otherwise, and whichever is shown also becomes the share name.
            if (title_fa != null) {
                holder.getTitleText().setText(title_fa);
                app_share_name = title_fa;
            } else {
                holder.getTitleText().setText(title_en);
                app_share_name = title_en;
            }

            // Developer
            if (serverRes.getOwner() != null) {
                // Concatenating with an empty string turns the name into text, so a null developer
                // name shows as "null".
                holder.getDeveloperText().setText(serverRes.getOwner().getDeveloperName() + "");
            }

            int versionCode = serverRes.getVersionCode();
            String title = serverRes.getTitle();

            // The static apk name is the English title, even when the localized title is
            // displayed.
            apk_name = title;

            dirPath = AppHelper.getStoragePath(context);
            // The URL combines the package id and server version code, plus a value hashed by
            // AppHelper.md5 over the request path and version code.
            downloadUrl = "https://storage.shop.example/api/apps/" +
                    serverRes.getPackageId() + "/multiapk?version=" + versionCode + "&secret=" +
                    AppHelper.md5("/api/apps/" + serverRes.getPackageId() + "/multiapk?version=" + versionCode + versionCode);


            // Install Button
            boolean isAppInstalled = AppHelper.isPackageInstalled(serverRes.getPackageId());
            // For an installed app the server version code is compared with the installed one:
            // server 12 against installed 10 shows the update label, while an equal or lower code
            // shows the open label.
            if (isAppInstalled) {
                int currentVersionCode = AppHelper.getVersionCode(context, serverRes.getPackageId());
                if (versionCode > currentVersionCode) {
                    holder.getInstallButton().setText(context.getResources().getString(R.string.update));
                } else {
                    holder.getInstallButton().setText(context.getResources().getString(R.string.open));
                }
            } else {
                // For an app that is not installed, a price of 0 gives the free-download label;
                // any other price, say 5000, shows "5000" followed by a currency string resource.
                int btnTxt = serverRes.getPrice();
                if (btnTxt == 0) {
                    holder.getInstallButton().setText(context.getResources().getString(R.string.download_free));
                } else {
                    holder.getInstallButton().setText(btnTxt + context.getResources().getString(R.string.irancell_txt));
                }
            }

            holder.getInstallButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click action is chosen from the button's current text, so the label
                    // strings act as state and must stay distinct in resources; the update and
                    // free-download labels lead to no action in this listener.
                    String txt = holder.getInstallButton().getText().toString();
                    if (!(txt.equals(context.getResources().getString(R.string.update)))) {
                        if (!(txt.equals(context.getResources().getString(R.string.download_free)))) {
                            if (txt.equals(context.getResources().getString(R.string.open))) {
                                AppHelper.launchApp(context, serverRes.getPackageId());
                            } else if (txt.contains(context.getResources().getString(R.string.irancell_txt))) {

                            } else if (txt.contains(context.getResources().getString(R.string.buying))) {
                                holder.getPurchaseView().setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            holder.getShareButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing is skipped when the share name is empty.
                    if (app_share_name.length() > 0) {
                        AppHelper.shareApp(app_share_name, serverRes.getPackageId());
                    }
                }
            });

        }

    }

    /**
     * Sets the section title, animates the expandable description with a 750 ms overshoot expand,
     * and fills it with HTML-rendered text.
     */
    private void configureDescriptions(final DescriptionViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App appInfo = appDetails.getApp();
            holder.getTitleText().setText(context.getResources().getString(R.string.program_comments));

            // Set Duration of expand animation in milliseconds
            holder.getDescriptionText().setAnimationDuration(750L);

            // Set interpolators for both expanding and collapsing animations
            holder.getDescriptionText().setExpandInterpolator(new OvershootInterpolator());

            String desc_fa = appInfo.getDescriptionFa();
            String desc_en = appInfo.getDescription();
            String description;
            // The localized description is used unless it is null, in which case the English one
            // is shown.
            if (desc_fa == null) {
                description = desc_en;
            } else {
                description = desc_fa;
            }

            // In order to support text with some style, use this code
            holder.getDescriptionText().setText(Html.fromHtml(description));

            // The listener checks the current expanded state on every click, so it works from
            // either starting state and swaps the button background on each toggle.
            holder.getToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the ExpandableLayout
                    if (holder.getDescriptionText().isExpanded()) {
                        holder.getDescriptionText().collapse();
                        // Set "-" button
                        holder.getToggleButton().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_minus));
                    } else {
                        holder.getDescriptionText().expand();
                        // Set "+" button
                        holder.getToggleButton().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_plus));

                    }
                }
            });
        }
    }

    /**
     * Builds one slide per mobile screenshot from a count held in a JSON string and shows them in
     * a horizontal list.
     */
    private void configureScreenshots(final ScreenshotsViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App serverRes = appDetails.getApp();

            ArrayList<ScreenshotItem> items = new ArrayList<>();
            // create screenshot item from response mobile, tablet, ...
            String screenshots = appDetails.getApp().getScreenshotObject();
            try {
                JSONObject js = new JSONObject(screenshots);
                // The value under "mobile" is cast to int; with a count of 3 the loop makes three
                // items titled and subtitled "1", "2" and "3", each with total "3" and an image
                // URL ending in 1.jpg, 2.jpg or 3.jpg.
                int count = (int) js.get("mobile");

                for (int i = 1; i <= count; i++) {
                    String img = "https://shop.example/apps/" + serverRes.getPackageId() + "/screenshot/mobile/" + i + ".jpg";
                    String title = i + "";
                    String subtitle = i + "";
                    String count_s = count + "";
                    ScreenshotItem item = new ScreenshotItem();
                    item.setTitle(title);
                    item.setSubtitle(subtitle);
                    item.setTotal(count_s);
                    item.setUrl(img);
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw screenshot JSON and package id are passed along with the built items.
            ScreenshotRVAdapter adapter = new ScreenshotRVAdapter(items, screenshots, serverRes.getPackageId());
            holder.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.getRecyclerView().setAdapter(adapter);
        }
    }

    /**
     * Fills the info row: in-app purchase flag, category, size in megabytes, version, formatted
     * publish date and download count.
     */
    private void configureOtherInfo(OtherInfoViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App serverRes = appDetails.getApp();

            holder.getTitleText().setText(context.getResources().getString(R.string.info));
            // A flag of 0 shows one fixed string and any other value shows the other one.
            if (serverRes.getHasInapp() == 0) {
                holder.getInAppText().setText("ندارد");
            } else {
                holder.getInAppText().setText("دارد");
            }
            // The category's localized title is preferred; the English title is the fallback when
            // it is null.
            if (serverRes.getCategory().getTitle() != null) {
                holder.getCategoryText().setText(serverRes.getCategory().getTitle());
            } else {
                holder.getCategoryText().setText(serverRes.getCategory().getTitleEn());
            }
            holder.getSizeText().setText(serverRes.getSize() + context.getResources().getString(R.string.mb));
            holder.getVersionText().setText(serverRes.getVersion());
            // DateFormatter receives the raw publish date together with the context and supplies
            // the displayed text.
            DateFormatter date = new DateFormatter(serverRes.getPublishDate(), context);
            holder.getPublishDateText().setText(date.getDate());
            holder.getDownloadsText().setText(serverRes.getDownloadsCount() + "");
            holder.getExtraText().setText("-");
        }
    }

    /**
     * The raw permissions value from the server is passed to AppHelper, which returns the text
     * shown under the permission title.
     */
    private void configurePermissions(TextListViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App serverRes = appDetails.getApp();

            holder.getTitleText().setText(context.getResources().getString(R.string.permission));
            String permission = serverRes.getPermissions();
            holder.getContentText().setText(AppHelper.getPermissionDescriptions(permission, context));
        }
    }

    /**
     * Turns a bracketed, quoted list into dash-prefixed lines.
     */
    private void configureLastChanges(TextListViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App serverRes = appDetails.getApp();

            holder.getTitleText().setText(context.getResources().getString(R.string.last_change));
            // Brackets and double quotes are stripped first; for instance, ["Fix","New UI"]
            // becomes Fix,New UI.
            String pChange = serverRes.getLastChanges().replaceAll("\\[|\\]|\"", "");
            // Each comma then starts a new "- " line, giving "-Fix" and "- New UI"; the first
            // entry has no space after its dash, and a comma inside an entry splits it too.
            String lastChanges = "-" + pChange.replaceAll(",", "\n- ");
            holder.getContentText().setText(lastChanges);
        }
    }

    /**
     * A developer lookup runs only when the app has an owner, and every bind of this row issues a
     * new network request.
     */
    private void configureOtherApps(final OtherAppsViewHolder holder) {
        if (appDetails.getApp().getOwner() != null) {
            final int ownerID = appDetails.getApp().getOwner().getId();
            getDeveloperOtherProgramsList(holder, ownerID);
        }

    }

    /**
     * Shows the rate as a number and as stars with the summed vote count, and wires two buttons
     * that open the similar-apps and comments screens through MainActivity's static instance.
     */
    private void configureThreeCircle(ThreeCircleViewHolder holder) {
        if (appDetails != null) {
            final GetAppDetails.App serverRes = appDetails.getApp();

            holder.getRateText().setText(serverRes.getRate() + "");
            holder.getRatingBar().setRating(serverRes.getRate());
            // Same five-way sum as the header, e.g. 1 + 1 + 2 + 5 + 11 = 20 votes.
            int fiveStar = serverRes.getOneStar() + serverRes.getTwoStar() + serverRes.getThreeStar()
                    + serverRes.getFourStar() + serverRes.getFiveStar();
            holder.getRateCountText().setText(fiveStar + context.getString(R.string.rate));
            holder.getSimilarAppsButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimilarAppsFragment similarAppsFragment = new SimilarAppsFragment();
                    MainActivity.showFragment(MainActivity.instance, similarAppsFragment, "SimilarAppsFragment");
                }
            });

            holder.getCommentsButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsFragment commentsFragment = new CommentsFragment();
                    MainActivity.showFragment(MainActivity.instance, commentsFragment, "CommentsFragment");
                }
            });
        }
    }

    /**
     * Attaches a two-page pager with its indicator, and hides the navigation view while the first
     * page is the leftmost one shown.
     */
    private void configureSendRateAndComment(final SendRateViewHolder holder) {
        if (appDetails != null) {
            // A new pager adapter is created on every bind, built on the manager given to the
            // constructor.
            RateCommentViewPagerAdapter fragmentPagerAdapter = new RateCommentViewPagerAdapter(fragment);
            holder.getViewPager().setAdapter(fragmentPagerAdapter);
            holder.getPageIndicator().setViewPager(holder.getViewPager());

            // Each bind adds one more listener to the holder's pager.
            holder.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a drag the position is the leftmost visible page, so any scroll that
                    // starts on page 0 hides the view and any other position shows it.
                    if (position == 0) {
                        holder.getNavigationView().setVisibility(View.GONE);
                    } else {
                        holder.getNavigationView().setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Fetches other apps by the same developer and, once the response arrives, fills a horizontal
     * list in the holder.
     */
    private void getDeveloperOtherProgramsList(final OtherAppsViewHolder holder, int developerID) {
        // With no connection it returns before any request is made, leaving the row's visibility
        // as it was.
        if (!CheckConnection.checkInternetConnection()){
            return;
        }
        // enqueue runs the call asynchronously, so the holder is only updated later, inside the
        // callback.
        Call<GetDeveloperOtherPrograms> call = ApiHelper.getDeveloperOtherProgramsListCall(developerID);
        call.enqueue(new Callback<GetDeveloperOtherPrograms>() {
            @Override
            public void onResponse(Call<GetDeveloperOtherPrograms> call, Response<GetDeveloperOtherPrograms> response) {
                // An unsuccessful response leaves the row unchanged; a successful one assumes the
                // body is non-null.
                if (response.isSuccessful()){
                    ArrayList<GetDeveloperOtherPrograms.Result> results = null;
                    if (response.body().getResults() != null){
                        results = response.body().getResults();
                    }

                    // A null or empty result list hides the root layout; a non-empty one shows it,
                    // attaches the list adapter and sets the title.
                    if (results != null && results.size() > 0) {
                        holder.getRootLayout().setVisibility(View.VISIBLE);
                        DevOtherAppsRVAdapter adapter = new DevOtherAppsRVAdapter(results);
                        holder.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        holder.getRecyclerView().setAdapter(adapter);
                        holder.getTitleText().setText(context.getResources().getString(R.string.other_developer_program));
                    } else {
                        holder.getRootLayout().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetDeveloperOtherPrograms> call, Throwable t) {

            }
        });
    }

    /**
     * Pager adapter for the send-rate row; it reports two pages to the ViewPager and its
     * indicator.
     */
    public static class RateCommentViewPagerAdapter extends FragmentPagerAdapter {

        public RateCommentViewPagerAdapter(@NonNull FragmentManager fragment) {
            super(fragment);
        }

        @Override
        public int getCount() {
            // The page count is fixed at 2, whatever the manager holds.
            return 2;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the position, so the two pages read "Page 0" and "Page 1".
            return "Page " + position;
        }
    }


}
