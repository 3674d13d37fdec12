/*
 * Keeps per-user lists of bookmarked apps and audio items as Gson JSON in preferences, and mirrors
 * changes to a server through AsyncRestCaller commands. The toggle methods write the changed local
 * list and, when a user is logged in, also fire an add or delete call. Those calls' callbacks show
 * a toast and, on failure, undo the local change by removing or re-adding the item. When a fetch
 * of the server's list succeeds, that list is merged into the guest user's list, uploaded, stored
 * under the current user, and the guest list is emptied. One shared instance holds the context
 * used for toasts, and the request fields let cancleRequest abort calls still in flight.
 */
package com.hrm.android.market.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AddBookmarksDto;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.BookmarkedAppsDto;
import com.hrm.android.market.audio.AddAudioBookmarksDto;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.audio.BookmarkedAudioDto;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkManager {

    /**
     * Name prefix for the per-user SharedPreferences file that addBookmarkList uses; the username
     * is appended after a dash, e.g. "bookmarked-apps-list-guest".
     */
    public static final String PREFERENCES_KEY_BOOKMARKED_APPS_LIST = "bookmarked-apps-list";
    /**
     * Boolean flag set to false when a guest toggles a bookmark, and set to true once the server
     * answers "successful" to a bulk app upload.
     */
    public static final String PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS = "bookmark-sync-success";
    /**
     * Audio counterpart of the flag above; only SaveAudioBookmarkListCallback sets it, and only to
     * true.
     */
    public static final String PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS_AUDIO = "bookmark-sync-success-audio";

    /**
     * Handles of the latest request of each kind, kept so cancleRequest can cancel them; a new
     * call of the same kind overwrites the handle. saveRequest is shared by the app and audio bulk
     * uploads.
     */
    private Request saveRequest;
    private Request addRequest;
    private Request deleteRequest;
    /**
     * Used for toasts and, in addBookmarkList, to open preferences; it can be null, which is why
     * the toggle methods check it before toasting.
     */
    private Context context;
    /**
     * Also assigned by getBookmarkedAppsFromServer, so the app and audio list fetches share this
     * one handle.
     */
    private Request audioBookmarkRequest;
    private static BookmarkManager instance;

    private BookmarkManager(Context context) {
        this.context = context;
    }

    /**
     * Reuses the shared instance unless none exists or the caller passes null; in either of those
     * cases a new one is built around the given context. A non-null context passed later does not
     * replace the stored one.
     */
    public static BookmarkManager getInstance(Context context) {
        if (instance == null || context == null) {
            instance = new BookmarkManager(context);
        }

        return instance;
    }

    /**
     * Clears the shared instance and this object's context, so the next getInstance builds a new
     * one. Code that still holds this object then has a null context, and the toggle methods skip
     * their toasts.
     */
    public void reset(){
        instance     = null;
        this.context = null;
    }

    /**
     * Cancels each tracked request that is still referenced and drops its handle, so a second call
     * finds nothing to cancel.
     */
    public void cancleRequest() {

        if (audioBookmarkRequest != null) {
            audioBookmarkRequest.cancel();
            audioBookmarkRequest = null;
        }


        if (saveRequest != null) {
            saveRequest.cancel();
            saveRequest = null;
        }

        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }

        if (addRequest != null) {
            addRequest.cancel();
            addRequest = null;
        }

    }

    /**
     * Flips the audio item's state in the stored list of the user read at the start, matching by
     * case-insensitive id.
     */
    public void toggleAudioBookmark(Audio audio) {


        String userName = AccountManager.getInstance().getUsername();
        // A guest toggle sets the app sync flag to false, so it reads false until a later bulk
        // upload returns "successful".
        if ("guest".equalsIgnoreCase(userName)) {
            SharePrefUtility.saveBoolean(PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS, false);
        }

        boolean isBookmarked = false;

        List<Audio> bookmarksFromPreferences = getAudioBookmarksFromPreferences(userName);
        int removeIndex = -1;

        if (bookmarksFromPreferences != null) {
            // k counts the entries skipped before the match, so it ends as the match's index. For
            // example, stored ids [a, b, c] and an audio id "B" stop the loop at k = 1, and that
            // entry is removed.
            int k = 0;
            for (Audio bookmarkedApps : bookmarksFromPreferences) {
                if (bookmarkedApps != null && bookmarkedApps.getId() != null && bookmarkedApps.getId().equalsIgnoreCase(audio.getId())) {
                    isBookmarked = true;
                    break;
                } else {
                    k++;
                }
            }
            if (isBookmarked) {
                removeIndex = k;
            }
        }


        if (bookmarksFromPreferences == null) {
            bookmarksFromPreferences = new ArrayList<>();
            bookmarksFromPreferences.add(audio);
            if (AccountManager.getInstance().isLogin()) {
                deleteAudioBookmarksOnServer(audio);
            } else if (context != null) {
                Utility.toast(context, R.string.bookmark_added);
            }
        } else {
            if (isBookmarked) {
                if (removeIndex != -1)
                    bookmarksFromPreferences.remove(removeIndex);
                // When logged in, the toast comes from the server call's callback instead of here,
                // and a failed delete re-adds the item locally.
                if (AccountManager.getInstance().isLogin()) {
                    deleteAudioBookmarksOnServer(audio);
                } else if (context != null) {
                    Utility.toast(context, R.string.bookmark_removed);
                }
            } else {
                // Not found: the item is appended at the end, and when logged in a server add is
                // fired; if that add fails, its callback removes the item again.
                bookmarksFromPreferences.add(audio);
                if (AccountManager.getInstance().isLogin()) {
                    addAudioBookmarkOnServer(audio);
                } else if (context != null) {
                    Utility.toast(context, R.string.bookmark_added);
                }
            }
        }
        // The list is written back under the username read at the start, even while a server call
        // is still pending.
        saveAudioBookmarkList(bookmarksFromPreferences, userName);
    }

    /**
     * App counterpart of toggleAudioBookmark, matching by case-insensitive package id.
     */
    public void toggleBookmark(App app) {

        boolean isBookmarked = false;

        String userName = AccountManager.getInstance().getUsername();
        if ("guest".equalsIgnoreCase(userName)) {
            SharePrefUtility.saveBoolean(PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS, false);
        }

        List<App> bookmarksFromPreferences = getBookmarksFromPreferences(userName);
        int removeIndex = -1;

        if (bookmarksFromPreferences != null) {
            int k = 0;
            for (App bookmarkedApps : bookmarksFromPreferences) {
                // Stored entries with a null package id never match, so toggling such an app
                // appends it instead of removing anything.
                if (bookmarkedApps.getPackageId() != null && app != null && bookmarkedApps.getPackageId().equalsIgnoreCase(app.getPackageId())) {
                    isBookmarked = true;
                    break;
                } else {
                    k++;
                }
            }
            if (isBookmarked) {
                removeIndex = k;
            }
        }


        if (bookmarksFromPreferences == null) {
            bookmarksFromPreferences = new ArrayList<>();
            bookmarksFromPreferences.add(app);
            if (AccountManager.getInstance().isLogin()) {
                addBookmarkOnServer(app);
            } else if (context != null) {
                Utility.toast(context, R.string.bookmark_added);
            }
        } else {
            if (isBookmarked) {
                if (removeIndex != -1)
                    bookmarksFromPreferences.remove(removeIndex);
                if (AccountManager.getInstance().isLogin()) {
                    deleteBookmarksOnServer(app);
                } else if (context != null) {
                    Utility.toast(context, R.string.bookmark_removed);
                }
            } else {
                bookmarksFromPreferences.add(app);
                if (AccountManager.getInstance().isLogin()) {
                    addBookmarkOnServer(app);
                } else if (context != null) {
                    Utility.toast(context, R.string.bookmark_added);
                }
            }
        }
        // The rollback callbacks go through deleteBookmarkFromPreferences or
        // addBookmarkToPreferences, which read the current user's list rather than this userName.
        saveBookmarkList(bookmarksFromPreferences, userName);
    }


    /**
     * Uploads a whole app list in one call. It needs a current user, whose id is sent as a string,
     * and its callback only updates the sync flag.
     */
    public void saveBookmarksOnServer(List<App> appList) {
        AddBookmarksDto dto = new AddBookmarksDto(appList);
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("bodyAsJson", dto);
        task.put("userId", String.valueOf(AccountManager.getInstance().getCurrentUser().getId()));
        CallCommand callCommand = new CallCommand("bookmarkedApps", task);
        SaveBookmarkListCallback callback = new SaveBookmarkListCallback();
        saveRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
    }


    /**
     * Sends only the package id. Nothing is sent when the app or its package id is null, so the
     * local list stays as the toggle wrote it.
     */
    public void addBookmarkOnServer(App app) {
        Map<String, Object> task = new HashMap<String, Object>();
        if(app != null && app.getPackageId() != null) {
            task.put("packageId", app.getPackageId());
            CallCommand callCommand = new CallCommand("addBookmarkOnServer", task);
            AddBookmarkCallback callback = new AddBookmarkCallback(app);
            addRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        }
    }

    /**
     * Same as addBookmarkOnServer but keyed by the audio id; it shares the addRequest handle, so
     * an audio add replaces an app add's handle.
     */
    public void addAudioBookmarkOnServer(Audio audio) {
        Map<String, Object> task = new HashMap<String, Object>();
        if(audio != null && audio.getId() != null) {
            task.put("id", audio.getId());
            CallCommand callCommand = new CallCommand("addAudioBookmarkOnServer", task);
            AddAudioBookmarkCallback callback = new AddAudioBookmarkCallback(audio);
            addRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        }
    }


    /**
     * Undoes a failed audio add. Removal relies on Audio's equals; stored items are parsed copies,
     * so they match only if equals compares content rather than identity. The list is saved again
     * even when nothing was removed.
     */
    public void  deleteAudioBookmarkFromPreferences(Audio audio){
        List<Audio> objects = geAudiotBookmarksFromPreferences();
        if (objects == null) {
            objects = new ArrayList<>();
        }
        if (objects.contains(audio)) {
            objects.remove(audio);
        }
        saveAudioBookmarkList(objects);
    }

    /**
     * Asks the server to drop a bookmark by package id; if this fails, DeleteBookmarkListCallback
     * puts the app back in the local list.
     */
    public void deleteBookmarksOnServer(App app) {
        Map<String, Object> task = new HashMap<String, Object>();
        if(app != null && app.getPackageId() != null) {
            task.put("packageId", app.getPackageId());
            CallCommand callCommand = new CallCommand("deleteBookmarkedApps", task);
            DeleteBookmarkListCallback callback = new DeleteBookmarkListCallback(app);
            deleteRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        }
    }

    /**
     * Audio counterpart, keyed by id and sharing the deleteRequest handle with app deletes.
     */
    public void deleteAudioBookmarksOnServer(Audio audio) {
        Map<String, Object> task = new HashMap<String, Object>();
        if(audio != null && audio.getId() != null) {
            task.put("id", audio.getId());
            CallCommand callCommand = new CallCommand("deleteAudioBookmarkedApps", task);
            DeleteAudioBookmarkListCallback callback = new DeleteAudioBookmarkListCallback(audio);
            deleteRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        }
    }

    /**
     * Undoes a failed app add; as with audio, a match depends on App's equals, and the list is
     * rewritten even when the app was absent.
     */
    public void deleteBookmarkFromPreferences(App app) {
        List<App> objects = getBookmarksFromPreferences();
        if (objects == null) {
            objects = new ArrayList<>();
        }
        if (objects.contains(app)) {
            objects.remove(app);
        }
        saveBookmarkList(objects);
    }

    /**
     * Undoes a failed server delete by re-adding the app at the end of the current user's list,
     * unless equals finds it already there.
     */
    public void addBookmarkToPreferences(App app) {
        List<App> objects = getBookmarksFromPreferences();
        if (objects == null) {
            objects = new ArrayList<>();
        }
        if (!objects.contains(app)) {
            objects.add(app);
        }
        saveBookmarkList(objects);
    }

    /**
     * Audio counterpart of addBookmarkToPreferences.
     */
    public void addAudioBookmarkToPreferences(Audio audio) {
        List<Audio> objects = geAudiotBookmarksFromPreferences();
        if (objects == null) {
            objects = new ArrayList<>();
        }
        if (!objects.contains(audio)) {
            objects.add(audio);
        }
        saveAudioBookmarkList(objects);
    }


    /**
     * Reads the current user's list. An entry with a package id matches case-insensitively;
     * otherwise the ids are compared with ==.
     */
    public boolean isBookmarked(App app) {
        List<App> objects = getBookmarksFromPreferences();
        if (objects != null) {
            for (App bookmarkedApps : objects) {
                if (bookmarkedApps.getPackageId() != null && app != null) {
                    if (bookmarkedApps.getPackageId().equalsIgnoreCase(app.getPackageId()))
                        return true;
                }
                else {
                    if (bookmarkedApps.getId() == app.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }
    /**
     * Null entries and entries with a null id are skipped; an audio whose own id is null never
     * matches, since equalsIgnoreCase(null) is false.
     */
    public boolean  isAudioBookmarked(Audio audio){
        List<Audio> objects = geAudiotBookmarksFromPreferences();
        if (objects != null) {
            for (Audio bookmarkedApps : objects) {
                if (bookmarkedApps != null && bookmarkedApps.getId() != null) {
                    if (bookmarkedApps.getId().equalsIgnoreCase(audio.getId()))
                        return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Reads the audio list of the user that AccountManager currently reports.
     */
    public List<Audio> geAudiotBookmarksFromPreferences(){
        String username = AccountManager.getInstance().getUsername();
        return getAudioBookmarksFromPreferences(username);
    }
    /**
     * Parses the JSON stored under "audiobookmarks" for that user. A missing value ("" makes Gson
     * return null) and a parse error both yield an empty list, so callers always get a non-null
     * list.
     */
    public List<Audio> getAudioBookmarksFromPreferences(String username){
        List<Audio> object = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<Audio>>() {
            }.getType();

            object = gson.fromJson(SharePrefUtility.getConfigBookMark("audiobookmarks", "", username), collectionType);
            if (object == null) {
                object = new ArrayList<>();
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return object;

    }

    /**
     * Serializes the whole list and replaces the stored value; an empty list is stored as "[]".
     */
    public void saveAudioBookmarkList(List<Audio> objects, String username) {
        try {
            SharePrefUtility.SaveConfigBookMark("audiobookmarks", new Gson().toJson(objects), username);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    public void saveAudioBookmarkList(List<Audio> objects) {
        saveAudioBookmarkList(objects, AccountManager.getInstance().getUsername());
    }

    public List<App> getBookmarksFromPreferences() {
        String userName = AccountManager.getInstance().getUsername();
        return getBookmarksFromPreferences(userName);
    }

    /**
     * Same parsing rules as the audio version, but under the "bookmarks" key.
     */
    public List<App> getBookmarksFromPreferences(String userName) {

        List<App> object = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<App>>() {
            }.getType();

            object = gson.fromJson(SharePrefUtility.getConfigBookMark("bookmarks", "", userName), collectionType);
            if (object == null) {
                object = new ArrayList<>();
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return object;

    }

    public void saveBookmarkList(List<App> objects) {
        saveBookmarkList(objects, AccountManager.getInstance().getUsername());
    }

    /**
     * Empties the current user's app list by storing an empty JSON array.
     */
    public void cleanBookmarkList() {
        saveBookmarkList(new ArrayList<App>());
    }

    public void saveBookmarkList(List<App> objects, String username) {
        try {
            SharePrefUtility.SaveConfigBookMark("bookmarks", new Gson().toJson(objects), username);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after a guest merge to empty the guest's stored app list.
     */
    public void cleanBookmarkList(String username) {
        saveBookmarkList(new ArrayList<App>(), username);
    }

    /**
     * Merges the given apps into a separate preferences file named from
     * PREFERENCES_KEY_BOOKMARKED_APPS_LIST and the username, not the SharePrefUtility store the
     * other methods use. A null list does nothing, a context is required, and commit writes
     * synchronously.
     */
    public void addBookmarkList(List<App> objectList, String userName) {

        if (objectList != null) {
            String bookmarkedAppsList = PREFERENCES_KEY_BOOKMARKED_APPS_LIST + "-" + userName;
            SharedPreferences sharedPreferences = context.getSharedPreferences(bookmarkedAppsList, Context.MODE_PRIVATE);
            try {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<App>>() {
                }.getType();

                List<App> object = gson.fromJson(sharedPreferences.getString("bookmarks", ""), collectionType);
                if (object == null) {
                    object = new ArrayList<>();
                }
                // The merged result lands in the parsed list itself; with no stored value an
                // empty list is used as the target.
                mergeAppLists(objectList, object);
                sharedPreferences.edit().putString("bookmarks", gson.toJson(object)).commit();

            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends to the target each source entry it does not already contain, and returns that same
     * target object. For example, source [X, Y] and target [Y, Z] give [Y, Z, X] when equals
     * matches the Ys. A null target returns null; a null source leaves the target unchanged.
     */
    public List<App> mergeAppLists(List<App> sourceAppList, List<App> targetAppList) {

        if (targetAppList == null) {
            return targetAppList;
        }
        if (sourceAppList == null) {
            return targetAppList;
        }
        for (App app : sourceAppList) {
            if (!targetAppList.contains(app)) {
                targetAppList.add(app);
            }
        }

        return targetAppList;
    }

    // Merges the server bookmarks into the guest user's local ones, uploads the result and clears the guest list.
    public void mergeBookmarksWithGuestUser(List<App> objects) {
        List<App> bookmarksFromPreferences = getBookmarksFromPreferences("guest");
        List<App> objectList = new ArrayList<App>();

        if (bookmarksFromPreferences == null) {
            bookmarksFromPreferences = objectList;
        }

        // Guest entries stay first, and server entries not already among them are appended after.
        objectList = mergeAppLists(objects, bookmarksFromPreferences);

        // An empty merge uploads nothing and keeps the guest list. Otherwise the result is
        // uploaded and replaces the current user's stored list, and only then is the guest list
        // emptied.
        if (objectList != null) {
            if (objectList.size() > 0) {
                saveBookmarksOnServer(objectList);
                saveBookmarkList(objectList);
                cleanBookmarkList("guest");
            }
        }

    }


    /**
     * Sets the app sync flag only when the server data equals "successful", ignoring case; a
     * failure leaves the flag as it was.
     */
    public class SaveBookmarkListCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {

            if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().equalsIgnoreCase("successful"))
                SharePrefUtility.saveBoolean(PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS, true);

            Log.d("Save bookmark list -> ", "returned message: " + result.getData());
        }

        @Override
        public void onCallFailure(VolleyError error) {

        }
    }

    /**
     * Same check as SaveBookmarkListCallback, but for the audio sync flag.
     */
    public class SaveAudioBookmarkListCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {

            if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().equalsIgnoreCase("successful"))
                SharePrefUtility.saveBoolean(PREFERENCES_KEY_BOOKMARKED_SYNC_SUCCESS_AUDIO, true);

            Log.d("Save bookmark list -> ", "returned message: " + result.getData());
        }

        @Override
        public void onCallFailure(VolleyError error) {

        }
    }

    /**
     * Carries the app so that a failed add can remove it from the local list again; success only
     * toasts.
     */
    public class AddBookmarkCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        private App app;

        public AddBookmarkCallback(App app) {
            this.app = app;
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {
            Utility.toast(context, R.string.bookmark_added);
            Log.d("Save bookmark -> ", "returned message: " + result.getData());
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(context, R.string.failed_to_bookmark);
            deleteBookmarkFromPreferences(app);
        }
    }

    /**
     * Carries the audio item so that a failed add can remove it from the local list again.
     */
    public class AddAudioBookmarkCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        private Audio audio;

        public AddAudioBookmarkCallback(Audio audio) {
            this.audio = audio;
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {
            Utility.toast(context, R.string.bookmark_added);
            Log.d("Save bookmark -> ", "returned message: " + result.getData());
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(context, R.string.failed_to_bookmark);
            deleteAudioBookmarkFromPreferences(audio);
        }
    }

    /**
     * Carries the app so that a failed delete can restore it in the local list.
     */
    public class DeleteBookmarkListCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        private App app;

        public DeleteBookmarkListCallback(App app) {
            this.app = app;
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {
            Utility.toast(context, R.string.bookmark_removed);
            Log.d("Delete bookmark list -> ", "returned message: " + result.getData());
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(context, R.string.failed_to_un_bookmark);
            addBookmarkToPreferences(app);
        }
    }

    /**
     * Carries the audio item so that a failed delete can restore it in the local list.
     */
    public class DeleteAudioBookmarkListCallback extends AsyncCallback<Void, GenericScalarResult<String>> {

        private Audio audio;

        public DeleteAudioBookmarkListCallback(Audio audio) {
            this.audio = audio;
        }

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(GenericScalarResult<String> result) {
            Utility.toast(context, R.string.bookmark_removed);
            Log.d("Delete bookmark list -> ", "returned message: " + result.getData());
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Utility.toast(context, R.string.failed_to_un_bookmark);
            addAudioBookmarkToPreferences(audio);
        }
    }


    /**
     * Merges the fetched app bookmarks with the guest list; a failed fetch is only logged.
     */
    public class BookmarkListCallback extends AsyncCallback<Void, BookmarkedAppsDto> {

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(BookmarkedAppsDto bookmarkedAppsDto) {
            Log.d("phone_number,userId", "" + bookmarkedAppsDto.getBookmarkedApps().size());
            mergeBookmarksWithGuestUser(bookmarkedAppsDto.getBookmarkedApps());
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("phone_number,userId", "onCallFailure");
        }
    }
    /**
     * Audio counterpart; a failed fetch is ignored.
     */
    public class BookmarkAudioListCallback extends AsyncCallback<Void, BookmarkedAudioDto> {

        @Override
        public void onPreCall() {
        }

        @Override
        public void onCallSuccess(BookmarkedAudioDto bookmarkedAppsDto) {
            mergeBookmarksAudioWithGuestUser(bookmarkedAppsDto.getBookmarkedApps());
        }

        @Override
        public void onCallFailure(VolleyError error) {
        }
    }

    /**
     * Fetches the user's audio bookmarks. The id goes into the task as a long, unlike the string
     * id the bulk uploads send.
     */
    public void getAudioBookmarkedAppsFromServer(long userId) {
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("userId", userId);
        CallCommand command = new CallCommand("getAudioBookmarkedList", task);
        BookmarkAudioListCallback callback = new BookmarkAudioListCallback();
        audioBookmarkRequest =  AsyncRestCaller.getInstance().invoke(command, callback);
    }


    // Merges the server audio bookmarks into the guest user's local ones, uploads the result and clears the guest list.
    public void mergeBookmarksAudioWithGuestUser(List<Audio> objects) {
        List<Audio> bookmarksFromPreferences = getAudioBookmarksFromPreferences("guest");
        List<Audio> objectList = new ArrayList<Audio>();

        if (bookmarksFromPreferences == null) {
            bookmarksFromPreferences = objectList;
        }

        // As in the app merge, guest items come first and the server items are appended after
        // them.
        objectList = mergeAudioLists(objects, bookmarksFromPreferences);

        // An empty result changes nothing; otherwise the list is uploaded, saved for the current
        // user, and the guest audio list is emptied.
        if (objectList != null) {
            if (objectList.size() > 0) {
                saveAudioBookmarksOnServer(objectList);
                saveAudioBookmarkList(objectList);
                cleanAudioBookmarkList("guest");
            }
        }

    }
    /**
     * Empties the named user's audio list by storing an empty JSON array.
     */
    public void cleanAudioBookmarkList(String username) {
        saveAudioBookmarkList(new ArrayList<Audio>(), username);
    }
    /**
     * Bulk audio upload. It shares saveRequest with the app upload, so cancleRequest can cancel
     * only the later of the two.
     */
    public void saveAudioBookmarksOnServer(List<Audio> objects) {
        AddAudioBookmarksDto dto = new AddAudioBookmarksDto(objects);
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("bodyAsJson", dto);
        task.put("userId", String.valueOf(AccountManager.getInstance().getCurrentUser().getId()));
        CallCommand callCommand = new CallCommand("bookmarkedAudio", task);
        SaveAudioBookmarkListCallback callback = new SaveAudioBookmarkListCallback();
        saveRequest = AsyncRestCaller.getInstance().invoke(callCommand, callback);
    }
    /**
     * Same append-if-absent merge as mergeAppLists, using Audio's equals; the target is changed in
     * place.
     */
    public List<Audio> mergeAudioLists(List<Audio> sourceAppList, List<Audio> targetAppList) {

        if (targetAppList == null) {
            return targetAppList;
        }
        if (sourceAppList == null) {
            return targetAppList;
        }
        for (Audio app : sourceAppList) {
            if (!targetAppList.contains(app)) {
                targetAppList.add(app);
            }
        }

        return targetAppList;
    }

    /**
     * Fetches the user's app bookmarks. The handle goes into audioBookmarkRequest, the same field
     * the audio fetch uses, so a later fetch of either kind replaces it for cancelling.
     */
    public void getBookmarkedAppsFromServer(long userId) {
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("userId", userId);
        CallCommand command = new CallCommand("getBookmarkedAppsList", task);
        BookmarkListCallback callback = new BookmarkListCallback();
        audioBookmarkRequest = AsyncRestCaller.getInstance().invoke(command, callback);
    }


}
