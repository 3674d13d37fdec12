/*
 * Fills the version, file size and download-count labels of an audio detail screen from the
 * AudioDetailDto held by its parent AudioDetailFragment. The data is read from the parent each
 * time the view is inflated, and bindDetails then writes it straight into three TextViews with no
 * later refresh. The labels therefore show the parent's data as it was when the view was created.
 * As a side effect, binding marks the DTO's book as installed or not installed, depending on
 * whether a download of that id and version exists. The view's resources are released when the
 * view is destroyed.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;

/**
 * Inner view to show the details of an audio item. Placed inside an AudioDetailFragment.
 *
 */
public class AudioInfoDetailFragment extends Fragment {

	/**
	 * Inflated layout, set in onCreateView and handed to ViewUtils.releaseResourse in
	 * onDestroyView.
	 */
	private View rootView;

	/**
	 * Host activity cast to ManagerActivity, non-null only between onAttach and onDetach;
	 * attaching to any other activity type throws ClassCastException.
	 */
	private ManagerActivity activity;

	/**
	 * Reference taken from the parent fragment in onCreateView; null until the first view is
	 * created, and returned as is by getAudioData.
	 */
	private AudioDetailDto audioData;

	public AudioDetailDto getAudioData() {
		return audioData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("MML > AppInfoDetailFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.app_info_detail_fragment, container, false);

		// This fragment must be nested in an AudioDetailFragment: the cast throws for any other
		// parent, and a top-level fragment has no parent, so the call fails with
		// NullPointerException. The read must come before bindDetails, because binding works only
		// from this field.
		audioData = ((AudioDetailFragment) getParentFragment()).getAudioData();
		bindDetails();
		return rootView;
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
		Log.d("MML > AppInfoDetailFragment", "onDestroyView");
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		releaseState();
		super.onDestroyView();
	}

	private void releaseState() {
	}

	/**
	 * Bind the audio details to the view
	 */
	private void bindDetails() {

		// All three labels are looked up in rootView, so binding can only run after inflation.
		TextView versionText = (TextView) rootView.findViewById(R.id.AppVersionValue);
		TextView fileSize = (TextView) rootView.findViewById(R.id.AppSizeValue);
		TextView downloadCount = (TextView) rootView.findViewById(R.id.AppDownloadValue);

		// Without audio data the labels keep whatever text the layout defines.
		if (audioData != null) {
			// Install state is derived, not stored: the book counts as installed only when it has
			// an id and Utility.isAudioDownloaded reports that id and version as downloaded. The
			// flag is written back into the DTO shared with the parent.
			if (audioData.getBook().getId() != null
					&& Utility.isAudioDownloaded(audioData.getBook().getId(), audioData.getBook().getVersion())) {
				audioData.getBook().setInstalled(true);
				// Concatenating with "" turns the version into text whatever its type. Trimming
				// keeps the part before the first "(", then at most its last 10 characters. For
				// example, "abcdefghijkl(x)" gives "abcdefghijkl", length 12, and substring(2)
				// gives "cdefghijkl"; "1.2 (5)" gives "1.2 " unchanged, since 4 - 10 is clamped to
				// 0.
				String version = audioData.getBook().getVersion() + "";
				if (!TextUtils.isEmpty(version)) {
					String temp = version.split("\\(")[0];
					version = temp.substring(Math.max(temp.length() - 10, 0));
				}

				versionText.setText(version);
			} else {
				// Same trimming as the installed branch; only the installed flag differs.
				audioData.getBook().setInstalled(false);
				String version = audioData.getBook().getVersion() + "";

				if (!TextUtils.isEmpty(version)) {
					String temp = version.split("\\(")[0];
					version = temp.substring(Math.max(temp.length() - 10, 0));
				}

				if (version != null)
					versionText.setText(version);
			}

			// A size of zero shows a fixed literal instead of a number; otherwise the raw size is
			// followed by a blank line and the R.string.mega unit.
			if (audioData.getBook().getSize() == 0)
				fileSize.setText("نامعلوم");
			else
				fileSize.setText(audioData.getBook().getSize() + "" + "\n" + " \n"
						+ getResources().getString(R.string.mega));


			// The server count is used first; the local count is a fallback used only when the
			// server count is exactly zero.
			long download = audioData.getBook().getDownloadsCount();
			if (download == 0)
				download = audioData.getBook().getDownloadsLocal();


			// Each range below is checked in ascending bands, and the label is R.string.lessThan
			// or R.string.moreThan plus a rounded-down figure on a new line. Up to 100 shows
			// lessThan 100; above that it shows the hundred below, so 250 falls in (200, 300] and
			// shows moreThan 200. These bands include their upper bound (300 shows 200), while the
			// bands from 1000 on include their lower bound. Negative counts match no branch and
			// leave the label as the layout sets it.
			if(download >= 0 && download<  1000){
				if(download <= 100)
					downloadCount.setText(getResources().getString(R.string.lessThan)+"\n"+"100");
				else if(download > 100 && download <= 200)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"100");
				else if(download > 200 && download <= 300)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"200");
				else if(download > 300 && download <= 400)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"300");
				else if(download > 400 && download <= 500)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"400");
				else if(download > 500 && download <= 600)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"500");
				else if(download > 600 && download <= 700)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"600");
				else if(download > 700 && download <= 800)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"700");
				else if(download > 800 && download <= 900)
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"800");
				else if(download > 900 && download < 1000) {
					downloadCount.setText(getResources().getString(R.string.moreThan)+"\n"+"900");
					return;
				}

			}else if (download >= 1000 && download < 5000){
				// From 1000 the figure is the thousands digit, with R.string.hezar on the next
				// line; 3500 shows moreThan 3.
				if(download >= 4000 )
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 4"+" \n"+getResources().getString(R.string.hezar));

				else if(download >= 3000 && download < 4000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 3"+" \n"+getResources().getString(R.string.hezar));

				else if(download < 3000 && download >= 2000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 2"+" \n"+getResources().getString(R.string.hezar));

				else if(download >= 1000 && download < 2000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 1"+" \n"+getResources().getString(R.string.hezar));

			}else if (download >= 5000 && download < 10000){

				// Steps are uneven here: 9000 and up, 8000 and up, and 7000 and up map to 9, 8 and
				// 7, but anything from 5000 to 6999 shows 5, so 6500 shows moreThan 5.
				if(download >= 9000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 9 \n"+getResources().getString(R.string.hezar));

				else if(download >= 8000 && download < 9000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 8 \n"+getResources().getString(R.string.hezar));

				else if(download >= 7000 && download < 8000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 7 \n"+getResources().getString(R.string.hezar));

				else if(download >= 5000 && download < 7000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 5 \n"+getResources().getString(R.string.hezar));

			}else if (download >= 10000 && download < 50000){
				// Tens of thousands in steps of ten: 25000 shows moreThan 20 with the hezar unit.
				if(download >= 40000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 40 \n"+getResources().getString(R.string.hezar));
				else if(download >= 30000 && download < 40000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 30 \n"+getResources().getString(R.string.hezar));

				else if(download >= 20000 && download < 30000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 20 \n"+getResources().getString(R.string.hezar));

				else if(download >= 10000 && download < 20000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 10 \n"+getResources().getString(R.string.hezar));

			}else if ( download >= 50000 && download < 100000) {
				// Same uneven pattern as the 5000 band: every count from 50000 to 69999 shows 50.
				if(download >= 90000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 90 \n"+getResources().getString(R.string.hezar));

				else if(download >= 80000 && download < 90000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 80 \n"+getResources().getString(R.string.hezar));

				else if(download >= 70000 && download < 80000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 70 \n"+getResources().getString(R.string.hezar));

				else if(download >= 50000 && download < 70000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 50 \n"+getResources().getString(R.string.hezar));

			}else if (download >= 100000 && download < 500000) {
				// Hundreds of thousands in steps of 100: 150000 shows moreThan 100.
				if(download >= 400000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 400 \n"+getResources().getString(R.string.hezar));

				else if(download >= 300000 && download < 400000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 300 \n"+getResources().getString(R.string.hezar));

				else if(download >= 200000 && download < 300000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 200 \n"+getResources().getString(R.string.hezar));

				else if(download >= 100000 && download < 200000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 100 \n"+getResources().getString(R.string.hezar));

			}else if (download >= 500000 && download < 1000000) {
				// Counts from 500000 to 699999 show 500, while 700, 800 and 900 each cover a
				// single step of 100000.
				if(download >= 900000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 900 \n"+getResources().getString(R.string.hezar));

				else if(download >= 800000 && download < 900000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 800 \n"+getResources().getString(R.string.hezar));

				else if(download >= 700000 && download < 800000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 700 \n"+getResources().getString(R.string.hezar));

				else if(download >= 500000 && download < 700000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 500 \n"+getResources().getString(R.string.hezar));

			}else if (download >= 1000000 && download < 5000000) {

				// From one million the unit switches to R.string.million and the figure counts
				// millions: 2500000 shows moreThan 2.
				if(download >= 4000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 4"+" \n"+getResources().getString(R.string.million));

				else if(download >= 3000000 && download < 4000000 )
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 3"+" \n"+getResources().getString(R.string.million));

				else if(download < 3000000 && download >= 2000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 2"+" \n"+getResources().getString(R.string.million));

				else if(download >= 1000000 && download < 2000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 1"+" \n"+getResources().getString(R.string.million));

			}else if (download >= 5000000 && download < 10000000) {
				// Steps are uneven again: 9M and up shows 9, 7M to 8999999 shows 7 with no 8 in
				// between, 6M shows 6 and 5M shows 5.
				if(download >= 9000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 9"+" \n"+getResources().getString(R.string.million));

				else if(download >= 7000000 && download < 9000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 7"+" \n"+getResources().getString(R.string.million));

				else if(download < 7000000 && download >= 6000000 )
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 6"+" \n"+getResources().getString(R.string.million));

				else if( download >= 5000000 && download < 6000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 5"+" \n"+getResources().getString(R.string.million));

			}else if (download >= 10000000 && download < 50000000) {

				// Tens of millions in steps of ten: 35000000 shows moreThan 30.
				if(download >= 40000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 40"+" \n"+getResources().getString(R.string.million));

				else if(download >= 30000000 && download < 40000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 30"+" \n"+getResources().getString(R.string.million));

				else if(download < 30000000 && download >= 20000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 20"+" \n"+getResources().getString(R.string.million));

				else if(download < 20000000 && download >= 10000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 10"+" \n"+getResources().getString(R.string.million));

			}else if (download >= 50000000 && download < 100000000) {

				// Counts from 50M to 69999999 show 50, while 70, 80 and 90 each cover a single
				// step of 10M.
				if(download >= 90000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 90"+" \n"+getResources().getString(R.string.million));

				else if(download >= 80000000 && download < 90000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 80"+" \n"+getResources().getString(R.string.million));

				else if(download >= 70000000 && download < 80000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 70"+" \n"+getResources().getString(R.string.million));

				else if(download >= 50000000 && download < 70000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 50"+" \n"+getResources().getString(R.string.million));

			}else if (download >= 100000000 && download < 500000000) {

				// Hundreds of millions in steps of 100: 250000000 shows moreThan 200.
				if(download >= 400000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 400"+" \n"+getResources().getString(R.string.million));

				else if(download >= 300000000 && download < 400000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 300"+" \n"+getResources().getString(R.string.million));

				else if(download >= 200000000 && download < 300000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 200"+" \n"+getResources().getString(R.string.million));

				else if(download >= 100000000 && download < 200000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 100"+" \n"+getResources().getString(R.string.million));

			}else if (download >= 500000000 && download < 1000000000) {

				// Counts from 500M to 699999999 show 500, while 700, 800 and 900 each cover a
				// single step.
				if(download >= 900000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 900"+" \n"+getResources().getString(R.string.million));

				else if(download >= 800000000 && download < 900000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 800"+" \n"+getResources().getString(R.string.million));

				else if(download >= 700000000 && download < 800000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 700"+" \n"+getResources().getString(R.string.million));

				else if(download >= 500000000 && download < 700000000)
					downloadCount.setText(getResources().getString(R.string.moreThan)+" 500"+" \n"+getResources().getString(R.string.million));

			}else if (download >= 1000000000) {

				// Every count of a billion or more gets the same label: moreThan and "1" with no
				// space between them, then R.string.billion on the next line.
				String appNum = getResources().getString(R.string.moreThan)+"1";
				downloadCount.setText(appNum+"\n"+getResources().getString(R.string.billion));
			}

			String.format("%,d", audioData.getBook().getDownloadsLocal());
		}
	}
}
