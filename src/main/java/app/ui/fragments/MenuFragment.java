/*
 * Shows a menu of four tappable rows. The first row opens the incentive-package dialog, and the
 * other three open an input dialog configured with an operator image and an integer flag. Unlike
 * the other screens, this one inflates its layout anew on every onCreateView and binds its views
 * and listeners again each time.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.hrm.android.market.R;

import app.dialog.IncentivePackageDialog;
import app.dialog.InputDialog;

public class MenuFragment extends Fragment {
	
	public AppCompatTextView titleText;
	public RelativeLayout itemOne, itemTwo, itemThree, itemFour;
	public View rootView;
	public AppCompatImageView loadingImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmnet_menu, container, false);
		
		initViews();
		
		setListeners();
		
		setupExtras();
		
		
		return rootView;
	}
	
	public final void setupExtras() {
	}
	
	public final void setListeners() {
		// Each tap constructs a new dialog with the hosting activity. The dialog instance is not
		// kept in any field.
		itemOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new IncentivePackageDialog(getActivity());
			}
		});
		itemTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rows two to four differ only in the image and the last flag (0 here, 1 for row
				// four).
				new InputDialog(R.drawable.ic_hamrah_aval, getContext(), 0);
			}
		});
		itemThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new InputDialog(R.drawable.ic_irancell, getContext(), 0);
			}
		});
		itemFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new InputDialog(R.drawable.ic_irancell_daily, getContext(), 1);
			}
		});
	}
	
	/**
	 * Must run before setListeners, which sets click handlers on the four row fields assigned
	 * here.
	 */
	public final void initViews() {
		loadingImage = (AppCompatImageView) rootView.findViewById(R.id.loadingImage);
		Animation aniRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
		loadingImage.setAnimation(aniRotate);
		
		titleText = (AppCompatTextView) rootView.findViewById(R.id.titleText);
		itemOne = (RelativeLayout) rootView.findViewById(R.id.one);
		itemTwo = (RelativeLayout) rootView.findViewById(R.id.two);
		itemThree = (RelativeLayout) rootView.findViewById(R.id.three);
		itemFour = (RelativeLayout) rootView.findViewById(R.id.four);
		
		// A measure spec of 0 means unspecified with size 0, so the title is measured at its
		// natural size before the first layout pass.
		titleText.measure(0, 0);
	}
}
