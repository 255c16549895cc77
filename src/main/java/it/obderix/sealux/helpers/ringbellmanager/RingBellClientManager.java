/*
 * Client-mode ringbell manager: on start it asks the protocol service for the channel assignment
 * of the selected area, and the reply goes to the receiver shared with the base class. That
 * receiver turns the assigned areas into an index of their def, state and active variables, then
 * watches the same filter. Because isServer is false, the receiver skips the new-message check and
 * notification step, and updateLastAsync does nothing.
 */
package it.obderix.sealux.helpers.ringbellmanager;

import android.content.Context;

import it.obderix.sealux.protocol.ProtocolEngine;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.variables.PCmdVariableIndex;
import it.obderix.sealux.storage.PreferenceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager of ringbell in the client mode
 */
public class RingBellClientManager extends RingBellManager {
    private static Logger Log = LoggerFactory.getLogger(RingBellClientManager.class.getSimpleName());
    private static void DEBUG(String message) { Log.debug(message); }
    private static void ERROR(String message) { Log.error(message); }
    private static void ERROR(String message, Throwable e) { Log.error(message, e); }

    /**
     * Constructor
     * @param context current context
     */
    public RingBellClientManager(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        // For selected area 3 the filter reads "ns == 'rb2.channel_assignment' and id ==
        // 'area.3'".
        PCmdVariableIndex cmd = new PCmdVariableIndex(String.format("ns == 'rb2.channel_assignment' and id == 'area.%d'",
                Integer.valueOf(PreferenceUtil.getSelectedAreaId())));
        ProtocolService.sendCommand(mRingBellReceiver, cmd);
    }

    @Override
    public void updateLastAsync(ProtocolEngine engine, Runnable callback) {
        // No update last on client mode
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isServer() {
        // False keeps parseMessageObject from widening the watch filter to the whole rb2.channel
        // namespace.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deinit() {
        super.deinit();
    }
}
