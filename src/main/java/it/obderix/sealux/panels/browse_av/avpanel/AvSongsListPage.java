/*
 * Lists audio tracks from browse group 4, optionally limited to an album set through setAlbum.
 * updatePage reads the list mode from the bundle and switches add mode on or off for both the
 * adapter and the base page. It then reruns setupSearchView so the add-all button follows that
 * mode. update sends the songs query and album to each handler before collect. onUpdateData copies
 * the delivered AudioObject set into a list that becomes mData and the adapter's data on the main
 * thread.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.adapters.av.PlayListSongsAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.AudioObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AvSongsListPage extends AlphaAdapterAVBaseRVPage<AudioObject, AudioObject> {

    private List<AudioObject> mData;
    private String mAlbum;

    public AvSongsListPage()
    {
        AVGroupHandler songs = ArcaApp.get().getBrowseAVManager().getGroupID(4);
        songs.addListener(this);
        mAVGroupHandlerList.add(songs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(4).removeListener( this);
    }


    @Override
    public void setupRecyclerView(View baseView ) {

        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 28);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());

        mData = new ArrayList<>();

        super.setupRecyclerView(baseView);
    }

    @Override
    public void updatePage(Bundle bundle)
    {
        mData.clear();
        if (bundle != null)
        {
            // getInt returns 0 for a missing key, so a bundle without songs_list_mode is compared
            // as ordinal 0.
            int mode = bundle.getInt("songs_list_mode");
            if (mode == PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal()) {
                mAlphabeticalListAdapter.setAddMode(true);
                mOnAddMode = true;
            } else {
                mAlphabeticalListAdapter.setAddMode(false);
                mOnAddMode = false;
            }
        }
        else
        {
            mAlphabeticalListAdapter.setAddMode(false);
            mOnAddMode = false;
        }

        // Rerun after mOnAddMode changes, since setupSearchView sets the add-all button's
        // visibility from it.
        setupSearchView();
        mAlphabeticalListAdapter.notifyDataSetChanged();

    }

    @Override
    public void update() {
        super.update();
        for( AVGroupHandler txh : mAVGroupHandlerList )
        {
            // mAlbum stays null until setAlbum is called, so an update before that passes a null
            // album; the third argument is always null here.
            txh.setQuery( dataHolder().searchQueries().songsQuery, mAlbum, null);
            txh.collect();
        }
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> data) {
        super.onUpdateData(data);

        if( mAlphabeticalListAdapter == null)
            return;

        final List<AudioObject> list = new ArrayList<>();
        // Every element must be an AudioObject, otherwise the loop throws ClassCastException on
        // the calling thread.
        for (AudioObject string: (HashSet<AudioObject>)(Object)data)
        {
            list.add(string);
        }

        ArcaApp.get().postMainThread( this, new Runnable() {
            @Override
            public void run() {

                // Checked again because the page may be destroyed while the runnable waits in the
                // main-thread queue.
                if( mAlphabeticalListAdapter == null)
                    return;

                mData = list;
                mAlphabeticalListAdapter.setData(mData);
                mAlphabeticalListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Null is stored as "*", so once this has been called update never passes a null album.
     */
    public void setAlbum(String album)
    {
        if( album == null)
            mAlbum = "*";
        else
            mAlbum = album;
    }
}
