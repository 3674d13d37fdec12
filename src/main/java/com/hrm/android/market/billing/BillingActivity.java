/*
 * Entry activity for an in-app purchase request. It reads the caller's "return" extra and then
 * does one of three things: shows the purchase dialog, answers at once with a result, or sends the
 * user to the login screen first. onCreate gives IABillingUtil this activity as its context, and
 * onDestroy resets both IABillingUtil and PurchaseUtil, so their singleton state lasts only as
 * long as this activity. Results go back to the caller with RESULT_OK as extras on the launching
 * intent, and the outcome is carried in RESPONSE_CODE.
 */
package com.hrm.android.market.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;

public class BillingActivity extends FragmentActivity {
    private String returnValue;
    public static final String RETURN = "return";
    public static int retVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLocale(this);
        IABillingUtil.getInstance().setContext(this);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inapp_purchase);

        getSupportFragmentManager().beginTransaction();
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            returnValue = bundle.getString(RETURN);
            Log.d("BillingActivity >", "fromBillingActivity :" + returnValue);
            // "ok" skips the login check and goes straight to the purchase dialog, tagged as an
            // in-app purchase.
            if ("ok".equalsIgnoreCase(returnValue)) {
                bundle.putString("key-purchase-type", "purchase-type-in-app");
                PurchaseUtil.getInstance(BillingActivity.this).showPurchaseDialog(getSupportFragmentManager(), bundle);
            } else if ("no-ok".equalsIgnoreCase(returnValue)) {
                Intent intent = getIntent();
                intent.putExtra("INAPP_PURCHASE_DATA", "");
                intent.putExtra("INAPP_DATA_SIGNATURE", "");
                intent.putExtra("RESPONSE_CODE", 6);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {

                // Any other value, or none, needs a logged-in account before the purchase dialog
                // opens. The original extras, plus a "current-acitivity" marker, travel to
                // LoginActivity.
                boolean isLogin = AccountManager.getInstance().isLogin();
                if (!isLogin) {
                    Log.d("BillingActivity >", "isLogin :" + isLogin);
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    bundle.putString("current-acitivity", "billing");
                    loginIntent.putExtras(bundle);
                    startActivity(loginIntent);
                } else {
                    bundle.putString("key-purchase-type", "purchase-type-in-app");
                    PurchaseUtil.getInstance(BillingActivity.this).showPurchaseDialog(getSupportFragmentManager(), bundle);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("BillingActivity > onResume() ", "called");
        // This runs on every resume, including the first one after onCreate, so while no account
        // is logged in the activity finishes instead of staying open.
        if (!AccountManager.getInstance().isLogin())
            finish();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BillingActivity > onBackPressed() ", "called");
        Intent intent = getIntent();
        intent.putExtra("INAPP_PURCHASE_DATA", "");
        intent.putExtra("INAPP_DATA_SIGNATURE", "");
        // Back reports RESPONSE_CODE 1 with empty purchase data and signature.
        intent.putExtra("RESPONSE_CODE", 1);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the setContext call in onCreate and releases the singletons' hold on this
        // activity.
        PurchaseUtil.getInstance(this).resetInstance();
        IABillingUtil.getInstance().clearInstance();
    }
}
