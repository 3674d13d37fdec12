/*
 * Shows the header of an app's detail screen and drives its install, purchase, download and
 * uninstall controls. The host supplies an AppDetailsDto through setAppData; after re-creation it
 * is reloaded from LocalCache using the saved package id. initViews fills the views from it,
 * onStart attaches to any existing download record found by APK path, and onResume recomputes
 * installed and update status before SetButtonsState picks one of the numbered UI states. Taps go
 * through onClick to startInstallFlow, which gates paid apps behind a user-info call and an
 * SMS-charging call whose callbacks share two pending flags; otherwise it starts, cancels, pauses
 * or resumes the download. A broadcast receiver registered in onResume and unregistered in onPause
 * feeds back progress for broadcasts whose url equals apkPath.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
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
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.UninstallAndInstallAppsDto;
import com.hrm.android.market.app.utils.BookmarkManager;
import com.hrm.android.market.app.utils.ConfigUtils;
import com.hrm.android.market.billing.PurchaseUtil;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Responsible for showing an {@link App} information.
 */
public class ShowDetailHeaderFragment extends Fragment implements
		View.OnClickListener, Selectable {
	/**
	 * Host activity, cast to ManagerActivity in onAttach and cleared in onDetach; onClick and the
	 * REST callbacks check it for null because they can run after detach.
	 */
	private ManagerActivity activity;
	private View rootView;
	/**
	 * Details of the app on screen; null until setAppData is called or a cached entry is restored
	 * in onCreateView, so most methods guard on it.
	 */
	private AppDetailsDto appData;
	private ProgressBar downloadProgressBar;
	private LinearLayout downloadProgressLayout;
	private LinearLayout buttonLayout;
	private TextView notCompatibleText;
	private TextView appDateLabel, appDateValue;
	private Button uninstallButton, installButton, executeButton;
	private RelativeLayout cancelDownloadLayout;
	private RelativeLayout pauseLayout;
	private ImageView playPauseIcon;
	private ImageView shareIcon;
	private ImageView bookmarkIcon;
	TextView downloadSpeedText, downloadPercentText, downloadSizeText;
	private DownloadStatusReceiver downloadReceiver;
	/**
	 * Key of this app's download, computed in onStart from package id and version code;
	 * DownloadUtils records are looked up by it and incoming broadcast urls must equal it.
	 */
	private String apkPath;
	/**
	 * Written with 2 or 3 by onCreate and startInstallFlow; SetButtonsState takes its own
	 * parameter of the same name and never reads this field.
	 */
	private int state;
	/**
	 * downloading and downloadPaused together select state 5 or 6 in SetButtonsState; installed
	 * and hasUpdate are recomputed in onResume and by hasAnyUpdate; purchaseDialogPending and
	 * smsChargePending record which of the two purchase-gating calls has succeeded, so the later
	 * one can open the purchase dialog.
	 */
	private boolean downloading = false, downloadCancelled = false,
			downloadPaused = false, installed = false, hasUpdate = false,
			purchaseDialogPending = false, smsChargePending = false;
	/**
	 * STATE_ACTIVE asks SetButtonsState to derive the concrete state from the flags; STATE_NONE
	 * and STATE_IDLE fall to its default branch, which leaves the views unchanged.
	 */
	private final int STATE_NONE = -1, STATE_IDLE = 0, STATE_ACTIVE = 1;
	/**
	 * Pending updates, reloaded by refreshUpdateList; a CopyOnWriteArrayList, so entries can be
	 * removed while it is iterated, as refreshUpdateList does inside its for-each loop.
	 */
	private CopyOnWriteArrayList<App> updateApps;
	/**
	 * Kept so onDestroyView can cancel the purchase-gating requests while they are still in
	 * flight.
	 */
	private Request smsChargeCall, userInfoCall;

	/**
	 * Hidden in states 3 and 4; SetButtonsState never makes it visible again.
	 */
	private TextView priceValue;
	/**
	 * Saved in onSaveInstanceState and used to rebuild appDetailCacheKey on re-creation.
	 */
	private String packageId;
	private String appDetailCacheKey;

	
	public ShowDetailHeaderFragment() {
		// Required empty public constructor
		
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Writes the field, not a button state; the visible state is chosen later by
		// SetButtonsState.
		state = 2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_show_detail_header,
				container, false);
		// A null listener still makes the root clickable, so taps on the header are consumed here
		// instead of reaching views behind it.
		rootView.findViewById(R.id.parent).setOnClickListener(null);

		Log.d("MML > ShowDetailHeaderFragment", "onCreateView");
		// After re-creation appData is reloaded from LocalCache under the same key pattern that
		// startInstallFlow updates; a cache miss leaves appData null, and packageId is then
		// cleared below.
		if (savedInstanceState != null) {
			packageId = savedInstanceState.getString("packageId");
			appDetailCacheKey = "app-detail_" + packageId;
			appData = (AppDetailsDto) LocalCache.get(appDetailCacheKey);
		}
		initViews();
		// For a paid app and a logged-in user, asks PurchaseUtil whether the item was bought,
		// keyed by package id and version code; free apps and logged-out users skip the check.
		if(appData != null && appData.getApp() != null && isAdded()){
			App app = appData.getApp();
			packageId = app.getPackageId();
			if(!app.isFree()){
				if (AccountManager.getInstance().isLogin()) {
					Log.d("purchase", "isItemPurchased called");
					Bundle bundle = new Bundle();
					bundle.putString("key-id",
							app.getPackageId());
					bundle.putString("key-title",
							app.titleTranslate());
					bundle.putInt("key-version-code",
							app.getVersionCode());
					bundle.putString("key-purchase-type",
							"purchase-type-app");
					PurchaseUtil
							.getInstance(activity).isItemPurchased(
									bundle, null, "appDetail", null);
				}
			}
		}else{
			// With no app data there is nothing to restore, so the id is cleared before
			// onSaveInstanceState can store it.
			packageId = "";
		}
		return rootView;
	}

	@Override
	public void onStop() {
		Log.d("broadcastTest > ShowDetailHeaderApp", "onStop called");
		super.onStop();
	}

	@Override
	public void onDetach() {
		Log.d("broadcastTest > ShowDetailHeaderApp", "onDetach called");
		super.onDetach();
		activity = null;
	}

	/**
	 * Selectable hook; selection only logs here.
	 */
	@Override
	public void onSelect(Bundle args) {
		Log.d("ShowDetailHeaderApp onSelect", "called");
	}

	@Override
	public void onDestroyView() {
		Log.d("ondestroyView", "ShowDetailHeaderFragment called,mActivity=null");
		// Releases view resources, cancels pending user-info and SMS-charging requests so their
		// callbacks do not reach a destroyed view, cancels bookmark requests and drops the update
		// list.
		if(rootView!=null){
			ViewUtils.releaseResourse(rootView);
		}
		if (smsChargeCall != null) {
			smsChargeCall.cancel();
			smsChargeCall = null;
		}
		if (userInfoCall != null) {
			userInfoCall.cancel();
			userInfoCall = null;
		}
		// Needs activity to be set: onDestroyView runs before onDetach clears it.
		BookmarkManager.getInstance(activity.getApplicationContext()).cancleRequest();
		clearUpdateList();

		super.onDestroyView();
	}

	/**
	 * Only drops the reference; the cached and stored update lists are untouched.
	 */
	private void clearUpdateList() {
		if (updateApps != null) {
			updateApps = null;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("broadcastTest > ShowDetailHeaderApp", "onAttach called");
		// The cast requires a ManagerActivity host; any other host fails here with
		// ClassCastException.
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onStart() {
		
		super.onStart();
		// If DownloadUtils has a record for the APK path, the progress panel replaces the buttons
		// and shows the recorded percent; without a record the buttons are shown and downloading
		// is cleared.
		if (appData != null) {
			apkPath = DownloadUtils.getDownloadApkPath(appData.getApp()
					.getPackageId(), appData.getApp().getVersionCode());
			Download download = DownloadUtils.getDownload(apkPath);
			if (download == null) {
				downloadProgressLayout.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.VISIBLE);
				downloading = false;
			} else {
				// A record for a paid app is shown only while the user is logged in; otherwise
				// neither panel is changed here.
				if (appData.getApp().isFree()
						|| (!appData.getApp().isFree() && AccountManager
								.getInstance().isLogin())) {
					downloadProgressLayout.setVisibility(View.VISIBLE);
					buttonLayout.setVisibility(View.GONE);
					downloadProgressBar.setProgress(download
							.getDownloadedPercent());
					downloadSpeedText.setText("0 kb/s");
					downloadPercentText.setText(download.getDownloadedPercent()
							+ "%");
					if (appData != null && appData.getApp() != null) {
						if (appData.getApp().getSize() > 0
								&& appData.getApp().getPackageId() != null
								&& appData.getApp().getVersionCode() != null) {

							// Size text comes from the partial file
							// FILE_ROOT/packageId/versionCode.apk.download. Example: a
							// 5,242,880-byte file gives 5.00 MB, and with getSize 12 the text
							// reads 7.00/12 MB, remaining over total; without the file the full
							// size is shown as remaining.
							File file = new File(StorageUtils.FILE_ROOT + "/"
									+ appData.getApp().getPackageId() + "/"
									+ appData.getApp().getVersionCode()
									+ ".apk.download");
							if (file != null) {
								if (file.exists()) {
									long downloadedByte = file.length();
									float size = downloadedByte / (1024f * 1024f);
									String dwonloadedSize = String.format(
											Locale.US, "%4.2f", size);
									float remaind = appData.getApp().getSize()
											- Float.parseFloat(dwonloadedSize);
									String remPrint = String.format(
											Locale.US, "%.2f", remaind);
									downloadSizeText.setText(String.format(
											"%s/%s MB", remPrint, appData
													.getApp().getSize()));

								} else {
									float remaind = appData.getApp().getSize()
											- 0;
									downloadSizeText.setText(String.format(
											"%s/%s MB", remaind, appData
													.getApp().getSize()));

								}

							}
						}
					}
					// The paused flag is taken from the record, so SetButtonsState later picks
					// state 6 for a paused download and 5 otherwise.
					downloadPaused = download.isPaused();
					downloading = true;
					if (downloadPaused) {

					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the package id is saved; appData itself is recovered from LocalCache in
		// onCreateView.
		outState.putString("packageId", packageId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so progress broadcasts update this view
		// only while the fragment is resumed.
		registerReceiver();
		updateBookmarkIcon();
		Log.d("purchase", "APP_NOT_CHECKED_PURCHASE");
		// Resets the shared purchase state to not-checked, so the next install tap re-evaluates
		// the purchase in startInstallFlow instead of reusing an earlier result.
		PurchaseUtil.isAppPurchased = -1;
		installed = false;
		// -1 is treated as not installed; any other value is the installed version, compared with
		// update version codes below.
		int version = -1;

		if (appData != null) {
			version = Utility.isAppInstalled(activity, appData.getApp()
					.getPackageId());
		}
		if ((appData != null) && (appData.getApp() != null)) {
			// For paid apps a finished APK FILE_ROOT/packageId/versionCode.apk is deleted on every
			// resume.
			if (!appData.getApp().isFree()) {
				deleteApkFile(appData.getApp().getVersionCode() + ".apk");
			}
		}

		if (version != -1) {
			uninstallButton.setBackgroundResource(R.drawable.delete_button_background);
			uninstallButton.setTextColor(Color.parseColor("#8e8e8e"));
			installed = true;
			if (appData != null && appData.getApp() != null) {
				Log.d("ShowDetailFragment: ", String.format(
						"PackageId: %s downloaded and installed, app is: %s",
						appData.getApp().getPackageId(), appData.getApp()
								.isFree() ? "free" : "non-free"));
			}
		}

		// updateApps is filled only by refreshUpdateList, which runs inside SetButtonsState, so on
		// the first resume after the view is created this returns -1.
		int appUpdateIndex = findUpdateIndex();

		// An installed version below the listed update means an update is offered; an equal
		// version means the update is already applied, so the entry is removed and the shorter
		// list cached and persisted. Example: installed 10 and listed 12 sets hasUpdate; installed
		// 12 and listed 12 drops the entry.
		if (appUpdateIndex != -1) {
			if (version != -1 && version < updateApps.get(appUpdateIndex).getVersionCode()) {
				hasUpdate = true;
				installed = true;
				uninstallButton.setBackgroundResource(R.drawable.delete_button_background);
				uninstallButton.setTextColor(Color.parseColor("#8e8e8e"));
				buttonLayout.setVisibility(View.VISIBLE);
				downloadProgressLayout.setVisibility(View.GONE);
			} else if (version == updateApps.get(appUpdateIndex)
					.getVersionCode()) {
				updateApps.remove(appUpdateIndex);
				if (updateApps != null) {
					LocalCache.put("update-apps-list", updateApps);
					Utility.saveUpdateListInPref(updateApps);
				}
				installed = true;
				buttonLayout.setVisibility(View.VISIBLE);
				downloadProgressLayout.setVisibility(View.GONE);

			}
		}

		// The final UI choice comes last, after installed and the update list are known.
		if (appData != null) {
			SetButtonsState(STATE_ACTIVE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregistering throws IllegalArgumentException when the receiver is not registered, for
		// example if registration failed in onResume; the exception is printed and ignored.
		try {
			Log.d("downloadReceiver", "unregisterReceiver");
			activity.getApplicationContext().unregisterReceiver(
					downloadReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads pending updates and reconciles them with the device. If the package manager finds
	 * the app, the list is cached under update-apps-list (or the key removed when there is no
	 * list) and saved to preferences in the background; if it throws NameNotFoundException the app
	 * is not installed, so its entry is removed before caching and saving.
	 */
	private void refreshUpdateList() {
		updateApps = Utility.getAvailableUpdateList();

		try {
			if ((appData != null) && (appData.getApp() != null)) {

				activity.getPackageManager().getApplicationInfo(
						appData.getApp().getPackageId(), 128);

				if (updateApps == null) {
					LocalCache.remove("update-apps-list");
				} else {
					LocalCache.put("update-apps-list", updateApps);
					new SaveUpdateListTask().execute();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			if (updateApps == null) {
				updateApps = new CopyOnWriteArrayList<App>();
			}

			// Removing inside the for-each is allowed because the CopyOnWriteArrayList iterator
			// works on a snapshot; break stops after the first match.
			for (App app : updateApps) {
				if (app.getPackageId().equals(appData.getApp().getPackageId())) {
					updateApps.remove(app);
					break;
				}
			}
			LocalCache.put("update-apps-list", updateApps);
			new SaveUpdateListTask().execute();
			return;
		}
	}

	/**
	 * Linear search by package id; returns the first matching index, or -1 when the list is null
	 * or holds no entry for this app.
	 */
	private int findUpdateIndex() {
		if (updateApps != null) {
			for (int index = 0; index < updateApps.size(); index++) {
				if (appData != null
						&& appData.getApp().getPackageId()
								.equals(updateApps.get(index).getPackageId()))
					return index;
			}
		}
		return -1;
	}

	/**
	 * Deletes FILE_ROOT/packageId/file_name if it exists; requires appData with an app, and a
	 * missing file is left alone.
	 */
	private void deleteApkFile(String file_name) {

		File file = new File(StorageUtils.FILE_ROOT + "/"
				+ appData.getApp().getPackageId() + "/" + file_name);
		Log.d("ShowDetailHeaderFragment deleteApk: ", "filename: " + file_name);
		if (file != null) {

			if (file.exists()) {
				Log.d("ShowDetailHeaderFragment deleteApk: ", file.getName()
						+ " exists and will be deleted.");
				file.delete();

			}
		}

	}

	/**
	 * Each call creates a fresh receiver, replaces the stored reference and registers it on the
	 * application context for the same action that onReceive checks.
	 */
	public void registerReceiver() {
		Log.d("DownloadTest > ShowDetailHeaderFragment", "registerReceiver called");
		downloadReceiver = new DownloadStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hrm.android.market.core.download_manager.services.IDownloadService");

		try {
			activity.getApplicationContext().unregisterReceiver(downloadReceiver);
			Log.d("downloadReceiver", "unregisterReceiver");

		} catch (Exception e) {
		}

		try {
			activity.getApplicationContext().registerReceiver(downloadReceiver, filter);
			Log.d("downloadReceiver", "registerReceiver");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must be called before the view is created, since initViews and the lifecycle methods read
	 * appData; the reference is stored as given.
	 */
	public void setAppData(AppDetailsDto appData) {
		this.appData = appData;
	}

	public AppDetailsDto getAppData() {
		return appData;
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		downloadSpeedText = (TextView) rootView
				.findViewById(R.id.tvDownloadSpeed);
		downloadPercentText = (TextView) rootView
				.findViewById(R.id.tvDownloadPercentage);
		downloadSizeText = (TextView) rootView
				.findViewById(R.id.tvDownloadRemainingSize);
		downloadProgressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar_download);
		downloadProgressLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_downloadProgress);
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout);
		TextView txt_appTitle = (TextView) rootView.findViewById(R.id.appTitle);
		appDateLabel = (TextView) rootView.findViewById(R.id.AppDate);
		appDateValue = (TextView) rootView.findViewById(R.id.AppDateValue);
		bookmarkIcon = (ImageView) rootView.findViewById(R.id.bookmark);
		shareIcon = (ImageView) rootView.findViewById(R.id.share);

		priceValue = (TextView) rootView.findViewById(R.id.priceValue);

		NetworkImageView appIcon = (NetworkImageView) rootView
				.findViewById(R.id.appIcon);
		appIcon.setBackgroundResource(0);

		NetworkImageView appRating = (NetworkImageView) rootView
				.findViewById(R.id.apprating);
		// The rating badge is shown only when getEsra is non-empty; DownloadUtils derives the
		// image URL from that value.
		if((appData != null) && !TextUtils.isEmpty(appData.getApp().getEsra())){
			appRating.setVisibility(View.VISIBLE);
			appRating.setImageUrl(
					DownloadUtils.getDownloadRating(appData.getApp().getEsra()),
					ImageCacheManager.getInstance().getImageLoader());
		}
		TextView txt_dev = (TextView) rootView
				.findViewById(R.id.developername);
		TextView txt_category = (TextView) rootView
				.findViewById(R.id.textview_AppCategory);

		executeButton = (Button) rootView
				.findViewById(R.id.buttonAppDetailExecute);
		installButton = (Button) rootView
				.findViewById(R.id.buttonAppDetailInstall);
		notCompatibleText = (TextView) rootView
				.findViewById(R.id.not_compatible_textview);
		// appData may be unset when neither setAppData nor a cached entry provided it.
		if (appData != null && appData.isAvailable()) {
			installButton.setVisibility(View.VISIBLE);
			notCompatibleText.setVisibility(View.GONE);
		} else {
			installButton.setVisibility(View.GONE);
			notCompatibleText.setVisibility(View.VISIBLE);
		}
		uninstallButton = (Button) rootView
				.findViewById(R.id.buttonAppDetailUnInstall);
		// In English mode only the install button gets the Latin font; otherwise all three action
		// buttons get the other font.
		if (Config.isEn) {
			installButton.setTypeface(Utility
					.getMyriadProFont(activity));
		} else {
			installButton.setTypeface(Utility
					.getYekanFont(activity));
			executeButton.setTypeface(Utility
					.getYekanFont(activity));
			uninstallButton.setTypeface(Utility
					.getYekanFont(activity));
		}
		cancelDownloadLayout = (RelativeLayout) rootView
				.findViewById(R.id.button_cancel_download);
		ImageView cancle = (ImageView) rootView.findViewById(R.id.cancle);
		cancle.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_clear)
				.colorRes(R.color.white).actionBarSize());
		if ("partnerflavor".equalsIgnoreCase("partnerflavor"))
			downloadProgressBar.setProgressDrawable(activity.getResources()
					.getDrawable(R.drawable.orange_progressbar));

		// Free or already purchased apps show install and paid unpurchased ones show purchase; a
		// non-free app with price 0 keeps the layout's default text. State 2 in SetButtonsState
		// repeats this choice while the fragment is visible.
		if (appData != null && appData.getApp() != null) {
			if (appData.getApp().isFree() || appData.isAppPurchased()) {
				Log.d("purchase App oncreate is purchased----",
						"" + appData.isAppPurchased());
				installButton.setText(getString(R.string.install));
			} else if (appData.getApp().getPrice() != 0
					&& !appData.isAppPurchased()) {
				Log.d("purchase App oncreate not purchased----",
						"" + appData.isAppPurchased());
				installButton.setText(getString(R.string.purchase));
			}
		}

		
		shareIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showShareDialog();
			}
		});
		shareIcon.setImageDrawable(new IconDrawable(activity,
				MaterialIcons.md_share).colorRes(R.color.more).sizeDp(30));

		// Toggles the bookmark, then reads the new status to recolor the icon by the same rule as
		// updateBookmarkIcon.
		bookmarkIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BookmarkManager.getInstance(activity)
						.toggleBookmark(appData.getApp());
				boolean isBookmarked = BookmarkManager.getInstance(
						activity.getApplicationContext()).isBookmarked(
						appData.getApp());
				if (isBookmarked) {
					if ("partnerflavor".equalsIgnoreCase("partnerflavor"))
						bookmarkIcon.setImageDrawable(new IconDrawable(
								activity, MaterialIcons.md_bookmark_border)
								.colorRes(R.color.orange_bg).sizeDp(30));
				} else {
					bookmarkIcon.setImageDrawable(new IconDrawable(activity,
							MaterialIcons.md_bookmark_border).colorRes(
							R.color.more).sizeDp(30));
				}
			}
		});
		updateBookmarkIcon();

		// Opens the developer's app list; the host must be a MainActivity. The title passed is
		// username plus last name with nulls replaced by empty strings, while the label itself
		// shows developerName or first plus last name; an exception while reading the owner leaves
		// the name partly built.
		txt_dev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle args = new Bundle();
				args.putLong("developerId", appData.getApp().getOwner().getId());
				String name = "";
				try {
					name = appData.getApp().getOwner().getUsername();
					if (name == null) {
						name = "";
					}
					String lastname = appData.getApp().getOwner().getLastname();
					if (lastname == null) {
						lastname = "";
					}
					name += " " + lastname;
				} catch (Exception e) {

				}
				args.putString("developerName", name);
				((MainActivity) activity).navigate(
						R.layout.fragment_developer_apps, args, name);
			}
		});

		executeButton.setOnClickListener(this);
		installButton.setOnClickListener(this);
		uninstallButton.setOnClickListener(this);
		pauseLayout = (RelativeLayout) rootView.findViewById(R.id.button_pause);
		playPauseIcon = (ImageView) rootView.findViewById(R.id.play_pause);
		pauseLayout.setOnClickListener(this);
		cancelDownloadLayout.setOnClickListener(this);

		// A positive price shows the price string, the number, a space and the currency string,
		// e.g. 5000; a zero price with getHasInapp equal to 1 shows the in-app label, and anything
		// else leaves the layout text.
		if (appData != null && appData.getApp() != null) {
			if (appData.getApp().getPrice() > 0) {
				priceValue.setText(activity.getResources().getString(
						R.string.price)
						+ appData.getApp().getPrice()
						+ " "
						+ activity.getResources().getString(R.string.toman));
			} else if (appData.getApp().getHasInapp() == 1) {
				priceValue.setText(activity.getResources().getString(
						R.string.inApp));
			}
		}
		if (appData != null) {

			// A title containing English letters drops the custom typeface so the default font
			// renders it.
			if (Utility.haveEnglishLetter(activity,
					appData.getApp().titleTranslate())) {
				txt_appTitle.setTypeface(null);
			}
			txt_appTitle.setText(appData.getApp().titleTranslate());
			txt_appTitle.setSelected(true);
			String _appDate = Utility.getFormetedDate(appData.getApp()
					.getPublishDate());
			// An empty formatted publish date is shown as a dash placeholder.
			if (TextUtils.isEmpty(_appDate)) {
				appDateValue.setText(" --- ");
			} else {
				appDateValue.setText(_appDate);
			}

		}

		if (appData != null) {

			appIcon.setImageUrl(
					DownloadUtils.getDownloadSmallIconPath(appData.getApp()
							.getPackageId()),
					ImageCacheManager.getInstance().getImageLoader());
		}

		if (appData != null && appData.getApp() != null) {

			// The developer label prefers developerName; when that is null or empty it falls back
			// to first name, a space and last name, with nulls replaced by empty strings. The
			// typeface is reset when that fallback name has English letters, even if developerName
			// is what is displayed.
			if (appData.getApp().getOwner() != null) {
				String name = appData.getApp().getOwner().getFirstname();
				if (name == null) {
					name = "";
				}
				String lastname = appData.getApp().getOwner().getLastname();
				if (lastname == null) {
					lastname = "";
				}
				name += " " + lastname;
				String devName = appData.getApp().getOwner().getDeveloperName();
				if (Utility.haveEnglishLetter(activity, name)) {
					txt_dev.setTypeface(null);
				}
				if (devName != null && devName.length() > 0) {
					txt_dev.setText(devName);
				} else {
					txt_dev.setText(name);
				}
				txt_dev.setSelected(true);
			}
			// Without a category title the label is made invisible but keeps its space.
			String categoryValue = null;
			if (appData.getApp().getCategory() != null) {
				categoryValue = appData.getApp().getCategory().titleTranslate();
			}
			if (categoryValue != null) {
				txt_category.setText(getString(R.string.tab_category) + " : "
						+ categoryValue);

			} else {
				txt_category.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Lists every activity that accepts a plain-text ACTION_SEND in a dialog; the chosen one is
	 * targeted explicitly with the app's page link for this package id as text and the app name as
	 * subject. Packages whose names contain one of the listed mail names get the email MIME type
	 * instead.
	 */
	private void showShareDialog() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		final List<ResolveInfo> activityList = activity.getPackageManager()
				.queryIntentActivities(share, 0);

		final ShareIntentListAdapter a = new ShareIntentListAdapter(activity,
				activityList.toArray());
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.share_via));
		builder.setAdapter(a, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ResolveInfo resolveInfo = (ResolveInfo) a.getItem(which);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://www.market.example/frontpage/apps/" + appData.getApp()
						.getPackageId());
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources()
						.getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, "https://www.market.example/frontpage/apps/" + appData.getApp()
						.getPackageId());

				if (resolveInfo.activityInfo.packageName.contains("Email")
						|| resolveInfo.activityInfo.packageName.contains("Gmail")
						|| resolveInfo.activityInfo.packageName
						.contains("Y! Mail")) {
					intent.setType("vnd.android.cursor.dir/email");
				}
				activity.startActivity(intent);

			}

		});
		builder.create().show();

	}

	/**
	 * Bookmarked apps get the border icon in the orange color and others in the regular color;
	 * nothing happens before initViews sets the icon or without app data.
	 */
	private void updateBookmarkIcon() {
		if ((bookmarkIcon != null) && (appData != null)) {
			boolean isBookmarked = BookmarkManager.getInstance(
					activity.getApplicationContext()).isBookmarked(
					appData.getApp());
			if (isBookmarked) {
				if ("partnerflavor".equalsIgnoreCase("partnerflavor")) {
					bookmarkIcon.setImageDrawable(new IconDrawable(activity,
							MaterialIcons.md_bookmark_border).colorRes(
							R.color.orange_bg).sizeDp(30));
				}
			} else {
				bookmarkIcon.setImageDrawable(new IconDrawable(activity,
						MaterialIcons.md_bookmark_border).colorRes(R.color.more)
						.sizeDp(30));
			}
		}
	}

	/**
	 * Re-derives the button state from the current flags after a configuration change that the
	 * fragment handles itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (appData != null) {
			SetButtonsState(STATE_ACTIVE);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored once detached; after any handled tap the button state is re-derived
		// from the flags at the end.
		if (activity != null) {
			switch (v.getId()) {
			case R.id.buttonAppDetailInstall:
				// Offline, the install tap only shows a toast; the listener is cleared and set
				// back to this fragment so later taps still arrive.
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					installButton.setOnClickListener(null);
					installButton.setOnClickListener(this);
					Utility.showToast(activity,
							getString(R.string.internet_error), Toast.LENGTH_SHORT);
					break;
				} 
					startInstallFlow();
					buttonLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.buttonAppDetailExecute:
				launchApp();
				break;
			case R.id.buttonAppDetailUnInstall:
				// Asks StorageUtils to uninstall, then records the app in the deleting list and in
				// the persisted map of uninstalled apps keyed by package id, so a repeated
				// uninstall overwrites the entry.
				StorageUtils.uninstallAPK(activity, appData);
				buttonLayout.setVisibility(View.VISIBLE);
				Utility.addDeletingApp(appData.getApp());
				UninstallAndInstallAppsDto uninstalledApps = ConfigUtils
						.getUninstalledApps(activity
								.getApplicationContext());
				if (uninstalledApps == null) {
					uninstalledApps = new UninstallAndInstallAppsDto();
				}
				uninstalledApps.list.put(appData.getApp().getPackageId(),
						appData.getApp());
				ConfigUtils.setUninstalledApps(activity,
						uninstalledApps);
				break;
			case R.id.button_pause:
				// A paused download is resumed, but only when online (otherwise a toast); a
				// running one is paused, which also marks it in the update cache in the
				// background, records its title among paused or stopped apps and cancels a
				// notification. Neither branch runs when nothing is downloading.
				if (downloading && downloadPaused) {
					playPauseIcon
							.setImageDrawable(new IconDrawable(activity,
									MaterialIcons.md_pause).colorRes(
									R.color.white).actionBarSize());
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						installButton.setOnClickListener(null);
						installButton.setOnClickListener(this);
						Utility.showToast(activity,
								getString(R.string.internet_error),
								Toast.LENGTH_SHORT);
					} else {
						resumeDownload();
					}
					buttonLayout.setVisibility(View.GONE);
				} else if (downloading && !downloadPaused) {
					playPauseIcon.setImageDrawable(new IconDrawable(activity,
							MaterialIcons.md_play_arrow).colorRes(R.color.white)
							.actionBarSize());
					buttonLayout.setVisibility(View.GONE);
					pauseDownload();
					if (appData != null) {
						new UpdateCacheTask().execute();

						Utility.addPausingAndStopingApps(appData.getApp()
								.titleTranslate());
					}
					NotificationBuilder.getInstance(
							activity.getApplicationContext())
							.cancelNotification(100);
				}
				break;
			case R.id.button_cancel_download:
				// Cancel only acts during a download; it removes the download record and shows the
				// buttons again.
				if (downloading) {
					cancelDownload();
					buttonLayout.setVisibility(View.VISIBLE);
					if (appData != null) {
						Utility.addPausingAndStopingApps(appData.getApp()
								.titleTranslate());
					}

				}
				break;

			default:
				break;
			}
			if (appData != null) {
				SetButtonsState(STATE_ACTIVE);
			}
		}
	}

	private void launchApp() {
		StorageUtils.runApp(activity, appData);
	}

	/**
	 * Install entry point, also re-entered by itself. Logged-out users are sent to LoginActivity
	 * with the package id. For logged-in users, a nonefree app that is not installed, or is
	 * installed with an update, is gated on PurchaseUtil.isAppPurchased before any download
	 * starts.
	 */
	private void startInstallFlow() {
		if (appData != null && appData.getApp() != null) {
			if (!AccountManager.getInstance().isLogin()) {
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				loginIntent.putExtra("current-fragment-package-id", appData
						.getApp().getPackageId());
				startActivity(loginIntent);
				Toast.makeText(activity, R.string.enter_to_app_is_free,
						Toast.LENGTH_LONG).show();

			} else {
				// hasAnyUpdate runs only when installed is true, and it may itself set installed
				// and hasUpdate or prune the update list.
				if ((appData != null && appData.getApp() != null && appData
						.getApp().getType() != null)
						&& (!installed || installed && hasAnyUpdate())
						&& appData.getApp().getType()
								.equalsIgnoreCase("nonefree")) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							startInstallFlow();

						}
					};
					// 0: app is not purchased
					if (PurchaseUtil.isAppPurchased == 0) {
						Log.d("purchase", "APP_NOT_PURCHASED");
						// Not purchased: both the user-info and SMS-charging calls start and the
						// flow stops; whichever callback succeeds second opens the purchase
						// dialog.
						requestUserInfo();
						LoginDTO loginDTO = AccountManager.getInstance()
								.getLoginInfo();
						long userId = loginDTO.getUser().getId();
						Log.d("openPurchase", "" + userId);
						requestSmsCharging(userId);
						return;
					// -1: purchase state not checked yet
					} else if (PurchaseUtil.isAppPurchased == -1) {
						Log.d("purchase", "APP_NOT_CHECKED_PURCHASE");
						// appData already reports the purchase, so the shared state becomes 1 and
						// the flow re-enters; the second pass clears the gate because the value is
						// neither 0 nor -1, and goes on to the download branch.
						if (appData.isAppPurchased()) {
							PurchaseUtil.isAppPurchased = 1;
							runnable.run();
							return;
						} else {
							// Purchase neither checked nor reported: the same two calls as the
							// not-purchased case are made and the flow stops; getLoginInfo must
							// return a login with a user here.
							LoginDTO loginDTO = AccountManager.getInstance()
									.getLoginInfo();
							long userId = loginDTO.getUser().getId();
							Log.d("openPurchase", "" + userId);
							Log.d("openPurchase", "" + userId);
							requestUserInfo();
							requestSmsCharging(userId);
							return;

						}

					}
				}
				// Free apps and paid apps marked purchased also reach this point. Not installed:
				// the tap cancels a running download or starts a new one. Installed: it cancels a
				// running download or, with an update pending, starts the update download;
				// installed without an update changes nothing here.
				if (!installed) {
					if (downloading) {
						cancelDownload();
						state = 2;
					} else
						startDownload();
				} else if (downloading) {
					cancelDownload();
					state = 3;
				} else if (hasAnyUpdate()) {
					startDownload();
					if (appData != null && appData.getApp() != null) {
					}
					state = 3;
				}
				// InstallTask runs on every pass that reaches this point, cancellations included;
				// then the cached details' local download count is incremented, e.g. 41 becomes
				// 42, and stored back under app-detail_ plus the package id.
				if (appData != null) {
					new InstallTask(appData.getApp()).execute();
					// Update the local download count in the cached details
					AppDetailsDto dto = (AppDetailsDto) LocalCache
							.get("app-detail_"
									+ appData.getApp().getPackageId());
					if ((dto != null) && (dto.getApp() != null)) {
						Long d = dto.getApp().getDownloadsLocal();
						d++;
						dto.getApp().setDownloadsLocal(d);

						if (dto != null) {
							LocalCache.put("app-detail_"
									+ appData.getApp().getPackageId(), dto);
						}

					}
				}
			}
		}
	}

	/**
	 * Fetches the current user's profile with an empty JSON body and the user id; requires a
	 * current user in AccountManager. The Request is kept in userInfoCall so onDestroyView can
	 * cancel it.
	 */
	private void requestUserInfo() {
		Map<String, Object> params = new HashMap<>();
		JSONObject body = new JSONObject();
		params.put("bodyAsJson", body.toString());

		params.put("user-id", AccountManager.getInstance().getCurrentUser()
				.getId());

		CallCommand cc = new CallCommand("GetCurrentUserInfo", params);
		GetUserInfoCallbackNode wcln = new GetUserInfoCallbackNode();
		userInfoCall = AsyncRestCaller.getInstance().invoke(cc, wcln);
	}

	/**
	 * Starts the SMS-charging lookup for a non-zero user id; with id 0 nothing is sent, so this
	 * round adds no SMS result toward the purchase dialog.
	 */
	private void requestSmsCharging(long userId) {
		if (userId != 0) {
			Log.d("openPurchase",
					"GetUserSmsChargingCallbackNode getUserSmsCharging");
			Map<String, Object> params = new HashMap<>();
			params.put("userID", userId);

			CallCommand cc = new CallCommand("smsChrging", params);
			GetUserSmsChargingCallbackNode wcln = new GetUserSmsChargingCallbackNode();
			smsChargeCall = AsyncRestCaller.getInstance().invoke(cc, wcln);
			return;
		}
	}

	/**
	 * Runs only while attached: sets the downloading flags, shows the progress panel and asks
	 * DownloadUtils to download to apkPath with the app name, free or nonefree type and package
	 * id, then adds the app to the updating, installing and installed lists in the background.
	 * apkPath is set in onStart, so it must have seen app data.
	 */
	public void startDownload() {
		if (isAdded()) {
			downloading = true;
			downloadPaused = false;
			downloadProgressLayout.setVisibility(View.VISIBLE);
			String appName = "";
			if (appData != null) {
				appName = appData.getApp().titleTranslate();
			}
			String type = appData.getApp().isFree() ? "free" : "nonefree";
			Log
					.d("DownloadService Test> showheaderFragment",
							"startDownload");
			DownloadUtils.startDownload(activity, getApkPath(), appName, type,
					"type-app", appData.getApp().getPackageId());

			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					if (isAdded()) {
						Utility.addUpdatingApp(appData.getApp());
						Utility.addInstallingApp(appData.getApp());
						if (activity != null) {

							Utility.addToInstalledApps(appData.getApp(),
									activity);
						}
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Resets all download flags and hides the progress panel; for a known app it then marks it in
	 * the update cache in the background, removes the DownloadUtils record for apkPath and asks
	 * DownloadUtils to cancel the download.
	 */
	public void cancelDownload() {
		downloading = false;
		downloadCancelled = false;
		downloadPaused = false;
		downloadProgressLayout.setVisibility(View.GONE);
		if (appData != null && appData.getApp() != null) {

			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					Utility.updateAppInUpdateCacheWithPackageId(
							appData.getApp().getPackageId(), true);
					return null;
				}
			}.execute();

			DownloadUtils.removeDownload(getApkPath(), activity);
			DownloadUtils.cancelDownload(activity, getApkPath(), appData
					.getApp().getTitle(), appData.getApp().getPackageId());
		}
	}

	/**
	 * Keeps downloading true while setting paused, so SetButtonsState shows state 6, then shows 0
	 * Kb/s, the recorded percent and the downloaded size. Example: a 3,145,728-byte partial file
	 * with getSize 12 shows 3.00/12 MB; unlike onStart, this text is downloaded over total.
	 */
	public void pauseDownload() {
		downloading = true;
		downloadPaused = true;
		downloadProgressLayout.setVisibility(View.VISIBLE);
		if (appData != null && appData.getApp() != null) {
			DownloadUtils.pauseDownload(activity, getApkPath(), appData.getApp()
					.titleTranslate(), "type-app", appData
					.getApp().getPackageId());
		}
		Download download = DownloadUtils.getDownload(apkPath);
		downloadSpeedText.setText("0 Kb/s");
		if (download != null) {
			downloadPercentText
					.setText(download.getDownloadedPercent() + "%");
		}
		if (appData.getApp() != null) {
			if (appData.getApp().getSize() > 0
					&& appData.getApp().getPackageId() != null
					&& appData.getApp().getVersionCode() != null) {

				File file = new File(StorageUtils.FILE_ROOT + "/"
						+ appData.getApp().getPackageId() + "/"
						+ appData.getApp().getVersionCode() + ".apk.download");
				if (file != null) {
					if (file.exists()) {
						long downloadedByte = file.length();
						float size = downloadedByte / (1024f * 1024f);
						String dwonloadedSize = String.format(Locale.US,
								"%4.2f", size);
						float remaind = appData.getApp().getSize()
								- Float.parseFloat(dwonloadedSize);
						String remPrint = String.format(Locale.US, "%.2f",
								remaind);
						downloadSizeText.setText(String.format("%s/%s MB",
								dwonloadedSize, appData.getApp().getSize()));

					} else {
						float remaind = appData.getApp().getSize() - 0;
						downloadSizeText.setText(String.format("%s/%s MB",
								remaind, appData.getApp().getSize()));

					}

				}
			}
		}
	}

	/**
	 * Resumes by issuing the same startDownload request for apkPath with the app title; the
	 * download lists are not updated again here.
	 */
	public void resumeDownload() {
		downloading = true;
		downloadPaused = false;
		downloadProgressLayout.setVisibility(View.VISIBLE);
		if (appData != null && appData.getApp() != null) {
			String type = appData.getApp().isFree() ? "free" : "nonefree";
			Log
					.d("DownloadService Test> showHeaderFragment",
							"startDownload");
			DownloadUtils.startDownload(activity, getApkPath(), appData.getApp()
					.titleTranslate(), type, "type-app", appData
					.getApp().getPackageId());
		}
	}

	public String getApkPath() {
		return apkPath;
	}

	/**
	 * Scans the list in order. The first entry for this package with a positive version code sets
	 * hasUpdate and installed and returns true. If an entry with version code 0 is reached first,
	 * whatever its package, it is removed, the list cached and persisted, hasUpdate cleared,
	 * installed set and false returned without scanning further. Example: [other v0, this v7]
	 * returns false after removing the first entry.
	 */
	public boolean hasAnyUpdate() {
		if (updateApps != null) {

			for (int index = 0; index < updateApps.size(); index++) {
				if (appData != null
						&& appData.getApp().getPackageId()
								.equals(updateApps.get(index).getPackageId())
						&& 0 < updateApps.get(index).getVersionCode()) {

					hasUpdate = true;
					installed = true;
					return true;
				}
				if (0 == updateApps.get(index).getVersionCode()) {
					updateApps.remove(index);
					LocalCache.put("update-apps-list", updateApps);
					Utility.saveUpdateListInPref(updateApps);
					hasUpdate = false;
					installed = true;
					return false;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the receiver created by the latest registerReceiver call; null before the first
	 * onResume.
	 */
	public BroadcastReceiver getReceiver() {
		return downloadReceiver;
	}

	/**
	 * Shared by the completion and error broadcasts; the flags are reset only if a download was
	 * being tracked.
	 */
	private void onDownloadComplete() {
		downloadProgressLayout.setVisibility(View.GONE);
		if (downloading) {
			downloadCancelled = false;
			downloading = false;
		}

	}

	/**
	 * Receives download broadcasts on the main thread and writes the outer fragment's views and
	 * flags directly.
	 */
	class DownloadStatusReceiver extends BroadcastReceiver {

		public DownloadStatusReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (intent.getAction().equals("com.hrm.android.market.core.download_manager.services.IDownloadService")) {
				int type = intent.getIntExtra("type", -1);
				String url = intent.getStringExtra("url");
				Download download = (Download) LocalCache
						.get("current-download-item-info");
				// Broadcasts for other downloads, and any broadcast before onStart sets apkPath,
				// are dropped by comparing the url extra with apkPath.
				if (apkPath == null || "".equals(apkPath)
						|| !apkPath.equals(url)) {
					return;
				}
				// 0: progress, 1: complete, 10: error, 4: delete
				if (type == 0) {
					Log
							.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver",
									"Types.PROCESS");
					// The first progress broadcast while the buttons are showing switches the view
					// to downloading mode: pause control, cancel control and progress panel.
					if (buttonLayout.getVisibility() == View.VISIBLE) {
						buttonLayout.setVisibility(View.GONE);
						pauseLayout.setVisibility(View.VISIBLE);
						playPauseIcon.setImageDrawable(new IconDrawable(
								activity, MaterialIcons.md_pause).colorRes(
								R.color.white).actionBarSize());
						cancelDownloadLayout.setVisibility(View.VISIBLE);
						downloadProgressLayout.setVisibility(View.VISIBLE);
						downloading = true;
					}
					// The progress extra arrives as a string; Integer.parseInt throws
					// NumberFormatException if it is missing or not a number.
					String progress = intent.getStringExtra("process_progress");
					int downloadProgress = Integer.parseInt(progress);
					downloadProgressBar.setProgress(downloadProgress);
					int speed = intent.getIntExtra("process_speed", 0);
					// A zero or absent speed leaves the previous speed text in place.
					if (speed > 0) {
						downloadSpeedText.setText(String.valueOf(speed)
								+ "Kb/s");
					}
					downloadPercentText.setText(downloadProgress + " %");

					if (appData != null && appData.getApp() != null) {

						// Downloaded megabytes are estimated from the percent, not the file: 50
						// percent with getSize 20 gives 10.00/20 MB.
						float downloadedMB = (float) (downloadProgress
								* appData.getApp().getSize() / 100);
						String downloadedMBF = String.format(Locale.US,
								"%4.2f", downloadedMB);
						downloadSizeText.setText(String.format("%s/%s MB",
								downloadedMBF, appData.getApp().getSize()));
					} else {
						downloadSizeText.setText("");
					}
				} else if (type == 1) {
					Log
							.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver",
									"Types.COMPLETE");
					onDownloadComplete();
				} else if (type == 10) {
					Log
							.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver",
									"Types.ERROR");
					onDownloadComplete();
					// On error the buttons come back and the state is re-derived from the reset
					// flags.
					buttonLayout.setVisibility(View.VISIBLE);

					if (appData != null) {
						SetButtonsState(STATE_ACTIVE);
					}
				} else if (type == 4) {
					Log
							.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver",
									"Types.Delete");
				}
			}
		}
	}

	/**
	 * With STATE_ACTIVE the state is derived: a download maps to 6 if paused or 5 otherwise; with
	 * no download the update list is refreshed, an installed app maps to 3 with an update or 4
	 * without, and anything else to 2. Other values 2 to 6 apply as given and the rest change
	 * nothing; the parameter shadows the state field, which is left untouched.
	 */
	public void SetButtonsState(int state) {
		if (state == STATE_ACTIVE) {
			if (downloading) {
				if (downloadPaused) {
					state = 6;
				} else {
					state = 5;
				}
			} else {
				// refreshUpdateList must run first, because hasAnyUpdate reads the list it loads.
				refreshUpdateList();
				if (installed && hasAnyUpdate()) {
					state = 3;
				} else if (installed) {
					state = 4;
				} else {
					state = 2;
				}
			}
		}
		switch (state) {
		case 2: // Not Downloaded
			buttonLayout.setVisibility(View.VISIBLE);
			downloadProgressLayout.setVisibility(View.GONE);
			// Requires appData; every caller in this class checks it before calling.
			if (appData.isAvailable()) {
				installButton.setVisibility(View.VISIBLE);
				notCompatibleText.setVisibility(View.GONE);
			} else {
				installButton.setVisibility(View.GONE);
				notCompatibleText.setVisibility(View.VISIBLE);
			}
			// The install label is refreshed only while the fragment is visible; otherwise it
			// keeps the text set in initViews.
			if (isVisible()) {
				if (appData != null && appData.getApp() != null) {
					if (appData.getApp().isFree() || appData.isAppPurchased()) {
						Log.d("purchase App onresume is purchased----",
								"" + appData.isAppPurchased());
						installButton.setText(getString(R.string.install));
					} else if (appData.getApp().getPrice() != 0
							&& !appData.isAppPurchased()) {
						Log.d("purchase App onresume not purchased----",
								"" + appData.isAppPurchased());
						installButton.setText(activity.getResources()
								.getString(R.string.purchase));
					}
				}
			}
			uninstallButton.setVisibility(View.INVISIBLE);
			uninstallButton.setText("");
			executeButton.setVisibility(View.INVISIBLE);
			executeButton.setText("");
			break;
		case 3: // Update
			buttonLayout.setVisibility(View.VISIBLE);
			downloadProgressLayout.setVisibility(View.GONE);
			// A launch intent decides whether the execute button is offered; an installed app
			// without a launchable activity gets only update and delete.
			if (activity.getPackageManager().getLaunchIntentForPackage(
					appData.getApp().getPackageId()) != null) {
				installButton.setVisibility(View.VISIBLE);
				installButton.setText(getString(R.string.tab_update));
				uninstallButton.setVisibility(View.VISIBLE);
				priceValue.setVisibility(View.GONE);
				uninstallButton.setText(getString(R.string.delete));
				executeButton.setVisibility(View.VISIBLE);
				executeButton.setText(getString(R.string.exe));
			} else {

				executeButton.setVisibility(View.INVISIBLE);
				installButton.setVisibility(View.VISIBLE);
				installButton.setText(getString(R.string.tab_update));
				uninstallButton.setVisibility(View.VISIBLE);
				priceValue.setVisibility(View.GONE);
				uninstallButton.setText(getString(R.string.delete));
			}
			break;
		case 4: // Execute
			buttonLayout.setVisibility(View.VISIBLE);
			downloadProgressLayout.setVisibility(View.GONE);
			// Same launch-intent rule as state 3, but the install button is hidden because no
			// update is pending.
			if (activity.getPackageManager().getLaunchIntentForPackage(
					appData.getApp().getPackageId()) != null) {
				installButton.setVisibility(View.GONE);
				installButton.setText("");
				uninstallButton.setVisibility(View.VISIBLE);
				priceValue.setVisibility(View.GONE);
				uninstallButton.setText(getString(R.string.delete));
				executeButton.setVisibility(View.VISIBLE);
				executeButton.setText(getString(R.string.exe));
			} else {

				executeButton.setVisibility(View.INVISIBLE);
				installButton.setVisibility(View.GONE);
				installButton.setText("");
				uninstallButton.setVisibility(View.VISIBLE);
				priceValue.setVisibility(View.GONE);
				uninstallButton.setText(getString(R.string.delete));
			}
			break;
		// Only toggles panels and the pause icon; progress text is left to the broadcast receiver.
		case 5: // Downloading
			buttonLayout.setVisibility(View.GONE);
			downloadProgressLayout.setVisibility(View.VISIBLE);
			playPauseIcon.setImageDrawable(new IconDrawable(activity,
					MaterialIcons.md_pause).colorRes(R.color.white)
					.actionBarSize());
			pauseLayout.setVisibility(View.VISIBLE);
			break;
		case 6: // Paused
			buttonLayout.setVisibility(View.GONE);
			downloadProgressLayout.setVisibility(View.VISIBLE);
			// Repeats pauseDownload's display: recorded percent and downloaded over total
			// megabytes from the partial file, plus the play icon.
			Download download = DownloadUtils.getDownload(apkPath);
			if (download != null) {

				downloadPercentText.setText(download.getDownloadedPercent()
						+ "%");
			}
			if (appData.getApp() != null) {
				if (appData.getApp().getSize() > 0
						&& appData.getApp().getPackageId() != null
						&& appData.getApp().getVersionCode() != null) {

					File file = new File(StorageUtils.FILE_ROOT + "/"
							+ appData.getApp().getPackageId() + "/"
							+ appData.getApp().getVersionCode()
							+ ".apk.download");
					if (file != null) {
						if (file.exists()) {
							long downloadedByte = file.length();
							float size = downloadedByte / (1024f * 1024f);
							String dwonloadedSize = String.format(Locale.US,
									"%4.2f", size);
							float remaind = appData.getApp().getSize()
									- Float.parseFloat(dwonloadedSize);
							String remPrint = String.format(Locale.US, "%.2f",
									remaind);
							downloadSizeText.setText(String.format(
									"%s/%s MB", dwonloadedSize, appData
											.getApp().getSize()));

						} else {
							float remaind = appData.getApp().getSize() - 0;
							downloadSizeText.setText(String.format(
									"%s/%s MB", remaind, appData.getApp()
											.getSize()));

						}

					}
				}
			}
			installButton.setVisibility(View.GONE);
			playPauseIcon.setImageDrawable(new IconDrawable(activity,
					MaterialIcons.md_play_arrow).colorRes(R.color.white)
					.actionBarSize());
			installButton.setText("");
			uninstallButton.setVisibility(View.INVISIBLE);
			uninstallButton.setText(getString(R.string.cancel));
			executeButton.setVisibility(View.INVISIBLE);
			executeButton.setText("");
			pauseLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Callback for the SMS-charging request. On success it stores the returned charge through
	 * AccountManager and sets smsChargePending; if the user-info call has already succeeded and
	 * MainActivity is in front, it opens the purchase dialog and clears smsChargePending, leaving
	 * purchaseDialogPending set. On failure it only shows a snackbar while attached.
	 */
	public class GetUserSmsChargingCallbackNode extends
			AsyncCallback<Void, ExteraCharge> {
		@Override
		public void onCallFailure(VolleyError error) {
			Log.d("getUserSmsCharging",
					"GetUserSmsChargingCallbackNode onCallFailure");
			Log.d("openPurchase",
					"GetUserSmsChargingCallbackNode onCallFailure");
			if (isAdded() && activity != null) {
				Utility.showSnackBar(rootView, activity, R.string.call_failed);
			}
		}

		@Override
		public void onPreCall() {

		}

		@Override
		public void onCallSuccess(ExteraCharge exteraCharge) {
			Log.d("getUserSmsCharging",
					"GetUserSmsChargingCallbackNode onCallSuccess");
			smsChargePending = true;
			AccountManager.getInstance().saveUserSpecialCredit(exteraCharge);
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					startInstallFlow();
				}
			};
			Log.d("openPurchase",
					"GetUserSmsChargingCallbackNode onCallSuccess");
			// Example order: user info succeeds first and sets purchaseDialogPending without a
			// dialog, then this success finds it set and opens the dialog.
			if ((purchaseDialogPending) && (MainActivity.IsMainActivityInFront())) {
				if ((activity != null) && (appData.getApp() != null)) {
					App app = appData.getApp();
					Bundle bundle = new Bundle();
					bundle.putLong("key-price", app.getPrice());
					bundle.putString("key-id", app.getPackageId());
					bundle.putString("key-title", app.titleTranslate());
					bundle.putString("key-purchase-type", "purchase-type-app");
					bundle.putInt("key-version-code", app.getVersionCode());
					PurchaseUtil.getInstance(
							activity).showPurchaseDialog(getChildFragmentManager(),
									bundle);
				}
				Log.d("openPurchase", "GetUserSmsChargingCallbackNode open");
				smsChargePending = false;
			}
		}

	}

	/**
	 * Callback for the user-info request: shows a cancelable loading dialog before the call. On
	 * success it copies credit, SMS-charge status and phone into the stored login DTO, saves it as
	 * JSON and sets purchaseDialogPending; if the SMS-charging call already succeeded and
	 * MainActivity is in front, it opens the purchase dialog and clears purchaseDialogPending.
	 */
	public class GetUserInfoCallbackNode extends
			AsyncCallback<Void, LoginDTO> {

		private ProgressDialog loadingDialog;

		@Override
		public void onCallFailure(VolleyError error) {
			if (isAdded() && activity != null) {
				Utility.showSnackBar(rootView, activity, R.string.call_failed);
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onPreCall() {
			loadingDialog = new ProgressDialog(activity);
			loadingDialog
					.setMessage(activity.getString(R.string.loading));
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		public void onCallSuccess(LoginDTO userInfo) {
			// A response without a user or credit only dismisses the loading dialog and leaves the
			// stored user unchanged.
			if ((userInfo != null)
					&& (userInfo.getUser() != null)
					&& (userInfo.getUser().getCredit() != null)) {
				LoginDTO loginDTO = AccountManager.getInstance()
						.getCurrentUserLoginDTO();
				purchaseDialogPending = true;
				Gson gson = new Gson();
				loginDTO.getUser().setCredit(userInfo.getUser().getCredit());
				loginDTO
						.getUser()
						.setSmsChargeActivated(
								userInfo.getUser().getSmsChargeActivated());
				// A null phone keeps the stored one, while credit and SMS-charge status are
				// overwritten.
				if (userInfo.getUser().getTel() != null) {
					loginDTO.getUser().setTel(userInfo.getUser().getTel());
				}
				if (activity != null) {
					// commit writes synchronously, so the stored user is updated before the
					// purchase dialog can open.
					String userData = gson.toJson(loginDTO);
					activity.getSharedPreferences(
							"com.hrm.android.market", Context.MODE_PRIVATE)
							.edit()
							.putString("currentUserLoginDTO",
									userData).commit();

					Log.d("user info and credit update in shared pref---->",
							"user data updated");
					loadingDialog.dismiss();
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							startInstallFlow();

						}
					};
					Log.d("openPurchase", "userdata onCallSuccess");
					if ((smsChargePending)
							&& (MainActivity.IsMainActivityInFront())) {
						Log.d("openPurchase", "userdata open");
						if (appData.getApp() != null) {
							App app = appData.getApp();
							Bundle bundle = new Bundle();
							bundle.putLong(
									"key-price",
									app.getPrice());
							bundle.putString(
									"key-id",
									app.getPackageId());
							bundle.putString(
									"key-title",
									app.titleTranslate());
							bundle.putString(
									"key-purchase-type",
									"purchase-type-app");
							bundle.putInt(
									"key-version-code",
									app.getVersionCode());

							PurchaseUtil.getInstance(
									activity).showPurchaseDialog(
									getChildFragmentManager(), bundle);
						}

						purchaseDialogPending = false;
					}
				}
			} else
				loadingDialog.dismiss();
		}
	}

	/**
	 * Background bookkeeping for an install attempt: adds the app to the updating, installing and
	 * installed lists, only while attached, using the App passed in rather than appData.
	 */
	class InstallTask extends AsyncTask<Void, Void, Object> {

		private App app;

		public InstallTask(App app) {
			this.app = app;
		}

		@Override
		protected Object doInBackground(Void... params) {
			if (isAdded()) {
				Utility.addUpdatingApp(app);
				Utility.addInstallingApp(app);
				if (activity != null) {
					Utility.addToInstalledApps(app, activity);
				}
			}
			return null;
		}
	}
	
	/**
	 * Updates this app's entry in the update cache by package id in the background; it reads
	 * appData when it runs, so appData must still hold an app.
	 */
	class UpdateCacheTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			Utility.updateAppInUpdateCacheWithPackageId(
					appData.getApp().getPackageId(), true);
			return null;
		}
	}
	
	/**
	 * Persists updateApps in the background, reading the field when it runs, so it saves whatever
	 * list is current then; a null list is skipped.
	 */
	class SaveUpdateListTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			if(updateApps!= null)
			Utility.saveUpdateListInPref(updateApps);
			return null;
		}
	}
}
