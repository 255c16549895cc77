/*
 * Sends notifications on the alarm channel; all building and posting logic comes from
 * NotificationSenderImpl.
 */
package it.obderix.sealux.helpers.notificationmanager.notification;

import android.content.Context;

public class AlarmNotificationSender extends NotificationSenderImpl {

    public AlarmNotificationSender(Context base) {
        super(base);
    }

    @Override
    protected String getChannelId() {
        return "arca_alarmnotification_channel";
    }
}
