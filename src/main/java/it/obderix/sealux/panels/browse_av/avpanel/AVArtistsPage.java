/*
 * Lists artists in an alphabetical sticky-header list. The page listens to the artist group and
 * sends the artist search text on update. Each delivery is converted into list items on the main
 * thread, where plain strings and AudioArtist objects both become SimpleAVItem entries.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.AudioArtist;
import it.obderix.sealux.objects.av.SimpleAVItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVArtistsPage extends AlphaAdapterAVBaseRVPage<List<SimpleAVItem>,SimpleAVItem>{


    public AVArtistsPage() {
        super();

        // Group 2 supplies the artists shown here; onDestroy removes this listener again.
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(2);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(2).removeListener(this);
    }

    @Override
    public void setupRecyclerView(View root) {
        // The adapter and layout manager are set before the base setup runs.
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 22);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());
        super.setupRecyclerView(root);
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> set) {
        super.onUpdateData(set);

        ArcaApp.get().postMainThread(this, new Runnable() {
            @Override
            public void run() {
                // The conversion runs on the main thread and is skipped when the adapter no longer
                // exists.
                if(mAlphabeticalListAdapter == null)
                    return;
                ArrayList<SimpleAVItem> data = new ArrayList<>();
                Iterator o = set.iterator();

                while(o.hasNext()) {
                    Object res = o.next();
                    SimpleAVItem simpleAVItem = null;
                    // A string gives an item with only a name; an artist gives its name plus its
                    // ID.
                    if(res instanceof String){
                        simpleAVItem = new SimpleAVItem((String)res);
                    } else if (res instanceof AudioArtist) {
                        AudioArtist artist = (AudioArtist) res;
                            simpleAVItem = new SimpleAVItem(artist.getName(),artist.getId());
                    }
                    data.add(simpleAVItem);

                }
                mAlphabeticalListAdapter.setData(data);
                mAlphabeticalListAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Page arguments have no effect on this list.
     */
    @Override
    public void updatePage(Bundle args) {

    }

    @Override
    public void update() {
        super.update();

        for(AVGroupHandler handler: mAVGroupHandlerList) {
            // Only the search text is sent; artists have no further filters.
            handler.setQuery(dataHolder().searchQueries().artistQuery);
            handler.collect();
        }


    }

}
