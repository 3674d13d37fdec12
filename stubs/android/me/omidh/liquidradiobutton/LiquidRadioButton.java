/*
 * Small working replacement for me.omidh.liquidradiobutton.LiquidRadioButton (the
 * LiquidRadioButton library), which is not served here: a plain AppCompat radio button, without
 * the library's "liquid" check animation and its custom attributes.
 */
package me.omidh.liquidradiobutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class LiquidRadioButton extends AppCompatRadioButton {

    public LiquidRadioButton(Context context) {
        super(context);
    }

    public LiquidRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiquidRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
