/*
 * Runs a payment dialog that lets a signed-in user buy an app, an audio item or an in-app SKU. It
 * pays from account credit, through the "saman" or "mellat" bank gateway, or by SMS with a PIN
 * confirmation step. The dialog starts a background task that reads which gateways are enabled
 * and, for subscriptions, whether a trial applies; the view is filled in only after that task
 * finishes. Each payment path builds a CallCommand, sends it through AsyncRestCaller and keeps the
 * returned Request so that dismissing the dialog or destroying its view can cancel it. Inner
 * callback classes handle the replies. They reach the host through the shared activity field,
 * which is null once the fragment is detached.
 */
package com.hrm.android.market.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.AvailableGateways;
import com.hrm.android.market.app.PurchaseResponse;
import com.hrm.android.market.billing.model.CreditPurchaseInfo;
import com.hrm.android.market.billing.model.GatewayPurchaseInfo;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.captcha.TextCaptcha;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DialogFragment that must be created with arguments under the "key-..." names read in
 * onCreateView; getArguments() is used without a null check, so showing it without a Bundle fails
 * at once.
 */
public class PurchaseFragment extends DialogFragment {
    private static final String LOG_TAG = PurchaseFragment.class.getName();
    /**
     * Static, so it is shared by every instance; populateView sets it to "app-detail_" plus the
     * item id, and PostPurchaseCallback reads it back to update the cached details of whichever
     * item was populated last.
     */
    private static String appDetailsCacheKey = "";
    private AppDetailsDto appDetails;
    private ImageView captchaImage;
    private TextCaptcha captcha;
    private Activity activity;
    private String sku, skuType, developerPayload;
    private String purchaseType, title, purchaseId;
    /**
     * For in-app items this is parsed from a string argument; for other items it is read as a long
     * and defaults to -1 when absent.
     */
    private long price;
    /**
     * Set only by the background gateway task from the server trial check; together with trialDays
     * > 0 it switches the dialog into free-trial mode.
     */
    private boolean hasTrial = false;
    private int trialDays = 0;
    /**
     * When true the dialog offers only an activate button; the background task also zeroes every
     * gateway flag for renewing subscriptions.
     */
    private boolean renew = false;
    private int versionCode;
    /**
     * These hold the in-flight Volley requests so cancelRequests can cancel them; credit, SMS and
     * bank requests are nulled after cancelling.
     */
    private Request smsRequest;
    private Request confirmRequest;
    private Request bankRequest;
    private Request creditRequest;
    private View rootView;
    /**
     * Held so onDestroyView can cancel it; populateView runs from its onPostExecute.
     */
    private AvailableGatewaysTask gatewayTask;
    /**
     * Gateway flags: 1 shows a payment option and 0 hides it. All start at 1, so if no stored
     * configuration is found every option stays offered unless the subscription rules below clear
     * them.
     */
    int bankSaman = 1;
    int bankMellat = 1;
    int charging = 1;
    int credit = 1;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned still empty; its contents are bound later by populateView once
        // AvailableGatewaysTask completes.
        rootView = inflater.inflate(R.layout.dialog_payment_type, container, false);
        Bundle bundle = getArguments();
        purchaseType = bundle.getString("key-purchase-type");
        title = bundle.getString("key-title");
        purchaseId = bundle.getString("key-id");
        Log.d("PurchaseFragment onCreateView", "purchaseId: " + purchaseId);
        versionCode = bundle.getInt("key-version-code");

        // Only in-app purchases carry SKU data, trial length, renew flag and developer payload.
        // Their price comes as a string, so a missing or non-numeric value makes Long.valueOf
        // throw NumberFormatException here.
        if ("purchase-type-in-app".equalsIgnoreCase(purchaseType)) {
            price = Long.valueOf(bundle.getString("key-price"));
            sku = bundle.getString("key-sku");
            skuType = bundle.getString("key-sku-type");
            trialDays = bundle.getInt("key-trial", 0);
            renew = bundle.getBoolean("key-renew", false);
            Log.d("PurchaseFragment", "renew: " + renew);
            developerPayload = bundle.getString("key-developer-payload");
        } else {
            // Non-in-app items pass the price as a long; -1 marks a missing value.
            price = bundle.getLong("key-price", -1);
        }
        // Gateway loading runs off the main thread because the trial check may go to the server;
        // the view stays unpopulated until finishLoad runs.
        gatewayTask = new AvailableGatewaysTask();
        gatewayTask.execute();


        trackScreen();
        return rootView;
    }

    /**
     * Sends one screen-view hit named "PurchaseFragment" through the application's APP_TRACKER,
     * with advertising-id collection switched on. Must be called while attached, since
     * getActivity() is cast without a null check.
     */
    private void trackScreen() {
        // Send a screen view to the app tracker.
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("PurchaseFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Binds labels and wires every payment option once gateway flags and trial state are known.
     * Both captcha buttons write the single captcha field, so the answer is always checked against
     * the most recently generated image. Relies on activity being non-null; finishLoad guards this
     * through isAdded().
     */
    private void populateView() {
        if (!TextUtils.isEmpty(purchaseType)) {
            final RelativeLayout smsLayout = (RelativeLayout) rootView.findViewById(R.id.sms);
            final RelativeLayout creditLayou = (RelativeLayout) rootView.findViewById(R.id.credit);
            final Button okButton = (Button) rootView.findViewById(R.id.ok);


            // The credit option follows the credit flag alone; the user's balance is only checked
            // when the option is tapped.
            if (credit == 1) {
                creditLayou.setVisibility(View.VISIBLE);
            } else {
                creditLayou.setVisibility(View.GONE);
            }


            final RelativeLayout bankLayout = (RelativeLayout) rootView.findViewById(R.id.bank);
            final LinearLayout checkCaptchaLayout = (LinearLayout) rootView.findViewById(R.id.check_captcha);
            final EditText answerInput = (EditText) rootView.findViewById(R.id.enterAnswer1);
            final LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(R.id.password);
            captchaImage = (ImageView) rootView.findViewById(R.id.recaptcha);
            captchaImage.setImageDrawable(null);
            final ImageView captchaImage1 = (ImageView) rootView.findViewById(R.id.recaptcha1);
            captchaImage1.setImageDrawable(null);
            final Button refreshCaptcha1 = (Button) rootView.findViewById(R.id.refreshCaptcha1);
            final Button refreshCaptcha = (Button) rootView.findViewById(R.id.refreshCaptcha);
            final ImageView chargePurcahse = (ImageView) rootView.findViewById(R.id.chargePurcahse);
            final EditText enterAnswer = (EditText) rootView.findViewById(R.id.enterAnswer);
            final TextView appName = (TextView) rootView.findViewById(R.id.appName);
            final TextView priceView = (TextView) rootView.findViewById(R.id.price);
            TextView userName = (TextView) rootView.findViewById(R.id.userName);
            TextView userCredit = (TextView) rootView.findViewById(R.id.userCredit);
            NetworkImageView appIcon = (NetworkImageView) rootView.findViewById(R.id.appIcon);
            final ImageView smsPurcahse = (ImageView) rootView.findViewById(R.id.smsPurcahse);
            TextView sms_purchase_2 = (TextView) rootView.findViewById(R.id.purchase_from_sms_2);
            sms_purchase_2.setSelected(true);

            // Example: purchase id "42" gives the key "app-detail_42"; the cached details may be
            // null when the item was never cached.
            appDetailsCacheKey = "app-detail_" + purchaseId;
            appDetails = (AppDetailsDto) LocalCache.get(appDetailsCacheKey);

            appName.setText(title);

            // Renew mode takes precedence over trial mode: the button calls activateAction with
            // the SKU and id instead of starting a purchase, and the label shows the renew text
            // formatted with title and price.
            if (renew) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IABillingUtil.getInstance().activateAction(sku, purchaseId);
                    }
                });

                priceView.setText(String.format(getString(R.string.renew_description), title, price));
            } else if (hasTrial && trialDays > 0) {
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseWithCredit();
                    }
                });

                priceView.setText(String.format(getString(R.string.trial_descriptions), title, trialDays));
            } else {
                // Plain price label: the number followed by the currency string, e.g. 15000 and
                // the toman text.
                priceView.setText(price + activity.getString(R.string.toman));
            }

            // The bank row is hidden only when both bank flags are 0; one enabled bank is enough
            // to keep it.
            if (bankMellat == 0 && bankSaman == 0) {
                bankLayout.setVisibility(View.GONE);
            }

            userName.setText(AccountManager.getInstance().getLoginInfo().getUser().getEmail());

            // Extra charge defaults to 0 when the extra-charge info, its user or its expiry value
            // is missing, so the balance below never adds a null.
            Long expiryCharge = 0L;
            if (AccountManager.getInstance().getExteraChargeInfo() != null
                    && AccountManager.getInstance().getExteraChargeInfo().getUser() != null
                    && AccountManager.getInstance().getExteraChargeInfo().getUser().getExpiryCharge() != null)
                expiryCharge = AccountManager.getInstance().getExteraChargeInfo().getUser().getExpiryCharge();

            // The + operators evaluate left to right, so credit and extra charge are summed
            // numerically before the text is appended; credit 8000 with extra 2000 shows 10000,
            // not 80002000.
            userCredit.setText(AccountManager.getInstance().getLoginInfo().getUser().getCredit() + expiryCharge + activity.getString(R.string.toman) + ")");
            final String tel = AccountManager.getInstance().getLoginInfo().getUser().getTel();

            // SMS payment is offered only when the user has a phone number, it passes isMciFamily
            // and the price is at most 20000; a price of 15000 shows the row, 25000 hides it.
            if (!TextUtils.isEmpty(tel) && (price <= 20000) && PurchaseUtil.getInstance(activity).isMciFamily(tel))
                smsLayout.setVisibility(View.VISIBLE);
            else
                smsLayout.setVisibility(View.GONE);

            // Only app and audio items get an icon URL; in-app items keep the empty string.
            String downloadUrl = "";
            if (purchaseType.equalsIgnoreCase("purchase-type-app"))
                downloadUrl = DownloadUtils.getDownloadSmallIconPath(purchaseId);
            else if (purchaseType.equalsIgnoreCase("purchase-type-audio"))
                downloadUrl = DownloadUtils.getDownloadSmallIconPathAudio(purchaseId);
            appIcon.setImageUrl(downloadUrl, ImageCacheManager.getInstance().getImageLoader());


            // print the captcha
            refreshCaptcha1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The captcha is sized from the image view's current width and height, so it
                    // must be generated after layout; the arguments 2 and 5 are passed to
                    // TextCaptcha unchanged.
                    captcha = new TextCaptcha(captchaImage1.getWidth(), captchaImage1.getHeight(), 2, 5);
                    captchaImage1.setImageBitmap(captcha.getBitmap());
                    captchaImage1.setVisibility(View.VISIBLE);
                    captchaImage1.requestLayout();
                }
            });


            // The SMS listener is attached only if the captcha panel is hidden when populateView
            // runs; otherwise any earlier listener is cleared.
            if (checkCaptchaLayout.getVisibility() == View.GONE) {
                smsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The phone number is read again at tap time, because the user may have
                        // logged in or changed it since the row was shown.
                        final String tel = AccountManager.getInstance().getLoginInfo().getUser().getTel();

                        if (!TextUtils.isEmpty(tel)) {
                            if (PurchaseUtil.getInstance(activity).isMciFamily(tel)) {
                                // Opens the SMS flow by generating a fresh captcha, hiding the
                                // credit password panel and clearing the old answer, so only one
                                // of the two panels is visible at a time.
                                refreshCaptcha1.performClick();
                                Log.d("reCaptcha1", "purchaseWithSMS, clicked");
                                passwordLayout.setVisibility(View.GONE);
                                answerInput.setText("");
                                checkCaptchaLayout.setVisibility(View.VISIBLE);
                            } else
                                Utility.toast(activity, R.string.mci_only);
                        } else {
                            // With no phone number on file, the login screen is opened with this
                            // item's id so it can return to the same item, and the user is told to
                            // activate SMS.
                            Intent intent;
                            intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("current-fragment-package-id", purchaseId);
                            activity.startActivity(intent);
                            Utility.toast(activity, R.string.activeSMS);

                        }
                    }


                });
            } else
                smsLayout.setOnClickListener(null);

            // Copied into a final local so the anonymous listener can pass it on to
            // requestSmsPurchase.
            final int vCode = versionCode;
            smsPurcahse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String answer1 = answerInput.getText().toString();
                    if (!TextUtils.isEmpty(answer1)) {
                        // A null captcha means none has been generated yet, which counts as a
                        // wrong answer. Any failed check generates a new image so the same captcha
                        // cannot be retried.
                        if (captcha != null && captcha.isAnswerCorrect(answer1)) {
                            Log.d("reCaptcha1", "onAnswerVerified, success= true");
                            requestSmsPurchase(vCode);
                        } else {
                            Log.d("reCaptcha1", "onAnswerVerified, success= false");
                            Utility.toast(activity, R.string.enter_captcha);
                            refreshCaptcha1.performClick();
                        }
                    } else {
                        Utility.toast(activity, R.string.enter_captcha);
                    }
                }
            });

            // print the captcha
            refreshCaptcha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    captcha = new TextCaptcha(captchaImage.getWidth(), captchaImage.getHeight(), 2, 5);
                    captchaImage.setImageBitmap(captcha.getBitmap());
                    captchaImage.setVisibility(View.VISIBLE);
                    captchaImage.requestLayout();
                }
            });


            // As with SMS, the credit listener is attached only if the password panel starts
            // hidden; the extra charge is copied into a final local for use inside the listener.
            if (passwordLayout.getVisibility() == View.GONE) {

                final Long expiryCharge2 = expiryCharge;
                creditLayou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View ve) {
                        refreshCaptcha.performClick();
                        // Compares the balance at tap time with the price; example: credit 10000
                        // plus extra 5000 against price 12000 gives 15000 >= 12000, so the captcha
                        // panel opens instead of the top-up dialog.
                        if (AccountManager.getInstance().getLoginInfo().getUser().getCredit() + expiryCharge2 >= price) {
                            checkCaptchaLayout.setVisibility(View.GONE);
                            enterAnswer.setText("");
                            passwordLayout.setVisibility(View.VISIBLE);
                        } else {
                            // When the balance is short, the top-up dialog is shown only if the
                            // main activity is in front or this is an in-app purchase; otherwise
                            // the tap does nothing visible.
                            if (MainActivity.IsMainActivityInFront()
                                    || "purchase-type-in-app"
                                    .equalsIgnoreCase(purchaseType))
                                PurchaseUtil.getInstance(activity).showIncreaseChargeDialog(getChildFragmentManager());
                        }
                    }
                });
            } else
                creditLayou.setOnClickListener(null);

            chargePurcahse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String answer = enterAnswer.getText().toString();
                    if (!TextUtils.isEmpty(answer)) {
                        Log.d("purchaseFromGateway", " chargePurchase clicked");
                        Log.d("purchaseFromGateway", " purchaseType: " + purchaseType);

                        // Passes the shared captcha field and the credit-side refresh button so a
                        // wrong answer regenerates the image that was actually shown.
                        verifyCaptchaAndPurchase(answer, captcha, refreshCaptcha);
                    } else
                        Utility.toast(activity, R.string.enter_captcha);
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("purchaseFromGateway", "clicked");
                    // Guards the bank dialog again at tap time, since the row can be visible while
                    // both flags are 0 if it was never hidden.
                    if (bankMellat == 1 || bankSaman == 1) {
                        showBankDialog();
                    }
                }
            });
            // When no gateway is enabled and neither renew nor trial mode supplies its own button,
            // nothing can be bought: the dialog closes if it is showing and resumed, and a
            // no-gateway message is shown.
            if (bankMellat == 0 && bankSaman == 0 && charging == 0 && credit == 0
                    && !renew && !(hasTrial && trialDays > 0)) {
                if (getDialog() != null && getDialog().isShowing() && isResumed())
                    try {
                        // dismiss() can throw IllegalArgumentException when the dialog window is
                        // already detached; the exception is logged and the message still shows.
                        dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                Utility.toast(activity, R.string.no_gateway);
            }
        }
    }


    /**
     * Shows a plain dialog listing only the enabled banks. Picking one starts the bank request
     * with that gateway name and closes the chooser; the purchase dialog itself stays open.
     */
    private void showBankDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bank_type);
        LinearLayout saman = (LinearLayout) dialog.findViewById(R.id.saman);
        LinearLayout mellat = (LinearLayout) dialog.findViewById(R.id.mellat);

        if (bankSaman == 1) {
            saman.setVisibility(View.VISIBLE);
        } else {
            saman.setVisibility(View.GONE);
        }
        if (bankMellat == 1) {
            mellat.setVisibility(View.VISIBLE);
        } else {
            mellat.setVisibility(View.GONE);
        }


        // The strings "mellat" and "saman" are sent as the gateway value in the request body and
        // passed to the gateway screen later.
        mellat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBankPurchase("mellat");
                dialog.dismiss();
            }
        });


        saman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBankPurchase("saman");
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Runs the credit purchase only when the given captcha exists and accepts the answer;
     * otherwise it tells the user and clicks the given refresh button to show a new captcha.
     */
    private void verifyCaptchaAndPurchase(String answer1, TextCaptcha captchaV, Button refreshCaptcha) {
        if (captchaV != null && captchaV.isAnswerCorrect(answer1)) {
            Log.d("reCaptcha", "onAnswerVerified, success= " + true);
            purchaseWithCredit();
        } else {
            Log.d("reCaptcha", "onAnswerVerified, success= " + false);
            Utility.toast(activity, R.string.enter_captcha);
            refreshCaptcha.performClick();
        }
    }


    /**
     * Sends a credit purchase. In-app items add the SKU, developer payload and a trial flag to the
     * parameters; others send only the item id. The reply goes to PostPurchaseCallback, which owns
     * all user feedback.
     */
    private void purchaseWithCredit() {

        final Map<String, Object> parameters = new HashMap<>();
        if ("purchase-type-in-app".equalsIgnoreCase(purchaseType)) {

            Log.d("purchaseFromGateway", " purchaseType: " + purchaseType);
            parameters.put("param-Id", purchaseId);
            parameters.put("sku-Id", sku);
            parameters.put("developer-payload", developerPayload);
            if (hasTrial && trialDays > 0) {
                parameters.put("param-has-trial", true);
            } else {
                parameters.put("param-has-trial", false);
            }
        } else {
            parameters.put("param-Id", purchaseId);
        }
        // The body is an empty JSON object, so the text sent under bodyAsJson is "{}"; all item
        // data travels in the other parameters.
        JSONObject jsonObject = new JSONObject();
        Log.d("purchase from credit", jsonObject.toString());
        parameters.put("bodyAsJson", jsonObject.toString());
        String apiName;
        // The API is chosen by purchase type; any type other than app or audio falls through to
        // PurchaseInApp.
        if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
            apiName = "PurchaseApp";
        } else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
            apiName = "PurchaseAudio";
        } else {
            apiName = "PurchaseInApp";
        }
        CallCommand cmd = new CallCommand(apiName, parameters);

        PostPurchaseCallback purchaseCallback = new PostPurchaseCallback(activity);
        // Kept so the request can be cancelled if the dialog is dismissed or its view destroyed
        // before the reply.
        creditRequest = AsyncRestCaller.getInstance().invoke(cmd, purchaseCallback);

    }


    /**
     * Registers a bank payment with the server for the chosen gateway; the reply carries the
     * reference id that PostUserIdAndPurchaseIdCallback uses to open the gateway screen.
     */
    private void requestBankPurchase(final String gateway) {
        final Map<String, Object> parameters = new HashMap<>();

        if ("purchase-type-in-app".equalsIgnoreCase(purchaseType)) {
            parameters.put("param-id", purchaseId);
            parameters.put("sku-Id", sku);
            parameters.put("developer-payload", developerPayload);
        } else {
            parameters.put("param-id", purchaseId);
        }
        final JSONObject jsonObject = new JSONObject();

        try {
            // The body holds the logged-in user id and the gateway name; JSONObject.put only
            // throws JSONException for invalid values, in which case no request is sent and
            // nothing is shown to the user.
            jsonObject.put("userId", AccountManager.getInstance().getLoginInfo().getUser().getId());
            jsonObject.put("gateway", gateway);
            Log.d("jsonObjectSaman", jsonObject.toString());
            parameters.put("bodyAsJson", jsonObject.toString());
            String apiName;
            if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
                apiName = "sendPurchaseAppInfoForBank";
            } else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
                apiName = "sendPurchaseAudioInfoForBank";
            } else {
                apiName = "sendPurchaseInAppInfoForBank";
            }
            CallCommand cmd = new CallCommand(apiName, parameters);

            // Price and id are copied into the callback now, so later changes to the fragment
            // fields do not affect the gateway screen it opens.
            PostUserIdAndPurchaseIdCallback purchaseCallback = new PostUserIdAndPurchaseIdCallback(price, purchaseId, gateway);
            bankRequest = AsyncRestCaller.getInstance().invoke(cmd, purchaseCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts an SMS purchase. The server is asked to begin the charge, and the callback then asks
     * the user for the confirmation PIN. The version code is carried through both callbacks for
     * the download that follows success.
     */
    private void requestSmsPurchase(int versionCode) {
        final Map<String, Object> parameters = new HashMap<>();

        if ("purchase-type-in-app".equalsIgnoreCase(purchaseType)) {
            parameters.put("param-id", purchaseId);
            parameters.put("sku-Id", sku);
            parameters.put("developer-payload", developerPayload);
        } else {
            parameters.put("param-id", purchaseId);
        }
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", AccountManager.getInstance().getLoginInfo().getUser().getId());
            // Same body as the bank request, with the gateway fixed to "sms".
            jsonObject.put("gateway", "sms");
            Log.d("jsonObjectSMS", jsonObject.toString());

            parameters.put("bodyAsJson", jsonObject.toString());
            String apiName;
            if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
                apiName = "sendPurchaseAppInfo";
            } else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
                apiName = "sendPurchaseAudioInfo";
            } else {
                apiName = "sendPurchaseSKUInfo";
            }
            CallCommand cmd = new CallCommand(apiName, parameters);

            // The version code travels with the callback because the confirm step and the later
            // download need it.
            SMSPostUserIdAndPackageIdCallback purchaseCallback = new SMSPostUserIdAndPackageIdCallback(versionCode);
            smsRequest = AsyncRestCaller.getInstance().invoke(cmd, purchaseCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels whichever of the credit, SMS and bank requests are still held and clears the
     * references, so a second call does nothing.
     */
    private void cancelRequests() {
        Log.d("checkifPurchaseRequests", "cancleAll requests");

        if (creditRequest != null) {
            creditRequest.cancel();
            creditRequest = null;
        }

        if (smsRequest != null) {
            smsRequest.cancel();
            smsRequest = null;
        }

        if (bankRequest != null) {
            bankRequest.cancel();
            bankRequest = null;
        }
    }

    /**
     * Cancelling before the base dismissal stops callbacks from firing for a dialog the user has
     * already closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        cancelRequests();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "PurchaseFragment called");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        if (gatewayTask != null) {
            gatewayTask.cancel(true);
            gatewayTask = null;
        }
        cancelRequests();
        super.onDestroyView();
    }

    /**
     * The activity reference set here is what every callback checks; it stays valid until
     * onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Clearing the reference makes the callbacks below skip their UI work once the fragment is
     * detached.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        this.activity = null;
    }

    /**
     * Builds a title-less dialog whose back key also ends in-app purchase flows by reporting a
     * result to the calling activity.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                Log.d("PurchaseFragment", "onBackPressed");

                // For In App
                if ("purchase-type-in-app".equalsIgnoreCase(purchaseType) && activity != null) {
                    // Reports a cancelled in-app purchase: empty purchase data and signature with
                    // RESPONSE_CODE 1, returned as RESULT_OK, after which the host activity is
                    // finished.
                    Intent intent = activity.getIntent();
                    intent.putExtra("INAPP_PURCHASE_DATA", "");
                    intent.putExtra("INAPP_DATA_SIGNATURE", "");
                    intent.putExtra("RESPONSE_CODE", 1);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                super.onBackPressed();
            }
        };
        // requestFeature must be called before the dialog's content is added, which is why it is
        // done here when the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Handles the first SMS step. A success reply opens a PIN dialog whose confirm button sends
     * the second request through SMSConfirmCallback. A failure closes the purchase dialog.
     */
    public class SMSPostUserIdAndPackageIdCallback extends AsyncCallback<Void, GatewayPurchaseInfo> {

        private final int versionCode;
        ProgressDialog progressDialog;

        public SMSPostUserIdAndPackageIdCallback(int versionCode) {
            this.versionCode = versionCode;

        }

        @Override
        public void onCallFailure(VolleyError e) {
            // All UI work is skipped once the fragment is detached; the progress dialog from
            // onPreCall is closed first.
            if (activity != null) {
                Log.d("purchase via sms", "oncallFailue");
                progressDialog.dismiss();
                // For in-app purchases the HTTP status is reported with the tag "smsPurchase";
                // errors with no network response, such as timeouts, are not reported.
                if (e.networkResponse != null && "purchase-type-in-app".equalsIgnoreCase(purchaseType))
                    IABillingUtil.getInstance().sendErrorStatus(e.networkResponse.statusCode,
                            "smsPurchase");

                // The toast and dismissal are skipped while the host activity is finishing;
                // dismiss() is also gated on the dialog being shown and resumed to avoid
                // state-loss errors.
                if (!activity.isFinishing()) {
                    Utility.toast(activity, R.string.failed_to_purchase);
                    if (getDialog() != null && getDialog().isShowing() && isResumed())
                        try {
                            dismiss();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                }
            }
        }

        /**
         * Shows a non-cancelable progress dialog until the reply arrives; it is created only when
         * attached.
         */
        @Override
        public void onPreCall() {
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        public void onCallSuccess(GatewayPurchaseInfo gatewayPurchaseInfo) {
            if (activity != null) {
                progressDialog.dismiss();
                // A null result or one without success counts as failure and only shows a toast;
                // the purchase dialog stays open for another try.
                if (gatewayPurchaseInfo != null && gatewayPurchaseInfo.isSuccess()) {

                    // The PIN dialog is stretched to full width by copying the window's current
                    // attributes and overriding only width and height.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.purchase_confirm);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    Button ok = (Button) dialog.findViewById(R.id.ok);
                    ok.setTypeface(Utility.getYekanFont(activity));
                    Button cancle = (Button) dialog.findViewById(R.id.cancle);
                    cancle.setTypeface(Utility.getYekanFont(activity));
                    TextView bill = (TextView) dialog.findViewById(R.id.bill);
                    // The confirmation text is formatted with the item title and price from the
                    // fragment.
                    bill.setText(String.format(activity.getString(R.string.sure), title, price));

                    final EditText pinInput = (EditText) dialog.findViewById(R.id.purchase_confirm_code);
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Map<String, Object> parameters = new HashMap<>();

                            // The entered PIN is sent as is, even when empty, together with the
                            // user id; the server decides whether it is valid.
                            parameters.put("transactionPIN", pinInput.getText().toString());
                            parameters.put("userId", AccountManager.getInstance().getLoginInfo().getUser().getId());


                            String apiName;
                            if ("purchase-type-app".equalsIgnoreCase(purchaseType)) {
                                apiName = "sendConfirmPurchaseAppInfo";
                            } else if ("purchase-type-audio".equalsIgnoreCase(purchaseType)) {
                                apiName = "sendConfirmPurchaseAudioInfo";
                            } else {
                                apiName = "sendConfirmPurchaseSKUInfo";
                            }
                            CallCommand cmd = new CallCommand(apiName, parameters);
                            // versionCode here resolves to this callback's own field, the value
                            // passed in from requestSmsPurchase.
                            SMSConfirmCallback purchaseCallback = new SMSConfirmCallback(versionCode);

                            // Stored in confirmRequest; the PIN dialog closes as soon as the
                            // request is sent, and the confirm callback shows its own progress.
                            confirmRequest = AsyncRestCaller.getInstance().invoke(cmd, purchaseCallback);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    Log.d("purchase via sms", "oncallsuccess not ok");
                    Utility.toast(activity, R.string.failed_to_purchase);
                }
            }
        }
    }

    /**
     * Handles the SMS PIN confirmation. Success completes the purchase the same way the credit
     * path does. Failure closes the purchase dialog.
     */
    public class SMSConfirmCallback extends AsyncCallback<Void, GatewayPurchaseInfo> {

        private final int versionCode;
        ProgressDialog progressDialog;

        public SMSConfirmCallback(int versionCode) {
            this.versionCode = versionCode;
        }

        @Override
        public void onCallFailure(VolleyError e) {
            if (activity != null) {
                Log.d("purchase via sms", "oncallFailue");
                progressDialog.dismiss();
                if (e.networkResponse != null && "purchase-type-in-app".equalsIgnoreCase(purchaseType))
                    IABillingUtil.getInstance().sendErrorStatus(e.networkResponse.statusCode,
                            "smsPurchase");
                if (!activity.isFinishing()) {
                    Utility.toast(activity, R.string.failed_to_purchase);
                    if (getDialog() != null && getDialog().isShowing() && isResumed())
                        try {
                            dismiss();
                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        }
                }
            }
        }

        @Override
        public void onPreCall() {
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        public void onCallSuccess(GatewayPurchaseInfo gatewayPurchaseInfo) {
            if (activity != null) {
                progressDialog.dismiss();
                if (gatewayPurchaseInfo != null && gatewayPurchaseInfo.isSuccess()) {
                    Log.d("purchase via sms", "oncallsuccess ok, versionCode: " + versionCode);
                    // In-app purchases hand the result to IABillingUtil for the calling app; apps
                    // and audio show a success toast and start the download with this version
                    // code.
                    if ("purchase-type-in-app".equalsIgnoreCase(purchaseType)) {
                        IABillingUtil.getInstance().send(gatewayPurchaseInfo);
                    } else {
                        Utility.toast(activity, R.string.purchased_successfully);
                        PurchaseUtil.getInstance(activity).
                                startDownload(purchaseId, title, versionCode, purchaseType);
                    }

                    // The purchase dialog closes only on success; a rejected PIN leaves it open
                    // with a failure toast.
                    if (getDialog() != null && getDialog().isShowing() && isResumed())
                        try {
                            dismiss();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                } else {
                    Log.d("purchase via sms", "oncallsuccess not ok");
                    Utility.toast(activity, R.string.failed_to_purchase);
                }
            }
        }
    }


    /**
     * Handles the bank registration reply. It opens the gateway payment screen for the returned
     * reference id. When that screen closes, it asks the server whether the item is now purchased
     * and dismisses this dialog.
     */
    public class PostUserIdAndPurchaseIdCallback extends AsyncCallback<Void, GenericScalarResult<PurchaseResponse>> {
        ProgressDialog progressDialog;
        /**
         * These shadow the fragment's price and purchaseId, so the values captured in
         * requestBankPurchase are the ones used here.
         */
        private long price;
        private String purchaseId;
        private String redirectUrl;
        private String refId;
        String gateway;

        public PostUserIdAndPurchaseIdCallback(long price, String purchaseId, String gateway) {
            this.price = price;
            this.purchaseId = purchaseId;

            this.gateway = gateway;
        }

        /**
         * Unlike the SMS callbacks, a failure here keeps the purchase dialog open so the user can
         * pick another gateway.
         */
        @Override
        public void onCallFailure(VolleyError e) {
            if (activity != null) {
                progressDialog.dismiss();
                Utility.toast(activity, R.string.failed_to_purchase);
                if (e.networkResponse != null && "purchase-type-in-app".equalsIgnoreCase(purchaseType))
                    IABillingUtil.getInstance().sendErrorStatus(e.networkResponse.statusCode,
                            "gatewayPurchase");
            }

        }

        @Override
        public void onPreCall() {
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        /**
         * Uses getData() without a null check, so the reply must carry data; the redirect URL is
         * read but only logged, while the reference id drives the gateway screen.
         */
        @Override
        public void onCallSuccess(GenericScalarResult<PurchaseResponse> purchaseResponse) {
            if (activity != null)
                if ((purchaseResponse != null)) {

                    redirectUrl = purchaseResponse.getData().getRedirectUrl();
                    refId = purchaseResponse.getData().getRefId();
                    progressDialog.dismiss();
                    // Passed to isItemPurchased so that a confirmed purchase is forwarded through
                    // IABillingUtil.send with the app name and version code.
                    final IABillingUtil.onResponseReceived onResponseListener = new IABillingUtil.onResponseReceived() {
                        @Override
                        public void onReceive(String appName, String versionCode) {
                            IABillingUtil.getInstance().send(appName, versionCode);
                        }
                    };
                    Log.d("Gateway test", "redirectUrl= " + redirectUrl + "\nrefId= " + refId);
                    // On close, a Bundle with the same keys this fragment reads is rebuilt (SKU
                    // only for in-app) so PurchaseUtil can query the purchase state; the purchase
                    // dialog is then dismissed.
                    PurchaseUtil.OnCloseListener onCloseListener = new PurchaseUtil.OnCloseListener() {
                        @Override
                        public void onClose() {
                            Log.d("onCloseListener >", "PurchaseFragment");
                            Bundle bundle = new Bundle();
                            if ("purchase-type-in-app".equalsIgnoreCase(purchaseType))
                                bundle.putString("key-sku", sku);
                            bundle.putString("key-id", purchaseId);
                            bundle.putString("key-title", title);
                            bundle.putInt("key-version-code", versionCode);
                            bundle.putString("key-purchase-type", purchaseType);

                            PurchaseUtil.getInstance(activity).isItemPurchased(bundle, null, "purchaseDialog", onResponseListener);
                            dismiss();
                        }
                    };

                    // The gateway screen is shown with the fragment manager only if the host
                    // activity is not finishing; otherwise the reply is dropped after the progress
                    // dialog closes.
                    if (!activity.isFinishing())
                        PurchaseUtil.getInstance(activity).showPurchaseGateWay(refId, price, gateway,
                                getFragmentManager(), onCloseListener);
                }
        }
    }


    /**
     * Handles the credit purchase reply. The server returns a status code: 0 success, 1 not enough
     * credit, 2 unknown user. Any other value gives no message but still updates the cache.
     */
    public class PostPurchaseCallback extends AsyncCallback<Void, CreditPurchaseInfo> {

        private Context context;

        public PostPurchaseCallback(Context context) {
            this.context = context;
        }

        /**
         * Uses the context captured when the request was made rather than the activity field, so
         * the failure toast does not depend on attachment; in-app failures are also reported with
         * the tag "creditPurchase".
         */
        @Override
        public void onCallFailure(VolleyError e) {
            Utility.toast(context, R.string.failed_to_purchase);
            if (e.networkResponse != null && "purchase-type-in-app".equalsIgnoreCase(purchaseType))
                IABillingUtil.getInstance().sendErrorStatus(e.networkResponse.statusCode,
                        "creditPurchase");
        }

        @Override
        public void onPreCall() {
            Log.d("PostPurchaseCallback", "called");
        }

        @Override
        public void onCallSuccess(CreditPurchaseInfo creditPurchaseInfo) {
            if (activity != null) {
                // The purchase dialog is closed before the result is handled, whatever the status
                // code, so the insufficient-credit and unknown-user toasts appear after it is
                // gone.
                dismiss();
                Log.d("PostPurchaseCallback onCallSuccess", "data: " + creditPurchaseInfo + " ,versionCode: " + versionCode);
                // Status 0 completes the purchase: in-app results go to IABillingUtil.send, while
                // apps and audio start downloading with the fragment's version code.
                if (creditPurchaseInfo.getData() == 0) {
                    if ("purchase-type-in-app".equalsIgnoreCase(purchaseType))
                        IABillingUtil.getInstance().send(creditPurchaseInfo);
                    else
                        PurchaseUtil.getInstance(activity).
                                startDownload(purchaseId, title, versionCode, purchaseType);
                    Log.d("PostPurchaseCallback onCallSuccess", "");
                } else if (creditPurchaseInfo.getData() == 1) {
                    Log.d("PostPurchaseCallback onCallSuccess", "" + context.getString(R.string.credit_not_enough));
                    Utility.toast(context, R.string.credit_not_enough);
                } else if (creditPurchaseInfo.getData() == 2) {
                    Log.d("PostPurchaseCallback onCallSuccess", "" + context.getString(R.string.user_not_exists));
                    Utility.toast(context, R.string.user_not_exists);
                }
                // Re-reads the cached details under the shared key and stores the purchased flag:
                // true only for status 0, so statuses 1 and 2 write false.
                appDetails = (AppDetailsDto) LocalCache.get(appDetailsCacheKey);
                if (appDetails != null) {
                    appDetails.setAppPurchased(creditPurchaseInfo.getData() == 0);
                    LocalCache.put(appDetailsCacheKey, appDetails);
                }
            }
        }
    }

    /**
     * Reads the stored gateway configuration and trial state off the main thread, then fills the
     * dialog on the main thread. The flags and hasTrial it writes are the fragment's own fields,
     * read later by populateView.
     */
    class AvailableGatewaysTask extends AsyncTask<Void, Void, Void> {
        AvailableGateways gateways;

        @Override
        protected Void doInBackground(Void... voids) {
            return loadGatewaysInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }

        /**
         * Returns early if cancelled or no longer added. For subscriptions it may zero every
         * gateway flag: for a renewal, or when the server confirms a trial and the argument gave
         * trialDays > 0.
         */
        protected Void loadGatewaysInBackground(Void... ignored) {
            if (isCancelled() || !isAdded())
                return null;

            try {
                // The configuration is a JSON string saved under "AvailableGateways"; an empty or
                // missing value leaves gateways null and the defaults of 1 in place.
                String jsonStr = SharePrefUtility.getConfig("AvailableGateways", "");

                if (!TextUtils.isEmpty(jsonStr))
                    gateways = new Gson().fromJson(jsonStr, new TypeToken<AvailableGateways>() {
                    }.getType());

                // Each flag is overwritten from the parsed configuration only when parsing
                // produced an object; getGateways() is not null-checked.
                if (gateways != null) {
                    bankSaman = gateways.getGateways().getBankSaman();
                    bankMellat = gateways.getGateways().getBankMellat();
                    charging = gateways.getGateways().getCharging();
                    credit = gateways.getGateways().getCredit();
                    Log.d("availableGateways", "saman: " + bankSaman
                            + " ,mellat: " + bankMellat + " ,charging: " + charging + " ,credit:" + credit);
                }

                // Trial and renew rules apply only to subscription SKUs; other item types keep the
                // configured flags and hasTrial stays false.
                if ("subs".equalsIgnoreCase(skuType)) {
                    if (renew) {
                        bankSaman = 0;
                        bankMellat = 0;
                        charging = 0;
                        credit = 0;
                    } else {
                        // checkTrial is called here on the background thread; a null result leaves
                        // hasTrial unchanged.
                        JSONObject jsonObject = IABillingUtil.getInstance().checkTrial(purchaseId, sku);
                        if (jsonObject != null)
                            try {

                                if (jsonObject.has("hasTrial")) {
                                    Log.d(getLogTag(), "checkTrial> has hasTrial");
                                    hasTrial = jsonObject.getBoolean("hasTrial");

                                    // A trial counts only when the server says hasTrial and the
                                    // arguments gave more than 0 trial days; then all gateways are
                                    // cleared so the trial button is the sole option.
                                    if (hasTrial && trialDays > 0) {
                                        bankSaman = 0;
                                        bankMellat = 0;
                                        charging = 0;
                                        credit = 0;
                                    }
                                } else {
                                    hasTrial = false;
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                hasTrial = false;
                            }
                    }
                }
            } catch (JsonParseException | ClassCastException e) {
                // A malformed or mistyped configuration is logged and the flags keep whatever
                // values they had before the failure.
                e.printStackTrace();
            } catch (JSONException e) {
                // A JSONException outside the inner trial handling also falls back to no trial.
                e.printStackTrace();
                hasTrial = false;
            }
            return null;
        }

        /**
         * Runs on the main thread; it skips populateView if the task was cancelled or the fragment
         * was removed meanwhile, since rootView and activity may be gone.
         */
        protected void finishLoad(Void ignored) {
            super.onPostExecute(ignored);
            if (isCancelled() || !isAdded())
                return;

            populateView();
        }


    }

    /**
     * Static accessor so the background task can log under this class's name.
     */
    static String getLogTag() {
        return LOG_TAG;
    }
}
