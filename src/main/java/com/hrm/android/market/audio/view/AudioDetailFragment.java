/*
 * Shows the detail screen for one audio item. It reads an id from the fragment arguments and
 * builds a cache key from it, then takes the AudioDetailDto from LocalCache or fetches it with a
 * "GetAudioDetails" call through AsyncRestCaller. Once the data is present, initFragments puts six
 * child fragments into containers of the inflated layout, and getAudioData exposes the loaded
 * data. The content view sits inside a FrameLayout wrapper, so a configuration change can swap in
 * a freshly inflated layout without recreating the fragment. Pending requests are cancelled and
 * child fragments removed when the view is destroyed.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.audio.AudioListDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AudioDetailFragment extends ParentFragment {

	private ManagerActivity activity;
	private View contentView;

	private String audioId;

	private Request audioDetailRequest;
	private Request developerAppsRequest;
	private Request relatedAppsRequest;
	/**
	 * Static, so every instance of this fragment shares it. It is set while the loading layout is
	 * shown and cleared by hideLoading and initFragments, and onConfigurationChanged reads it to
	 * keep the spinner up after a rebuild.
	 */
	private static boolean loading = false;
	/**
	 * Key under which LocalCache holds the AudioDetailDto, for example id "42" gives
	 * "audio-detail_42".
	 */
	private String cacheKey;
	private ShowDetailHeaderAudio headerFragment;
	private ShowDescriptionAudio descriptionFragment;
	private ShowAudioDetailFragment detailFragment;
	private AudioInfoDetailFragment infoFragment;
	private AudioCommentFragment commentFragment;
	private AudioCantactInfoFragment contactInfoFragment;
	RelativeLayout mainLayout;

	private LinearLayout loadingLayout;
	private TextView noAppsView;

	/**
	 * Wrapper returned from onCreateView. onConfigurationChanged empties it and adds a newly
	 * inflated content view, so the fragment's root view stays the same.
	 */
	private FrameLayout container;

	/**
	 * Set from the cache or from a successful response and null until then. DeveloperAppsCallback
	 * returns early while it is null.
	 */
	private AudioDetailDto audioData;

	public AudioDetailDto getAudioData() {
		return audioData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public ShowDetailHeaderAudio getShowDetailHeaderFragment() {
		return headerFragment;
	}

	/**
	 * The shared flag changes only when loadingLayout exists, so before onCreateView it keeps its
	 * last value.
	 */
	private void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			loading = false;
		}
	}

	public class AppDetailCallback extends AsyncCallback<Void, AudioDetailDto> {
		@Override
		public void onCallSuccess(AudioDetailDto response) {
			Log.d("lifecycle>", "appDetRequest onCallSuccess");
			// A null response leaves noAppsView hidden. A response without a book shows noAppsView
			// and is not cached. A full one is cached, so the next loadData for this key skips the
			// network.
			if (response != null) {
				if (response.getBook() != null) {
					audioData = response;
					LocalCache.put(cacheKey, audioData);

					initFragments();
				} else {
					hideLoading();
					noAppsView.setVisibility(View.VISIBLE);
				}
			}
			// Runs on every success path, including a null response, so the spinner never stays up
			// after a reply.
			hideLoading();
		}

		@Override
		public void onCallFailure(VolleyError error) {

			// Filled from the arguments so the retry dialog below gets an id.
			if (audioId == null) {
				audioId = getArguments().getString("id");
			}

			// An HTTP reply such as 404 shows the no-apps text. No network response at all
			// (timeout, no connection) opens the retry dialog instead.
			if (error != null && error.networkResponse != null) {
				noAppsView.setVisibility(View.VISIBLE);
				Log.d("failure not found", "cause: "
						+ error.networkResponse.statusCode);
			} else {
				Utility.showCallFailedDialogForDetailFragment(activity,
						R.layout.fragment_app_detail, audioId);
			}

			hideLoading();
		}

		@Override
		public void onPreCall() {
			// When the fragment is no longer attached, nothing is shown and Utility relaunches the
			// main fragment.
			if (isAdded()) {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.VISIBLE);
					loading = true;
				}
			} else {
				Utility.relaunchMainFragment(activity, 6);
			}
		}
	}

	public class DeveloperAppsCallback extends
			AsyncCallback<Void, AudioListDto> {
		@Override
		public void onCallSuccess(AudioListDto response) {

			// Ignores null or empty lists and replies that arrive before the detail data is
			// loaded.
			if (response == null || response.getAudios().size() == 0
					|| audioData == null) {
				return;
			}
			if (audioData != null)
				audioData.getBook().getOwner().getId();
		}

		@Override
		public void onCallFailure(VolleyError error) {
			if (audioId == null) {
				audioId = getArguments().getString("id");
			}
			Utility.showCallFailedDialogForDetailFragment(activity,
					R.layout.fragment_app_detail, audioId);
		}

		@Override
		public void onPreCall() {

		}
	}

	public class RelatedAppsCallback extends AsyncCallback<Void, AudioListDto> {
		@Override
		public void onCallSuccess(AudioListDto response) {

			// Any null or empty list hides the related section, and so does a failure below.
			if (response == null || response.getAudios() == null
					|| response.getAudios().size() <= 0) {
				contentView.findViewById(R.id.appRelatedApps).setVisibility(
						View.GONE);
				return;
			}
		}

		@Override
		public void onCallFailure(VolleyError error) {
			if (audioId == null) {
				audioId = getArguments().getString("id");
			}
			contentView.findViewById(R.id.appRelatedApps).setVisibility(
					View.GONE);
		}

		@Override
		public void onPreCall() {

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ManagerActivity, or this cast throws ClassCastException. onCreateView
		// further casts it to MainActivity.
		this.activity = (ManagerActivity) activity;

		Log.d("MML > AppDetailFragment", "onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.d("MML > AppDetailFragment", "onDetach");
		// Cleared so a response arriving after detach makes initFragments skip building child
		// fragments.
		activity = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("MML > AppDetailFragment", "onDestroy");
	}

	@Override
	public void onDestroyView() {

		// Views are released, then the three requests are cancelled so their callbacks cannot
		// touch released views, then children are removed before super runs.
		if (contentView != null) {
			ViewUtils.releaseResourse(contentView);
		}

		if (audioDetailRequest != null) {
			Log.d("lifecycle>", "cancelling appDetRequest");
			audioDetailRequest.cancel();
			audioDetailRequest = null;
		}
		if (developerAppsRequest != null) {
			Log.d("lifecycle>", "cancelling developerAppsRequest");
			developerAppsRequest.cancel();
			developerAppsRequest = null;
		}
		if (relatedAppsRequest != null) {
			Log.d("lifecycle>", "cancelling relatedAppsRequest");
			relatedAppsRequest.cancel();
			relatedAppsRequest = null;
		}

		removeChildFragments();

		super.onDestroyView();

		Log.d("MML > AppDetailFragment", "onDestroyView");
	}

	/**
	 * All removals share one transaction committed with state loss allowed, so it does not throw
	 * when state has already been saved. The comment fragment is removed through
	 * lastCommentFragment, which initFragments sets after its commit and which is not cleared
	 * here.
	 */
	private void removeChildFragments() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (lastCommentFragment != null)
			ft.remove(lastCommentFragment);

		if (descriptionFragment != null)
			ft.remove(descriptionFragment);
		if (infoFragment != null)
			ft.remove(infoFragment);
		if (headerFragment != null)
			ft.remove(headerFragment);
		if (detailFragment != null)
			ft.remove(detailFragment);
		if (contactInfoFragment != null)
			ft.remove(contactInfoFragment);

		ft.commitAllowingStateLoss();

		// With headerFragment null, onBringToFront skips removal and onBringToBack returns early
		// until initFragments runs again.
		headerFragment = null;
		detailFragment = null;
		commentFragment = null;
		contactInfoFragment = null;
		infoFragment = null;
	}

	private int configChangeCount = 0;

	private AudioCommentFragment lastCommentFragment = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only every other configuration change rebuilds the view
		configChangeCount++;
		// Trace: the first change makes the count 1 and rebuilds, the second makes it 2, resets to
		// 0 and returns, and the third rebuilds again. A change while not visible still uses up
		// its turn.
		if (configChangeCount > 1) {
			configChangeCount = 0;
			return;
		}

		if (isVisible() && configChangeCount == 1) {
			Log.d("OnConfigurationChangedTest",
					"AppDetailFragment onConfigurationChanged, packageId= "
							+ audioId + " isVisible");

			LayoutInflater inflater = LayoutInflater.from(activity);

			// Inflating again picks up resources for the new configuration, and loadData then
			// refills from the cache or refetches.
			container.removeAllViews();

			contentView = inflater.inflate(R.layout.fragment_audio_detail, null);
			loadingLayout = (LinearLayout) contentView
					.findViewById(R.id.linear_layout_loading);
			noAppsView = (TextView) contentView.findViewById(R.id.noApps);
			loadingLayout.setVisibility(View.VISIBLE);
			container.addView(contentView);

			loadData();

			// The flag can still be true from a request in flight. If the cache was hit,
			// initFragments has already cleared it.
			if (loading) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("MML > AppDetailFragment", "onCreateView");

		this.container = new FrameLayout(activity);
		contentView = inflater.inflate(R.layout.fragment_audio_detail, null);

		loadingLayout = (LinearLayout) contentView
				.findViewById(R.id.linear_layout_loading);
		noAppsView = (TextView) contentView.findViewById(R.id.noApps);

		// When not added, audioId stays null and the key below becomes "audio-detail_null".
		if (isAdded()) {
			Bundle args = getArguments();
			audioId = args.getString("id");
		} else {
			Utility.relaunchMainFragment(activity, 6);
		}
		Log.d("AppDetailFragment ===> CURRENT_APP_DETAIL_CACHE_KEY  >>>", ""
				+ cacheKey);

		// Must be set before loadData, which reads the key.
		cacheKey = "audio-detail_" + audioId;

		this.container.addView(contentView);
		loadData();
		((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_app_detail);

		return this.container;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadData() {

		// A cache hit builds the children at once. A miss starts the request, and the children are
		// built later in AppDetailCallback.
		if (LocalCache.get(cacheKey) == null) {
			getAudioDetailData();
		} else {
			audioData = (AudioDetailDto) LocalCache.get(cacheKey);
			initFragments();
		}
	}

	/**
	 * The request is kept so onDestroyView can cancel it.
	 */
	public void getAudioDetailData() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", audioId);

		CallCommand appDetCall = new CallCommand("GetAudioDetails", parameters);
		AppDetailCallback callback = new AppDetailCallback();
		audioDetailRequest = AsyncRestCaller.getInstance().invoke(appDetCall,
				callback);
	}

	@Override
	public void onBringToFront(Bundle params) {
		// A null id gives the key "audio-detail_". Existing children are removed first so
		// initFragments swaps in fresh ones.
		cacheKey = "audio-detail_"
				+ ((audioId != null) ? audioId : "");

		if (headerFragment != null) {
			removeChildFragments();
		}
		loadData();
	}

	@Override
	public void onBringToBack() {

		Log.d("DownloadTest > AppDetailFragment", "onBringToBack called");
		super.onBringToBack();

		if (mainLayout != null) {
			mainLayout.setVisibility(View.GONE);
		}

		if (headerFragment == null) {
			return;
		}
		// Unregistering a receiver that is not registered throws IllegalArgumentException. That
		// exception and any other are printed and ignored, so going to the back never fails.
		if (headerFragment.isAdded()) {
			try {
				BroadcastReceiver receiver = ((ShowDetailHeaderAudio) headerFragment)
						.getReceiver();
				if (receiver != null) {
					activity.getApplicationContext().unregisterReceiver(
							receiver);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void initFragments() {
		Log.d("OnConfigurationChangedTest", "AppDetailFragment initView");

		// Skipped after detach. The spinner is hidden directly here, not through hideLoading.
		if (activity != null) {
			loadingLayout.setVisibility(View.GONE);
			loading = false;

			// New instances are made on every call, so the earlier children become unreachable
			// through these fields once replaced.
			headerFragment = new ShowDetailHeaderAudio();
			descriptionFragment = new ShowDescriptionAudio();
			detailFragment = new ShowAudioDetailFragment();
			infoFragment = new AudioInfoDetailFragment();
			commentFragment = new AudioCommentFragment();
			contactInfoFragment = new AudioCantactInfoFragment();
			try {
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();
				ft.replace(R.id.appHeader, headerFragment);
				ft.replace(R.id.appInfo, infoFragment);
				// replace is used for every container, so anything already in it (a fragment
				// restored after the activity was recreated) is swapped out.
				ft.replace(R.id.screenShotsFragment, descriptionFragment);
				ft.replace(R.id.appdetail, detailFragment);
				ft.replace(R.id.appComments, commentFragment);
				ft.replace(R.id.frameLayoutContactInfo, contactInfoFragment);
				ft.commitAllowingStateLoss();

				// Kept so removeChildFragments removes the comment fragment that was actually
				// committed.
				lastCommentFragment = commentFragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null before initFragments has run and after removeChildFragments.
	 */
	public AudioCommentFragment getAppCommentFragment() {
		return commentFragment;
	}

	public AudioCantactInfoFragment getAppContactInfoFragment() {
		return contactInfoFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
