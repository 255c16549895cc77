/*
 * Polls one zone's amplifier source input through avGetSourceInput, every 2 s while the source
 * command is reachable on the terminal, and with the base class's one-second-per-failure backoff
 * while it is not.
 */
package it.obderix.sealux.helpers.avpoller.events;

import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSourceInput;

import org.slf4j.LoggerFactory;

/**
 * This class manage events involving the amplifier source.
 */
public class AmpSourceEvent extends AVPollingEvent {

    public AmpSourceEvent(int pZoneID, int pAvTid) {
        super(pZoneID, pAvTid);
        Log = LoggerFactory.getLogger(AmpSourceEvent.class.getSimpleName());
    }

    protected void sendCommand() {
        ProtocolService.avGetSourceInput(null, getZoneID(), getAvTid());
    }

    protected long getRefreshInterval() {
        // The key uses the PCmdSourceInput command type and the terminal only, so all zones of a
        // terminal share one reachability state.
        return ProtocolService.isUnreachable(new CmdAddressKey(PCmdSourceInput.cmd_type, getAvTid())) ?
                getRetryTime() : getPollingTime();
    }
}
