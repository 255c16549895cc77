/*
 * Shows a light widget that may have a toggle switch, separate On/Off buttons, or both, together
 * with a translated label. The constructor looks up the light for the widget's instrument in the
 * selected area. decorate() shows that light's on/off state on whichever buttons the layout has. A
 * click works out the target state and switches every light named by the widget's instruments.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Light;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;

public class LightWidgetDecorator extends DomoticDecorator implements View.OnClickListener {

    private Button mSwitch;
    private Button mButtonOff;
    private Button mButtonOn;
    private TextView mTextView;
    private Light light;

    public LightWidgetDecorator(View view, Widget widget) {
        super(view, widget);
        int lightId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        light = (Light) ObjectStore.get().getObjectById(Light.class, lightId, ObjectStore.get().getSelectedAreaId());
        initViews();
        // The label is filled in through a translation callback. initViews must run first so that
        // mTextView is set before the callback can use it.
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String text) {
                mTextView.setText(text);
            }
        });
    }

    @Override
    public View decorate() {
        super.decorate();
        initLight();
        return mView;
    }

    /**
     * Each button is optional in the layout. Only the buttons found get this click listener.
     */
    private void initViews() {
        mSwitch = (Button) mView.findViewById(R.id.light_popup_switch);
        if (mSwitch != null)
            mSwitch.setOnClickListener(this);
        mButtonOn = (Button) mView.findViewById(R.id.light_popup_on);
        if (mButtonOn != null)
            mButtonOn.setOnClickListener(this);
        mButtonOff = (Button) mView.findViewById(R.id.light_popup_off);
        if (mButtonOff != null)
            mButtonOff.setOnClickListener(this);
        mTextView = (TextView) mView.findViewById(R.id.light_popup_text);
    }

    private void initLight() {
        // If the light is not found, the buttons keep whatever selection they already have.
        if (light == null)
            return;
        if (mSwitch != null)
            mSwitch.setSelected(light.isOn());
        // Both buttons must be present. Exactly one of them ends up selected, matching isOn().
        if (mButtonOn != null && mButtonOff != null) {
            if (light.isOn()) {
                mButtonOn.setSelected(true);
                mButtonOff.setSelected(false);
            } else {
                mButtonOn.setSelected(false);
                mButtonOff.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        boolean on = false;
        // The switch asks for the opposite of its current selection: a selected switch gives
        // on=false, which switches the lights off. onClick does not change the selection itself.
        if (view.getId() == R.id.light_popup_switch)
            on = !view.isSelected();
        else if (view.getId() == R.id.light_popup_on)
            on = true;
        else if (view.getId() == R.id.light_popup_off)
            on = false;
        else
            return;
        // Every instrument of the widget gets the same state, so one tap can drive several lights.
        for (Instrument i : OmoListPanel.getInstruments(mWidget)) {
            Light light = (Light) ObjectStore.get().getObjectById(Light.class, Integer.parseInt(i.getValue()),
                    ObjectStore.get().getSelectedAreaId());
            // The else belongs to the inner if (on), so lights that are not found are skipped
            // entirely.
            if (light != null)
                if (on)
                    light.switchOn();
                else
                    light.switchOff();
        }
    }
}
