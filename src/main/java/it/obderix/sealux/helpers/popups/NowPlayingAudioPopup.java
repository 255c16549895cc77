/*
 * Shows a now-playing panel for audio on an AV terminal. createView inflates a shared now-playing
 * layout, hides its video and navigation parts and wires the transport buttons to protocol
 * commands; update refreshes icons and track details from the stored AVTerminal. The buttons send
 * commands to whichever terminal ObjectStore reports as selected at click time, while update reads
 * the terminal given to newInstance or setAVTerminal. createView must run before update, since
 * update uses the views it caches.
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
import it.obderix.sealux.helpers.avmanager.AVAudioGroupHelper;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetStop;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NowPlayingAudioPopup implements NowPlayingPopup {

    private static Logger Log = LoggerFactory.getLogger(NowPlayingAudioPopup.class.getSimpleName());

    private View mRoot									= null;
    private TextView mSongTitle;
    private TextView m1stLabel;
    private TextView m1stText;
    private TextView m2ndLabel;
    private TextView m2ndText;
    private TextView m3rdLabel;
    private TextView m3rdText;
    private SimpleDraweeView mCover;
    private TextView mElapsedTime;
    /**
     * Terminal whose repeat, shuffle, status, playing id and current time update reads; the button
     * handlers do not use it.
     */
    private AVTerminal mAVTerminal;

    private static void DEBUG(String msg) {Log.debug(msg);	}
    private static void ERROR(String msg) {Log.error(msg);	}
    private static void ERROR(String msg, Throwable tr) {Log.error(msg, tr);	}

    public NowPlayingAudioPopup(){}
    public static NowPlayingAudioPopup newInstance(AVTerminal avTerminal) {
        NowPlayingAudioPopup popup= new NowPlayingAudioPopup();
        popup.setAVTerminal(avTerminal);
        return popup;
    }
    public void setAVTerminal(AVTerminal avTerminal){
        mAVTerminal=avTerminal;
    }
    @Override
    public View createView(Context context) {

        mRoot = LayoutInflater.from(context).inflate(R.layout.popup_nowplaying,null);
        mSongTitle = (TextView) mRoot.findViewById(R.id.avTitle);
        m1stLabel = (TextView) mRoot.findViewById(R.id.av1stLabel);
        m1stText = (TextView) mRoot.findViewById(R.id.av1stText);
        m2ndLabel = (TextView) mRoot.findViewById(R.id.av2ndLabel);
        m2ndText = (TextView) mRoot.findViewById(R.id.av2ndText);
        m3rdLabel = (TextView) mRoot.findViewById(R.id.av3rdLabel);
        m3rdText = (TextView) mRoot.findViewById(R.id.av3rdText);

        TextView nowPlaying = (TextView) mRoot.findViewById(R.id.now_playing_label);
        // The first string is wrapped in bold tags; Html.fromHtml with a mode flag is used from
        // Android N, the single-argument form below that.
        String nowPlayingText = String.format("<b>%s</b> %s", mRoot.getResources().getString(R.string.av_library_now_playing), mRoot.getResources().getString(R.string.av_library_now_playing2));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nowPlaying.setText(Html.fromHtml(nowPlayingText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            nowPlaying.setText(Html.fromHtml(nowPlayingText));
        }

        mElapsedTime = (TextView) mRoot.findViewById(R.id.avElapsedTime);
        mCover = (SimpleDraweeView) mRoot.findViewById(R.id.avCoverMusicImage);
        // The layout also serves other media; for audio its other covers, joystick panels, menu
        // and language buttons are hidden. INVISIBLE keeps their space in the layout, GONE removes
        // it.
        mRoot.findViewById(R.id.avCoverShowImage).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.avCoverVideoImage).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.av_nowplaying_joystick).setVisibility(View.GONE);
        mRoot.findViewById(R.id.av_nowplaying_joystick_gesture).setVisibility(View.GONE);
        mRoot.findViewById(R.id.avMenu).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.avLang).setVisibility(View.INVISIBLE);

        // Each button sends a fixed command name through ProtocolService with no callback; the
        // target terminal is looked up when clicked, not when the view is built.
        mRoot.findViewById(R.id.avPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_music_prev", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avFFw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_music_fwd", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_music_next", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avRew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_music_rew", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop uses its own command class with fixed arguments instead of a named simple
                // command.
                ProtocolService.sendCommand(null, new PCmdAVTerminalSetStop(ObjectStore.get().getSelectedAVTerminal(), "any", "3"));
            }
        });
        mRoot.findViewById(R.id.avPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_music_pause", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avShufSubt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_shuffle", ObjectStore.get().getSelectedAVTerminal()));
            }
        });
        mRoot.findViewById(R.id.avRepeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolService.sendCommand(null, new PCmdSimple("iurca_repeat", ObjectStore.get().getSelectedAVTerminal()));
            }
        });

        return mRoot;
    }

    @Override
    public void update() {
        try {
            String repeat 		= mAVTerminal.getAudiorepeat();
            String shuffle 		= mAVTerminal.getAudioshuffle();
            String playingStatus= mAVTerminal.getStatus();

            // Every row is made visible first, so rows hidden on an earlier call reappear when
            // their value returns; the checks below hide the missing ones again.
            mSongTitle.setVisibility(View.VISIBLE);
            m1stText.setVisibility(View.VISIBLE);
            m1stLabel.setVisibility(View.VISIBLE);
            m2ndText.setVisibility(View.VISIBLE);
            m2ndLabel.setVisibility(View.VISIBLE);
            m3rdText.setVisibility(View.VISIBLE);
            m3rdLabel.setVisibility(View.VISIBLE);

            Drawable repeatSymbol;
            // Substring match: a value containing "track" gives the single-track icon, one
            // containing "list" the list icon, anything else the off icon; "track" is tested
            // first.
            if (repeat.contains("track")) {
                repeatSymbol = mRoot.getResources().getDrawable(R.mipmap.browseav_repeat_track);
            } else if (repeat.contains("list")) {
                repeatSymbol = mRoot.getResources().getDrawable(R.mipmap.browseav_repeat_list);
            } else {
                repeatSymbol = mRoot.getResources().getDrawable(R.mipmap.browseav_repeat_off);
            }
            ImageButton repeatButton = ((ImageButton) mRoot.findViewById(R.id.avRepeat));
            repeatButton.setBackground(repeatSymbol);

            // Only a value containing "off" shows shuffle as off, any other text counts as on.
            // Likewise the play icon shows only while the status contains "paused", otherwise
            // pause.
            Drawable shuffleSymbol = shuffle.contains("off") ? mRoot.getResources().getDrawable(R.mipmap.browseav_shuffle_off) : mRoot.getResources().getDrawable(R.mipmap.browseav_shuffle_on);
            ((AppCompatButton) mRoot.findViewById(R.id.avShufSubt)).setBackground(shuffleSymbol);

            Drawable playingStatusSymbol = playingStatus.contains("paused") ? mRoot.getResources().getDrawable(R.mipmap.browseav_play) : mRoot.getResources().getDrawable(R.mipmap.browseav_pause);
            ((ImageButton) mRoot.findViewById(R.id.avPause)).setImageDrawable(playingStatusSymbol);

            String playingObjectID = mAVTerminal.getPlayingID();
            // Resolves track details through the audio group helper using the terminal's playing
            // id; a null result skips every detail below, so title, rows, cover and time keep
            // their previous values.
            AudioObject playingObject = ((AVAudioGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(4)).getCurrentPlayingObject(playingObjectID);

            if (playingObject != null) {

                // The literal text "null" counts as missing. The title collapses with GONE, while
                // the three rows below use INVISIBLE so their positions do not shift.
                if (playingObject.getTitle() == null || playingObject.getTitle().equals("null")) {
                    mSongTitle.setVisibility(View.GONE);
                } else {
                    mSongTitle.setText(playingObject.getTitle());
                }

                if (playingObject.getAlbum() == null || playingObject.getAlbum().equals("null")) {
                    m1stLabel.setVisibility(View.INVISIBLE);
                    m1stText.setVisibility(View.INVISIBLE);
                } else {
                    m1stLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_album));
                    m1stText.setText(playingObject.getAlbum());
                }

                if (playingObject.getArtist() == null || playingObject.getArtist().equals("null")) {
                    m2ndLabel.setVisibility(View.INVISIBLE);
                    m2ndText.setVisibility(View.INVISIBLE);
                } else {
                    m2ndLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_artist));
                    m2ndText.setText(playingObject.getArtist());
                }

                if (playingObject.getYear() == null || playingObject.getYear().equals("null")) {
                    m3rdLabel.setVisibility(View.INVISIBLE);
                    m3rdText.setVisibility(View.INVISIBLE);
                } else {
                    m3rdLabel.setText(mRoot.getResources().getString(R.string.av_library_now_playing_year));
                    m3rdText.setText(playingObject.getYear());
                }

                // A null or empty cover URL leaves the previous image and its visibility
                // unchanged.
                if (playingObject.getCoverUrl() != null && !playingObject.getCoverUrl().isEmpty()) {
                    Uri uri = LinkUtil.parseLink(LinkUtil.getLink(playingObject.getCoverUrl(), ""));
                    mCover.setImageURI(uri);
                    mCover.setVisibility(View.VISIBLE);
                }

				/* ELAPSED TIME */
                try {
                    // Current time is parsed as whole seconds for TimeUtils.seconds2Time; a
                    // non-numeric value is logged in its own catch so the fields set above are
                    // kept.
                    mElapsedTime.setText(TimeUtils.seconds2Time(Integer.parseInt(mAVTerminal.getCurrtime())));
                } catch (Throwable t) {
                    Log.error("Parsing elapsed time", t);
                }
            }
        } catch (Throwable t) {
            Log.error("Exception on parsing now playing info", t);
        }
    }

    @Override
    public void onDestroy() {
    }


}
