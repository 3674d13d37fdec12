/*
 * Runs a contact-us screen that collects an email and a message, plus buttons that open external
 * Telegram and Instagram links. On send it builds a Feedback object, validates the fields and
 * serializes it with Gson into the params of FeedbackSubmissionRestCommand. It then hands the
 * command to AsyncRestCaller with a SubmissionCallback and keeps the returned Request so
 * onDestroyView can cancel it. The callback shows a progress dialog, then shows a snackbar and
 * goes back on success, or shows a failure snackbar. The activity field is set in onAttach and
 * cleared in onDetach, and the callbacks check it before they touch the UI.
 */
package com.hrm.android.market.feedback.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.BuildConfig;
import com.hrm.android.market.R;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.feedback.Feedback;
import com.hrm.android.market.feedback.rest.FeedbackSubmissionRestCommand;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FeedbackSubmissionFragment
        extends ParentFragment {

    private EditText emailEditText;
    private EditText feedbackEditText;
    private Button sendButton;
    private Button userTelegramButton;
    private Button developerTelegramButton;
    private Button avvalMarketTelegramButton;
    private Button instagramButton;
    private View rootView;
    /**
     * Host activity, used for fonts, dialogs and snackbars; it is null between onDetach and the
     * next onAttach.
     */
    private ManagerActivity activity;
    /**
     * Phone number sent with the feedback; it stays empty unless a user was logged in when the
     * view was created.
     */
    private String tel = "";
    /**
     * Latest submission request, or null; it is replaced on each valid send and cancelled when the
     * view is destroyed.
     */
    private Request request;

    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView FeedbackSubmissionFragment called");
        if (rootView != null) {
            // Releases resources held by the inflated view tree before the view goes away.
            ViewUtils.releaseResourse(rootView);
        }
        if (request != null) {
            // Cancels a submission still in flight, and drops the reference so nothing later
            // cancels a request that has already finished.
            request.cancel();
            request = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("tab lifecycle", "onDetach FeedbackSubmissionFragment called,mActivity=null");
        // Callbacks that arrive after this see a null activity and return early.
        activity = null;
    }

    public FeedbackSubmissionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        sendButton = (Button) rootView.findViewById(R.id.button_send_feedback);
        userTelegramButton = (Button) rootView.findViewById(R.id.button_open_user_telegram);
        developerTelegramButton = (Button) rootView.findViewById(R.id.button_open_developer_telegram);
        avvalMarketTelegramButton = (Button) rootView.findViewById(R.id.button_open_avval_market_telegram);
        instagramButton = (Button) rootView.findViewById(R.id.button_open_avval_market_instagram);
        emailEditText = (EditText) rootView.findViewById(R.id.edit_text_email);
        feedbackEditText = (EditText) rootView.findViewById(R.id.edit_text_feedback);
        // Only a logged-in user gets the email pre-filled and the phone number captured; the email
        // stays editable.
        if (AccountManager.getInstance().isLogin()) {
            emailEditText.setText(AccountManager.getInstance().getLoginInfo().getUser().getEmail());
            emailEditText.setEnabled(true);
            tel = AccountManager.getInstance().getLoginInfo().getUser().getTel();
        }

        if (BuildConfig.FLAVOR.equalsIgnoreCase("carrierflavor")) {

        }
        // activity is assigned in onAttach, which runs before onCreateView, so it is non-null
        // here.
        emailEditText.setTypeface(Utility.getYekanFont(activity));
        feedbackEditText.setTypeface(Utility.getYekanFont(activity));
        sendButton.setTypeface(Utility.getYekanFont(activity));
        userTelegramButton.setTypeface(Utility.getYekanFont(activity));
        developerTelegramButton.setTypeface(Utility.getYekanFont(activity));
        avvalMarketTelegramButton.setTypeface(Utility.getYekanFont(activity));
        instagramButton.setTypeface(Utility.getYekanFont(activity));
        bindClickListeners();
        trackScreen();
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_contact_us);
        return rootView;
    }


    /**
     * track this screen in analytics
     */
    private void trackScreen() {
        // Sends one app-view hit named "FeedBack" to the app tracker each time the view is
        // created, with advertising ID collection turned on.
        Tracker tracker = ((AvvalMarketApp) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("FeedBack");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host activity to be a ManagerActivity, or this cast throws
        // ClassCastException.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBringToFront(Bundle savedInstanceState) {
        super.onBringToFront(savedInstanceState);
    }

    private void bindClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {

            final EditText emailField = emailEditText;
            final EditText feedbackField = feedbackEditText;

            @Override
            public void onClick(View v) {
                // The Feedback object is built before validation and is thrown away if validation
                // fails.
                Feedback feedback = new Feedback();
                feedback.setEmail(emailField.getText().toString());
                feedback.setFeedbackText(feedbackField.getText().toString());
                feedback.setTel(tel);
                feedback.setPhoneModel(Utility.getDeviceName());
                feedback.setReleaseVersion(Utility.getDeviceReleaseVerion());
                if (validateInputs()) {
                    Gson gson = new Gson();
                    Map<String, Object> params = new HashMap<>();
                    // The whole Feedback object becomes one JSON string, which the REST command
                    // sends as the request body.
                    params.put(FeedbackSubmissionRestCommand.BODY_AS_JSON, gson.toJson(feedback));
                    Log.d("feedbak", gson.toJson(feedback));
                    CallCommand command = new CallCommand(FeedbackSubmissionRestCommand.REST_COMMAND_NAME, params);
                    SubmissionCallback submissionCallback = new SubmissionCallback();
                    // Each valid tap starts a new request and overwrites the stored reference, so
                    // only the latest request is cancelled in onDestroyView.
                    request = AsyncRestCaller.getInstance().invoke(command, submissionCallback);
                }
            }
        });

        userTelegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userTelegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_support"));
                startActivity(userTelegramIntent);
            }
        });


        developerTelegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent developerTelegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_developer"));
                startActivity(developerTelegramIntent);
            }
        });

        avvalMarketTelegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the channel through an https link, which a browser or another matching app
                // handles.
                Intent avvalMarketTelegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/telegram"));
                startActivity(avvalMarketTelegramIntent);
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent avvalMarketTelegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/instagram"));
                startActivity(avvalMarketTelegramIntent);
            }

        });
    }

    private boolean validateInputs() {
        // Runs every check rather than stopping at the first, so each bad field gets its own error
        // mark.
        boolean validatePassed = true;

        if (emailEditText.getText().toString().equals("")) {
            validatePassed = false;
            emailEditText.setError(this
                    .getResources()
                    .getString(R.string.error_email_not_empty));
        }
        // An empty email also goes through isValidEmail, and any error set here replaces the
        // empty-email message.
        if (!Utility.isValidEmail(emailEditText.getText().toString())) {
            validatePassed = false;
            emailEditText.setError(this
                    .getResources()
                    .getString(R.string.error_email_format));
        }
        // The message is trimmed, so whitespace alone counts as empty; the email is not trimmed.
        if (feedbackEditText.getText().toString().trim().equals("")) {
            validatePassed = false;
            feedbackEditText.setError(this
                    .getResources()
                    .getString(R.string.error_message_not_empty));
        }

        return validatePassed;
    }

    class SubmissionCallback
            extends AsyncCallback {
        /**
         * Created in onPreCall and dismissed in showResult or onCallFailure.
         */
        private ProgressDialog progressDialog;

        private SubmissionCallback() {
        }

        @Override
        public void onCallSuccess(Object result) {
            // The Boolean inside the result is not checked, so any successful call is shown as a
            // successful submission.
            showResult((GenericScalarResult<Boolean>) result);
        }

        @Override
        public void onPreCall() {
            // A new dialog is created for each call, so isShowing is false here and show always
            // runs.
            progressDialog = new ProgressDialog(activity);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        public void onCallFailure(VolleyError error) {
            // Once the fragment is detached or no longer added, the failure is not shown.
            if (activity == null || !isAdded()) return;
            Utility.showSnackBar(rootView, activity, R.string.caption_feedback_submission_failed);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        public void showResult(GenericScalarResult<Boolean> o) {
            // The dialog is dismissed before the attachment check, so it closes even when the
            // fragment has gone.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (!isAdded() || activity == null) return;
            Utility.showSnackBar(rootView, activity, R.string.caption_feedback_submission_succeeded);
            // After a successful send the screen closes by simulating a back press.
            activity.onBackPressed();
        }

    }
}
