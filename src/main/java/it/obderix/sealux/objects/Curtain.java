/*
 * Represents a curtain whose position is an integer between min and max, read and set as a
 * percentage of that range. setPerc stores the new value locally and then either sends a curtain
 * command or, in scenario mode, only posts an update event. stop sends a stop command only for
 * stoppable curtains.
 */
package it.obderix.sealux.objects;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoCurtain;

public class Curtain extends YasObject {

	int min, max, step, value;
	boolean stoppable;
	
	public Curtain() {
		
	}

	public Curtain(Area area, int tid, String alias, int min, int max, int step, int value, boolean stoppable) {
		super(area, tid, alias);
		this.min = min;
		this.max = max;
		this.step = step;
		this.value = value;
		this.stoppable = stoppable;
	}
	
	public int getMin() {
		return min;
	}
	
	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setStep(int step) {
		this.step = step;
	}

	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}

	public boolean isStoppable() {
		return stoppable;
	}
	
	public void setStoppable(boolean stoppable) {
		this.stoppable = stoppable;
	}
	
	/**
	 * Writes the description field inherited from the parent.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Maps the percentage linearly onto min..max and truncates. For example, with min 0 and max
	 * 255, 50 gives 127. The local value changes before sending, so getPerc reflects it at once.
	 */
	public void setPerc(int perc) {
		int val = min + (int) ((double) (float) perc / 100.0 * (float) (max - min));
		setValue(val);
		PCmdDomoCurtain cmd = new PCmdDomoCurtain(this);
		cmd.setValue(val);
		if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
			ProtocolService.sendCommand(null, cmd);
		} else {
			EventBus.getDefault().post(new AsObjectUpdate());
		}
	}
	
	/**
	 * Truncates, so value 127 in 0..255 gives 49 (49.8), one less than the 50 that produced it.
	 */
	public int getPerc() {
		return (int) (100.0 * ((float) (value - min) / (max - min)));
	}

	public void stop() {
		// Unlike setPerc, this ignores scenario mode and always sends when stoppable.
		if(isStoppable()){
			PCmdDomoCurtain cmd = new PCmdDomoCurtain(this);
			cmd.setStop();
			ProtocolService.sendCommand(null, cmd);
		}
	}
	
	@Override
	public int getIntValue() {
		return getValue();
	}
}
