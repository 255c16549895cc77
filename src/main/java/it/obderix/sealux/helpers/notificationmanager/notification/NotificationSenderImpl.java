/*
 * Builds and posts one notification that opens PanelsActivity on the fragment named by the caller.
 * Subclasses supply only the channel ID. The constructor looks up the system NotificationManager
 * and decodes the launcher icon once, and each sendNotification call reuses both. On Android O and
 * later, each send first creates the channel, then builds the notification with optional sound,
 * auto-cancel and a tap intent, and posts it under an ID derived from the sender string.
 */
package it.obderix.sealux.helpers.notificationmanager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import it.obderix.arca.R;
import it.obderix.sealux.activities.PanelsActivity;
import it.obderix.sealux.storage.PreferenceUtil;

/**
 * Extends ContextWrapper so the sender itself serves as the Context for system services,
 * resources, the Intent and the PendingIntent.
 */
public abstract class NotificationSenderImpl extends ContextWrapper implements NotificationSender {


    /**
     * Names both the channel created in createChannel and the channel the builder posts to, so the
     * two always agree.
     */
    protected abstract String getChannelId();

    private NotificationManager mNotificationManager;
    private Bitmap mLargeIcon;

    public NotificationSenderImpl(Context base) {
        super(base);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mLargeIcon =  BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_launcher);
    }


    /**
     * The sender string's hashCode is the notification ID, so a second notification from the same
     * sender replaces the first; a null sender throws NullPointerException.
     */
    @Override
    public void sendNotification(String from,String title, String message ,String openFragment) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        // With the sound preference off, the URI stays null and setSound receives null.
        Uri soundUri = null;
        if (PreferenceUtil.isSoundOn()) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        int id = from.hashCode();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getChannelId())
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundUri)
                .setLargeIcon(mLargeIcon)
                .setSmallIcon(R.mipmap.ic_stat_notify)
                .setAutoCancel(true);

        // NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP
        // reuses PanelsActivity when it is already on top. FLAG_UPDATE_CURRENT overwrites the
        // openFragment extra when a PendingIntent with the same request code already exists.
        final Intent openIntent = new Intent(this, PanelsActivity.class);
        openIntent.putExtra("openFragment", openFragment);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification's id as the request code gives each its own PendingIntent and panel.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, id, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        mNotificationManager.notify(id, notificationBuilder.build());
    }


    /**
     * Builds a high-importance channel with badges, vibration and public lock-screen visibility
     * under the subclass's channel ID; it runs on every send.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel(getChannelId(),"Channel", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Description");
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Deleting first, only when the existing channel's importance differs, makes the settings
        // above take effect, since createNotificationChannel alone does not change the importance
        // of an existing channel.
        NotificationChannel existing = mNotificationManager.getNotificationChannel(getChannelId());
        if (existing != null && existing.getImportance() != channel.getImportance()) {
            mNotificationManager.deleteNotificationChannel(getChannelId());
        }
        mNotificationManager.createNotificationChannel(channel);
    }


}
