/*
 * Shows a grid of apps for the category and slug passed in the arguments, under an optional title.
 * The root view is built once: setupViews binds the views and sizes the grid, then loadMoreApps
 * fetches the list and installs a new adapter. onDestroyView detaches the cached view from its
 * parent so the next onCreateView can return it again. Between onStart and onStop the fragment
 * listens for network changes and opens a loading dialog when the connection drops.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import com.hrm.android.market.Adapter.SecondSubCategoryRVAdapter;
import com.hrm.android.market.Model.Category.SecondSubCategory;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecondSubCategoryFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public View rootView;
    public String category;
    public String title;
    public String slug;
    public RecyclerView appsList;
    public ProgressBar loadingBar;
    public AppCompatTextView titleText;
    public boolean loading;

    public SecondSubCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflation, argument reading and the request happen only on the first call. Later
            // calls return the cached tree with its loaded list.
            rootView = inflater.inflate(R.layout.fragment_second_sub_category, container, false);

            Bundle b = getArguments();
            // The arguments must be set, and a missing key leaves that field null.
            slug = b.getString("Slug");
            category = b.getString("Category");
            title = b.getString("Title");

            // setupViews must run first, because loadMoreApps uses the loading bar and list that
            // it binds.
            setupViews();
            loadMoreApps();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    public final void loadMoreApps() {
        if (CheckConnection.checkInternetConnection()) {
            // When offline the bar is not shown, nothing is requested, and the grid stays without
            // an adapter.
            loadingBar.setVisibility(View.VISIBLE);
            Call<SecondSubCategory> moreAppsCall = ApiHelper.getMoreAppsCall(category, slug);
            moreAppsCall.enqueue(new Callback<SecondSubCategory>() {
                @Override
                public void onFailure(Call<SecondSubCategory> call, Throwable t) {
                    loading = false;
                    AppHelper.hideLoading(loadingBar, null);
                }

                @Override
                public void onResponse(Call<SecondSubCategory> call,
                                       Response<SecondSubCategory> response) {
                    loading = false;
                    // The bar is hidden before the response is checked, so it goes away whatever
                    // the outcome.
                    AppHelper.hideLoading(loadingBar, null);
                    if (response.isSuccessful()) {
                        ArrayList apps = null;
                        if (response.body().getData() != null)
                            apps = response.body().getData();
                        SecondSubCategoryRVAdapter adapter = new SecondSubCategoryRVAdapter(apps);
                        appsList.setAdapter(adapter);
                        loading = false;
                    }
                }
            });
        }
    }

    public final void setupViews() {
        loadingBar = rootView.findViewById(R.id.loading_progress_second_sub_cat);
        titleText = rootView.findViewById(R.id.text_title_second_sub_cat);
        appsList = rootView.findViewById(R.id.recycler_apps_second_sub_cat);
        String screenSize = AppHelper.getScreenSize();
        // The grid has three columns unless the size is "none_screen", which gets four. Any
        // unmatched string also keeps three.
        int numberOfColumns = 3;
        switch (screenSize) {
            case "small_screen":
                numberOfColumns = 3;
                break;
            case "normal_screen":
                numberOfColumns = 3;
                break;
            case "large_screen":
                numberOfColumns = 3;
                break;
            case "none_screen":
                numberOfColumns = 4;
                break;
        }
        GridLayoutManager manager = new GridLayoutManager(getActivity(), numberOfColumns);
        appsList.setLayoutManager(manager);
        // Without a title, the text view keeps its layout value.
        if (title != null)
            titleText.setText(title);
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a lost connection opens the dialog. Reconnecting does not reload the list.
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }
}
