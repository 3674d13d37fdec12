/*
 * Runs the launch screen. It captures any deep link and extras from the launching intent, reports
 * a pending install once, registers the stored push token, and asks the server for the latest
 * market version code. When the server's code is higher than the installed one, it builds an
 * update dialog, possibly after a storage permission request. Otherwise it waits two seconds and
 * hands off to MainActivity or LoginActivity according to the saved login flag. Failed checks show
 * a retry layout whose click repeats the version check.
 */
package com.hrm.android.market.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.snackbar.Snackbar;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;
import com.hrm.android.market.CustomeView.PlayGifView;
import com.hrm.android.market.Model.GetFirebaseToken;
import com.hrm.android.market.Model.GetMarketVersion;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;

import com.google.gson.JsonObject;
import app.dialog.DownloadDialog;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    /**
     * Null unless the launching intent carried a data URI; only the MainActivity hand-off forwards
     * it.
     */
    public String deepLink = null;
    /**
     * Set from the package manager on each successful version response; stays 0 if that lookup
     * fails, so any positive server code then counts as newer.
     */
    public int currentVersionCode;
    /**
     * Stays null until a newer version is reported, and showUpdateDialog does nothing while it is
     * null.
     */
    public DownloadDialog updateDialog;
    public LinearLayout retryLayout;
    public AppCompatTextView versionTextView;
    /**
     * Extras of the launching intent, possibly null; only the "packageId" value is read when
     * routing.
     */
    public android.os.Bundle intentExtras;
    /**
     * Opened in onCreate on the "login_shared" file; its "login_key" boolean picks the main screen
     * or the login screen.
     */
    public SharedPreferences loginPreferences;

    /**
     * Static entry that only forwards to the instance method, as do getLoginPreferences and
     * retryMarketVersionCheck below.
     */
    public static void openUpdateDialog(SplashActivity activity) {
        activity.showUpdateDialog();
    }

    public static SharedPreferences getLoginPreferences(SplashActivity activity) {
        return activity.loginPreferences;
    }

    public static void retryMarketVersionCheck(SplashActivity activity) {
        activity.checkMarketVersion();
    }

    /**
     * Must run before the delayed routing in checkMarketVersion, which reads deepLink and
     * intentExtras; extras are captured whether or not a data URI is present.
     */
    public final void handleDeepLinkIntent() {
        Uri data = getIntent().getData();
        if (data != null) {
            String uri = data.toString();
            deepLink = uri;
            Log.d("deep_link", "HandleIntent: " + uri);
        }
        intentExtras = getIntent().getExtras();
    }

    public final void sendInstallRequest() {
        // The flag is cleared before the request is sent, so each pending report is sent at most
        // once even if the call fails; the outcome is only logged.
        if (AvvalMarket.appPreferences.isInstallReportPending()) {
            AvvalMarket.appPreferences.setInstallReportPending(false);
            ApiHelper.requestInstall().enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable th) {
                    Log.d("requestInstall", "onFailure: " + th.getMessage());
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Log.d("requestInstall", "onResponse: " + response.body());
                }
            });
        }
    }

    /**
     * Each path ends in the update dialog, the timed hand-off, or a visible retry layout whose
     * click calls this method again, so a failing check can be retried any number of times.
     */
    public final void checkMarketVersion() {
        if (CheckConnection.checkInternetConnection()) {
            // The retry layout is hidden while the request is in flight and shown again on any
            // failure.
            retryLayout.setVisibility(View.GONE);
            ApiHelper.getMarketVersionCall().enqueue(new Callback<GetMarketVersion>() {
                @Override
                public void onFailure(Call<GetMarketVersion> call, Throwable th) {
                    Log.d("fail", "onFailure: " + th.getLocalizedMessage());
                    // Duration 0 is Snackbar.LENGTH_LONG.
                    Snackbar.make(findViewById(android.R.id.content), SplashActivity.this.getResources().getString(R.string.checkInternetConnection), 0).show();
                    retryLayout.setVisibility(View.VISIBLE);
                    retryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkMarketVersion();
                        }
                    });
                    // Sends the failure to Answers with the error message as a custom attribute.
                    Answers.getInstance().logCustom(new CustomEvent("get market version failed").putCustomAttribute("error message", th.getLocalizedMessage()));
                }

                @Override
                public void onResponse(Call<GetMarketVersion> call, Response<GetMarketVersion> response) {
                    if (response.isSuccessful()) {
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            currentVersionCode = packageInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A newer market version offers the update dialog instead of continuing
                        if (response.body() != null && response.body().getVersionCode() > currentVersionCode && AvvalMarket.currentActivity != null) {
                            // The dialog takes AvvalMarket.currentActivity as its context, which
                            // onResume sets to this activity.
                            updateDialog = new DownloadDialog(AvvalMarket.currentActivity);
                            updateDialog.setCancelable(true);
                            updateDialog.setTitle(getResources().getString(R.string.dialog_cafebazaar_download_title));
                            updateDialog.setMessage(getResources().getString(R.string.dialog_cafebazaar_download));
                            updateDialog.setImage(getResources().getDrawable(R.drawable.cafebazaar));
                            updateDialog.setActionText(getResources().getString(R.string.downoad_cafebazaar_edition));
                            updateDialog.setCancelText(getResources().getString(R.string.updateLater));
                            // From API 23 the storage permission is granted at runtime; a result
                            // of 0 is PackageManager.PERMISSION_GRANTED. Request code 1 comes back
                            // to onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                                    showUpdateDialog();
                                } else {
                                    androidx.core.app.ActivityCompat.requestPermissions(SplashActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                                }
                            } else {
                                showUpdateDialog();
                            }
                        } else {
                            // The 2000 ms delay keeps the splash visible for two seconds before
                            // routing; the runnable goes through the app-wide handler.
                            AvvalMarket.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Logged-in users go to MainActivity with the deep link;
                                    // everyone else goes to LoginActivity, which never receives
                                    // it.
                                    if (SplashActivity.getLoginPreferences(SplashActivity.this).getBoolean("login_key", false)) {
                                        Intent intent = new Intent(AvvalMarket.currentActivity, MainActivity.class);
                                        if (deepLink != null) {
                                            intent.putExtra("deep_link", SplashActivity.this.deepLink);
                                        }
                                        // Notification extras are forwarded only when "packageId"
                                        // equals "lunchapp": hasNotif is set to true and the
                                        // packageId is copied across.
                                        if (!(SplashActivity.this.intentExtras == null || SplashActivity.this.intentExtras.getString("packageId") == null)) {
                                            String string = SplashActivity.this.intentExtras.getString("packageId");
                                            string.getClass();
                                            if (string.equals("lunchapp")) {
                                                intent.putExtra("hasNotif", true);
                                                intent.putExtra("packageId", SplashActivity.this.intentExtras.getString("packageId"));
                                                intent.putExtra("packageId", SplashActivity.this.intentExtras.getString("packageId"));
                                            }
                                        }
                                        startActivity(intent);
                                        // Finishing removes the splash from the back stack, so
                                        // Back does not return to it.
                                        SplashActivity.this.finish();
                                        // Skips the login branch below.
                                        return;
                                    }
                                    Intent intent2 = new Intent(AvvalMarket.currentActivity, LoginActivity.class);
                                    if (!(SplashActivity.this.intentExtras == null || SplashActivity.this.intentExtras.getString("packageId") == null)) {
                                        String string2 = SplashActivity.this.intentExtras.getString("packageId");
                                        string2.getClass();
                                        if (string2.equals("lunchapp")) {
                                            intent2.putExtra("hasNotif", true);
                                            intent2.putExtra("packageId", SplashActivity.this.intentExtras.getString("packageId"));
                                            intent2.putExtra("packageId", SplashActivity.this.intentExtras.getString("packageId"));
                                        }
                                    }
                                    startActivity(intent2);
                                    SplashActivity.this.finish();
                                }
                            }, 2000);
                        }
                    } else {
                        // A non-2xx response shows only the retry layout, with no snackbar.
                        retryLayout.setVisibility(View.VISIBLE);
                        retryLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkMarketVersion();
                            }
                        });
                    }
                }
            });
            return;
        }
        // Reached only when there is no connection, so no request is made.
        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.need_internet), 0).show();
        retryLayout.setVisibility(View.VISIBLE);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkMarketVersion();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        handleDeepLinkIntent();
        // Status and navigation bar colors can be set only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        retryLayout = (LinearLayout) findViewById(R.id.retry);
        versionTextView = (AppCompatTextView) findViewById(R.id.versionTextView);
        ((PlayGifView) findViewById(R.id.splash_gif)).setImageResource(R.drawable.splash);
        String str = getString(R.string.version) + " " + AppHelper.getVersionName();
        versionTextView.setText(str);
        // Mode 0 is Context.MODE_PRIVATE.
        loginPreferences = getSharedPreferences("login_shared", 0);
        // The install report and token registration run alongside the version check; their results
        // do not affect routing.
        sendInstallRequest();
        addTokenToOneSignal(AvvalMarket.appPreferences.getPushToken());
        checkMarketVersion();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Request code 1 belongs to the storage permission asked for before showing the update
        // dialog; the dialog only opens the store page, so it is shown on a denial too.
        if (i == 1) {
            showUpdateDialog();
        } else if (i == 4444) {
            if (iArr.length <= 0 || iArr[0] != 0) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 4444);
                return;
            }
            addTokenToOneSignal(AvvalMarket.appPreferences.getPushToken());
            checkMarketVersion();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this the current activity so the version callback builds its dialog and intents
        // with this activity as context.
        AvvalMarket.currentActivity = this;
        AvvalMarket.fragmentManager = getSupportFragmentManager();
    }

    public final void showUpdateDialog() {
        DownloadDialog downloadDialog = updateDialog;
        if (downloadDialog != null) {
            downloadDialog.showDialog();
        }
    }

    public final void addTokenToOneSignal(String str) {
        // Failures are only logged; a body reporting success with a non-null id has that id stored
        // in the app preferences.
        ApiHelper.addToOneSignalCall(str).enqueue(new Callback<GetFirebaseToken>() {
            @Override
            public void onFailure(Call<GetFirebaseToken> call, Throwable th) {
                Log.d("Add token to oneSignal", "onFailure: " + th.getMessage());
            }

            @Override
            public void onResponse(Call<GetFirebaseToken> call, Response<GetFirebaseToken> response) {
                // response.body() is the body; getSuccess and getId are called on it without a null
                // check, so a successful response with an empty body throws here.
                if (response.isSuccessful() && response != null && response.body().getSuccess() && response.body().getId() != null) {
                    AvvalMarket.appPreferences.setOneSignalId(response.body().getId());
                }
            }
        });
    }
}
