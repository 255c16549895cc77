/*
 * Parses a sensor description from a key/value map into params and renders it back as a text line
 * carrying the sensor id and value. The map constructor reads the id first, then the type-specific
 * fields chosen by sens_type, then the value. Subclasses supply the command codes and object type
 * through the abstract getters. Logging goes through the static DEBUG and ERROR helpers.
 */
package it.obderix.sealux.protocol.generic;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the sensor commands, meant to be inherited
 */
public abstract class PCmdBaseSensor extends ProtocolCommand {
    private static Logger Log = LoggerFactory.getLogger(PCmdBaseSensor.class.getSimpleName());
    
    /**
     * Debug output is written only while ArcaApp.ENABLE_LOGS_PROTOCOL is true, whereas ERROR
     * always logs.
     */
    private static void DEBUG(String message) { 
        if (ArcaApp.ENABLE_LOGS_PROTOCOL) 
            Log.debug(message);
    }
    
    private static void ERROR(String message) { 
        Log.error(message); 
    }
    private static void ERROR(String message, Throwable err) { 
        Log.error(message, err); 
    }
    


    /**
     *	Constructors
     */
    public PCmdBaseSensor() {
    	super();
    }

    // Response constructor
    public PCmdBaseSensor(Map<String, String> config) {
       super(config);
        // A numeric dev_id is kept both as an int and, through prepareUUID, as "uuid". A
        // non-numeric id such as "ab12" gets only the "uuid" entry, so no int "dev_id" is stored
        // for it.
        if (config.containsKey("dev_id")) {
            String eid = config.get("dev_id");
            int id;
            try {
                id = Integer.parseInt(eid);
                params.putInt("dev_id", id);
            } catch (NumberFormatException e) {
                // non-numeric id: only the uuid is kept
            }
            String uuid =  prepareUUID(eid);
            params.putString("uuid", uuid);
        }

        if (config.containsKey("sens_type")) {
            String type = config.get("sens_type");
            params.putString("sensType", type);
            // For "analog", min and max are required: Float.parseFloat throws on a missing or
            // non-numeric entry, and nothing here catches it. minT and maxT are optional; when
            // they are absent, getMinT and getMaxT return the Bundle default of 0.
            if ("analog".equals(type)) {
                params.putString("unit", config.get("unit"));
                params.putFloat("min", Float.parseFloat(config.get("min")));
                params.putFloat("max", Float.parseFloat(config.get("max")));
                if (config.containsKey("minT"))
                    params.putFloat("minT", Float.parseFloat(config.get("minT")));
                if (config.containsKey("maxT"))
                    params.putFloat("maxT", Float.parseFloat(config.get("maxT")));
                if (config.containsKey("unit"))
                    params.putString("unit", config.get("unit"));
            } else if ("bitmask".equals(type)) {
                // The config keys are lower case (poslist, desclist, valuelist, minlist, maxlist),
                // but they are stored under the camel-case names that the getters read.
                params.putString("posList", config.get("poslist"));
                params.putString("descList", config.get("desclist"));
                params.putString("threshold", config.get("threshold"));

            } else if ("enum".equals(type)) {
                params.putString("valueList", config.get("valuelist"));
                params.putString("descList", config.get("desclist"));
                params.putString("minList", config.get("minlist"));
                params.putString("maxList", config.get("maxlist"));

            } else if ("aisensor".equals(type)) {
                // no extra fields for AIS sensors

            } else {
            	// An unknown type is only logged. Its name is still stored as sensType, and the
            	// constructor carries on to the value.
            	ERROR("Unknown sensor type " + type);
            }
        }

        // A missing value is stored as 0. An unparseable value is logged and leaves "value" unset,
        // so getValue then also returns 0.
        try {
            if (config.containsKey("value")) {
                params.putFloat("value", Float.parseFloat(config.get("value")));
            } else {
                params.putFloat("value", 0);
            }
        } catch (Throwable t) {
            ERROR("Exception on evaluationg value:", t);
        }

    }

    /**
     *	Consts
     */
    public static int    cmd_type;
    /**
     * These static fields start at 0 and are shared by every subclass. formatAsProtocol builds its
     * header from them, not from getCmdType and getSubCmdType.
     */
    public static int subcmd_type;

    /**
     * format command request into string: "cmd_type:subcmd_type|argname1:argval1|argname1:argval3|..
     */
    @Override public String formatAsProtocol() {
        String eid = params.getString("sensType");

        // Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so a value
        // of 21.5 is written as value:21.500000.
        return CmdHeader(cmd_type, subcmd_type)
             + "|" + String.format(Locale.US, "dev_id:%s|value:%f", getId(), getValue())
             + "!";
    }

    /**
     *  Additional info for responses: info string, getters
     */
    @Override
    public String toString() {
        String eid = params.getString("sensType");
        return String.format("Base::sensor: ID %s, value %f", getId(), getValue());
    }

    public String getType() { return params.getString("sensType"); }
    public float getValue() { return params.getFloat("value"); }
    public float getMin() { return params.getFloat("min"); }
    public float getMax() { return params.getFloat("max"); }
    public float getMinT() { return params.getFloat("minT"); }
    public float getMaxT() { return params.getFloat("maxT"); }
    public String getValueList() { return params.getString("valueList"); }
    public String getDescList() { return params.getString("descList"); }
    public String getMinList() { return params.getString("minList"); }
    public String getMaxList() { return params.getString("maxList"); }
    public String getUnit() { return params.getString("unit"); }
    public String getPosList() { return params.getString("posList"); }
    public String getThreshold() { return params.getString("threshold"); }
    public String getUUID() { return params.getString("uuid"); }

    @Override
    public abstract int getCmdType();
    @Override
    public abstract int getSubCmdType();
    public abstract String getCmdCode();
    public abstract String getObjType();
    
}
