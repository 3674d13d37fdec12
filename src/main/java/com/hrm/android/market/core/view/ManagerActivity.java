/*
 * Keeps its own ordered list of screen fragments alongside the FragmentManager, so it can move a
 * screen to the front, pop back to the one below, and rebuild the list after recreation. Every
 * screen is added under the tag String.valueOf(layoutResId). That tag is how showFragment finds an
 * existing screen and how onCreate restores the list. Transactions are committed with
 * commitAllowingStateLoss. The list and the onBringToFront/onBringToBack callbacks are updated at
 * once, before the asynchronous commit has run.
 */
package com.hrm.android.market.core.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the store: one container (getMainContainerResourceId()) shows one screen
 * fragment at a time. showFragment(layoutResId, args) brings the screen of that layout to the
 * front, creating it through selectFragment only when it is not in the back stack yet; the
 * screens below stay added but hidden, and back returns to them.
 */
public abstract class ManagerActivity extends AppCompatActivity {

    private static final String TAG = "ManagerActivity";

    /**
     * Bundle key for the ordered tags of fragmentStack, written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String STATE_STACK_TAGS = "ManagerActivity.stackTags";

    /**
     * Screen density of the last created activity, in dpi.
     */
    private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

    /**
     * Back stack of the screens shown through showFragment; the last one is in front.
     */
    private final List<ParentFragment> fragmentStack = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static and overwritten by each onCreate, so getDensityDpi returns 160 (DENSITY_DEFAULT)
        // only before the first activity is created.
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(STATE_STACK_TAGS);
            if (tags != null) {
                for (String tag : tags) {
                    // Runs after super.onCreate, which has already restored the fragments
                    // themselves; only the list order is rebuilt here. A tag whose fragment is
                    // gone or is not a ParentFragment is skipped.
                    Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
                    if (restored instanceof ParentFragment) {
                        fragmentStack.add((ParentFragment) restored);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tags = new ArrayList<>();
        for (ParentFragment item : fragmentStack) {
            tags.add(item.getTag());
        }
        outState.putStringArrayList(STATE_STACK_TAGS, tags);
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    /**
     * The id of the view that holds the screen fragments.
     */
    public abstract int getMainContainerResourceId();

    /**
     * Creates the screen fragment for the layout, with the given arguments.
     */
    public abstract ParentFragment selectFragment(int layoutResId, Bundle bundle);

    /**
     * Shows the screen of the layout. One already in the back stack is moved to the front and
     * gets onBringToFront(bundle); otherwise selectFragment creates it. The screen it covers gets
     * onBringToBack() and is hidden, or removed when removableFromManagerActivity() says so.
     */
    public ParentFragment showFragment(int layoutResId, Bundle bundle) {
        // For example, layout id 2131427400 gives the tag "2131427400", the same tag used when
        // that screen was first added.
        String tag = String.valueOf(layoutResId);
        ParentFragment current = getCurrentFragment();
        ParentFragment fragment = null;
        for (ParentFragment item : fragmentStack) {
            if (tag.equals(item.getTag())) {
                fragment = item;
                break;
            }
        }
        // The screen is already in front, so no transaction is needed; only the new arguments are
        // delivered.
        if (fragment != null && fragment == current) {
            fragment.onBringToFront(bundle);
            updateTitle(fragment);
            return fragment;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (current != null) {
            current.onBringToBack();
            if (current.removableFromManagerActivity()) {
                fragmentStack.remove(current);
                transaction.remove(current);
            } else {
                transaction.hide(current);
            }
        }
        boolean created = fragment == null;
        if (created) {
            fragment = selectFragment(layoutResId, bundle);
            if (fragment == null) {
                Log.e(TAG, "showFragment: no screen for layout " + layoutResId);
                // The transaction still runs, so the covered screen is hidden or removed even
                // though nothing new is shown.
                transaction.commitAllowingStateLoss();
                return null;
            }
            transaction.add(getMainContainerResourceId(), fragment, tag);
        } else {
            // Removing and re-adding moves the screen to the end. With [A, B, C] and A shown
            // again, C is hidden and the list becomes [B, C, A], so back leads to C.
            fragmentStack.remove(fragment);
            transaction.show(fragment);
        }
        fragmentStack.add(fragment);
        transaction.commitAllowingStateLoss();
        // A new screen already received the bundle through selectFragment, so only a reused one is
        // told of the request.
        if (!created) {
            fragment.onBringToFront(bundle);
        }
        updateTitle(fragment);
        return fragment;
    }

    /**
     * The screen in front, or null when showFragment was not used yet.
     */
    public ParentFragment getCurrentFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    /**
     * Removes the screen in front and shows the one below it again. Returns false when there is
     * no screen below, so nothing was removed.
     */
    public boolean popFragment() {
        if (fragmentStack.size() < 2) {
            return false;
        }
        // The screen in front is always removed here, whether or not it is
        // removableFromManagerActivity.
        ParentFragment current = fragmentStack.remove(fragmentStack.size() - 1);
        ParentFragment previous = getCurrentFragment();
        current.onBringToBack();
        getSupportFragmentManager().beginTransaction()
                .remove(current)
                .show(previous)
                .commitAllowingStateLoss();
        // The screen below gets the arguments it was created with, not those of a later request
        // that brought it forward.
        previous.onBringToFront(previous.getArguments());
        updateTitle(previous);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With one screen or none left, back falls through to the activity's default behaviour.
        if (!popFragment()) {
            super.onBackPressed();
        }
    }

    /**
     * A screen just added is not attached yet and sets its own title when its view is made.
     */
    private void updateTitle(ParentFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        String title = fragment.getTitle();
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
