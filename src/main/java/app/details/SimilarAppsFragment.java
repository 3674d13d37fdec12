/*
 * Lists apps similar to a given package in a vertical RecyclerView, fetched once through a
 * Retrofit call. The inflated view is cached in rootView. The first onCreateView inflates it,
 * reads PackageId and starts the request; later calls return the same view, which onDestroyView
 * detaches from its old parent. A progress bar shows while the request runs and is hidden on
 * either outcome. A lost connection opens the loading dialog while the fragment is started.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Adapter.SimilarAppsRVAdapter;
import com.hrm.android.market.Model.GetSimilarApps;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import retrofit2.Response;

public class SimilarAppsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public View rootView;
    public String packageId;
    public RecyclerView recyclerView;
    public Bundle arguments;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skipped once the view exists, so recreating the fragment's view does not repeat the
        // request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_similar_apps, container, false);

            arguments = this.getArguments();

            if (arguments != null) {
                packageId = arguments.getString("PackageId");
            }
            initViews();

            // Without a PackageId argument no request is made and the list stays empty.
            if (packageId != null)
                loadSimilarApps();
        }

        return rootView;
    }

    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        final AppCompatTextView titleText = rootView.findViewById(R.id.titleText);
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    @Override
    public void onDestroyView() {
        // The cached view must leave its old parent, because an Android view can have only one
        // parent and the next onCreateView returns it for a new container.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean state) {
        if (!state) {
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

    public final void loadSimilarApps() {
        // With no connection nothing is requested and the progress bar is never shown.
        if (CheckConnection.checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            final retrofit2.Call<GetSimilarApps> call = ApiHelper.getSimilarAppsCall(packageId);
            call.enqueue(new retrofit2.Callback<GetSimilarApps>() {
                @Override
                public void onResponse(retrofit2.Call<GetSimilarApps> call, Response<GetSimilarApps> response) {
                    AppHelper.hideLoading(progressBar, null);
                    if (response.isSuccessful()) {
                        SimilarAppsRVAdapter adapter = null;
                        // A null json leaves adapter null, so setAdapter(null) clears the list.
                        if (response.body().getJson() != null) {
                            adapter = new SimilarAppsRVAdapter(response.body().getJson());
                        }
                        recyclerView.setAdapter(adapter);
                    }

                }

                @Override
                public void onFailure(retrofit2.Call<GetSimilarApps> call, Throwable t) {
                    // A failure only hides the progress bar; no error is displayed.
                    AppHelper.hideLoading(progressBar, null);
                }
            });
        }
    }
}
