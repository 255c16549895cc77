/*
 * Holds the app's language state: the UI language persisted in preferences, the panel-supplied
 * lists of allowed UI and multimedia locales, and the selected multimedia language in a static
 * field. Setters check a language against these lists before applying it. A UI change stores the
 * preference, updates the Android resource configuration and posts an event to reload the current
 * panel. A multimedia change records the language and sends a set-locale command to the selected
 * AV terminal. The lists start empty and fill only through updateLocales and
 * updateMultimediaLocales, so checks against them fail until those run.
 */
package it.obderix.sealux.helpers.i18nmanager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.ReloadPanelsActivityEvent;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.i18n.PCmdI18n;
import it.obderix.sealux.protocol.multimedia.PCmdMediaSetLocale;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleManager {
    private static Logger Log = LoggerFactory.getLogger(LocaleManager.class.getSimpleName());
    private static void DEBUG(String s) {
        Log.debug(s);
    }
    private static void ERROR(String s) {
        Log.error(s);
    }
    private static void ERROR(String s, Throwable e) {
        Log.error(s, e);
    }


    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_ITALIAN = "it";

    /**
     * @return Sets the current locale and returns the new context.
     */
    public static Context setLocale(Context context) {
        // On API 17+ the returned context is a new configuration context; older versions mutate
        // the given context's resources and return it unchanged.
        return updateResources(context, getUILanguage());
    }

    /**
     * @return Current locale language (eg. {@link #LANGUAGE_ITALIAN}).
     *
     */
    public static String getCurrentLanguage() {
        // Reads the live resource configuration, which can differ from the stored UI preference
        // until setLocale is applied.
        return getLocale(ArcaApp.get().getResources()).getLanguage();
    }

    /**
     * Requires the language in both lists; with either list still empty this is false.
     */
    public static boolean canSelectSameUiAndAVLang(String language) {
        if (!getAvailabeMultimediaLocales().contains(language))
            return false;
        if (!getAvailabeLocales().contains(language))
            return false;
        return true;
    }

    public static void setLocaleUI(Context context, String language) {
        // No-op when the panel does not offer the language, UI locale switching is disabled, or it
        // is already the UI language, so no reload event fires in those cases.
        if (!getAvailabeLocales().contains(language) || !ArcaApp.get().getPanelsManager().isHasLocaleUIEnabled() || getUILanguage().equals(language))
            return;

        // Stored before the resource update so later getUILanguage and setLocale calls already see
        // the new language.
        PreferenceUtil.setLanguage(language);
        // The returned context is not kept; the default Locale changes immediately.
        updateResources(context, language);
        int currentPanelID = ArcaApp.get().getPanelsManager().getCurrentPanelID();
        Panel p = ObjectStore.get().getPanelById(currentPanelID, PreferenceUtil.getSelectedAreaId());
        if (p != null) {
            // Reloads using the current panel's model so it is rebuilt in the new language;
            // nothing is posted if that panel is not found for the selected area.
            EventBus.getDefault().post(new ReloadPanelsActivityEvent(p.getModel()));
        }
    }

    public static void setLocaleAV(String language) {
        if (getAvailabeMultimediaLocales().contains(language)) {
            setMultimediaLanguage(language);
            // Without a selected AV terminal the language is only recorded locally and no command
            // is sent.
            AVTerminal selectedAVTerminal = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());
            if (selectedAVTerminal != null)
                ProtocolService.sendCommand(null, new PCmdMediaSetLocale(selectedAVTerminal.getAvTid(), language, language));
        }
    }


    public static void setLocaleUIAndAV(Context context, String language) {
        // The multimedia step runs independently of the UI guard below, so an unsupported
        // multimedia language does not block the UI change, and the reverse.
        if (getAvailabeMultimediaLocales().contains(language)) {
            setMultimediaLanguage(language);
            AVTerminal selectedAVTerminal = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());
            if (selectedAVTerminal != null)
                ProtocolService.sendCommand(null, new PCmdMediaSetLocale(selectedAVTerminal.getAvTid(), language, language));
        }

        if (!getAvailabeLocales().contains(language) || !ArcaApp.get().getPanelsManager().isHasLocaleUIEnabled() || getUILanguage().equals(language))
            return;

        PreferenceUtil.setLanguage(language);
        updateResources(context, language);
        int currentPanelID = ArcaApp.get().getPanelsManager().getCurrentPanelID();
        Panel p = ObjectStore.get().getPanelById(currentPanelID, PreferenceUtil.getSelectedAreaId());
        if (p != null) {
            EventBus.getDefault().post(new ReloadPanelsActivityEvent(p.getModel()));
        }
    }

    public static boolean isUiEqualsAvLocale() {
        // Either language being null gives false rather than an exception.
        if (getMultimediaSelectedLanguage() == null)
            return false;
        if (getUILanguage() == null)
            return false;
        return getMultimediaSelectedLanguage().equals(getUILanguage());
    }

    public static String getUILanguage() {
        return PreferenceUtil.getLanguage();
    }

    public static void setMultimediaLanguage(String language) {
        // Null keeps the previous selection.
        if (language == null)
            return;
        mMultimediaSelectedLanguage = language;
    }

    public static String getMultimediaSelectedLanguage() {
        return mMultimediaSelectedLanguage;
    }

    private static Context updateResources(Context c, String language) {
        // Builds a language-only locale, e.g. "it" gives a locale with no country.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = c.getResources();
        Configuration config = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            c = c.createConfigurationContext(config);
        } else {
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        return c;
    }

    public static Locale getLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        Locale locale;
        // From Android N the configuration holds a locale list; its first entry is the primary
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = config.getLocales().get(0);
        else
            locale = config.locale;
        return locale;
    }

    /**
     * Both lists are replaced wholesale on update, and the getters return these same live
     * instances.
     */
    private static ArrayList<String> mAvailableLocales = new ArrayList<>();
    private static ArrayList<String> mAvailableMultimediaLocales = new ArrayList<>();
    private static String mMultimediaSelectedLanguage;

    public static void updateLocales(String[] panelLocales) {
        if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER)
            DEBUG("Start updateLocales:" + panelLocales);
        mAvailableLocales.clear();
        for (String loc : panelLocales) {
            // Strips double quotes from each entry, e.g. "\"en\"" becomes "en".
            String l = loc.replaceAll("\"", "");
            mAvailableLocales.add(l);
        }
        if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER)
            DEBUG("End updateLocales:" + mAvailableLocales);
    }

    public static void updateMultimediaLocales(String[] multimediaLocales) {
        if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER)
            DEBUG("Start updateMultimediaLocales:" + multimediaLocales);
        mAvailableMultimediaLocales.clear();
        for (String loc : multimediaLocales) {
            String l = loc.replaceAll("\"", "");
            mAvailableMultimediaLocales.add(l);
        }
        if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER)
            DEBUG("End updateMultimediaLocales:" + mAvailableMultimediaLocales);
    }

    public static ArrayList<String> getAvailabeLocales() {
        return mAvailableLocales;
    }

    public static ArrayList<String> getAvailabeMultimediaLocales() {
        return mAvailableMultimediaLocales;
    }

    public static String prepareLink(String xmlUrl) {
        // When the i18n command address is unreachable, the URL is returned unchanged, without a
        // language segment.
        if (ProtocolService.isUnreachable(new CmdAddressKey(PCmdI18n.cmd_type)))
            return xmlUrl;

        String[] split = xmlUrl.split("remotes/");
        // Inserts the UI language after "remotes/", e.g. "base/remotes/x.xml" with "en" becomes
        // "base/remotes/en/x.xml"; a URL without that segment is returned as is.
        if (split.length > 1)
            return String.format("%sremotes/%s/%s", split[0], getUILanguage(), split[1]);
        else
            return xmlUrl;
    }

}
