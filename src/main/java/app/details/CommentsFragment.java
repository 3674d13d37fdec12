/*
 * Shows an app's reviews and its rating summary for the package id passed in the arguments.
 * onCreateView inflates and binds the layout once, then starts two independent Retrofit requests.
 * One fills the rating bar, the average text and the per-star counts; the other installs the
 * comment list's adapter. Both requests run only when the connectivity check passes, and their
 * callbacks write to views held in fields, so bindViews must run before either request. Between
 * onStart and onStop the fragment is registered for network changes and opens a loading dialog
 * when the connection drops.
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

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import com.hrm.android.market.Adapter.CommentsListRVAdapter;
import com.hrm.android.market.Model.GetComments;
import com.hrm.android.market.Model.GetRateStars;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.text.NumberFormat;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public View view;
    public String packageId;
    public RecyclerView commentsList;
    public MaterialRatingBar ratingBar;
    public AppCompatTextView rateText;
    public AppCompatTextView totalText;
    public AppCompatTextView oneStarText;
    public AppCompatTextView twoStarText;
    public AppCompatTextView threeStarText;
    public AppCompatTextView fourStarText;
    public AppCompatTextView fiveStarText;
    /**
     * The last loaded average and per-star counts. They stay at zero until a rating response
     * succeeds.
     */
    public float rate;
    public int oneStar, twoStar, threeStar, fourStar, fiveStar;
    public ProgressBar loadingProgress;
    public CommentsListRVAdapter adapter;
    public Bundle args;

    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // The view is kept in a field, so when the fragment's view is created again the same
            // tree is returned and neither request is repeated. Loading happens once per fragment
            // instance.
            view = inflater.inflate(R.layout.fragment_comments, container, false);
            args = getArguments();
            if (args != null) {
                packageId = args.getString("PackageId");
            }
            bindViews();
            // Without a "PackageId" string argument, packageId stays null. The views are still
            // bound, but nothing is requested and the layout keeps its defaults.
            if (packageId != null) {
                loadRateStars();
                loadComments();
            }
        }
        return view;
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a lost connection gets a reaction here. Regaining the connection does nothing, so
        // requests that were skipped or failed are not sent again from this method.
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is added on each start and removed in onStop, so the dialog can only open
        // while the fragment is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    public final void loadComments() {
        // With no connection the method does nothing: the spinner is not shown and no request is
        // sent.
        if (CheckConnection.checkInternetConnection()) {
            loadingProgress.setVisibility(View.VISIBLE);
            Call<GetComments> call = ApiHelper.getCommentsListCall(packageId);
            call.enqueue(new Callback<GetComments>() {
                @Override
                public void onFailure(Call<GetComments> call, Throwable t) {
                    // The spinner is hidden on failure as well as on response, so it does not stay
                    // up after the call ends.
                    AppHelper.hideLoading(loadingProgress, null);
                }

                @Override
                public void onResponse(Call<GetComments> call, Response<GetComments> response) {
                    AppHelper.hideLoading(loadingProgress, null);
                    if (response.isSuccessful()) {
                        // A null or empty list leaves the recycler as it was, with no adapter on
                        // first load. Each non-empty result gets a new adapter.
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            adapter = new CommentsListRVAdapter(response.body().getData());
                            commentsList.setAdapter(adapter);
                        }
                    }
                }
            });
        }
    }

    public final void loadRateStars() {
        if (CheckConnection.checkInternetConnection()) {
            // This request shows no spinner and runs alongside loadComments, so either may finish
            // first.
            Call<GetRateStars> stars = ApiHelper.getRateStarsCall(packageId);
            stars.enqueue(new Callback<GetRateStars>() {
                @Override
                public void onResponse(Call<GetRateStars> call, Response<GetRateStars> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getSuccess()) {
                            rate = response.body().getRate();
                            ratingBar.setRating(rate);
                            // String.format uses the default locale and rounds to one decimal, so
                            // for example 4.26 shows as 4.3.
                            rateText.setText(String.format("%.1f", rate));
                            oneStar = response.body().getOneStar();
                            twoStar = response.body().getTwoStar();
                            threeStar = response.body().getThreeStar();
                            fourStar = response.body().getFourStar();
                            fiveStar = response.body().getFiveStar();
                            // The total is the sum of the five counts with US grouping. For
                            // example, 980 + 200 + 100 + 40 + 12 = 1332 shows as 1,332.
                            totalText.setText("" +
                                    NumberFormat.getNumberInstance(Locale.US).format(
                                            (oneStar + twoStar + threeStar + fourStar + fiveStar)));
                            // Counts are written in reverse order. The view bound as one-star gets
                            // the five-star count, two-star gets four-star, and so on, with
                            // three-star unchanged.
                            oneStarText.setText("" +
                                    NumberFormat.getNumberInstance(Locale.US).format(fiveStar));
                            twoStarText.setText("" +
                                    NumberFormat.getNumberInstance(Locale.US).format(fourStar));
                            threeStarText.setText("" +
                                    NumberFormat.getNumberInstance(Locale.US).format(threeStar));
                            fourStarText.setText("" +
                                    NumberFormat.getNumberInstance(Locale.US).format(twoStar));
                            fiveStarText.setText("" + NumberFormat.getNumberInstance(Locale.US).format(oneStar));
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetRateStars> call, Throwable t) {

                }
            });
        }
    }

    public final void bindViews() {
        commentsList = view.findViewById(R.id.recycler_comments_list);
        ratingBar = view.findViewById(R.id.rating_details_comment);
        rateText = view.findViewById(R.id.text_rate_details_comment);
        totalText = view.findViewById(R.id.Text_total_details_comment);
        oneStarText = view.findViewById(R.id.text_one_star_details_comment);
        twoStarText = view.findViewById(R.id.text_two_star_details_comment);
        threeStarText = view.findViewById(R.id.text_three_star_details_comment);
        fourStarText = view.findViewById(R.id.text_four_star_details_comment);
        fiveStarText = view.findViewById(R.id.text_five_star_details_comment);
        ProgressBar oneProgress = view.findViewById(R.id.progress_one_star_comment);
        ProgressBar twoProgress = view.findViewById(R.id.progress_two_star_comment);
        ProgressBar threeProgress = view.findViewById(R.id.progress_three_star_comment);
        ProgressBar fourProgress = view.findViewById(R.id.progress_four_star_comment);
        ProgressBar fiveProgress = view.findViewById(R.id.progress_five_star_comment);
        loadingProgress = view.findViewById(R.id.loading_progress_comment);
        // The list is vertical. Its adapter is set later, in loadComments, when comments arrive.
        commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
