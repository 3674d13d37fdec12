/*
 * Hides a progress bar when a WebView page finishes and drops link taps while a load is still
 * running. pageFinished is cleared on each page start and each accepted navigation, and set again
 * on finish. skipNextFinish, when set from outside, makes the next finish event leave both
 * pageFinished and the bar unchanged, then resets itself.
 */
package app.util;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ProgressWebViewClient extends WebViewClient {
    public ProgressBar progressBar;
    public boolean pageFinished = true;
    public boolean skipNextFinish = false;

    public ProgressWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!skipNextFinish) {
                pageFinished = true;
                progressBar.setVisibility(View.GONE);
        } else {
            skipNextFinish = false;
        }

    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
            pageFinished = false;

    }

    /**
     * Always returns true, so the WebView never navigates on its own: while a page is still
     * loading the tap is dropped, and otherwise the URL is loaded here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!pageFinished) {

            return true;
        }
        pageFinished = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.loadUrl(request.getUrl().toString());
        } else {

            progressBar.setVisibility(View.GONE);
        }

        return true;


    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();  // Do not load pages whose certificate fails validation
    }
}
