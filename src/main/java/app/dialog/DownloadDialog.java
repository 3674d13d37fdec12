/*
 * Holds the dialog's content in fields and builds a fresh Dialog each time showDialog runs, so a
 * setter called after showDialog only shows up the next time. The three click listeners reach the
 * dialog through the dialog field, so they always dismiss the one built last. openStorePage runs
 * only from the action button, after that dismissal.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

/**
 * Offers the newer version of this app: setters collect text, image and cancelable, and showDialog
 * builds the dialog on the message dialog layout. The action button opens the app's store page,
 * or the market's web site when no store app can open it; the cancel button only closes the
 * dialog.
 */
public class DownloadDialog
{

    private Dialog dialog;
    private String title;
    private String message;
    private String actionText;
    private String cancelText;
    private Drawable image;
    private Context context;
    /**
     * False by default, so a back press or a tap outside leaves the dialog open unless
     * setCancelable(true) was called first.
     */
    private boolean cancelable = false;

    public DownloadDialog(Context context)
    {
        this.context = context;
    }

    public DownloadDialog setCancelable(boolean value)
    {
        cancelable = value;
        return this;
    }

    public DownloadDialog setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public DownloadDialog setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public DownloadDialog setImage(Drawable image)
    {
        this.image = image;
        return this;
    }

    public DownloadDialog setActionText(String actionText)
    {
        this.actionText = actionText;
        return this;
    }

    public DownloadDialog setCancelText(String cancelText)
    {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * A second call while the dialog is showing does nothing.
     */
    public DownloadDialog showDialog()
    {
        // Once the earlier dialog has been dismissed this check fails, and a new Dialog replaces
        // it in the field.
        if (dialog != null && dialog.isShowing())
        {
            return this;
        }

        dialog = new Dialog(context, R.style.TransparentDialogTheme);
        // Window.requestFeature throws once content has been set, so it has to stay before
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogDownUpAnimation;
        dialog.setContentView(R.layout.message_dialog);
        dialog.setCancelable(cancelable);

        AppCompatButton actionButton = dialog.findViewById(R.id.buttonPositive);
        AppCompatButton cancelButton = dialog.findViewById(R.id.buttonNegative);
        AppCompatTextView titleView = dialog.findViewById(R.id.textViewTitle);
        AppCompatTextView messageView = dialog.findViewById(R.id.textViewMessage);
        AppCompatImageView imageView = dialog.findViewById(R.id.imageViewIcon);
        // This layout is the dialog's close area; a tap on it does what the cancel button does.
        RelativeLayout closeButton = dialog.findViewById(R.id.linearLayoutLayout);

        titleView.setText(title);
        messageView.setText(message);
        actionButton.setText(actionText);
        cancelButton.setText(cancelText);
        // The image goes in as the background, not as the image source; with no image set the
        // background is cleared.
        imageView.setBackgroundDrawable(image);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed first, so the dialog is gone whether or not a store or browser opens.
                dialog.dismiss();
                openStorePage();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
        return this;
    }

    private void openStorePage()
    {
        // The store Uri names this app's own package; NEW_TASK lets startActivity work even when
        // the context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstHelper.URL_BASE));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                context.startActivity(webIntent);
            }
            catch (ActivityNotFoundException ex)
            {
                // With no browser either, the failure is only printed and the user sees nothing
                // happen.
                ex.printStackTrace();
            }
        }
    }
}
