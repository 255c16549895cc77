/*
 * Polls one zone's amplifier volume through avGetAmpVolume with the flag set to false, every 2 s
 * while reachable, and with the base class's growing retry delay while the volume command is
 * unreachable on the terminal.
 */
package it.obderix.sealux.helpers.avpoller.events;

import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAmpVol;

import org.slf4j.LoggerFactory;

/**
 * This class manages the 'Amplifier Volume' event
 */

public class AmpVolEvent extends AVPollingEvent {

    public AmpVolEvent(int pZoneID, int pAvTid) {
        super(pZoneID, pAvTid);
        Log = LoggerFactory.getLogger(AmpVolEvent.class.getSimpleName());
    }

    protected void sendCommand() {
        // The false flag is the only difference from AmpDbVolEvent's request, which passes true.
        ProtocolService.avGetAmpVolume(null, getZoneID(), getAvTid(), false);
    }

    protected long getRefreshInterval() {
        return ProtocolService.isUnreachable(new CmdAddressKey(PCmdAmpVol.cmd_type, getAvTid())) ?
                getRetryTime() : getPollingTime();
    }
}
