/*
 * Shows a list of comment DTOs as rows and lets a logged-in user like or unlike a comment through
 * asynchronous REST calls. getView fills each row through a cached view holder. It also wires the
 * row's heart icon, which picks likeComment or unlikeComment from the DTO's liked flag once login
 * and install or download checks pass. Those methods build a CallCommand for either the app or the
 * audio endpoints and keep the returned Request in likeRequest or unlikeRequest. The matching
 * callback reads those fields, updates the like count and flag on both the Comment and its
 * CommentDto, and calls notifyDataSetChanged so rows re-bind.
 */
package com.hrm.android.market.app.comments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.Comment;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends ArrayAdapter<CommentDto> {

    private Context context;
    private String packageId;
    private int versionCode;
    private String commentType;
    private String audioId;
    private int sourceType;
    /**
     * The list handed to super, so getCount and getItem see items added through the adapter's add
     * and insert.
     */
    List<CommentDto> comments;
    /**
     * Most recent like call; each new like overwrites it, and both like callbacks read this shared
     * field to decide whether to act.
     */
    private Request likeRequest;
    /**
     * Most recent unlike call, overwritten by each new unlike and read by both unlike callbacks in
     * the same way.
     */
    private Request unlikeRequest;

    /**
     * Cancels pending like and unlike calls and clears the fields; the callbacks check these same
     * fields and treat a cleared one as cancelled, so an older call's late answer is ignored too.
     */
    public void cancleRequest() {
        if (likeRequest != null) {
            likeRequest.cancel();
            likeRequest = null;
        }
        if (unlikeRequest != null) {
            unlikeRequest.cancel();
            unlikeRequest = null;
        }
    }

    /**
     * The resource id goes only to super, because getView always inflates list_item_comment
     * itself. The id argument is kept as audioId and source as sourceType, and both are used only
     * for non-app comments. A commentType equal to "appComment" in any letter case selects the app
     * endpoints, the install check and the version label; any other value selects the audio path.
     */
    public CommentListAdapter(Context context, int resource, List<CommentDto> objects, String packageId,
                              int versionCode, String id, int source,String commentType) {
        super(context, resource, objects);
        this.context = context;
        this.comments = objects;
        this.packageId = packageId;
        this.versionCode = versionCode;
        this.audioId = id;
        this.sourceType = source;
        this.commentType = commentType;
    }

    @Override
    public void insert(CommentDto object, int index) {
        // Only insert normalizes the DTO with setComment(getCommentObject()) before placing it at
        // index; add and the addAll loop below pass items through unchanged.
        object.setComment(object.getCommentObject());
        super.insert(object, index);
    }

    public int getCount() {
        return comments.size();
    }

    @Override
    public void addAll(Collection<? extends CommentDto> comments) {
        for (CommentDto comment : comments) {
            add(comment);
        }
    }

    public CommentDto getItem(int position) {
        return comments.get(position);
    }

    public View getView(final int position, View rowView, final ViewGroup parent) {

        // A row is inflated, given its holder and its typefaces only when no recycled view is
        // passed in. A reused row keeps the tag and fonts set the first time, and every bind below
        // must overwrite each field it sets.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CommentViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_comment, parent, false);
            viewHolder = new CommentViewHolder();
            viewHolder.nameView = rowView.findViewById(R.id.textView_name);
            viewHolder.contentView = rowView.findViewById(R.id.textView_content);
            viewHolder.appVersionView = rowView.findViewById(R.id.textView_appVersion);
            viewHolder.deviceView = rowView.findViewById(R.id.textView_device);
            viewHolder.dateView = rowView.findViewById(R.id.textView_date);
            viewHolder.countView = rowView.findViewById(R.id.textView_count);
            viewHolder.likedIcon = rowView.findViewById(R.id.imageView_liked);
            viewHolder.ratingBar = rowView.findViewById(R.id.ratingBar_comments);

            viewHolder.nameView.setTypeface(Utility.getYekanFont(context));
            viewHolder.dateView.setTypeface(Utility.getYekanFont(context));
            viewHolder.countView.setTypeface(Utility.getYekanFont(context));
            viewHolder.contentView.setTypeface(Utility.getYekanFont(context));
            viewHolder.deviceView.setTypeface(Utility.getYekanFont(context));
            viewHolder.appVersionView.setTypeface(Utility.getYekanFont(context));

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) rowView.getTag();
        }

        final CommentDto comment = comments.get(position);
        viewHolder.contentView.setText(comment.getCommentObject().getCommentText());
        // A missing user name, or one that is all digits, is shown as the "unknown" string instead
        // of the raw value.
        if (comment.getUserName() == null || Utility.isNumeric(comment.getUserName()))
            viewHolder.nameView.setText(context.getResources().getString(R.string.unknown));
        else {
            viewHolder.nameView.setText(comment.getUserName());
        }
        // lastUpdate is parsed as yyyy-MM-dd and shown as a Jalali date. Text that cannot be
        // parsed shows " --- ", and a null value clears the field so a recycled row does not keep
        // an older date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String jalalidate = null;
        if (comment.getCommentObject().getLastUpdate() != null) {

            Date date = null;
            try {
                date = df.parse(comment.getCommentObject().getLastUpdate());
                jalalidate = Utility.getJalaliDateString(date);

                viewHolder.dateView.setText(jalalidate);
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.dateView.setText(" --- ");
            }
        } else {
            viewHolder.dateView.setText("");
        }


        // The count comes from the Comment object, while the icon colour below comes from the
        // DTO's flag. This is why the callbacks update both.
        viewHolder.countView.setText(String.valueOf(comment.getCommentObject().getLikeCount()));


        if (comments.get(position).isLikedByCurrentUser())
            viewHolder.likedIcon.setImageDrawable(new IconDrawable(this.context, MaterialIcons.md_favorite_border)
                    .colorRes(R.color.orange_bg).sizeDp(35));
        else
            viewHolder.likedIcon.setImageDrawable(new IconDrawable(this.context, MaterialIcons.md_favorite_border)
                    .colorRes(R.color.more).sizeDp(35));

        final View finalRowView = rowView;
        final CommentViewHolder holder = viewHolder;
        // The listener is set again on every bind, so it always captures the current position and
        // holder. The liked flag is read again at click time, which means a click after a callback
        // has changed the flag sends the opposite request.
        viewHolder.likedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a login flag and a non-null current user are needed; failing either shows a
                // snackbar and sends nothing.
                if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().getCurrentUser() == null) {
                    Utility.showSnackBar(finalRowView, context, R.string.must_login_for_like_comment);
                } else {
                    if(commentType.equalsIgnoreCase("appComment")){
                        // Liking also requires packageId installed or the book downloaded; app comments report a
                        // missing install with a toast, other comments with a snackbar.
                        if (Utility.getInstalledAppByPackageID(context.getPackageManager(), packageId) != null) {
                            if (comments.get(position).isLikedByCurrentUser())
                                unlikeComment(comment.getCommentObject(), holder, finalRowView, comments.get(position));
                            else
                                likeComment(comment.getCommentObject(), holder, finalRowView, comments.get(position));
                        } else
                            Utility.toast(context, R.string.must_install_for_like_comment);
                    }
                    else{
                        if (Utility.isAudioDownloaded(audioId, sourceType)) {
                            if (comments.get(position).isLikedByCurrentUser())
                                unlikeComment(comment.getCommentObject(), holder, finalRowView, comments.get(position));
                            else
                                likeComment(comment.getCommentObject(), holder, finalRowView, comments.get(position));
                        } else
                            Utility.showSnackBar(finalRowView, context, R.string.must_install_for_like_comment);
                    }

                }
            }
        });
        viewHolder.ratingBar.setRating(comment.getCommentObject().getRate());
        // On a RatingBar progress drawable, layer 0 is the background, layer 1 the secondary
        // progress and layer 2 the progress. This tints the filled stars yellow and the empty ones
        // gray.
        LayerDrawable stars = (LayerDrawable) viewHolder.ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);

        String oldText = "";

        // Only app comments get a version label. For example, with an adapter versionCode of 12, a
        // comment made at 10 shows old_comment filled with its versionName, or with "older" when
        // that is null. A comment made at 12 or later gets an empty label.
        if(commentType.equalsIgnoreCase("appComment")){

            if (versionCode <= comment.getCommentObject().getVersionCode()) {
                viewHolder.appVersionView.setText("");
            } else {

                oldText = comment.getCommentObject().getVersionName();
                if (oldText == null) {
                    oldText = context.getString(R.string.older);
                }

                viewHolder.appVersionView.setText(String.format(context.getString(R.string.old_comment), oldText));
            }
        }


        // A null device name falls back to the "unknown" string.
        String deviceName = comment.getCommentObject().getDeviceName();
        if (deviceName != null)
            viewHolder.deviceView.setText(deviceName);
        else
            viewHolder.deviceView.setText(context.getString(R.string.unknown));
        return rowView;
    }

    /**
     * Builds the body {"commentId": id} and also sends commentId as a plain parameter. App
     * comments add packageId and call "likeComment"; other comments add id=audioId and call
     * "likeAudioComment". The Request that comes back replaces likeRequest.
     */
    private void likeComment(Comment comment, CommentViewHolder holder, View view, final CommentDto commentDto) {
        try {
            Map<String, Object> params = new HashMap<>();
            JSONObject contentValues = new JSONObject();
            contentValues.put("commentId", comment.getId());
            params.put("commentId", comment.getId());
            if (commentType.equalsIgnoreCase("appComment")) {
                params.put("bodyAsJson", contentValues.toString());
                params.put("packageId", packageId);
                CallCommand callCommand = new CallCommand("likeComment", params);
                AsyncCallback callback = new LikeCommentCallback(comment, holder, view, commentDto);
                likeRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);


            } else {
                params.put("bodyAsJson", contentValues.toString());
                params.put("id", audioId);
                CallCommand callCommand = new CallCommand("likeAudioComment", params);
                AsyncCallback callback = new LikeCommentCallback(comment, holder, view, commentDto);
                likeRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);


            }
        } catch (JSONException e) {
            // Only building the JSON body can fail here. In that case the row shows the unliked
            // state, and the count drops by one but never below zero: 3 becomes 2, and 0 stays 0.
            e.printStackTrace();
            showUnlikedState(holder, comment);
            comment.setLikedByCurrentUser(false);
            int like = comment.getLikeCount() > 0 ? comment.getLikeCount() - 1 : 0;
            comment.setLikeCount(like);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike sends no JSON body, only commentId plus packageId ("deleteLikeComment") or id=audioId
     * ("deleteLikeAudioComment"). The Request that comes back replaces unlikeRequest.
     */
    private void unlikeComment(Comment comment, CommentViewHolder holder, View view, CommentDto commentDto) {
        try {
            Map<String, Object> params = new HashMap<>();
            if(commentType.equalsIgnoreCase("appComment")){
                params.put("commentId", comment.getId());
                params.put("packageId", packageId);
                CallCommand callCommand = new CallCommand("deleteLikeComment", params);
                AsyncCallback callback = new UnlikeCommentCallback(comment, holder, view, commentDto);
                unlikeRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);

            }else{
                params.put("commentId", comment.getId());
                params.put("id", audioId);
                CallCommand callCommand = new CallCommand("deleteLikeAudioComment", params);
                AsyncCallback callback = new UnlikeCommentCallback(comment, holder, view, commentDto);
                unlikeRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);

            }

        } catch (Exception e) {
            // If any exception occurs while sending, the liked state is restored and the count is
            // raised by one, for example from 4 to 5.
            showLikedState(holder, comment);
            comment.setLikedByCurrentUser(true);
            int like = comment.getLikeCount() + 1;
            comment.setLikeCount(like);
            notifyDataSetChanged();
        }
    }

    /**
     * Paints the icon orange and shows the Comment's current count. Callers change the count
     * before calling this one.
     */
    private void showLikedState(CommentViewHolder holder, Comment comment) {
        holder.likedIcon.setImageDrawable(new IconDrawable(context, MaterialIcons.md_favorite_border).colorRes(R.color.orange_bg).sizeDp(35));
        holder.countView.setText(comment.getLikeCount() + "");
    }

    /**
     * Same icon with the muted colour, together with the Comment's current count.
     */
    private void showUnlikedState(CommentViewHolder holder, Comment comment) {
        holder.likedIcon.setImageDrawable(new IconDrawable(context, MaterialIcons.md_favorite_border).colorRes(R.color.more).sizeDp(35));
        holder.countView.setText(comment.getLikeCount() + "");
    }

    /**
     * Handles the reply to one unlike call. It holds the Comment and its DTO so that both flags
     * stay in step, plus the row's holder and view for immediate feedback and snackbars.
     */
    public class UnlikeCommentCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        private Comment comment;
        private CommentViewHolder holder;
        private View view;
        private CommentDto dto;

        /**
         * The holder may have been recycled to another position by the time the reply arrives. The
         * notifyDataSetChanged after each update re-binds visible rows from the data and so
         * replaces whatever was painted into it.
         */
        public UnlikeCommentCallback(Comment comment, CommentViewHolder holder, View view, CommentDto dto) {
            this.comment = comment;
            this.holder = holder;
            this.view = view;
            this.dto = dto;
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallFailure(VolleyError error) {
            // cancleRequest() cancels only the latest unlike and nulls this field, so a null field
            // means the screen's requests were cancelled. The count was never lowered, so it stays.
            if (unlikeRequest != null && !unlikeRequest.isCanceled()) {
                Utility.toast(context, R.string.failed_to_unlike);
                comment.setLikedByCurrentUser(true);
                dto.setLikedByCurrentUser(true);
                showLikedState(holder, comment);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> response) {
            // This reads the shared unlikeRequest, so it gates on the most recently sent unlike
            // and not on this callback's own request.
            if (unlikeRequest != null && !unlikeRequest.isCanceled()) {
                Log.d("Like comment -> ", "returned message: " + response.getData());
                // Replies are matched by text with case ignored. Only "removed successfully."
                // lowers the count, with no floor, so 1 becomes 0. "already liked." shows the
                // notLikedYet message, and any other text shows errorLike with the state left
                // unchanged.
                if (response.getData().equalsIgnoreCase("removed successfully.")) {
                    int like = comment.getLikeCount() - 1;
                    comment.setLikeCount(like);
                    showUnlikedState(holder, comment);
                    dto.setLikedByCurrentUser(false);
                    comment.setLikedByCurrentUser(false);
                    notifyDataSetChanged();
                } else if (response.getData().equalsIgnoreCase("already liked.")) {
                    Utility.showSnackBar(view, context, context.getResources().getString(R.string.notLikedYet));
                } else {
                    Utility.showSnackBar(view, context, context.getResources().getString(R.string.errorLike));
                }
            }
        }
    }

    /**
     * Handles the reply to one like call, holding the same four references as the unlike callback
     * for the same reasons.
     */
    public class LikeCommentCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        private final Comment comment;
        private CommentViewHolder holder;
        private View view;
        private CommentDto dto;

        public LikeCommentCallback(Comment comment, CommentViewHolder holder, View view, CommentDto dto) {
            this.comment = comment;
            this.holder = holder;
            this.view = view;
            this.dto = dto;
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallFailure(VolleyError error) {
            // The count is raised only on success, so a failed like leaves it as it was; a null
            // field means cancleRequest() cancelled the screen's requests.
            if (likeRequest != null && !likeRequest.isCanceled()) {
                Utility.toast(context, R.string.failed_to_like);

                comment.setLikedByCurrentUser(false);
                dto.setLikedByCurrentUser(false);
                showUnlikedState(holder, comment);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> response) {
            // Like the unlike callback, this gates on the shared likeRequest, so only the state of
            // the latest like call matters.
            if (likeRequest != null && !likeRequest.isCanceled()) {
                // Only "liked successfully." raises the count, for example from 7 to 8, and marks
                // both objects liked. "already liked." shows alreadyLike without changing the
                // count, and any other reply shows errorLike.
                if (response.getData().equalsIgnoreCase("liked successfully.")) {
                    int like = comment.getLikeCount() + 1;
                    comment.setLikeCount(like);
                    showLikedState(holder, comment);
                    dto.setLikedByCurrentUser(true);
                    comment.setLikedByCurrentUser(true);
                    notifyDataSetChanged();
                } else if (response.getData().equalsIgnoreCase("already liked.")) {
                    Utility.showSnackBar(view, context, context.getResources().getString(R.string.alreadyLike));
                } else {
                    Utility.showSnackBar(view, context, context.getResources().getString(R.string.errorLike));
                }
                Log.d("Like comment -> ", "returned message: " + response.getData());
            }
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    static class CommentViewHolder {
        TextView nameView;
        TextView dateView;
        TextView contentView;
        TextView appVersionView;
        TextView deviceView;
        TextView countView;
        ImageView likedIcon;
        RatingBar ratingBar;
    }
}
