/*
 * Shows a connection-error screen with three buttons: retry, open the Wi-Fi picker, and open the
 * phone's network settings. On resume and on retry, if NetworkUtil reports a network, it asks the
 * host MainActivity to navigate to the main swipe layout and then calls the host's onBackPressed.
 * The host is captured in onAttach and cleared in onDetach, so those navigation calls rely on
 * running between attach and detach. The inflated contentView is kept so onDestroyView can release
 * its resources.
 */
package com.hrm.android.market.main.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.net.wifi.WifiManager;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;

import java.lang.reflect.Field;

public class NetworkConnectionCheckFragment extends ParentFragment implements View.OnClickListener {

    private View contentView;
    private ManagerActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("MML > NetworkConnectionCheckFragment", "onAttach");
        // The host must be a ManagerActivity or this cast throws; the later casts to MainActivity
        // further require the host to be a MainActivity.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDestroyView() {
        Log.d("MML > NetworkConnectionCheckFragment", "onDestroyView");
        // Resources are released before super.onDestroyView, while contentView is still the
        // inflated layout.
        if (contentView != null)
            ViewUtils.releaseResourse(contentView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MML > NetworkConnectionCheckFragment", "onDetach");
        // Clearing the reference stops the fragment from holding the activity after detach; any
        // use of activity after this point would throw a NullPointerException.
        activity = null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_connection_error, container, false);
        Button button_try_again = (Button) contentView.findViewById(R.id.button_try_again);
        Button button_turn_on_wifi = (Button) contentView.findViewById(R.id.button_turn_on_wifi);
        Button button_turn_on_gprs = (Button) contentView.findViewById(R.id.button_turn_on_gprs);
        button_try_again.setOnClickListener(this);
        button_turn_on_gprs.setOnClickListener(this);
        button_turn_on_wifi.setOnClickListener(this);
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_connection_error);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getDrawerLayout().closeDrawers();
        // Same check as retryConnection, so returning from the Wi-Fi or network settings with a
        // working connection leaves this screen without a tap.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            ((MainActivity) activity).navigate(R.layout.fragment_main_swipe, null, null);
            activity.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_try_again:
                retryConnection();
                break;
            case R.id.button_turn_on_wifi:
                Intent intentConnect = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intentConnect);
                break;
            case R.id.button_turn_on_gprs:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Opens the system phone app's network settings screen by explicit class name;
                // nothing is opened if no such activity exists on the device.
                intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    // Only the network-settings launch is guarded; on failure the user simply
                    // stays on this screen.
                    Log.w("MML > NetworkConnectionCheckFragment", "Network settings screen not available", e);
                }
                break;
        }
    }

    /**
     * Nothing happens while the device is still offline; the screen stays as it is.
     */
    private void retryConnection() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            ((MainActivity) activity).navigate(R.layout.fragment_main_swipe, null, null);
            activity.onBackPressed();
        }
    }

}
