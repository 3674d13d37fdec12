/*
 * Fills a horizontal row with a developer's other audios, sized to the width of this fragment's
 * view. setAudioData stores the audio list, developer and id, and caches the list in LocalCache
 * under "developer-related-apps-list" plus that id. onCreateView builds a global-layout listener,
 * and onResume registers it. The first layout pass that sees a non-zero width, loaded audios and a
 * visible fragment removes the listener and runs updateRelatedAudios. So setAudioData must have
 * run before that pass for the row to be built from layout, and onConfigurationChanged rebuilds it
 * directly.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.User;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.audio.AudioListDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.util.List;

public class OtherAudiosByDveloperFragment extends Fragment{
	private View rootView;
	/**
	 * Read by the show-more click listener, so it must be non-null when the button is tapped.
	 */
	private User developer;
	private AudioDetailFragment audioDetailFragment;

	private List<Audio> audios;
	private String appId;
	private ManagerActivity activity;
	private List<Audio> otherAudioByDeveloper;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private int viewWidth = 0;

	public OtherAudiosByDveloperFragment() {
		super();

	}

	public List<Audio> getOtherAudioByDeveloper() {
		return otherAudioByDeveloper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("MML > OtherAppsByDeveloperFragment","onCreateView");
		rootView = inflater.inflate(R.layout.fragment_show_other_app_by_developer, container, false);
		// Removing itself in the same pass that builds the row keeps later layout passes from
		// rebuilding it again.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				viewWidth = rootView.getWidth();

				if (viewWidth != 0 && audios != null && OtherAudiosByDveloperFragment.this.isVisible()) {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					updateRelatedAudios();
				}
			}
		};
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onDestroyView() {
		Log.d("MML > OtherAppsByDeveloperFragment","onDestroyView");
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		clearData();
		super.onDestroyView();
	}

	/**
	 * Leaves audios and appId set, so a recreated view can lay out the same list again.
	 */
	private void clearData(){
		audioDetailFragment=null;
		otherAudioByDeveloper=null;
		developer = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dead ViewTreeObserver throws when a listener is added to it, so the listener is
		// registered only on a live one.
		if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateRelatedAudios();
		
	}

	/**
	 * Caches the exact list object it keeps, so later changes to that list are seen through the
	 * cache entry too.
	 */
	public void setAudioData(AudioListDto audioData) {
		audios = audioData.getAudios();
		developer = audioData.getDeveloper();
		appId=audioData.getAudioId();
		 LocalCache.put("developer-related-apps-list"+appId, audios);
	}


	public void setContext(AudioDetailFragment audioDetailFragment) {
		this.audioDetailFragment=audioDetailFragment;
	}

	private void updateRelatedAudios() {

		// Read the app item width multiplier and calculate the desired number of apps.
		TypedValue out = new TypedValue();
		getResources().getValue(R.dimen.app_item_width_multiplier, out, true);
		float multiplier = out.getFloat();
		
		// The converted width divided by the multiplier, truncated, is the number of slots. For
		// example, 400 divided by 120 gives 3.
		int desiredCount = (int) (Utility.dpToPixcel(activity,viewWidth) / multiplier);

		int redundant = 0;
		// With 3 slots and 2 audios, redundant is 1 and shownCount is 2. With 5 audios, shownCount
		// stays 3 and redundant stays 0.
		int shownCount = desiredCount;
		if (audios != null && audios.size() > 0) {
			if (desiredCount > audios.size()) {
				redundant = desiredCount - audios.size();
				shownCount = audios.size();
			}
		}
		Button showMoreButton = (Button) rootView.findViewById(R.id.developerAppscontinueButton);
		if("partnerflavor".equalsIgnoreCase("partnerflavor")){
			showMoreButton.setBackgroundResource(R.drawable.continue_button_background_hamrah);
		}

		if(null != audios && audios.size() >0) {

			// subList is a view over audios rather than a new list. When desiredCount is 0, it is
			// empty.
			otherAudioByDeveloper = audios.subList(0, shownCount);
			if(null != otherAudioByDeveloper && otherAudioByDeveloper.size() > 0) {
				otherAudioByDeveloper = Utility.setInstallState(otherAudioByDeveloper);
			}

			LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.showRelatedByDeveloper);
			ll.removeAllViews();
			// Every child gets weight 1, so with a weight sum of desiredCount each slot takes
			// 1/desiredCount of the row.
			ll.setWeightSum(desiredCount);
			Log.d("weightValue: " ,""+desiredCount);
			ll.setGravity(Gravity.RIGHT);
			int pixel = getResources().getInteger(R.integer.item_dp);
			pixel = Utility.dpToPx(pixel, activity);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixel);
			params2.setMargins(8, 0, 8, 0);
			params2.gravity = Gravity.RIGHT;
			params2.weight = 1;
			final LayoutInflater layoutInflater = ( LayoutInflater )activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
			if (null != otherAudioByDeveloper) {
				if (redundant != 0) {
					// Invisible placeholders still take their weighted share of the row, so the
					// shown items keep one slot's width. Inserting at index 0 puts the
					// placeholders first.
					for (int i = 0; i < redundant; i++) {
						LinearLayout itemLayout = new LinearLayout(activity);
						itemLayout.setOrientation(LinearLayout.VERTICAL);
						itemLayout.setLayoutParams(params2);
						itemLayout.setVisibility(View.INVISIBLE);
						ll.addView(itemLayout, 0);
					}
					// A row with empty slots already shows the whole list, so the continue button
					// is hidden.
					showMoreButton.setVisibility(View.GONE);
				} else {
					showMoreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundel = new Bundle();
							// A null first or last name becomes "", so a developer with only a
							// first name yields "First ".
							bundel.putLong("developerId", developer.getId());
							bundel.putString("developerName", ((developer.getFirstname() != null ? developer.getFirstname(): ""))+" "+
									((developer.getLastname() != null ? developer.getLastname(): "")));
							// Without a network the connection-error screen is opened instead.
							// Both paths require the host to be a MainActivity, since the cast
							// fails otherwise.
							if(NetworkUtil.isNetworkAvailable(activity)) {
								((MainActivity)activity).navigate(R.layout.fragment_developer_apps,bundel,developer.getUsername());
							}
							else{
								((MainActivity)activity).navigate(R.layout.fragment_connection_error,bundel,"");
							}
						}
					});
				}
			}
		}
	}


}
