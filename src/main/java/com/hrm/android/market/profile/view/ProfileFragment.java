/*
 * Shows the signed-in user's profile screen: name, phone, email and credit from the locally stored
 * login data, plus actions to top up credit, edit name and gender, log out, and open
 * subscriptions, transactions or purchased apps. When a user id is known, creating the view starts
 * a chain of REST calls: current user info is fetched and saved, and that result triggers the SMS
 * special-credit call, which fills in the special and total credit. Each pending request and child
 * dialog is kept in a field so onDestroyView can cancel or remove it. Callbacks check
 * managerActivity, which onDetach clears, before using the host activity.
 */
package com.hrm.android.market.profile.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.User;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.billing.PurchaseUtil;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.component.CustomEditText;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.profile.ExteraCharge;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends ParentFragment implements OnClickListener {

    /**
     * In-flight requests are kept so onDestroyView can cancel them; each is replaced whenever its
     * call is started again.
     */
    private Request logoutRequest;
    private Request userInfoRequest;
    private Request editProfileRequest;
    /**
     * Set in onAttach and cleared in onDetach; several callbacks test it for null before touching
     * the host.
     */
    private ManagerActivity managerActivity;
    private TextView userNameView;
    private TextView emailView;
    private TextView creditView;
    private TextView creditTitleView;
    private LinearLayout creditLayout;
    private Button logoutButton;
    private ProgressBar logoutProgressBar;
    private Dialog logoutDialog;
    private CustomEditText oldPasswordEdit;
    private CustomEditText newPasswordEdit;
    private CustomEditText repeatPasswordEdit;
    private CheckBox showPasswordCheckBox;
    private ProgressDialog progressDialog;
    private TextView purchasedAppView;
    private TextView subscriptionsView;
    private TextView userNameTitleView;
    private String password;
    private TextView transactionView;
    private LinearLayout changeProfileLayout;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private Button sendButton;
    private RadioGroup genderGroup;
    /**
     * Gender sent by updateProfile; GenderChangeListener overwrites it whenever a radio button is
     * checked, including the pre-selection done in showEditProfileDialog.
     */
    private String gender = "female";
    private Dialog editProfileDialog;
    private View rootView;
    private SubscriptionsDialog subscriptionsDialog;
    private FinancialTransactionDialog financialDialog;
    /**
     * Captured in onCreate and used to set the action bar title, so the host must be a
     * ManagerActivity.
     */
    private FragmentActivity hostActivity;
    private Request smsChargingRequest;
    private RelativeLayout smsLayout;
    private LinearLayout loadingLayout;
    private TextView smsChargingText;
    private TextView totalCreditView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching to any host other than a ManagerActivity throw
        // ClassCastException.
        managerActivity = (ManagerActivity) activity;
    }

    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle",
                "onDestroyView profileFragment called,mActivity=null");
        if (rootView != null) {
            // Releasing the view tree first and then cancelling the requests keeps late callbacks
            // from reaching views that are being torn down.
            ViewUtils.releaseResourse(rootView);
        }
        if (logoutRequest != null) {
            logoutRequest.cancel();
            logoutRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        if (editProfileRequest != null) {
            editProfileRequest.cancel();
            editProfileRequest = null;
        }
        if (smsChargingRequest != null) {
            smsChargingRequest.cancel();
            smsChargingRequest = null;
        }
        if (financialDialog != null) {
            // Child dialogs are removed with commitAllowingStateLoss because the fragment state
            // may already have been saved at this point, where a plain commit would throw.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(financialDialog);
            ft.commitAllowingStateLoss();
            financialDialog = null;
        }
        if (subscriptionsDialog != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(subscriptionsDialog);
            ft.commitAllowingStateLoss();
            subscriptionsDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip their UI work through their
        // managerActivity null checks.
        managerActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        smsLayout = (RelativeLayout) rootView.findViewById(R.id.rel_sms);
        smsChargingText = (TextView) rootView.findViewById(R.id.textViewSMSChargingCredit);
        progressDialog = new ProgressDialog(managerActivity);
        LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
        // Server info is requested only for a real user; id 0 counts as no user.
        if (loginInfo != null && loginInfo.getUser().getId() != 0) {
            fetchUserInfo();
        }
        bindViews();

        trackScreenView();
        ((MainActivity) managerActivity).setCurrentFragmentId(R.layout.fragment_profile);

        return rootView;
    }

    private void trackScreenView() {

        // Reports one app-view hit to the analytics tracker under the fixed screen name, with
        // advertising-id collection switched on.
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker t = application.getTracker(TrackerName.APP_TRACKER);

        t.enableAdvertisingIdCollection(true);
        t.setScreenName("ProfileFragment");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void bindViews() {

        userNameView = (TextView) rootView.findViewById(R.id.textViewUserName);
        totalCreditView = (TextView) rootView.findViewById(R.id.textViewTotalCredit);
        emailView = (TextView) rootView.findViewById(R.id.textViewEmail);
        creditView = (TextView) rootView.findViewById(R.id.textViewCredit);
        creditTitleView = (TextView) rootView.findViewById(R.id.textViewCreditTitre);
        purchasedAppView = (TextView) rootView.findViewById(R.id.textViewPurchasedApp);
        subscriptionsView = (TextView) rootView.findViewById(R.id.textViewSubs);
        userNameTitleView = (TextView) rootView.findViewById(R.id.textViewUserNameTitre);
        creditLayout = (LinearLayout) rootView.findViewById(R.id.linear_layoutCredit);
        logoutButton = (Button) rootView.findViewById(R.id.textViewLogout);
        logoutButton.setTypeface(Utility.getYekanFont(managerActivity));
        changeProfileLayout = (LinearLayout) rootView.findViewById(R.id.change_profile);
        logoutProgressBar = (ProgressBar)
                rootView.findViewById(R.id.progressBar_logout);
        transactionView = (TextView) rootView.findViewById(R.id.textViewTransaction);


        // Fills the header from the locally saved login; when no user is stored the text views
        // keep their layout defaults.
        LoginDTO currentUserLoginDTO = AccountManager.getInstance().getCurrentUserLoginDTO();
        if (currentUserLoginDTO != null && currentUserLoginDTO.getUser() != null) {
            User user = currentUserLoginDTO.getUser();
            String mail = user.getEmail();
            // Falls back to the developer name only when there is no last name and the first name
            // is empty; otherwise both names are joined. For example, first "A" and last "B" gives
            // "A B", while null names with developer name "D" give "D".
            String username = user.getLastname() == null
                    && (user.getFirstname() == null || TextUtils.isEmpty(user.getLastname()))
                    && TextUtils.isEmpty(user.getFirstname()) ?
                    user.getDeveloperName() != null && !TextUtils.isEmpty(user.getDeveloperName()) ? user.getDeveloperName() : null :
                    user.getFirstname() + " " + user.getLastname();
            String phone = !TextUtils.isEmpty(user.getTel()) ? user.getTel() : null;
            // A null credit shows as 0, so the title reads the credit label, "0" and the toman
            // label.
            long creditValue = user.getCredit() != null ? user.getCredit() : 0L;

            emailView.setText(mail);
            creditTitleView.setText(getString(R.string.credit) + " " + creditValue + " " + getString(R.string.toman));
            // The view named for the user name shows the phone number, which is null when the
            // stored phone is empty.
            userNameView.setText(phone);
            userNameTitleView.setText(username);
        }

        logoutButton.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        purchasedAppView.setOnClickListener(this);
        subscriptionsView.setOnClickListener(this);
        changeProfileLayout.setOnClickListener(this);
        creditView.setOnClickListener(this);
        creditTitleView.setOnClickListener(this);
        transactionView.setOnClickListener(this);

        // This replaces the listener set a few lines above with none.
        rootView.findViewById(R.id.textViewCreditTitre).setOnClickListener(null);

        ((ManagerActivity) hostActivity).getSupportActionBar().setTitle(getString(R.string.profile));
    }


    @Override
    public void onBringToFront(Bundle args) {
        // Restores the action bar title when the fragment is brought back to the front, since
        // another screen may have changed it.
        super.onBringToFront(args);
        ((ManagerActivity) hostActivity).getSupportActionBar().setTitle(getString(R.string.profile));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox:
                // A null transformation method shows the password text in plain form, while
                // PasswordTransformationMethod masks it again; all three fields switch together.
                if (showPasswordCheckBox.isChecked()) {
                    newPasswordEdit.setTransformationMethod(null);
                    repeatPasswordEdit.setTransformationMethod(null);
                    oldPasswordEdit.setTransformationMethod(null);
                } else {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;
            case R.id.linear_layoutCredit:
            case R.id.textViewCredit:
                // The top-up dialog is shown in the child fragment manager, so it belongs to this
                // fragment.
                PurchaseUtil.getInstance(managerActivity).showIncreaseChargeDialog(getChildFragmentManager());
                break;
            case R.id.textViewPurchasedApp:
            case R.id.textViewCreditTitre:
                Bundle bundle = new Bundle();
                // The bundle asks the my-apps screen to open on its purchased tab.
                bundle.putString("param-my-apps-default", "param-tab-purchased-my-apps");
                ((MainActivity) managerActivity).navigate(R.layout.fragment_my_apps_swipe, bundle, null);
                break;
            case R.id.textViewSubs:
                Log.d("onClick", "Subs clicked");
                showSubscriptions();
                break;
            case R.id.textViewTransaction:
                showFinancialTransactions();
                break;
            case R.id.change_profile:
                showEditProfileDialog();
                break;
            case R.id.textViewLogout:
                // A new confirmation dialog is built on each tap. Confirm only starts the logout
                // call, and LogoutCallback then finishes or restarts the activity.
                logoutDialog = new Dialog(managerActivity);
                logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoutDialog.setContentView(R.layout.logout_confirm);
                Button confirm = (Button) logoutDialog.findViewById(R.id.ok);
                Button cancle = (Button) logoutDialog.findViewById(R.id.cancle);
                cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                });

                confirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();

                    }
                });
                logoutDialog.show();
                break;
            default:
                break;
        }
    }

    private void showSubscriptions() {

        FragmentTransaction ft;
        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // subscriptions dialog exists at a time. Adding to the back stack lets Back pop it.
        ft = getChildFragmentManager().beginTransaction();
        // Remove any previous instance of the dialog
        Fragment prev = getChildFragmentManager().
                findFragmentByTag("subscriptions_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The reference is kept so onDestroyView can remove the dialog.
        subscriptionsDialog = new SubscriptionsDialog();

        subscriptionsDialog.show(ft, "subscriptions_dialog");
    }

    private void showFinancialTransactions() {

        FragmentTransaction ft;
        // Same pattern as showSubscriptions under its own tag: replace any earlier instance and
        // add to the back stack.
        ft = getChildFragmentManager().beginTransaction();
        // Remove any previous instance of the dialog
        Fragment prev = getChildFragmentManager().
                findFragmentByTag("financial_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        financialDialog = new FinancialTransactionDialog();

        financialDialog.show(ft, "financial_dialog");
    }


    private void showEditProfileDialog() {
        String firstname = "";
        String lastname = "";
        String userGender = "";

        // Reads the stored login without a null check, so it relies on a user being logged in,
        // which the profile screen assumes.
        User user = AccountManager.getInstance().getCurrentUserLoginDTO().getUser();

        // A numeric first or last name is treated as having no name, so that field starts empty in
        // the form.
        if (user.getFirstname() != null && !Utility.isNumeric(user.getFirstname())) {
            firstname = user.getFirstname();
        }

        if (user.getLastname() != null && !Utility.isNumeric(user.getLastname())) {
            lastname = user.getLastname();
        }

        if (user.getGender() != null) {
            userGender = user.getGender();
        }

        editProfileDialog = new Dialog(managerActivity);
        editProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editProfileDialog.setContentView(R.layout.profile_edit_dialog);

        // Copies the dialog's window attributes and widens them to fill the screen in both
        // directions.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = editProfileDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        firstNameEdit = (EditText) editProfileDialog.findViewById(R.id.name);
        if (!TextUtils.isEmpty(firstname)) {
            firstNameEdit.setText(firstname);
        }
        lastNameEdit = (EditText) editProfileDialog.findViewById(R.id.last_name);
        if (!TextUtils.isEmpty(lastname)) {
            lastNameEdit.setText(lastname);
        }

        genderGroup = (RadioGroup) editProfileDialog.findViewById(R.id.radioGroup);
        RadioButton maleRadioButton = (RadioButton) editProfileDialog.findViewById(R.id.radio0);
        RadioButton femaleRadioButton = (RadioButton) editProfileDialog.findViewById(R.id.radio1);
        // The listener is attached before a button is checked, so the pre-selection below runs it
        // and sets gender to match the stored value.
        genderGroup.setOnCheckedChangeListener(new GenderChangeListener());

        // Only a stored "female", in any case, selects female; a null, empty or other value
        // selects male.
        if (!TextUtils.isEmpty(userGender) && userGender.equalsIgnoreCase("female")) {
            femaleRadioButton.setChecked(true);
        } else {
            maleRadioButton.setChecked(true);
        }

        sendButton = (Button) editProfileDialog.findViewById(R.id.send);
        sendButton.setTypeface(Utility.getYekanFont(managerActivity));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = firstNameEdit.getText().toString();
                String family = lastNameEdit.getText().toString();
                Log.d("username=====", num + family);
                // Both fields must be non-numeric for the update to be sent; otherwise a toast
                // asks for correct input and the dialog stays open.
                if (!Utility.isNumeric(family) && !Utility.isNumeric(num)) {
                    updateProfile(gender, num, family);
                } else {
                    Utility.toast(managerActivity, R.string.fill_correct);
                }
            }
        });


        editProfileDialog.show();
    }

    /**
     * Maps the checked radio button to "male" or "female" and copies it into the fragment's gender
     * field. For an id it does not know, it keeps the previous selectedGender, which is null
     * before the first match.
     */
    class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {
        public String selectedGender;

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.radio0:
                    selectedGender = "male";
                    break;
                case R.id.radio1:
                    selectedGender = "female";
                    break;
            }
            gender = selectedGender;
        }
    }

    /**
     * Sends the edited fields as one JSON string under "bodyAsJson", together with the current
     * user's id as a string, to the editProfile command.
     */
    private void updateProfile(String gender, String firstname, String lastname) {

        JSONObject body = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number; with fixed keys and
        // string values, the catch is just for the checked exception.
        try {
            body.put("gender", gender);
            body.put("firstname", firstname);
            body.put("lastname", lastname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyJson = body.toString();
        Log.d("body====", bodyJson);
        Map<String, Object> parametersSet = new HashMap<>();
        parametersSet.put("bodyAsJson", bodyJson);
        parametersSet.put("userId", String.valueOf(AccountManager.getInstance().getCurrentUser().getId()));
        CallCommand call = new CallCommand("editProfile", parametersSet);
        editProfileCallback callback = new editProfileCallback();
        // Keeping the request lets onDestroyView cancel it; editProfileCallback shows the progress
        // dialog and handles the result.
        editProfileRequest = AsyncRestCaller.getInstance().invoke(call, callback);
    }


    /**
     * Logs out with an empty parameter map and only when login info exists. Otherwise nothing is
     * sent and the confirmation dialog stays open.
     */
    private void logout() {
        Map<String, Object> parametersSet = new HashMap<>();
        try {
            LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
            if (null != loginInfo) {
                CallCommand command = new CallCommand("auth/logout", parametersSet);
                LogoutCallback callback = new LogoutCallback();
                logoutRequest = AsyncRestCaller.getInstance().invoke(command, callback);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failure here leaves logoutRequest unset
            // and shows no message.
            e.printStackTrace();
        }

    }

    private void fetchUserInfo() {
        Map parameters = new HashMap();
        if (AccountManager.getInstance().getCurrentUser() != null && AccountManager.getInstance().getCurrentUser().getId() != 0) {
            // The id is passed as a string, while loadSmsCharging passes it as a number.
            parameters.put("user-id", "" + AccountManager.getInstance().getCurrentUser().getId());

            CallCommand command = new CallCommand("GetCurrentUserInfo", parameters);
            GetUserInfoCallbackNode callback = new GetUserInfoCallbackNode();
            userInfoRequest = AsyncRestCaller.getInstance().invoke(command, callback);
        }
    }

    /**
     * Shows the progress bar while the logout call runs. On success it clears the login and
     * restarts the host activity at home; on failure it may force a sign-out.
     */
    public class LogoutCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        @Override
        public void onCallFailure(VolleyError error) {
            logoutProgressBar.setVisibility(View.INVISIBLE);
            if (error != null && error.getMessage() != null) {
                // A server reply that the session is no longer authenticated clears the local
                // login and restarts MainActivity with CLEAR_TOP. The failure toast below is still
                // shown in this case too.
                if (error.getMessage().contains("No authentication")) {
                    AccountManager.getInstance().clearLoginInfo();
                    Intent intent = new Intent(managerActivity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    managerActivity.finish();
                }
            }
            Utility.toast(managerActivity, R.string.logout_failed);
        }

        @Override
        public void onPreCall() {
            logoutProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {
            logoutProgressBar.setVisibility(View.INVISIBLE);
            // The reply is applied only while the fragment is still added, since the steps below
            // need the activity and string resources.
            if (result != null && isAdded()) {
                if (AccountManager.getInstance().getLoginInfo() != null) {
                    AccountManager.getInstance().clearLoginInfo();
                }
                if (managerActivity != null)
                    Utility.toast(managerActivity, R.string.logout_successful);
                // The current intent is reused with the home navigation action and restart=false,
                // then the activity is finished and started again, so the UI reloads without a
                // user.
                final Intent intent = managerActivity.getIntent();
                intent.setAction(getString(R.string.Navigate2Home));
                intent.putExtra("restart", false);
                managerActivity.finish();
                managerActivity.startActivity(intent);
            }
        }
    }

    /**
     * Starts the special-credit call with the user id as a boxed long; it is reached only from
     * GetUserInfoCallbackNode after user info arrives.
     */
    private void loadSmsCharging(long userId) {
        Map<String, Object> parametersSet = new HashMap<>();
        parametersSet.put("userID", userId);
        CallCommand command = new CallCommand("smsChrging", parametersSet);
        GetUserSmsChargingCallbackNode callback = new GetUserSmsChargingCallbackNode();
        smsChargingRequest = AsyncRestCaller.getInstance().invoke(command, callback);
    }

    /**
     * Handles the special-credit reply: it hides the loading layout, writes the special-credit
     * sentence and the total credit, and stores the reply in AccountManager.
     */
    public class GetUserSmsChargingCallbackNode extends AsyncCallback<Void, ExteraCharge> {
        public GetUserSmsChargingCallbackNode() {
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("getUserSmsCharging", "GetUserSmsChargingCallbackNode onCallFailure");
            loadingLayout.setVisibility(View.GONE);
            // On failure the whole SMS credit section is hidden, not just the loading indicator.
            smsLayout.setVisibility(View.GONE);
            Utility.toast(managerActivity, R.string.call_failed);
        }

        @Override
        public void onPreCall() {
        }


        @Override
        public void onCallSuccess(ExteraCharge result) {
            Log.d("getUserSmsCharging", "GetUserSmsChargingCallbackNode onCallSuccess");
            long expiryCharge1;
            loadingLayout.setVisibility(View.GONE);
            // The special credit is used only when the user, the amount and its date are all
            // present; otherwise the else branch shows 0.
            if (result != null && result.getUser() != null &&
                    result.getUser().getExpiryChargeCreateDate() != null && result.getUser().getExpiryCharge() != null) {
                ExteraCharge exteraCharge = result;
                expiryCharge1 = exteraCharge.getUser().getExpiryCharge();

                String creatDate = Utility.getFormetedDate(exteraCharge.getUser().getExpiryChargeCreateDate());
                // An empty formatted date is replaced by " --- " so the sentence still reads in
                // order.
                if (TextUtils.isEmpty(creatDate)) {
                    creatDate = " --- ";
                }
                LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
                smsChargingText.setText(managerActivity.getString(R.string.special_credit) + " " + expiryCharge1
                        + " " + managerActivity.getString(R.string.toman) + " " + managerActivity.getString(R.string.till) + " "
                        + creatDate + " " + managerActivity.getString(R.string.is));

                if (loginInfo != null && loginInfo.getUser() != null && loginInfo.getUser().getCredit() != null) {
                    // Total is the special credit plus the stored credit, e.g. 2000 special and
                    // 5000 stored give a total of 7000 toman.
                    totalCreditView.setText(managerActivity.getString(R.string.total_credit) + ": " + (expiryCharge1 + loginInfo.getUser().getCredit())
                            + " " + managerActivity.getString(R.string.toman));
                }
            } else {
                smsChargingText.setText(managerActivity.getString(R.string.special_credit) + " " + 0
                        + " " + managerActivity.getString(R.string.toman) + " " + managerActivity.getString(R.string.is));
                LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
                if (loginInfo != null && loginInfo.getUser() != null && loginInfo.getUser().getCredit() != null) {
                    // Without special credit the total equals the stored credit alone.
                    totalCreditView.setText(managerActivity.getString(R.string.total_credit) + ": " + loginInfo.getUser().getCredit()
                            + " " + managerActivity.getString(R.string.toman));
                }
            }
            // The reply is saved in both branches, including when it is null or incomplete.
            AccountManager.getInstance().saveUserSpecialCredit(result);
        }
    }


    /**
     * First step of the refresh chain: it saves the fresh user into the stored login, updates the
     * credit title, then starts loadSmsCharging for that user.
     */
    public class GetUserInfoCallbackNode extends AsyncCallback<Void, LoginDTO> {
        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(managerActivity, R.string.call_failed);
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(LoginDTO result) {

            // A reply without a credit value is ignored completely, so neither the stored login
            // nor the SMS credit step is run.
            if (result != null && result.getUser() != null && result.getUser().getCredit() != null) {
                LoginDTO loginDTO = AccountManager.getInstance().getCurrentUserLoginDTO();
                if (loginDTO != null && result.getUser() != null) {
                    loginDTO.setUser(result.getUser());
                    // Calling login again with the updated DTO is how the fresh user data is
                    // saved, so getLoginInfo below returns it.
                    AccountManager.getInstance().login(loginDTO);
                }
                LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
                // The UI is updated only while the fragment is attached, but the SMS credit call
                // below is started either way.
                if (managerActivity != null && isAdded()) {
                    if (loginInfo != null && loginInfo.getUser() != null) {
                        creditTitleView.setText(managerActivity.getString(R.string.credit) + " " + loginInfo.getUser().getCredit()
                                + " " + getString(R.string.toman));
                    }
                }
                Log.d("openPurchase", "profile  =" + result.getUser().getId());
                loadSmsCharging(result.getUser().getId());
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog for the profile edit and closes it on any reply.
     * After a successful edit it closes the edit dialog and re-fetches user info to refresh the
     * header.
     */
    public class editProfileCallback extends AsyncCallback<Void, UserVerificationCodeResponse> {

        /**
         * Created in onPreCall; both result paths dismiss it only when managerActivity is still
         * set.
         */
        ProgressDialog progressDialog;

        @Override
        public void onCallFailure(VolleyError error) {
            if (managerActivity != null) {
                progressDialog.dismiss();
                Utility.toast(managerActivity, R.string.call_server_failed);
                if (editProfileDialog.isShowing())
                    editProfileDialog.dismiss();
            }
        }

        @Override
        public void onPreCall() {
            if (managerActivity != null) {
                progressDialog = new ProgressDialog(managerActivity);
                progressDialog.setMessage(managerActivity.getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public void onCallSuccess(UserVerificationCodeResponse response) {
            if (managerActivity != null) {
                progressDialog.dismiss();
                // When the reply reports no success, the edit dialog stays open so the user can
                // try again.
                if (response != null && response.isSuccess()) {
                    //update view UI and local preference
                    fetchUserInfo();
                    if (editProfileDialog.isShowing())
                        editProfileDialog.dismiss();
                }
            }
        }
    }


    /**
     * Writes a scalar credit reply into the stored login JSON in shared preferences, then
     * refreshes the credit title.
     */
    public class GetUserInfoCallback extends AsyncCallback<Void, GenericScalarResult<Double>> {
        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(managerActivity, R.string.call_failed);
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<Double> result) {
            LoginDTO loginDTO = AccountManager.getInstance().getCurrentUserLoginDTO();
            //update local preference from here
            Gson gson = new Gson();
            // longValue truncates the fraction, so 1500.9 is stored as 1500.
            loginDTO.getUser().setCredit(result.getData().longValue());
            String dto = gson.toJson(loginDTO);
            // commit writes synchronously, so the preference is saved before the credit title is
            // read back below.
            getActivity().getSharedPreferences("com.hrm.android.market", android.content.Context.MODE_PRIVATE).
                    edit().putString("currentUserLoginDTO", dto).commit();

            LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
            if (loginInfo != null && loginInfo.getUser() != null) {
                creditTitleView.setText(getString(R.string.credit) + " " + loginInfo.getUser().getCredit()
                        + " " + getString(R.string.toman));
            }

        }
    }

    /**
     * Takes the dialog that started the call and closes it on success, along with the logout
     * dialog, then saves the current username with the password field.
     */
    public class ChangePasswordCallback extends AsyncCallback<Void, GenericScalarResult<Integer>> {
        private Dialog dialog;

        public ChangePasswordCallback(Dialog dialog) {
            super();
            this.dialog = dialog;

        }

        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(managerActivity, R.string.call_failed);
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<Integer> result) {
            dialog.dismiss();
            Utility.toast(managerActivity, R.string.passwordChangedSuccessfully);
            logoutDialog.dismiss();
            AccountManager.getInstance().saveUserPass(AccountManager.getInstance()
                    .getUsername(), password);
        }
    }

}
