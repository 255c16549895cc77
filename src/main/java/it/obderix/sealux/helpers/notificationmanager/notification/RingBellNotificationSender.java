/*
 * Sends notifications on the ring-bell channel; all building and posting logic comes from
 * NotificationSenderImpl.
 */
package it.obderix.sealux.helpers.notificationmanager.notification;

import android.content.Context;

public class RingBellNotificationSender extends NotificationSenderImpl {

    public RingBellNotificationSender(Context base) {
        super(base);
    }

    @Override
    protected String getChannelId() {
        return "arca_ringbell_channel";
    }
}
