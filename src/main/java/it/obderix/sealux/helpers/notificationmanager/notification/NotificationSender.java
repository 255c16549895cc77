/*
 * Contract for posting one notification whose tap opens the named fragment.
 */
package it.obderix.sealux.helpers.notificationmanager.notification;

public interface NotificationSender {

    void sendNotification(String from , String title, String message, String openFragment);

}
