/*
 * Shows the details of one movie from AV group 7, with a play or pause button for it. setContent
 * stores the movie id, and bindData looks the movie up in the group. bindData runs from
 * onViewCreated, update, updatePage, AvObjectUpdate events and listener deliveries. It either
 * fills the views or, while the movie is missing, asks the group for it once; toggleViewVisibility
 * then switches between the content frame and the progress bar. Play hands the movie to the group
 * with this page as OnResumePtResponse, and onResumePtReceived either plays at once or opens a
 * resume popup.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.Utils;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.AVVideoGroupHelper;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVBasePage;
import it.obderix.sealux.panels.browse_av.avpanel.listeners.OnResumePtResponse;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.HashSet;

public class AVVideoContentPage extends AVBasePage<Movie> implements OnResumePtResponse {
	/**
	 * Id of the movie to show, set by setContent; bindData does nothing while it is null.
	 */
	private String mContentID;
	private View mContainer;
	private Movie mMovie;
    private PopupWindow mPopupWindow;
    /**
     * Last id a group query was started for; it keeps bindData from querying again on every run
     * while the movie is still missing, and updatePage resets it.
     */
    private String mRequestedID;

	@Override
	public void onViewCreated(View v, @Nullable Bundle data) {
		super.onViewCreated(v, data);
		mContainer = v;
		bindData();
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(7);
        group.addListener(this);
        mAVGroupHandlerList.add(group);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AVGroupHandler group = ArcaApp.get().getBrowseAVManager().getGroupID(7);
        group.removeListener(this);
    }

    @Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void bindData(){
		if (mContentID == null) return;

        AVVideoGroupHelper group = (AVVideoGroupHelper)ArcaApp.get().getBrowseAVManager().getGroupID(7);
        // The selected terminal for the selected area supplies its playing id, which the group
        // resolves to nowPlaying; with no terminal, nowPlaying stays null and the play button is
        // shown.
        AVTerminal selectedClientInfo = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
        Movie nowPlaying = selectedClientInfo != null ? group.getCurrentPlayingMovie(selectedClientInfo.getPlayingID()) : null;

        mMovie =  group.getMovie(mContentID);

        if (mMovie == null) {
            // Example: the first call for id X with no movie starts a query and records X; later
            // calls for X, such as from AvObjectUpdate events, skip the query until the group has
            // the movie or updatePage clears mRequestedID.
            if (!mContentID.equals(mRequestedID)) {
                mRequestedID = mContentID;
                group.setQuery("", "", "", mContentID);
                group.collect();
            }
        }
        else {

            SimpleDraweeView cover = (SimpleDraweeView) mContainer.findViewById(R.id.cover);

            TextView title = (TextView) mContainer.findViewById(R.id.video_contents_title);
            TextView director = (TextView) mContainer.findViewById(R.id.video_contents_director);
            TextView genre = (TextView) mContainer.findViewById(R.id.video_contents_genre);
            TextView runtime = (TextView) mContainer.findViewById(R.id.video_contents_runtime);
            TextView year = (TextView) mContainer.findViewById(R.id.video_contents_year);
            TextView descripton = (TextView) mContainer.findViewById(R.id.video_contents_description);
            AppCompatImageButton play = (AppCompatImageButton) mContainer.findViewById(R.id.video_contents_playButton);
            descripton.setMovementMethod(new ScrollingMovementMethod());

            cover.setImageURI(LinkUtil.parseLink(mMovie.getCoverUrl()));
            title.setText(mMovie.getTitle());

            // Director, genre, year and runtime are each shown only when present and not the
            // literal string "null"; otherwise the view is made INVISIBLE, so the layout keeps its
            // space.
            if (mMovie.getDirector() != null && !mMovie.getDirector().equals("null")) {
                director.setText(AlphabeticalListAdapter.normalize(mMovie.getDirector()));
                director.setVisibility(View.VISIBLE);
            } else {
                director.setVisibility(View.INVISIBLE);
            }

            if (mMovie.getGenre() != null && !mMovie.getGenre().equals("null")) {
                genre.setText(AlphabeticalListAdapter.normalize(mMovie.getGenre()));
                genre.setVisibility(View.VISIBLE);
            } else {
                genre.setVisibility(View.INVISIBLE);
            }

            if (mMovie.getYear() != null && !mMovie.getYear().equals("null")) {
                year.setText(AlphabeticalListAdapter.normalize(mMovie.getYear()));
                year.setVisibility(View.VISIBLE);
            } else {
                year.setVisibility(View.INVISIBLE);
            }

            if (mMovie.getRunTime() != null && !mMovie.getRunTime().equals("null")) {
                // The runtime value goes through Utils.seconds2Runtime before being normalized.
                runtime.setText(AlphabeticalListAdapter.normalize(Utils.seconds2Runtime(mMovie.getRunTime())));
                runtime.setVisibility(View.VISIBLE);
            } else {
                runtime.setVisibility(View.INVISIBLE);
            }

            descripton.setText(mMovie.getPlot());


            // Pause is offered only when the terminal reports getplaying "True" and status
            // "playing", and its current movie has this movie's id; every other case offers play.
            if (selectedClientInfo != null && nowPlaying != null && selectedClientInfo.getGetplaying().equals("True") && selectedClientInfo.getStatus().equals("playing") && mMovie.getId().equals(nowPlaying.getId())) {
                play.setBackgroundResource(R.mipmap.pause_circle);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pause is sent as a simple protocol command addressed to the selected
                        // terminal.
                        ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_pause", ObjectStore.get().getSelectedAVTerminal()));
                    }
                });
            } else {
                play.setBackgroundResource(R.mipmap.play_circle);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AVVideoGroupHelper group = (AVVideoGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(7);
                        // This page is passed as the OnResumePtResponse, whose onResumePtReceived
                        // leads into openPopupResumeMovie.
                        group.playMovie(mMovie.getId(), AVVideoContentPage.this);
                    }
                });
            }
        }
		toggleViewVisibility();
	}

    private void openPopupResumeMovie(final String startInfo){
        // With no position, the movie is played directly through the one-argument playMovie and no
        // popup appears.
        if(startInfo == null){
            AVVideoGroupHelper group = (AVVideoGroupHelper)ArcaApp.get().getBrowseAVManager().getGroupID(7);
            group.playMovie(mMovie.getId());
        }else{

            TextPopupListener callback = new TextPopupListener() {
                // Declining plays the movie through the one-argument playMovie, while confirming
                // passes startInfo along with the id.
                @Override
                public void onCancel(View view) {
                    AVVideoGroupHelper group = (AVVideoGroupHelper)ArcaApp.get().getBrowseAVManager().getGroupID(7);
                    group.playMovie(mMovie.getId());
                    mPopupWindow.dismiss();
                }

                @Override
                public void onOK(View view, String text, int index) {
                    AVVideoGroupHelper group = (AVVideoGroupHelper)ArcaApp.get().getBrowseAVManager().getGroupID(7);
                    group.playMovie(mMovie.getId(), startInfo);
                    mPopupWindow.dismiss();
                }
            };

            TextPopup textPopup = TextPopup.newInstance(null,
                    getString(R.string.avterm_followme_resume),
                    null, null, 1, R.string.generic_user_yes,
                    R.string.generic_user_no, -1,
                    callback);

            // The popup is sized to its content and centred over mContainer, and setFocusable lets
            // it receive focus.
            mPopupWindow = new PopupWindow(
                    textPopup.createView(getContext()),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Closes the popup window when touch outside.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            // Removes default black background.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.showAtLocation(
                    mContainer, Gravity.CENTER,0,0);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    @Override
    public void bind() {
        super.bind();
        // The page receives AvObjectUpdate events only between bind and unbind.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unbind() {
        super.unbind();
        EventBus.getDefault().unregister(this);
    }

	/**
	 * Called by EventBus on the main thread for each AvObjectUpdate, rebuilding the views from the
	 * group's current data.
	 */
	public void onEventMainThread(AvObjectUpdate event){
		bindData();
	}

	public void setContent(String movieID) {
		mContentID = movieID;
	}

	@Override
	public void update() {
		bindData();
	}

	@Override
	public void updatePage(Bundle arguments) {
		mMovie = null;
		// Clearing mRequestedID lets bindData start a new query, even for an id that was already
		// requested.
		mRequestedID = null;
		bindData();
	}

	@Override
	public int getLayoutId() {
		return R.layout.av_video_content_page;
	}

	private void toggleViewVisibility() {
		View contentView = mContainer.findViewById(R.id.contents_frame);
		ProgressBar progressView = (ProgressBar) mContainer.findViewById(R.id.empty_progressbar);

		// The content frame and the progress bar get opposite conditions, mMovie != null and
		// mMovie == null.
		VisibilityUtil.invisible(contentView).orVisibleIf(mMovie != null);
		VisibilityUtil.invisible(progressView).orVisibleIf(mMovie == null);
	}

    @Override
    public void onUpdateData(int groupID,  HashSet<Object> data) {
        // bindData is posted to the main UI handler so the views are only touched there; the
        // delivered set is not read, because bindData takes the movie from group 7 directly.
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
                 @Override
				 public void run() {
					 bindData();
				 }
				});
    }

    @Override
    public void onResumePtReceived(String position) {
        openPopupResumeMovie(position);
    }
}
