/*
 * Tracks a light's integer value and switches it. switchOn and switchOff set the local value, then
 * either send a PCmdDomoLight through ProtocolService or, in scenario mode, only post an
 * AsObjectUpdate so the change stays local. toggle and quickAction choose the direction from the
 * current value.
 */
package it.obderix.sealux.objects;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoLight;

public class Light extends YasObject {
	int value;
	
	public Light() {
		super();
	}

	public Light(Area a, int oid, String desc, int value) {
		super(a, oid, desc);
		this.value = value;
	}
	
    /**
     * The local value changes first in both modes; in scenario mode the command is built but never
     * sent.
     */
    public void switchOn() {
        this.setValue(1);
        PCmdDomoLight lightCmd = new PCmdDomoLight(this);
        lightCmd.setValue(1);
        if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
            ProtocolService.sendCommand(null, lightCmd);
        } else {
            EventBus.getDefault().post(new AsObjectUpdate());
        }
    }
    
    public void switchOff() {
        this.setValue(0);
        PCmdDomoLight lightCmd = new PCmdDomoLight(this);
        lightCmd.setValue(0);
        if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
            ProtocolService.sendCommand(null, lightCmd);
        } else {
            EventBus.getDefault().post(new AsObjectUpdate());
        }
    }

    public void toggle() {
        // Only 0 counts as off here, so any other value, even a negative one, switches off, while
        // isOn treats values of 0 or below as off.
        if (value == 0) {
            switchOn();
        } else {
            switchOff();
        }
    }

    @Override
    public void quickAction() {
        toggle();
    }

	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}

    public boolean isOn() {
	    return value > 0;
    }

    @Override
    public int getIntValue() {
        return getValue();
    }
}
