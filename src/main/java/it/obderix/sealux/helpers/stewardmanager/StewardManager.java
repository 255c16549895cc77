package it.obderix.sealux.helpers.stewardmanager;

import android.os.Bundle;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.steward.OnStewardCallResponse;
import it.obderix.sealux.protocol.steward.PCmdStewardCall;
import it.obderix.sealux.protocol.steward.PCmdStewardCancel;
import it.obderix.sealux.protocol.steward.PCmdStewardResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends steward call and cancel commands. It keeps one callback per outstanding request in
 * mRequestsMap until a matching response removes it or deinit clears the map.
 */
public class StewardManager implements ArcaManager {

    private static Logger Log = LoggerFactory.getLogger(StewardManager.class.getSimpleName());

    private static void DEBUG(String log){
        Log.debug(log);
    }

    private static void ERROR(String log){
        Log.error(log);
    }

    private static void ERROR(String log, Throwable e){
        Log.error(log, e);
    }

    // devi mantenere un insieme di accessi in corso

    private HashMap<String, OnStewardCallResponse> mRequestsMap = new HashMap<String, OnStewardCallResponse>();

    /**
     * Command results from ProtocolService are delivered here on the normal-priority handler. A
     * bundle without a "commands" list is logged and ignored.
     */
    private ResultReceiver mStewardReceiver = new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");
            if (commands == null) {
                if (ArcaApp.ENABLE_LOGS_STEWARD_MANAGER)
                    StewardManager.DEBUG("onReceiveResult(): empty commands");

                return;
            }

            // a response to a call goes to the callback of that call, which draws on the screen
            for (ProtocolCommand c : commands) {
                if (c instanceof PCmdStewardCancel) {
                    continue;
                }
                else if (c instanceof PCmdStewardCall){
                }
                else if (c instanceof PCmdStewardResponse) {
                    final PCmdStewardResponse response = (PCmdStewardResponse) c;
                    ArcaApp.get().postMainThread(StewardManager.this, new Runnable() {
                        @Override
                        public void run() {
                            handleCallResponse(response);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void init() {

    }

    @Override
    public void deinit() {

        // svuoto la mappa; le callbacks possono essere distrutte anche senza aver ricevuto la risposta

        mRequestsMap.clear();
    }

    public void handleCallResponse(PCmdStewardResponse crp){
        // The lookup key is built from the response's tid and gd. For example, tid 7 and gd 3 give
        // "7:3".
        String key = String.format("%d:%d", crp.getTid(), crp.getGd());

        OnStewardCallResponse callback;
        // The entry is removed before the callback runs, so a callback fires at most once and
        // later duplicates are dropped.
        callback = mRequestsMap.remove(key);
        if (callback == null)
            return;

        callback.onCallResponse(crp.getErrMsg());
    }

    public void cancelCall(int tid, int gs, int gd, OnStewardCallResponse callback) {
        PCmdStewardCancel cancel = new PCmdStewardCancel(tid, gs, gd);
        ProtocolService.sendCommand(mStewardReceiver, cancel);

        // The key is "tid:gd". For example, tid 4 and gd 2 give "4:2". A second request with the
        // same pair replaces the earlier callback, which then never fires.
        String key = String.format("%d:%d", tid, gd);
        mRequestsMap.put(key, callback);
    }

    public void call(int tid, int gs, int gd, OnStewardCallResponse callback) {
        PCmdStewardCall call = new PCmdStewardCall(tid, gs, gd);
        ProtocolService.sendCommand(mStewardReceiver, call);

        // This uses the same "tid:gd" key as cancelCall, so a call and a cancel for the same pair
        // share one map slot.
        String key = String.format("%d:%d", tid, gd);
        mRequestsMap.put(key, callback);
    }
}
