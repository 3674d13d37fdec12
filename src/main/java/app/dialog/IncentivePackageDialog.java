/*
 * Builds and shows, straight from its constructor, a dialog offering two plans and a phone field
 * prefilled from the stored number. The window is hosted by AvvalMarket.currentActivity, while the
 * passed context supplies drawables and launches the purchase page. Two buttons and two radios
 * keep a single plan checked. The buy button opens a page in Chrome whose URL is the base purchase
 * URL followed by the phone number.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import me.omidh.liquidradiobutton.LiquidRadioButton;

public class IncentivePackageDialog
{
    private Context context;
    private Dialog dialog;
    private AppCompatEditText phoneInput;
    private RelativeLayout container;
    private LiquidRadioButton planOneRadio;
    private LiquidRadioButton planTwoRadio;
    private Button selectPlanOneButton;
    private Button selectPlanTwoButton;
    private Button buyButton;

    /**
     * Shows the dialog at once; there is no separate show call.
     */
    public IncentivePackageDialog(Context context)
    {
        this.context = context;
        buildAndShow();
    }

    private void buildAndShow()
    {
        // The window's host is the current activity, not the passed context.
        dialog = new Dialog(AvvalMarket.currentActivity, R.style.TransparentDialogTheme);

        // Requested on the window before setContentView, since a window feature can't be added
        // once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogDownUpAnimation;
        dialog.setContentView(R.layout.incentive_packages_dialog);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(wmlp);

        container = dialog.findViewById(R.id.relativeLayoutCloseButton);
        container.setBackground(context.getResources().getDrawable(R.drawable.background_radius_32r));

        phoneInput = dialog.findViewById(R.id.phoneInput);
        planOneRadio = dialog.findViewById(R.id.appRadio);
        planTwoRadio = dialog.findViewById(R.id.videoRadio);
        // The bindings cross over: selectPlanTwoButton checks planOneRadio and selectPlanOneButton
        // checks planTwoRadio. Edit these handlers by what they check, not by their names.
        selectPlanTwoButton = dialog.findViewById(R.id.firstOption);
        selectPlanOneButton = dialog.findViewById(R.id.secondOption);
        buyButton = dialog.findViewById(R.id.button);
        buyButton.setBackground(context.getResources().getDrawable(R.drawable.background_radius_16));

        phoneInput.setText(AvvalMarket.appManager.getPhoneNumber());

        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // These two radio handlers only clear the other radio; they never check one.
        planOneRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (planTwoRadio.isChecked())
                {
                    planTwoRadio.setChecked(false);
                }
            }
        });

        planTwoRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (planOneRadio.isChecked())
                {
                    planOneRadio.setChecked(false);
                }
            }
        });

        selectPlanTwoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!planOneRadio.isChecked())
                {
                    planOneRadio.setChecked(true);
                    planTwoRadio.setChecked(false);
                }
            }
        });

        selectPlanOneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!planTwoRadio.isChecked())
                {
                    planOneRadio.setChecked(false);
                    planTwoRadio.setChecked(true);
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // an 11-digit number loses its leading digit
                String phone = phoneInput.getText().toString();
                // Example: "01234567890" has 11 characters and becomes "1234567890". Any other
                // length, including an empty field, is sent unchanged.
                if (phone != null && phone.length() == 11)
                {
                    phone = phone.substring(1);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstHelper.URL_BUY_INCENTIVE_PACKAGES + phone));
                intent.setPackage("com.android.chrome");
                try
                {
                    // The dialog stays open whether the page is launched or the toast is shown.
                    context.startActivity(intent);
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
