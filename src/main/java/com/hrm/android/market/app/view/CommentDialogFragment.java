/*
 * Shows a dialog with the comments for one app or one audio item. The dialog has a header with the
 * icon, title, developer name and average rating, a paged comment list, and a form where the
 * signed-in user rates the item and writes a comment. onCreateView reads the arguments and builds
 * the views. It then asks the server for the user's earlier comment and fills the list from
 * LocalCache or from the server. commentType picks the app branch, keyed by packageId, or any
 * other value's audio branch, keyed by audioId, in every request and cache key. Three inner
 * callbacks handle a list page, a posted comment and the user's earlier comment. Their requests
 * are kept in fields so onDestroyView can cancel them before it clears the list state.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.User;
import com.hrm.android.market.app.comments.CommentDto;
import com.hrm.android.market.app.comments.CommentListAdapter;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.InstalledAppDto;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.utils.TextUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.login.LoginDTO;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.RateActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialogFragment extends DialogFragment {
    /**
     * Number of comments asked for per request. A page that returns fewer than this marks the end
     * of the list.
     */
    public static final int COMMENT_PAGE_SIZE = 30;
    private ListView commentsList;
    private Button addCommentButton;
    private LinearLayout commentLayout;
    private EditText commentEdit;
    private RatingBar commentRatingBar;
    private Button sendButton;
    /**
     * Identifier used by the app branch for requests, cache keys and the icon URL. It stays empty
     * when the arguments have none.
     */
    private String packageId = "";
    private CommentListAdapter commentAdapter;
    /**
     * Backing list shared with the adapter. Because it is a CopyOnWriteArrayList, for-each loops
     * iterate over a snapshot, so removing items inside them does not throw
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CommentDto> comments = new CopyOnWriteArrayList<>();
    /**
     * Set once the server returns a short page. It stops scrolling from asking for more and makes
     * fillAppCommentsList serve from memory.
     */
    private boolean commentListEnd = false;
    /**
     * Set when scrolling to the bottom starts a page request. It is cleared on success or when the
     * user scrolls away from the bottom.
     */
    private boolean loadingMore = false;
    /**
     * Stays -1 unless a nonzero appVersionCode argument is given.
     */
    private int appVersionCode = -1;
    private String ownerFirstName = "";
    private String ownerLastName = "";
    private String ownerDeveloperName = "";
    private String appTitle = "";
    private float appRating = 0f;
    /**
     * When true the dialog opens with only the form showing. The "commentStatus" argument
     * overrides this value if present.
     */
    private boolean addComment;
    private String audioId = "";
    private int audioVersion = 0;
    /**
     * "appComment" (any case) selects the app branch and anything else the audio branch. It is
     * dereferenced without a null check, so the arguments must set it before onCreateView.
     */
    private String commentType;
    private RelativeLayout commentRelLayout;
    private View rootView;
    /**
     * Pending requests are held so onDestroyView can cancel them and Volley does not deliver their
     * responses to released views.
     */
    private Request commentListRequest;
    private Request postCommentRequest;
    private Request userCommentRequest;
    /**
     * The user's earlier comment as returned by the server. On a successful post in MainActivity
     * it is removed from the adapter before the new comment is inserted.
     */
    private CommentDto userComment;
    private View separatorView;
    /**
     * Filled by loadUserComment only while logged in. Otherwise it keeps its earlier value, which
     * is null if never set, and that value is sent in the request maps.
     */
    private String userEmail;
    /**
     * Set in onAttach and cleared in onDetach. The callbacks check it before touching the UI.
     */
    private Activity activity;
    private AudioDetailDto audioDetail;

    /**
     * Builds a new arguments Bundle from the app's package id, version code, translated title,
     * rating and, when an owner exists, the developer name. It fixes commentType to "appComment"
     * and replaces any earlier arguments, so call it before the dialog is shown.
     */
    public void setAppData(AppDetailsDto app){
        // RateActivity hands the app over this way instead of through arguments.
        Bundle args = new Bundle();
        args.putString("appPackageId", app.getApp().getPackageId());
        args.putInt("appVersionCode", app.getApp().getVersionCode());
        args.putString("commentType", "appComment");
        args.putString("titleTranslate", app.getApp().titleTranslate());
        if (app.getApp().getOwner() != null)
            args.putString("ownerDeveloperName", app.getApp().getOwner().getDeveloperName());
        args.putFloat("rate", app.getApp().getRate());
        setArguments(args);
    }

    public void setAudioDetailDto(AudioDetailDto audio){
        this.audioDetail = audio;
    }

    /**
     * This value only counts when the arguments lack "commentStatus", because onCreateView uses it
     * as that key's default. Call it before the view is created.
     */
    public void setAddComment(boolean addComment) {
        this.addComment = addComment;
    }


    /**
     * Releases view resources and cancels the adapter's request and the three requests held here,
     * and only then clears the list state. This order stops a late response from reaching views
     * that are already released.
     */
    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "CommentDialogFragment called,mActivity=null");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        if (commentAdapter != null)
        {
            commentAdapter.cancleRequest();
        }

        if(commentListRequest!=null) {
            commentListRequest.cancel();
            commentListRequest = null;
        }

        if(postCommentRequest!=null) {
            postCommentRequest.cancel();
            postCommentRequest = null;
        }
        if(userCommentRequest!=null) {
            userCommentRequest.cancel();
            userCommentRequest = null;
        }


        // Nulls comments too. If a list response still arrives, CommentListCallback takes the
        // result as a new list instead of appending.
        clearState();
        super.onDestroyView();


    }

    /**
     * Detaches the adapter from the ListView and drops the list, adapter and user comment. The
     * LocalCache entries are left untouched, so a recreated view can reuse them.
     */
    private void clearState() {
        if(commentsList!=null) {
            commentsList.setAdapter(null);
            commentsList = null;
        }
        userComment = null;
        commentAdapter = null;
        comments = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;

    }

    /**
     * Window features must be requested before content is set on the window. Doing it here, right
     * after the dialog is created, removes the title bar in time.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    /**
     * All setup apart from inflation runs inside the arguments check. Without arguments the bare
     * layout is returned with no data or listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       rootView = inflater.inflate(R.layout.layout_comments_dialog, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getString("appPackageId") != null) {
                packageId = arguments.getString("appPackageId");
            }
            if (arguments.getString("audioId") != null) {
                audioId = arguments.getString("audioId");
            }
            // Bundle.getInt returns 0 for a missing key, so 0 is treated as "not given". An
            // audioVersion or appVersionCode of 0 therefore leaves the defaults, 0 and -1.
            if (arguments.getInt("audioVersion") != 0) {
                audioVersion = arguments.getInt("audioVersion");
            }
            if (arguments.getInt("appVersionCode") != 0) {
                appVersionCode = arguments.getInt("appVersionCode");
            }
            if (arguments.getString("ownerFirstName") != null) {
                ownerFirstName = arguments.getString("ownerFirstName");
            }
            if (arguments.getString("ownerLastName") != null) {
                ownerLastName = arguments.getString("ownerLastName");
            }
            if (arguments.getString("ownerDeveloperName") != null) {
                ownerDeveloperName = arguments.getString("ownerDeveloperName");
            }
            if (arguments.getString("titleTranslate") != null) {
                appTitle = arguments.getString("titleTranslate");
            }
            if (arguments.getFloat("rate") != 0) {
                appRating = arguments.getFloat("rate");
            }
            // An explicit "commentStatus" argument wins over the value passed to setAddComment.
            addComment = arguments.getBoolean("commentStatus", addComment);
            commentType = arguments.getString("commentType");

            // Login state is captured once here. The add-comment click uses this snapshot, so
            // logging in later takes effect only after the view is rebuilt.
            final LoginDTO currentUserLoginDTO = AccountManager.getInstance().getCurrentUserLoginDTO();
            // Drops entries with no comment text before they reach an adapter. Removal inside the
            // loop works because the list is a CopyOnWriteArrayList.
            if (comments!=null && comments.size()>0)
            {
                for (CommentDto comment : comments)
                {
                    if (comment.getCommentObject().getCommentText()==null)
                    {
                        comments.remove(comment);
                    }
                }
            }
            // This adapter is not set on the ListView in this method. updateCommentAdapter builds
            // and attaches its own when the ListView has none.
            commentAdapter = new CommentListAdapter(activity, R.layout.list_item_comment, comments, packageId, appVersionCode, audioId, audioVersion, commentType);
            TextView textViewName = (TextView) rootView.findViewById(R.id.textView_app_name);
            textViewName.setText(appTitle);
            // Owner first and last name joined by a space, used when there is no developer name.
            // For example "Sara" and "Ahmadi" give "Sara Ahmadi".
            String name = "";
            if (ownerFirstName != null)
                name += ownerFirstName;
            if (ownerLastName != null)
                name += " " + ownerLastName;
            TextView textViewDeveloperName = (TextView) rootView.findViewById(R.id.textView_developer_name);
            String developerName = "";
            if (ownerDeveloperName != null) {
                developerName = ownerDeveloperName;
                textViewDeveloperName.setText(developerName);
            } else if (!TextUtils.isEmpty(name)) {
                textViewDeveloperName.setText(name);
            } else
                textViewDeveloperName.setText(activity.getApplication().getString(R.string.unknown));

            textViewDeveloperName.setText(developerName);
            commentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutAddComment);
            commentEdit = (EditText) rootView.findViewById(R.id.editTextComment);
            commentRatingBar = (RatingBar) rootView.findViewById(R.id.commentRatingBar);
            sendButton = (Button) rootView.findViewById(R.id.ButtonSend);
            sendButton.setTypeface(Utility.getYekanFont(activity));
            addCommentButton = (Button) rootView.findViewById(R.id.buttonAddComment);
            commentRelLayout = (RelativeLayout) rootView.findViewById(R.id.relComment);
            separatorView = rootView.findViewById(R.id.view4);

            final TextView textViewUserName = (TextView) commentLayout.findViewById(R.id.textViewUserName);
            final TextView textViewEmail = (TextView) commentLayout.findViewById(R.id.textViewEmail);
            final RelativeLayout relEmail = (RelativeLayout) commentLayout.findViewById(R.id.rel_email);

            CircleImageView circleImageViewProfile = (CircleImageView) commentLayout.findViewById(R.id.profile_image);
            circleImageViewProfile.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_person_outline)
                    .colorRes(R.color.white).sizeDp(20));
            final TextView textViewNotify = (TextView) commentLayout.findViewById(R.id.textViewNotify);
            // Fills the form header for a logged-in user with the user's name, and hides the email
            // row when there is no email.
            if (currentUserLoginDTO != null) {

                String nameToShowInComment = "";
                User currentUser = currentUserLoginDTO.getUser();
                if (currentUser.getFirstname() != null) {
                    nameToShowInComment = currentUser.getFirstname();
                }
                if (currentUser.getLastname() != null)
                    nameToShowInComment += " " + currentUser.getLastname();
                Log.d("name2", " name " + nameToShowInComment);
                // Falls back to the phone number when the joined name has fewer than two
                // characters. For example, first name "A" with no last name gives "A", length 1,
                // so the phone is shown.
                if (!android.text.TextUtils.isEmpty(nameToShowInComment) && nameToShowInComment.length() > 1) {
                    textViewUserName.setText(nameToShowInComment);
                } else {
                    Log.d("name2", " tel " + currentUser.getTel());
                    textViewUserName.setText(currentUser.getTel());
                }

                String email = currentUser.getEmail();
                if (!android.text.TextUtils.isEmpty(email)) {
                    textViewEmail.setText(email);
                } else {
                    relEmail.setVisibility(View.GONE);
                }
            }
            commentsList = (ListView) rootView.findViewById(R.id.listView_comments);
            // Step 1 over 5 stars limits ratings to whole values 0 to 5. The listener maps each
            // value to a label: 4.0 fails v<4 but passes v<5, giving four_star, and 0 lands on
            // one_star.
            commentRatingBar.setStepSize(1);
            commentRatingBar.setNumStars(5);

            commentRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    if (v < 2) {
                        textViewNotify.setText(R.string.one_star);
                    } else if (v < 3) {
                        textViewNotify.setText(R.string.two_star);
                    } else if (v < 4) {
                        textViewNotify.setText(R.string.three_star);
                    } else if (v < 5) {
                        textViewNotify.setText(R.string.four_star);
                    } else if (v < 6) {
                        textViewNotify.setText(R.string.five_star);
                    }
                }

            });

            // Form mode hides the list, header row, separator and add button. List mode shows them
            // and hides the form.
            if (addComment) {
                commentLayout.setVisibility(View.VISIBLE);
                addCommentButton.setVisibility(View.GONE);
                commentRelLayout.setVisibility(View.GONE);
                commentsList.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            } else {
                commentLayout.setVisibility(View.GONE);
                addCommentButton.setVisibility(View.VISIBLE);
                commentRelLayout.setVisibility(View.VISIBLE);
                commentsList.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
            }

            // Prefills the form with the user's earlier text and rating, if the server returns
            // one.
            loadUserComment();


            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the form. When opening, the checks run in order: login, then the
                    // installed app (app branch) or the downloaded audio (audio branch). Only then
                    // is the form shown and the user's comment reloaded. Any other state hides the
                    // form.
                    if (commentLayout.getVisibility() == View.GONE) {
                        if (currentUserLoginDTO == null || currentUserLoginDTO.getUser() == null) {
                            Utility.showSnackBar(rootView, activity, R.string.must_login_for_comment);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            if (commentType.equalsIgnoreCase("appComment")) {
                                // LoginActivity receives the app or audio id under the same extra
                                // key whichever branch is active.
                                intent.putExtra("current-fragment-package-id", packageId);
                            } else {
                                intent.putExtra("current-fragment-package-id", audioId);
                            }
                            startActivity(intent);
                        } else if (commentType.equalsIgnoreCase("appComment") &&  Utility.getInstalledAppByPackageID(activity.getPackageManager(),packageId)==null){
                            Utility.showSnackBar(rootView, activity, R.string.must_install_for_comment);
                        }else if (commentType.equalsIgnoreCase("audioComment") &&  !Utility.isAudioDownloaded(audioId,audioVersion)){
                            Utility.toast(activity, R.string.must_download_for_comment);
                        } else {
                            commentLayout.setVisibility(View.VISIBLE);
                            commentsList.setVisibility(View.GONE);
                            loadUserComment();
                        }
                    } else {
                        commentLayout.setVisibility(View.GONE);
                    }
                }
            });


            // A rating of 0 blocks sending, but the text may be empty. Once a post is started the
            // form is hidden at once, before the server answers. The list and add button come back
            // only inside MainActivity.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String commentText = commentEdit.getText().toString();
                    if (commentRatingBar.getRating() == 0) {
                        Utility.showSnackBar(rootView, activity, R.string.enter_app_rate_for_comment);
                        return;

                    } else {
                        // The cast loses nothing because the step size keeps ratings whole.
                        postComment(commentText, (int) commentRatingBar.getRating());

                    }
                    if (activity instanceof MainActivity) {
                        commentsList.setVisibility(View.VISIBLE);
                        addCommentButton.setVisibility(View.VISIBLE);
                        commentRelLayout.setVisibility(View.VISIBLE);
                    }
                    commentLayout.setVisibility(View.GONE);
                }
            });
            // Icon address is Config.HOST + "/files/" + id + "/icon/" + IMAGE_SIZE + ".png", with
            // the id taken from the active branch.
            String iconUrl = "";
            if (commentType.equalsIgnoreCase("appComment"))
                iconUrl = Config.HOST + "/files/" + packageId + "/icon/" + Utility.IMAGE_SIZE + ".png";
            else
                iconUrl = Config.HOST + "/files/" + audioId + "/icon/" + Utility.IMAGE_SIZE + ".png";
            NetworkImageView appThumbnail = (NetworkImageView) rootView.findViewById(R.id.imageView_app_thumbnail);

            appThumbnail.setImageUrl(iconUrl,
                    ImageCacheManager.getInstance().getImageLoader());

            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar_app_rating);
            ratingBar.setRating(appRating);
            // Assumes the rating bar's progress drawable has three layers: 0 for the background
            // (gray), 1 for secondary progress and 2 for progress (both yellow).
            LayerDrawable stars = (LayerDrawable) ratingBar
                    .getProgressDrawable();
            stars.getDrawable(2).setColorFilter(
                    getResources().getColor(R.color.yellow),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(
                    getResources().getColor(R.color.yellow),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(
                    getResources().getColor(R.color.gray),
                    PorterDuff.Mode.SRC_ATOP);

            // Reuses a list cached under "comment-list-<id>" from an earlier opening of the
            // dialog. A missing entry becomes an empty list, which makes the next fill request the
            // first page.
            if (commentType.equalsIgnoreCase("appComment")) {
                comments = (CopyOnWriteArrayList<CommentDto>) LocalCache.get("comment-list-" + packageId);
            }
            else
                comments = (CopyOnWriteArrayList<CommentDto>) LocalCache.get("comment-list-" + audioId);
            if (comments == null) {
                comments = new CopyOnWriteArrayList<CommentDto>();
            }
            String commentEndKey;
            if (commentType.equalsIgnoreCase("appComment")) {
                commentEndKey = "comment-list-end-" + packageId;
            }
            else
                commentEndKey = "comment-list-end-" + audioId;
            // The end flag is cached as a Boolean, so it is read back through toString and parsed.
            // A missing entry means false.
            commentListEnd = LocalCache.get(commentEndKey) == null ? false : Boolean.valueOf(LocalCache.get(commentEndKey).toString());

            // The value sent as "page" is the count of comments already held. It is 0 for an empty
            // list and 30 after one full page.
            fillAppCommentsList(commentsList, comments.size(), COMMENT_PAGE_SIZE);


            commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView commentsList, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Loads more when the last row is visible. For example, first 22, visible 8
                    // and total 30 request with page 30. loadingMore blocks repeated requests
                    // while the bottom stays in view, and scrolling away clears it.
                    if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !loadingMore && totalItemCount > 0 && !commentListEnd) {
                        loadingMore = true;
                        fillAppCommentsList(CommentDialogFragment.this.commentsList, comments.size(), COMMENT_PAGE_SIZE);
                    } else if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
                        loadingMore = false;
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Clears userComment, then asks GetUserAppComment or GetUserAudioComment for the current email
     * and item id. UserCommentCallback prefills the form with the answer.
     */
    private void loadUserComment() {
        userComment = null;
        User user = AccountManager.getInstance().getCurrentUser();
        if (AccountManager.getInstance().isLogin() && user != null) {
            userEmail = user.getEmail();
        }
        if (commentType.equalsIgnoreCase("appComment")) {
            Map<String, Object> map = new HashMap<>();
            map.put("userEmail", userEmail);
            map.put("packageId", packageId);
            CallCommand command = new CallCommand("GetUserAppComment", map);
            UserCommentCallback callback = new UserCommentCallback();
            userCommentRequest = AsyncRestCaller.getInstance().invoke(command, callback);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("userEmail", userEmail);
            map.put("id", audioId);
            CallCommand command = new CallCommand("GetUserAudioComment", map);
            UserCommentCallback callback = new UserCommentCallback();
            userCommentRequest = AsyncRestCaller.getInstance().invoke(command, callback);
        }


    }

    /**
     * Builds a JSON body with the email, trimmed text, rating and device name, plus
     * branch-specific ids and versions, and sends it through addComment or addAudioComment.
     * Nothing is sent when there is no login info.
     */
    private void postComment(String commentText, int rate) {
        LoginDTO currentUserLoginDTO = AccountManager.getInstance().getLoginInfo();
        Map<String, Object> headers = new HashMap<>();

        JSONObject payload = new JSONObject();
        if (currentUserLoginDTO != null) {
            try {
                payload.put("userEmail", currentUserLoginDTO.getEmail());
                payload.put("comment", commentText.trim());
                payload.put("rate", rate);
                payload.put("deviceName", Utility.getDeviceName());

                if (commentType.equalsIgnoreCase("appComment"))

                {

                    payload.put("appPackageId", packageId);
                    InstalledAppDto installedAppDto = Utility.getInstalledAppByPackageID(activity.getPackageManager(), packageId);
                    // Versions come from the installed package. Both fields are -1 when the app is
                    // not installed on the device.
                    payload.put("versionCode", installedAppDto != null ? installedAppDto.getVersionCode() : -1);
                    payload.put("versionName", installedAppDto != null ? installedAppDto.getVersionName() : -1);
                    headers.put("bodyAsJson", payload.toString());
                    // Uses the installed package's id when found, and otherwise the id from the
                    // arguments.
                    headers.put("packageId", installedAppDto != null ? installedAppDto.getPackageId() : packageId);
                    CallCommand command = new CallCommand("addComment", headers);
                    PostCommentCallback callback = new PostCommentCallback();
                    postCommentRequest = AsyncRestCaller.getInstance().invoke(command, callback);


                } else {
                    payload.put("audioId", audioId);
                    payload.put("versionCode", audioVersion);
                    headers.put("bodyAsJson", payload.toString());
                    headers.put("id", audioId);
                    CallCommand command = new CallCommand("addAudioComment", headers);
                    PostCommentCallback callback = new PostCommentCallback();
                    postCommentRequest = AsyncRestCaller.getInstance().invoke(command, callback);
                }

            } catch (JSONException e) {
                // On a JSON error the stack trace is printed and no request is sent.
                e.printStackTrace();
            }
        }


    }


    /**
     * Serves from memory when comments exist or the end is reached, unless a scroll-triggered load
     * is pending before the end. For example, on a first open with an empty cache (size 0, end
     * false) a request is sent. With 30 cached and loadingMore false, only the adapter is
     * refreshed. The ListView argument goes only to the callback.
     */
    public void fillAppCommentsList(ListView commentsListView, int page, int pageSize) {
        if (comments != null && (comments.size() != 0 || commentListEnd) && (!loadingMore || commentListEnd)) {
            updateCommentAdapter();

        } else
        {
            final Map<String, Object> map = new HashMap<>();
            if (AccountManager.getInstance().isLogin()) {
                // Logged-out users send the literal string "null" as the user id.
                map.put("userid", "" + AccountManager.getInstance().getLoginInfo().getUser().getId());

            }
            else
                map.put("userid", "null");
            map.put("page", page);
            map.put("pageSize", pageSize);
            map.put("userEmail", userEmail);
            if (commentType.equalsIgnoreCase("appComment")) {
                map.put("packageId", packageId);
                final CallCommand command = new CallCommand("GetAppComments", map);
                final CommentListCallback callback = new CommentListCallback(commentsListView);
                commentListRequest = AsyncRestCaller.getInstance().invoke(command, callback);
            } else {
                map.put("id", audioId);
                final CallCommand command = new CallCommand("GetAudioComments", map);
                final CommentListCallback callback = new CommentListCallback(commentsListView);
                commentListRequest = AsyncRestCaller.getInstance().invoke(command, callback);
            }

        }

    }
    /**
     * Creates and attaches an adapter the first time the ListView has none, dropping text-less
     * comments first. Otherwise it reuses the attached adapter. Either way the adapter is told its
     * data changed.
     */
    private void updateCommentAdapter() {
        if (commentsList != null&&commentsList.getAdapter()==null)
        {
            if (comments!=null&&comments.size()>0) {
                for (CommentDto comment : comments) {
                    if (comment.getCommentObject().getCommentText() == null) {
                        comments.remove(comment);
                    }
                }
            }
            commentAdapter = new CommentListAdapter(activity, R.layout.list_item_comment, comments, packageId, appVersionCode,audioId,audioVersion, commentType);
            if (commentsList != null) {commentsList.setAdapter(commentAdapter);}
        }
        else
        {
            commentAdapter = (CommentListAdapter) commentsList.getAdapter();
        }

        commentAdapter.notifyDataSetChanged();

    }


    /**
     * Appends a page to the list, sets the end flag on a short page, clears loadingMore, writes
     * the list and flag back to LocalCache, then refreshes the adapter.
     */
    public class CommentListCallback extends AsyncCallback<Void, CopyOnWriteArrayList<CommentDto>> {
        private final ListView listView;

        public CommentListCallback(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void onCallFailure(VolleyError error) {
            // loadingMore stays set after a failure, so another bottom scroll will not retry until
            // the user scrolls away first.
            if (isAdded() && activity!=null) {
                Utility.showSnackBar(rootView,activity,R.string.call_failed);
            }
        }

        @Override
        public void onPreCall() {
            Utility.toast(activity, R.string.loading);
        }

        @Override
        public void onCallSuccess(CopyOnWriteArrayList<CommentDto> result) {
            // comments is null only after clearState. In that case the result becomes the list.
            if (comments == null) {
                comments = result;
            } else {
                comments.addAll(result);
            }
            // For example, 12 results mark the end. Exactly 30 leave the end open, so another
            // request follows and may return 0.
            if (result.size() < COMMENT_PAGE_SIZE)
                commentListEnd = true;
            loadingMore = false;
            if (commentType.equalsIgnoreCase("appComment")) {
                LocalCache.put("comment-list-" + packageId, comments);
                LocalCache.put("comment-list-end-" + packageId, commentListEnd);
            } else {
                LocalCache.put("comment-list-" + audioId, comments);
                LocalCache.put("comment-list-end-" + audioId, commentListEnd);
            }
            updateCommentAdapter();

        }
    }

    /**
     * onPreCall shows a progress dialog. Either outcome dismisses it and updates the UI only while
     * the fragment is added and its activity is not finishing.
     */
    public class PostCommentCallback extends AsyncCallback<Void, CommentDto> {
        ProgressDialog progressDialog;

        @Override
        public void onCallFailure(VolleyError res) {
            if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                progressDialog.dismiss();
                if (isAdded() && activity!=null) {
                    Utility.showSnackBar(rootView,activity,R.string.call_server_failed);
                }
            } else {
                Log.d("EditorChoiceGamesFragment", "fragment lifecycle is ended");
            }

        }

        @Override
        public void onCallSuccess(CommentDto result) {

            if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                progressDialog.dismiss();
                // In MainActivity a returned comment with text replaces the user's earlier one at
                // the top of the list and resets the form. It also drops the cached list, end flag
                // and item detail so they are fetched again. A comment with empty text closes the
                // dialog instead.
                if (activity instanceof MainActivity) {

                    // delete comment for user if exist
                    if (userComment != null)
                        commentAdapter.remove(userComment);

                    // add new comment
                    if (result!=null&&result.getCommentObject()!=null&&!TextUtils.isEmpty(result.getCommentObject().getCommentText())) {
                        commentAdapter.insert(result, 0);
                        commentAdapter.notifyDataSetChanged();
                        commentEdit.setText("");
                        commentRatingBar.setRating(0);
                        commentLayout.setVisibility(View.GONE);

                        // delete comment list cache
                        if (commentType.equalsIgnoreCase("appComment")) {
                            LocalCache.remove("comment-list-" + packageId);
                            LocalCache.remove("comment-list-end-" + packageId);
                            // delete cache
                            LocalCache.remove("app-detail_" + packageId);

                        } else {
                            LocalCache.remove("comment-list-" + audioId);
                            LocalCache.remove("comment-list-end-" + audioId);
                            LocalCache.remove("audio-detail_" + audioId);
                        }
                    }
                    else if (result!=null&&result.getCommentObject()!=null&&TextUtils.isEmpty(result.getCommentObject().getCommentText())){
                        CommentDialogFragment.this.dismiss();
                    }
                }
                Utility.showSnackBar(rootView,activity,R.string.comment_succeeded);
                // After a post from RateActivity the host activity is finished once the snackbar
                // is shown.
                if (activity instanceof RateActivity)
                    activity.finish();
            } else {
                Log.d("EditorChoiceGamesFragment", "fragment lifecycle is ended");
            }
        }

        @Override
        public void onPreCall() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.show();
        }
    }

    /**
     * Prefills the form with the user's earlier comment. userComment is set only when the edit
     * field still exists. Failures leave the form empty.
     */
    public class UserCommentCallback extends AsyncCallback<Void, CommentDto> {
        @Override
        public void onCallFailure(VolleyError error) {

        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(CommentDto result) {
            if (result != null && result.getCommentObject() != null) {
                if (commentEdit != null) {
                    commentEdit.setText(result.getCommentObject().getCommentText());
                    userComment = result;
                }
                if (commentRatingBar != null) {
                    commentRatingBar.setRating(result.getCommentObject().getRate());
                }
            }
        }
    }

    /**
     * When RateActivity hosts the dialog, closing it also finishes that activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity instanceof RateActivity)
            activity.finish();
        super.onDismiss(dialog);
    }


    @Override
    public void dismiss() {
        // Programmatic dismissal finishes RateActivity here as well, before the fragment is
        // removed.
        if (activity instanceof RateActivity)
            activity.finish();
        super.dismiss();

    }
}
