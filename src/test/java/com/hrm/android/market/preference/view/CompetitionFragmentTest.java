/*
 * Checks the competition tab on the home screen: for a signed-in user, the monthly and yearly
 * scores and the rules page in a WebView; for a guest, zero scores and no purchase lookup.
 */
package com.hrm.android.market.preference.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

public class CompetitionFragmentTest extends ProgramTestBase {

    @Test
    public void theCompetitionTabShowsTheRulesAndTheSignedInUsersScores() {
        signInNewPhoneUser("09190001401");
        // One purchase gives a score of 2 in both the monthly and the yearly field below.
        server().markPurchased("09190001401", "com.example.racer");
        MainActivity activity = startAtHome();
        TextView monthly = activity.findViewById(R.id.monthlycoreTextview);
        // Polls because the scores arrive from the server after the screen starts.
        idleUntil(() -> monthly.getText().toString().equals(activity.getString(R.string.score) + " 2"), 10000);
        assertEquals(activity.getString(R.string.yearlyscore) + " 2", ((TextView) activity.findViewById(R.id.yearlyscoreTextview)).getText().toString());
        WebView page = activity.findViewById(R.id.webView_competition);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("مسابقه ماه"));
    }

    @Test
    public void aGuestSeesZeroScoresAndNoPurchasesAreAskedFor() {
        // Counted before the launch so only requests made by this launch are compared.
        long purchaseRequests = requests("GET /api/billing/purchases");
        MainActivity activity = startAtHome();
        assertEquals(activity.getString(R.string.seasonscore) + " 0", ((TextView) activity.findViewById(R.id.seasonscoreTextview)).getText().toString());
        assertEquals(purchaseRequests, requests("GET /api/billing/purchases"));
    }
}
