/*
 * Shows a screen with a back button and a WebView that renders the raw license resource as HTML.
 * The resource is read fully into memory on the main thread during onCreate.
 */
package it.obderix.sealux.activities.privacypolicy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.activities.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrivacyPolicyActivity extends BaseActivity {

    private static Logger Log = LoggerFactory.getLogger(PrivacyPolicyActivity.class.getSimpleName());

    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable throwable) {
        Log.error(message, throwable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        // The on-screen back button acts like the system back key.
        findViewById(R.id.privacipolicy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView myWebView = (WebView) findViewById(R.id.privacipolicy_content);
        // The whole text is handed to loadData as HTML with UTF-8 declared, so the resource has to
        // be HTML.
        myWebView.loadData(readTextFromResource(R.raw.license), "text/html", "utf-8");
    }

    /**
     * Copies the stream into memory one byte at a time and decodes it with the platform default
     * charset. On an IOException the bytes read so far are returned, and an empty resource gives
     * an empty string.
     */
    private String readTextFromResource(int resourceID) {
        InputStream raw = getResources().openRawResource(resourceID);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int i;
        try {
            i = raw.read();
            while (i != -1) {
                stream.write(i);
                i = raw.read();
            }
            raw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toString();
    }
}
