/*
 * Shows a web page inside a dialog-styled activity. It reads the URL from the "shamadLink" extra,
 * loads it in a JavaScript-enabled WebView scaled to fit the screen, and closes when the close
 * icon is tapped.
 */
package com.hrm.android.market.Activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.TrustAllSslWebViewClient;
import com.hrm.android.market.R;

public class WebViewDialogActivity extends AppCompatActivity {
    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view_dialog);
        // The launching intent must carry extras; without them getExtras() returns null and this
        // line throws.
        String string = getIntent().getExtras().getString("shamadLink");
        WebView webView = (WebView) findViewById(R.id.webViewDialog);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Initial scale 1, together with overview mode and a wide viewport, zooms the page out to
        // fit the view's width.
        webView.setInitialScale(1);
        webView.setFitsSystemWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setWebViewClient(new TrustAllSslWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On a certificate error the load is cancelled, so the page is not shown.
                handler.cancel();
            }
        });
        webView.loadUrl(string);
        AppCompatImageView cancelDialog = (AppCompatImageView) findViewById(R.id.cancelDialog);
        cancelDialog.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_close_gray_24dp));
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the activity without setting a result.
                finish();
            }
        });
    }
}
