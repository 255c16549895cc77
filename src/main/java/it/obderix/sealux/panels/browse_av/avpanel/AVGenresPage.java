/*
 * Lists genres in an alphabetical sticky-header list. The page listens to the genre group and
 * sends the genre search text on update. Each delivery becomes SimpleAVItem entries on the main
 * thread, taking each genre's name and key. Construction, destruction and update are logged at
 * error level through the ERROR helpers.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.AudioVideoGenre;
import it.obderix.sealux.objects.av.SimpleAVItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVGenresPage extends AlphaAdapterAVBaseRVPage<List<SimpleAVItem>,SimpleAVItem>{
    /**
     * Logger named after the simple class name, used by the static helpers below.
     */
    private static Logger Log = LoggerFactory.getLogger(AVGenresPage.class.getSimpleName());

    private final static void DEBUG(String var)
    {
        Log.debug(var);
    }

    /**
     * Error-level helpers; the page uses them for lifecycle trace messages.
     */
    private final static void ERROR(String error){Log.error(error);}
    private final static void ERROR(String error, Throwable ex){Log.error(error,ex);}
    public AVGenresPage() {
        super();

        ERROR("Start AVGenresPage()");
        // Group 1 supplies the genres; onDestroy removes this listener again.
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(1);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ERROR("Destroy AVGenresPage()");
        ArcaApp.get().getBrowseAVManager().getGroupID(1).removeListener(this);
    }

    @Override
    public void setupRecyclerView(View root) {
        // Only the adapter and the sticky-header layout manager are set here;
        // super.setupRecyclerView is not called.
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 21);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());
    }

    @Override
    public void update() {
        super.update();
        // Logs how many handlers will be queried before each collect.
        ERROR("Start update and collect for handlerlist: "+mAVGroupHandlerList.size());
        for(AVGroupHandler handler: mAVGroupHandlerList) {
            handler.setQuery(dataHolder().searchQueries().genreQuery);
            handler.collect();
        }
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> set) {
        super.onUpdateData(set);

        ArcaApp.get().postMainThread(this, new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and does nothing once the adapter is gone.
                if(mAlphabeticalListAdapter == null)
                    return;
                ArrayList<SimpleAVItem> data = new ArrayList<>();
                Iterator o = set.iterator();

                while(o.hasNext()) {
                    Object res = o.next();
                    SimpleAVItem simpleAVItem = null;
                    // Strings become name-only items; genres keep their key as the item's second
                    // value.
                    if(res instanceof String){
                        simpleAVItem = new SimpleAVItem((String)res);
                    } else if (res instanceof AudioVideoGenre) {
                        AudioVideoGenre artist = (AudioVideoGenre) res;
                        simpleAVItem = new SimpleAVItem(artist.getName(),artist.getKey());
                    }
                    data.add(simpleAVItem);

                }
                mAlphabeticalListAdapter.setData(data);
                mAlphabeticalListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Arguments are ignored; the list changes only through update.
     */
    @Override
    public void updatePage(Bundle args) {

    }
}
