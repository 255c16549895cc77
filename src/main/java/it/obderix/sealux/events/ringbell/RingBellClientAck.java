/*
 * Event wrapping one RingBellMessage in a public field, assigned by the constructor.
 */
package it.obderix.sealux.events.ringbell;

import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;

public class RingBellClientAck {
    public RingBellMessage msg;

    public RingBellClientAck(RingBellMessage msg) {
        this.msg = msg;
    }
}
