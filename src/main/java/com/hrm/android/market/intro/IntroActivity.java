/*
 * Runs a full-screen intro slideshow whose pages come from the icon, title and hint resource
 * arrays, with a circle indicator bound to the same pager. As the user swipes, a page transformer
 * fades and slides each page's image and texts, and a page-change listener blends the background
 * between entries of the landing_bg color array. The listener also closes the activity once the
 * user pushes past the last page; the home text closes it directly and Back is ignored. The
 * sliderAnimationState flag, kept across instance-state saves, turns off every alpha and
 * translation change when true.
 */
package com.hrm.android.market.intro;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hrm.android.market.R;

public class IntroActivity extends AppCompatActivity {

	/**
	 * When true, setViewAlpha and setViewTranslationX skip their changes. Only
	 * onRestoreInstanceState assigns it here, from the value saved in onSaveInstanceState.
	 */
	private boolean sliderAnimationState = false;
	ViewPager viewPager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("lifecycle>", "IntroActivity onDestroy");
		// Detaches pages, listeners and adapter before dropping the field, so the pager no longer
		// reaches the inner adapter and anonymous listener, which both hold a reference to this
		// activity.
		viewPager.removeAllViews();
		viewPager.removeAllViewsInLayout();
		viewPager.destroyDrawingCache();
		viewPager.clearOnPageChangeListeners();
		viewPager.setAdapter(null);
		viewPager = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is sized without the status bar.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_intro);
		viewPager = (ViewPager) findViewById(R.id.pager);

		((TextView) findViewById(R.id.home)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// The page count comes from the icons array, so the titles and hints arrays need at least
		// as many entries for instantiateItem to index them.
		viewPager.setAdapter(new ViewPagerAdapter(R.array.icons,
				R.array.titles, R.array.hints));
		((CirclePageIndicator) findViewById(R.id.indicator))
				.setViewPager(viewPager);

		// true draws pages in reverse order, so the page on the right is drawn beneath the one on
		// the left while CustomPageTransformer overlaps them.
		viewPager.setPageTransformer(true, new CustomPageTransformer());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int scrolledPosition;
			// These fields live across callbacks: onPageSelected records the page,
			// onPageScrollStateChanged raises pageEndReached on the last page, and onPageScrolled
			// consumes it.
			int selectedPosition;
			boolean pageEndReached;
			boolean callHappened;

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				// The end flag is used only once (callHappened stays true afterwards), and only
				// when the scroll callback reports the page that is already selected, which is
				// what dragging further on the last page produces.
				if (pageEndReached && position == selectedPosition && !callHappened) {
					pageEndReached = false;
					callHappened = true;
					Log.d("introAdapter", "onPageScrolled1= mPageEnd = " + pageEndReached + " callHappened= " + callHappened);
					Log.d("introAdapter", "onPageScrolled1= position = " + position);
					// On pages 0 and 1 the flag is consumed without closing; with three pages, a
					// drag past page 2 finishes the activity here.
					if (position != 0 && position != 1) {
						finish();
					}
				} else {
					// Any other scroll event clears the flag, so it lasts only until the next
					// onPageScrolled.
					pageEndReached = false;
				}

				// Picks color entries position and position+1, wrapping by the array length: with
				// 4 colors, position 3 pairs entry 3 with entry 0. positionOffset, from 0 toward 1
				// during the swipe, is passed as the shade.
				View introContentView = findViewById(R.id.landing_backgrond);
				int[] colorArray = getResources().getIntArray(R.array.landing_bg);
				scrolledPosition = position;
				ColorShades shades = new ColorShades();
				shades.setFromColor(colorArray[position % colorArray.length])
						.setToColor(colorArray[(position + 1) % colorArray.length])
						.setShade(positionOffset);
				introContentView.setBackgroundColor(shades.generate());
			}

			@Override
			public void onPageSelected(int position) {
				Log.d("introAdapter", "onPageSelected=" + position);
				selectedPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The first scroll-state change after the last page is selected raises the end
				// flag.
				if (selectedPosition == viewPager.getAdapter().getCount() - 1) {
					pageEndReached = true;
					Log.d("introAdapter", "onPageScrollStateChanged=" + "mPageEnd=" + pageEndReached);
				}

				if (pageEndReached && callHappened) {
					Log.d("introAdapter", "onPageScrollStateChanged=" + "if called" + selectedPosition);
					// Finishes only when the selected index is 2, and only after onPageScrolled
					// has already set callHappened.
					if (selectedPosition == 2) {
						finish();
					}
				}

			}
		});

	}

	/**
	 * Applies alpha only on Honeycomb or later and only while sliderAnimationState is false.
	 */
	private void setViewAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !sliderAnimationState) {
			v.setAlpha(alpha);
		}
	}

	private void setViewTranslationX(View v, float translationX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !sliderAnimationState) {
			v.setTranslationX(translationX);
		}
	}

	/**
	 * position is the page's offset from the centre in page widths: -1 is one page left, 0
	 * centred, 1 one page right. The page is shifted by pageWidth * -position to cancel the
	 * pager's own scroll, and its children are moved by pageWidth * position. For position -0.5
	 * and width 1000, the page shifts +500, the children shift -500 and fade to alpha 0.5.
	 */
	public class CustomPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			View slideView = view.findViewById(R.id.landing_img_slide);
			View slideView2 = view.findViewById(R.id.landing_txt_hint);
			View slideView3 = view.findViewById(R.id.landing_txt_title);

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.

			} else if (position <= 0) { // [-1,0]
				setViewTranslationX(view, pageWidth * -position);
				if (slideView2 != null) {
					setViewTranslationX(slideView2, pageWidth * position);
					setViewTranslationX(slideView3, pageWidth * position);
					setViewAlpha(slideView2, 1 + position);
					setViewAlpha(slideView3, 1 + position);
				}
				if (slideView != null) {
					setViewAlpha(slideView, 1 + position);
					setViewTranslationX(slideView, pageWidth * position); // negative
				}
			} else if (position <= 1) { // (0,1]
				setViewTranslationX(view, pageWidth * -position);
				if (slideView2 != null) {
					setViewTranslationX(slideView2, pageWidth * position);
					setViewTranslationX(slideView3, pageWidth * position);
					setViewAlpha(slideView2, 1 - position);
					setViewAlpha(slideView3, 1 - position);
				}
				if (slideView != null) {
					setViewAlpha(slideView, 1 - position);
					setViewTranslationX(slideView, pageWidth * position);
				}

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
			}
		}
	}

	/**
	 * Builds each page on demand from the three array ids, rereading the resources on every call.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private int iconArrayId;
		private int titleArrayId;
		private int hintArrayId;

		public ViewPagerAdapter(int iconArrayId, int titleArrayId,
								int hintArrayId) {
			this.iconArrayId = iconArrayId;
			this.titleArrayId = titleArrayId;
			this.hintArrayId = hintArrayId;
		}

		@Override
		public int getCount() {
			return getResources().getIntArray(iconArrayId).length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Drawable bgImage = getResources()
					.obtainTypedArray(iconArrayId).getDrawable(position);
			String title = getResources().getStringArray(titleArrayId)[position];
			String hint = getResources().getStringArray(hintArrayId)[position];
			View view = getLayoutInflater().inflate(
					R.layout.viewpager_item, container, false);

			ImageView slide = (ImageView) view
					.findViewById(R.id.landing_img_slide);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.landing_txt_title);
			TextView tvHint = (TextView) view
					.findViewById(R.id.landing_txt_hint);
			slide.setImageDrawable(bgImage);
			tvTitle.setText(title);
			tvHint.setText(hint);
			// With no title and no hint, the image is made to fill its parent and is centred.
			if (title.length() == 0 && hint.length() == 0) {
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				p.gravity = Gravity.CENTER;
				slide.setLayoutParams(p);
			}

			// The inflated view itself is returned, because isViewFromObject matches pages by
			// identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast assumes the root of viewpager_item is a RelativeLayout; any other root type
			// throws ClassCastException.
			container.removeView((RelativeLayout) object);
		}
	}

	/**
	 * Back is ignored, so only the home text or a swipe past the last page closes the intro.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			savedInstanceState.putBoolean("SliderAnimationSavingState",
					sliderAnimationState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			sliderAnimationState = savedInstanceState.getBoolean(
					"SliderAnimationSavingState", false);
		super.onRestoreInstanceState(savedInstanceState);
	}
}
