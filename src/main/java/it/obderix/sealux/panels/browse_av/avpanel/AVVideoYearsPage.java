/*
 * Shows video years in a sticky-header alphabetical list fed by browse group 5. update hands the
 * year search query to each handler and starts collection. onUpdateData wraps each delivered value
 * in a SimpleAVItem on the main thread and replaces the adapter's data. updatePage does nothing,
 * and onDestroy unregisters the page from group 5.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.SimpleAVItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVVideoYearsPage extends AlphaAdapterAVBaseRVPage<List<SimpleAVItem>, SimpleAVItem> {

    public AVVideoYearsPage()
    {
        AVGroupHandler years = ArcaApp.get().getBrowseAVManager().getGroupID(5);
        years.addListener(AVVideoYearsPage.this);
        mAVGroupHandlerList.add(years);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(5).removeListener(AVVideoYearsPage.this);
    }


    @Override
    public void setupRecyclerView(View baseView ) {
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 26);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());

        super.setupRecyclerView(baseView);
    }

    @Override
    public void update() {
        super.update();
        for( AVGroupHandler txh : mAVGroupHandlerList )
        {
            txh.setQuery( dataHolder().searchQueries().videoYearQuery );
            txh.collect();
        }
    }

    @Override
    public void updatePage(Bundle bundle)
    {

    }

    @Override
    public void onUpdateData(int id, final HashSet<Object> data) {
        super.onUpdateData(data);

        // Checked both before posting and inside the runnable: the first skips the post for a
        // destroyed page, the second covers destruction while the runnable is queued.
        if( mAlphabeticalListAdapter == null)
            return;

        ArcaApp.get().getMainUIHandler().post( new Runnable() {
            @Override
            public void run() {

                if( mAlphabeticalListAdapter == null)
                    return;

                final List<SimpleAVItem> items = new ArrayList<>();
                for (Object string: data)
                {
                    // Every element is cast to String, so the group must deliver strings only; any
                    // other type throws ClassCastException on the main thread.
                    items.add( new SimpleAVItem((String) string));
                }
                mAlphabeticalListAdapter.setData(items);
                mAlphabeticalListAdapter.notifyDataSetChanged();
            }
        });

    }
}
