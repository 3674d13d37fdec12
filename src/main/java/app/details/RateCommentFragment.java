/*
 * Lets the user rate an app with stars or write a comment, and the position argument chooses which
 * page is shown. The chosen rate passes between pages as a string stored in
 * AvvalMarket.appManager. onCreateView resets it to "0", loadLastRate fills it from the server,
 * and a star tap overwrites it. Tapping a star posts the rate at once and switches the details
 * pager to page 1, while submitting posts the typed comment with the stored rate. Both paths go
 * through postRate, which sends only when a connection is reported.
 */
package app.details;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.GetLastRateComment;
import com.hrm.android.market.Model.PostRateComment;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RateCommentFragment extends Fragment {
    public View rootView;
    public LinearLayout rateLayout;
    public LinearLayout commentLayout;

    /*
        متغیرها و اشیاء بخش ثبت نظر
     */
    public RatingBar ratingBar;
    public RelativeLayout submitLayout;
    public AppCompatEditText commentInput;

    /*
        متغیرهای این فرگمنت مثل شماره مکان و غیره
     */
    public int position;
    public String packageId;
    public int versionCode;

    public RateCommentFragment() {
        // Required empty public constructor
    }


    public final void loadLastRate() {
        // When offline nothing is fetched, and the bar and input keep the values set in
        // onCreateView.
        if (CheckConnection.checkInternetConnection()) {
            Call<GetLastRateComment> getLastRate = ApiHelper.getLastRateCommentCall(packageId);
            getLastRate.enqueue(new Callback<GetLastRateComment>() {
                @Override
                public void onResponse(Call<GetLastRateComment> call, Response<GetLastRateComment> response) {
                    if (response.isSuccessful() && response != null) {
                        // A rate of zero or less counts as no previous rate, so the bar and the
                        // stored rate stay as they are.
                        if (response.body().getRate() > 0) {
                            ratingBar.setRating(response.body().getRate());
                            // The stored value is the bar's own reading, so a rate of 4 is stored
                            // as "4.0".
                            AvvalMarket.appManager.setRate("" + ratingBar.getRating());
                        }
                        if (response.body().getMessage() != null) {
                            // A previous comment is put back in the input, so submitting again
                            // resends it unless the user edits it.
                            commentInput.setText(response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetLastRateComment> call, Throwable t) {

                }
            });
        }
    }

    public final void bindViews() {
        rateLayout = rootView.findViewById(R.id.linear_rate);
        commentLayout = rootView.findViewById(R.id.linear_comment);
        ratingBar = rootView.findViewById(R.id.rating);
        submitLayout = rootView.findViewById(R.id.re_submit);
        commentInput = rootView.findViewById(R.id.edt_input_comment);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_rate_comment, container, false);
        bindViews();
        // The arguments must be set with newInstance's keys. A missing int key gives 0 and a
        // missing package id gives null.
        position = getArguments().getInt("position");
        versionCode = getArguments().getInt("version_code");
        packageId = getArguments().getString("package_id");

        // The stored rate is shared by all apps, so this app's pages start without one until
        // its last rate arrives or a star is tapped.
        AvvalMarket.appManager.setRate("0");
        // The request runs asynchronously, so the listeners below may fire before the last rate
        // arrives.
        loadLastRate();

        // Position 0 is the rating page; any other position shows the comment page.
        if (position == 0) {
            rateLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
        } else {
            rateLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the press starts a post. Move and release events do nothing here.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The 300 ms delay lets the bar handle this touch first, so the rating read
                    // afterwards is the one just chosen. Returning false below passes the event on
                    // to the bar.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AvvalMarket.appManager.setRate("" + ratingBar.getRating());
                            // A star tap sends an empty comment with isEdit true. Because the
                            // comment is empty, postRate shows no toast when this succeeds.
                            postRate("",
                                    Float.parseFloat(AvvalMarket.appManager.getRate()),
                                    versionCode, Build.MODEL, true);
                            // The static pager in AppDetailsFragment must be set by the time a
                            // star is tapped.
                            AppDetailsFragment.viewPager.setCurrentItem(1);
                        }
                    }, 300);
                }
                return false;
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting sends the typed comment with the last stored rate, "0" when none was
                // stored.
                postRate(commentInput.getText().toString(),
                        Float.parseFloat(AvvalMarket.appManager.getRate()),
                        versionCode, Build.MODEL, false);
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the fragment with the argument keys that onCreateView reads.
     */
    public static RateCommentFragment newInstance(int position, String packageId, int versionCode) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("version_code", versionCode);
        args.putString("package_id", packageId);
        RateCommentFragment fragment = new RateCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isEdit is passed unchanged to the API helper. Callers here pass true for star taps and false
     * for submit.
     */
    public final void postRate(String comment, float rate, int versionCode, String model, boolean isEdit) {
        // When offline, nothing is sent and no message is shown.
        if (CheckConnection.checkInternetConnection()) {
            PostRateComment.Request request = new PostRateComment.Request();
            request.setComment(comment);
            request.setRate(rate);
            request.setVersionCode(versionCode);
            request.setDeviceName(model);

            Call<PostRateComment.Response> postRateComment = ApiHelper.postRateCommentCall(packageId, isEdit, request);
            postRateComment.enqueue(new Callback<PostRateComment.Response>() {
                @Override
                public void onResponse(Call<PostRateComment.Response> call, Response<PostRateComment.Response> response) {
                    if (response.isSuccessful()) {
                        String message = null;
                        if (response.body().getMessage() != null) {
                            message = response.body().getMessage();
                        }
                        // Only posts with a comment get a toast, so a rate-only post succeeds
                        // silently. A server message is shown with a fixed suffix added; without a
                        // message, a fixed text is shown instead.
                        if (!"".equals(comment)) {
                            if (message != null)
                                Toast.makeText(AvvalMarket.getAppContext(),
                                        message + " و" +
                                                (" پس از بازبینی منتشر خواهد شد"),
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(AvvalMarket.getAppContext(),
                                        (" نظر شما ثبت شد و") +
                                                (" پس از بازبینی منتشر خواهد شد"),
                                        Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PostRateComment.Response> call, Throwable t) {
                    // Any failure shows the same internet-error string, for rate-only and comment
                    // posts alike.
                    Toast.makeText(AvvalMarket.getAppContext(), R.string.setting_clear_internet_error, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
}
