/*
 * Plain preference whose row is changed after the framework builds it: the text block is aligned
 * right, and its first child gets a custom typeface and a fixed colour. The code expects a
 * LinearLayout whose second child is a RelativeLayout with the title first; any other shape fails
 * a cast, the trace is printed and the view is returned unchanged.
 */
package com.hrm.android.market.settings.controls;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hrm.android.market.core.utility.Utility;

public class RTLTogglePreference extends Preference {
    public RTLTogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        try {
            LinearLayout linLayout = (LinearLayout) view;
            RelativeLayout relLayout = (RelativeLayout) linLayout.getChildAt(1);
            // A missing second child gives null and is skipped, not thrown.
            if (relLayout != null) {
                relLayout.setGravity(Gravity.RIGHT);
                ((TextView) relLayout.getChildAt(0)).setTypeface(Utility.getYekanFont(getContext()));
                ((TextView) relLayout.getChildAt(0)).setTextColor(Color.parseColor("#ffba00"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
