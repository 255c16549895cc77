/*
 * Shows the tracks of one playlist in a linear list that supports paging, drag reordering and
 * several edit modes. update sends the playlist ID to the playlist group and collects.
 * onUpdateData rebuilds the adapter's list in query order and notifies it on the main thread.
 * updatePage switches the adapter's mode and header layout from bundle arguments, and reaching the
 * end of the list asks each idle group for its next page. setPlayListID must be called before
 * update, otherwise ID 0 is sent.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.PlayListSongsAdapter;
import it.obderix.sealux.adapters.dragdrop.helper.OnStartDragListener;
import it.obderix.sealux.adapters.dragdrop.helper.SimpleItemTouchHelperCallback;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.listener.OnLoadMoreListener;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVBaseRVPage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public class AVPlaylistSongsPage extends AVBaseRVPage<AudioObject>{
    /**
     * Null before setupRecyclerView and after onDestroy; onUpdateData checks for null so late
     * deliveries are dropped.
     */
    private PlayListSongsAdapter adapter;
    private int mPlayListID;
    private ItemTouchHelper mItemTouchHelper;
    public AVPlaylistSongsPage() {
        super();
        // Group 15 must be an AVPlaylistGroupHelper, since update casts every handler to it.
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(15);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(15).removeListener(this);
        // Needs setupRecyclerView to have run, since the adapter is created there.
        adapter.deinit();
        adapter = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search bar is hidden on this page.
        View header = view.findViewById(R.id.av_search_layout);
        header.setVisibility(View.GONE);
    }

    @Override
    public void setupRecyclerView(View root) {
        adapter = new PlayListSongsAdapter(getContext());
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging: each handler that is not busy and has more results is asked for its next
                // batch, and busy handlers are skipped.
                for (AVGroupHandler handler : mAVGroupHandlerList) {
                    if (handler.isProcessing())
                        continue;

                    if (handler.hasNext())
                        handler.next();
                }
            }

            @Override
            public void onLoadingComplete() {

            }
        });
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));

        // The touch helper drives drag and swipe on the list through the adapter's callback; its
        // startDrag is wired up in updatePage.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(getRecyclerView());
        super.setupRecyclerView(root);
    }

    @Override
    public void updatePage(Bundle args) {
        // Null arguments only empty the list and keep the current mode.
        if(args == null) {
            adapter.clear();
        } else {
            int mode = args.getInt("songs_list_mode");
            int search_header = args.getInt("search_header");
            // The mode is an enum ordinal. A missing key reads as 0, the first constant, and a
            // value outside the enum throws ArrayIndexOutOfBoundsException.
            PlayListSongsAdapter.AudioTrackListMode listMode = PlayListSongsAdapter.AudioTrackListMode.values()[mode];
            if (listMode == PlayListSongsAdapter.AudioTrackListMode.NORMAL) {
                adapter.clear();
            } else if (listMode == PlayListSongsAdapter.AudioTrackListMode.ENTER_EDIT) {
                adapter.onEnterEditMode();
            } else if (listMode == PlayListSongsAdapter.AudioTrackListMode.ENTER_DELETE) {
                adapter.onEnterDeleteMode();
            } else if (listMode == PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD) {
                // Add mode starts from an empty list.
                adapter.clear();
                adapter.onEnterAddMode();
            } else if (listMode == PlayListSongsAdapter.AudioTrackListMode.UPDATE) {
                adapter.enterNormalMode();
            }

            // Header layout: 0, including a missing key, gives header type 0 with item type 4; 1
            // gives header 1 with item 3; any other value removes the header and lets items start
            // a drag through the touch helper.
            if (search_header == 0) {
                adapter.setHeaderType(0);
                adapter.setItemType(4);
            } else if (search_header == 1) {
                adapter.setHeaderType(1);
                adapter.setItemType(3);
            } else {
                adapter.disableHeader();
                adapter.setItemType(4);
                adapter.setStartDragListener(new OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                        mItemTouchHelper.startDrag(viewHolder);
                    }
                });
            }
        }
    }

    @Override
    public void update() {
        super.update();
        for(AVGroupHandler handler: mAVGroupHandlerList) {
            ((AVPlaylistGroupHelper)handler).setPlaylistID(mPlayListID);
            handler.collect();
        }
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> data) {
        super.onUpdateData(data);
        if(adapter == null)
            return;

        // The adapter's list is emptied and refilled on the calling thread; only the notify is
        // posted to the main thread.
        adapter.getDataList().clear();
        Object[] list = data.toArray();
        // keep the order in which the tracks were returned by the query
        Arrays.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                AudioObject lobj = (AudioObject)lhs;
                AudioObject robj = (AudioObject)rhs;
                long lquery = lobj.getQueryIndex();
                long rquery = robj.getQueryIndex();
                // Ascending query index, so indexes 7, 2, 5 give the order 2, 5, 7. Every element
                // must be an AudioObject or the cast throws.
                if(lquery < rquery)
                    return -1;
                if(lquery == rquery)
                    return 0;
                return 1;
            }
        });
        for(Object o : list){
            AudioObject audioObject = (AudioObject)o;
                adapter.addData(audioObject);
        }

        ArcaApp.get().postMainThread(this, new Runnable() {
            @Override
            public void run() {
                if(adapter == null)
                    return;
                // The playlist ID is handed to the adapter together with the refresh.
                adapter.setPlaylistID(mPlayListID);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the playlist to load; it takes effect on the next update.
     */
    public void setPlayListID(int playListID)
    {
        mPlayListID = playListID;
    }
}
