/*
 * Backs the list of songs inside one playlist. Each AudioObject is bound either as a numbered row
 * showing its duration or as a swipeable row with delete, drag-handle and add controls. The mode
 * methods set three flags and rebind every row, and binding shows or hides the controls from those
 * flags. Tapping a row asks the browse manager's group handler to play the playlist whose id was
 * given to setPlaylistID, starting at the tapped track. Deletes, drag moves and adds are reported
 * as EventBus events carrying list indices, and binding the last row calls the load-more listener,
 * whose new items arrive through addData and are re-sorted by getPos.
 */
package it.obderix.sealux.adapters.av;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.dragdrop.helper.ItemTouchHelperAdapter;
import it.obderix.sealux.adapters.dragdrop.helper.ItemTouchHelperViewHolder;
import it.obderix.sealux.adapters.dragdrop.helper.OnStartDragListener;
import it.obderix.sealux.events.TrackAddedToPlaylistEvent;
import it.obderix.sealux.events.TrackRemovedFromPlaylistEvent;
import it.obderix.sealux.events.TracksAppendedToPlaylistEvent;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.groups.legacy.SongsAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.SongsAudioPlexGroupHelper;
import it.obderix.sealux.listener.OnLoadMoreListener;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.StringFormatter;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayListSongsAdapter extends AVBaseRVAdapter<AudioObject> implements ItemTouchHelperAdapter {


    /**
     * Named list modes for callers; the adapter itself tracks its mode through the boolean flags
     * below, not through this enum.
     */
    public enum AudioTrackListMode{
        NORMAL,
        ENTER_EDIT,
        ENTER_ADD,
        UPDATE,
        ENTER_DELETE
    }

    public static final String KEY_SONGS_LIST_MODE = "songs_list_mode";

    private static final String TAG = "AudioTrackAdapter";
    private OnStartDragListener mDragStartListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Flags read while binding rows; the enter methods always set all three together, so add mode
     * and edit mode are never on at the same time.
     */
    private boolean isInEditMode = false;
    private boolean isInAddMode = false;
    private boolean isInDeleteMode = false;
    /**
     * Playlist id sent with every play request; stays 0 until setPlaylistID is called.
     */
    private int mPlaylistID;

    public PlayListSongsAdapter(Context context){
        super(context);
    }

    /**
     * Drops both listener references; binding checks each for null, so rows still bind afterwards,
     * just without drag start or load-more.
     */
    public void deinit(){
        mOnLoadMoreListener = null;
        mDragStartListener = null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // View type 3 gets the plain duration row and 4 the editable description row; any other
        // type gets no holder from this method.
        switch (viewType){
            case 3: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_audio_track_duration, parent, false);
                return new TrackDurationViewHolder(view);
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_audio_track_description, parent, false);
                return new TrackDescriptionViewHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final AudioObject audioObj = getDataList().get(position);

        switch (getItemViewType(position)){
            case 3:
                final TrackDurationViewHolder durationHolder = (TrackDurationViewHolder) holder;
                durationHolder.trackTitle.setText(StringFormatter.singleLine(audioObj.getTrack_name()));
                durationHolder.trackDuration.setText(audioObj.getTrack_length());
                durationHolder.trackNumber.setText(String.format("%d.",audioObj.getTrack_no()));
                durationHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(4);
                        ArrayList<String> playList = new ArrayList<String>();

                        // The index is looked up when the row is tapped rather than taken from the
                        // bound position, because deletes and moves can shift rows after binding.
                        int audioObjPosition = mList.indexOf(audioObj) ;

                        // play the playlist starting from this track (1-based)
                        playList.add("plistid://" + Integer.toString(mPlaylistID));
                        // For example, a track at index 2 is sent as "3".
                        playList.add(Integer.toString(audioObjPosition+1));

                        // Only these two handler types receive the request; any other handler, or
                        // null, makes the tap do nothing.
                        if(handler instanceof SongsAudioPlexGroupHelper){
                            ((SongsAudioPlexGroupHelper)handler).playSongs(playList);
                        }
                        else if(handler instanceof SongsAudioGroupHelper){
                            ((SongsAudioGroupHelper)handler).playSongs(playList);
                        }
                    }
                });
                break;
            case 4:
                final TrackDescriptionViewHolder audioTrackViewHolder = (TrackDescriptionViewHolder) holder;
                audioTrackViewHolder.trackTitle.setText(StringFormatter.singleLine(audioObj.getTrack_name()));
                audioTrackViewHolder.trackDescription.setText(StringFormatter.singleLine(audioObj.getAlbum() + " - " + audioObj.getArtist()));
                // Holders are recycled, so a swipe panel left open for an earlier item is closed
                // first; false closes it without animation.
                audioTrackViewHolder.swipeLayout.close(false);

                audioTrackViewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The drag starts on the first touch of the handle, with no long press;
                        // returning false leaves the event for other handlers.
                        if (MotionEventCompat.getActionMasked(event) ==
                                MotionEvent.ACTION_DOWN) {
                            if (mDragStartListener != null) {
                                mDragStartListener.onStartDrag(audioTrackViewHolder);
                            }
                        }
                        return false;
                    }
                });

                audioTrackViewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is posted before the item is removed, so listeners get the
                        // position the track had in the list.
                        int index = mList.indexOf(audioObj);
                        EventBus.getDefault().post(new TrackRemovedFromPlaylistEvent(index));

                        getDataList().remove(index);

                        // The whole list is rebound, which also refreshes every row's stored index
                        // lookups.
                        notifyDataSetChanged();
                    }
                });

                audioTrackViewHolder.buttonDelete2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button only reveals the swipe panel; the removal itself happens
                        // through buttonDelete inside it.
                        audioTrackViewHolder.swipeLayout.open(true);
                    }
                });

                audioTrackViewHolder.foregroundContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(4);
                        ArrayList<String> playList = new ArrayList<String>();

                        int audioObjPosition = mList.indexOf(audioObj) ;

                        // play the playlist starting from this track (1-based)
                        playList.add("plistid://" + Integer.toString(mPlaylistID));
                        playList.add(Integer.toString(audioObjPosition+1));

                        if(handler instanceof SongsAudioPlexGroupHelper){
                            ((SongsAudioPlexGroupHelper)handler).playSongs(playList);
                        }
                        else if(handler instanceof SongsAudioGroupHelper){
                            ((SongsAudioGroupHelper)handler).playSongs(playList);
                        }
                    }
                });
                audioTrackViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only posts the track for appending; this adapter's list is not changed
                        // here.
                        EventBus.getDefault().post(new TracksAppendedToPlaylistEvent(audioObj));
                    }
                });

                // Swiping, the inline delete button and the drag handle are available only in edit
                // mode, which delete mode also turns on; the add button shows only in add mode.
                audioTrackViewHolder.swipeLayout.setSwipeEnabled(isInEditMode);

                VisibilityUtil.gone(audioTrackViewHolder.buttonDelete2)
                        .orVisibleIf(isInEditMode);

                VisibilityUtil.gone(audioTrackViewHolder.handleView)
                        .orVisibleIf(isInEditMode);

                VisibilityUtil.gone(audioTrackViewHolder.addButton)
                        .orVisibleIf(isInAddMode);
                break;

        }

        // Binding the last row asks for the next page; this happens again each time that row is
        // rebound, for example after notifyDataSetChanged.
        if (position == getDataList().size() - 1 && mOnLoadMoreListener!= null){
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    protected void onBindCoverViewHolder(CoverHeaderViewHolder holder, int position) {
        // Reads the cover URL from the item one past the given position, and only when the list
        // has more than one item; otherwise the cover is left untouched.
        if(getDataList().size()>1){
            Uri uri= LinkUtil.parseLink(getDataList().get(position+1).getCoverUrl());
            holder.coverImage.setImageURI(uri);
        }
    }

    public void setStartDragListener(OnStartDragListener dragStartListener){
        this.mDragStartListener = dragStartListener;
    }

    @Override
    public void onItemDismiss(int position) {
        // Unlike the delete button, a dismiss posts no event; notifyItemRemoved updates only that
        // row.
        getDataList().remove(position);

        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The moving track is captured before the swap so that the add event carries it.
        AudioObject video = getItem(fromPosition);

        // The two entries trade places; moving from 2 to 3 is reported as a removal at 2 followed
        // by an insertion of the same track at 3.
        Collections.swap(getDataList(),fromPosition, toPosition);

        //delete old item and then add new
        EventBus.getDefault().post(new TrackRemovedFromPlaylistEvent(fromPosition));
        EventBus.getDefault().post(new TrackAddedToPlaylistEvent(video,toPosition));

        notifyItemMoved(fromPosition,toPosition);

        // True tells the touch helper the move was accepted.
        return true;
    }

    @Override
    public void clear() {
        super.clear();

        // Clearing also resets every mode, so a reloaded list starts in normal mode and all rows
        // are rebound.
        enterNormalMode();
    }

    public void onEnterEditMode(){

        isInAddMode = false;
        isInEditMode = true;
        isInDeleteMode = false;

        notifyDataSetChanged();
    }

    /**
     * Delete mode keeps edit mode on too, so rows show the same swipe, handle and inline delete
     * controls as in edit mode.
     */
    public void onEnterDeleteMode(){

        isInAddMode = false;
        isInEditMode = true;
        isInDeleteMode = true;

        notifyDataSetChanged();
    }

    /**
     * Add mode switches edit off, which hides the drag and delete controls and shows only the add
     * button.
     */
    public void onEnterAddMode(){

        isInEditMode = false;
        isInAddMode = true;
        isInDeleteMode = false;

        notifyDataSetChanged();
    }

    public void enterNormalMode(){
        isInEditMode = false;
        isInAddMode = false;
        isInDeleteMode = false;

        notifyDataSetChanged();
    }

    /**
     * Adds the item and sorts the list by position
     * @param videoObject item to add
     */
    @Override
    public void addData(AudioObject videoObject) {

        super.addData(videoObject);

        // The list is re-sorted after every add, so rows stay ordered by getPos whatever order
        // pages arrive in; Collections.sort is stable, so equal positions keep their insertion
        // order.
        Collections.sort(mList, new Comparator<AudioObject>() {
            @Override
            public int compare(AudioObject lhs, AudioObject rhs) {

                // Subtraction gives the sign of the order: positions 5 and 2 give 3, so the item
                // at position 2 sorts first.
                return lhs.getPos() - rhs.getPos();
            }
        });
    }

    public void setPlaylistID(int mPlaylistID) {
        this.mPlaylistID = mPlaylistID;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    protected int getPageType() {
        return 10021;
    }

    /**
     * Holder for the editable row; its selection callback paints the row light gray and its clear
     * callback sets color 0, which is fully transparent.
     */
    private class TrackDescriptionViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView trackDescription;
        TextView trackTitle;
        ImageView handleView;
        ImageView addButton;
        SwipeLayout swipeLayout;
        View foregroundContainer;

        private View view;
        Button buttonDelete2;
        Button buttonDelete;
        public TrackDescriptionViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            trackTitle = (TextView) itemView.findViewById(R.id.tv_song_name);
            trackDescription = (TextView) itemView.findViewById(R.id.tv_description);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            addButton = (ImageView) itemView.findViewById(R.id.add_button);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            foregroundContainer = itemView.findViewById(R.id.item_foreground_container);

            buttonDelete = (Button)itemView.findViewById(R.id.delete_button);
            buttonDelete2 = (Button)itemView.findViewById(R.id.tv_delete);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Holder for the plain row with number, title and duration; it has no edit controls.
     */
    private class TrackDurationViewHolder extends RecyclerView.ViewHolder{
        private View view;
        TextView trackDuration;
        TextView trackNumber;
        TextView trackTitle;
        public TrackDurationViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            trackNumber = (TextView) itemView.findViewById(R.id.track_number);
            trackDuration = (TextView) itemView.findViewById(R.id.track_duration);
            trackTitle = (TextView) itemView.findViewById(R.id.track_title);
        }
    }
}
