/*
 * Draws a notification button with an unread badge, and picks its icon from the unread count
 * summed over one or more notification group handlers. The constructor reads the icon, badge
 * colour and channel settings, builds the badge background, and chooses the handlers. A
 * "alarm_manager.Feedback" widget gets one handler per configured channel, plus group "0" when no
 * channels are set or a channel has no handler. Other widgets get the handler for alert-system.
 * decorate() refreshes the badge and fires event actions when the count crosses zero. A tap fires
 * the tap action that matches the current count.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.notificationmanager.NotificationGroupHandler;
import it.obderix.sealux.objects.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationButtonDecorator extends BaseDecorator {

    private static final String TAG = "PushButtonDecorator";

    private TextView mBadge;
    /**
     * -1 means no count has been seen yet. Because of this the first decorate() fires neither
     * event action.
     */
    private long mNotificationsUnread;
    protected int mPanelID;
    boolean isDown;


    private String mIconSelected;
    private String mIconBG;
    private String mAlertSystem;

    private String mBadgeTextColor;
    private String mBadgeBorderColor;
    private String mBadgeColor;

    private boolean mBadgeEnabled;
    private String[] mChannels;

    private GradientDrawable mBadgeBg;



    private List<NotificationGroupHandler> mNotificationsGroups = new ArrayList<>();
    private HashMap<Integer, String> mIconsMap = new HashMap<>();

    private boolean mUseStateIcons;

    public NotificationButtonDecorator(final View view, final Widget widget, int panelID, boolean useStateIcons) {
        super(view, widget);

        mUseStateIcons = useStateIcons;

        mBadge = (TextView) mView.findViewById(R.id.badge);


        mPanelID = panelID;

        // With state icons the pair is icon-inactive/icon-active. Otherwise it is
        // icon-quiet/icon-unread.
        if (useStateIcons)
            mIconBG       = getSettingsString("icon-inactive");
        else
            mIconBG       = getSettingsString("icon-quiet");

        if (useStateIcons)
            mIconSelected = getSettingsString("icon-active");
        else
            mIconSelected = getSettingsString("icon-unread");

        // Reads icon-0, icon-1 and so on until the first missing key or any exception. For
        // example, with icon-0 and icon-1 present but icon-2 missing, the map holds {0, 1}. A gap
        // at icon-1 means icon-2 is never read.
        if (useStateIcons) {
            int index = 0;
            while (true) {
                String name = null;
                try {
                    String key = String.format("icon-%d", index);
                    if (settingsJO.has(key)) {
                        name = settingsJO.getString(key);
                        mIconsMap.put(index, name);
                    }
                    // The index goes up before the null check, so the next pass tries the next
                    // key.
                    index++;
                    if (name == null)
                        break;
                } catch (Throwable e) {
                    break;
                }
            }
        }

        mAlertSystem = getSettingsString("alert-system");

        mBadgeBorderColor = getSettingsString("alert-border");
        mBadgeColor = getSettingsString("alert-bg");
        mBadgeTextColor = getSettingsString("alert-color");

        mBadgeEnabled = getSettingsBoolean("badge-enabled", true);

        mChannels = getSettingsStrings("channels");

        mBadgeBg = new GradientDrawable();
        // Each colour falls back to the second argument when it is absent: a white fill, a black
        // border and black text.
        mBadgeBg.setColor(mBadgeColor != null ? Utils.decodeColor(mBadgeColor, Color.WHITE) : Color.WHITE);
        // GradientDrawable takes the corner radius and stroke width in pixels.
        mBadgeBg.setCornerRadius(6);
        mBadgeBg.setStroke(2, mBadgeBorderColor == null ? Color.BLACK : Utils.decodeColor(mBadgeBorderColor, Color.BLACK));
        mBadge.setBackground(mBadgeBg);
        mBadge.setTextColor(mBadgeTextColor != null ? Utils.decodeColor(mBadgeTextColor, Color.BLACK) : Color.BLACK);

        if (widget.get_class().equals("alarm_manager.Feedback")) {
            if (mChannels == null)
                mNotificationsGroups.add(ArcaApp.get().getNotificationManager().getGroupHandler("0"));
            else {
                // If any channel has no handler, group "0" is added once after the loop. For
                // example, channels ["a","b"] with only "a" known give [a, 0].
                boolean defaultAdded = false;
                for (String group : mChannels) {
                    NotificationGroupHandler nh = ArcaApp.get().getNotificationManager().getGroupHandler(group);
                    if (nh != null)
                        mNotificationsGroups.add(nh);
                    else
                        defaultAdded = true;
                }
                if (defaultAdded)
                    mNotificationsGroups.add(ArcaApp.get().getNotificationManager().getGroupHandler("0"));
            }
        } else
            mNotificationsGroups.add(ArcaApp.get().getNotificationManager().getGroupHandler(mAlertSystem));

        mNotificationsUnread = -1;

        // When any tap or event action key is configured, the plain "action" entry is dropped from
        // the settings.
        if (settingsJO.has("tap-unread-action") ||
                settingsJO.has("tap-quiet-action") ||
                settingsJO.has("event-unread-action") ||
                settingsJO.has("event-quiet-action") ) {
            settingsJO.remove("action");
        }
    }

    @Override
    public View decorate() {
        super.decorate();
        decorateBadge();
        return mView;
    }

    private long getUnread() {
        long totunread = 0;
        if (mNotificationsGroups != null) {
            for (NotificationGroupHandler handler : mNotificationsGroups)
                if (handler != null)
                    totunread+= handler.getUnreads(mChannels);
        }
        return totunread;
    }

    private void decorateBadge() {

        /*Calcola il messaggio unread...*/
        long unread = getUnread();
        mBadge.setText(Long.toString(unread));
        // && binds tighter than ||, so the badge is hidden when unread <= 0, or when the badge is
        // disabled and no alert system is set. For example, badge disabled, alert-system "x" and 3
        // unread leave the badge visible.
        if (!mBadgeEnabled && (mAlertSystem == null || mAlertSystem.length() <= 0) || unread <= 0 )
            mBadge.setVisibility(View.GONE);
        else
            mBadge.setVisibility(View.VISIBLE);

        // A change from 0 to a positive count fires event-unread-action. The reverse change fires
        // event-quiet-action.
        if (mNotificationsUnread == 0 && unread > 0) {
            handleActionMessage("event-unread-action");
        }

        if (mNotificationsUnread > 0 && unread == 0) {
            handleActionMessage("event-quiet-action");
        }

        // Kept for the transition checks on the next decorate().
        mNotificationsUnread = unread;
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        // The tap action is chosen from a fresh count, not from the cached mNotificationsUnread.
        if (getUnread() > 0)
            handleActionMessage("tap-unread-action");
        else
            handleActionMessage("tap-quiet-action");
    }

    @Override
    protected boolean setIcon() {
        // This is the same sum as getUnread. Both branches pick the same fields, and only the
        // settings keys loaded in the constructor differ.
        long totunread = 0;
        if (mNotificationsGroups != null) {
            for (NotificationGroupHandler handler : mNotificationsGroups)
                if (handler != null)
                    totunread+= handler.getUnreads(mChannels);
        }
        if (mUseStateIcons) {
            if (totunread > 0L)
                setBackgroundImage(mIconSelected);
            else
                setBackgroundImage(mIconBG);
        }
        else {
            if (totunread > 0L)
                setBackgroundImage(mIconSelected);
            else
                setBackgroundImage(mIconBG);
        }
        return true;
    }


    private static Logger Log = LoggerFactory.getLogger(NotificationButtonDecorator.class.getSimpleName());

    private static void ERROR(String message) {
        Log.error(message);
    }
}
