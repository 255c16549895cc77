/*
 * Connects WatchContext's bookkeeping to AIS: watch and unwatch use ProtocolService's AIS calls,
 * and each watch also asks for a snapshot of the same oids in the selected area.
 */
package it.obderix.sealux.helpers.watch;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdAisWatch;

public class AISWatchContext extends WatchContext {
    @Override
    void sendWatch(int tid, String[] oids) {
        ProtocolService.aisWatch(null, oids);
        ProtocolService.aisSnapshot(null, oids, ObjectStore.get().getSelectedAreaId());
    }

    @Override
    void sendUnWatch(int tid, String[] oids) {
        ProtocolService.aisUnwatch(null, oids);
    }

    public boolean hasCmdType(int cmdType){
        return cmdType == PCmdAisWatch.cmd_type;
    }

}
