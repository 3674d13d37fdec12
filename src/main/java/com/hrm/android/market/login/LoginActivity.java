/*
 * Runs a login screen with two sign-in paths: email and password sent to "authenticateUser", or a
 * phone number that receives a confirmation code by SMS. On the phone path, the number goes to one
 * of two registration commands, and the server's reply opens the confirmation page with a
 * two-minute countdown. The code is typed, taken from an incoming SMS broadcast, or polled from
 * the inbox every ten seconds while the screen is resumed. A confirmed code logs the user into
 * AccountManager and then fetches full user info, retrying up to twice, before routing to
 * RateActivity, BillingActivity or MainActivity according to the extras this activity was started
 * with. Four pages in one layout are shown and hidden by hand, and each network request is kept in
 * a field so onDestroy can cancel it.
 */
package com.hrm.android.market.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.User;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.app.utils.AnswersInitiator;
import com.hrm.android.market.billing.BillingActivity;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.CustomButton;
import com.hrm.android.market.core.download_manager.utils.TextUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.RateActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Extra key whose value picks the destination after user info loads: "rate" leads to
     * RateActivity, "billing" to BillingActivity, and anything else or nothing leads to
     * MainActivity.
     */
    public static final String CURRENT_ACTIVITY = "current-acitivity";

    private LinearLayout phoneEntryLayout;
    private EditText passwordInput;
    private EditText usernameEdit;
    private EditText confirmCodeInput;
    private EditText captchaAnswerInput;
    private EditText captchaInput;

    private EditText emailInput;
    private TextView loginLabel;
    private CheckBox loginCheckBox;
    private TextView phoneView;
    private TextView telNumberView;
    private TextView alarmText;
    private TextView emailView;
    private TextView phoneTitleView;

    private TextView phoneDisplayView;
    private Button refreshCaptchaButton;
    private Button retryButton;
    private CountDownTimer countDownTimer;
    private LinearLayout confirmLayout;
    private TextView timerView;
    private SharedPreferences userPreferences;

    /**
     * -1 means no fragment id was given; GetUserInfoCallbackNode forwards fragmentId and
     * fragmentBundle only when it differs from -1 and no package or book id is set.
     */
    private int fragmentId = -1;
    private Bundle fragmentBundle;
    /**
     * Chooses the phone endpoint: false sends "UserPhoneForRegistration", true sends
     * "RegisteredUserPhoneForRegistration". LoginCallback sets it to false when email login fails.
     */
    private boolean isRegisteredUser = false;
    /**
     * Set from the verification-code response and passed through showConfirmStep and the
     * confirmation callback to fetchCurrentUser as the user id.
     */
    private long userId = 0;
    /**
     * Counts retries of the user-info call; GetUserInfoCallbackNode retries while it is below 2,
     * so at most three attempts are made.
     */
    private int retryCount = 0;
    private String bookId;

    /**
     * Each pending request is held here so onDestroy can cancel it; a new call of the same kind
     * overwrites its field.
     */
    private Request loginRequest;
    private Request userInfoRequest;
    private Request phoneRegistrationRequest;
    private Request registeredPhoneRequest;
    private Request confirmationRequest;
    private String packageId;
    private String activityName;
    private LinearLayout successLayout;
    private LinearLayout loginLayout;
    private Bundle intentExtras;

    ProgressDialog progressDialog;

    /**
     * 15 * 60 * 1000 = 900,000 ms; an SMS stamped this long or longer before the receiver's
     * receivedAt is treated as expired.
     */
    public static final long SMS_EXPIRED_TIME = 15 * 60 * 1000;
    private Button editPhoneButton;
    private Button sendConfirmButton;

    private BroadcastReceiver smsReceiver;
    Timer smsPollTimer;
    /**
     * Set once a code has been filled from an SMS; the receiver and readSmsMessage both skip
     * filling while it is true, and this class never sets it back to false.
     */
    boolean smsCodeFilled = false;
    /**
     * Holds the id passed to showConfirmStep; it stays -1 until then, and onResume starts inbox
     * polling only once it is set.
     */
    long smsSentTime = -1;
    /**
     * Number recorded by showConfirmStep; onResume polls the inbox only when it is non-empty.
     */
    String phoneNumber = "";

    /**
     * Static, so one value is shared by every instance of this activity; the receiver fills and
     * submits a code only while it is true.
     */
    static boolean isResumed = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so that a broadcast arriving after the pause does not fill or submit a
        // code.
        isResumed = false;
        try {
            // Unregisters under the same permission test that onResume registers with, keeping the
            // two calls paired; the catch absorbs the IllegalArgumentException Android throws for
            // a receiver that is not registered.
            if (smsReceiver != null)
                if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
                    getApplicationContext().unregisterReceiver(smsReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops inbox polling while the screen is not in front; cancel ends the timer thread,
        // purge drops cancelled tasks, and nulling lets onResume create a new timer.
        if (smsPollTimer != null) {
            smsPollTimer.cancel();
            smsPollTimer.purge();
            smsPollTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        // Polling starts only on the confirmation page, after showConfirmStep has recorded the
        // phone and id, and only with SMS read access.
        if (confirmLayout.getVisibility() == View.VISIBLE && !phoneNumber.isEmpty() && smsSentTime != -1
                && (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)) {


            smsPollTimer = new Timer();

            // Runs at once and then every 10,000 ms.
            smsPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Called on the Timer's own background thread, so the inbox query stays off
                    // the UI thread.
                    readSmsMessage(phoneNumber, smsSentTime);
                }
            }, 0, 10000);


        }

        IntentFilter inf = new IntentFilter();
        inf.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority, so this receiver is offered the SMS broadcast before lower-priority
        // receivers.
        inf.setPriority(Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
            getApplicationContext().registerReceiver(smsReceiver, inf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and later SMS read access is granted at run time, so it is requested here with
        // request code 2; below 23 the manifest grant applies, which is why each later check
        // passes when SDK_INT < 23.
        if (Build.VERSION.SDK_INT >= 23)
            if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.READ_SMS}, 2);
            }

        Utility.setLocale(this);
        setContentView(R.layout.dialog_get_phonenumber);
        // All extras are optional; when the intent carries none, the routing fields keep their
        // defaults and a later successful login ends on the home action.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            fragmentId = intentExtras.getInt("current-fragment-id");
            fragmentBundle = intentExtras.getBundle("current-bundle");
            packageId = intentExtras.getString("current-fragment-package-id");
            bookId = intentExtras.getString("current-fragment-book-id");
            activityName = intentExtras.getString(CURRENT_ACTIVITY);
            Log.d("currentActivity LoginActivity  currentActivity=", "" + activityName);
        }


        // Created once, so its receivedAt timestamp is taken now; onResume and onPause register
        // and unregister this same instance.
        smsReceiver = new SmsReceiver();

        progressDialog = new ProgressDialog(this);

        // bindViews needs the content view set above, and must run before onResume reads
        // confirmLayout.
        bindViews();
        trackScreen();
    }

    /**
     * Sends one screen-view hit named "Login" through the app tracker, with advertising-id
     * collection turned on.
     */
    private void trackScreen() {
        AvvalMarketApp application = (AvvalMarketApp) getApplicationContext();
        Tracker t = application.getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Login");
        t.send(new HitBuilders.AppViewBuilder().build());


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        confirmCodeInput = null;
        // Cancelling each pending Volley request stops its callback from being delivered, so no
        // callback touches the views or dialogs of this destroyed activity.
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }

        if (phoneRegistrationRequest != null) {
            phoneRegistrationRequest.cancel();
            phoneRegistrationRequest = null;
        }

        if (registeredPhoneRequest != null) {
            registeredPhoneRequest.cancel();
            registeredPhoneRequest = null;
        }

        if (confirmationRequest != null) {
            confirmationRequest.cancel();
            confirmationRequest = null;
        }
    }

    /**
     * Looks up the views of all four pages, shows the phone-entry page, starts the animation and
     * wires the email-login and phone-send clicks; the confirmation page's buttons are wired
     * later, in showConfirmStep and showConfirmWithCode.
     */
    private void bindViews() {

        usernameEdit = (EditText) findViewById(R.id.editUsername);
        phoneEntryLayout = (LinearLayout) findViewById(R.id.page1);
        confirmLayout = (LinearLayout) findViewById(R.id.page3);
        successLayout = (LinearLayout) findViewById(R.id.page4);
        loginLayout = (LinearLayout) findViewById(R.id.page6);
        phoneDisplayView = (TextView) findViewById(R.id.phone);
        Button sendButton = (Button) findViewById(R.id.send);
        refreshCaptchaButton = (Button) findViewById(R.id.refreshCaptcha);
        ImageView captchaImage = (ImageView) findViewById(R.id.recaptcha);
        captchaAnswerInput = (EditText) findViewById(R.id.enterAnswer);
        final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.progressBarLoading);

        phoneEntryLayout.setVisibility(View.VISIBLE);
        final EditText phoneInput = (EditText) findViewById(R.id.edt_phone);
        final CustomButton phoneSendButton = (CustomButton) findViewById(R.id.buttonSend);

        retryButton = (Button) findViewById(R.id.retry);
        telNumberView = (TextView) findViewById(R.id.tel_number);
        timerView = (TextView) findViewById(R.id.timer);
        editPhoneButton = (Button) findViewById(R.id.edit2);
        // Copies whatever text tel_number holds from the layout at this moment; showConfirmStep
        // later writes the real number into tel_number.
        phoneDisplayView.setText(telNumberView.getText().toString());

        alarmText = ((TextView) findViewById(R.id.alarm));
        // emailInput and usernameEdit refer to the same editUsername view.
        emailInput = ((EditText) findViewById(R.id.editUsername));
        passwordInput = ((EditText) findViewById(R.id.editPassword));
        loginLabel = ((TextView) findViewById(R.id.textView_login));
        phoneTitleView = (TextView) findViewById(R.id.phoneTitle);
        // phoneView, emailView and phoneDisplayView all refer to the one phone view, so text set
        // through any of them shows in all three.
        phoneView = (TextView) findViewById(R.id.phone);
        emailView = (TextView) findViewById(R.id.phone);
        loginCheckBox = (CheckBox) findViewById(R.id.loginCheckBox);

        phoneTitleView.setVisibility(View.VISIBLE);

        final ImageView animView = (ImageView) findViewById(R.id.registerAnim);
        // Plays the register GIF with no disk caching and a 100 ms cross-fade.
        Glide.with(this)
                .asGif()
                .load(R.drawable.register)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .into(animView);


        loginLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String email = emailInput.getText().toString();
                final String password = passwordInput.getText().toString();

                // Messages are checked in order (invalid email, then empty email, then empty
                // password) and only the first match is shown; the click then ends without a
                // request.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || !Utility.isValidEmail(email)) {
                    alarmText.setVisibility(View.VISIBLE);
                    if (!Utility.isValidEmail(email)) {
                        alarmText.setText(getApplicationContext().getString(R.string.email_is_not_valid));
                    } else if (TextUtils.isEmpty(email)) {
                        alarmText.setText(getApplicationContext().getString(R.string.email_is_empty));
                    } else if (TextUtils.isEmpty(password)) {
                        alarmText.setText(getApplicationContext().getString(R.string.password_is_empty));

                    }

                    return;
                } else {
                    final String userAnswer = captchaAnswerInput.getText().toString();
                    login(email, password, userAnswer);
                    // All pages are hidden while the request runs; LoginCallback then shows the
                    // success page or, on failure, the phone-entry page.
                    loginLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.GONE);
                    phoneEntryLayout.setVisibility(View.GONE);
                }
            }
        });

        phoneSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that passes the email check is rejected; anything else must be exactly 10
                // characters, so "1234567890" is sent while "01234567890" (11) gets the
                // invalid-phone toast.
                if (!Utility.isValidEmail(phoneInput.getText().toString())) {
                    if ((phoneInput.getText().toString().length() != 10)) {
                        Toast.makeText(LoginActivity.this, getString(R.string.invalid_phone), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        final String phone = phoneInput.getText().toString();

                        if (!isRegisteredUser) {
                            sendNewPhone(phone);

                        } else {
                            sendRegisteredPhone(phone);

                        }
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.invalid_phone), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Moves to the confirmation page for phone, records phone and id for inbox polling, wires
     * retry, edit and send, and restarts the two-minute countdown. GetUserVerificationCode calls
     * it after each successful code request, so a retry comes back here and replaces the
     * listeners.
     */
    private void showConfirmStep(final String phone, final long id) {
        smsSentTime = id;
        phoneNumber = phone;
        phoneEntryLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        // The views are looked up again because this method can run many times; the fields end up
        // pointing at the same layout views.
        confirmCodeInput = (EditText) findViewById(R.id.confirm_number);
        editPhoneButton = (Button) findViewById(R.id.edit2);

        telNumberView = (TextView) findViewById(R.id.tel_number);
        telNumberView.setText(phone);

        sendConfirmButton = (Button) findViewById(R.id.send_confirm);

        retryButton = (Button) findViewById(R.id.retry);
        // Retry resends the number to the endpoint isRegisteredUser selects and stops the
        // countdown; a new countdown starts when the server replies and this method runs again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCodeInput.setText("");
                if (!isRegisteredUser) {
                    sendNewPhone(phone);

                } else {
                    sendRegisteredPhone(phone);
                }
                countDownTimer.cancel();
            }
        });

        // Going back to edit the number cancels the countdown without restarting it; the next send
        // starts a fresh one.
        editPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEntryLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                countDownTimer.cancel();
            }
        });
        // Cancelled first so that only one countdown at a time can reach finish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 2 * 60 * 1000 = 120,000 ms ticking every 1000 ms, so the label counts down from about
        // 120 seconds; at zero the activity closes with a time-over toast unless it is already
        // finishing.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millis) {
                timerView.setText("زمان باقیمانده:  " + millis / 1000 + "   ثانیه");
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    Utility.toast(getApplicationContext()
                            , R.string.timeOver);
                    finish();
                }
            }
        }.start();


        this.sendConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code gets a prompt and no request; either way the countdown is
                // cancelled, so the activity no longer closes on its own.
                if (!android.text.TextUtils.isEmpty(confirmCodeInput.getText())) {
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(confirmCodeInput.getWindowToken(), 0);
                    confirmPhoneCode(confirmCodeInput.getText().toString(), phone, id);
                } else {
                    Utility.toast(getApplicationContext()
                            , R.string.enterConfirmCode);
                }
                countDownTimer.cancel();
            }

        });
    }

    /**
     * Queries the SMS inbox newest first, takes the code from the first message sent by a known
     * sender, and, if no code has been filled yet, fills it in and submits it on the UI thread.
     */
    public void readSmsMessage(final String phone, final long id) {
        Uri uri = Uri.parse("content://sms/inbox");
        String[] reqCols = new String[]{"_id", "address", "body"};
        // 14 * 10 * 1000 = 140,000 ms, so only messages dated within the last 140 seconds are
        // read.
        long fourteendBefore = new Date(System.currentTimeMillis() - 14 * 10 * 1000).getTime();

        ContentResolver cr = getContentResolver();
        String filter = "date>?";
        Cursor c = cr.query(uri, reqCols, filter, new String[]{"" + fourteendBefore}, "date DESC");
        final String code = readCodeFromCursor(c);
        // readCodeFromCursor returns an empty string, not null, when nothing matches, so the
        // isEmpty test is what skips the fill.
        if (code != null && !code.isEmpty() && !smsCodeFilled) {
            // smsCodeFilled is set inside the UI-thread runnable, so it turns true only once that
            // runnable has run.
            new Thread() {
                @Override
                public void run() {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smsCodeFilled = true;
                            confirmCodeInput.setText(code);
                            InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(confirmCodeInput.getWindowToken(), 0);
                            confirmPhoneCode(confirmCodeInput.getText().toString(), phone, id);
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Walks the rows in query order and returns the digits of the first body whose address equals
     * the fixed sender name (ignoring case) or matches the sender-number pattern. Every non-digit
     * is dropped, so "code: 12-34" yields "1234". Returns "" when the cursor is empty or no row
     * matches, and closes the cursor before returning.
     */
    private String readCodeFromCursor(Cursor cs) {
        String code = "";
        if (cs.moveToFirst()) { // must check the result to prevent exception
            for (int idx = 0; idx < cs.getCount(); idx++) {
                String address = cs.getString(cs.getColumnIndexOrThrow("address"));
                String body = cs.getString(cs.getColumnIndexOrThrow("body"));
                // String.matches needs the whole address to match: an optional listed prefix, held
                // possessively by ?+, followed by exactly one of the listed numbers.
                if (address.equalsIgnoreCase("AVAL MARKET") || address.matches("(\\+98|0098|98)?+(10002422|10004541376321|3078924001|30703|3-0703|3080|10003080)")) {
                    code = body.replaceAll("[^0-9]", "");
                    break;
                }
                cs.moveToNext();
            }
        }
        cs.close();
        return code.trim();
    }

    /**
     * Inner class, so it reads and writes this activity's fields directly. It handles SMS_RECEIVED
     * broadcasts while registered between onResume and onPause, and submits through the send
     * button so a received code takes the same path as a typed one.
     */
    public class SmsReceiver extends BroadcastReceiver {


        /**
         * Taken when the receiver is constructed in onCreate, not when a message arrives, so
         * message age is measured against that moment.
         */
        long receivedAt = System.currentTimeMillis();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                Bundle bundle = intent.getExtras();
                if (bundle != null && !smsCodeFilled) {
                    try {

                        // The pdus extra holds the raw PDUs of the incoming message; a missing
                        // value throws here and the catch below drops the broadcast without
                        // notice.
                        final Object[] pdus = (Object[]) bundle.get("pdus");
                        final SmsMessage[] messages = new SmsMessage[pdus.length];
                        // Only the first PDU is inspected
                        if (messages.length > 0) {
                            messages[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
                            final String originatingAddress = messages[0].getOriginatingAddress();
                            // Same sender test as readCodeFromCursor, applied to the first PDU's
                            // address.
                            if (originatingAddress.equalsIgnoreCase("AVAL MARKET") || originatingAddress.matches("(\\+98|0098|98)?+(10002422|10004541376321|3078924001|30703|3-0703|3080|10003080)")) {
                                final String sender = messages[0].getDisplayOriginatingAddress();
                                final String msg = messages[0].getMessageBody();
                                // All digits in the body are joined, so a body holding two numbers
                                // yields them run together.
                                final String code = msg.replaceAll("[^0-9]", "");
                                long timestamp = messages[0].getTimestampMillis();
                                Log.d("sms= >>>", sender);
                                // A message stamped 600,000 ms (10 minutes) before receivedAt
                                // passes, since 600,000 < 900,000; one 900,000 ms or more before
                                // it gets the retry toast instead.
                                if (receivedAt - timestamp < SMS_EXPIRED_TIME) {
                                    // When paused, the code is neither filled nor marked, so the
                                    // inbox poll after resuming can still pick it up.
                                    if (isResumed) {
                                        confirmCodeInput.setText(code);
                                        // Runs the send listener set in showConfirmStep, which
                                        // hides the keyboard, calls confirmPhoneCode and cancels
                                        // the countdown.
                                        sendConfirmButton.performClick();
                                        smsCodeFilled = true;
                                    }

                                } else {
                                    Utility.toast(context, R.string.retry_get_verificationCode_time);
                                }
                            }
                        }

                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Posts the code and number as JSON under the bodyAsJson key of the
     * UserPhoneConfirmationRegistration command; tel and id travel in the callback, which needs
     * the id for the user-info call.
     */
    private void confirmPhoneCode(String code, final String tel, final long id) {
        CallCommand cmd;
        Map<String, Object> inOut = new HashMap<String, Object>();
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("confirmation_code", code);
            inputJson.put("tel", tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        inOut.put("bodyAsJson", inputJson.toString());
        cmd = new CallCommand("UserPhoneConfirmationRegistration", inOut);

        PostUserConfimationCode callBack = new PostUserConfimationCode(tel, id);

        // Kept so onDestroy can cancel it; a second submission replaces the field with the newer
        // request.
        confirmationRequest = AsyncRestCaller.getInstance().invoke(cmd, callBack);
    }


    /**
     * Handles the confirmation reply: it shows a non-cancelable dialog during the call and, on
     * success, logs the user in with the returned token and a user holding only id and tel, shows
     * the success page and then fetches full user info.
     */
    public class PostUserConfimationCode extends AsyncCallback<Void, UserVerificationCodeResponse> {

        /**
         * Per-call dialog, separate from the activity's progressDialog field.
         */
        ProgressDialog progressDialog;
        String phoneNumber;
        long timestamp;

        public PostUserConfimationCode(String phoneNumber, long timestamp) {
            this.phoneNumber = phoneNumber;
            this.timestamp = timestamp;
        }

        @Override
        public void onCallFailure(VolleyError volleyError) {

            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached; it is caught so the toast still shows.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Utility.toast(getApplicationContext(), R.string.UnsuccessRegister);
        }

        @Override
        public void onPreCall() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getApplicationContext().getString(R.string.sending));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public void onCallSuccess(UserVerificationCodeResponse response) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (response != null) {
                SharedPreferences preferences = getSharedPreferences("phoneNumber",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                if (response.isSuccess()) {
                    AnswersInitiator.logLoginEvent(true, response.getData().getUser().getTel());

                    editor.putString("currentUserPhone", response.getData().getUser().getTel());
                    // This first login gives AccountManager only the token, id and tel;
                    // GetUserInfoCallbackNode logs in again with the full user once that call
                    // succeeds.
                    LoginDTO loginDTO = new LoginDTO();
                    loginDTO.setToken(response.getData().getToken());
                    User user = new User();
                    user.setId(response.getData().getUser().getId());
                    user.setTel(response.getData().getUser().getTel());
                    loginDTO.setUser(user);
                    AccountManager.getInstance().login(loginDTO);
                    successLayout.setVisibility(View.VISIBLE);
                    phoneView.setText(phoneNumber);
                    phoneEntryLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.GONE);

                    // timestamp holds the id GetUserVerificationCode read from its response, and
                    // it is sent as the user id.
                    fetchCurrentUser(response.getData().getToken(), timestamp);

                } else {
                    editor.putString("currentUserPhone", null);
                    // The server's message is shown as-is, and the page does not change.
                    Utility.toastFromServer(getApplicationContext(), response.getMessage());
                }

            }

        }
    }

    /**
     * Sends {"tel": number} with the RegisteredUserPhoneForRegistration command; the reply goes to
     * the same GetUserVerificationCode callback as sendNewPhone, so both lead to the confirmation
     * page.
     */
    private void sendRegisteredPhone(String sharedPrefTel) {
        CallCommand cmd;
        Map<String, Object> inOut = new HashMap<String, Object>();
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("tel", sharedPrefTel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = inputJson.toString();


        Log.d("body in sendPhoneToServer ", body);

        inOut.put("bodyAsJson", body);
        cmd = new CallCommand("RegisteredUserPhoneForRegistration", inOut);
        final GetUserVerificationCode getUserVerificationCode = new GetUserVerificationCode(sharedPrefTel);
        registeredPhoneRequest = AsyncRestCaller.getInstance().invoke(cmd, getUserVerificationCode);
    }

    /**
     * Same body and callback as sendRegisteredPhone, under the UserPhoneForRegistration command
     * and stored in its own request field.
     */
    private void sendNewPhone(final String sharedPrefPhone) {
        CallCommand cmd;
        Map<String, Object> inOut = new HashMap<>();
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("tel", sharedPrefPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = inputJson.toString();


        Log.d("body in sendPhoneToServer ", body);

        inOut.put("bodyAsJson", body);
        cmd = new CallCommand("UserPhoneForRegistration", inOut);
        GetUserVerificationCode getUserVerificationCode = new GetUserVerificationCode(sharedPrefPhone);
        phoneRegistrationRequest = AsyncRestCaller.getInstance().invoke(cmd, getUserVerificationCode);
    }

    /**
     * Shows the confirmation page for tel, optionally pre-fills a code, wires retry and edit, and
     * starts a two-minute countdown. Its retry reads the number back from telNumberView rather
     * than from a captured parameter.
     */
    private void showConfirmWithCode(String code, final String tel) {

        confirmLayout.setVisibility(View.VISIBLE);
        phoneEntryLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        telNumberView.setText(tel);

        // An empty code leaves the field as it is; the only call in this class passes an empty
        // string.
        if (!android.text.TextUtils.isEmpty(code)) {
            confirmCodeInput.setText(code);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCodeInput.setText("");
                if (!isRegisteredUser) {
                    sendNewPhone(telNumberView.getText().toString());
                } else {

                    sendRegisteredPhone(telNumberView.getText().toString());
                }
                countDownTimer.cancel();
            }
        });

        editPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEntryLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                countDownTimer.cancel();
            }
        });
        // Same 120,000 ms countdown as in showConfirmStep, assigned to the same field.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millis) {
                timerView.setText("زمان باقیمانده:  " + millis / 1000 + "   ثانیه");
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    Utility.toast(getApplicationContext()
                            , R.string.timeOver);
                    finish();
                }
            }
        }.start();
    }

    /**
     * Handles the reply to either phone command. On success it moves to the confirmation page with
     * the server's id, otherwise it shows the server's message; a failed call only toasts and
     * leaves the current page in place.
     */
    public class GetUserVerificationCode extends AsyncCallback<Void, UserVerificationCodeResponse> {

        String phoneNumber;
        ProgressDialog progressDialog;

        public GetUserVerificationCode(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }


        @Override
        public void onCallFailure(VolleyError volleyError) {
            progressDialog.dismiss();

            Utility.toast(getApplicationContext(), R.string.fail_sending_phone);
        }

        @Override
        public void onPreCall() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getApplicationContext().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public void onCallSuccess(UserVerificationCodeResponse response) {
            progressDialog.dismiss();


            Log.d("UserVerificationCodeResponse success", response.isSuccess() + "");

            if (response != null) {

                if (response.isSuccess()) {
                    // showConfirmStep runs after showConfirmWithCode. The retry, edit and send
                    // listeners it sets replace the earlier ones, and it cancels the countdown
                    // started there before starting its own.
                    showConfirmWithCode("", phoneNumber);
                    // Stored in the activity field and passed as id to showConfirmStep, from where
                    // it reaches fetchCurrentUser as the user id.
                    userId = response.getData().getId();
                    showConfirmStep(phoneNumber, userId);
                } else {

                    Utility.toastFromServer(getApplicationContext(), response.getMessage());
                }
            }

        }

    }


    /**
     * Signs in with email and password through "authenticateUser". The email reaches
     * LoginCallback, which shows it in emailView on success.
     */
    public void login(final String email, String password, final String userAnswer) {
        Map<String, Object> inOut = new HashMap<>();
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("email", email);
            inputJson.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries only email and password.
        inOut.put("bodyAsJson", inputJson.toString());
        CallCommand cmd = new CallCommand("authenticateUser", inOut);
        LoginCallback callBack = new LoginCallback(email);
        // Kept so onDestroy can cancel it.
        loginRequest = AsyncRestCaller.getInstance().invoke(cmd, callBack);
    }

    /**
     * Requests GetCurrentUserInfo with an empty JSON body ("{}") and the id as a decimal string
     * under user-id, so id 42 gives "42". The callback keeps token and id so a failed call can be
     * repeated with the same values.
     */
    private void fetchCurrentUser(String token, long id) {
        JSONObject jsonBody = new JSONObject();

        CallCommand command;
        Map inOut = new HashMap();
        inOut.put("bodyAsJson", jsonBody.toString());
        inOut.put("user-id", "" + id);
        command = new CallCommand("GetCurrentUserInfo", inOut);

        GetUserInfoCallbackNode callbackNode = new GetUserInfoCallbackNode(token, id);
        userInfoRequest = AsyncRestCaller.getInstance().invoke(command, callbackNode);

    }

    @Override
    public void onBackPressed() {
        // userInfoRequest is set by fetchCurrentUser and cleared only in onDestroy, so once user
        // info has been requested the back key does nothing; leaving happens through the
        // navigation in GetUserInfoCallbackNode.
        if (userInfoRequest == null) {
            super.onBackPressed();
        }
    }

    /**
     * Handles the email-login reply. Failure switches to the phone path; success stores the login
     * in SharedPreferences and AccountManager and shows the success page, without the user-info
     * fetch and navigation that the phone path goes through.
     */
    public class LoginCallback extends AsyncCallback<Void, LoginDTO> {

        ProgressDialog loginDialog;

        String email;

        @Override
        public void onCallFailure(VolleyError volleyError) {
            loginDialog.dismiss();

            Utility.toast(getApplicationContext(), R.string.login_failed);
            // Reset so that the next phone submission uses the new-user command.
            isRegisteredUser = false;
            loginCheckBox.setChecked(false);

            alarmText.setVisibility(View.INVISIBLE);
            phoneEntryLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        }

        public LoginCallback(String email) {
            this.email = email;
        }

        @Override
        public void onPreCall() {

            loginDialog = new ProgressDialog(LoginActivity.this);
            loginDialog.setMessage(getApplicationContext().getString(R.string.loading));
            loginDialog.setCancelable(false);
            loginDialog.show();
        }

        @Override
        public void onCallSuccess(LoginDTO result) {

            if (result != null) {

                // Clears the local cache before the new account's login is stored.
                LocalCache.clear();

                LoginDTO loginDTO = new LoginDTO();

                // The token comes from the top level when non-empty, otherwise from data: a
                // top-level "" with a data token "t1" gives "t1", and when both are missing the
                // DTO has no token. The user comes from the top level in both branches.
                if (result.getToken() != null && !TextUtils.isEmpty(result.getToken())) {
                    loginDTO.setToken(result.getToken());
                    loginDTO.setUser(result.getUser());
                } else {

                    if (result.getData() != null && result.getData().getToken() != null)
                        loginDTO.setToken(result.getData().getToken());
                    loginDTO.setUser(result.getUser());


                }
                Gson gson = new Gson();

                final String loginDTOJson = gson.toJson(loginDTO);

                userPreferences = getSharedPreferences("com.hrm.android.market", MODE_PRIVATE);
                // commit writes synchronously, so the JSON is saved before AccountManager.login
                // runs.
                userPreferences.edit().putString("currentUserLoginDTO", loginDTOJson).commit();
                AccountManager.getInstance().login(loginDTO);

                loginDialog.dismiss();

                // emailView is the shared phone view, so the email replaces any number shown
                // there.
                emailView.setText(this.email);
                alarmText.setVisibility(View.INVISIBLE);
                refreshCaptchaButton.performClick();

                loginLayout.setVisibility(View.GONE);
                phoneEntryLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the full user after phone confirmation and then routes away from this screen; failures
     * are retried through fetchCurrentUser until retryCount reaches 2.
     */
    public class GetUserInfoCallbackNode extends AsyncCallback<Void, LoginDTO> {

        private long userId;
        private String token;


        public GetUserInfoCallbackNode(String token, long id) {
            userId = id;
            this.token = token;
        }


        /**
         * No dialog is shown for this call; the success page stays visible while it runs.
         */
        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(LoginDTO result) {
            // A reply without a user or credit is only logged; the activity stays on the success
            // page with the back key ignored.
            if (result != null && result.getUser() != null && result.getUser().getCredit() != null) {
                // The token from the confirmation step is put on the result so the login handed to
                // AccountManager carries it.
                result.setToken(token);
                Log.d("LoginActivity ", "onCallSuccess current user");
                AccountManager.getInstance().login(result);
                // The destination follows the activity extra: "rate" and "billing" are compared
                // ignoring case, and any other value, including null, goes to MainActivity.
                if ("rate".equalsIgnoreCase(activityName)) {
                    Intent intent = new Intent(LoginActivity.this, RateActivity.class);


                    Log.d("currentActivity LoginActivity packageId= ", packageId);
                    intent.putExtra("current-fragment-package-id", packageId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if ("billing".equalsIgnoreCase(activityName)) {
                    Intent intent = new Intent(LoginActivity.this, BillingActivity.class);
                    // The original extras are passed on with return set to "ok"; the failure path
                    // below sends "no-ok".
                    intentExtras.putString("return", "ok");
                    intent.putExtras(intentExtras);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {


                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // Only the first available target is used, in the order package id, book id,
                    // fragment id, home; extras with both a package id and a book id open
                    // APP_DETAIL_FRAGMENT.
                    if (packageId != null) {
                        intent.putExtra("current-fragment-package-id", packageId);
                        intent.setAction("APP_DETAIL_FRAGMENT");
                    } else if (bookId != null) {
                        intent.putExtra("current-fragment-book-id", bookId);
                        intent.setAction("BOOK_DETAIL_FRAGMENT");
                    } else if (fragmentId != -1) {
                        intent.putExtra("current-fragment-id", fragmentId);
                        intent.putExtra("current-bundle", fragmentBundle);
                        intent.setAction("CURRENT_FRAGMENT");

                    } else {

                        intent.setAction(getString(R.string.Navigate2Home));
                    }

                    // CLEAR_TOP brings an existing MainActivity in the task forward and closes the
                    // activities above it, instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("restart", false);
                    intent.putExtra("from-login-activity", "login");
                    startActivity(intent);
                    finish();
                }

            } else {
                Log.d("LoginActivity ", "return");
            }
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("LoginActivity ", "onCallFailure current user");
            // First failure raises retryCount from 0 to 1 and retries, the second raises it to 2
            // and retries, and the third finds 2 and navigates; retryCount is never reset, so the
            // limit covers the activity's lifetime.
            if (retryCount < 2) {
                retryCount++;
                fetchCurrentUser(token, userId);
            } else {
                // Navigation matches onCallSuccess, except that billing receives return "no-ok"
                // and MainActivity gets no from-login-activity extra.
                if ("rate".equalsIgnoreCase(activityName)) {
                    Intent intent = new Intent(LoginActivity.this, RateActivity.class);
                    Log.d("currentActivity LoginActivity packageId= ", packageId);
                    intent.putExtra("current-fragment-package-id", packageId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if ("billing".equalsIgnoreCase(activityName)) {
                    Intent intent = new Intent(LoginActivity.this, BillingActivity.class);
                    intentExtras.putString("return", "no-ok");
                    intent.putExtras(intentExtras);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    if (packageId != null) {
                        intent.putExtra("current-fragment-package-id", packageId);
                        intent.setAction("APP_DETAIL_FRAGMENT");
                    } else if (bookId != null) {
                        intent.putExtra("current-fragment-book-id", bookId);
                        intent.setAction("BOOK_DETAIL_FRAGMENT");
                    } else if (fragmentId != -1) {
                        intent.putExtra("current-fragment-id", fragmentId);
                        intent.putExtra("current-bundle", fragmentBundle);
                        intent.setAction("CURRENT_FRAGMENT");

                    } else {

                        intent.setAction(getString(R.string.Navigate2Home));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("restart", false);
                    startActivity(intent);
                    finish();
                }


            }

        }
    }
}
