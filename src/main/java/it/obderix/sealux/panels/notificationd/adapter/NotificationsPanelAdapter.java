/*
 * RecyclerView adapter for the notification list panel: one swipeable row per alarm notification,
 * newest first, plus a trailing footer row whose click asks the handler for more entries. Rows
 * show the description, creation time and a state icon, and swiping reveals buttons that send
 * state actions 0, 2 and 1 through the shared NotificationGroupHandler. Whether that handler is an
 * AlarmManagerNotificationGroupHandler decides if the history and close buttons appear. A row
 * click maps its device to a sensor ID and posts a PanelTransactionEvent. setData must run before
 * the list is shown, because the row count reads the list.
 */
package it.obderix.sealux.panels.notificationd.adapter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.PanelTransactionEvent;
import it.obderix.sealux.helpers.notificationmanager.NotificationGroupHandler;
import it.obderix.sealux.helpers.notificationmanager.groups.AlarmManagerNotificationGroupHandler;
import it.obderix.sealux.helpers.popups.ListPopup;
import it.obderix.sealux.helpers.popups.listener.ListPopupListener;
import it.obderix.sealux.objects.AlarmNotificationObject;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationsPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static Logger Log = LoggerFactory.getLogger(NotificationsPanelAdapter.class.getSimpleName());

    private static void DEBUG(final String log) {
        Log.debug(log);
    }

    private static void ERROR(final String log, final Throwable t) {
        Log.error(log, t);
    }

    private static void ERROR(final String log) {
        Log.error(log);
    }

    /**
     * Shared with the panel; receives every row action, the footer's updateLast call and the
     * device-to-sensor lookup.
     */
    private NotificationGroupHandler mNotificationGroupHandler;
    /**
     * View types returned by getItemViewType: 1 for notification rows, 2 for the footer.
     */
    private final int TYPE_NOTIFICATION = 1;
    private final int TYPE_ADD_MORE_NOTIFICATIONS = 2;
    /**
     * Null until setData; getItemCount and getItemViewType read its size without a check.
     */
    private List<AlarmNotificationObject> mList;

    /**
     * Holds the most recently opened history popup, so its OK button can dismiss it.
     */
    private PopupWindow mPopupWindow;

    public NotificationsPanelAdapter(NotificationGroupHandler notificationGroupHandler) {
        this.mNotificationGroupHandler = notificationGroupHandler;
    }

    /**
     * The list is sorted in place, not copied, so callers hand over their own copy; the whole view
     * is then redrawn.
     */
    public void setData(List<AlarmNotificationObject> list) {
        mList = list;
        // newest first
        Collections.sort(mList, (lhs, rhs) -> {
            long rhsTimestamp = rhs.getFirstEventTimestamp();
            long lhsTimestamp = lhs.getFirstEventTimestamp();
            // Larger first-event timestamps sort first, so 50, 90, 70 become 90, 70, 50.
            return rhsTimestamp < lhsTimestamp ? -1 : (rhsTimestamp == lhsTimestamp ? 0 : 1);
        });
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer gets its own layout; every other type gets a notification row.
        if (viewType == TYPE_ADD_MORE_NOTIFICATIONS) {
            return new AddMoreNotificationsViewHolder(getItemView(parent, R.layout.notification_add_more_item));
        } else {
            return new NotificationViewHolder(getItemView(parent, R.layout.notification_list_item));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding; its click is wired once in its view holder.
        if (getItemViewType(position) == TYPE_NOTIFICATION) {
            final NotificationViewHolder notifViewHolder = (NotificationViewHolder)holder;

            // Only TYPE_NOTIFICATION positions reach here, so position is always below
            // mList.size().
            final AlarmNotificationObject notificationObject = mList.get(position);
            long timestamp = notificationObject.getFirstEventTimestamp();

            if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER)
                DEBUG("  timestamp:" + timestamp);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);

            // Medium date and time in the default locale, rebuilt on every bind.
            DateFormat localDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

            notifViewHolder.getDescriptionButtonView().setText(notificationObject.getDescription());
            notifViewHolder.getNotificationDate().setText(notifViewHolder.
                    getNotificationDate().getResources().getString(R.string.notification_created_at,
                    localDateFormat.format(calendar.getTime())));

            // Closing without animation resets a recycled row that was left swiped open.
            notifViewHolder.getSwipeLayout().close(false);

            // notification State

            ImageButton checkButton = notifViewHolder.getCheckButton();
            // Selection mirrors whether the notification is acknowledged.
            checkButton.setSelected(notificationObject.isAcknowledged());

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the state icon toggles the row's swipe layout open or closed.
                    if (notifViewHolder.getSwipeLayout().getOpenStatus() == SwipeLayout.Status.Open) {
                        notifViewHolder.getSwipeLayout().close();
                    } else {
                        notifViewHolder.getSwipeLayout().open();
                    }
                }
            });

            Drawable backgroundDraw = null;
            Drawable drawable = null;
            // Same state mapping as the history rows: 0, 2, 1 and 3 each have an icon and
            // background, and any other state sets both to null.
            if (notificationObject.getState() == 0) {
                drawable = checkButton.getResources().getDrawable(R.mipmap.ic_alarm_new_big);
                backgroundDraw = checkButton.getResources().getDrawable(R.drawable.notification_new_bg);
            }
            else if (notificationObject.getState() == 2){
                drawable = checkButton.getResources().getDrawable(R.mipmap.ic_alarm_seen_big);
                backgroundDraw = checkButton.getResources().getDrawable(R.drawable.notification_ack_bg);
            }
            else if (notificationObject.getState() == 1){
                drawable = checkButton.getResources().getDrawable(R.mipmap.ic_alarm_closed_big);
                backgroundDraw = checkButton.getResources().getDrawable(R.drawable.notification_closed_bg);
            }
            else if (notificationObject.getState() == 3){
                drawable = checkButton.getResources().getDrawable(R.mipmap.ic_alarm_sent_big);
                backgroundDraw = checkButton.getResources().getDrawable(R.drawable.notification_delivered_bg);
            }

            checkButton.setImageDrawable(drawable);
            checkButton.setBackground(backgroundDraw);

            final Button historyBtn = notifViewHolder.getHistoryButton();
            // history is only available for alarm manager handlers
            if (!isAlarmManagerType()) {
                // INVISIBLE, not GONE, keeps the button's space so the row layout stays the same.
                historyBtn.setVisibility(View.INVISIBLE);
            }
            else {
                historyBtn.setVisibility(View.VISIBLE);
            }

            historyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a popup listing this notification's events, sorted newest first by
                    // NotificationsEventsAdapter, with an OK button labelled by generic_user_ack.
                    View popup = ListPopup.newInstance(String.format("%s:", historyBtn.getResources().getString(R.string.alarms_notifications_events)),
                            new NotificationsEventsAdapter(notificationObject.getHistory(null)), R.string.generic_user_ack,
                            new ListPopupListener() {
                                @Override
                                public void onOK(View v) {
                                    // Dismisses whatever popup the field holds when OK is pressed.
                                    if (mPopupWindow != null) {
                                        mPopupWindow.dismiss();
                                    }
                                }
                            }).createView(historyBtn.getContext());

                    // Full width and 320 dp high, converted to pixels, centred relative to the
                    // window that holds the history button.
                    mPopupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(320));
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.showAtLocation(historyBtn, Gravity.CENTER, 0, 0);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                }
            });

            // panel detail
            notifViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row opens the panel for the notification's device; a null sensor ID
                    // means no panel maps to it, and the click does nothing.
                    String sensorID = mNotificationGroupHandler.getPanel2SensorID(notificationObject.getDeviceUUID());
                    if (sensorID != null) {
                        EventBus.getDefault().post(new PanelTransactionEvent(sensorID));
                    }
                }
            });

            // notification Action
            notifViewHolder.getAckButton().setVisibility(
                    notificationObject.getState() == 2 ? View.GONE : View.VISIBLE);

            // Visibility rules: ack shows unless the state is 2; state 1 hides both ack and close;
            // close is hidden for any handler that is not an alarm manager handler, overriding the
            // VISIBLE set just before.
            if (notificationObject.getState() == 1) {
                notifViewHolder.getCloseButton().setVisibility(View.GONE);
                notifViewHolder.getAckButton().setVisibility(View.GONE);
            } else {
                notifViewHolder.getCloseButton().setVisibility(View.VISIBLE);
            }

            if (!isAlarmManagerType()) {
                notifViewHolder.getCloseButton().setVisibility(View.GONE);
            }

            notifViewHolder.getNewButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action codes match the state codes above: 0 here, 2 for ack, 1 for close.
                    mNotificationGroupHandler.sendAction(notificationObject.getUuid(), 0);
                }
            });

            notifViewHolder.getAckButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNotificationGroupHandler.sendAction(notificationObject.getUuid(), 2);
                    // For handlers other than the alarm manager one, the list is redrawn right
                    // after an ack.
                    if (!isAlarmManagerType()) {
                        notifyDataSetChanged();
                    }
                }
            });

            notifViewHolder.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNotificationGroupHandler.sendAction(notificationObject.getUuid(), 1);
                }
            });
        }
    }

    private View getItemView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last notification: with three notifications, positions 0 to
        // 2 are rows and 3 is the footer; an empty list shows only the footer.
        if (mList.size() == position) {
            return TYPE_ADD_MORE_NOTIFICATIONS;
        } else {
            return TYPE_NOTIFICATION;
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the footer.
        return mList.size() + 1;
    }

    /**
     * Decides which buttons show and whether an ack triggers an immediate redraw.
     */
    private boolean isAlarmManagerType() {
        return mNotificationGroupHandler instanceof AlarmManagerNotificationGroupHandler;
    }

    /**
     * Footer row; tapping its text calls updateLast on the shared handler.
     */
    class AddMoreNotificationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View baseView;
        private TextView descText;

        public AddMoreNotificationsViewHolder(View itemView) {
            super(itemView);
            this.baseView = itemView;

            descText = (TextView) this.baseView.findViewById(R.id.notification_add_more);
            descText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only asks the handler to load; the adapter adds no rows here.
            mNotificationGroupHandler.updateLast();
        }
    }

    /**
     * Caches every view of a notification row, including the swipe layout and the three action
     * buttons.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView notificationText;
        private TextView notificationDate;
        private ImageButton checkButton;
        private Button historyButton;
        private Button newButton;
        private Button ackButton;
        private Button closeButton;
        private SwipeLayout swipeLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            notificationText = (TextView) itemView.findViewById(R.id.notification_text);
            notificationDate = (TextView) itemView.findViewById(R.id.notification_date);
            checkButton = (ImageButton) itemView.findViewById(R.id.notification_button);
            historyButton = (Button) itemView.findViewById(R.id.notification_history_btn);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            newButton = (Button) itemView.findViewById(R.id.notification_button_new);
            ackButton = (Button) itemView.findViewById(R.id.notification_button_ack);
            closeButton = (Button) itemView.findViewById(R.id.notification_button_closed);
        }

        public TextView getDescriptionButtonView() {
            return notificationText;
        }

        public TextView getNotificationDate() {
            return notificationDate;
        }

        public ImageButton getCheckButton() {
            return checkButton;
        }

        public View getItemView() {
            return itemView;
        }

        public Button getHistoryButton() {
            return historyButton;
        }

        public Button getAckButton() {
            return ackButton;
        }

        public Button getCloseButton() {
            return closeButton;
        }

        public Button getNewButton() {
            return newButton;
        }

        public SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }
    }
}
