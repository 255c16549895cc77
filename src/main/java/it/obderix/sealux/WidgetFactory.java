/*
 * Builds a ready ArcaWidget from a Widget description by switching on the type string that
 * get_class() returns and matching it against the public key constants below. For each known key,
 * a concrete widget comes from its class's getInstance and then gets the decorator that shapes its
 * view. Unknown keys fall back to a DefaultWidget, and any exception during construction is logged
 * and turned into a null result. Several device keys become a plain DefaultButtonWidget when shown
 * from a popup, and the widget's own alreadyOpen setting can override that choice.
 * addWidget2Container then puts the resulting view into a LinearLayout, and isDomoWidget sorts
 * type keys into device and non-device groups.
 */
package it.obderix.sealux;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.widgets.AIAlarmStateWidget;
import it.obderix.sealux.widgets.AIProgramWidget;
import it.obderix.sealux.widgets.AISensorWidget;
import it.obderix.sealux.widgets.AmpPowerWidget;
import it.obderix.sealux.widgets.AmpSourceWidget;
import it.obderix.sealux.widgets.AmpVolumeDisplayWidget;
import it.obderix.sealux.widgets.ArcaWidget;
import it.obderix.sealux.widgets.AskScenarioButtonWidget;
import it.obderix.sealux.widgets.CCTVCamera2Widget;
import it.obderix.sealux.widgets.CCTVCameraWidget;
import it.obderix.sealux.widgets.CurtainWidget;
import it.obderix.sealux.widgets.DatapointAngularWidget;
import it.obderix.sealux.widgets.DatapointButtonWidget;
import it.obderix.sealux.widgets.DatapointDisplayWidget;
import it.obderix.sealux.widgets.DatapointLinearWidget;
import it.obderix.sealux.widgets.DatapointPushButtonWidget;
import it.obderix.sealux.widgets.DefaultButtonWidget;
import it.obderix.sealux.widgets.DefaultWidget;
import it.obderix.sealux.widgets.DimmerRGBWidget;
import it.obderix.sealux.widgets.DimmerWidget;
import it.obderix.sealux.widgets.FancoilExtendedWidget;
import it.obderix.sealux.widgets.FancoilWidget;
import it.obderix.sealux.widgets.GrafanaWidget;
import it.obderix.sealux.widgets.ImageWidget;
import it.obderix.sealux.widgets.JoyWidget;
import it.obderix.sealux.widgets.LabelWidget;
import it.obderix.sealux.widgets.LifterWidget;
import it.obderix.sealux.widgets.LightsPopupWidget;
import it.obderix.sealux.widgets.LocaleSelectorWidget;
import it.obderix.sealux.widgets.NotificationdWidget;
import it.obderix.sealux.widgets.NowPlayingWidget;
import it.obderix.sealux.widgets.PButtonWidget;
import it.obderix.sealux.widgets.PowerWidget;
import it.obderix.sealux.widgets.PushButtonWidget;
import it.obderix.sealux.widgets.RepeatWidget;
import it.obderix.sealux.widgets.ScenarioButtonWidget;
import it.obderix.sealux.widgets.SeekBarWidget;
import it.obderix.sealux.widgets.SensorAngularWidget;
import it.obderix.sealux.widgets.SensorDisplayWidget;
import it.obderix.sealux.widgets.SensorGraphWidget;
import it.obderix.sealux.widgets.SensorLedWidget;
import it.obderix.sealux.widgets.SensorLinearWidget;
import it.obderix.sealux.widgets.ShuffleWidget;
import it.obderix.sealux.widgets.SimpleVolumeWidget;
import it.obderix.sealux.widgets.StewardWidget;
import it.obderix.sealux.widgets.ToggleButtonWidget;
import it.obderix.sealux.widgets.VideoDoorWidget;
import it.obderix.sealux.widgets.WebViewWidget;
import it.obderix.sealux.widgets.decorators.AIAlarmStateDecorator;
import it.obderix.sealux.widgets.decorators.AIProgramDecorator;
import it.obderix.sealux.widgets.decorators.AISensorDecorator;
import it.obderix.sealux.widgets.decorators.AmpPowerDecorator;
import it.obderix.sealux.widgets.decorators.AmpSourceDecorator;
import it.obderix.sealux.widgets.decorators.AmpVolumeDisplayDecorator;
import it.obderix.sealux.widgets.decorators.AskScenarioButtonDecorator;
import it.obderix.sealux.widgets.decorators.CCTVCamera2Decorator;
import it.obderix.sealux.widgets.decorators.CCTVCameraDecorator;
import it.obderix.sealux.widgets.decorators.CurtainWidgetDecorator;
import it.obderix.sealux.widgets.decorators.DatapointAngularDecorator;
import it.obderix.sealux.widgets.decorators.DatapointDisplayDecorator;
import it.obderix.sealux.widgets.decorators.DatapointLinearDecorator;
import it.obderix.sealux.widgets.decorators.DatapointPButtonDecorator;
import it.obderix.sealux.widgets.decorators.DatapointPushButtonDecorator;
import it.obderix.sealux.widgets.decorators.DefaultDecorator;
import it.obderix.sealux.widgets.decorators.DimmerDecorator;
import it.obderix.sealux.widgets.decorators.DimmerRGBDecorator;
import it.obderix.sealux.widgets.decorators.DoorLockDecorator;
import it.obderix.sealux.widgets.decorators.FanCoilExtendedUI2WidgetDecorator;
import it.obderix.sealux.widgets.decorators.FanCoilWidgetDecorator;
import it.obderix.sealux.widgets.decorators.GrafanaDecorator;
import it.obderix.sealux.widgets.decorators.JoyDecorator;
import it.obderix.sealux.widgets.decorators.LabelDecorator;
import it.obderix.sealux.widgets.decorators.LanguageSelectorDecorator;
import it.obderix.sealux.widgets.decorators.LifterDecorator;
import it.obderix.sealux.widgets.decorators.LightWidgetDecorator;
import it.obderix.sealux.widgets.decorators.MuteDecorator;
import it.obderix.sealux.widgets.decorators.NotificationButtonDecorator;
import it.obderix.sealux.widgets.decorators.NowPlayingDecorator;
import it.obderix.sealux.widgets.decorators.PButtonDecorator;
import it.obderix.sealux.widgets.decorators.PowerButtonDecorator;
import it.obderix.sealux.widgets.decorators.PushButtonDecorator;
import it.obderix.sealux.widgets.decorators.RepeatDecorator;
import it.obderix.sealux.widgets.decorators.ScenarioButtonDecorator;
import it.obderix.sealux.widgets.decorators.SensorAngularDecorator;
import it.obderix.sealux.widgets.decorators.SensorDisplayDecorator;
import it.obderix.sealux.widgets.decorators.SensorGraphDecorator;
import it.obderix.sealux.widgets.decorators.SensorLedDecorator;
import it.obderix.sealux.widgets.decorators.SensorLinearDecorator;
import it.obderix.sealux.widgets.decorators.ShuffleDecorator;
import it.obderix.sealux.widgets.decorators.SimpleVolumeDecorator;
import it.obderix.sealux.widgets.decorators.StewardDecorator;
import it.obderix.sealux.widgets.decorators.ToggleButtonDecorator;
import it.obderix.sealux.widgets.decorators.VideoDoorDecorator;
import it.obderix.sealux.widgets.decorators.VolumeDecorator;
import it.obderix.sealux.widgets.decorators.WebViewDecorator;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class to instantiate new Widgets
 */
public class WidgetFactory {

    /**
     * Type keys compared with Widget.get_class() in createWidget. A String switch matches them
     * exactly and case-sensitively, so a key from the layout data must equal one of these values
     * character for character. Every value used as a case label must differ from all others, since
     * duplicate labels in one switch do not compile. DOMO_PUSH_BUTTON builds a PButtonWidget with
     * PButtonDecorator, while PUSH_BUTTON builds a PushButtonWidget with PushButtonDecorator, so
     * the two keys are not interchangeable.
     */
    public static final String DOMO_PUSH_BUTTON = "domotics.PUSH_BUTTON";
    public static final String PUSH_BUTTON = "commands.PushButton";
    /**
     * When createWidget runs with fromPopup true, this key yields a DefaultButtonWidget instead of
     * a ToggleButtonWidget, even though isDomoWidget does not list it.
     */
    public static final String TOGGLEBUTTON = "domotics.TOGGLE_BUTTON";
    public static final String JOYSTICK = "commands.Joystick";
    /**
     * Built as a LocaleSelectorWidget, the same class LOCALE_SELECTOR uses. The two differ only in
     * the boolean passed first to LanguageSelectorDecorator: false here, true for LOCALE_SELECTOR.
     */
    public static final String MEDIA_SELECTOR = "commands.MediaSelector";
    public static final String NOW_PLAYING = "commands.NowPlaying";
    public static final String IMAGE = "ui.Image";
    public static final String LABEL = "ui.Label";
    /**
     * Produces a PushButtonWidget dressed with MuteDecorator, not a dedicated widget class.
     */
    public static final String MUTE = "commands.AmpMute";
    public static final String STEWARD = "commands.Steward";
    /**
     * VOLUME builds a SeekBarWidget with VolumeDecorator, while SIMPLE_VOLUME further down builds
     * a SimpleVolumeWidget with SimpleVolumeDecorator.
     */
    public static final String VOLUME = "commands.Volume";
    public static final String AMP_VOLUME_DISPLAY = "commands.AmpVolumeDisplay";
    public static final String AMP_SOURCE_DISPLAY = "commands.AmpSource";
    public static final String AMP_POWER_DISPLAY = "commands.AmpPower";
    public static final String SHUFFLE = "commands.Shuffle";
    public static final String REPEAT = "commands.Repeat";
    public static final String POWER = "commands.Power";
    /**
     * LIGHT through LIFTER are the seven keys for which isDomoWidget returns true. Each of them
     * also becomes a DefaultButtonWidget when createWidget sees fromPopup as true.
     */
    public static final String LIGHT = "domotics.LIGHT";
    public static final String DIMMER = "domotics.DIMMER";
    public static final String DIMMER_RGB = "domotics.DIMMER_RGBW";
    public static final String FANCOIL = "domotics.FANCOIL";
    public static final String FANCOIL_EXTENDED = "domotics.FANCOIL_EXTENDED";
    public static final String CURTAIN = "domotics.CURTAIN";
    public static final String LIFTER = "domotics.LIFTER";

    /**
     * SCENARIO, whose value is commands.NewScenario, builds a ScenarioButtonWidget. ASKSCENARIO,
     * whose value is commands.Scenario, builds an AskScenarioButtonWidget. Go by the constant name
     * when tracing which widget a key produces.
     */
    public static final String SCENARIO = "commands.NewScenario";
    public static final String ASKSCENARIO = "commands.Scenario";
    /**
     * The sensor and AI keys all use the two-argument setDecorator with a literal false, so the
     * caller's enableChooser has no effect on them.
     */
    public static final String SENSORDISPLAY = "domotics.SENSOR.Display";
    public static final String SENSORGRAPH = "domotics.SENSOR.Graph";
    public static final String SENSORLED = "domotics.SENSOR.Led";
    public static final String AISENSOR = "domotics.AI_SENSOR";
    public static final String AI_ALARM_STATE = "domotics.AI.ALARM_STATE";
    public static final String AI_PROGRAM = "domotics.AI.PROGRAM";
    public static final String SENSORANGULAR = "domotics.SENSOR.Angular";
    public static final String SENSORLINEAR = "domotics.SENSOR.Linear";
    /**
     * Both camera keys become a DefaultButtonWidget under fromPopup, just like the device keys,
     * but isDomoWidget returns false for them.
     */
    public static final String CCTVCAMERA = "cctv.Camera";
    public static final String CCTVCAMERA2 = "cctv.Camera2";
    /**
     * Both panel keys share one case label group and produce the same GrafanaWidget with
     * GrafanaDecorator.
     */
    public static final String GRAFANA_PANEL = "grafana.Panel";
    public static final String GRAFANA_PANEL2 = "grafana.Panel2";
    public static final String AS_VIDEODOOR = "as.VideoDoor";

    public static final String SIMPLE_VOLUME = "commands.SimpleVolume";

    /**
     * NOTIFICATIOND_FEEDBACK and ALARM_MANAGER_FEEDBACK build the same NotificationdWidget with
     * NotificationButtonDecorator. ALARM_MANAGER_STATE_FEEDBACK makes createWidget return null
     * without logging anything.
     */
    public static final String NOTIFICATIOND_FEEDBACK = "notificationd.Feedback";
    public static final String ALARM_MANAGER_FEEDBACK = "alarm_manager.Feedback";
    public static final String ALARM_MANAGER_STATE_FEEDBACK = "alarm_manager.StateFeedback";
    public static final String WEBVIEW = "web.WebView";
    /**
     * Reuses PushButtonWidget, with DoorLockDecorator in place of PushButtonDecorator.
     */
    public static final String DOORLOCK = "commands.DoorLock";

    public static final String LOCALE_SELECTOR = "commands.LocaleSelector";

    /**
     * DATAPOINT_PBUTTON builds a DatapointPushButtonWidget with DatapointPButtonDecorator, while
     * DATAPOINT_BUTTON builds a DatapointButtonWidget with DatapointPushButtonDecorator. The
     * decorators for BUTTON, LINEAR, ANGULAR and DISPLAY also receive the widget id.
     */
    public static final String DATAPOINT_PBUTTON = "domotics.DATAPOINT.PButton";
    public static final String DATAPOINT_BUTTON = "domotics.DATAPOINT.Button";
    public static final String DATAPOINT_LINEAR = "domotics.DATAPOINT.Linear";
    public static final String DATAPOINT_ANGULAR = "domotics.DATAPOINT.Angular";
    public static final String DATAPOINT_DISPLAY = "domotics.DATAPOINT.Display";

    /**
     * Static logger shared by every call, named by the class's simple name rather than its fully
     * qualified name.
     */
    private static Logger Log = LoggerFactory.getLogger(WidgetFactory.class.getSimpleName());

    /**
     * Writes debug output only while ArcaApp.ENABLE_LOGS_LAYOUT is true, so layout tracing can be
     * switched off globally. The ERROR helpers below always log.
     */
    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    /**
     * This overload passes the throwable along so its stack trace reaches the log. Every
     * construction failure inside createWidget's switch reports through it.
     */
    private static void ERROR(String msg, Throwable error) {
        Log.error(msg, error);
    }

    /**
     * Shortcut with enableChooser and fromPopup both false. An alreadyOpen entry in the widget's
     * settings can still flip fromPopup to true inside the full overload.
     */
    public static ArcaWidget createWidget(int id, Context context, Widget widget) {
        return createWidget(id, context, widget, false, false);
    }

    /**
     * Does nothing when container is null. arcaWidget and its view are dereferenced without
     * checks, so both must be non-null.
     */
    public static void addWidget2Container(ArcaWidget arcaWidget, LinearLayout container) {
        if (container != null) {
            View view = arcaWidget.getView();
            // Android throws IllegalStateException when a view that already has a parent is added
            // elsewhere, so the view is detached first. This lets the same widget move between
            // containers. The cast assumes the current parent is a ViewGroup.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            // Fresh layout params are built on every call and fill the container in both
            // directions, replacing whatever params the view had under its previous parent.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(view, param);
        }
    }

    /**
     * Returns null when widget is null, when the type key is ALARM_MANAGER_STATE_FEEDBACK, when
     * any construction step throws, or when createDefaultButton fails. Otherwise it returns a
     * widget, because unknown keys still get a DefaultWidget. enableChooser reaches only the cases
     * that call the two-argument setDecorator with it. fromPopup, possibly overridden by settings,
     * decides whether popup-capable keys get a full control or a DefaultButtonWidget.
     */
    @Nullable
    public static ArcaWidget createWidget(int id, Context context, Widget widget, boolean enableChooser, boolean fromPopup) {
        ArcaWidget widgetToReturn = null;

        // Set only from the alreadyOpen setting, and read only by the DIMMER case, where it hides
        // the switch button.
        boolean alreadyAnOpenElement = false;
        if (widget != null) {
            JSONObject obj = widget.getSettingsObj();
            if (obj != null) {
                // The setting overrides the caller's fromPopup. With alreadyOpen true, fromPopup
                // becomes false and alreadyAnOpenElement becomes true, so the full control is
                // built. With alreadyOpen false, fromPopup becomes true, so popup-capable keys get
                // a DefaultButtonWidget. With no entry at all, the caller's values stand.
                if (obj.has("alreadyOpen")) {
                    {
                        try {
                            // org.json's getBoolean accepts a Boolean or the strings
                            // "true"/"false" and throws for anything else. That throw happens in
                            // this first assignment, so on bad input both flags keep their earlier
                            // values and only an error is logged.
                            fromPopup = !obj.getBoolean("alreadyOpen");
                            alreadyAnOpenElement = obj.getBoolean("alreadyOpen");
                        } catch (Throwable e) {
                            ERROR(" cannot find alreadyOpen");
                        }
                    }
                }
            }
        }
        // Checked after the settings block, which has its own null guard. From here on, widget is
        // known to be non-null.
        if (widget == null)
            return null;
        // A switch on a null String throws NullPointerException outside every try block here, so
        // get_class() must return a non-null key.
        switch (widget.get_class()) {
            // Every case follows the same steps: getInstance with the concrete Class token, the
            // id, the context and the description; then a decorator built around the new widget's
            // view and widget object; then assignment to widgetToReturn. An exception returns null
            // at once instead of falling through to the default case.
            case POWER: {
                try {
                    PowerWidget powerWidget = PowerWidget.getInstance(PowerWidget.class, id, context, widget);
                    // The two-argument setDecorator passes enableChooser through. The same holds
                    // for PUSH_BUTTON, DOORLOCK, TOGGLEBUTTON, DOMO_PUSH_BUTTON, JOYSTICK and both
                    // feedback keys.
                    powerWidget.setDecorator(new PowerButtonDecorator(powerWidget.getView(), powerWidget.getWidgetObject()), enableChooser);
                    widgetToReturn = powerWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case PUSH_BUTTON: {
                try {
                    PushButtonWidget pushButtonWidget = PushButtonWidget.getInstance(PushButtonWidget.class, id, context, widget);
                    // Unlike POWER, this decorator also receives the widget id.
                    pushButtonWidget.setDecorator(new PushButtonDecorator(pushButtonWidget.getView(), pushButtonWidget.getWidgetObject(), id), enableChooser);
                    widgetToReturn = pushButtonWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case DOORLOCK: {
                try {
                    PushButtonWidget pushButtonWidget = PushButtonWidget.getInstance(PushButtonWidget.class, id, context, widget);
                    // Same widget class and id argument as PUSH_BUTTON. Only the decorator class
                    // changes the behaviour.
                    pushButtonWidget.setDecorator(new DoorLockDecorator(pushButtonWidget.getView(), pushButtonWidget.getWidgetObject(), id), enableChooser);
                    widgetToReturn = pushButtonWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case TOGGLEBUTTON: {
                try {
                    // The popup branch returns a bare DefaultButtonWidget with no decorator set
                    // here. Its exceptions are caught inside createDefaultButton, so a failure
                    // shows up as null rather than reaching this catch.
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        ToggleButtonWidget toggleButtonWidget = ToggleButtonWidget.getInstance(ToggleButtonWidget.class, id, context, widget);
                        toggleButtonWidget.setDecorator(new ToggleButtonDecorator(toggleButtonWidget.getView(), toggleButtonWidget.getWidgetObject()), enableChooser);
                        widgetToReturn = toggleButtonWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case DOMO_PUSH_BUTTON: {
                try {
                    PButtonWidget pButtonWidget = PButtonWidget.getInstance(PButtonWidget.class, id, context, widget);
                    pButtonWidget.setDecorator(new PButtonDecorator(pButtonWidget.getView(), pButtonWidget.getWidgetObject()), enableChooser);
                    widgetToReturn = pButtonWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case JOYSTICK: {
                try {
                    JoyWidget joyWidget = JoyWidget.getInstance(JoyWidget.class, id, context, widget);
                    joyWidget.setDecorator(new JoyDecorator(joyWidget.getView(), joyWidget.getWidgetObject()), enableChooser);
                    widgetToReturn = joyWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case NOW_PLAYING: {
                try {
                    NowPlayingWidget nowplayingWidget = NowPlayingWidget.getInstance(NowPlayingWidget.class, id, context, widget);
                    // The one-argument setDecorator used here and in many later cases does not
                    // pass enableChooser, so the caller's choice is dropped for these types.
                    nowplayingWidget.setDecorator(new NowPlayingDecorator(nowplayingWidget.getView(), nowplayingWidget.getWidgetObject()));
                    widgetToReturn = nowplayingWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case IMAGE: {
                try {
                    ImageWidget imageWidget = ImageWidget.getInstance(ImageWidget.class, id, context, widget);
                    // The image widget's setDecorator takes no arguments, so no decorator object
                    // is built for it here.
                    imageWidget.setDecorator();
                    widgetToReturn = imageWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case LABEL: {
                try {
                    LabelWidget labelWidget = LabelWidget.getInstance(LabelWidget.class, id, context, widget);
                    labelWidget.setDecorator(new LabelDecorator(labelWidget.getView(), labelWidget.getWidgetObject()));
                    widgetToReturn = labelWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case MUTE: {
                try {
                    // getInstance is reached through ImageWidget but is given
                    // PushButtonWidget.class, and the result is typed and used as a
                    // PushButtonWidget.
                    PushButtonWidget pushButtonWidget = ImageWidget.getInstance(PushButtonWidget.class, id, context, widget);
                    pushButtonWidget.setDecorator(new MuteDecorator(pushButtonWidget.getView(), pushButtonWidget.getWidgetObject()));
                    widgetToReturn = pushButtonWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case STEWARD:
                try {
                    StewardWidget stewardWidget = StewardWidget.getInstance(StewardWidget.class, id, context, widget);
                    stewardWidget.setDecorator(new StewardDecorator(stewardWidget.getView(), stewardWidget.getWidgetObject()));
                    widgetToReturn = stewardWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;

            case VOLUME:
                try {
                    SeekBarWidget volumeWidget = SeekBarWidget.getInstance(SeekBarWidget.class, id, context, widget);
                    volumeWidget.setDecorator(new VolumeDecorator(volumeWidget.getView(), volumeWidget.getWidgetObject()));
                    widgetToReturn = volumeWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SIMPLE_VOLUME:
                try {
                    SimpleVolumeWidget volumeWidget = SimpleVolumeWidget.getInstance(SimpleVolumeWidget.class, id, context, widget);
                    volumeWidget.setDecorator(new SimpleVolumeDecorator(volumeWidget.getView(), volumeWidget.getWidgetObject()));
                    widgetToReturn = volumeWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AMP_VOLUME_DISPLAY:
                try {
                    AmpVolumeDisplayWidget volDisWidget = AmpVolumeDisplayWidget.getInstance(AmpVolumeDisplayWidget.class, id, context, widget);
                    volDisWidget.setDecorator(new AmpVolumeDisplayDecorator(volDisWidget.getView(), volDisWidget.getWidgetObject()));
                    widgetToReturn = volDisWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AMP_SOURCE_DISPLAY:
                try {
                    AmpSourceWidget ampSourWidget = AmpSourceWidget.getInstance(AmpSourceWidget.class, id, context, widget);
                    ampSourWidget.setDecorator(new AmpSourceDecorator(ampSourWidget.getView(), ampSourWidget.getWidgetObject()));
                    widgetToReturn = ampSourWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AMP_POWER_DISPLAY:
                try {
                    AmpPowerWidget ampPowWidget = AmpPowerWidget.getInstance(AmpPowerWidget.class, id, context, widget);
                    ampPowWidget.setDecorator(new AmpPowerDecorator(ampPowWidget.getView(), ampPowWidget.getWidgetObject()));
                    widgetToReturn = ampPowWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SHUFFLE:
                try {
                    // Held as the ArcaWidget base type, so only base-class methods are used on it.
                    ArcaWidget shufflWidget = ShuffleWidget.getInstance(ShuffleWidget.class, id, context, widget);
                    shufflWidget.setDecorator(new ShuffleDecorator(shufflWidget.getView(), shufflWidget.getWidgetObject()));
                    widgetToReturn = shufflWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case REPEAT:
                try {
                    RepeatWidget repWidget = RepeatWidget.getInstance(RepeatWidget.class, id, context, widget);
                    repWidget.setDecorator(new RepeatDecorator(repWidget.getView(), repWidget.getWidgetObject()));
                    widgetToReturn = repWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case LIGHT:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        LightsPopupWidget lightsPopupWidget = LightsPopupWidget.getInstance(LightsPopupWidget.class, id, context, widget);
                        // This decorator receives the original widget parameter instead of
                        // getWidgetObject(). DIMMER, FANCOIL and FANCOIL_EXTENDED do the same.
                        lightsPopupWidget.setDecorator(new LightWidgetDecorator(lightsPopupWidget.getView(), widget));
                        widgetToReturn = lightsPopupWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case CURTAIN:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        CurtainWidget curtainWidget = CurtainWidget.getInstance(CurtainWidget.class, id, context, widget);
                        curtainWidget.setDecorator(new CurtainWidgetDecorator(curtainWidget.getView(), curtainWidget.getWidgetObject()));
                        widgetToReturn = curtainWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case DIMMER:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        DimmerWidget dimmerWidget = DimmerWidget.getInstance(DimmerWidget.class, id, context, widget);
                        DimmerDecorator dimmerDecorator = new DimmerDecorator(dimmerWidget.getView(), widget);
                        // Hides the switch button when the settings said alreadyOpen true. For
                        // example, with alreadyOpen true, fromPopup is false, this branch runs,
                        // and the value passed is !true, which is false. With alreadyOpen absent,
                        // the flag stays false and the button is shown.
                        dimmerDecorator.setVisibleSwitchButton(!alreadyAnOpenElement);
                        dimmerWidget.setDecorator(dimmerDecorator);

                        widgetToReturn = dimmerWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case FANCOIL:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        FancoilWidget fanWidget = FancoilWidget.getInstance(FancoilWidget.class, id, context, widget);
                        fanWidget.setDecorator(new FanCoilWidgetDecorator(fanWidget.getView(), widget));
                        widgetToReturn = fanWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case FANCOIL_EXTENDED:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        FancoilExtendedWidget fanWidget = FancoilExtendedWidget.getInstance(FancoilExtendedWidget.class, id, context, widget);
                        fanWidget.setDecorator(new FanCoilExtendedUI2WidgetDecorator(fanWidget.getView(), widget));
                        widgetToReturn = fanWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case DIMMER_RGB:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        DimmerRGBWidget dimmerRGBWidget = DimmerRGBWidget.getInstance(DimmerRGBWidget.class, id, context, widget);
                        dimmerRGBWidget.setDecorator(new DimmerRGBDecorator(dimmerRGBWidget.getView(), dimmerRGBWidget.getWidgetObject()));
                        widgetToReturn = dimmerRGBWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case LIFTER:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        LifterWidget lighterWidget = LifterWidget.getInstance(LifterWidget.class, id, context, widget);
                        lighterWidget.setDecorator(new LifterDecorator(lighterWidget.getView(), lighterWidget.getWidgetObject()));
                        widgetToReturn = lighterWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SCENARIO:
                try {
                    ScenarioButtonWidget scenarioButtonWidget = ScenarioButtonWidget.getInstance(ScenarioButtonWidget.class, id, context, widget);
                    // Passes a literal false instead of enableChooser. The sensor, AI, ASKSCENARIO
                    // and default cases do the same.
                    scenarioButtonWidget.setDecorator(new ScenarioButtonDecorator(scenarioButtonWidget.getView(), scenarioButtonWidget.getWidgetObject()), false);
                    widgetToReturn = scenarioButtonWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SENSORDISPLAY:
                try {
                    SensorDisplayWidget sensorDisplayWidget = SensorDisplayWidget.getInstance(SensorDisplayWidget.class, id, context, widget);
                    sensorDisplayWidget.setDecorator(new SensorDisplayDecorator(sensorDisplayWidget.getView(), sensorDisplayWidget.getWidgetObject()), false);
                    widgetToReturn = sensorDisplayWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SENSORGRAPH:
                try {
                    SensorGraphWidget sensorGraphWidget = SensorGraphWidget.getInstance(SensorGraphWidget.class, id, context, widget);
                    sensorGraphWidget.setDecorator(new SensorGraphDecorator(sensorGraphWidget.getView(), sensorGraphWidget.getWidgetObject()), false);
                    widgetToReturn = sensorGraphWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SENSORLED:
                try {
                    SensorLedWidget sensorLedWidget = SensorLedWidget.getInstance(SensorLedWidget.class, id, context, widget);
                    sensorLedWidget.setDecorator(new SensorLedDecorator(sensorLedWidget.getView(), sensorLedWidget.getWidgetObject()), false);
                    widgetToReturn = sensorLedWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AISENSOR:
                try {
                    AISensorWidget sensorWidget = AISensorWidget.getInstance(AISensorWidget.class, id, context, widget);
                    sensorWidget.setDecorator(new AISensorDecorator(sensorWidget.getView(), sensorWidget.getWidgetObject()), false);
                    widgetToReturn = sensorWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AI_ALARM_STATE:
                try {
                    AIAlarmStateWidget stateWidget = AIAlarmStateWidget.getInstance(AIAlarmStateWidget.class, id, context, widget);
                    stateWidget.setDecorator(new AIAlarmStateDecorator(stateWidget.getView(), stateWidget.getWidgetObject()), false);
                    widgetToReturn = stateWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AI_PROGRAM:
                try {
                    AIProgramWidget programWidget = AIProgramWidget.getInstance(AIProgramWidget.class, id, context, widget);
                    programWidget.setDecorator(new AIProgramDecorator(programWidget.getView(), programWidget.getWidgetObject()), false);
                    widgetToReturn = programWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SENSORLINEAR:
                try {
                    SensorLinearWidget sensorWidget = SensorLinearWidget.getInstance(SensorLinearWidget.class, id, context, widget);
                    sensorWidget.setDecorator(new SensorLinearDecorator(sensorWidget.getView(), sensorWidget.getWidgetObject()), false);
                    widgetToReturn = sensorWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case SENSORANGULAR:
                try {
                    SensorAngularWidget sensorWidget = SensorAngularWidget.getInstance(SensorAngularWidget.class, id, context, widget);
                    sensorWidget.setDecorator(new SensorAngularDecorator(sensorWidget.getView(), sensorWidget.getWidgetObject()), false);
                    widgetToReturn = sensorWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case CCTVCAMERA:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        CCTVCameraWidget cameraWidget = CCTVCameraWidget.getInstance(CCTVCameraWidget.class, id, context, widget);
                        cameraWidget.setDecorator(new CCTVCameraDecorator(cameraWidget.getView(), cameraWidget.getWidgetObject()));
                        widgetToReturn = cameraWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case CCTVCAMERA2:
                try {
                    if (fromPopup) {
                        widgetToReturn = createDefaultButton(id, context, widget);
                    } else {
                        CCTVCamera2Widget cameraWidget = CCTVCamera2Widget.getInstance(CCTVCamera2Widget.class, id, context, widget);
                        cameraWidget.setDecorator(new CCTVCamera2Decorator(cameraWidget.getView(), cameraWidget.getWidgetObject()));
                        widgetToReturn = cameraWidget;
                    }
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            // The empty label falls through, so both Grafana keys run the single body below.
            case GRAFANA_PANEL:
            case GRAFANA_PANEL2:
                try {
                    GrafanaWidget grafanaWidget = GrafanaWidget.getInstance(GrafanaWidget.class, id, context, widget);
                    grafanaWidget.setDecorator(new GrafanaDecorator(grafanaWidget.getView(), grafanaWidget.getWidgetObject()));
                    widgetToReturn = grafanaWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case AS_VIDEODOOR:
                try {
                    VideoDoorWidget videoDoorWidget = VideoDoorWidget.getInstance(VideoDoorWidget.class, id, context, widget);
                    videoDoorWidget.setDecorator(new VideoDoorDecorator(videoDoorWidget.getView(), videoDoorWidget.getWidgetObject()));
                    widgetToReturn = videoDoorWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case ASKSCENARIO:
                try {
                    AskScenarioButtonWidget askScenarioButtonWidget = AskScenarioButtonWidget.getInstance(AskScenarioButtonWidget.class, id, context, widget);
                    askScenarioButtonWidget.setDecorator(new AskScenarioButtonDecorator(askScenarioButtonWidget.getView(), askScenarioButtonWidget.getWidgetObject()), false);
                    widgetToReturn = askScenarioButtonWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            case NOTIFICATIOND_FEEDBACK: {
                try {
                    NotificationdWidget notificationdWidget = NotificationdWidget.getInstance(NotificationdWidget.class, id, context, widget);
                    // The decorator gets the id and a fixed false. ALARM_MANAGER_FEEDBACK below
                    // repeats this exactly.
                    notificationdWidget.setDecorator(new NotificationButtonDecorator(notificationdWidget.getView(), notificationdWidget.getWidgetObject(), id, false), enableChooser);
                    widgetToReturn = notificationdWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            case ALARM_MANAGER_FEEDBACK: {
                try {
                    NotificationdWidget alarmManagerWidget = NotificationdWidget.getInstance(NotificationdWidget.class, id, context, widget);
                    alarmManagerWidget.setDecorator(new NotificationButtonDecorator(alarmManagerWidget.getView(), alarmManagerWidget.getWidgetObject(), id, false), enableChooser);
                    widgetToReturn = alarmManagerWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;
            }
            // Ends the method with null without creating a widget or logging. Callers must
            // therefore treat null as a normal result for this key, not only as an error.
            case ALARM_MANAGER_STATE_FEEDBACK:
                return null;

            case WEBVIEW:
                try {
                    WebViewWidget webViewWidget = WebViewWidget.getInstance(WebViewWidget.class, id, context, widget);
                    webViewWidget.setDecorator(new WebViewDecorator(webViewWidget.getView(), webViewWidget.getWidgetObject()));
                    widgetToReturn = webViewWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
                break;

            case LOCALE_SELECTOR:
                try {
                    LocaleSelectorWidget localeSelectorWidget = LocaleSelectorWidget.getInstance(LocaleSelectorWidget.class, id, context, widget);
                    // true selects the locale variant. MEDIA_SELECTOR below passes false to the
                    // same decorator and widget class.
                    localeSelectorWidget.setDecorator(new LanguageSelectorDecorator(true, localeSelectorWidget.getView(), localeSelectorWidget.getWidgetObject()));
                    widgetToReturn = localeSelectorWidget;
                } catch (Exception e) {
                    ERROR("Failed to create locale widget: ", e);
                    return null;
                }
                break;

            case MEDIA_SELECTOR:
                try {
                    LocaleSelectorWidget localeSelectorWidget = LocaleSelectorWidget.getInstance(LocaleSelectorWidget.class, id, context, widget);
                    localeSelectorWidget.setDecorator(new LanguageSelectorDecorator(false, localeSelectorWidget.getView(), localeSelectorWidget.getWidgetObject()));
                    widgetToReturn = localeSelectorWidget;
                } catch (Exception e) {
                    ERROR("Failed to create locale widget: ", e);
                    return null;
                }
                break;

            case DATAPOINT_PBUTTON:
                try {
                    DatapointPushButtonWidget datapointWidget = DatapointPushButtonWidget.getInstance(DatapointPushButtonWidget.class, id, context, widget);
                    datapointWidget.setDecorator(new DatapointPButtonDecorator(datapointWidget.getView(), datapointWidget.getWidgetObject()));
                    widgetToReturn = datapointWidget;
                } catch (Exception e) {
                    ERROR("Failed to create  datapoint pbutton widget: ", e);
                    return null;
                }
                break;

            case DATAPOINT_BUTTON:
                try {
                    DatapointButtonWidget datapointWidget = DatapointButtonWidget.getInstance(DatapointButtonWidget.class, id, context, widget);
                    // A DatapointButtonWidget paired with DatapointPushButtonDecorator, which,
                    // unlike the PBUTTON case above, also takes the id.
                    datapointWidget.setDecorator(new DatapointPushButtonDecorator(datapointWidget.getView(), datapointWidget.getWidgetObject(), id));
                    widgetToReturn = datapointWidget;
                } catch (Exception e) {
                    ERROR("Failed to create  datapoint button widget: ", e);
                    return null;
                }
                break;

            case DATAPOINT_LINEAR:
                try {
                    DatapointLinearWidget datapointWidget = DatapointLinearWidget.getInstance(DatapointLinearWidget.class, id, context, widget);
                    datapointWidget.setDecorator(new DatapointLinearDecorator(datapointWidget.getView(), datapointWidget.getWidgetObject(), id));
                    widgetToReturn = datapointWidget;
                } catch (Exception e) {
                    ERROR("Failed to create  datapoint button widget: ", e);
                    return null;
                }
                break;

            case DATAPOINT_ANGULAR:
                try {
                    DatapointAngularWidget datapointWidget = DatapointAngularWidget.getInstance(DatapointAngularWidget.class, id, context, widget);
                    datapointWidget.setDecorator(new DatapointAngularDecorator(datapointWidget.getView(), datapointWidget.getWidgetObject(), id));
                    widgetToReturn = datapointWidget;
                } catch (Exception e) {
                    ERROR("Failed to create  datapoint angular widget: ", e);
                    return null;
                }
                break;

            case DATAPOINT_DISPLAY:
                try {
                    DatapointDisplayWidget datapointWidget = DatapointDisplayWidget.getInstance(DatapointDisplayWidget.class, id, context, widget);
                    datapointWidget.setDecorator(new DatapointDisplayDecorator(datapointWidget.getView(), datapointWidget.getWidgetObject(), id));
                    widgetToReturn = datapointWidget;
                } catch (Exception e) {
                    ERROR("Failed to create  datapoint button widget: ", e);
                    return null;
                }
                break;

            // Logs at error level on every unknown key, then builds a DefaultWidget. An
            // unrecognised type still produces a widget unless that construction itself throws.
            default: {
                ERROR("No match widget for " + widget.get_class() + ", returning DefaultWidget");
                try {
                    DefaultWidget defaultWidget = DefaultWidget.getInstance(DefaultWidget.class, id, context, widget);
                    defaultWidget.setDecorator(new DefaultDecorator(defaultWidget.getView(), defaultWidget.getWidgetObject()), false);
                    widgetToReturn = defaultWidget;
                } catch (Exception e) {
                    ERROR("Failed to create widget: ", e);
                    return null;
                }
            }
        }
        // After a normal break, this value is null only when a fromPopup branch got null back from
        // createDefaultButton.
        return widgetToReturn;
    }

    /**
     * Returns true for exactly the seven device keys LIGHT, DIMMER, DIMMER_RGB, FANCOIL,
     * FANCOIL_EXTENDED, CURTAIN and LIFTER. A null argument throws NullPointerException from the
     * String switch. TOGGLEBUTTON and both camera keys also become default buttons under fromPopup
     * but return false here, so this method is not a test for popup collapsing.
     */
    public static boolean isDomoWidget(String widgetType) {

        switch (widgetType) {

            case DIMMER:
            case FANCOIL:
            case FANCOIL_EXTENDED:
            case LIGHT:
            case CURTAIN:
            case DIMMER_RGB:
            case LIFTER:
                return true;

            default:
                return false;
        }
    }

    /**
     * Builds an undecorated DefaultButtonWidget for the popup branches. A failure is printed with
     * printStackTrace instead of going through Log, and null is returned. createWidget then passes
     * that null back to its caller without logging an error of its own.
     */
    private static ArcaWidget createDefaultButton(int id, Context context, Widget widget) {
        try {
            return DefaultButtonWidget.getInstance(DefaultButtonWidget.class, id, context, widget);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
