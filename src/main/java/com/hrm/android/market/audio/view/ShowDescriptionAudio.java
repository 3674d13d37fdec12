/*
 * Shows an audio book's description panel and, when an update exists, an update-version line.
 * onAttach stores the host activity, and onCreate reads the orientation from it, which the
 * fragment lifecycle allows because onAttach runs first. onCreateView takes the detail from the
 * parent AudioDetailFragment and calls populateViews. populateViews hides the screenshot strip,
 * wires the expand and collapse icons, fills the description text and checks for an update by book
 * id.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.component.ExpandablePanel;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class ShowDescriptionAudio extends Fragment{

	private View rootView;
	private LinearLayout screenShotsLayout;
	private HorizontalScrollView horizontalScroll;
	private ExpandablePanel descriptionPanel;
	private AudioDetailDto audioDetail;
	private ManagerActivity activity;
	private int orientationType;
	/**
	 * Height in pixels given to the horizontal scroll area. It stays 0 unless a caller sets it
	 * before the view is created.
	 */
	public int BOUNDING_PX;
	TextView updateVersionText;

	public ShowDescriptionAudio() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape is stored as 2 and any other orientation as 1.
		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			orientationType=2;
		}
		else{
			orientationType=1;		
		}
		Log.d("screen type: " , ""+this.activity.getResources().getString(R.string.screen));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.fragment_screenshot_description, container, false);
		// This fragment must be a child of AudioDetailFragment, or this cast throws.
		audioDetail = ((AudioDetailFragment) getParentFragment()).getAudioData();

		populateViews();
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Gets the audio detail dto.
	 */
	public AudioDetailDto getAudioDto() {
		return audioDetail;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=(ManagerActivity) activity;
		Log.d("memory_Check ShowScreenshots", "onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("memory_Check ShowScreenshots", "onDetach");
		this.activity=null;
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		clearState();
		super.onDestroyView();
	}

	private void clearState() {


	}

	private void populateViews() {


		screenShotsLayout = (LinearLayout) rootView.findViewById(R.id.screenShots);
		screenShotsLayout.setVisibility(View.GONE);
		horizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScroll);
		horizontalScroll.setVisibility(View.GONE);
		updateVersionText = (TextView) rootView.findViewById(R.id.linearupdateversion);
		// Full width, BOUNDING_PX tall, with weight 1. The strip is hidden above anyway.
		LinearLayout.LayoutParams imageParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BOUNDING_PX, 1);
		horizontalScroll.setLayoutParams(imageParams);


		descriptionPanel = (ExpandablePanel) rootView.findViewById(R.id.expandablePanel);
		final ImageView moreliImageView = (ImageView) rootView.findViewById(R.id.moreIndicator);
		moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35));
		final TextView descriptionText = (TextView) rootView.findViewById(R.id.descriptionValue);

		LinearLayout description = (LinearLayout) rootView.findViewById(R.id.value);

		// The listener swaps the indicator between the expand-more and expand-less icons as the
		// panel opens and closes.
		descriptionPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
			@Override
			public void onExpand(View handle, View content) {
				moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_less).colorRes(R.color.more).sizeDp(35));
			}
			@Override
			public void onCollapse(View handle, View content) {
				moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35));
			}
		});


		if (audioDetail != null) {
			if(audioDetail.getBook() != null) {
				String data = audioDetail.getBook().descriptionTranslate();

				descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
				// descriptionTranslate must not return null here. The English-letter check skips
				// the last character, so "Hello." is checked as "Hello".
				if (data.length() > 0) {
					if (Utility.haveEnglishLetter(activity, data.substring(0, data.length() - 1)))
						descriptionText.setTypeface(null);
				}
				descriptionText.setText(data);

				// update if any
				AudioDetailFragment audioDetailView = (AudioDetailFragment) getParentFragment();
				// Marks the book as having an update, which other code reading the same detail
				// object can then see.
				if (audioDetail.getBook().getId() != null && Utility.isUpdateAvailable(audioDetail.getBook().getId())) {
					audioDetail.getBook().setHasUpdate(true);
					updateVersionText.setVisibility(View.VISIBLE);
					String updateVersionString = getString(R.string.updateversion) + " " + audioDetail.getBook().getVersion();
					// Keeps only the text before the first "(", so a version "1.2 (35)" shows as
					// the label followed by "1.2 ".
					updateVersionText.setText(updateVersionString.split("\\(")[0]);


				}
			}
		}

}
}
