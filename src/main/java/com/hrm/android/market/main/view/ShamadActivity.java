/*
 * Shows, in a WebView with JavaScript enabled, the URL passed in the "shamad_url" extra. The
 * WebViewClient keeps page navigation inside the view instead of handing it to a browser. If the
 * extra is missing, the view stays empty.
 */
package com.hrm.android.market.main.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hrm.android.market.R;

public class ShamadActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_shamad);

        Intent intent = getIntent();
        String message = intent.getStringExtra("shamad_url");
        WebView webView = (WebView) findViewById(R.id.web_view_shamad);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebViewClient(new WebViewClient());
        if (message != null)
            webView.loadUrl(message);
    }
}
