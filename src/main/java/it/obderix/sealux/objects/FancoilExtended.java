/*
 * Holds the client-side state of one fancoil: mode, fan speed, temperature and humidity setpoints
 * with their ranges, and ';'-separated flag, mask and mode strings. It also turns user changes
 * into protocol commands. sendCommand is the entry point. Outside scenario mode it copies the
 * value into both this object and a PCmdDomoFancoilExtended and hands that to ProtocolService. In
 * scenario mode it only edits local state, and the working flag and mask through
 * replaceWorkingAttribute, then posts an AsObjectUpdate. prepareHvacs derives the selectable
 * HVACMode list from modesWrite, the setpoint strings and the chrono state, and reruns when the
 * chrono state changes.
 */
package it.obderix.sealux.objects;

import android.os.SystemClock;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoFancoilExtended;
import it.obderix.sealux.utils.FancoilExtendedUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class FancoilExtended extends YasObject implements AreaDevice {
    private static Logger Log = LoggerFactory.getLogger(FancoilExtended.class.getSimpleName());
    /**
     * Values for the public viewState field, which starts at VIEW_MODE_TEMP; this class itself
     * only sets that default.
     */
    public static final int VIEW_MODE_TEMP = 0;
    public static final int VIEW_MODE_SPEED = 1;
    public static final int VIEW_MODE_MODE = 2;
    public static final int VIEW_MODE_WSMODE = 3;
    public static final int VIEW_MODE_HUM = 4;
    public static final int VIEW_MODE_DEHUM = 5;
    public static final int VIEW_MODE_HEATING_SETPOINT = 6;
    public static final int VIEW_MODE_COOLING_SETPOINT = 7;
    int hvacMode;
    int valueSpeed;
    float valueHum;
    float valueDehum;
    int maxSpeed, minSpeed, stepSpeed;
    /**
     * Only weightTemp has an initializer, so after the no-arg constructor it is -1 while the other
     * numeric fields here start at 0.
     */
    float valueTemp, envTemp, envHum, envAir, weightTemp = -1;
    float maxTemp, minTemp, stepTemp;
    float maxHum, minHum, stepHum;
    float maxDehum, minDehum, stepDehum;
    /**
     * prepareHvacs reads the setpoint strings and modesWrite. workingFlag and workingMask are
     * edited entry by entry through replaceWorkingAttribute and the add/remove helpers.
     */
    String heatingSetpoints, coolingSetpoints, heating, cooling;
    String workingMask, actualMask, workingFlag, actualFlags;
    String modesRead, modesWrite;
    public int viewState = VIEW_MODE_TEMP;
    private int setpointMode = 1;
    private boolean isChronoActive = false;
    /**
     * The full constructor creates this list. After the no-arg constructor it stays null, and
     * getHvacs returns null, until prepareHvacs creates it.
     */
    private ArrayList<HVACMode> hvacs = null;
    /**
     * Defaults to false, so every new object starts enabled.
     */
    private boolean isDisabled;

    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable e) {
        Log.error(s, e);
    }

    /**
     * Leaves every string field and hvacs null; the list is built only once setChronoActive
     * changes the chrono state.
     */
    public FancoilExtended() {
        super();
    }

    public FancoilExtended(Area area, int yasId, String desc, int hvacMode, int valueSpeed, float valueHum, float valueDehum,
                           int maxSpeed, int minSpeed, int stepSpeed, float valueTemp, float envTemp, float envHum, float envAir,
                           float weightTemp, float maxTemp, float minTemp, float stepTemp, float maxHum, float minHum, float stepHum,
                           float maxDehum, float minDehum, float stepDehum, String heatingSetpoints, String coolingSetpoints,
                           String heating, String cooling, String workingMask, String actualMask, String workingFlag,
                           String actualFlags, String modesRead, String modesWrite) {
        super(area, yasId, desc);
        this.hvacMode = hvacMode;
        this.valueSpeed = valueSpeed;
        this.valueHum = valueHum;
        this.valueDehum = valueDehum;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.stepSpeed = stepSpeed;
        this.valueTemp = valueTemp;
        this.envTemp = envTemp;
        this.envHum = envHum;
        this.envAir = envAir;
        this.weightTemp = weightTemp;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.stepTemp = stepTemp;
        this.maxHum = maxHum;
        this.minHum = minHum;
        this.stepHum = stepHum;
        this.maxDehum = maxDehum;
        this.minDehum = minDehum;
        this.stepDehum = stepDehum;
        this.heatingSetpoints = heatingSetpoints;
        this.coolingSetpoints = coolingSetpoints;
        this.heating = heating;
        this.cooling = cooling;
        this.workingMask = workingMask;
        this.actualMask = actualMask;
        this.workingFlag = workingFlag;
        this.actualFlags = actualFlags;
        this.modesRead = modesRead;
        this.modesWrite = modesWrite;

        hvacs = new ArrayList<>();
        // isChronoActive is still false here, so CHRONO never appears in the list built by this
        // constructor.
        prepareHvacs();
    }

    /**
     * Rebuilds the list from scratch: CHRONO first when modesWrite contains "chrono" (ignoring
     * case) and chrono is active, then one mode per setpoint entry when modesWrite contains
     * "hvac_mode". It runs only from the full constructor and setChronoActive, so setModesWrite
     * and the setpoint setters do not refresh the list by themselves.
     */
    private void prepareHvacs() {
        if (hvacs == null) {
            hvacs = new ArrayList<>();
        }
        hvacs.clear();
        // containsIgnoreCase returns false for a null modesWrite, so neither block adds anything
        // then and the list stays empty.
        if (StringUtils.containsIgnoreCase(this.getModesWrite(), HVACMode.CHRONO.getCmdString()) && isChronoActive()) {
            hvacs.add(HVACMode.CHRONO);
        }
        if (StringUtils.containsIgnoreCase(this.getModesWrite(), "hvac_mode")) {
            String[] setpoints = null;
            // Cooling setpoints take priority whenever non-empty; heating setpoints are read only
            // as the fallback.
            if (!TextUtils.isEmpty(this.getCoolingSetpoints())) {
                setpoints = this.getCoolingSetpoints().split(";");
            } else if (!TextUtils.isEmpty(this.getHeatingSetpoints())) {
                setpoints = this.getHeatingSetpoints().split(";");
            }
            if ((setpoints != null) && (setpoints.length > 0)) {
                // Each entry must contain a comma, and the text before the first comma must be an
                // integer id; the rest is not read. Example: "1,a;2,b" gives COMFORT then ECONOMY,
                // an id such as 9 gives UNDEFINED, and repeated ids give repeated entries.
                for (String setpoint : setpoints) {
                    int dividerIndex = setpoint.indexOf(",");
                    HVACMode setpointMode = this.getHVACById(Integer.valueOf(setpoint.substring(0, dividerIndex)));
                    hvacs.add(setpointMode);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller holding it sees the contents change when
     * prepareHvacs reruns.
     */
    public List<HVACMode> getHvacs() {
        return hvacs;
    }

    /**
     * Matches on the declared id, not the ordinal, because HVACMode ids differ from declaration
     * order (STANDBY is declared before ECONOMY but has id 3); any unmatched id yields UNDEFINED.
     */
    private HVACMode getHVACById(int id) {
        for (HVACMode hvacMode : HVACMode.values()) {
            if (hvacMode.getId() == id) {
                return hvacMode;
            }
        }
        return HVACMode.UNDEFINED;
    }

    public int getHvacMode() {
        return hvacMode;
    }

    public void setHvacMode(int hvacMode) {
        this.hvacMode = hvacMode;
    }

    public int getValueSpeed() {
        return valueSpeed;
    }

    public void setValueSpeed(int valueSpeed) {
        this.valueSpeed = valueSpeed;
    }

    public float getValueHum() {
        return valueHum;
    }

    public void setValueHum(float valueHum) {
        this.valueHum = valueHum;
    }

    public float getValueDehum() {
        return valueDehum;
    }

    public void setValueDehum(float valueDehum) {
        this.valueDehum = valueDehum;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }

    public int getStepSpeed() {
        return stepSpeed;
    }

    public void setStepSpeed(int stepSpeed) {
        this.stepSpeed = stepSpeed;
    }

    public float getValueTemp() {
        return valueTemp;
    }

    public void setValueTemp(float valueTemp) {
        this.valueTemp = valueTemp;
    }

    public float getEnvTemp() {
        return envTemp;
    }

    public void setEnvTemp(float envTemp) {
        this.envTemp = envTemp;
    }

    public float getEnvHum() {
        return envHum;
    }

    public void setEnvHum(float envHum) {
        this.envHum = envHum;
    }

    public float getEnvAir() {
        return envAir;
    }

    public void setEnvAir(float envAir) {
        this.envAir = envAir;
    }

    public float getWeightTemp() {
        return weightTemp;
    }

    public void setWeightTemp(float weightTemp) {
        this.weightTemp = weightTemp;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(float maxTemp) {
        this.maxTemp = maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(float minTemp) {
        this.minTemp = minTemp;
    }

    public float getStepTemp() {
        return stepTemp;
    }

    public void setStepTemp(float stepTemp) {
        this.stepTemp = stepTemp;
    }

    public float getMaxHum() {
        return maxHum;
    }

    public void setMaxHum(float maxHum) {
        this.maxHum = maxHum;
    }

    public float getMinHum() {
        return minHum;
    }

    public void setMinHum(float minHum) {
        this.minHum = minHum;
    }

    public float getStepHum() {
        return stepHum;
    }

    public void setStepHum(float stepHum) {
        this.stepHum = stepHum;
    }

    public float getMaxDehum() {
        return maxDehum;
    }

    public void setMaxDehum(float maxDehum) {
        this.maxDehum = maxDehum;
    }

    public float getMinDehum() {
        return minDehum;
    }

    public void setMinDehum(float minDehum) {
        this.minDehum = minDehum;
    }

    public float getStepDehum() {
        return stepDehum;
    }

    public void setStepDehum(float stepDehum) {
        this.stepDehum = stepDehum;
    }

    public String getHeatingSetpoints() {
        return heatingSetpoints;
    }

    public void setHeatingSetpoints(String heatingSetpoints) {
        this.heatingSetpoints = heatingSetpoints;
    }

    public String getCoolingSetpoints() {
        return coolingSetpoints;
    }

    public void setCoolingSetpoints(String coolingSetpoints) {
        this.coolingSetpoints = coolingSetpoints;
    }

    public String getHeating() {
        return heating;
    }

    public void setHeating(String heating) {
        this.heating = heating;
    }

    public String getCooling() {
        return cooling;
    }

    public void setCooling(String cooling) {
        this.cooling = cooling;
    }

    public String getWorkingMask() {
        return workingMask;
    }

    public void setWorkingMask(String workingMask) {
        this.workingMask = workingMask;
    }

    public String getActualMask() {
        return actualMask;
    }

    public void setActualMask(String actualMask) {
        this.actualMask = actualMask;
    }

    public String getWorkingFlag() {
        return workingFlag;
    }

    public void setWorkingFlag(String workingFlag) {
        this.workingFlag = workingFlag;
    }

    public void addWorkingFlag(String workingFlag) {
        this.workingFlag = FancoilExtendedUtils.addFlagOnWorkingFlags(this.workingFlag, workingFlag);
    }

    public void removeWorkingFlag(String workingFlag) {
        this.workingFlag = FancoilExtendedUtils.removeFlagOnWorkingFlags(this.workingFlag, workingFlag);
    }

    public String getActualFlags() {
        return actualFlags;
    }

    public void setActualFlags(String actualFlags) {
        this.actualFlags = actualFlags;
    }

    public String getModesRead() {
        return modesRead;
    }

    public void setModesRead(String modesRead) {
        this.modesRead = modesRead;
    }

    public String getModesWrite() {
        return modesWrite;
    }

    public void setModesWrite(String modesWrite) {
        this.modesWrite = modesWrite;
    }

    public int getSetpointMode() {
        return setpointMode;
    }

    public void setSetpointMode(int setpointMode) {
        this.setpointMode = setpointMode;
    }

    public void setChronoActive(boolean chronoActive) {
        // Rebuilds hvacs only on an actual change, so setting the same value again leaves the list
        // untouched.
        if (chronoActive != isChronoActive) {
            isChronoActive = chronoActive;
            prepareHvacs();
        } else {
            isChronoActive = chronoActive;
        }
    }

    public boolean isChronoActive() {
        return isChronoActive;
    }

    /**
     * Acts only when availableFunc accepts cmd with argument 2, or cmd is empty; otherwise it only
     * logs an error and changes nothing. value must have the boxed type the decorate method
     * expects for cmd. The ProtocolService timestamp is set before either branch.
     */
    public void sendCommand(String cmd, String mask, Object value) {
        if (FancoilExtendedUtils.availableFunc(this, 2, cmd) || cmd.isEmpty()) {
            ProtocolService.setTimestamp(SystemClock.elapsedRealtime());
            if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
                final PCmdDomoFancoilExtended cmdObj = new PCmdDomoFancoilExtended(this);
                this.decorateCmd(cmd, cmdObj, value);
                // The sent working flag is cmd itself and the mask is passed through; this
                // object's own workingFlag and workingMask are not updated on this path.
                cmdObj.setWorkingFlag(cmd);
                cmdObj.setWorkingMask(mask);

                ProtocolService.sendCommand(null, cmdObj);
            } else {
                // Nothing reaches the device here; only local fields change, and the posted
                // AsObjectUpdate tells subscribers to refresh.
                this.decorateScene(cmd, value);
                EventBus.getDefault().post(new AsObjectUpdate());
            }
        } else {
            ERROR("can not been setted");
        }
    }

    @Override
    public boolean isEnabled() {
        return !isDisabled;
    }

    @Override
    public void enable() {
        isDisabled = false;
    }

    @Override
    public void disable() {
        isDisabled = true;
    }

    @Override
    public void toggleEnabledState() {
        isDisabled = !isDisabled;
    }

    /**
     * Writes value into both this object and the outgoing command so the two match. Casts require
     * Integer for the mode and fan cases, Float for temp, hum and dehum, and String for the empty
     * cmd; a Double for "temp" would throw ClassCastException. A null value or an unlisted cmd
     * changes neither, though sendCommand still sends the command.
     */
    private void decorateCmd(String cmd, PCmdDomoFancoilExtended cmdObj, Object value) {
        if (value != null) {
            switch (cmd) {
                // "hvac_mode;manual" is one whole cmd string containing ';', matched exactly like
                // the others.
                case "hvac_mode;manual":
                case "chrono":
                    int intValue = (int) value;
                    this.setHvacMode(intValue);
                    cmdObj.setHvacMode(intValue);
                    break;
                case "fan_manual":
                    intValue = (int) value;
                    this.setValueSpeed(intValue);
                    cmdObj.setValueSpeed(intValue);
                    break;
                case "temp":
                    float fltValue = (float) value;
                    this.setValueTemp(fltValue);
                    cmdObj.setValueTemp(fltValue);
                    break;
                case "hum":
                    fltValue = (float) value;
                    this.setValueHum(fltValue);
                    cmdObj.setValueHum(fltValue);
                    break;
                case "dehum":
                    fltValue = (float) value;
                    this.setValueDehum(fltValue);
                    cmdObj.setValueDehum(fltValue);
                    break;
                // An empty cmd carries a setpoint string. It goes to heating when availableFunc
                // reports "heat_elect" or "heat_water" with argument 3, and to cooling otherwise.
                case "":
                    String strValue = (String) value;
                    if (FancoilExtendedUtils.availableFunc(this, 3, "heat_elect") ||
                            FancoilExtendedUtils.availableFunc(this, 3, "heat_water")) {
                        this.setHeatingSetpoints(strValue);
                        cmdObj.setHeatingSetpoints(strValue);
                    } else {
                        this.setCoolingSetpoints(strValue);
                        cmdObj.setCoolingSetpoints(strValue);
                    }
                    break;
            }
        }
    }

    /**
     * Scene-mode counterpart of decorateCmd. It updates local fields and, for mode and fan cases,
     * swaps the competing entry in workingFlag and workingMask, which must then be non-null. Casts
     * follow the same types as decorateCmd.
     */
    private void decorateScene(String cmd, Object value) {
        if (value != null) {
            switch (cmd) {
                case "manual":
                    this.setHvacMode((int) value);
                    // Example: flag "hvac_mode;manual;temp" becomes "manual;temp", because the
                    // two-token entry is matched as a unit.
                    replaceWorkingAttribute(new String[]{"hvac_mode;manual", "chrono"}, cmd);
                    break;
                case "hvac_mode;manual":
                    this.setHvacMode((int) value);
                    replaceWorkingAttribute(new String[]{"manual", "chrono"}, cmd);
                    break;
                case "fan_manual":
                    this.setValueSpeed((int) value);
                    // Example: "fan_auto;temp" becomes "fan_manual;temp".
                    replaceWorkingAttribute(new String[]{"fan_auto"}, cmd);
                    break;
                case "temp":
                    this.setValueTemp((float) value);
                    break;
                case "hum":
                    this.setValueHum((float) value);
                    break;
                case "dehum":
                    this.setValueDehum((float) value);
                    break;
                case "":
                    if (FancoilExtendedUtils.availableFunc(this, 3, "heat_elect;heat_water")) {
                        this.setHeatingSetpoints((String) value);
                    } else {
                        this.setCoolingSetpoints((String) value);
                    }
                    break;
            }
        } else {
            // Without a value, only fan_auto is handled: speed resets to 0 and fan_manual in the
            // flag and mask becomes fan_auto.
            switch (cmd) {
                case "fan_auto":
                    this.setValueSpeed(0);
                    replaceWorkingAttribute(new String[]{"fan_manual"}, cmd);
                    break;
            }
        }
    }

    /*
     * YasObject methods
     */

    public String toShortString() {
        // Example: oid 12, desc "Hall", area 3 gives "FancoilExtended 12 : Hall, in area : 3".
        return "FancoilExtended " + this.getOid() + " : " + this.getDesc() +
                ", " +
                "in area : " + this.getAreaId();
    }

    /**
     * Only PROTECTION (id 4, command "off") counts as off; UNDEFINED (55) or any unknown number
     * counts as on.
     */
    public boolean isOn() {
        return getHvacMode() != HVACMode.PROTECTION.getId();
    }

    /**
     * For each of flag and mask, only the first old value found is replaced. Matching is by whole
     * ';'-separated entry, and an old or new value that itself contains ';' is matched as one
     * entry. If newValue is already present, the old entry is removed instead. If nothing is
     * found and newValue is absent, it is appended. Example:
     * "temp;fan_auto" with {"fan_auto"}→"fan_manual" gives "temp;fan_manual". "temp" gives
     * "temp;fan_manual". "" gives ";fan_manual". Requires workingFlag and workingMask to be
     * non-null.
     */
    public void replaceWorkingAttribute(String[] oldValues, String newValue) {
        workingFlag = replaceEntry(workingFlag, oldValues, newValue);
        workingMask = replaceEntry(workingMask, oldValues, newValue);
    }

    /**
     * Splits on ';' with limit -1, so empty tokens survive, then regroups tokens greedily. At each
     * position the longest candidate (the old values plus newValue) whose joined tokens match
     * becomes one entry. Example: "hvac_mode;manual;temp" with candidates manual, chrono and
     * hvac_mode;manual gives entries [hvac_mode;manual, temp], so a lone "manual" is not seen
     * inside it.
     */
    private static String replaceEntry(String attribute, String[] oldValues, String newValue) {
        List<String> candidates = new ArrayList<>();
        for (String oldValue : oldValues) {
            candidates.add(oldValue);
        }
        candidates.add(newValue);
        String[] tokens = attribute.split(";", -1);
        List<String> entries = new ArrayList<>();
        int i = 0;
        while (i < tokens.length) {
            String entry = tokens[i];
            int length = 1;
            for (String candidate : candidates) {
                int count = candidate.split(";", -1).length;
                // A candidate must span more tokens than the current best, so single-token
                // candidates never regroup and ties keep the earlier candidate; the i + count
                // bound keeps the join inside the array.
                if (count > length && i + count <= tokens.length
                        && candidate.equals(StringUtils.join(tokens, ";", i, i + count))) {
                    entry = candidate;
                    length = count;
                }
            }
            entries.add(entry);
            i += length;
        }
        // Checked before any change, so an existing newValue is never duplicated. Example:
        // "fan_auto;fan_manual" with fan_auto→fan_manual drops fan_auto and gives "fan_manual".
        boolean hasNew = entries.contains(newValue);
        for (String oldValue : oldValues) {
            int index = entries.indexOf(oldValue);
            if (index >= 0) {
                if (hasNew) {
                    entries.remove(index);
                } else {
                    entries.set(index, newValue);
                }
                // Example: "hvac_mode;manual;chrono" with {"hvac_mode;manual","chrono"}→"manual"
                // gives "manual;chrono".
                return TextUtils.join(";", entries);
            }
        }
        if (!hasNew) {
            entries.add(newValue);
        }
        return TextUtils.join(";", entries);
    }

    public enum FancoilHumidityMode {
        FancoilHumidityNone,
        FancoilHumidityReadOnly,
        FancoilHumidityReadWrite
    }

    /**
     * Returns ReadWrite when either the humidity or the dehumidity range is non-empty, meaning min
     * is below max. When both collapse, for example 0..0, it is ReadOnly if modesRead contains
     * "actual_hum" (case-sensitive), else None. modesRead must be non-null on that path.
     */
    public FancoilHumidityMode humidityModes() {
        if (minHum < maxHum || minDehum < maxDehum) {
            return FancoilHumidityMode.FancoilHumidityReadWrite;
        } else {
            if (modesRead.contains("actual_hum")) {
                return FancoilHumidityMode.FancoilHumidityReadOnly;
            } else {
                return FancoilHumidityMode.FancoilHumidityNone;
            }
        }
    }
}
