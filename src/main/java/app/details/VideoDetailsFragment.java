/*
 * Shows one video's details and decides whether the play control starts playback or opens a
 * payment dialog. onCreateView binds views, wires listeners and starts an asynchronous details
 * request keyed by the slug argument. When that request succeeds, the response is stored in
 * videoDetails, drawn onto the views, and a purchase check is started. The purchase check fills
 * the shared purchased and hlsUrl fields that the play listener reads. It runs again on every
 * resume and after the payment dialog closes, so a finished payment updates the screen.
 */
package app.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import at.blogc.android.views.ExpandableTextView;

import com.andexert.library.RippleView;
import com.hrm.android.market.Activity.PlayerActivity;
import com.hrm.android.market.Model.Home.GetVideoDetails;
import com.hrm.android.market.Model.Home.VideoPurchase;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.R;

import app.dialog.CreditPaymentDialog;

import retrofit2.Response;

public class VideoDetailsFragment extends Fragment {

    public LinearLayout contentLayout;
    public ProgressBar loadingProgress;
    public AppCompatTextView errorText;
    public AppCompatImageView posterImage;

    public AppCompatTextView titleText;
    public AppCompatTextView genresText;
    public ExpandableTextView descriptionText;
    public AppCompatImageView favoriteButton;
    public AppCompatTextView crewText;
    public AppCompatTextView directorText;

    public RippleView playButton;
    public AppCompatTextView priceText;
    public AppCompatImageView purchasedBadge;


    /**
     * Stays null until the details request succeeds; the purchase check and the payment dialog
     * both depend on it.
     */
    public GetVideoDetails videoDetails;
    /**
     * Written only by checkPurchase callbacks and read by the play listener, so it is false until
     * a purchase check reports otherwise.
     */
    public boolean purchased = false;
    /**
     * Holds the stream address from the last successful purchase check and is passed to the
     * player; it stays empty until then.
     */
    public String hlsUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_details, container, false);

        bindViews(rootView);
        setupListeners();

        // Assumes the fragment was created with an arguments bundle; a missing "videoSlug" key
        // falls back to an empty slug.
        String videoSlug = getArguments().getString("videoSlug", "");
        loadVideoDetails(videoSlug);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the details have usually not arrived yet, so this check returns
        // early; bindVideoDetails repeats it once data is present.
        checkPurchase();
    }

    public final void setupListeners() {
        // Despite its name, this control toggles the expandable description and flips its arrow
        // icon to match the new state.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionText.isExpanded()) {
                    descriptionText.collapse();
                    favoriteButton.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    descriptionText.expand();
                    favoriteButton.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        playButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rv) {

                // Uses whatever the most recent purchase check stored, so a tap before any check
                // completes always opens the payment dialog.
                if (purchased) {
                    launchPlayer(hlsUrl);
                } else {
                    showPurchaseDialog();
                }

            }
        });

    }

    /**
     * Reads slug, name, price and image from videoDetails, so it must only run after the details
     * have loaded.
     */
    public final void showPurchaseDialog() {
        Dialog dialog = new CreditPaymentDialog(getContext(), CreditPaymentDialog.PaymentType.VIDEO, videoDetails.getSlug(), videoDetails.getName(), videoDetails.getPrice(), "غیر رایگان", videoDetails.getImage());
        dialog.show();
        // Rechecking on dismiss lets a payment made inside the dialog switch the screen to its
        // playable state without reloading.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkPurchase();
            }
        });
    }

    public final void launchPlayer(String url) {
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("video_title", videoDetails.getName());
        intent.putExtra("videoSlug", videoDetails.getSlug());
        startActivity(intent);
    }

    public final void bindViews(View v) {
        contentLayout = v.findViewById(R.id.content_layout);
        loadingProgress = v.findViewById(R.id.loading_progress);
        errorText = v.findViewById(R.id.error_tv);
        posterImage = v.findViewById(R.id.video_poster_iv);
        titleText = v.findViewById(R.id.title);
        genresText = v.findViewById(R.id.genres_tv);
        descriptionText = v.findViewById(R.id.description_tv);
        favoriteButton = v.findViewById(R.id.favorite_button);
        crewText = v.findViewById(R.id.crew_tv);
        directorText = v.findViewById(R.id.director_tv);
        playButton = v.findViewById(R.id.play_button);
        priceText = v.findViewById(R.id.price_tv);
        purchasedBadge = v.findViewById(R.id.purchased_badge_iv);

    }

    public final void checkPurchase() {

        // Without an id there is nothing to query, which is the case until loadVideoDetails has
        // stored a response.
        if (videoDetails == null || videoDetails.getId() == null)
            return;

        retrofit2.Call<VideoPurchase> call = ApiHelper.isVideoPurchased(videoDetails.getId());
        call.enqueue(new retrofit2.Callback<VideoPurchase>() {
            @Override
            public void onResponse(retrofit2.Call<VideoPurchase> call, Response<VideoPurchase> response) {

                // Only a successful response whose data flag is true counts as purchased; an error
                // status, an empty body or a false flag all fall through to showing the price.
                if (response.isSuccessful() && response.body() != null && response.body().getData()) {
                    priceText.setText(R.string.play);
                    purchasedBadge.setVisibility(View.VISIBLE);
                    purchased = true;
                    hlsUrl = response.body().getHls();
                } else {

                    // Shows the price followed by the currency string, e.g. price 50000 displays
                    // as "50000 " plus that string, and resets purchased so a stale true is
                    // cleared.
                    if (videoDetails != null && videoDetails.getPrice() != null) {
                        String price = videoDetails.getPrice() + " " + VideoDetailsFragment.this.getString(R.string.tooman);
                        priceText.setText(price);
                        purchased = false;
                    }
                }

            }

            @Override
            public void onFailure(retrofit2.Call<VideoPurchase> call, Throwable t) {
                // A network failure is handled like an unpurchased result, but the earlier hlsUrl
                // value is left in place.
                if (videoDetails != null && videoDetails.getPrice() != null) {
                    String price = videoDetails.getPrice() + " " + VideoDetailsFragment.this.getString(R.string.tooman);
                    priceText.setText(price);
                    purchased = false;
                }
            }
        });

    }


    public final void loadVideoDetails(String videoSlug) {
        retrofit2.Call<GetVideoDetails> call = ApiHelper.getVideoDetails(videoSlug);
        call.enqueue(new retrofit2.Callback<GetVideoDetails>() {
            @Override
            public void onResponse(retrofit2.Call<GetVideoDetails> call, Response<GetVideoDetails> response) {
                // A screen left meanwhile can't load the poster.
                if (response.isSuccessful() && isAdded()) {
                    loadingProgress.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The stored body is what checkPurchase, the dialog and the player intent
                    // later read.
                    videoDetails = response.body();
                    bindVideoDetails(videoDetails);
                } else {
                    loadingProgress.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(retrofit2.Call<GetVideoDetails> call, Throwable t) {
                loadingProgress.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void bindVideoDetails(GetVideoDetails videoDetails) {

        com.bumptech.glide.Glide.with(this).load(videoDetails.getImage()).into(posterImage);

        titleText.setText(videoDetails.getName());

        genresText.setText(videoDetails.getGenres());

        descriptionText.setText(videoDetails.getDescription());

        StringBuilder actorsBuilder = new StringBuilder();

        String director = "";

        // Crew members whose role matches the actor label are joined with a space, an Arabic comma
        // and a space; for the director label, the last matching entry wins.
        for (GetVideoDetails.Crew crew : videoDetails.getCrew()) {
            if (crew.getRole().equals("هنرپیشه (بازیگران اصلی)")) {
                actorsBuilder.append(crew.getName()).append(" \u060c ");
            } else if (crew.getRole().equals("کارگردان")) {
                director = crew.getName();
            }
        }
        // Removes only the trailing comma: names A and B build "A ، B ، " and become "A ، B  "
        // with the spaces kept.
        if (actorsBuilder.length() > 0) {
            actorsBuilder.replace(actorsBuilder.length() - 2, actorsBuilder.length() - 1, "");
        }

        crewText.setText(actorsBuilder);

        directorText.setText(director);

        // The first purchase check that can actually run, since videoDetails has only just been
        // set.
        checkPurchase();
    }


}
