/*
 * Shows the details page for the app whose id arrives in the "packageId" argument, loading its
 * details from the server once per fragment instance and then filling the header, ratings,
 * screenshots, description, pager, info rows, permissions, change list and the developer's other
 * apps. The action button's text works as the page's state: loadHeader, checkDownloadState,
 * checkPurchase and checkAppPrice set it, and its click handler branches on that text and then on
 * downloadStatus. The branches open the app, open a credit payment dialog, or start, pause, resume
 * or open a Pump download. downloadListener keeps downloadInfo, downloadStatus and the progress
 * views in step with Pump events, and is enabled only between onStart and onStop. rootView is kept
 * across view recreation, so inflation, view binding and the details request run only on the first
 * onCreateView.
 */
package app.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import at.blogc.android.views.ExpandableTextView;

import com.andexert.library.RippleView;
import com.hrm.android.market.R;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Activity.WebViewDialogActivity;
import com.hrm.android.market.Adapter.DevOtherAppsRVAdapter;
import com.hrm.android.market.Adapter.ScreenshotRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.CheckAppIsPurchased;
import com.hrm.android.market.Model.GetRateStars;
import com.hrm.android.market.Model.Home.CheckSDK;
import com.hrm.android.market.Model.Home.GetAppDetails;
import com.hrm.android.market.Model.Home.GetDeveloperOtherPrograms;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.Utils.CustomLinearLayoutManager;
import com.hrm.android.market.Utils.downloaderService;
import com.huxq17.download.Pump;
import com.huxq17.download.core.DownloadInfo;
import com.huxq17.download.core.DownloadListener;

import de.hdodenhof.circleimageview.CircleImageView;

import app.dialog.CreditPaymentDialog;
import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;
import app.util.DateFormatter;
import app.util.FileOpener;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import androidx.fragment.app.FragmentPagerAdapter;

import me.relex.circleindicator.CircleIndicator;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing NetworkListener lets NetworkChangeReceiver call onNetworkStateChange, but only
 * while the fragment is registered between onStart and onStop.
 */
public class AppDetailsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    /**
     * Static, so every instance shares it: the last bindViews to run replaces the pager that the
     * other instances see.
     */
    public static ViewPager viewPager;
    public AppCompatTextView developerNameText, totalRatingsText, shamadText, averageRatingText, ratingCountText, lastChangesText, otherAppsTitleText;
    public MaterialRatingBar ratingBar, compactRatingBar;
    public AppCompatTextView titleText, versionText, sizeText, downloadsText, publishDateText, minimumAgeText;
    public AppCompatTextView descriptionLabel, permissionsText, lastChangesLabel;
    public AppCompatTextView inAppText, categoryText, inAppLabel, permissionsLabel;
    public RelativeLayout shamadLayout, similarAppsLayout, commentsLayout, progressContainer;
    public RecyclerView screenshotsRecycler, otherAppsRecycler;
    public LinearLayout otherAppsContainer;
    public CircleImageView avatarImage;
    public AppCompatImageView appIconView, shamadLogo, descriptionToggle;
    public ExpandableTextView descriptionText;
    public AppCompatButton actionButton;
    public ProgressBar loadingBar, downloadProgressBar;
    public RippleView openRipple;
    public CircleIndicator pageIndicator;
    public downloaderService downloadService;
    /**
     * persianTitle is both the download's file name in checkSdk and the key downloadListener
     * filters on. deviceId holds the directory from AppHelper.getStoragePath, which checkSdk uses
     * as the parent of the downloaded file.
     */
    public String title, persianTitle, downloadUrl, deviceId, packageId;
    /**
     * notificationId is drawn at random each time a download starts or resumes.
     * installedVersionCode is passed to each RateCommentFragment page, and latestVersionCode is
     * the server's version code, compared with the installed one.
     */
    public int notificationId, installedVersionCode, latestVersionCode;
    public float averageRating;
    /**
     * The five star counts come from loadRatings, and totalRatings is their sum computed locally.
     */
    public int totalRatings, oneStarCount, twoStarCount, threeStarCount, fourStarCount, fiveStarCount;
    /**
     * isDownloaded is true only when a finished stored download matches this app and the package
     * is not installed. isFree holds the server's purchased flag from checkPurchase, so true means
     * the app was bought.
     */
    public boolean isDownloaded = false, isFree = false;
    public DownloadInfo downloadInfo;
    /**
     * Starting at STOPPED sends the first click for a new download to checkSdk, through the click
     * handler's STOPPED case.
     */
    public DownloadInfo.Status downloadStatus = DownloadInfo.Status.STOPPED;
    /**
     * Null until the first successful details response, so onResume skips the state refresh until
     * details exist.
     */
    public GetAppDetails.App app;
    public View rootView;
    public androidx.fragment.app.FragmentManager childFragmentManager;
    public AppCompatTextView ageBadge;
    /**
     * Created in showScreenshots to drive the auto scroll, and cleared of all callbacks in
     * onDestroy.
     */
    private Handler handler;

    /**
     * Pump listener for this app's download. filter lets through only downloads whose name equals
     * persianTitle, the same string checkSdk uses as the file name.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public boolean filter(DownloadInfo downloadInfo) {
            // Before loadHeader sets persianTitle it is null, equals returns false, and so every
            // event is ignored until then.
            return downloadInfo.getName().equals(persianTitle);
        }

        @Override
        public void onFailed() {
            // A failure only hides the progress row and shows a toast. The button text stays as it
            // was.
            progressContainer.setVisibility(View.INVISIBLE);
            Toast.makeText(AvvalMarket.getAppContext(), getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(int progress) {
            // Re-reads the current download so that the click handler sees the latest info and
            // status, including the id used by pause and resume.
            downloadInfo = getDownloadInfo();
            downloadStatus = downloadInfo.getStatus();
            downloadProgressBar.setProgress(progress);
            // Maps status to the UI. Paused, finished and stopped show the install label with the
            // bar hidden, running shows cancel, and failed shows resume. Pausing and waiting keep
            // the label but show an indeterminate bar.
            switch (downloadStatus) {
                case PAUSED:
                case FINISHED:
                case STOPPED:
                    actionButton.setText(getResources().getString(R.string.install));
                    progressContainer.setVisibility(View.INVISIBLE);
                    downloadProgressBar.setIndeterminate(false);
                    break;
                case PAUSING:
                case WAIT:
                    progressContainer.setVisibility(View.VISIBLE);
                    downloadProgressBar.setIndeterminate(true);
                    break;
                case RUNNING:
                    actionButton.setText(getResources().getString(R.string.cancel));
                    progressContainer.setVisibility(View.VISIBLE);
                    downloadProgressBar.setIndeterminate(false);
                    break;
                case FAILED:
                    actionButton.setText(getResources().getString(R.string.resume));
                    progressContainer.setVisibility(View.INVISIBLE);
                    downloadProgressBar.setIndeterminate(false);
                    break;
            }
        }

        @Override
        public void onSuccess() {
            // Success only hides the row. The finished label and status come from the onProgress
            // call that reports FINISHED.
            progressContainer.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, and again in onResume and before each notification call,
        // because the activity may not have created the service yet.
        downloadService = ((MainActivity) (getActivity())).downloadService;
        // The view is built and data requested only once per instance. Later calls return the kept
        // view, which onDestroyView has already detached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_details, container, false);
            Bundle extras = getArguments();
            // The arguments bundle must be set and carry "packageId". The same value is used for
            // install checks, purchase and price queries, sharing and the child pages.
            packageId = extras.getString("packageId");
            String from = extras.getString("Status");
            // Views must be bound before loadAppDetails, which shows loadingBar at once.
            bindViews();
            loadAppDetails(packageId);
            // Set after the request is enqueued, but Retrofit delivers the callback on the main
            // thread only after onCreateView returns, so setupPager always sees this value.
            childFragmentManager = getChildFragmentManager();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A view that still has a parent cannot be added to a new container. Removing it lets the
        // next onCreateView return the kept rootView.
        super.onDestroyView();
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a lost connection shows the dialog. Reconnecting triggers no reload here.
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every pending message and runnable, which stops the screenshot
        // auto scroll loop.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the installer, the payment flow or another screen can change what the
        // button should offer, so the state is recomputed once details exist.
        if (app != null) {
            checkDownloadState();
            AppHelper.refreshUserCredit();
        }
        if (downloadService == null)
            downloadService = ((MainActivity) (getActivity())).downloadService;

    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener gets Pump events only while started. Progress made while stopped is picked
        // up by checkDownloadState in onResume.
        downloadListener.enable();
        NetworkChangeReceiver.registerObserver(getActivity(), this);

    }

    @Override
    public void onStop() {
        super.onStop();
        downloadListener.disable();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    /**
     * Fetches the details. With no connection nothing is requested and the loading bar is never
     * shown. On success, every section is filled from the response.
     */
    public final void loadAppDetails(String packageID) {
        if (CheckConnection.checkInternetConnection()) {
            loadingBar.setVisibility(View.VISIBLE);
            Call<GetAppDetails.Response> call = ApiHelper.getAppDetailsCall(packageID);
            call.enqueue(new Callback<GetAppDetails.Response>() {
                @Override
                public void onResponse(Call<GetAppDetails.Response> call, Response<GetAppDetails.Response> response) {
                    // isAdded guards against resource and view access after the fragment has
                    // detached while the call was in flight.
                    if (response.isSuccessful() && isAdded()) {
                        AppHelper.hideLoading(loadingBar, null);
                        assert response.body() != null;
                        if (response.body().getApp() != null) {
                            // A response without an app keeps any earlier app, and the sections
                            // are filled only when app is non-null.
                            app = response.body().getApp();
                        }
                        if (app != null) {
                            // loadHeader must run before any click can start a download, since it
                            // sets persianTitle, which checkSdk and downloadListener use. The
                            // other section methods each read app on their own.
                            loadRatings();
                            loadHeader();
                            showScreenshots();
                            loadDescription();
                            setupPager();
                            setupClickListeners();
                            loadLastChanges();
                            showPermissions();
                            showAppInfo();
                            loadDeveloperPrograms();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAppDetails.Response> call, Throwable t) {
                    // A failed call only hides the loading bar, with no retry and no message.
                    if (isAdded())
                        AppHelper.hideLoading(loadingBar, null);
                }
            });
        }
    }

    /**
     * Only the five exact strings "3+", "7+", "12+", "15+" and "18+" show the badge with its
     * matching drawable. Any other non-null value, such as "16+", leaves the badge as the layout
     * defines it, and null hides it.
     */
    public final void showAgeBadge(GetAppDetails.App app) {
        String minimumAge = app.getMinimum_age();
        if (minimumAge != null)
            switch (minimumAge) {
                case "3+":
                    ageBadge.setVisibility(View.VISIBLE);
                    ageBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.age_badge_threeplus));
                    ageBadge.setText(minimumAge);
                    break;
                case "7+":
                    ageBadge.setVisibility(View.VISIBLE);
                    ageBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.age_badge_sevenplus));
                    ageBadge.setText(minimumAge);
                    break;
                case "12+":
                    ageBadge.setVisibility(View.VISIBLE);
                    ageBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.age_badge_twelveplus));
                    ageBadge.setText(minimumAge);
                    break;
                case "15+":
                    ageBadge.setVisibility(View.VISIBLE);
                    ageBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.age_badge_fifteenplus));
                    ageBadge.setText(minimumAge);
                    break;
                case "18+":
                    ageBadge.setVisibility(View.VISIBLE);
                    ageBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.age_badge_eighteenplus));
                    ageBadge.setText(minimumAge);
                    break;
            }
        else
            ageBadge.setVisibility(View.GONE);
    }

    /**
     * Looks up every view in rootView once, right after inflation. All later methods assume these
     * fields are set.
     */
    public final void bindViews() {
        loadingBar = rootView.findViewById(R.id.loadingBar);
        appIconView = rootView.findViewById(R.id.iconImage);
        ageBadge = rootView.findViewById(R.id.age_badge);
        titleText = rootView.findViewById(R.id.titleText);
        developerNameText = rootView.findViewById(R.id.developerNameText);

        ratingBar = rootView.findViewById(R.id.ratingBar);
        totalRatingsText = rootView.findViewById(R.id.totalRatingsText);
        shamadText = rootView.findViewById(R.id.shamadText);

        actionButton = rootView.findViewById(R.id.actionBtn);
        actionButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.drawable_actionbutton));
        progressContainer = rootView.findViewById(R.id.progressContainer);
        downloadProgressBar = rootView.findViewById(R.id.downloadProgressBar);
        // The ripple bound to the share button id is the one loadHeader wires to share the app.
        openRipple = rootView.findViewById(R.id.shareBtn);
        versionText = rootView.findViewById(R.id.versionText);
        categoryText = rootView.findViewById(R.id.categoryText);

        screenshotsRecycler = rootView.findViewById(R.id.screenshotRecycler);

        inAppText = rootView.findViewById(R.id.inAppText);
        sizeText = rootView.findViewById(R.id.sizeText);
        downloadsText = rootView.findViewById(R.id.downloadsText);
        publishDateText = rootView.findViewById(R.id.publishDateText);
        minimumAgeText = rootView.findViewById(R.id.minimumAgeText);
        inAppLabel = rootView.findViewById(R.id.inAppLabel);

        descriptionLabel = rootView.findViewById(R.id.descriptionLabel);
        descriptionText = rootView.findViewById(R.id.descriptionText);
        descriptionToggle = rootView.findViewById(R.id.descriptionToggle);
        descriptionToggle.setBackground(getContext().getResources().getDrawable(R.drawable.ic_expand));

        avatarImage = rootView.findViewById(R.id.avatarImage);

        viewPager = rootView.findViewById(R.id.viewPager);
        pageIndicator = rootView.findViewById(R.id.pageIndicator);
        averageRatingText = rootView.findViewById(R.id.averageRatingText);
        compactRatingBar = rootView.findViewById(R.id.compactRatingBar);
        ratingCountText = rootView.findViewById(R.id.ratingCountText);

        shamadLayout = rootView.findViewById(R.id.shamadLayout);
        shamadLogo = rootView.findViewById(R.id.shamadLogo);
        similarAppsLayout = rootView.findViewById(R.id.similarAppsLayout);
        commentsLayout = rootView.findViewById(R.id.commentsLayout);

        otherAppsContainer = rootView.findViewById(R.id.otherAppsContainer);
        otherAppsTitleText = rootView.findViewById(R.id.otherAppsTitleText);
        otherAppsRecycler = rootView.findViewById(R.id.otherAppsRecycler);
        // The other-apps list scrolls horizontally. Its adapter is set later, in
        // loadDeveloperPrograms' callback.
        otherAppsRecycler.setLayoutManager(new LinearLayoutManager(AvvalMarket.getAppContext(), LinearLayoutManager.HORIZONTAL, false));

        permissionsLabel = rootView.findViewById(R.id.permissionsLabel);
        permissionsText = rootView.findViewById(R.id.permissionsText);
        lastChangesLabel = rootView.findViewById(R.id.lastChangesLabel);
        lastChangesText = rootView.findViewById(R.id.lastChangesText);
    }

    /**
     * Fills the header and decides the first button label, then installs the click handlers for
     * the action and share buttons.
     */
    public final void loadHeader() {
        // The icon URL is the image host, then the package id, then the logo suffix. The same URL
        // goes to the payment dialog.
        String iconUrl = ConstHelper.URL_IMAGE_HOST + app.getPackageId() + ConstHelper.URL_Logo_REST;
        com.bumptech.glide.Glide.with(AvvalMarket.getAppContext()).load(iconUrl).into(appIconView);

        showAgeBadge(app);

        String tFa = app.getTitleFa();
        String tEn = app.getTitle();
        // The Persian title wins when present, otherwise the English one. title mirrors it for
        // sharing.
        persianTitle = tFa != null ? tFa : tEn;
        if (persianTitle != null) {
            titleText.setText(persianTitle);
            title = persianTitle;
        }

        if (app.getOwner() != null) {
            developerNameText.setText(String.valueOf(app.getOwner().getDeveloperName()));
        }

        // Scans all stored Pump downloads for one named with either title. A finished one for a
        // package that is not installed switches the button to install and records downloadInfo,
        // so a click opens the file. If several match, the last one wins.
        List<DownloadInfo> downloadList = Pump.getAllDownloadList();

        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getName().equals(app.getTitle()) || downloadList.get(i).getName().equals(app.getTitleFa()))
                if (downloadList.get(i).getStatus() == DownloadInfo.Status.FINISHED && !AppHelper.isPackageInstalled(packageId)) {
                    actionButton.setText(getContext().getResources().getString(R.string.install));
                    isDownloaded = true;
                    downloadInfo = downloadList.get(i);
                    downloadStatus = downloadInfo.getStatus();
                }
        }

        latestVersionCode = app.getVersionCode();

        // With no finished download: if the package is installed and the server has a newer
        // version code, for example 12 against 10, the label is update, and otherwise open. A free
        // app gets its label directly, and a paid app waits for checkPurchase to set the label
        // asynchronously.
        if (!isDownloaded) {
            if (AppHelper.isPackageInstalled(packageId)) {
                installedVersionCode = AppHelper.getVersionCode(AvvalMarket.getAppContext(), packageId);
                if (latestVersionCode > installedVersionCode) {
                    actionButton.setText(getResources().getString(R.string.update));

                } else {
                    actionButton.setText(getContext().getResources().getString(R.string.open));
                }
            } else if (app.getPrice() == 0) {
                // A free app that is not installed gets this literal label without any purchase
                // query.
                actionButton.setText("نصب");
            } else {
                checkPurchase();
            }
        }

        deviceId = AppHelper.getStoragePath(AvvalMarket.getAppContext());

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler branches on the visible label text, so any change to these label
                // strings or resources changes which branch a click takes.
                String title = actionButton.getText().toString();
                if (title.equals(getResources().getString(R.string.open))) {
                    AppHelper.launchApp(AvvalMarket.getAppContext(), packageId);
                } else if (title.contains(getResources().getString(R.string.install_app))) {
                    progressContainer.setVisibility(View.INVISIBLE);
                    String promiseMessage = "";
                    // An app type of "nonefree" picks a different message for the payment dialog.
                    if (app.getType().equals("nonefree"))
                        promiseMessage = getResources().getString(R.string.pegir);
                    else
                        promiseMessage = getResources().getString(R.string.prompt_buy);
                    Dialog dialog = new CreditPaymentDialog(getActivity(), CreditPaymentDialog.PaymentType.APP, packageId, persianTitle, app.getPrice(), promiseMessage, iconUrl);
                    dialog.show();
                    // Once the dialog is dismissed, the credit is refreshed and the button
                    // recomputed, so a completed purchase turns the label into install.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AppHelper.refreshUserCredit();
                            checkDownloadState();
                        }
                    });
                } else if (title.contains("?")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    // downloadStatus changes in onProgress, and loadHeader sets it for a finished
                    // stored download; otherwise before any progress event it is still the
                    // initial STOPPED and a click starts a fresh download through checkSdk.
                    switch (downloadStatus) {
                        case FAILED:
                        case PAUSED:
                            // Resumes by the stored download id. Without a downloadInfo the click
                            // does nothing.
                            if (downloadInfo != null) {
                                Pump.resume(downloadInfo.getId());
                                // Each resume draws a new random notification id, so the
                                // notification is not tied to the earlier one.
                                notificationId = new Random().nextInt();

                                if (downloadService == null)
                                    downloadService = ((MainActivity) (getActivity())).downloadService;

                                // The notification starts from the download's current progress
                                // instead of zero.
                                downloadService.startDownloadNotification(notificationId, persianTitle, packageId, downloadInfo.getUrl(), downloadInfo.getProgress());
                            }
                            break;
                        case FINISHED:
                            FileOpener.FileOpenHandler opener = FileOpener.with(AvvalMarket.getAppContext());
                            // downloadInfo is assigned in onProgress or by loadHeader for a
                            // finished stored download; reaching FINISHED here relies on that.
                            opener.setFilePath(downloadInfo.getFilePath());
                            opener.open();
                            break;
                        // No download under way, so the server is asked for a compatible file,
                        // which checkSdk then downloads.
                        case STOPPED:
                            checkSdk();
                            break;
                        case RUNNING:
                            // Pauses the running download and removes its notification. The label
                            // changes later, when onProgress reports the paused status.
                            Pump.pause(downloadInfo.getId());
                            if (downloadService == null)
                                downloadService = ((MainActivity) (getActivity())).downloadService;

                            downloadService.cancelNotification(downloadInfo);
                            break;
                    }
                }
            }
        });

        openRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share action is skipped when the title is empty.
                if (title.length() > 0) {
                    AppHelper.shareApp(title, packageId);
                }
            }
        });
    }

    /**
     * Recomputes the button label, as in loadHeader, but asks the server for the price again
     * instead of using the cached app price. isDownloaded and a finished downloadStatus are reset
     * first and recomputed from the stored downloads, as loadHeader sets them.
     */
    public final void checkDownloadState() {
        isDownloaded = false;
        // A FINISHED status carried over from earlier is dropped, so the loop below decides afresh
        // whether a finished file still exists. Other statuses are kept.
        if (downloadStatus == DownloadInfo.Status.FINISHED)
            downloadStatus = DownloadInfo.Status.STOPPED;
        List<DownloadInfo> downloadList = Pump.getAllDownloadList();

        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getName().equals(app.getTitle()) || downloadList.get(i).getName().equals(app.getTitleFa()))
                if (downloadList.get(i).getStatus() == DownloadInfo.Status.FINISHED && !AppHelper.isPackageInstalled(packageId)) {
                    actionButton.setText(getResources().getString(R.string.install));
                    isDownloaded = true;
                    downloadInfo = downloadList.get(i);
                    downloadStatus = downloadInfo.getStatus();
                }
        }

        if (!isDownloaded) {
            if (AppHelper.isPackageInstalled(packageId)) {
                installedVersionCode = AppHelper.getVersionCode(AvvalMarket.getAppContext(), packageId);
                if (latestVersionCode > installedVersionCode) {
                    actionButton.setText(getResources().getString(R.string.update));
                } else {
                    // The progress row is hidden only in the up-to-date installed case.
                    progressContainer.setVisibility(View.GONE);
                    actionButton.setText(getResources().getString(R.string.open));
                }
            } else {
                // When the package is not installed, the price is fetched from the server again,
                // which leads to either install or checkPurchase.
                checkAppPrice(packageId);
            }
        }
    }


    /**
     * Fetches the rating breakdown and fills both rating bars and the count texts. With no
     * connection, or on any failure, the views keep their layout values.
     */
    public final void loadRatings() {
        String packageID = packageId;
        if (CheckConnection.checkInternetConnection()) {
            Call<GetRateStars> call = ApiHelper.getRateStarsCall(packageID);
            call.enqueue(new Callback<GetRateStars>() {
                @Override
                public void onResponse(Call<GetRateStars> call, Response<GetRateStars> response) {
                    // The body must be present and report success, and the fragment must be
                    // attached, before any field is read.
                    if (response.isSuccessful() && response.body() != null && response.body().getSuccess() && isAdded()) {
                        averageRating = response.body().getRate();
                        oneStarCount = response.body().getOneStar();
                        twoStarCount = response.body().getTwoStar();
                        threeStarCount = response.body().getThreeStar();
                        fourStarCount = response.body().getFourStar();
                        fiveStarCount = response.body().getFiveStar();

                        // The total is the local sum of the five counts. For example, 1, 0, 2, 3
                        // and 4 give 10.
                        totalRatings = oneStarCount + twoStarCount + threeStarCount + fourStarCount + fiveStarCount;

                        ratingBar.setRating(averageRating);
                        totalRatingsText.setText(String.valueOf(totalRatings));
                        // The average is shown with one decimal place, using the "fa" locale's
                        // digits and decimal separator.
                        averageRatingText.setText(String.format(new Locale("fa"), "%.1f", averageRating));
                        compactRatingBar.setRating(averageRating);
                        // The count is grouped with US separators, so 12345 shows as "12,345",
                        // while totalRatingsText shows the plain number.
                        ratingCountText.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.US).format(totalRatings)));
                    }
                }

                @Override
                public void onFailure(Call<GetRateStars> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Shows the description in an expandable text view with a 750 ms overshoot animation. The
     * toggle button expands or collapses it and swaps its icon.
     */
    public final void loadDescription() {
        descriptionLabel.setText(getResources().getString(R.string.description));
        descriptionText.setAnimationDuration(750L);
        descriptionText.setExpandInterpolator(new OvershootInterpolator());
        String descriptionMain = app.getDescriptionFa();
        String descriptionSecond = app.getDescription();
        // The Persian description wins, with the other one as the fallback. The chosen text is
        // parsed as HTML, so markup in it is rendered.
        String description = descriptionMain != null ? descriptionMain : descriptionSecond;
        descriptionText.setText(Html.fromHtml(description));
        descriptionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the state after the click: ic_expand_more when expanded,
                // ic_expand when collapsed.
                if (descriptionText.isExpanded()) {
                    descriptionText.collapse();
                    descriptionToggle.setBackground(getResources().getDrawable(R.drawable.ic_expand));
                } else {
                    descriptionText.expand();
                    descriptionToggle.setBackground(getResources().getDrawable(R.drawable.ic_expand_more));
                }
            }
        });
    }

    /**
     * Fills the info rows from app, using "-" for a missing minimum age or shamad.
     */
    public final void showAppInfo() {
        inAppLabel.setText(getResources().getString(R.string.in_app_purchase));
        // A hasInapp value of 0 selects one fixed label, and any other value selects the second.
        inAppText.setText(app.getHasInapp() == 0 ? "ندارد" : "دارد");
        // The category's title is used when present, and its English title otherwise.
        if (app.getCategory().getTitle() != null)
            categoryText.setText(app.getCategory().getTitle());
        else
            categoryText.setText(app.getCategory().getTitleEn());
        // The size is shown as the raw server value with the megabyte suffix appended.
        sizeText.setText(app.getSize() + getResources().getString(R.string.megabyte));
        versionText.setText(app.getVersion());

        if (app.getPublishDate() != null) {
            try {
                // Any exception while formatting the date is caught, and the publish date text
                // then stays unset.
                DateFormatter dateFormatter = new DateFormatter(app.getPublishDate(), getContext());
                publishDateText.setText(dateFormatter.format());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        downloadsText.setText(String.valueOf(app.getDownloadsLocal()));
        if (app.getMinimum_age() != null)
            minimumAgeText.setText(app.getMinimum_age());
        else
            minimumAgeText.setText("-");
        if (app.getShamad() != null) {
            shamadText.setText(app.getShamad());
            // Underlining marks the shamad text as clickable. A click opens URL_SHAMAD plus the
            // code with an ACTION_VIEW intent.
            shamadText.setPaintFlags(shamadText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            shamadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shamadBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstHelper.URL_SHAMAD + app.getShamad()));
                    startActivity(shamadBrowserIntent);
                }
            });
        } else {
            shamadText.setText("-");
        }
    }

    /**
     * Turns the change list into dash-prefixed lines. Square brackets and double quotes are
     * stripped, then each comma starts a new line.
     */
    public final void loadLastChanges() {
        lastChangesLabel.setText(getResources().getString(R.string.last_changes));
        if (app.getLastChanges() != null) {
            String lastChanges = app.getLastChanges();
            // For example, the text ["Fix","New"] becomes Fix,New, then "Fix\n- New", and finally
            // "-Fix\n- New". A comma inside an entry also splits it.
            lastChanges = lastChanges.replaceAll("\\[|\\]|\"", "");
            lastChanges = lastChanges.replaceAll(",", "\n- ");

            String txt = "-" + lastChanges;
            lastChangesText.setText(txt);
        } else {
            lastChangesText.setText("-");
        }

    }

    public final void showPermissions() {
        permissionsLabel.setText(getResources().getString(R.string.permission_title));
        if (app.getPermissions() != null) {
            final String permissionsEn = app.getPermissions();
            // The raw permissions string is turned into display text by
            // AppHelper.getPermissionDescriptions.
            String permissionsFinal = AppHelper.getPermissionDescriptions(permissionsEn, getContext());
            permissionsText.setText(permissionsFinal);
        } else {
            permissionsText.setText("-");
        }
    }

    /**
     * Shows the information dialog that checkSdk opens when the server finds no compatible file.
     * Its cancel button dismisses it.
     */
    public final void showInfoDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.MaterialDialogSheet);
        // requestFeature must be called before setContentView, because Android rejects window
        // features requested after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The window animation must be set on the attributes before the dialog is shown.
        layoutParams.windowAnimations = R.style.MyAnimation_Window;
        dialog.setContentView(R.layout.dialog_information);

        View cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public final void setupClickListeners() {
        // Loads the shamad logo for the app's code, or with no code when the app has none.
        if (app.getShamad() != null)
            com.bumptech.glide.Glide.with(AvvalMarket.getAppContext()).load("http://logo.saramad.ir/logo.aspx?CodeShamad=" + app.getShamad()).into(shamadLogo);
        else
            com.bumptech.glide.Glide.with(AvvalMarket.getAppContext()).load("http://logo.saramad.ir/logo.aspx?CodeShamad=").into(shamadLogo);
        // Opens WebViewDialogActivity with the verification page for the code in the "shamadLink"
        // extra.
        shamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getShamad() != null) {
                    Intent intent = new Intent(getContext(), WebViewDialogActivity.class);
                    intent.putExtra("shamadLink", "http://logo.saramad.ir/verify.aspx?CodeShamad=" + app.getShamad());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), WebViewDialogActivity.class);
                    intent.putExtra("shamadLink", "http://logo.saramad.ir/verify.aspx?CodeShamad=");
                    startActivity(intent);
                }
            }
        });

        similarAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The similar-apps and comments fragments read their package from the "PackageId"
                // key, which differs in case from this fragment's "packageId" argument.
                Bundle args = new Bundle();
                args.putString("PackageId", packageId);
                Fragment newFragment = new SimilarAppsFragment();
                newFragment.setArguments(args);
                MainActivity.loadFragment(MainActivity.fragmentManager, newFragment, "SimilarAppsFragment");

            }
        });

        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("PackageId", packageId);
                Fragment newFragment = new CommentsFragment();
                newFragment.setArguments(args);
                MainActivity.loadFragment(MainActivity.fragmentManager, newFragment, "CommentsFragment");

            }
        });

    }

    /**
     * Builds one screenshot item per image and shows them in a horizontal list, then starts a
     * timed ping-pong scroll when there is more than one item.
     */
    public final void showScreenshots() {
        ArrayList<modules.screens.slider.model.ScreenshotItem> items = new ArrayList<>();
        String screenshotsObject = null;
        int numberOfScreenshot;
        // The screenshot JSON must hold an integer "mobile" count. Images are numbered from 1, so
        // a count of 3 gives 1.jpg, 2.jpg and 3.jpg under the package's screenshot path.
        if (app.getScreenshotObject() != null) {
            screenshotsObject = app.getScreenshotObject();
            try {
                JSONObject jsonObject = new JSONObject(screenshotsObject);
                numberOfScreenshot = (int) jsonObject.get("mobile");
                for (int i = 1; i <= numberOfScreenshot; i++) {
                    String url = ConstHelper.URL_IMAGE_HOST + app.getPackageId() + "/screenshot/mobile/" + i + ".jpg";
                    modules.screens.slider.model.ScreenshotItem item = new modules.screens.slider.model.ScreenshotItem();
                    item.setTitle(i + "");
                    item.setSubtitle(i + "");
                    item.setTotal(numberOfScreenshot + "");
                    item.setUrl(url);
                    items.add(item);
                }
            } catch (JSONException e) {
                // A parse error leaves the list empty. The adapter is still set, and then no
                // scrolling starts.
                e.printStackTrace();
            }
        }

        ScreenshotRVAdapter adapter = new ScreenshotRVAdapter(items, screenshotsObject, app.getPackageId());
        screenshotsRecycler.setLayoutManager(new CustomLinearLayoutManager(AvvalMarket.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        screenshotsRecycler.setAdapter(adapter);
        // The Handler is created on the main thread, so the scroll runnable runs there and can
        // touch the RecyclerView.
        handler = new Handler();
        // scrolls the screenshots back and forth between the first and last item
        Runnable r = new Runnable() {
            // Ping-pong index: it walks 0→last, then back to 0, moving one step every 1200 ms. The
            // loop stops if the item count ever shrinks below i. onDestroy removes the callback.
            int i = 0;
            boolean goneForward = true;

            public void run() {
                // With 3 items, i moves 0→1→2→1→0→1, one step per 1200 ms tick.
                if (i < adapter.getItemCount()) {
                    if (i == adapter.getItemCount() - 1) {
                        goneForward = false;
                    } else if (i == 0) {
                        goneForward = true;
                    }

                    if (goneForward)
                        i++;
                    else
                        i--;

                    try {
                        screenshotsRecycler.smoothScrollToPosition(i);
                    } catch (Exception ex) {
                        // A scroll that throws resets the index to the first item, and the loop
                        // continues.
                        i = 0;
                    }
                    handler.postDelayed(this, 1200);
                }
            }
        };

        // With zero or one item there is nothing to scroll, so the loop is never started.
        if (adapter.getItemCount() > 1) {
            handler.postDelayed(r, 1200);
        }

    }

    public final void setupPager() {
        // Requires childFragmentManager, set in onCreateView. The pager shows the two
        // RateCommentFragment pages, and the indicator follows it.
        DetailsPagerAdapter pagerAdapter = new DetailsPagerAdapter(childFragmentManager);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        AppHelper.loadAvatar(avatarImage);
    }

    public final void loadDeveloperPrograms() {
        // Without an owner the other-apps section is never requested and stays as the layout
        // defines it.
        if (app.getOwner() != null) {
            int ownerId = app.getOwner().getId();
            loadDeveloperOtherPrograms(ownerId);
        }
    }

    public final void loadDeveloperOtherPrograms(int ownerId) {
        if (CheckConnection.checkInternetConnection()) {
            Call<GetDeveloperOtherPrograms> call = ApiHelper.getDeveloperOtherProgramsListCall(ownerId);
            call.enqueue(new Callback<GetDeveloperOtherPrograms>() {
                @Override
                public void onResponse(Call<GetDeveloperOtherPrograms> call, Response<GetDeveloperOtherPrograms> response) {
                    if (response.isSuccessful() && isAdded()) {
                        ArrayList<GetDeveloperOtherPrograms.Result> items = null;
                        if (response.body().getResults() != null)
                            items = response.body().getResults();

                        // An empty or missing result list makes the section invisible, which keeps
                        // its space in the layout, rather than gone.
                        if (items != null && items.size() > 0) {
                            otherAppsContainer.setVisibility(View.VISIBLE);
                            DevOtherAppsRVAdapter adapter = new DevOtherAppsRVAdapter(items);
                            otherAppsRecycler.setAdapter(adapter);
                            otherAppsTitleText.setText(R.string.other_apps);
                        } else {
                            otherAppsContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetDeveloperOtherPrograms> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Asks the server whether the current user bought this paid app and sets the button from the
     * answer. With no connection the label stays unchanged.
     */
    public final void checkPurchase() {
        if (CheckConnection.checkInternetConnection()) {
            Call<CheckAppIsPurchased> call = ApiHelper.checkAppIsPurchasedCall(packageId);
            call.enqueue(new Callback<CheckAppIsPurchased>() {
                @Override
                public void onResponse(Call<CheckAppIsPurchased> call, Response<CheckAppIsPurchased> response) {
                    if (response.isSuccessful() && isAdded()) {
                        if (response.body().getData() != null) {
                            if (response.body().getData().getIsPurchased() != null) {
                                // A null purchased flag keeps the previous isFree value.
                                isFree = response.body().getData().getIsPurchased();
                            }

                            if (isFree) {
                                actionButton.setText(R.string.install);
                            } else {
                                // The price followed by the install_app string is the label the
                                // click handler recognises to open the payment dialog.
                                actionButton.setText(app.getPrice() + getResources().getString(R.string.install_app));
                            }
                        } else {
                            // "?" marks a missing purchase answer. Clicking it shows a
                            // no-connection toast.
                            actionButton.setText("?");
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckAppIsPurchased> call, Throwable t) {
                    // On failure the app is treated as not bought, but the label is not changed.
                    isFree = false;
                }
            });
        }
    }

    /**
     * Fetches the full details again only to read the price. A missing body or app counts as price
     * 0 and gives the install label, and a price above 0 defers to checkPurchase.
     */
    public final void checkAppPrice(String packageId) {
        if (CheckConnection.checkInternetConnection()) {
            Call<GetAppDetails.Response> call = ApiHelper.getAppDetailsCall(packageId);
            call.enqueue(new Callback<GetAppDetails.Response>() {
                @Override
                public void onResponse(Call<GetAppDetails.Response> call, Response<GetAppDetails.Response> response) {
                    if (response.isSuccessful() && isAdded()) {
                        int price = 0;
                        if (response.body() != null) {
                            if (response.body().getApp() != null) {
                                price = response.body().getApp().getPrice();
                            }
                        }

                        if (price == 0) {
                            actionButton.setText(getResources().getString(R.string.install));
                        } else {
                            checkPurchase();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAppDetails.Response> call, Throwable t) {
                    if (isAdded())
                        AppHelper.hideLoading(loadingBar, null);
                }
            });
        }

    }

    /**
     * Sends the device's package, SDK level, primary ABI and screen density so the server can pick
     * a compatible file. The reply starts a Pump download, opens the info dialog, or shows an
     * error toast.
     */
    public final void checkSdk() {
        CheckSDK.Request request = new CheckSDK.Request();
        request.setPackageId(app.getPackageId());
        request.setSDK(Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SUPPORTED_ABIS[0] is the device's preferred ABI. Before Lollipop only the older
            // CPU_ABI field exists.
            request.setArch(Build.SUPPORTED_ABIS[0]);
        } else {
            request.setArch(Build.CPU_ABI);
        }
        // Density is sent as the dpi number, for example "480" on an xxhdpi screen.
        request.setDpi(String.valueOf(getResources().getDisplayMetrics().densityDpi));

        Call<CheckSDK.Response> call = ApiHelper.checkSDKCall(request);
        call.enqueue(new Callback<CheckSDK.Response>() {
            @Override
            public void onResponse(Call<CheckSDK.Response> call, Response<CheckSDK.Response> response) {
                if (!isAdded())
                    return;
                // response.body() is not null-checked, so a 200 with an empty body throws. Only
                // the exact error text "no compatible device" shows the info dialog.
                if (response.code() == 200 && response.body().getSuccess() == 1 && isAdded()) {
                    if (response.body().getLink() != null && !response.body().getLink().isEmpty()) {
                        // downloadUrl is replaced only by a non-empty link, and otherwise keeps
                        // its earlier value.
                        downloadUrl = ConstHelper.URL_FILE_HOST + response.body().getLink();
                    }

                    // The file is named after persianTitle, so downloadListener's filter and
                    // loadHeader's title match find this download later.
                    File file = new File(deviceId, persianTitle);

                    // Pump splits the download across five threads.
                    int threadNum = 5;
                    Pump.newRequest(downloadUrl, file.getAbsolutePath())
                            .threadNum(threadNum)
                            .submit();

                    notificationId = new Random().nextInt();
                    if (downloadService == null)
                        downloadService = ((MainActivity) (getActivity())).downloadService;

                    // The notification starts at zero progress under a fresh random id.
                    downloadService.startDownloadNotification(notificationId, persianTitle, packageId, downloadUrl, 0);

                } else if (response.code() == 200 && response.body().getSuccess() == 0 && response.body().getErr().equals("no compatible device")) {
                    showInfoDialog();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CheckSDK.Response> call, Throwable t) {
                if (isAdded())
                    Toast.makeText(getContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pager adapter for the two child pages. Each page is a RateCommentFragment built from its
     * position, the package id and the installed version code.
     */
    public class DetailsPagerAdapter extends FragmentPagerAdapter {

        public DetailsPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // installedVersionCode is read when the page is created, so it is 0 unless the header
            // or a state check has already stored the installed version.
            return RateCommentFragment.newInstance(position, packageId, installedVersionCode);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are "Page 0" and "Page 1".
            return "Page " + position;
        }
    }


}
