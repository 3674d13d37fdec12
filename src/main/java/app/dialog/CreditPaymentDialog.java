/*
 * Shows a purchase dialog for one order of type APP or VIDEO, with its title, price, description
 * and cover image. The user can pay from account credit or through a bank page opened in Chrome.
 * onCreate binds the views, starts loadUserCredit, and wires the option buttons and radios to the
 * shared paymentMode field. The credit button compares the loaded userCredit with price and, if it
 * is enough, calls requestCreditPayment, which picks the API call by type. The online button
 * instead builds a URL from paymentMode, the order id and the user token. It closes the dialog
 * right after trying the launch.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppHelper;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.CreditPay;
import com.hrm.android.market.Model.CreditPayVideo;
import com.hrm.android.market.Model.getUserCredit;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import me.omidh.liquidradiobutton.LiquidRadioButton;

public class CreditPaymentDialog extends Dialog
{
    /**
     * Selects both the credit API call in requestCreditPayment and the bank URL prefix in the
     * online payment handler.
     */
    public enum PaymentType
    {
        APP,
        VIDEO
    }

    private Context context;
    private AppCompatImageView imageView;
    private AppCompatTextView titleView;
    private AppCompatTextView amountView;
    private AppCompatTextView descriptionView;
    private AppCompatTextView balanceView;
    private Button payOnlineButton;
    private Button payWithCreditButton;
    private Button secondOptionButton;
    private Button firstOptionButton;
    private String title;
    private int price;
    private String description;
    private String imageUrl;
    /**
     * Stays 0 until loadUserCredit gets a successful response, so until then the credit button
     * only goes ahead when price is 0 or less.
     */
    private int userCredit = 0;
    /**
     * Holds 1 or 2. It starts at 1; firstOptionButton and appRadio set it to 2, and
     * secondOptionButton and videoRadio set it back to 1. It is sent as a path segment of the
     * online payment URL.
     */
    private int paymentMode = 1;
    private String orderId;
    private PaymentType type;
    private ProgressBar progressBar;
    private LiquidRadioButton appRadio;
    private LiquidRadioButton videoRadio;

    public CreditPaymentDialog(Context context,
                               PaymentType type,
                               String orderId,
                               String title, int price,
                               String description,
                               String imageUrl)
    {
        super(context);
        this.context = context;
        this.type = type;
        this.orderId = orderId;
        this.title = title;
        this.price = price;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.credit_payment_dialog);
        getWindow().getAttributes().windowAnimations = R.style.DialogDownUpAnimation;
        // The transparent window background, together with the MATCH_PARENT size below, lets the
        // layout draw its own shape across the whole screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(true);

        RelativeLayout relativeLayoutCloseButton = findViewById(R.id.relativeLayoutCloseButton);
        relativeLayoutCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });


        imageView = findViewById(R.id.imageViewCover);
        titleView = findViewById(R.id.textViewName);
        amountView = findViewById(R.id.textViewPrice);
        descriptionView = findViewById(R.id.textViewDescription);
        balanceView = findViewById(R.id.textViewCreditAmount);
        payWithCreditButton = findViewById(R.id.payWithCredit);
        secondOptionButton = findViewById(R.id.secondOption);
        firstOptionButton = findViewById(R.id.firstOption);
        payOnlineButton = findViewById(R.id.payOnline);
        progressBar = findViewById(R.id.progressBar);

        titleView.setText(title);
        amountView.setText(price + " " + context.getResources().getString(R.string.toman_currency));
        descriptionView.setText(description);

        // Asynchronous: userCredit and the balance text are filled in later, after onCreate has
        // returned.
        loadUserCredit();

        com.bumptech.glide.Glide.with(context).load(imageUrl).into(imageView);

        appRadio = findViewById(R.id.appRadio);
        videoRadio = findViewById(R.id.videoRadio);

        // The two option buttons and the two radios act as one two-way choice stored in
        // paymentMode. Each handler also clears the other radio by hand so only one stays checked.
        firstOptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                paymentMode = 2;
                if (!appRadio.isChecked())
                {
                    appRadio.setChecked(true);
                    videoRadio.setChecked(false);
                }
            }
        });

        secondOptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                paymentMode = 1;
                if (!videoRadio.isChecked())
                {
                    appRadio.setChecked(false);
                    videoRadio.setChecked(true);
                }
            }
        });

        // A click on a radio sets the mode even if it was already checked; the handler only clears
        // the other radio.
        appRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                paymentMode = 2;
                if (videoRadio.isChecked())
                {
                    videoRadio.setChecked(false);
                }
            }
        });

        videoRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                paymentMode = 1;
                if (appRadio.isChecked())
                {
                    appRadio.setChecked(false);
                }
            }
        });

        payWithCreditButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Compares whole units, because userCredit holds the rounded balance. For example,
                // a balance of 1499.6 becomes 1500 and passes for a price of 1500.
                if (userCredit >= price)
                {
                    requestCreditPayment();
                }
                else
                {
                    Toast.makeText(context, context.getResources().getString(R.string.notEnoughCredit), Toast.LENGTH_LONG).show();
                }
            }
        });

        payOnlineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: with paymentMode 1, order id A7 and token t, the APP URL is
                // URL_BANK_PAYMENT_APP followed by 1/A7/t.
                String userToken = AvvalMarket.appManager.getUserToken();
                String url = null;
                if (getPaymentType() == PaymentType.APP)
                {
                    url = ConstHelper.URL_BANK_PAYMENT_APP + paymentMode + "/" + getOrderId() + "/" + userToken;

                }
                else if (getPaymentType() == PaymentType.VIDEO)
                {
                    url = ConstHelper.URL_BANK_PAYMENT_VIDEO + paymentMode + "/" + getOrderId() + "/" + userToken;
                }
                // The intent is pinned to the Chrome package, so when Chrome is missing
                // startActivity throws and the catch shows a toast instead. NEW_TASK lets the
                // launch work from a context that is not an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                try
                {
                    getHostContext().startActivity(intent);
                }
                catch (Exception ex)
                {
                    Toast.makeText(getHostContext(),
                            getHostContext().getResources().getString(R.string.error_open_chrome),
                            Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the browser opened.
                dismiss();
            }
        });
    }

    private PaymentType getPaymentType()
    {
        return type;
    }

    /**
     * Shows the progress bar and sends the credit payment for orderId. The Retrofit callbacks run
     * later on the main thread and decide whether the dialog closes.
     */
    private void requestCreditPayment()
    {
        progressBar.setVisibility(View.VISIBLE);

        if (type == PaymentType.APP)
        {
            ApiHelper.creditPayApp(orderId).enqueue(new retrofit2.Callback<CreditPay>()
            {
                @Override
                public void onResponse(retrofit2.Call<CreditPay> call, retrofit2.Response<CreditPay> response)
                {
                    AppHelper.hideLoading(progressBar, null);

                    // Only a successful response refreshes the cached credit; an unsuccessful one
                    // leaves the dialog open.
                    if (response.isSuccessful())
                    {

                        AppHelper.refreshUserCredit();
                        // The dialog closes only when the body carries a message. That message is
                        // shown with the application context so the toast outlives the dialog.
                        if (response.body() != null && response.body().getMessage() != null)
                        {

                            Toast.makeText(AvvalMarket.getAppContext(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CreditPay> call, Throwable t)
                {
                    AppHelper.hideLoading(progressBar, null);
                    dismiss();
                }
            });
        }
        else if (type == PaymentType.VIDEO)
        {
            ApiHelper.creditPayVideo(orderId).enqueue(new retrofit2.Callback<CreditPayVideo>()
            {
                @Override
                public void onResponse(retrofit2.Call<CreditPayVideo> call, retrofit2.Response<CreditPayVideo> response)
                {
                    // Success closes the dialog without reading the body, and an unsuccessful
                    // response leaves the dialog open.
                    if (response.isSuccessful())
                    {
                        AppHelper.refreshUserCredit();
                        dismiss();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CreditPayVideo> call, Throwable t)
                {
                    AppHelper.hideLoading(progressBar, null);
                    dismiss();
                }
            });
        }
    }

    /**
     * Fetches the balance as a decimal string, rounds it to a whole number into userCredit, and
     * shows it with the currency label.
     */
    private void loadUserCredit()
    {
        ApiHelper.getUserCreditCall().enqueue(new retrofit2.Callback<getUserCredit>()
        {
            @Override
            public void onResponse(retrofit2.Call<getUserCredit> call, retrofit2.Response<getUserCredit> response)
            {
                if (response.isSuccessful() && response.body().getData() != null)
                {
                    // Parses as a float and then formats with no decimals, which rounds half up.
                    // For example, "250.5" gives "251" and so userCredit becomes 251.
                    userCredit = Integer.parseInt(String.format("%.0f",Float.parseFloat(response.body().getData())));
                    balanceView.setText(userCredit + " " + context.getResources().getString(R.string.toman_currency));
                }
            }

            // Only transport failures retry, and an unsuccessful HTTP response does not. The new
            // call is made at once, with no delay and no count limit.
            @Override
            public void onFailure(retrofit2.Call<getUserCredit> call, Throwable t)
            {
                // retry until the credit is loaded
                loadUserCredit();
            }
        });
    }

    private Context getHostContext()
    {
        return context;
    }

    private String getOrderId()
    {
        return orderId;
    }
}
