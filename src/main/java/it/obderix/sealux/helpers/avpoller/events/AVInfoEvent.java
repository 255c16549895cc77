/*
 * Polls one AV terminal's info with PCmdAVTerminalGetInfo on the base class's self-rescheduling
 * loop, but with its own timing: once a minute while the terminal is reachable, and a fixed five
 * seconds while that command on the terminal is marked unreachable.
 */
package it.obderix.sealux.helpers.avpoller.events;

import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * This class manages the 'AV Terminal Info' event
 */
public class AVInfoEvent extends AVPollingEvent {

    public AVInfoEvent(int pTermID) {
        // Zone 0 is passed so that AVPollingManager.addEvent, which skips zone -1, accepts the
        // event.
        super(0, pTermID);
        Log = LoggerFactory.getLogger(AVInfoEvent.class.getSimpleName());
    }

    protected void sendCommand() {
        ProtocolService.sendCommand(null, new PCmdAVTerminalGetInfo(getAvTid()));
    }

    protected long getRefreshInterval() {
        return ProtocolService.isUnreachable(new CmdAddressKey(PCmdAVTerminalGetInfo.cmd_type, getAvTid())) ?
                getRetryTime() : getPollingTime();
    }

    protected long getPollingTime() {
        return TimeUnit.MINUTES.toMillis(1);
    }

    /**
     * Replaces the base class's growing delay with a constant, and it does not touch the retry
     * counter, so there is no backoff here.
     */
    protected long getRetryTime() {
        return TimeUnit.SECONDS.toMillis(5);
    }
}
