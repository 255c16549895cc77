/*
 * Models a dashboard element built from stored strings: a rectangle, a label, a class name, an
 * icon and a JSON settings text that is unescaped and then parsed into a cached JSONObject. The
 * icon, panel and area lookups all read that object through getSettingsObj, which rebuilds it
 * lazily when a constructor left it null. The comma-separated instrument string becomes a list
 * that appendInstrument extends. isSelectable combines the class name with scenario flags read
 * from the application singleton.
 */
package it.obderix.sealux.objects;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.generic.WidgetRect;
import it.obderix.sealux.utils.LinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Widget extends YasObject
{
    private static final Logger Log = LoggerFactory.getLogger(Widget.class.getSimpleName());
    private static void ERROR(String msg){Log.error(msg);}
    private static void ERROR(String msg, Throwable t){Log.error(msg, t);}

    /**
     * Left null by the no-argument and class-only constructors, so read it through getSettingsObj.
     */
    JSONObject settingsObj = null;
    WidgetRect rect;
    String label;
    String _class;
    String icon;
    String settings;
    List<String> iList;

    public Widget() {}

    public Widget(Area area, int dbOid, String dbParentOid, String rect, String label, String _class, String icon, String settings, String iList) {
        super(area, dbOid, dbParentOid);
        // A malformed rect string leaves rect null instead of failing construction, so getRect can
        // return null.
        try {
            this.rect = new WidgetRect(rect);
        } catch (Throwable t) {  this.rect = null; }
        this.label = label;
        this._class = _class;
        this.icon = icon;
        // Null or unparseable settings produce an empty object, never a null one.
        this.settings = StringEscapeUtils.unescapeJava(settings);
        try {
            this.settingsObj = new JSONObject(this.settings);
        } catch (Throwable t) { this.settingsObj = new JSONObject(); }
        this.iList = new ArrayList<>();
        setIlistArray(iList);
    }

    /**
     * settings stays null here, so getSettingsObj yields an empty object and every settings lookup
     * finds no key.
     */
    public Widget(String _class) {
        this._class = _class;
        this.iList = new ArrayList<>();
    }

    public WidgetRect getRect() {
        return rect;
    }

    public String getLabel() {
        return label;
    }

    public String get_class() {
        return _class;
    }

    /**
     * An icon-on entry in settings overrides the icon field. The has() call through getSettingsObj
     * also makes sure settingsObj is set before the field is read directly.
     */
    public String getIcon() {
        if(getSettingsObj().has("icon-on")){
            try {
                String v = settingsObj.getString("icon-on");
                return LinkUtil.getLink(v, "");
            } catch (JSONException e) { return ""; }
        }
        return LinkUtil.getLink(icon, "");
    }

    /**
     * For example, on=false looks up icon-off. A missing key falls back to the icon field, and a
     * JSONException gives an empty string.
     */
    public String getIcon(boolean on) {
        String key = String.format("icon-%s", (on ? "on" : "off"));
        if(getSettingsObj().has(key)){
            try {
                String v = settingsObj.getString(key);
                return LinkUtil.getLink(v, "");
            } catch (JSONException e) { return ""; }
        }
        return LinkUtil.getLink(icon, "");
    }

    public String getSettings() {
        return settings;
    }

    /**
     * A failed parse caches an empty object, so the result is never null and the parse is not
     * retried.
     */
    public JSONObject getSettingsObj() {
        if(settingsObj==null){
            try {
                this.settingsObj = new JSONObject(this.settings);
            } catch (Throwable t) { this.settingsObj = new JSONObject(); }
        }
        return settingsObj;
    }

    public String[] getIlist() {
        return iList.toArray(new String[iList.size()]);
    }

    /**
     * String.split drops trailing empty pieces but keeps leading ones, so "a,b," gives a and b,
     * while ",a" gives an empty entry followed by a.
     */
    private void setIlistArray(String iList) {
        try{
            if(iList==null || iList.isEmpty()) this.iList = new ArrayList<>();
            else {
                this.iList = new ArrayList<>();
                for (String s : iList.split(",")) this.iList.add(s);
            }
        } catch (Throwable t){ this.iList = null; }
    }

    /**
     * Any failure, including a null list, is logged and not thrown.
     */
    public void appendInstrument(String s){
        try{
            iList.add(s);
        } catch (Throwable t){
            ERROR("Error while append instrument", t);
        }
    }

    public String getPanelNameLinked() {
        return preparePanelName();
    }

    public String getAreaIDLinked() {
        return prepareAreaID();
    }

    @Override
    public String toString() {
        return "Widget{" +
                "id : '" + getOid() + '\'' +
                ", rect='" + rect + '\'' +
                ", label='" + label + '\'' +
                ", _class='" + _class + '\'' +
                ", icon='" + icon + '\'' +
                ", settings='" + settings + '\'' +
                '}';
    }

    /**
     * The link setting is itself JSON text, so the link {"panel":"P1","area":"2"} returns P1. A
     * link without panel, or one that cannot be parsed, gives null. With no link at all the result
     * comes from getSettingsLinkPowerOff.
     */
    public String preparePanelName() {
        String settingsLink = getSettingsLink();
        if(settingsLink!=null){
            try {
                settingsLink = new JSONObject(settingsLink).getString("panel");
            } catch (JSONException e) {settingsLink = null;}
        }else{
            settingsLink = getSettingsLinkPowerOff();
        }
        return settingsLink;
    }

    /**
     * Reads area from the same link, so the example in preparePanelName gives 2. There is no
     * power-off fallback: a missing link, a bad link or a missing area key all give null.
     */
    public String prepareAreaID() {
        String settingsLink = getSettingsLink();
        if(settingsLink!=null){
            try {
                settingsLink = new JSONObject(settingsLink).getString("area");
            } catch (JSONException e) {settingsLink = null;}
        }
        return settingsLink;
    }

    /**
     * Null when the key is absent or when reading it throws a JSONException, which is logged.
     */
    public String getSettingsLink() {
        try{
            String rv = null;
            JSONObject json = getSettingsObj();
            if(json.has("link")){
                rv = json.getString("link");
            }
            return rv;
        } catch (JSONException e){e.printStackTrace(); ERROR("getSettingsLink EXCEPTION: "+e);}
        return null;
    }

    /**
     * Returns an empty string when linkPowerOff is absent and null after a logged JSONException.
     * An object with type view or popup yields its panel field. Any other type, or an object
     * without a type, yields the whole entry as a string.
     */
    public String getSettingsLinkPowerOff() {
        try{
            String rv = "";
            JSONObject json = getSettingsObj();
            if(json.has("linkPowerOff")){
                JSONObject jobject = json.getJSONObject("linkPowerOff");
                if(jobject.has("type")){
                    String type = jobject.getString("type");
                    switch (type){
                        case "view":
                        case "popup":
                            rv = jobject.getString("panel");
                            break;
                        default:
                            rv = json.getString("linkPowerOff");
                            break;
                    }
                }
                else
                    rv = json.getString("linkPowerOff");
            }
            return rv;
        } catch (JSONException e){e.printStackTrace(); ERROR("getSettingsLink EXCEPTION: "+e);}
        return null;
    }

    /**
     * Each flag-gated group is checked in turn and the first match returns true, so
     * domotics.LIFTER passes when either the windows flag or the lifter flag is on. The class name
     * must be non-null, since equals is called on it. Unlisted classes give false.
     */
    public boolean isSelectable() {
        String cls = get_class();
        //CLIMA
        if(ArcaApp.get().getScenarioContext().isEnableClima()) {
            if(cls.equals("domotics.FANCOIL") || cls.equals("domotics.FANCOIL_EXTENDED"))
                return true;
        }
        //CURTAINS
        if(ArcaApp.get().getScenarioContext().isEnableCurtains()){
            if(cls.equals("domotics.CURTAIN"))
                return true;
        }
        //WINDOWS
        if(ArcaApp.get().getScenarioContext().isEnableWindows()){
            if(cls.equals("domotics.LIFTER"))
                return true;
        }
        //LIGHTS
        if(ArcaApp.get().getScenarioContext().isEnableLights()){
            if(cls.equals("domotics.LIGHT") || cls.equals("domotics.DIMMER") || cls.equals("domotics.DIMMER_RGBW"))
                return true;
        }
        //TBUTTON
        if(ArcaApp.get().getScenarioContext().isEnableTbutton()){
            if(cls.equals("domotics.TOGGLE_BUTTON"))
                return true;
        }
        //PBUTTON
        if(ArcaApp.get().getScenarioContext().isEnablePbutton()) {
            if (cls.equals("domotics.PUSH_BUTTON"))
                return true;
        }
        //LIFTER
        if(ArcaApp.get().getScenarioContext().isEnableLifter()) {
            if (cls.equals("domotics.LIFTER"))
                return true;
        }
        //DATAPOINT
        if(ArcaApp.get().getScenarioContext().isEnableDatapoint()) {
            if (cls.equals("domotics.DATAPOINT.Angular") || cls.equals("domotics.DATAPOINT.Button") || cls.equals("domotics.DATAPOINT.Display") || cls.equals("domotics.DATAPOINT.Linear") || cls.equals("domotics.DATAPOINT.PButton"))
                return true;
        }
        return false;
    }
}
