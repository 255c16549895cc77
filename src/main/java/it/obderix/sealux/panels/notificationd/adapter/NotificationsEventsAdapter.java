/*
 * RecyclerView adapter that shows the event history of one alarm notification, newest first, one
 * row per event. The constructor copies and sorts the events once. Each bind formats the event's
 * timestamp as a medium date and time, looks up a status label by the event's state, and picks an
 * icon and background for that state. The adapter has a single row type and sets no click
 * handlers.
 */
package it.obderix.sealux.panels.notificationd.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.AlarmNotificationEventObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationsEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static Logger Log = LoggerFactory.getLogger(NotificationsEventsAdapter.class.getSimpleName());

    /**
     * Private sorted copy; later changes to the caller's list do not reach it, and nothing here
     * reorders it after construction.
     */
    private List<AlarmNotificationEventObject> mEvents;

    private static void DEBUG(final String log) {
        Log.debug(log);
    }

    private static void ERROR(final String log, final Throwable t) {
        Log.error(log, t);
    }

    private static void ERROR(final String log) {
        Log.error(log);
    }

    public NotificationsEventsAdapter(List<AlarmNotificationEventObject> events) {
        // Copying first keeps the sort from reordering the caller's list.
        mEvents = new ArrayList<>(events);
        // newest first
        Collections.sort(mEvents, (lhs, rhs) -> {
            long rhsTimestamp = rhs.getTimestamp();
            long lhsTimestamp = lhs.getTimestamp();
            // Returns -1 when rhs is older, so larger timestamps come first: 100, 300, 200 sort to
            // 300, 200, 100. Comparing instead of subtracting avoids casting a long difference to
            // int.
            return rhsTimestamp < lhsTimestamp ? -1 : (rhsTimestamp == lhsTimestamp ? 0 : 1);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationEventViewHolder(getItemView(parent, R.layout.notification_history_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NotificationEventViewHolder notifViewHolder = (NotificationEventViewHolder)holder;

        final AlarmNotificationEventObject eventObject = mEvents.get(position);

        long timestamp = eventObject.getTimestamp();

        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER)
            DEBUG("  timestamp:" + timestamp);

        // A fresh Calendar per bind turns the epoch-millisecond timestamp into a Date for the
        // formatter.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // Uses the default locale, with the medium style for both date and time.
        DateFormat localDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

        notifViewHolder.getDescriptionButtonView().setText(eventObject.getDescription());
        notifViewHolder.getNotificationDate().setText(notifViewHolder.
                getNotificationDate().getResources().getString(R.string.notification_created_at,
                localDateFormat.format(calendar.getTime())));
        // The state indexes the status string array directly, so it must lie within that array's
        // bounds or the bind throws.
        String statusString = notifViewHolder.getNotificationStatus().getResources().getStringArray(R.array.notification_status)[eventObject.getState()];
        notifViewHolder.getNotificationStatus().setText(statusString);

        ImageButton checkButton = notifViewHolder.getNotificationButton();
        Drawable drawable2 = null;
        Drawable drawable1 = null;

        // States 0, 2, 1 and 3 each get their own icon and background; any other state leaves both
        // null, which clears whatever a recycled row showed before.
        if (eventObject.getState() == 0) {
            drawable1 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.drawable.notification_new_bg);
            drawable2 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.mipmap.ic_alarm_new_big);
        }
        else if (eventObject.getState() == 2){
            drawable1 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.drawable.notification_ack_bg);
            drawable2 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.mipmap.ic_alarm_seen_big);
        }
        else if (eventObject.getState() == 1){
            drawable1 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.drawable.notification_closed_bg);
            drawable2 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.mipmap.ic_alarm_closed_big);
        }
        else if (eventObject.getState() == 3){
            drawable1 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.drawable.notification_delivered_bg);
            drawable2 = notifViewHolder.getNotificationButton().getResources().getDrawable(R.mipmap.ic_alarm_sent_big);
        }

        checkButton.setImageDrawable(drawable2);
        checkButton.setBackground(drawable1);
    }

    private View getItemView(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        // One row per event; an empty list shows no rows.
        return mEvents.size();
    }

    /**
     * Caches the row's views once so that binding does no repeated findViewById lookups.
     */
    public class NotificationEventViewHolder extends RecyclerView.ViewHolder {

        private TextView notificationText;
        private TextView notificationDate;
        private TextView notificationStatus;
        private ImageButton notificationButton;


        public NotificationEventViewHolder(View itemView) {
            super(itemView);

            notificationText = (TextView) itemView.findViewById(R.id.notification_text);
            notificationDate = (TextView) itemView.findViewById(R.id.notification_date);
            notificationStatus = (TextView) itemView.findViewById(R.id.notification_status);
            notificationButton = (ImageButton) itemView.findViewById(R.id.notification_button);
        }

        /**
         * Returns the row's notification_text view, which shows the description.
         */
        public TextView getDescriptionButtonView() {
            return notificationText;
        }

        public TextView getNotificationDate() {
            return notificationDate;
        }

        public TextView getNotificationStatus() {
            return notificationStatus;
        }

        public ImageButton getNotificationButton() {
            return notificationButton;
        }

        public View getItemView() {
            return itemView;
        }
    }
}
