/*
 * Check-box preference whose row view is returned exactly as the framework builds it, so it looks
 * and behaves like a plain CheckBoxPreference.
 */
package com.hrm.android.market.settings.controls;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RtlCheckBoxPreference extends CheckBoxPreference {

    public RtlCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        return view;
    }
}
