package it.obderix.sealux.events;

import it.obderix.sealux.protocol.ProtocolCommand;

/**
 * Simple wrapper class that carries a ProtocolCommand as an event.
 */
public class ResponseCmdEvent {
    /**
     * Package-private, so classes in this package can also read cmd directly.
     */
    ProtocolCommand cmd;

    public ResponseCmdEvent(ProtocolCommand cmd) {
        this.cmd = cmd;
    }

    public ProtocolCommand getCmd() {
        return cmd;
    }
}
