/*
 * Shows the header of one audio book's detail page and drives its purchase, download and playback
 * actions. The book data comes from the parent detail fragment, or from LocalCache when the
 * fragment is restored, and bindViews fills the title, developer, category, price and icon from
 * it. Clicks go through onClick into startInstallFlow, which checks login and purchase status and
 * then starts or cancels a download. Progress arrives through DownloadReceiver, registered in
 * onResume and unregistered in onPause, and SetButtonsState turns the shared flags downloading,
 * paused and installed into a visible state. Two parallel server calls, user info and SMS
 * charging, together decide when the purchase dialog opens.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.utils.BookmarkManager;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.audio.AudioDownloadDto;
import com.hrm.android.market.audio.ChooserFragment;
import com.hrm.android.market.billing.PurchaseUtil;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.utility.FileUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.login.LoginDTO;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.drawer.adapters.ShareIntentListAdapter;
import com.hrm.android.market.profile.ExteraCharge;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the install, uninstall, execute, pause and cancel
 * controls, so all of them meet in one onClick switch. The Selectable hook onSelect only logs.
 */
public class ShowDetailHeaderAudio extends Fragment implements View.OnClickListener,
        Selectable {

    // Button states; stateActive means "derive the state from the current flags"
    private static final int stateActive = 1;
    private static final int stateIdle = 2;
    private static final int stateUpdating = 3;
    private static final int stateInstalled = 4;
    private static final int stateRunningActive = 5;
    private static final int stateRunningPaused = 6;

    // Message types sent by the download service broadcast
    private static final int TYPE_PROCESS = 0;
    private static final int TYPE_COMPLETE = 1;
    private static final int TYPE_DELETED = 4;
    private static final int TYPE_ERROR = 10;
    private static final int TYPE_UNZIPPING = 17;

    private ImageView shareIcon;
    private ImageView bookmarkIcon;
    private RelativeLayout cancelDownloadLayout;
    private RelativeLayout pauseButtonLayout;
    private ImageView playPauseIcon;
    private LinearLayout downloadProgressLayout;
    private LinearLayout buttonLayout;

    private View rootView;
    private Button executeButton, installButton, uninstallButton;
    private TextView priceText, textview_AppDate, textview_AppUpdate;
    TextView percentText, speedText, remainingSizeText;
    /**
     * These flags are the only input SetButtonsState uses to derive a state: downloading and
     * paused pick between the two running states, and installed picks between idle and installed
     * or updating.
     */
    private boolean downloading = false;
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean installed = false;
    private boolean updateFound = false;
    private ProgressBar progressBar;
    private List<AudioDownloadDto> mAppDownloads;
    /**
     * Taken from the parent AudioDetailFragment in onCreateView, or from LocalCache when saved
     * state exists; most methods check it for null before use.
     */
    private AudioDetailDto audioData;
    /**
     * hasAnyUpdate scans this list; when it is null, hasAnyUpdate returns false. clearLists sets
     * it back to null.
     */
    private CopyOnWriteArrayList<Audio> audioList;
    /**
     * Set in onAttach and cleared in onDetach. onClick returns early when it is null, but
     * bindViews, SetButtonsState and the callbacks use it directly, so they must run while the
     * fragment is attached.
     */
    private ManagerActivity activity;
    private DownloadReceiver downloadReceiver;
    private String packageId;
    /**
     * Set in onStart from the book id and version; DownloadReceiver ignores every broadcast whose
     * url differs from it, and the pause, resume and cancel calls all use it as the download key.
     */
    private String audioPath;
    /**
     * Kept so onDestroyView can cancel the user-info and SMS-charging calls if they are still in
     * flight when the view goes away.
     */
    private Request userInfoRequest;
    private Request smsChargingRequest;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (audioData != null) {
            SetButtonsState(stateActive);
        }
    }

    @Override
    public void onDetach() {
        Log.d("broadcastTest > ShowDetailHeaderAudio", "onDetach called");
        super.onDetach();
        activity = null;

    }

    /**
     * Looks up every view, wires the listeners and fills the static text from audioData. It uses
     * activity for fonts, icons and resources, so it must run after onAttach; onCreateView calls
     * it once the layout is inflated.
     */
    private void bindViews() {

        speedText = (TextView) rootView.findViewById(R.id.tvDownloadSpeed);
        percentText = (TextView) rootView.findViewById(R.id.tvDownloadPercentage);
        remainingSizeText = (TextView) rootView.findViewById(R.id.tvDownloadRemainingSize);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_download);
        downloadProgressLayout = (LinearLayout) rootView.findViewById(R.id.layout_downloadProgress);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout);
        TextView appTitle = (TextView) rootView.findViewById(R.id.appTitle);
        textview_AppDate = (TextView) rootView.findViewById(R.id.AppDate);
        textview_AppUpdate = (TextView) rootView.findViewById(R.id.AppDateValue);
        bookmarkIcon = (ImageView) rootView.findViewById(R.id.bookmark);
        shareIcon = (ImageView) rootView.findViewById(R.id.share);
        priceText = (TextView) rootView.findViewById(R.id.priceValue);
        NetworkImageView appIcon = (NetworkImageView) rootView.findViewById(R.id.appIcon);
        // Passing resource id 0 removes any background, so only the loaded image shows.
        appIcon.setBackgroundResource(0);
        TextView developerText = (TextView) rootView.findViewById(R.id.developername);
        TextView textview_AppCategory = (TextView) rootView.findViewById(R.id.textview_AppCategory);
        executeButton = (Button) rootView.findViewById(R.id.buttonAppDetailExecute);
        installButton = (Button) rootView.findViewById(R.id.buttonAppDetailInstall);
        uninstallButton = (Button) rootView.findViewById(R.id.buttonAppDetailUnInstall);
        // The MyriadPro font is applied to the three action buttons only when Config.isEn is set;
        // otherwise they keep the layout's typeface.
        if (Config.isEn) {
            installButton.setTypeface(Utility.getMyriadProFont(activity));
            executeButton.setTypeface(Utility.getMyriadProFont(activity));
            uninstallButton.setTypeface(Utility.getMyriadProFont(activity));
        }

        cancelDownloadLayout = (RelativeLayout) rootView.findViewById(R.id.button_cancel_download);
        ImageView cancleButton = (ImageView) rootView.findViewById(R.id.cancle);
        cancleButton.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_clear).colorRes(R.color.white).actionBarSize());
        // Both operands are the same literal, so this branch always runs and the orange progress
        // drawable is always used.
        if ("carrier".equalsIgnoreCase("carrier")) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.orange_progressbar));
        }

        // The first install label: a free or already purchased book reads "install". A paid,
        // unpurchased book reads "purchase". A book that is not free but has price 0 keeps
        // whatever text the layout gave the button.
        if (audioData != null && audioData.getBook() != null) {
            if (audioData.getBook().isFree() || audioData.isPurchased()) {
                Log.d("purchase audio oncreate is purchased----", "" + audioData.isPurchased());
                installButton.setText(getString(R.string.install));
            } else {
                if (audioData.getBook().getPrice() != 0) if (!audioData.isPurchased()) {
                    Log.d("purchase audio oncreate not purchased----", "" + audioData.isPurchased());
                    installButton.setText(getString(R.string.purchase));
                }
            }
        }


        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
        shareIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_share).colorRes(R.color.more).sizeDp(30));


        // Toggles the bookmark first and then asks BookmarkManager again, so the icon shows the
        // state after the toggle: orange when bookmarked, the grey "more" colour when not.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookmarkManager.getInstance(activity)
                        .toggleAudioBookmark(audioData.getBook());
                if (BookmarkManager.getInstance(activity.getApplicationContext()).isAudioBookmarked(audioData.getBook())) {
                    if ("carrier".equalsIgnoreCase("carrier")) {
                        bookmarkIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_bookmark_border).colorRes(R.color.orange_bg).sizeDp(30));
                    }

                } else {
                    bookmarkIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_bookmark_border).colorRes(R.color.more).sizeDp(30));
                }


            }
        });
        // Sets the initial bookmark icon; onResume calls it again so a change made on another
        // screen shows on return.
        refreshBookmarkIcon();

        developerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        executeButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
        // The pause and cancel layouts are found here, after the other listeners, and also route
        // to onClick by view id.
        pauseButtonLayout = (RelativeLayout) rootView.findViewById(R.id.button_pause);
        playPauseIcon = (ImageView) rootView.findViewById(R.id.play_pause);
        pauseButtonLayout.setOnClickListener(this);
        cancelDownloadLayout.setOnClickListener(this);
        // A positive price is shown as the price label, the number, a space and the currency
        // label; for example a price of 5000 gives the price label, then "5000 ", then the
        // currency text. A zero price or missing data shows the "free" label.
        if (audioData != null && audioData.getBook() != null) {

            if (audioData.getBook().getPrice() > 0) {
                priceText.setText(activity.getResources().getString(R.string.price) + audioData.getBook().getPrice() + " " + activity.getResources().getString(R.string.toman));
            } else {
                priceText.setText(activity.getResources().getString(R.string.free));
            }
        } else {
            priceText.setText(activity.getResources().getString(R.string.free));

        }
        // The default typeface is dropped when the title contains English letters, which presumes
        // the layout's font is meant for the other script. An empty formatted publish date is
        // shown as " --- ".
        if (audioData != null) {
            if (Utility.haveEnglishLetter(activity, audioData.getBook().titleTranslate())) {
                appTitle.setTypeface(null);
            }
            appTitle.setText(audioData.getBook().titleTranslate());
            appTitle.setSelected(true);

            String date = Utility.getFormetedDate(audioData.getBook().getPublishDate());
            if (TextUtils.isEmpty(date))
                textview_AppUpdate.setText(" --- ");
            else textview_AppUpdate.setText(date);

        }

        // With no book data the icon URL is an empty string, so the NetworkImageView is given no
        // real address to load.
        String iconPath = audioData != null ? DownloadUtils.getDownloadSmallIconPathAudio(audioData.getBook().getId()) : "";
        appIcon.setImageUrl(iconPath, ImageCacheManager.getInstance().getImageLoader());

        // The developer name, when set and non-empty, wins over the owner's "first last" name.
        // Missing parts become empty strings, so a null first name and a last name "Smith" give "
        // Smith". The typeface choice is made from the first and last name even when the developer
        // name is displayed.
        if (audioData != null) {
            if (audioData.getBook() != null) {
                if (audioData.getBook().getOwner() != null) {
                    String userName;
                    String first = audioData.getBook().getOwner().getFirstname();
                    if (first == null) {
                        first = "";
                    }
                    String last = audioData.getBook().getOwner().getLastname();
                    if (last == null) {
                        last = "";
                    }
                    userName = first + " " + last;
                    String devName = audioData.getBook().getOwner().getDeveloperName();
                    if (Utility.haveEnglishLetter(activity, userName)) {
                        developerText.setTypeface(null);
                    }
                    if (devName != null && devName.length() > 0) {
                        developerText.setText(devName);
                    } else {
                        developerText.setText(userName);
                    }
                    developerText.setSelected(true);
                }
                // A category without a translated title hides the category line with INVISIBLE, so
                // it still takes its layout space.
                String title = null;
                if (audioData.getBook().getCategory() != null) {
                    title = audioData.getBook().getCategory().titleTranslate();
                }
                if (title != null) {
                    textview_AppCategory.setText(getString(R.string.tab_category) + " : " + title);
                } else {
                    textview_AppCategory.setVisibility(View.INVISIBLE);
                }

            }

        }
    }


    /**
     * Lists every activity that accepts a plain-text ACTION_SEND and shows them in a dialog. The
     * chosen entry gets an explicit intent aimed at its package and activity, carrying the app
     * name as subject and the book's page address, built from the book id, as text.
     */
    private void showShareDialog() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // For A Simple Text Sharing.
        final List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity, activityList.toArray());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.share_via));  //Dialog title
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);//selected
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.store.example/frontpage/books/" + audioData.getBook().getId());
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.store.example/frontpage/books/" + audioData.getBook().getId());
                // Packages whose name contains one of these mail strings get the email MIME type
                // instead of text/plain; matching is a case-sensitive substring check on the
                // package name.
                if (info.activityInfo.packageName.contains("Email") ||
                        info.activityInfo.packageName.contains("Gmail") ||
                        info.activityInfo.packageName.contains("Y! Mail")) {
                    shareIntent.setType("vnd.android.cursor.dir/email");
                }
                activity.startActivity(shareIntent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so data has to
     * come from the parent fragment or saved state, not from constructor arguments.
     */
    public ShowDetailHeaderAudio() {
        super();
    }


    /**
     * Keys for saving fragment state
     */
    private static final String KEY_AUDIO_ID = "audioId";

    private String audioId;
    private String cacheKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadState = stateIdle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_show_detail_header, container, false);
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // header background are consumed here and do not reach views behind it.
        rootView.findViewById(R.id.parent).setOnClickListener(null);
        Log.d("MML > ShowDetailHeaderAudioFragment", "onCreateView");
        // The parent fragment must be an AudioDetailFragment, or this cast throws a
        // ClassCastException.
        AudioDetailFragment fragment = (AudioDetailFragment) getParentFragment();
        /*get the audioData object from parent*/
        audioData = fragment.getAudioData();
        // With saved state the book is reloaded from LocalCache, which replaces the parent's copy;
        // if the cache no longer holds the key, audioData becomes null and the rest of the setup
        // takes its null branches.
        if (savedInstanceState != null) {
            audioId = savedInstanceState.getString(KEY_AUDIO_ID);
            cacheKey = "app-detail_" + audioId;
            audioData = (AudioDetailDto) LocalCache.get(cacheKey);
        }
        this.bindViews();

        // For a paid book and a logged-in user, this asks PurchaseUtil whether the item was
        // bought; the runnable marks audioData as purchased, which later makes startInstallFlow
        // skip the purchase dialog and SetButtonsState show "install".
        if (audioData != null && audioData.getBook() != null && isAdded()) {

            Audio audio = audioData.getBook();
            audioId = audio.getId();
            if (!audio.isFree()) {
                if (AccountManager.getInstance().isLogin()) {
                    Runnable runIfChecked = new Runnable() {
                        @Override
                        public void run() {
                            audioData.setIsPurchased(true);
                        }
                    };
                    Log.d("purchase", "isPurchased called, audio.getId(): " + audio.getId());
                    Bundle purchaseData = new Bundle();
                    purchaseData.putString("key-id", audio.getId());
                    purchaseData.putString("key-title", audio.titleTranslate());
                    purchaseData.putInt("key-version-code", audio.getVersion());
                    purchaseData.putString("key-purchase-type", "purchase-type-audio");
                    PurchaseUtil.getInstance(activity).isItemPurchased(purchaseData, runIfChecked, "audioDetail", null);
                }
            }
        } else {
            // An empty id is still saved in onSaveInstanceState, so a restore then looks up the
            // key "app-detail_" with no id.
            audioId = "";
        }
        return rootView;
    }

    @Override
    public void onStop() {
        Log.d("broadcastTest > ShowDetailHeaderAudio", "onStop called");
        super.onStop();
    }

    @Override
    public void onSelect(Bundle savedInstanceState) {
        Log.d("ShowDetailHeaderAudio onSelect", "called");
    }

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "ShowDetailHeaderAudio called,mActivity=null");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        if (smsChargingRequest != null) {
            smsChargingRequest.cancel();
            smsChargingRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        BookmarkManager.getInstance(activity.getApplicationContext()).cancleRequest();
        clearLists();
        super.onDestroyView();
    }

    /**
     * Drops the list references; hasAnyUpdate returns false afterwards because audioList is null.
     */
    private void clearLists() {
        mAppDownloads = null;
        audioList = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("broadcastTest > ShowDetailHeaderApp", "onAttach called");
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (audioData != null) {
            audioPath = DownloadUtils.getDownloadPath(audioData.getBook().getId(), audioData.getBook().getVersion(), "type-audio");
            Download download = DownloadUtils.getDownload(audioPath);
            if (download == null) {
                downloadProgressLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                downloading = false;
            } else if (audioData.getBook().isFree() || !audioData.getBook().isFree() && AccountManager.getInstance().isLogin()) {
                downloadProgressLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                progressBar.setProgress(download.getDownloadedPercent());
                speedText.setText("0 kb/s");
                percentText.setText(String.valueOf(download.getDownloadedPercent()) + "%");
                if (audioData != null && audioData.getBook() != null && audioData.getBook().getSize() > 0 && audioData.getBook().getId() != null) {
                    // The partial file is books/<id>/<version>.zip.download under the storage
                    // root. Its size feeds the "remaining / total MB" line, and when the file is
                    // missing the whole size is shown as remaining.
                    File tempFile = new File(StorageUtils.FILE_ROOT + "/books/" + audioData.getBook().getId() + "/" + audioData.getBook().getVersion() + ".zip.download");
                    if (tempFile.exists()) {
                        long progressedSize = tempFile.length();
                        // The length in bytes is divided by 1048576 to give MB. For example, a
                        // 5242880-byte file gives "5.00"; with a size of 20 the remaining is 15.0,
                        // shown as "15.00/20 MB", where the total prints in whatever format
                        // getSize returns.
                        String progressedSizeString = String.format(Locale.US, "%4.2f", (float) progressedSize / 1048576);
                        float remainingSizefloat = audioData.getBook().getSize() - Float.parseFloat(progressedSizeString);
                        String remainingSizeString = String.format(Locale.US, "%.2f", remainingSizefloat);
                        remainingSizeText.setText(String.format("%s/%s MB", remainingSizeString, audioData.getBook().getSize()));
                    } else {
                        float remainingSizefloat = audioData.getBook().getSize() - 0;
                        remainingSizeText.setText(String.format("%s/%s MB", remainingSizefloat, audioData.getBook().getSize()));
                    }
                }
                // The paused flag is taken from the stored download, so the later SetButtonsState
                // call picks the paused or active running state to match it.
                paused = download.isPaused();
                downloading = true;
                if (paused) {
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_AUDIO_ID, audioId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();

        refreshBookmarkIcon();
        Log.d("purchase", "AUDIO_NOT_CHECKED_PURCHASE");
        // PurchaseUtil.isAudioPurchased is static and shared; resetting it to "not checked" makes
        // the next startInstallFlow check again instead of reusing a result from another page.
        PurchaseUtil.isAudioPurchased = AUDIO_NOT_CHECKED_PURCHASE;

        installed = false;

        if (audioData != null) {
            // installed comes only from whether the files for this id and version are on disk, not
            // from any server record.
            installed = Utility.isAudioDownloaded(audioData.getBook().getId(), audioData.getBook().getVersion());
        }
        uninstallButton.setBackgroundResource(R.drawable.delete_button_background);
        uninstallButton.setTextColor(Color.parseColor("#8e8e8e"));

        if (audioData != null && audioData.getBook() != null)
            Log.d("ShowDetailFragment: ", String.format("AUDIOId: %s downloaded and installed, audio is: %s",
                    audioData.getBook().getId(), audioData.getBook().isFree() ? "free" : "non-free"));

        // A book found on disk is also marked as having an update, and the button layout replaces
        // the progress layout until the receiver or SetButtonsState says otherwise.
        if (installed) {
            updateFound = true;
            installed = true;
            executeButton.setTextColor(Color.parseColor("#ffffff"));
            uninstallButton.setBackgroundResource(R.drawable.delete_button_background);
            uninstallButton.setTextColor(Color.parseColor("#8e8e8e"));
            buttonLayout.setVisibility(View.VISIBLE);
            downloadProgressLayout.setVisibility(View.GONE);
        } else if ("carrier".equalsIgnoreCase("carrier")) {

        }


        // Called last so it sees the installed flag just computed and the paused flag set in
        // onStart.
        if (audioData != null) SetButtonsState(stateActive);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            Log.d("downloadReceiver", "unregisterReceiver");
            activity.getApplicationContext().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh DownloadReceiver for the download service's broadcast action and registers it
     * on the application context. A new instance is created on each call, and the getReceiver
     * accessor returns the latest one.
     */
    public void registerReceiver() {
        Log.d("DownloadTest > ShowDetailHeaderFragment", "registerReceiver called");
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hrm.android.market.core.download_manager.services.IDownloadService");
        try {
            // Exceptions from this unregister attempt are ignored, so registration below still
            // proceeds.
            activity.getApplicationContext().unregisterReceiver(downloadReceiver);
            Log.d("downloadReceiver", "unregisterReceiver");
        } catch (Exception e) {

        }
        try {
            activity.getApplicationContext().registerReceiver(downloadReceiver, intentFilter);
            Log.d("downloadReceiver", "registerReceiver");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check whether latest version of application is find or not
     */
    public boolean hasAnyUpdate() {
        // Walks audioList and stops at the first entry with version 0. If that entry has this
        // book's id, it sets updateFound and installed and returns true. Otherwise it removes that
        // entry, clears updateFound, sets installed and returns false. With no such entry, or a
        // null list, it returns false. Callers such as SetButtonsState therefore change state by
        // asking.
        boolean updateFound = false;
        if (audioList != null) {
            for (int appnumber = 0; appnumber < audioList.size(); appnumber++) {
                if (audioData != null && audioData.getBook().getId().equals(audioList.get(appnumber).getId())
                        && 0 == audioList.get(appnumber).getVersion()) {
                    this.updateFound = true;
                    installed = true;
                    return true;
                }
                if (0 == audioList.get(appnumber).getVersion()) {
                    audioList.remove(appnumber);
                    this.updateFound = false;
                    installed = true;
                    return updateFound;
                }
            }
        }
        return updateFound;
    }

    /**
     * Returns the path computed in onStart; before onStart it is null, and pause, resume and
     * cancel use this value.
     */
    public String getAudioPath() {
        return audioPath;
    }

    @Override
    public void onClick(View v) {
        if (activity == null)
            return;
        switch (v.getId()) {
            case R.id.buttonAppDetailInstall:
                // Without a network only a toast is shown; otherwise the whole purchase and
                // download decision is left to startInstallFlow.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    installButton.setOnClickListener(null);
                    installButton.setOnClickListener(this);
                    Utility.showToast(activity, getString(R.string.internet_error), Toast.LENGTH_SHORT);
                } else {
                    startInstallFlow();
                    buttonLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buttonAppDetailUnInstall:
                // Deletes the book's folder right away on the UI thread, then records the
                // uninstall in the background; the recomputed state after the switch is idle,
                // since installed is now false and nothing is downloading.
                String filePath = StorageUtils.getAudioPath(audioData.getBook().getId());
                StorageUtils.delete(new File(filePath));
                installed = false;
                buttonLayout.setVisibility(View.VISIBLE);
                new UninstallRecordTask().execute();
                break;
            case R.id.buttonAppDetailExecute:
                showDownloadedFiles();
                break;
            // The button acts as a toggle. A paused download is resumed when there is a network,
            // or only shows a toast without one. A running download is paused, its cache entry
            // updated and its title passed to Utility's pause list. Nothing happens when no
            // download is running.
            case R.id.button_pause:
                if (downloading && paused) {
                    playPauseIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_pause).colorRes(R.color.white).actionBarSize());
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        installButton.setOnClickListener(null);
                        installButton.setOnClickListener(this);
                        Utility.showToast(activity, getString(R.string.internet_error), Toast.LENGTH_SHORT);
                    } else {
                        resumeDownload();
                    }

                    buttonLayout.setVisibility(View.GONE);
                } else if (downloading && !paused) {
                    playPauseIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_play_arrow).colorRes(R.color.white).actionBarSize());
                    buttonLayout.setVisibility(View.GONE);
                    pauseDownload();
                    if (audioData != null) {
                        new UpdateCacheTask().execute();
                        Utility.addPausingAndStopingApps(audioData.getBook().titleTranslate());
                    }
                    NotificationBuilder.getInstance(activity.getApplicationContext()).cancelNotification(100);
                }
                break;
            // Cancels only a running download; the title is passed to the same Utility list used
            // when pausing.
            case R.id.button_cancel_download:
                if (downloading) {
                    cancelDownload();
                    buttonLayout.setVisibility(View.VISIBLE);
                    if (audioData != null) {
                        Utility.addPausingAndStopingApps(audioData.getBook().titleTranslate());
                    }

                }
                break;
            default:
                break;
        }


        // The flags changed above are turned into the visible state here; with no book data the
        // buttons are left as they are.
        if (audioData != null) {
            SetButtonsState(stateActive);
        }
    }

    /**
     * Opens the file list only when the files for this id and version are on disk. The archive
     * work runs in ExtractArchiveTask, which later opens the chooser with the names it finds.
     */
    private void showDownloadedFiles() {
        final String folderPath = StorageUtils.FILE_ROOT + "/books/" + audioData.getBook().getId() + "/";
        boolean isMusic = Utility.isAudioDownloaded(audioData.getBook().getId(), audioData.getBook().getVersion());

        if (isMusic) {

            new ExtractArchiveTask(folderPath).execute(new Void[0]);
        }

    }

    /**
     * Opens ChooserFragment as a dialog with the file names, the folder path and the book title in
     * its arguments. Before that it looks up any fragment already tagged "ChooserFragment" and
     * queues its removal in a new transaction.
     */
    private void showChooser(String folderPath, ArrayList<String> landingList) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("ChooserFragment");
        if (prev != null) {
            transaction.remove(prev);
        }
        // The back-stack entry lets the back key close the chooser dialog.
        transaction.addToBackStack(null);
        // Create and show the dialog.
        ChooserFragment chooserFragment = new ChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key-chooser-list", landingList);
        bundle.putSerializable("key-path", folderPath);
        bundle.putSerializable("key-title", audioData.getBook().titleTranslate());
        chooserFragment.setArguments(bundle);
        chooserFragment.show(fm, "ChooserFragment");

    }


    // This function decides purchase, download, update, and etc..
    private void startInstallFlow() {
        // Runs every time the install button is pressed and again after a purchase check succeeds.
        // Phase one, for a book not on disk or one with an update, requires login and a known
        // purchase status, and returns early to fetch it. Phase two starts or cancels the
        // download, and phase three bumps the local download count.
        if (audioData == null)
            return;

        if (audioData == null || audioData.getBook() == null)
            return;

        // hasAnyUpdate is only called when installed is true, and it can change installed and
        // updateFound as a side effect.
        if (audioData != null && audioData.getBook() != null && (!installed || (installed && hasAnyUpdate()))) {

            // Not logged in: the login screen opens with the book id so it can come back to this
            // book, and nothing else happens on this press.
            if (!AccountManager.getInstance().isLogin()) {
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                loginIntent.putExtra("current-fragment-book-id", audioData.getBook().getId());
                startActivity(loginIntent);
                return;
            }


            // Re-enters this method once the purchase status has been set, so the second pass goes
            // past the purchase block to the download code.
            Runnable runIfChecked = new Runnable() {
                @Override
                public void run() {
                    startInstallFlow();
                }
            };

            // get credit situation
            if (audioData.getBook() != null && PurchaseUtil.isAudioPurchased == AUDIO_NOT_PURCHASED) {
                Log.d("purchase", "AUDIO_NOT_PURCHASED");


                // Status "not purchased" fires both the user-info and the SMS-charging calls at
                // once; whichever callback finishes second opens the purchase dialog, and this
                // press ends here.
                requestUserInfo();


                long uid = AccountManager.getInstance().getLoginInfo().getUser().getId();
                Log.d("openPurchase", "" + uid);
                requestSmsCharging(uid);
                return;
            } else if (audioData != null && PurchaseUtil.isAudioPurchased == AUDIO_NOT_CHECKED_PURCHASE) {
                Log.d("purchase", "APP_NOT_CHECKED_PURCHASE");
                //check if the app was purchased at the time of getting details
                if (audioData.isPurchased()) {
                    PurchaseUtil.isAudioPurchased = AUDIO_PURCHASED;
                    runIfChecked.run(); // go again to the start flow
                    return;
                }
                // uid comes from the stored login info; requestSmsCharging does nothing when it is
                // 0, so then only the user-info call runs and the purchase dialog is not opened
                // from here.
                long uid = AccountManager.getInstance().getLoginInfo().getUser().getId();
                Log.d("openPurchase", "" + uid);
                Log.d("openPurchase", "" + uid);
                requestUserInfo();
                requestSmsCharging(uid);
                return;
            }

        }

        // The button behaves as a toggle for a book not on disk: a running download is cancelled
        // and a stopped one is started.
        if (!installed) {
            if (downloading) {
                cancelDownload();
                downloadState = stateIdle;
            } else {
                startDownload();

            }
        } else {
            // For a book on disk, a running download is cancelled; otherwise a new download starts
            // only when hasAnyUpdate reports an update for this book.
            if (downloading) {
                cancelDownload();
                downloadState = stateUpdating;
            } else {
                if (hasAnyUpdate()) {
                    startDownload();
                    if (audioData != null && audioData.getBook() != null) {

                    }
                    ;
                    downloadState = stateUpdating;
                }
            }
        }

        // Increments the local download count. It reads from the "audio-detail_" key and stores
        // the changed copy under "app-detail_" plus the id, the key onCreateView restores from.
        // Nothing changes when no cached copy exists under the first key.
        if (audioData != null) {
            String searchedKey = "audio-detail_" + audioData.getBook().getId();
            AudioDetailDto cachedDto = (AudioDetailDto) LocalCache.get(searchedKey);
            if (cachedDto != null && cachedDto.getBook() != null) {
                Long localDlCount = cachedDto.getBook().getDownloadsLocal();
                cachedDto.getBook().setDownloadsLocal((localDlCount + 1));

                if (cachedDto != null)
                    LocalCache.put("app-detail_" + cachedDto.getBook().getId(), cachedDto);
            }
        }
    }

    /**
     * Values compared with the shared PurchaseUtil.isAudioPurchased: onResume sets "not checked",
     * startInstallFlow sets "purchased", and "not purchased" is the branch that always fetches
     * credit data.
     */
    private final int AUDIO_NOT_CHECKED_PURCHASE = -1;
    private final int AUDIO_NOT_PURCHASED = 0;
    private final int AUDIO_PURCHASED = 1;

    /**
     * fetch current user data from server
     */
    private void requestUserInfo() {
        // The body is an empty JSON object; only the current user's id identifies whose data is
        // returned. The callback shows a loading dialog and saves the new credit in shared
        // preferences.
        Map<String, Object> parameters = new HashMap<>();

        JSONObject bodyJson = new JSONObject();
        parameters.put("bodyAsJson", bodyJson.toString());

        parameters.put("user-id", AccountManager.getInstance().getCurrentUser().getId());

        CallCommand command = new CallCommand("GetCurrentUserInfo", parameters);
        GetUserInfoCallbackNode callback = new GetUserInfoCallbackNode();
        // The request handle is kept so onDestroyView can cancel it.
        userInfoRequest = AsyncRestCaller.getInstance().invoke(command, callback);
    }

    /**
     * fetch data about credit (special for sms-cahrging) and purchased items from server
     */
    private void requestSmsCharging(long uid) {
        // A zero uid sends nothing, so smsChargeLoaded is not set and the purchase dialog does not
        // open from this pair of calls.
        if (uid != 0) {
            Log.d("openPurchase", "GetUserSmsChargingCallbackNode getUserSmsCharging");

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("userID", uid);
            CallCommand command = new CallCommand("smsChrging", parameters);
            GetUserSmsChargingCallbackNode cb = new GetUserSmsChargingCallbackNode();
            smsChargingRequest = AsyncRestCaller.getInstance().invoke(command, cb);
        }
    }


    private int downloadState;

    /**
     * Does nothing unless the fragment is added. It sets the running flags first so the next
     * SetButtonsState shows the progress layout, then hands the path for the book's id and version
     * to DownloadUtils with a free or non-free marker.
     */
    public void startDownload() {
        if (this.isAdded()) {
            downloading = true;
            paused = false;
            downloadProgressLayout.setVisibility(View.VISIBLE);
            String bookTitle = audioData != null ?
                    audioData.getBook().titleTranslate() : "";
            String free = audioData.getBook().isFree() ? "free" : "nonefree";
            Log.d("DownloadService Test> showheaderFragment", "startDownload");
            DownloadUtils.startDownload(activity, DownloadUtils.getDownloadPath(audioData.getBook().getId(),
                    audioData.getBook().getVersion(), "type-audio"), bookTitle, free, "type-book", audioData.getBook().getId());
        }

    }

    /**
     * Clears all three flags before the service is told, so SetButtonsState shows the idle or
     * installed buttons at once. The download record is removed and the service asked to cancel
     * using the path from onStart.
     */
    public void cancelDownload() {
        downloading = false;
        cancelled = false;
        paused = false;
        downloadProgressLayout.setVisibility(View.GONE);
        if (audioData != null && audioData.getBook() != null) {

            // The update-cache write runs off the UI thread; it uses the same call as
            // UpdateCacheTask.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    Utility.updateAppInUpdateCacheWithPackageId(audioData.getBook().getId(), true);
                    return null;
                }
            }.execute();
            DownloadUtils.removeDownload(getAudioPath(), activity);
            DownloadUtils.cancelDownload(activity, getAudioPath(), audioData.getBook().getTitle(), audioData.getBook().getId());
        }
    }

    /**
     * Sets the paused flags, asks DownloadUtils to pause, and shows a speed of zero with the last
     * known percentage. The size line here shows the downloaded amount followed by the total.
     */
    public void pauseDownload() {
        downloading = true;
        paused = true;
        downloadProgressLayout.setVisibility(View.VISIBLE);
        if (audioData != null && audioData.getBook() != null) {

            DownloadUtils.pauseDownload(activity, getAudioPath(), audioData.getBook().titleTranslate(),
                    "type-book", audioData.getBook().getId());
        }
        // Reads back the stored download for its percent; when none is found the percent text
        // keeps its previous value.
        Download download = DownloadUtils.getDownload(audioPath);
        speedText.setText("0 Kb/s");

        if (download != null) {
            percentText.setText(String.valueOf(download.getDownloadedPercent()) + "%");
        }
        if (audioData.getBook() != null && audioData.getBook().getSize() > 0 && audioData.getBook().getId() != null) {
            File tempFile = new File(StorageUtils.FILE_ROOT + "/books/" + audioData.getBook().getId() + "/" + audioData.getBook().getVersion() + ".zip.download");
            float remainingSizefloat = 0;
            String remainingSizeString = "";
            if (tempFile.exists()) {
                long progressedSize = tempFile.length();
                String progressedSizeString = String.format(Locale.US, "%4.2f", (float) progressedSize / 1048576);
                remainingSizefloat = audioData.getBook().getSize() - Float.parseFloat(progressedSizeString);
                remainingSizeString = String.format(Locale.US, "%.2f", remainingSizefloat);
                // For example, a 10485760-byte partial file gives "10.00"; with a size of 30 the
                // line reads "10.00/30 MB".
                remainingSizeText.setText(String.format("%s/%s MB", progressedSizeString, audioData.getBook().getSize()));
            } else {
                remainingSizefloat = audioData.getBook().getSize() - 0;
                remainingSizeText.setText(String.format("%s/%s MB", remainingSizefloat, audioData.getBook().getSize()));
            }
        }

    }

    /**
     * Resuming reuses DownloadUtils.startDownload with the stored audioPath; with no book data
     * only the flags and layout change.
     */
    public void resumeDownload() {
        downloading = true;
        paused = false;
        downloadProgressLayout.setVisibility(View.VISIBLE);
        if (audioData != null && audioData.getBook() != null) {
            String free = audioData.getBook().isFree() ? "free" : "nonefree";
            Log.d("DownloadService Test> showHeaderFragment", "startDownload");
            DownloadUtils.startDownload(activity, getAudioPath(), audioData.getBook().titleTranslate(), free, "type-book", audioData.getBook().getId());
        }

    }

    /**
     * Used for the complete and error broadcasts: shows the installed layout first and then clears
     * downloading, so a following SetButtonsState sees a stopped download.
     */
    private void resetDownloadState() {
        showInstallState();

        if (downloading) {
            cancelled = false;
            downloading = false;
        }
    }

    /**
     * Applies one of the visual states to the buttons, the progress layout and the pause icon.
     */
    public void SetButtonsState(int state) {
        // The derivation order is downloading, then paused, then installed, then hasAnyUpdate. For
        // example, downloading=false and installed=true with no matching version-0 entry in
        // audioList gives stateInstalled; downloading=true and paused=true gives
        // stateRunningPaused.
        if (state == stateActive) {
            state = downloading ? (paused ? stateRunningPaused
                    : stateRunningActive) : (installed ? (hasAnyUpdate() ? stateUpdating
                    : stateInstalled) : stateIdle);
        }
        switch (state) {
            // The install label is refreshed only while the fragment is visible, with the same
            // install or purchase rule bindViews uses; uninstall and execute are hidden and
            // blanked.
            case stateIdle:
                buttonLayout.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.GONE);

                installButton.setVisibility(View.VISIBLE);
                if (isVisible() && audioData != null && audioData.getBook() != null) {

                    if (audioData.getBook().isFree() || audioData.isPurchased()) {
                        Log.d("purchase App onresume is purchased----", "" + audioData.isPurchased());
                        installButton.setText(getString(R.string.install));
                    } else {
                        if (audioData.getBook().getPrice() != 0) if (!audioData.isPurchased()) {
                            Log.d("purchase App onresume not purchased----", "" + audioData.isPurchased());
                            installButton.setText(activity.getResources().getString(R.string.purchase));
                        }
                    }
                }

                uninstallButton.setVisibility(View.INVISIBLE);
                uninstallButton.setText("");

                executeButton.setVisibility(View.INVISIBLE);
                executeButton.setText("");
                break;

            // Only switches the layouts and pause icon; the progress values themselves come from
            // the receiver's process broadcasts.
            case stateRunningActive:
                buttonLayout.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.VISIBLE);
                playPauseIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_pause).colorRes(R.color.white).actionBarSize());
                pauseButtonLayout.setVisibility(View.VISIBLE);
                break;
            // The book id is passed to PackageManager as a package name: with no launchable
            // package of that name only update shows, otherwise execute shows beside it. Uninstall
            // is set to INVISIBLE in both branches, with the delete label kept.
            case stateUpdating:
                buttonLayout.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.GONE);

                if (activity.getPackageManager().getLaunchIntentForPackage(audioData.getBook().getId()) == null) {
                    executeButton.setVisibility(View.GONE);
                    installButton.setVisibility(View.VISIBLE);
                    installButton.setText(getString(R.string.tab_update));
                    uninstallButton.setVisibility(View.INVISIBLE);
                    uninstallButton.setText(getString(R.string.delete));
                } else {
                    installButton.setVisibility(View.VISIBLE);
                    installButton.setText(getString(R.string.tab_update));
                    uninstallButton.setVisibility(View.INVISIBLE);
                    uninstallButton.setText(getString(R.string.delete));
                    executeButton.setVisibility(View.VISIBLE);
                    executeButton.setText(getString(R.string.exe));
                }
                break;
            // Same layout as after a finished download: only execute is shown, with uninstall
            // invisible.
            case stateInstalled:
                showInstallState();
                break;
            // Rebuilds the paused view from disk and the stored download, because no progress
            // broadcasts arrive while paused. The play icon shows and the size line is downloaded
            // over total, as in pauseDownload.
            case stateRunningPaused:
                buttonLayout.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.VISIBLE);
                Download download = DownloadUtils.getDownload(audioPath);
                if (download != null) {
                    percentText.setText(String.valueOf(download.getDownloadedPercent()) + "%");
                }

                if (audioData.getBook() != null && audioData.getBook().getSize() > 0 && audioData.getBook().getId() != null) {
                    File tempFile = new File(StorageUtils.FILE_ROOT + "/books/" + audioData.getBook().getId() + "/" + audioData.getBook().getVersion() + ".zip.download");
                    float remainingSizefloat;
                    String remainingSizeString;
                    if (tempFile.exists()) {
                        long progressedSize = tempFile.length();
                        String progressedSizeString = String.format(Locale.US, "%4.2f", (float) progressedSize / 1048576);
                        remainingSizefloat = audioData.getBook().getSize() - Float.parseFloat(progressedSizeString);
                        remainingSizeString = String.format(Locale.US, "%.2f", remainingSizefloat);
                        remainingSizeText.setText(String.format("%s/%s MB", progressedSizeString, audioData.getBook().getSize()));
                    } else {
                        remainingSizefloat = audioData.getBook().getSize() - 0;
                        remainingSizeText.setText(String.format("%s/%s MB", remainingSizefloat, audioData.getBook().getSize()));
                    }
                }
                installButton.setVisibility(View.GONE);
                playPauseIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_play_arrow).colorRes(R.color.white).actionBarSize());
                installButton.setText("");

                uninstallButton.setVisibility(View.INVISIBLE);
                uninstallButton.setText(getString(R.string.cancel));

                executeButton.setVisibility(View.INVISIBLE);
                executeButton.setText("");
                pauseButtonLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Used directly for stateInstalled and by resetDownloadState: the buttons replace the progress
     * layout, install is hidden and cleared, and execute reads "exe".
     */
    private void showInstallState() {
        buttonLayout.setVisibility(View.VISIBLE);
        downloadProgressLayout.setVisibility(View.GONE);

        installButton.setVisibility(View.GONE);
        installButton.setText("");

        uninstallButton.setVisibility(View.INVISIBLE);
        uninstallButton.setText(getString(R.string.delete));

        executeButton.setVisibility(View.VISIBLE);
        executeButton.setText(getString(R.string.exe));
    }

    /**
     * Returns the instance made by the latest registerReceiver call, or null before the first
     * onResume.
     */
    public BroadcastReceiver getReceiver() {
        return downloadReceiver;
    }

    /**
     * Turns download-service broadcasts for this book into UI updates. The "type" extra picks the
     * case and the "url" extra must equal audioPath, ignoring case, or the message is dropped.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action.equals("com.hrm.android.market.core.download_manager.services.IDownloadService")) {
                int type = intent.getIntExtra("type", -1);
                String path = intent.getStringExtra("url");
                Download downloadItem = (Download) LocalCache.get("current-download-item-info");
                // Before onStart sets audioPath, every broadcast is ignored, including ones for
                // this book.
                if (audioPath == null || "".equals(audioPath))
                    return;
                if (!audioPath.equalsIgnoreCase(path)) {
                    return;
                }

                // A process broadcast carries the percent as a string and the speed as an int in
                // kilobytes per second.
                if (type == TYPE_PROCESS) {
                    Log.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver", "Types.PROCESS");
                    // The button layout being visible marks the first progress message, for
                    // example after a download started elsewhere; it switches the screen to the
                    // progress view once and sets downloading.
                    if (buttonLayout.getVisibility() == View.VISIBLE) {
                        buttonLayout.setVisibility(View.GONE);
                        pauseButtonLayout.setVisibility(View.VISIBLE);
                        playPauseIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_pause).colorRes(R.color.white).actionBarSize());
                        cancelDownloadLayout.setVisibility(View.VISIBLE);
                        downloadProgressLayout.setVisibility(View.VISIBLE);
                        downloading = true;
                    }
                    String progress_bar = intent.getStringExtra("process_progress");
                    // Integer.parseInt throws NumberFormatException when "process_progress" is
                    // missing or not a decimal integer, so the service must always send it.
                    int progress = Integer.parseInt(progress_bar);
                    progressBar.setProgress(progress);
                    int speed = intent.getIntExtra("process_speed", 0);
                    // A speed of 0 or below leaves the previous speed text, so a short stall does
                    // not show zero.
                    if (speed > 0) {
                        speedText.setText(String.valueOf(speed) + "Kb/s");
                    }
                    percentText.setText(progress + " %");
                    if (audioData != null && audioData.getBook() != null) {

                        // The first figure is the amount already downloaded, estimated from the
                        // percent. For example, progress 40 and size 25 give 10, shown as "10.00"
                        // before the total.
                        float remainingSizefloat = progress * audioData.getBook().getSize() / 100;
                        String remainingSizeString = String.format(Locale.US, "%4.2f", remainingSizefloat);
                        remainingSizeText.setText(String.format("%s/%s MB", remainingSizeString, audioData.getBook().getSize()));
                    } else {
                        remainingSizeText.setText("");
                    }


                } else if (type == TYPE_COMPLETE) {
                    Log.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver", "Types.COMPLETE");
                    // Marking installed before resetDownloadState means a later SetButtonsState
                    // shows the installed buttons; the installed record is written in the
                    // background.
                    installed = true;
                    new InstallRecordTask().execute();
                    resetDownloadState();
                } else if (type == TYPE_UNZIPPING) {
                    // Unzipping reports no numbers, so the texts are fixed to a word and 100 %.
                    speedText.setText("unzipping");
                    percentText.setText("100 %");
                } else if (type == TYPE_ERROR) {
                    Log.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver", "Types.ERROR");
                    // After the reset clears downloading, the buttons are recomputed from the
                    // flags, normally back to idle or installed.
                    resetDownloadState();
                    buttonLayout.setVisibility(View.VISIBLE);
                    if (audioData != null) SetButtonsState(stateActive);

                } else if (type == TYPE_DELETED) {
                    Log.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver", "Types.Delete");

                }

            }
        }

    }

    /**
     * Runs Utility.addToUninstalledAudio off the UI thread after the files are deleted in onClick;
     * it reads audioData when it runs.
     */
    class UninstallRecordTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            return recordUninstallInBackground(params);
        }

        protected Object recordUninstallInBackground(Void... args) {
            Utility.addToUninstalledAudio(audioData.getBook());
            return null;
        }

    }

    /**
     * Marks the book object itself as installed and adds it to the installed list off the UI
     * thread, on each complete broadcast.
     */
    class InstallRecordTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            return recordInstallInBackground(params);
        }

        protected Object recordInstallInBackground(Void... args) {
            Audio audio = audioData.getBook();
            audio.setInstalled(true);
            Utility.addToinstalledAudio(audio);
            return null;
        }

    }

    /**
     * Used after a pause; skips the write when audioData is null by the time the task runs.
     */
    class UpdateCacheTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            return updateCacheInBackground(params);
        }

        protected Object updateCacheInBackground(Void... args) {
            if (audioData != null)
                Utility.updateAppInUpdateCacheWithPackageId(audioData.getBook().getId(), true);
            return null;
        }

    }

    /**
     * Runs on the app's own AsyncTask class: it shows a progress dialog, lists or extracts the
     * archive in the background, and then opens the chooser or shows a toast.
     */
    class ExtractArchiveTask extends com.hrm.android.market.core.component.AsyncTask {
        private final String folderPath;
        /**
         * Created when the task is constructed, so activity must be attached when
         * showDownloadedFiles runs.
         */
        ProgressDialog progressDialog = new ProgressDialog(activity);
        ArrayList<String> fileNames;

        public ExtractArchiveTask(String folderPath) {
            this.folderPath = folderPath;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return extractArchive((Void[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            showExtractResult((Boolean) o);
        }

        /**
         * Lists the names for "<version>.zip" in the folder. An empty list starts an extraction,
         * whose result becomes the return value. A null list still returns true, but
         * showExtractResult then sees no names and shows the toast. The list is sorted in place.
         */
        protected Boolean extractArchive(Void... args) {
            Boolean extracted = false;
            if (!isCancelled()) {
                fileNames = FileUtils.getFileNames(folderPath, audioData.getBook().getVersion() + ".zip");
                extracted = true;
                if (fileNames != null) {
                    // The list is not read again after extracting, so when it started empty,
                    // showExtractResult takes the toast branch for this run.
                    if (fileNames.size() == 0)
                        extracted = FileUtils.extract(folderPath, audioData.getBook().getVersion() + "");
                    Collections.sort(fileNames);
                }
            }
            return extracted;
        }

        /**
         * The dialog is dismissed and the chooser shown only while the task is not cancelled and
         * the fragment is still added.
         */
        protected void showExtractResult(Boolean extracted) {
            super.onPostExecute(extracted);
            if (!isCancelled() && isAdded()) {
                progressDialog.dismiss();
                if (extracted && fileNames != null && fileNames.size() > 0) {
                    Log.d("ShowFileList", "files count: " + fileNames.size());
                    showChooser(folderPath, fileNames);
                } else {
                    Toast.makeText(activity, "archive is empty! or there is other problem.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Shows the bookmark icon matching the current bookmark state of the book
    private void refreshBookmarkIcon() {
        // The else belongs to the inner if, so nothing happens when bookmarkIcon or audioData is
        // null. Otherwise a bookmarked book gets the orange icon and any other the grey one.
        if (bookmarkIcon != null && audioData != null) if (BookmarkManager.getInstance(activity.getApplicationContext()).isAudioBookmarked(audioData.getBook())) {
            if ("carrier".equalsIgnoreCase("carrier")) {
                bookmarkIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_bookmark_border).colorRes(R.color.orange_bg).sizeDp(30));
            }

        } else {
            bookmarkIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_bookmark_border).colorRes(R.color.more).sizeDp(30));
        }
    }

    /**
     * Refreshes the stored user's credit and SMS-charge flag and sets userInfoLoaded. It opens the
     * purchase dialog only if the SMS-charging result has already arrived and MainActivity is in
     * front.
     */
    public class GetUserInfoCallbackNode extends AsyncCallback<Void, LoginDTO> {

        private ProgressDialog progressDialog;

        @Override
        public void onCallFailure(VolleyError e) {
            // The dialog is created in onPreCall, so this relies on onPreCall having run before a
            // failure is reported.
            Utility.toast(activity, R.string.call_failed);

            progressDialog.dismiss();
        }

        @Override
        public void onPreCall() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onCallSuccess(LoginDTO result) {
            // A reply without a user or credit dismisses the dialog and stops, so userInfoLoaded
            // stays false and the SMS callback will not open the purchase dialog.
            if (result == null || result.getUser() == null || result.getUser().getCredit() == null) {
                progressDialog.dismiss();
                return;
            }

            // Only credit, SMS-charge status and, when present, the phone number are copied into
            // the stored login object; the rest of the saved user is kept.
            LoginDTO dto = AccountManager.getInstance().getCurrentUserLoginDTO();
            userInfoLoaded = true;
            Gson gson = new Gson();
            dto.getUser().setCredit(result.getUser().getCredit());
            dto.getUser().setSmsChargeActivated(result.getUser().getSmsChargeActivated());
            if (result.getUser().getTel() != null) {
                dto.getUser().setTel(result.getUser().getTel());
            }
            String strUserObject = gson.toJson(dto);
            // commit writes synchronously on the UI thread, so the saved credit is on disk before
            // the purchase dialog can read it.
            activity.getSharedPreferences("com.hrm.android.market", Context.MODE_PRIVATE).edit().putString("currentUserLoginDTO", strUserObject).commit();
            Log.d("user data ", strUserObject);
            Log.d("user info and credit update in shared pref---->", "user data updated");
            progressDialog.dismiss();

            Runnable runIfChecked = new Runnable() {
                @Override
                public void run() {
                    startInstallFlow();
                }
            };
            Log.d("ShowDetailHeaderAudio >", "userdata onCallSuccess");
            // Second-arrival handshake: when the SMS result is already in, this callback opens the
            // dialog and clears its own flag. For example, with SMS first, then user info, user
            // info opens the dialog and resets userInfoLoaded while smsChargeLoaded stays true.
            if (smsChargeLoaded && MainActivity.IsMainActivityInFront()) {

                if (activity != null && audioData.getBook() != null) {
                    final Audio audio = audioData.getBook();
                    Log.d("ShowDetailHeaderAudio >", "userdata open, price: " + audio.getPrice());
                    Bundle purchaseData = new Bundle();
                    purchaseData.putLong("key-price", audio.getPrice());
                    purchaseData.putString("key-id", audio.getId());
                    purchaseData.putString("key-title", audio.titleTranslate());
                    purchaseData.putString("key-purchase-type", "purchase-type-audio");
                    purchaseData.putInt("key-version-code", audio.getVersion());

                    PurchaseUtil.getInstance(activity).showPurchaseDialog(getChildFragmentManager(), purchaseData);
                }
                userInfoLoaded = false;
            }
        }
    }

    /**
     * Set by the two callbacks; each one opens the purchase dialog only when the other's flag is
     * already true, and then clears its own.
     */
    private boolean userInfoLoaded = false;
    private boolean smsChargeLoaded = false;

    /**
     * Saves the SMS-charging result through AccountManager and, when user info has already arrived
     * and MainActivity is in front, opens the same purchase dialog with the same data as
     * GetUserInfoCallbackNode.
     */
    public class GetUserSmsChargingCallbackNode extends AsyncCallback<Void, ExteraCharge> {

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(ExteraCharge result) {

            Log.d("getUserSmsCharging", "GetUserSmsChargingCallbackNode onCallSuccess");


            // Set before saving so the user-info callback, if it arrives later, sees the SMS data
            // as loaded.
            smsChargeLoaded = true;
            AccountManager.getInstance().saveUserSpecialCredit(result);

            Runnable runIfChecked = new Runnable() {
                @Override
                public void run() {
                    startInstallFlow();
                }
            };
            Log.d("openPurchase", "GetUserSmsChargingCallbackNode onCallSuccess");
            // Mirror of the user-info handshake: this callback opens the dialog only if user info
            // came first, and then clears smsChargeLoaded, leaving userInfoLoaded as it was.
            if (userInfoLoaded && MainActivity.IsMainActivityInFront()) {
                if (activity != null && audioData.getBook() != null) {

                    Audio audio = audioData.getBook();
                    Bundle purchaseData = new Bundle();
                    purchaseData.putLong("key-price", audio.getPrice());
                    purchaseData.putString("key-id", audio.getId());
                    purchaseData.putString("key-title", audio.titleTranslate());
                    purchaseData.putString("key-purchase-type", "purchase-type-audio");
                    purchaseData.putInt("key-version-code", audio.getVersion());
                    PurchaseUtil.getInstance(activity).showPurchaseDialog(getChildFragmentManager(), purchaseData);
                }

                Log.d("openPurchase", "GetUserSmsChargingCallbackNode open");
                smsChargeLoaded = false;
            }
        }

        @Override
        public void onCallFailure(VolleyError e) {

            Log.d("getUserSmsCharging", "GetUserSmsChargingCallbackNode onCallFailure");
            Log.d("openPurchase", "GetUserSmsChargingCallbackNode onCallFailure");
            Utility.toast(activity, R.string.call_failed);
        }
    }

}
