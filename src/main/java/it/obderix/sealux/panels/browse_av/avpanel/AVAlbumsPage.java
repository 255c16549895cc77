/*
 * Lists albums in an alphabetical sticky-header list, filtered by search text, artist and genre.
 * The page listens to the album group. update sends the current filters to it and collects, and
 * each delivery becomes a new album list that replaces the adapter's data on the main thread.
 * updatePage empties both the page list and the adapter.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.AudioAlbum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVAlbumsPage extends AlphaAdapterAVBaseRVPage<AudioAlbum,AudioAlbum>{
    private List<AudioAlbum> mData;
    private String mGenre;
    private String mArtist;

    public AVAlbumsPage() {
        super();
        mData = new ArrayList<>();
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(3);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(3).removeListener(this);
    }

    @Override
    public void setupRecyclerView(View root) {
        // The adapter and the sticky-header layout manager are set, and old data cleared, before
        // the base setup runs.
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 24);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());
        mData.clear();
        super.setupRecyclerView(root);
    }

    @Override
    public void update() {
        super.update();
        for(AVGroupHandler handler: mAVGroupHandlerList) {
            // Artist and genre are "*" when their setters got null, and stay null if the setters
            // were never called.
            handler.setQuery(dataHolder().searchQueries().albumQuery,mArtist,mGenre);
            handler.collect();
        }
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> set) {
        // A new list is built on the calling thread and handed over on the main thread. Every
        // element is cast to AudioAlbum, so any other type throws ClassCastException.
        super.onUpdateData(set);
        final List<AudioAlbum> data = new ArrayList<>();
        Iterator<Object> iterator = set.iterator();
        while(iterator.hasNext()){
            data.add((AudioAlbum) iterator.next());
        }

        ArcaApp.get().postMainThread(this, new Runnable() {
            @Override
            public void run() {
                // The field is replaced even when the adapter is gone, so mData holds the latest
                // delivery.
                mData = data;
                if(mAlphabeticalListAdapter == null)
                    return;
                mAlphabeticalListAdapter.setData(mData);
                mAlphabeticalListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updatePage(Bundle args) {
        // Arguments are ignored: any page update just empties the list and the adapter until the
        // next delivery.
        mData.clear();
        if(mAlphabeticalListAdapter!=null)
            mAlphabeticalListAdapter.clear();
    }

    public void setGenre(String genre){
        // Null becomes "*"; the new value is only sent with the next update.
        if(genre == null)
            mGenre = "*";
        else
            mGenre = genre;
    }
    public void setArtist(String artist){
        if(artist == null)
            mArtist = "*";
        else
            mArtist = artist;
    }
}
