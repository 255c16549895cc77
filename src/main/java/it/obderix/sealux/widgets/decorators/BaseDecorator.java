/*
 * Decorates a widget's Android view from the widget's JSON settings. The constructor loads the
 * settings and resolves an optional AV terminal. When no image can be shown, it also styles and
 * translates the text label. decorate() then retries the image, falls back to a placeholder
 * drawable, and installs the click handler and the subclass hooks. A click runs, in order, the
 * optional waiting popup, the scripted action list, link navigation posted as EventBus events and
 * a subclass hook. Subclasses read typed values through the getSettings helpers and push color or
 * temperature snapshots to a single Observer.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.ChangeAreaEvent;
import it.obderix.sealux.events.PanelTransactionEvent;
import it.obderix.sealux.events.PopupEvent;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.helpers.scripts.ActionPerformer;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluator;
import it.obderix.sealux.helpers.scripts.OnActionPerformerListener;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.utils.FontUtils;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.PowerUtils;
import it.obderix.sealux.views.ExactFitTextView;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable but delivers updates only to the one Observer stored by setObserver, calling
 * its update method directly, so observers added with addObserver receive none of them.
 */
public class BaseDecorator extends Observable
{

    /**
     * Static slf4j logger named after the simple class name; the DEBUG and ERROR helpers below
     * forward to it.
     */
    private static org.slf4j.Logger Log = org.slf4j.LoggerFactory
            .getLogger(BaseDecorator.class.getSimpleName());
    private static void DEBUG(String message) { Log.debug(message); }
    private static void ERROR(String message){ Log.error(message); }
    private static void ERROR(String message, Throwable t){ Log.error(message, t); }

    /**
     * Starts as an empty object; prepareSettings replaces it with the widget's own settings object
     * as the first constructor step, before any other settings read.
     */
    protected JSONObject settingsJO = new JSONObject();
    /**
     * Raw "avTerminal" setting as text; it is parsed as an integer only inside prepareAVTerminal.
     */
    private String mAvTerminalID;
    /**
     * Stays null when no terminal is configured or resolution fails; otherwise it is found in the
     * selected area or newly created.
     */
    protected AVTerminal mAvTerminal;

    /**
     * Holds the widget's icon URL after the first setIcon call, so later calls reuse it without
     * asking the widget again.
     */
    private String baseIconUrl = null;

    /**
     * Order matters: settings must be loaded before the AV terminal lookup and the image checks,
     * which all read settingsJO. These calls are overridable, so a subclass override runs before
     * that subclass's own field initializers.
     */
    public BaseDecorator(View view, Widget w)
    {
        mView = view;
        mWidget = w;

        // Forces hasLinkPanelIsVisible to parse the link settings on its first call.
        mLinkPanelIsVisibleCached = false;

        prepareSettings();
        prepareAVTerminal();

        // The non-short-circuit & runs both image setters even when the icon succeeds, so an
        // "icon-0" or "icon" setting replaces the widget icon. The label is styled only when
        // neither produced a non-empty link.
        if(!setIcon() & !setDefaultBackground()){
            prepareWidgetLabel();
        }
    }

    /**
     * Repeats the image attempt made in the constructor, then installs the click handler and the
     * two subclass hooks; returns the same view that was passed in.
     */
    public View decorate()
    {
        SimpleDraweeView image = (SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
        if(!setIcon() & !setDefaultBackground()){
            if(image != null){
                // Neither image setter succeeded, so the placeholder goes in as the view
                // background instead of an image URI.
                Drawable replacementImage = getPlaceholderImage();
                if(replacementImage != null)
                    image.setBackground(replacementImage);
            }
        }

        prepareWidgetAction();
        prepareWidgetConditions();
        prepareWidgetRepeat();

        return mView;
    }

    /**
     * Unregisters the decorator that prepareWidgetLabel passed as the OnTranslate owner, then
     * drops the widget. Code that reads mWidget, such as prepareSettings, the first setIcon call,
     * the label and the log lines, must not run afterwards.
     */
    public void onDestroy() {
        ArcaApp.get().getI18NManager().unregister(this);
        mWidget = null;
    }

    protected boolean setIcon(){
        if(baseIconUrl == null)
            baseIconUrl = mWidget.getIcon();
        return setBackgroundImage(baseIconUrl);
    }

    /**
     * Does nothing when the layout has no button_text view. Styling is applied before the
     * translated label is requested, and the callback writes the text into that same view.
     */
    protected void prepareWidgetLabel(){
        // Button label
        final ExactFitTextView buttonText = (ExactFitTextView) mView.findViewById(R.id.button_text);
        if (buttonText != null) {

            setupTextLabel(buttonText);

            ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
                @Override
                public void translated(String translatedText) {
                    buttonText.setText(translatedText);
                }
            });
        }
    }

    /**
     * An "icon-0" key takes precedence over "icon"; with neither present nothing changes and false
     * is returned.
     */
    private boolean setDefaultBackground()
    {
        if (settingsJO.has("icon-0"))
        {
            try
            {
                return setBackgroundImage(settingsJO.getString("icon-0"));
            }
            catch (JSONException e)
            {
                // A read failure is logged and reported as false, the same as having no image.
                ERROR("Failed to set bg image: " + e.toString());
                e.printStackTrace();
                return false;
            }
        }
        else if (settingsJO.has("icon"))
        {
            try
            {
                return setBackgroundImage(settingsJO.getString("icon"));
            }
            catch (JSONException e)
            {
                ERROR("Failed to set bg image: " + e.toString());
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Shows nextUrl only when LinkUtil turns it into a non-empty link, first clearing any drawable
     * background such as the placeholder. Returns false when the layout lacks backgroundImage or
     * the link is empty, which lets callers fall back.
     */
    protected boolean setBackgroundImage(@NonNull String nextUrl)
    {
        SimpleDraweeView image = (SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
        if(image != null) {
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            final String link = LinkUtil.getLink(nextUrl, "");

            if(!link.isEmpty())
            {
                image.setBackground(null);
                image.setImageURI(link);
                return true;
            }
        }


        return false;
    }

    /**
     * Unlike the URL overload, returns true even when the layout has no backgroundImage view, and
     * leaves any image URI already shown in place.
     */
    protected boolean setBackgroundImage(Drawable bg)
    {
        SimpleDraweeView image =(SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
        if(image != null) {
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            image.setBackground(bg);

        }
        return true;
    }

    /**
     * Clears both the image URI and the background; always returns true.
     */
    protected boolean resetBackgroundImage() {
        SimpleDraweeView image =(SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
        if (image != null) {
            image.setImageURI("");
            image.setBackground(null);
        }

        return true;
    }

    protected void prepareWidgetAction()
    {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // On click, the waiting popup is shown before the action list starts; the link
                // navigation is posted next, and the subclass hook runs last. The action and link
                // steps read the fixed keys "action" and "link".
                handleAVWaitingMsg();
                handleActionMessage("action");
                handleLinkMessage("link");

                handleCustomMessage(); // In case widget type requires to handle custom action
            }
        });
    }

    /**
     * Leaves mAvTerminal untouched when the "avTerminal" setting is missing or empty. Any failure,
     * including a non-numeric id such as "tv1", is caught and logged, so construction continues.
     */
    protected void prepareAVTerminal()
    {

        mAvTerminalID = getSettingsString("avTerminal");

        try {
            if ((mAvTerminalID != null)) {
                if (!mAvTerminalID.isEmpty()) {
                    int newAvTerminalID = Integer.parseInt(mAvTerminalID);
                    // The widget's av terminal has been set
                    if (ArcaApp.isUsingPlexClient()) {
                        // With the Plex client, a naming query for the AV terminal info command
                        // type is sent before the local lookup.
                        ProtocolService.namingQueryServant(null, PCmdAVTerminalGetInfo.cmd_type);
                    }

                    Area selectedArea = ObjectStore.get().getAreaById(ObjectStore.get().getSelectedAreaId());

                    // The terminal is looked up by id within the currently selected area. When
                    // none exists, one is created through the configuration manager's AV terminal
                    // group handler.
                    mAvTerminal = ObjectStore.get().getAVTerminalByAreaId(newAvTerminalID, selectedArea.getAreaId());
                    if (mAvTerminal == null) {
                        // AV terminal does not exists, create it
                        AVTerminal avTerminal = ArcaApp.get().getCfgManager().getAVTerminalsGroupHandler()
                                .createAVTerminal(newAvTerminalID, "");

                        mAvTerminal = avTerminal;
                    }
                }
            }
        } catch (Throwable t){
            ERROR("Exception while prepareAVTerminal", t);
        }
    }


    /**
     * Cached result of hasLinkPanelIsVisible; meaningful only once mLinkPanelIsVisibleCached is
     * true.
     */
    private boolean mLinkPanelIsVisible;
    private boolean mLinkPanelIsVisibleCached;
    /**
     * Computes once per decorator whether the "link" target can be reached. It is true with no
     * link, after a parse error, for any area target (the area's existence is not checked), for
     * the "settings" panel, or for a panel PanelsFactory knows. Examples: "page:kitchen" gives
     * false if PanelsFactory has no "kitchen" panel, and "note" with no colon gives false.
     */
    protected boolean hasLinkPanelIsVisible () {
        if(!mLinkPanelIsVisibleCached) {
            if (settingsJO.has("link")) {
                try {

                    JSONObject obj = null;

                    String targetPanelName = null;
                    String targetAreaName = null;

                    obj = settingsJO.optJSONObject("link");
                    if (obj != null) {
                        // JO can be parsed

                        switch (obj.getString("type")) {
                            case "area":
                                targetAreaName = obj.getString("area");
                                break;
                            case "view":
                            case "popup":
                                targetPanelName = obj.getString("panel");
                                break;
                        }
                    } else {
                        // Legacy "type:target" string in "link" field
                        String linkString = settingsJO.getString("link");
                        if (linkString != null) {
                            String[] linkParams = linkString.split(":");
                            if (linkParams.length > 1) // Only "type:target" strings are handled
                            {
                                if(ArcaApp.ENABLE_LOGS_LAYOUT) {
                                    DEBUG(mWidget.getLabel() +" settings link : " + linkString);
                                }
                                switch (linkParams[0]) {
                                    case "page":
                                    case "popup":
                                        targetPanelName = linkParams[1];
                                        break;
                                    case "area":
                                        targetAreaName = linkParams[1];
                                        break;
                                }

                            }
                        }
                    }

                    if (targetPanelName != null) {
                        if (targetPanelName.equals("settings")) {

                            mLinkPanelIsVisibleCached = true;
                            mLinkPanelIsVisible = true;
                            return mLinkPanelIsVisible;

                        } else if (PanelsFactory.getPanelObject(targetPanelName) != null) {

                            mLinkPanelIsVisibleCached = true;
                            mLinkPanelIsVisible = true;
                            return mLinkPanelIsVisible;

                        }
                    }
                    if (targetAreaName != null) {

                        mLinkPanelIsVisibleCached = true;
                        mLinkPanelIsVisible = true;
                        return mLinkPanelIsVisible;
                    }

                    // No reachable target
                    mLinkPanelIsVisibleCached = true;
                    mLinkPanelIsVisible = false;
                    return mLinkPanelIsVisible;

                } catch (JSONException e) {
                    ERROR("Error parsing link data, " + e.toString());
                    e.printStackTrace();
                }
            }
            // Reached with no "link" key or after a parse error; both count as visible.
            mLinkPanelIsVisibleCached = true;
            mLinkPanelIsVisible = true;
        }
        return mLinkPanelIsVisible;
    }

    protected void handleCustomMessage(){
    }

    /**
     * Acts only when the settings hold a "waiting" object. The popup is skipped only when
     * "onPowerOn" is true and the selected AV terminal from the object store, not mAvTerminal,
     * reports power "on". With "onPowerOn" false or absent, the popup always shows.
     */
    protected void handleAVWaitingMsg()
    {
        try {
            if (settingsJO.has("waiting")) {
                JSONObject json = settingsJO.getJSONObject("waiting");
                boolean showWaitingMsgOnPowerOn = false;
                if(json.has("onPowerOn")) {
                    showWaitingMsgOnPowerOn = json.getBoolean("onPowerOn");
                }
                AVTerminal avt = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());
                // A missing terminal counts as off.
                boolean on = avt != null ? avt.getPower().contentEquals("on") : false;
                if(on && showWaitingMsgOnPowerOn) return;

                // Passes the whole settings JSON together with the "waiting" key. The popup is
                // kept in mPopupWindow so the close callback can dismiss it and clear the field.
                mPopupWindow = PowerUtils.prepareAndShowAlertDialog(mView, mView.getContext(),
                        settingsJO.toString(), "waiting", new Runnable() {
                    @Override
                    public void run() {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                });
            }
        } catch (Throwable t){
                ERROR("Exception while handling waiting settings");
        }
    }
    /**
     * Immutable state snapshot handed to the observer through notifyObserver; as a non-static
     * inner class, each instance is tied to its decorator.
     */
    public class DefaultButtonTempDecorator {
        private boolean isOn;
        private float temperature;

        public DefaultButtonTempDecorator(boolean isOn, float temperature) {
            this.isOn = isOn;
            this.temperature = temperature;
        }

        public boolean isOn() {
            return isOn;
        }

        public float getTemperature() {
            return temperature;
        }

    }

    /**
     * Same shape as the temperature snapshot, carrying a color int instead of a temperature.
     */
    public class DefaultButtonColorDecorator {
        private boolean isOn;
        private int color;

        public DefaultButtonColorDecorator(boolean isOn, int color) {
            this.isOn = isOn;
            this.color = color;
        }

        public boolean isOn() {
            return isOn;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Single observer slot: setting a new one replaces the old, and null stops notifications.
     */
    protected Observer observer;
    public void setObserver(Observer observer)
    {
        this.observer = observer;
    }


    /**
     * Posts an EventBus event for the target named under linkTag: ChangeAreaEvent for areas,
     * PopupEvent for popups and PanelTransactionEvent for panel swaps. Unknown types are ignored,
     * and parse errors are logged.
     */
    protected void handleLinkMessage(String linkTag)
    {
        if (settingsJO.has(linkTag)) {
            try
            {
                JSONObject obj = null;
                obj = settingsJO.optJSONObject(linkTag);
                if(obj != null) {
                    // JO can be parsed

                    switch (obj.getString("type")) {
                        case "area":
                            EventBus.getDefault().post(new ChangeAreaEvent(obj.getString("area")));
                            break;
                        case "popup":
                            EventBus.getDefault().post(new PopupEvent(obj.getString("panel")));
                            break;
                        case "view":
                            if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                                DEBUG("Sending event for swap page to : " + obj.getString("panel"));
                            }
                            EventBus.getDefault().post(new PanelTransactionEvent(obj.getString("panel")));
                            break;
                    }
                } else {
                    // Legacy "type:target" string in the link field
                    String linkString = settingsJO.getString(linkTag);
                    if (linkString != null)
                    {
                        // Only the first two parts are used: "area:a:b" splits into three parts
                        // and posts ChangeAreaEvent("a").
                        String[] linkParams = linkString.split(":");
                        if(linkParams.length > 1) // Only "type:target" strings are handled
                        {
                            if(ArcaApp.ENABLE_LOGS_LAYOUT) {
                                DEBUG(mWidget.getLabel() +" settings link : " + linkString);
                            }
                            switch (linkParams[0]) {
                                case "popup":
                                    EventBus.getDefault().post(new PopupEvent(linkParams[1]));
                                    break;
                                case "area":
                                    EventBus.getDefault().post(new ChangeAreaEvent(linkParams[1]));
                                    break;
                                case "page":
                                    if (ArcaApp.ENABLE_LOGS_LAYOUT) {
                                        DEBUG("Sending event for swap page to : " + linkParams[1]);
                                    }
                                    EventBus.getDefault().post(new PanelTransactionEvent(linkParams[1]));
                                    break;
                            }

                        }
                    }

                }
            } catch (JSONException e) {
                ERROR("Error parsing link data, " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the JSON array under actionTag through an ActionPerformer. A value that is not an array
     * throws at getJSONArray and is only printed, so no action runs.
     */
    protected void handleActionMessage(String actionTag){

        try {
            if (settingsJO.has(actionTag)) {

                if(ArcaApp.ENABLE_LOGS_LAYOUT) {
                    DEBUG(mWidget.getLabel() +" settings action: " + settingsJO.getString(actionTag));
                }

                JSONArray actions = settingsJO.getJSONArray(actionTag);
                ActionPerformer performer = new ActionPerformer(actions);
                performer.setListener(new OnActionPerformerListener() {
                    @Override
                    public void onActionsCompleted() {

                        // Re-evaluating interrupts after the actions finish needs a panel id.
                        // Global interrupts are evaluated before that panel's local ones, both
                        // with false.
                        int panelInto = getPanelID(); // Base implementation returns -1
                        if(panelInto != -1){
                            ConditionsEvaluator condEval = ArcaApp.get().getCondEvaluator();
                            condEval.evaluateGlobalInterrupts(false);
                            condEval.evaluateLocalInterrupts(panelInto, false);
                        }
                    }
                });
                performer.execute();
            }
        } catch (JSONException e) {
                    e.printStackTrace();
        }
    }

    protected void prepareSettings()
    {
        settingsJO = mWidget.getSettingsObj();
    }

    /**
     * Empty hooks called at the end of decorate, for subclasses to fill in.
     */
    protected void prepareWidgetConditions(){

    }

    protected void prepareWidgetRepeat(){

    }

    protected Drawable getPlaceholderImage(){
        return mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt);
    }

    /**
     * Works like handleActionMessage but without a completion listener, so no interrupts are
     * re-evaluated; a non-array value is logged.
     */
    protected void processMacro(String macroTag) {

        try {
            if (settingsJO.has(macroTag)) {
                JSONArray actions = settingsJO.getJSONArray(macroTag);
                ActionPerformer performer = new ActionPerformer(actions);
                performer.execute();
            }
        } catch (JSONException e) {
            ERROR("Error parsing macro, " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Calls the observer directly rather than notifyObservers, so no setChanged call is needed;
     * with no observer set, the update is dropped.
     */
    protected void notifyObserver(DefaultButtonColorDecorator defaultButtonColorDecorator)
    {
        if(observer != null)
            observer.update(this, defaultButtonColorDecorator);
    }

    protected void notifyObserver(DefaultButtonTempDecorator defaultButtonTempDecorator)
    {
        if(observer != null)
            observer.update(this, defaultButtonTempDecorator);
    }

    /**
     * Applies the styling keys to the label: colors, font, style and weight, size mode and
     * alignment. Missing alignment keys default to center and middle.
     */
    protected void setupTextLabel(ExactFitTextView buttonText) {
        // Text styling

        String fontStyle = settingsJO.optString("style", "");
        String fontWeight = settingsJO.optString("weight", "");
        String fontAlignment = settingsJO.optString("text-alignment", "center");
        String fontVAlignment = settingsJO.optString("text-valignment", "middle");

        String fontAdjustSize = settingsJO.optString("font-size", "");


        // Text color
        if(settingsJO.has("color")) {
            // Colors are decoded only when their key exists, with 0 passed to decodeColor as the
            // fallback.
            buttonText.setTextColor(Utils.decodeColor(settingsJO.optString("color", ""), 0));
        }

        // Background color
        if(settingsJO.has("bg-color")) {
            buttonText.setBackgroundColor(Utils.decodeColor(settingsJO.optString("bg-color", ""), 0));
        }

        // The font is applied here and again in the block below; the second lookup's result is
        // what the style and weight step builds on.
        String fontFamily = settingsJO.optString("font", "");
        if(!fontFamily.isEmpty()){
            Typeface t = FontUtils.getTypeFace(fontFamily);
            if (t != null)
                buttonText.setTypeface(t);
        }
        // Try to add font as typeface
        Typeface labelFont = null;
        if (settingsJO.has("font")) {

            try {
                labelFont = FontUtils.getTypeFace(settingsJO.getString("font"));
                if (labelFont != null)
                    buttonText.setTypeface(labelFont);
            } catch (Throwable t) {
                ERROR("Cannot add font to: " + settingsJO, t);
            }


        }
        // Style and weight are matched case-insensitively. For example, style "Italic" with weight
        // "BOLD" gives BOLD_ITALIC, while weight "normal" without italic changes nothing.
        if(!fontStyle.isEmpty() || !fontWeight.isEmpty()) {
            // Falls back to the view's current typeface when no font setting was loaded.
            Typeface tf = (labelFont != null) ? labelFont : buttonText.getTypeface();
            if (tf == null)
                tf = buttonText.getTypeface();

            if(fontStyle.toLowerCase().equals("italic")){
                if(fontWeight.toLowerCase().equals("bold")){
                    // Italic and Bold
                    buttonText.setTypeface(tf, Typeface.BOLD_ITALIC);
                } else {
                    // Just italic
                    buttonText.setTypeface(tf, Typeface.ITALIC);
                }
            } else { // Not italic
                if(fontWeight == null){
                    // No weight attr at all, use default face
                    buttonText.setTypeface(tf);
                } else if (fontWeight.toLowerCase().equals("bold")) {
                    // It's bold
                    buttonText.setTypeface(tf, Typeface.BOLD);
                }
            }

        }

        // Adjust size modes: 1 height, 2 width, 3 proportional, 4 none, 5 width and height
        if(fontAdjustSize != null && fontAdjustSize.equals("h")){
            buttonText.setAdjustSizeMode(1);
        } else if(fontAdjustSize != null && fontAdjustSize.equals("w")){
            buttonText.setAdjustSizeMode(2);
        } else if(fontAdjustSize != null && fontAdjustSize.equals("pr") && settingsJO.has("size")){
            // Proportional mode needs "size": the text scale is size divided by the widget rect
            // height, so size 20 with a rectHeight of 80 gives 0.25. "pr" without "size" falls
            // through to the fixed 16sp case.
            buttonText.setAdjustSizeMode(3);
        try {
            buttonText.setTextScale((double) settingsJO.getInt("size") / mWidget.getRect().rectHeight);
         } catch (JSONException e) {
        e.printStackTrace();
        }
        } else if(settingsJO.has("size")){
            try {
                // Mode 4 is set first and stays only if reading "size" as an int fails; otherwise
                // 0 selects height fitting and any other number selects mode 5. Any "font-size"
                // other than h, w or pr lands here when "size" exists.
                buttonText.setAdjustSizeMode(4);
                if(settingsJO.getInt("size") == 0f){
                    // Size 0: fit text to height
                    buttonText.setAdjustSizeMode(1);
                } else {
                    buttonText.setAdjustSizeMode(5);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing specified, use fixed font size
            buttonText.setAdjustSizeMode(4);
            // Reached when there is no "size" and "font-size" is neither "h" nor "w".
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Alignment values: 1 left/top, 2 center/middle, 3 right/bottom
        try {
            // Unknown horizontal values leave the alignment as it was, while unknown vertical
            // values fall back to middle; any error in this block is ignored.
            if (fontAlignment.equals("center")) {
                buttonText.setHorizontalAlignment(2);
            } else if (fontAlignment.equals("left")) {
                buttonText.setHorizontalAlignment(1);
            } else if (fontAlignment.equals("right")) {
                buttonText.setHorizontalAlignment(3);
            }

            if (fontVAlignment.equals("top")) {
                buttonText.setVerticalAlignment(1);
            } else if (fontVAlignment.equals("bottom")) {
                buttonText.setVerticalAlignment(3);
            } else if (fontVAlignment.equals("middle")) {
                buttonText.setVerticalAlignment(2);
            }else
            {
                buttonText.setVerticalAlignment(2);
            }
        }catch (Throwable t)
        {

        }
    }

    /**
     * Sets a resource drawable as the background and makes the view visible; any image URI already
     * shown stays in place.
     */
    protected void decorateIcon(int resId){
        SimpleDraweeView image = (SimpleDraweeView)mView.findViewById(R.id.backgroundImage);

        if(image != null){
            image.setBackgroundResource(resId);
            image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the URL form of setBackgroundImage, but it also makes the view visible and reports
     * nothing; a null URL or an empty link leaves the view unchanged.
     */
    protected void decorateIcon(String nextUrl)
    {
        if (nextUrl == null) return;
        SimpleDraweeView image = (SimpleDraweeView)mView.findViewById(R.id.backgroundImage);
        if(image != null) {
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

            final String link = LinkUtil.getLink(nextUrl, "");
            if(!link.isEmpty()) {
                image.setImageURI(link);
                image.setVisibility(View.VISIBLE);
                image.setBackground(null);


            }
        }
    }

    /**
     * The getSettings helpers never throw: a missing key or an unreadable value yields the
     * fallback, which is null, -1 or the given default.
     */
    protected String getSettingsString(String key) {
        String value = null;
        try {
            if(settingsJO.has(key)) {
                value = settingsJO.getString(key);
            }
        } catch (Throwable t){
        }
        return value;
    }

    protected JSONArray getSettingsArray(String key) {
        JSONArray array = null;
        try {
            if(settingsJO.has(key)) {
                array = settingsJO.getJSONArray(key);
            }
        } catch (Throwable t){
        }
        return array;
    }

    /**
     * If reading an element fails, the array already allocated is returned with that entry and all
     * later ones left null.
     */
    protected String[] getSettingsStrings(String key) {
        String[] array = null;
        try {
            if(settingsJO.has(key)) {
                JSONArray ja = settingsJO.getJSONArray(key);
                array = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    array[i] = ja.getString(i);
                }
            }
        } catch (Throwable t){
        }
        return array;
    }

    /**
     * Parses the value's string form, so text such as "2.5" fails and gives -1, the same as a
     * missing key.
     */
    protected int getSettingsInt(String key) {
        int value = -1;
        try {
            if(settingsJO.has(key)) {
                value = Integer.parseInt(settingsJO.getString(key));
            }
        } catch (Throwable t) {
        }
        return value;
    }

    protected int getSettingsInt(String key, int defaultValue) {
        int value = defaultValue;
        try {
            if(settingsJO.has(key)) {
                value = Integer.parseInt(settingsJO.getString(key));
            }
        } catch (Throwable t){

        }
        return value;
    }

    protected float getSettingsFloat(String key, float defaultValue) {
        float value = defaultValue;
        try {
            if(settingsJO.has(key)) {
                value = Float.parseFloat(settingsJO.getString(key));
            }
        } catch (Throwable t){

        }
        return value;
    }

    protected boolean getSettingsBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if(settingsJO.has(key)) {
                value = settingsJO.getBoolean(key);
            }
        } catch (Throwable t){
        }
        return value;
    }

    protected Widget mWidget;
    protected View mView;
    /**
     * The popup currently shown by handleAVWaitingMsg, or null once it has been dismissed.
     */
    private PopupWindow mPopupWindow;

    /**
     * Returns -1, meaning no panel; a subclass that returns a real id makes handleActionMessage
     * re-evaluate interrupts after its actions.
     */
    protected int getPanelID(){
        return -1;
    }

}
