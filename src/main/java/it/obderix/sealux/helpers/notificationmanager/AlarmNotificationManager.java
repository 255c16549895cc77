/*
 * Keeps a map from group key to NotificationGroupHandler, routes alarm events to the matching
 * handlers and shows system notifications through an AlarmNotificationSender. A group key is
 * either a plain subtype or the ProtocolCommand.mkStringList form of a channel array. Keys are
 * later split on ";" to find the groups that contain a channel. Each add and init writes the key
 * set to PreferenceUtil. deinit empties the map, so groups must be added again before events can
 * be routed.
 */
package it.obderix.sealux.helpers.notificationmanager;

import android.content.Context;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.notificationmanager.groups.AlarmManagerNotificationGroupHandler;
import it.obderix.sealux.helpers.notificationmanager.groups.NotificationdGroupHandler;
import it.obderix.sealux.helpers.notificationmanager.notification.AlarmNotificationSender;
import it.obderix.sealux.helpers.notificationmanager.notification.NotificationSender;
import it.obderix.sealux.objects.AlarmNotificationEventObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmNotificationManager implements ArcaManager{

    private static Logger Log = LoggerFactory.getLogger(AlarmNotificationManager.class.getSimpleName());
    private static void DEBUG(String message) { if(ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) Log.debug(message); }
    private static void ERROR(String message) { Log.error(message); }
    private static void ERROR(String message, Throwable t){ Log.error(message, t); }

    /**
     * Locked on itself by the add, get, init and deinit methods.
     */
    private HashMap<String, NotificationGroupHandler> mGroups;
    private Context mContext;
    private NotificationSender mNotificationSender;

    /**
     * Key of the group that addNotification uses for every subtype other than "tms", "sem" and
     * "ais".
     */
    public static final String AM_CHANNEL_KEY = "0";

    public AlarmNotificationManager(Context c){
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER)
            DEBUG("Start AlarmNotificationManager("+c+")");
        mGroups = new HashMap<>();
        mContext = c;
        mNotificationSender = new AlarmNotificationSender(mContext);
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("End AlarmNotificationManager()");
    }


    /**
     * Replaces any handler already stored under the same subtype with a fresh one.
     */
    public void addSubType(String subtype){
        synchronized (mGroups){
            mGroups.put(subtype, new NotificationdGroupHandler(subtype));
            PreferenceUtil.setNotificationGroups(mGroups.keySet());
        }

    }

    /**
     * Unlike addSubType, an existing group for the same channel list is kept; any error is logged,
     * not thrown.
     */
    public void addAlarmManagerChannels(String subLKey[]){
        try {
            if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER)
                DEBUG("Start addAlarmManagerChannels(" + subLKey + ")");
            synchronized (mGroups) {
                if (mGroups.get(ProtocolCommand.mkStringList(subLKey)) == null) {
                    mGroups.put(ProtocolCommand.mkStringList(subLKey), new AlarmManagerNotificationGroupHandler(subLKey,null));
                }
                PreferenceUtil.setNotificationGroups(mGroups.keySet());
            }
            if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER)
                DEBUG("End addAlarmManagerChannel(" + subLKey + ")");
        }catch(Throwable t){
            ERROR("Exception while addAlarmManagerChannel",t);
        }
    }

    @Override
    public void init(){
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("Start init()");
        synchronized (mGroups) {
            PreferenceUtil.setNotificationGroups(mGroups.keySet());
            for (NotificationGroupHandler g : mGroups.values()) {
                g.init();
            }
        }
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("End init()");
    }

    @Override
    public void deinit(){
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("Start deinit()");
        synchronized (mGroups) {
            for (NotificationGroupHandler g : mGroups.values()) {
                g.deinit();
            }
            mGroups.clear();
        }
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("End deinit()");
    }

    public NotificationGroupHandler getGroupHandler(String subType){
        synchronized (mGroups){
            return mGroups.get(subType);
        }
    }

    public NotificationGroupHandler getGroupHandler(String subLKey[]){
        synchronized (mGroups){
            return mGroups.get(ProtocolCommand.mkStringList(subLKey));
        }
    }

    /**
     * Example: keys "a;b", "b" and "c" with channel "b" return the first two handlers; a key that
     * lists "b" twice adds its handler twice.
     */
    public ArrayList<NotificationGroupHandler> getGroupWithChannelHandler(String channel){
        ArrayList<NotificationGroupHandler> list = new ArrayList<>();
        synchronized (mGroups){
            for(String key: mGroups.keySet()){
                for(String item : key.split(";")){
                    if(item.equals(channel))
                        list.add( mGroups.get(key));
                }
            }
        }
        return list;
    }

    public void addNotification(String subtype,
                                AlarmNotificationEventObject currentEvent){
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("Start addNotification("+subtype+","+currentEvent+")");
        String s = subtype;
        boolean oldGroup = false;
        // "tms", "sem" and "ais" go to the group of that name. Any other subtype, say "x", goes to
        // group "0" plus every group whose key lists "x" as a channel, e.g. "x;y".
        if(subtype.equals("tms") || subtype.equals("sem") || subtype.equals("ais")) {
            oldGroup = false;
        }else {
            s = AlarmNotificationManager.AM_CHANNEL_KEY;
            oldGroup = true;
        }
        ArrayList<NotificationGroupHandler> groups = new ArrayList<>();
        NotificationGroupHandler group = getGroupHandler(s);
        // s may have no group registered; a null entry is logged and skipped in the loop.
        groups.add(group);
        if(oldGroup) {
            groups.addAll(getGroupWithChannelHandler(subtype));
        }
        for(NotificationGroupHandler g:groups) {
            if (g == null) {
                ERROR("Notification group handler not found:" + s);
                // TODO Add Exception
            } else {
                // getState() is used directly as an index into R.array.notification_status.
                String notificationTitle =
                        mContext.getResources().getStringArray(
                                R.array.notification_status)[currentEvent.getState()];
                // A notification is sent only when the group reports a state change; the event is
                // handed to the group either way.
                if (!g.checkWithLastSentState(currentEvent, currentEvent.getState())) {
                    if(oldGroup) {
                        // Through the four-argument overload, the status title becomes the tag and
                        // "alarms_manager_log" the channel id; each matching group can trigger its
                        // own send.
                        sendNotification(currentEvent.getDeviceUUID(), currentEvent.getDescription(), notificationTitle, "alarms_manager_log");
                    } else {
                        sendNotification(currentEvent.getDeviceUUID(), currentEvent.getDescription(), s);
                    }
                }
                g.addNotification(subtype, currentEvent);
            }
        }
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) DEBUG("End addNotification()");
    }


    /**
     * Example: type "tms" and a uuid whose hashCode is 42 give tag "type:tms uuid:42" and channel
     * "alarms_watch_tms".
     */
    public void sendNotification(String configUUID, String description, String notificationType){
        String tag = "type:" + notificationType + " uuid:" + configUUID.hashCode();
        String channelId = "alarms_watch_" + notificationType;
        mNotificationSender.sendNotification(configUUID, description, tag, channelId);
    }

    public void sendNotification(String configUUID, String description, String tag, String channelId){
         mNotificationSender.sendNotification(configUUID, description, tag, channelId);
    }

    public void watch(){
        for(NotificationGroupHandler g: mGroups.values()){
            g.watch();
        }
    }

    /**
     * Asks every group even after a match; true if any one handles the type.
     */
    public boolean hasCmdType(int cmdType){
        boolean res = false;
        for(NotificationGroupHandler g: mGroups.values()){
            res |= g.hasCmdType(cmdType);
        }
        return res;
    }


}
