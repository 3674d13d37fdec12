/*
 * The buy button reads the phone field at tap time, so edits to the prefilled number count, and
 * builds the purchase URL from it. The dialog closes only once Chrome starts; otherwise it stays
 * open with a toast. The close area dismisses it without buying.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

/**
 * Dialog for one operator's internet package: it shows the operator's image, asks for the phone
 * number and sends it to the purchase page in Chrome, as IncentivePackageDialog does. Type 0 is a
 * regular package and type 1 a daily one; only the title differs.
 */
public class InputDialog
{
    public static final int TYPE_PACKAGE = 0;
    /**
     * Any type other than TYPE_DAILY_PACKAGE, not only 0, gets the regular title.
     */
    public static final int TYPE_DAILY_PACKAGE = 1;

    private Context context;
    private Dialog dialog;
    private int imageResId;
    private int type;
    /**
     * Kept as a field because the buy listener reads its text after the dialog is built.
     */
    private AppCompatEditText phoneInput;

    public InputDialog(int imageResId, Context context, int type)
    {
        this.imageResId = imageResId;
        this.context = context;
        this.type = type;
        // The constructor builds and shows the dialog at once.
        buildAndShow();
    }

    private void buildAndShow()
    {
        dialog = new Dialog(context, R.style.TransparentDialogTheme);
        // The no-title feature must be requested before setContentView, since the window rejects
        // it once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogDownUpAnimation;
        dialog.setContentView(R.layout.dialog_input);
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout container = dialog.findViewById(R.id.relativeLayoutCloseButton);
        AppCompatImageView imageView = dialog.findViewById(R.id.imageViewIcon);
        AppCompatTextView titleView = dialog.findViewById(R.id.textViewTitle);
        phoneInput = dialog.findViewById(R.id.phoneInput);
        AppCompatButton buyButton = dialog.findViewById(R.id.button);

        imageView.setImageResource(imageResId);
        titleView.setText(type == TYPE_DAILY_PACKAGE ? R.string.input_dialog_title_daily : R.string.input_dialog_title);
        // Prefilled with the number appManager holds; the user can overwrite it.
        phoneInput.setText(AvvalMarket.appManager.getPhoneNumber());

        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An 11-digit number loses its leading zero, as in IncentivePackageDialog.
                String phone = phoneInput.getText().toString();
                // For example, 0 followed by ten digits is sent as those ten digits; any other
                // length, empty text included, is appended as typed.
                if (phone.length() == 11)
                {
                    phone = phone.substring(1);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstHelper.URL_BUY_INCENTIVE_PACKAGES + phone));
                // Only Chrome may handle the Uri; without it startActivity throws, and the catch
                // below turns that into a toast.
                intent.setPackage("com.android.chrome");
                try
                {
                    context.startActivity(intent);
                    // Dismissed only after a successful start, so on failure the typed number
                    // stays in place.
                    dialog.dismiss();
                }
                catch (Exception ex)
                {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.chrome_not_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }
}
