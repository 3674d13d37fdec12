/*
 * Builds each screen fragment of the store through one shared factory object. Every getter creates
 * a fresh instance of its fragment class, attaches the caller's bundle through withArguments and
 * returns it with its concrete type. The factory keeps no state besides its singleton reference,
 * so calls can come in any order and repeated calls never return the same fragment. Adding or
 * showing the fragment is left to the caller, which is why the arguments can still be set here.
 */
package com.hrm.android.market.core.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.hrm.android.market.app.view.AppDetailFragment;
import com.hrm.android.market.app.view.BestSellersAppsFragment;
import com.hrm.android.market.app.view.CallServerFailedFragment;
import com.hrm.android.market.app.view.DeveloperApps;
import com.hrm.android.market.app.view.EditorChoiceAppsFragment;
import com.hrm.android.market.app.view.EditorChoiceGamesFragment;
import com.hrm.android.market.app.view.ImagePagerFragment;
import com.hrm.android.market.app.view.IranianAppsFragment;
import com.hrm.android.market.app.view.NewAppsFragment;
import com.hrm.android.market.app.view.PopularAppsFragment;
import com.hrm.android.market.app.view.RelatedAppsListFragment;
import com.hrm.android.market.app.view.TopAppsFragment;
import com.hrm.android.market.audio.view.AudioDetailFragment;
import com.hrm.android.market.category.view.CategoryListFragment;
import com.hrm.android.market.feedback.view.FeedbackSubmissionFragment;
import com.hrm.android.market.home.view.ShowGroupingAppsFragment;
import com.hrm.android.market.main.view.CategoryFragment;
import com.hrm.android.market.main.view.MainFragment;
import com.hrm.android.market.main.view.MyAppsFragment;
import com.hrm.android.market.main.view.NetworkConnectionCheckFragment;
import com.hrm.android.market.preference.view.AboutUsFragment;
import com.hrm.android.market.preference.view.CompetitionFragment;
import com.hrm.android.market.profile.view.ProfileFragment;
import com.hrm.android.market.search.view.SearchedAppsFragment;

/**
 * Creates the screen fragments of MainActivity. Every call makes a new fragment that carries the
 * given bundle (which may be null) as its arguments.
 */
public class FragmentFactory {

    /**
     * Created lazily by getInstance and kept for the life of the process; nothing else assigns it.
     */
    private static FragmentFactory instance;

    private FragmentFactory() {
    }

    /**
     * Synchronized so that two threads making the first call cannot both see null and build two
     * factories; later calls just return the same object.
     */
    public static synchronized FragmentFactory getInstance() {
        if (instance == null) {
            instance = new FragmentFactory();
        }
        return instance;
    }

    /**
     * Generic in T so that each getter returns its own fragment type without a cast. setArguments
     * is called on a fragment that was just constructed and not yet added, which the androidx
     * Fragment allows. A null bundle leaves the fragment with null arguments, which its code must
     * then handle.
     */
    private static <T extends Fragment> T withArguments(T fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        return fragment;
    }

    public AboutUsFragment getAboutUsFragment(Bundle bundle) {
        return withArguments(new AboutUsFragment(), bundle);
    }

    public AppDetailFragment getAppDetailFragment(Bundle bundle) {
        return withArguments(new AppDetailFragment(), bundle);
    }

    public AudioDetailFragment getAudioDetailFragment(Bundle bundle) {
        return withArguments(new AudioDetailFragment(), bundle);
    }

    public BestSellersAppsFragment getBestSellersFragment(Bundle bundle) {
        return withArguments(new BestSellersAppsFragment(), bundle);
    }

    public CallServerFailedFragment getCallServerFailedFragment(Bundle bundle) {
        return withArguments(new CallServerFailedFragment(), bundle);
    }

    public CategoryFragment getCategoryFragment(Bundle bundle) {
        return withArguments(new CategoryFragment(), bundle);
    }

    /**
     * Like getDeveloperApps and getRelatedApps, this name lacks the Fragment suffix the other
     * getters use, so callers must use these names as they stand.
     */
    public CategoryListFragment getCategoryList(Bundle bundle) {
        return withArguments(new CategoryListFragment(), bundle);
    }

    public CompetitionFragment getCompetitionFragment(Bundle bundle) {
        return withArguments(new CompetitionFragment(), bundle);
    }

    /**
     * DeveloperApps must extend Fragment, since the bound of withArguments requires it for this
     * call to compile.
     */
    public DeveloperApps getDeveloperApps(Bundle bundle) {
        return withArguments(new DeveloperApps(), bundle);
    }

    public EditorChoiceAppsFragment getEditorChoiceAppsFragment(Bundle bundle) {
        return withArguments(new EditorChoiceAppsFragment(), bundle);
    }

    public EditorChoiceGamesFragment getEditorChoiceGamesFragment(Bundle bundle) {
        return withArguments(new EditorChoiceGamesFragment(), bundle);
    }

    public FeedbackSubmissionFragment getFeedbackSubmissionFragment(Bundle bundle) {
        return withArguments(new FeedbackSubmissionFragment(), bundle);
    }

    public ShowGroupingAppsFragment getGroupingAppsFragment(Bundle bundle) {
        return withArguments(new ShowGroupingAppsFragment(), bundle);
    }

    public ImagePagerFragment getImagePagerFragment(Bundle bundle) {
        return withArguments(new ImagePagerFragment(), bundle);
    }

    public IranianAppsFragment getIranianAppsFragment(Bundle bundle) {
        return withArguments(new IranianAppsFragment(), bundle);
    }

    public MainFragment getMainFragment(Bundle bundle) {
        return withArguments(new MainFragment(), bundle);
    }

    public MyAppsFragment getMyAppsFragment(Bundle bundle) {
        return withArguments(new MyAppsFragment(), bundle);
    }

    public NetworkConnectionCheckFragment getNetworkConnectionCheckFragment(Bundle bundle) {
        return withArguments(new NetworkConnectionCheckFragment(), bundle);
    }

    public NewAppsFragment getNewAppsFragment(Bundle bundle) {
        return withArguments(new NewAppsFragment(), bundle);
    }

    public PopularAppsFragment getPopularAppsFragment(Bundle bundle) {
        return withArguments(new PopularAppsFragment(), bundle);
    }

    public ProfileFragment getProfileFragment(Bundle bundle) {
        return withArguments(new ProfileFragment(), bundle);
    }

    public RelatedAppsListFragment getRelatedApps(Bundle bundle) {
        return withArguments(new RelatedAppsListFragment(), bundle);
    }

    public SearchedAppsFragment getSearchAppsFragment(Bundle bundle) {
        return withArguments(new SearchedAppsFragment(), bundle);
    }

    /**
     * Like every getter, a call made after the host activity has saved its state still succeeds,
     * because the fragment is not attached to any manager here.
     */
    public TopAppsFragment getTopAppsFragment(Bundle bundle) {
        return withArguments(new TopAppsFragment(), bundle);
    }
}
