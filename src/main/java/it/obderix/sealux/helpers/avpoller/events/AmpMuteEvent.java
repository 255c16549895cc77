/*
 * Polls one zone's amplifier mute state through avGetAmpMute, every 2 s while the mute command is
 * reachable on the terminal; otherwise it waits one more second after each failed poll, up to 120
 * s.
 */
package it.obderix.sealux.helpers.avpoller.events;

import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAmpMute;

import org.slf4j.LoggerFactory;

/**
 * This class manages the 'Amplifier Mute' event
 */
public class AmpMuteEvent extends AVPollingEvent {
    public AmpMuteEvent(int pZoneID, int pAvTid) {
        super(pZoneID, pAvTid);
        Log = LoggerFactory.getLogger(AmpMuteEvent.class.getSimpleName());
    }

    protected void sendCommand() {
        ProtocolService.avGetAmpMute(null, getZoneID(), getAvTid());
    }

    protected long getRefreshInterval() {
        // Reachability is looked up only by command type and terminal, so every zone on that
        // terminal shares it.
        return ProtocolService.isUnreachable(new CmdAddressKey(PCmdAmpMute.cmd_type, getAvTid())) ?
                getRetryTime() : getPollingTime();
    }
}
