package it.obderix.sealux.helpers.notificationmanager.groups;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.NotificationObjectsUpdate;
import it.obderix.sealux.helpers.notificationmanager.NotificationGroupHandler;
import it.obderix.sealux.helpers.schedulejob.jobs.NotificationDataJobInterface;
import it.obderix.sealux.objects.AlarmNotificationEventObject;
import it.obderix.sealux.objects.AlarmNotificationObject;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolEngine;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdNotificationd;
import it.obderix.sealux.protocol.generic.PCmdNotificationdHistory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The notifications of one notificationd class ("sem", "tms", "ais"): the history per device,
 * the unread count, acknowledgements and, in the background job, a status-bar notification for
 * each new alarm.
 */
public class NotificationdGroupHandler extends NotificationGroupHandler implements NotificationDataJobInterface {

    private static Logger Log = LoggerFactory.getLogger(NotificationdGroupHandler.class.getSimpleName());
    private static void ERROR(String message, Throwable t) { Log.error(message, t); }

    /** Records asked for at each history request. */
    static final int HISTORY_LIMIT = 20;

    protected final String mSubtype;
    /** Alarms by device uuid, each with its events sorted by time. */
    private final Map<String, AlarmNotificationObject> mHistory = new LinkedHashMap<>();
    private long mUnreads;
    private Runnable mDoAfter;
    /** True while the background job runs, which notifies new alarms itself. */
    private boolean mNotifyNew;

    /** Receives history replies; the background job's callback runs after the first one. */
    protected final ResultReceiver mHistoryReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            List<AlarmNotificationEventObject> events = new ArrayList<>();
            ArrayList<ProtocolCommand> commands = resultData == null ? null : resultData.<ProtocolCommand>getParcelableArrayList("commands");
            if (commands != null) {
                for (ProtocolCommand cmd : commands) events.addAll(parseHistory(cmd));
            }
            for (AlarmNotificationEventObject event : events) {
                if (mNotifyNew && event.getState() == AlarmNotificationEventObject.ALARM_STATE_NEW
                        && !checkWithLastSentState(event, event.getState())) {
                    notifyNew(event);
                }
                record(event);
            }
            EventBus.getDefault().post(new NotificationObjectsUpdate());
            Runnable doAfter = mDoAfter;
            mDoAfter = null;
            if (doAfter != null) doAfter.run();
        }
    };

    /** Receives the unread count. */
    protected final ResultReceiver mUnreadReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            ArrayList<ProtocolCommand> commands = resultData == null ? null : resultData.<ProtocolCommand>getParcelableArrayList("commands");
            if (commands == null) return;
            for (ProtocolCommand cmd : commands) {
                Long count = parseUnreads(cmd);
                if (count != null) mUnreads = count;
            }
            EventBus.getDefault().post(new NotificationObjectsUpdate());
        }
    };

    public NotificationdGroupHandler(String subtype) {
        mSubtype = subtype;
    }

    @Override
    public void watch() {
        ProtocolService.alarmWatch(null, mSubtype);
    }

    @Override
    public boolean hasCmdType(int type) {
        return type == PCmdNotificationd.cmd_type;
    }

    @Override
    public void addNotification(String subtype, AlarmNotificationEventObject currentEvent) {
        record(currentEvent);
        requestUnreads();
    }

    @Override
    public boolean checkWithLastSentState(AlarmNotificationEventObject currentEvent, int state) {
        synchronized (mHistory) {
            AlarmNotificationObject alarm = alarmOf(currentEvent.getDeviceUUID());
            boolean same = alarm.getLastSentAction() == state;
            alarm.setLastSentAction(state);
            return same;
        }
    }

    /** The alarms that have events; the channels do not filter notificationd classes. */
    @Override
    public Collection<AlarmNotificationObject> getHistory(String[] key) {
        List<AlarmNotificationObject> alarms = new ArrayList<>();
        synchronized (mHistory) {
            for (AlarmNotificationObject alarm : mHistory.values()) {
                if (alarm.getTimestamp() > 0) alarms.add(alarm);
            }
        }
        return alarms;
    }

    @Override
    public long getUnreads(String[] key) {
        return mUnreads;
    }

    /** Asks for the newest records and the unread count. */
    @Override
    public void updateFirst() {
        requestHistory(0);
        requestUnreads();
    }

    /** Asks for the records older than the oldest one held. */
    @Override
    public void updateLast() {
        long oldest = Long.MAX_VALUE;
        synchronized (mHistory) {
            for (AlarmNotificationObject alarm : mHistory.values()) {
                if (alarm.getTimestamp() > 0) oldest = Math.min(oldest, alarm.getFirstEventTimestamp());
            }
        }
        requestHistory(oldest == Long.MAX_VALUE ? 0 : oldest);
    }

    @Override
    public void updateLastAsync(ProtocolEngine pe, Runnable doAfter) {
        mDoAfter = doAfter;
        mNotifyNew = true;
        pe.sendProtocolCmd(historyCommand(0), mHistoryReceiver);
    }

    /**
     * Sets the state of the notification with this uuid; an acknowledgement is also sent to the
     * server, which keeps no other state.
     */
    @Override
    public void sendAction(String uuid, int action) {
        setState(uuid, action);
        if (action == AlarmNotificationEventObject.ALARM_STATE_ACK) {
            ProtocolService.checkNotificationID(null, uuid);
            requestUnreads();
        }
    }

    /** Sets the state of the event with this uuid, which may be null, and returns it. */
    protected AlarmNotificationEventObject setState(String uuid, int state) {
        AlarmNotificationEventObject event = findEvent(uuid);
        if (event != null) event.setState(state);
        EventBus.getDefault().post(new NotificationObjectsUpdate());
        return event;
    }

    /**
     * The model of the first panel of the selected area with a widget whose first instrument is
     * this device, or null.
     */
    @Override
    public String getPanel2SensorID(String deviceUUID) {
        int area = ObjectStore.get().getSelectedAreaId();
        for (Panel panel : ObjectStore.get().getObjectsByAreaId(Panel.class, area)) {
            if (panel.getWlist() == null || panel.getWlist().isEmpty()) continue;
            for (String wid : panel.getWlist().split(";")) {
                try {
                    Widget widget = ObjectStore.get().getObjectById(Widget.class, Long.parseLong(wid));
                    Instrument instrument = BasePanel.getInstrument(widget);
                    if (instrument != null && deviceUUID.equals(instrument.getValue())) return panel.getModel();
                } catch (NumberFormatException e) {
                    ERROR("Bad widget id in panel " + panel.getModel(), e);
                }
            }
        }
        return null;
    }

    /** At the app's start: watches the group and fetches its newest records and unread count. */
    @Override
    public void init() {
        watch();
        updateFirst();
    }

    @Override
    public void deinit() {
        mNotifyNew = false;
        mDoAfter = null;
    }

    /** Sends the history request; before is the time in ms of the oldest record held, 0 for the newest. */
    protected void requestHistory(long before) {
        if (before > 0) ProtocolService.getNotificationHistory(mHistoryReceiver, mSubtype, HISTORY_LIMIT, before / 1000.0);
        else ProtocolService.getNotificationHistory(mHistoryReceiver, mSubtype, HISTORY_LIMIT);
    }

    /** The history request for the background job's own engine. */
    protected ProtocolCommand historyCommand(long before) {
        return new PCmdNotificationdHistory(mSubtype, HISTORY_LIMIT, before > 0 ? before / 1000.0 : -1);
    }

    protected void requestUnreads() {
        ProtocolService.getUnreadNotification(mUnreadReceiver, mSubtype);
    }

    /** The events of a history reply: notificationd records carry id, description, ack, t and device or camera. */
    protected List<AlarmNotificationEventObject> parseHistory(ProtocolCommand cmd) {
        List<AlarmNotificationEventObject> events = new ArrayList<>();
        if (!(cmd instanceof PCmdNotificationdHistory)) return events;
        JSONArray records = ((PCmdNotificationdHistory) cmd).getNotifications();
        if (records == null) return events;
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            if (r == null) continue;
            String device = r.has("camera") ? r.optString("camera") : r.optString("device", null);
            if (device == null) continue;
            events.add(new AlarmNotificationEventObject(ProtocolCommand.prepareUUID(r.optString("id")),
                    ProtocolCommand.prepareUUID(device), r.optString("description"), (long) (r.optDouble("t", 0) * 1000.0),
                    r.optBoolean("ack") ? AlarmNotificationEventObject.ALARM_STATE_ACK : AlarmNotificationEventObject.ALARM_STATE_NEW));
        }
        return events;
    }

    /** The unread count of a reply, or null when the reply is not one. */
    protected Long parseUnreads(ProtocolCommand cmd) {
        return cmd instanceof PCmdNotificationdHistory ? Long.valueOf(((PCmdNotificationdHistory) cmd).getCount()) : null;
    }

    protected void notifyNew(AlarmNotificationEventObject event) {
        ArcaApp.get().getNotificationManager().sendNotification(event.getDeviceUUID(), event.getDescription(), mSubtype);
    }

    private AlarmNotificationObject alarmOf(String deviceUUID) {
        AlarmNotificationObject alarm = mHistory.get(deviceUUID);
        if (alarm == null) {
            alarm = new AlarmNotificationObject(deviceUUID);
            mHistory.put(deviceUUID, alarm);
        }
        return alarm;
    }

    private void record(AlarmNotificationEventObject event) {
        synchronized (mHistory) {
            alarmOf(event.getDeviceUUID()).addAlarmEvent(event);
        }
    }

    private AlarmNotificationEventObject findEvent(String uuid) {
        synchronized (mHistory) {
            for (AlarmNotificationObject alarm : mHistory.values()) {
                for (AlarmNotificationEventObject event : alarm.getHistory(null)) {
                    if (event.getUuid().equals(uuid)) return event;
                }
            }
        }
        return null;
    }
}
