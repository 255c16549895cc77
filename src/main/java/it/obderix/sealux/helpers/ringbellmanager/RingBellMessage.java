package it.obderix.sealux.helpers.ringbellmanager;

import android.graphics.Color;
import android.graphics.Typeface;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.Utils;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.utils.FontUtils;

import org.json.JSONObject;

/**
 * Ringbell entity. It stores all the properties of a ringbell message
 */
public class RingBellMessage {
    /**
     * Channel states as stored in the state variable. The MESSAGE_* names alias them: unsent is
     * idle, sent is busy and read is acked.
     */
    public static final int RB2_CHANNEL_STATE_DISABLED = -1;
    public static final int RB2_CHANNEL_STATE_IDLE = 0;
    public static final int RB2_CHANNEL_STATE_BUSY = 1;
    public static final int RB2_CHANNEL_STATE_ACKED = 2;
    public static final int MESSAGE_UNSENT = RB2_CHANNEL_STATE_IDLE;
    public static final int MESSAGE_SENT   = RB2_CHANNEL_STATE_BUSY;
    public static final int MESSAGE_READ   = RB2_CHANNEL_STATE_ACKED;

    private String mIdentifier;
    private String mGroup;
    private String mLabel;
    private boolean mOriginVisible;
    private boolean mCustomMessage;
    private boolean mRecordReqDate;
    private boolean mRequiresAck;
    private boolean active;
    private JSONObject mStyleObj;
    private int mPosition;
    private int area;
    private String user;
    private double reqDate;
    /**
     * Starts at 0, so a new message counts as unsent until a state arrives.
     */
    private int state;
    private boolean notifyLater = false;
    private boolean shown = false;
    private String mPerson;
    private String mMessage;

    /**
     * Constructor of the class
     * @param identifier ringbell identifier
     */
    public RingBellMessage(String identifier) {
        mIdentifier = identifier;
    }

    /**
     * setup message from json object
     * @param obj JSONObject of the message to setup
     * @throws Exception if the json if wrong/invalid formated
     */
    public void setDefObject(JSONObject obj) throws Exception {
        // Group falls back to an empty string when absent. Every other field keeps its previous
        // value when its key is missing.
        if (obj.has("group")) {
            mGroup = obj.getString("group");
        }
        else {
            mGroup = "";
        }
        if (obj.has("label")) {
            mLabel = obj.getString("label");
        }
        if (obj.has("origin_visible")) {
            mOriginVisible = obj.getBoolean("origin_visible");
        }
        if (obj.has("custom_message")) {
            mCustomMessage = obj.getBoolean("custom_message");
        }
        if (obj.has("position")) {
            mPosition = obj.getInt("position");
        }
        if (obj.has("record_request_date")) {
            mRecordReqDate = obj.getBoolean("record_request_date");
        }
        if (obj.has("requires_ack")) {
            mRequiresAck = obj.getBoolean("requires_ack");
        }
        if (obj.has("styles")) {
            mStyleObj = obj.getJSONObject("styles");
        }
        if (obj.has("person")) {
            mPerson = obj.getString("person");
        }
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Only an inactive to active change resets the state to unsent; deactivating keeps the
        // current state.
        if (active && this.active != active) {
            setState(MESSAGE_UNSENT);
        }
        this.active = active;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    /**
     * Get the name of the area that has sent the message
     * @return the name of the area or null on error
     */
    public String getAreaName() {
        // Uses the area set from the state variable, which is 0 until one arrives.
        Area areaObj = ObjectStore.get().getAreaById(area);
        if (areaObj == null) {
            return null;
        }
        return areaObj.getDesc();
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setReqDate(double reqDate) {
        this.reqDate = reqDate;
    }

    public double getReqDate() {
        return reqDate;
    }

    public void setState(int state) {
        // Reset notification flags when the state changes
        if (state != this.state) {
            shown = false;
            notifyLater = false;
        }

        this.state = state;
    }

    public boolean isOn() {
        // True for sent and read. Disabled (-1) and unsent count as off.
        return state > MESSAGE_UNSENT;
    }

    public int getState() {
        return state;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isCustomMessage() { return mCustomMessage; }

    public boolean isOriginVisible() {
        return mOriginVisible;
    }

    public boolean isRecordReqDate() {
        return mRecordReqDate;
    }

    public boolean isRequiresAck() {
        return mRequiresAck;
    }

    public JSONObject getStyleObj() {
        return mStyleObj;
    }

    public String getPerson() {
        return mPerson;
    }

    private JSONObject getStyle(int status) {
        if (mStyleObj == null) {
            return null;
        }
        try {
            // Read (2) reuses the idle style. Styles are keyed by status as a string, e.g. "1" for
            // busy, and a missing key gives null.
            if (status == 2) {
                status = 0;
            }
            return mStyleObj.getJSONObject(Integer.toString(status));
        }
        catch (Throwable ignore) {}

        return null;
    }

    /**
     * Get the background color of the ringbell
     * @param status of the ringbell to be visualized
     * @return the background color as int
     */
    public int getBgColor(int status) {
        int res = Color.WHITE;

        // For the default colour, inactive takes precedence over busy. A style for the status
        // still overrides either default.
        if (!isActive()) {
            // If not active, return gray
            res = Color.LTGRAY;
        }
        else if (status == RB2_CHANNEL_STATE_BUSY) {
            // If in state sent, return blue
            res = Color.BLUE;
        }

        JSONObject styleObj = getStyle(status);
        if (styleObj != null) {
            try {
                res = Utils.decodeColor((styleObj.getString("bg-color")), res);
            }
            catch (Throwable ignore) {}
        }

        return res;
    }

    /**
     * Get the text color of the ringbell
     * @param status of the ringbell to be visualized
     * @return the text color as int
     */
    public int getTxtColor(int status) {
        int res = Color.BLACK;

        if (!isActive()) {
            // Same order as getBgColor: dark gray when inactive, white on busy, black otherwise,
            // before any style applies.
            res = Color.DKGRAY;
        }
        else if (status == RB2_CHANNEL_STATE_BUSY) {
            res = Color.WHITE;
        }

        JSONObject styleObj = getStyle(status);
        if (styleObj != null) {
            try {
                res = Utils.decodeColor((styleObj.getString("color")), res);
            }
            catch (Throwable ignore) {}
        }

        return res;
    }

    /**
     * Get the text font of the text.
     * Font are chosen from customFonts in FontUtils
     * @param status of the ringbell to be visualized
     * @return the TypeFace of the font to use
     */
    public Typeface getTxtFont(int status) {
        JSONObject styleObj = getStyle(status);
        if (styleObj != null) {
            try {
                return FontUtils.getTypeFace(styleObj.getString("font"));
            }
            catch (Throwable ignore) {}
        }

        // In case it should be checked it return null#
        return null;
    }

    /**
     * Get the weight of the font
     * @param status of the ringbell to be visualized
     * @return the weight of the font as string
     */
    public String getTxtWeight(int status) {
        JSONObject styleObj = getStyle(status);
        if (styleObj != null) {
            try {
                return styleObj.getString("weight");
            }
            catch (Throwable ignore) {}
        }

        // In case it should be checked it return null#
        return null;
    }

    /**
     * Set if the notification must be shown later or not
     * @param shown if the notification must be shown later or not
     */
    public void setNotifyLater(boolean shown) {
        // The parameter is named shown but sets notifyLater. setState clears it on any state
        // change.
        notifyLater = shown;
    }

    /**
     * Get if the notifiction must be shown later or not
     * @return if the notifiction must be shown later or not
     */
    public boolean isNotifyLater() {
        return notifyLater;
    }

    /**
     * Set if the notification has been already shown
     * @param shown if the notification has been already shown
     */
    public void setShown(boolean shown) { this.shown = shown; }

    /**
     * Get if the notification has been already shown
     * @return if the notification has been already shown
     */
    public boolean isShown() { return shown; }

    /**
     * Get the message associated with messages
     * @return the message as string
     */
    public String getMessage() {
        // Never null: an unset message reads as "".
        return mMessage == null ? "" : mMessage;
    }

    /**
     * Set the message associated with messages
     * @param message the message as string
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    private boolean getBoolean(int field) {
        return field == 1;
    }
}
