/*
 * Shows a menu of four ripple buttons, each opening a newly created fragment through
 * MainActivity.showFragment with a tag string. The view is inflated anew on every onCreateView.
 * initViews must run before setupButtons because the listeners are attached to buttons that
 * initViews binds. Each inflation also starts AppHelper.UpdatesLoadTask and stores the base_text
 * view in the static headerView field.
 */
package app.updates.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;

import app.util.AppHelper;

public class MenuFragment extends Fragment {
    View rootView;
    Fragment currentFragment;
    /**
     * currentFragment and currentTitle hold only the last tapped button's choice; they are set
     * just before each showFragment call.
     */
    String currentTitle;
    RippleView installedButton, updatesButton, purchasedButton, bookmarksButton;
    AppCompatTextView titleText;
    /**
     * Static, so it is reachable without an instance; it points at the view from the latest
     * inflation and is overwritten each time.
     */
    public static AppCompatTextView headerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu, container, false);
        initViews();
        setupButtons();

        return rootView;
    }

    public void setupButtons() {

        // The listener fires after the ripple animation completes, and every tap builds a new
        // fragment instance instead of reusing one.
        updatesButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                currentFragment = new UpdateFragment();
                currentTitle = "UpdatesFragment";
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

        installedButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                currentFragment = new InstalledAppsFragment();
                currentTitle = "InstalledAppsFragment";
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

        purchasedButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The purchased button opens TabsFragment, which holds the purchased videos and
                // apps pages, under the tag PurchasedItemsFragment.
                currentFragment = new TabsFragment();
                currentTitle = "PurchasedItemsFragment";
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

        bookmarksButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                currentFragment = new BookmarksFragment();
                currentTitle = "BookmarksFragment";
                MainActivity.showFragment(MainActivity.instance, currentFragment, currentTitle);
            }
        });

    }

    public void initViews() {
        titleText = (AppCompatTextView) rootView.findViewById(R.id.title_text);
        headerView = rootView.findViewById(R.id.base_text);
        headerView.setBackground(getContext().getResources().getDrawable(R.drawable.numbers_circle));
        updatesButton = (RippleView) rootView.findViewById(R.id.updates_item);
        installedButton = (RippleView) rootView.findViewById(R.id.installed_apps_item);
        purchasedButton = (RippleView) rootView.findViewById(R.id.purchased_apps_item);
        bookmarksButton = (RippleView) rootView.findViewById(R.id.bookmarks_item);
        titleText.setText(R.string.nav_item_firstpage);

        // Runs on every inflation, since this fragment does not cache its view.
        new AppHelper.UpdatesLoadTask().execute();
    }

}
