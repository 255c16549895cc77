/*
 * Translates I18NKey values through the protocol service, caches the results and delivers them to
 * OnTranslate callbacks. translate answers at once from a 300-entry LRU cache. On a miss it hands
 * the callback the unescaped key as a placeholder, stores the callback under the key and sends a
 * PCmdI18n request with this receiver as the reply target. onReceiveResult unescapes the returned
 * text, caches it, removes the stored callback and posts the final text to the main UI handler, so
 * a caller usually sees two calls: placeholder first, translation later.
 */
package it.obderix.sealux.helpers.i18nmanager.objects;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.LruCache;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.I18NKey;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.protocol.CmdAddressKey;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.i18n.PCmdI18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18NTranslationsGroupHandler extends ResultReceiver{
    /* TODO: W,R LOCK */
    private static Logger Log = LoggerFactory.getLogger(I18NTranslationsGroupHandler.class.getSimpleName());
    private static void DEBUG(String message) { Log.debug(message); }
    private static void ERROR(String message) { Log.error(message); }
    private static void ERROR(String message, Throwable t){ Log.error(message, t); }

    //map i18n key to translation
    private LruCache<I18NKey, String>
            mTranslationCache = new LruCache<>(300);
    /**
     * Pending callbacks, one per key: a second translate for the same key replaces the first, so
     * only the latest caller gets the server's answer.
     */
    private HashMap<I18NKey, OnTranslate> mCallBackCache = new HashMap<>();

    public I18NTranslationsGroupHandler() {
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

        // The key comes from the original request, not from the reply, so every PCmdI18n in the
        // reply is cached and delivered under that one key.
        I18NKey key = null;
        if((request instanceof PCmdI18n)){
             key = ((PCmdI18n) request).getI18NKey();
        }


        for (ProtocolCommand cmd : commands) {
            if (cmd instanceof PCmdI18n) {


                final String translated = StringEscapeUtils.unescapeJava(
                        ((PCmdI18n) cmd).getTranslation());

                final OnTranslate callback;
                // Removal is done under the same lock as translate, so a callback is delivered at
                // most once; a later reply for the same key finds none.
                synchronized (this) { callback = mCallBackCache.remove(key); }

                mTranslationCache.put(key, translated);

                if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER) DEBUG("i18NKey:" + key +
                        " translated:" + translated);

                // The callback must run on the UI thread while this method runs on the
                // normal-priority handler; a key with no waiting callback is still cached.
                ArcaApp.get().getMainUIHandler().post(new Runnable(){
                    @Override
                    public void run() {
                        if (callback!=null){
                            callback.translated(translated);
                        }
                    }
                });

            }
        }
    }

    /**
     * Clearing the callbacks means requests still in flight will fill the cache but notify nobody.
     */
    public void init() {
        mTranslationCache.evictAll();
        mCallBackCache.clear();
    }

    public void deinit() {
        mTranslationCache.evictAll();
        mCallBackCache.clear();
    }

    public synchronized void translate(I18NKey key, OnTranslate callback){

        //I18N key is already translated
        String translation = mTranslationCache.get(key);
        //CACHE!!
        if (translation != null){
            // A cache hit calls back synchronously on the caller's thread and sends no request.
            if (callback!=null) callback.translated(translation);
            return;
        }

        // hand out the untranslated key until the real translation arrives; a widget without a
        // label has none, and gets an empty text
        final String def = StringUtils.defaultString(StringEscapeUtils.unescapeJava(key.getKey()));
        if (callback!=null) callback.translated(def);

        // When PCmdI18n's destination is unreachable, no callback is stored, so the caller keeps
        // the placeholder.
        if (ProtocolService.isUnreachable(new CmdAddressKey(PCmdI18n.cmd_type))){
            if (ArcaApp.ENABLE_LOGS_LOCALE_MANAGER) DEBUG("i18N unreachable: "+def);
            return;
        }

        // Removing before the conditional put lets a null callback cancel an earlier waiting one,
        // while the request is still sent to fill the cache.
        mCallBackCache.remove(key);
        if (callback != null) mCallBackCache.put(key, callback);

        ProtocolService.sendCommand(this, new PCmdI18n(key));
    }

    /**
     * Matches by identity against each callback's getObjRef; keys are collected first because
     * removing while iterating entrySet would throw ConcurrentModificationException.
     */
    public synchronized void unregister(Object that){
        final ArrayList<I18NKey> toDelete = new ArrayList<>();
        for (Map.Entry<I18NKey, OnTranslate> entry : mCallBackCache.entrySet()){
            if (entry.getValue().getObjRef() == that){
                toDelete.add(entry.getKey());
            }
        }

        for (I18NKey key : toDelete){
            mCallBackCache.remove(key);
        }
    }
}
