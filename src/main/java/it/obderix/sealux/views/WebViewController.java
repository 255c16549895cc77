/*
 * Keeps a back button in step with a WebView's history, showing it only while the page can go
 * back.
 */
package it.obderix.sealux.views;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebViewController extends WebViewClient {

    final Button mBackButton;

    public WebViewController(final Button backButton) {
        mBackButton = backButton;
    }

    /**
     * The same check runs when a page starts and when it finishes, so the button is updated even
     * if a load never completes.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view.canGoBack()) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view.canGoBack()) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }
    }
}
