/*
 * Shows one tab's list of categories. On the first view creation it reads the tab position from
 * the arguments, binds the list, progress and swipe-refresh views, and requests every category.
 * The response is split by parent id into applications (parent 1) and games (parent 2). The
 * position then picks which list feeds a new adapter: 1 for applications and 0 for games. A pull
 * to refresh reruns the same request. The root view is cached, so views and data are built once
 * even when the fragment's view is recreated.
 */
package app.category;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Adapter.CategoryRVAdapter;
import com.hrm.android.market.Model.Category.MainCategory;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryListFragment extends Fragment {

    public RecyclerView recyclerView;
    public View rootView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Bundle arguments;
    /**
     * Read from the "position" argument; with no arguments bundle it stays 0, which selects the
     * games list.
     */
    public int position;

    /**
     * Must run after rootView is inflated, because every lookup goes through it; the refresh
     * gesture is wired straight to fetchCategories.
     */
    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        progressBar = rootView.findViewById(R.id.progress_bar);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCategories();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls return the same rootView, so the
        // lookups and the first request are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category_list, container, false);

            arguments = getArguments();
            if (arguments != null) position = arguments.getInt("position");

            // initViews must come first, since fetchCategories shows progressBar at once and its
            // callback later sets the adapter on recyclerView.
            initViews();

            fetchCategories();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the cached root from its old parent lets onCreateView hand it out again
        // without it already having a parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }


    /**
     * Nothing is requested while offline; a pull started offline is stopped at once.
     */
    public final void fetchCategories() {
        if (CheckConnection.checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            // enqueue runs the request in the background, and Retrofit on Android delivers these
            // callbacks on the main thread, so the views are touched directly.
            ApiHelper.getCategoriesCall().enqueue(new Callback<MainCategory>() {
                @Override
                public void onResponse(Call<MainCategory> call, Response<MainCategory> response) {
                    // Loading is hidden on every response, as well as on failure.
                    AppHelper.hideLoading(progressBar, swipeRefreshLayout);
                    // An unsuccessful response keeps whatever adapter the list already had.
                    if (response.isSuccessful()) {
                        CategoryRVAdapter adapter = null;


                                // A body with no data list leaves this empty; only parents 1 and
                                // 2 are kept, so any other parent id is dropped.
                                List<MainCategory.Datum> mainCategories
                                        = response.body().getData() != null ?
                                        response.body().getData() : new ArrayList<MainCategory.Datum>();

                                List<MainCategory.Datum> appsCategories = new ArrayList<>();
                                List<MainCategory.Datum> gamesCategories = new ArrayList<>();


                                // Example: parent ids [1, 2, 3, 1] give two application entries
                                // and one game entry, and the entry with parent 3 is dropped.
                                for (int i = 0; i < mainCategories.size(); i++) {
                                    if (mainCategories.get(i).getParentId() == 1)
                                        appsCategories.add(mainCategories.get(i));
                                    else if (mainCategories.get(i).getParentId() == 2)
                                        gamesCategories.add(mainCategories.get(i));
                                }

                                Log.d("apps_size", appsCategories.size() + "");
                                Log.d("games_size", gamesCategories.size() + "");

                        // Example: position 1 shows appsCategories; a position other than 0 or 1
                        // leaves adapter null, and the list is left unchanged.
                        if (position == 1) adapter = new CategoryRVAdapter(appsCategories);
                        else if (position == 0) adapter = new CategoryRVAdapter(gamesCategories);

                        if (adapter != null) recyclerView.setAdapter(adapter);

                    }
                }

                @Override
                public void onFailure(Call<MainCategory> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, swipeRefreshLayout);
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


}
