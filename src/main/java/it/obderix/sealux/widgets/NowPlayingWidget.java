package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a now playing button
 */
public class NowPlayingWidget extends ArcaWidget {


    /**
     * Inflates a new, unattached now-playing view on every call. No settings are consulted.
     */
    @Override
    protected View createView(){
        View now_playing = null;
        LayoutInflater infalter = LayoutInflater.from(mContext);
        // load layout for this widget
        now_playing = infalter.inflate(R.layout.widget_now_playing, null);
        return now_playing;
    }

}
