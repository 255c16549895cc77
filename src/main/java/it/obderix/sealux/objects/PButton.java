/*
 * A push button whose press sends a PCmdDomoPButton through ProtocolService at once, with no
 * scenario-mode check; lastState holds the value given at construction or by setValue.
 */
package it.obderix.sealux.objects;

import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoPButton;

public class PButton extends YasObject {

	int lastState;
	
	public PButton() {
		super();
	}
	
	public PButton(Area a, int oid, String desc, int x) {
		super(a, oid, desc);
		this.lastState = x;
	}

    /**
     * Pressing does not change lastState.
     */
    public void press() {
        PCmdDomoPButton btnCmd = new PCmdDomoPButton(this);
        btnCmd.press();

        ProtocolService.sendCommand(null, btnCmd);
    }
    
    public int getValue() {
    	return lastState;
    }
    
    public void setValue(int s) {
    	lastState = s;
    }
    
}
