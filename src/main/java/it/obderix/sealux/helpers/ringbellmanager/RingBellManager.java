package it.obderix.sealux.helpers.ringbellmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.ringbell.RingBellClientAck;
import it.obderix.sealux.events.ringbell.RingBellNotificationEvent;
import it.obderix.sealux.events.ringbell.RingBellUpdate;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.notificationmanager.notification.NotificationSender;
import it.obderix.sealux.helpers.notificationmanager.notification.RingBellNotificationSender;
import it.obderix.sealux.helpers.schedulejob.jobs.NotificationDataJobInterface;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdServerTime;
import it.obderix.sealux.protocol.variables.PCmdVariableIndex;
import it.obderix.sealux.protocol.variables.PCmdVariableSet;
import it.obderix.sealux.protocol.variables.PCmdVariableWatch;
import it.obderix.sealux.storage.PreferenceUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for managing ringbell. It implements both server and client mode,
 * but subclasses select the right behaviour.
 */
public abstract class RingBellManager implements ArcaManager, NotificationDataJobInterface {
    private static Logger Log = LoggerFactory.getLogger(RingBellManager.class.getSimpleName());
    private static void DEBUG(String message) { Log.debug(message); }
    private static void ERROR(String message) { Log.error(message); }
    private static void ERROR(String message, Throwable e) { Log.error(message, e); }
    /**
     * Namespace of the ringbell variables. It is also the notification channel id and the
     * namespace of every set command.
     */
    public static final String RINGBELL_CHANNEL = "rb2.channel";

    /**
     * Keyed by ringbell identifier without its "def.", "state." or "active." prefix. mMessages is
     * the sorted view rebuilt from this map.
     */
    private HashMap<String, RingBellMessage> mMessagesMap = new HashMap<>();
    private ArrayList<RingBellMessage> mMessages = new ArrayList<>();
    private RingBellNotificationEvent mLastEvent = null;
    private String mChannel2Watch = null;
    /**
     * Set only by subclasses. It runs at the end of every checkNewMessages until deinit clears it.
     */
    protected Runnable mCallback = null;
    private NotificationSender mNotificationSender;

    private Context mContext;

    /**
     * Is the manager running in server mode ?
     * @return true if the manager is runninmg in server mode
     */
    protected abstract boolean isServer();

    /**
     * Constructor of the class
     * @param context The current context
     */
    public RingBellManager(Context context) {
        mContext = context;
        mNotificationSender = new RingBellNotificationSender(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deinit() {
        // Free messages list
        mMessagesMap.clear();
        mMessages.clear();

        // Remove notification event
        mLastEvent = null;

        // Remove callback
        mCallback = null;
    }

    /**
     * Get the list of all ringbell messages
     * @return the list of messages
     */
    public List<RingBellMessage> getMessages() {
        // Returns the live list. prepareMsgList replaces it with a new instance, so a reference
        // held earlier keeps the old entries and order.
        return mMessages;
    }

    /**
     * Rebuilds the list from the map, sorted by position, then by label with the locale collator,
     * then by identifier.
     */
    private void prepareMsgList() {
        final Collator myCollator = Collator.getInstance();
        mMessages = new ArrayList<>(mMessagesMap.values());
        Collections.sort(mMessages, new Comparator<RingBellMessage>() {
            public int compare(RingBellMessage s1, RingBellMessage s2) {
                try {
                    int ret;

                    ret = Integer.compare(s1.getPosition(), s2.getPosition());
                    if (ret != 0) return ret;

                    ret = myCollator.compare(s1.getLabel(), s2.getLabel());
                    if (ret != 0) return ret;

                    ret = s1.getIdentifier().compareTo(s2.getIdentifier());

                    return ret;
                }
                catch (Throwable t) {
                    // A null label or identifier throws inside the comparison; the error is logged
                    // and the pair counts as equal.
                    ERROR("Exception comparing ring bell", t);
                }

                return 0;
            }});
    }

    /**
     * Actions triggered when the manger must be started
     */
    public void start() {

    }

    /**
     * Waits for the server time reply, then writes one rb2.channel variable named
     * "<key>.<identifier>", so the request date comes from the server clock.
     */
    private class SendUpdateHandler extends ResultReceiver {
        private String mIdentifier;
        private String mKey;
        private int mStatus;
        private String mMessage = null;
        private boolean mShowOrigin;

        public SendUpdateHandler(String identifier, String key, int status, String message, boolean showOrigin) {
            // new Handler() binds to the calling thread's Looper, so the update methods need a
            // thread with one; otherwise the constructor throws and the caller logs it.
            super(new Handler());
            mIdentifier = identifier;
            mKey = key;
            mStatus = status;
            mMessage = message;
            mShowOrigin = showOrigin;
        }

        public SendUpdateHandler(String identifier, String key, int status, boolean showOrigin) {
            super(new Handler());
            mIdentifier = identifier;
            mKey = key;
            mStatus = status;
            mMessage = null;
            mShowOrigin = showOrigin;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            ArrayList<ProtocolCommand> commands =
                    resultData.getParcelableArrayList("commands");

            if (commands == null) {
                if (ArcaApp.ENABLE_LOGS_RINGBELL_MANAGER) {
                    DEBUG("onReceiveResult(): empty commands");
                }

                return;
            }

            for (ProtocolCommand cmd : commands) {
                if (cmd instanceof PCmdServerTime) {
                    String value = null;
                    PCmdServerTime ct = (PCmdServerTime) cmd;
                    try {

                        // Set correct value
                        if (mKey.equals("state")) {
                            // For "state" the value is a JSON object: area only when showOrigin is
                            // set, message only when non-null, then request-date and state.
                            JSONObject o = new JSONObject();
                            if (mShowOrigin) {
                                o.put("area", PreferenceUtil.getSelectedAreaId());
                            }
                            if (mMessage != null) {
                                o.put("message", mMessage);
                            }
                            // The server time is parsed and reprinted as a double, e.g. "12"
                            // becomes "12.0". A non-numeric time throws, and nothing is sent.
                            o.put("request-date", Double.toString(Double.parseDouble(ct.getTime())));
                            o.put("state", mStatus);
                            value = o.toString();
                        }
                        else {
                            // Any other key, such as "active", carries the bare integer, e.g.
                            // status 1 gives "1".
                            value = Integer.toString(mStatus);
                        }

                        // Send set command
                        ProtocolService.sendCommand(null, new PCmdVariableSet(
                                RINGBELL_CHANNEL, mKey + "." + mIdentifier, null, value));
                    }
                    catch (Throwable t) {
                        ERROR("Error while sending update", t);
                    }
                }
            }
        }
    }

    /**
     * Update state of the ringbell. The actual date is taken from the server
     * @param identifier of the ringbell to update
     * @param state New state to set
     * @param showOrigin Add or not the area of origin
     */
    public void updateState(String identifier, int state, boolean showOrigin) {
        try {
            ProtocolService.getServerTime(new SendUpdateHandler(identifier, "state", state, showOrigin));
        }
        catch (Throwable t) {
            ERROR("Error while update state", t);
        }
    }

    /**
     * Update state of the ringbell.
     * The actual date is taken from the server. In this function a new
     * description could be set
     * @param identifier of the ringbell to update
     * @param state New state to set
     * @param description new description to set
     * @param showOrigin Add or not the area of origin
     */
    public void updateState(String identifier, int state, String description, boolean showOrigin) {
        try {
            ProtocolService.getServerTime(new SendUpdateHandler(identifier, "state", state, description, showOrigin));
        }
        catch (Throwable t) {
            ERROR("Error while update state", t);
        }
    }

    /**
     * Update the active state of the ringbell.
     * In case a inactive ringbell is set to active,
     * its state is set to idle automatically.
     * @param identifier of the ringbell to update
     * @param status New active status to set
     * @param showOrigin Add or not the area of origin
     */
    public void updateActive(String identifier, int status, boolean showOrigin) {
        try {
            // Sends only the active flag. The local message changes when the server echoes the
            // variable back through parseRb2ChannelActive.
            ProtocolService.getServerTime(new SendUpdateHandler(identifier, "active", status, showOrigin));
        }
        catch (Throwable t) {
            ERROR("Error while update state", t);
        }
    }

    /**
     * Clear all the ringbell that are in sent state.
     * Ringbell are set to read state
     */
    public void clearAllMessage() {
        try {
            // Each message still in sent state gets its own server time request and set command.
            // Local state is untouched here and follows the values echoed back.
            for (RingBellMessage msg : mMessages) {
                if (msg.getState() == RingBellMessage.MESSAGE_SENT) {
                    ProtocolService.getServerTime(new SendUpdateHandler(msg.getIdentifier(), "state",
                            RingBellMessage.MESSAGE_READ, msg.isOriginVisible()));
                }
            }
        }
        catch (Throwable t) {
            ERROR("Error while update state", t);
        }
    }

    private void parseMessageObject(JSONObject msgObj) throws Exception {
        try {

            // Two kinds of reply arrive here: the area's channel assignment, which yields the
            // filter to index, and rb2.channel variables, which update the message map.
            String namespace = msgObj.getString("ns");
            if (namespace.equals("rb2.channel_assignment")) {
                JSONArray areas = msgObj.getJSONArray("value");

                // An empty assignment sends nothing and leaves mChannel2Watch unchanged.
                if (areas.length() > 0) {
                    // Make filter command
                    StringBuffer paths = new StringBuffer();
                    paths.append("ns == 'rb2.channel' and id in [");
                    for (int i = 0; i < areas.length(); i++) {
                        // Each area must be a JSON string, or the cast throws and the whole object
                        // is skipped by the catch below. Areas ["a","b"] give id in
                        // ['def.a','state.a','active.a','def.b','state.b','active.b'].
                        String area = (String) areas.get(i);
                        paths.append("'def.").append(area).append("'").append(",");
                        paths.append("'state.").append(area).append("'").append(",");
                        paths.append("'active.").append(area).append("'").append(",");
                    }
                    // remove last , before ] and append ]
                    paths.deleteCharAt(paths.length() - 1);
                    paths.append("]");

                    // Send filter command
                    PCmdVariableIndex cmd = new PCmdVariableIndex(paths.toString());
                    ProtocolService.sendCommand(mRingBellReceiver, cmd);
                    // Kept so that the receiver starts a watch with the same filter once this
                    // reply has been handled.
                    mChannel2Watch = paths.toString();

                    // Update server time
                    ProtocolService.getServerTime(null);

                }
            }
            else if (namespace.equals("rb2.channel")) {
                String identifier = msgObj.getString("id");
                if (identifier.startsWith("def.")) {
                    parseRb2ChannelDef(identifier, msgObj.getJSONObject("value"));
                }
                else if (identifier.startsWith("active.")) {
                    // An active variable without a value is ignored instead of throwing.
                    if (msgObj.has("value")) {
                        parseRb2ChannelActive(identifier, msgObj.getBoolean("value"));
                    }
                }
                else if (identifier.startsWith("state.")) {
                    parseRb2ChannelState(identifier, msgObj.getJSONObject("value"));
                }
                else {
                    ERROR("Unknown identifier: " + identifier);
                }
                if (isServer()) {
                    // After any channel variable, server mode watches the whole namespace.
                    mChannel2Watch = "ns == 'rb2.channel'";
                }
            }
        }
        catch (Throwable t) {
            ERROR(" Error while parsing msg" + msgObj, t);
        }
    }

    protected void watch(String indx) {
        PCmdVariableWatch cmd = new PCmdVariableWatch(indx);
        ProtocolService.sendCommand(mRingBellReceiver, cmd);
    }

    /**
     * Start watch the variables
     */
    public void watch() {
        watch(mChannel2Watch);
    }

    /**
     * Parse the def field of ringbell variables
     * @param identifier of the ringbell to decode
     * @param msgObj The ringbell description
     * @throws Exception caused by JSON decoding if msgObj is invalid
     */
    public void parseRb2ChannelDef(String identifier, JSONObject msgObj) throws Exception {
        // Strips the prefix, e.g. "def.5" becomes "5", so the def, active and state variables of
        // one ringbell share one entry.
        identifier = identifier.substring("def.".length(), identifier.length());
        RingBellMessage msg = mMessagesMap.get(identifier);
        if (msg == null) {
            msg = new RingBellMessage(identifier);
            mMessagesMap.put(identifier, msg);
        }

        msg.setDefObject(msgObj);
    }

    /**
     * Parse the active field of ringbell variables
     * @param identifier of the ringbell to decode
     * @param status the state of the ringbell
     * @throws Exception caused by JSON decoding if msgObj is invalid
     */
    public void parseRb2ChannelActive(String identifier, boolean status) throws Exception {
        identifier = identifier.substring("active.".length(), identifier.length());
        RingBellMessage msg = mMessagesMap.get(identifier);
        if (msg == null) {
            msg = new RingBellMessage(identifier);
            mMessagesMap.put(identifier, msg);
        }

        msg.setActive(status);
    }

    /**
     * Parse the state of ringbell variable (wrapped in states field)
     * @param identifier of the ringbell to parse
     * @param msgObj The ringbell description
     * @throws Exception caused by JSON decoding if msgObj is invalid
     */
    public void parseRb2ChannelState(String identifier, JSONObject msgObj) throws Exception {
        identifier = identifier.substring("state.".length(), identifier.length());
        RingBellMessage msg = mMessagesMap.get(identifier);
        if (msg == null) {
            msg = new RingBellMessage(identifier);
            mMessagesMap.put(identifier, msg);
        }

        if (msgObj.has("state")) {
            int newState = msgObj.getInt("state");
            // Post ack event
            if (msg.getState() == RingBellMessage.MESSAGE_SENT &&
                newState == RingBellMessage.MESSAGE_READ && msg.isRequiresAck()) {
                // The old state must be read before setState below. The ack event is posted only
                // for a sent to read change on a ringbell that requires an ack.
                EventBus.getDefault().post(new RingBellClientAck(msg));
            }
            msg.setState(newState);
            if (newState == RingBellMessage.MESSAGE_UNSENT) {
                // Clears the flags even when the state was already unsent, which setState alone
                // would skip.
                msg.setNotifyLater(false);
                msg.setShown(false);
            }
        }
        if (msgObj.has("area")) {
            msg.setArea(msgObj.getInt("area"));
        }
        if (msgObj.has("user")) {
            msg.setUser(msgObj.getString("user"));
        }
        if (msgObj.has("request-date")) {
            msg.setReqDate(msgObj.getDouble("request-date"));
        }
        if (msgObj.has("message")) {
            msg.setMessage(msgObj.getString("message"));
        }
    }

    /**
     * Check for new messages in sent state.
     * In this case a new notification event is generated.
     * Otherwise it will start againt watch the channel.
     */
    public void checkNewMessages() {
        // Check for messages not yet notified
        boolean update = false;
        ArrayList<RingBellMessage> messages = new ArrayList<>();
        long tot = 0;
        for (RingBellMessage msg : mMessages) {
            // Gathers every sent message not deferred with setNotifyLater, and marks all of them
            // as shown.
            if (msg.getState() == RingBellMessage.MESSAGE_SENT && !msg.isNotifyLater()) {
                if (!msg.isShown()) {
                    update = true;
                }
                msg.setShown(true);
                messages.add(msg);
                tot++;
            }
        }

        // Notifies only if at least one of them was not shown before, so repeated checks stay
        // quiet. The event still lists all pending messages.
        if (update && tot > 0) {
            // Build notification event ad post on normal bus
            mLastEvent = new RingBellNotificationEvent(mContext, messages);
            // The bus event is posted only in foreground; the status bar notification is sent in
            // both cases.
            if (!ArcaApp.get().isBackground()) {
                EventBus.getDefault().post(mLastEvent);
            }

            if (mNotificationSender != null) {
                // Notify event on the notification bar
                mNotificationSender.sendNotification(RingBellManager.RINGBELL_CHANNEL,
                        mLastEvent.getTitle(), mLastEvent.getDescription(), "rb2_service");
            }
        }
        if (mChannel2Watch != null) {
            // In background the watch is not restarted here.
            if (!ArcaApp.get().isBackground()) {
                // Restart watch
                watch(mChannel2Watch);
            }
        }
        if (mCallback != null) {
            mCallback.run();
        }
    }

    /**
     * Check if this command is expected ?
     *
     * @param cmdType code of the command
     * @return true if the command is expected
     */
    public boolean hasCmdType(int cmdType) {
        // Only watch commands are claimed.
        return ((cmdType == PCmdVariableWatch.cmd_type));
    }

    /**
     * Get the last notification event
     * @return the event
     */
    public RingBellNotificationEvent getLastEvent() {
        return mLastEvent;
    }

    /**
     * Reset the notification event
     */
    public void resetNotificationEvent() {
        mLastEvent = null;
    }

    /**
     * Handler of all messages to watch from the channel.
     * This handler signals messages to be notified for the user.
     */
    protected ResultReceiver mRingBellReceiver = new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
        // Handles index and watch replies on the app's normal priority handler. ArcaApp.get() must
        // be ready when a manager is built, since this field is initialized then.
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            ArrayList<ProtocolCommand> commands =
                    resultData.getParcelableArrayList("commands");

            if (commands == null) {
                if (ArcaApp.ENABLE_LOGS_RINGBELL_MANAGER) {
                    DEBUG("onReceiveResult(): empty commands");
                }
                return;
            }

            String reply;
            Object replyObj;
            for (ProtocolCommand cmd : commands) {
                if (cmd instanceof PCmdVariableIndex) {
                    PCmdVariableIndex cmdIndex = (PCmdVariableIndex) cmd;
                    reply = cmdIndex.getMatched();
                    try {
                        // An empty match means no variable fit the filter, and it is skipped.
                        if (!reply.isEmpty()) {

                            // Add missing structure in the JSON. Ex: contained {},{} and transform it in [{},{}]
                            if (reply.contains("},{")) {
                                // Several matched variables arrive as comma-joined objects.
                                // Wrapping them, e.g. {"a":1},{"b":2} into [{"a":1},{"b":2}], lets
                                // them parse as one array.
                                reply = "[" + reply + "]";
                            }

                            replyObj = new JSONTokener(reply).nextValue();
                            if (replyObj instanceof JSONObject) {
                                parseMessageObject((JSONObject) replyObj);
                                prepareMsgList();
                                EventBus.getDefault().post(new RingBellUpdate());
                            } else if (replyObj instanceof JSONArray) {
                                JSONArray array = (JSONArray) replyObj;

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    parseMessageObject(obj);
                                }

                                // The sorted list and the RingBellUpdate event are refreshed
                                // after the reply is parsed.
                                prepareMsgList();
                                EventBus.getDefault().post(new RingBellUpdate());
                            }
                        }
                    }
                    catch (Throwable t) {
                        ERROR("Exception while parsing object", t);
                    }
                }
            }

            if (mChannel2Watch != null) {
                if (!ArcaApp.get().isBackground()) {
                    watch(mChannel2Watch);
                    // The filter is used once, when the watch is sent. In background it stays set
                    // for a later watch() or checkNewMessages.
                    mChannel2Watch = null;
                }
            }

            // Only server mode raises notifications from incoming data.
            if (isServer()) {
                // Check for new messages
                checkNewMessages();
            }
        }
    };
}
