/*
 * Shows the songs of one album under a parallax header with the album's title, artist, year and
 * cover. The page listens to the song and album groups. update queries songs for mAlbum, and
 * onUpdateData sorts the returned tracks by track number and refreshes the cover when albums
 * arrive. updateCover looks the album up among the loaded albums and, when it is absent, asks the
 * album group for it. In add mode the header shows an add button instead of play.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.adapters.av.ParallaxAdapter;
import it.obderix.sealux.adapters.av.PlayListSongsAdapter;
import it.obderix.sealux.adapters.av.SongAudioAdapter;
import it.obderix.sealux.events.TrackAddedToPlaylistEvent;
import it.obderix.sealux.events.generic.AlbumAVCondition;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.objects.av.AudioAlbum;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVParallaxPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class AVAlbumSongsContentPage extends AVParallaxPage<AudioObject> {
    /**
     * Backing list handed to the song adapter in createAdapter; it is emptied and set to null in
     * onDestroy.
     */
    private ArrayList<AudioObject> mData;
    private TextView mAVSongsAlbumTitle;
    private TextView mAVSongsAlbumArtist;
    private TextView mAVSongsAlbumYear;
    private ImageButton mAVSongsAlbumAdd;
    private ImageButton mAVSongsAlbumPlay;
    /**
     * Null until createAdapter runs; the header's play button starts playback through it.
     */
    private SongAudioAdapter mSongAudioAdapter;
    /**
     * Key of the album being shown: it is compared with AudioAlbum.getKey in updateCover and
     * passed as the album filter in update.
     */
    private String mAlbum ;


    public AVAlbumSongsContentPage(){
        super();
        mData = new ArrayList<>();

        // group 4: songs
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(4);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);

        // group 3: albums
        handler = ArcaApp.get().getBrowseAVManager().getGroupID(3);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);

        mSongAudioAdapter=null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers with the song and album groups once the view exists; onDestroy removes the
        // page from both.
        ArcaApp.get().getBrowseAVManager().getGroupID(4).addListener(this);
        ArcaApp.get().getBrowseAVManager().getGroupID(3).addListener(this);
    }

    @Override
    protected void prepareView() {
        super.prepareView();
        mAVSongsAlbumTitle = (TextView) mRoot.findViewById(R.id.avSongsAlbumTitle);
        mAVSongsAlbumArtist = (TextView) mRoot.findViewById(R.id.avSongsAlbumArtist);
        mAVSongsAlbumYear = (TextView) mRoot.findViewById(R.id.avSongsAlbumYear);
        mAVSongsAlbumAdd = (ImageButton) mRoot.findViewById(R.id.avSongsAlbumsAdd);
        mAVSongsAlbumPlay = (ImageButton) mRoot.findViewById(R.id.avSongsAlbumsPlay);
    }

    @Override
    public int getLayoutId() {
        return R.layout.av_album_content_page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(3).removeListener(this);
        ArcaApp.get().getBrowseAVManager().getGroupID(4).removeListener(this);
        // mData is null after this, so nothing that reads it, such as createAdapter, may run after
        // destruction.
        mData.clear();
        mData = null;
    }

    @Override
    public void update() {
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(4);
        // Filters songs by the current search text and album, with the third filter left null.
        // Results are delivered to onUpdateData, and the progress view is shown until then.
        group.setQuery(dataHolder().searchQueries().songsQuery,mAlbum,null);
        group.collect();
        showProgressView(true);
    }

    @Override
    public void updatePage(Bundle args) {
        super.updatePage(args);
        if(args != null)
        {
            // Add mode is on only when the arguments carry the ENTER_ADD ordinal. A missing key
            // reads as 0 from getInt, and null arguments turn add mode off. The flag drives the
            // header buttons in updateCover.
            if(args.getInt("songs_list_mode") == PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal())
                mOnAddMode = true;
            else
                mOnAddMode = false;
        } else
            mOnAddMode = false;
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> set) {
        // Sorts the delivered objects by type: AudioObjects are gathered as tracks, any AudioAlbum
        // only triggers a cover refresh, and other types are ignored. If no AudioObject arrives,
        // the current song list is left as it is.
        Iterator<Object> iterator = set.iterator();
        boolean update_cover = false;
        ArrayList<AudioObject> song_list = new ArrayList<>();
        boolean update_list = false;
        while(iterator.hasNext())
        {
            Object o = iterator.next();
            if(o instanceof AudioObject)
            {
                update_list = true;
                AudioObject tmp = (AudioObject) o;
                song_list.add(tmp);
            }
            else if(o instanceof AudioAlbum) {
                update_cover = true;
            }
        }

        if(update_cover)
            ArcaApp.get().postMainThread(this, new Runnable() {
                @Override
                public void run() {
                    updateCover();
                }
            });

        if(update_list)
        {
            // order songs by track number
            Collections.sort(song_list, new Comparator<AudioObject>() {
                @Override
                public int compare(AudioObject o1, AudioObject o2) {

                    int t1 = o1.getTrack_no();
                    int t2 = o2.getTrack_no();

                    // Ascending by track number, so tracks 3, 1, 2 come out as 1, 2, 3.
                    // Collections.sort is stable, so equal track numbers keep the set's iteration
                    // order.
                    return t1-t2;
                }
            });

            // Hands the sorted tracks to the base page's updateData.
            updateData(song_list);
        }
    }

    public void setAlbum(String album)
    {
        // A null album is stored as "*", so mAlbum is non-null after this call.
        if(album == null)
            mAlbum = "*";
        else
            mAlbum = album;
    }


    @Override
    protected void updateCover() {
        super.updateCover();
        AudioAlbum res = null;

        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(3);
        // Linear scan of the albums the album group currently holds, looking for the one whose key
        // equals mAlbum; objects that are not albums are skipped.
        Iterator<Object> iterator = handler.getDataObjs().iterator();
        while (iterator.hasNext())
        {
            Object o = iterator.next();
            if(!(o instanceof AudioAlbum))
                continue;

            AudioAlbum tmp = (AudioAlbum)o;
            if(!tmp.getKey().equals(mAlbum))
                continue;
            else
            {
                res = tmp;
                break;
            }
        }

        // album not loaded yet: request it
        if(res == null) {
            if(mAlbum!=null) {
                // The other three filters are sent empty. When the group later delivers an
                // AudioAlbum, onUpdateData posts updateCover again, and this time the scan can
                // find it.
                handler.setQuery("","","",mAlbum);
                handler.collect();
            }
            return;
        }
        final AudioAlbum album = res;
        mAVSongsAlbumTitle.setText(album.getTitle());
        mAVSongsAlbumArtist.setText(album.getArtist());
        // A missing year hides the field with INVISIBLE, which keeps its space in the header
        // layout.
        if(album.getYear() != null) {
            mAVSongsAlbumYear.setText(AlphabeticalListAdapter.normalize(album.getYear()));
            mAVSongsAlbumYear.setVisibility(View.VISIBLE);
        }
        else {
            mAVSongsAlbumYear.setVisibility(View.INVISIBLE);
        }

        updateCoverImage(album.getCoverUrl());
        // Play and add never show together: play appears outside add mode and add appears only in
        // add mode.
        mAVSongsAlbumPlay.setVisibility(mOnAddMode ? View.GONE : View.VISIBLE);
        mAVSongsAlbumPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the album from its first track through the adapter built in createAdapter.
                mSongAudioAdapter.playSongsFromPosition(0);
            }
        });

        mAVSongsAlbumAdd.setVisibility(mOnAddMode ? View.VISIBLE : View.GONE);
        // Copied into a final local so the anonymous click listener can capture it.
        final String albumID = album.getKey();
        if(mOnAddMode)
        {
            mAVSongsAlbumAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumAVCondition condition = new AlbumAVCondition(albumID);
                    // Asks subscribers to add the whole album by posting a condition keyed on its
                    // ID, not individual tracks.
                    EventBus.getDefault().post(new TrackAddedToPlaylistEvent(condition,-1));
                }
            });
        }
    }

    @Override
    protected ParallaxAdapter<AudioObject> createAdapter() {
        // The adapter receives mOnAddMode as a value at creation, so later changes made by
        // updatePage do not reach it.
        mSongAudioAdapter = new SongAudioAdapter(getContext(),mData,mOnAddMode);
        return mSongAudioAdapter;
    }

    @Override
    protected View getViewHeader() {
        LayoutInflater inflater = (LayoutInflater) mRoot.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, which gives a new header view on each call.
        View view = inflater.inflate(R.layout.av_album_content_header,null);
        return view;
    }
}
