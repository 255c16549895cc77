/*
 * Lists playlists, with each row showing a description and a creation line built from the
 * playlist's timestamp and public flag. setDeleteMode turns swiping and the inline delete button
 * on or off for every row and rebinds them. Deleting a row posts a PlayListDeleteEvent and then
 * removes it locally. Tapping a row posts a PlayListClickedEvent with the playlist's id and
 * tracks.
 */
package it.obderix.sealux.adapters.av;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.events.PlayListClickedEvent;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.utils.StringFormatter;

import java.util.Calendar;

public class PlayListsAdapter extends AVBaseRVAdapter<PlayListObject> {

    private boolean onDeleteMode = false;

    /**
     * Posted on EventBus before a playlist is removed from the list, carrying the removed object.
     */
    public class PlayListDeleteEvent{
        public PlayListObject playList;
        PlayListDeleteEvent(PlayListObject object){
            playList = object;
        }
    }

    public PlayListsAdapter(Context context){
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder obj,int position) {
        final PlayListObject object = getDataList().get(position);
        final PlaylistViewHolder holder = (PlaylistViewHolder) obj;

        boolean isPublic = object.isPublic();
        holder.tv_creation_date.setText(holder.prepareCreationDate(isPublic,object.getCreat()));
        holder.tv_description.setText(StringFormatter.singleLine(object.getDesc()));

        // A recycled holder may still have an open panel from another item, so it is closed
        // without animation before swiping is enabled or disabled.
        holder.swipeLayout.close(false);
        holder.swipeLayout.setSwipeEnabled(onDeleteMode);

        holder.tv_delete.setVisibility(onDeleteMode?View.VISIBLE:View.GONE);

        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time; a negative index means the playlist is no
                // longer in the list, so nothing is posted or removed.
                int index = mList.indexOf(object);
                if (index < 0) {
                    return;
                }

                EventBus.getDefault().post(new PlayListDeleteEvent(object));

                getDataList().remove(index);

                notifyDataSetChanged();
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the swipe panel; deletion happens through buttonDelete.
                holder.swipeLayout.open(true);
            }
        });

        holder.foregroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PlayListClickedEvent(object.getPlayListlId(),object.getTracks()));
            }
        });
    }


    public void setDeleteMode(boolean enable){
        onDeleteMode = enable;
        notifyDataSetChanged();
    }
    @Override
    protected int getPageType() {
        return 23;
    }

    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView tv_description;
        TextView tv_creation_date;
        private SwipeLayout swipeLayout;
        View foregroundContainer;
        Button buttonDelete;
        Button tv_delete;
        public View mView;

        PlaylistViewHolder(View view){
            super(view);
            mView = view;

            tv_description = (TextView)mView.findViewById(R.id.tv_description);
            tv_creation_date = (TextView)mView.findViewById(R.id.tv_creation_date);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            foregroundContainer = itemView.findViewById(R.id.item_foreground_container);

            buttonDelete = (Button)itemView.findViewById(R.id.delete_button);
            tv_delete = (Button)itemView.findViewById(R.id.tv_delete);
        }

        /**
         * Builds the text for the playlist date of creation
         * @param isPublic whether the playlist is public or personal
         * @param strTime creation time in milliseconds
         * @return the formatted creation text
         */
        private String prepareCreationDate(boolean isPublic,String strTime ){
            // strTime must be a decimal count of milliseconds; a null or non-numeric string makes
            // parseLong throw NumberFormatException.
            long lTime = Long.parseLong(strTime);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lTime);

            long year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, so January comes back as 0 and is shown as 1.
            long month = c.get(Calendar.MONTH) + 1;
            long day = c.get(Calendar.DAY_OF_MONTH);

            long hour = c.get(Calendar.HOUR_OF_DAY);
            long min = c.get(Calendar.MINUTE);

            String type = isPublic?mView.getResources().getString(R.string.playlist_type_public): mView.getResources().getString(R.string.playlist_type_personal);
            // The format string receives six values in this order: type, year, month, day, hour
            // and minute.
            String text = mView.getResources().getString(R.string.playlist_created_on,type,year,month,day,hour, min);

            return text;
        }
    }
}
