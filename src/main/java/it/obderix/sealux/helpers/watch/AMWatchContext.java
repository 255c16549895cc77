/*
 * Connects WatchContext to the alarm manager: watch and unwatch use ProtocolService's alarm
 * manager calls, and each watch also requests an AIS snapshot for the selected area.
 */
package it.obderix.sealux.helpers.watch;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerNotify;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerUnWatch;
import it.obderix.sealux.protocol.alarmmgr.PCmdAlarmManagerWatch;

public class AMWatchContext extends WatchContext {
    @Override
    void sendWatch(int tid, String[] oids) {
        ProtocolService.alarmManagerWatch(null, oids);
        ProtocolService.aisSnapshot(null, oids, ObjectStore.get().getSelectedAreaId());
    }

    @Override
    void sendUnWatch(int tid, String[] oids) {
        ProtocolService.alarmManagerUnWatch(null, oids);
    }

    /**
     * Matches the notify, watch and unwatch command types, where the other contexts shown match
     * only their watch type.
     */
    public boolean hasCmdType(int cmdType){
        return (cmdType==PCmdAlarmManagerNotify.cmd_type ||cmdType==PCmdAlarmManagerWatch.cmd_type ||cmdType==PCmdAlarmManagerUnWatch.cmd_type);
    }
}
