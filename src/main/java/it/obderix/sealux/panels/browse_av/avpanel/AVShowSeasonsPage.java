/*
 * Shows one show's details: a parallax header with title, genre, year and cover above its seasons
 * sorted by season number. The page listens to AV groups 10 and 11. update queries group 11 for
 * the seasons of mShowID and shows a progress view, and onUpdateData sorts the returned SeasonShow
 * objects and hands them to updateData. updateCover looks the show up among group 10's objects; if
 * it is missing, updateCover queries group 10 for it, and the matching result calls updateCover
 * again. setShowId should run before update, since the query uses mShowID.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.adapters.av.ParallaxAdapter;
import it.obderix.sealux.adapters.av.SeasonsShowAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVParallaxPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Page for details for a show
 */
public class AVShowSeasonsPage extends AVParallaxPage<SeasonShow>{

	private TextView mAVShowTitle;
	
	private TextView mAVShowGenreLabel;
	private TextView mAVShowYearLabel;

	private TextView mAVShowGenre;
	private TextView mAVShowYear;

	/**
	 * Backing list handed to the SeasonsShowAdapter in createAdapter; onDestroy clears it and sets
	 * it to null.
	 */
	private ArrayList<SeasonShow> mData = new ArrayList<>();

	/**
	 * Id of the show whose seasons and header are displayed; setShowId stores "*" in place of a
	 * null id.
	 */
	private String mShowID;
	
	@Override
	public void onViewCreated(View v, @Nullable Bundle data) {
		super.onViewCreated(v, data);
		AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(11);
		group.addListener(this);
		AVGroupHandler group2 = ArcaApp.get().getBrowseAVManager().getGroupID(10);
		group2.addListener(this);
	}

	public AVShowSeasonsPage() {
		AVGroupHandler group1 = ArcaApp.get().getBrowseAVManager().getGroupID(11);
		group1.addListener(this);
		mAVGroupHandlerList.add(group1);
		AVGroupHandler group2 = ArcaApp.get().getBrowseAVManager().getGroupID(10);
		group2.addListener(this);
		mAVGroupHandlerList.add(group2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AVGroupHandler group2 = ArcaApp.get().getBrowseAVManager().getGroupID(10);
		group2.removeListener(this);
		AVGroupHandler group1 = ArcaApp.get().getBrowseAVManager().getGroupID(11);
		group1.removeListener(this);
		mData.clear();
		mData = null;
	}

	@Override
	public void update() {
		AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(11);
        // Only the fourth query argument, the show id, is filled; the first three are null.
        group.setQuery(null, null, null, mShowID);
		group.collect();
		showProgressView(true);

	}

	@Override
	public void onUpdateData(int groupID, HashSet<Object> data) {
		ArrayList<SeasonShow> datas = new ArrayList<>();
		// Results from group 10 rerun updateCover when they hold this show, because updateCover
		// reads that group's objects directly.
		switch (groupID){
			case 10:{
				for (Object o : data){
					// The loop stops at the first matching show, so updateCover runs at most once
					// per delivery.
					if(o instanceof Show && ((Show) o).getId().equals(mShowID)){
						updateCover();
						break;
					}
				}
				break;
			}
			case 11:{
				for (Object o : data){
					if(o instanceof SeasonShow){
						datas.add((SeasonShow)o);
					}
				}

				// Order the list using Integer Comparator
				Collections.sort(datas, new Comparator<SeasonShow>() {
					@Override
					public int compare(SeasonShow lhs, SeasonShow rhs) {
						// Season numbers are strings parsed as integers, so "10" sorts after "2",
						// where plain string order would put it before.
						return Integer.parseInt(lhs.getSeasonNum()) - Integer.parseInt(rhs.getSeasonNum());
					}
				});

				updateData(datas);
				break;
			}
		}


	}

	public void setShowId(String id) {
		// A null id is stored as "*", so mShowID is never null after this call.
		if(id == null){
			mShowID = "*";
		}else {
			mShowID = id;
		}
	}

	@Override
	protected void prepareView() {
		super.prepareView();

		mAVShowTitle = (TextView)mRoot.findViewById(R.id.avShowTitle);

		// The first description row and its label are hidden with INVISIBLE, which still keeps
		// their space in the layout.
		mRoot.findViewById(R.id.avShowDescription0).setVisibility(View.INVISIBLE);
		mRoot.findViewById(R.id.avShowDescription0_label).setVisibility(View.INVISIBLE);
		
		mAVShowGenreLabel = (TextView)mRoot.findViewById(R.id.avShowDescription_label);
		mAVShowGenre = (TextView)mRoot.findViewById(R.id.avShowDescription);
		mAVShowGenreLabel.setText(getResources().getString(R.string.av_library_now_playing_genre));

		mAVShowYearLabel = (TextView)mRoot.findViewById(R.id.avShowDescription2_label);
		mAVShowYearLabel.setText(getResources().getString(R.string.av_library_now_playing_year));
		
		mAVShowYear = (TextView)mRoot.findViewById(R.id.avShowDescription2);
		
	}

	@Override
	protected void updateCover() {
		super.updateCover();
		AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(10);

		Show selectShow = null;

		for (Object obj : group.getDataObjs()) {

			if (obj instanceof Show && ((Show) obj).getId().equals(mShowID)) {
				selectShow = (Show) obj;
				break;
			}
		}


		// When group 10 does not hold the show yet, a query for just this id is started; its
		// result comes back through case 10 of onUpdateData, which calls updateCover again to fill
		// the header.
		if (selectShow == null) {
			if (mShowID != null) {
				group.setQuery("", "", "", mShowID);
				group.collect();
			}

		}else{

			mAVShowTitle.setText(selectShow.getTitle());
			mAVShowGenre.setText(AlphabeticalListAdapter.normalize(selectShow.getGenre()));
			mAVShowYear.setText(AlphabeticalListAdapter.normalize(selectShow.getYear()));

			updateCoverImage(selectShow.getCoverUrl());

		}
	}
	
	@Override
	protected View getViewHeader() {
		final LayoutInflater inflater = (LayoutInflater) mRoot.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the header's layout params are not taken from any container.
		return inflater.inflate(R.layout.av_show_content_header, null);
	}
	
	@Override
	protected ParallaxAdapter<SeasonShow> createAdapter() {
		return new SeasonsShowAdapter(getContext(), mData);
	}

	@Override
	public int getLayoutId() {
		return R.layout.av_show_content_page;
	}
}
