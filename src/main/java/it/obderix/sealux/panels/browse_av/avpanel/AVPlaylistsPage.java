/*
 * Shows the selected terminal's playlists, gathered from group handlers 13 and 14. The page
 * registers as their listener in the constructor and unregisters in onDestroy. update() pushes the
 * playlist search query to each playlist helper and starts a collect. Results come back through
 * onUpdateData, which rebuilds the adapter on the main thread. updatePage only switches the
 * adapter's delete mode from the bundle it receives.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.adapters.av.PlayListSongsAdapter;
import it.obderix.sealux.adapters.av.PlayListsAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVBaseRVPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class AVPlaylistsPage extends AVBaseRVPage<PlayListObject> {

    private PlayListsAdapter mPlayListsAdapter;

    /**
     * A handler is only listened to and kept if the lookup returns it. The order they are added
     * here, 13 then 14, is the order their playlists appear in onUpdateData.
     */
    public AVPlaylistsPage() {
        AVGroupHandler groupID = ArcaApp.get().getBrowseAVManager().getGroupID(13);
        if (groupID != null) {
            groupID.addListener(this);
            mAVGroupHandlerList.add(groupID);
        }
        AVGroupHandler groupID2 = ArcaApp.get().getBrowseAVManager().getGroupID(14);
        if (groupID2 != null) {
            groupID2.addListener(this);
            mAVGroupHandlerList.add(groupID2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handlers are looked up again instead of being read from mAVGroupHandlerList. A null
        // lookup means nothing was registered for that id, so there is nothing to remove.
        AVGroupHandler groupID = ArcaApp.get().getBrowseAVManager().getGroupID(13);
        AVGroupHandler groupID2 = ArcaApp.get().getBrowseAVManager().getGroupID(14);
        if (groupID != null) {
            groupID.removeListener(this);
        }
        if (groupID2 != null) {
            groupID2.removeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.av_search_layout).setVisibility(View.GONE);
    }

    @Override
    public void setupRecyclerView(View view) {
        // The adapter and layout manager are attached before the base setup runs, so the base sees
        // a fully configured RecyclerView.
        mPlayListsAdapter = new PlayListsAdapter(getContext());
        getRecyclerView().setAdapter(mPlayListsAdapter);
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        super.setupRecyclerView(view);
    }

    @Override
    public void update() {
        super.update();
        final int selectedAVTerminal = ObjectStore.get().getSelectedAVTerminal();
        for (AVGroupHandler handler : mAVGroupHandlerList) {
            if (handler instanceof AVPlaylistGroupHelper) {
                AVPlaylistGroupHelper helper = (AVPlaylistGroupHelper) handler;
                // Private helpers are skipped while no terminal is selected (-1) and keep their
                // previous data. For example, a private helper with terminal -1 is not queried,
                // while the same helper with terminal 3 is.
                if (!(helper.isPrivate() && selectedAVTerminal == -1)) {
                    handler.setQuery(dataHolder().searchQueries().playlistQuery);
                    handler.collect();
                }
            }
        }
    }

    @Override
    public void updatePage(Bundle bundle) {
        // The header is always disabled. A null bundle leaves the delete mode unchanged. The
        // stored int is used as an ordinal into AudioTrackListMode.values(), and any mode other
        // than NORMAL or ENTER_DELETE also leaves it unchanged.
        mPlayListsAdapter.disableHeader();
        if (bundle != null) {
            if (PlayListSongsAdapter.AudioTrackListMode.values()[bundle.getInt("songs_list_mode")] == PlayListSongsAdapter.AudioTrackListMode.NORMAL) {
                mPlayListsAdapter.setDeleteMode(false);
            } else if (PlayListSongsAdapter.AudioTrackListMode.values()[bundle.getInt("songs_list_mode")] == PlayListSongsAdapter.AudioTrackListMode.ENTER_DELETE) {
                mPlayListsAdapter.setDeleteMode(true);
            }
        }
    }

    @Override
    public void onUpdateData(int groupId, HashSet<Object> updatedObjects) {
        super.onUpdateData(updatedObjects);
        // The adapter only exists after setupRecyclerView, so updates that arrive before the view
        // is built are dropped.
        if (mPlayListsAdapter == null) return;
        ArcaApp.get().postMainThread(this, new Runnable() {
            @Override
            public void run() {
                // The check is repeated because the runnable runs later, on the main thread.
                if (mPlayListsAdapter == null) return;
                mPlayListsAdapter.clear();
                for (AVGroupHandler handler : mAVGroupHandlerList) {
                    // Each handler's unordered set is sorted on its own by PlayListObject's
                    // natural order and appended. Group 13's playlists therefore come before group
                    // 14's, each block sorted.
                    ArrayList<PlayListObject> list = new ArrayList<>();
                    for (PlayListObject obj : (HashSet<PlayListObject>) (HashSet) handler.getDataObjs()) {
                        list.add(obj);
                    }
                    Collections.sort(list);
                    for (PlayListObject obj : list) {
                        mPlayListsAdapter.addData(obj);
                    }
                }
                // A single full refresh is made after the whole list is rebuilt.
                mPlayListsAdapter.notifyDataSetChanged();
            }
        });
    }
}
