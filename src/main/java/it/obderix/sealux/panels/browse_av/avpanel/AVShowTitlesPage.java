/*
 * Lists shows alphabetically from AV group 10, filtered by the title search query plus the year
 * and genre set through setYear and setGenre. update pushes those three values into each
 * registered group and starts collection. onUpdateData copies the result set into a new list and
 * swaps it into the adapter on the main thread.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.Show;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class AVShowTitlesPage extends AlphaAdapterAVBaseRVPage<List<Show>, Show> {
	/**
	 * Year and genre default to "*", and setYear and setGenre store "*" for a null argument, so
	 * the query never receives null for them.
	 */
	private String mYear = "*";
	private String mGenre = "*";
	private List<Show> mData;

	public AVShowTitlesPage(){
		AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(10);
		group.addListener(this);
		mAVGroupHandlerList.add(group);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(10);
		group.removeListener(this);
	}

	@Override
	public void updatePage(Bundle arguments) {
		// Clears the adapter's content, which relies on setupRecyclerView having already created
		// the adapter.
		mAlphabeticalListAdapter.clear();
	}

	@Override
	public void setupRecyclerView(View parentView) {
		mAlphabeticalListAdapter = new AlphabeticalListAdapter<>(getContext(), 31);
		getRecyclerView().setAdapter(mAlphabeticalListAdapter);
		getRecyclerView().setLayoutManager(new StickyHeaderLayoutManager());
		mData = new ArrayList<>();
		super.setupRecyclerView(parentView);
	}

	@Override
	public void update() {
		super.update();
		for (AVGroupHandler group : mAVGroupHandlerList)
		{
			group.setQuery(dataHolder().searchQueries().showTitleQuery, mYear, mGenre);
			group.collect();
		}
	}

	@Override
	public void onUpdateData(int groupID, HashSet<Object> data) {
		super.onUpdateData(data);
		if(mAlphabeticalListAdapter == null) return;
		final List<Show> newData = new ArrayList<>();
		for (Object object : data){

			// Every element is cast to Show, so the group must deliver only Show objects.
			Show show = (Show)object;
			newData.add(show);

		}

		// A new list is built on every update and handed to the adapter on the main thread.
		ArcaApp.get().postMainThread(this, new Runnable() {
			@Override
			public void run() {
				// Checked again inside the runnable, because it runs later than the check made
				// before posting.
				if(mAlphabeticalListAdapter == null) return;
				mData = newData;
				mAlphabeticalListAdapter.setData(mData);
				mAlphabeticalListAdapter.notifyDataSetChanged();
			}
		});
	}

	public void setGenre(String genreName) {
		if(genreName == null){
			mGenre = "*";
		}else {
			mGenre = genreName;
		}
	}

	public void setYear(String year) {
		if(year == null){
			mYear = "*";
		}else {
			mYear = year;
		}
	}
}
