/*
 * Hosts the phone login flow. onCreate sets a white status bar and navigation bar on API 21 and
 * above, then adds a PhoneLoginFragment to the container and stores the intent extras. The
 * fragment manager is published as AvvalMarket.appRouter, and onResume records this activity as
 * AvvalMarket.currentActivity. The Farsi locale comes from the onStart of BaseActivity.
 */
package com.hrm.android.market.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.ui.login.PhoneLoginFragment;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;

import androidx.fragment.app.FragmentTransaction;

public class LoginActivity extends BaseActivity {
    public final void showLoginFragment() {
        AvvalMarket.appRouter = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, new PhoneLoginFragment());
        // The fragment goes on the back stack, yet the back key finishes the activity directly, as
        // onKeyDown shows.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public android.os.Bundle savedExtras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_container);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_white));
            window.setNavigationBarColor(getResources().getColor(R.color.color_white));

        }
        showLoginFragment();
        savedExtras = getIntent().getExtras();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this activity instead of popping fragments, and the key event still
        // goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        AvvalMarket.currentActivity = this;
    }
}
