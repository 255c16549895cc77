/*
 * Drives a fan-coil widget view. The constructor resolves a FancoilExtended object from the
 * widget's first instrument id. It binds the views and fills one of three panels, chosen by the
 * object's viewState field: 0 is climate, 1 is humidity and 2 is setpoint. The plus/minus buttons
 * and the three vertical seekbars hold values as integer progress in tenths. Each edit stores the
 * prior progress in mPreviousValue and starts a flickering animation on the value text. The
 * animation's callbacks either send the value to every fan coil of the widget or restore
 * mPreviousValue. Mode and velocity lists open over an invisible mask that closes them, and most
 * methods return early when no fan coil was found.
 */
package it.obderix.sealux.widgets.decorators;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.FancoilHumidityInfoDialog;
import it.obderix.sealux.helpers.FancoilModeInfoDialog;
import it.obderix.sealux.helpers.FancoilVelInfoDialog;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.HVACMode;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.FancoilExtendedUtils;
import it.obderix.sealux.utils.FlickeringAnimation;
import it.obderix.sealux.utils.ViewUtils;
import it.obderix.sealux.views.CheckableFrameLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Decorator for extended FanCoil
 */
public class FanCoilExtendedWidgetDecorator extends DomoticDecorator implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static String TAG = "FanCoilExtendedWidgetDecorator";
    /**
     * Resolved once in the constructor. When it is null, initViews is skipped and every view field
     * stays null, which is why nearly every method checks it first.
     */
    protected FancoilExtended mFancoil;
    protected ImageView iv_state_heating_cooling, iv_climate_fan, iv_climate_controls;
    protected TextView tv_set_temp;
    protected TextView tv_set_setpoint;
    protected TextView tv_climate_mode;
    protected TextView tv_setpoint_mode;
    protected View.OnClickListener cliamteListener;
    protected View.OnClickListener velListener;
    protected Context context;
    protected TextView tv_room_temp;
    protected TextView tv_co_value;
    /**
     * Progress on these bars is in tenths above a base value. For example, with a base of 5 a
     * progress of 165 shows 21.5.
     */
    protected VerticalSeekBar vsb_set_value, vsb_humidity_set_value, vsb_setpoint_value;
    protected FrameLayout invisibleMask;

    /**
     * The {@link android.widget.LinearLayout} that contains the selector for modes and velocity
     */
    protected LinearLayout ll_climate_list_selector;

    /**
     * Used to show the name of the Widget
     */
    protected TextView ll_descriptor;

    /**
     * Used to show the name of the Widget
     */
    protected TextView tv_descriptor;

    /**
     * Used to show name of the Widget
     */
    protected TextView rl_descriptor;

    protected FancoilHumidityInfoDialog humidityInfoDialog;
    protected FlickeringAnimation mFlickeringAnimation;

    protected RelativeLayout rl_main,
            rl_switch_setpoint, rl_list_selector_info_dialog, rl_humidity_container, rl_setpoint_container;
    /**
     * True while the velocity or mode list is open. Taps on the humidity, velocity and mode texts
     * then close the dialogs instead of acting.
     */
    protected boolean isDialog;

    protected CheckableFrameLayout header;
    protected View sceneCover, availableCover;

    protected TextView tv_temp_perceived, tv_temp_perceived_text, tv_hum_mode, tv_dehum_mode, tv_humidity_value,
            tv_vel, tv_set_hum;

    protected RelativeLayout rl_switch_climate, rl_switch_humidity;
    /**
     * Chooses the humidification limits and step (true) or the dehumidification ones (false) for
     * the humidity bar and changeValue. It starts false, so the dehumidify side is used until the
     * user picks hum.
     */
    protected boolean humid = false;
    private HVACMode previousMode = HVACMode.UNDEFINED;

    /**
     * Darkens a Button's background with a semi-transparent black SRC_ATOP filter while it is
     * pressed, and clears the filter on up or cancel. The cast means it only works when attached
     * to a Button.
     */
    private View.OnTouchListener buttonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    ((Button) view).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    Button button = (Button) view;
                    button.getBackground().clearColorFilter();
                    button.invalidate();
                    break;
                }
            }
            // Returning true consumes every touch event, so the view's own click handling is not
            // reached from touches.
            return true;
        }
    };

    /**
     * Class constructor
     *
     * @param mView
     * @param widget
     */
    public FanCoilExtendedWidgetDecorator(View mView, Widget widget) {
        super(mView, widget);

        // recovers the fancoil object
        int fancoilId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        mFancoil = (FancoilExtended) ObjectStore.get().getObjectById(FancoilExtended.class, fancoilId, ObjectStore.get().getSelectedAreaId());

        // With no matching fan coil, the constructor stops before binding views or requesting the
        // translated name.
        if(mFancoil == null){
            return;
        }
        initViews();

        // The translated widget name is written to all three descriptor views when the callback
        // runs. This relies on initViews having bound them first.
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String name) {
                rl_descriptor.setText(name);
                ll_descriptor.setText(name);
                tv_descriptor.setText(name);
            }
        });
    }

    @Override
    public View decorate() {
        super.decorate();
        // Builds the panel that matches the stored viewState each time the view is decorated.
        initFancoil();
        return mView;
    }

    /**
     * Initializes the UI elements
     */
    private void initViews() {

        // Only reached when mFancoil is non-null, because the constructor returns before calling
        // this otherwise.
        context = mView.getContext();

        isDialog = false;

        if(mFancoil == null) {
            return;
        }

        // Layouts
        rl_main = (RelativeLayout) mView.findViewById(R.id.rl_main);
        rl_switch_climate = (RelativeLayout) mView.findViewById(R.id.rl_switch_climate);

        rl_humidity_container = (RelativeLayout) mView.findViewById(R.id.rl_humidity_container);
        // Looked up inside its container, so the layout must nest rl_switch_humidity under
        // rl_humidity_container. The same holds for the setpoint pair below.
        rl_switch_humidity = (RelativeLayout) rl_humidity_container.findViewById(R.id.rl_switch_humidity);

        rl_setpoint_container = (RelativeLayout) mView.findViewById(R.id.rl_setpoint_container);
        rl_switch_setpoint = (RelativeLayout) rl_setpoint_container.findViewById(R.id.rl_switch_setpoint);

        rl_list_selector_info_dialog = (RelativeLayout) mView.findViewById(R.id.rl_list_selector_info_dialog);
        // onClick has no case for this id, so until setLayoutClickable replaces this listener a
        // click here does nothing.
        rl_list_selector_info_dialog.setOnClickListener(FanCoilExtendedWidgetDecorator.this);

        invisibleMask = (FrameLayout) mView.findViewById(R.id.invisible_mask);
        invisibleMask.setOnClickListener(FanCoilExtendedWidgetDecorator.this);

        ll_climate_list_selector = (LinearLayout) mView.findViewById(R.id.ll_climate_list_selector);

        // These two, together with rl_descriptor below, all receive the same translated name.
        ll_descriptor = (TextView) mView.findViewById(R.id.ll_description);
        tv_descriptor = (TextView) mView.findViewById(R.id.tv_description);

        //Text View
        tv_room_temp = (TextView) mView.findViewById(R.id.tv_room_temp);

        tv_set_temp = (TextView) mView.findViewById(R.id.tv_set_temp);

        tv_set_hum = (TextView) mView.findViewById(R.id.tv_set_hum);

        tv_set_setpoint = (TextView) mView.findViewById(R.id.tv_set_setpoint);

        tv_temp_perceived = (TextView) mView.findViewById(R.id.tv_temp_perceived);

        tv_temp_perceived_text = (TextView) mView.findViewById(R.id.tv_temp_perceived_text);

        tv_humidity_value = (TextView) mView.findViewById(R.id.tv_humidity_value);
        tv_humidity_value.setOnClickListener(this);

        tv_hum_mode = (TextView) mView.findViewById(R.id.tv_hum_mode);
        tv_hum_mode.setOnClickListener(this);

        tv_dehum_mode = (TextView) mView.findViewById(R.id.tv_dehum_mode);
        tv_dehum_mode.setOnClickListener(this);

        // Kept only as a local, since its only role is its click: onClick routes tv_humidity_back
        // to switchClimate.
        TextView tv_hum_mode_back = (TextView) mView.findViewById(R.id.tv_humidity_back);
        tv_hum_mode_back.setOnClickListener(this);

        tv_climate_mode = (TextView) mView.findViewById(R.id.tv_climate_mode);
        tv_climate_mode.setOnClickListener(this);

        tv_setpoint_mode = (TextView) mView.findViewById(R.id.tv_setpoint_mode);
        tv_setpoint_mode.setOnClickListener(this);

        tv_vel = (TextView) mView.findViewById(R.id.tv_vel);
        tv_vel.setOnClickListener(this);

        tv_co_value = (TextView) mView.findViewById(R.id.tv_co_value);

        rl_descriptor = (TextView) mView.findViewById(R.id.rl_description);

        //imageViews
        iv_state_heating_cooling = (ImageView) mView.findViewById(R.id.iv_state_heating_cooling);

        iv_climate_fan = (ImageView) mView.findViewById(R.id.iv_climate_fan);

        iv_climate_controls = (ImageView) mView.findViewById(R.id.iv_climate_control);

        //buttons
        mView.findViewById(R.id.ib_setup_value_plus).setOnClickListener(this);

        mView.findViewById(R.id.ib_setup_value_minus).setOnClickListener(this);

        mView.findViewById(R.id.ib_hum_value_plus).setOnClickListener(this);

        mView.findViewById(R.id.ib_hum_value_minus).setOnClickListener(this);

        mView.findViewById(R.id.ib_setpoint_value_plus).setOnClickListener(this);

        mView.findViewById(R.id.ib_setpoint_value_minus).setOnClickListener(this);

        //vertical seekbars
        vsb_set_value = (VerticalSeekBar) mView.findViewById(R.id.vsb_set_value);
        // All three bars share this class as their listener. onProgressChanged and
        // onStopTrackingTouch dispatch on the seekbar id.
        vsb_set_value.setOnSeekBarChangeListener(this);

        vsb_humidity_set_value = (VerticalSeekBar) mView.findViewById(R.id.vsb_humidity_set_value);
        vsb_humidity_set_value.setOnSeekBarChangeListener(this);

        vsb_setpoint_value = (VerticalSeekBar) mView.findViewById(R.id.vsb_setpoint_value);
        vsb_setpoint_value.setOnSeekBarChangeListener(this);

        // These three are only bound here and handed out through getters.
        header = (CheckableFrameLayout) mView.findViewById(R.id.sub_header);
        sceneCover = mView.findViewById(R.id.overlap);
        availableCover = mView.findViewById(R.id.overlap_available);
    }

    /**
     * Draws initial graphical fancoil data.
     */
    private void initFancoil() {

        if(mFancoil == null) {
            return ;
        }

        if (mFancoil != null) {

            // switch because we want to know what view to initialize
            // (0 = climate, 1 = humidity, 2 = setpoint)
            switch (mFancoil.viewState) {

                case 0:
                    initFlickeringAnimation(tv_set_temp);
                    break;
                case 1:
                    initFlickeringAnimation(tv_set_hum);
                    break;
                case 2:
                    initFlickeringAnimation(tv_set_setpoint);
                    break;
                default:
                    break;
            }

            mFancoil.enable();

            switch (mFancoil.viewState) {

                case 0:
                    switchClimate();
                    break;
                case 1:
                    switchHumidity();
                    break;
                case 2:
                    switchSetpointMode();
                    break;
                default:
                    break;
            }


            // Reports the power state and the ambient temperature to the observer.
            notifyObserver(new BaseDecorator.DefaultButtonTempDecorator(isOn(), mFancoil.getEnvTemp()));

        } else {
            notifyObserver(new BaseDecorator.DefaultButtonTempDecorator(false, 0.0f));
        }
    }

    /**
     * stops a flickering animation if present
     */
    public void cancelAnimation() {
        if (mFlickeringAnimation != null) {
            mFlickeringAnimation.interrupt();
        }
    }

    /**
     * Switches the climate part for the widget (mode/velocity/setpoint/humidity/dehumidity)
     */
    public void switchClimate() {
        if(mFancoil != null) {
            // Recording the panel lets changeValue, the flicker callbacks and later decorate calls
            // know which value they act on.
            mFancoil.viewState = 0;

            // The climate controls form the base layout, so hiding both overlay containers reveals
            // them.
            rl_humidity_container.setVisibility(View.GONE);
            rl_setpoint_container.setVisibility(View.GONE);

            // Stops any flicker still running on the previous panel before mFlickeringAnimation is
            // replaced.
            cancelAnimation();

            initFlickeringAnimation(tv_set_temp);

            populateClimateView();
        }
    }

    /**
     * populates the climate view with fancoil parameters
     */
    private void populateClimateView() {

        if (mFancoil == null) {
            return;
        }

        FancoilExtended fancoil;
        String src;
        HVACMode mode;

        if((fancoil = mFancoil) != null) {
            // set env and setup temperature values
            FancoilExtendedUtils.setTempFormatted(context, tv_room_temp, R.string.fancoil_main_t_value_format, fancoil.getEnvTemp());

            // Ambient humidity is rounded to a whole percent. For example, 45.6 is shown as "46%".
            tv_humidity_value.setText(Math.round(fancoil.getEnvHum()) + "%");

            // The bar range is (maxTemp − |minTemp|) × 10, truncated, and the progress is
            // round((setTemp − |minTemp|) × 10). For example, max 30, min 5 and a set value of
            // 21.5 give max 250 and progress 165.
            int max = (int) ((fancoil.getMaxTemp() - Math.abs(fancoil.getMinTemp())) * 10);

            vsb_set_value.setMax(max);
            int progress = Math.round((fancoil.getValueTemp() - Math.abs(fancoil.getMinTemp())) * 10);
            vsb_set_value.setProgress(progress);

            // Loads the humidification limits into the humidity bar here, whatever the humid flag
            // says.
            setupHumiditySeekBar(fancoil.getMaxHum(), fancoil.getMinHum(), fancoil.getValueHum());


            // The ambient humidity label is shown only when availableFunc accepts "hum" with 2 or
            // "actual_hum" with 1.
            if(FancoilExtendedUtils.availableFunc(mFancoil, 2, "hum")
                    || FancoilExtendedUtils.availableFunc(mFancoil, 1, "actual_hum") ) {
                tv_humidity_value.setVisibility(View.VISIBLE);
            } else {
                tv_humidity_value.setVisibility(View.GONE);
            }

            tv_co_value.setText(Float.toString(fancoil.getEnvAir()));

            // An air value of exactly 0.0 hides the label. INVISIBLE keeps its space in the
            // layout.
            if(fancoil.getEnvAir() == 0.0f) {
                tv_co_value.setVisibility(View.INVISIBLE);
            } else {
                tv_co_value.setVisibility(View.VISIBLE);
            }

            // Searched by substring, with "cooling" tested first. When the mask holds neither
            // cooling nor a heating token, the icon keeps whatever activation and visibility it
            // had before.
            src = getWorkingMask();

            if (src.contains("cooling")) {
                iv_state_heating_cooling.setActivated(true);
                iv_state_heating_cooling.setVisibility(View.VISIBLE);
            } else if (src.contains("heat_elect") || src.contains("heat_water")) {
                iv_state_heating_cooling.setActivated(false);
                iv_state_heating_cooling.setVisibility(View.VISIBLE);
            }

            // Both backgrounds are chosen from the actual flags, not from the working mask used
            // for the icon above.
            setupBackgroundForTemperature();
            setupBackgroundForHumidity();

            mode = HVACMode.UNDEFINED;

            // The mode text shows only when modesWrite contains "hvac_mode", ignoring case. The
            // loop keeps the last HVACMode whose id matches, or UNDEFINED when none does.
            if(StringUtils.containsIgnoreCase(fancoil.getModesWrite(), "hvac_mode")){
                for (HVACMode v : HVACMode.values()) {
                    if (fancoil.getHvacMode() == v.getId()) {
                        mode = v;
                    }
                }

                String text = mode.getDescription();

                tv_climate_mode.setCompoundDrawablesWithIntrinsicBounds(mode.getSelectedModeIconId(), 0, 0, 0);

                // When chrono is available (checked with 3) and active, the text becomes the
                // CHRONO description. The icon stays that of the matched mode.
                if(FancoilExtendedUtils.availableFunc(fancoil, 3,
                        HVACMode.CHRONO.getCmdString())){
                    if(fancoil.isChronoActive()){
                        text = HVACMode.CHRONO.getDescription();
                    }
                }

                tv_climate_mode.setText(text);

                tv_climate_mode.setVisibility(View.VISIBLE);
            } else {
                tv_climate_mode.setVisibility(View.INVISIBLE);
            }

            FancoilVelInfoDialog.calcVelSpeed(tv_vel, fancoil);

            int color = ContextCompat.getColor(context,R.color.transparent_button);

            // Sends the observer the power state together with the transparent button color.
            notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(isOn(), color));
        }
    }

    /**
     * Setup the correct background for Temperature seekbar.
     *
     */
    private void setupBackgroundForTemperature() {

        int targetColor;

        String src = getActualFlags();

        // choose the color
        if(src.contains("cooling")) {
            // "cooling" is tested before the heating tokens, so flags that hold both get the
            // cooling color. No match falls back to tortora.
            targetColor = R.color.zucchero;
        } else if (src.contains("heat_water") || src.contains("heat_elect")) {
            targetColor = R.color.orancio;
        } else {
            targetColor = R.color.tortora;
        }

        // update the background
        ViewUtils.changeBackgroundColor(context, rl_switch_climate, targetColor);
    }

    /**
     * Setup the correct background for Humidity seekbar.
     *
     */
    private void setupBackgroundForHumidity() {

        int targetColor = R.color.grigio_scuro;

        String src = getActualFlags();

        // Unlike the substring tests above, this splits on ';' and compares whole tokens. The last
        // matching token wins: for "hum;dehum", verde is set first and then giallo.
        String [] modeHum = src.split(";");

        for(String s : modeHum) {
            if(s.equals("dehum")) {
                targetColor = R.color.giallo;
            } else if (s.equals("hum")) {
                targetColor = R.color.verde;
            }
        }

        ViewUtils.changeBackgroundColor(context, rl_switch_humidity, targetColor);
    }

    /**
     * Gets the fancoil actual flags
     *
     * @return the actual flags as a String
     */
    private String getActualFlags() {
        // Defaults to an empty string without a fan coil, so callers' contains and split calls run
        // on a non-null value.
        String actualFlags = "";

        if(mFancoil != null) {
            actualFlags = mFancoil.getActualFlags();
        }

        return actualFlags;
    }

    /**
     * Gets the fancoil working mask
     *
     * @return the working mask
     */
    private String getWorkingMask() {
        // No null check here. Callers reach this only after confirming mFancoil is set.
        return mFancoil.getWorkingMask();
    }

    /**
     * Switches the humidity part for the widget (humidity/dehumidity)
     */
    public void switchHumidity() {

        if(mFancoil != null) {

            // The humidity panel opens when hum or dehum is available under either 2 or 1.
            // Otherwise, with only actual_hum available, an info dialog is shown and viewState is
            // left unchanged.
            if (FancoilExtendedUtils.availableFunc(mFancoil, 2, "hum")
                    || FancoilExtendedUtils.availableFunc(mFancoil, 2, "dehum")
                    || FancoilExtendedUtils.availableFunc(mFancoil, 1, "hum")
                    || FancoilExtendedUtils.availableFunc(mFancoil, 1, "dehum")) {

                mFancoil.viewState = 1;
                // The humidity container is laid over the climate controls, and the setpoint
                // container is hidden.
                rl_humidity_container.setVisibility(View.VISIBLE);

                rl_setpoint_container.setVisibility(View.GONE);

                cancelAnimation();

                initFlickeringAnimation(tv_set_hum);

                populateHumidityView();

            } else if (FancoilExtendedUtils.availableFunc(mFancoil, 1, "actual_hum")) {
                showHideHumidityInfoDialog(true);
            }
        }
    }

    /**
     * Fills the views of the humidity part
     */
    private void populateHumidityView() {

        FancoilExtended fancoil;

        if ((fancoil = mFancoil) != null) {

            setupHumidMode();

            // A perceived temperature below −273 is treated as absent, and both the value and its
            // caption are hidden.
            float temp = fancoil.getWeightTemp();

            if(temp >= -273f) {
                FancoilExtendedUtils.setTempFormatted(context, tv_temp_perceived, R.string.fancoil_main_t_value_format, temp);

                tv_temp_perceived.setVisibility(View.VISIBLE);
                tv_temp_perceived_text.setVisibility(View.VISIBLE);
            } else {
                tv_temp_perceived.setVisibility(View.INVISIBLE);
                tv_temp_perceived_text.setVisibility(View.INVISIBLE);
            }

            // The humidification and dehumidification targets are printed with the integer
            // percentage format through the same formatter used for temperatures.
            FancoilExtendedUtils.setTempFormatted(context, tv_hum_mode, R.string.percentage_int, fancoil.getValueHum());
            FancoilExtendedUtils.setTempFormatted(context, tv_dehum_mode, R.string.percentage_int, fancoil.getValueDehum());
        }
    }

    /**
     * Switches the GUI to setpoint mode
     */
    public void switchSetpointMode() {
        if(mFancoil != null) {
            // Only the setpoint container is made visible here. The humidity container keeps
            // whatever visibility it already had.
            mFancoil.viewState = 2;
            rl_setpoint_container.setVisibility(View.VISIBLE);
            cancelAnimation();
            initFlickeringAnimation(tv_set_setpoint);
            populateSetpointMode();
        }
    }

    /**
     * Populates the views of the temperature setpoint mode
     */
    private void populateSetpointMode() {

        FancoilExtended fancoil;

        if((fancoil = mFancoil) != null) {

            HVACMode mode = HVACMode.UNDEFINED;

            // The mode comes from getSetpointMode, matched by id the same way as the climate mode:
            // the last match wins, and UNDEFINED is used when nothing matches.
            for (HVACMode v : HVACMode.values()) {
                if (fancoil.getSetpointMode() == v.getId()) {
                    mode = v;
                }
            }

            String text = mode.getDescription();

            // set mode
            tv_setpoint_mode.setCompoundDrawablesWithIntrinsicBounds(mode.getSelectedModeIconId(), 0, 0, 0);
            tv_setpoint_mode.setText(text);

            // setup and set setpoint temperatures
            vsb_setpoint_value.setMax((int) ((fancoil.getMaxTemp() - Math.abs(fancoil.getMinTemp())) * 10));
            float setpoint = FancoilExtendedUtils.splitSetpointsToValue(fancoil, mode.getId());
            int progress = Math.round((setpoint - Math.abs(fancoil.getMinTemp())) * 10);
            vsb_setpoint_value.setProgress(progress);
            setSetpointTextValue(setpoint);

        }
    }

    /**
     * show/hide velocity list dialog
     *
     * @param visible
     */
    protected void showHideVelDialogInfo(boolean visible) {

        if (mFancoil != null) {

            // Opening sets isDialog, shows the mask, fan icon and list container, and builds the
            // velocity list into ll_climate_list_selector. The list receives a callback that hides
            // all dialogs, and the dialog object itself is not kept.
            if (visible) {
                // show the mask
                isDialog = true;
                invisibleMask.setVisibility(View.VISIBLE);
                iv_climate_fan.setVisibility(View.VISIBLE);
                rl_list_selector_info_dialog.setVisibility(View.VISIBLE);
                tv_vel.setActivated(true);
                new FancoilVelInfoDialog(getCalloutItemClickedListener(), context, ll_climate_list_selector, mFancoil);
                setLayoutClickable();
            } else {
                // Closing leaves isDialog and the mask as they are. hideAllDialogs clears those
                // before calling this with false.
                tv_vel.setActivated(false);
                iv_climate_fan.setVisibility(View.INVISIBLE);
                rl_list_selector_info_dialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * show/hide modes list info dialog
     *
     * @param visible
     */
    protected void showHideClimateModeDialogInfo(boolean visible) {

        if (mFancoil != null) {

            if (visible) {

                isDialog = true;

                invisibleMask.setVisibility(View.VISIBLE);

                iv_climate_controls.setVisibility(View.VISIBLE);

                rl_list_selector_info_dialog.setVisibility(View.VISIBLE);

                tv_climate_mode.setActivated(true);

                // The mode list gets two callbacks: an item click hides all dialogs, and a long
                // item click switches to the setpoint panel.
                new FancoilModeInfoDialog(getCalloutItemClickedListener(), getCalloutLongItemClickedListener(), context, ll_climate_list_selector, mFancoil);

                setLayoutClickable();

            } else {
                iv_climate_controls.setVisibility(View.INVISIBLE);
                rl_list_selector_info_dialog.setVisibility(View.GONE);
                tv_climate_mode.setActivated(false);
            }
        }
    }

    @NonNull
    protected Runnable getCalloutItemClickedListener() {
        return new Runnable() {
            @Override
            public void run() {
                hideAllDialogs();
            }
        };
    }

    @NonNull
    protected Runnable getCalloutLongItemClickedListener() {
        return new Runnable() {
            @Override
            public void run() {
                switchSetpointMode();
            }
        };
    }


    /**
     * show/hide humidity info dialog
     *
     * @param visible
     */
    private void showHideHumidityInfoDialog(boolean visible) {

        // Does nothing without a fan coil or when the perceived temperature is −270 or below, and
        // that includes the hide call from hideAllDialogs. The dialog is created once, bound to
        // rl_humidity_info_dialog, with a close action that calls back here with false.
        if (mFancoil != null && mFancoil.getWeightTemp() > -270f) {

            if (humidityInfoDialog == null ) {
                humidityInfoDialog = new FancoilHumidityInfoDialog(context, mView.findViewById(R.id.rl_humidity_info_dialog),
                        mFancoil,
                        () -> showHideHumidityInfoDialog(false));
            }

            if (visible) {

                invisibleMask.setVisibility(View.VISIBLE);

                humidityInfoDialog.show();
            } else {
                invisibleMask.setVisibility(View.GONE);
                humidityInfoDialog.hide();
            }
        }
    }

    /**
     * hide all the dialog info/error messages views
     */
    public void hideAllDialogs() {

        // Clears the flag and mask first, then runs each dialog's hide path.
        if (mFancoil != null) {
            isDialog = false;
            invisibleMask.setVisibility(View.GONE);
            showHideVelDialogInfo(false);
            showHideClimateModeDialogInfo(false);
            showHideHumidityInfoDialog(false);
        }
    }

    /**
     * Needed for plus and minus buttons
     *
     * @param incrementStep
     */
    private void changeValue(boolean incrementStep) {
        if(mFancoil != null) {
            FancoilExtended fancoil = mFancoil;

            // The change in progress is round(step × 10 × ±1). For example, a temperature step of
            // 0.5 moves the bar by 5 units, which is 0.5 degrees.
            int step = incrementStep ? 1 : -1;

            //switch because we want to know what value to change
            switch (fancoil.viewState) {

                case 1:
                    // startFlickeringTimer stores the current progress as mPreviousValue unless a
                    // flicker is already running. Repeated taps therefore keep the value from
                    // before the first tap, and that is what a cancel restores.
                    startFlickeringTimer(vsb_humidity_set_value.getProgress());
                    // mFlickeringAnimation is created whenever a panel is shown, and every panel
                    // change goes through initFlickeringAnimation.
                    mFlickeringAnimation.start();

                    float currentStep = humid ? fancoil.getStepHum() : fancoil.getStepDehum();
                    float maxHumidity = humid ? fancoil.getMaxHum() : fancoil.getMaxDehum();

                    // The humidity step is scaled to slider tenths, as for temperature. The humid
                    // flag picks the step and limits of humidification or dehumidification. The
                    // cast binds before "* 10" here too.
                    setProgressForHumiditySeekBar(vsb_humidity_set_value.getProgress() + Math.round(currentStep * 10.0f * step), 0, (int) maxHumidity*10);
                    break;
                case 0:
                    // Temperature moves only when "temp" is available under 2; otherwise the
                    // buttons do nothing on this panel. SeekBar.setProgress clamps the result to
                    // 0..max.
                    if (FancoilExtendedUtils.availableFunc(mFancoil, 2, "temp")) {
                        int currentProgress = vsb_set_value.getProgress();
                        startFlickeringTimer(currentProgress);
                        mFlickeringAnimation.start();
                        int newProgress = currentProgress + Math.round(fancoil.getStepTemp() * 10.0f * step);
                        vsb_set_value.setProgress(newProgress);
                    }
                    break;
                case 2:
                    // The setpoint changes without an availability check and is clamped only by
                    // the seekbar's own range.
                    int currentSetpointProgress = vsb_setpoint_value.getProgress();
                    startFlickeringTimer(currentSetpointProgress);
                    mFlickeringAnimation.start();
                    int newSetpointProgress = currentSetpointProgress + Math.round(fancoil.getStepTemp() * 10.0f * step);
                    vsb_setpoint_value.setProgress(newSetpointProgress);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the seekbar behavior to humidity
     */
    private void setHumid() {

        if(mFancoil != null) {
            FancoilExtended fanCoil = mFancoil;

            tv_dehum_mode.setActivated(false);

            tv_hum_mode.setActivated(true);

            vsb_humidity_set_value.setEnabled(true);

            setupHumiditySeekBar(fanCoil.getMaxHum(), fanCoil.getMinHum(), fanCoil.getValueHum());

            // This tag is read back by confirmHumidityChanges as both the participant id and the
            // command.
            vsb_humidity_set_value.setTag("hum");

            humid = true;
        }
    }

    /**
     * Sets the seekbar behavior to dehumidity
     */
    private void setDeHumid() {

        if(mFancoil != null) {
            FancoilExtended fanCoil = mFancoil;

            tv_dehum_mode.setActivated(true);

            tv_hum_mode.setActivated(false);

            vsb_humidity_set_value.setEnabled(true);

            setupHumiditySeekBar(fanCoil.getMaxDehum(), fanCoil.getMinDehum(), fanCoil.getValueDehum());

            vsb_humidity_set_value.setTag("dehum");

            humid = false;
        }
    }

    private void setupHumiditySeekBar(float max, float min, float value) {
        // Example: min 20, max 80 and value 45.5 give progress 255 and range 60. The bar max
        // becomes 600, and the progress is clamped to at most 800, which is (int)max × 10.
        int progress = Math.round((value - min) * 10);

        int range = (int) (max - min);

        setMaxForHumiditySeekbar(range);
        setProgressForHumiditySeekBar(progress, 0, (int) max*10);
    }

    private void setMaxForHumiditySeekbar(int maxValue) {
        // The range is capped at 1000 before scaling, so the humidity bar's max never exceeds
        // 10000.
        if (maxValue > 1000) {
            maxValue = 1000;
        }
        vsb_humidity_set_value.setMax(maxValue*10);
    }

    private void setProgressForHumiditySeekBar(int progress, int min, int max) {
        int clampedProgress = clampHumidityProgress(progress, min, max);
        vsb_humidity_set_value.setProgress(clampedProgress);
    }

    /**
     * Sets the seekbar behavior to humidity or dehumidity depending on the current humid flag
     */
    private void setupHumidMode() {

        if(mFancoil != null) {
            FancoilExtended fanCoil = mFancoil;

            // Applies the same activation, tag and limits as setHumid and setDeHumid, and also
            // writes the value text. It does not touch the bar's enabled state.
            if(humid) {
                tv_dehum_mode.setActivated(false);
                tv_hum_mode.setActivated(true);

                setHumidityTextValue(fanCoil.getValueHum());
                vsb_humidity_set_value.setTag("hum");
                setupHumiditySeekBar(fanCoil.getMaxHum(), fanCoil.getMinHum(), fanCoil.getValueHum());
            } else {
                tv_dehum_mode.setActivated(true);
                tv_hum_mode.setActivated(false);

                setHumidityTextValue(fanCoil.getValueDehum());

                vsb_humidity_set_value.setTag("dehum");
                setupHumiditySeekBar(fanCoil.getMaxDehum(), fanCoil.getMinDehum(), fanCoil.getValueDehum());
            }
        }
    }

    @Override
    public void onClick(View view) {
		// Without a fan coil the views were never bound, so every click is ignored.
		if (mFancoil == null) {
			return;
		}
        switch (view.getId()) {
            case R.id.invisible_mask: {
                hideAllDialogs();
            } break;

            case R.id.ib_setup_value_plus:
            case R.id.ib_hum_value_plus:
            case R.id.ib_setpoint_value_plus: {
                changeValue(true);
            } break;

            case R.id.ib_setup_value_minus:
            case R.id.ib_hum_value_minus:
            case R.id.ib_setpoint_value_minus: {
                changeValue(false);
            } break;

            // Tapping the setpoint mode text goes back to the climate panel. The setpoint
            // container is hidden there.
            case R.id.tv_setpoint_mode: {
                switchClimate();
            } break;

            case R.id.tv_humidity_value: {
                if(isDialog) {
                    hideAllDialogs();
                } else {
                    switchHumidity();
                }
            } break;

            case R.id.tv_vel: {
                if (isDialog) {
                    hideAllDialogs();
                } else {
                    showHideVelDialogInfo(true);
                }
            } break;

            case R.id.tv_climate_mode: {
                if (isDialog) {
                    hideAllDialogs();
                } else {
                    showHideClimateModeDialogInfo(true);
                }
            } break;

        // Picking hum or dehum only reloads the bar's limits and tag; nothing is sent until a
        // flicker is confirmed.
        case R.id.tv_hum_mode: {
            setHumid();
        } break;

        case R.id.tv_dehum_mode: {
            setDeHumid();
        } break;

            case R.id.tv_humidity_back: {
                switchClimate();
            } break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (mFancoil != null) {
            // The same calculateProgress conversion is applied to all three bars. It runs on
            // programmatic setProgress calls as well, since fromUser is not checked.
            float correctProgress = FancoilExtendedUtils.calculateProgress(mFancoil, progress);
            switch (seekBar.getId()) {
                case R.id.vsb_set_value: {
                    setTemperatureTextValue(correctProgress);
                } break;

                case R.id.vsb_humidity_set_value: {
                    setHumidityTextValue(correctProgress);
                } break;

                case R.id.vsb_setpoint_value: {
                    setSetpointTextValue(correctProgress);
                } break;

                default: { }
            }
        }
    }

    /**
     * Sets the given humidity value
     *
     * @param progress
     */
    private void setHumidityTextValue(float progress) {
        FancoilExtendedUtils.setTempFormatted(context, tv_set_hum, R.string.fancoil_humidity_value_format, progress);
    }

    /**
     * Sets the selected temperature
     *
     * @param progress
     */
    private void setTemperatureTextValue(float progress) {
        FancoilExtendedUtils.setTempFormatted(context, tv_set_temp, R.string.fancoil_main_t_value_format, progress);
    }

    /**
     * Sets the setpoint view given progress
     *
     * @param progress
     */
    private void setSetpointTextValue(float progress) {
        FancoilExtendedUtils.setTempFormatted(context, tv_set_setpoint, R.string.fancoil_main_t_value_format, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // stores the current progress in mPreviousValue
        startFlickeringTimer(seekBar.getProgress());
    }

    /**
     * One value shared by all three bars, read by the cancel* methods to restore the bar and text
     * after an automatic cancel.
     */
    protected int mPreviousValue;

    private void startFlickeringTimer(int currentProgress) {

        // While a flicker is running, the first stored value is kept, so a drag during an active
        // flicker does not overwrite the restore point.
        if (mFlickeringAnimation != null && mFlickeringAnimation.isAnimating()) {
            return;
        }

        mPreviousValue = currentProgress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(mFancoil != null) {
            switch (seekBar.getId()) {
                case R.id.vsb_set_value: {
                    // Backgrounds are refreshed from the device's current flags, not from the new
                    // bar value. The setpoint bar gets no background update.
                    setupBackgroundForTemperature();
                } break;

                case R.id.vsb_humidity_set_value: {
                    setupBackgroundForHumidity();

                } break;

                default: break;
            }
            // The flicker starts when the finger lifts, so a released drag then waits for a tap on
            // the value text or for the animation to end on its own.
            mFlickeringAnimation.start();
        }
    }

    /**
     * Initializes the initial flickering animation
     *
     * @param view
     */
    private void initFlickeringAnimation(View view) {
        if(mFancoil != null) {
            // Each call replaces the previous animation. Both callbacks read viewState when they
            // fire rather than when the animation was built. The fourth argument is passed as
            // 10000.
            mFlickeringAnimation = new FlickeringAnimation(context, view, new FlickeringAnimation.OnAnimationStoppedListener() {
                @Override
                public void canceledManually() {
                    // The manual-cancel callback sends the current value for the panel held in
                    // viewState.
                    switch (mFancoil.viewState) {

                        case 0:
                            confirmValueChanges();
                            break;
                        case 1:
                            confirmHumidityChanges();
                            break;

                        case 2:
                            confirmSetpointChanges();
                            break;

                        default:
                            break;

                    }
                }

                @Override
                public void canceledAutomatically() {
                    // The automatic-cancel callback puts the bar back to mPreviousValue for the
                    // panel held in viewState.
                    switch (mFancoil.viewState) {
                        case 0:
                            cancelValueChanges(vsb_set_value);
                            break;
                        case 1:
                            cancelHumidityChanges(vsb_humidity_set_value);
                            break;
                        case 2:
                            cancelSetPointChanges(vsb_setpoint_value);
                            break;
                        default:
                            break;
                    }
                }
            }, 10000);

            // Replaces the value text's click listener. A tap while it flickers calls cancel(),
            // and a tap while idle does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFlickeringAnimation.isAnimating()) {
                        mFlickeringAnimation.cancel();
                    }
                }
            });
        }
    }

    /**
     * Cancelling changes for humidity View
     *
     * @param humidityView
     */
    private void cancelHumidityChanges(SeekBar humidityView) {
        if(mFancoil != null) {
            // Restores the shared previous progress and rewrites the text from its converted
            // value. The two sibling methods below do the same for their own bars.
            humidityView.setProgress(mPreviousValue);
            setHumidityTextValue(FancoilExtendedUtils.calculateProgress(mFancoil, mPreviousValue));
        }
    }

    /**
     * Cancels the temperature view values
     *
     * @param temperatureView
     */
    private void cancelValueChanges(SeekBar temperatureView) {
        if(mFancoil != null) {
            temperatureView.setProgress(mPreviousValue);
            setTemperatureTextValue(FancoilExtendedUtils.calculateProgress(mFancoil, mPreviousValue));
        }
    }

    /**
     * Cancels the setpoint view value
     *
     * @param setPointView
     */
    private void cancelSetPointChanges(SeekBar setPointView) {
        if(mFancoil != null) {
            setPointView.setProgress(mPreviousValue);
            setSetpointTextValue(FancoilExtendedUtils.calculateProgress(mFancoil, mPreviousValue));
        }
    }

    /**
     * Confirm the selected temperature value
     */
    private void confirmValueChanges() {
        // Uses "temp" as both participant and command. sendProgress converts the raw progress to a
        // value.
        sendProgress("temp", "temp", vsb_set_value.getProgress());
    }

    /**
     * Confirms the selected humidity value
     */
    private void confirmHumidityChanges() {
        String tag = vsb_humidity_set_value.getTag().toString();
        sendProgress(tag, tag, vsb_humidity_set_value.getProgress());
    }

    /**
     * Confirms the selected setpoint value
     */
    private void confirmSetpointChanges() {
        // Sends with an empty participant and command. The payload is built by
        // sendSetPointProgress as a "mode,value" string.
        sendSetPointProgress("", "", vsb_setpoint_value.getProgress());
    }

    /**
     * Sends the fancoil progress to the device
     *
     * @param participantId
     * @param command
     * @param progress
     */
    protected void sendProgress(String participantId, String command, int progress) {

        for (Instrument instrument : OmoListPanel.getInstruments(mWidget))
        {
            // Each instrument id must parse as an int. Ids with no fan coil in the selected area
            // are skipped.
            int fancoilId = Integer.parseInt(instrument.getValue());
            FancoilExtended fancoil = (FancoilExtended) ObjectStore.get().getObjectById(FancoilExtended.class, fancoilId, ObjectStore.get().getSelectedAreaId());

            if (fancoil != null) {
                // The value is converted with the decorated fan coil (mFancoil), not with the
                // target fan coil.
                float value = FancoilExtendedUtils.calculateProgress(mFancoil, progress);
                fancoil.sendCommand(participantId, command, value);
            }
        }
    }

    /**
     * Sends fancoil progress to the device
     *
     * @param participantId
     * @param command
     * @param progress
     */
    protected void sendSetPointProgress(String participantId, String command, int progress) {

        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
            int fancoilId = Integer.parseInt(instrument.getValue());
            FancoilExtended fancoil = (FancoilExtended) ObjectStore.get().getObjectById(FancoilExtended.class, fancoilId, ObjectStore.get().getSelectedAreaId());
            if (fancoil != null) {
                // Here each target converts the progress itself, and the text is updated per
                // target, so the last resolved one's value is what stays on screen.
                float correctProgress = FancoilExtendedUtils.calculateProgress(fancoil, progress);
                setSetpointTextValue(correctProgress);
                int mode = fancoil.getSetpointMode();
                // For example, setpoint mode 2 with 21.5 produces the payload "2,21.5".
                String mexc = mode + "," + correctProgress;
                fancoil.sendCommand(participantId, command, mexc);
            }
        }
    }

    /**
     * Sets the layout as clickable
     */
    protected void setLayoutClickable() {

        // One-shot listener: the first click hides all dialogs and removes itself.
        rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDialogs();
                rl_main.setOnClickListener(null);
            }
        });

        // Also one-shot. Once cleared, this view no longer routes clicks to the class's onClick
        // either.
        rl_list_selector_info_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDialogs();
                rl_list_selector_info_dialog.setOnClickListener(null);
            }
        });
    }

    /**
     * Sets the dialog flag to false
     */
    public void setDialogFalse() {
        // Clears only the flag. The mask and dialogs keep their visibility.
        isDialog = false;
    }

    public FancoilExtended getFancoil() {
        return mFancoil;
    }

    public void setFancoil(@NonNull FancoilExtended fancoil) {
        // Replaces the object only, without rebinding views. If the constructor found no fan coil,
        // the views stay unbound.
        mFancoil = fancoil;
    }

    public CheckableFrameLayout getHeader() {
        return header;
    }

    public View getSceneCover() {
        return sceneCover;
    }

    public View getAvailableCover() {
        return availableCover;
    }

    /**
     * Reports off when there is no fan coil.
     */
    private boolean isOn() {
        if (mFancoil == null) {
            return false;
        }
        return mFancoil.isOn();
    }

    private int clampHumidityProgress(int progress, int min, int max) {
        // The lower bound is raised to at least 0 and the upper bound capped at 1000, then the
        // progress is forced between them. For example, (1200, 0, 800) gives 800 and (−5, 0, 800)
        // gives 0.
        if (min < 0) min = 0;
        if (max > 1000) max = 1000;
        if (progress < min) progress = min;
        if (progress > max) progress = max;
        return progress;
    }
}
