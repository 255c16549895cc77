/*
 * Lists years in an alphabetical sticky-header list fed by AV group 8. update sets the year search
 * query on each registered group and starts collection. onUpdateData rebuilds the adapter's items
 * on the main UI handler. The listener added in the constructor is removed in onDestroy.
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

public class AVShowYearsPage extends AlphaAdapterAVBaseRVPage<List<SimpleAVItem>, SimpleAVItem> {

    public AVShowYearsPage(){
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(8);
        group.addListener(this);
        mAVGroupHandlerList.add(group);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(8);
        group.removeListener(this);
    }

    @Override
    public void updatePage(Bundle arguments) {

    }

    @Override
    public void setupRecyclerView(View parentView) {
        // The adapter is built here, before super.setupRecyclerView; until then onUpdateData drops
        // any results it receives.
        mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 30);
        getRecyclerView().setAdapter(mAlphabeticalListAdapter);
        getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());

        super.setupRecyclerView(parentView);
    }

    @Override
    public void update() {
        super.update();
        for (AVGroupHandler group : mAVGroupHandlerList){
            group.setQuery(dataHolder().searchQueries().showYearQuery);
            group.collect();
        }
    }

    @Override
    public void onUpdateData(int groupID, final HashSet<Object> data) {
        super.onUpdateData(data);
        // The adapter is tested both before posting and inside the runnable, since the runnable
        // runs later.
        if(mAlphabeticalListAdapter == null) return;
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mAlphabeticalListAdapter == null) return;

                ArrayList<SimpleAVItem> years = new ArrayList<>();
                for (Object object : data) {

                    // Each element is cast to String, so group 8 must deliver years as strings;
                    // every string becomes a name-only item.
                    SimpleAVItem year = new SimpleAVItem((String) object);
                    years.add(year);

                }

                mAlphabeticalListAdapter.setData(years);
                mAlphabeticalListAdapter.notifyDataSetChanged();

            }
        });

    }
}
