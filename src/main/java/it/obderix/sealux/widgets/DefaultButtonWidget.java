/*
 * Drives one tappable panel button that mirrors a single device object and acts on a list of them.
 * init resolves a feedback object and a list of sensor objects from the widget's instruments. As a
 * side effect, getYasObj fits the touch listener chosen by the widget class. A tap either switches
 * lights and toggle buttons through changeState, or posts a PopupWidgetEvent carrying a freshly
 * built inner widget, whose decorator reports back into update(Observable, Object). update()
 * instead reads the current object from ObjectStore and sets the on/off state, border colour,
 * temperature badge and scene-selection check.
 */
package it.obderix.sealux.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.events.PopupWidgetEvent;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Light;
import it.obderix.sealux.objects.RGBWvalue;
import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.ColorUtils;
import it.obderix.sealux.views.CheckableButton;
import it.obderix.sealux.views.ShadowImageView;
import it.obderix.sealux.widgets.decorators.BaseDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultButtonWidget extends ArcaWidget implements Observer{

    private static Logger Log = LoggerFactory.getLogger(DefaultButtonWidget.class.getSimpleName());

    private View mRoot;
    private Button button;
    private CheckableButton checkSelectScenarioButton;

    /**
     * Local on/off state: changeState flips it before switching the sensors, setButtonState
     * overwrites it from stored or decorator state, and changeIconState reads it to pick the icon
     * and text colour.
     */
    private boolean isOn = false;

    /**
     * Every object resolved from the widget's instruments, with unresolved ones dropped;
     * changeState switches these, and the scene check adds or removes their oids.
     */
    private List<YasObject> sensorsObjects;
    /**
     * Object resolved from the widget's single instrument; its oid is the widget ID, and it stays
     * null when the class is not handled in getYasObj or the store has no match.
     */
    private YasObject feedbackObject;
    private ShadowImageView shadowImage;
    private TextView tempBadge;
    private View border;
    /**
     * Icon names for each state; they are left null when the widget has no icon, and
     * changeIconState then keeps the current image and only sets the text colour.
     */
    private String mIconOn = null;
    private String mIconOff = null;

    private static void DEBUG(String message){
        Log.debug(message);
    }

    private static void ERROR(String message){
        Log.error(message);
    }

    private static void ERROR(String message, Throwable throwable){
        Log.error(message, throwable);
    }


    @Override
    protected View createView() {
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.widget_default_button,null);
        border = mRoot.findViewById(R.id.button_container);
        button = (Button) mRoot.findViewById(R.id.button);
        checkSelectScenarioButton = (CheckableButton) mRoot.findViewById(R.id.btn_check_item);
        shadowImage = (ShadowImageView) mRoot.findViewById(R.id.backgroundImage);
        tempBadge = (TextView) mRoot.findViewById(R.id.temp_badge);
        // The badge starts hidden; update shows it only for the FANCOIL and FANCOIL_EXTENDED
        // classes.
        tempBadge.setVisibility(View.GONE);

        return mRoot;
    }

    @Override
    protected void init(int parentId, Context context, Widget widgetObject) {
        // The two prepare calls below also install the button's touch listener through getYasObj,
        // so button must already have been found by createView at this point.
        super.init(parentId, context, widgetObject);
        feedbackObject = prepareFeedbackObject(widgetObject);
        sensorsObjects = prepareSensorObjects(widgetObject);

        // A non-empty icon means image only: the text is cleared and the icon for the current isOn
        // is applied. Otherwise the label is black text, set whenever the translation callback
        // delivers it.
        if (!widgetObject.getIcon().isEmpty()){
            mIconOn = widgetObject.getIcon(true);
            mIconOff = widgetObject.getIcon(false);

            button.setText("");
            changeIconState();

        } else {
            button.setTextColor(mContext.getResources().getColor(R.color.black));
            ArcaApp.get().getI18NManager().getWidgetString(widgetObject, new OnTranslate(this) {
                @Override
                public void translated(String word) {
                    button.setText(word);
                }
            });
        }

    }

    @Override
    public String getID() {
        // Gives the feedback object's oid as a decimal string, e.g. oid 42 gives "42", or an empty
        // string when no object was resolved.
        return (feedbackObject != null) ? Integer.toString(feedbackObject.getOid()) : "";
    }

    /**
     * Builds a fresh widget from the same descriptor for the popup and registers this button as
     * the observer of its decorator, so changes made in the popup arrive through
     * update(Observable, Object) and repaint this button.
     */
    private ArcaWidget prepareInnerWidget() {
        ArcaWidget innerWidget = WidgetFactory.createWidget(getPanelID(), mContext, getWidgetObject());
        innerWidget.getDecorator().setObserver(this);
        return innerWidget;
    }

    /**
     * True posts the popup instead of acting. The touch listener passes its isPopup flag here, so
     * a DIMMER tap (isPopup true) opens the popup, while a LIGHT or TOGGLE_BUTTON tap (isPopup
     * false) toggles.
     */
    public void changeState(boolean fromLongPress) {

        if(fromLongPress){
            EventBus.getDefault().post(new PopupWidgetEvent(prepareInnerWidget(),button));
        } else {

            // Only the local flag flips here; icon and text colour are not redrawn until
            // setButtonState or changeIconState runs. Every sensor gets the same new state, so
            // with an empty list nothing is switched.
            isOn = !isOn;

            for (YasObject kSensor : sensorsObjects) {
                if(isOn) {
                    if (kSensor != null) {
                        // Exact class comparison, so a subclass of Light or TButton falls to the
                        // error branch and is not switched.
                        if (kSensor.getClass() == Light.class) {
                            ((Light) kSensor).switchOn();
                        } else if (kSensor.getClass() == TButton.class) {
                            ((TButton) kSensor).switchOn();
                        } else
                            ERROR("Unable to switchOn " + kSensor.getClass());
                    }
                } else {
                    if (kSensor != null & !fromLongPress) {
                        if (kSensor.getClass() == Light.class) {
                            ((Light) kSensor).switchOff();
                        } else if (kSensor.getClass() == TButton.class) {
                            ((TButton) kSensor).switchOff();
                        } else
                            ERROR("Unable to switchOff " + kSensor.getClass());
                    }
                }
            }
        }
    }


    /**
     * The state and the shadow image check are set before the null-context guard, so those two
     * still apply when mContext is null, while text colour and icon are skipped.
     */
    public void setButtonState(boolean on){
        isOn = on;
        shadowImage.setCheckOn(on);

        if (mContext == null)
            return;

        if (on) {
            button.setTextColor(mContext.getResources().getColor(R.color.bianco));
        } else {
            button.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        changeIconState();
    }

    /**
     * Picks the on or off icon and the white or black text colour from isOn; it reads resources
     * without a guard, so mContext must be set.
     */
    public void changeIconState(){

        if (isOn) {
            if (mIconOn != null)
                shadowImage.setBgImage(mIconOn);
            button.setTextColor(mContext.getResources().getColor(R.color.bianco));
        } else {
            if(mIconOff != null)
                shadowImage.setBgImage(mIconOff);
            button.setTextColor(mContext.getResources().getColor(R.color.black));
        }


    }


    private void setCheckedColor() {
        button.setBackground(mContext.getResources().getDrawable(R.drawable.button_enabled_background));
    }


    /**
     * Touch handler whose two flags are fixed per widget class in getYasObj: isChekable chooses
     * between changeState and posting the popup directly, and isPopup is passed on to changeState.
     */
    private class ChekableTouchListener implements View.OnTouchListener {

        private boolean isPopup;
        private boolean isChekable;

        ChekableTouchListener(boolean fromLongPress, boolean isCheckable) {
            this.isPopup = fromLongPress;
            this.isChekable = isCheckable;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (ArcaApp.ENABLE_LOGS_WIDGET)
                DEBUG("onTouch:" + v + " motionEvent:" + event);

            // Every event is consumed, so click and long-click listeners on the button never fire.
            // A cancelled gesture only clears the overlay and runs no action.
            switch (event.getAction()) {
                // Pressing darkens the button background with a translucent black filter drawn
                // only over its opaque pixels; invalidate forces the redraw.
                case MotionEvent.ACTION_DOWN:
                    Button b = (Button) v;
                    b.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    ((Button) v).getBackground().clearColorFilter();
                    v.invalidate();
                    return true;
                // Release runs the action wherever the finger ends, since the position is not
                // checked, then clears the filter set on press.
                case MotionEvent.ACTION_UP:
                    ERROR("  isCheckable" + isChekable);
                    if (isChekable)
                        changeState(isPopup);
                    else {
                        if (ArcaApp.ENABLE_LOGS_WIDGET)
                            DEBUG("  PopupWidgetEvent" + String.valueOf(button));

                        EventBus.getDefault().post(new PopupWidgetEvent(prepareInnerWidget(),button));
                    }
                    Button b1 = (Button) v;
                    b1.getBackground().clearColorFilter();
                    v.invalidate();
                    return true;
            }
            // Move and other actions are consumed with no change, so the darkening stays until
            // release or cancel.
            return true;
        }

    }


    /**
     * Receives state from the popup decorator registered in prepareInnerWidget. A colour decorator
     * sets state and border colour, a temperature decorator sets state and badge text, and null or
     * any other type is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (data != null){
            if (data instanceof BaseDecorator.DefaultButtonColorDecorator) {
                BaseDecorator.DefaultButtonColorDecorator decorator = (BaseDecorator.DefaultButtonColorDecorator) data;
                int newBorderColor =  decorator.getColor();
                boolean newButtonState = decorator.isOn();

                setButtonState(newButtonState);
                setBorderColor(newBorderColor);
            } else if (data instanceof BaseDecorator.DefaultButtonTempDecorator){
                BaseDecorator.DefaultButtonTempDecorator decorator = (BaseDecorator.DefaultButtonTempDecorator) data;
                float newTemp = decorator.getTemperature();
                boolean newButtonState = decorator.isOn();

                setButtonState(newButtonState);
                setBadgeTemp(newTemp);
            }

        }




    }

    @Override
    public void update() {
        // Looks the object up again in ObjectStore for the selected area on each call, rather than
        // reusing the objects resolved in init.
        update(getWidgetObject());
    }

    private void update(Widget widgetObject) {

        // get Instrument
        Instrument w_feedback_instrument = OmoListPanel.getInstrument(widgetObject);
        // The instrument's value must be a decimal integer id, or parseInt throws
        // NumberFormatException; -1 only stands in when there is no instrument, and that case
        // skips the switch.
        int w_feedback_id = w_feedback_instrument != null ? Integer.parseInt(w_feedback_instrument.getValue()) : -1;

        if (w_feedback_instrument != null) {
            switch (widgetObject.get_class()) {
                case "domotics.LIGHT":
                    Light light = ObjectStore.get().getObjectById(Light.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                    if (light != null) {
                        setButtonState(light.isOn());
                        // The border alpha argument is 100 when the light is on and 0 when it is
                        // off.
                        setBorderColor(Integer.valueOf(ColorUtils.getYellowWithAlpha(light.isOn() ? 100 : 0)));
                    }
                    break;
                case "domotics.TOGGLE_BUTTON":
                    TButton tButton = ObjectStore.get().getObjectById(TButton.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                    if (tButton != null) {
                        // Toggle buttons change only state; the border colour is left as it was.
                        setButtonState(tButton.isOn());
                    }
                    break;

                case "domotics.DIMMER":
                    Dimmer dimmer = ObjectStore.get().getObjectById(Dimmer.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                    if (dimmer != null) {
                        // The percentage drives both values: 40 gives on with
                        // getYellowWithAlpha(40), and 0 gives off with alpha 0.
                        Integer yellow = ColorUtils.getYellowWithAlpha(dimmer.getPerc());
                        setButtonState(dimmer.getPerc() > 0);
                        setBorderColor(yellow);
                    }
                    break;

                case "domotics.DIMMER_RGBW":
                    DimmerRgbw dimmerRgbw = ObjectStore.get().getObjectById(DimmerRgbw.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                    if (dimmerRgbw != null) {
                        RGBWvalue rgbWvalue = dimmerRgbw.getPerc(dimmerRgbw.getValue());
                        RGBWvalue max = dimmerRgbw.getMax();
                        RGBWvalue min = dimmerRgbw.getMin();

                        int color;
                        boolean isOn;

                        // Without palette display, any lit value uses its computed colour. With
                        // it, RGB values use that colour, and other values become white whose
                        // alpha is the larger of the red and green positions within their ranges.
                        if (!dimmerRgbw.canDispayPalette()) {
                            isOn = !rgbWvalue.isOff();
                            if (!rgbWvalue.isOff())
                                color = rgbWvalue.getColor(max, min);
                            else
                                color = Color.TRANSPARENT;
                        } else {
                            isOn = !rgbWvalue.isOff();
                            // Example with min 0 and max 100 on both channels, R 50 and G 20: the
                            // ratios are 0.5 and 0.2, and 0.5 times 255 truncates to 127, giving
                            // argb(127, 255, 255, 255).
                            color = rgbWvalue.isRGB() ? rgbWvalue.getColor(max, min) : Color.argb((int) (Math.max(((float) (rgbWvalue.getR() - min.getR()) / (max.getR() - min.getR())), ((float) (rgbWvalue.getG() - min.getG()) / (max.getG() - min.getG()))) * 255), 0xff, 0xff, 0xff);
                            // Off wins over either colour computed above.
                            if (rgbWvalue.isOff())
                                color = Color.TRANSPARENT;
                        }

                        setButtonState(isOn);
                        setBorderColor(color);
                    }
                    break;

                case "domotics.FANCOIL":
                    Fancoil fancoil = ObjectStore.get().getObjectById(Fancoil.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                    // The badge is shown even when the fancoil is missing, and then reads 0.0°
                    // with the button off.
                    tempBadge.setVisibility(View.VISIBLE);
                    if (fancoil != null) {
                        setButtonState(fancoil.isOn());
                        setBadgeTemp(fancoil.getEnvTemp());
                    } else {
                        setButtonState(false);
                        setBadgeTemp(0);

                    }
                    break;

                case "domotics.FANCOIL_EXTENDED":
                    tempBadge.setVisibility(View.VISIBLE);
                    FancoilExtended fancoilExtended = ObjectStore.get().getObjectById(FancoilExtended.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                    tempBadge.setVisibility(View.VISIBLE);
                    if (fancoilExtended != null) {
                        setButtonState(fancoilExtended.isOn());
                        setBadgeTemp(fancoilExtended.getEnvTemp());
                    } else {
                        setButtonState(false);
                        setBadgeTemp(0);
                    }
                    changeIconState();
                    break;

            }


            // Runs for every class that has an instrument, including classes the switch ignores;
            // the check starts ticked when the feedback id is already in the scene map.
            prepareCheckButton(isInCreateScenarioMode());
            if (SceneDevicesMap.get().contains(w_feedback_id)){
                checkSelectScenarioButton.setChecked(true);
            } else {
                checkSelectScenarioButton.setChecked(false);
            }
            // A new listener replaces the old one on each update. Ticking adds every sensor oid to
            // the scene map and unticking removes them, not only the feedback id checked above.
            checkSelectScenarioButton.setOnChangeStatusListener(new CheckableButton.OnButtonChangeStatusListener() {
                @Override
                public void onButtonChangedStatus(View view, boolean isChecked) {
                    for(YasObject yasObject : sensorsObjects) {
                        if (isChecked)
                            SceneDevicesMap.get().add(yasObject.getOid());
                        else
                            SceneDevicesMap.get().remove(yasObject.getOid());
                    }
                }
            });
        } else
            prepareCheckButton(false);

    }

    /**
     * Resolves one object per instrument and skips any the store does not find; a null instrument
     * list gives an empty list, and each resolution reinstalls the same touch listener.
     */
    private List<YasObject> prepareSensorObjects(Widget widgetObject) {
        List<YasObject> ret = new ArrayList<>();
        List<Instrument> iList = OmoListPanel.getInstruments(widgetObject);
        if (iList == null)
            return ret;

        for (Instrument i : iList) {
            YasObject yasObj = getYasObj(widgetObject.get_class(), i);
            if (yasObj != null)
                ret.add(yasObj);
        }

        return ret;
    }

    /**
     * Resolves only the single instrument from getInstrument, whose oid becomes the widget ID.
     */
    private YasObject prepareFeedbackObject(Widget widgetObject) {
        // get Instrument
        Instrument w_feedback_instrument = OmoListPanel.getInstrument(widgetObject);
        return getYasObj(widgetObject.get_class(), w_feedback_instrument);
    }

    /**
     * Besides returning the store object, installs the touch listener for the class. LIGHT and
     * TOGGLE_BUTTON toggle on tap, DIMMER is checkable but opens the popup, and the other listed
     * classes open the popup directly. Camera classes get a listener but no object, and unlisted
     * classes get neither and return null.
     */
    private YasObject getYasObj(String _class, Instrument w_feedback_instrument){
        YasObject yObject = null;

        // With no instrument, the store lookup runs with id -1.
        int w_feedback_id = w_feedback_instrument != null ? Integer.parseInt(w_feedback_instrument.getValue()) : -1;

        switch (_class) {
            case "domotics.LIGHT":
                button.setOnTouchListener(new ChekableTouchListener(false, true));
                yObject = ObjectStore.get().getObjectById(Light.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.DIMMER":
                button.setOnTouchListener(new ChekableTouchListener(true, true));
                yObject = ObjectStore.get().getObjectById(Dimmer.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.DIMMER_RGBW":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                yObject = ObjectStore.get().getObjectById(DimmerRgbw.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.TOGGLE_BUTTON":
                button.setOnTouchListener(new ChekableTouchListener(false, true));
                yObject = ObjectStore.get().getObjectById(TButton.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.CURTAIN":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                yObject = ObjectStore.get().getObjectById(Curtain.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.FANCOIL":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                yObject = ObjectStore.get().getObjectById(Fancoil.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.FANCOIL_EXTENDED":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                yObject = ObjectStore.get().getObjectById(FancoilExtended.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;

            case "domotics.LIFTER":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                yObject = ObjectStore.get().getObjectById(Lifter.class, w_feedback_id, ObjectStore.get().getSelectedAreaId());
                break;


            case "cctv.Camera":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                break;

            case "cctv.Camera2":
                button.setOnTouchListener(new ChekableTouchListener(true, false));
                break;

            default:
                break;
        }
        return yObject;
    }


    private void setBorderColor(int color) {
        shadowImage.setColor(color);
    }

    private void setBadgeTemp(float temp) {
        // Uses one decimal and a degree sign, e.g. 21.46 gives 21.5°; the format follows the
        // default locale, so the separator may be a comma.
        tempBadge.setText(String.format("%.1f\u00b0", temp));
    }

    @Override
    public void prepareCheckButton(boolean inSceneCreationMode) {
        super.prepareCheckButton (inSceneCreationMode);
        if(inSceneCreationMode && getWidgetObject().isSelectable())
            checkSelectScenarioButton.setVisibility(View.VISIBLE);
        else
            checkSelectScenarioButton.setVisibility(View.GONE);
    }
}
