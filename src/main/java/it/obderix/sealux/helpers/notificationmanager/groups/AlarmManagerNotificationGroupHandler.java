package it.obderix.sealux.helpers.notificationmanager.groups;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.AlarmNotificationEventObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerAction;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerAlarmNumber;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerHistory;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerNotify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The alarms of a set of alarm-manager channels. It keeps them as the notificationd groups do,
 * but asks the alarm manager for history and unread counts, and sends it every state change.
 */
public class AlarmManagerNotificationGroupHandler extends NotificationdGroupHandler {

    private final String[] mChannels;
    /** Notification titles by alarm state; may be null. */
    private final String[] mAlarmStatuses;

    public AlarmManagerNotificationGroupHandler(String[] channels, String[] alarmStatuses) {
        super(ProtocolCommand.mkStringList(channels));
        mChannels = channels;
        mAlarmStatuses = alarmStatuses;
    }

    /** channelsKey lists the channels separated by ";". */
    public AlarmManagerNotificationGroupHandler(String channelsKey, String[] alarmStatuses) {
        this(channelsKey.split(";"), alarmStatuses);
    }

    @Override
    public void watch() {
        ArcaApp.get().getAMWatchContext().watch(new HashSet<>(Arrays.asList(mChannels)));
    }

    @Override
    public boolean hasCmdType(int type) {
        return type == PCmdAlarmManagerNotify.cmd_type;
    }

    /** Sets the state here and sends the action to the alarm manager. */
    @Override
    public void sendAction(String uuid, int action) {
        AlarmNotificationEventObject event = setState(uuid, action);
        long timestamp = event == null ? 0 : event.getTimestamp() / 1000;
        String description = event == null ? "" : event.getDescription();
        ProtocolService.sendCommand(null, new PCmdAlarmManagerAction(action, uuid, mSubtype, timestamp, description));
        requestUnreads();
    }

    @Override
    protected void requestHistory(long before) {
        ProtocolService.sendCommand(mHistoryReceiver, historyCommand(before));
    }

    @Override
    protected ProtocolCommand historyCommand(long before) {
        if (before > 0) return new PCmdAlarmManagerHistory(mChannels, HISTORY_LIMIT, before / 1000);
        return new PCmdAlarmManagerHistory(mChannels, HISTORY_LIMIT);
    }

    /** Unread alarms are those still in the new state. */
    @Override
    protected void requestUnreads() {
        ProtocolService.sendCommand(mUnreadReceiver,
                new PCmdAlarmManagerAlarmNumber(mChannels, new int[]{AlarmNotificationEventObject.ALARM_STATE_NEW}));
    }

    /** Each history reply command is one alarm: id, state, timestamp in seconds and description. */
    @Override
    protected List<AlarmNotificationEventObject> parseHistory(ProtocolCommand cmd) {
        List<AlarmNotificationEventObject> events = new ArrayList<>();
        if (!(cmd instanceof PCmdAlarmManagerHistory)) return events;
        PCmdAlarmManagerHistory record = (PCmdAlarmManagerHistory) cmd;
        String id = record.getChannelId();
        if (id == null || record.getState() == null || record.getTimestamp() == null) return events;
        try {
            events.add(new AlarmNotificationEventObject(id, id, record.getDescription(),
                    1000L * Long.parseLong(record.getTimestamp()), Integer.parseInt(record.getState())));
        } catch (NumberFormatException e) {
            // a record with a bad number is left out
        }
        return events;
    }

    @Override
    protected Long parseUnreads(ProtocolCommand cmd) {
        return cmd instanceof PCmdAlarmManagerAlarmNumber ? Long.valueOf(((PCmdAlarmManagerAlarmNumber) cmd).getTotal()) : null;
    }

    @Override
    protected void notifyNew(AlarmNotificationEventObject event) {
        String title = mAlarmStatuses != null && event.getState() < mAlarmStatuses.length ? mAlarmStatuses[event.getState()] : "";
        ArcaApp.get().getNotificationManager().sendNotification(event.getDeviceUUID(), event.getDescription(), title, "alarms_manager_log");
    }
}
