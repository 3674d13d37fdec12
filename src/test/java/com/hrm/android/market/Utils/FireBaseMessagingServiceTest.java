/*
 * Tests how the messaging service turns pushed messages into notifications. deliver builds a
 * message with the library's builder, runs the service on a worker thread, checks exactly one
 * notification was added and returns it by title; data turns alternating keys and values into the
 * message data. An app message opens the app's details in the main activity when tapped, a promo
 * with a picture gets its own views after the picture is fetched, and other messages stay plain.
 */
package com.hrm.android.market.Utils;

import static com.hrm.android.market.testing.NewerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.details.AppDetailsFragment;

public class FireBaseMessagingServiceTest extends MarketTestBase {

    /**
     * The message delivered as FCM delivers it: to the service, on a worker thread. The library's
     * own builder makes it; the notification part travels in the "gcm.n." keys, as in FCM's intent.
     */
    private Notification deliver(String title, Map<String, String> data) throws InterruptedException {
        FireBaseMessagingService service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("market@fcm.googleapis.com").setData(data)
                .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "متن " + title).build();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications already posted are counted so that exactly one new one can be required.
        int before = shadowOf(manager).getAllNotifications().size();
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        // Joining the worker ensures the notification has been posted before the manager is read.
        worker.join();
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(before + 1, all.size());
        // Finds the notification whose title matches, since earlier ones from the same test may
        // also be present.
        for (Notification n : all) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read in key, value pairs; an odd count makes the last read go past the
        // array's end, and no arguments give an empty map.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void anAppMessageOpensTheAppsDetailsFromItsNotification() throws Exception {
        Notification n = deliver("شطرنج تازه", data("notifType", "lunchapp", "packageId", "com.example.chess"));
        // The tap's saved intent targets the main activity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        NewerScreens.signIn("09121111111");
        // Opening the main screen with that intent as a signed-in user shows the details for the
        // message's package.
        MainActivity main = NewerScreens.openMain(tap);
        idleFor(300);
        assertTrue(shown(main) instanceof AppDetailsFragment);
        assertEquals("com.example.chess", shown(main).getArguments().getString("packageId"));
    }

    @Test
    public void aPromoWithAPictureGetsItsOwnViewsAndOtherMessagesArePlain() throws Exception {
        Notification promo = deliver("جشنواره", data("notifType", "promo", "imageURL", server().baseUrl() + "/contents/promo/nowruz.png"));
        // A promo with a picture gets both a custom content view and a big view, after the picture
        // has been fetched from the server.
        assertNotNull(promo.contentView);
        assertNotNull(promo.bigContentView);
        assertTrue(server().requestLog().contains("GET /contents/promo/nowruz.png"));

        Notification plain = deliver("خبر", data());
        // A message without a type has no tap action and shows its body as plain text.
        assertNull(plain.contentIntent);
        assertEquals("متن خبر", plain.extras.getString(Notification.EXTRA_TEXT));

        Notification bare = deliver("تخفیف", data("notifType", "promo"));
        // A promo with no picture gets no custom view and stays plain.
        assertNull(bare.contentView);
        assertEquals("متن تخفیف", bare.extras.getString(Notification.EXTRA_TEXT));
    }
}
