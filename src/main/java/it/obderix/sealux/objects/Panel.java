/*
 * Models one UI panel from a layout description. The constructor unescapes the model and settings
 * strings, parses settings as JSON and splits a "width;height" size string, and the query methods
 * then read flags and values from that cached JSON. getSettingsObj is the only route to the JSON:
 * it parses lazily when the cache is null and falls back to an empty object, so a missing key
 * gives a default or null. Visibility and menu role come from style, required_dev_caps and model.
 * isPowerOn posts a PowerOnEvent on the default EventBus instead of returning a value.
 */
package it.obderix.sealux.objects;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.PowerOnEvent;
import it.obderix.sealux.utils.LinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Panel extends YasObject {
    private static Logger Log = LoggerFactory.getLogger(Panel.class.getSimpleName());
    int panelid;
    int rotated_view;
    String style;
    String model;
    String label;
    String required_dev_caps;
    String back;
    String icon;
    String settings;
    String wlist;
    Utils.Size size;

    /**
     * Parsed form of settings; null until it is parsed, or after a failed parse in a constructor,
     * and then filled by getSettingsObj.
     */
    private JSONObject mSettingsObj = null;

    public int getPanelid() {
        return panelid;
    }

    public int getRotated_view() {
        return rotated_view;
    }

    public String getStyle() {
        return style;
    }

    public String getModel() {
        return model;
    }

    public Utils.Size getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public String getRequired_dev_caps() {
        return required_dev_caps;
    }

    /**
     * Both link getters pass the stored value through LinkUtil.getLink with an empty second
     * argument rather than returning it raw.
     */
    public String getBack() {
        return LinkUtil.getLink(back, "");
    }

    public String getIcon() {
        return LinkUtil.getLink(icon,"");
    }

    public String getSettings() {
        return settings;
    }

    /**
     * Any parse failure, including a null settings string, is caught and replaced by an empty
     * JSONObject that is cached, so the result is never null and a bad string is not parsed again.
     */
    public JSONObject getSettingsObj() {
        if (null == mSettingsObj) {
            try {
                mSettingsObj = new JSONObject(settings);
            }
            catch (Throwable tr) {
                mSettingsObj = new JSONObject();
            }
        }
        return mSettingsObj;
    }

    public boolean isFullScreenMode() {
        JSONObject settingsObj = getSettingsObj( );
        return settingsObj != null && settingsObj.optBoolean("fullScreen", false);
    }

    /**
     * Posts PowerOnEvent(true) only when settings.home.onPowerOn exists and is true; a missing
     * home object makes getJSONObject throw, the JSONException is swallowed, and nothing is
     * posted.
     */
    public void isPowerOn() {
        JSONObject settingsObj = getSettingsObj( );
        if( settingsObj != null) {
            try {
                if(settingsObj.getJSONObject("home").has("onPowerOn") && settingsObj.getJSONObject("home").getBoolean("onPowerOn")) {
                    EventBus.getDefault().post(new PowerOnEvent(true));
                }
            } catch (JSONException e) {
            }
        }
    }

    public int getPriority() {
        JSONObject settingsObj = getSettingsObj( );
        if( settingsObj != null) {
            try {
               // getJSONObject throws when home is absent, so a missing home and a missing
               // priority both give 0.
               return settingsObj.getJSONObject("home").optInt("priority", 0);
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getMenuStyle() {
        JSONObject settingsObj = getSettingsObj( );
        if( settingsObj != null) {
            try {
                return settingsObj.getString("menuStyle");
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Same test as isPowerOn, but the flag is returned instead of posted, and any JSON error gives
     * false.
     */
    public boolean getHomePowerOn() {
        JSONObject settingsObj = getSettingsObj( );
        if( settingsObj != null) {
            try {
                return settingsObj.getJSONObject("home").optBoolean("onPowerOn", false);
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * True when gestures is a non-empty object. If gestures exists but is not an object,
     * getJSONObject throws and the earlier has() result (true) is returned; if it is absent, the
     * result is false.
     */
    public boolean hasGestures() {
        JSONObject settingsObj = getSettingsObj( );
        boolean res = false;
        if( settingsObj != null) {
            res = settingsObj.has("gestures");
            try {
                return settingsObj.getJSONObject("gestures").length() > 0;
            } catch (Throwable t) {}
        }
        return res;
    }

    /**
     * Collects the action arrays of each gesture key that equals param, plus three-part keys
     * "a:b:c" that start with param and whose third part contains index. Example: param "swipe"
     * and index "2" take "swipe" and "swipe:up:2" but not "swipe:up:4". A JSONException part-way,
     * such as a matching key whose value is not an array, ends the loop and returns what was
     * collected so far.
     */
    public ArrayList<JSONArray> getGesturesActions(String param,String index) {
        ArrayList<JSONArray> gesturesActions = new ArrayList<JSONArray>();
        JSONObject settingsObj = getSettingsObj( );
        if(settingsObj != null) {
            try {
                JSONObject gesturesObj = settingsObj.getJSONObject("gestures");
                Iterator<String> keys = gesturesObj.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    if(key.equals(param)) {
                        gesturesActions.add(gesturesObj.getJSONArray(key));
                    } else {
                        String[] multiTarget = key.split(":");
                        if(multiTarget.length == 3 && //it's a multitarget movement
                                key.startsWith(param) && multiTarget[2].contains(index)) { //the movement is referred to this specific index
                            gesturesActions.add(gesturesObj.getJSONArray(key));
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return gesturesActions;
    }

    /**
     * A null size (the no-arg constructor never sets it) throws inside the try, is logged, and
     * gives false.
     */
    public boolean isLandscape() {
        boolean res = false;
        try {
            Utils.Size size = getSize();
            res = size.width > size.height;
        } catch (Throwable tr) {
            ERROR("Exception on excecuting isLandscape:", tr);
        }
        return res;
    }

    /**
     * Model prefixes that let a panel whose required_dev_caps mention "provided" still be shown.
     */
    private static Set<String> mAllowedProvided = new HashSet<>(Arrays.asList(
            "settings", "party", "rb2_client", "rb2_service", "scenarios", "browse_av", "alarms_manager_log"));

    /**
     * Top-level-menu panels are never visible here. Other panels are visible unless
     * required_dev_caps contains "provided"; then the model must start with an allowed prefix,
     * e.g. "scenarios_main" passes and "clock" does not.
     */
    public boolean isVisible() {
        boolean res = false;
        DEBUG("Start isVisible() ");
        DEBUG(" " + required_dev_caps);
        DEBUG(" " + model);
        DEBUG(" " + style);
        if(!style.equals("top_level_menu")) {
            res = true;
            if(getRequired_dev_caps().contains("provided")) {
                // provided panels are visible only for the allowed models
                res = false;
                for (String s : mAllowedProvided) {
                    if(getModel().startsWith(s)) {
                        res = true;
                        break;
                    }
                }
            }
        }
        DEBUG("End isVisible:" + res);
        return res;
    }

    public String getTopPanelModel() {
        JSONObject settingsObj = getSettingsObj( );
        if(settingsObj != null) {
            try {
                return settingsObj.getString("top_level_menu");
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public boolean isTopLevelMenu() {
        return style.equals("top_level_menu");
    }

    public boolean isFooter() {
        return style.equals("footer");
    }

    public String getWlist () {
        return wlist;
    }
    /**
     * Debug output appears only when ArcaApp.ENABLE_LOGS_LAYOUT is set; the ERROR helpers always
     * log.
     */
    private static void DEBUG(String msg) {
        if(ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(msg);
    }

    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable tr) { Log.error(msg, tr); }

    @Override
    public String toString() {
        return "Panel{" +
                "id : " + getOid() +
                "'panelid=" + panelid +
                ", rotated_view=" + rotated_view +
                ", style='" + style + '\'' +
                ", model='" + model + '\'' +
                ", size='" + size + '\'' +
                ", label='" + label + '\'' +
                ", required_dev_caps='" + required_dev_caps + '\'' +
                ", back='" + back + '\'' +
                ", icon='" + icon + '\'' +
                ", settings='" + settings + '\'' +
                ", wlist='" + wlist + '\'' +
                '}';
    }

    /**
     * settings is still unassigned here, so a failed parse leaves the cache null for
     * getSettingsObj to fill later.
     */
    public Panel() {
        try {
            mSettingsObj = new JSONObject(settings);
        } catch (Throwable tr) {
            mSettingsObj = null;
        }
    }

    public Panel(Area area, int oid, String n, int rotated_view, int panelid, String style, String model, String size, String label, String required_dev_caps, String back, String icon, String settings, String wlist) {
        super(area, oid, n);
        this.rotated_view = rotated_view;
        this.panelid = panelid;
        this.style = style;
        this.model = StringEscapeUtils.unescapeJava(model);
        this.label = label;
        this.required_dev_caps = required_dev_caps;
        this.back = back;
        this.icon = icon;
        // settings is unescaped before parsing, so Java-style escapes in the stored text such as
        // \" become the quotes JSON needs.
        this.settings = StringEscapeUtils.unescapeJava(settings);
        this.wlist = wlist;

        try {
            mSettingsObj = new JSONObject(this.settings);
        } catch (Throwable tr) {
            mSettingsObj = null;
        }

        // Example: "1280;800" gives width 1280 and height 800. A null string, a missing part or a
        // non-number falls back to a default Utils.Size.
        try {
            String[] sz = size.split(";");
            this.size = new Utils.Size();
            this.size.width = Float.parseFloat(sz[0]);
            this.size.height = Float.parseFloat(sz[1]);
        }
        catch (Throwable tr) {
            this.size = new Utils.Size();
        }
    }
}
