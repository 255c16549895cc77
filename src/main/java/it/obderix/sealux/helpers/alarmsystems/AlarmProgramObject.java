/*
 * Builds one alarm program's status from a JSON object and reduces its flags to a single ranked
 * State. The constructor reads every field once, and the getters only return these stored values.
 * getState checks the flags from the highest-ranked state downward. The optional "states" array
 * becomes the activation flags that callers can query.
 */
package it.obderix.sealux.helpers.alarmsystems;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmProgramObject {

    /**
     * States are declared from least to most urgent, and higherPriority and getState rely on this
     * declaration order.
     */
    public enum State {
        not_ready,
        ready,
        partial,
        armed,
        exit,
        pre_alarmed,
        tampered,
        alarmed;

        /**
         * Keeps whichever ordinal is larger, and keeps the receiver on a tie:
         * ready.higherPriority(armed) gives armed, and alarmed.higherPriority(exit) gives alarmed.
         */
        public State higherPriority(State state) {
            return (state.ordinal() <= ordinal() ? this : state);
        }
    }

    /**
     * Values for the setArmed argument of the group helper's programSet; any value other than
     * ALARM_STATE_DISARMED is recorded there as an activation command.
     */
    public static int ALARM_STATE_DISARMED = 0;
    public static int ALARM_STATE_ARMED = 1;
    public static int ALARM_STATE_ARMED_PARTIAL = 2;
    public static int ALARM_STATE_ARMED_IMMEDIATE = 3;

    private boolean mActive;
    private boolean mAlarmed;
    private int mID;
    private String mName;
    private boolean mPreAlarmed;
    private boolean mPartial;
    private boolean mReadyToArm;
    private boolean mExit;
    private boolean mTampered;
    private boolean mPreExit;
    private boolean mPartExit;
    private boolean mPartEnd;
    private boolean mPinRequired;
    /**
     * Stays null when the JSON has no "states" key, which is different from an empty list;
     * areActivationFlagsSupported reports that difference.
     */
    private List<Integer> mActivationFlags;

    /**
     * The keys "active", "alarmed", "id" and "name" are required, and org.json throws if any is
     * absent. Every other boolean defaults to false when missing, except pin_required.
     */
    public AlarmProgramObject(JSONObject jsonObject) throws Exception {
        mActive = jsonObject.getBoolean("active");
        mAlarmed = jsonObject.getBoolean("alarmed");
        mID = jsonObject.getInt("id");
        mName = jsonObject.getString("name");
        if (jsonObject.has("pre_alarmed")) {
            mPreAlarmed = jsonObject.getBoolean("pre_alarmed");
        } else {
            mPreAlarmed = false;
        }
        if (jsonObject.has("partial")) {
            mPartial = jsonObject.getBoolean("partial");
        } else {
            mPartial = false;
        }
        if (jsonObject.has("ready_to_arm")) {
            mReadyToArm = jsonObject.getBoolean("ready_to_arm");
        } else {
            mReadyToArm = false;
        }
        if (jsonObject.has("exit")) {
            mExit = jsonObject.getBoolean("exit");
        } else {
            mExit = false;
        }
        if (jsonObject.has("tampered")) {
            mTampered = jsonObject.getBoolean("tampered");
        } else {
            mTampered = false;
        }
        if (jsonObject.has("pre_exit")) {
            mPreExit = jsonObject.getBoolean("pre_exit");
        } else {
            mPreExit = false;
        }
        if (jsonObject.has("part_exit")) {
            mPartExit = jsonObject.getBoolean("part_exit");
        } else {
            mPartExit = false;
        }
        if (jsonObject.has("part_end")) {
            mPartEnd = jsonObject.getBoolean("part_end");
        } else {
            mPartEnd = false;
        }
        // A missing key is treated as requiring a PIN, the opposite default from the other
        // optional flags.
        if (jsonObject.has("pin_required")) {
            mPinRequired = jsonObject.getBoolean("pin_required");
        } else {
            mPinRequired = true;
        }
        if (jsonObject.has("states")) {
            mActivationFlags = new ArrayList<>();

            final JSONArray jsonArray = jsonObject.getJSONArray("states");
            // The flags are copied in array order, and duplicates are kept.
            for (int i=0;i<jsonArray.length();i++)
                mActivationFlags.add(jsonArray.getInt(i));
        }
    }

    public String getName() {
        return mName;
    }

    public int getID() {
        return mID;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isAlarmed() {
        return mAlarmed;
    }

    public boolean isExit() {
        return mExit;
    }

    public boolean isPartial() {
        return mPartial;
    }

    public boolean isPreAlarmed() {
        return mPreAlarmed;
    }

    public boolean isPartEnd() {
        return mPartEnd;
    }

    public boolean isReadyToArm() {
        return mReadyToArm;
    }

    public boolean isTampered() {
        return mTampered;
    }

    public boolean isPartExit() {
        return mPartExit;
    }

    public boolean isPinRequired() {
        return mPinRequired;
    }

    public boolean isPreExit() {
        return mPreExit;
    }

    /**
     * Same value as isActive; being partially armed still counts as on.
     */
    public boolean isOn() {
        return isActive();
    }

    /**
     * The first matching flag wins, so a program that is both alarmed and tampered reports
     * alarmed. Active with partial=true gives partial, and active alone gives armed. Readiness is
     * only consulted when the program is inactive.
     */
    public State getState() {
        if (isAlarmed())
            return State.alarmed;
        else if (isTampered())
            return State.tampered;
        else if (isPreAlarmed())
            return State.pre_alarmed;
        else if (isExit())
            return State.exit;
        else if (isActive())
            return isPartial() ? State.partial : State.armed;
        else if (isReadyToArm())
            return State.ready;
        else
            return State.not_ready;
    }

    public boolean areActivationFlagsSupported() {
        return mActivationFlags!=null;
    }

    /**
     * Linear scan; comparing Integer with int unboxes, so the check is by value and not by
     * reference. It returns false when flags were never sent.
     */
    public boolean activationFlagSupported(int flag) {
        if (mActivationFlags==null)
            return false;

        for (Integer activationFlag : mActivationFlags)
            if (activationFlag==flag)
                return true;

        return false;
    }

}
