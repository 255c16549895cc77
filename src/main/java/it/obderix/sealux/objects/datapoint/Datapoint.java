/*
 * Models one device value that is parsed from protocol strings, reports its access mode and range,
 * and sends changes back. The constructor derives the mode from a list of R and W flags, then
 * picks a type from the type string. That type decides which value fields are filled and how the
 * string getters render them. update checks canWrite, stores the new value through setValue, and
 * sends a PCmdDatapoint built from this object through ProtocolService.
 */
package it.obderix.sealux.objects.datapoint;

import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.datapoint.PCmdDatapoint;

public class Datapoint extends YasObject {
    private DatapointType type;
    private DatapointMode dMode;
    /**
     * Only the group matching type is filled: a* for analog, i* for integer and value for digit.
     * The other groups stay null.
     */
    private Float aMin;
    private Float aMax;
    private Float aValue;
    private Long iMin;
    private Long iMax;
    private Long iValue;
    private String value;

    /**
     * Derived in the constructor and read only by canWrite.
     */
    public enum DatapointMode {
        DATAPOINT_MODE_UNKNOWN,
        DATAPOINT_MODE_READONLY,
        DATAPOINT_MODE_READWRITE,
        DATAPOINT_MODE_WRITEONLY,
    }

    public enum DatapointType {
        DATAPOINT_TYPE_UNKNOWN,
        DATAPOINT_TYPE_ANALOG,
        DATAPOINT_TYPE_INTEGER,
        DATAPOINT_TYPE_DIGIT
    }

    public Datapoint(Area area, int id, String name, String type, String min, String max, String val, String modes) {
        super(area, id, name);
        String[] mlist = ProtocolCommand.parseStringList(modes);
        this.dMode = DatapointMode.DATAPOINT_MODE_UNKNOWN;
        // Unrecognised flags are ignored. ["R","W"] gives READONLY and then READWRITE, and
        // ["W","R"] reaches READWRITE too. A repeated "W" stays WRITEONLY, and an empty list stays
        // UNKNOWN.
        for (String m : mlist) {
            if (m.equals("W")) {
                this.dMode = this.dMode==DatapointMode.DATAPOINT_MODE_READONLY ? DatapointMode.DATAPOINT_MODE_READWRITE : DatapointMode.DATAPOINT_MODE_WRITEONLY;
            } else if (m.equals("R")) {
                this.dMode = this.dMode==DatapointMode.DATAPOINT_MODE_WRITEONLY ? DatapointMode.DATAPOINT_MODE_READWRITE : DatapointMode.DATAPOINT_MODE_READONLY;
            }
        }
        // Matching is case-sensitive. For analog and integer, a non-numeric min, max or val throws
        // NumberFormatException out of the constructor. Digit ignores min and max, and an unknown
        // type leaves every value field null.
        if (type.equals("analog")) {
            this.type = DatapointType.DATAPOINT_TYPE_ANALOG;
            this.aMin = Float.parseFloat(min);
            this.aMax = Float.parseFloat(max);
            this.aValue = Float.parseFloat(val);
        } else if (type.equals("integer")) {
            this.type = DatapointType.DATAPOINT_TYPE_INTEGER;
            this.iMin = Long.parseLong(min);
            this.iMax = Long.parseLong(max);
            this.iValue = Long.parseLong(val);
        } else if (type.equals("digit")) {
            this.type = DatapointType.DATAPOINT_TYPE_DIGIT;
            this.value = val;
        } else {
            this.type = DatapointType.DATAPOINT_TYPE_UNKNOWN;
        }
    }

    public DatapointType getType() {
        return type;
    }

    public Float getaMax() {
        return aMax;
    }

    public Float getaMin() {
        return aMin;
    }

    public Float getaValue() {
        return aValue;
    }

    public Long getiMax() {
        return iMax;
    }

    public Long getiMin() {
        return iMin;
    }

    public Long getiValue() {
        return iValue;
    }

    /**
     * Digit has fixed bounds of "off" and "on". Unknown types give the empty string.
     */
    public String getMin() {
        switch (this.type) {
            case DATAPOINT_TYPE_DIGIT:
                return "off";
            case DATAPOINT_TYPE_ANALOG:
                return String.valueOf(aMin);
            case DATAPOINT_TYPE_INTEGER:
                return String.valueOf(iMin);
            default:
                return "";
        }
    }
    public String getMax() {
        switch (this.type) {
            case DATAPOINT_TYPE_DIGIT:
                return "on";
            case DATAPOINT_TYPE_ANALOG:
                return String.valueOf(aMax);
            case DATAPOINT_TYPE_INTEGER:
                return String.valueOf(iMax);
            default:
                return "";
        }
    }
    public String getValue() {
        switch (this.type) {
            case DATAPOINT_TYPE_DIGIT:
                // String.valueOf gives "null" when value is null.
                return String.valueOf(value);
            case DATAPOINT_TYPE_ANALOG:
                // Uses Float's string form, for example 21.5f gives "21.5".
                return String.valueOf(this.aValue);
            case DATAPOINT_TYPE_INTEGER:
                return String.valueOf(this.iValue);
            default:
                return "";
        }
    }

    /**
     * A parse failure throws before any field changes. Unknown types ignore the call.
     */
    public void setValue(String val) {
        switch (this.type) {
            case DATAPOINT_TYPE_DIGIT:
                this.value = val;
                break;
            case DATAPOINT_TYPE_ANALOG:
                this.aValue = Float.parseFloat(val);
                break;
            case DATAPOINT_TYPE_INTEGER:
                this.iValue = Long.parseLong(val);
                break;
            default:
                break;
        }
    }

    /**
     * True only for WRITEONLY and READWRITE.
     */
    public boolean canWrite() {
        return (this.dMode==DatapointMode.DATAPOINT_MODE_READONLY || this.dMode==DatapointMode.DATAPOINT_MODE_UNKNOWN) ? false : true;
    }

    /**
     * Returns silently when the datapoint is not writable. setValue runs before the command is
     * built, so PCmdDatapoint receives the object with the new value. If parsing throws, nothing
     * is sent.
     */
    public void update(String val) {
        if (!this.canWrite()) return;
        this.setValue(val);
        ProtocolService.sendCommand(null, new PCmdDatapoint(this));
    }
}
