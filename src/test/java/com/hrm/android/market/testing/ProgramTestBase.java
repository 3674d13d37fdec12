/*
 * Shared steps for tests of the program's main package. startAtHome launches MainActivity as the
 * launcher would and waits for the home tab's server rows. Tapping helpers look up a text in the
 * view tree, then click the row or the nearest listening ancestor. requests counts lines of the
 * server's request log. signInNewPhoneUser registers a user by posting straight to the server's
 * auth routes over HttpURLConnection, then hands the answer's data to AccountManager.
 */
package com.hrm.android.market.testing;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hrm.android.market.R;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;
import com.hrm.android.market.main.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Steps the program's tests share: the launcher up to its home screen, texts of one screen, taps on list rows. */
public abstract class ProgramTestBase extends MarketTestBase {

    /** The controller of the last activity startAtHome started (to pause or stop it as the system would). */
    protected ActivityController<MainActivity> homeController;

    /** Starts the launcher and waits until the splash is gone and the home tab shows the server's rows. */
    protected MainActivity startAtHome() {
        // The controller is kept so a test can later pause, stop or destroy this activity.
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = homeController.get();
        // Waits until the loading layout is gone and one expected home row text shows; idleUntil
        // stretches the 30000 ms to at least 60 s of real time.
        idleUntil(() -> activity.findViewById(R.id.relative_layout_loading).getVisibility() == View.GONE
                && showsText(activity, "دیکشنری فارسی"), 30000);
        return activity;
    }

    /** The fragment the program shows on top in its screen container. */
    protected static Fragment topScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row of a ListView that shows the text, as a finger would (the row's own listener, else the list's). */
    protected static void tapRow(ListView list, String text) {
        // Only rows currently laid out are children, so rows scrolled off are never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                // A row with its own click listener gets performClick; otherwise the list's item
                // click listener gets the row's adapter position.
                if (list.getChildAt(i).hasOnClickListeners()) {
                    list.getChildAt(i).performClick();
                    return;
                }
                // The child index is offset by the first visible position, e.g. first visible 3
                // and child 2 give position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the item that shows the text: the nearest view from it upwards that listens for clicks. */
    protected static void tapItem(View root, String text) {
        View view = viewWithText(root, text);
        // Climbs until a view with an OnClickListener; viewWithText ignores visibility, so a
        // hidden view can be tapped.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        view.performClick();
    }

    /** How many requests the server got whose line starts with the prefix ("GET /api/..."). */
    protected static long requests(String prefix) {
        // Counts every log line starting with the prefix, so a prefix such as "GET /api/a" also
        // counts "GET /api/ab".
        return server().requestLog().stream().filter(line -> line.startsWith(prefix)).count();
    }

    /**
     * Registers a new phone user through the server's sign-in routes and signs the program in with the
     * answer, as the login screen does after the SMS code.
     */
    protected static void signInNewPhoneUser(String phone) {
        // The code is read from the server only after send_tel is posted, following the login
        // screen's order.
        post("/api/auth/send_tel", "{\"tel\":\"" + phone + "\"}");
        JsonObject answer = new Gson().fromJson(post("/api/auth/confirm_tel",
                "{\"tel\":\"" + phone + "\",\"confirmation_code\":\"" + server().smsCodeFor(phone) + "\"}"), JsonObject.class);
        // Only the answer's "data" member is read as the LoginDTO.
        AccountManager.getInstance().login(new Gson().fromJson(answer.get("data"), LoginDTO.class));
    }

    private static String post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The request body is written and its stream closed before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // With "\\A" as delimiter, next() returns the whole body. An error status makes
            // getInputStream throw an IOException, which becomes an AssertionError.
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").next();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
