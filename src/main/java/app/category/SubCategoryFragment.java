/*
 * Shows the subcategories of the category named by the "Category" argument. onCreateView inflates
 * and binds the views once, and then requests the subcategories only when that argument is
 * present. A successful response replaces the data list, and a new adapter built from the list and
 * the category name is set on the recycler view. Nothing is requested while offline, and there is
 * no refresh gesture.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Adapter.FirstSubCategoryRVAdapter;
import com.hrm.android.market.Model.Category.FirstSubCategory;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubCategoryFragment extends Fragment {

    public String category;
    public View rootView;
    public Bundle arguments;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public FirstSubCategoryRVAdapter adapter;
    /**
     * Starts empty, so a successful response with no data list still produces an adapter with no
     * rows.
     */
    public ArrayList<FirstSubCategory.Data> data = new ArrayList<>();

    public final void loadSubCategories() {
        if (CheckConnection.checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            ApiHelper.getSubCategoriesCall(category).enqueue(new Callback<FirstSubCategory>() {
                @Override
                public void onResponse(Call<FirstSubCategory> call,
                                       Response<FirstSubCategory> response) {
                    // No swipe-refresh layout exists here, so only the progress bar is passed.
                    AppHelper.hideLoading(progressBar, null);
                    if (response.isSuccessful()) {
                        // A null data list keeps the earlier contents of data, which are empty on
                        // the first load.
                        if (response.body().getData() != null) data = response.body().getData();
                        adapter = new FirstSubCategoryRVAdapter(data, category);
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Call<FirstSubCategory> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, null);
                }
            });
        }
    }

    public final void initViews() {
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.sub_category_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the list moves with its parent instead of scrolling by
        // itself; not being focusable stops it from taking focus.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);

            // initViews must come before loadSubCategories, which shows progressBar and later sets
            // the adapter on recyclerView.
            initViews();

            arguments = getArguments();
            if (arguments != null) {
                category = arguments.getString("Category");
                // With no arguments or no category, nothing is loaded and the list stays empty.
                if (category != null) loadSubCategories();
            }

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old parent so the next onCreateView can return it.
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }


}
