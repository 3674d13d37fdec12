/*
 * Presents the support screen: a version label, links to the Telegram and Instagram channels, and
 * a feedback form. bindViews fills the header, and setupClickListeners wires each row. The
 * feedback row creates a FeedbackDialog, which shows itself from its constructor. Because
 * FeedbackDialog is an inner class, showDialog stores the form inputs, submit button and progress
 * bar in this fragment's fields, and sendFeedback later reads that progress bar, so sendFeedback
 * relies on a dialog having been shown first. A valid form becomes a PostFeedback.Request and is
 * posted, and a reply message is toasted and closes the dialog.
 */
package app.drawer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.PostFeedback;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.NetworkLoadingDialog;
import app.ui.feedback.SpinnerHelper;
import app.util.AppHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class FeedbackFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {


    public View rootView;

    public AppCompatTextView titleText, versionText;

    public RelativeLayout feedbackLayout, telegramSupportLayout, telegramDeveloperLayout;


    public LinearLayout instagramLayout, telegramLayout;


    /**
     * Assigned only by FeedbackDialog.showDialog. Each new dialog overwrites them, so they refer
     * to the most recently opened form.
     */
    public AppCompatEditText firstNameInput, lastNameInput, emailInput, phoneInput, subjectInput, messageInput;

    public Spinner userTypeSpinner;

    public Button submitButton;

    /**
     * Holds the dialog's progress bar, not a view in rootView, and stays null until a dialog has
     * been opened.
     */
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        bindViews();
        setupClickListeners();

        return rootView;

    }


    @Override
    public void onNetworkStateChange(boolean connected) {
        // Only the loss of connection is handled, and nothing here reacts to reconnection.
        if (!connected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the listener is active only while the fragment
        // is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }


    public final void bindViews() {

        titleText = rootView.findViewById(R.id.title_text);
        versionText = rootView.findViewById(R.id.version_text_view);
        feedbackLayout = rootView.findViewById(R.id.feedback);
        telegramSupportLayout = rootView.findViewById(R.id.call_telegram);
        telegramDeveloperLayout = rootView.findViewById(R.id.msg_telegram);
        instagramLayout = rootView.findViewById(R.id.instagram);
        telegramLayout = rootView.findViewById(R.id.telegram);

        titleText.setText(getResources().getString(R.string.about_us));

        // When no version name is available, the text view gets null, which TextView shows as
        // empty. Otherwise the label reads the version string, a space and the name.
        String version = null;
        if (AppHelper.getVersionName() != null) {
            version = getResources().getString(R.string.version) + " " + AppHelper.getVersionName();
        }
        versionText.setText(version);
    }

    public final void setupClickListeners() {

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instance is not kept, because its constructor builds and shows the dialog at
                // once.
                new FeedbackDialog(getContext());
            }
        });

        telegramSupportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open the Telegram app, falling back to the web link
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=examplesupport"));
                    // startActivity throws ActivityNotFoundException when no app handles the tg
                    // scheme, and the catch then opens the web address instead.
                    startActivity(i);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/examplesupport")));
                }

            }
        });

        telegramDeveloperLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same deep-link-then-web fallback as the support row, here for the
                // developer account.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_developer"));
                    startActivity(i);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/example_developer")));
                }

            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://www.instagram.com/example_official");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                    // Limiting the intent to the Instagram package makes startActivity throw
                    // ActivityNotFoundException when that app is missing, which leads to the web
                    // fallback. Only that exception is caught here, unlike the Telegram rows.
                    likeIng.setPackage("com.instagram.android");

                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://goo.gl/exampleig")));
                }
            }
        });

        telegramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Follows the same pattern for the official channel, falling back to a short web
                // link.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_official"));
                    startActivity(i);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/exampletg")));
                }
            }
        });
    }

    /**
     * A non-static inner class, so it writes the enclosing fragment's input fields and uses its
     * resources and sendFeedback.
     */
    public class FeedbackDialog {

        public Dialog dialog;
        /**
         * Used only to populate the spinner, since the dialog itself is built on
         * AvvalMarket.currentActivity.
         */
        public Context context;

        public FeedbackDialog(Context context) {
            this.context = context;

            showDialog();
        }

        public final void showDialog() {

            dialog = new Dialog(AvvalMarket.currentActivity, R.style.DialogSlideAnim);
            // Android requires window features to be requested before setContentView adds content,
            // so these two calls can't be swapped.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.dialog_custom_feedback);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show in place of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(lp);

            RelativeLayout backArrowLayout = dialog.findViewById(R.id.back_arrow_layout);
            backArrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            firstNameInput = dialog.findViewById(R.id.first_name_edittext);
            lastNameInput = dialog.findViewById(R.id.last_name_edittext);
            emailInput = dialog.findViewById(R.id.email_edittext);
            phoneInput = dialog.findViewById(R.id.phone_edittext);
            subjectInput = dialog.findViewById(R.id.subject_edittext);
            messageInput = dialog.findViewById(R.id.message_edittext);
            submitButton = dialog.findViewById(R.id.button_submit);
            progressBar = dialog.findViewById(R.id.progress_bar);
            userTypeSpinner = dialog.findViewById(R.id.user_type_spinner);

            // A known phone number is prefilled and can still be edited.
            String phoneNumber = AvvalMarket.appManager.getPhoneNumber();

            if (phoneNumber != null) {
                phoneInput.setText(phoneNumber);
            }

            List<String> userTypeList = new ArrayList<>();

            // The order sets the spinner positions, with the admin label first and then the user
            // label. The selected label text is what gets sent as user_type.
            userTypeList.add(getResources().getString(R.string.admin));
            userTypeList.add(getResources().getString(R.string.user));

            SpinnerHelper.populateSpinner(context, userTypeSpinner, userTypeList, false);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email field is optional; all other fields are required
                    if (firstNameInput.getText().toString().length() > 0 && lastNameInput.getText().toString().length() > 0 && phoneInput.getText().toString().length() > 0 && subjectInput.getText().toString().length() > 0 && messageInput.getText().toString().length() > 0) {

                        // Reached only when all five required fields are non-empty. Lengths are
                        // not trimmed, so spaces count as content. Example: with a name, surname,
                        // phone, subject and message filled and the email blank, the request is
                        // sent with an empty email.
                        PostFeedback.Request request = new PostFeedback.Request();
                        request.setFirst_name(firstNameInput.getText().toString());
                        request.setLast_name(lastNameInput.getText().toString());
                        request.setEmail(emailInput.getText().toString());
                        request.setPhone_number(phoneInput.getText().toString());
                        request.setUser_type(userTypeSpinner.getSelectedItem().toString());
                        request.setSubject(subjectInput.getText().toString());
                        request.setMessage(messageInput.getText().toString());

                        sendFeedback(request, dialog);

                    } else {

                        // The snackbar is anchored to the clicked button, and the dialog stays
                        // open with the entered text.
                        Snackbar.make(v, getResources().getString(R.string.fields_validation), Snackbar.LENGTH_LONG).show();

                    }
                }
            });
            dialog.show();

        }
    }

    /**
     * Posts the request and closes the dialog on a reply that carries a message. When offline it
     * returns without any notice and the dialog stays open. It shows and hides the progressBar
     * field that showDialog set.
     */
    public final void sendFeedback(PostFeedback.Request request, final Dialog dialog) {

        if (CheckConnection.checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);

            ApiHelper.postUserFeedbackCall(request).enqueue(new Callback<PostFeedback.Response>() {
                @Override
                public void onResponse(Call<PostFeedback.Response> call, Response<PostFeedback.Response> response) {
                    // INVISIBLE hides the bar but keeps its space in the dialog layout.
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.INVISIBLE);
                    // Only a successful reply with a non-null message shows a toast and dismisses
                    // the dialog. A null message or an error status leaves the form open for
                    // another try.
                    if (response.isSuccessful()) {

                        if (response.body().getMessage() != null) {
                            if (response.body().getMessage() != null) {
                                Toast.makeText(dialog.getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();

                        }
                    }
                }

                @Override
                public void onFailure(Call<PostFeedback.Response> call, Throwable t) {
                    // A failed call only hides the bar: no message is shown and the dialog stays
                    // open.
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }
}
