/*
 * Gives short, rate-limited vibrations, but only while the system haptic-feedback setting is on,
 * and keeps that setting current through a content observer. register must run before vibrate does
 * anything, because it fetches the vibrator, reads the setting and starts observing. release
 * undoes both.
 */
package app.haptic;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

public class HapticHelper {
    private final Context context;
    private Vibrator vibrator;
    private boolean hapticEnabled;
    private long lastVibrateTime;
    private final ContentObserver settingsObserver;

    public HapticHelper(Context context) {
        this.context = context;
        settingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Refreshes the cached flag when the observed setting changes. No Handler is
                // given, so this callback may run on a thread other than the one calling vibrate.
                hapticEnabled = readHapticSetting(context);
            }
        };
    }

    private static boolean readHapticSetting(Context context) {
        // A missing setting reads as 0, so haptics count as off unless the stored value is exactly
        // 1.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    public void vibrate() {
        if (vibrator != null && hapticEnabled) {
            long now = SystemClock.uptimeMillis();
            // Throttle: at least 125ms between vibrations, about 8 haptics per second.
            if (now - lastVibrateTime >= 125) {
                // Sends a 5 ms pulse. The timestamp moves only when a pulse is sent: a call at
                // 1000 ms fires, one at 1100 ms is dropped (100 < 125), and one at 1130 ms fires.
                vibrator.vibrate(5);
                lastVibrateTime = now;
            }
        }
    }

    public void register() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        hapticEnabled = readHapticSetting(context);
        Uri hapticSettingUri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        context.getContentResolver().registerContentObserver(hapticSettingUri, false, settingsObserver);
    }

    public void release() {
        // Clearing the vibrator makes later vibrate calls do nothing until register runs again.
        vibrator = null;
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }
}
