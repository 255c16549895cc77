/*
 * Connects WatchContext to domo objects. Unlike the other contexts, it passes the tid to watch and
 * unwatch, and each watch also asks for a snapshot with the argument "all".
 */
package it.obderix.sealux.helpers.watch;

import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoWatch;

public class DomoWatchContext extends WatchContext {
    @Override
    void sendWatch(int tid, String[] oids) {
        ProtocolService.domoWatch(null, tid, oids);
        ProtocolService.domoSnapshot(null, "all", oids);
    }

    @Override
    void sendUnWatch(int tid, String[] oids) {
        ProtocolService.domoUnwatch(null, tid, oids);
    }

    public boolean hasCmdType(int cmdType){
        return cmdType == PCmdDomoWatch.cmd_type;
    }

}
