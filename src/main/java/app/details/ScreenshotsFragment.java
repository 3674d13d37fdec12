/*
 * Shows an app's screenshots in a pager that moves forward every two seconds, with previous and
 * next arrows and a back button. onCreateView stores the arguments. setupScreenshots then builds
 * image URLs from the "mobile" count and package_id, sets the adapter and starting page, and
 * starts the slideshow. bindListeners wires the arrows, page listener and back button. The pager,
 * arrows, toggle state and arguments live in static fields so the static helpers can reach them,
 * which ties them to the most recently created instance. The slideshow Runnable and the page
 * listener share pageIndex, and onDestroyView cancels the pending slides.
 */
package app.details;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hrm.android.market.Adapter.SlidingImageAppAdapter;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import app.dialog.NetworkLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public View rootView;
    public static ViewPager viewPager;
    public static RelativeLayout prevButton, nextButton;
    /**
     * 0 means the arrows are shown; toggleArrows sets it to 1 after hiding them and back to 0
     * after showing them.
     */
    public static int toggleState = 0;
    public List<modules.screens.slider.model.ScreenshotItem> screenshotItems = new ArrayList<>();
    public static Bundle arguments;
    public AppCompatImageView backButton;
    /**
     * A one-element array lets the anonymous Runnable and the page listener both update the
     * current slide index.
     */
    public final int[] pageIndex = {0};
    /**
     * Kept so onDestroyView can drop the pending auto-advance callbacks.
     */
    private Handler slideHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_screenshots, container, false);
        // Stored statically because updateArrowVisibility and toggleArrows read page_num from it.
        arguments = getArguments();

        setupScreenshots();
        bindListeners();
        afterViewsCreated();

        return rootView;
    }

    public final void setupScreenshots() {
        viewPager = rootView.findViewById(R.id.view_pager);
        prevButton = rootView.findViewById(R.id.buttonPrev);
        nextButton = rootView.findViewById(R.id.buttonNext);
        backButton = rootView.findViewById(R.id.back_button_iv);

        String temp = arguments.getString("screenshots");

        try {
            JSONObject json = new JSONObject(temp);
            // The "mobile" value is the screenshot count and is cast straight to int. URLs are
            // numbered from 1, so a count of 3 gives .../screenshot/mobile/1.jpg through 3.jpg.
            int packNum = (int) json.get("mobile");

            for (int i = 1; i <= packNum; i++) {
                String imgUrl = ConstHelper.URL_IMAGE_HOST + arguments.getString("package_id") + "/screenshot/mobile/" + i + ".jpg";
                modules.screens.slider.model.ScreenshotItem item = new modules.screens.slider.model.ScreenshotItem();
                item.setUrl(imgUrl);
                screenshotItems.add(item);
            }


        } catch (JSONException e) {
            // A parse failure leaves screenshotItems empty, and the adapter below is still built
            // with that empty list.
            e.printStackTrace();

        }
        SlidingImageAppAdapter adapterView = new SlidingImageAppAdapter(getContext(), screenshotItems);
        viewPager.setAdapter(adapterView);
        // "current" must be a numeric string; it selects the starting screenshot.
        viewPager.setCurrentItem(Integer.parseInt(arguments.getString("current")), true);


        // Runs after the adapter and starting item are set, because it reads getCurrentItem.
        updateArrowVisibility();

        // Advance the slideshow every two seconds, wrapping back to the start
        final Handler handler = new Handler();
        slideHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The index resets to 0 once it equals the adapter count; otherwise it moves one
                // ahead. With a count of 3, an index of 1 becomes 2, and an index of 3 becomes 0.
                if (adapterView.getCount() == pageIndex[0])
                    pageIndex[0] = 0;
                else
                    pageIndex[0]++;
                ScreenshotsFragment.getViewPager().setCurrentItem(pageIndex[0], true);
                // Reposts itself, so the loop keeps running until onDestroyView removes the
                // callbacks.
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    public final void bindListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps out-of-range targets, so pressing previous on the first page
                // leaves it there.
                int tab = ScreenshotsFragment.getViewPager().getCurrentItem() - 1;
                ScreenshotsFragment.getViewPager().setCurrentItem(tab, true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tab = ScreenshotsFragment.getViewPager().getCurrentItem() + 1;
                ScreenshotsFragment.getViewPager().setCurrentItem(tab, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Recomputes arrow visibility on every scroll callback and resets the toggle state
                // to 0.
                ScreenshotsFragment.refreshArrows();
                setToggleState(0);
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the slideshow index in step with manual swipes, so auto-advance continues
                // from the visible page.
                pageIndex[0] = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();

            }
        });
    }

    public final void afterViewsCreated() {
    }

    public static int setToggleState(int toggleState) {
        ScreenshotsFragment.toggleState = toggleState;
        return toggleState;
    }

    public static ViewPager getViewPager() {
        return viewPager;
    }

    public static void refreshArrows() {
        updateArrowVisibility();
    }

    /**
     * Hides the previous arrow on page 0 and the next arrow on page page_num minus 1; any other
     * page shows both. Moving from page 0 to page 1 takes the else branch and brings the previous
     * arrow back.
     */
    public static void updateArrowVisibility() {
        if (viewPager.getCurrentItem() == 0)
            prevButton.setVisibility(View.GONE);
        else if (viewPager.getCurrentItem() == Integer.parseInt(arguments.getString("page_num")) - 1)
            nextButton.setVisibility(View.GONE);
        else {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides both arrows together. On page 0 or at index page_num it then reapplies the
     * edge rule from updateArrowVisibility.
     */
    public static void toggleArrows() {
        if (toggleState == 0) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            toggleState++;
        } else {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            toggleState = 0;
        }

        if (viewPager.getCurrentItem() == Integer.parseInt(arguments.getString("page_num")))
            updateArrowVisibility();
        else if (viewPager.getCurrentItem() == 0)
            updateArrowVisibility();
    }

    @Override
    public void onNetworkStateChange(boolean state) {
        // Only a lost connection shows the loading dialog; a regained connection does nothing
        // here.
        if (!state) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so network changes are delivered only while
        // the fragment is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        // Removes every pending post, so the self-reposting slide Runnable stops before the view
        // is torn down.
        slideHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
