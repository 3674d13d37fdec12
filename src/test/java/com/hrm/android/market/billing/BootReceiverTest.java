/*
 * Checks boot handling. A BOOT_COMPLETED broadcast must start InAppBillingService and schedule a
 * repeating alarm whose interval comes from the server's update-delay request. Alarms are read and
 * fired through Robolectric's ShadowAlarmManager, and firing the alarm must start the update-check
 * service. A later boot must reuse the stored interval without asking the server again.
 */
package com.hrm.android.market.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.MarketTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** After a boot the billing service runs and the update alarm is armed again. */
public class BootReceiverTest extends MarketTestBase {

    /**
     * Milliseconds in an hour, used for the interval bounds.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private long intervalRequests() {
        // The log holds earlier requests too, so tests compare this count before and after a boot.
        return server().requestLog().stream().filter(r -> r.equals("GET /api/common/updateNotificationDelay")).count();
    }

    @Test
    public void bootStartsBillingAndArmsTheUpdateAlarmWhichRunsTheUpdateCheck() {
        long asked = intervalRequests();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> !alarms().getScheduledAlarms().isEmpty(), 30000);

        Intent billing = host.started(InAppBillingService.class).get(0);
        assertEquals(InAppBillingService.class.getName(), billing.getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        // the server's 48 hours, give or take 12
        assertTrue(alarm.getIntervalMs() >= 36 * HOUR && alarm.getIntervalMs() <= 60 * HOUR);
        // A first boot asks the server for the delay exactly once.
        assertEquals(asked + 1, intervalRequests());

        // Firing runs the alarm's pending intent, and the half-second idle lets the service start
        // be recorded.
        alarms().fireAlarm(alarm);
        idleFor(500);
        assertTrue(host.started(GetUpdateAppsListService.class).stream()
                .anyMatch(i -> GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST.equals(i.getAction())));
    }

    @Test
    public void aLaterBootKeepsTheStoredIntervalWithoutAskingTheServer() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> !alarms().getScheduledAlarms().isEmpty(), 30000);
        long interval = alarms().getScheduledAlarms().get(0).getIntervalMs();
        long asked = intervalRequests();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(1000);
        assertEquals(asked, intervalRequests());
        // One alarm with an unchanged interval after the second boot, while billing was started
        // once per boot, giving two starts.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(interval, alarms().getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(2, host.started(InAppBillingService.class).size());
    }
}
