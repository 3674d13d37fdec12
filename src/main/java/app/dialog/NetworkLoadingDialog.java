/*
 * Keeps one static network error dialog and dismisses it when NetworkChangeReceiver reports the
 * network is back. showDialog replaces any dialog still up and registers the shared listener with
 * the receiver. When that listener sees an available network it calls dismissDialog, which closes
 * the dialog and reloads the screen behind it. stopObserving removes the listener again.
 */
package app.dialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.List;

import androidx.fragment.app.FragmentTransaction;

public class NetworkLoadingDialog
{
    private static Dialog loadingDialog;
    /**
     * One listener object serves every registration, so stopObserving can pass the same object to
     * unregister it.
     */
    private static NetworkChangeReceiver.NetworkListener networkListener = new NetworkChangeReceiver.NetworkListener()
    {
        @Override
        public void onNetworkStateChange(boolean isNetworkAvailable)
        {
            if (isNetworkAvailable)
            {
                dismissDialog();
            }
        }
    };

    public static void show(Context context, View.OnClickListener retry, View.OnClickListener cance)
    {
        showDialog(context);
    }

    public static void showDefault(Context context)
    {
        show(context, null, null);
    }

    /**
     * Does nothing unless the dialog exists and is showing, so the reload below happens only when
     * a shown dialog is closed.
     */
    public static void dismissDialog()
    {
        if (loadingDialog != null)
        {
            if (loadingDialog.isShowing())
            {
                try
                {
                    loadingDialog.dismiss();


                    ActivityManager am = (ActivityManager) AvvalMarket.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    // Index 0 is the most recent task, and its topActivity decides which reload
                    // path is taken.
                    List taskList = am.getRunningTasks(10);
                    ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) taskList.get(0);

                    // reload the current fragment, or restart the activity when it isn't MainActivity
                    if (task.topActivity.getClassName().contains("MainActivity"))
                    {
                        Fragment fragment = getCurrentFragment(AvvalMarket.currentActivity);
                        if (fragment != null)
                        {
                            // Detaching then attaching the top back-stack fragment makes it
                            // recreate its view and load again; two transactions, since the
                            // fragment library folds a detach and attach made in one.
                            FragmentTransaction ft = ( (androidx.appcompat.app.AppCompatActivity)AvvalMarket.currentActivity).getSupportFragmentManager().beginTransaction();
                            ft.detach(fragment).commitNow();
                            ft = ( (androidx.appcompat.app.AppCompatActivity)AvvalMarket.currentActivity).getSupportFragmentManager().beginTransaction().attach(fragment);
                            ft.commit();
                        }
                    }
                    else
                    {
                        // Finishes the activity and then starts its same intent, which recreates
                        // the screen from scratch.
                        AvvalMarket.currentActivity.finish();
                        AvvalMarket.currentActivity.startActivity(AvvalMarket.currentActivity.getIntent());
                    }
                }
                catch (IllegalArgumentException ex)
                {
                    // Only IllegalArgumentException is caught, such as the one from dismissing a
                    // dialog whose window is no longer attached; other exceptions propagate.
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void stopObserving(Context context)
    {
        NetworkChangeReceiver.unRegisterObserver(context, networkListener);
    }

    private static void showDialog(Context context)
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            try
            {
                loadingDialog.dismiss();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
        }

        // The animation style is passed here as the dialog's theme.
        loadingDialog = new Dialog(context, R.style.DialogDownUpAnimation);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loadingDialog.setContentView(R.layout.network_error_loading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps don't close the dialog, but back can still cancel it, since cancelable
        // keeps its default.
        loadingDialog.setCanceledOnTouchOutside(false);

        // Registers on every show, so repeated calls hand the same listener object to the receiver
        // again.
        NetworkChangeReceiver.registerObserver(context, networkListener);


        if (loadingDialog != null)
        {
            if (!loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
        }

    }


    /**
     * Returns the fragment whose tag equals the name of the top back-stack entry, so it only finds
     * fragments added under the same tag as their back-stack name. Example: with 3 entries it
     * reads entry 2, and with 0 it returns null. The context must be an AppCompatActivity or the
     * cast throws.
     */
    private static Fragment getCurrentFragment(Context context)
    {
        androidx.appcompat.app.AppCompatActivity hostActivity = (androidx.appcompat.app.AppCompatActivity)context;
        androidx.fragment.app.FragmentManager manager = hostActivity.getSupportFragmentManager();
        int backStackEntryCount = manager.getBackStackEntryCount();
        if (backStackEntryCount - 1 > -1)
        {
            String tag = manager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            return manager.findFragmentByTag(tag);
        }
        return null;
    }

}
