/*
 * Shows an album's songs as rows with index, title and length, plus an optional add button.
 * Tapping a row builds a play request from the ids of every AudioObject in adapter order, marks
 * the tapped one, and hands the request to the browse manager's group handler. The add button is
 * visible only in add mode and posts a TrackAddedToPlaylistEvent for its track.
 */
package it.obderix.sealux.adapters.av;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.TrackAddedToPlaylistEvent;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.groups.legacy.SongsAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.SongsAudioPlexGroupHelper;
import it.obderix.sealux.objects.av.AVItem;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.utils.StringFormatter;

import java.util.ArrayList;

public class SongAudioAdapter extends ParallaxAdapter<AudioObject> {

    private boolean onAddMode = false;

    public SongAudioAdapter(Context context, ArrayList<AudioObject> array,boolean enableAdd){
        super(context,R.layout.av_album_row_item,array);
        onAddMode = enableAdd;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The position is copied into a final local so the click listener can capture it.
        final int rowPosition = position;

        final AudioObject audioObj = getItem(rowPosition);
        // Inflating with a null parent means layout parameters from the row's root element are not
        // applied.
        View rowView = inflater.inflate(R.layout.av_album_row_item, null);

        TextView songIndex = (TextView) rowView.findViewById(R.id.avAlbumSongIndex);
        TextView songTime= (TextView) rowView.findViewById(R.id.avAlbumSongTime);
        TextView songDescription = (TextView) rowView.findViewById(R.id.avAlbumSongDescription);

        ImageButton addButton = (ImageButton)rowView.findViewById(R.id.song_add);

        // Visibility follows the flag at the time the row is built; setAddMode only changes the
        // flag, so visible rows change only when getView builds them again.
        addButton.setVisibility(onAddMode? View.VISIBLE:View.GONE);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -2 appends the track at the end of the playlist
                EventBus.getDefault().post(new TrackAddedToPlaylistEvent(audioObj,-2));
            }
        });

        songDescription.setText(StringFormatter.singleLine(audioObj.getTrack_name()));

        songTime.setText(audioObj.getTrack_length());

        songIndex.setText(String.format("%d.",audioObj.getTrack_no()));

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playSongsFromPosition(rowPosition);
            }
        });

        return rowView;
    }
    @Override
    public void setAddMode(boolean enable) {

        onAddMode = enable;
    }

    /**
     * For three tracks with ids a, b and c and position 1, the list sent is a, b*, c.
     */
    public void playSongsFromPosition(int position){
        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(4);
        ArrayList<String> playList = new ArrayList<String>();

        for (int i=0;i<getCount();i++){

            AVItem item = getItem(i);

            // Items that are not AudioObjects are left out, but position is still compared with
            // the adapter index i, not with the index in the play list.
            if(item instanceof AudioObject){

                AudioObject object = (AudioObject) item;
                // the starting track is marked with a trailing "*"
                if(position == i){
                    playList.add(object.getId() + "*");
                }
                else {
                    playList.add(object.getId());
                }
            }
        }

        // As with playlist rows, only these two handler types play the list; any other handler
        // leaves the tap without effect.
        if(handler instanceof SongsAudioPlexGroupHelper){
            ((SongsAudioPlexGroupHelper)handler).playSongs(playList);
        }
        else if(handler instanceof SongsAudioGroupHelper){

            ((SongsAudioGroupHelper)handler).playSongs(playList);
        }
    }
}
