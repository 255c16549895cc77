/*
 * Shows video genres in a sticky-header alphabetical list fed by browse group 6. The constructor
 * registers the page as that group's listener. update passes the genre search query to each
 * handler and starts collection. Results arrive in onUpdateData, are turned into SimpleAVItems on
 * the main thread and replace the adapter's data. onDestroy removes the listener from the same
 * group id.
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
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVVideoGenresPage extends AlphaAdapterAVBaseRVPage<List<SimpleAVItem>, SimpleAVItem> {

    public AVVideoGenresPage()
    {
        AVGroupHandler vGenres = ArcaApp.get().getBrowseAVManager().getGroupID(6);
        vGenres.addListener(AVVideoGenresPage.this);
        mAVGroupHandlerList.add(vGenres);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(6).removeListener(AVVideoGenresPage.this);
    }

    @Override
    public void setupRecyclerView(View baseView ) {
        // Created before super.setupRecyclerView; the base class's onViewCreated and onDestroy use
        // mAlphabeticalListAdapter without a null check.
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 25);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());

        super.setupRecyclerView(baseView);
    }

    @Override
    public void update() {
        super.update();
        for( AVGroupHandler txh : mAVGroupHandlerList )
        {
            txh.setQuery( dataHolder().searchQueries().videoGenreQuery );
            txh.collect();
        }
    }

    @Override
    public void updatePage(Bundle bundle) {

    }

    @Override
    public void onUpdateData(int id, final HashSet<Object> data) {
        // The delivered set is read later inside the runnable, on the main thread, not on the
        // thread that called this method.
        super.onUpdateData(data);

        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {

                // The page can be destroyed between post and run, and the base onDestroy nulls the
                // adapter, so this check drops results that arrive late.
                if( mAlphabeticalListAdapter == null)
                    return;

                final List<SimpleAVItem> items = new ArrayList<>();
                for (Object string: data)
                {
                    SimpleAVItem item = null;
                    // A plain String becomes an item with only a name; an AudioVideoGenre also
                    // carries its key, so both kinds of value can share one list.
                    if( string instanceof String)
                    {
                        item = new SimpleAVItem(((String) string));
                    }
                    else if( string instanceof AudioVideoGenre)
                    {
                        AudioVideoGenre genre = (AudioVideoGenre) string;
                        item = new SimpleAVItem( genre.getName(), genre.getKey());
                    }
                    items.add(item);
                }
                mAlphabeticalListAdapter.setData(items);
                mAlphabeticalListAdapter.notifyDataSetChanged();
            }
        });
    }
}
