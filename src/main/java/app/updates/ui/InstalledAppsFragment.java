/*
 * Lists the apps installed on the device in a RecyclerView, running the lookup on an AsyncTask's
 * background thread. onCreateView inflates once, and initViews binds the widgets and starts the
 * task. onPreExecute shows the progress bar, doInBackground replaces the apps field, and
 * onPostExecute hides the bar and sets a new adapter. The network observer is active between
 * onStart and onStop and only shows a dialog when the connection is lost.
 */
package app.updates.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import com.hrm.android.market.Adapter.InstalledAppsRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.GetUpdatesList;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

public class InstalledAppsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    AppCompatTextView titleView,emptyText;
    /**
     * Starts empty so onPostExecute still has a list when doInBackground returns early because the
     * activity is gone.
     */
    ArrayList<GetUpdatesList.Datum> apps = new ArrayList<>();
    View rootView;
    RelativeLayout emptyLayout;

    public InstalledAppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // the root view is built once and reused on later calls
        if (rootView == null) {
           rootView = inflater.inflate(R.layout.updates, container, false);
            initViews();
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // detach the cached root view so it can be attached again later
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean hasInternet) {
        if (!hasInternet) {
            // Only a dropped connection is handled; nothing reloads when it returns.
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(getActivity(),this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(),this);
    }

    private void initViews(){

        emptyLayout = rootView.findViewById(R.id.rl_empty);
        emptyText = rootView.findViewById(R.id.empty_item);
        titleView = (AppCompatTextView) rootView.findViewById(R.id.title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videos_rv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        titleView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.installed_apps));

        // Started from initViews, so the task runs only on the first inflation of the cached view.
        new InstalledAppsLoadTask().execute();

    }

    private class InstalledAppsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }
        @Override
        protected Void doInBackground(Void... params) {
            // Skips loading if the fragment has lost its activity before the background work starts.
            FragmentActivity activity = getActivity();
            if (activity == null) return null;
            // Written on the background thread and read in onPostExecute, which AsyncTask runs on
            // the main thread after this method returns.
            apps = AppHelper.getInstalledApps(activity, "InstalledAppsFragment");
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Each run builds a fresh adapter over whatever apps holds at that point.
            InstalledAppsRVAdapter adapter = new InstalledAppsRVAdapter(apps);
            recyclerView.setAdapter(adapter);

            // With zero apps, the rl_empty container is set GONE and the empty_item text is made
            // VISIBLE; a non-empty result leaves both as the layout defined them.
            if (apps.size() == 0){
                emptyLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }

    }
}
