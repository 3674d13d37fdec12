/*
 * Edit-text preference whose row text block is aligned right, with a custom typeface on its first
 * two text views.
 */
package com.hrm.android.market.settings.controls;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hrm.android.market.core.utility.Utility;

public class RtlEditTextPreference extends EditTextPreference {

    public RtlEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Expects a LinearLayout with a RelativeLayout at index 1 that holds title then summary.
        // There is no null check here, so a missing block throws; the catch prints it and returns
        // the base view unchanged.
        try {
            LinearLayout linLayout = (LinearLayout) view;
            RelativeLayout relLayout = (RelativeLayout) linLayout.getChildAt(1);
            relLayout.setGravity(Gravity.RIGHT);
            ((TextView) relLayout.getChildAt(0)).setTypeface(Utility.getYekanFont(getContext()));
            ((TextView) relLayout.getChildAt(1)).setTypeface(Utility.getYekanFont(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
