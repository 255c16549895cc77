/*
 * Connection screen shown while the client state machine connects to the configured server. On
 * create it registers on the EventBus, asks for storage permission, and starts a five-second timer
 * that reveals the back button. It sends the user to setup when no server address is stored, and
 * every resume hides the info lines and calls startFSM. Progress arrives as ProgressStatus events
 * on the main thread: READY moves on to PanelsActivity, while the error states show retry and
 * privacy buttons. Retry goes through reloadPanels, whose task ends by calling startFSM back on
 * this activity.
 */
package it.obderix.sealux.activities.server;

import android.content.Intent;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.activities.BaseActivity;
import it.obderix.sealux.activities.PanelsActivity;
import it.obderix.sealux.events.ProgressStatus;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.UUIDHelper;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.storage.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectActivity extends BaseActivity {

    private static final String TAG = "ConnectActivity";
    private static Logger Log = LoggerFactory.getLogger(ConnectActivity.class.getSimpleName());

    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable throwable) {
        Log.error(message, throwable);
    }

    /**
     * Extra key that BaseActivity's reload task sets when it relaunches this screen.
     */
    public static final String SERVER_INDEX = "it.obderix.sealux.server_index";

    /**
     * Created on the main thread in onCreate, so the timer thread can hand the view change back to
     * it.
     */
    private Handler handler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private EventBus bus = EventBus.getDefault();
    /**
     * Milliseconds, so the back button appears five seconds after onCreate.
     */
    private static final long TIMER_DELAY = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        bus.register(this);
        askPermissions();

        // show the back button once the timer fires
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                return false;
            }
        });

        mTimerTask = new TimerTask() {
            public void run() {
                // Timer runs this on its own background thread, so the view change is sent to the
                // main-thread handler instead of being done here.
                handler.sendEmptyMessage(0);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, TIMER_DELAY);

        // An empty stored address sends the user to SetupActivity and finishes this screen.
        if (PreferenceUtil.getServerAddress().isEmpty()) {
            openSetupActivity(null);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        hideAll();
        // Views are hidden first, and the runnable posted by startFSM shows the contacting line
        // again with the current server address.
        startFSM();
    }

    @Override
    public void onDestroy(){
        bus.unregister(this);
        super.onDestroy();
        // Cancelling both the task and the timer stops a pending run from reaching the handler
        // after the activity is gone.
        mTimerTask.cancel();
        mTimer.cancel();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        ERROR("onNewIntent("+intent+")");
        // Only tag-discovered actions are acted on, shown as a long toast with the tag's
        // description. The base class handling of extras is not called here.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Toast.makeText(this, getString(R.string.tag_detected) + tag.toString(), Toast.LENGTH_LONG).show();
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("onNewIntent(): NFC tag detected: " + tag.toString());
        }
    }

    private void hideAll() {
        findViewById(R.id.layout_line1).setVisibility(View.GONE);
        findViewById(R.id.layout_line2).setVisibility(View.GONE);
        findViewById(R.id.layout_line3).setVisibility(View.GONE);
        findViewById(R.id.layout_line4).setVisibility(View.GONE);
        findViewById(R.id.textView22).setVisibility(View.GONE);
        findViewById(R.id.textView23).setVisibility(View.GONE);
        findViewById(R.id.imageView).setVisibility(View.GONE);
    }


    private String readNdefText(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();
        String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16"; //Get the Text Encoding
        int languageCodeLength = payload[0] & 0077; //Get the Language Code, e.g. "en"
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * The View argument is never read, so onCreate can pass null.
     */
    public void openSetupActivity(View v) {
        startActivity(new Intent(getApplicationContext(), SetupActivity.class));
        ConnectActivity.this.finish();
    }

    /**
     * EventBus calls this on the main thread, by its method name, for each ProgressStatus posted
     * while this activity is registered. The branch is picked from e.state.
     */
    public void onEventMainThread(ProgressStatus e) {
        switch (e.state) {
            case READY: {
                // later READY notices (area replies) are for the panels, not for a second start
                bus.unregister(this);
                ((TextView) findViewById(R.id.tv_status_text)).setText(R.string.conn_completed);
                // Posting defers the switch until event dispatch has returned; then PanelsActivity
                // is started and this screen finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent panels = new Intent(ConnectActivity.this, PanelsActivity.class);
                        startActivity(panels);
                        ConnectActivity.this.finish();
                    }
                });
                break;
            }
            case ERROR: {
                // ERROR keeps the status panel but swaps the progress view for retry, back and
                // privacy buttons. Retry restores the loading view and reruns reloadPanels.
                findViewById(R.id.tv_status_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_error_panel).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_status_text)).setText(R.string.connection_view_not_connected);
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_status_progress).setVisibility(View.GONE);
                Button retry = (Button)findViewById(R.id.tv_status_btn_retry);
                retry.setVisibility(View.VISIBLE);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.tv_status_panel).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_error_panel).setVisibility(View.GONE);
                        findViewById(R.id.tv_status_progress).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_status_btn_retry).setVisibility(View.GONE);
                        findViewById(R.id.privacyPolicyBtn).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.tv_status_text)).setText(R.string.connection_view_loading_configuration);
                        reloadPanels();
                    }
                });
                Button privacyBtn = (Button)findViewById(R.id.privacyPolicyBtn);
                privacyBtn.setVisibility(View.VISIBLE);
                privacyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrivacyPolicyPage();
                    }
                });
                break;
            }
            case ERROR_DEV_NOTREG:
                // Device not registered: the error panel is shown with this device's UUID in the
                // footer text. Its retry goes back to the status panel and reloads the same way.
                findViewById(R.id.tv_status_panel).setVisibility(View.GONE);
                findViewById(R.id.tv_error_panel).setVisibility(View.VISIBLE);
                String s = getResources().getString(R.string.connection_view_contact_admin, UUIDHelper.getUUID(this));
                ((TextView) findViewById(R.id.tv_error_footer)).setText(s);
                Button retry2 = (Button)findViewById(R.id.tv_error_btn_retry);
                retry2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.tv_status_panel).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_error_panel).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.tv_status_text)).setText(R.string.connection_view_loading_configuration);
                        reloadPanels();
                    }
                });
                Button privacyBtn2 = (Button)findViewById(R.id.privacyPolicyBtn2);
                privacyBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrivacyPolicyPage();
                    }
                });
                break;
            // The intermediate states only reset the status text to loading; every other state
            // leaves the screen unchanged.
            case STARTING:
            case HAS_CONFIG:
            case HAS_DECKS:
                ((TextView)findViewById(R.id.tv_status_text)).setText(R.string.connection_view_loading_configuration);
                break;
            default:
                break;
        }
    }

    /**
     * Work is posted to a Handler on the calling thread's looper, so it runs after the current
     * callback. When the state machine is already started, a READY event is posted at once and the
     * screen moves on as if the connection had just completed. Otherwise the protocol service is
     * started and progress comes back as events.
     */
    public void startFSM() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ERROR("Start startFSM()");
                // msg_contacting needs one format placeholder, filled with the stored server
                // address.
                String s = String.format(getResources().getString(R.string.msg_contacting), PreferenceUtil.getServerAddress());
                ((TextView) findViewById(R.id.textView20)).setText(s);
                findViewById(R.id.layout_line1).setVisibility(View.VISIBLE);
                if (ClientFsm.get().isStarted())
                    EventBus.getDefault().post(new ProgressStatus(ClientFsm.State.READY));
                else
                    ProtocolService.startProtocol();
                ERROR("End startFSM()");
            }
        });
    }
}
