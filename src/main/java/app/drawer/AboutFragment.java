/*
 * Shows the app's about-us text, fetched from the server as HTML, in an expandable text view with
 * a toggle row. onCreateView inflates the layout only on its first call, then runs initViews,
 * setupToggle and loadAboutUs in that order, because the last two use the views that initViews
 * stores in fields. The inflated view stays in rootView across view recreations. Between onStart
 * and onStop the fragment listens for connectivity changes and shows a loading dialog when the
 * connection drops.
 */
package app.drawer;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import at.blogc.android.views.ExpandableTextView;

import com.hrm.android.market.Model.GetAboutUs;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class AboutFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    /**
     * Receives the rendered HTML in loadAboutUs, and its expanded state decides what a toggle
     * click does.
     */
    public ExpandableTextView description;

    public RelativeLayout toggleLayout;

    public Button reloadButton;

    public ProgressBar progressBar;

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment view is recreated
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
            initViews();
            setupToggle();
            loadAboutUs();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, so the cached view must be detached here before the
        // next onCreateView returns it for a new container.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean connected) {
        // Only the loss of connection is handled, and regaining it does not reload the text.
        if (!connected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so network callbacks arrive only while the
        // fragment is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    public final void loadAboutUs() {
        // When offline, nothing is requested and no retry is scheduled, and loadAboutUs runs only
        // on the first inflation.
        if (CheckConnection.checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);

            ApiHelper.getAboutUsCall().enqueue(new Callback<GetAboutUs>() {
                @Override
                public void onResponse(Call<GetAboutUs> call, Response<GetAboutUs> response) {
                    // The progress bar is hidden on every response, as well as on failure.
                    AppHelper.hideLoading(progressBar, null);
                    if (response.isSuccessful()) {
                        // A successful response without a body or content leaves the view
                        // unchanged, and the animation settings are applied only once text has
                        // been set.
                        if (response.body() != null && response.body().getContent() != null) {
                            description.setText(Html.fromHtml(response.body().getContent()));
                            description.setAnimationDuration(750L);
                            description.setExpandInterpolator(new OvershootInterpolator());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAboutUs> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, null);
                }
            });
        }
    }


    /**
     * After an expand the toggle row is hidden and can't be clicked again, so the collapse branch
     * runs only if the row is clicked while the text is already expanded.
     */
    public final void setupToggle() {
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (description.isExpanded()) {
                    description.collapse();
                } else {
                    description.expand();
                    toggleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void initViews() {

        rootView.findViewById(R.id.back_arrow);

        AppCompatTextView titleText = rootView.findViewById(R.id.title_text);

        description = rootView.findViewById(R.id.text_view_description);

        toggleLayout = rootView.findViewById(R.id.toggle_button_layout);

        toggleLayout.setBackground(getContext().getResources().getDrawable(R.drawable.toggle_button_shape));

        reloadButton = rootView.findViewById(R.id.btnReload);


        reloadButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_blue_shape));

        progressBar = rootView.findViewById(R.id.progress_bar);

        // The reload button is styled but kept hidden, and nothing in this class shows it again.
        reloadButton.setVisibility(View.GONE);
    }

}
