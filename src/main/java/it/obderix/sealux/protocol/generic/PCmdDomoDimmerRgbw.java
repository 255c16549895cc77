/*
 * Builds and parses the RGBW dimmer command (type 2, subtype 8), and keeps every field in the
 * inherited params Bundle under string keys. The Map constructor fills in the bounds, the step,
 * the current colour and the memory lists from parsed protocol fields. The int constructor or
 * setValue stores an outgoing value, and formatAsProtocol then writes dev_id followed by either
 * four colour channels or one memory id. The "value" key holds either a nested Bundle from
 * RGBWvalue or a plain int, and each reader checks its type with instanceof to decide which it is.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.RGBWvalue;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdDomoDimmerRgbw extends ProtocolCommand {
    
    /**
     * Static and not final, so the Parcel constructor's assignment changes it for every instance;
     * getCmdType and formatAsProtocol both read this shared value.
     */
    public static int cmd_type = 2;
    private static int subcmd_type = 8;
    
    public final static String CmdCode = "2:8";
    
    private final static String KEY_VALUE = "value";
    

    /**
     * Stores the value as a plain int, so containsRGBValue returns false and formatAsProtocol
     * emits it as a memidlist field.
     */
    public PCmdDomoDimmerRgbw (int id, int value) {
        this.params.putInt("dev_id", id);
        this.params.putInt(KEY_VALUE, value);
    }
    
    public boolean containsRGBValue() {
        Object val = this.params.get(KEY_VALUE);
        if (val instanceof Bundle) {
            // RGBWvalue
            return true;
        } else {
            // Value in uint32 (memories)
            return false;
        }
    }
    
    @Override
    public String formatAsProtocol () {
        
        StringBuilder sb = new StringBuilder();
        
        sb.append(CmdHeader(cmd_type, subcmd_type) + "|");
        
        sb.append(String.format("dev_id:%d", this.params.getInt("dev_id")) + "|");
        

            Object value = this.params.get(KEY_VALUE);
            // The type of the stored value picks the output form: dev_id 3 with an RGBWvalue of
            // (255, 0, 128, 0) ends in "dev_id:3|valueR:255|valueG:0|valueB:128|valueW:0!", while
            // an int 4 ends in "dev_id:3|memidlist:4!".
            if (value instanceof Bundle) {
                // RGBWvalue
                RGBWvalue rgbw = new RGBWvalue(this.params.getBundle(KEY_VALUE));
                sb.append(String.format("valueR:%d", rgbw.getR()) + "|");
                sb.append(String.format("valueG:%d", rgbw.getG()) + "|");
                sb.append(String.format("valueB:%d", rgbw.getB()) + "|");
                sb.append(String.format("valueW:%d", rgbw.getW()));
            } else {
                // Value in uint32 (memories)
                sb.append(String.format("memidlist:%d", this.params.getInt(KEY_VALUE)));
            }

        
        sb.append("!");
        
        return sb.toString();
    }
    
    public PCmdDomoDimmerRgbw (Map<String, String> params) {

        // dev_id has no usable default: when it is absent the empty string reaches
        // Integer.parseInt, which throws NumberFormatException.
        this.params.putInt("dev_id", Integer.parseInt(getValue("dev_id", "", params)));
        this.params.putString("desc", getValue("description", "", params));
        
        // A missing min or max channel becomes -1, while a missing step channel further down
        // becomes 0.
        RGBWvalue rgbw5 = new RGBWvalue(
                Integer.parseInt(getValue("minR", "-1", params)),
                Integer.parseInt(getValue("minG", "-1", params)),
                Integer.parseInt(getValue("minB", "-1", params)),
                Integer.parseInt(getValue("minW", "-1", params)));
        
        this.params.putParcelable("min", rgbw5.getBundle());
        
        RGBWvalue rgbw6 = new RGBWvalue(
                Integer.parseInt(getValue("maxR", "-1", params)),
                Integer.parseInt(getValue("maxG", "-1", params)),
                Integer.parseInt(getValue("maxB", "-1", params)),
                Integer.parseInt(getValue("maxW", "-1", params)));
        
        this.params.putParcelable("max", rgbw6.getBundle());
        
        RGBWvalue rgbw7 = new RGBWvalue(
                Integer.parseInt(getValue("stepR", "0", params)),
                Integer.parseInt(getValue("stepG", "0", params)),
                Integer.parseInt(getValue("stepB", "0", params)),
                Integer.parseInt(getValue("stepW", "0", params)));
        
        this.params.putParcelable("step", rgbw7.getBundle());
        
        // The colour is stored only when all four channels arrived; otherwise "value" stays unset
        // and getRgbValue returns null.
        if(params.containsKey("valueR") && params.containsKey("valueB") && params.containsKey("valueG") && params.containsKey("valueW")) {
            RGBWvalue rgbw1 = new RGBWvalue(
                    Integer.parseInt(getValue("valueR", "0", params)),
                    Integer.parseInt(getValue("valueG", "0", params)),
                    Integer.parseInt(getValue("valueB", "0", params)),
                    Integer.parseInt(getValue("valueW", "0", params)));
            
            this.params.putParcelable(KEY_VALUE, rgbw1.getBundle());
        }
        
        this.params.putString("memidlist",  getValue("memidlist", "", params));
        this.params.putString("memdesclist", getValue("memdesclist", "", params));
        this.params.putString("valuelist", getValue("valuelist", "", params));
        
        // Available only when the current red value was reported
        if(params.containsKey("valueR")) {
            // Availability depends only on valueR being present, even when the other channels are
            // missing and no colour was stored.
            this.setIsAvailable(true);
        } else {
            this.setIsAvailable(false);
        }
    }
    
    /**
     * Only dev_id is set, so with no setValue call formatAsProtocol writes memidlist:0, because
     * Bundle.getInt returns 0 for a missing key.
     */
    public PCmdDomoDimmerRgbw(DimmerRgbw data) {
        this.params.putInt("dev_id", data.getOid());
    }
    
    @Override
    public String toString() {
        return String.format("Domo::dimmer RGBW: ID %s", this.params.getInt("dev_id"));
    }
    
    public RGBWvalue getMin() {
        // Built from the "min" Bundle, which only the Map constructor stores; max and step below
        // work the same way.
        return new RGBWvalue(this.params.getBundle("min"));
    }
    
    public RGBWvalue getMax() {
        return new RGBWvalue(this.params.getBundle("max"));
    }
    
    public RGBWvalue getStep() {
        return new RGBWvalue(this.params.getBundle("step"));
    }
    
    public String getMemidlist() {
        return this.params.getString("memidlist");
    }
    
    public String getMemdesclist() {
        return this.params.getString("memdesclist");
    }
    
    public String getValuelist() {
        return this.params.getString("valuelist");
    }
    
    /**
     * Replaces any int value with a colour Bundle, which switches formatAsProtocol to the
     * four-channel form.
     */
    public void setValue (RGBWvalue value) {
        this.params.putParcelable(KEY_VALUE, value.getBundle());
    }
    
    /**
     * Get the RGB value of the fixture.
     * @return an RGBWvalue containing the RGB value of the Domo fixture, or null if the fixture contains only an IntID.
     */
    public RGBWvalue getRgbValue() {
        Object value = this.params.get(KEY_VALUE);
        if (value instanceof Bundle) {
            return new RGBWvalue(this.params.getBundle(KEY_VALUE));
        } else {
            return null;
        }
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
        @Override
        public PCmdDomoDimmerRgbw createFromParcel (Parcel source) {
            return new PCmdDomoDimmerRgbw(source);
        }
        
        @Override
        public PCmdDomoDimmerRgbw[] newArray (int size) {
            return new PCmdDomoDimmerRgbw[size];
        }
    };
    
    public PCmdDomoDimmerRgbw (Parcel in) {
        // Must read in the same order as writeToParcel writes; because the fields are static, this
        // also resets them for the whole class.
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
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }
    
    @Override
    public int getCmdType() {
        return cmd_type;
    }
}
