/*
 * Shows a three-column grid of movie categories fetched from the server. The adapter is built over
 * the movies list, and each successful response replaces that list's contents in place and then
 * notifies the adapter. The same list object must therefore stay shared between the fragment and
 * the adapter. The request is sent on every onResume, so returning to the fragment reloads the
 * grid.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Adapter.MoviesItemAdapter;
import com.hrm.android.market.Model.Home.GetVideoCategory;
import com.hrm.android.market.Model.Home.Movie;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoviesFragment extends Fragment {
    public MoviesItemAdapter adapter;
    public RecyclerView moviesList;
    /**
     * This is the backing list handed to the adapter in setupRecycler. It is cleared and refilled,
     * never replaced, so the adapter keeps seeing the current items.
     */
    public ArrayList<Movie> movies = new ArrayList<>();
    public ProgressBar loadingBar;
    public LinearLayout emptyContainer;
    public AppCompatTextView emptyText;

    public MoviesFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies, container, false);

        // A new view is inflated on each call, and the fields are rebound. The adapter is rebuilt
        // over the same movies list, so items already loaded reappear at once.
        bindViews(view);

        setupRecycler();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so the views the request touches are bound. There is no
        // connectivity check; an offline call ends in onFailure.
        loadCategory();
    }

    public final void bindViews(View view) {
        emptyContainer = view.findViewById(R.id.container_empty_apps);
        moviesList = view.findViewById(R.id.recycler_movies);
        loadingBar = view.findViewById(R.id.loading_movies);
        emptyText = view.findViewById(R.id.text_empty_movies);
    }

    public final void setupRecycler() {
        adapter = new MoviesItemAdapter(movies);
        // The grid has 3 columns in vertical orientation, and is not reversed.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        // With a fixed size, changes to the adapter's contents do not make the recycler resize
        // itself.
        moviesList.setHasFixedSize(true);
        moviesList.setLayoutManager(manager);
        moviesList.setAdapter(adapter);
    }

    public final void loadCategory() {
        Call<GetVideoCategory> getVideoCategory = ApiHelper.getVideoCategoryCall();
        getVideoCategory.enqueue(new Callback<GetVideoCategory>() {
            @Override
            public void onResponse(Call<GetVideoCategory> call, Response<GetVideoCategory> response) {
                // Any failed check, whether unsuccessful, null body, success false or null data,
                // is shown as a failure is.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() && response.body().getData() != null) {
                    loadingBar.setVisibility(View.GONE);
                    // On success the empty container is hidden.
                    emptyContainer.setVisibility(View.GONE);
                    // Clearing before adding replaces the old items, so repeated resumes do not
                    // duplicate categories.
                    movies.clear();
                    movies.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                } else {
                    // In this branch the empty container keeps its current visibility, and only
                    // the empty text is made visible.
                    loadingBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<GetVideoCategory> call, Throwable t) {
                // A failure, like a failed check above, reveals the empty text.
                loadingBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
