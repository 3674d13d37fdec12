/*
 * Hosts the app's bottom-navigation shell: onCreate wires the toolbar, header views and the
 * item-selected listener, shows the home fragment, then routes any launch extras through
 * handleDeepLink. Every screen change goes through the static showFragment, which either reuses a
 * tagged bottom-menu fragment, stacks a profile fragment on top of the current one, or does a
 * plain replace, and shows the search bar only for the search title. Static fields such as
 * instance, bottomNavigation and the header views are shared with other classes and stay null
 * until onCreate has run. The downloader service is started and bound in onStart and unbound in
 * onStop, and loadUserInfo fills the header asynchronously.
 */
package com.hrm.android.market.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.GetUserInfo;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;
import com.hrm.android.market.Utils.downloaderService;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import app.dialog.NetworkLoadingDialog;
import app.home.HomeFragment;
import app.category.CategoryTabsFragment;
import app.drawer.MenuFragment;
import ui.search.SearchFragment;
import ui.userpanel.UserPanelFragment;
import app.ui.login.ProfileFragment;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//The MainActivity is the main root of whole app, this activity contains bottom navigation menu and
// few fragments that bottom navigation handle them.
// This Activity also handles downloader service and handling the fragments clicks and deep links and
// notification
public class MainActivity extends BaseActivity {
    /**
     * Static so that the static goHome can reselect the home item; it is set in initViews and
     * stays null before that.
     */
    public static BottomNavigationView bottomNavigation;
    public AppCompatImageView menuButton, homeButton;
    public RelativeLayout profileLayout;
    /**
     * Toggled only by showFragment, which shows it just for the "SearchFragment" title and hides
     * it for every other title.
     */
    public static RelativeLayout searchBar;
    // Profile avatar image
    public static CircleImageView profileImage;
    /**
     * Static so the callback in the static loadUserInfo can write the full name; initViews also
     * aliases secondaryText as creditText.
     */
    public static AppCompatTextView userName, secondaryText;
    // Saves the instance of main activity to call it's method and props
    public static MainActivity instance;
    // The same activity as instance, under the name the adapters use
    public static MainActivity mainActivity;
    // This activity's support fragment manager, set in onCreate
    public static FragmentManager fragmentManager;
    //Saves the current fragment that is showing
    public Fragment currentFragment;
    // Saves the current fragment title
    public String currentTitle;
    /**
     * Points at the text view inside the badge that addBadgeView inflates, and is the same object
     * as updatesBadge.
     */
    public static AppCompatTextView badgeText;
    // The updates badge (the same view as badgeText) and the credit line under the user name
    public static AppCompatTextView updatesBadge, creditText;
    /**
     * Assigned only in onServiceConnected and not cleared on disconnect, so serviceBound is the
     * flag that says whether it is live.
     */
    public downloaderService downloadService;
    public boolean serviceBound;
    // Downloader service connection callbacks
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to the service's own binder type gives direct access to the service object,
            // which works only for a local, same-process binding.
            com.hrm.android.market.Utils.downloaderService.ServiceBinder binder = (com.hrm.android.market.Utils.downloaderService.ServiceBinder) service;
            downloadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the connection is lost unexpectedly, for example when
            // the service's process dies, and not on a normal unbindService.
            serviceBound = false;
        }
    };
    // Creates and adds badge view to bottom navigation menu item
    public void addBadgeView(int position) {
        // Child 0 of the BottomNavigationView is the menu view that holds one item view per menu
        // entry, in menu order.
        ViewGroup bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        // The position is a zero-based index into the menu items, so initViews passing 2 targets
        // the third item; getChildAt returns null for an index with no item.
        FrameLayout bottomNavigationItemView = (com.google.android.material.bottomnavigation.BottomNavigationItemView) bottomNavigationMenuView.getChildAt(position);
        // The parent is passed only to resolve layout params; attachToRoot is false because the
        // badge is attached to the item view on the next line.
        View badge = LayoutInflater.from(this).inflate(R.layout.badget_layout, bottomNavigationMenuView, false);
        bottomNavigationItemView.addView(badge);
        AppCompatTextView badgeText = bottomNavigationItemView.findViewById(R.id.badge_text);
        // The local variable shadows the static field, so the field has to be assigned through the
        // class name.
        MainActivity.badgeText = badgeText;
        updatesBadge = badgeText;
    }
    /**
     * Uses findViewById throughout, so it must run after setContentView; onCreate calls it before
     * anything touches bottomNavigation or searchBar.
     */
    public final void initViews() {
        profileLayout = findViewById(R.id.profile_layout);
        searchBar = findViewById(R.id.fragment_search_bar);
        AppCompatTextView pageTitle = findViewById(R.id.toolbar_page_title);
        profileImage = findViewById(R.id.imageview_profile_avatar);
        userName = findViewById(R.id.toolbar_profile_name);
        secondaryText = findViewById(R.id.secondary_text);
        creditText = secondaryText;
        menuButton = findViewById(R.id.menu_button);
        // Raises the menu button above its siblings in the same parent, so it draws over and
        // receives touches ahead of any views that overlap it.
        menuButton.bringToFront();
        bottomNavigation = findViewById(R.id.bottom_navigation);
        addBadgeView(2);
        new AppHelper.UpdatesLoadTask().execute();
        homeButton = findViewById(R.id.app_logo);
        // Listen to home button click
        homeButton.setOnClickListener(v -> {
            setCurrentFragment(new HomeFragment());
            setCurrentTitle("HomeFragment");
            showFragment(instance, getCurrentFragment(), getCurrentTitle());
            // Selecting the home item can also fire the item-selected listener set in onCreate
            // when home is not already the selected item.
            bottomNavigation.setSelectedItemId(R.id.home);
        });
        // Listen to dorehami activity button click
        menuButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, DorehamiActivity.class);
            startActivity(intent);
        });
    }
    /**
     * Relies on initViews having already assigned profileLayout, which is why onCreate calls it
     * second.
     */
    public final void initProfileClick() {
        profileLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("check", "1");
            setCurrentFragment(new ProfileFragment());
            getCurrentFragment().setArguments(bundle);
            setCurrentTitle("User_Profile_Fragment");
            // showFragment adds a ProfileFragment only when one is not already on top, so repeated
            // taps do not stack copies.
            showFragment(instance, getCurrentFragment(), getCurrentTitle());
        });
    }
    // Handles all the activity results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These branches test the result code a child activity returned, not the request code. Any
        // exception thrown while refreshing the avatars or reopening the profile is caught and
        // printed rather than ending the activity.
        if (resultCode == 1005) {
            try {
                AppHelper.loadAvatar(profileImage);
                AppHelper.loadAvatar(ProfileFragment.profileRoot);
                currentFragment = new ProfileFragment();
                currentTitle = "ProfileFragment";
                showFragment(instance, currentFragment, currentTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 1006) {
            // ACTION_OPEN_DOCUMENT exists from API 19, so older devices fall back to
            // ACTION_GET_CONTENT. Both paths use request code 9000.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 9000);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 9000);
            }
        }

        // Runs independently of the branches above, for any request. Every OK result that carries
        // a data Uri, such as an image picked under request 9000, is passed to CropImageActivity
        // with request code 9001.
        if (resultCode == RESULT_OK) {
            if (data.getData() != null) {
                Uri imageUri = data.getData();
                Intent intent1 = new Intent(MainActivity.this,CropImageActivity.class);
                // A Uri is Parcelable, so it can travel directly as an intent extra.
                intent1.putExtra("imageUri",imageUri);
                startActivityForResult(intent1,9001);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Reads whatever fragment currently sits in the placeholder, so the back action depends on
        // the visible screen rather than on the back-stack depth.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Back on home closes the activity instead of popping the back stack.
        if (fragment instanceof HomeFragment) {
            finish();
        } else if (fragment instanceof CategoryTabsFragment || fragment instanceof UserPanelFragment || fragment instanceof SearchFragment || fragment instanceof MenuFragment) {
            // The other bottom-menu screens return to home instead of to the previously visited
            // tab.
            MainActivity.goHome(instance);
        } else {
            // Any deeper screen, such as a detail or profile page, is popped one entry at a time.
            getSupportFragmentManager().popBackStack();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before showFragment is called later in this method, since the listeners and
        // showFragment all pass the static instance.
        instance = this;
        mainActivity = this;
        fragmentManager = getSupportFragmentManager();
        // Call the request to pull the user information from server and showing it
        loadUserInfo("both");
        AppHelper.refreshUserCredit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar
            // colours set below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //since SDK_INT = 21
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(this.getResources().getColor(R.color.colorPrimary));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Zero insets remove the toolbar's default start gap, so the custom toolbar layout
            // spans the full width.
            toolbar.setContentInsetsAbsolute(0, 0);
            setSupportActionBar(toolbar);
        }
        //Init views and click callbacks
        initViews();
        initProfileClick();
        // Start with the home fragment
        currentFragment = new HomeFragment();
        currentTitle = "HomeFragment";
        showFragment(instance, currentFragment, currentTitle);
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener(){
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Matches on the item's title text, so these literals must equal the menu
                        // titles exactly. A title that matches no case leaves the previous
                        // currentFragment, which is then shown again.
                        switch (item.getTitle().toString()) {
                            // Home
                            case "\u062e\u0627\u0646\u0647":
                                setCurrentFragment(new HomeFragment());
                                setCurrentTitle("HomeFragment");
                                break;
                            // Categories
                            case "\u062f\u0633\u062a\u0647\u200c\u0628\u0646\u062f\u06cc\u200c\u0647\u0627":
                                setCurrentFragment(new CategoryTabsFragment());
                                setCurrentTitle("CategoryParentFragment");
                                break;
                            // User panel
                            case "\u067e\u0646\u0644 \u06a9\u0627\u0631\u0628\u0631\u06cc":
                                setCurrentFragment(new UserPanelFragment());
                                setCurrentTitle("UserPanelFragment");
                                break;
                            // Search
                            case "\u062c\u0633\u062a\u062c\u0648":
                                setCurrentFragment(new SearchFragment());
                                setCurrentTitle("SearchFragment");
                                break;
                            // More
                            case "\u0628\u06cc\u0634\u062a\u0631":
                                setCurrentFragment(new MenuFragment());
                                setCurrentTitle("MoreFragment");
                                break;
                        }
                        item.setChecked(true);
                        showFragment(instance, getCurrentFragment(), getCurrentTitle());
                        // The item is already checked explicitly above; returning false tells the
                        // view not to apply its own selection as well.
                        return false;
                    }
                }
        );
        // Launch intents without extras pass null here, and handleDeepLink ignores null.
        handleDeepLink(getIntent().getExtras());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkLoadingDialog.stopObserving(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so that these globals point at this foreground instance again
        // after the user returns from another activity.
        AvvalMarket.currentActivity = this;
        AvvalMarket.appRouter = this.getSupportFragmentManager();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved fragment and view state. A recreated
        // activity therefore starts fresh at the home fragment instead of restoring old fragments.
        outState.clear();
    }
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, downloaderService.class);
        // Starting the service before binding it keeps it alive after onStop unbinds, because a
        // started service is not destroyed when its last client unbinds.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Balances the bindService call made in onStart.
        unbindService(serviceConnection);
    }
    public final void handleDeepLink(Bundle extras) {
        if (extras != null) {
            String deepLinkUrl = extras.getString("deep_link");
            if (deepLinkUrl != null) {
                if (deepLinkUrl.contains(ConstHelper.DEEP_LINK_URL_MOVIE)) {
                    // The slug is the last path segment. For "a/b/some-slug" it is "some-slug",
                    // and because split drops trailing empty strings, "a/b/some-slug/" gives the
                    // same result.
                    String[] parts = deepLinkUrl.split("/");
                    String slug = parts[parts.length - 1];
                    AppHelper.openVideoDetail(slug);
                } else {
                    String[] parts = deepLinkUrl.split("/");
                    String slug = parts[parts.length - 1];
                    AppHelper.openAppDetails(slug, "");
                }
            }
            // Checked independently of deep_link, so an intent that carries both can open two
            // detail screens. getBoolean returns false when the key is missing.
            boolean hasNotif = extras.getBoolean("hasNotif");
            if (hasNotif && extras.getString("packageId") != null) {
                AppHelper.openAppDetails(extras.getString("packageId"), "");
            }
        }
    }
    public static void showFragment(MainActivity instance, Fragment currentFragment, String currentTitle) {
        // Bottom menu fragments reuse the instance already added under the same tag
        if (currentFragment instanceof HomeFragment || currentFragment instanceof CategoryTabsFragment
                || currentFragment instanceof UserPanelFragment || currentFragment instanceof SearchFragment
                || currentFragment instanceof MenuFragment) {
            FragmentTransaction transaction = instance.getSupportFragmentManager().beginTransaction();
            Fragment fragment = instance.getSupportFragmentManager().findFragmentByTag(currentTitle);
            // Reusing the fragment already registered under this tag keeps its state. A fresh
            // instance is used only when no fragment with that tag exists yet.
            transaction.replace(R.id.fragment_placeholder, fragment != null ? fragment : currentFragment, currentTitle);
            // Each switch adds a back-stack entry named by its title; goHome relies on the
            // "HomeFragment" entry.
            transaction.addToBackStack(currentTitle);
            // commitAllowingStateLoss lets the transaction run even after state has been saved,
            // such as from late callbacks; onSaveInstanceState discards that state anyway.
            transaction.commitAllowingStateLoss();
        } else if (currentFragment instanceof ProfileFragment) {
            // Uses add instead of replace, so the fragment underneath stays in place and becomes
            // visible again when the profile is popped.
            if (!(instance.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ProfileFragment)) {
                FragmentTransaction transaction = instance.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_placeholder, currentFragment);
                transaction.addToBackStack(currentTitle);
                transaction.commitAllowingStateLoss();
            }
        } else {
            FragmentTransaction transaction = instance.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_placeholder, currentFragment, currentTitle);
            transaction.addToBackStack(currentTitle);
            transaction.commitAllowingStateLoss();
        }
        // Visibility follows the title string, not the fragment type, so a search fragment shown
        // under another title keeps the bar hidden.
        if (currentTitle.equals("SearchFragment")) {
            searchBar.setVisibility(View.VISIBLE);
        } else {
            searchBar.setVisibility(View.GONE);
        }
    }
    // fragmentManager is MainActivity's own manager, so this shows the fragment the same way
    public static void showFragment(FragmentManager fragmentManager, Fragment currentFragment, String currentTitle) {
        showFragment(instance, currentFragment, currentTitle);
    }
    // Replaces the placeholder with the fragment and keeps the step on the back stack
    public static void loadFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        // Unlike showFragment, this neither reuses a tagged instance nor changes the search bar
        // visibility.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_placeholder, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }
    public static void goHome(MainActivity context) {
        // With flag 0, this pops every entry above the most recent "HomeFragment" entry but keeps
        // that entry. If no entry has that name, nothing is popped.
        context.getSupportFragmentManager().popBackStack("HomeFragment", 0);
        bottomNavigation.setSelectedItemId(R.id.home);
    }
    private Fragment getCurrentFragment() {
        return currentFragment;
    }
    private Fragment setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
        return this.currentFragment;
    }
    private String setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
        return this.currentTitle;
    }
    private String getCurrentTitle() {
        return currentTitle;
    }
    /**
     * The type chooses what to refresh: "profile_photo" updates only the avatar, "full_name"
     * updates only the name, and "both" or any other value updates both.
     */
    public static void loadUserInfo(String type) {
        Call<GetUserInfo> userInfoCall = ApiHelper.getUserInfoCall();
        userInfoCall.enqueue(new Callback<GetUserInfo>() {
            @Override
            public void onResponse(Call<GetUserInfo> call, Response<GetUserInfo> response) {
                // The profile progress bar is hidden as soon as any response arrives, before its
                // success is checked.
                AppHelper.hideLoading(ProfileFragment.progressBar, null);
                if (response.isSuccessful()) {
                    GetUserInfo userInfo = response.body() != null ? response.body() : null;
                    if (userInfo == null) {
                        return;
                    }
                    String firstName = userInfo.getFirstname();
                    String lastName = userInfo.getLastname();
                    switch (type) {
                        case "both":
                            AppHelper.loadAvatar(profileImage);
                            // The name is written only when both parts are non-null; otherwise the
                            // header keeps its previous text.
                            if (firstName != null && lastName != null)
                                MainActivity.userName.setText(firstName + " " + lastName);
                            break;
                        case "profile_photo":
                            AppHelper.loadAvatar(profileImage);
                            break;
                        case "full_name":
                            if (firstName != null && lastName != null)
                                MainActivity.userName.setText(firstName + " " + lastName);
                            break;
                        default:
                            AppHelper.loadAvatar(profileImage);
                            if (firstName != null && lastName != null)
                                MainActivity.userName.setText(firstName + " " + lastName);
                            break;
                    }
                }
            }
            @Override
            public void onFailure(Call<GetUserInfo> call, Throwable t) {
            }
        });
    }
}
