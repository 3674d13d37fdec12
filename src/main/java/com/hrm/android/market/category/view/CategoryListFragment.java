/*
 * Shows one of three category lists (apps, games or audio), chosen by the KEY_LIST_TYPE argument,
 * which getArguments must provide. onCreateView styles the top bar for that type, then loads
 * categories from a per-type cache entry or, on a miss, from a GET request whose callback sorts,
 * caches and displays them. App and game lists share one cached list and differ only in which
 * parent id's children they show; audio shows the whole fetched list. Tapping a row sends its id,
 * title and a type tag to the category swipe screen. The attached activity is used throughout, so
 * these steps assume the fragment is attached.
 */
package com.hrm.android.market.category.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.category.Category;
import com.hrm.android.market.category.rest.GetAllCategoriesRestCommand;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListFragment extends ParentFragment {

    /**
     * Argument key; its value should be one of the three list-type constants below.
     */
    public static final String KEY_LIST_TYPE = "key-list-type";
    public static final String APP_LIST_TYPE = "app-list-type";
    public static final String GAME_LIST_TYPE = "game-list-type";
    public static final String AUDIO_LIST_TYPE = "audio-list-type";
    /**
     * Holds the in-flight request so onDestroyView can cancel it.
     */
    private Request request;
    private View rootView;
    private Map<Long, List<Category>> categoriesByParent;
    private List<Category> topLevelCategories;
    private LinearLayout loadingLayout;
    private LinearLayout topBar;
    private boolean loaded = false;
    private ManagerActivity activity;
    /**
     * Read once in onCreateView; it picks the cache key, the command name, the parent id filter
     * and the type tag sent on click. Any other value gets no styling and no cache lookup, falls
     * back to the apps command, and fillView sets no adapter.
     */
    private String listType;

    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView AppsCategoryFragment called,mActivity=null");
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        // Cancelling stops Volley from delivering a response into a destroyed view.
        if (this.request != null) {
            this.request.cancel();
            request = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_list,
                container, false);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        topBar = (LinearLayout) rootView.findViewById(R.id.topBar);
        Bundle bundle = this.getArguments();
        // A missing arguments bundle would throw here.
        listType = bundle.getString(KEY_LIST_TYPE);
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
        // The comparison runs on the constant, so a null listType matches no branch instead of
        // throwing.
        if (APP_LIST_TYPE.equalsIgnoreCase(listType)) {
            textView.setText(R.string.apps_title);
            iconView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_android)
                    .colorRes(R.color.white)
                    .actionBarSize());
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.app));
        } else if (GAME_LIST_TYPE.equalsIgnoreCase(listType)) {
            textView.setText(R.string.games_title);
            iconView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_games)
                    .colorRes(R.color.white)
                    .actionBarSize());
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.game));
        } else if (AUDIO_LIST_TYPE.equalsIgnoreCase(listType)) {
            textView.setText(R.string.audio_title);
            iconView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_library_music)
                    .colorRes(R.color.white)
                    .actionBarSize());
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.book));
        }
        // Must follow the assignment of listType, since the cache key and command both depend on
        // it.
        loadCategories();
        trackScreen();
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setCurrentFragmentId(R.layout.fragment_category_list);
        return rootView;
    }

    private void trackScreen() {
        // Assumes the application object is an AvvalMarketApp. A screen-view hit is sent on every
        // onCreateView.
        Tracker tracker = ((AvvalMarketApp) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("CategoryListFragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("AppsCategoryFragment", "onPause() called");
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.back);
    }

    public class CategoryListCallback extends AsyncCallback<Void, List<Category>> {

        private final View anchorView;
        private ProgressDialog progressDialog;

        public CategoryListCallback(View anchorView) {
            this.anchorView = anchorView;
            progressDialog = new ProgressDialog(anchorView.getContext());
        }

        @Override
        public void onCallFailure(VolleyError volleyError) {
            // Shows a failure dialog with the fragment_main_swipe layout id; hideLoading is not
            // called, so the loading layout stays visible.
            Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_main_swipe);
        }

        @Override
        public void onPreCall() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCallSuccess(List<Category> result) {
            Collections.sort(result);
            // Audio results get their own key. App and game results share one key, so a fetch for
            // either fills the cache for both.
            if(AUDIO_LIST_TYPE.equalsIgnoreCase(listType)) {
                LocalCache.put("cache-audio-category-list", result);
            } else {
                LocalCache.put("category-list", result);
            }
            fillView(result);
            hideLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    private void loadCategories() {

        List<Category> categories = null;
        // App and game read the same entry, so opening games after apps hits the cache.
        if (APP_LIST_TYPE.equalsIgnoreCase(listType) || GAME_LIST_TYPE.equalsIgnoreCase(listType)) {
            categories = (List<Category>) LocalCache.get("category-list");
        }else if(AUDIO_LIST_TYPE.equalsIgnoreCase(listType)) {
            categories = (List<Category>) LocalCache.get("cache-audio-category-list");
        }
        // Null means a cache miss or an unrecognized list type; both fetch.
        if (categories == null) {
            // The command name alone selects audio or all categories; this class never calls
            // setType.
            final CallCommand callCommand = new CallCommand(AUDIO_LIST_TYPE.equalsIgnoreCase(listType) ? GetAllCategoriesRestCommand.REST_COMMAND_NAME_AUDIO : GetAllCategoriesRestCommand.REST_COMMAND_NAME
                    , null);

            final CategoryListCallback callback = new CategoryListCallback(rootView);
            request = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        } else {
            fillView(categories);
        }
    }

    private void fillView(List<Category> result) {
        hideLoading();
        Log.d("CategoryListFragment >", "fillView, currentType: " + listType);
        // Reset before groupByParent appends to it; for audio it stays empty.
        topLevelCategories = new ArrayList<>();
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        if (APP_LIST_TYPE.equalsIgnoreCase(listType) || GAME_LIST_TYPE.equalsIgnoreCase(listType)) {
            categoriesByParent = groupByParent(result);
            // Parent id 1 is used for apps and 2 for games. For example, categories with parents
            // [1, 2, 1] show two rows for apps and one for games.
            Long key = APP_LIST_TYPE.equalsIgnoreCase(listType) ? 1L : 2L;
            List<Category> mapSize = categoriesByParent.get(key);
            if (mapSize == null) {
                mapSize = new ArrayList<>();
            }
            // If nothing has the chosen parent id, mapSize is empty and an empty list is shown.
            Log.d("CategoryListFragment >", "fillView, currentType: " + listType + " , key: " + key + " mapSize: " + mapSize.size());
            // If no category has the chosen parent id, mapSize is empty and an empty list is
            // shown.
            listView.setAdapter(new CategoryListAdapter(activity, R.layout.category_list_row, mapSize));
        } else if (AUDIO_LIST_TYPE.equalsIgnoreCase(listType)) {
            // The audio list is shown unfiltered, in the sorted order, including categories with
            // no parent.
            listView.setAdapter(new CategoryListAdapter(activity, R.layout.category_list_row, result));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();

                // Parses back the id text the adapter wrote; non-numeric text would throw
                // NumberFormatException.
                Long categoryId = Long.valueOf(((TextView) view.findViewById(R.id.textViewCategoryId)).getText().toString());
                bundle.putLong("categoryId", categoryId);
                bundle.putString("categoryTitle", ((TextView) view.findViewById(R.id.textViewCategoryTitle)).getText().toString());
                // "type-audio" is the value GetAllCategoriesRestCommand.createRestUrl compares
                // against to choose the books path.
                bundle.putString("categoryType", AUDIO_LIST_TYPE.equalsIgnoreCase(listType) ? "type-audio" : "type-app");
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.navigate(R.layout.fragment_category_swipe, bundle, "" + categoryId);
            }
        });
    }

    /**
     * Buckets categories by parent id and keeps their input order; categories with a null parent
     * go to topLevelCategories. For example, parents [null, 1, 2] for a, b, c give top = [a] and
     * map = {1: [b], 2: [c]}.
     */
    private Map<Long, List<Category>> groupByParent(List<Category> categories) {

        Map<Long, List<Category>> map = new HashMap<>();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.getParentId() == null) {
                topLevelCategories.add(category);
            } else {
                ArrayList<Category> categoryList;
                if (map.get(category.getParentId()) == null) {
                    categoryList = new ArrayList<>();
                } else {
                    // The cast holds because only ArrayList values are stored in this map.
                    categoryList = (ArrayList<Category>) map.get(category.getParentId());
                }
                categoryList.add(category);
                // Needed only for a newly created bucket; re-putting an existing list changes
                // nothing.
                map.put(category.getParentId(), categoryList);
            }
        }

        return map;
    }

    private void hideLoading() {
        // Called from fillView and again from onCallSuccess, which has no effect the second time.
        loadingLayout.setVisibility(View.GONE);
    }

}
