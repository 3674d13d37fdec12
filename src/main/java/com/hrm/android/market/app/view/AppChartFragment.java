/*
 * Shows a rating summary: the average score, the number of raters, a star bar, and one horizontal
 * bar per star level whose filled length is that level's share of all raters. The counts and
 * average arrive through the argument keys declared here and are copied into fields in onCreate.
 * When onCreateView calls bindViews, they become layout weights. The filled and empty parts of
 * each row are weighted siblings in a LinearLayout, so their weights decide how the row width is
 * split. If no average is supplied, one is computed from the star counts.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.lang.reflect.Field;
import java.util.Locale;

public class AppChartFragment extends Fragment {

    /**
     * Callers must store the rate as a float and every count as a long, because onCreate reads
     * them with getFloat and getLong and falls back to 0.
     */
    public static final String AVERAGE_RATE = "averageRate";
    public static final String RATERS_COUNT = "ratersCount";
    public static final String FIVE_STAR_COUNT = "fiveStarCount";
    public static final String FOUR_STAR_COUNT = "fourStarCount";
    public static final String THREE_STAR_COUNT = "threeStarCount";
    public static final String TWO_STAR_COUNT = "twoStarCount";
    public static final String ONE_STAR_COUNT = "oneStarCount";
    private float averageRate = 0;
    private long ratersCount = 0;
    private long fiveStarCount = 0;
    private long oneStarCount = 0;
    private long twoStarCount = 0;
    private long threeStarCount = 0;
    private long fourStarCount = 0;
    /**
     * Set in onAttach and cleared in onDetach; bindViews uses it as the Context for the icon
     * drawables, so it is relied on being non-null while the view is built.
     */
    private ManagerActivity activity;
    private View rootView;

    public AppChartFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a ManagerActivity.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "AppChartFragment called");
        // Releases resources held by the inflated hierarchy before teardown; rootView is still
        // null if onCreateView never ran.
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are copied before super.onCreate. With no bundle, every field keeps its
        // default of 0, so the chart shows minimal bars and a computed average of 0.
        if (getArguments() != null) {
            averageRate = getArguments().getFloat(AVERAGE_RATE, 0);
            ratersCount = getArguments().getLong(RATERS_COUNT, 0);
            fiveStarCount = getArguments().getLong(FIVE_STAR_COUNT, 0);
            fourStarCount = getArguments().getLong(FOUR_STAR_COUNT, 0);
            threeStarCount = getArguments().getLong(THREE_STAR_COUNT, 0);
            twoStarCount = getArguments().getLong(TWO_STAR_COUNT, 0);
            oneStarCount = getArguments().getLong(ONE_STAR_COUNT, 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_chart, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Each row gives its star bar weight r and its empty bar weight 1 - r. Example: 10 raters with
     * 3 five-star votes give r = 0.3, so the filled part takes 0.3 of the row and the empty part
     * 0.7.
     */
    private void bindViews() {
        TextView average = (TextView) rootView.findViewById(R.id.average);
        TextView ratersCountText = (TextView) rootView.findViewById(R.id.ratersCount);
        RatingBar averageRateBar = (RatingBar) rootView.findViewById(R.id.averageRate);

        ImageView userIcon = (ImageView) rootView.findViewById(R.id.person);
        userIcon.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_person).colorRes(R.color.more).sizeDp(15));

        ImageView star5 = (ImageView) rootView.findViewById(R.id.star5);
        star5.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_star).colorRes(R.color.more).sizeDp(15));
        ImageView star4 = (ImageView) rootView.findViewById(R.id.star4);
        star4.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_star).colorRes(R.color.more).sizeDp(15));
        ImageView star3 = (ImageView) rootView.findViewById(R.id.star3);
        star3.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_star).colorRes(R.color.more).sizeDp(15));
        ImageView star2 = (ImageView) rootView.findViewById(R.id.star2);
        star2.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_star).colorRes(R.color.more).sizeDp(15));
        ImageView star1 = (ImageView) rootView.findViewById(R.id.star1);
        star1.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_star).colorRes(R.color.more).sizeDp(15));

        View fiveStarBar = rootView.findViewById(R.id.fiveStarBar);
        View fourStarBar = rootView.findViewById(R.id.fourStarBar);
        View threeStarBar = rootView.findViewById(R.id.threeStarBar);
        View twoStarBar = rootView.findViewById(R.id.twoStarBar);
        View oneStarBar = rootView.findViewById(R.id.oneStarBar);

        View fiveEmptyBar = rootView.findViewById(R.id.fiveEmptyBar);
        View fourEmptyBar = rootView.findViewById(R.id.fourEmptyBar);
        View threeEmptyBar = rootView.findViewById(R.id.threeEmptyBar);
        View twoEmptyBar = rootView.findViewById(R.id.twoEmptyBar);
        View oneEmptyBar = rootView.findViewById(R.id.oneEmptyBar);


        float fiveStar = computeStarRatio(fiveStarCount);
        float fourStar = computeStarRatio(fourStarCount);
        float threeStar = computeStarRatio(threeStarCount);
        float twoStar = computeStarRatio(twoStarCount);
        float oneStar = computeStarRatio(oneStarCount);

        // A width of 0 plus a weight makes the parent LinearLayout size the bar only from its
        // weight relative to its empty sibling.
        LinearLayout.LayoutParams fiveStarBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, fiveStar);
        fiveStarBar.setLayoutParams(fiveStarBarLayoutParams);

        LinearLayout.LayoutParams fourStarBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, fourStar);
        fourStarBar.setLayoutParams(fourStarBarLayoutParams);

        LinearLayout.LayoutParams threeStarBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, threeStar);
        threeStarBar.setLayoutParams(threeStarBarLayoutParams);

        LinearLayout.LayoutParams twoStarBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, twoStar);
        twoStarBar.setLayoutParams(twoStarBarLayoutParams);

        LinearLayout.LayoutParams oneStarBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, oneStar);
        oneStarBar.setLayoutParams(oneStarBarLayoutParams);

        // The empty part takes the remainder, 1 - ratio. Because computeStarRatio returns at least
        // 0.01, a level with no votes gets weights 0.01 and 0.99, which leaves a thin filled
        // sliver.
        LinearLayout.LayoutParams fiveEmptyBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, (fiveStar == 0 ? 0 : 1 - fiveStar));
        fiveEmptyBar.setLayoutParams(fiveEmptyBarLayoutParams);

        LinearLayout.LayoutParams fourEmptyBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, (fourStar == 0 ? 0 : 1 - fourStar));
        fourEmptyBar.setLayoutParams(fourEmptyBarLayoutParams);

        LinearLayout.LayoutParams threeEmptyBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, (threeStar == 0 ? 0 : 1 - threeStar));
        threeEmptyBar.setLayoutParams(threeEmptyBarLayoutParams);

        LinearLayout.LayoutParams twoEmptyBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, (twoStar == 0 ? 0 : 1 - twoStar));
        twoEmptyBar.setLayoutParams(twoEmptyBarLayoutParams);

        LinearLayout.LayoutParams oneEmptyBarLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, (oneStar == 0 ? 0 : 1 - oneStar));
        oneEmptyBar.setLayoutParams(oneEmptyBarLayoutParams);

        // A zero average, whether missing from the arguments or sent as 0, is replaced by the
        // weighted mean of the star counts.
        if (averageRate == 0) {
            averageRate = computeAverage();
        }
        // Locale.ENGLISH keeps a decimal point and Western digits on any device locale; for
        // example, 3.456 is shown as 3.46.
        average.setText(String.format(Locale.ENGLISH, "%.2f", averageRate));
        ratersCountText.setText(ratersCount + "");

        averageRateBar.setRating(averageRate);
    }

    /**
     * Divides the level's count by ratersCount, or uses 0 when there are no raters, then raises a
     * zero result to 0.01 so the filled bar keeps a visible weight. Example: 0 of 20 raters gives
     * 0.01, and 5 of 20 gives 0.25.
     */
    private float computeStarRatio(long star) {
        float raito;
        if (ratersCount == 0) {
            raito = 0;
        } else {
            raito = (float) star / ratersCount;
        }
        if (raito==0)
        {
            raito=0.01f;
        }
        Log.d("star ratio:", " " + raito);
        return raito;
    }

    /**
     * Computes the weighted sum of the five counts divided by ratersCount, which is supplied by
     * the caller rather than summed here. Example: 1 one-star and 3 five-star votes with
     * ratersCount 4 give (1 + 15) / 4 = 4.0. With ratersCount 0 the result is 0, so there is no
     * division by zero.
     */
    private float computeAverage() {
        float average;
        if (ratersCount == 0) {
            average = 0;
        } else {
            average = ((float) (
                    oneStarCount +
                    twoStarCount * 2 +
                    threeStarCount * 3 +
                    fourStarCount * 4 +
                    fiveStarCount * 5))
                    / ratersCount;
        }
        Log.d("ave:", " " + average);

        return average;
    }
}
