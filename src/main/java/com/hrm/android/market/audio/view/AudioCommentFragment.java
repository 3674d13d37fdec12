/*
 * Shows the rating chart and latest comments for an audio book and lets a signed-in user open the
 * comment dialog. onCreateView takes the AudioDetailDto from the parent AudioDetailFragment.
 * setupViews then adds an AppChartFragment child, lists the book's last comments and wires two
 * buttons that both lead to showCommentDialog. Commenting needs a login and a downloaded copy of
 * the audio, and a user without a first name is asked for one first. That name goes through
 * updateUserName, then fetchUserInfo, two chained REST callbacks that end by opening the dialog.
 * Both Volley requests are kept in fields so onDestroyView can cancel them.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.hrm.android.market.app.Comment;
import com.hrm.android.market.app.User;
import com.hrm.android.market.app.UserVerificationCodeResponse;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.app.view.AppChartFragment;
import com.hrm.android.market.app.view.CommentDialogFragment;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.audio.AudioDetailDto;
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

public class AudioCommentFragment extends Fragment {

    //region Local Variables
    private ManagerActivity activity;

    private View rootView;

    private AudioDetailDto audioDetail;
    private List<Comment> lastComments;
    private LinearLayout commentsList;
    private List<CommentDto> comments;

    /**
     * Starts empty and is set to the book id in setupViews; it keys the comment cache and the
     * downloaded check.
     */
    private String audioId = "";

    Button showCommentsButton;
    /**
     * Loaded from LocalCache in setupViews; a missing entry counts as false.
     */
    private boolean commentsEnd = false;
    Button continueCommentsButton;

    /**
     * Kept, together with editProfileRequest, so onDestroyView can cancel a call still in flight.
     */
    private Request userInfoRequest;
    private Dialog nameDialog;
    private EditText nameEditText;
    private Request editProfileRequest;

    /**
     * Filled in onCreate only when a user is logged in; it stays null otherwise.
     */
    private String userEmail;

    //endregion

    public List<Comment> getLastComments() {
        // Null until setupViews finds comments in the audio detail, and null again after
        // onDestroyView.
        return lastComments;
    }

    public AudioDetailDto getAudioData() {
        return audioDetail;
    }

    //region AppCommentFragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = AccountManager.getInstance().getCurrentUser();
        // Both the login flag and a non-null current user are required before the email is read.
        if (AccountManager.getInstance().isLogin() && user != null) {
            userEmail = user.getEmail();
        }
    }
    //endregion

    //region Fragment Life Cycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a ManagerActivity makes this cast throw; the views and callbacks use
        // this reference for toasts, fonts and dialogs.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();


        // The REST callbacks read activity; onDestroyView, which runs before onDetach, cancels
        // their requests so a late reply does not reach a null activity.
        this.activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("MML > AppCommentFragment", "onDestroyView");

        if (rootView != null)
            ViewUtils.releaseResourse(rootView);


        // Cancelling here stops GetUserInfoCallbackNode and editProfileCallback from running
        // against a view that no longer exists.
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }

        if (editProfileRequest != null) {
            editProfileRequest.cancel();
            editProfileRequest = null;
        }

        // Clears the comment lists after the view is released; setupViews fills them again when
        // the view is recreated.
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

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_show_comments, container, false);

        // get audio detail
        audioDetail = ((AudioDetailFragment) this.getParentFragment()).getAudioData();

        // setupViews needs rootView, audioDetail and activity, so it must run after inflation and
        // after onAttach.
        setupViews();

        return rootView;
    }
    //endregion

    //region Local Methods

    private void setupViews() {
        // Without a book nothing is built, so the chart is not added and the buttons get no
        // listeners.
        if (audioDetail == null || audioDetail.getBook() == null)
            return;
        Audio book = audioDetail.getBook();

        Bundle bundle = new Bundle();
        bundle.putFloat("averageRate", book.getRate());
        // ratersCount is the sum of the five star buckets, e.g. 1+0+2+3+4 = 10 raters.
        bundle.putLong("ratersCount", book.getOneStar() + book.getTwoStar() + book.getThreeStar() + book.getFourStar() + book.getFiveStar() );
        bundle.putLong("oneStarCount", book.getOneStar() );
        bundle.putLong("twoStarCount", book.getTwoStar() );
        bundle.putLong("threeStarCount", book.getThreeStar() );
        bundle.putLong("fourStarCount", book.getFourStar() );
        bundle.putLong("fiveStarCount", book.getFiveStar() );

        AppChartFragment appChartFragment = new AppChartFragment();
        appChartFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.appChart, appChartFragment);
        // commitAllowingStateLoss lets the chart be added even after the activity has saved its
        // state, at the cost of losing that transaction on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // initialize the comments buttons
        showCommentsButton = (Button) rootView.findViewById(R.id.button_showComments);

        continueCommentsButton = (Button) rootView.findViewById(R.id.button_continueComments);
        showCommentsButton.setTypeface(Utility.getYekanFont(activity));
        continueCommentsButton.setTypeface(Utility.getYekanFont(activity));
        if ("hamrahaval".equalsIgnoreCase("hamrahaval")) {
        }

        showCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored LoginDTO, not the isLogin flag, decides whether the user may comment;
                // without it the user is sent to LoginActivity.
                final LoginDTO loginDTO = AccountManager.getInstance().getCurrentUserLoginDTO();
                if (loginDTO != null && loginDTO.getUser() != null) {
                    // audioId is assigned further down in setupViews, but this runs on a tap, so
                    // by then it holds the book id.
                    boolean isAudioDownloaded = Utility.isAudioDownloaded(audioId, audioDetail.getBook().getVersion());
                    if (!isAudioDownloaded) {
                        Utility.toast(activity, R.string.must_install_for_comment);
                        return;
                    }

                    // A user with no first name must supply one through the dialog before
                    // commenting; otherwise the comment dialog opens directly.
                    if (loginDTO != null && TextUtils.isEmpty(loginDTO.getUser().getFirstname())) {

                        nameDialog = new Dialog(activity);
                        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        nameDialog.setContentView(R.layout.user_name_comment);
                        nameEditText = (EditText) nameDialog.findViewById(R.id.name);
                        Button cancleButton = (Button) nameDialog.findViewById(R.id.cancle);
                        Button ok = (Button) nameDialog.findViewById(R.id.ok);
                        cancleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                nameDialog.dismiss();
                                // Cancelling the name prompt still opens the comment dialog,
                                // without saving a name.
                                showCommentDialog(true);
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String name = nameEditText.getText().toString();
                                String phoneNumber = loginDTO.getUser().getTel();

                                if (!TextUtils.isEmpty(name)) {

                                    // A purely numeric entry such as "12345" is rejected with a
                                    // toast, while "Sara" is sent to updateUserName.
                                    if (Utility.isNumeric(name)) {
                                        Utility.toast(AudioCommentFragment.this.activity, R.string.fill_correct);
                                    } else {
                                        updateUserName(name);
                                    }


                                } else {

                                    Utility.toast(AudioCommentFragment.this.activity, R.string.enter_user_name);
                                }


                            }
                        });

                        nameDialog.show();


                    } else {
                        showCommentDialog(true);
                    }
                } else {
                    Utility.toast(AudioCommentFragment.this.activity, R.string.must_login_for_comment);
                    Intent loginIntent = new Intent(AudioCommentFragment.this.activity, LoginActivity.class);
                    // The login screen receives the book id under this extra key.
                    loginIntent.putExtra("current-fragment-package-id", audioDetail.getBook().getId());
                    startActivity(loginIntent);
                }
            }
        });

        // show comments
        commentsList = (LinearLayout) rootView.findViewById(R.id.commentsList);


        if (audioDetail != null && audioDetail.getBook() != null) {
            audioId = audioDetail.getBook().getId();
        }


        continueCommentsButton = (Button) rootView.findViewById(R.id.button_continueComments);

        continueCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The continue button opens the dialog with commentStatus false, while the show
                // button passes true.
                showCommentDialog(false);
            }
        });

        // get comments from cache
        this.comments = (List<CommentDto>) LocalCache.get("comment-list-" + audioId);
        // Cached entries are keyed by book id, e.g. "comment-list-end-42" for id 42; the list
        // fetched just above is cast unchecked to List<CommentDto>.
        Object obj = LocalCache.get("comment-list-end-" + audioId);

        // The stored value is parsed through toString, so only text equal to "true", ignoring
        // case, gives true.
        this.commentsEnd = obj == null ? false : Boolean.valueOf(obj.toString());

        // Guarantees comments is non-null from here on, even on a cache miss.
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }

        // Only an empty list shows the "no comment" placeholder and hides the continue button; a
        // null list shows neither.
        if (audioDetail != null && audioDetail.getLastComments() != null && audioDetail.getLastComments().size() == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            commentsList.setLayoutParams(params);
            continueCommentsButton.setVisibility(View.INVISIBLE);

            CustomTextView comment = new CustomTextView(activity);
            comment.setText(getResources().getString(R.string.no_comment));
            comment.setGravity(Gravity.RIGHT);
            comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.app_detail_font_size));
            // Padding is given in raw pixels, not dp.
            comment.setPadding(0, 30, 10, 0);
            commentsList.addView(comment);
        }


        // One row is inflated per comment that has a user; comments whose user is null are skipped
        // without a placeholder.
        if (audioDetail != null && audioDetail.getLastComments() != null) {
            lastComments = audioDetail.getLastComments();

            LayoutInflater commentInflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);


            for (int i = 0; i < this.lastComments.size(); i++) {
                User user = lastComments.get(i).getUser();
                if (user != null) {

                    RelativeLayout dynamicAuthorLayout = (RelativeLayout) commentInflater.inflate
                            (R.layout.appdetail_comment_list_item, null);


                    CircleImageView profileImage = (CircleImageView) dynamicAuthorLayout.findViewById(R.id.imageViewImage);
                    Drawable drawable = new IconDrawable(activity, MaterialIcons.md_person_outline)
                            .colorRes(R.color.orange_bg).actionBarSize();
                    profileImage.setImageDrawable(drawable);
                    TextView nameTextView = (TextView) dynamicAuthorLayout.findViewById(R.id.textView_name);
                    String name = "";
                    // Numeric name parts are dropped, e.g. first "Sara" with last "123" gives
                    // "Sara", and first "Sara" with last "Rahimi" gives "Sara Rahimi".
                    if (user.getFirstname() != null && !Utility.isNumeric(user.getFirstname())) {
                        name = name + user.getFirstname();
                    }

                    if (user.getLastname() != null && !Utility.isNumeric(user.getLastname())) {
                        name = name + " " + user.getLastname();
                    }
                    // The username is used only when both name parts were null or numeric; if it
                    // is also null, the "unknown" string is shown.
                    if (name.length() == 0)
                        if (user.getUsername() != null)
                            name = user.getUsername();

                    if (!TextUtils.isEmpty(name))
                        nameTextView.setText(name);
                    else
                        nameTextView.setText(activity.getResources().getString(R.string.unknown));


                    TextView commentContent = (TextView) dynamicAuthorLayout.findViewById(R.id.textView_content);
                    commentContent.setText(lastComments.get(i).getCommentText());

                    commentsList.addView(dynamicAuthorLayout);
                }
            }
        }
    }


    private void showCommentDialog(boolean commentStatus) {

        // Any earlier dialog tagged "dialog" is removed so only one is shown, and the back-stack
        // entry lets Back close it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
        Bundle arguments = new Bundle();
        // getBook() is used without a null check; every caller is reached only after setupViews
        // has passed its null check.
        arguments.putString("audioId", audioDetail.getBook().getId());
        arguments.putInt("audioVersion", audioDetail.getBook().getVersion());
        arguments.putBoolean("commentStatus", commentStatus);
        arguments.putString("commentType", "audioComment");
        if (audioDetail.getBook().getOwner() != null) {
            if (audioDetail.getBook().getOwner().getFirstname() != null) {
                arguments.putString("ownerFirstName", audioDetail.getBook().getOwner().getFirstname());
            }
            if (audioDetail.getBook().getOwner().getLastname() != null) {
                arguments.putString("ownerLastName", audioDetail.getBook().getOwner().getLastname());
            }
            if (audioDetail.getBook().getOwner().getDeveloperName() != null) {
                arguments.putString("ownerDeveloperName", audioDetail.getBook().getOwner().getDeveloperName());
            }
        }

        if (audioDetail.getBook().titleTranslate() != null) {
            arguments.putString("titleTranslate", audioDetail.getBook().titleTranslate());
        }

        // A rate of -1.0f is treated as no rating, so the argument is left out.
        if (audioDetail.getBook().getRate() != -1.0f) {
            arguments.putFloat("rate", audioDetail.getBook().getRate());
        }

        commentDialogFragment.setArguments(arguments);
        // Only a fragment still attached to an activity shows the dialog; otherwise the arguments
        // are built and discarded.
        if (isAdded() && activity != null)
            commentDialogFragment.show(fragmentTransaction, "dialog");
    }

    private void updateUserName(String name) {

        JSONObject bodyAsJsonObject = new JSONObject();
        try {
            // The body carries only the new first name, e.g. {"firstname":"Sara"}.
            bodyAsJsonObject.put("firstname", name);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        String bodyAsJson = bodyAsJsonObject.toString();

        Log.d("body====", bodyAsJson);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("bodyAsJson", bodyAsJson);
        // getCurrentUser() is dereferenced directly; this path is reached only after the login
        // check in the show-comments handler.
        parameters.put("userId", String.valueOf(AccountManager.getInstance().getCurrentUser().getId()));


        CallCommand command = new CallCommand("editProfile", parameters);
        editProfileCallback editCallBack = new editProfileCallback();
        // The request is stored so onDestroyView can cancel it if the view goes away first.
        editProfileRequest = AsyncRestCaller.getInstance().invoke(command, editCallBack);

    }

    public class editProfileCallback extends AsyncCallback<Void, UserVerificationCodeResponse> {

        /**
         * Created in onPreCall and dismissed in both outcomes, so onPreCall must run before either
         * of them.
         */
        ProgressDialog progressDialog;

        @Override
        public void onCallFailure(VolleyError volleyError) {

            progressDialog.dismiss();
            Utility.toast(activity, R.string.call_server_failed);
        }

        @Override
        public void onPreCall() {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onCallSuccess(UserVerificationCodeResponse userReponse) {
            progressDialog.dismiss();

            // Only a successful response moves on to refreshing the user; otherwise the progress
            // dialog closes and the name prompt stays open.
            if (userReponse != null && userReponse.isSuccess()) {

                fetchUserInfo();
            }

        }
    }

    private void fetchUserInfo() {

        Map<String, Object> parameters = new HashMap<>();
        JSONObject bodyAsJsonObject = new JSONObject();
        // The call sends an empty JSON object "{}" as its body; the user is identified by the
        // user-id parameter.
        parameters.put("bodyAsJson", bodyAsJsonObject.toString());
        parameters.put("user-id", "" + AccountManager.getInstance().getCurrentUser().getId());


        CallCommand command = new CallCommand("GetCurrentUserInfo", parameters);
        GetUserInfoCallbackNode loginCallBack = new GetUserInfoCallbackNode();
        userInfoRequest = AsyncRestCaller.getInstance().invoke(command, loginCallBack);
    }

    public class GetUserInfoCallbackNode extends AsyncCallback<Void, LoginDTO> {

        @Override
        public void onCallFailure(VolleyError volleyError) {
            Utility.toast(AudioCommentFragment.this.activity, R.string.call_failed);
        }

        @Override
        public void onPreCall() {


        }

        @Override
        public void onCallSuccess(LoginDTO loginDTO) {

            // The refresh is applied only when the reply includes a credit value; otherwise
            // nothing is saved and the name dialog stays open.
            if (loginDTO != null && loginDTO.getUser() != null && loginDTO.getUser().getCredit() != null) {
                LoginDTO loginDTOTmp = AccountManager.getInstance().getCurrentUserLoginDTO();
                Gson gson = new Gson();
                // Only credit and first name are copied into the stored login, so the other cached
                // user fields keep their old values.
                loginDTOTmp.getUser().setCredit(loginDTO.getUser().getCredit());
                loginDTOTmp.getUser().setFirstname(loginDTO.getUser().getFirstname());
                String json = gson.toJson(loginDTOTmp);
                final SharedPreferences prefs = activity.getSharedPreferences("com.hrm.android.market", Context.MODE_PRIVATE);
                // commit writes the merged login synchronously under "currentUserLoginDTO", so the
                // next getCurrentUserLoginDTO call sees the new first name.
                prefs.edit().putString("currentUserLoginDTO", json).commit();
                // nameDialog is set by the name prompt, the only flow that leads here, so it is
                // non-null at this point.
                nameDialog.dismiss();
                showCommentDialog(true);

            }

        }
    }

//endregion
}
