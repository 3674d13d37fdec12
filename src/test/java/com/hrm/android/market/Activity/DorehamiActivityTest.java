/*
 * Covers DorehamiActivity, reached from the main toolbar's menu button. The form is prefilled with
 * the signed-in user's phone and name, and one friend field is created for each number typed into
 * the count field. Setup builds the activity from the intent main started and waits until the
 * phone field is filled. The tests type counts and read the activity's friendFields list and
 * friends layout right after, because the fields are added or removed while the text changes, with
 * no idling. Register posts the form to the fake server.
 */
package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class DorehamiActivityTest extends MarketTestBase {

    /**
     * Rebuilt by openFromTheToolbar before every test.
     */
    private DorehamiActivity dorehami;

    @Before
    public void openFromTheToolbar() {
        MainActivity main = NewerScreens.mainAs("09122222222");
        idleUntil(() -> showsText(main, "رضا کریمی"), 20000);
        main.findViewById(R.id.menu_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DorehamiActivity.class.getName(), next.getComponent().getClassName());
        dorehami = Robolectric.buildActivity(DorehamiActivity.class, next).setup().get();
        idleUntil(() -> "09122222222".equals(text(R.id.phonefield)), 10000);
        assertEquals("رضا کریمی", text(R.id.namefield));
    }

    private String text(int id) {
        return ((EditText) dorehami.findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupWithTwoFriendsIsRegistered() {
        ((EditText) dorehami.findViewById(R.id.dayCount)).setText("2");
        // Typing 2 creates two friend fields at once, without any idling.
        assertEquals(2, dorehami.friendFields.size());
        ((EditText) dorehami.friendFields.get(0)).setText("مریم");
        ((EditText) dorehami.friendFields.get(1)).setText("علی");
        dorehami.findViewById(R.id.register_btn).performClick();
        idleUntil(() -> dorehami.getString(R.string.success_register_dorehami).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(server().requestLog().contains("POST /api/v2/dorehami"));
    }

    @Test
    public void aFriendCountOutsideOneToSixIsRefused() {
        ((EditText) dorehami.findViewById(R.id.dayCount)).setText("7");
        assertEquals(dorehami.getString(R.string.dorehami_count_num_error), ShadowToast.getTextOfLatestToast());
        // A refused count clears the field, and the friends layout is left with a single child.
        assertEquals("", text(R.id.dayCount));
        assertEquals(1, ((android.view.ViewGroup) dorehami.findViewById(R.id.friends_layout)).getChildCount());

        ((EditText) dorehami.findViewById(R.id.dayCount)).setText("6");
        assertEquals(6, dorehami.friendFields.size());
    }

    @Test
    public void aCountRefusedAfterAValidOneSendsTheFormWithoutFriends() {
        EditText count = dorehami.findViewById(R.id.dayCount);
        // Two friend fields are built first and then discarded when 9 is refused, which leaves
        // friendFields empty.
        count.setText("2");
        count.setText("9");
        assertEquals(dorehami.getString(R.string.dorehami_count_num_error), ShadowToast.getTextOfLatestToast());
        // The number of dorehami posts so far is the baseline; register must add exactly one even
        // with no friend fields.
        int sent = Collections.frequency(server().requestLog(), "POST /api/v2/dorehami");
        dorehami.findViewById(R.id.register_btn).performClick();
        idleUntil(() -> Collections.frequency(server().requestLog(), "POST /api/v2/dorehami") == sent + 1, 10000);
        assertEquals(0, dorehami.friendFields.size());
    }
}
