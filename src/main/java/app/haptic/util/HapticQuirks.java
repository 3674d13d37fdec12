/*
 * isAffected returns true only for the four API 30 codes above and false for every other value,
 * unknown codes included, with no check of the running API level.
 */
package app.haptic.util;

/**
 * Knows which haptic feedback codes (android.view.HapticFeedbackConstants values) came with
 * Android 11, API 30: GESTURE_START (12), GESTURE_END (13), CONFIRM (16) and REJECT (17). Those
 * need API 30; the others work from API 29.
 */
public class HapticQuirks {

    private static final int GESTURE_START = 12;
    private static final int GESTURE_END = 13;
    private static final int CONFIRM = 16;
    private static final int REJECT = 17;

    public static boolean isAffected(int code) {
        switch (code) {
            case GESTURE_START:
            case GESTURE_END:
            case CONFIRM:
            case REJECT:
                return true;
            default:
                return false;
        }
    }
}
