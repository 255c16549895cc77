/*
 * Builds and parses the fancoil command (type 2, subtype 5), and holds speed, temperature and mode
 * fields in the inherited params Bundle. The Map constructor parses every known field and stores a
 * default for absent ones. It also records in the "updatedParams" list which keys the message
 * actually carried, and getUpdatedParams returns that list. formatAsProtocol writes dev_id
 * followed by mode, valueTemp and valueSpeed, each one only if its key is in the Bundle. The
 * getters and setters use the same keys, and Parcel writing and reading follow one order:
 * cmd_type, subcmd_type, then the Bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoFancoil extends ProtocolCommand {
    
    /**
     * Static and not final, so an assignment in the Parcel constructor changes it for all
     * instances.
     */
    public static int cmd_type = 2;
    private static int subcmd_type = 5;
    
    public final static String CmdCode = "2:5";

    /** The fancoil values related to the speed. */
    public static final String KEY_VALUE_SPEED = "valueSpeed", KEY_MAX_SPEED = "maxSpeed", KEY_MIN_SPEED = "minSpeed", KEY_STEP_SPEED = "stepSpeed";
    /** The fancoil values related to the temperature. */
    public static final String KEY_VALUE_TEMP = "valueTemp", KEY_ENV_TEMP = "envTemp", KEY_MAX_TEMP = "maxTemp", KEY_MIN_TEMP = "minTemp", KEY_STEP_TEMP = "stepTemp";
    /** These keys indicate which modes (and the current mode) the device supports. */
    public static final String KEY_AVAIL_MODES = "modes", KEY_MODE = "mode";
    
    /**
     * Stores only dev_id, so formatAsProtocol emits just the id until setMode, setValueTemp or
     * setValueSpeed add fields.
     */
    public PCmdDomoFancoil(Fancoil f) {
        this.params.putInt("dev_id", f.getOid());
    }
    
    public PCmdDomoFancoil(Map<String, String> params) {
        
        List<String> updatedParams = new ArrayList<>();
        
        /* Always required. */
        int id = Integer.parseInt(params.get("dev_id"));
        this.params.putInt("dev_id", id);
        this.params.putString("desc", getValue("description", "", params));
        
        // Stored here while still empty and stored again at the end after every name is added, so
        // the Bundle ends up holding the filled list.
        this.params.putStringArrayList("updatedParams", (ArrayList<String>)updatedParams);
        
        
        // Each field follows the same pattern: a missing "valueSpeed" stores 0 and is left out of
        // updatedParams, while "valueSpeed"="3" stores 3 and adds the name.
        int value5 = Integer.parseInt(getValue("valueSpeed", "0", params));
        this.params.putInt("valueSpeed",  value5);
        if(params.containsKey("valueSpeed")) {
            updatedParams.add("valueSpeed");
        }
        int max = Integer.parseInt(getValue("maxSpeed", "0", params));
        this.params.putInt("maxSpeed", max);
        if(params.containsKey("maxSpeed")) {
            updatedParams.add("maxSpeed");
        }
        int min = Integer.parseInt(getValue("minSpeed", "0", params));
        this.params.putInt("minSpeed", min);
        if(params.containsKey("minSpeed")) {
            updatedParams.add("minSpeed");
        }
        int step = Integer.parseInt(getValue("stepSpeed", "0", params));
        this.params.putInt("stepSpeed", step);
        if(params.containsKey("stepSpeed")) {
            updatedParams.add("stepSpeed");
        }
        
        // Temperatures are parsed as floats, so "21.5" becomes 21.5f; any non-numeric text throws
        // NumberFormatException.
        float maxTemp = Float.parseFloat(getValue("maxTemp", "0", params));
        this.params.putFloat("maxTemp", maxTemp);
        if(params.containsKey("maxTemp")) {
            updatedParams.add("maxTemp");
        }
        float minTemp = Float.parseFloat(getValue("minTemp", "0", params));
        this.params.putFloat("minTemp", minTemp);
        if(params.containsKey("minTemp")) {
            updatedParams.add("minTemp");
        }
        float stepTemp = Float.parseFloat(getValue("stepTemp", "0", params));
        this.params.putFloat("stepTemp", stepTemp);
        if(params.containsKey("stepTemp")) {
            updatedParams.add("stepTemp");
        }
        
        float valueTemp = Float.parseFloat(getValue("valueTemp", "0", params));
        this.params.putFloat("valueTemp", valueTemp);
        if(params.containsKey("valueTemp")) {
            updatedParams.add("valueTemp");
        }
        
        float envTemp = Float.parseFloat(getValue("envTemp", "0", params));
        this.params.putFloat("envTemp", envTemp);
        if(params.containsKey("envTemp")) {
            updatedParams.add("envTemp");
        }
        
        // modes falls back to the string "0" and mode to an empty string, and both are kept as raw
        // strings without further parsing.
        String modes = getValue("modes", "0", params);
        this.params.putString("modes", modes);
        if(params.containsKey("modes")) {
            updatedParams.add("modes");
        }
        String mode = getValue("mode", "", params);
        this.params.putString("mode", mode);
        if(params.containsKey("mode")) {
            updatedParams.add("mode");
        }

        this.params.putStringArrayList("updatedParams", (ArrayList<String>)updatedParams);
    }
    
    @Override
    public String formatAsProtocol() {
        
        StringBuilder sb = new StringBuilder();
        //Append the command type + subtype
        sb.append(CmdHeader(cmd_type,subcmd_type) + "|");
        
        //Append the device id
        sb.append(String.format("dev_id:%d", this.params.getInt("dev_id")));
        
        //Append params
        String m = "";
        // After the Map constructor all three keys always exist, so all three are written; for
        // example, dev_id 7, mode heat, temperature 21.5 and speed 2 give
        // "dev_id:7|mode:heat|valueTemp:21.5|valueSpeed:2!".
        if(params.containsKey("mode")) {
            m += "|" + String.format(Locale.ROOT, "mode:%s", this.params.getString("mode"));
        }
        if(params.containsKey("valueTemp")) {
            // Locale.ROOT keeps a dot as the decimal separator whatever the device locale, and
            // %.1f rounds to one decimal, so 21.46 is sent as 21.5.
            m += "|" + String.format(Locale.ROOT, "valueTemp:%.1f", this.params.getFloat("valueTemp"));
        }
        if(params.containsKey("valueSpeed")) {
            m += "|" + String.format(Locale.ROOT, "valueSpeed:%d", this.params.getInt("valueSpeed"));
        }        
        sb.append(m);
        //Close
        sb.append("!");
        return sb.toString();
    }
    
    @Override
    public String toString() {
        return String.format("Domo::fancoil: ID %s", this.params.getInt("dev_id"));
    }
    
    /**
     * Set only by the Map constructor; after the other constructors the key is missing and Bundle
     * returns null.
     */
    public List<String> getUpdatedParams() {
        return this.params.getStringArrayList("updatedParams");
    }
    
    public int getValueSpeed() {
        return this.params.getInt("valueSpeed");
    }
    
    public void setValueSpeed (int valueSpeed) {
        this.params.putInt("valueSpeed", valueSpeed);
    }
    
    public float getValueTemp() {
        return this.params.getFloat("valueTemp");
    }
    
    public void setValueTemp (float valueTemp) {
        this.params.putFloat("valueTemp", valueTemp);
    }
    
    public float getEnvTemp() {
        return this.params.getFloat("envTemp");
    }
    
    public void setEnvTemp (float envTemp) {
        this.params.putFloat("envTemp", envTemp);
    }

    public int getMaxSpeed() {
        return this.params.getInt("maxSpeed");
    }

    public void setMaxSpeed (int maxSpeed) {
        this.params.putInt("maxSpeed", maxSpeed);
    }

    public int getMinSpeed() {
        return this.params.getInt("minSpeed");
    }

    public void setMinSpeed (int minSpeed) {
        this.params.putInt("minSpeed", minSpeed);
    }

    public int getStepSpeed() {
        return this.params.getInt("stepSpeed");
    }
    
    public void setStepSpeed (int stepSpeed) {
        this.params.putInt("stepSpeed", stepSpeed);
    }
    
    public float getMaxTemp() {
        return this.params.getFloat("maxTemp");
    }

    public void setMaxTemp (float maxTemp) {
        this.params.putFloat("maxTemp", maxTemp);
    }

    public float getMinTemp() {
        return this.params.getFloat("minTemp");
    }
    
    public void setMinTemp (float minTemp) {
        this.params.putFloat("minTemp", minTemp);
    }
    
    public float getStepTemp() {
        return this.params.getFloat("stepTemp");
    }

    public void setStepTemp (float stepTemp) {
        this.params.putFloat("stepTemp", stepTemp);
    }

    /**
     * Returns the modes text exactly as received, with "0" when the message did not carry it.
     */
    public String getAvailableModes() {
        return this.params.getString("modes");
    }

    public void setAvailableModes(String modes) {
        this.params.putString("modes", modes);
    }

    public void setMode (String mode) {
        this.params.putString("mode", mode);
    }

    public String getMode() {
        return this.params.getString("mode");        
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdDomoFancoil createFromParcel (Parcel source) {
            return new PCmdDomoFancoil(source);
        }
        
        @Override
        public PCmdDomoFancoil[] newArray (int size) {
            return new PCmdDomoFancoil[size];
        }
    };
    
    public PCmdDomoFancoil (Parcel in) {
        // Reads in the same order writeToParcel writes; since the fields are static, this sets
        // them for the whole class.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        this.params = in.readBundle();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // The order cmd_type, subcmd_type, Bundle must match the Parcel constructor, or its reads
        // would receive the wrong values.
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }
    
    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
