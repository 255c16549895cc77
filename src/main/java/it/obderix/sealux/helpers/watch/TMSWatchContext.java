/*
 * Connects WatchContext to TMS: watch and unwatch use ProtocolService's TMS calls, and each watch
 * also requests a TMS snapshot of the same oids for the selected area.
 */
package it.obderix.sealux.helpers.watch;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdTmsWatch;

public class TMSWatchContext extends WatchContext {
    @Override
    void sendWatch(int tid, String[] oids) {
        ProtocolService.tmsWatch(null, oids);
        ProtocolService.tmsSnapshot(null, oids, ObjectStore.get().getSelectedAreaId());
    }

    @Override
    void sendUnWatch(int tid, String[] oids) {
        ProtocolService.tmsUnwatch(null, oids);
    }

    public boolean hasCmdType(int cmdType){
        return cmdType == PCmdTmsWatch.cmd_type;
    }

}
