/*
 * Polls one zone's amplifier volume by calling avGetAmpVolume with the flag set to true. It
 * repeats every 2 s while reachable, and uses the base class's growing delay while the volume
 * command is unreachable on that terminal.
 */
package it.obderix.sealux.helpers.avpoller.events;

import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;

import org.slf4j.LoggerFactory;

/**
 * This class manages the 'Amplifier Db Volume' event
 */
public class AmpDbVolEvent extends AVPollingEvent {
    public AmpDbVolEvent(int pZoneID, int pAvTid) {
        super(pZoneID, pAvTid);
        Log = LoggerFactory.getLogger(AmpDbVolEvent.class.getSimpleName());
    }

    protected void sendCommand() {
        ProtocolService.avGetAmpVolume(null, getZoneID(), getAvTid(), true);
    }

    protected long getRefreshInterval() {
        // This uses the same reachability key as AmpVolEvent, so both events switch to retry
        // timing together.
        return ProtocolService.isUnreachable(new CmdAddressKey(PCmdAmpVol.cmd_type, getAvTid())) ?
                getRetryTime() : getPollingTime();
    }
}
