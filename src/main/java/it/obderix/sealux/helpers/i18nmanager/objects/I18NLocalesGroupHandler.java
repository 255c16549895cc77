/*
 * Asks the protocol service for the list of available locales as soon as it is built, and passes
 * the answer to LocaleManager. The constructor routes replies to the app's normal-priority
 * handler. init sends a PCmdI18nLocales command with this receiver as the reply target.
 * onReceiveResult then picks the locale commands out of the returned "commands" list. deinit does
 * nothing, so calling init again just sends another request.
 */
package it.obderix.sealux.helpers.i18nmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.i18n.PCmdI18nLocales;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18NLocalesGroupHandler extends ResultReceiver{
    /* TODO: W,R LOCK */
    private static Logger Log = LoggerFactory.getLogger(I18NLocalesGroupHandler.class.getSimpleName());
    private static void DEBUG(String message) { Log.debug(message); }
    private static void ERROR(String message) { Log.error(message); }
    private static void ERROR(String message, Throwable t){ Log.error(message, t); }

    public I18NLocalesGroupHandler() {
        // Passing the handler makes onReceiveResult run on that handler's thread rather than on
        // the sender's.
        super(ArcaApp.get().getNormalPriorityHandler());
        init();
    }

    @Override
    protected void onReceiveResult(int resultCode, final Bundle resultData) {
        @SuppressWarnings("unchecked")
        final ArrayList<ProtocolCommand> commands =
                resultData.getParcelableArrayList("commands");

        final ProtocolCommand request = (ProtocolCommand) resultData.getParcelable("request");

        if (commands == null) {
            if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER) DEBUG("onReceiveResult(): empty commands");
            return;
        }

        // Other command types in the reply are skipped; several locale commands lead to one
        // updateLocales call each, in list order.
        for (ProtocolCommand cmd : commands) {
            if (cmd instanceof PCmdI18nLocales) {
                LocaleManager.updateLocales(((PCmdI18nLocales) cmd).getLocales());
            }
        }
    }

    public void init() {
        getLocales();
    }

    public void deinit() {

    }

    private void getLocales(){
        ProtocolService.sendCommand(this, new PCmdI18nLocales());
    }
}
