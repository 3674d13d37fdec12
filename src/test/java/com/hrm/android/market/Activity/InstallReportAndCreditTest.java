/*
 * Tests startup reporting and the user's credit: the install is reported on the first splash
 * launch only, the main screen shows the credit held on the server, and a credit request the
 * server drops is not retried at once. The last test points the credit address at a local socket
 * that accepts and closes connections, counting them, and restores the address afterwards.
 */
package com.hrm.android.market.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.AppHelper;

public class InstallReportAndCreditTest extends SignedInNewerTestBase {

    @Test
    public void theFirstLaunchReportsTheInstallAndLaterLaunchesDoNot() {
        // Reports are counted relative to the number before this test, so earlier reports do not
        // matter.
        long before = server().marketInstallReports();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> server().marketInstallReports() == before + 1, 20000);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2000);
        assertEquals(before + 1, server().marketInstallReports());
    }

    @Test
    public void mainShowsTheUsersCreditFromTheServer() {
        String phone = "09126000601";
        // The first start signs the user in; the credit is set afterwards and a second start must
        // read it.
        startSignedIn(phone, null);
        server().setCredit(phone, 25000);
        MainActivity main = startSignedIn(phone, null);
        idleUntil(() -> showsText(main, "میزان اعتبار: 25000 تومان"), 20000);
    }

    @Test
    public void aCreditRequestThatFailsIsNotSentAgainAtOnce() throws Exception {
        startSignedIn("09126000602", null);
        String creditUrl = ConstHelper.URL_GET_USER_CREDIT;
        AtomicInteger tries = new AtomicInteger();
        // a server that takes the connection and closes it unanswered
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Each accepted connection is counted and closed without a reply; when the server
            // socket closes at the end of the try, accept throws and the thread ends.
            new Thread(() -> {
                while (true) {
                    try (Socket socket = dropping.accept()) {
                        tries.incrementAndGet();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();
            // The credit address is a mutable static, so it is restored in finally for the tests
            // that follow.
            ConstHelper.URL_GET_USER_CREDIT = "http://127.0.0.1:" + dropping.getLocalPort() + "/credit";
            AppHelper.refreshUserCredit();
            idleUntil(() -> tries.get() > 0, 10000);
            idleFor(2000);
            // After a two-second wait, at most two connections may have arrived; the count is in
            // the failure message.
            assertTrue(tries.get() + " tries", tries.get() <= 2);
        } finally {
            ConstHelper.URL_GET_USER_CREDIT = creditUrl;
        }
    }
}
