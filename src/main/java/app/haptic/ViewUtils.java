/*
 * Static view helpers: a platform level check, an accessibility announcement guarded by that
 * check, a version-and-code mapping, and a builder for a scale "bounce" animator.
 */
package app.haptic;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import app.haptic.util.HapticQuirks;

public class ViewUtils {
    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    @SuppressLint("NewApi")
    public static void announce(View mainLayout,CharSequence s){
        // announceForAccessibility exists only from API 16, so older devices skip the call, as do
        // calls with a null view or null text.
        if(ViewUtils.isJellyBean()){
            if(mainLayout != null && s != null) mainLayout.announceForAccessibility(s);
        }
    }

    public static int resolveCode(int version, int code) {
        // Checks run in order: version 5 gives 31, version 8 gives 30, and from 11 up the result
        // is 30 or 29 depending on HapticQuirks.isAffected(code). The code argument is read only
        // in that last case.
        if (version < 6) return 31;
        if (version < 11) return 30;
        return HapticQuirks.isAffected(code) ?
                30 :
                29;
    }

    public static ObjectAnimator createBounceAnimator(View view, float defScale, float tapScale) {
        // Both axes share the same keyframes. Over the 544 ms run the view reaches defScale at
        // about 150 ms (0.275), reaches tapScale at about 375 ms (0.690), and is back at 1 at the
        // end. The animator is returned unstarted.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.275f, defScale),
                Keyframe.ofFloat(0.690f, tapScale),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.275f, defScale),
                Keyframe.ofFloat(0.690f, tapScale),
                Keyframe.ofFloat(1f, 1f)
        );
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                scaleX, scaleY);
        scaleAnimator.setDuration(544L);
        return scaleAnimator;
    }
}
