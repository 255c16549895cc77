/*
 * Represents a dimmable light whose level is an integer between min and max, read and set as a
 * percentage. setPerc stores the value and then either sends a dimmer command or, in scenario
 * mode, only posts an update event. switchOn and switchOff are setPerc(100) and setPerc(0), giving
 * max and min.
 */
package it.obderix.sealux.objects;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoDimmer;

import java.util.List;

public class Dimmer extends YasObject {

	int min, max, step, value;
	
	public Dimmer() {
		
	}

	public int getStep() {
		return step;
	}

	public Dimmer(Area area, int tid, String alias, int min, int max, int step, int value) {
		super(area, tid, alias);
		this.min = min;
		this.max = max;
		this.step = step;
		this.value = value;
	}
	
	/**
	 * Linear mapping with truncation. For example, with min 0 and max 255, 50 gives 127.
	 */
	public void setPerc(int perc) {
		int val = min + (int) ((double) (float) perc / 100.0 * (float) (max - min));
		setValue(val);
		PCmdDomoDimmer cmd = new PCmdDomoDimmer(this);
		cmd.setValue(val);
		if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
			ProtocolService.sendCommand(null, cmd);
		} else {
			EventBus.getDefault().post(new AsObjectUpdate());
		}
	}
	
	public void switchOn() {
		setPerc(100);
	}
	
	public void switchOff() {
		setPerc(0);
	}
	
	public int getMin() {
		return min;
	}
	
	public int getMax() {
		return max;
	}
	
	/**
	 * Adding 0.5 rounds to the nearest percent: 127 in 0..255 is 49.8, which becomes 50, so a
	 * setPerc round trip returns the same percentage.
	 */
	public int getPerc() {
		return (int) ((100.0 * ((float) (value - min) / (max - min))) + 0.5);
	}

	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	@Override
	public int getIntValue() {
		return getValue();
	}
	
	public static void multipleExec(List<Dimmer> dimmers) {
	}
}
