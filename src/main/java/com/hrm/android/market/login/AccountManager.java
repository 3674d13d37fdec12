/*
 * Process-wide singleton holding login state, kept as a JSON-serialized LoginDTO in a private
 * SharedPreferences file along with an in-memory copy and current User. init must run before
 * getInstance, which otherwise returns null. login(username, password) sends authenticateUser
 * through AsyncRestCaller; LoginCallback stores the result with login(LoginDTO), which writes
 * memory, preferences and the AccountManagement token, then starts MainActivity. refreshUser
 * updates credit the same way, and the class also keeps first-run flags, saved passwords and
 * extra-charge data.
 */
package com.hrm.android.market.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.account.AccountManagement;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.User;
import com.hrm.android.market.app.utils.BookmarkManager;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.profile.ExteraCharge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
	/**
	 * Null until init, which replaces any existing instance.
	 */
	private static AccountManager instance;

	public static void init(Context context) {
		instance = new AccountManager(context);
	}

	public static AccountManager getInstance() {
		return instance;
	}

	public static final String USER_GUEST = "guest";
	public static final String SHARED_PREFERENCES_NAME = "com.hrm.android.market";
	public static final String SHARED_PREFERENCES_PHONE = "phoneNumber";
	public static final String LOGIN_DTO_KEY = "currentUserLoginDTO";
	public static final String REMEMBER_PASSWORD_KEY = "rememberPasswordKey";
	public static final String FIRST_TIME_RUN = "first-time-run";
	public static final String FIRST_TIME_RUN_RESET = "first-time-run-rest";

	public static final String AUTH_TOKEN_HEADER = "X-AUTH-TOKEN";

	/**
	 * Set only by login(String, String), so cancleRequest cancels only that call.
	 */
	private Request pendingRequest;
	private SharedPreferences preferences;
	/**
	 * Mirrors REMEMBER_PASSWORD_KEY; both default to true.
	 */
	private boolean rememberPassword = true;

	private Context context;
	private User currentUser;
	private LoginDTO loginDTO;

	private AccountManager(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		rememberPassword = preferences.getBoolean(REMEMBER_PASSWORD_KEY, true);
	}

	/*************************
	 * Core Implementation
	 ***********************************************/
	public void cancleRequest() {
		// Clears the field after cancelling, so calling it again does nothing.
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}

	/**
	 * Login state is read from preferences, not from the in-memory DTO. "guest" is never empty, so
	 * the id fallback only applies when logged in with an empty email: with user id 42 the result
	 * is "42".
	 */
	public String getUsername() {
		String phone;
		if (isLogin())
			phone = getLoginInfo().getUser().getEmail();
		else
			phone = USER_GUEST;

		if(TextUtils.isEmpty(phone)&&getInstance().getCurrentUserLoginDTO()!=null&&getInstance().getCurrentUserLoginDTO().getUser()!=null){
			phone=""+	getInstance().getCurrentUserLoginDTO().getUser().getId();
		}

		return phone;
	}



	/**
	 * Only the username goes into the JSON body, as "email"; it is sent as the bodyAsJson
	 * parameter.
	 */
	public void login(String username, String password) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		JSONObject loginStr = new JSONObject();

		try {
			loginStr.put("email", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parameters.put("bodyAsJson", loginStr.toString());
		CallCommand command = new CallCommand("authenticateUser", parameters);
		LoginCallback callbackNode = new LoginCallback();
		// Kept so cancleRequest can abort the call before LoginCallback runs.
		pendingRequest = AsyncRestCaller.getInstance().invoke(command,
				callbackNode);
	}

	/**
	 * Non-null: stores the DTO in memory and in preferences, sets the current user, then the token
	 * if present. Null: clears the token and the in-memory DTO and writes an empty string, which
	 * isLogin and getLoginInfo treat as logged out.
	 */
	public void login(LoginDTO loginDTO) {
		if (loginDTO != null) {
			setCurrentUserLoginDTO(loginDTO);
			Gson gson = new Gson();
			String loginDtoStr = gson.toJson(loginDTO);
			// commit writes synchronously, so isLogin sees the new value as soon as this returns.
			preferences.edit().putString(LOGIN_DTO_KEY, loginDtoStr).commit();
			setCurrentUser(loginDTO.getUser());
			if (loginDTO.getToken() != null) {
				AccountManagement.getInstance().setToken(loginDTO.getToken());
			}
		} else {
			AccountManagement.getInstance().setToken(null);
			setCurrentUserLoginDTO(null);
			preferences.edit().putString(LOGIN_DTO_KEY, "").commit();
		}
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
		preferences.edit().putBoolean(REMEMBER_PASSWORD_KEY, rememberPassword).commit();
	}

	public void saveUserSpecialCredit(ExteraCharge param){
		try {
			SharePrefUtility.SaveConfig("user-special-credit", new Gson().toJson(param));
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson returns null for an empty stored string, so the result is null when nothing was saved;
	 * the default instance survives only if parsing throws.
	 */
	public ExteraCharge getExteraChargeInfo(){
		ExteraCharge exteraCharge=new ExteraCharge();
		String param=SharePrefUtility.getConfig("user-special-credit","");
		try {
			 exteraCharge = new Gson().fromJson(param, new TypeToken<ExteraCharge>() {
			}.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return exteraCharge;

	}


	/**
	 * Read-modify-write of the username-to-password map stored as JSON under userPassesListKey;
	 * saving an existing username overwrites its entry. It also records lastUserName.
	 */
	public void saveUserPass(String username, String pass) {
		Gson gson = new Gson();
		HashMap<String, String> userPassMap = new HashMap<String, String>();
		String userPassJson = preferences.getString("userPassesListKey", "");
		Map<String, String> map = gson.fromJson(userPassJson, userPassMap
				.getClass());
		// Gson yields null for the empty default string, so a fresh map starts the list.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put(username, pass);
		preferences.edit()
				.putString("userPassesListKey", gson.toJson(map)).commit();
		preferences.edit().putString("lastUserName", username).commit();
	}
	public String getLastSavedUserName() {
		return preferences.getString("lastUserName", "");
	}
	public String getLastLoggedInUserName() {
		return preferences.getString("lastLoggedInUserName", "");
	}
	public String getLastLoggedInPassword() {
		return preferences.getString("lastLoggedInPassword", "");
	}

	/**
	 * Returns "" for an unknown username and for an empty stored value, never null.
	 */
	public String getPassword(String username) {
		Gson gson = new Gson();
		HashMap<String, String> userPassMap = new HashMap<String, String>();
		String userPassJson = preferences.getString("userPassesListKey", "");
		Map<String, String> map = gson.fromJson(userPassJson, userPassMap
				.getClass());
		if (map == null) {
			map = new HashMap<String, String>();
		}
		String pass = map.get(username);
		if (pass == null || pass.isEmpty()) {
			return "";
		} else {
			return pass;
		}
	}

	public void clearLoginInfo() {
		// Bookmarks are keyed by email, or by user id when the email is empty, which assumes the
		// DTO has a user. Nothing is cleaned when no DTO is in memory, but the stored login is
		// still cleared.
		if (loginDTO != null) {
			String key = loginDTO.getEmail();
			if (TextUtils.isEmpty(key))
				key = "" + loginDTO.getUser().getId();
			BookmarkManager.getInstance(context).cleanBookmarkList(key);
		}
		login(null);
	}



	/**
	 * Parses preferences on every call, so the returned object is separate from the in-memory
	 * loginDTO.
	 */
	public LoginDTO getLoginInfo() {
		LoginDTO loginDTO;
		Gson gson = new Gson();
		String userLoginDTO = preferences.getString(LOGIN_DTO_KEY, "");
		if (!TextUtils.isEmpty(userLoginDTO))
			loginDTO = gson.fromJson(userLoginDTO, LoginDTO.class);
		else
			return null;
		return loginDTO;
	}

	public boolean isLogin() {
		String userLoginDTO = preferences.getString(LOGIN_DTO_KEY, "");
		if (!TextUtils.isEmpty(userLoginDTO)) {
			Gson gson = new Gson();
			LoginDTO LoginDTO = gson.fromJson(userLoginDTO, LoginDTO.class);
			// A stored DTO without a token counts as logged out.
			return LoginDTO != null && !TextUtils.isEmpty(LoginDTO.getToken());
		}
		return false;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public LoginDTO getCurrentUserLoginDTO() {
		return loginDTO;
	}

	public void setCurrentUserLoginDTO(LoginDTO loginDTO) {
		this.loginDTO = loginDTO;
	}
	/**** login for first time *****/
	public void clearFirstTime() {
		// Sets FIRST_TIME_RUN back to true, so isFirstTime reports true again.
		preferences.edit().putBoolean(FIRST_TIME_RUN, true).commit();
	}
	public boolean doClearFirstTime() {
		// Whether the first-run reset is still pending; true until clearFirstTimeDone runs.
		return preferences.getBoolean(FIRST_TIME_RUN_RESET, true);
	}
	public void clearFirstTimeDone() {
		preferences.edit().putBoolean(FIRST_TIME_RUN_RESET, false).commit();
	}
	/**** login for first time *****/

	public boolean isFirstTime() {
		return preferences.getBoolean(FIRST_TIME_RUN, true);
	}
	public void FirstTimeDone() {
		// Clears both first-run keys, so isFirstTime and isFirstTimeWithCurrentVersion both return
		// false afterwards.
		preferences.edit().putBoolean(FIRST_TIME_RUN, false)
				.putBoolean("first-time-run8106", false)
				.commit();
	}
	public boolean isFirstTimeWithCurrentVersion() {
		// Uses its own key, which clearFirstTime does not reset.
		return preferences.getBoolean("first-time-run8106",
				true);
	}
	public void refreshUser(){
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Requires getCurrentUser to be non-null. The request is not kept in pendingRequest.
		parameters.put("user-id", "" + AccountManager.getInstance().getCurrentUser().getId());
		CallCommand command = new CallCommand("GetCurrentUserInfo",
				parameters);
		GetUserInfoCallbackNode GetUserInfo = new GetUserInfoCallbackNode();
		AsyncRestCaller.getInstance().invoke(command, GetUserInfo);
	}
	/*****************************Callback Implementation*****************************/
	public class LoginCallback extends AsyncCallback<Void, LoginDTO> {
		private Activity activity;

		@Override
		public void onPreCall() {

		}
		@Override
		public void onCallSuccess(LoginDTO loginDTO) {
			// A null result is ignored, as is any failure below.
			if (loginDTO != null) {
				AccountManager.this.login(loginDTO);
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				if (activity != null)
					activity.finish();
			}

		}

		@Override
		public void onCallFailure(VolleyError error) {

		}
	}

	public class GetUserInfoCallbackNode extends
			AsyncCallback<Void, LoginDTO> {
		@Override
		public void onPreCall() {

		}

		@Override
		public void onCallSuccess(LoginDTO result) {
			// Only credit and the SMS-charge flag are copied, and only into the in-memory DTO,
			// which must be set and have a user. That DTO is then written to the same preferences
			// file and reassigned to itself.
			if (result != null && result.getUser() != null
					&& result.getUser().getCredit() != null) {

				LoginDTO loginDTO = AccountManager.this
						.getCurrentUserLoginDTO();
				Gson gson = new Gson();
				String loginDtoStr;

				loginDTO.getUser().setCredit(result.getUser().getCredit());
				loginDTO.getUser().setSmsChargeActivated(
						result.getUser().getSmsChargeActivated());
				loginDtoStr = gson.toJson(loginDTO);
				// additional update of user info in shared pref
				if (context != null)
					context.getSharedPreferences(SHARED_PREFERENCES_NAME,
							Context.MODE_PRIVATE).edit()
							.putString(LOGIN_DTO_KEY, loginDtoStr).commit();
				//additional update of user info in LoginDTO
				AccountManager.this.setCurrentUserLoginDTO(loginDTO);
				Log.d("user info and credit update in shared pref---->",
						"user data updated");
			}

		}

		@Override
		public void onCallFailure(VolleyError error) {
			// Failure only shows a toast; stored user data stays as it was.
			Utility.toast(context,R.string.call_server_failed);
		}

	}
}
