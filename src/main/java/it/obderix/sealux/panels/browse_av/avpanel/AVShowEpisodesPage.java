/*
 * Lists the episodes of one season in a parallax page, with a header showing season details.
 * setSeasonId picks the season, and update() queries group 12 by that season id while showing
 * progress. Group 12 results are filtered to episodes, sorted by position and handed to
 * updateData. Group 11 results trigger updateCover on the main thread. updateCover finds the
 * season in group 11 (requesting it at most once per season id) and its show in group 10. It then
 * fills the header and adds up the runtime of the episodes in mData, the same list the adapter
 * displays.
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
import it.obderix.sealux.Utils;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.adapters.av.EpisodesShowAdapter;
import it.obderix.sealux.adapters.av.ParallaxAdapter;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.groups.plex.MovieShowPlexGroupHelper;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVParallaxPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class AVShowEpisodesPage extends AVParallaxPage<EpisodeShow> {

    /**
     * The same list is handed to the adapter in createAdapter. It is set to null in onDestroy,
     * which the posted cover runnable checks.
     */
    private ArrayList<EpisodeShow> mData = new ArrayList<>();
    private TextView mAVShowTitle;
    private TextView mAVShowEpisodes;
    private TextView mAVShowRuntime;
    private TextView mAVShowSerie;
    private TextView mAVShowSerieLabel;
    private TextView mAVShowEpisodesLabel;
    private TextView mAVShowRuntimeLabel;
    /**
     * Holds "*" when setSeasonId receives null.
     */
    private String mSeasonID;
    /**
     * The last season id sent as a query. It stops updateCover from querying again for the same
     * missing season on every group 11 update.
     */
    private String mRequestedSeasonID;

    public AVShowEpisodesPage() {
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(12);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);
        AVGroupHandler handler2 = ArcaApp.get().getBrowseAVManager().getGroupID(11);
        handler2.addListener(this);
        mAVGroupHandlerList.add(handler2);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArcaApp.get().getBrowseAVManager().getGroupID(12).addListener(this);
        ArcaApp.get().getBrowseAVManager().getGroupID(11).addListener(this);
    }

    @Override
    protected void prepareView() {
        super.prepareView();
        // Labels are set once here. The value fields are filled later by updateCover.
        mAVShowTitle = (TextView) mRoot.findViewById(R.id.avShowTitle);
        mAVShowSerieLabel = (TextView) mRoot.findViewById(R.id.avShowDescription0_label);
        mAVShowSerieLabel.setText(getResources().getString(R.string.av_library_now_playing_show));
        mAVShowSerie = (TextView) mRoot.findViewById(R.id.avShowDescription0);
        mAVShowEpisodesLabel = (TextView) mRoot.findViewById(R.id.avShowDescription_label);
        mAVShowEpisodesLabel.setText(getResources().getString(R.string.av_library_now_playing_episodes));
        mAVShowEpisodes = (TextView) mRoot.findViewById(R.id.avShowDescription);
        mAVShowRuntimeLabel = (TextView) mRoot.findViewById(R.id.avShowDescription2_label);
        mAVShowRuntimeLabel.setText(getResources().getString(R.string.multimedia_video_runtime2));
        mAVShowRuntime = (TextView) mRoot.findViewById(R.id.avShowDescription2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(12).removeListener(this);
        ArcaApp.get().getBrowseAVManager().getGroupID(11).removeListener(this);
        mData.clear();
        mData = null;
    }

    @Override
    public void update() {
        final AVGroupHandler groupID = ArcaApp.get().getBrowseAVManager().getGroupID(12);
        // Only the fourth query field, the season id, is set, so the group collects that season's
        // episodes. Progress stays visible until the data is handled.
        groupID.setQuery(null, null, null, mSeasonID);
        groupID.collect();
        showProgressView(true);
    }

    @Override
    public void onUpdateData(int groupId, HashSet<Object> updatedObjects) {
        // Only EpisodeShow objects are kept. They are sorted ascending by getPos, so positions 3,
        // 1, 2 become 1, 2, 3.
        if (groupId == 12) {
            ArrayList<EpisodeShow> list = new ArrayList<>();
            for (Object obj : updatedObjects) {
                if (obj instanceof EpisodeShow) {
                    list.add((EpisodeShow) obj);
                }
            }

            Collections.sort(list, new Comparator<EpisodeShow>() {
                @Override
                public int compare(EpisodeShow lhs, EpisodeShow rhs) {
                    return lhs.getPos() - rhs.getPos();
                }
            });


            updateData(list);
        } else if (groupId == 11){
            // A season update only refreshes the header. The mData check skips it once onDestroy
            // has run.
            ArcaApp.get().getMainUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mData != null) {
                        updateCover();
                    }
                }
            });
        }
    }

    public void setSeasonId(String id) {
        if (id == null) {
            mSeasonID = "*";
        } else {
            mSeasonID = id;
        }
    }

    @Override
    protected void updateCover() {
        super.updateCover();

        //load cover url from season
        AVGroupHandler groupHandler = ArcaApp.get().getBrowseAVManager().getGroupID(11);
        SeasonShow s = null;
        // Linear scan of group 11 for the season whose id equals mSeasonID.
        for (Object obj : groupHandler.getDataObjs()) {
            if (obj instanceof SeasonShow && ((SeasonShow) obj).getId().equals(mSeasonID)) {
                s = (SeasonShow) obj;
                break;
            }
        }
        if (s == null) {
            // Example: the first call for season "A" with no match sends a query. A second call
            // while "A" is still missing sends nothing. After setSeasonId("B"), the next miss
            // queries again.
            if (mSeasonID != null && !mSeasonID.equals(mRequestedSeasonID)) {
                mRequestedSeasonID = mSeasonID;
                groupHandler.setQuery(mSeasonID, "", "", "");
                groupHandler.collect();
            }
        } else {
            //get parent show for checking
            MovieShowPlexGroupHelper groupID = (MovieShowPlexGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(10);
            // The parent show is read from group 10 by the season's show id to get the series
            // title.
            Show parentShow = groupID.getShow(s.getShowId());
            //show data
            mAVShowTitle.setText(s.getTitle());
            mAVShowSerie.setText(parentShow.getTitle());
            mAVShowEpisodes.setText(AlphabeticalListAdapter.normalize(s.getEpisodes()));
            // Runtime stays hidden until at least one episode is loaded.
            mAVShowRuntime.setVisibility(View.INVISIBLE);
            updateCoverImage(s.getCoverUrl());

            //sum the runtime of the loaded episodes

            long runtime = 0;
            if (mData.size() > 0) {
                for (EpisodeShow currEps : mData) {
                    // Each runtime string is parsed as a long number of seconds. For example, 1200
                    // and 1500 add up to 2700, which is passed to seconds2Runtime as text.
                    long per = Long.parseLong(currEps.getRunTime());
                    runtime = runtime + per;
                }

                mAVShowRuntime.setVisibility(View.VISIBLE);
                mAVShowRuntime.setText(Utils.seconds2Runtime(Long.toString(runtime)));
            }
        }
    }

    @Override
    protected ParallaxAdapter<EpisodeShow> createAdapter() {
        // The adapter shares mData with the page, so updates to the list are what it displays.
        return new EpisodesShowAdapter(getContext(), mData);
    }

    @Override
    protected View getViewHeader() {
        LayoutInflater inflater = (LayoutInflater) mRoot.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent; the parallax base attaches it.
        return inflater.inflate(R.layout.av_show_content_header, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.av_show_content_page;
    }
}
