/*
 * Shows the configured url in the widget's WebView with JavaScript and DOM storage on. A back
 * button, hidden at first, is handed to WebViewController, and its clicks call goBack on the web
 * view.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import it.obderix.arca.R;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.WebViewController;

import java.util.Locale;

public class WebViewDecorator extends BaseDecorator {

    final WebView mWebViewContent;
    final Button mBackButton;

    public WebViewDecorator(View view, Widget widget) {
        super(view, widget);

        String url = getSettingsString("url");

        if (settingsJO.has("custom-component")) {
            //the url is relative to the server address
            String serverAddress = PreferenceUtil.getServerAddress();
            url = String.format(Locale.ENGLISH, "http://%s%s", serverAddress, url);
        }

        mBackButton = (Button) mView.findViewById(R.id.webview_back);
        mBackButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mWebViewContent is assigned later in this constructor, but clicks can only
                // arrive after construction ends, so the field is set by then.
                mWebViewContent.goBack();
            }
        });

        mWebViewContent = (WebView) mView.findViewById(R.id.widget_web_content);

        mWebViewContent.getSettings().setBuiltInZoomControls(true);
        mWebViewContent.getSettings().setSupportZoom(false);
        mWebViewContent.setVerticalScrollBarEnabled(true);
        mWebViewContent.getSettings().setJavaScriptEnabled(true);
        mWebViewContent.getSettings().setUseWideViewPort(false);
        mWebViewContent.getSettings().setDomStorageEnabled(true);
        mWebViewContent.getSettings().setDomStorageEnabled(true);
        // WebViewController receives the back button, which otherwise stays hidden from the
        // setVisibility call above.
        mWebViewContent.setWebViewClient(new WebViewController(mBackButton));
        mWebViewContent.loadUrl(url);
    }

    @Override
    public View decorate() {
        return mView;
    }
}
