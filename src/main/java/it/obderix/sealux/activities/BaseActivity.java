/*
 * Base for the app's activities: it applies the stored screen orientation, the locale and font
 * wrapping, reports foreground and background to the application object, and asks for external
 * storage permission to switch file logging on or off. It also offers helpers for panel fragments
 * and the privacy page. reloadPanels runs ReloadTask, which tears down the client state machine,
 * the object store, cached panels and the protocol service off the main thread. It then either
 * relaunches ConnectActivity with the activities above it cleared or, when the caller already is
 * ConnectActivity, restarts that activity's state machine in place.
 */
package it.obderix.sealux.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.activities.privacypolicy.PrivacyPolicyActivity;
import it.obderix.sealux.activities.server.ConnectActivity;
import it.obderix.sealux.events.ReloadPanelsActivityEvent;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.storage.PreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    private static Logger Log = LoggerFactory.getLogger(BaseActivity.class.getSimpleName());

    /**
     * Looked up from R.id.main_layout in setContentView; it is null before that call, when the
     * layout has no such id, and after onDestroy.
     */
    protected View mRoot;
    /**
     * Dismissed in both onStop and onDestroy, but set back to null only in onStop.
     */
    protected PopupWindow mPopupWindow;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int PERMISSION_RESPONSE_WRITE_EXTERNALSTORAGE = 1;

    /**
     * Holds only the most recent task started by reloadPanels, which is the one onDestroy cancels.
     */
    private AsyncTask mReloadTask = null;

    private static void DEBUG(String message) {
        Log.debug(message);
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

        // Any mode other than the three handled below leaves the requested orientation unchanged.
        int mode = ArcaApp.get().getPanelsManager().getOrientationMode();
        PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
        if(mode == PanelsManager.SCREEN_MODE_AUTO) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if(mode == PanelsManager.SCREEN_MODE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(mode == PanelsManager.SCREEN_MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {

        // A cancelled AsyncTask does not run onPostExecute, so a destroyed activity never launches
        // ConnectActivity or finishes itself from the task.
        if (mReloadTask != null){
            mReloadTask.cancel(true);
            mReloadTask = null;
        }

        if(mPopupWindow != null)
            mPopupWindow.dismiss();

        // Removes this activity from the i18n manager before the base class tears it down.
        ArcaApp.get().getI18NManager().unregister(this);
        mRoot = null;
        super.onDestroy();
    }


    @Override

    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Only intents with extras are handled. The "openFragment" string, which is null when
        // absent, is stored as the panel to open and broadcast in a ReloadPanelsActivityEvent.
        Bundle extras = intent.getExtras();
            if(extras != null){
                String panelActivity = extras.getString("openFragment");
                ArcaApp.get().getPanelsManager().setOpenPanelActivity(panelActivity);
                ERROR("Start onNewIntent:"+panelActivity);
                EventBus.getDefault().post(new ReloadPanelsActivityEvent(panelActivity));
    }

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mRoot = findViewById(R.id.main_layout);
        // While the ring-bell server is enabled, every layout set through this method triggers a
        // check for new messages.
        if(ArcaApp.get().getPanelsManager().isRingbellServerEnabled()){
            ArcaApp.get().getRingBellServerManager().checkNewMessages();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and the result is then wrapped for Calligraphy fonts, so
        // both are in place before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleManager.setLocale(newBase)));
    }

    public void askPermissions() {
        // With the permission already granted, file logging is switched on at once. Otherwise the
        // request is made only when the system reports that no rationale is due, and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_RESPONSE_WRITE_EXTERNALSTORAGE);
            }
        } else {
            ArcaApp.get().configureLogs(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_RESPONSE_WRITE_EXTERNALSTORAGE: {
                // An empty result array, as when the request is interrupted, counts as a denial
                // and turns file logging off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ArcaApp.get().configureLogs(true);
                } else {
                    ArcaApp.get().configureLogs(false);
                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityBG in onStop, so the application object hears of each start and
        // stop of every subclass.
        ArcaApp.get().onActivityFG();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ArcaApp.get().onActivityBG();
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * The transaction is posted to the app's main UI handler, so it runs later on the main thread.
     * Any exception from it, such as commit after the state was saved, is caught and logged with
     * the panel's model when one is set, or an empty string otherwise.
     */
    protected void replaceFragment(final int fragmentID, final BasePanel fragment, boolean addToBackstack) {
        Runnable replaceRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(fragmentID, fragment);
                    ft.commit();
                } catch (Throwable t) {
                    ERROR("replaceFragment exception: " + (fragment != null && fragment.getPanelObject() != null ? fragment.getPanelObject().getModel() : ""), t);
                }
            }
        };

        ArcaApp.get().getMainUIHandler().post(replaceRunnable);
    }

    public void reloadPanels(){
        mReloadTask = new ReloadTask(this);
        mReloadTask.execute();
    }

    public void switchUser() {
        // Both flags are stored before the reload begins, so they are already set when the
        // reconnect runs.
        PreferenceUtil.setAreaSwitchedState(true);
        PreferenceUtil.setIsSwitchingUser(true);
        reloadPanels();
    }

    public void openPrivacyPolicyPage(){
        Intent i = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(i);
    }

    /**
     * Static and holding only a weak reference, so a running task does not keep the activity
     * alive. If the activity has been collected, onPostExecute only logs.
     */
    private static class ReloadTask extends AsyncTask<Object, Object, String>{

        private WeakReference<BaseActivity> activityReference;

        ReloadTask(BaseActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Object... params) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start ReloadTask::doInBackground()");
            // Teardown order matters: the stored data is cleared through the live ObjectStore
            // instance before that singleton is destroyed, and the protocol service is stopped
            // after the app and panel caches are cleaned.
            ClientFsm.destroyInstance();

            //remove stuff stored in db (including panels & decks)
            ObjectStore.get().clearDb();
            ObjectStore.destroySingleton();

            ArcaApp.get().cleanUp();
            PanelsFactory.cleanPanels();

            ProtocolService.stopProtocol();

            // The AV terminal selection is set to -1 and the notification groups to an empty set,
            // so none of the previous choices carry into the next session.
            PreferenceUtil.selectAVTerminal(-1);
            PreferenceUtil.setNotificationGroups(new HashSet<String>());

            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("End ReloadTask::doInBackground()");
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start ReloadTask::onPostExecute()");
                // CLEAR_TOP with SINGLE_TOP makes an existing ConnectActivity in the task be
                // reused and drops the activities above it. Server index 0 is passed as the extra.
                Intent startIntent = new Intent(ArcaApp.get().getApplicationContext(), ConnectActivity.class);
                startIntent.putExtra(ConnectActivity.SERVER_INDEX, 0);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("   ReloadTask::onPostExecute:" + activityReference );
                BaseActivity activity = activityReference != null ? activityReference.get() : null;
                if (activity != null) {
                    // When the caller is already ConnectActivity, only its state machine is
                    // restarted, with no new copy launched and nothing finished.
                    if (!(activity instanceof ConnectActivity)) {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("   start ConnectActivity");
                        activity.startActivity(startIntent);
                        activity.finish();
                    } else {
                        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("   start FSM");
                        ((ConnectActivity) activity).startFSM();
                    }
                }
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("End ReloadTask::onPostExecute()");
        }
    }
}
