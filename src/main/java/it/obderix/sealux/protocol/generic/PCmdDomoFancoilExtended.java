/*
 * Builds and serialises one fancoil command, command type 2 with subcommand 14, keeping every
 * value in the inherited params bundle. A device-reported key/value map is parsed into typed
 * bundle entries, and the keys the map actually carried are collected into updatedParams. The
 * FancoilExtended constructor stores only the device id, so callers fill in values through the
 * setters. formatAsProtocol reads the bundle back and sends one of two shapes: the working mask
 * with its flags and set values, or the cooling and heating setpoint strings. The Parcel
 * constructor and writeToParcel carry the same bundle between processes.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoFancoilExtended extends ProtocolCommand {
    /**
     * The command and subcommand codes joined by a colon, matching cmd_type and subcmd_type below.
     */
    public static final String CmdCode = "2:14";

    /**
     * Static, so one value is shared by every instance; the Parcel constructor reassigns it, and
     * getCmdType and formatAsProtocol read it.
     */
    public static int cmd_type = 2;
    private static int subcmd_type = 14;

    /**
     * Each KEY_ constant serves as the incoming map key, the bundle key and the updatedParams
     * entry at once. Several also appear literally in the format strings of formatAsProtocol, so
     * renaming one means changing both places.
     */
    public static final String KEY_WORKING_MASK = "workingMask";
    public static final String KEY_ACTUAL_MASK = "actualMask";
    public static final String KEY_WORKING_FLAG = "workingFlags";
    public static final String KEY_ACTUAL_FLAG = "actualFlags";
    public static final String KEY_HVAC_MODE = "hvacMode";
    public static final String KEY_VALUE_SPEED = "valueSpeed";
    public static final String KEY_VALUE_TEMP = "valueTemp";
    public static final String KEY_ENV_TEMP = "envTemp";
    public static final String KEY_ENV_HUM = "envHum";
    public static final String KEY_ENV_AIR = "envAir";
    public static final String KEY_WEIGHT_TEMP = "weightedTemp";
    public static final String KEY_HEATING_SETPOINTS = "heatSetpoints";
    public static final String KEY_COOLING_SETPOINTS = "coolSetpoints";
    public static final String KEY_VALUE_HUM = "valueHum";
    public static final String KEY_VALUE_DEHUM = "valueDehum";
    public static final String KEY_HEATING = "heatRange";
    public static final String KEY_COOLING = "coolRange";
    public static final String KEY_MODES_READ = "modesRead";
    public static final String KEY_MODES_WRITE = "modesWrite";

    /**
     * Range keys: speed limits are stored as ints, while temperature, humidity and
     * dehumidification limits are stored as floats.
     */
    public static final String KEY_MAX_SPEED = "maxSpeed";
    public static final String KEY_MIN_SPEED = "minSpeed";
    public static final String KEY_STEP_SPEED = "stepSpeed";
    public static final String KEY_MAX_TEMP = "maxTemp";
    public static final String KEY_MIN_TEMP = "minTemp";
    public static final String KEY_STEP_TEMP = "stepTemp";
    public static final String KEY_MAX_HUM = "maxHum";
    public static final String KEY_MIN_HUM = "minHum";
    public static final String KEY_STEP_HUM = "stepHum";
    public static final String KEY_MAX_DEHUM = "maxDehum";
    public static final String KEY_MIN_DEHUM = "minDehum";
    public static final String KEY_STEP_DEHUM = "stepDehum";


    /**
     * Every key is written to params whether or not the map has it, with the second getValue
     * argument as the fallback ("" for text, "0" for numbers). Only keys the map contains are
     * added to updatedParams, so a map holding just dev_id and valueTemp "21.5" yields valueTemp
     * 21.5, every other number 0 and updatedParams [valueTemp].
     */
    public PCmdDomoFancoilExtended(Map<String, String> m) {
        String value;
        int dev_id;
        List<String> updatedParams = new ArrayList<>();

        // dev_id has no fallback: Integer.parseInt throws NumberFormatException when the key is
        // missing or not an integer, which aborts construction.
        dev_id = Integer.parseInt(m.get("dev_id"));
        params.putInt("dev_id", dev_id);

        // The map's description key is stored under desc and is not tracked in updatedParams.
        value = getValue("description","", m);
        params.putString("desc", value);

        value = getValue(KEY_MODES_READ, "", m);
        params.putString(KEY_MODES_READ, value);
        if (m.containsKey(KEY_MODES_READ))
        {
            updatedParams.add(KEY_MODES_READ);
        }

        value = getValue(KEY_MODES_WRITE, "", m);
        params.putString(KEY_MODES_WRITE, value);
        if (m.containsKey(KEY_MODES_WRITE))
        {
            updatedParams.add(KEY_MODES_WRITE);
        }

        // Numeric strings are parsed directly, so a non-numeric value throws
        // NumberFormatException; a missing key uses "0", giving 0.0 here.
        value = getValue(KEY_MIN_TEMP,"0", m);
        params.putFloat(KEY_MIN_TEMP, Float.parseFloat(value));
        if (m.containsKey(KEY_MIN_TEMP))
        {
            updatedParams.add(KEY_MIN_TEMP);
        }

        value = getValue(KEY_MAX_TEMP,"0", m);
        params.putFloat(KEY_MAX_TEMP, Float.parseFloat(value));
        if (m.containsKey(KEY_MAX_TEMP))
        {
            updatedParams.add(KEY_MAX_TEMP);
        }

        value = getValue(KEY_STEP_TEMP,"0", m);
        params.putFloat(KEY_STEP_TEMP, Float.parseFloat(value));
        if (m.containsKey(KEY_STEP_TEMP))
        {
            updatedParams.add(KEY_STEP_TEMP);
        }

        value = getValue(KEY_MIN_SPEED,"0", m);
        // Speeds are whole numbers: Integer.valueOf rejects "2.5", and the boxed result is unboxed
        // into the bundle int.
        params.putInt(KEY_MIN_SPEED, Integer.valueOf(value));
        if (m.containsKey(KEY_MIN_SPEED))
        {
            updatedParams.add(KEY_MIN_SPEED);
        }

        value = getValue(KEY_MAX_SPEED,"0", m);
        params.putInt(KEY_MAX_SPEED, Integer.valueOf(value));
        if (m.containsKey(KEY_MAX_SPEED))
        {
            updatedParams.add(KEY_MAX_SPEED);
        }

        value = getValue(KEY_STEP_SPEED,"0", m);
        params.putInt(KEY_STEP_SPEED, Integer.valueOf(value));
        if (m.containsKey(KEY_STEP_SPEED))
        {
            updatedParams.add(KEY_STEP_SPEED);
        }


        // An empty working mask, which is what an absent key produces, makes formatAsProtocol send
        // setpoints instead of working values.
        value = getValue(KEY_WORKING_MASK,"", m);
        params.putString(KEY_WORKING_MASK, value);
        if (m.containsKey(KEY_WORKING_MASK))
        {
            updatedParams.add(KEY_WORKING_MASK);
        }

        value = getValue(KEY_ACTUAL_MASK,"", m);
        params.putString(KEY_ACTUAL_MASK, value);
        if (m.containsKey(KEY_ACTUAL_MASK))
        {
            updatedParams.add(KEY_ACTUAL_MASK);
        }

        value = getValue(KEY_WORKING_FLAG,"", m);
        params.putString(KEY_WORKING_FLAG, value);
        if (m.containsKey(KEY_WORKING_FLAG))
        {
            updatedParams.add(KEY_WORKING_FLAG);
        }

        // Like every other key, actualFlags is listed as updated only when the map carries it.
        value = getValue(KEY_ACTUAL_FLAG,"", m);
        params.putString(KEY_ACTUAL_FLAG, value);
        if (m.containsKey(KEY_ACTUAL_FLAG))
        {
            updatedParams.add(KEY_ACTUAL_FLAG);
        }

        // hvacMode and valueSpeed are stored as ints because formatAsProtocol prints them with %d.
        value = getValue(KEY_HVAC_MODE,"0", m);
        params.putInt(KEY_HVAC_MODE, Integer.valueOf(value));
        if (m.containsKey(KEY_HVAC_MODE))
        {
            updatedParams.add(KEY_HVAC_MODE);
        }

        value = getValue(KEY_VALUE_TEMP,"0", m);
        params.putFloat(KEY_VALUE_TEMP, Float.parseFloat(value));
        if (m.containsKey(KEY_VALUE_TEMP))
        {
            updatedParams.add(KEY_VALUE_TEMP);
        }

        value = getValue(KEY_VALUE_SPEED,"0", m);
        params.putInt(KEY_VALUE_SPEED, Integer.valueOf(value));
        if (m.containsKey(KEY_VALUE_SPEED))
        {
            updatedParams.add(KEY_VALUE_SPEED);
        }

        value = getValue(KEY_ENV_TEMP ,"0", m);
        params.putFloat(KEY_ENV_TEMP, Float.parseFloat(value));
        if (m.containsKey(KEY_ENV_TEMP))
        {
            updatedParams.add(KEY_ENV_TEMP);
        }

        value = getValue(KEY_ENV_HUM ,"0", m);
        params.putFloat(KEY_ENV_HUM, Float.parseFloat(value));
        if (m.containsKey(KEY_ENV_HUM))
        {
            updatedParams.add(KEY_ENV_HUM);
        }

        value = getValue(KEY_ENV_AIR ,"0", m);
        // envAir is parsed as an integer and widened to float, so "40" is stored as 40.0 while
        // "40.5" throws NumberFormatException.
        params.putFloat(KEY_ENV_AIR, Integer.valueOf(value));
        if (m.containsKey(KEY_ENV_AIR))
        {
            updatedParams.add(KEY_ENV_AIR);
        }

        value = getValue(KEY_WEIGHT_TEMP,"0", m);
        params.putFloat(KEY_WEIGHT_TEMP, Float.parseFloat(value));
        if (m.containsKey(KEY_WEIGHT_TEMP))
        {
            updatedParams.add(KEY_WEIGHT_TEMP);
        }

        value = getValue(KEY_VALUE_HUM ,"0", m);
        params.putFloat(KEY_VALUE_HUM, Float.valueOf(value));
        if (m.containsKey(KEY_VALUE_HUM))
        {
            updatedParams.add(KEY_VALUE_HUM);
        }

        value = getValue(KEY_VALUE_DEHUM ,"0", m);
        params.putFloat(KEY_VALUE_DEHUM, Float.valueOf(value));
        if (m.containsKey(KEY_VALUE_DEHUM))
        {
            updatedParams.add(KEY_VALUE_DEHUM);
        }

        // Setpoint lists stay as raw strings and are copied verbatim into the outgoing command.
        value = getValue(KEY_HEATING_SETPOINTS ,"", m);
        params.putString(KEY_HEATING_SETPOINTS, value);
        if (m.containsKey(KEY_HEATING_SETPOINTS))
        {
            updatedParams.add(KEY_HEATING_SETPOINTS);
        }

        value = getValue(KEY_COOLING_SETPOINTS ,"", m);
        params.putString(KEY_COOLING_SETPOINTS, value);
        if (m.containsKey(KEY_COOLING_SETPOINTS))
        {
            updatedParams.add(KEY_COOLING_SETPOINTS);
        }

        // Heating and cooling ranges are kept as strings, even though their fallback is "0".
        value = getValue(KEY_HEATING ,"0", m);
        params.putString(KEY_HEATING, value);
        if (m.containsKey(KEY_HEATING))
        {
            updatedParams.add(KEY_HEATING);
        }

        value = getValue(KEY_COOLING ,"0", m);
        params.putString(KEY_COOLING, value);
        if (m.containsKey(KEY_COOLING))
        {
            updatedParams.add(KEY_COOLING);
        }

        value = getValue(KEY_MAX_HUM,"0", m);
        params.putFloat(KEY_MAX_HUM, Float.valueOf(value));
        if (m.containsKey(KEY_MAX_HUM))
        {
            updatedParams.add(KEY_MAX_HUM);
        }
        
        value = getValue(KEY_MIN_HUM,"0", m);
        params.putFloat(KEY_MIN_HUM, Float.valueOf(value));
        if (m.containsKey(KEY_MIN_HUM))
        {
            updatedParams.add(KEY_MIN_HUM);
        }

        value = getValue(KEY_STEP_HUM,"0", m);
        params.putFloat(KEY_STEP_HUM, Float.valueOf(value));
        if (m.containsKey(KEY_STEP_HUM))
        {
            updatedParams.add(KEY_STEP_HUM);
        }

        value = getValue(KEY_MAX_DEHUM,"0", m);
        params.putFloat(KEY_MAX_DEHUM, Float.valueOf(value));
        if (m.containsKey(KEY_MAX_DEHUM))
        {
            updatedParams.add(KEY_MAX_DEHUM);
        }

        value = getValue(KEY_MIN_DEHUM,"0", m);
        params.putFloat(KEY_MIN_DEHUM, Float.valueOf(value));
        if (m.containsKey(KEY_MIN_DEHUM))
        {
            updatedParams.add(KEY_MIN_DEHUM);
        }

        value = getValue(KEY_STEP_DEHUM,"0", m);
        params.putFloat(KEY_STEP_DEHUM, Float.valueOf(value));
        if (m.containsKey(KEY_STEP_DEHUM))
        {
            updatedParams.add(KEY_STEP_DEHUM);
        }

        // The cast holds because updatedParams was created as an ArrayList, and putStringArrayList
        // requires that type.
        params.putStringArrayList("updatedParams", (ArrayList<String>) updatedParams);
    }

    /**
     * Only the device id is stored; every other entry, including workingMask and updatedParams,
     * stays absent until a setter adds it. formatAsProtocol calls isEmpty on the working mask, so
     * setWorkingMask must run before an instance built this way is formatted.
     */
    public PCmdDomoFancoilExtended(FancoilExtended fancoil) {
        params.putInt("dev_id", fancoil.getOid());
    }


    @Override
    public String formatAsProtocol() {
        String ret = "";

        String value = params.getString(KEY_WORKING_MASK);
        // A map-built instance always has every key, so each containsKey check below passes and
        // all working values are sent, zeros included. Only setter-built instances skip fields.
        if (!value.isEmpty())
        {
            // workingFlags is written unconditionally next to the mask; if it is unset, %s renders
            // the null as the text null.
            ret += "|" + String.format("workingMask:%s", params.getString(KEY_WORKING_MASK)) +
                    "|" +
                    String.format("workingFlags:%s", params.getString(KEY_WORKING_FLAG));

            if (params.containsKey(KEY_HVAC_MODE))
            {
                ret += "|" + String.format(Locale.ROOT, "hvacMode:%d", params.getInt(KEY_HVAC_MODE));
            }
            if (params.containsKey(KEY_VALUE_SPEED))
            {
                ret += "|" + String.format(Locale.ROOT, "valueSpeed:%d", params.getInt(KEY_VALUE_SPEED));
            }

            if (params.containsKey(KEY_VALUE_TEMP))
            {
                // Locale.ROOT forces a dot as the decimal separator, and %.1f rounds to one place,
                // so 22 is sent as 22.0.
                ret += "|" + String.format(Locale.ROOT, "valueTemp:%.1f", params.getFloat(KEY_VALUE_TEMP));
            }

            if (params.containsKey(KEY_VALUE_HUM))
            {
                ret += "|" + String.format(Locale.ROOT, "valueHum:%.1f", params.getFloat(KEY_VALUE_HUM));
            }
            if (params.containsKey(KEY_VALUE_DEHUM))
            {
                ret += "|" + String.format(Locale.ROOT, "valueDehum:%.1f", params.getFloat(KEY_VALUE_DEHUM));
            }
        }
        else
        {
            // ret is still empty here, so assigning instead of appending gives the same result.
            // Cooling setpoints always come before heating ones, and with neither key present only
            // dev_id is sent.
            if (params.containsKey(KEY_COOLING_SETPOINTS))
            {
                ret = "|" + String.format(Locale.ROOT, "coolSetpoints:%s", params.get(KEY_COOLING_SETPOINTS));
            }
            if (params.containsKey(KEY_HEATING_SETPOINTS))
            {
                ret += "|" + String.format(Locale.ROOT, "heatSetpoints:%s", params.get(KEY_HEATING_SETPOINTS));
            }
        }

        // The dev_id segment always follows the inherited header directly, whichever body was
        // chosen.
        return  CmdHeader(cmd_type, subcmd_type) + "|" +
                String.format("dev_id:%d", params.getInt("dev_id")) +
                ret +
                "!";
    }

    public String toString() {
        return String.format("Domo::fancoil: ID %s", String.valueOf(params.getInt("dev_id")));
    }

    /**
     * Returns the keys the source map carried, in the order the constructor checks them. It
     * returns null for an instance built from FancoilExtended, which never stores the list.
     */
    public List<String> getUpdatedParams() {
        return params.getStringArrayList("updatedParams");
    }

    public String getWorkingMask() {
        return params.getString(KEY_WORKING_MASK);
    }

    /**
     * Setters overwrite bundle entries without touching updatedParams, which keeps describing only
     * the original map.
     */
    public void setWorkingMask(String mask) {
        params.putString(KEY_WORKING_MASK, mask);
    }

    public String getActualMask() {
        return params.getString(KEY_ACTUAL_MASK);
    }

    public void setActualMask(String mask) {
        params.putString(KEY_ACTUAL_MASK, mask);
    }

    public String getWorkingFlag() {
        return params.getString(KEY_WORKING_FLAG);
    }

    public void setWorkingFlag(String flag) {
        params.putString(KEY_WORKING_FLAG, flag);
    }

    public String getActualFlag() {
        return params.getString(KEY_ACTUAL_FLAG);
    }

    public void setActualFlag(String flag) {
        params.putString(KEY_ACTUAL_FLAG, flag);
    }

    public int getHvacMode() {
        return params.getInt(KEY_HVAC_MODE);
    }

    public void setHvacMode(int mode) {
        params.putInt(KEY_HVAC_MODE, mode);
    }

    public int getValueSpeed() {
        return params.getInt(KEY_VALUE_SPEED);
    }

    public void setValueSpeed(int speed) {
        params.putInt(KEY_VALUE_SPEED, speed);
    }

    public float getValueTemp() {
        return params.getFloat(KEY_VALUE_TEMP);
    }

    public void setValueTemp(float temp) {
        params.putFloat(KEY_VALUE_TEMP, temp);
    }

    public float getEnvTemp() {
        return params.getFloat(KEY_ENV_TEMP);
    }

    public void setEnvTemp(float temp) {
        params.putFloat(KEY_ENV_TEMP, temp);
    }

    public float getEnvHum() {
        return params.getFloat(KEY_ENV_HUM);
    }

    public void setEnvHum(float hum) {
        params.putFloat(KEY_ENV_HUM, hum);
    }

    public float getEnvAir() {
        return params.getFloat(KEY_ENV_AIR);
    }

    /**
     * Takes an int and stores it as a float, matching the integer parsing of envAir in the map
     * constructor.
     */
    public void setEnvAir(int air) {
        params.putFloat(KEY_ENV_AIR, air);
    }


    public float getWeightTemp() {
        return params.getFloat(KEY_WEIGHT_TEMP);
    }

    public void setWeightTemp(float temp) {
        params.putFloat(KEY_WEIGHT_TEMP, temp);
    }

    public String getHeatingSetpoints() {
        return params.getString(KEY_HEATING_SETPOINTS);
    }

    public void setHeatingSetpoints(String heating) {
        params.putString(KEY_HEATING_SETPOINTS, heating);
    }

    public String getCoolingSetpoints() {
        return params.getString(KEY_COOLING_SETPOINTS);
    }

    public void setCoolingSetpoints(String cooling) {
        params.putString(KEY_COOLING_SETPOINTS, cooling);
    }


    public float getValueHum() {
        return params.getFloat(KEY_VALUE_HUM);
    }

    public void setValueHum(float hum) {
        params.putFloat(KEY_VALUE_HUM, hum);
    }

    public float getValueDehum() {
        return params.getFloat(KEY_VALUE_DEHUM);
    }

    public void setValueDehum(float dehum) {
        params.putFloat(KEY_VALUE_DEHUM, dehum);
    }

    public String getModesRead() {
        return params.getString(KEY_MODES_READ);
    }

    public void setModesRead(String mode) {
        params.putString(KEY_MODES_READ, mode);
    }

    public String getModesWrite() {
        return params.getString(KEY_MODES_WRITE);
    }

    public void setModesWrite(String mode) {
        params.putString(KEY_MODES_WRITE, mode);
    }

    public String getHeating() {
        return params.getString(KEY_HEATING);
    }

    public void setHeating(String mode) {
        params.putString(KEY_HEATING, mode);
    }

    public String getCooling() {
        return params.getString(KEY_COOLING);
    }

    public void setCooling(String mode) {
        params.putString(KEY_COOLING, mode);
    }

    public int getMaxSpeed() {
        return params.getInt(KEY_MAX_SPEED);
    }

    public void setMaxSpeed(int max) {
        params.putInt(KEY_MAX_SPEED, max);
    }

    public int getMinSpeed() {
        return params.getInt(KEY_MIN_SPEED);
    }

    public void setMinSpeed(int min) {
        params.putInt(KEY_MIN_SPEED, min);
    }

    public int getStepSpeed() {
        return params.getInt(KEY_STEP_SPEED);
    }

    public void setStepSpeed(int step) {
        params.putInt(KEY_STEP_SPEED, step);
    }

    public float getMaxTemp() {
        return params.getFloat(KEY_MAX_TEMP);
    }

    public void setMaxTemp(float max) {
        params.putFloat(KEY_MAX_TEMP, max);
    }

    public float getMinTemp() {
        return params.getFloat(KEY_MIN_TEMP);
    }

    public void setMinTemp(float min) {
        params.putFloat(KEY_MIN_TEMP, min);
    }

    public float getStepTemp() {
        return params.getFloat(KEY_STEP_TEMP);
    }

    public void setStepTemp(float step) {
        params.putFloat(KEY_STEP_TEMP, step);
    }

    public float getMaxHum() {
        return params.getFloat(KEY_MAX_HUM);
    }

    public void setMaxHum(float max) {
        params.putFloat(KEY_MAX_HUM, max);
    }

    public float getMinHum() {
        return params.getFloat(KEY_MIN_HUM);
    }

    public void setMinHum(float min) {
        params.putFloat(KEY_MIN_HUM, min);
    }

    public float getStepHum() {
        return params.getFloat(KEY_STEP_HUM);
    }

    public void setStepHum(float step) {
        params.putFloat(KEY_STEP_HUM, step);
    }

    public float getMaxDehum() {
        return params.getFloat(KEY_MAX_DEHUM);
    }

    public void setMaxDehum(float max) {
        params.putFloat(KEY_MAX_DEHUM, max);
    }

    public float getMinDehum() {
        return params.getFloat(KEY_MIN_DEHUM);
    }

    public void setMinDehum(float min) {
        params.putFloat(KEY_MIN_DEHUM, min);
    }

    public float getStepDehum() {
        return params.getFloat(KEY_STEP_DEHUM);
    }

    public void setStepDehum(float step) {
        params.putFloat(KEY_STEP_DEHUM, step);
    }

    /**
     * Reads in the same order writeToParcel writes: two ints, then the bundle. Because cmd_type
     * and subcmd_type are static, this assignment changes them for every instance of the class.
     */
    public PCmdDomoFancoilExtended(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    /**
     * The write order must stay in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    /**
     * Parcelable factory used when unparcelling; newArray only allocates, so every slot starts out
     * null.
     */
    public static final Parcelable.Creator<PCmdDomoFancoilExtended> CREATOR = new Parcelable.Creator<PCmdDomoFancoilExtended>() {
        public PCmdDomoFancoilExtended createFromParcel(Parcel in) {
            return new PCmdDomoFancoilExtended(in);
        }

        public PCmdDomoFancoilExtended[] newArray(int size) {
            return new PCmdDomoFancoilExtended[size];
        }
    };

    /**
     * Returns the class-wide value, which any parcel read may have replaced.
     */
    public int getCmdType() {
        return cmd_type;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
