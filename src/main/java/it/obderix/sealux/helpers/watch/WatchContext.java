/*
 * Keeps a count of observers for each object id and sends a watch or unwatch only when an oid's
 * count starts from or falls to zero, through the sendWatch and sendUnWatch hooks that each
 * subclass supplies. Each oid has one registry entry: it is REQ once a watch is sent, CONF once
 * onWatchAck confirms it, and CANCEL once its last observer leaves, after which onUnwatchAck drops
 * it. While mProcessingRequests holds events, new watch and unwatch calls are queued in
 * mPendingRequests instead of being sent. Each ack calls dequeueEvents, which replays the next run
 * of queued events of the same kind.
 */
package it.obderix.sealux.helpers.watch;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ClientFsm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WatchContext {
    private static Logger Log = LoggerFactory.getLogger(WatchContext.class.getSimpleName());

    private static void DEBUG(String log){
        if (ArcaApp.ENABLE_LOGS_WATCH)
            Log.debug(log);
    }

    private static void ERROR(String log){
        Log.error(log);
    }

    private static void ERROR(String log, Throwable e){
        Log.error(log, e);
    }

    /**
     * REQ means a watch was sent and awaits onWatchAck, CONF means the ack arrived, and CANCEL
     * means the last observer left and an unwatch is being sent, awaiting onUnwatchAck.
     */
    private enum WatchState {
        REQ,
        CONF,
        CANCEL
    }

    /**
     * One registry entry per oid. observers counts the watch calls that share one server-side
     * watch, starting at 1 for the call that created the entry.
     */
    private class WatchObject {
        private String oid;
        private WatchState state;
        private int observers;

        public WatchObject(String _oid, WatchState _state) {
            this.oid = _oid;
            this.state = _state;
            this.observers = 1;

            DEBUG("new object" + this);
        }

        public void incrObserver(){
            this.observers++;
        }

        public void decrObserver(){
            this.observers--;
        }

        public int getObservers(){
            return this.observers;
        }

        public void setState(WatchState state){
            if (ArcaApp.ENABLE_LOGS_WATCH)
                DEBUG(this + ": setState:" + state);

            this.state = state;
        }

        public WatchState getState() {
            return this.state;
        }

        @Override
        public String toString(){
            String out = "[" + oid + ":" + Integer.toString(observers) + "] State:" + state;

            return out;
        }
    }

    private abstract class Event{
        public String oid;
    }

    private class WatchEvent extends Event{
        public WatchEvent (String watchOid){
            oid = watchOid;
        }
    }

    private class UnWatchEvent extends Event{
        public UnWatchEvent (String unwatchOid){
            oid = unwatchOid;
        }
    }

    /**
     * Keyed by oid and guarded by locking the map itself. Where both locks are held, this one is
     * always taken before mPendingRequests, as in unwatchImpl and in onUnwatchAck calling
     * dequeueEvents.
     */
    private Map<String, WatchObject> watchRegistry = new HashMap<String, WatchObject>();

    /**
     * Events that arrive while a batch is being replayed. dequeueEvents moves them all into
     * mProcessingRequests once that list is empty.
     */
    private ArrayList<Event> mPendingRequests = new ArrayList<Event>();
    /**
     * Events still waiting to be replayed from the current batch. While this is non-empty, watch
     * and unwatch queue their oids instead of sending them.
     */
    private ArrayList<Event> mProcessingRequests = new ArrayList<Event>();

    abstract void sendWatch(int tid, String[] oids);
    abstract void sendUnWatch(int tid, String[] oids);

    public WatchContext(){

    }

    public void watch(Set<String> oids) {
        if (ArcaApp.ENABLE_LOGS_WATCH)
            DEBUG("Start watch: " + oids);

        List<String> oidsList = new ArrayList(oids);

        // Naive implementation: if there are events in queue, just queue this events.
        // Otherwise, it would be caught by the real watchImpl

        if (mProcessingRequests.size() > 0) {
            // Each oid becomes its own WatchEvent, and nothing is sent now. The event is replayed
            // by dequeueEvents after a later ack.
            synchronized (mPendingRequests) {
                for (String op : oidsList) {
                    if (ArcaApp.ENABLE_LOGS_WATCH)
                        DEBUG("watch mProcessingRequests > 0. add mPendingRequest" + op);

                    mPendingRequests.add(new WatchEvent(op));
                }
            }
        }
        else {
            // watchImpl removes already-watched oids from the set it gets, so the caller's own set
            // is changed.
            watchImpl(oids);
        }
    }

    private void watchImpl(Set<String> oids){
        if (ArcaApp.ENABLE_LOGS_WATCH)
            DEBUG("Start watchImpl: " + oids);

        // The loop walks this copy because oids itself loses entries inside the loop.
        List<String> oidsList = new ArrayList(oids);

        synchronized (watchRegistry) {
            for (String oid:oidsList){
                if (watchRegistry.containsKey(oid)){
                    WatchObject oldObject = watchRegistry.get(oid);
                    switch (oldObject.getState()){
                        case REQ:
                        case CONF:
                            // The oid is already requested or confirmed, so only the count rises
                            // and the oid is dropped from the send. For example, {a,b} with a in
                            // CONF sends only b and leaves a with 2 observers.
                            oids.remove(oid);

                            oldObject.incrObserver();

                            if (ArcaApp.ENABLE_LOGS_WATCH)
                                DEBUG("found a previous watch so incr: " + oldObject.oid + "obj");

                            break;
                        case CANCEL:
                            if (ArcaApp.ENABLE_LOGS_WATCH)
                                DEBUG("add pending : " + oid);

                            // A cancelled entry is replaced by a fresh REQ entry with one
                            // observer. The oid stays in the set, so the watch is sent again.
                            watchRegistry.put(oid, new WatchObject(oid, WatchState.REQ));
                            break;
                    }
                }
                else {
                    watchRegistry.put(oid, new WatchObject(oid, WatchState.REQ));
                    // Anche per i nuovi, quindi non necessario fare l'incremento nel ramo dedicato
                }
            }
        }

        int tid = ClientFsm.get().getTid();
        String watchOids[] = new String[oids.size()];

        int i = 0;
        for (String oid:oids){
            watchOids[i] = oid;
            i++;

            if (ArcaApp.ENABLE_LOGS_WATCH)
                DEBUG("WATCH REQUEST " + oid);
        }

        /* DEBUG only */ if (ArcaApp.ENABLE_LOGS_WATCH)
           DEBUG("  watch: " + watchOids);

        // When every oid was already watched, nothing is sent and so no ack follows. dequeueEvents
        // checks the emptied set for this case.
        if (watchOids.length > 0)
            sendWatch(tid, watchOids);
    }

    /**
     * Removes every queued event, watch or unwatch, whose oid is in poids but not in oids. For
     * example, poids [a,b] with oids [a] drops all pending events for b. A null poids does
     * nothing.
     */
    private void cleanUpPendingList(String[] poids, List<String> oids){
        synchronized (mPendingRequests) {
           if (poids != null) {
                List<Event> eventsToBeRemoved = null;

                for (String poid : poids) {
                    if (!oids.contains(poid)) {
                        for (Event item: mPendingRequests){
                            if (item.oid.equals(poid)){
                                if (eventsToBeRemoved == null)
                                    eventsToBeRemoved = new ArrayList<Event>();
                                eventsToBeRemoved.add(item);
                            }
                        }
                    }
                }

               // Removal waits until the scan is finished so the list is not changed while it is
               // being iterated.
               if (eventsToBeRemoved != null){
                   for (Event item : eventsToBeRemoved) {
                       mPendingRequests.remove(item);

                       if (ArcaApp.ENABLE_LOGS_WATCH)
                           DEBUG("  WATCH REMOVED NACK: " + item.oid);
                   }
               }
            }
        }
    }

    public void onWatchAck(String[] poids, List<String> oids){
        // Pending events are pruned before states change and before dequeueEvents runs, so the
        // dropped oids are never replayed.
        cleanUpPendingList(poids, oids);

        synchronized (watchRegistry) {
            if (ArcaApp.ENABLE_LOGS_WATCH)
                DEBUG("Start onWatchAck" + oids);

            for (String s : oids) {
                WatchObject currentObj = watchRegistry.get(s);
                // Only REQ moves to CONF. An ack for an entry in CONF or CANCEL, or for an unknown
                // oid, changes nothing.
                if (currentObj != null && currentObj.getState() == WatchState.REQ) {
                    if (ArcaApp.ENABLE_LOGS_WATCH)
                        DEBUG( "WATCH CONFIRMED " + s);
                    currentObj.setState(WatchState.CONF);
                } else {
                    if (ArcaApp.ENABLE_LOGS_WATCH)
                        DEBUG( "Received watch confirm but no request pending for "
                                + s + " state:" + ((currentObj!=null)?currentObj.getState():"null"));
                }
            }
        }

        // Runs after the registry lock is released. This call is what replays the requests queued
        // during the round trip.
        dequeueEvents();
    }

    public void unwatch(Set<String> oids){
        if (ArcaApp.ENABLE_LOGS_WATCH)
            DEBUG("Start unwatch: " + oids);

        if (mProcessingRequests.size() > 0) {
            synchronized (mPendingRequests) {
                for (String op : oids) {
                    if (ArcaApp.ENABLE_LOGS_WATCH)
                        DEBUG("unwatch mProcessingRequests > 0. add mPendingRequest" + op);

                    // These are queued as UnWatchEvents and replayed by dequeueEvents, just as in
                    // watch.
                    mPendingRequests.add(new UnWatchEvent(op));
                }
            }
        }
        else {
            unwatchImpl(oids);
        }
    }

    public void unwatchImpl(Set<String> oids) {
        // Iterator needed to avoid 'java.util.ConcurrentModificationException'
        if (ArcaApp.ENABLE_LOGS_WATCH)
            DEBUG("Start unwatchImpl: " + oids);

        // The iterator lets oids be trimmed inside the loop. What remains are the oids whose last
        // observer left, and the caller's set is trimmed the same way.
        Iterator<String> itr = oids.iterator();
        while (itr.hasNext()) {
            String oid = itr.next();

            synchronized (watchRegistry){
                synchronized (mPendingRequests) {
                    WatchObject currentObj = watchRegistry.get(oid);
                    // Oids with no registry entry are dropped without being sent.
                    if (currentObj == null){
                        itr.remove();
                        continue;
                    }
                    // An entry still in REQ, or already in CANCEL, is not unwatched now. Instead
                    // an UnWatchEvent is queued so the unwatch is retried after a later ack.
                    if (currentObj.getState() != WatchState.CONF) {
                        if (ArcaApp.ENABLE_LOGS_WATCH)
                            DEBUG(" a pending request found " + oid);
                        mPendingRequests.add(new UnWatchEvent(currentObj.oid));
                        itr.remove();
                        continue;
                    } else {
                        // For example, a CONF entry with 2 observers drops to 1 and nothing is
                        // sent. A second unwatch brings it to 0, sets CANCEL and keeps the oid in
                        // the set.
                        currentObj.decrObserver();
                        if (currentObj.getObservers() > 0) {
                            itr.remove();
                        }
                        else {
                            // in case of observers == 0, do nothing in order to do not remove element,
                            // therefore send again unwatch

                            currentObj.setState(WatchState.CANCEL);
                        }

                        if (ArcaApp.ENABLE_LOGS_WATCH)
                            DEBUG(" unwatch obj "  + currentObj.getState() + " obs:" + currentObj.getObservers());
                    }
                }
            }
         }

        int tid = ClientFsm.get().getTid();
        String watchOids[] = new String[oids.size()];

        int i = 0;
        for (String oid:oids){
            watchOids[i] = oid;
            i++;
        }

        // The entry stays in the registry until onUnwatchAck finds it in CANCEL.
        sendUnWatch(tid, watchOids);
    }

    public void onUnwatchAck(String[] poids, List<String> oids){
        cleanUpPendingList(poids, oids);

        synchronized (watchRegistry) {
            if (ArcaApp.ENABLE_LOGS_WATCH)
                DEBUG("Start onUnwatchAck" + oids);

            for (String s : oids) {
                WatchObject currentObj = watchRegistry.get(s);
                // Only CANCEL entries are removed; REQ and CONF entries survive an unwatch ack.
                if (currentObj != null &&
                        (currentObj.getState() == WatchState.CANCEL)) {
                    if (ArcaApp.ENABLE_LOGS_WATCH)
                        DEBUG("UNWATCH CONFIRMED " + s);

                    watchRegistry.remove(s);
                } else {
                    if (ArcaApp.ENABLE_LOGS_WATCH)
                        DEBUG("Received unwatch confirm but no request pending for " + s + " " + currentObj);
                }
            }

            // This runs while the registry lock is still held, and dequeueEvents then takes the
            // mPendingRequests lock, the same order that unwatchImpl uses.
            dequeueEvents();
        }
    }

    private void dequeueEvents(){
        synchronized (mPendingRequests) {
            if (ArcaApp.ENABLE_LOGS_WATCH)
                DEBUG("dequeueEvents: " + mPendingRequests.size() + "mProcessing:" + mProcessingRequests);

            // Pending events move over only after the previous batch has been fully taken, so
            // events keep their arrival order.
            if (mProcessingRequests.size() == 0) {
                mProcessingRequests.addAll(mPendingRequests);
                mPendingRequests.clear();
            }
        }

        Set<String> watchOids = new HashSet<String>();
        Set<String> unwatchOids = new HashSet<String>();

        Class previousClass = null;
        List<Event> eventsToBeRemoved = new ArrayList<Event>();

        // Takes the leading run of events of one class. For example, [W a, W b, U c, W d] takes a
        // and b, while U c and W d wait for the next call.
        for (int i=0; i < mProcessingRequests.size(); i++){
            Event event = mProcessingRequests.get(i);

            if (previousClass != null && ! previousClass.equals(event.getClass()))
                break;

            previousClass = event.getClass();
            eventsToBeRemoved.add(event);

            // The sets merge repeated oids within the run.
            if (event instanceof WatchEvent){
                WatchEvent ewe = (WatchEvent) event;
                watchOids.add(ewe.oid);
            }
            else if (event instanceof UnWatchEvent){
                UnWatchEvent euwe = (UnWatchEvent) event;
                unwatchOids.add(euwe.oid);
            }
        }

        for (Event eventToBeRemoved:eventsToBeRemoved){
            mProcessingRequests.remove(eventToBeRemoved);
        }

        // Only one of the two sets can be filled, since the run holds events of a single class.
        if (watchOids.size() > 0) {
            watchImpl(watchOids);
            // watchImpl emptied the set, so every oid was already watched and nothing was sent.
            // Because no ack will come to trigger it, the next run is processed right away.
            if (watchOids.isEmpty())
                dequeueEvents();
        }
        else if (unwatchOids.size() > 0)
            unwatchImpl(unwatchOids);
    }

    public void resendWatch(){
        if (watchRegistry.size() > 0) {
            List<String> cleanedUpWatchList = new ArrayList<String>();

            // Only CONF entries are re-sent, all in one sendWatch call with the current tid. REQ
            // and CANCEL entries are skipped, and states and observer counts are left unchanged.
            for (WatchObject itemObj : watchRegistry.values()) {
                if (itemObj.getState() == WatchState.CONF)
                    cleanedUpWatchList.add(itemObj.oid);
            }

            // If the registry is non-empty but holds no CONF entry, this sends an empty array.
            sendWatch(ClientFsm.get().getTid(), cleanedUpWatchList.toArray(new String[cleanedUpWatchList.size()]));
        }
    }
}
