/*
 * Shows the image URLs passed in the arguments as a full-screen, swipeable slider, starting at a
 * given position, with the action bar and collapsing toolbar hidden. onCreateView reads the
 * arguments and builds the slider. onBringToFront and selectScreen rebuild it from the same
 * arguments, and onDestroyView detaches each slider's listeners and empties the layout. The
 * package id is kept for getPackageId and also written to LocalCache.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.hrm.android.market.R;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;

import java.util.ArrayList;

public class ImagePagerFragment extends ParentFragment implements BaseSliderView.OnSliderClickListener {

    /**
     * Built by setupSlider, then emptied and set to null in onDestroyView.
     */
    private SliderLayout sliderLayout;
    private ManagerActivity activity;
    /**
     * Page index to open on. It comes from the "position" argument or from selectScreen.
     */
    private int position = 0;
    private ArrayList<String> imagePaths;
    private String packageId;
    private View rootView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs, which is where the collapsing toolbar is
        // hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        ((CollapsingToolbarLayout) activity.findViewById(R.id.tool_bar_layout)).setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present, and "imagesPath" must be non-null because setupSlider
        // iterates over it.
        position = getArguments().getInt("position");
        imagePaths = getArguments().getStringArrayList("imagesPath");
        packageId = getArguments().getString("packageId");

        // Stores the package id in LocalCache under the shared key "packageId". Only onCreateView
        // writes it, not onBringToFront or selectScreen.
        LocalCache.put("packageId", packageId);

        rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);


        // setupSlider needs rootView, so it runs after inflation.
        setupSlider();


        return rootView;

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Requests a garbage collection, which the runtime may ignore.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;

    }

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "ImagePagerFragment called,mActivity=null");
        if (sliderLayout != null) {

            sliderLayout.stopAutoCycle();

            InfinitePagerAdapter infinitePagerAdapter = (InfinitePagerAdapter) ((ViewPagerEx) sliderLayout.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager)).getAdapter();
            if (infinitePagerAdapter != null) {
                SliderAdapter sliderAdapter = infinitePagerAdapter.getRealAdapter();
                int count = sliderAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    BaseSliderView pa = sliderAdapter.getSliderView(i);
                    pa.setOnImageLoadListener(null);
                    pa.setOnSliderClickListener(null);
                }

                sliderAdapter.removeAllSliders();
            }

            sliderLayout.removeAllSliders();

            ViewGroup parent = (ViewGroup) sliderLayout.getParent();
            if (parent != null) {
                // Clears every child of the slider's parent, not only the slider.
                parent.removeAllViews();
                parent.removeAllViewsInLayout();
            }
            sliderLayout.removeAllViews();

            sliderLayout = null;

        }


        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        initialize();

        super.onDestroyView();
    }

    private void initialize() {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        this.activity = (ManagerActivity) context;
    }

    @Override
    public void onBringToFront(Bundle arguments) {

        // Rebuilds the slider from the arguments given at creation, not from the bundle passed in.
        position = getArguments().getInt("position");
        imagePaths = getArguments().getStringArrayList("imagesPath");
        packageId = getArguments().getString("packageId");


        setupSlider();

    }

    /**
     * Only the position comes from the caller. The images and package id are reread from the
     * arguments before the slider is rebuilt.
     */
    public void selectScreen(int position) {
        this.position = position;
        imagePaths = getArguments().getStringArrayList("imagesPath");
        packageId = getArguments().getString("packageId");
        setupSlider();
    }

    @Override
    public boolean removableFromManagerActivity() {
        return true;
    }


    public String getPackageId() {
        return packageId;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }


    /**
     * Must run after onCreateView, since it needs rootView and the attached activity. Earlier
     * sliders are removed before the images are added, so each call shows one full set. The
     * position is used as a pager index as it stands.
     */
    private void setupSlider() {


        // Hides the action bar on every rebuild, including re-entry through onBringToFront.
        activity.getSupportActionBar().hide();


        sliderLayout = (SliderLayout) rootView.findViewById(R.id.slider);
        sliderLayout.removeAllSliders();

        for (String url : imagePaths) {
            // Each URL gets its own DefaultSliderView, scaled to fit inside the view without
            // cropping.
            DefaultSliderView textSliderView = new DefaultSliderView(activity);
            textSliderView
                    .image(url)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this);
            // Both callbacks do nothing. onDestroyView later clears this listener.
            textSliderView.setOnImageLoadListener(new BaseSliderView.ImageLoadListener() {
                @Override
                public void onStart(BaseSliderView target) {

                }

                @Override
                public void onEnd(boolean result, BaseSliderView target) {

                }
            });

            sliderLayout.addSlider(textSliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Auto cycling stays off, so the pager remains on the chosen image.
        sliderLayout.stopAutoCycle();
        sliderLayout.setCurrentPosition(position);

    }

    public ViewPager getPager() {
        // Returns null in every case, so callers must handle a null pager.
        return null;
    }
}
