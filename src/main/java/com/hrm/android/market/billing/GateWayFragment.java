/*
 * Shows a payment page by building, from the fragment arguments, a hidden HTML form that submits
 * itself by script and loading it into a WebView. The "key-gateway" argument picks both the form
 * and the amount scaling. A WebViewClient from PurchaseUtil handles page progress, and the close
 * button dismisses the dialog. Every dismissal calls the OnCloseListener set by the caller, which
 * is how the opener learns the payment flow ended. onDestroyView tears the WebView down.
 */
package com.hrm.android.market.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hrm.android.market.R;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.rey.material.widget.Button;

import java.lang.reflect.Field;

/**
 * Dialog that posts the payment form to the bank gateway inside a WebView.
 */
public class GateWayFragment extends DialogFragment {
    /**
     * Filled from the "key-price" argument in onCreateView, which overwrites any setPrice value
     * whenever arguments are present.
     */
    private long price;
    private String gateway;
    private PurchaseUtil.OnCloseListener closeListener;
    private String refId;
    private WebView webView;
    private ProgressBar progressBar;
    private Activity activity;
    private View rootView;
    String htmlContent;
    /**
     * 10 for the "saman" gateway and 1 otherwise; only the "saman" form sends an amount.
     */
    int amountMultiplier;

    public void setOnCloseListener(PurchaseUtil.OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "GateWayFragment called");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        // Clears and destroys the WebView, then drops the reference so nothing later touches a
        // destroyed view.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's back handling only logs, so the back key does not close the payment page;
        // the close button or a dismiss call is needed.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Log.d("GateWayFragment", "onBackPressed");
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.dialog_webview, containers, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            refId = bundle.getString("key-ref-id");
            gateway = bundle.getString("key-gateway");
            price = bundle.getLong("key-price");
        }
        // Comparing from the literal side tolerates a null gateway here. For example, price 5000
        // on "saman" puts 50000 in the Amount field.
        amountMultiplier = "saman".equalsIgnoreCase(gateway) ? 10 : 1;

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Unlike the multiplier check above, this call needs gateway to be non-null, so the
        // arguments must carry "key-gateway".
        if (gateway.equalsIgnoreCase("saman")) {
            Log.d("saman_Bank_redirect_url: ", Config.SAMAN_BANK_RedirectUrl);

            // The form is hidden and the trailing script submits it as soon as the page loads, so
            // the user sees only the gateway's response. It posts the scaled amount, the redirect
            // URL from Config and refId as ResNum.
            htmlContent = "<html>\n"
                    + "<form style=\"display:none;\" method=\"POST\" id=\"frm\" action=\"https://sep.shaparak.ir/Payment.aspx\">\n"
                    + "<input type=\"integer\" name=\"Amount\" value=\""
                    + (price * amountMultiplier)
                    + "\">\n<input type=\"integer\" name=\"MID\" value=\"YOUR_MERCHANT_ID\">\n"
                    + "<input type=\"text\" name=\"RedirectUrl\" value=\""
                    + Config.SAMAN_BANK_RedirectUrl
                    + "\">\n<input type=\"text\" name=\"ResNum\" value=\""
                    + refId
                    + "\">\n<input type=\"submit\" text=\"submit\">\n</form>\n<script>\ndocument.getElementById('frm').submit();\n\n</script>\n </html>";

            webView.loadData(htmlContent, "text/html", "UTF-8");
        } else {
            // Any gateway other than "saman" gets this form, which posts only refId and no amount.
            htmlContent = "<html>\n\n"
                    + "  <form style=\"display:none;\" method=\"POST\" id=\"frm\" action=\"https://bpm.shaparak.ir/pgwchannel/startpay.mellat\">\n"
                    + "    \n    <input type=\"hidden\" name=\"RefId\" value=\""
                    + refId
                    + "\" >\n"
                    + "    <input type=\"submit\" text=\"submit\">\n  </form>\n"
                    + "  <script>\n   document.getElementById('frm').submit();\n\n  </script>\n\n</html>";

            webView.loadData(htmlContent, "text/html", "UTF-8");
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The client comes from PurchaseUtil, bound to this fragment, its WebView and its progress
        // bar. isAdded guards the use of activity, which onAttach sets and onDetach clears.
        if (isAdded())
            webView.setWebViewClient(PurchaseUtil.getInstance(activity).getNewClient(progressBar, webView, this));

        Button closeButton = (Button) rootView.findViewById(R.id.buttonClose);
        closeButton.setTypeface(Utility.getYekanFont(activity));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d("GateWayFragment: onDismiss", "called");
        // Runs on every dismissal, whether from the close button or from code, so the caller gets
        // onClose once per dismissal of this dialog.
        if (closeListener != null) {
            Log.d("GateWayFragment: onDismiss", "onCloseListener called");
            closeListener.onClose();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Finds the dialog tagged "PurchaseFragment" among the parent fragment's children and
     * dismisses it. Nothing happens without a parent or without that tag, and a fragment under
     * that tag must be a DialogFragment or the cast fails.
     */
    public void dismissPurchaseDialog() {
        if (getParentFragment() != null) {
            Fragment purchaseFragment = getParentFragment().getChildFragmentManager().findFragmentByTag("PurchaseFragment");
            if (purchaseFragment != null) {
                ((DialogFragment) purchaseFragment).dismiss();
            }
        }
    }

}
