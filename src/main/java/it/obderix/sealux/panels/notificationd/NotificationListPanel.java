/*
 * Fragment panel that lists the alarm notifications of one notification group handler, newest
 * first, with pull-to-refresh. newInstance turns the panel's model string into a type and an
 * optional channel filter. inflateLayout then picks the handler from those two values, builds the
 * list and fills the adapter with a copy of the handler's history. Each NotificationObjectsUpdate
 * on the EventBus reaches onEventMainThread on the main thread, which hands the adapter a new copy
 * and stops the spinner; invalidate and update call that method directly, while onResume requests
 * new data and reloads the adapter itself. The panel registers with the bus when its view is
 * created and unregisters only in onDestroy.
 */
package it.obderix.sealux.panels.notificationd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.events.NotificationObjectsUpdate;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.notificationmanager.NotificationGroupHandler;
import it.obderix.sealux.objects.AlarmNotificationObject;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.map2d.Map2dPanel;
import it.obderix.sealux.panels.notificationd.adapter.NotificationsPanelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NotificationListPanel
 *
 * Panel that shows the list of Notifications.
 */
public class NotificationListPanel extends BasePanel {
    private static Logger Log = LoggerFactory.getLogger(Map2dPanel.class.getSimpleName());

    /**
     * Debug output is written only while ArcaApp.ENABLE_LOGS_LAYOUT is on; the ERROR helpers
     * always log.
     */
    private static void DEBUG(final String log) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(log);
    }

    private static void ERROR(final String log, final Throwable t) {
        Log.error(log, t);
    }

    private static void ERROR(final String log) {
        Log.error(log);
    }

    private SwipeRefreshLayout mRefreshLayout;
    private NotificationsPanelAdapter mAdapter;
    private RecyclerView mNotificationListView;
    private NotificationGroupHandler mNotificationGroupHandler;
    /**
     * Replaced with a fresh copy on each update, so the adapter's in-place sort never reorders the
     * handler's own history.
     */
    private List<AlarmNotificationObject> mNotifications = new ArrayList<>();
    /**
     * Set by newInstance; while it is null, inflateLayout stops early and every method that needs
     * the handler or adapter stays idle.
     */
    private String mType;
    /**
     * Channels from the part of the model after the colon, split on commas; null when the model
     * names none.
     */
    private String[] mFilteredChannels;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        try {
            // The check avoids a second registration when the view is created again, since
            // unregistering happens only in onDestroy.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            inflateLayout(v);
        } catch (Throwable e) {
            // A failure while registering or building the list is logged here and not rethrown.
            ERROR("Exception while creating panel", e);
        }
    }

    @Override
    protected void inflateLayout(final View rootView) {
        super.inflateLayout(rootView);
        if (mType == null) {
            return;
        }

        // A non-empty channel filter chooses the handler by channels; otherwise the type string
        // chooses it, for example "tms" or "0".
        if ((mFilteredChannels != null) && (mFilteredChannels.length > 0)) {
            mNotificationGroupHandler = ArcaApp.get().getNotificationManager().getGroupHandler(mFilteredChannels);
        } else {
            mNotificationGroupHandler = ArcaApp.get().getNotificationManager().getGroupHandler(mType);
        }
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.notifications_refresh);
        mNotificationListView = (RecyclerView) rootView.findViewById(R.id.notifications_list);
        // 1 is the vertical orientation, which draws a divider between rows.
        mNotificationListView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mAdapter = new NotificationsPanelAdapter(mNotificationGroupHandler);
        // The adapter sorts the list it receives in place, so it gets a copy rather than the
        // handler's own history.
        mAdapter.setData(new ArrayList<>(mNotificationGroupHandler.getHistory(mFilteredChannels)));
        mNotificationListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNotificationListView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only asks the handler for new data; the spinner stays on until onEventMainThread
                // next runs and switches it off.
                mNotificationGroupHandler.updateFirst();
                mRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void invalidate() {
        // The event argument is never read, so a null event simply rereads and redraws the current
        // history.
        onEventMainThread(null);
    }

    @Override
    public void update() {
        onEventMainThread(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh data and shows the cached history at once; both calls are skipped until
        // inflateLayout has set the handler and adapter.
        if (mNotificationGroupHandler != null)
            mNotificationGroupHandler.updateFirst();
        if (mAdapter != null && mNotificationGroupHandler != null)
            mAdapter.setData(new ArrayList<>(mNotificationGroupHandler.getHistory(mFilteredChannels)));
    }

    /**
     * Runs on the main thread for each NotificationObjectsUpdate. It rereads the filtered history,
     * hands a fresh copy to the adapter and stops the refresh spinner. It does nothing until
     * inflateLayout has set the handler, adapter and refresh layout.
     */
    public void onEventMainThread(NotificationObjectsUpdate event) {
        if (mNotificationGroupHandler == null || mAdapter == null || mRefreshLayout == null)
            return;
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            DEBUG("Event AsObjectUpdate got.");
        mNotifications = new ArrayList<>(mNotificationGroupHandler.getHistory(mFilteredChannels));
        mAdapter.setData(mNotifications);
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setRefreshing(false);
    }

    public static NotificationListPanel newInstance(Panel panelObject) {
        NotificationListPanel instance = new NotificationListPanel();
        instance.setPanelObject(panelObject);

        // A notification may name a model that no panel holds, such as "alarms_manager_log": with
        // no panel object the list takes the alarm manager's model, all channels.
        String settings = panelObject != null ? panelObject.getModel() : PanelsFactory.PANEL_ALARM_MANAGER_LOG;
        Bundle data = new Bundle(1);
        data.putInt("item_layout_id_arg", instance.getLayoutId());
        instance.setArguments(data);

        // Worked mapping: "alarms_watch_ais" gives type "ais"; "alarms_manager_log:A,B" gives type
        // "0" with channels A and B; any other model gives an empty type, which, unlike null,
        // still lets inflateLayout build the list.
        if ("alarms_watch_tms".equals(settings)) {
            instance.setType("tms");
        } else if ("alarms_watch_sem".equals(settings)) {
            instance.setType("sem");
        } else if ("alarms_watch_ais".equals(settings)) {
            instance.setType("ais");
        } else if (settings.startsWith("alarms_manager_log")) {
            instance.setType("0");
            if (settings.startsWith("alarms_manager_log:")) {
                // Only the text between the first and second colon becomes the filter, so
                // "alarms_manager_log:A,B:C" filters on A and B.
                String[] alarmTypes = settings.split(":");
                instance.setFilteredChannels(alarmTypes[1]);
            }
        } else {
            instance.setType("");
        }
        return instance;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setFilteredChannels(final String filteredChannels) {
        try {
            // "A,B" becomes ["A", "B"]; a null argument throws inside the try, is logged, and
            // leaves the previous filter in place.
            mFilteredChannels = filteredChannels.split(",");
        } catch (final Throwable t) {
            ERROR("Error on setFilteredChannels:", t);
        }
    }

    @Override
    protected void watch() {
        super.watch();
        // The handler exists only after inflateLayout, so a watch before that forwards nothing.
        if (mNotificationGroupHandler != null) {
            mNotificationGroupHandler.watch();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notifications_list_panel;
    }
}
