/*
 * Shows what an AV terminal is playing as video, either a movie or a show episode, and turns the
 * popup's buttons and joystick swipes into remote control commands. createView must run first: it
 * inflates the layout and keeps the widgets that update() later fills from the terminal's state
 * and from the browse AV manager's group helpers. For an episode, update() may find that its
 * season or show is not loaded yet. It then registers itself as a listener, queries that group and
 * asks it to collect, and onUpdateData reruns update() on the main thread once data arrives. The
 * last season and show found are cached so repeated updates skip the lookups, and onDestroy drops
 * both listener registrations.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.avmanager.AVDataListener;
import it.obderix.sealux.helpers.avmanager.AVShowGroupHelper;
import it.obderix.sealux.helpers.avmanager.AVVideoGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.MovieShowPlexGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetStop;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.SwipeGestureListener;
import it.obderix.sealux.utils.TimeUtils;
import it.obderix.sealux.views.GestureRecognizerView;

import java.util.HashSet;

public class NowPlayingVideoPopup implements NowPlayingPopup, AVDataListener {

    private SimpleDraweeView mCover, mPadImage;
    private GestureRecognizerView mGestureRecognizer;
    private TextView m1stText, m1stLabel, m2ndText, m2ndLabel, m3rdText, m3rdLabel, mTitle, mElapsedTime;

    private View view = null;
    /**
     * Last season and show found for the playing episode; they are reused while the episode's
     * season ID and the season's show ID stay the same.
     */
    private SeasonShow cachedSeason = null;
    private Show cachedShow = null;
    /**
     * ID, as a string, of the show last requested from the show group; it keeps update() from
     * requesting the same show again while it is still missing.
     */
    private String requestedShowId = null;
    /**
     * Terminal whose state update() reads; the button and swipe commands instead target whichever
     * terminal ObjectStore has selected at the moment of the tap.
     */
    private AVTerminal av;

    /**
     * Factory; the popup has no view until createView is called.
     */
    public static NowPlayingVideoPopup newInstance(AVTerminal av) {
        NowPlayingVideoPopup popup = new NowPlayingVideoPopup();
        popup.setAVTerminal(av);
        return popup;
    }

    public void setAVTerminal(AVTerminal av) { this.av = av; }

    /**
     * Refreshes the widgets from the terminal's current state. It needs createView to have run,
     * since it uses view and the widget fields; onUpdateData also calls it, posted to the main
     * thread.
     */
    @Override
    public void update()
    {
        String videoRepeat = this.av.getVideorepeat();
        String status = this.av.getStatus();

        Drawable repeatDrawable = null;
        // The repeat icon shows track repeat when the repeat string contains "track" and off
        // otherwise; the pause button shows the play icon while the status contains "paused" and
        // the pause icon otherwise.
        if (videoRepeat.contains("track")) repeatDrawable = view.getResources().getDrawable(R.mipmap.browseav_repeat_track);
        else repeatDrawable = view.getResources().getDrawable(R.mipmap.browseav_repeat_off);
        ((ImageButton)view.findViewById(R.id.avRepeat)).setBackground(repeatDrawable);

        Drawable pauseDrawable = null;
        if (status.contains("paused")) pauseDrawable = view.getResources().getDrawable(R.mipmap.browseav_play);
        else pauseDrawable = view.getResources().getDrawable(R.mipmap.browseav_pause);
        mElapsedTime = (TextView) view.findViewById(R.id.avElapsedTime);

        // Title and all three label pairs are reset to visible and the cover hidden, so that
        // fields hidden for an earlier item do not stay hidden; each branch below hides what it
        // cannot fill.
        mCover.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);

        m1stText.setVisibility(View.VISIBLE);
        m1stLabel.setVisibility(View.VISIBLE);

        m2ndText.setVisibility(View.VISIBLE);
        m2ndLabel.setVisibility(View.VISIBLE);

        m3rdText.setVisibility(View.VISIBLE);
        m3rdLabel.setVisibility(View.VISIBLE);

        ((ImageButton)view.findViewById(R.id.avPause)).setImageDrawable(pauseDrawable);

        String playingId = this.av.getPlayingID();
        if (av.getMedia_type().equals("video"))
        {
            // Group 7 is cast to the video helper and asked for the playing movie; if no card is
            // found, the title text from the previous update stays as it was.
            AVVideoGroupHelper helper = (AVVideoGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(7);
            Movie card = helper.getCurrentPlayingMovie(playingId);

            if (card != null)
            {
                mTitle.setText(card.getTitle());
                // Director, genre and year count as missing when they are null or hold the literal
                // string "null". A missing one hides its label and value with INVISIBLE, which
                // keeps their space in the layout.
                if ((card.getDirector() != null) && !card.getDirector().equals("null"))
                {
                    m1stLabel.setText(view.getResources().getString(R.string.av_library_now_playing_director));
                    m1stText.setText(card.getDirector());
                }
                else
                {
                    m1stLabel.setVisibility(View.INVISIBLE);
                    m1stText.setVisibility(View.INVISIBLE);
                }

                if ((card.getGenre() != null) && !card.getGenre().equals("null"))
                {
                    m2ndLabel.setText(view.getResources().getString(R.string.av_library_now_playing_genre));
                    m2ndText.setText(card.getGenre());
                }
                else
                {
                    m2ndLabel.setVisibility(View.INVISIBLE);
                    m2ndText.setVisibility(View.INVISIBLE);
                }

                if ((card.getYear() != null) && !card.getYear().equals("null"))
                {
                    m3rdLabel.setText(view.getResources().getString(R.string.av_library_now_playing_year));
                    m3rdText.setText(card.getYear());
                }
                else
                {
                    m3rdLabel.setVisibility(View.INVISIBLE);
                    m3rdText.setVisibility(View.INVISIBLE);
                }

                // The cover is shown only for a non-empty URL; otherwise it stays hidden from the
                // reset above.
                if ((card.getCoverUrl() != null) && !card.getCoverUrl().isEmpty())
                {
                    String coverLink = LinkUtil.getLink(card.getCoverUrl(), "");

                    Uri coverUri = LinkUtil.parseLink(coverLink);

                    mCover.setImageURI(coverUri);
                    mCover.setVisibility(View.VISIBLE);
                }
            }
        }
        else if (av.getMedia_type().equals("show"))
        {
            // An episode uses only the first pair, for the show title, and the third, for the
            // episode code; the second always stays hidden, and the other two reappear only once
            // the show is known.
            m1stLabel.setVisibility(View.INVISIBLE);
            m1stText.setVisibility(View.INVISIBLE);

            m2ndLabel.setVisibility(View.INVISIBLE);
            m2ndText.setVisibility(View.INVISIBLE);

            m3rdLabel.setVisibility(View.INVISIBLE);
            m3rdText.setVisibility(View.INVISIBLE);

            // Group 12 resolves the playing episode, group 11 its season, and group 10 (cast to
            // the Plex movie and show helper) the show.
            AVShowGroupHelper helper = (AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12);
            EpisodeShow card = helper.getCurrentPlayingEpisode(playingId);

            if (card != null)
            {
                mTitle.setText(card.getTitle());

                if ((card.getCoverUrl() != null) && !card.getCoverUrl().isEmpty())
                {
                    String coverLink = LinkUtil.getLink(card.getCoverUrl(), "");

                    Uri coverUri = LinkUtil.parseLink(coverLink);

                    mCover.setImageURI(coverUri);
                    mCover.setVisibility(View.VISIBLE);
                }

                AVShowGroupHelper avhelp = (AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(11);
                SeasonShow season;
                // Season IDs are compared with ==; a match reuses the cached season without asking
                // the group.
                if ((cachedSeason != null) && (cachedSeason.getId() == card.getSeasonId()))
                {
                    season = cachedSeason;
                }
                else
                {
                    season = avhelp.getSeason(card.getSeasonId());
                }

                // Season found: cache it and drop any listener registration left from an earlier
                // request to the season group.
                if (season != null)
                {
                    cachedSeason = season;
                    avhelp.removeListener(this);

                    MovieShowPlexGroupHelper plexhelp = (MovieShowPlexGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(10);
                    Show show;
                    // Same caching as for the season, keyed on the season's show ID.
                    if ((cachedShow != null) && (cachedShow.getId() == season.getShowId()))
                    {
                        show = cachedShow;
                    }
                    else
                    {
                        show = plexhelp.getShow(season.getShowId());
                    }

                    if (show != null)
                    {
                        cachedShow = show;
                        plexhelp.removeListener(this);

                        // show
                        m1stLabel.setText(view.getResources().getString(R.string.av_library_now_playing_show));
                        m1stText.setText(show.getTitle());
                        m1stLabel.setVisibility(View.VISIBLE);
                        m1stText.setVisibility(View.VISIBLE);
                        // episode
                        m3rdLabel.setText(view.getResources().getString(R.string.av_library_now_playing_episode));
                        // The season number arrives as a string and is parsed; for example, season
                        // "3" and episode position 7 give S03E07.
                        m3rdText.setText(String.format("S%02dE%02d", Integer.parseInt(season.getSeasonNum()), card.getPos()));
                        m3rdLabel.setVisibility(View.VISIBLE);
                        m3rdText.setVisibility(View.VISIBLE);
                    }
                    else if (!String.valueOf(season.getShowId()).equals(requestedShowId))
                    {
                        // The show is not loaded yet, so register, query by show ID and collect.
                        // onUpdateData() then reruns update(), which unregisters whether or not
                        // it finds the show.
                        requestedShowId = String.valueOf(season.getShowId());
                        plexhelp.addListener(this);
                        plexhelp.setQuery("", "", "", season.getShowId());
                        plexhelp.collect();
                    }
                    else
                    {
                        // The show was already requested and is still missing, so stop listening
                        // rather than ask again; the popup then shows only the title and cover.
                        plexhelp.removeListener(this);
                    }
                }
                else
                {
                    // Season not loaded: register for the season group's data, query it by season
                    // ID and collect; onUpdateData for group 11 then reruns update().
                    avhelp.addListener(this);
                    avhelp.setQuery(card.getSeasonId(), "", "", "");
                    avhelp.collect();
                }
            }
        }

        // Elapsed time comes from the resume point when there is one. It is split on commas and
        // each "time=" entry is parsed, the last one winning; for example, "time=125" gives 125
        // seconds. Without a resume point the current time string is parsed instead.
        int time = 0;
        String resumepoint = av.getResumept();
        if (resumepoint != null)
        {
            String[] timelog = resumepoint.split(",");
            for (String str : timelog)
            {
                if (str.startsWith("time="))
                {
                    String strTime = str.substring("time=".length(), str.length());
                    if (strTime != null)
                        time = Integer.parseInt(strTime);
                }
            }
        }
        else
            time = Integer.parseInt(av.getCurrtime());

        mElapsedTime.setText(TimeUtils.seconds2Time(time));
    }

    /**
     * Inflates the popup layout, keeps its widgets for update(), and wires each button and the
     * joystick gesture area to a command. It does not call update() itself.
     */
    @Override
    public View createView(Context context) {

        view = LayoutInflater.from(context).inflate(R.layout.popup_nowplaying, null);
        m1stLabel = (TextView) view.findViewById(R.id.av1stLabel);
        m1stText = (TextView) view.findViewById(R.id.av1stText);
        m2ndLabel = (TextView) view.findViewById(R.id.av2ndLabel);
        m2ndText = (TextView) view.findViewById(R.id.av2ndText);
        m3rdLabel = (TextView) view.findViewById(R.id.av3rdLabel);
        m3rdText = (TextView) view.findViewById(R.id.av3rdText);
        mElapsedTime = (TextView) view.findViewById(R.id.avElapsedTime);

        TextView nowplayingLabel = (TextView)view.findViewById(R.id.now_playing_label);

        // The first string is bold and the second plain, joined by a space; Android N and later
        // take the overload of Html.fromHtml with a mode flag.
        String htmlLabel = String.format("<b>%s</b> %s", view.getResources().getString(R.string.av_library_now_playing),
                view.getResources().getString(R.string.av_library_now_playing2));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            nowplayingLabel.setText(Html.fromHtml(htmlLabel,Html.FROM_HTML_MODE_COMPACT));
        else
            nowplayingLabel.setText(Html.fromHtml(htmlLabel));

        // The cover uses the layout's music cover view, while the show and video cover views are
        // hidden.
        mCover = (SimpleDraweeView) view.findViewById(R.id.avCoverMusicImage);

        // hide unused elements
        view.findViewById(R.id.avCoverShowImage).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.avCoverVideoImage).setVisibility(View.INVISIBLE);

        mTitle = (TextView) view.findViewById(R.id.avTitle);

        mPadImage = (SimpleDraweeView) view.findViewById(R.id.av_nowplaying_joystick);
        // The joystick image is an asset picked by the current UI language code.
        String padPath = String.format("asset://assets/images/%s/browseav_joystick.png", LocaleManager.getUILanguage());
        mPadImage.setImageURI(padPath);

        mGestureRecognizer = (GestureRecognizerView) view.findViewById(R.id.av_nowplaying_joystick_gesture);
        mGestureRecognizer.setGestureListener(mSwipeGestureListener);

        AppCompatButton btnSetting = (AppCompatButton) view.findViewById(R.id.avShufSubt);
        // The avShufSubt button gets the subtitles label here, and its listener below sends the
        // subtitles command.
        btnSetting.setText(R.string.av_control_item_subtitles);

        // Button callbacks
        view.findViewById(R.id.avPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_video_prev", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avFFw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_fwd", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_next", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avRew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_rew", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop uses its own command type instead of a named PCmdSimple command.
                ProtocolService.sendCommand(null, new PCmdAVTerminalSetStop(ObjectStore.get().getSelectedAVTerminal(), "any", "3"));
            }
        });
        view.findViewById(R.id.avPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_pause", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avRepeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_repeat", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_menu", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avLang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_lang", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        view.findViewById(R.id.avShufSubt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_subt", ObjectStore.get().getSelectedAVTerminal()));
            }
        });

        return view;
    }

    /**
     * Maps joystick swipes to direction commands for the selected terminal. A tap with count 1
     * sends OK and any other count sends quit; double taps send nothing.
     */
    private SwipeGestureListener mSwipeGestureListener = new SwipeGestureListener() {
        @Override
        public void onSwipeRight(int direction) {
            ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_right", ObjectStore.get().getSelectedAVTerminal()));
        }

        @Override
        public void onSwipeLeft(int direction) {
            ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_left", ObjectStore.get().getSelectedAVTerminal()));
        }

        @Override
        public void onSwipeBottom(int count) {
            ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_down", ObjectStore.get().getSelectedAVTerminal()));
        }

        @Override
        public void onSwipeTop(int count) {
            ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_up", ObjectStore.get().getSelectedAVTerminal()));
        }

        @Override
        public void onSingleTap(int count) {
            if (count == 1)
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_ok", ObjectStore.get().getSelectedAVTerminal()));
            else
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_quit", ObjectStore.get().getSelectedAVTerminal()));
        }

        @Override
        public void onDoubleTap(int count) {
        }
    };

    /**
     * Unregisters from the season and show groups so they stop calling onUpdateData once the popup
     * is gone.
     */
    @Override
    public void onDestroy() {
        ArcaApp.get().getBrowseAVManager().getGroupID(11).removeListener(this);
        ArcaApp.get().getBrowseAVManager().getGroupID(10).removeListener(this);
    }

    /**
     * Only season (11) and show (10) updates matter, since those are the groups update() registers
     * with. The rerun is posted to the main UI handler so that the view changes happen on the main
     * thread, whatever thread delivers the data.
     */
    @Override
    public void onUpdateData(int groupID, HashSet<Object> selected) {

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
