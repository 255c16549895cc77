/*
 * Base class for one notification group. AlarmNotificationManager calls init and deinit, which do
 * nothing by default, and hands each routed event to addNotification. Subclasses supply watching,
 * updates, history, unread counts and actions.
 */
package it.obderix.sealux.helpers.notificationmanager;

import it.obderix.sealux.objects.AlarmNotificationEventObject;
import it.obderix.sealux.objects.AlarmNotificationObject;
import it.obderix.sealux.protocol.ProtocolEngine;

import java.util.Collection;

public abstract class  NotificationGroupHandler {

    public void init(){}
    public void deinit(){}

    public abstract void watch();

    public abstract boolean hasCmdType(int type);

    public abstract void addNotification(String subtype, AlarmNotificationEventObject currentEvent);
    /**
     * AlarmNotificationManager sends a notification only when this returns false, passing
     * currentEvent.getState() as state.
     */
    public abstract boolean checkWithLastSentState(AlarmNotificationEventObject currentEvent, int state);
    public abstract Collection<AlarmNotificationObject> getHistory(String[] key);
    public abstract long getUnreads(String[] key);

    public abstract void updateFirst();
    public abstract void updateLast();

    public abstract void updateLastAsync(ProtocolEngine pe, Runnable doAfter);

    public abstract void sendAction(String action, int e);

    public abstract String getPanel2SensorID(String panelID);
}
