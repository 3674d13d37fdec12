/*
 * Shows an app's rating chart, its latest comments and the entry points for writing a comment, all
 * taken from the AppDetailsDto passed to setAppData before the view is built. populateView embeds
 * an AppChartFragment as a child fragment with the star counts and renders each recent comment as
 * an inflated row. It also wires the send button through a chain of checks: login, the app being
 * installed, and a first name on the profile. When the first name is empty, a dialog collects it,
 * updateUserName sends it to the server, fetchUserInfo reloads the profile, and the stored login
 * record is rewritten before the comment dialog opens. Requests are kept in fields so
 * onDestroyView can cancel them and clear the cached lists.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.Comment;
import com.hrm.android.market.app.User;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.CustomTextView;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.login.LoginDTO;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCommentFragment extends Fragment {

    public AppCommentFragment() {
    }

    Button showCommentsButton;
    Button continueCommentsButton;
    private LinearLayout commentsList;
    /**
     * Filled from the app details in populateView. The send button's install check reads it at
     * click time, so by then it holds the package id.
     */
    private String packageId = "";
    private AppDetailsDto appDetails;
    /**
     * Restored from LocalCache under a key built from the package id; cleared together with
     * lastComments in onDestroyView.
     */
    private List<CommentDto> comments;
    private List<Comment> lastComments;
    private ManagerActivity activity;
    private View rootView;
    /**
     * Kept as a field so GetUserInfoCallbackNode can dismiss it once the refreshed profile
     * arrives.
     */
    private Dialog userNameDialog;
    private EditText userNameEdit;
    private String userEmail;
    /**
     * Holds the user-info request from fetchUserInfo. Together with editProfileRequest, it is
     * cancelled in onDestroyView so no callback runs against a destroyed view.
     */
    private Request commentsRequest;
    private Request editProfileRequest;
    private boolean commentsEnd = false;

    public List<Comment> getLastComments() {
        return lastComments;
    }

    public AppDetailsDto getAppData() {
        return appDetails;
    }

    /**
     * Must be called before the view is created; otherwise populateView returns early and wires
     * none of the buttons.
     */
    public void setAppData(AppDetailsDto appDetails) {
        this.appDetails = appDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The e-mail is remembered only for a logged-in user with a loaded profile; otherwise
        // userEmail stays null.
        User u = AccountManager.getInstance().getCurrentUser();
        if (AccountManager.getInstance().isLogin() && u != null)
            this.userEmail = u.getEmail();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a ManagerActivity.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("MML > AppCommentFragment", "onDestroyView");
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        // Pending requests are cancelled before the lists are cleared, so their callbacks cannot
        // reach the released view.
        if (commentsRequest != null) {
            commentsRequest.cancel();
            commentsRequest = null;
        }
        if (editProfileRequest != null) {
            editProfileRequest.cancel();
            editProfileRequest = null;
        }
        clearComments();
        super.onDestroyView();
    }

    private void clearComments() {
        lastComments = null;
        comments = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("MML > AppCommentFragment", "onCreateView");
        rootView = inflater.inflate(
                R.layout.fragment_show_comments, container, false);
        populateView();
        return rootView;
    }

    private void populateView() {
        if (appDetails == null || appDetails.getApp() == null) {
            return;
        }
        App app = appDetails.getApp();

        Bundle bundle = new Bundle();
        bundle.putFloat(AppChartFragment.AVERAGE_RATE, app.getRate());
        // The raters count is the sum of the five star counts, so the chart's ratios add up to 1.
        // For example, counts 1, 0, 2, 3 and 4 give 10 raters and a five-star share of 0.4.
        bundle.putLong(AppChartFragment.RATERS_COUNT, app.getOneStar() + app.getTwoStar() + app.getThreeStar() + app.getFourStar() + app.getFiveStar());
        bundle.putLong(AppChartFragment.ONE_STAR_COUNT, app.getOneStar());
        bundle.putLong(AppChartFragment.TWO_STAR_COUNT, app.getTwoStar());
        bundle.putLong(AppChartFragment.THREE_STAR_COUNT, app.getThreeStar());
        bundle.putLong(AppChartFragment.FOUR_STAR_COUNT, app.getFourStar());
        bundle.putLong(AppChartFragment.FIVE_STAR_COUNT, app.getFiveStar());

        AppChartFragment appChartFragment = new AppChartFragment();
        appChartFragment.setArguments(bundle);


        FragmentTransaction chartFragmentTransaction = getChildFragmentManager().beginTransaction();
        chartFragmentTransaction.replace(R.id.appChart, appChartFragment);
        // commitAllowingStateLoss lets the chart be embedded even after the host's state was
        // saved. The cost is that this transaction is not part of that saved state if it is later
        // restored.
        chartFragmentTransaction.commitAllowingStateLoss();


        showCommentsButton = (Button) rootView.findViewById(R.id.button_showComments);
       showCommentsButton.setTypeface(Utility.getYekanFont(activity));

        continueCommentsButton = (Button) rootView.findViewById(R.id.button_continueComments);
        continueCommentsButton.setTypeface(Utility.getYekanFont(activity));

        // Send comment button

        showCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LoginDTO loginDTO = AccountManager.getInstance().getCurrentUserLoginDTO();
                if (loginDTO == null || loginDTO.getUser() == null) {
                    Utility.showSnackBar(rootView,
                            activity, R.string.must_login_for_comment);
                    Intent loginActivityIntent = new Intent(activity,
                            LoginActivity.class);
                    loginActivityIntent.putExtra("current-fragment-package-id",appDetails.getApp().getPackageId());
                    startActivity(loginActivityIntent);
                } else if (Utility.getInstalledAppByPackageID(activity.getPackageManager(),packageId)==null) {

                    Utility.showSnackBar(rootView,
                            activity, R.string.must_install_for_comment);

                 } else if (loginDTO != null && TextUtils.isEmpty(loginDTO.getUser().getFirstname())) {

                    userNameDialog = new Dialog(activity);
                    userNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    userNameDialog.setContentView(R.layout.user_name_comment);

                    userNameEdit = (EditText) userNameDialog.findViewById(R.id.name);
                    Button ok = (Button) userNameDialog.findViewById(R.id.ok);
                    ok.setTypeface(Utility.getYekanFont(activity));
                    Button cancle = (Button) userNameDialog.findViewById(R.id.cancle);
                    cancle.setTypeface(Utility.getYekanFont(activity));
                    // Cancelling the name prompt still opens the comment dialog, leaving the
                    // profile unchanged.
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userNameDialog.dismiss();
                            showCommentDialog(true);
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                               // A non-empty, non-numeric name is sent with updateUserName. A
                               // numeric name shows a toast and an empty one a snackbar, and in
                               // both cases the dialog stays open.
                               String userNameString = userNameEdit.getText().toString();

                            String mobile = loginDTO.getUser().getTel();
                            if (!TextUtils.isEmpty(userNameString)) {
                                if (Utility.isNumeric(userNameString))
                                    Utility.toast(activity, R.string.fill_correct);
                                else {
                                    updateUserName(userNameString);
                                }
                            } else {
                                Utility.showSnackBar(rootView,
                                        activity,
                                        R.string.enter_user_name);
                            }
                        }
                    });
                    userNameDialog.show();
                } else {
                    showCommentDialog(true);
                }
            }
        });

        commentsList = (LinearLayout) rootView.findViewById(R.id.commentsList);
        if (appDetails != null && appDetails.getApp() != null) {
            packageId = appDetails.getApp().getPackageId();
        }

        continueCommentsButton = (Button) rootView.findViewById(R.id.button_continueComments);
        continueCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog(false);
            }
        });


        // Restores the comments and the end-of-list flag cached under keys built from the package
        // id. With no cache, the list starts empty and the flag is false.
        comments = (List<CommentDto>) LocalCache.get(
                "comment-list-" + packageId);
        String endKey = "comment-list-end-" + packageId;
        // The flag is parsed from the cached object's string form, so only text equal to "true",
        // ignoring case, sets it.
        commentsEnd = LocalCache.get(endKey) == null ? false : Boolean.valueOf(LocalCache
                .get(endKey).toString());
        if (comments == null)
            comments = new ArrayList<>();


        // An empty recent-comment list shows the no-comment text, hides the continue button and
        // lets the list fill its parent. A null list adds nothing.
        if (appDetails != null && appDetails.getLastComments() != null && appDetails.getLastComments().size() == 0) {

            LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            commentsList.setLayoutParams(linearLayoutParams);
            continueCommentsButton.setVisibility(View.INVISIBLE);

            CustomTextView hello = new CustomTextView(activity);
            hello.setText(getResources().getString(R.string.no_comment));
            hello.setGravity(Gravity.RIGHT);
            hello.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.app_detail_font_size));
            hello.setPadding(0, 30, 10, 0);
            commentsList.addView(hello);
        }
        if (appDetails != null && appDetails.getLastComments() != null) {
            lastComments = appDetails.getLastComments();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Comments without a user are skipped, so fewer rows than list entries may be added.
            for (int i = 0; i < lastComments.size(); i++) {
                User user = lastComments.get(i).getUser();
                if (user != null) {
                    RelativeLayout rLayout = (RelativeLayout) inflater.inflate(
                            R.layout.appdetail_comment_list_item, null);

                    CircleImageView commentImage = (CircleImageView) rLayout
                            .findViewById(R.id.imageViewImage);
                    commentImage.setImageDrawable(new IconDrawable(activity,MaterialIcons.md_person_outline)
                            .colorRes(R.color.orange_bg)
                            .actionBarSize());

                    TextView name = (TextView) rLayout
                            .findViewById(R.id.textView_name);
                    // The display name joins the non-numeric first and last names. When both are
                    // missing or numeric, the account username is used, and the unknown string is
                    // used when that is empty too.
                    String username = "";
                    if (user.getFirstname() != null && !Utility.isNumeric(user.getFirstname())) {
                        username += user.getFirstname();
                    }
                    if (user.getLastname() != null && !Utility.isNumeric(user.getLastname())) {
                        username += " " + user.getLastname();
                    }
                    if (username.length() == 0 && user.getUsername() != null) {
                        username = user.getUsername();
                    }

                    if (!TextUtils.isEmpty(username)) {
                        name.setText(username);
                    } else {
                        name.setText(activity.getResources().getString(R.string.unknown));
                    }

                    TextView content = (TextView) rLayout
                            .findViewById(R.id.textView_content);
                    content.setText(lastComments.get(i).getCommentText());
                    commentsList.addView(rLayout);
                }
            }
        }
    }

    /**
     * The flag is passed as "commentStatus": true from the send button and the name flow, false
     * from the continue button. Any fragment already tagged "dialog" is removed first, and the
     * transaction goes on the back stack so Back closes the new dialog.
     */
    private void showCommentDialog(boolean is) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        CommentDialogFragment newFragment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putString("appPackageId", appDetails.getApp().getPackageId());
        args.putInt("appVersionCode", appDetails.getApp().getVersionCode());
        args.putBoolean("commentStatus",is);
        args.putString("commentType", "appComment");
        // Owner names, the translated title and the rate are added only when present; a rate of -1
        // is left out.
        if (appDetails.getApp().getOwner() != null && appDetails.getApp().getOwner().getFirstname() != null) {
            args.putString("ownerFirstName", appDetails.getApp().getOwner().getFirstname());
        }
        if (appDetails.getApp().getOwner() != null && appDetails.getApp().getOwner().getLastname() != null) {
            args.putString("ownerLastName", appDetails.getApp().getOwner().getLastname());
        }
        if (appDetails.getApp().getOwner() != null && appDetails.getApp().getOwner().getDeveloperName() != null) {
            args.putString("ownerDeveloperName", appDetails.getApp().getOwner().getDeveloperName());
        }
        if (appDetails.getApp().titleTranslate() != null) {
            args.putString("titleTranslate",appDetails.getApp().titleTranslate());
        }

        if(appDetails.getApp().getRate()!= -1){
            args.putFloat("rate",appDetails.getApp().getRate());
        }

        newFragment.setArguments(args);

        // The dialog is shown only while the fragment is attached with a host activity; otherwise
        // the prepared transaction is not committed.
        if (isAdded() && activity != null)
            newFragment.show(ft, "dialog");
    }

    /**
     * Sends a JSON body with the new first name to the editProfile call for the current user, and
     * keeps the request so onDestroyView can cancel it. If putting the field throws, the error is
     * logged and an empty object is sent.
     */
    private void updateUserName(String userName) {

        JSONObject body = new JSONObject();
        try {
            body.put("firstname", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyAsJson = body.toString();

        Log.d("body====", bodyAsJson);
        Map<String, Object> connectionParams = new HashMap<>();
        connectionParams.put("bodyAsJson", bodyAsJson);

        connectionParams.put("userId", String.valueOf(AccountManager.getInstance().getCurrentUser().getId()));
        CallCommand call = new CallCommand("editProfile", connectionParams);
        editProfileCallback editProfileCallback = new editProfileCallback();
        editProfileRequest = AsyncRestCaller.getInstance().invoke(call, editProfileCallback);
    }

    /**
     * Shows a non-cancelable progress dialog while the call runs. On a successful reply whose
     * success flag is set, it moves on to fetchUserInfo; otherwise it only closes the dialog,
     * adding a snackbar on network failure.
     */
    public class editProfileCallback extends AsyncCallback<Void,UserVerificationCodeResponse>{

        ProgressDialog progressDialog;

        @Override
        public void onCallFailure(VolleyError error) {
            progressDialog.dismiss();
            Utility.showSnackBar(rootView,
                    activity, R.string.call_server_failed);
        }

        @Override
        public void onPreCall() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onCallSuccess(UserVerificationCodeResponse response) {
            progressDialog.dismiss();
            if (response != null && response.isSuccess() ) {
                fetchUserInfo();
            }
        }
    }

    /**
     * Requests the current user's profile with an empty JSON body. The request is stored in
     * commentsRequest so it is cancelled along with the view.
     */
    private void fetchUserInfo() {

        Map<String, Object> connectionParams = new HashMap<>();
        JSONObject body = new JSONObject();
        connectionParams.put("bodyAsJson", body.toString());
        connectionParams.put("user-id", "" + AccountManager.getInstance().getCurrentUser().getId());
        CallCommand call = new CallCommand("GetCurrentUserInfo", connectionParams);
        GetUserInfoCallbackNode getUserInfoCallbackNode = new GetUserInfoCallbackNode();
        commentsRequest = AsyncRestCaller.getInstance().invoke(call, getUserInfoCallbackNode);
    }


    public class GetUserInfoCallbackNode extends
            AsyncCallback<Void, LoginDTO> {
        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(LoginDTO loginDTO) {
            // The refresh is applied only when the reply carries a user with credit. Credit and
            // first name are then copied into the stored login record, which is reserialized and
            // committed to preferences so the new name persists. After that, the name dialog
            // closes and the comment dialog opens.
            if (loginDTO != null && loginDTO.getUser() != null &&
                    loginDTO.getUser().getCredit() != null) {

                LoginDTO currentUser = AccountManager.getInstance().getCurrentUserLoginDTO();
                Gson gson = new Gson();
                currentUser.getUser().setCredit(loginDTO.getUser().getCredit());
                currentUser.getUser().setFirstname(loginDTO.getUser().getFirstname());
                String loginInfo = gson.toJson(currentUser);
                activity.getSharedPreferences("com.hrm.android.market", Context.MODE_PRIVATE)
                        .edit()
                        .putString("currentUserLoginDTO", loginInfo)
                        .commit();

                userNameDialog.dismiss();
                showCommentDialog(true);
            }
        }

        @Override
        public void onCallFailure(VolleyError error) {
            // Failures are ignored once the fragment is detached, because rootView and activity
            // can no longer be used for the snackbar.
            if(error == null || !isAdded() || activity == null )
                return;
            Utility.showSnackBar(rootView,
                    activity, R.string.call_failed);
        }
    }
}
