/*
 * Builds a store home screen: it loads one home payload from the REST endpoint or from LocalCache,
 * then fills an image slider, up to three advertisement rows, several horizontal app lists, a
 * suggested-game card and category links. Data moves getHomePage → init → initViews and
 * initAdvertisement, and initViews ends in reRender, which binds the RecyclerView adapters. The
 * parsed payload is kept in LocalCache under "home" and its slides under "home-slides", so later
 * view creation and configuration changes rebuild from the cache without another request.
 * mActivity is set in onAttach and read by nearly every method, so view work assumes the fragment
 * is attached; onDestroyView and onDetach release the slider, lists and activity reference.
 */
package com.hrm.android.market.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.DeviceManager;
import com.hrm.android.core.RequestManager;
import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.GroupingAdapter;
import com.hrm.android.market.core.component.ListAdapterHolder;
import com.hrm.android.market.core.device.ScreenSize;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.CustomNetworkImageView;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.home.model.HomeDto;
import com.hrm.android.market.home.model.MarketingItem;
import com.hrm.android.market.home.model.ThumbItemTypeAduio;
import com.hrm.android.market.home.model.ThumbItemTypeApp;
import com.hrm.android.market.home.model.ThumbsItem;
import com.hrm.android.market.main.view.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Selectable so the hosting code can call onSelect when this page is chosen.
 */
public class HomeFragment extends Fragment implements Selectable {

	/**
	 * Static, so it is shared by every instance; it holds the last icon-loading task posted by
	 * loadImageHandler and is cleared in onDestroyView.
	 */
	private static Runnable runnable;
	/**
	 * Last payload passed to init; onConfigurationChanged falls back to LocalCache "home" when
	 * this is still null.
	 */
	private HomeDto homeDto;
	private GroupingAdapter mAdapterGrouping;
	private TextView sounds;
	private TextView games;
	private TextView apps;
	private TextView iranianApps;
	private TextView bestSellers;
	private RecyclerView grouping;
	private SliderLayout slider;
	private View waitDialog;
	/**
	 * Starts true and is never changed in the shown code, so onCreateView always takes the loading
	 * branch.
	 */
	private boolean isVisibleToUser = true;
	/**
	 * Host activity stored in onAttach and cleared in onDetach; methods that build views or
	 * navigate read it.
	 */
	private ManagerActivity mActivity;
	private TextView tab_new;
	private TextView tab_top;
	private TextView tab_popularity;
	private View rootView;
	private List<MarketingItem> slides;
	/**
	 * Static counter shared by all instances; the click handlers and onSelect reset it to 0.
	 */
	private static int retry = 0;
	private static int retryHomeDTO = 0;

	public List<MarketingItem> getSlides() {
		return slides;
	}

	public SliderLayout getSlider() {
		return slider;
	}

	/**
	 * Icon size segment inserted into the suggested-game icon URL in initViews.
	 */
	private String IMAGE_SIZE = Utility.IMAGE_SIZE;
	private ScrollView scroll_home;
	private List<App> suggestedAppList;
	private List<App> suggestedGameList;
	private RelativeLayout suggestedGameRelativeLayout;
	private List<App> bestSellersTwo;
	private MarketingItem.Image logoImage;
	private MarketingItem.Image contentImage;
	private MarketingItem.Image titleImage;
	private RelativeLayout main;
	private HorizontalScrollView horizontalScroll;
	/**
	 * Counts onConfigurationChanged calls so that only every other call does the re-layout work.
	 */
	private int onCFGChangedCalled = 0;
	private Request getHomeDataRequest;

	/**
	 * Click targets of the three ad rows, filled in initAdvertisement; a non-empty link is opened
	 * in preference to the matching app package id.
	 */
	String AD_LINK_ONE = "";
	String AD_LINK_TWO = "";
	String AD_LINK_THREE = "";
	String adsOneappUrl = "";
	String adsTwoappUrl = "";
	String adsThreeappUrl = "";
	List<App> editorChooseApps;
	private List<App> editorChooseApps2;
	private List<App> editorChooseGames2;
	private LinearLayout advertisementThree;
	private LinearLayout advertisementTwo;
	private LinearLayout waitLayout;
	/**
	 * Public pixel bound picked in onCreate from the screen type and density.
	 */
	public int BOUNDING_PX;
	/**
	 * Set when ad slot 0 gets a three-image layout; together with the next flag it keeps
	 * handleAdvertiseLandScape from replacing advertisementTwo's layout params.
	 */
	private boolean hasAdsOnethreeImage = false;
	private boolean hasAdsTwoThreeImage = false;
	/**
	 * Set when ad slot 2 gets a three-image layout, which keeps handleAdvertiseLandScape from
	 * replacing advertisementThree's layout params.
	 */
	private boolean hasAdsThreeImage = false;
	/**
	 * Marketing list of the last payload given to initAdvertisement; cleared in onDestroyView.
	 */
	private List<MarketingItem> marketing;

	/**
	 * Picks BOUNDING_PX from the string resource "screen" and density: a phone gets 100 at 120 dpi
	 * or below, 400 above 500 dpi and 350 between, so a 480 dpi phone gets 350. "seven_inch" gets
	 * 450 and any other screen type keeps 500. mActivity is already set here because onAttach runs
	 * before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int bounding = 500;
		if (mActivity.getResources().getString(R.string.screen).equalsIgnoreCase("phone")) {
			if (ManagerActivity.getDensityDpi() <= 120) {
				bounding = 100;
			} else if (ManagerActivity.getDensityDpi() > 500) {
				bounding = 400;
			} else {
				bounding = 350;
			}
		} else if (mActivity.getResources().getString(R.string.screen).equalsIgnoreCase("seven_inch")) {
			bounding = 450;
		}
		BOUNDING_PX = bounding;
		Log.d("screen type: ", "" + mActivity.getResources().getString(R.string.screen));
	}

	/**
	 * Inflates the layout and either requests the payload, showing a wait overlay, or builds
	 * everything at once from LocalCache "home". It then shows or hides the slider by orientation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("OnConfigurationChangedTest", "HomeFragment onCreateView");
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		advertisementTwo = (LinearLayout) rootView.findViewById(R.id.advertismentTwo);
		advertisementThree = (LinearLayout) rootView.findViewById(R.id.advertismentThree);
		scroll_home = (ScrollView) rootView.findViewById(R.id.scroll_home);
		main = (RelativeLayout) rootView.findViewById(R.id.main);
		horizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScroll);


		// Deferred by 100 ms so the scroll view has been laid out before it is scrolled to its
		// right edge.
		horizontalScroll.postDelayed(new Runnable() {

					@Override
					public void run() {
						horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

					}
				}, 100);


		slider = (SliderLayout) rootView.findViewById(R.id.slider);


		if ("hamrahaval".equalsIgnoreCase("default"))

		{
			advertisementTwo.setBackgroundColor(Color.parseColor("#006633"));

		}


		// When nothing is cached, the request is queued first and the overlay added after it; this
		// works because Volley delivers responses on the main thread, which is busy here until
		// onCreateView returns.
		if (isVisibleToUser) {
			if (LocalCache.get("home") == null) {
				getHomePage();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				LayoutInflater inflater2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				waitDialog = inflater2.inflate(R.layout.wait_dialog, null);
				waitDialog.setLayoutParams(params);
				// The overlay fills main and is removed in init or in the request's error
				// listener.
				main.addView(waitDialog);
				// Both sides of the first comparison are the same literal, so the ad rows are
				// always made visible in this branch.
				if ("hamrahaval".equalsIgnoreCase("hamrahaval") ||
						"hamrahaval".equalsIgnoreCase("default")) {
					advertisementTwo.setVisibility(View.VISIBLE);
					advertisementThree.setVisibility(View.VISIBLE);
				}

			} else {
				// Builds the list views from the cached payload before the ads, because
				// initAdvertisement adds child views to the ad rows that initViews has just made
				// visible.
				if (isAdded() && mActivity != null) {
					HomeDto homeDtoTemp = (HomeDto) LocalCache.get("home");
					initViews(homeDtoTemp);
				}
				if ("hamrahaval".equalsIgnoreCase("hamrahaval") ||
						"hamrahaval".equalsIgnoreCase("default"))
				{
					advertisementTwo.setVisibility(View.VISIBLE);
					advertisementThree.setVisibility(View.VISIBLE);
					initAdvertisement((HomeDto)LocalCache.get("home"));
				}
			}

			if ("hamrahaval".equalsIgnoreCase("hamrahaval") ||
					"hamrahaval".equalsIgnoreCase("default")) {
				// The returned sizes are not kept; initViews calls ScreenSize again when it sizes
				// the slider.
				ScreenSize.getInstance().getScreenWidth(mActivity);
				ScreenSize.getInstance().getScreenHeight(mActivity);
				// The slider is shown only in portrait; handleRows and initViews apply the same
				// rule after a rotation or rebuild.
				if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					slider.setVisibility(View.GONE);
				} else {
					slider.setVisibility(View.VISIBLE);
				}
			}

		}
		return rootView;
	}

	/**
	 * Portrait layout for the ad rows: both rows unconditionally get MATCH_PARENT × WRAP_CONTENT
	 * params placed below their list, advertisementTwo below showTrend and advertisementThree
	 * below showEditorChooseGames. The params built for the editor-apps list are not applied to
	 * any view.
	 */
	private void handleAdvertisePortrait() {
		RelativeLayout.LayoutParams editorChooseAppsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editorChooseAppsParams.addRule(RelativeLayout.RIGHT_OF);
		editorChooseAppsParams.addRule(RelativeLayout.BELOW, R.id.showEditorChooseApps);

		RelativeLayout.LayoutParams bestSellerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bestSellerParams.addRule(RelativeLayout.RIGHT_OF);
		bestSellerParams.addRule(RelativeLayout.BELOW, R.id.showTrend);

		RelativeLayout.LayoutParams editorChooseGamesParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editorChooseGamesParams.addRule(RelativeLayout.RIGHT_OF);
		editorChooseGamesParams.addRule(RelativeLayout.BELOW, R.id.showEditorChooseGames);


		advertisementTwo.setLayoutParams(bestSellerParams);
		advertisementThree.setLayoutParams(editorChooseGamesParams);
	}


	/**
	 * Landscape layout for the ad rows: same params as in portrait, but a row keeps its current
	 * params when initAdvertisement gave it a three-image layout. For example, if slot 1 was
	 * MULTI, hasAdsTwoThreeImage is true and advertisementTwo is not touched.
	 */
	private void handleAdvertiseLandScape() {

		RelativeLayout.LayoutParams editorChooseAppsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editorChooseAppsParams.addRule(RelativeLayout.RIGHT_OF);
		editorChooseAppsParams.addRule(RelativeLayout.BELOW, R.id.showEditorChooseApps);

		RelativeLayout.LayoutParams bestSellerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bestSellerParams.addRule(RelativeLayout.RIGHT_OF);
		bestSellerParams.addRule(RelativeLayout.BELOW, R.id.showTrend);

		RelativeLayout.LayoutParams editorChooseGamesParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editorChooseGamesParams.addRule(RelativeLayout.RIGHT_OF);
		editorChooseGamesParams.addRule(RelativeLayout.BELOW, R.id.showEditorChooseGames);

		if (!hasAdsOnethreeImage && !hasAdsTwoThreeImage)
			advertisementTwo.setLayoutParams(bestSellerParams);
		if (!hasAdsThreeImage)
			advertisementThree.setLayoutParams(editorChooseGamesParams);

	}

	/**
	 * Reads a resource of the requested kind and casts it with clazz, so the class must match the
	 * boxed type: String for STRING, Float for DIMENSION, Integer for INTEGER. It returns null
	 * when the fragment is not added; callers such as initViews dereference the result without a
	 * check.
	 */
	public <T> T getResource(int resId, types valueType, Class<T> clazz) {
		if (isAdded()) {

			switch (valueType) {

				case STRING:
					return clazz.cast(getResources().getString(resId));

				case DIMENSION:
					return clazz.cast(getResources().getDimension(resId));

				case INTEGER:
					return clazz.cast(getResources().getInteger(resId));

				default: {
					retry = 0;
					return null;
				}
			}
		}

		return null;

	}


	/**
	 * Builds up to three advertisement rows from the marketing items of type "ANDROID_ADV" that
	 * have at least one image. An item with status "MULTI" and exactly three images is shown as a
	 * logo plus two stacked images. An item with status "SINGLE" is shown as one full-width image.
	 * It then applies the orientation layout, stores the click targets and attaches click
	 * listeners to rows two and three.
	 */
	private void initAdvertisement(HomeDto homeDto) {

		if (mActivity != null && homeDto != null && homeDto.getMarketing() != null) {

			marketing = homeDto.getMarketing();
			List<MarketingItem> mMarketingItem = new ArrayList<MarketingItem>();
			if (marketing != null) {
				for (MarketingItem marketingItem : marketing) {
					if ("ANDROID_ADV".equalsIgnoreCase(marketingItem.getType())) {
						if (marketingItem.getImages() != null && marketingItem.getImages().size() > 0) {
							Log.d("HomeFragment homeDto test", "initAdvertisement > marketing: ads " + marketingItem.getImages().get(0).getFetchUrl());
							mMarketingItem.add(marketingItem);
						}

					}
				}
			}
			// Looked up again so the views come from the current rootView, which may have been
			// inflated after the fields were first set.
			advertisementTwo = (LinearLayout) rootView.findViewById(R.id.advertismentTwo);
			advertisementThree = (LinearLayout) rootView.findViewById(R.id.advertismentThree);

			// Fixed at three slots; a slot with no matching ad stays null.
			String[] ADS_LINK = new String[3];
			String[] ADS_APP_URL = new String[3];
			LinearLayout.LayoutParams linearLayoutParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayoutParameters.gravity = Gravity.CENTER;
			// Width 0 with weight 1: inside a row whose weightSum is 2, each of the two children
			// takes half the width.
			LinearLayout.LayoutParams linearLayoutParametersH = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayoutParametersH.gravity = Gravity.CENTER;
			linearLayoutParametersH.weight = 1;
			LinearLayout.LayoutParams linearLayoutParametersV = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayoutParametersV.gravity = Gravity.CENTER;
			linearLayoutParametersV.weight = 1;


			LinearLayout.LayoutParams imageParamsTwo = new LinearLayout.LayoutParams(mActivity.getResources()
					.getDimensionPixelSize(R.dimen.adstitlewidth), mActivity.getResources().getDimensionPixelSize(R.dimen.adstitleheight));
			imageParamsTwo.gravity = Gravity.CENTER;
			LinearLayout.LayoutParams imageParamsOne = new LinearLayout.LayoutParams(mActivity.getResources()
					.getDimensionPixelSize(R.dimen.adscontentwidth), mActivity.getResources().getDimensionPixelSize(R.dimen.adscontentheight));
			imageParamsOne.gravity = Gravity.CENTER;
			// A single params object shared by all three logo views, so changing it affects each
			// of them.
			LinearLayout.LayoutParams imageParamsSLogo = new LinearLayout.LayoutParams(mActivity.getResources()
					.getDimensionPixelSize(R.dimen.adslogo), mActivity.getResources().getDimensionPixelSize(R.dimen.adslogo));
			imageParamsSLogo.gravity = Gravity.CENTER;
			imageParamsSLogo.weight = 1;
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					mActivity.getResources().getDimensionPixelSize(R.dimen.adslogo));
			imageLayoutParams.gravity = Gravity.CENTER;

			CustomNetworkImageView logoImage01 = new CustomNetworkImageView(mActivity);
			logoImage01.setLayoutParams(imageParamsSLogo);
			CustomNetworkImageView logoImage02 = new CustomNetworkImageView(mActivity);
			logoImage02.setLayoutParams(imageParamsSLogo);
			CustomNetworkImageView logoImage03 = new CustomNetworkImageView(mActivity);
			logoImage03.setLayoutParams(imageParamsSLogo);

			CustomNetworkImageView contentImage01 = new CustomNetworkImageView(mActivity);
			contentImage01.setLayoutParams(imageParamsTwo);
			CustomNetworkImageView contentImage02 = new CustomNetworkImageView(mActivity);
			contentImage02.setLayoutParams(imageParamsOne);

			CustomNetworkImageView titleImage01 = new CustomNetworkImageView(mActivity);
			titleImage01.setLayoutParams(imageParamsTwo);
			CustomNetworkImageView titleImage02 = new CustomNetworkImageView(mActivity);
			titleImage02.setLayoutParams(imageParamsOne);

			CustomNetworkImageView contentImage03 = new CustomNetworkImageView(mActivity);
			contentImage03.setLayoutParams(imageParamsTwo);
			CustomNetworkImageView contentImage04 = new CustomNetworkImageView(mActivity);
			contentImage04.setLayoutParams(imageParamsOne);

			CustomNetworkImageView contentImageSingle01 = new CustomNetworkImageView(mActivity);
			contentImageSingle01.setLayoutParams(imageLayoutParams);
			CustomNetworkImageView contentImageSingle02 = new CustomNetworkImageView(mActivity);
			contentImageSingle02.setLayoutParams(imageLayoutParams);
			CustomNetworkImageView contentImageSingle03 = new CustomNetworkImageView(mActivity);
			contentImageSingle03.setLayoutParams(imageLayoutParams);

			LinearLayout vertical01 = new LinearLayout(mActivity);
			vertical01.setLayoutParams(linearLayoutParametersH);
			vertical01.setOrientation(LinearLayout.VERTICAL);
			vertical01.addView(contentImage01);
			vertical01.addView(contentImage02);

			LinearLayout horizontal01 = new LinearLayout(mActivity);
			horizontal01.setOrientation(LinearLayout.HORIZONTAL);
			horizontal01.setLayoutParams(linearLayoutParametersV);
			horizontal01.addView(logoImage01);

			LinearLayout vertical02 = new LinearLayout(mActivity);
			vertical02.setLayoutParams(linearLayoutParametersH);
			vertical02.setOrientation(LinearLayout.VERTICAL);
			vertical02.addView(titleImage01);
			vertical02.addView(titleImage02);


			LinearLayout horizontal02 = new LinearLayout(mActivity);
			horizontal02.setOrientation(LinearLayout.HORIZONTAL);
			horizontal02.setLayoutParams(linearLayoutParametersV);
			horizontal02.addView(logoImage02);

			LinearLayout vertical03 = new LinearLayout(mActivity);
			vertical03.setLayoutParams(linearLayoutParametersH);
			vertical03.setOrientation(LinearLayout.VERTICAL);
			vertical03.addView(contentImage03);
			vertical03.addView(contentImage04);

			LinearLayout horizontal03 = new LinearLayout(mActivity);
			horizontal03.setOrientation(LinearLayout.HORIZONTAL);
			horizontal03.setLayoutParams(linearLayoutParametersV);
			horizontal03.addView(logoImage03);


			// Only the first three matching ads are used. With five ANDROID_ADV items, indices 0–2
			// are handled; with one item, slots 1 and 2 stay null and rows two and three have
			// nothing to open on click.
			for (int i = 0; i < Math.min(mMarketingItem.size(), ADS_LINK.length); i++) {

				if (mMarketingItem.get(i).getLink() != null)
					ADS_LINK[i] = mMarketingItem.get(i).getLink();

				if (mMarketingItem.get(i).getApp() != null && mMarketingItem.get(i).getApp().getPackageId() != null)
					ADS_APP_URL[i] = mMarketingItem.get(i).getApp().getPackageId();

				// The status must be present before its string is compared; a MULTI item whose
				// image count is not exactly three falls to the SINGLE test and is skipped, since
				// its status is not "SINGLE".
				if (mMarketingItem.get(i).getImages() != null && mMarketingItem.get(i).getStatus() != null) {
					if (mMarketingItem.get(i).getImages().size() == 3 && mMarketingItem.get(i).getStatus().equalsIgnoreCase("MULTI")) {
						// The index picks the slot: 0 only loads images into the first set of
						// views, while 1 and 2 also add their views to advertisementTwo or
						// advertisementThree.
						switch (i) {

							case 0: {

								hasAdsOnethreeImage = true;
								// Each fetch URL is relative and is prefixed with Config.HOST; the
								// images are loaded through the shared Volley ImageLoader. Image 0
								// is the logo and images 1 and 2 fill the stacked column.
								logoImage01.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(0).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
								contentImage01.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(1).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
								contentImage02.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(2).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());

							}
							break;

							case 1: {
								// A weightSum of 2 matches the two weight-1 children added next,
								// so the text column and the logo split the row evenly.
								advertisementTwo.setWeightSum(2);
								advertisementTwo.addView(vertical02);
								advertisementTwo.addView(horizontal02);
								hasAdsTwoThreeImage = true;
								logoImage02.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(0).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
								titleImage01.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(1).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
								titleImage02.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(2).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
							}
							break;

							case 2: {
								advertisementThree.setWeightSum(2);
								advertisementThree.addView(vertical03);
								advertisementThree.addView(horizontal03);
								hasAdsThreeImage = true;
								logoImage03.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(0).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
								contentImage03.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(1).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
								contentImage04.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(2).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());
							}
							break;


						}
					}

					else if (mMarketingItem.get(i).getStatus().equalsIgnoreCase("SINGLE")) {

						switch (i) {

							case 0: {

								contentImageSingle01.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(0).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());


							}
							break;

							case 1: {

								advertisementTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.play));
								advertisementTwo.addView(contentImageSingle02);
								contentImageSingle02.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(0).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());


							}
							break;

							case 2: {
								advertisementThree.setBackgroundColor(mActivity.getResources().getColor(R.color.play));
								advertisementThree.addView(contentImageSingle03);
								contentImageSingle03.setImageUrl(Config.HOST + mMarketingItem.get(i).getImages().get(0).getFetchUrl(), ImageCacheManager.getInstance().getImageLoader());


							}
							break;

						}

					}
				}
			}

			// The layout params are applied after the has…Image flags are set, because the
			// landscape variant reads those flags.
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				handleAdvertiseLandScape();

			} else {

				handleAdvertisePortrait();

			}

			// The first slot's link and package id are stored, but only rows two and three get
			// click listeners here.
			AD_LINK_ONE = ADS_LINK[0];
			AD_LINK_TWO = ADS_LINK[1];
			AD_LINK_THREE = ADS_LINK[2];

			adsOneappUrl = ADS_APP_URL[0];
			adsTwoappUrl = ADS_APP_URL[1];
			adsThreeappUrl = ADS_APP_URL[2];

			// The link wins over the package id; if both are null or empty the click does nothing.
			advertisementTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (AD_LINK_TWO != null && !TextUtils.isEmpty(AD_LINK_TWO)) {
						openLink(AD_LINK_TWO);
					} else if (adsTwoappUrl != null && !TextUtils.isEmpty(adsTwoappUrl)) {
						navigateToDetail(adsTwoappUrl);
					}
				}

			});



			advertisementThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (AD_LINK_THREE != null && !TextUtils.isEmpty(AD_LINK_THREE)) {
						openLink(AD_LINK_THREE);
					} else if (adsThreeappUrl != null && !TextUtils.isEmpty(adsThreeappUrl)) {
						navigateToDetail(adsThreeappUrl);
					}

				}
			});

		}

	}

	/**
	 * Opens the app detail page for packageId when the network is available and the
	 * connection-error page otherwise. It assumes the host activity is a MainActivity.
	 */
	private void navigateToDetail(String packageId){

		if (NetworkUtil.isNetworkAvailable(mActivity)) {
			Bundle bundle = new Bundle();
			bundle.putString("packageId", packageId);
			((MainActivity)mActivity).navigate(R.layout.fragment_app_detail, bundle, packageId);
		} else {
			((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, null, "");
		}



	}

	/**
	 * Lets the system pick a handler for the URI. Any exception, such as no activity able to view
	 * the link, is caught and only printed.
	 */
	public void openLink(String link) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}


	/**
	 * GET request for the home data. The parsed result is passed to init(). On an error the
	 * wait overlay is removed.
	 */
	public void getHomePage() {
		RequestQueue queue = RequestManager.getRequestQueue();
		String url = Config.REST_BASE_URL + "/common/home";
		Log.d("ResponseHome", " url=" + url);
		// JSON GET with no request body; success and error callbacks run on the main thread.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response_) {
				// Skips the work when the fragment is no longer attached, since init and the view
				// code need resources and the activity.
				if(isAdded()) {
					Log.d("ResponseHome", " response=" + response_.toString());
					try {
						Gson mGson = new Gson();
						// Gson fills the common fields; the thumbs are then parsed again one by
						// one, because each element's concrete class depends on its "type" value.
						HomeDto homeDto = mGson.fromJson(response_.toString(), HomeDto.class);
						JSONArray thumbsJSON = response_.getJSONArray("thumbs");
						List<ThumbsItem> thumbs = new ArrayList<ThumbsItem>();
						for (int j = 0; j < thumbsJSON.length(); j++) {
							JSONObject jsonObj = thumbsJSON.getJSONObject(j);
							// A type of "app" in any case becomes ThumbItemTypeApp, and every
							// other value becomes ThumbItemTypeAduio. reRender relies on this when
							// it casts the thumbs.
							if ("app".equalsIgnoreCase(jsonObj.getString("type"))) {
								thumbs.add(mGson.fromJson(jsonObj.toString(), ThumbItemTypeApp.class));
							} else {
								thumbs.add(mGson.fromJson(jsonObj.toString(), ThumbItemTypeAduio.class));
							}
						}
						// Replaces whatever list Gson produced for thumbs with the typed list.
						homeDto.setThumbs(thumbs);
						init(homeDto);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ResponseHome", " error" + error);
				// The overlay is removed only if it is still attached to a parent, so a second
				// error or an earlier dismissal does nothing.
				if (isAdded() && waitDialog != null && waitDialog.getParent() != null) {
					((ViewGroup) waitDialog.getParent()).removeView(waitDialog);
				}
			}
		}) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				Log.i("Volley-> key-CALL_TYPE:", "call-type");
				Log.i("Volley->value-CALL_TYPE", "rest");
				// When a token exists it is sent in two headers, raw and as a Bearer value;
				// without a token neither header is added.
				if (AccountManagement.getInstance().getToken() != null) {
					headers.put("X-AUTH-TOKEN", AccountManagement.getInstance().getToken());
					headers.put("Authorization", "Bearer " + AccountManagement.getInstance().getToken());
				}
				headers.put("call-type", "rest");
				String mobileAgentHeader = DeviceManager.getInstance().getMobileAgentHeaderValue();
				Log.d("mobileAgentHeader", mobileAgentHeader + "");
				headers.put("mobile-agent", mobileAgentHeader);
				return headers;
			}

		};
		queue.add(jsonObjReq);
	}

	/**
	 * Takes a parsed payload: it removes the wait overlay, caches the payload under "home", keeps
	 * it in homeDto and builds the views. Afterwards it schedules a scroll to the top after 1500
	 * ms and a horizontal scroll to the right after 100 ms.
	 */
	private void init(HomeDto homeDto) {

		if (isAdded() && mActivity != null) {

			if (homeDto != null) {

				// dismiss wait dialog
				if (waitDialog != null && waitDialog.getParent() != null) {
					ViewGroup vg = (ViewGroup) waitDialog.getParent();
					vg.removeView(waitDialog);
				}


				Log.d("HomeFragment homeDto test: onCallSuccess", "homeDto: " + new Gson().toJson(homeDto.getMarketing(), new TypeToken<List<MarketingItem>>(){}.getType()));
				// Caching here lets onCreateView and onConfigurationChanged rebuild without a new
				// request.
				LocalCache.put("home", homeDto);
				this.homeDto = homeDto;

				// slider is set to null in onDestroyView, so a response that arrives after the
				// view is gone skips view building but still caches the payload.
				if (slider != null) {
					initViews(homeDto);
					initAdvertisement(homeDto);
				}

				scroll_home.postDelayed(new Runnable() {
					@Override
					public void run() {
						scroll_home.fullScroll(scroll_home.FOCUS_UP);
						scroll_home.smoothScrollTo(0, 0);
					}
				}, 1500);


				horizontalScroll.postDelayed(new Runnable() {

					@Override
					public void run() {
						horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

					}
				}, 100);


			} else {
				// dismiss wait dialog
				ViewGroup vg = (ViewGroup) waitDialog.getParent();
				vg.removeView(waitDialog);

			}

		}

	}

	/**
	 * When this fragment has no parent fragment, it resets retry and restarts MainActivity.
	 */
	@Override
	public void onSelect(Bundle savedState) {
		ParentFragment parent =

				(ParentFragment) getParentFragment();

		if (parent == null) {
			retry = 0;
			reLaunchActivity();
		}

	}

	private void dismissWaitDialog() {

	}




	/**
	 * Keeps the host as ManagerActivity; attaching to any other activity type throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity_) {
		super.onAttach(activity_);
		mActivity = (ManagerActivity) activity_;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("OnConfigurationChangedTest", "HomeFragment onSaveInstanceState");
	}

	/**
	 * Handles rotation without recreating the view: it reapplies the ad and slider layout,
	 * rebuilds from homeDto or the cached payload, or requests the page if neither exists. The
	 * counter lets only every other call through. Call one sets it to 1 and does the work, call
	 * two sees 2 and resets to 0 without work, and call three does the work again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app locale, which a configuration change can reset.
		Utility.setLocale(mActivity);
		onCFGChangedCalled++;
		if (onCFGChangedCalled > 1) {
			onCFGChangedCalled = 0;
			return;
		} else {
			// Only a visible fragment re-renders; the counter was still incremented, so a hidden
			// fragment uses up the call.
			if (isVisible()) {
				if (onCFGChangedCalled == 1) {

					if ("hamrahaval".equalsIgnoreCase("hamrahaval") ||
							"hamrahaval".equalsIgnoreCase("default")) {
						handleRows(newConfig);
					}
					if (homeDto == null) {
						homeDto = (HomeDto) LocalCache.get("home");
						if (homeDto != null) {
							reRender(homeDto);
						} else {
							getHomePage();
						}
					} else {
						reRender(homeDto);
						// Waits one second so the rebuilt lists are laid out before the scroll
						// runs.
						horizontalScroll.postDelayed(new Runnable() {
							@Override
							public void run() {
								horizontalScroll.fullScroll(horizontalScroll.FOCUS_RIGHT);
							}
						}, 1000);
					}

					// Reloads the grouping adapter with the thumbs after reRender has built it.
					if (homeDto != null && homeDto.getThumbs() != null) {
						final List<ThumbsItem> mThumbs = homeDto.getThumbs();

						if (mAdapterGrouping != null) {
							mAdapterGrouping.removeAll();
							mAdapterGrouping.addNewThumb(mThumbs);
							mAdapterGrouping.notifyDataSetChanged();
						}


					}


				}


			}

		}

	}

	/**
	 * Applies the orientation rule: the slider is hidden and the landscape ad layout is used in
	 * landscape, and the slider is shown with the portrait layout otherwise.
	 */
	private void handleRows(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			slider.setVisibility(View.GONE);

			handleAdvertiseLandScape();


		} else {
			handleAdvertisePortrait();
			slider.setVisibility(View.VISIBLE);


		}

	}

	/**
	 * Binds the home payload to the static parts of the screen. It collects and caches the slides,
	 * wires the category, tab and "more" buttons to navigation, sizes and fills the slider, and
	 * fills the suggested-game card. It marks the install status of the three app lists, then
	 * calls reRender to bind them.
	 */
	private void initViews(HomeDto homeDto) {
		Log.d("OnConfigurationChangedTest", "HomeFragment initView");

		if (isAdded() && mActivity != null) {
			List<MarketingItem> marketing = homeDto.getMarketing();

			slides = new ArrayList<MarketingItem>();

			if (marketing != null) {
				for (MarketingItem marketingItem : marketing) {

					// Only items of type "SLIDE" with at least one image become slides; the list
					// is cached so reRender can rebuild the slider later.
					if ("SLIDE".equalsIgnoreCase(marketingItem.getType())) {
						if (marketingItem.getImages() != null && marketingItem.getImages().size() > 0) {
							Log.d("HomeFragment homeDto test", "initViews > marketing: slide " + marketingItem.getText());
							slides.add(marketingItem);
						}
					}
				}
				LocalCache.put("home-slides", slides);
			}



			sounds = (TextView) rootView.findViewById(R.id.sounds);
			// Category buttons pass "key-list-type" to the category list page; they only navigate
			// when there is a parent fragment, and they go to the error page when offline.
			sounds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ParentFragment parentFragment = (ParentFragment) getParentFragment();
					if (parentFragment != null) {
						retry = 0;
						Bundle bundle = new Bundle();
						bundle.putString("key-list-type", "audio-list-type");
						if (NetworkUtil.isNetworkAvailable(mActivity)) {
							((MainActivity)mActivity).navigate(R.layout.fragment_category_list, bundle, "audio-list-type");
						} else {
							((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, bundle, "");
						}
					}
				}
			});
			games = (TextView) rootView.findViewById(R.id.games);
			games.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ParentFragment parentFragment = (ParentFragment) getParentFragment();
					if (parentFragment != null) {
						retry = 0;
						Bundle bundle = new Bundle();
						bundle.putString("key-list-type", "game-list-type");
						if (NetworkUtil.isNetworkAvailable(mActivity)) {
							((MainActivity)mActivity).navigate(R.layout.fragment_category_list, bundle, "game-list-type");
						} else {
							((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, bundle, "");
						}
					}
				}
			});
			apps = (TextView) rootView.findViewById(R.id.apps);
			apps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ParentFragment parentFragment = (ParentFragment) getParentFragment();
					if (parentFragment != null) {
						retry = 0;
						Bundle bundle = new Bundle();
						bundle.putString("key-list-type", "app-list-type");
						if (NetworkUtil.isNetworkAvailable(mActivity)) {
							((MainActivity)mActivity).navigate(R.layout.fragment_category_list, bundle, "app-list-type");
						} else {
							((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, bundle, "");
						}

					}
				}
			});
			iranianApps = (TextView) rootView.findViewById(R.id.iranianApps);
			iranianApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)mActivity).navigate(R.layout.fragment_iranian, null, "");
				}
			});

			bestSellers = (TextView) rootView.findViewById(R.id.bestSellers);
			bestSellers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)mActivity).navigate(R.layout.fragment_best_seller_apps, null, "");
				}
			});

			tab_new = (TextView) rootView.findViewById(R.id.tab_new);

			tab_new.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((MainActivity)mActivity).navigate(R.layout.fragment_new_apps, null, "");
				}
			});

			tab_top = (TextView) rootView.findViewById(R.id.tab_top);
			tab_top.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((MainActivity)mActivity).navigate(R.layout.fragment_top, null, "");
				}
			});

			tab_popularity = (TextView) rootView.findViewById(R.id.tab_popularity);
			tab_popularity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					((MainActivity)mActivity).navigate(R.layout.fragment_popularity, null, "");
				}
			});


			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				slider.setVisibility(View.GONE);
			} else {
				slider.setVisibility(View.VISIBLE);
			}

			// The slider height is a share of the long side of the current orientation: the width
			// in landscape and the height in portrait.
			ViewGroup.LayoutParams lp = slider.getLayoutParams();

			float screenDimens;

			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenDimens = ScreenSize.getInstance().getScreenWidth(mActivity);
			} else {
				screenDimens = ScreenSize.getInstance().getScreenHeight(mActivity);
			}

	int height = 0;

	String screenType = getResource(R.string.screen, types.STRING, String.class);

	// A phone gets one third and every other screen type gets 0.4. A 1920 px portrait phone gives
	// 640, and a 1280 px portrait tablet gives 512. The float is cast to int before the division
	// on phones, so the result is truncated.
	if (screenType.equalsIgnoreCase("phone"))
	{

		height = (int) screenDimens / 3;


	} else {

		if (screenType.equalsIgnoreCase("seven_inch"))
		{


			height = (int) (screenDimens * 0.4);


		}

		else
		{

			height = (int) (screenDimens * 0.4);


		}
	}

			lp.height = height;
			slider.setLayoutParams(lp);

			// Without slides the second ad row is hidden here, but the block that follows sets it
			// visible again because its literal comparison holds.
			if (slides != null && slides.size() > 0) {
				initSlider(slides);

			} else {

				advertisementTwo.setVisibility(View.GONE);
			}

			if ("hamrahaval".equalsIgnoreCase("hamrahaval") ||
					"hamrahaval".equalsIgnoreCase("default")) {
				advertisementTwo.setVisibility(View.VISIBLE);
				advertisementThree.setVisibility(View.VISIBLE);

			} else {
				advertisementTwo.setVisibility(View.GONE);
			}
			Button btnEditor = (Button) rootView.findViewById(R.id.buttonEditorChooseApps);

			if ("hamrahaval".equalsIgnoreCase("hamrahaval")) {
			}

			btnEditor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ParentFragment parentFragment = (ParentFragment) getParentFragment();

					if (parentFragment != null) {
						retry = 0;
						Bundle bundle = new Bundle();
						if (NetworkUtil.isNetworkAvailable(mActivity)) {
							((MainActivity)mActivity).navigate(R.layout.fragment_editor_choice_apps, bundle, "");
						} else {
							((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, bundle, "");
						}

					}

				}
			});

			Button btnEditorGames = (Button) rootView.findViewById(R.id.buttonEditorChooseGames);

			if ("hamrahaval".equalsIgnoreCase("hamrahaval")) {
			}

			btnEditorGames.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ParentFragment parentFragment = (ParentFragment) getParentFragment();
					if (parentFragment != null) {
						retry = 0;
						Bundle bundle = new Bundle();
						if (NetworkUtil.isNetworkAvailable(mActivity)) {
							((MainActivity)mActivity).navigate(R.layout.fragment_editor_choice_games, bundle, "");
						} else {
							((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, bundle, "");
						}

					}

				}
			});

			Button btnTrend = (Button) rootView.findViewById(R.id.buttonTrend);

			if ("hamrahaval".equalsIgnoreCase("hamrahaval")) {
			}

			btnTrend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ParentFragment parentFragment = (ParentFragment) getParentFragment();

					if (parentFragment != null) {
						retry = 0;
						if (NetworkUtil.isNetworkAvailable(mActivity)) {
							((MainActivity)mActivity).navigate(R.layout.fragment_best_seller_apps, null, "");
						} else {
							((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, null, "");
						}
					}

				}
			});

			// first app of the suggested games
			if (homeDto != null) {
				suggestedGameList = homeDto.getSuggestedGame();

			}

			TextView suggestedGameTitle = (TextView) rootView.findViewById(R.id.suggestedGameTitle);

			NetworkImageView suggestedGameIcon = (NetworkImageView) rootView.findViewById(R.id.suggestedGameIcon);
			TextView suggestedGameDescription = (TextView) rootView.findViewById(R.id.suggestedGameDescription);
			RatingBar suggestedGameRate = (RatingBar) rootView.findViewById(R.id.suggestedGameRate);

			// The card is filled only when the payload has at least one suggested game, and only
			// the first one is used.
			if (suggestedGameList != null && suggestedGameList.size() > 0) {
				suggestedGameTitle.setText(suggestedGameList.get(0).titleTranslate());

				String imagePath = Config.HOST + "/apps/" + suggestedGameList.get(0).getPackageId() + "/icon/" + IMAGE_SIZE + ".png";

				// suggestedGameIcon is declared as NetworkImageView, so the more specific overload
				// is chosen and the icon loads through the Volley ImageLoader.
				loadImageHandler(suggestedGameIcon, imagePath);
				suggestedGameDescription.setText(suggestedGameList.get(0).descriptionTranslate());
				suggestedGameRate.setRating(suggestedGameList.get(0).getRate());
				// On a RatingBar's progress drawable, layer 0 is the background and layers 1 and 2
				// are the secondary and main progress, so filled stars are yellow and empty ones
				// gray.
				LayerDrawable stars = (LayerDrawable) suggestedGameRate.getProgressDrawable();
				stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
				suggestedGameRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.suggestedGameRelativeLayout);
				suggestedGameRelativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						if (homeDto != null) {
							// Reads the package id from the current homeDto field at click time,
							// while the navigation tag comes from suggestedGameList.
							bundle.putString("packageId", (homeDto.getSuggestedGame().get(0)).getPackageId());
							ParentFragment parentFragment = (ParentFragment) getParentFragment();
							if (parentFragment != null) {
								retry = 0;
								if (NetworkUtil.isNetworkAvailable(mActivity)) {
									((MainActivity)mActivity).navigate(R.layout.fragment_app_detail, bundle, suggestedGameList.get(0).getPackageId());
								} else {
									((MainActivity)mActivity).navigate(R.layout.fragment_connection_error, null, "");
								}

							}
						}
					}
				});
			}

			// Marks each app's install status before reRender creates the adapters that display
			// these lists.
			List<App> editorChooseApps = homeDto.getEditorChooseApps();
			if (editorChooseApps != null) {
				Utility.setAppsInstallStatus(mActivity, editorChooseApps);
			}

			List<App> editorChooseGames = homeDto.getEditorChooseGames();
			if (editorChooseGames != null) {
				Utility.setAppsInstallStatus(mActivity, editorChooseGames);
			}

			List<App> bestSellers = homeDto.getBestSellers();
			if (bestSellers != null) {
				Utility.setAppsInstallStatus(mActivity, bestSellers);
			}


			reRender(homeDto);

		}
	}

	/**
	 * Turns each slide with a non-empty first image URL into a TextSliderView and adds it to the
	 * slider. Slides are keyed by id in a HashMap, so two slides with the same id collapse into
	 * the later one, and the display order follows HashMap iteration rather than the list order.
	 */
	private void initSlider(List<MarketingItem> slides) {
		HashMap<String, sliderData> url_maps = new HashMap<String, sliderData>();

		for (int i = 0; i < slides.size(); ++i) {
			if (slides.get(i) != null) {

				MarketingItem marketingItem = (MarketingItem) slides.get(i);
				if (marketingItem != null) {
					List<MarketingItem.Image> images = marketingItem.getImages();
					if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0).getFetchUrl()))
						url_maps.put(marketingItem.get_id(), new sliderData(Config.HOST + images.get(0).getFetchUrl(), marketingItem.getLink(), marketingItem.getApp()));
				}

			}
		}

		for (String name : url_maps.keySet()) {

			TextSliderView textSliderView = new TextSliderView(mActivity.getApplicationContext());

			// Landscape keeps the whole image inside the view, and portrait stretches it to fit.
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				textSliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);

			} else {
				textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
			}

			final String link = url_maps.get(name).getLink();
			final App app = url_maps.get(name).getApp();

			textSliderView.image(url_maps.get(name).getUrl()).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
				@Override
				public void onSliderClick(BaseSliderView slider) {
					// The link wins over the app; a slide with neither does nothing when tapped.
					if (!TextUtils.isEmpty(link)) {
						openLink(link);
					} else if (app != null && app.getPackageId() != null) {
						navigateToDetail(app.getPackageId());
					}
				}
			});

			textSliderView.setOnImageLoadListener(new BaseSliderView.ImageLoadListener() {
				@Override
				public void onStart(BaseSliderView target) {
					Log.d("OnImageLoad > ", "onStart");
				}

				@Override
				public void onEnd(boolean check, BaseSliderView target) {

				}
			});

			slider.addSlider(textSliderView);

		}
		slider.setPresetTransformer(SliderLayout.Transformer.RotateDown);
		slider.setCustomAnimation(new CustomeAnimation());
		// Each slide stays for 6000 ms before auto-cycling to the next.
		slider.setDuration(6000);
	}

	/**
	 * Loads an image into a plain ImageView with Glide on the UI thread; the isAdded check runs
	 * when the posted task executes, not when it is posted.
	 */
	private void loadImageHandler(final ImageView suggestedAppIcon, final String imageUrl) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					Glide.with(HomeFragment.this).load(imageUrl).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).into(suggestedAppIcon);
				}
			}
		});

	}

	/**
	 * Loads a NetworkImageView through the Volley ImageLoader on the UI thread; the task is kept
	 * in the static runnable field until onDestroyView clears it.
	 */
	private void loadImageHandler(final NetworkImageView suggestedAppIcon, final String imageUrl) {
		this.runnable = new Runnable() {
			@Override
			public void run() {
				suggestedAppIcon.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader());
			}
		};
		if (mActivity != null && this.runnable != null)
			mActivity.runOnUiThread(this.runnable);

	}

	/**
	 * Rebuilds the parts that depend on list data: the slider from the cached slides, the
	 * editor-choice apps and games, the best sellers and the grouped thumb rows. Each RecyclerView
	 * gets a fresh layout manager and adapter, so calling this again replaces the previous
	 * bindings. A scroll to the top is scheduled after one second.
	 */
	private void reRender(HomeDto homeDto) {
		Log.d("OnConfigurationChangedTest", "HomeFragment Rerender() ");

		slides = (List<MarketingItem>) LocalCache.get("home-slides");

		// Existing slides are removed first so that repeated calls do not stack duplicates in the
		// slider.
		if (slides != null && slides.size() > 0) {
			slider.removeAllSliders();
			initSlider(slides);
		}

		scroll_home.postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll_home.fullScroll(scroll_home.FOCUS_UP);
				scroll_home.smoothScrollTo(0, 0);
			}
		}, 1000);

		if (homeDto != null) {
			suggestedAppList = homeDto.getSuggestedApp();
		}

		if (suggestedAppList != null && suggestedAppList.size() > 0) {

			String imagePath = Config.HOST + "/apps/" + suggestedAppList.get(0).getPackageId() + "/icon/" + Utility.IMAGE_SIZE + ".png";

		}

		if (homeDto != null && homeDto.getEditorChooseApps() != null) {
			// The third argument turns on reverse layout, so the first item appears at the right
			// end of the horizontal list.
			LinearLayoutManager editorChooseLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true);
			editorChooseApps = homeDto.getEditorChooseApps();
			RecyclerView editorChooseAppskList = (RecyclerView) rootView.findViewById(R.id.showEditorChooseApps);
			editorChooseAppskList.setLayoutManager(editorChooseLayoutManager);
			editorChooseAppskList.setItemAnimator(new DefaultItemAnimator());
			// Each app's image is replaced by the small-icon path from DownloadUtils before the
			// adapter reads it.
			for (App app : editorChooseApps) {
				String path = DownloadUtils.getDownloadSmallIconPath(app.getPackageId());
				app.setImage(path);
			}
			editorChooseAppskList.setAdapter(new ListAdapterHolder(editorChooseApps, mActivity));
		}

		if (homeDto != null && homeDto.getThumbs() != null) {

			// Each thumb's items are cached under its title, so two thumbs with the same title
			// leave only the later list. A type other than "APP" is cast to the audio class; this
			// matches how getHomePage creates the thumbs.
			for (int i = 0; i < homeDto.getThumbs().size(); i++) {
				if (homeDto.getThumbs().get(i).getType() != null && homeDto.getThumbs().get(i).getType().equalsIgnoreCase("APP")) {
					ThumbItemTypeApp typeApp = (ThumbItemTypeApp) homeDto.getThumbs().get(i);
					List<App> appList = typeApp.getItems();
					LocalCache.put(homeDto.getThumbs().get(i).getTitle(), appList);


				} else {

					ThumbItemTypeAduio typeAudio = (ThumbItemTypeAduio) homeDto.getThumbs().get(i);
					List<Audio> appList = typeAudio.getItems();
					LocalCache.put(homeDto.getThumbs().get(i).getTitle(), appList);

				}
			}


			LinearLayoutManager groupingLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true);
			grouping = (RecyclerView) rootView.findViewById(R.id.grouping);
			grouping.setLayoutManager(groupingLayoutManager);
			grouping.setItemAnimator(new DefaultItemAnimator());
			// The adapter is kept in a field so onConfigurationChanged can swap in new thumbs.
			mAdapterGrouping = new GroupingAdapter(mActivity, homeDto.getThumbs());
			grouping.setAdapter(mAdapterGrouping);

		}
		// homeDto is dereferenced here before the null test on the next line.
		List<App> editorChooseGames = homeDto.getEditorChooseGames();
		if (homeDto != null && editorChooseGames != null) {
			LinearLayoutManager editorChooseGamesLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true);
			RecyclerView editorChooseGamesList = (RecyclerView) rootView.findViewById(R.id.showEditorChooseGames);
			editorChooseGamesList.setLayoutManager(editorChooseGamesLayoutManager);
			editorChooseGamesList.setItemAnimator(new DefaultItemAnimator());
			for (App app : editorChooseGames) {
				String path = DownloadUtils.getDownloadSmallIconPath(app.getPackageId());
				app.setImage(path);
			}
			editorChooseGamesList.setAdapter(new ListAdapterHolder(editorChooseGames, mActivity));
		}

		List<App> bestSellers = homeDto.getBestSellers();
		if (homeDto != null && bestSellers != null) {
			RecyclerView showBestsLis = (RecyclerView) rootView.findViewById(R.id.showTrend);
			showBestsLis.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true));

			showBestsLis.setItemAnimator(new DefaultItemAnimator());
			for (App app : bestSellers) {
				String path = DownloadUtils.getDownloadSmallIconPath(app.getPackageId());
				app.setImage(path);
			}
			showBestsLis.setAdapter(new ListAdapterHolder(bestSellers, mActivity));
		}
	}

	public HomeDto getHomeDto() {
		return homeDto;
	}

	/**
	 * Stops the slider's auto-cycling while the fragment is not visible.
	 */
	@Override
	public void onStop() {



		if (slider != null) {
			slider.stopAutoCycle();
		}
		super.onStop();
	}


	/**
	 * Drops the activity reference; methods that still run afterwards see null, which the isAdded
	 * and mActivity checks guard.
	 */
	@Override
		public void onDetach() {
			super.onDetach();
			this.mActivity = null;
		}

		/**
		 * Tears down the slider: it clears the image-load and click listeners on every slide,
		 * empties both adapters and removes the slider's parent from the scroll view. It then sets
		 * slider to null, so a late init skips view building, and clears the list fields and the
		 * static runnable.
		 */
		@Override
		public void onDestroyView() {

			Log.d("onDestroyView HomeFragment: ", "called");

			if (slider != null) {
				slider.stopAutoCycle();
				PagerAdapter pagerAdapter = ((ViewPagerEx) slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager)).getAdapter();
				if (pagerAdapter != null) {
					// The slider library wraps the real adapter in an InfinitePagerAdapter, so the
					// cast is needed to reach the actual slides.
					SliderAdapter adapter = ((InfinitePagerAdapter) pagerAdapter).getRealAdapter();

					for(int index = 0; index < adapter.getCount(); index++){
						Log.d("MML > HomeFragment", "slider " + index);
						BaseSliderView baseSliderView = adapter.getSliderView(index);
						baseSliderView.setOnImageLoadListener(null);
						baseSliderView.setOnSliderClickListener(null);
					}

					adapter.removeAllSliders();
				}
				slider.removeAllSliders();
				ViewGroup vg = (ViewGroup) slider.getParent();

				if (vg != null) {
					ViewGroup scrollHome = (ViewGroup) rootView.findViewById(R.id.scroll_home);
					scrollHome.removeView(vg);

				}

				slider = null;

			}

			if (rootView != null){


				ViewUtils.releaseResourse(rootView);
			}

			runnable = null;
			suggestedAppList = null;
			suggestedGameList = null;
			editorChooseApps = null;
			editorChooseApps2 = null;
			editorChooseGames2 = null;
			bestSellersTwo = null;
			marketing = null;

			// Cancels an outstanding request so its callbacks do not run after the view is gone.
			if (getHomeDataRequest != null) {
			getHomeDataRequest.cancel();
			getHomeDataRequest = null;
		}


			super.onDestroyView();


		}


	public void setHomeDto(HomeDto homeDto) {
		this.homeDto = homeDto;
	}



	/**
	 * Restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an
	 * existing MainActivity, then finishes the host. Failures are only printed.
	 */
	public void reLaunchActivity() {
		try {
			Intent intent = new Intent(mActivity, MainActivity.class);
			// Clear the activities above MainActivity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			mActivity.finish();

		} catch (Exception exp) {
			exp.printStackTrace();
		}


	}

	/**
	 * Holds one slide's image URL, link and app, keyed by slide id in initSlider.
	 */
	class sliderData {

		private String url;
		private String link;
		private App app;

		public sliderData(String url, String link, App app) {
			super();
			this.url = url;
			this.link = link;
			this.app = app;

		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public App getApp() {
			return app;
		}

		public void setApp(App app) {
			this.app = app;
		}

	}

	/**
	 * Passes every transition step straight to DescriptionAnimation, so the slider shows its
	 * default description animation.
	 */
	static class CustomeAnimation extends DescriptionAnimation {
		public CustomeAnimation() {
			super();
		}

		@Override
		public void onCurrentItemDisappear(View view) {
			super.onCurrentItemDisappear(view);
		}

		@Override
		public void onPrepareCurrentItemLeaveScreen(View view) {
			super.onPrepareCurrentItemLeaveScreen(view);
		}

		@Override
		public void onPrepareNextItemShowInScreen(View view) {
			super.onPrepareNextItemShowInScreen(view);
		}

		@Override
		public void onNextItemAppear(View view) {
			super.onNextItemAppear(view);
		}


	}

	/**
	 * Selects which resource accessor getResource uses.
	 */
	enum types {
		STRING, DIMENSION, INTEGER
	}
}
