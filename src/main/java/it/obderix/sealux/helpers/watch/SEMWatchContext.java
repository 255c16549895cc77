/*
 * Connects WatchContext to SEM: watch and unwatch use ProtocolService's SEM calls, and each watch
 * also requests a SEM snapshot of the same oids for the selected area.
 */
package it.obderix.sealux.helpers.watch;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSemWatch;

public class SEMWatchContext extends WatchContext {
    @Override
    void sendWatch(int tid, String[] oids) {
        ProtocolService.semWatch(null, oids);
        ProtocolService.semSnapshot(null, oids, ObjectStore.get().getSelectedAreaId());
    }

    @Override
    void sendUnWatch(int tid, String[] oids) {
        ProtocolService.semUnwatch(null, oids);
    }

    public boolean hasCmdType(int cmdType){
        return cmdType == PCmdSemWatch.cmd_type;
    }
}
