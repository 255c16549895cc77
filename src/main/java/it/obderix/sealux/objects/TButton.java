/*
 * Button object whose switchOn and switchOff send a PCmdDomoTButton through ProtocolService, with
 * value 0x01 or 0x00.
 */
package it.obderix.sealux.objects;

import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoTButton;

public class TButton extends YasObject {

    int value;

    public TButton() {

    }
    public TButton(Area _area, int _oid, String _name, int _value) {

        super(_area, _oid, _name);
        value = _value;
    }

    /**
     * Sending does not change value; value changes only through setValue.
     */
    public void switchOn() {
        PCmdDomoTButton cmd = new PCmdDomoTButton(this);
        cmd.setValue(0x01);
        ProtocolService.sendCommand(null, cmd);
    }

    public void switchOff() {

        PCmdDomoTButton cmd = new PCmdDomoTButton(this);
        cmd.setValue(0x00);
        ProtocolService.sendCommand(null, cmd);
    }

    /**
     * Chooses by the cached value: 0 sends on, and anything else sends off, including negative
     * values that isOn reports as off.
     */
    public void toggle() {
        if( value == 0)
            switchOn();
        else
            switchOff();

    }

    public int getValue() {
        return value;
    }
    public boolean isOn() {
        return value > 0;
    }

    public void setValue(int _value) {
        value = _value;
    }



}
