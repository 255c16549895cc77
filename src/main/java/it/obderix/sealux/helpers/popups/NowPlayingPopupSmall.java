/*
 * Runs a compact now-playing panel for the selected AV terminal. createView looks up the panel's
 * child views and wires transport buttons that send protocol commands. update reads the terminal's
 * state and fills the title, two label/text rows, a cover image and the elapsed time according to
 * the media type. When an episode needs a season or show the helpers have not loaded, update
 * registers this object as a listener and starts a query; onUpdateData then posts update to the
 * main UI handler so the panel redraws once that data arrives. createView must run before update,
 * because update uses the views it looks up.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.avmanager.AVAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.AVDataListener;
import it.obderix.sealux.helpers.avmanager.AVShowGroupHelper;
import it.obderix.sealux.helpers.avmanager.AVVideoGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.MovieShowPlexGroupHelper;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.AudioAlbum;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetStop;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.TimeUtils;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the popup and as the data listener for the season and show helpers, so the same
 * instance redraws itself when requested data arrives.
 */
public class NowPlayingPopupSmall implements NowPlayingPopup, AVDataListener {
    private static Logger Log = LoggerFactory.getLogger(NowPlayingPopupSmall.class.getSimpleName());

    /**
     * The first pair shows the director for movies, the show title for episodes and the artist for
     * audio; the second pair shows the year, the SxxEyy code or the album.
     */
    private TextView m1stLabel;
    private TextView m1stText;
    private TextView m2ndLabel;
    private TextView m2ndText;

    private TextView mTitle;
    private TextView mElapsedTime;

    private SimpleDraweeView mCoverVideo;
    private SimpleDraweeView mCoverShow;
    private SimpleDraweeView mCoverMusic;

    private View mRoot;

    /**
     * Set by update and read by the click listeners when a button is pressed; before the first
     * update it is false, so the buttons send the music commands.
     */
    private boolean isVideo;

    /**
     * Lets consecutive updates for the same season or show reuse the object instead of asking the
     * helper again; a match is decided by id.
     */
    private SeasonShow mCachedSeason = null;
    private Show mCachedShow = null;

    private AudioAlbum mAudioAlbum = null;

    /**
     * Only stores the root; no view lookups happen until createView.
     */
    public NowPlayingPopupSmall(View root) {
        mRoot = root;
    }

    @Override
    public View createView(Context ctx) {
        // The ctx argument is not used; every lookup goes through mRoot, so its layout must
        // contain all these ids.
        m1stText = (TextView) mRoot.findViewById(R.id.avDescription);
        m1stLabel = (TextView) mRoot.findViewById(R.id.avAlbumLabel);
        m2ndText = (TextView) mRoot.findViewById(R.id.avAuthor);
        m2ndLabel = (TextView) mRoot.findViewById(R.id.avAuthorLabel);
        mTitle = (TextView) mRoot.findViewById(R.id.avTitle);
        mElapsedTime = (TextView) mRoot.findViewById(R.id.avElapsedTime);
        mCoverVideo = (SimpleDraweeView) mRoot.findViewById(R.id.avCoverVideoImage);
        mCoverShow = (SimpleDraweeView) mRoot.findViewById(R.id.avCoverShowImage);
        mCoverMusic = (SimpleDraweeView) mRoot.findViewById(R.id.avCoverMusicImage);

        TextView nowPlayingLabel = (TextView) mRoot.findViewById(R.id.now_playing_label);
        // Wraps the first string in bold tags and appends the second after a space, so only the
        // first part renders bold.
        String str = String.format("<b>%s</b> %s",
                mRoot.getResources().getString(R.string.av_library_now_playing),
                mRoot.getResources().getString(R.string.av_library_now_playing2));
        // The overload with flags exists from API 24; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24)
            nowPlayingLabel.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));
        else
            nowPlayingLabel.setText(Html.fromHtml(str));

        // Each listener reads isVideo and the selected terminal when clicked, not when created, so
        // it follows later updates and terminal changes.
        mRoot.findViewById(R.id.avPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolService.sendCommand(null, new PCmdSimple(isVideo ? "iurca_video_prev" : "iurca_music_prev", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avFFw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolService.sendCommand(null, new PCmdSimple(isVideo ? "iurca_movies_fwd" : "iurca_music_fwd", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolService.sendCommand(null, new PCmdSimple(isVideo ? "iurca_movies_next" : "iurca_music_next", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avRew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolService.sendCommand(null, new PCmdSimple(isVideo ? "iurca_movies_rew" : "iurca_music_rew", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, stop sends the same command for both media types, with
                // the fixed arguments "any" and "3".
                ProtocolService.sendCommand(null, new PCmdAVTerminalSetStop(ObjectStore.get().getSelectedAVTerminal(), "any", "3"));
            }
        });
        mRoot.findViewById(R.id.avPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolService.sendCommand(null, new PCmdSimple(isVideo ? "iurca_movies_pause" : "iurca_music_pause", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        return mRoot;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the two helpers that update may subscribe to when a season or show is
        // missing; both casts assume those group ids hold these helper types.
        AVShowGroupHelper h1 = (AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(11);
        h1.removeListener(this);

        MovieShowPlexGroupHelper h2 = (MovieShowPlexGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(10);
        h2.removeListener(this);
    }

    /**
     * Thin wrappers over the slf4j logger.
     */
    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    @Override
    public void update() {
        // The terminal is chosen by both the selected terminal and the selected area; when none
        // matches, the method returns without touching any view or visibility.
        AVTerminal terminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
        if (terminal == null)
            return;

        // Any media type other than "audio" counts as video, including "show". A non-audio type
        // that is neither "video" nor "show" makes no cover visible but still gets an elapsed
        // time.
        isVideo = !terminal.getMedia_type().equals("audio");

        Drawable playPauseIcon;
        // A status containing "paused" shows the play icon, so the button offers the opposite
        // action; the icon is applied only when the panel is visible.
        if (terminal.getStatus().contains("paused"))
            playPauseIcon = mRoot.getResources().getDrawable(R.mipmap.browseav_play);
        else
            playPauseIcon = mRoot.getResources().getDrawable(R.mipmap.browseav_pause);

        String playingID;
        // When the terminal reports nothing to show, the whole root is hidden and no view contents
        // change.
        if (terminal.isNowPlayingVisible()) {
            mRoot.setVisibility(View.VISIBLE);

            // Each update first resets the views it may hide, because an earlier update with
            // another media type could have left them gone.
            mCoverVideo.setVisibility(View.GONE);
            mCoverMusic.setVisibility(View.GONE);
            mCoverShow.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            m1stLabel.setVisibility(View.VISIBLE);
            m1stText.setVisibility(View.VISIBLE);
            m2ndText.setVisibility(View.VISIBLE);
            m2ndLabel.setVisibility(View.VISIBLE);
            ((ImageButton) mRoot.findViewById(R.id.avPause)).setImageDrawable(playPauseIcon);
            playingID = terminal.getPlayingID();
            if (isVideo) {
                mCoverMusic.setVisibility(View.GONE);
                if (terminal.getMedia_type().equals("video")) {
                    mCoverVideo.setVisibility(View.VISIBLE);
                    Movie cm = ((AVVideoGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(7)).getCurrentPlayingMovie(playingID);
                    if (cm != null) {
                        mTitle.setText(cm.getTitle());
                        // The literal text "null" counts as missing, so such a field hides its row
                        // instead of printing the word.
                        if (cm.getDirector() != null && !cm.getDirector().equals("null")) {
                            m1stLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_director));
                            m1stText.setText(cm.getDirector());
                        } else {
                            m1stLabel.setVisibility(View.GONE);
                            m1stText.setVisibility(View.GONE);
                        }
                        if (cm.getYear() != null && !cm.getYear().equals("null")) {
                            m2ndLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_year));
                            m2ndText.setText(cm.getYear());
                        } else {
                            m2ndLabel.setVisibility(View.GONE);
                            m2ndText.setVisibility(View.GONE);
                        }
                        // The cover changes only for a non-empty URL; otherwise the view keeps
                        // whatever image it held.
                        if (cm.getCoverUrl() != null && !cm.getCoverUrl().isEmpty()) {
                            Uri uri = LinkUtil.parseLink(LinkUtil.getLink(cm.getCoverUrl(), ""));
                            mCoverVideo.setImageURI(uri);
                        }
                    }
                } else if (terminal.getMedia_type().equals("show")) {
                    // For episodes the second row has no label, only the SxxEyy text.
                    m2ndLabel.setVisibility(View.GONE);
                    mCoverShow.setVisibility(View.VISIBLE);
                    EpisodeShow cs = ((AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12)).getCurrentPlayingEpisode(playingID);
                    if (cs != null) {
                        mTitle.setText(cs.getTitle());

                        AVShowGroupHelper h = (AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(11);
                        SeasonShow css;
                        // The cached season is reused only when its id equals the episode's season
                        // id; otherwise the helper is asked, and may return null if it has not
                        // loaded it.
                        if (mCachedSeason != null && mCachedSeason.getId() == cs.getSeasonId())
                            css = mCachedSeason;
                        else
                            css = h.getSeason(cs.getSeasonId());

                        if (css != null) {
                            // Once the season is known, no more season data is needed, so this
                            // object stops listening to that helper.
                            mCachedSeason = css;
                            h.removeListener(this);

                            MovieShowPlexGroupHelper h2 = (MovieShowPlexGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(10);
                            Show show;

                            // Same caching rule as for the season, keyed on the season's show id.
                            if (mCachedShow != null && mCachedShow.getId() == css.getShowId())
                                show = mCachedShow;
                            else
                                show = h2.getShow(css.getShowId());

                            if (show != null) {
                                mCachedShow = show;
                                h2.removeListener(this);

                                m1stLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_show));
                                m1stText.setText(show.getTitle());
                            } else {
                                // show not loaded yet: request it, update() runs again on data
                                h2.addListener(this);
                                // The query is filled with only the show id before collect starts
                                // loading. Only the first text is hidden; its label stays visible.
                                h2.setQuery("", "", "", css.getShowId());
                                h2.collect();
                                m1stText.setVisibility(View.GONE);
                            }
                        } else {
                            // season not loaded yet: request it, update() runs again on data
                            h.addListener(this);
                            // The season query carries only the season id, in the first position.
                            h.setQuery(cs.getSeasonId(), "", "", "");
                            h.collect();
                            m1stText.setVisibility(View.GONE);
                        }
                        // The season number arrives as a string and is parsed. For example, season
                        // "3" and position 7 give "S03E07". When the season is still loading, this
                        // step is skipped and the row keeps its old text.
                        if (css != null)
                            m2ndText.setText(String.format("S%02dE%02d", Integer.parseInt(css.getSeasonNum()), cs.getPos()));

                        if (cs.getCoverUrl() != null && !cs.getCoverUrl().isEmpty()) {
                            Uri uri = LinkUtil.parseLink(LinkUtil.getLink(cs.getCoverUrl(), ""));
                            mCoverShow.setImageURI(uri);
                        }
                    }
                }

                // resume point is a comma-separated list; the elapsed seconds are in its "time=" field
                int point = 0;
                // The resume point takes priority over the current time; the current time is read
                // only when the resume point is null. For example, "a=1,time=125" yields 125. If
                // several time= fields appear, the last one wins; if none appears, point stays 0.
                String str = terminal.getResumept();
                if (str != null) {
                    String[] flds = str.split(",");
                    String intime = null;
                    for (String fld : flds) {
                        if (fld.startsWith("time=")) {
                            intime = fld.substring("time=".length(), fld.length());
                            if (intime != null)
                                point = Integer.parseInt(intime);
                        }
                    }
                } else {
                    try {
                        point = Integer.parseInt(terminal.getCurrtime());
                    } catch (NumberFormatException e) {
                        ERROR("Parsing elapsed time", e);
                    }
                }
                mElapsedTime.setText(TimeUtils.seconds2Time(point));
            } else {
                // For audio, the cover is made visible before any object lookup, the artist goes
                // in the first row and the album in the second.
                mCoverMusic.setVisibility(View.VISIBLE);
                AudioObject ao = ((AVAudioGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(4)).getCurrentPlayingObject(playingID);
                if (ao != null) {
                    mTitle.setText(ao.getTitle());
                    m2ndLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_album));
                    m2ndText.setText(ao.getAlbum());
                    m1stLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_artist));
                    m1stText.setText(ao.getArtist());

                    if (ao.getCoverUrl() != null && !ao.getCoverUrl().isEmpty()) {
                        Uri uri = LinkUtil.parseLink(LinkUtil.getLink(ao.getCoverUrl(), ""));
                        mCoverMusic.setImageURI(uri);
                        mCoverMusic.setVisibility(View.VISIBLE);
                    }
                }
                // Catching Throwable covers a null or non-numeric current time. Unlike the video
                // branch, a failure here leaves the previous elapsed text in place instead of
                // showing zero.
                try {
                    mElapsedTime.setText(TimeUtils.seconds2Time(Integer.parseInt(terminal.getCurrtime())));
                } catch (Throwable e) {
                    ERROR("Parsing elapsed time", e);
                }
            }
        } else {
            mRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateData(int groupID, HashSet<Object> newData) {
        // Only groups 10 and 11, the helpers update subscribes to, trigger a redraw. update
        // touches views, so the call is posted to the main UI handler rather than run directly on
        // the callback's thread.
        if (groupID == 11 || groupID == 10) {
            ArcaApp.get().getMainUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }
}
