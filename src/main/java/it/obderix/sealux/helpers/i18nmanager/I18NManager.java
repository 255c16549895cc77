/*
 * Turns domain objects into translation keys and hands them to the translations group handler,
 * which answers asynchronously through an OnTranslate callback. Each getter builds an I18NKey from
 * the object's text, the current UI language from LocaleManager, and a context/class pair fixed
 * per object kind, using the object's ID as the object ID. init and deinit forward to both group
 * handlers; unregister reaches only the translations handler. A null object is answered at once
 * with an empty string instead of a lookup.
 */
package it.obderix.sealux.helpers.i18nmanager;

import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.i18nmanager.objects.I18NLocalesGroupHandler;
import it.obderix.sealux.helpers.i18nmanager.objects.I18NTranslationsGroupHandler;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Deck;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;

public class I18NManager implements ArcaManager {
    /**
     * Context and class IDs are paired per object kind: deck and area use the config context,
     * panel and widget the panel context, lifter and RGBW dimmer the domo context.
     */
    private final int I18N_PANEL_CONTEXT = 8;
    private final int I18N_PANELINFO_CLASS = 1;
    private final int I18N_WIDGETINFO_CLASS = 2;
    private final int I18N_GENERIC_CLASS = 0;
    private final int I18N_CONFIG_CONTEXT = 1;
    private final int I18N_GETAREAS_CLASS = 6;
    private final int I18N_GETDECK_CLASS = 5;
    private final int I18N_GENERIC = 0;
    private final int I18N_DOMO_CONTEXT = 2;
    private final int I18N_LIFTER_CLASS = 7;
    private final int I18N_DIMMER_RGBW_CLASS = 8;
    private I18NTranslationsGroupHandler mI18NGroupHandler;
    private I18NLocalesGroupHandler mLocalesGroupHandler;

    public I18NManager() {
        mI18NGroupHandler = new I18NTranslationsGroupHandler();
        mLocalesGroupHandler = new I18NLocalesGroupHandler();
    }

    @Override
    public void init() {
        if (mI18NGroupHandler != null)
            mI18NGroupHandler.init();
        if (mLocalesGroupHandler != null)
            mLocalesGroupHandler.init();
    }

    @Override
    public void deinit() {
        if (mI18NGroupHandler != null)
            mI18NGroupHandler.deinit();
        if (mLocalesGroupHandler != null)
            mLocalesGroupHandler.deinit();
    }

    public void getDeckString(Deck deck, OnTranslate onTranslate) {
        if (fallback(deck, onTranslate))
            return;
        // Decks and areas translate their description, while panels and widgets below use their
        // label.
        I18NKey key = new I18NKey(deck.getDesc(), LocaleManager.getUILanguage(), I18N_CONFIG_CONTEXT, I18N_GETDECK_CLASS, deck.getDeckId());
        mI18NGroupHandler.translate(key, onTranslate);
    }

    public void getAreaString(Area area, OnTranslate onTranslate) {
        if (fallback(area, onTranslate))
            return;
        I18NKey key = new I18NKey(area.getDesc(), LocaleManager.getUILanguage(), I18N_CONFIG_CONTEXT, I18N_GETAREAS_CLASS, area.getAreaId());
        mI18NGroupHandler.translate(key, onTranslate);
    }

    public void getPanelString(Panel panel, OnTranslate onTranslate) {
        if (fallback(panel, onTranslate))
            return;
        I18NKey key = new I18NKey(panel.getLabel(), LocaleManager.getUILanguage(), I18N_PANEL_CONTEXT, I18N_PANELINFO_CLASS, panel.getPanelid());
        mI18NGroupHandler.translate(key, onTranslate);
    }

    public void getWidgetString(Widget widget, OnTranslate onTranslate) {
        if (fallback(widget, onTranslate))
            return;
        I18NKey key = new I18NKey(widget.getLabel(), LocaleManager.getUILanguage(), I18N_PANEL_CONTEXT, I18N_WIDGETINFO_CLASS, widget.getOid());
        mI18NGroupHandler.translate(key, onTranslate);
    }

    /**
     * Unlike the panel and widget getters, the text comes from the caller's desc and only the ID
     * is read from the lifter.
     */
    public void getLifterString(Lifter lifter, String desc, OnTranslate onTranslate) {
         if (fallback(lifter, onTranslate))
             return;
        I18NKey key = new I18NKey(desc, LocaleManager.getUILanguage(), I18N_DOMO_CONTEXT, I18N_LIFTER_CLASS, lifter.getOid());
        mI18NGroupHandler.translate(key, onTranslate);
    }

    public void getLightColorString(DimmerRgbw dimmerRgbw, String desc, OnTranslate onTranslate) {
        if (fallback(dimmerRgbw, onTranslate))
            return;
        I18NKey key = new I18NKey(desc, LocaleManager.getUILanguage(), I18N_DOMO_CONTEXT, I18N_DIMMER_RGBW_CLASS, dimmerRgbw.getOid());
        mI18NGroupHandler.translate(key, onTranslate);
    }

    /**
     * Uses zero for context, class and object ID, and skips the null fallback, so the same desc in
     * the same language always maps to one key.
     */
    public void getGenericString(String desc, OnTranslate onTranslate) {
        I18NKey key = new I18NKey(desc, LocaleManager.getUILanguage(), I18N_GENERIC, I18N_GENERIC_CLASS, I18N_GENERIC);
        mI18NGroupHandler.translate(key, onTranslate);
    }

    /**
     * On a null object, reports an empty translation synchronously and returns true so the caller
     * skips building a key; onTranslate itself must not be null.
     */
    private boolean fallback(Object object, OnTranslate onTranslate) {
        if (object == null) {
            onTranslate.translated("");
            return true;
        }
        return false;
    }

    /**
     * Only the translations handler is told; the locales handler keeps no per-caller state here.
     */
    public void unregister(Object caller) {
        if (mI18NGroupHandler != null)
            mI18NGroupHandler.unregister(caller);
    }
}
