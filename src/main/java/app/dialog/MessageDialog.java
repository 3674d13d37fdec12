/*
 * Builds and shows a message dialog with a title, text, image and two buttons, through chained
 * setters followed by show. The Dialog and its views are static, so every MessageDialog instance
 * shares them. show builds a new window only when none exists or its host Activity is gone. The
 * cancel and dismiss listeners reset the static field so the next show can build again. A show
 * call made while another message is up changes nothing on screen.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hrm.android.market.R;

public class MessageDialog
{

    /**
     * Shared across instances; non-null means a message dialog has been built and not yet
     * dismissed or cancelled.
     */
    public static Dialog dialog;
    private static AppCompatButton positiveButton;
    private static AppCompatButton negativeButton;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private Drawable image;
    private static AppCompatImageView imageView;
    private static AppCompatTextView titleView;
    private static AppCompatTextView messageView;
    private Context context;
    /**
     * Null means the button does nothing when clicked.
     */
    private Runnable positiveListener = null;
    private Runnable negativeListener = null;
    private static RelativeLayout closeButton;
    /**
     * Read only inside build, so it must be set before show.
     */
    private boolean cancelable = false;

    public MessageDialog(Context context)
    {
        this.context = context;
    }

    public MessageDialog setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public MessageDialog setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public MessageDialog setNegativeButton(String text, Runnable listener)
    {
        negativeText = text;
        negativeListener = listener;
        return this;
    }


    public MessageDialog setPositiveButton(String text, Runnable listener)
    {
        positiveText = text;
        positiveListener = listener;
        return this;
    }



    /**
     * The drawable is applied as the icon's background; null leaves the icon with no background.
     */
    public MessageDialog setImage(Drawable imageUrl)
    {
        this.image = imageUrl;
        return this;
    }

    // only one message dialog is shown at a time
    public MessageDialog show()
    {
        if (dialog == null || isHostDestroyed(dialog))
        {
            build();
        }

        return this;
    }

    /**
     * Walks the ContextWrapper chain down to the first Activity. It returns false when the chain
     * ends without one, as with an application context.
     */
    private static boolean isHostDestroyed(Dialog d)
    {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        // isDestroyed is API 17; minSdkVersion is 16, where isFinishing stands in.
        return c instanceof Activity && (Build.VERSION.SDK_INT >= 17 ? ((Activity) c).isDestroyed() : ((Activity) c).isFinishing());
    }

    public  MessageDialog setCancelable(boolean value)
    {
        cancelable = value;
        return this;
    }

    /**
     * Copies every setter value into the views once, here; later setter calls do not reach a
     * dialog that is already shown.
     */
    private void build()
    {
              dialog = new Dialog(context,R.style.TransparentDialogTheme);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogDownUpAnimation;
            dialog.setContentView(R.layout.message_dialog);
            dialog.setCancelable(cancelable);

            positiveButton = dialog.findViewById(R.id.buttonPositive);
            negativeButton = dialog.findViewById(R.id.buttonNegative);
            titleView = dialog.findViewById(R.id.textViewTitle);
            messageView = dialog.findViewById(R.id.textViewMessage);
            imageView = dialog.findViewById(R.id.imageViewIcon);

            titleView.setText(title);
            messageView.setText(message);
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Both listeners clear the static reference, so a later show builds a fresh
                    // dialog instead of returning early.
                    MessageDialog.dialog = null;
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    MessageDialog.dialog = null;
                }
            });

            imageView.setBackgroundDrawable(image);

            closeButton = dialog.findViewById(R.id.linearLayoutLayout);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            // The buttons do not dismiss the dialog themselves; a listener that should close it
            // must call dismiss on MessageDialog.dialog.
            negativeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Read through MessageDialog.this at click time, so the listeners of the
                    // instance that built the dialog are the ones that run.
                    if (MessageDialog.this.negativeListener != null)
                        MessageDialog.this.negativeListener.run();
                }
            });


            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (MessageDialog.this.positiveListener != null)
                        MessageDialog.this.positiveListener.run();
                }
            });

            dialog.show();
    }

}
