/*
 * Embeds a chart view in the widget's LinearLayout and feeds it a panel image URL and access token
 * fetched over HTTP from the server address in preferences. With a configured dashboard and panel,
 * one render request yields the link and token. With only a URL, every dashboard and panel on the
 * server is searched for a render link equal to that URL, and the state then switches to the
 * direct path. Network work runs on the app's Grafana thread, while view setup runs on the main
 * thread. mPreparing stops further fetching once both values are known, and mStarted remembers a
 * start() that came before the view was ready. A tap opens a popup that shares the same timeserie
 * object and reports changes back through onChangedTimeserie.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.popups.GrafanaPopup;
import it.obderix.sealux.helpers.popups.listener.GrafanaListener;
import it.obderix.sealux.helpers.popups.objects.GrafanaTimeserie;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.SimpleHttpURLConnection;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.GrafanaDraweeView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrafanaDecorator extends BaseDecorator implements GrafanaListener {

    private static Logger Log = LoggerFactory.getLogger(GrafanaDecorator.class.getSimpleName());
    private static void DEBUG(String s)            { Log.debug(s); }
    private static void ERROR(String s) { Log.error(s); }
    private static void ERROR(String s, Throwable t) { Log.error(s, t); }

    /**
     * Volatile because these are written by the background tasks and read by the main thread in
     * initView.
     */
    private volatile String mGrafanaUrl;
    private volatile String mGrafanaToken;
    private volatile String mGrafanaDashboard;
    private volatile String mGrafanaPanel;
    /**
     * Read from the "refresh" setting in initView and may be null if the setting is absent.
     */
    private Integer mGrafanaRefresh;
    /**
     * One instance is shared by the popup and the chart view, so both see the same selection.
     */
    private GrafanaTimeserie mGrafanaTimeserie;
    PopupWindow mPopupWindow ;


    private GrafanaDraweeView grafanaDraweeView;

    private GrafanaPopup mDialog;

    /**
     * Stays true until both URL and token are known; while true, each prepareAndInit call posts
     * another fetch task.
     */
    private volatile boolean mPreparing;
    /**
     * Lets initView start playback when start() was called before the view had its URL and token.
     */
    private boolean mStarted;

    /**
     * ResolveUrlAndToken fetches link and token for a known dashboard and panel; ResolveDashboard
     * searches the server for the dashboard and panel whose link matches mGrafanaUrl.
     */
    private enum ResolutionType { ResolveUrlAndToken, ResolveDashboard }
    private volatile ResolutionType mState;
    public GrafanaDecorator(View view, Widget widget) {
        super(view, widget);
        DEBUG("Start GrafanaDecorator "+widget);
        mGrafanaTimeserie = new GrafanaTimeserie();
        mPreparing = true;
        mStarted = false;
        mGrafanaDashboard = getSettingsString("dashboard");
        mGrafanaPanel     = getSettingsString("panel");

        // Example: settings with "dashboard":"d1" go straight to ResolveUrlAndToken; settings
        // without it take the search path and need "url".
        if ( mGrafanaDashboard != null ) {
            mState = ResolutionType.ResolveUrlAndToken;
        }
        else {
            mState = ResolutionType.ResolveDashboard;
            // The URL is read from settings only on the search path; on the other path it comes
            // from the server response.
            mGrafanaUrl = getSettingsString("url");

        }

    }

    @Override
    public View decorate() {
        // Runs before the base decoration so the chart view is added and the fetch is posted on
        // every decorate call.
        prepareAndInit();
        return super.decorate();
    }

    private void prepareAndInit() {
        if ( mPreparing ) {


            // decorate can run many times, so this guard keeps the view and click listener from
            // being added twice.
            if (grafanaDraweeView==null) {
                // Requires the widget's root view to be a LinearLayout, otherwise this cast
                // throws.
                LinearLayout mViewLL = (LinearLayout)mView;
                grafanaDraweeView = new GrafanaDraweeView(mView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mViewLL.addView(grafanaDraweeView, params);

                GrafanaDecorator _this = this;
                grafanaDraweeView.setOnClickListener(v->{

                    // A new popup is built on each tap, with this decorator as listener so
                    // timeserie changes reach onChangedTimeserie.
                    mDialog = GrafanaPopup.newInstance("",mGrafanaTimeserie,_this);

                    mPopupWindow = new PopupWindow(mDialog.createView(_this.mView.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mPopupWindow.dismiss();
                        }
                    });

                });
            }


            // Read on the calling thread and captured by the posted tasks below.
            String serverAddr = PreferenceUtil.getServerAddress();
            switch (mState) {
                case ResolveDashboard:
                    // If URL and token are already known, clearing mPreparing here makes the
                    // posted task return at its first check, and initView runs at the end of this
                    // method.
                    if ( mGrafanaUrl!=null && mGrafanaToken!=null ) {
                        mPreparing = false;
                    }
                    ArcaApp.get().postGrafanaThread(this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again on the worker thread because an earlier task may
                                // already have resolved the values or changed the state.
                                if ( mState != ResolutionType.ResolveDashboard || !mPreparing ) {
                                    return;
                                }
                                // The response must be a JSON object with a "dashboards" array;
                                // without one the task ends and mPreparing stays true.
                                String dashboards_resp = SimpleHttpURLConnection.sendGet(String.format(java.util.Locale.ENGLISH,"http://%s/dashboard_server/api/v1/dashboards?all=",serverAddr));
                                JSONObject dashboards_json = new JSONObject(dashboards_resp);
                                if ( !dashboards_json.has("dashboards") ) {
                                    return;
                                }
                                JSONArray jalist = dashboards_json.getJSONArray("dashboards");
                                if ( jalist==null || jalist.length()==0 ) {
                                    return;
                                }

                                // For each dashboard id, fetch its "panels" object, then request
                                // render info for each panel key. Example: dashboard "d1" with
                                // panels "p1" and "p2" leads to requests for dashboards/d1, then
                                // panels/d1/p1/render and panels/d1/p2/render.
                                for ( int jj=0; jj<jalist.length(); jj++ ) {
                                    JSONObject dash =  jalist.getJSONObject(jj);
                                    String dashId = dash.getString("id");
                                    if ( dashId==null ) {
                                        return;
                                    }

                                    String dashboard_resp = SimpleHttpURLConnection.sendGet(String.format(java.util.Locale.ENGLISH,"http://%s/dashboard_server/api/v1/dashboards/%s",serverAddr,dashId));
                                    JSONObject dashboard_json = new JSONObject(dashboard_resp);
                                    // Dashboards without a panels object are skipped, not treated
                                    // as a failure.
                                    if ( !dashboard_json.has("panels")) {
                                        continue;
                                    }
                                    JSONObject panelobj = dashboard_json.getJSONObject("panels");
                                    if ( panelobj == null ) {
                                        continue;
                                    }
                                    Iterator<String> panelKeys = panelobj.keys();
                                    while ( panelKeys.hasNext() ) {
                                        String panelKey = panelKeys.next();
                                        String panel_resp = SimpleHttpURLConnection.sendGet(String.format(java.util.Locale.ENGLISH,"http://%s/dashboard_server/api/v1/panels/%s/%s/render",serverAddr,dashId,panelKey));
                                        JSONObject panel_json = new JSONObject(panel_resp);
                                        if ( panel_json.has("link") && panel_json.has("token") ) {
                                            String link = panel_json.getString("link");
                                            panel_json.getString("token");
                                            // The first panel whose link equals the configured URL
                                            // wins. Calling prepareAndInit again on this worker
                                            // thread posts a ResolveUrlAndToken task. The view
                                            // already exists and mPreparing is still true, so no
                                            // view work happens here.
                                            if ( link.equals(mGrafanaUrl)) {
                                                mGrafanaDashboard = dashId;
                                                mGrafanaPanel = panelKey;
                                                mState = ResolutionType.ResolveUrlAndToken;
                                                prepareAndInit();
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Reached only when no panel matched. The token then comes from
                                // the top-level dashboards response, and getString throws into the
                                // catch if it is absent.
                                mGrafanaToken = dashboards_json.getString("token");
                                if ( mGrafanaUrl!=null && mGrafanaToken!=null ) {
                                    mPreparing = false;
                                }
                            } catch (Throwable ex) {
                                // Any network or JSON failure is only logged and leaves mPreparing
                                // true, so the next decorate tries again.
                                ERROR("Exception sending http message",ex);
                            }
                        }
                    });
                    break;
                case ResolveUrlAndToken:
                    ArcaApp.get().postGrafanaThread(this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if ( mState != ResolutionType.ResolveUrlAndToken || !mPreparing ) {
                                    return;
                                }
                                // Uses the ids from settings or the ids found by the search path.
                                String panel_resp = SimpleHttpURLConnection.sendGet(String.format(java.util.Locale.ENGLISH,"http://%s/dashboard_server/api/v1/panels/%s/%s/render",serverAddr,mGrafanaDashboard,mGrafanaPanel));
                                JSONObject panel_json = new JSONObject(panel_resp);
                                mGrafanaUrl = panel_json.getString("link");
                                mGrafanaToken = panel_json.getString("token");
                                if ( mGrafanaUrl!=null && mGrafanaToken!=null ) {
                                    mPreparing = false;
                                    // The view setters must run on the main thread, so
                                    // initialization is posted there instead of being called
                                    // directly.
                                    ArcaApp.get().postMainThread(this, new Runnable() {
                                        @Override
                                        public void run() {
                                            initView();
                                        }
                                    });
                                }
                            } catch (Throwable ex) {
                                ERROR("Exception sending http message",ex);
                            }
                        }
                    });
                    break;
            }
        }
        // When the values are already known, the view is set up directly. On a first call with a
        // pending fetch, setup happens later through the posted main-thread task.
        if ( !mPreparing ) {
            initView();
        }
    }

    private void initView() {
        try {
            // The guard keeps repeated decorate calls from resetting a view that already has its
            // URL and token.
            if ( !grafanaDraweeView.isInitialized() ) {
                mGrafanaRefresh = getSettingsInt("refresh");
                grafanaDraweeView.setTimeserie(mGrafanaTimeserie);
                grafanaDraweeView.setImageUrl(mGrafanaUrl);
                grafanaDraweeView.setToken(mGrafanaToken);
                grafanaDraweeView.setRefresh(mGrafanaRefresh);
                // Playback starts here only if start() was requested earlier; otherwise a later
                // start() begins it.
                if ( mStarted ) {
                    grafanaDraweeView.start();
                }
            }
        } catch ( Throwable ex ) {
            ERROR("Exception initView",ex);
        }
    }


    public void start() {
        // The flag is set even when the view does not exist yet, so initView can start it later.
        mStarted = true;
        if (grafanaDraweeView !=null) {
            grafanaDraweeView.start();
        }
    }

    public void stop() {
        // Clearing the flag keeps a later initView from starting playback after a stop.
        mStarted = false;
        if (grafanaDraweeView !=null) {
            grafanaDraweeView.stop();
        }}

    public boolean isPlaying() {
        // Reports false until the chart view has been created by decorate.
        if (grafanaDraweeView !=null) {
            return grafanaDraweeView.isPlaying();
        }
        return false;
    }

    @Override
    public void onChangedTimeserie() {
        // Stop followed by start restarts playback with the shared timeserie and leaves mStarted
        // true.
        stop();
        start();

    }
}
