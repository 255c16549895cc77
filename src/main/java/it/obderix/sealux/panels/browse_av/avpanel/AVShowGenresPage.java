/*
 * Lists genres in an alphabetical sticky-header list fed by AV group 9. The constructor registers
 * the page as a listener of that group and adds it to mAVGroupHandlerList. update walks that list
 * to set the genre search query and start collection, and onDestroy removes the listener again.
 * Results arrive in onUpdateData, are turned into SimpleAVItem entries on the main UI handler and
 * are passed to the adapter's setData.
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

public class AVShowGenresPage extends AlphaAdapterAVBaseRVPage<List<SimpleAVItem>, SimpleAVItem> {

    public AVShowGenresPage(){
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(9);
        group.addListener(this);
        mAVGroupHandlerList.add(group);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(9);
        group.removeListener(this);
    }

    @Override
    public void updatePage(Bundle arguments) {

    }

    @Override
    public void setupRecyclerView(View parentView) {
        // The adapter is created and assigned here, before super.setupRecyclerView is called;
        // until this has run, the runnable posted by onUpdateData returns without touching
        // anything.
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 32);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());
        super.setupRecyclerView(parentView);
    }

    @Override
    public void update() {
        super.update();
        for (AVGroupHandler group : mAVGroupHandlerList){
            // Every registered group gets the same showGenreQuery from the shared search queries
            // before collect() is asked for fresh results.
            group.setQuery(dataHolder().searchQueries().showGenreQuery);
            group.collect();
        }
    }

    @Override
    public void onUpdateData(int groupID, final HashSet<Object> data) {
        super.onUpdateData(data);

        // The conversion and the adapter update are posted to the main UI handler, so the adapter
        // is only touched on the main thread whatever thread delivers the data.
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if(mAlphabeticalListAdapter == null) return;

                ArrayList<SimpleAVItem> playlists = new ArrayList<>();
                for (Object object : data){
                    SimpleAVItem playlist = null;
                    // Plain strings become name-only items, while AudioVideoGenre objects also
                    // carry their key into SimpleAVItem(name, key).
                    if (object instanceof String){
                        playlist = new SimpleAVItem((String)object);
                    }
                    else if (object instanceof AudioVideoGenre){
                        AudioVideoGenre genre = (AudioVideoGenre)object;
                        playlist = new SimpleAVItem(genre.getName(), genre.getKey());
                    }
                    playlists.add(playlist);
                }

                mAlphabeticalListAdapter.setData(playlists);
                mAlphabeticalListAdapter.notifyDataSetChanged();

            }
        });

    }
}
