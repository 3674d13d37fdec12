/*
 * Shows a retry screen after a server call fails and, when the refresh button is tapped, sends the
 * user back to the screen whose call failed. That screen is identified by a layout resource id
 * read from the arguments under PREVIOUS_FRAGMENT, with the home layout as the default.
 * onCreateView and onBringToFront both run initViews, which records that id and wires the button
 * to this fragment. onClick then maps the id to a navigate call on the hosting MainActivity,
 * rebuilding the target's arguments from this fragment's own arguments. The host reference is held
 * only between onAttach and onDetach.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;

public class CallServerFailedFragment extends ParentFragment implements View.OnClickListener {

    /**
     * Argument key holding the layout resource id of the screen whose server call failed.
     */
    public static String PREVIOUS_FRAGMENT = "previous-fragment";
    private View rootView;
    private ManagerActivity managerActivity;
    private Button refreshButton;
    /**
     * Layout resource id used as the switch key in onClick; it is overwritten on every initViews
     * call.
     */
    private int previousFragmentId;


    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "CallServerFailedFragment called,mActivity=null");
        // rootView stays null if onCreateView never ran, so in that case nothing is released.
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }


        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // The host must be a ManagerActivity; any other activity makes this cast throw
        // ClassCastException during attach, and onCreateView and onClick further require it to be
        // a MainActivity.
        managerActivity = (ManagerActivity) mActivity;

    }

    @Override
    public void onDetach() {
        super.onDetach();


        // The activity is dropped here, so onClick, which dereferences it, only works while the
        // fragment is attached.
        managerActivity = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_server_failed, container, false);

        // initViews looks up the button inside rootView, so it must run after inflation; the
        // current fragment id is then set on the activity.
        initViews(getArguments());
        ((MainActivity) managerActivity).setCurrentFragmentId(R.layout.fragment_call_server_failed);


        return rootView;
    }

    private void initViews(Bundle arg) {
        refreshButton = (Button) rootView.findViewById(R.id.refresh);

        if ("hamrahaval".equalsIgnoreCase("hamrahaval")) {
            refreshButton.setBackgroundResource(R.drawable.continue_button_background_hamrah);
        }

        if (arg != null) {
            // A bundle without a PREVIOUS_FRAGMENT entry gives 0 here, which matches no case in
            // onClick and so falls through to the default back navigation.
            previousFragmentId = arg.getInt(PREVIOUS_FRAGMENT);
        } else {
            // With no arguments at all, the home layout is assumed, so a tap opens the main swipe
            // screen at tab 6.
            previousFragmentId = R.layout.fragment_home;
        }

        refreshButton.setOnClickListener(this);

    }

    @Override
    public void onBringToFront(Bundle args) {
        // Re-reads the target from the new bundle, so a reused instance retries whichever screen
        // failed most recently; the listener is set again without harm.
        initViews(args);
    }

    @Override
    public void onClick(View view) {
        // Fresh bundle for the target screen; each case fills only the keys that screen reads.
        Bundle args = new Bundle();
        Log.d("CallserverFail", "PREVIOUS_FRAGMENT: " + previousFragmentId);

        String title;
        // Example: an id equal to fragment_best_seller_apps puts key_tab 2 and opens the main
        // swipe screen with tag "main"; several list layouts map onto tabs of that same swipe
        // screen this way.
        switch (previousFragmentId) {
            case R.layout.fragment_best_seller_apps:
                args.putInt("key_tab", 2);

                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;
            case R.layout.fragment_category_new:
                args.putInt("key-tab", 0);

                title = "";
                long id = 0;
                // Category id and title come from this fragment's creation arguments, not from the
                // bundle given to onBringToFront; without them the category swipe opens with id 0,
                // a null-free empty title and the tag "0".
                if (getArguments() != null) {
                    id = getArguments().getLong("appCategoryID");
                    title = getArguments().getString("appCategoryTitle");
                }
                args.putLong("categoryId", id);
                args.putString("categoryTitle", title);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_category_swipe, args, "" + id);
                break;

            // Same category lookup as the case above, selecting tab 3 of the category swipe
            // screen.
            case R.layout.fragment_category_popular:
                args.putInt("key-tab", 3);

                title = "";
                id = 0;
                if (getArguments() != null) {
                    id = getArguments().getLong("appCategoryID");
                    title = getArguments().getString("appCategoryTitle");
                }
                args.putLong("categoryId", id);
                args.putString("categoryTitle", title);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_category_swipe, args, "" + id);
                break;

            // Same category lookup again, selecting tab 2.
            case R.layout.fragment_category_top:
                args.putInt("key-tab", 2);

                title = "";
                id = 0;
                if (getArguments() != null) {
                    id = getArguments().getLong("appCategoryID");
                    title = getArguments().getString("appCategoryTitle");
                }
                args.putLong("categoryId", id);
                args.putString("categoryTitle", title);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_category_swipe, args, "" + id);
                break;

            // The editor choice screens need no arguments, so they are reopened with the empty
            // bundle.
            case R.layout.fragment_editor_choice_apps:
                ((MainActivity) managerActivity).navigate(R.layout.fragment_editor_choice_apps, args, "editorChoiceApps");


                break;
            case R.layout.fragment_editor_choice_games:
                ((MainActivity) managerActivity).navigate(R.layout.fragment_editor_choice_games, args, "editorChoiceGames");
                break;

            case R.layout.fragment_iranian:
                args.putInt("key_tab", 4);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;

            case R.layout.fragment_mci:
                args.putInt("key_tab", 5);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;

            case R.layout.fragment_popularity:
                args.putInt("key_tab", 0);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;

            case R.layout.fragment_developer_apps:
                long developerId = 0;
                String developerName = "";

                // Without arguments the developer screen opens with id 0 and an empty name.
                if (getArguments() != null) {
                    developerId = getArguments().getLong("appDeveloperId");
                    developerName = getArguments().getString("appNameDeveloperName");
                }
                args.putLong("developerId", developerId);
                args.putString("developerName", developerName);

                ((MainActivity) managerActivity).navigate(R.layout.fragment_developer_apps, args, developerName);
                break;

            case R.layout.fragment_new_apps:
                args.putInt("key_tab", 3);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;

            // Selects tab 1 of the category swipe screen, using the same category keys as the
            // other category cases.
            case R.layout.fregment_category_trend:
                args.putInt("key-tab", 1);

                long categoryId = getArguments().getLong("appCategoryID");

                String categoryTitle = getArguments() != null ? getArguments().getString("appCategoryTitle") : "";

                args.putLong("categoryId", categoryId);
                args.putString("categoryTitle", categoryTitle);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_category_swipe, args, "" + categoryId);

                break;

            case R.layout.fragment_search:
                // Without arguments there are no search words, so the tap does nothing and this
                // screen stays shown.
                if (getArguments() != null) {
                    args.putString("searchWords", getArguments().getString("AppSearchWords"));
                    ((MainActivity) managerActivity).navigate(R.layout.fragment_search, args, "searchApps");

                }
                break;
            case R.layout.fragment_top:
                args.putInt("key_tab", 1);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");

                break;

            // The package id is read from the arguments and also used as the navigation tag.
            case R.layout.fragment_related_apps:
                String packageIdRelated = getArguments().getString("appPackageID");
                args.putString("packageId", packageIdRelated);
                String appRelatedtitle = getArguments() != null ? getArguments().getString("appRelatedtitle") : "";
                args.putString("appName", appRelatedtitle);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_related_apps, args, packageIdRelated);


                break;
            case R.layout.fragment_app_detail:
                // As with search, missing arguments mean no navigation happens on the tap.
                if (getArguments() != null) {
                    String packageId = getArguments().getString("appPackageID");
                    args.putString("packageId", packageId);
                    ((MainActivity) managerActivity).navigate(R.layout.fragment_app_detail, args, packageId);
                }
                break;
            case R.layout.fragment_trend:
                args.putInt("key_tab", 1);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;
            // Home maps to tab 6 of the main swipe screen, which is also the destination when no
            // arguments were given.
            case R.layout.fragment_home:
                args.putInt("key_tab", 6);
                ((MainActivity) managerActivity).navigate(R.layout.fragment_main_swipe, args, "main");
                break;
            // The category list is reopened directly with an empty bundle under the tag
            // "appsCategory".
            case R.layout.fragment_category_list:
                ((MainActivity) managerActivity).navigate(R.layout.fragment_category_list, args, "appsCategory");


                break;
            // Any layout id not listed above, including 0, returns to the previous screen through
            // the activity's back handling.
            default:
                managerActivity.onBackPressed();
                break;
        }
    }
}
