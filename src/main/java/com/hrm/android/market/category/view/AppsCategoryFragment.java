/*
 * Shows the child categories of parent id 1 as a tappable list. It fills the list from the shared
 * cache when an entry is there; otherwise it sends a GET request whose callback sorts the result,
 * caches it and displays it. onAttach stores the host activity, which onCreateView, the callback
 * and item clicks all use, so those steps assume the fragment is attached. The pending request is
 * kept so onDestroyView can cancel it. Tapping a row reads the category id and title back from the
 * row's text views and navigates to the category swipe screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.category.Category;
import com.hrm.android.market.category.rest.GetAllCategoriesRestCommand;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsCategoryFragment extends ParentFragment {

    /**
     * Holds the in-flight Volley request so it can be cancelled; it is cleared once cancelled.
     */
    private Request request;
    private View rootView;
    private Map<Long, List<Category>> categoriesByParent;
    /**
     * Rebuilt on every fillView and appended to by groupByParent with the categories whose parent
     * id is null.
     */
    private List<Category> topLevelCategories;
    private LinearLayout loadingLayout;
    private boolean loaded = false;
    /**
     * Set in onAttach and cleared in onDetach; the adapter context and navigation both read it.
     */
    private ManagerActivity activity;

    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView AppsCategoryFragment called,mActivity=null");
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        // Cancelling a Volley request stops its response from being delivered, so the callback
        // never touches a view that has been torn down.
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
        // Must come after rootView and loadingLayout are assigned, because both the cached path
        // and the callback use them.
        loadCategories();
        // The cast assumes the host activity is a MainActivity.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setCurrentFragmentId(R.layout.fragment_category_list);
        return rootView;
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

    /**
     * Drives the remote load. onPreCall shows the loading layout, and onCallSuccess sorts, caches
     * and renders. On failure only a dialog is shown, so the loading layout stays visible.
     */
    public class CategoryListCallback extends AsyncCallback<Void, List<Category>> {

        private final View anchorView;
        private ProgressDialog progressDialog;

        public CategoryListCallback(View anchorView) {
            this.anchorView = anchorView;
            progressDialog = new ProgressDialog(anchorView.getContext());
        }

        @Override
        public void onCallFailure(VolleyError volleyError) {
            Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_category_list);
        }

        @Override
        public void onPreCall() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCallSuccess(List<Category> result) {
            // Sorts in place by Category's natural ordering before caching, so later cache hits
            // are already ordered.
            Collections.sort(result);
            // This key is also read by CategoryListFragment for its app and game lists.
            LocalCache.put("category-list", result);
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
        // Cleared so the activity is no longer referenced once detached.
        this.activity = null;
    }

    private void loadCategories() {

        Log.d(CategoryListFragment.class.getName() + " call category list REST from back-end -> ", "");
        // Unchecked cast: it returns whatever was last stored under this key.
        List<Category> categories = (List<Category>) LocalCache.get("category-list");
        // Only a miss (null) triggers the request. A cached empty list is non-null and is rendered
        // as an empty list without a refetch.
        if (categories == null) {
            final CallCommand callCommand = new CallCommand(GetAllCategoriesRestCommand.REST_COMMAND_NAME
                    , null);

            // rootView is the anchor; its context is used to build the progress dialog.
            final CategoryListCallback callback = new CategoryListCallback(rootView);
            request = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        } else {
            fillView(categories);
        }
    }

    private void fillView(List<Category> result) {
        hideLoading();
        // Must be reset before groupByParent, which only appends to it.
        topLevelCategories = new ArrayList<>();
        categoriesByParent = groupByParent(result);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // Only the children of parent id 1 are shown. If no category has that parent, the adapter
        // receives an empty list.
        List<Category> children = categoriesByParent.get(1L);
        if (children == null) {
            children = new ArrayList<>();
        }
        // The activity serves as the adapter context, so it is null if the fragment has detached.
        listView.setAdapter(new CategoryListAdapter(activity, R.layout.category_list_row, children));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();

                // Reads back the id that CategoryListAdapter wrote with getId().toString().
                // Long.valueOf throws NumberFormatException if that text is not numeric.
                Long categoryId = Long.valueOf(((TextView) view.findViewById(R.id.textViewCategoryId)).getText().toString());
                bundle.putLong("categoryId", categoryId);
                bundle.putString("categoryTitle", ((TextView) view.findViewById(R.id.textViewCategoryTitle)).getText().toString());
                MainActivity mainActivity = (MainActivity) activity;
                // The id is passed both in the bundle and as a string in the third argument.
                mainActivity.navigate(R.layout.fragment_category_swipe, bundle, "" + categoryId);
            }
        });
    }

    /**
     * Buckets categories by parent id and keeps their input order inside each bucket; categories
     * with a null parent go to topLevelCategories instead. For example, parents [null, 1, 1, 2]
     * for a, b, c, d give top = [a] and map = {1: [b, c], 2: [d]}.
     */
    private Map<Long, List<Category>> groupByParent(List<Category> categories) {

        Map<Long, List<Category>> map = new HashMap<>();
        for (int i = 0; i < categories.size(); i++) {
            Category category = (Category) categories.get(i);
            if (category.getParentId() == null) {
                topLevelCategories.add(category);
            } else {
                ArrayList<Category> categoryList;
                // The cast below holds because this method only ever stores ArrayList values in
                // the map.
                if (map.get(category.getParentId()) == null) {
                    categoryList = new ArrayList<>();
                } else {
                    categoryList = (ArrayList<Category>) map.get(category.getParentId());
                }
                categoryList.add(category);
                // Re-putting an existing list is a no-op; the put matters only when a new bucket
                // was just created.
                map.put(category.getParentId(), categoryList);
            }
        }

        return map;
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

}
