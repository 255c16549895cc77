/*
 * Holds a list of ring bell messages and builds the title and description text shown for them.
 * Both getters choose between a form for exactly one message and a generic form for any other
 * count. The Context supplies localized strings; wherever a string lookup would need a null
 * Context, empty text is returned instead.
 */
package it.obderix.sealux.events.ringbell;

import android.content.Context;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;

import java.util.List;

public class RingBellNotificationEvent {
    private final List<RingBellMessage> mMessages;
    private final Context mContext;

    public RingBellNotificationEvent(Context ctx, List<RingBellMessage> messages) {
        mMessages = messages;
        mContext = ctx;
    }

    public List<RingBellMessage> getMessages() {
        return mMessages;
    }

    public String getTitle() {
        // An empty list also takes the generic branch, so get(0) below is reached only with
        // exactly one message.
        boolean singleMsg = mMessages.size() == 1;
        if (!singleMsg) {
            return mContext != null ? mContext.getString(R.string.steward_call_ack_alert_title) : "";
        }
        RingBellMessage msg = mMessages.get(0);

        // A custom message joins label and text with a bare colon, e.g. label "Cabin 3" and
        // message "Towels" give "Cabin 3:Towels".
        if (msg.isCustomMessage())
            return String.format("%s:%s", msg.getLabel(), msg.getMessage());

        return msg.getLabel();
    }

    /**
     * Unlike getTitle, returns "" for a null Context even when there is exactly one message.
     */
    public String getDescription() {
        if (mContext == null)
            return "";

        boolean singleMsg = mMessages.size() == 1;
        String res = "";
        if (!singleMsg) {
            res = mContext.getString(R.string.rb2_service_multiple_requests_incoming);
        } else {
            RingBellMessage msg = mMessages.get(0);
            String user = msg.getUser();
            String nodeLabel = msg.getAreaName();
            // When the origin is hidden, res stays "" and no user or area is shown.
            if (msg.isOriginVisible()) {
                // Preference order is user plus area, then area only, then user only; with both
                // null the result stays "".
                if (user != null && nodeLabel != null)
                    res = mContext.getString(R.string.rb2_service_request_area_user, user, nodeLabel);
                else if (nodeLabel != null)
                    res = mContext.getString(R.string.rb2_service_request_area, nodeLabel);
                else if (user != null)
                    res = mContext.getString(R.string.rb2_service_request_user, user);
            }
        }
        return res;
    }
}
