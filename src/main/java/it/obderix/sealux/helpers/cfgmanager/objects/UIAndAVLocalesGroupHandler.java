/*
 * Loads the locale lists for the multimedia and the UI side and picks a locale for each. init
 * sends both requests with this handler as receiver, and each reply arrives as its own command.
 * Each reply replaces the matching list in LocaleManager, then keeps the current language if it is
 * available or else uses the first available one, and applies it to the AV or UI side.
 */
package it.obderix.sealux.helpers.cfgmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.i18n.PCmdI18nLocales;
import it.obderix.sealux.protocol.i18n.PCmdMultimediaLocales;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIAndAVLocalesGroupHandler extends ResultReceiver {

    private static Logger Log = LoggerFactory.getLogger(UIAndAVLocalesGroupHandler.class.getSimpleName());
    
    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable throwable) {
        Log.error(s, throwable);
    }
    public UIAndAVLocalesGroupHandler() {
        super(ArcaApp.get().getNormalPriorityHandler());
    }

    public void init() {
        // The two requests are independent; their replies are told apart by command class in
        // onReceiveResult.
        ProtocolService.sendCommand(this, new PCmdMultimediaLocales());
        ProtocolService.sendCommand(this, new PCmdI18nLocales());
    }

    public void deinit() {
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        ArrayList<ProtocolCommand> cmdList = resultData.getParcelableArrayList("commands");
        if (cmdList == null) {
            if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER)
                DEBUG("onReceiveResult(): empty commands");
            return;
        }

        // only the first command of the batch is handled
        Iterator<ProtocolCommand> iterator = cmdList.iterator();
        if (iterator.hasNext()) {
            ProtocolCommand cmd = iterator.next();
            if (cmd instanceof PCmdMultimediaLocales) {
                PCmdMultimediaLocales cmdLocales = (PCmdMultimediaLocales) cmd;
                LocaleManager.updateMultimediaLocales(cmdLocales.getLocales());
                String selectedLocale = LocaleManager.getCurrentLanguage();
                // Example: current "fr" with available ["it","en"] gives "it"; an empty list
                // leaves the current language selected.
                if (LocaleManager.getAvailabeLocales().size() > 0 && !LocaleManager.getAvailabeLocales().contains(selectedLocale))
                    selectedLocale = (String) LocaleManager.getAvailabeLocales().get(0);
                LocaleManager.setLocaleAV(selectedLocale);
            } else if (cmd instanceof PCmdI18nLocales) {
                PCmdI18nLocales cmdLocales = (PCmdI18nLocales) cmd;
                LocaleManager.updateLocales(cmdLocales.getLocales());
                String selectedLocale = LocaleManager.getCurrentLanguage();
                if (LocaleManager.getAvailabeLocales().size() > 0 && !LocaleManager.getAvailabeLocales().contains(selectedLocale))
                    selectedLocale = (String) LocaleManager.getAvailabeLocales().get(0);
                // The UI locale is applied through the application's base context.
                LocaleManager.setLocaleUI(ArcaApp.get().getBaseContext(), selectedLocale);
            }
        }
    }
}
