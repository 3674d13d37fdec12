/*
 * Builds the home screen from one home-page request. On the first view creation it binds a slider,
 * a vertical list of bottom sections and a horizontal movie strip, wires swipe-to-refresh, and
 * sends the request. A successful response may update the global image hosts, appends each top
 * entry's sliders as slides, shows the shortcut buttons, and refills the bottom and movie lists in
 * place so the adapters built at bind time redraw. Each slide carries a bundle built from its
 * target link, and tapping it opens app details, video details or a browser page depending on
 * which key it holds. Slider cycling and the network listener run only between onStart and onStop.
 */
package app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Adapter.HomeRVAdapter;
import com.hrm.android.market.Adapter.MoviesItemAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Home.GetHome;
import com.hrm.android.market.Model.Home.Movie;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.picasso.Picasso;

import app.details.AppDetailsFragment;
import app.details.MoviesFragment;
import app.details.VideoDetailsFragment;
import app.dialog.NetworkLoadingDialog;
import app.ui.fragments.LotteryCoursesFragment;
import app.ui.fragments.MenuFragment;
import app.util.AppHelper;
import ui.lottery.LotteryFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener,
        NetworkChangeReceiver.NetworkListener {

    public SliderLayout sliderLayout;
    public Fragment currentFragment;
    public String currentTitle;

    public ProgressBar progressBar;
    /**
     * These are the very lists given to the adapters, so loads clear and refill them rather than
     * assigning new lists, which keeps the adapters pointing at them.
     */
    public ArrayList<GetHome.Bottom> bottomItems = new ArrayList<>();
    public ArrayList<Movie> movies = new ArrayList<>();
    /**
     * Accumulates slides across loads; the refresh handler clears it before loading again, so the
     * slides are not doubled.
     */
    public List<GetHome.Slider> sliders = new ArrayList<>();
    public RecyclerView bottomRecyclerView;
    public RecyclerView moviesRecyclerView;
    public MoviesItemAdapter moviesAdapter;
    public LinearLayout moviesContainer;
    public AppCompatTextView moreVideosText;
    public RelativeLayout moreVideosLayout;
    public HomeRVAdapter homeAdapter;
    public RelativeLayout shortcutsLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home2, container, false);

            // bindViews must run first, because setupRefresh uses swipeRefreshLayout and
            // loadLastRate reads both swipeRefreshLayout and progressBar.
            bindViews();
            setupRefresh();
            loadLastRate();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean isOnline) {
        if (!isOnline)
            NetworkLoadingDialog.showDefault(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // sliderLayout is assigned in onCreateView, which runs before onStart, so it is already
        // bound here.
        sliderLayout.startAutoCycle();
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        sliderLayout.stopAutoCycle();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    public final void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only runs online after a first load has filled the bottom list; otherwise
                // the indicator is simply stopped. The old slides are removed so they are not appended
                // twice.
                if (bottomItems.size() > 0 && CheckConnection.checkInternetConnection()) {
                    // Both the backing list and the slider's pages are emptied, because the next
                    // response appends to sliders and adds every entry as a new page.
                    sliders.clear();

                    sliderLayout.removeAllSliders();

                    // Reruns the same request; since the indicator is already spinning,
                    // loadLastRate skips showing the progress bar.
                    loadLastRate();

                } else swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public final void initSlider(View rootView) {
        sliderLayout = rootView.findViewById(R.id.slider);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
    }

    /**
     * Only looks up views and creates the adapters over the empty lists; no data is loaded here.
     */
    public final void bindViews() {
        initBottomSection(rootView);
        initMoviesSection(rootView);
        initSlider(rootView);

        progressBar = rootView.findViewById(R.id.home_progress_bar);
        swipeRefreshLayout = rootView.findViewById(R.id.home_swipe_refresh_layout);
    }

    /**
     * Called on each successful response, so the buttons get their listeners again on every load;
     * the shortcut row is made visible only here, after a response arrives.
     */
    public final void setupShortcuts() {
        shortcutsLayout = rootView.findViewById(R.id.shortcut_layout);

        RippleView btnNewsShare = rootView.findViewById(R.id.btn_news_share);
        RippleView btnGotoLottery = rootView.findViewById(R.id.btn_goto_lottery);
        RippleView btnBuyIncentivePkg = rootView.findViewById(R.id.btn_buy_incentive_pkg);
        RippleView btnGotoCourses = rootView.findViewById(R.id.btn_goto_courses);


        shortcutsLayout.setVisibility(View.VISIBLE);

        // share
        btnNewsShare.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                String title = getString(R.string.shortcut_share);
                String des_1 = getString(R.string.shortcut_share_body);
                String des_2 = getString(R.string.shortcut_share_body2);
                String link = "https://short.example/market";
                String des_3 = getString(R.string.shortcut_share_body3);

                // The shared text has five parts in order: the title, two body lines, the link,
                // then the last body line, joined by line breaks.
                String shareBody = title + "\n" + des_1 + "\n" + des_2 + "\n " + link + " \n" + des_3;

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(sharingIntent,
                        getString(R.string.sahre_by)));

            }
        });

        // lottery
        btnGotoLottery.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                currentFragment = new LotteryFragment();
                currentTitle = "LotteryCodeFragment";
                // Each shortcut records the screen in currentFragment and currentTitle, then shows
                // it through the activity held in MainActivity.instance.
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

        // Buying
        btnBuyIncentivePkg.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                currentFragment = new MenuFragment();
                currentTitle = "BuyIncentivePackagesFragment";
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

        // Courses
        btnGotoCourses.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                currentFragment = new LotteryCoursesFragment();
                currentTitle = "LotteryCoursesFragment";
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

    }

    public final void loadLastRate() {
        if (CheckConnection.checkInternetConnection()) {
            // During a pull the refresh indicator already shows progress, so the bar is shown only
            // for loads that a swipe did not start.
            if (!swipeRefreshLayout.isRefreshing()) progressBar.setVisibility(View.VISIBLE);
            ApiHelper.getHomePageCall().enqueue(new Callback<GetHome>() {
                @Override
                public void onResponse(Call<GetHome> call, Response<GetHome> response) {
                    ArrayList<GetHome.Bottom> fetchBottomItems = new ArrayList<>();
                    ArrayList<Movie> fetchMovies = new ArrayList<>();
                    // Loading is hidden before the detach check, so the indicators stop even when
                    // the rest of the response is ignored.
                    AppHelper.hideLoading(progressBar, swipeRefreshLayout);
                    // Once the fragment is detached nothing else runs, since building slides needs
                    // getActivity() as their context.
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {

                        if (response.body() != null && response.body().getImageHost() != null &&
                                !response.body().getImageHost().isEmpty()) {
                            // Example: an image host value H sets the image host to H + "//apps/"
                            // and the file host to H itself; an empty or absent value keeps both
                            // as they were.
                            ConstHelper.URL_IMAGE_HOST = response.body().getImageHost() + "//apps/";
                            ConstHelper.URL_FILE_HOST = response.body().getImageHost();
                        }

                        if (response.body().getTop() != null) {
                            for (int i = 0; i < response.body().getTop().size(); i++) {
                                // A top entry with no sliders leaves this null and adds nothing.
                                List<GetHome.Slider> slider = null;
                                if (response.body().getTop().get(i).getSliders() != null) {
                                    // Each top entry may contribute several slides, and they are
                                    // appended in response order.
                                    slider = response.body().getTop().get(i).getSliders();
                                }
                                if (slider != null) sliders.addAll(slider);
                            }
                        }

                        // The whole accumulated list is passed; after a refresh cleared it, it
                        // holds only this response's slides.
                        addSliderImages(sliders);

                        setupShortcuts();


                        if (response.body().getBottom() != null)
                            fetchBottomItems = response.body().getBottom();



                        // An empty or missing bottom list keeps the items already on screen
                        // instead of blanking them; the movie list below follows the same rule.
                        if (fetchBottomItems.size() > 0) {
                            bottomItems.clear();
                            bottomItems.addAll(fetchBottomItems);
                            homeAdapter.notifyDataSetChanged();
                        }

                        if (response.body().getMovies() != null) fetchMovies = response.body().getMovies();

                        if (fetchMovies.size() > 0) {
                            movies.clear();
                            movies.addAll(fetchMovies);
                            moviesAdapter.notifyDataSetChanged();

                            // The movie container is shown only once a response brings at least
                            // one movie.
                            moviesContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetHome> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, swipeRefreshLayout);
                }
            });
        }

    }

    /**
     * Each slide's image URL is the slider base plus the slide's image path. Picasso loads the
     * image, this fragment handles the click, and configureSlider fills the bundle. The
     * transformer, animation and page listener are applied again on every call.
     */
    public final void addSliderImages(List<GetHome.Slider> sliders) {
        for (int i = 0; i < sliders.size(); i++) {
            String image = ConstHelper.URL_BASE_SLIDER_IMAGES + sliders.get(i).getImage();
            com.daimajia.slider.library.SliderTypes.TextSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(getActivity());
            textSliderView.setPicasso(Picasso.with(getActivity()));
            textSliderView.image(image);
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.setOnSliderClickListener(this);
            configureSlider(sliders.get(i).getTargetLink(), textSliderView);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);

        sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
        sliderLayout.addOnPageChangeListener(this);
    }

    /**
     * Example: a link that contains TARGET_LINK_APP_SLIDER and ends in "/x/com.example.app" stores
     * "com.example.app" under packageId. The app marker is checked first, so a link holding both
     * markers counts as an app. Java's split drops trailing empty parts, so "a/b/" yields "b".
     */
    public final void configureSlider(String targetLink, com.daimajia.slider.library.SliderTypes.TextSliderView slider) {
        if (targetLink.contains(ConstHelper.TARGET_LINK_APP_SLIDER)) {
            String[] sp = targetLink.split("/");
            String remove = sp[sp.length - 1];
            slider.bundle(new Bundle());
            slider.getBundle().putString("packageId", remove);
        } else if (targetLink.contains(ConstHelper.TARGET_LINK_VIDEO_SLIDER)) {
            String[] sp = targetLink.split("/");
            String remove = sp[sp.length - 1];
            slider.bundle(new Bundle());
            slider.getBundle().putString("videoSlug", remove);
        } else {
            slider.bundle(new Bundle());
            slider.getBundle().putString("slider_target", targetLink);
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bundle = new Bundle();
        // The keys are checked in the order packageId, videoSlug, then slider_target, matching the
        // single key configureSlider stored for this slide.
        if (slider.getBundle().get("packageId") != null) {
            String packageId = "" + slider.getBundle().get("packageId");
            // open only well-formed package names other than "home"
            if (packageId.matches("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)*[A-Za-z][A-Za-z\\d_]*$")) {
                // The comparison is lower-cased, so "Home" or "HOME" is skipped too.
                if (!packageId.toLowerCase().equals("home")) {
                    bundle.putString("packageId", "" + slider.getBundle().get("packageId"));
                    bundle.putString("Status", "");
                    currentFragment = new AppDetailsFragment();
                    currentFragment.setArguments(bundle);
                    currentTitle = "AppDetailsFragment";
                    MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
                }
            }
        } else if (slider.getBundle().get("videoSlug") != null) {
            Fragment fm = new VideoDetailsFragment();
            bundle.putString("videoSlug", "" + slider.getBundle().get("videoSlug"));
            fm.setArguments(bundle);
            // The host context is cast to MainActivity, so this fragment must be hosted by that
            // activity.
            MainActivity.showFragment((MainActivity) getContext(), fm, "VideoDetailFragment");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + slider.getBundle()
                        .get("slider_target")));
                // Pinning the package limits the view intent to Chrome; if no matching activity
                // exists, startActivity throws ActivityNotFoundException, and the catch shows a
                // toast instead.
                intent.setPackage("com.android.chrome");
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.install_chrome, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // bottom sections
    public final void initMoviesSection(View rootView) {
        moviesContainer = rootView.findViewById(R.id.movies_container);
        moviesRecyclerView = rootView.findViewById(R.id.movies_recycler_view);
        moreVideosText = rootView.findViewById(R.id.btn_more_vid_txt);
        moreVideosLayout = rootView.findViewById(R.id.btn_more_vid);

        // The adapter wraps the movies list itself, so later clear and addAll calls followed by
        // notifyDataSetChanged update what it shows.
        moviesAdapter = new MoviesItemAdapter(movies);

        moreVideosText.setText(R.string.more_videos);

        moreVideosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesFragment fm = new MoviesFragment();
                MainActivity.showFragment((MainActivity) getActivity(), fm, "MoreVideoFragment");
            }
        });

        moviesRecyclerView.setNestedScrollingEnabled(false);
        // Fixed size tells RecyclerView that content changes don't resize the view, so a data
        // change doesn't trigger a new layout pass for its size.
        moviesRecyclerView.setHasFixedSize(true);
        moviesRecyclerView.setFocusable(false);
        // Horizontal and not reversed, so movies run left to right in response order.
        moviesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        moviesRecyclerView.setAdapter(moviesAdapter);
    }

    /**
     * The bottom sections use a vertical list backed by bottomItems, which loadLastRate refills in
     * place on each successful response.
     */
    public final void initBottomSection(View rootView) {
        bottomRecyclerView = rootView.findViewById(R.id.recycler_view_holder);

        homeAdapter = new HomeRVAdapter(bottomItems);


        bottomRecyclerView.setNestedScrollingEnabled(false);
        bottomRecyclerView.setHasFixedSize(true);
        bottomRecyclerView.setFocusable(false);
        bottomRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bottomRecyclerView.setAdapter(homeAdapter);

        bottomRecyclerView.setNestedScrollingEnabled(false);
        bottomRecyclerView.setFocusable(false);

    }


}
