/*
 * Shows a show's episodes as rows with a cover, a numbered single-line title and a runtime, built
 * on ParallaxAdapter's ArrayAdapter. Tapping a row posts the episode id on the default EventBus
 * with the fixed type 34.
 */
package it.obderix.sealux.adapters.av;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.AVPanelItemClickEvent;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.utils.StringFormatter;

import java.util.ArrayList;

public class EpisodesShowAdapter extends ParallaxAdapter<EpisodeShow> {

    /**
     * The -1 resource is never inflated, because getView is overridden.
     */
    public EpisodesShowAdapter(Context context, ArrayList<EpisodeShow> items) {
        super(context, -1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final EpisodeShow episode = getItem(position);

        View row;

        // A new row is inflated on every call, and convertView is not reused.
        row = inflater.inflate(R.layout.av_season_row_item, parent, false);

        SimpleDraweeView coverUri = (SimpleDraweeView) row.findViewById(R.id.avSeasonThumbnail);
        TextView title = (TextView) row.findViewById(R.id.avSeasonTitle);
        TextView artist = (TextView) row.findViewById(R.id.avSeasonDescription);

        coverUri.setImageURI(episode.getCoverUrl());

        // Example: position 3 and title "Pilot" give "3. Pilot", with line breaks removed by
        // singleLine.
        title.setText(StringFormatter.singleLine(String.format("%d. %s", episode.getPos(), episode.getTitle())));


        // The runtime value goes through Utils.seconds2Runtime before filling the string resource.
        artist.setText(getContext().getResources().getString(R.string.multimedia_video_runtime,
                Utils.seconds2Runtime(episode.getRunTime())));


        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AVPanelItemClickEvent(episode.getId(), 34));
            }
        });

        return row;
    }

    /**
     * Add mode is not used by this adapter.
     *
     * @param add boolean
     */
    @Override
    public void setAddMode(boolean add) {

    }
}
