/*
 * Shows a long Snackbar whose built-in text is hidden and replaced by an inflated custom view
 * carrying the message, an image and optional colours.
 */
package app.ui.feedback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.snackbar.Snackbar;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;

public class SnackbarHelper
{
    public static void show(String tag, View view, String message, Drawable image, int bgColor, int textColor)
    {
        LayoutInflater inflater = (LayoutInflater) AvvalMarket.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // hide the default text, the custom view shows the message instead
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // INVISIBLE, unlike GONE, keeps the hidden text's space in the layout.
        textView.setVisibility(View.INVISIBLE);

        // Inflated with a null parent, so the root's layout parameters from XML are not applied.
        View snackImage = inflater.inflate(R.layout.snackbar_item, null);
        TextView msg = snackImage.findViewById(R.id.textViewMessage);
        msg.setText(message);
        // A value of 0 means keep the default, so fully transparent, whose colour value is 0,
        // can't be requested for either colour.
        if (bgColor != 0)
        {
            snackbar.getView().setBackgroundColor(bgColor);
            RelativeLayout back = snackImage.findViewById(R.id.linearLayoutLayout);
            back.setBackgroundColor(bgColor);
        }
        if (textColor != 0)
        {
            msg.setTextColor(textColor);
        }

        AppCompatImageView
                imageView = snackImage.findViewById(R.id.imageView);
        imageView.setBackgroundDrawable(image);

        // add the custom view to the snackbar's layout
        layout.addView(snackImage, 0);

        // show snackbar
        snackbar.show();
    }
}
