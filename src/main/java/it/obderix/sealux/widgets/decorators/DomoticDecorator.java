/*
 * Shows or hides a selection check button on a widget while a scene is being created, and keeps
 * the shared SceneDevicesMap in step with it. The constructor reads the "alreadyOpen" setting.
 * Only when that setting is true and the widget has an instrument does it attach a listener that
 * adds or removes each instrument's integer value in the map. decorate() shows the button only in
 * that case and while the creation mode is ENTER, checking it when all instruments are already in
 * the map.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.views.CheckableButton;

import org.json.JSONObject;

public class DomoticDecorator extends BaseDecorator {

    /**
     * Overwritten for each instrument the listener visits, so it holds the id of the last one
     * handled.
     */
    private int objectId;
    private CheckableButton checkSelectScenarioButton;
    /**
     * Stays false when the widget or its settings are null, when the key is absent, or when
     * getBoolean throws, which hides the button in decorate().
     */
    private boolean alreadyOpen;

    DomoticDecorator(View view, Widget widget) {
        super(view, widget);
        alreadyOpen = false;
        checkSelectScenarioButton = (CheckableButton) view.findViewById(R.id.btn_check_item);
        if (checkSelectScenarioButton != null) {
            JSONObject json;
            // The assignment inside the condition reads the settings object only once and reuses
            // it for the key check and the lookup.
            if (widget != null && (json = widget.getSettingsObj()) != null && json.has("alreadyOpen")) {
                try {
                    alreadyOpen = json.getBoolean("alreadyOpen");
                } catch (Throwable e) {
                }
            }
            // Without this listener, toggling the button changes nothing in the scene map.
            if (alreadyOpen && OmoListPanel.getInstrument(widget) != null) {
                checkSelectScenarioButton.setOnChangeStatusListener(new CheckableButton.OnButtonChangeStatusListener() {
                    @Override
                    public void onButtonChangedStatus(View v, boolean isChecked) {
                        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
                            // Instrument values must parse as integers, or NumberFormatException
                            // escapes the listener.
                            objectId =  Integer.parseInt(instrument.getValue());
                            if (isChecked) {
                                SceneDevicesMap.get().add(objectId);
                            }
                            else {
                                SceneDevicesMap.get().remove(objectId);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public View decorate() {

            if (checkSelectScenarioButton != null) {
                if (alreadyOpen) {
                    if (isInCreateScenarioMode()) {
                        checkSelectScenarioButton.setVisibility(View.VISIBLE);
                        // The button is checked when every instrument bound to the widget is
                        // already in the scene device map.
                        if (areInstrumentsInScene()) {
                            checkSelectScenarioButton.setChecked(true);
                        }
                        else {
                            checkSelectScenarioButton.setChecked(false);
                        }
                    } else {
                        checkSelectScenarioButton.setVisibility(View.GONE);
                    }
                } else {
                    checkSelectScenarioButton.setVisibility(View.GONE);

                }
            }

        return mView;
    }

    private boolean areInstrumentsInScene() {
        // A widget with no instrument counts as not in the scene, so the button shows unchecked.
        if (OmoListPanel.getInstrument(mWidget) == null) {
            return false;
        }
        // Stops at the first instrument the map lacks: with values "12" and "15" and a map holding
        // only 12, the result is false.
        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
            if (!SceneDevicesMap.get().contains(Integer.parseInt(instrument.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Protected so subclasses can change when the check button is offered.
     */
    protected boolean isInCreateScenarioMode() {
        return ArcaApp.get().getScenarioContext().getSceneCreationMode() == SceneCreationMode.ENTER;
    }

}
