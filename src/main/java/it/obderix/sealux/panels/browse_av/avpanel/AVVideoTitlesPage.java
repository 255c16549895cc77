/*
 * Lists video titles from browse group 7, filtered by the title search query plus a year and a
 * genre value. setYear and setGenre store those filters, using "*" for null, and the next update
 * passes all three to each handler before collect. onUpdateData copies the delivered Movie set
 * into a list; on the main thread that list becomes mData and the adapter's data. updatePage
 * empties the adapter, and onDestroy unregisters from group 7 after the base teardown.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.Movie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVVideoTitlesPage extends AlphaAdapterAVBaseRVPage<List<Movie>, Movie> {

    private List<Movie> mData;

    public AVVideoTitlesPage() {
        AVGroupHandler vTitle = ArcaApp.get().getBrowseAVManager().getGroupID(7);
        vTitle.addListener(AVVideoTitlesPage.this);
        mAVGroupHandlerList.add(vTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already nulled the adapter, so callbacks that still arrive before
        // this removal stop at the null checks in onUpdateData.
        ArcaApp.get().getBrowseAVManager().getGroupID(7).removeListener(AVVideoTitlesPage.this);
    }
    @Override
    public void updatePage(Bundle bundle)
    {
        // Empties the list as soon as the page is updated, so earlier results are gone before the
        // next update delivers new ones.
        mAlphabeticalListAdapter.clear();
    }

    @Override
    public void setupRecyclerView(View baseView) {
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 27);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());

        mData = new ArrayList<>();

        super.setupRecyclerView(baseView);
    }


    @Override
    public void update() {
        super.update();
        for( AVGroupHandler txh : mAVGroupHandlerList )
        {
            txh.setQuery( dataHolder().searchQueries().videoTitleQuery,mYear, mGenre );
            txh.collect();
        }
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> data) {
        super.onUpdateData(data);

        if( mAlphabeticalListAdapter == null)
            return;

        // A new list is filled on the calling thread, then stored in mData and handed to the adapter on the main thread.
        // Every element must be a Movie or the loop throws ClassCastException.
        final List<Movie> list = new ArrayList<>();
        for (Movie string: (HashSet<Movie>)(Object)data)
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
     * "*" is also what setYear and setGenre store for null, so update always passes a non-null
     * year and genre to setQuery.
     */
    private String mYear = "*";
    private String mGenre = "*";

    public void setGenre(String genre)
    {
        if( genre == null)
            mGenre = "*";
        else
            mGenre = genre;
    }

    public void setYear(String year)
    {
        if( year == null)
            mYear = "*";
        else
            mYear = year;
    }
}
