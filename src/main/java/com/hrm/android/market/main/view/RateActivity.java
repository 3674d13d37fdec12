package com.hrm.android.market.main.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.app.view.CommentDialogFragment;
import com.hrm.android.market.core.download_manager.utils.TextUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.login.LoginDTO;

import java.util.HashMap;
import java.util.Map;

public class RateActivity extends FragmentActivity {
    /**
     * Created in onCreate before any request is made; the callback shows it in onPreCall and
     * dismisses it on success or failure.
     */
    ProgressDialog progressDialog;
    /**
     * Stays null when neither the URI nor the extras supply an id.
     */
    String       packageId;

    public static final String RATE_ACTIVITY = "rate-activity";

    private Request appDetailRequest;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any GetAppDetails request still pending so no result is handled for a destroyed
        // activity.
        if (appDetailRequest != null) {
            appDetailRequest.cancel();
            appDetailRequest = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLocale(this);

        setContentView(R.layout.rate_activity_layout);
        setTitle("");

        Uri data = this.getIntent().getData();
        // Defaults to "" when there is no URI, so the startsWith check fails and the extras branch
        // is tried instead.
        String data1 = "";
        if (data != null)
            data1 = data.toString();


        //از بیرون برنامه صدا می زنه
        String rate = "";
        if (data1 != null && data1.startsWith("market://rate?id=")) {
            // rate is set only on URI launches; the check below uses it to tell those launches
            // apart from extras launches.
            rate = "market://rate?id=";
            if (!TextUtils.isEmpty(rate)) {
                packageId = getPackageFromURL(data1, rate);
                Log.d("fromRateActivity RateActivity packageId= ", "" + packageId);
            }
        }else if(getIntent().getExtras()!=null){
            packageId=getIntent().getExtras().getString("current-fragment-package-id");
            Log.d("fromRateActivity RateActivity packageId= ", "" + packageId);

        }

        progressDialog = new ProgressDialog(this);

        // Only URI launches with a parsed id check login; extras launches and a null id go
        // straight to getAppDetailData, even with packageId null.
        if (rate.equalsIgnoreCase("market://rate?id=") && packageId != null) {
            LoginDTO loginInfo = AccountManager.getInstance().getLoginInfo();
            if (loginInfo == null || loginInfo.getUser() == null) {
                Utility.toast(getApplicationContext(), R.string.must_login_for_comment);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("current-fragment-package-id", packageId);
                intent.putExtra("current-acitivity", "rate");
                startActivity(intent);
                // Finishing keeps this activity from remaining underneath the login screen.
                finish();
            }else {
                Log.d("fromRateActivity RateActivity getAppDetailData called for= ", "" + packageId);
                getAppDetailData(packageId);
            }
        } else {
            Log.d("fromRateActivity RateActivity getAppDetailData= ", ""+packageId+"  called");
            getAppDetailData(packageId);
        }
    }

    public String getPackageFromURL(String url, String updateIdentifier) {
        if (!android.text.TextUtils.isEmpty(url)) {
            String packageId = "";
            String str = url.substring(updateIdentifier.length());
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c == '/' || c == '?' || c == '&')
                    break;
                packageId += c;
            }
            return packageId;
        } else return null;
    }


    /**
     * Sends one "packageId" entry under the command name "GetAppDetails" and keeps the returned
     * Request so onDestroy can cancel it.
     */
    public void getAppDetailData(String packageId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("packageId", packageId);
        CallCommand command = new CallCommand("GetAppDetails", dataMap);
        AsyncCallback<Void, AppDetailsDto> callBack = new AppDetailCallback();
        appDetailRequest = AsyncRestCaller.getInstance().invoke(command, callBack);

    }

    /**
     * Inner class, so it uses this activity's progressDialog, fragment manager and finish.
     */
    public class AppDetailCallback extends AsyncCallback<Void, AppDetailsDto> {

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("fromRateActivity RateActivity appDetailsDto.getApp()=", " app not found");
            progressDialog.dismiss();
            Utility.toast(getApplicationContext(), R.string.caption_app_not_found);
            // Without app details there is nothing to rate, so the activity closes.
            finish();
        }

        @Override
        public void onPreCall() {
            progressDialog.show();
        }

        @Override
        public void onCallSuccess(AppDetailsDto appDetailsDto) {
            Log.d("fromRateActivity RateActivity appDetailsDto= ", appDetailsDto+" ");
            // If the DTO or its app is null, no dialog is shown, but the progress dialog is still
            // dismissed and the activity stays open.
            if (appDetailsDto != null && appDetailsDto.getApp() != null) {
                Log.d("fromRateActivity RateActivity appDetailsDto.getApp()= ", appDetailsDto.getApp().getPackageId()+"  called");

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.setAppData(appDetailsDto);
                // Puts the dialog in add-comment mode.
                commentDialogFragment.setAddComment(true);
                commentDialogFragment.show(ft, "commentDialogFragment");
            }
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity directly.
        finish();
    }
}
