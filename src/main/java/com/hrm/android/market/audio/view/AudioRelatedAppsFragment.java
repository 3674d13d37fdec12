/*
 * Shows a single row of related audio slots, sized to the view's measured width, with a continue
 * button that opens the full related list. setAppData must supply the list, id and title before
 * the row is built; it also stores the list in LocalCache under a key derived from the id.
 * populateRelatedApps builds the row, first from a global-layout callback once the view has a
 * width and is visible, and again on each configuration change. relatedAudios holds the trimmed
 * list from population until onDestroyView clears it.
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
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.audio.AudioListDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.util.List;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 *
 */
public class AudioRelatedAppsFragment extends Fragment {

	private List<Audio> audios;
	
	private List<Audio> relatedAudios;
	
	private ManagerActivity activity;
	
	private String audioId;
	
	private String audioTitle;
	
	public List<Audio> getRelatedAudios() {
		return relatedAudios;
	}

	private View rootView;
	
	/**
	 * Width in pixels from rootView.getWidth, captured in the layout callback; it is 0 until the
	 * first measured layout and is reused unchanged by onConfigurationChanged.
	 */
	private int viewWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}
	
	@Override
	public void onDestroyView() {
		Log.d("MML > AppRelatedAppsFragment", "onDestroyView");
		if(rootView != null){
			ViewUtils.releaseResourse(rootView);
		}		
		clearRelatedAudios();
		super.onDestroyView();
	}
	
	private void clearRelatedAudios() {
		relatedAudios = null;
	}
	
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
		Log.d("MML > AppRelatedAppsFragment", "onCreateView");
		rootView = inflater.inflate( R.layout.fragment_show_related_apps,
                container, false );		
		
		ViewTreeObserver vto = rootView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				viewWidth = rootView.getWidth();
				// populate once the view has been measured and is shown
				if(viewWidth != 0 && isVisible()){
					// The listener removes itself before populating, so the row is built only once
					// per inflated view; layout passes with zero width or a hidden fragment keep
					// waiting.
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					populateRelatedApps();
				}
			}
		});
        return rootView;
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
		// Rebuilds with the last captured viewWidth, since the layout listener has already been
		// removed.
		populateRelatedApps();
    }
    
    public void setAppData(AudioListDto audioListDto) {
    	audios = audioListDto.getAudios();
    	audioId = audioListDto.getAudioId();
    	audioTitle = audioListDto.getAudioTitle();
		// The cache key joins a fixed prefix with audioId, so each audio id gets its own entry.
		LocalCache.put("related-apps-list"+audioId, audios);
	}
    
    /**
     * Populate a list of related apps. Creates the linear layout to show.
     */
	private void populateRelatedApps() {
		
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.app_item_width_multiplier, typedValue, true);
		float multiplier = typedValue.getFloat();
		
		// number of item columns that fit in the view width
		int numOfColums = (int) (Utility.dpToPixcel(activity, viewWidth) / multiplier);
		int numOfItems = numOfColums;
		int numOfColumnsToDuplicate = 0;
		// With 9 columns and 5 audios, 4 placeholder columns are added and 5 items are used; with
		// 12 audios, 9 items are used and no placeholders.
		if(audios != null && audios.size() > 0 && numOfColums > audios.size()){
			// computing the difference between total columns and apps available
			numOfColumnsToDuplicate = numOfColums - audios.size();
			// only as many items as there are apps available
			numOfItems = audios.size();
		}
		Log.d("debug", "Related diff : "+numOfColumnsToDuplicate);
		
		Button continueButton = (Button) rootView.findViewById(R.id.relatedAppscontinueButton);
		if ("carrierbrand".equalsIgnoreCase("carrierbrand")){
			continueButton.setBackgroundResource(R.drawable.continue_button_background_hamrah);
		}
		
		// Returns after the button background is set but before the row is touched, so with no
		// audios the row keeps its previous children.
		if (audios == null || audios.size() <= 0)
			return;
			
		Log.d("debug", "Screen inches : "+numOfItems);
		// subList gives a view over the first numOfItems entries of audios, not a copy; the check
		// above keeps numOfItems within the list size.
		relatedAudios = audios.subList(0,numOfItems);
		
		if(relatedAudios != null && relatedAudios.size()>0){
			relatedAudios = Utility.setInstallState(relatedAudios);
		}
					
		LinearLayout horizontalLayout = (LinearLayout) rootView.findViewById(R.id.showRelated);
		horizontalLayout.removeAllViews();
		android.widget.LinearLayout.LayoutParams layoutParams = null;
		// The weight sum equals the column count and each slot has weight 1, so every slot,
		// placeholder or not, gets one column's share of the width.
		horizontalLayout.setWeightSum(numOfColums);
		horizontalLayout.setGravity(Gravity.RIGHT);
		int heightItem = Utility.dpToPx(getResources().getInteger(R.integer.item_dp), activity);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightItem);
		layoutParams.setMargins(8, 0, 8, 0);
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.weight = 1;
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = null;
		
		if (relatedAudios != null) {
			
			if (numOfColumnsToDuplicate != 0) {
				// adding invisible placeholders to fill horizontal empty space
				for (int i = 0; i < numOfColumnsToDuplicate; i++) {
					mView = new LinearLayout(activity);
					((LinearLayout)mView).setOrientation(LinearLayout.VERTICAL);
					
					mView.setLayoutParams(layoutParams);
					// INVISIBLE rather than GONE, so each placeholder still takes up its share of
					// the width.
					mView.setVisibility(View.INVISIBLE);
					// Inserting at index 0 puts each placeholder before all existing children.
					horizontalLayout.addView(mView, 0);// add at first column
				}
				// The button is hidden when there are fewer audios than columns, and is wired to
				// navigation only when the audios fill every column.
				continueButton.setVisibility(View.GONE);
			} else {
				continueButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();					
						bundle.putString("appName", audioTitle);
						bundle.putString("packageId", audioId);
						
						// The bundle carries the title and the id; without a network the
						// connection error screen opens instead, with an empty third argument.
						if (NetworkUtil.isNetworkAvailable(activity)) {
							((MainActivity)activity).navigate(R.layout.fragment_related_apps, bundle,audioId);
						} else {
							((MainActivity)activity).navigate(R.layout.fragment_connection_error, bundle, "");  
						}
					}
				});
			}
		}
	}
}
