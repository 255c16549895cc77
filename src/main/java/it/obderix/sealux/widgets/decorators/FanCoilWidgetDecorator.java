/*
 * Drives a fan coil control panel made of thirteen mode slot buttons, a power button, fan speed
 * and temperature seek bars, a title and an ambient temperature label. The constructor loads the
 * Fancoil for the widget's first instrument, finds the views and requests the translated title.
 * Each decorate() call resets the slots and fills them in order: fan_auto modes, cooling, heating,
 * then the rest. Clicks, status changes and bar moves are applied to every instrument's Fancoil,
 * fetched again from ObjectStore each time. mCurrentFlagsOn is shared between the initial display
 * and the status listener.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Fancoil;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.FancoilUtils;
import it.obderix.sealux.views.CheckableButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FanCoilWidgetDecorator extends DomoticDecorator implements View.OnClickListener,
                                                                       SeekBar.OnSeekBarChangeListener,
                                                                     CheckableButton.OnButtonChangeStatusListener {

    private static String TAG = "FanCoilWidgetDecorator";

    private TextView mTitleTxt;
    private TextView mTempTextView;
    private TextView mTempAmbientTxt;

    /**
     * Slot buttons in layout order, fan_slot1 at index 0, so the slot index passed to
     * prepareButton picks a position on screen.
     */
    private ArrayList<CheckableButton> mButtons = new ArrayList<>();
    /**
     * Maps a mode tag to its group, built by FancoilUtils.prepareFancoilFlags. onClick toggles a
     * button whose group has one entry, and for larger groups checks the button and then unchecks
     * every slot whose tag is listed in the group.
     */
    private HashMap<String, ArrayList<String>> mGroupButtonsID = new HashMap<>();
    /**
     * Mode flags currently on, refilled from the fancoil in initFancoil and edited by
     * onButtonChangedStatus.
     */
    private HashSet<String> mCurrentFlagsOn = new HashSet<>();
    /**
     * Mode name to selector drawable. A mode missing here is logged and its slot keeps the
     * visibility initFancoil gave it.
     */
    private HashMap<String, Integer> mDrawablesIDMap;
    private CheckableButton mPowerBtn;

    private SeekBar mFanSeekBar;
    private SeekBar mTempSeekBar;

    // Darkens the button background while pressed
    private View.OnTouchListener buttonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Button button = (Button) v;
                    button.getBackground().clearColorFilter();
                    button.invalidate();
                    break;
            }
            // Returning true consumes the touch, so a view with this listener does not also
            // receive its click.
            return true;
        }
    };
    /**
     * Loaded once in the constructor and used only to draw the initial state; the handlers look up
     * fresh objects.
     */
    private Fancoil fancoil;


    public FanCoilWidgetDecorator(View view, Widget widget) {
        super(view, widget);

        // Requires the widget to have an instrument whose value parses as an integer, otherwise
        // the constructor throws.
        int instrumentId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        fancoil = (Fancoil) ObjectStore.get().getObjectById(Fancoil.class, instrumentId, ObjectStore.get().getSelectedAreaId());
        // Views are looked up before the translation request, so mTitleTxt is set whenever the
        // callback fires.
        initViews();
        //title
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String s) {
                mTitleTxt.setText(s);
            }
        });
    }


    @Override
    public View decorate() {
        super.decorate();

            // Runs on every decorate(), rebinding listeners and resetting all slots before
            // refilling them.
            initFancoil();

        return mView;
    }

    private void initViews() {
        mTitleTxt = (TextView) mView.findViewById(R.id.fancoil_title);
        mTempAmbientTxt = (TextView) mView.findViewById(R.id.fan_temperature_ambient);

        // Appending at the current size keeps the list in slot order.
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot1));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot2));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot3));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot4));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot5));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot6));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot7));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot8));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot9));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot10));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot11));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot12));
        mButtons.add(mButtons.size(), (CheckableButton) mView.findViewById(R.id.fan_slot13));

        mPowerBtn = (CheckableButton) mView.findViewById(R.id.fan_power);


        mDrawablesIDMap = new HashMap<>();
        // "on" and "off" share the power selector.
        mDrawablesIDMap.put("off", R.drawable.fan_power_selector);
        mDrawablesIDMap.put("on", R.drawable.fan_power_selector);
        mDrawablesIDMap.put("fan", R.drawable.fan_fan_only_selector);
        mDrawablesIDMap.put("temp", R.drawable.fan_temp_selector);
        mDrawablesIDMap.put("temp_fan", R.drawable.fan_fan_temp_selector);
        mDrawablesIDMap.put("auto", R.drawable.fan_auto_selector);
        mDrawablesIDMap.put("fan_auto", R.drawable.fan_fanauto_selector);
        mDrawablesIDMap.put("heating", R.drawable.fan_heating_selector);
        mDrawablesIDMap.put("cooling", R.drawable.fan_cooling_selector);
        mDrawablesIDMap.put("dehum", R.drawable.fan_dehumid_selector);
        mDrawablesIDMap.put("elect_heat", R.drawable.fan_electhat_selector);
        mDrawablesIDMap.put("cooling", R.drawable.fan_cooling_selector);
        mDrawablesIDMap.put("changeover_auto", R.drawable.fan_changeover_auto_selector);
        mDrawablesIDMap.put("air_recycle", R.drawable.fan_air_cycle_selector);
        mDrawablesIDMap.put("comfort", R.drawable.fan_comfort_selector);
        mDrawablesIDMap.put("night", R.drawable.fan_night_selector);
        mDrawablesIDMap.put("standby", R.drawable.fan_standby_selector);
        mDrawablesIDMap.put("frost_heat_prot", R.drawable.fan_frost_heat_prot_selector);
        mDrawablesIDMap.put("dew_point", R.drawable.fan_dew_point_selector);



        mFanSeekBar = (SeekBar) mView.findViewById(R.id.fan_seek_bar);
        // Both bars run 0 to 100, matching the percentage getters and setters of Fancoil.
        mFanSeekBar.setMax(100);
        mFanSeekBar.setOnSeekBarChangeListener(this);

        mTempSeekBar = (SeekBar) mView.findViewById(R.id.fan_temp_seek_bar);
        mTempSeekBar.setMax(100);
        mTempSeekBar.setOnSeekBarChangeListener(this);

        mTempTextView =  (TextView) mView.findViewById(R.id.fan_temp_controller_text);

    }

    private void initFancoil() {
        mPowerBtn.setOnClickListener(this);
        mPowerBtn.setOnChangeStatusListener(this);
        mPowerBtn.setTag("power");
        int index = 0;
        for (CheckableButton btn : mButtons) {
            // The first three slots stay INVISIBLE and keep their space, while the others collapse
            // with GONE; prepareButton makes the used ones VISIBLE.
            if (index < 3) {
                btn.setVisibility(View.INVISIBLE);
            } else {
                btn.setVisibility(View.GONE);

            }
            index++;
            btn.setOnClickListener(this);
            btn.setOnChangeStatusListener(this);
            // Clearing the tag keeps a mode from an earlier call from lingering on a slot that is
            // not refilled.
            btn.setTag("");
        }

        if (fancoil != null) {
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            mTempAmbientTxt.setText(String.format("%.1f°", fancoil.getEnvTemp()));
            mTempSeekBar.setProgress(fancoil.getTempPerc());
            mFanSeekBar.setProgress(fancoil.getSpeedPerc());
            mTempTextView.setText(String.format("%.1f°", fancoil.getValueTemp()));

            mCurrentFlagsOn.clear();
            for (String s : fancoil.getMode()) {
                mCurrentFlagsOn.add(s);
            }

            boolean foundOn = false, foundOff = false;
            int tempSlotID = 0;

            String[] modeAvailable = fancoil.getAvailableModes();
            // Matching is by substring, so any mode containing "fan_auto" takes the earliest
            // slots.
            for (String str : modeAvailable) {
                if (str.contains("fan_auto")) {
                    prepareButton(str, tempSlotID);
                    tempSlotID++;
                }
            }

            for (String str : modeAvailable) {
                if (str.contains("cooling")) {
                    prepareButton(str, tempSlotID);
                    tempSlotID++;
                }
            }


            for (String str : modeAvailable) {
                   if (str.contains("heating")) {
                       prepareButton(str, tempSlotID);
                       tempSlotID++;
                   }
            }


            // Example: modes {"on","off","heating","fan_auto","night"} fill slot 0 with fan_auto,
            // slot 1 with heating and slot 2 with night, and the power button is shown. More than
            // thirteen slot modes would overrun mButtons.
            for (String str : modeAvailable) {
                if (str.equals("on")) {
                    foundOn = true;
                } else if (str.equals("off")) {
                    foundOff = true;
                } else  if (!(str.equals("fan_auto") || str.equals("heating") || str.equals("cooling"))) {
                    prepareButton(str, tempSlotID);
                    tempSlotID++;
                }

            }

            // The power button is usable only when the device offers both states.
            if (foundOn && foundOff) {
                mPowerBtn.setVisibility(View.VISIBLE);
            } else {
                mPowerBtn.setVisibility(View.INVISIBLE);
            }

            if (mCurrentFlagsOn.contains("on")) {
                mPowerBtn.setChecked(true);
            } else {
                mPowerBtn.setChecked(false);
            }
            // Groups are rebuilt from the available modes on each call.
            mGroupButtonsID = FancoilUtils.prepareFancoilFlags(modeAvailable);
            // Observers get the on state and ambient temperature, or off and 0.0 when no fancoil
            // was found.
            notifyObserver(new DefaultButtonTempDecorator(fancoil.isOn(), fancoil.getEnvTemp()));
        } else {

            notifyObserver(new DefaultButtonTempDecorator(false, 0.0f));
        }
    }

    private void prepareButton(String mode, int tempSlotID) {
        CheckableButton btn = mButtons.get(tempSlotID);
        btn.setTag(mode);
        // The tag is set even without a drawable, so the slot still takes part in group and mode
        // handling.
        if (mDrawablesIDMap.containsKey(mode)) {
            int drawableID = mDrawablesIDMap.get(mode);
            btn.setBackground(mView.getContext().getResources().getDrawable(drawableID));
            btn.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, " flag not found:" + mode);
        }

        //Init buttons
        if (mCurrentFlagsOn.contains(mode)) {
            btn.setChecked(true);
        } else {
            btn.setChecked(false);
        }

    }


    @Override
    public void onClick(View v) {
        // Other views are ignored, and the cast assumes the clicked ImageButton is a
        // CheckableButton.
        if (v instanceof ImageButton) {
            CheckableButton button = (CheckableButton) v;
            String buttonTag = (String) v.getTag();
            // Makes the on-screen toggle happen only for the first instrument; later instruments
            // just receive the resulting mode.
            boolean toggled = false;
            ObjectStore store = ObjectStore.get();
            for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
                // This local shadows the field, so each instrument's own object is updated.
                Fancoil fancoil = (Fancoil) store.getObjectById(Fancoil.class, Integer.parseInt(instrument.getValue()), store.getSelectedAreaId());
                //POWER BUTTON
                if (((String) v.getTag()).equals("power")) {
                    if (!toggled) {
                        if (mPowerBtn.isChecked()) {
                            mPowerBtn.setChecked(false);
                        } else
                            mPowerBtn.setChecked(true);
                    }
                    if (fancoil != null) {
                        HashSet<String> mode = new HashSet<>();
                        String[] flags = fancoil.getMode();
                        // The on or off flag is added inside the loop, so it is set only when the
                        // fancoil has at least one flag. Example: flags {"on","cooling"} with the
                        // power button now unchecked become {"cooling","off"}.
                        for (String s : flags) {
                            if (!(s.equals("on") || s.equals("off"))) {
                                mode.add(s);
                            }
                            if (mPowerBtn.isChecked()) {
                                mode.add("on");

                            } else {
                                mode.add("off");

                            }
                        }
                        fancoil.setMode(mode);
                        fancoil.sendCommand();
                    }
                //BUTTON BORDER TYPE
                } else if (mGroupButtonsID.containsKey(buttonTag)) {

                        // The group list decides between toggling a single button and checking
                        // this one while unchecking the listed others.
                        ArrayList<String> buttonGroup = mGroupButtonsID.get(buttonTag);
                        if (buttonGroup.size() == 1) {
                           if (!toggled) {
                               if (button.isChecked()) {
                                   button.setChecked(false);
                               } else {
                                   button.setChecked(true);
                               }
                           }
                        } else {
                            button.setChecked(true);

                            for (String occurence : buttonGroup) {
                                for (CheckableButton btn : mButtons) {
                                    if (btn.getTag().equals(occurence)) {
                                        btn.setChecked(false);
                                    }
                                }
                            }
                        }
                        // The mode sent is rebuilt from the tags of all checked slot buttons, and
                        // keeps the fancoil's "on" or "off" flag.
                        HashSet<String> currentButtonsOn = new HashSet<>();
                        if (fancoil != null) {
                            for (String s : fancoil.getMode()) {
                                if (s.equals("on") || s.equals("off")) {
                                    currentButtonsOn.add(s);
                                }
                            }
                        }
                        // Example: fancoil mode {"on","night"} with slots "cooling" and "comfort"
                        // checked sends {"on","cooling","comfort"}; unchecked modes are dropped.
                        for (CheckableButton btn : mButtons) {
                            if(btn.isChecked()) {
                                currentButtonsOn.add((String) btn.getTag());
                            }
                        }

                        if (fancoil != null) {
                            fancoil.setMode(currentButtonsOn);
                            fancoil.sendCommand();
                        }
                    }
                // Set after the first instrument so the button state is flipped only once per
                // click.
                toggled = true;


            }
        }
    }

    @Override
    public void onButtonChangedStatus(View v, boolean isChecked) {
        // Every bound button has a String tag set in initFancoil, so the cast and equals hold for
        // them.
        String tag = (String) v.getTag();
        boolean isON = tag.equals("power");
        if (isChecked) {
            if (isON) {
                // Turning power on clears all flags and leaves only "on"; turning it off clears
                // everything, so the remove below acts on an empty set.
                mCurrentFlagsOn.clear();
                mCurrentFlagsOn.add("on");
            } else {
                mCurrentFlagsOn.add(tag);
            }
        } else {
            if (isON) {
                mCurrentFlagsOn.clear();
                mCurrentFlagsOn.remove("on");
            } else {
                mCurrentFlagsOn.remove(tag);
            }


        }
        // The same flag set is given to each instrument's fancoil; nothing is sent here, so a
        // later sendCommand carries it.
        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
            ObjectStore store = ObjectStore.get();
            Fancoil fancoil = (Fancoil) store.getObjectById(Fancoil.class, Integer.parseInt(instrument.getValue()), store.getSelectedAreaId());
            if (fancoil != null) {
                fancoil.setMode(mCurrentFlagsOn);
            }
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's own move changes the device, not a redraw's setProgress.
        if (!fromUser) return;
        // Values are only set here, and onStopTrackingTouch sends them once the drag ends.
        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
            ObjectStore store = ObjectStore.get();
            Fancoil fancoil = (Fancoil) store.getObjectById(Fancoil.class, Integer.parseInt(instrument.getValue()), store.getSelectedAreaId());
            if (fancoil != null) {
                int id = seekBar.getId();
                switch (id) {
                    case R.id.fan_seek_bar:
                        fancoil.setSpeedPerc(seekBar.getProgress());
                        break;
                    case R.id.fan_temp_seek_bar:
                        fancoil.setTempPerc(seekBar.getProgress());
                        // With several instruments, the label ends up showing the last fancoil's
                        // temperature.
                        mTempTextView.setText(String.format("%.1f°", fancoil.getValueTemp()));
                        break;
                }
            }
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends every instrument's fancoil command when the user releases either bar, carrying the
        // values set during the drag.
        int id = seekBar.getId();
        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
            ObjectStore store = ObjectStore.get();
            Fancoil fancoil = (Fancoil) store.getObjectById(Fancoil.class, Integer.parseInt(instrument.getValue()), store.getSelectedAreaId());
            if (fancoil != null) {
                fancoil.sendCommand();
            }
        }
    }
}
