/*
 * Builds one row per season, showing a thumbnail, a title and an episode count. Tapping a row
 * posts an AVPanelItemClickEvent with the season id. A fresh row view is inflated on every getView
 * call, and add mode has no effect here.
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
import it.obderix.sealux.events.AVPanelItemClickEvent;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.utils.StringFormatter;

import java.util.ArrayList;

public class SeasonsShowAdapter extends ParallaxAdapter<SeasonShow> {

    public SeasonsShowAdapter(Context context, ArrayList<SeasonShow> array){
        super(context,-1,array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final SeasonShow seasonObj = getItem(position);

        View rowView = inflater.inflate(R.layout.av_season_row_item, parent, false);
        SimpleDraweeView seasonThumbnail = (SimpleDraweeView) rowView.findViewById(R.id.avSeasonThumbnail);
        TextView seasonTitle= (TextView) rowView.findViewById(R.id.avSeasonTitle);
        TextView seasonDescription = (TextView) rowView.findViewById(R.id.avSeasonDescription);

        seasonThumbnail.setImageURI(seasonObj.getThumbnail_url());

        seasonTitle.setText(StringFormatter.singleLine(seasonObj.getTitle()));

        // The episode count is stored as a string and is parsed to an int for the formatted text;
        // a non-numeric value throws NumberFormatException.
        String seasonDesc= seasonDescription.getResources().getString(R.string.av_library_season_episodes,Integer.parseInt(seasonObj.getEpisodes()));
        seasonDescription.setText(seasonDesc);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event carries only the season id and a fixed type value.
                EventBus.getDefault().post(new AVPanelItemClickEvent(seasonObj.getId(), 33));
            }
        });
        return rowView;
    }

    @Override
    public void setAddMode(boolean enable) {
        // seasons have no add mode
    }
}
