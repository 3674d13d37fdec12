/*
 * Extends TabLayout so that building tabs from a PagerAdapter also applies the app font. Each tab
 * takes the adapter's page title, and its text view is then found by position inside TabLayout's
 * own child views and restyled.
 */
package com.hrm.android.market.main.view.tabLayout;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.hrm.android.market.core.utility.Utility;

public class CustomTabLayout extends TabLayout{
    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTabsFromPagerAdapter(@NonNull PagerAdapter adapter) {
        // Clearing first means a repeated call rebuilds the tabs instead of appending duplicates.
        this.removeAllTabs();

        // Assumes the first child is the strip holding one view per tab, in tab order.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            Tab tab = this.newTab();
            this.addTab(tab.setText(adapter.getPageTitle(i)));
            // Assumes child index 1 of each tab view is an AppCompatTextView; if the layout
            // differs, this cast or lookup throws.
            AppCompatTextView view = (AppCompatTextView) ((ViewGroup) slidingTabStrip.getChildAt(i)).getChildAt(1);//it's a trick to change the font
            // setPaintFlags replaces all existing flags with these three rather than adding to
            // them.
            view.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            view.setTypeface(Utility.getYekanFont(getContext()), Typeface.NORMAL);
        }
    }
}
