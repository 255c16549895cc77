/*
 * Holds an RGBW dimmer's channel bounds, step and current colour as text and parses a fresh
 * RGBWvalue from that text in each getter. setColor stores a colour and either sends a
 * PCmdDomoDimmerRgbw through ProtocolService or, in scenario mode, posts an AsObjectUpdate on the
 * EventBus instead. The static setMemState follows the same scenario-mode split for a stored
 * memory id. The semicolon-separated memory description list is scanned by prefix to decide which
 * controls to show.
 */
package it.obderix.sealux.objects;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoDimmerRgbw;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Yas domotic object.
 */
public class DimmerRgbw extends YasObject implements AreaDevice {
    private static Logger Log = LoggerFactory.getLogger(DimmerRgbw.class.getSimpleName());

    private static void DEBUG(String message) {
        // Debug output appears only when the layout log flag is on, while the ERROR helpers always
        // log.
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(message);
        }
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable exception) {
        Log.error(message, exception);
    }
    private boolean isDisabled;
    private int dimmingLevel = 100;


    /**
     * These fields are immutable strings, so changes to an RGBWvalue returned by a getter never
     * reach this object until setValue or setColor stores it back.
     */
    private String min = "R:0,G:0,B:0,W:0";
    private String value = "R:0,G:0,B:0,W:0";
    private String max = "R:0,G:0,B:0,W:0";
    private String step = "R:0,G:0,B:0,W:0";
    private String memdesclist = "";
    private String memidlist = "";
    private String valuelist = "";


    public DimmerRgbw() {
        super();
    }

    /**
     * min, max and step must be non-null because toString is called on each, while a null value
     * keeps the all-zero default.
     */
    public DimmerRgbw(Area area, int oid, String desc, RGBWvalue min, RGBWvalue max, RGBWvalue step, RGBWvalue value, String memdesclist, String memidlist, String valuelist) {
        super(area, oid, desc);
        this.min = min.toString();
        this.max = max.toString();
        this.step = step.toString();
        if (value!=null)
            this.value = value.toString();
        this.memdesclist = memdesclist;
        this.memidlist = memidlist;
        this.valuelist = valuelist;
    }

    public RGBWvalue getMin() {
        return new RGBWvalue(min);
    }

    public RGBWvalue getMax() {
        return new RGBWvalue(max);
    }

    public RGBWvalue getStep() {
        return new RGBWvalue(step);
    }

    public RGBWvalue getValue() {
        return new RGBWvalue(this.value);
    }

    public String getMemdesclist() {
        return memdesclist;
    }

    public String getMemidlist() {
        return memidlist;
    }

    public String getValuelist() {
        return valuelist;
    }

    /**
     * Adds min to each channel (W stays -1 when min W is -1), and getRealValue reverses this.
     * Example: min R:10 and value R:5 give R:15.
     */
    public RGBWvalue getPerc(RGBWvalue value) {
        RGBWvalue min = getMin();
        return new RGBWvalue(value.getR() + min.getR(), value.getG() + min.getG(), value.getB() + min.getB(), min.getW() != -1 ? value.getW() + min.getW() : -1);
    }

    /**
     * Subtracts min channel by channel, so min R:10 and value R:15 give R:5, and W stays -1 when
     * min W is -1.
     */
    public RGBWvalue getRealValue(RGBWvalue value) {
        RGBWvalue min = getMin();
        return new RGBWvalue(value.getR() - min.getR(), value.getG() - min.getG(), value.getB() - min.getB(), min.getW() != -1 ? value.getW() - min.getW() : -1);
    }

    public void setValue(RGBWvalue value) {
        this.value = value.toString();
    }

    /**
     * Stores the value first so local state changes even when nothing is sent. When send is true
     * the command is only transmitted outside scenario mode, and in scenario mode an update event
     * is posted whatever send is. The method is synchronized on this instance.
     */
    public synchronized void setColor(RGBWvalue value, boolean send) {
        setValue(value);
        if (send) {
            PCmdDomoDimmerRgbw cmd = new PCmdDomoDimmerRgbw(this);
            cmd.setValue(value);
            if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
                ProtocolService.sendCommand(null, cmd);
            }
        }
        if (ArcaApp.get().getScenarioContext().isInScenarioMode()) {
            EventBus.getDefault().post( new AsObjectUpdate() );
        }
    }


    public int getDimmingLevel() {
        return dimmingLevel;
    }

    public void setDimmingLevel(int dimmingLevel) {
        this.dimmingLevel = dimmingLevel;
    }

    /**
     * Addresses a memory id rather than an instance and sends nothing in scenario mode.
     */
    public static void setMemState(int idMem, int state) {
        PCmdDomoDimmerRgbw cmd = new PCmdDomoDimmerRgbw(idMem, state);
        if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
            ProtocolService.sendCommand(null, cmd);
        } else {
            EventBus.getDefault().post( new AsObjectUpdate() );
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
     * Only the red channel is reported as the single integer value.
     */
    @Override
    public int getIntValue() {
        return getValue().getR();
    }

    /**
     * True if any of the R, G or B channels is missing (its max is -1).
     */
    public boolean canDispayPalette() {
        RGBWvalue max = getMax();
        return (max.getG()==-1||max.getR()==-1||max.getB()==-1);
    }

    /**
     * Each ';' entry is Java-unescaped before the prefix test. An empty list splits into one empty
     * entry, which gives false.
     */
    public boolean canDisplayAdvButton(){
        String[] memd = getMemdesclist().split(";");
        for (String s : memd) {

            if (StringEscapeUtils.unescapeJava(s).startsWith("rgbwMode:")) {

                return true;
            }
        }

        return false;
    }

    public boolean canDisplayDimmerSlider(){
        String[] memd = getMemdesclist().split(";");
        for (String s : memd) {

            if (StringEscapeUtils.unescapeJava(s).startsWith("dimmer:")) {

                return true;
            }
        }

        return false;
    }

    /**
     * Defaults to true, and only an entry starting with "rgbwPreview:" and ending in "false" in
     * any letter case, such as "rgbwPreview:FALSE", turns it off.
     */
    public boolean canDisplayRainbow(){
        String[] memd = getMemdesclist().split(";");
        for (String s : memd) {

            if (StringEscapeUtils.unescapeJava(s).startsWith("rgbwPreview:")
                    && StringEscapeUtils.unescapeJava(s).toLowerCase().endsWith("false")) {

                return false;
            }
        }

        return true;
    }
}
