/*
 * Shows one episode's details, identified by setEpisodeID, with a play or pause button. bindData
 * looks the episode up in group 12 and its season in group 11. If either is missing, it sends a
 * query and collect, and shows a progress bar until the data arrives. Fresh data comes back
 * through onUpdateData (posted to the main thread) and through AvObjectUpdate events (received
 * between bind and unbind); each one simply re-runs bindData. Starting playback passes this page
 * as the OnResumePtResponse. Its callback either plays immediately or opens a popup asking whether
 * to resume.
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
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.Utils;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.avmanager.AVShowGroupHelper;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVBasePage;
import it.obderix.sealux.panels.browse_av.avpanel.listeners.OnResumePtResponse;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AVShowEpisodeContentPage extends AVBasePage<EpisodeShow> implements OnResumePtResponse {

    private static Logger Log = LoggerFactory.getLogger(AVShowEpisodeContentPage.class.getSimpleName());

    /**
     * Debug output is only written when ArcaApp.ENABLE_LOGS_LAYOUT is set; errors are always
     * logged.
     */
    private static void DEBUG(String msg) {if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);}

    private static void ERROR(String msg) {Log.error(msg);}
    private static void ERROR(String msg, Throwable t) {Log.error(msg, t);}

    /**
     * Stays null until group 12 holds the episode. toggleViewVisibility uses it to choose between
     * the content and the progress bar.
     */
    private EpisodeShow mEpisodeShow;
    /**
     * Once found, the season is cached. bindData only looks it up while this is null, and
     * updatePage does not reset it.
     */
    private SeasonShow mSeasonShow;
    /**
     * Without an ID, bindData returns before touching any view.
     */
    private String mEpisodeID;
    /**
     * The page root from onViewCreated. bindData and the popup both search and anchor on it, so
     * they can only run after the view exists.
     */
    private View mContainer;
    private PopupWindow mPopupWindow;


    @Override
    public int getLayoutId() {
        return R.layout.av_episode_content_page;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContainer = view;
        // bindData runs before the listeners are registered. If it has to query, the reply is
        // picked up by the listeners added just below.
        bindData();

        AVGroupHandler handler = ArcaApp.get().getBrowseAVManager().getGroupID(12);
        handler.addListener(this);
        mAVGroupHandlerList.add(handler);
        AVGroupHandler handler2 = ArcaApp.get().getBrowseAVManager().getGroupID(11);
        handler2.addListener(this);
        mAVGroupHandlerList.add(handler2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArcaApp.get().getBrowseAVManager().getGroupID(12).removeListener(this);
        ArcaApp.get().getBrowseAVManager().getGroupID(11).removeListener(this);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindData() {
        // This return also skips toggleViewVisibility, so the views keep the visibility set in the
        // layout.
        if (mEpisodeID == null) {
            return;
        }
        AVShowGroupHelper episodeGroupHandler = (AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12);
        AVShowGroupHelper seasonGroupHandler = (AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(11);
        EpisodeShow existingPlayingEpisode = null;
        // The terminal is resolved from the selected terminal id and area. If it is null, there is
        // no playing episode to compare, and the play icon is shown.
        AVTerminal currentAVTermianl = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
        if (currentAVTermianl != null ) {
            existingPlayingEpisode = episodeGroupHandler.getCurrentPlayingEpisode(currentAVTermianl.getPlayingID());
        }

        //get existing episode or request it if not found
        mEpisodeShow = episodeGroupHandler.getEpisode(mEpisodeID);
        // For a missing episode, only its id is queried, the other fields are empty, and collect
        // is called. The result arrives through onUpdateData, which calls bindData again.
        if (mEpisodeShow == null) {
            episodeGroupHandler.setQuery(mEpisodeID, "", "", "");
            episodeGroupHandler.collect();
        } else {

            // The season can only be fetched once the episode is known, because its id comes from
            // the episode. Until it arrives, the subtitle stays invisible.
            if (mSeasonShow == null) {
                String seasonID = mEpisodeShow.getSeasonId();
                if (seasonID != null) {
                    mSeasonShow = seasonGroupHandler.getSeason(seasonID);
                    if (mSeasonShow == null) {
                        seasonGroupHandler.setQuery(seasonID, "", "", "");
                        seasonGroupHandler.collect();
                    }
                }
            }

            // Tapping the header always starts playback with this page as the resume callback,
            // even while the episode is already playing.
            mContainer.findViewById(R.id.av_episode_content_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12)).playEpisode(mEpisodeShow.getId(),
                            AVShowEpisodeContentPage.this);
                }
            });

            SimpleDraweeView cover = (SimpleDraweeView) mContainer.findViewById(R.id.av_episode_content_cover);
            TextView title = (TextView) mContainer.findViewById(R.id.av_episode_content_title);
            TextView season = (TextView) mContainer.findViewById(R.id.av_episode_content_subtitle);
            TextView runtime = (TextView) mContainer.findViewById(R.id.av_episode_content_runtime);
            final TextView description = (TextView) mContainer.findViewById(R.id.av_episode_content_description);
            AppCompatImageButton playButton = (AppCompatImageButton) mContainer.findViewById(R.id.av_episode_content_playButton);

            // Lets a long plot scroll inside its own TextView.
            description.setMovementMethod(new ScrollingMovementMethod());

            cover.setImageURI(LinkUtil.parseLink(mEpisodeShow.getCoverUrl()));
            title.setText(mEpisodeShow.getTitle());
            if (mSeasonShow == null){
                season.setVisibility(View.INVISIBLE);
            }else {
                season.setVisibility(View.VISIBLE);
                // The subtitle is formatted from the season number and the episode position using
                // a string resource.
                season.setText(getResources().getString(R.string.av_library_episode_number, mSeasonShow.getSeasonNum(), mEpisodeShow.getPos()));
            }

            // The runtime is converted by Utils.seconds2Runtime and then placed into the runtime
            // format string.
            runtime.setText(String.format(getString(R.string.multimedia_video_runtime), Utils.seconds2Runtime(mEpisodeShow.getRunTime())));
            description.setText(mEpisodeShow.getPlot());

            //ensure this corresponds to the currently playing video
            if (existingPlayingEpisode != null
                    && currentAVTermianl != null
                    && currentAVTermianl.getGetplaying().equals("True")
                    && currentAVTermianl.getStatus().equals("playing")
                    && mEpisodeShow.getId().equals(existingPlayingEpisode.getId()) ) {

                // Pause is only offered when all of these hold: the terminal reports getplaying
                // "True", status "playing", and its playing id resolves to this same episode. For
                // example, status "paused" falls through to the play icon.
                playButton.setBackgroundResource(R.mipmap.pause_circle);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The pause command carries the selected terminal id, not the
                        // area-resolved terminal object.
                        ProtocolService.sendCommand(null, new PCmdSimple("iurca_movies_pause", ObjectStore.get().getSelectedAVTerminal()));
                    }
                });
            }else{
                playButton.setBackgroundResource(R.mipmap.play_circle);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ((AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12)).playEpisode(mEpisodeShow.getId(), AVShowEpisodeContentPage.this);
                    }
                });
            }
        }
        toggleViewVisibility();
    }




    private void openPopupResumeMovie(final String startInfo) {

        // A null startInfo means there is no resume point, so the episode plays from the start
        // without a prompt.
        if (startInfo == null){
            ((AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12)).playEpisode(mEpisodeShow.getId());
            return;
        }

        // Yes resumes from startInfo and No plays from the start; both then dismiss the popup.
        TextPopupListener popupListener = new TextPopupListener() {
            @Override
            public void onOK(final View view, final String value, final int index) {
                ((AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12)).playEpisode(mEpisodeShow.getId(), startInfo);
                mPopupWindow.dismiss();
            }

            @Override
            public void onCancel(final View view) {
                ((AVShowGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(12)).playEpisode(mEpisodeShow.getId());
                mPopupWindow.dismiss();
            }
        };

        TextPopup popup = TextPopup.newInstance(null,
                getString(R.string.avterm_followme_resume),
                null,
                null, 1,
                R.string.generic_user_yes,
                R.string.generic_user_no,
                -1,
                popupListener);

        // The popup wraps its content and is centred over the page. Outside touch plus focusable
        // lets a tap outside close it, and the transparent background keeps the popup view's own
        // look.
        mPopupWindow = new PopupWindow(popup.createView(getContext()), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(mContainer, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow.dismiss();
            }
        });
    }



    /**
     * Must be called before the view is created or before updatePage, otherwise bindData shows
     * nothing.
     */
    public void setEpisodeID(final String episodeID) {
        mEpisodeID = episodeID;
    }

    @Override
    public void update() {
        // Rebinds from the handlers' current data and may issue queries again for anything still
        // missing.
        bindData();
    }

    @Override
    public void updatePage(Bundle bundle) {
        // Clearing the episode forces a fresh lookup from group 12. The cached season is kept.
        mEpisodeShow = null;
        bindData();
    }

    private void toggleViewVisibility() {
        View contentView = mContainer.findViewById(R.id.av_episode_content_frame);
        ProgressBar progressBar = (ProgressBar) mContainer.findViewById(R.id.empty_progressbar);

        // Exactly one of content or progress bar is visible, depending on whether the episode is
        // loaded.
        VisibilityUtil.invisible(contentView).orVisibleIf(mEpisodeShow != null);
        VisibilityUtil.invisible(progressBar).orVisibleIf(mEpisodeShow == null);
    }

    @Override
    public void onUpdateData(int groupId, HashSet<Object> updatedObjects) {
        // Posted because bindData touches views. The group id and updated objects are ignored, so
        // an update from either group triggers a full rebind.
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                bindData();
            }
        });
    }


    @Override
    public void bind(){
        super.bind();
        // The EventBus registration is tied to bind and unbind, so AvObjectUpdate events are only
        // handled while bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unbind(){
        super.unbind();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Every AvObjectUpdate triggers a rebind, whatever object it concerns.
     */
    public void onEventMainThread(final AvObjectUpdate event) {
        bindData();
    }

    @Override
    public void onResumePtReceived(String startInfo) {
        openPopupResumeMovie(startInfo);
    }
}
