/*
 * Every constructor ends in init, which sets the typeface from Utility.getYekanFont unless the
 * view is in edit mode. Fields inflated from XML and fields made in code therefore look alike.
 */
package com.hrm.android.market.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.hrm.android.market.core.utility.Utility;

/**
 * EditText drawn with the app font (Yekan from the assets).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This runs after the super constructor, so the typeface set here overrides any typeface from
     * XML attributes or the style.
     */
    private void init(Context context) {
        // The layout editor has no app assets to load the font from.
        if (!isInEditMode()) {
            setTypeface(Utility.getYekanFont(context));
        }
    }
}
