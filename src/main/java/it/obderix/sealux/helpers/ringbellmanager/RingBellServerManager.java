/*
 * Server-mode ringbell manager: it indexes every variable in the rb2.channel namespace through the
 * shared receiver. Because isServer is true, that receiver runs checkNewMessages after each reply,
 * which notifies sent messages and restarts the watch. updateLastAsync stores a callback, which
 * checkNewMessages runs at its end, then sends the same index through the given engine.
 */
package it.obderix.sealux.helpers.ringbellmanager;

import android.content.Context;

import it.obderix.sealux.protocol.ProtocolEngine;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.variables.PCmdVariableIndex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RingBellServerManager extends RingBellManager {
    private static Logger Log = LoggerFactory.getLogger(RingBellServerManager.class.getSimpleName());
    private static void DEBUG(String message) { Log.debug(message); }
    private static void ERROR(String message) { Log.error(message); }
    private static void ERROR(String message, Throwable e) { Log.error(message, e); }

    /**
     * Constructor of the class
     * @param context the current context
     */
    public RingBellServerManager(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        // Unfiltered query; while parsing, the watch filter is set to this same namespace, so the
        // receiver then watches every channel.
        PCmdVariableIndex cmd = new PCmdVariableIndex("ns == 'rb2.channel'");
        ProtocolService.sendCommand(mRingBellReceiver, cmd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deinit() {
        super.deinit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLastAsync(ProtocolEngine engine, Runnable callback) {
        // Set callback to post-works
        mCallback = callback;

        // Send command
        engine.sendProtocolCmd(new PCmdVariableIndex("ns == 'rb2.channel'"),
                mRingBellReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isServer() {
        // True makes the receiver call checkNewMessages after each reply.
        return true;
    }
}
