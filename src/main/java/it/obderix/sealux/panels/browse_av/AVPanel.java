/*
 * Implements a fragment panel for browsing and controlling an audio/video library. It runs in one
 * of two modes, chosen from its parent container. Inside fragment_container it builds the full
 * browser: media type buttons, a four-button toolbar, a ViewPager of library pages, and playlist
 * editing. In any other container it lays out the panel's configured widgets, scaled to that
 * container. In browser mode, clicks and EventBus events go through AVNavigationController, whose
 * AVCommand callbacks call the switchTo*Page methods that move the pager and ask AVPagerAdapter to
 * load data. Shared fields (mSelectedMediaType, isInAddToPlaylistMode, selectedPlaylistId) decide
 * page modes and which playlist helper a call targets. Handlers are registered in onCreate and
 * removed in onDestroy.
 */
package it.obderix.sealux.panels.browse_av;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.adapters.av.PlayListSongsAdapter;
import it.obderix.sealux.adapters.av.PlayListsAdapter;
import it.obderix.sealux.adapters.pager.AVPagerAdapter;
import it.obderix.sealux.events.AVPanelItemClickEvent;
import it.obderix.sealux.events.AVPanelSearchEvent;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.AvMuteUpdate;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.AvSourceUpdate;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.events.AvVolUpdate;
import it.obderix.sealux.events.PlayListClickedEvent;
import it.obderix.sealux.events.ResponseCmdEvent;
import it.obderix.sealux.events.TrackAddedToPlaylistEvent;
import it.obderix.sealux.events.TrackRemovedFromPlaylistEvent;
import it.obderix.sealux.events.TracksAppendedToPlaylistEvent;
import it.obderix.sealux.events.refresher.WidgetsRefreshEvent;
import it.obderix.sealux.helpers.avmanager.AVDataListener;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.helpers.popups.NowPlayingPopup;
import it.obderix.sealux.helpers.popups.NowPlayingPopupSmall;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.ToastPopup;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.objects.generic.WidgetRect;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.browse_av.avpanel.AVAlbumSongsContentPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVAlbumsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVArtistsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVGenresPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVPlaylistSongsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVPlaylistsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowEpisodeContentPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowEpisodesPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowGenresPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowSeasonsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowTitlesPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowYearsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoContentPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoGenresPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoTitlesPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoYearsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AvSongsListPage;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVNavigationController;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVPanelDataHolder;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVTab;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlay;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetItemObj;
import it.obderix.sealux.protocol.playlist.PCmdNewPlayList;
import it.obderix.sealux.utils.PowerUtils;
import it.obderix.sealux.utils.SoftKeyboardUtils;
import it.obderix.sealux.utils.VisibilityUtil;
import it.obderix.sealux.widgets.ArcaWidget;
import it.obderix.sealux.widgets.decorators.AmpSourceDecorator;
import it.obderix.sealux.widgets.decorators.LanguageSelectorDecorator;
import it.obderix.sealux.widgets.decorators.MuteDecorator;
import it.obderix.sealux.widgets.decorators.VolumeDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AVDataListener callbacks onUpdateData and update are empty here. The panel's data and widget
 * refreshes arrive through the onEventMainThread handlers instead.
 */
public class AVPanel extends BasePanel implements AVDataListener {

    private static Logger Log = LoggerFactory.getLogger(AVPanel.class.getSimpleName());
    /**
     * The playlist that playlist actions apply to; 0 means none is selected. openPopupNamePlaylist
     * and savePlaylist use 0 to choose between creating a playlist and renaming one. It is set
     * when a playlist is opened or a PCmdNewPlayList response arrives. It goes back to 0 on the
     * playlists home page and whenever the browser is inflated.
     */
    private int selectedPlaylistId = 0;
    /**
     * Created only in widget mode, and only when the panel object has a non-empty background
     * image.
     */
    private SimpleDraweeView mBackgroundView = null;

    /**
     * Sets the selected state of the four media type buttons. updateTopControls passes exactly one
     * true value, the one matching mSelectedMediaType.
     */
    private void checkTopControlButtons(boolean audio, boolean video, boolean playlist, boolean show) {
        mButtonAudio.setSelected(audio);
        mButtonVideo.setSelected(video);
        mButtonPlaylist.setSelected(playlist);
        mButtonShow.setSelected(show);
    }

    /**
     * Picks which toolbar buttons, labels and click listeners updateControlsForPlaylist installs
     * for the playlist screens.
     */
    private enum PlaylistControlsType {
        HOME, SONGS_NORMAL, SONGS_NORMAL_PRIVATE, SONGS_EDIT, SONGS_DELETE
    }

    private Button mMask;
    /**
     * The four toolbar toggles are shared by every media type. Each switchTo* call and each
     * playlist control change rewrites their labels, checked state and listeners. A button that a
     * switch hides keeps whatever listener was set on it last.
     */
    private ToggleButton mButton1;
    private ToggleButton mButton2;
    private ToggleButton mButton3;
    private ToggleButton mButton4;
    /**
     * Found only on phones; tablets never assign it, and updateSwitchButton returns before
     * touching it there.
     */
    private AppCompatButton mSwitchButton;
    /**
     * One slot shared by the screen-switch wait dialog, the name popup and the publish popup.
     * Opening a new popup overwrites the reference, and onDestroy dismisses only whichever popup
     * is stored at that moment.
     */
    private PopupWindow mPopupWindow;
    /**
     * Phone-only overlay menu of media types. It is shown and hidden by scale and alpha
     * animations, and its GONE state is what the switch button checks to toggle it.
     */
    private View mSubMenu;
    private PlayListObject mPlaylist;

    /**
     * On tablets, addSongsToPlaylist hides these top controls and shows the done view.
     * onDoneEditPlaylist swaps them back.
     */
    private View mTopControlsView;
    private View mTopDoneView;

    /**
     * True when the fragment's parent is not fragment_container. Browser fields such as
     * mPagerAdapter and mNavigationController are then never initialised, which is why most
     * browser event handlers return at once when this is set.
     */
    private boolean isBottom;

    /**
     * While true, audio pages are prepared with the ENTER_ADD list mode and setupAudioPages opens
     * the songs page instead of albums. On phones the switch button also turns into a done button.
     * onDoneEditPlaylist clears it, and so does updateScreenBtn when playlists become disabled.
     */
    private boolean isInAddToPlaylistMode;

    /**
     * Wraps the back button. Tab and forward navigation are requested through it, with an
     * AVCommand holding the page switch to perform.
     */
    private AVNavigationController mNavigationController;

    private ImageButton mScreenButton;
    private AppCompatButton mButtonAudio;
    private AppCompatButton mButtonVideo;
    private AppCompatButton mButtonShow;
    private AppCompatButton mButtonPlaylist;
    /**
     * The last media locale reported by the selected terminal. It starts as null, so the first
     * non-null locale that updateMediaLocaleButton sees counts as a change.
     */
    private String mMediaLocaleLang = null;

    /**
     * The four browser sections. Only one is current at a time, held in mSelectedMediaType.
     */
    public enum MediaType {
        AUDIO,
        VIDEO,
        PLAYLIST,
        SHOW
    }

    /**
     * Read by updateTopControls to mark and hide buttons, and by videoButtonsListener to choose
     * between show and video tabs and pages.
     */
    private MediaType mSelectedMediaType;

    private ViewPager mViewPager;
    /**
     * Its page list is cleared and refilled by each setup*Pages method. Page positions must
     * therefore be looked up by class with getPagePosition, never hard-coded.
     */
    private AVPagerAdapter mPagerAdapter;
    /**
     * Tablet-only locale selector built by prepareMediaLocaleButton. onDestroy detaches its view
     * from whatever parent holds it.
     */
    private ArcaWidget mLocaleSelectorWidget;

    /**
     * Bounds valid pager positions in setCurrentPage. It also sizes the offscreen page limit (6 -
     * 1 = 5), so up to six pages stay alive. The show section adds exactly six pages.
     */
    private static final int PAGES_COUNT = 6;
    private int mCurrentPage;
    private RelativeLayout mLayout;
    /**
     * Only created on tablets. updateAVWidgets refreshes it whenever AV state changes.
     */
    private NowPlayingPopup mPlayingPopupSmall;

    /**
     * Collects track ids from TracksAppendedToPlaylistEvent as one semicolon-separated string. It
     * is created in onCreate, before EventBus registration, so it exists by the time the handler
     * can run.
     */
    private StringBuilder tracksAddedToPlaylist;

    /**
     * Logs only when layout logging is enabled. Most callers also test the same flag before
     * building the message, so the string concatenation is skipped when logging is off.
     */
    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable t) {
        Log.error(msg, t);
    }

    /**
     * Reads the isTablet resource through the application, not the fragment, which lets
     * newInstance call this before the fragment is attached.
     */
    @Override
    public int getLayoutId() {
        if (isTablet()) return R.layout.fragment_browseav_tablet;
        else return R.layout.fragment_browseav;
    }

    /**
     * Registering here lets every onEventMainThread method receive events for the fragment's whole
     * life; onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracksAddedToPlaylist = new StringBuilder();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Search filters are kept in the shared AVPanelDataHolder singleton. Clearing them on every
     * resume makes a returning panel list content unfiltered.
     */
    @Override
    public void onResume() {
        super.onResume();

        dataHolder().clearSearchQueries();
    }

    /**
     * Picks the mode from the parent view's id. fragment_container gets the full browser; any
     * other parent gets the scaled widget layout. Any throwable during inflation is logged rather
     * than propagated, so a failure can leave the panel partly built.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ViewGroup parent = (ViewGroup) getView().getParent();
            containerWidth = parent.getWidth();
            containerHeight = parent.getHeight();
            // The parent's current size becomes the root size that calculateCoefficients divides
            // by the panel's design size. If the parent has not been laid out yet, these values
            // are 0.
            mRootHeight = containerHeight;
            mRootWidth = containerWidth;
            if (parent.getId() == R.id.fragment_container) {
                if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("fragment_container. Main Fragment");
                isBottom = false;
                inflateLikeMain(view);
            } else {
                if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("bottom_bar. Bottom Fragment");
                isBottom = true;
                inflateLikeBottom(view);
            }
            watch();
        } catch (Throwable e) {
            ERROR("Exception while creating panel", e);
        }
    }

    /**
     * Unregisters first so no further events reach a destroyed fragment. It then dismisses any
     * stored popup and detaches the locale selector view from its parent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        }
        if (null != mLocaleSelectorWidget) {
            if (null != mLocaleSelectorWidget.getView() && null != mLocaleSelectorWidget.getView().getParent()) {
                ((ViewGroup)mLocaleSelectorWidget.getView().getParent()).removeView(mLocaleSelectorWidget.getView());
            }
        }

        // The adapter reset is posted to the main handler, so it runs after onDestroy returns
        // rather than inside it.
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPagerAdapter != null) mPagerAdapter.reset();
            }
        });
    }

    private void removeOnClickListener(View view) {
        if (view != null) view.setOnClickListener(null);
    }

    /**
     * Only logs; no views are redrawn or rebuilt here.
     */
    @Override
    public void invalidate() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("invalidating AVPanel. isBottom : " + isBottom);
    }

    /**
     * Design-time panel size and the scale factors that map widget rectangles from that design
     * space onto the real container.
     */
    private double mapWidth;
    private double mapHeight;
    private double widthCoefficient;
    private double heightCoefficient;
    private int containerWidth;
    private int containerHeight;

    /**
     * Each factor is real size divided by design size. For example, a root of 1200 by 400 pixels
     * and a panel size of 600 by 200 give coefficients of 2.0 and 2.0. A zero design size would
     * make the division produce infinity, since these are doubles.
     */
    private void calculateCoefficients() {
        mapWidth = getPanelObject().getSize().width;
        mapHeight = getPanelObject().getSize().height;
        widthCoefficient = mRootWidth/mapWidth;
        heightCoefficient = mRootHeight/mapHeight;
    }

    /**
     * Rebuilds the widget mode layout from scratch: it clears every child view and replaces
     * mWidgets with a new list. It can run many times, from onViewCreated, WidgetsRefreshEvent and
     * onSizeChanged. It stops at once if no panel object is set.
     */
    private void inflateLikeBottom(View rootFragment) {
        super.inflateLayout(rootFragment);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("inflating AVPanel in bottom...");
        if (getPanelObject() == null) {
            ERROR("ERROR: Panel is null");
            return;
        }

        this.mRoot = rootFragment;
        this.isInAddToPlaylistMode = false;
        mLayout = rootFragment.findViewById(R.id.avpanel_bottom_content);
        mLayout.removeAllViews();

        // The background view is sized to the whole root area with zero margins, so it sits behind
        // widgets added after it.
        if (!getPanelObject().getBack().isEmpty()) {
            mBackgroundView = new SimpleDraweeView(getContext());
            mBackgroundView.setBackgroundResource(R.color.transparent);

            mBackgroundView.setImageURI(getPanelObject().getBack());
            mBackgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mRootWidth, mRootHeight);
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            mLayout.addView(mBackgroundView, layoutParams);
        }

        // The panel's wlist holds semicolon-separated widget ids. Each id is looked up in
        // ObjectStore, and ids with no stored Widget are skipped. A non-numeric id makes
        // Long.parseLong throw, which ends the loop for the remaining ids.
        synchronized (mWidgets) {
            mWidgets = new ArrayList<>();
            if (getPanelObject().getWlist() != null) {
                String wlist[] = getPanelObject().getWlist().split(";");
                calculateCoefficients();
                for (String wid : wlist) {
                    Widget w = (Widget) ObjectStore.get().getObjectById(Widget.class, Long.parseLong(wid));
                    if (w != null) {
                        ArcaWidget widget = WidgetFactory.createWidget(getPanelObject().getPanelid(), getContext(), w);
                        // A widget type WidgetFactory cannot build is logged and left out. Its
                        // slot stays empty and the loop continues.
                        if (widget == null) {
                            ERROR("ERROR: ArcaWidget is null");
                            continue;
                        }
                        mWidgets.add(widget);
                        View view = widget.getView();
                        WidgetRect r = w.getRect();
                        double x = r.rectX;
                        double y = r.rectY;
                        double width = r.rectWidth;
                        double height = r.rectHeight;
                        // Position and size are scaled separately per axis and truncated to int.
                        // With coefficients 2.0 and 2.0, a rect at (50, 30) of size 100 by 40
                        // becomes leftMargin 100, topMargin 60, width 200 and height 80.
                        int newX = (int) (x * widthCoefficient);
                        int newY = (int) (y * heightCoefficient);
                        int newWidth = (int) (width * widthCoefficient);
                        int newHeight = (int) (height * heightCoefficient);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
                        layoutParams.topMargin = newY;
                        layoutParams.leftMargin = newX;
                        mLayout.addView(view, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * A null id refreshes every widget. Otherwise only widgets whose getID equals the event id are
     * updated. This handler is not gated by isBottom, but in browser mode the list is usually
     * empty.
     */
    public void onEventMainThread(AsObjectUpdate ev) {
        final String id = ev.getId();
        synchronized (mWidgets) {
            for (int i=0;i<mWidgets.size();i++) {
                ArcaWidget widget = mWidgets.get(i);
                if (null == id || widget.getID().equals(ev.getId())) {
                    widget.update();
                }
            }
        }
    }

    public void onEventMainThread(AvTerminalDisconnected ev) {
        updateAVWidgets();
    }

    public void onEventMainThread(AvObjectUpdate ev) {
        updateAVWidgets();
    }

    /**
     * Refreshes every widget and the small now-playing popup. It then looks up the selected AV
     * terminal for the selected area, refreshes the screen button and the locale state, and the
     * locale step can restart navigation.
     */
    public void updateAVWidgets() {
        synchronized (mWidgets) {
            for (int i=0;i<mWidgets.size();i++) {
                ArcaWidget widget = mWidgets.get(i);
                widget.update();
            }
        }
        if (null != mPlayingPopupSmall) {
            mPlayingPopupSmall.update();
        }
        AVTerminal terminal = ObjectStore.get().getAVTerminalByAreaId(
                ObjectStore.get().getSelectedAVTerminal(),
                ObjectStore.get().getSelectedAreaId());
        updateScreenBtn(terminal);
        updateMediaLocaleButton(terminal);
    }

    /**
     * The rebuild is posted to the main handler. It is skipped before the first inflation (mRoot
     * is null) and when the panel sits in fragment_container, so only widget mode panels relayout.
     */
    public void onEventMainThread(WidgetsRefreshEvent ev) {
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == mRoot) return;
                    ViewGroup parent = (ViewGroup) getView().getParent();
                    if (parent.getId() == R.id.fragment_container) return;
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("bottom_bar. Bottom Fragment");
                    isBottom = true;
                    inflateLikeBottom(mRoot);
                } catch (Throwable e) {
                    ERROR("Exception while refreshing widgets", e);
                }
            }
        });
    }

    /**
     * Same guard as the widgets refresh: a size change relayouts widgets only in widget mode, and
     * only once a root view exists.
     */
    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);

        if (null == mRoot) return;

        ViewGroup parent = (ViewGroup) getView().getParent();
        if (parent.getId() == R.id.fragment_container) return;

        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("bottom_bar. Bottom Fragment");
        isBottom = true;
        inflateLikeBottom(mRoot);
    }

    /**
     * Step order matters here. The pager and navigation controller must exist, and the toolbar and
     * media buttons must be found, before the final switchToAudio or switchToVideo. Those calls
     * rebuild pages through mPagerAdapter and navigate through mNavigationController. Add mode and
     * the selected playlist are reset so a recreated view starts clean.
     */
    private void inflateLikeMain(View rootFragment) {
        this.mRoot = rootFragment;
        this.isInAddToPlaylistMode = false;
        this.selectedPlaylistId = 0;

        TextView availableContent = rootFragment.findViewById(R.id.available_content);
        String html = String.format("<b>%s</b> %s",
                rootFragment.getResources().getString(R.string.av_library_available_content_1),
                rootFragment.getResources().getString(R.string.av_library_available_content_2));

        // The formatted label is only applied on tablets. API 24 and above use the flags overload
        // of Html.fromHtml; older versions use the single-argument form.
        if (isTablet()) {
            if (Build.VERSION.SDK_INT >= 24) {
                availableContent.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
            } else {
                availableContent.setText(Html.fromHtml(html));
            }
        }

        mButton1 = rootFragment.findViewById(R.id.button1);
        mButton2 = rootFragment.findViewById(R.id.button2);
        mButton3 = rootFragment.findViewById(R.id.button3);
        mButton4 = rootFragment.findViewById(R.id.button4);

        mScreenButton = rootFragment.findViewById(R.id.button_screen);
        AVTerminal terminal = ObjectStore.get().getAVTerminalByAreaId(
                ObjectStore.get().getSelectedAVTerminal(),
                ObjectStore.get().getSelectedAreaId());
        updateScreenBtn(terminal);

        // A click sends a screen_switch command for the selected AV terminal, then keeps the wait
        // dialog it shows in mPopupWindow. The dialog's callback dismisses it and clears the
        // field.
        if (null != mScreenButton) {
            mScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int sceneJID = ObjectStore.get().getSelectedAVTerminal();
                    PCmdSimple cmd = new PCmdSimple("screen_switch", sceneJID);
                    ProtocolService.sendCommand(null, cmd);
                    mPopupWindow = PowerUtils.prepareAndShowAlertDialog(mScreenButton,
                            mScreenButton.getContext(),
                            getResources().getString(R.string.av_library_screen_wait_please),
                            getResources().getString(R.string.av_library_screen_switching),
                            1600,
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mPopupWindow) {
                                        mPopupWindow.dismiss();
                                    }
                                    mPopupWindow = null;
                                }
                            });
                }
            });
        }

        mNavigationController = new AVNavigationController(rootFragment.findViewById(R.id.button_back));

        initViewPager(rootFragment);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // These manager flags decide which media buttons are shown. The show button needs both a
        // Plex client and video support.
        boolean playlistEnabled = ArcaApp.get().getPanelsManager().isPlaylistEnabled();
        boolean videoEnabled = ArcaApp.get().getPanelsManager().isAvVideoAvailable();
        boolean audioEnabled = ArcaApp.get().getPanelsManager().isAvAudioAvailable();

        this.mButtonAudio = rootFragment.findViewById(R.id.button_audio);
        this.mButtonVideo = rootFragment.findViewById(R.id.button_video);
        this.mButtonShow = rootFragment.findViewById(R.id.button_show);
        this.mButtonPlaylist = rootFragment.findViewById(R.id.button_playlist);
        this.mButtonAudio.setVisibility(audioEnabled ? View.VISIBLE : View.GONE);
        this.mButtonVideo.setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
        this.mButtonShow.setVisibility(ArcaApp.isUsingPlexClient() && videoEnabled ? View.VISIBLE : View.GONE);
        this.mButtonPlaylist.setVisibility(playlistEnabled ? View.VISIBLE : View.GONE);
        mPopupWindow = null;
        mMask = rootFragment.findViewById(R.id.av_background_mask);
        mTopControlsView = rootFragment.findViewById(R.id.top_controls);
        mTopDoneView = rootFragment.findViewById(R.id.top_done);
        View topDoneButton = rootFragment.findViewById(R.id.top_done_btn);
        // Tablet done button used while adding songs. It ends editing and unchecks the toggle so
        // the next add session starts unchecked.
        if (null != topDoneButton) {
            topDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneEditPlaylist();
                    ((ToggleButton) v).setChecked(false);
                }
            });
        }

        mButtonAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToAudio();
            }
        });

        mButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToVideo();
            }
        });

        mButtonShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToShow();
            }
        });

        mButtonPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToPlaylist();
            }
        });

        // On phones the sub menu scales from a pivot near the switch button. With a display 1080
        // pixels wide and a switch button 200 wide, the pivot X is 1080 - 200 - 60 = 820.
        if (!isTablet()) {
            mSwitchButton = rootFragment.findViewById(R.id.button_audio_video);
            mSubMenu = rootFragment.findViewById(R.id.sub_menu);
            mSubMenu.setPivotX(displayMetrics.widthPixels - mSwitchButton.getWidth() - 60);
            mSubMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSubMenu();
                }
            });
        } else {
            // Tablets get the small now-playing control and the locale selector. The locale
            // container is hidden unless the metadata UI is enabled.
            View vNow = rootFragment.findViewById(R.id.avControlSmall);
            mPlayingPopupSmall = new NowPlayingPopupSmall(vNow);
            mPlayingPopupSmall.createView(getContext());
            mPlayingPopupSmall.update();

            prepareMediaLocaleButton();
            LinearLayout layoutParent = mRoot.findViewById(R.id.avMediaLocaleContainer);
            if (!ArcaApp.get().getPanelsManager().isHasMetadataUIEnabled()) {
                layoutParent.setVisibility(View.GONE);
            } else {
                layoutParent.setVisibility(View.VISIBLE);
            }
        }

        // Opens on audio by default and falls back to video only when audio is unavailable.
        // updateMediaLocaleButton repeats this choice after a locale change.
        if (!audioEnabled)
            switchToVideo();
        else
            switchToAudio();
    }

    /**
     * Builds a Widget in code rather than loading one from ObjectStore: type
     * commands.MediaSelector, with a locale-feedback style that depends on tablet or phone and
     * locale-target set to media. The decorator cast assumes the factory returns a
     * LanguageSelectorDecorator for this type. Any failure is only logged.
     */
    private void prepareMediaLocaleButton() {
        try {
            LinearLayout layoutParent = mRoot.findViewById(R.id.avMediaLocaleContainer);
            Widget widget = new Widget("commands.MediaSelector");
            if (isTablet()) widget.getSettingsObj().put("locale-feedback", "browse_av_ipad");
            else widget.getSettingsObj().put("locale-feedback", "icon");
            widget.getSettingsObj().put("locale-target", "media");
            mLocaleSelectorWidget = WidgetFactory.createWidget(getPanelObject().getPanelid(), getContext(), widget);
            LanguageSelectorDecorator languageSelectorDecorator = (LanguageSelectorDecorator) mLocaleSelectorWidget.getDecorator();
            languageSelectorDecorator.setLocaleFeedbackIcon();
            WidgetFactory.addWidget2Container(mLocaleSelectorWidget, layoutParent);
            mLocaleSelectorWidget.update();
        } catch (Throwable e) {
            ERROR("Exception while create now playing button", e);
        }
    }

    /**
     * When the terminal reports a non-null locale that differs from the stored one, the new locale
     * is saved and browsing restarts. The navigation controller is reset, then audio or video is
     * reloaded. In widget mode the controller is null, so only the locale is recorded.
     */
    private void updateMediaLocaleButton(AVTerminal terminal) {
        try {
            if (null != terminal) {
                String mediaLocale = terminal.getMediaLocale();
                if (null != mediaLocale && !mediaLocale.equals(mMediaLocaleLang)) {
                    mMediaLocaleLang = mediaLocale;
                    if (mNavigationController != null) {
                        mNavigationController.reset();
                        if (!ArcaApp.get().getPanelsManager().isAvAudioAvailable()) {
                            switchToVideo();
                        } else {
                            switchToAudio();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ERROR("Exception while create now playing button", e);
        }
        if (null != mLocaleSelectorWidget) {
            mLocaleSelectorWidget.update();
        }
    }

    /**
     * Read from the isTablet boolean resource, so the answer follows the device's resource
     * configuration.
     */
    private boolean isTablet() {
        return ArcaApp.get().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Tablets only change the selection state. Phones also hide the button of the current section
     * and of every disabled feature. For example, while on VIDEO with all features on, the video
     * button is gone and audio, playlist and show stay visible.
     */
    private void updateTopControls() {
        checkTopControlButtons(mSelectedMediaType == MediaType.AUDIO, mSelectedMediaType == MediaType.VIDEO,
                mSelectedMediaType == MediaType.PLAYLIST, mSelectedMediaType == MediaType.SHOW);
        if (!isTablet()) {
            if (ArcaApp.get().getPanelsManager().isPlaylistEnabled()) {
                VisibilityUtil.gone(mButtonPlaylist).orVisibleIf(mSelectedMediaType != MediaType.PLAYLIST);
            } else {
                mButtonPlaylist.setVisibility(View.GONE);
            }
            boolean videoEnabled = ArcaApp.get().getPanelsManager().isAvVideoAvailable();
            boolean audioEnabled = ArcaApp.get().getPanelsManager().isAvAudioAvailable();
            if (ArcaApp.isUsingPlexClient() && videoEnabled) {
                VisibilityUtil.gone(mButtonShow).orVisibleIf(mSelectedMediaType != MediaType.SHOW);
            } else {
                mButtonShow.setVisibility(View.GONE);
            }
            if (audioEnabled) {
                VisibilityUtil.gone(mButtonAudio).orVisibleIf(mSelectedMediaType != MediaType.AUDIO);
            } else {
                mButtonAudio.setVisibility(View.GONE);
            }
            if (videoEnabled) {
                VisibilityUtil.gone(mButtonVideo).orVisibleIf(mSelectedMediaType != MediaType.VIDEO);
            } else {
                mButtonVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button is selected for any screen value other than off. If playlists become disabled
     * while the playlist section is open, add mode is dropped and the panel falls back to audio.
     * In widget mode mButtonPlaylist is null and that part is skipped.
     */
    private void updateScreenBtn(AVTerminal terminal) {
        if (null != mScreenButton && null != terminal) {
            mScreenButton.setSelected(!terminal.getScreen().equals("off"));
        }
        boolean playlistEnabled = ArcaApp.get().getPanelsManager().isPlaylistEnabled();
        if (null != mButtonPlaylist) {
            mButtonPlaylist.setVisibility(playlistEnabled ? View.VISIBLE : View.GONE);
            if (!playlistEnabled && mSelectedMediaType == MediaType.PLAYLIST) {
                isInAddToPlaylistMode = false;
                switchToAudio();
            }
        }
    }

    /**
     * The offscreen page limit of PAGES_COUNT - 1 keeps every page of the largest section in
     * memory while the user swipes or jumps between them.
     */
    private void initViewPager(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.av_viewpager);
        mPagerAdapter = new AVPagerAdapter(getFragmentManager(), getActivity(), mViewPager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(PAGES_COUNT - 1);
    }

    /**
     * Pages are added in a fixed order, and the adapter is notified before navigating so that
     * getPagePosition and setCurrentItem see the new list. In add mode the songs list opens first,
     * so tracks can be picked for the playlist.
     */
    private void setupAudioPages() {
        mPagerAdapter.reset();
        mPagerAdapter.addPage(new AVGenresPage());
        mPagerAdapter.addPage(new AVArtistsPage());
        mPagerAdapter.addPage(new AVAlbumsPage());
        mPagerAdapter.addPage(new AvSongsListPage());
        mPagerAdapter.addPage(new AVAlbumSongsContentPage());
        mPagerAdapter.notifyDataSetChanged();
        if (isInAddToPlaylistMode) {
            navigateToSongsPage();
        } else {
            navigateToAudioAlbums();
        }
    }

    /**
     * Playlist pages are a list of playlists and the songs of one playlist. navigateToPlaylists
     * then lands on the home page, which installs the HOME toolbar.
     */
    private void setupPlaylistPages() {
        mPagerAdapter.reset();
        mPagerAdapter.addPage(new AVPlaylistsPage());
        mPagerAdapter.addPage(new AVPlaylistSongsPage());
        mPagerAdapter.notifyDataSetChanged();
        navigateToPlaylists();
    }

    /**
     * The video section opens on titles rather than genres or years.
     */
    private void setupVideoPages() {
        mPagerAdapter.reset();
        mPagerAdapter.addPage(new AVVideoGenresPage());
        mPagerAdapter.addPage(new AVVideoYearsPage());
        mPagerAdapter.addPage(new AVVideoTitlesPage());
        mPagerAdapter.addPage(new AVVideoContentPage());
        mPagerAdapter.notifyDataSetChanged();
        navigateToVideoTitles();
    }

    /**
     * Six pages, matching PAGES_COUNT. The section opens on show titles.
     */
    private void setupShowPages() {
        mPagerAdapter.reset();
        mPagerAdapter.addPage(new AVShowGenresPage());
        mPagerAdapter.addPage(new AVShowYearsPage());
        mPagerAdapter.addPage(new AVShowTitlesPage());
        mPagerAdapter.addPage(new AVShowSeasonsPage());
        mPagerAdapter.addPage(new AVShowEpisodesPage());
        mPagerAdapter.addPage(new AVShowEpisodeContentPage());
        mPagerAdapter.notifyDataSetChanged();
        navigateToShowTitles();
    }

    /**
     * The same string is used for both states, so toggling a button never changes its label.
     */
    private void setOnOffText(ToggleButton btn, @StringRes int textResId) {
        btn.setTextOn(getContext().getString(textResId));
        btn.setTextOff(getContext().getString(textResId));
    }

    /**
     * Hides a button with GONE unless its flag is true, so hidden toolbar buttons take no space.
     */
    private void setToolBarButtonsVisibility(boolean button1, boolean button2, boolean button3, boolean button4) {
        VisibilityUtil.gone(mButton1).orVisibleIf(button1);
        VisibilityUtil.gone(mButton2).orVisibleIf(button2);
        VisibilityUtil.gone(mButton3).orVisibleIf(button3);
        VisibilityUtil.gone(mButton4).orVisibleIf(button4);
    }

    private void checkToolBarButtons(boolean cb1, boolean cb2, boolean cb3, boolean cb4) {
        mButton1.setChecked(cb1);
        mButton2.setChecked(cb2);
        mButton3.setChecked(cb3);
        mButton4.setChecked(cb4);
    }

    /**
     * mSelectedMediaType is set first because updateTopControls and later page setup read it. All
     * four buttons get audio labels and the audio listener. Albums is checked to match the tab
     * setupAudioPages opens outside add mode.
     */
    private void switchToAudio() {
        mSelectedMediaType = MediaType.AUDIO;
        updateTopControls();

        searchQueries().clear();

        setToolBarButtonsVisibility(true, true, true, true);
        updateSwitchButton(R.string.AUDIO);

        setOnOffText(mButton1, R.string.browseav_audio_songs_off);
        setOnOffText(mButton2, R.string.browseav_audio_albums_off);
        setOnOffText(mButton3, R.string.browseav_audio_artists_off);
        setOnOffText(mButton4, R.string.browseav_audio_genres_off);
        checkToolBarButtons(false, true, false, false);

        mButton1.setOnClickListener(audioButtonsListener);
        mButton2.setOnClickListener(audioButtonsListener);
        mButton3.setOnClickListener(audioButtonsListener);
        mButton4.setOnClickListener(audioButtonsListener);

        if (null != mScreenButton) {
            mScreenButton.setVisibility(View.VISIBLE);
        }

        setupAudioPages();
        hideSubMenu();
    }

    /**
     * Button 2 is hidden and its listener is not replaced, so it keeps the last one set. Titles is
     * checked to match navigateToVideoTitles. The screen button is made INVISIBLE, which keeps its
     * layout space.
     */
    private void switchToVideo() {
        mSelectedMediaType = MediaType.VIDEO;
        updateTopControls();

        searchQueries().clear();

        setToolBarButtonsVisibility(true, false, true, true);
        updateSwitchButton(R.string.MOVIE);

        setOnOffText(mButton4, R.string.browseav_video_genres_off);
        setOnOffText(mButton3, R.string.browseav_video_years_off);
        setOnOffText(mButton1, R.string.browseav_video_titles_off);
        checkToolBarButtons(true, false, false, false);

        mButton1.setOnClickListener(videoButtonsListener);
        mButton3.setOnClickListener(videoButtonsListener);
        mButton4.setOnClickListener(videoButtonsListener);

        if (null != mScreenButton) {
            mScreenButton.setVisibility(View.INVISIBLE);
        }

        setupVideoPages();
        hideSubMenu();
    }

    /**
     * Shares the video toolbar labels and videoButtonsListener. That listener checks
     * mSelectedMediaType to open show pages instead of video pages.
     */
    private void switchToShow() {
        mSelectedMediaType = MediaType.SHOW;
        updateTopControls();

        searchQueries().clear();

        setToolBarButtonsVisibility(true, false, true, true);
        updateSwitchButton(R.string.SHOWS);

        setOnOffText(mButton4, R.string.browseav_video_genres_off);
        setOnOffText(mButton3, R.string.browseav_video_years_off);
        setOnOffText(mButton1, R.string.browseav_video_titles_off);
        checkToolBarButtons(true, false, false, false);

        mButton1.setOnClickListener(videoButtonsListener);
        mButton3.setOnClickListener(videoButtonsListener);
        mButton4.setOnClickListener(videoButtonsListener);

        if (null != mScreenButton) {
            mScreenButton.setVisibility(View.INVISIBLE);
        }

        setupShowPages();
        hideSubMenu();
    }

    /**
     * No toolbar setup happens here. The buttons are configured when the playlists home page runs
     * updateControlsForPlaylist with HOME.
     */
    private void switchToPlaylist() {
        mSelectedMediaType = MediaType.PLAYLIST;
        updateTopControls();

        searchQueries().clear();

        if (null != mScreenButton) {
            mScreenButton.setVisibility(View.VISIBLE);
        }

        setupPlaylistPages();
        hideSubMenu();
    }

    /**
     * HOME offers delete and new playlist, SONGS_NORMAL offers edit, and SONGS_NORMAL_PRIVATE adds
     * publish. SONGS_EDIT offers rename, add songs and done, and SONGS_DELETE offers only done.
     * All buttons end unchecked, whichever case ran.
     */
    private void updateControlsForPlaylist(PlaylistControlsType type) {
        switch (type) {
            case HOME:
                setToolBarButtonsVisibility(true, false, false, true);
                updateSwitchButton(R.string.PLAYLIST);
                setOnOffText(mButton4, R.string.playlist_new_off);
                mButton4.setOnClickListener(playlistButtonsListener);
                setOnOffText(mButton1, R.string.scenario_activate_delete);
                mButton1.setOnClickListener(playlistButtonsListener);
                break;
            case SONGS_NORMAL:
                setToolBarButtonsVisibility(false, true, false, false);
                mButton2.setOnClickListener(playlistSongsButtonsListener);
                setOnOffText(mButton2, R.string.playlist_edit_off);
                break;
            case SONGS_NORMAL_PRIVATE:
                setToolBarButtonsVisibility(true, false, false, true);
                setOnOffText(mButton4, R.string.playlist_edit_off);
                setOnOffText(mButton1, R.string.playlist_publish_off);
                mButton1.setOnClickListener(playlistSongsButtonsListener);
                mButton4.setOnClickListener(playlistSongsButtonsListener);
                break;
            case SONGS_EDIT:
                setToolBarButtonsVisibility(true, true, false, true);
                setOnOffText(mButton1, R.string.playlist_rename_off);
                setOnOffText(mButton2, R.string.playlist_add_songs_off);
                setOnOffText(mButton4, R.string.playlist_edit_quit);
                mButton1.setOnClickListener(playlistButtonsSongsEditListener);
                mButton2.setOnClickListener(playlistButtonsSongsEditListener);
                mButton4.setOnClickListener(playlistButtonsSongsEditListener);
                break;
            case SONGS_DELETE:
                setToolBarButtonsVisibility(false, true, false, false);
                setOnOffText(mButton2, R.string.playlist_edit_quit);
                mButton2.setOnClickListener(playlistButtonsSongsDeleteListener);
                break;
            default:
                break;
        }
        checkToolBarButtons(false, false, false, false);
    }

    /**
     * Phones only. Normally the button shows the icon of the current section and toggles the sub
     * menu. In add mode it becomes a text done button wired to doneAddingSongsClickListener. The
     * add mode branch sets a background that the normal branch does not change.
     */
    private void updateSwitchButton(@StringRes int textResId) {
        if (!isTablet()) {
            if (!isInAddToPlaylistMode) {
                mSwitchButton.setText("");
                switch (textResId) {
                    case R.string.AUDIO:
                        mSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.music), null, null);
                        break;
                    case R.string.PLAYLIST:
                        mSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.music_playlist), null, null);
                        break;
                    case R.string.MOVIE:
                        mSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.film), null, null);
                        break;
                    case R.string.SHOWS:
                        mSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.tv), null, null);
                        break;
                }
                mSwitchButton.setOnClickListener(switchButtonClickListener);
            } else {
                mSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mSwitchButton.setBackground(getResources().getDrawable(R.drawable.audio_toggle_selector_single));
                mSwitchButton.setText(R.string.playlist_edit_quit);
                mSwitchButton.setOnClickListener(doneAddingSongsClickListener);
            }
        }
    }

    /**
     * Each click clears the search queries and hides the keyboard. Buttons 2 to 4 update the
     * checked state first, then stop if their tab is already selected, so repeated taps do not
     * reload the page.
     */
    private View.OnClickListener audioButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftKeyboardUtils.hideSoftKeyboard(getActivity());
            searchQueries().clear();
            switch (v.getId()) {
                case R.id.button1:
                    navigateToSongsPage();
                    break;
                case R.id.button2:
                    checkToolBarButtons(false, true, false, false);
                    if (mNavigationController.isTabSelected(AVTab.AUDIO_ALBUM)) break;
                    mNavigationController.navigateToTab(AVTab.AUDIO_ALBUM, new AVCommand() {
                        @Override
                        public void execute() {
                            switchToAlbumsPage(null, null);
                        }
                    });
                    break;
                case R.id.button3:
                    checkToolBarButtons(false, false, true, false);
                    if (mNavigationController.isTabSelected(AVTab.AUDIO_ARTIST)) break;
                    mNavigationController.navigateToTab(AVTab.AUDIO_ARTIST, new AVCommand() {
                        @Override
                        public void execute() {
                            switchToArtistsPage();
                        }
                    });
                    break;
                case R.id.button4:
                    checkToolBarButtons(false, false, false, true);
                    if (mNavigationController.isTabSelected(AVTab.AUDIO_GENRE)) break;
                    mNavigationController.navigateToTab(AVTab.AUDIO_GENRE, new AVCommand() {
                        @Override
                        public void execute() {
                            switchToGenresPage();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * One listener serves both video and shows. The tab and the page switch are chosen from
     * mSelectedMediaType when the click or the deferred command runs.
     */
    private View.OnClickListener videoButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftKeyboardUtils.hideSoftKeyboard(getActivity());
            searchQueries().clear();
            switch (v.getId()) {
                case R.id.button1:
                    checkToolBarButtons(true, false, false, false);
                    final AVTab tab1 = mSelectedMediaType == MediaType.SHOW ? AVTab.SHOW_TITLES : AVTab.VIDEO_TITLES;
                    if (mNavigationController.isTabSelected(tab1)) break;
                    mNavigationController.navigateToTab(tab1, new AVCommand() {
                        @Override
                        public void execute() {
                            if (mSelectedMediaType == MediaType.SHOW) {
                                switchToShowTitlesPage(null, null);
                            } else {
                                switchToVideoTitlesPage(null, null);
                            }
                        }
                    });
                    break;
                case R.id.button3:
                    checkToolBarButtons(false, false, true, false);
                    final AVTab tab2 = mSelectedMediaType == MediaType.SHOW ? AVTab.SHOW_YEARS : AVTab.VIDEO_YEARS;
                    if (mNavigationController.isTabSelected(tab2)) break;
                    mNavigationController.navigateToTab(tab2, new AVCommand() {
                        @Override
                        public void execute() {
                            if (mSelectedMediaType == MediaType.SHOW) {
                                switchToShowYearsPage();
                            } else {
                                switchToVideoYearsPage();
                            }
                        }
                    });
                    break;
                case R.id.button4:
                    checkToolBarButtons(false, false, false, true);
                    final AVTab tab3 = mSelectedMediaType == MediaType.SHOW ? AVTab.SHOW_GENRE : AVTab.VIDEO_GENRE;
                    if (mNavigationController.isTabSelected(tab3)) break;
                    mNavigationController.navigateToTab(tab3, new AVCommand() {
                        @Override
                        public void execute() {
                            if (mSelectedMediaType == MediaType.SHOW) {
                                switchToShowGenresPage();
                            } else {
                                switchToVideoGenresPage();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Used by the playlists home page: button 1 enters delete mode and button 4 opens the name
     * popup for a new playlist.
     */
    private View.OnClickListener playlistButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkToolBarButtons(false, false, false, false);
            switch (v.getId()) {
                case R.id.button1:
                    onDeletePlaylist();
                    break;
                case R.id.button4:
                    createNewPlaylist();
                    break;
            }
        }
    };

    /**
     * Button 1, shown only for private playlists, asks to publish. Buttons 2 and 4 both enter edit
     * mode.
     */
    private View.OnClickListener playlistSongsButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkToolBarButtons(false, false, false, false);
            switch (v.getId()) {
                case R.id.button1:
                    openPopupPublishPlaylist();
                    break;
                case R.id.button2:
                    onEditPlaylist();
                    break;
                case R.id.button4:
                    onEditPlaylist();
                    break;
            }
        }
    };

    /**
     * Installed by SONGS_EDIT: rename, add songs, or finish editing.
     */
    private View.OnClickListener playlistButtonsSongsEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkToolBarButtons(false, false, false, false);
            switch (v.getId()) {
                case R.id.button1:
                    renamePlaylist();
                    break;
                case R.id.button2:
                    addSongsToPlaylist();
                    break;
                case R.id.button4:
                    onDoneEditPlaylist();
                    break;
            }
        }
    };

    /**
     * Only button 2 is shown in delete mode; it returns to the playlists home page.
     */
    private View.OnClickListener playlistButtonsSongsDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkToolBarButtons(false, false, false, false);
            switch (v.getId()) {
                case R.id.button2:
                    onDoneDeletePlaylist();
                    break;
            }
        }
    };

    /**
     * The sub menu's GONE state decides the toggle. During a hide animation the view is still
     * visible, so a click then hides it again.
     */
    private View.OnClickListener switchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSubMenu == null) return;

            if (mSubMenu.getVisibility() == View.GONE) {
                showSubMenu();
            } else {
                hideSubMenu();
            }
        }
    };

    /**
     * Ends add mode through onDoneEditPlaylist, then restores the switch button. Add mode is
     * already false at that point, so it takes the icon branch.
     */
    private View.OnClickListener doneAddingSongsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDoneEditPlaylist();
            updateSwitchButton(R.string.PLAYLIST);
        }
    };

    /**
     * Phones only. The menu is made visible at alpha 0 when the animation starts, so it scales and
     * fades in over 200 ms.
     */
    private void showSubMenu() {
        if (isTablet()) return;

        mSubMenu.animate().scaleX(1f).alpha(1f).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (mSubMenu != null)
                            mSubMenu.setVisibility(View.VISIBLE);
                        if (mSubMenu != null)
                            mSubMenu.setAlpha(0f);
                    }
                });
    }

    /**
     * Phones only. The view becomes GONE only when the 200 ms scale-and-fade animation ends.
     */
    private void hideSubMenu() {
        if (isTablet()) return;

        mSubMenu.animate().scaleX(0).alpha(0f).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (mSubMenu != null)
                            mSubMenu.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Serves both creating and renaming. When selectedPlaylistId is 0 the field starts empty;
     * otherwise it is prefilled with the playlist's description. OK saves the name and closes the
     * popup; cancel just closes it.
     */
    private void openPopupNamePlaylist() {
        TextPopupListener playlistListener = new TextPopupListener() {
            @Override
            public void onOK(View v, String value, int extValue) {
                savePlaylist(value);
                mPopupWindow.dismiss();
            }

            @Override
            public void onCancel(View v) {
                mPopupWindow.dismiss();
            }
        };

        // When selectedPlaylistId is not 0, this reads getDesc on whatever getPlaylist returns for
        // that id.
        String defText = selectedPlaylistId == 0 ? ""
                : ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(selectedPlaylistId).getDesc();

        TextPopup playlistPopup = TextPopup.newInstance(
                null,
                null,
                defText,
                getString(R.string.playlist_name),
                InputType.TYPE_CLASS_TEXT,
                R.string.playlist_edit_quit,
                R.string.generic_user_cancel,
                -1, playlistListener
        );

        // Focusable with a transparent background so the text field can take input and an outside
        // touch can close the popup. It is shown centred on the panel root.
        mPopupWindow = new PopupWindow(playlistPopup.createView(getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Confirmation popup; only the OK path calls onPublishPlaylist.
     */
    private void openPopupPublishPlaylist() {
        TextPopupListener publishListener = new TextPopupListener() {
            @Override
            public void onOK(View v, String value, int extValue) {
                onPublishPlaylist();
                mPopupWindow.dismiss();
            }

            @Override
            public void onCancel(View v) {
                mPopupWindow.dismiss();
            }
        };

        TextPopup publishPopup = TextPopup.newInstance(
                null,
                getString(R.string.playlist_action_alert_publish),
                null,
                getString(R.string.playlist_name),
                InputType.TYPE_CLASS_TEXT,
                R.string.playlist_action_alert_publish_yes,
                R.string.playlist_action_alert_publish_no,
                -1, publishListener
        );

        mPopupWindow = new PopupWindow(publishPopup.createView(getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * An empty or null name does nothing. With no selected playlist, a new one is created through
     * group helper 14. Otherwise the playlist is renamed through helper 13 if it is public, or 14
     * if not. A selected id that is not in the container is ignored.
     */
    private void savePlaylist(String playlistName) {
        if (TextUtils.isEmpty(playlistName)) return;

        if (selectedPlaylistId == 0) {
            AVPlaylistGroupHelper pghls = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(14);
            if (null != pghls) {
                pghls.createPlaylist(playlistName);
            }
        } else {
            PlayListObject playlist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(selectedPlaylistId);
            if (null != playlist) {
                AVPlaylistGroupHelper pghls = null;
                if (playlist.isPublic()) {
                    pghls = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(13);
                } else {
                    pghls = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(14);
                }
                if (null != pghls) {
                    pghls.renamePlayList(playlistName, selectedPlaylistId);
                }
            }
        }
    }

    private void renamePlaylist() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Rename playlist...");
        openPopupNamePlaylist();
    }

    private void createNewPlaylist() {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Creating new playlist...");
        openPopupNamePlaylist();
    }

    /**
     * The flag must be set before switchToAudio, because setupAudioPages reads it to open the
     * songs page and the switch button reads it to become a done button.
     */
    private void addSongsToPlaylist() {
        isInAddToPlaylistMode = true;
        if (isTablet()) {
            mTopDoneView.setVisibility(View.VISIBLE);
            mTopControlsView.setVisibility(View.GONE);
        }
        switchToAudio();
    }

    /**
     * Ignored in widget mode. A PCmdNewPlayList response stores the new playlist's id and goes
     * straight into add mode. A PCmdAVTerminalSetPlay response posts a fresh ResponseCmdEvent
     * carrying an empty PCmdSimple, which this handler receives again and only logs.
     */
    public void onEventMainThread(ResponseCmdEvent ev) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Event ResponseCmdEvent got.");
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Command : " + ev.getCmd().toString());
        ProtocolCommand cmd = ev.getCmd();
        if (isBottom) return;
        if (cmd instanceof PCmdNewPlayList) {
            selectedPlaylistId = ((PCmdNewPlayList) cmd).getPlayListId();
            addSongsToPlaylist();
        } else if (cmd instanceof PCmdAVTerminalSetPlay) {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Got PCmdAVTerminalSetPlay. posting refresh event");
            EventBus.getDefault().post(new ResponseCmdEvent(new PCmdSimple("", 0)));
        } else {
            if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("other command : " + cmd.getClass().getCanonicalName());
        }
    }

    private AVPanelDataHolder dataHolder() {
        return AVPanelDataHolder.instance();
    }

    private AVPanelDataHolder.SearchQueryHolder searchQueries() {
        return dataHolder().searchQueries();
    }

    @NonNull
    private List<String> getSplittedList(PCmdMediaGetItemObj cmd) {
        return Arrays.asList(cmd.getItemlist().split(";"));
    }

    /**
     * Handles search input by type. Genre, artist, video and show genre and year types only store
     * the query and refresh. The song, album, title and playlist-song types also move to their
     * page and prepare its bundle. The query reaches pages only through searchQueries(), since the
     * update calls get null arguments.
     */
    public void onEventMainThread(AVPanelSearchEvent searchEvent) {
        String query = searchEvent.getText(); // maybe empty
        if (!query.isEmpty() && query.length() < 0) return;
        if (isBottom) return;
        switch (searchEvent.getType()) {
            case 21:
                searchQueries().genreQuery = query;
                mPagerAdapter.updateForGenres();
                break;
            case 22:
                searchQueries().artistQuery = query;
                mPagerAdapter.updateForArtists();
                break;
            case 28:
                searchQueries().songsQuery = query;
                int pagePosition = mPagerAdapter.getPagePosition(AvSongsListPage.class);
                setCurrentPage(pagePosition);
                Bundle bundle = new Bundle();
                bundle.putInt("search_header", 0);
                // The list mode follows add mode, so search results can be added to the playlist
                // being built.
                if (isInAddToPlaylistMode) {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal());
                } else {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
                }
                mPagerAdapter.preparePage(pagePosition, bundle);
                mPagerAdapter.updateForSongsList(null, 5);
                break;
            case 24:
                searchQueries().albumQuery = query;
                pagePosition = mPagerAdapter.getPagePosition(AVAlbumsPage.class);
                setCurrentPage(pagePosition);
                bundle = new Bundle();
                if (isInAddToPlaylistMode) {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal());
                } else {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
                }
                mPagerAdapter.preparePage(pagePosition, bundle);
                mPagerAdapter.updateForAlbums(null, null);
                break;
            // Stores the query in the same songsQuery field as type 28, but shows it on the
            // playlist songs page.
            case 10021:
                searchQueries().songsQuery = query;
                pagePosition = mPagerAdapter.getPagePosition(AVPlaylistSongsPage.class);
                setCurrentPage(pagePosition);
                bundle = new Bundle();
                bundle.putInt("search_header", 0);
                if (isInAddToPlaylistMode) {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal());
                } else {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
                }
                mPagerAdapter.preparePage(pagePosition, bundle);
                mPagerAdapter.updateForSongsList(null, 5);
                break;
            case 25:
                searchQueries().videoGenreQuery = query;
                mPagerAdapter.updateForVideoGenres();
                break;
            case 26:
                searchQueries().videoYearQuery = query;
                mPagerAdapter.updateForVideoYears();
                break;
            case 27:
                searchQueries().videoTitleQuery = query;
                // Stored movie data is cleared before the titles page reloads, so old results are
                // not mixed with the new search.
                dataHolder().resetMoviesData();
                pagePosition = mPagerAdapter.getPagePosition(AVVideoTitlesPage.class);
                setCurrentPage(pagePosition);
                mPagerAdapter.preparePage(pagePosition, null);
                mPagerAdapter.updateForVideoTitles(null, null);
                break;
            case 31:
                searchQueries().showTitleQuery = query;
                dataHolder().resetShowsData();

                pagePosition = mPagerAdapter.getPagePosition(AVShowTitlesPage.class);
                setCurrentPage(pagePosition);
                bundle = new Bundle();
                bundle.putInt("search_header", 0);
                if (isInAddToPlaylistMode) {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal());
                } else {
                    bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
                }
                mPagerAdapter.preparePage(pagePosition, bundle);
                mPagerAdapter.updateForShowTitles(null, null);
                break;
            case 32:
                searchQueries().showGenreQuery = query;
                mPagerAdapter.updateForShowGenres();
                break;
            case 30:
                searchQueries().showYearQuery = query;
                mPagerAdapter.updateForShowYears();
                break;
        }
    }

    /**
     * Not gated by isBottom. Ids are joined with semicolons: appending 12 then 34 gives "12;34".
     */
    public void onEventMainThread(TracksAppendedToPlaylistEvent event) {
        if (tracksAddedToPlaylist.length() > 0) {
            tracksAddedToPlaylist.append(";");
        }
        tracksAddedToPlaylist.append(event.audioObject.getId());
    }

    /**
     * Ignored in widget mode. A single track is added by id at the event position. When the event
     * has no audio object, tracks matching its condition keys are added instead. Both go into
     * selectedPlaylistId through group helper 15, followed by a toast.
     */
    public void onEventMainThread(TrackAddedToPlaylistEvent event) {
        if (isBottom) return;
        AVPlaylistGroupHelper pgh = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(15);
        if (null != event.audioObject) {
            pgh.addSongsToPlaylist(selectedPlaylistId, event.audioObject.getId(), event.position);
        } else {
            pgh.addSongsToPlaylistWithCondition(selectedPlaylistId, event.position, event.condKeys);
        }
        ToastPopup.show(getContext(), R.string.playlist_track_added);
    }

    public void onEventMainThread(TrackRemovedFromPlaylistEvent event) {
        if (isBottom) return;
        AVPlaylistGroupHelper pgh = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(15);
        // The track position is sent with a trailing semicolon; for example, position 3 is sent as
        // "3;".
        String sids = event.trackPosition + ";";
        pgh.deleteSongFromPlaylist(selectedPlaylistId, sids);
    }

    /**
     * Each item type navigates forward within the current tab. Types 21 and 22 open albums
     * filtered by genre or artist, 24 opens one album's songs, and 25 to 27 filter or open videos.
     * Types 30 to 34 move through show titles, seasons, episodes and episode content. Unknown
     * types do nothing except hide the keyboard.
     */
    public void onEventMainThread(final AVPanelItemClickEvent event) {
        if (isBottom) return;
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG(event.getType() + " " + event.getKey());
        SoftKeyboardUtils.hideSoftKeyboard(getActivity());
        switch (event.getType()) {
            case 21:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToAlbumsPage(event.getKey(), null);
                    }
                });
                break;
            case 24:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToSongsPage(event.getKey(), 1);
                    }
                });
                break;
            case 22:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToAlbumsPage(null, event.getKey());
                    }
                });
                break;
            case 25:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToVideoTitlesPage(event.getKey(), null);
                    }
                });
                break;
            case 26:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToVideoTitlesPage(null, event.getKey());
                    }
                });
                break;
            case 27:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToVideoContentPage(event.getKey());
                    }
                });
                break;
            case 30:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToShowTitlesPage(null, event.getKey());
                    }
                });
                break;
            case 31:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToShowSeasonsPage(event.getKey());
                    }
                });
                break;
            case 32:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToShowTitlesPage(event.getKey(), null);
                    }
                });
                break;
            case 33:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToShowEpisodesPage(event.getKey());
                    }
                });
                break;
            case 34:
                mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
                    @Override
                    public void execute() {
                        switchToShowEpisodeContentPage(event.getKey());
                    }
                });
                break;
        }
    }

    /**
     * Public playlists, and every playlist when using a Plex client, get the edit-only controls.
     * Other playlists also get publish. The controls are set before the songs page loads, inside
     * the forward navigation command.
     */
    public void onEventMainThread(final PlayListClickedEvent event) {
        if (isBottom) return;
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Clicked playlist : " + event.playListId);

        mNavigationController.navigateForwardInCurrentTab(new AVCommand() {
            @Override
            public void execute() {
                PlayListObject currPlaylist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(event.playListId);
                if (currPlaylist.isPublic() || ArcaApp.isUsingPlexClient()) {
                    updateControlsForPlaylist(PlaylistControlsType.SONGS_NORMAL);
                } else {
                    updateControlsForPlaylist(PlaylistControlsType.SONGS_NORMAL_PRIVATE);
                }
                switchToPlaylistSongsPage(event.playListId);
            }
        });
    }

    /**
     * The event's playlist is resolved again from the container by id to read its public flag.
     * Public playlists are deleted through helper 13, others through helper 14.
     */
    public void onEventMainThread(final PlayListsAdapter.PlayListDeleteEvent event) {
        if (isBottom) return;
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Delete playlist : " + event.playList.getPlayListlId());
        AVPlaylistGroupHelper pgh;
        PlayListObject playList = event.playList;
        PlayListObject realPlaylist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(playList.getPlayListlId());
        if (realPlaylist.isPublic()) {
            pgh = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager()
                    .getGroupID(13);
        } else {
            pgh = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager()
                    .getGroupID(14);
        }

        pgh.deletePlaylist(playList.getPlayListlId());
    }

    private void navigateToAudioAlbums() {
        mNavigationController.navigateToTab(AVTab.AUDIO_ALBUM, new AVCommand() {
            @Override
            public void execute() {
                switchToAlbumsPage(null, null);
            }
        });
    }

    private void navigateToPlaylists() {
        mNavigationController.navigateToTab(AVTab.PLAYLISTS, new AVCommand() {
            @Override
            public void execute() {
                switchToPlaylistsHomePage();
            }
        });
    }

    /**
     * Button 1 is checked even when the songs tab is already selected, and in that case nothing
     * reloads.
     */
    private void navigateToSongsPage() {
        checkToolBarButtons(true, false, false, false);
        if (mNavigationController.isTabSelected(AVTab.AUDIO_TRACK)) return;
        mNavigationController.navigateToTab(AVTab.AUDIO_TRACK, new AVCommand() {
            @Override
            public void execute() {
                switchToSongsPage(null, 0);
            }
        });
    }

    /**
     * Genres, artists and the video and show genre and year pages share this pattern. They record
     * the position, move the pager, then ask the adapter to refresh that list.
     */
    private void switchToGenresPage() {
        mCurrentPage = mPagerAdapter.getPagePosition(AVGenresPage.class);
        setCurrentPage(mCurrentPage);
        mPagerAdapter.updateForGenres();
    }

    private void switchToArtistsPage() {
        mCurrentPage = mPagerAdapter.getPagePosition(AVArtistsPage.class);
        setCurrentPage(mCurrentPage);
        mPagerAdapter.updateForArtists();
    }

    /**
     * Either filter may be null; both are null when the albums tab opens directly. The list mode
     * follows add mode so album tracks can be added to a playlist.
     */
    private void switchToAlbumsPage(String genre, String artist) {
        int pagePosition = mPagerAdapter.getPagePosition(AVAlbumsPage.class);
        setCurrentPage(pagePosition);
        Bundle bundle = new Bundle();
        if (isInAddToPlaylistMode) {
            bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal());
        } else {
            bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
        }
        mPagerAdapter.preparePage(pagePosition, bundle);
        mPagerAdapter.updateForAlbums(genre, artist);
    }

    // settings == 1 opens the songs of a single album, any other value the full songs list
    private void switchToSongsPage(String query, int settings) {
        int pagePosition;
        if (settings == 1) {
            pagePosition = mPagerAdapter.getPagePosition(AVAlbumSongsContentPage.class);
        } else {
            pagePosition = mPagerAdapter.getPagePosition(AvSongsListPage.class);
        }
        setCurrentPage(pagePosition);
        Bundle bundle = new Bundle();
        // The settings value doubles as the search header type: 0 when the songs tab is opened, 1
        // when an album is opened.
        bundle.putInt("search_header", settings);
        if (isInAddToPlaylistMode) {
            bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_ADD.ordinal());
        } else {
            bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
        }
        mPagerAdapter.preparePage(pagePosition, bundle);
        mPagerAdapter.updateForSongsList(query, settings);
    }

    /**
     * The selected playlist is set before loading so that later rename, publish, add and remove
     * actions target it. This page always uses header 5 and normal list mode; edit mode is applied
     * later by onEditPlaylist.
     */
    private void switchToPlaylistSongsPage(int playlistId) {
        selectedPlaylistId = playlistId;
        int pagePosition = mPagerAdapter.getPagePosition(AVPlaylistSongsPage.class);
        setCurrentPage(pagePosition);
        Bundle bundle = new Bundle();
        bundle.putInt("search_header", 5);
        bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
        mPagerAdapter.preparePage(pagePosition, bundle);
        mPagerAdapter.updateForPlaylists(playlistId);
    }

    private void navigateToVideoTitles() {
        mNavigationController.navigateToTab(AVTab.VIDEO_TITLES, new AVCommand() {
            @Override
            public void execute() {
                switchToVideoTitlesPage(null, null);
            }
        });
    }

    private void switchToVideoGenresPage() {
        mCurrentPage = mPagerAdapter.getPagePosition(AVVideoGenresPage.class);
        setCurrentPage(mCurrentPage);
        mPagerAdapter.updateForVideoGenres();
    }

    private void switchToVideoYearsPage() {
        mCurrentPage = mPagerAdapter.getPagePosition(AVVideoYearsPage.class);
        setCurrentPage(mCurrentPage);
        mPagerAdapter.updateForVideoYears();
    }

    /**
     * The data holder is prepared with the same genre and year filters before the adapter update.
     */
    private void switchToVideoTitlesPage(String genre, String year) {
        int pagePosition = mPagerAdapter.getPagePosition(AVVideoTitlesPage.class);
        setCurrentPage(pagePosition);
        mPagerAdapter.preparePage(pagePosition, null);
        dataHolder().prepareForLoadingMovies(genre, year);
        mPagerAdapter.updateForVideoTitles(genre, year);
    }

    /**
     * Opens the detail page for one video key.
     */
    private void switchToVideoContentPage(String video) {
        int pagePosition = mPagerAdapter.getPagePosition(AVVideoContentPage.class);
        setCurrentPage(pagePosition);
        mPagerAdapter.preparePage(pagePosition, null);
        mPagerAdapter.updateForVideoContents(video);
    }

    private void navigateToShowTitles() {
        mNavigationController.navigateToTab(AVTab.SHOW_TITLES, new AVCommand() {
            @Override
            public void execute() {
                switchToShowTitlesPage(null, null);
            }
        });
    }

    private void switchToShowGenresPage() {
        mCurrentPage = mPagerAdapter.getPagePosition(AVShowGenresPage.class);
        setCurrentPage(mCurrentPage);
        mPagerAdapter.updateForShowGenres();
    }

    private void switchToShowYearsPage() {
        mCurrentPage = mPagerAdapter.getPagePosition(AVShowYearsPage.class);
        setCurrentPage(mCurrentPage);
        mPagerAdapter.updateForShowYears();
    }

    /**
     * Uses the same prepareForLoadingMovies call as video titles, then loads show titles with the
     * genre and year filters.
     */
    private void switchToShowTitlesPage(String genre, String year) {
        int pagePosition = mPagerAdapter.getPagePosition(AVShowTitlesPage.class);
        setCurrentPage(pagePosition);
        mPagerAdapter.preparePage(pagePosition, null);
        dataHolder().prepareForLoadingMovies(genre, year);
        mPagerAdapter.updateForShowTitles(genre, year);
    }

    /**
     * Loads the seasons of the given show title.
     */
    private void switchToShowSeasonsPage(String title) {
        int pagePosition = mPagerAdapter.getPagePosition(AVShowSeasonsPage.class);
        setCurrentPage(pagePosition);
        mPagerAdapter.preparePage(pagePosition, null);
        mPagerAdapter.updateForShowSeasonsContents(title);
    }

    /**
     * The season fingerprint from the item click selects the episodes to load.
     */
    private void switchToShowEpisodesPage(String seasonFingerprint) {
        int pagePosition = mPagerAdapter.getPagePosition(AVShowEpisodesPage.class);
        setCurrentPage(pagePosition);
        mPagerAdapter.preparePage(pagePosition, null);
        mPagerAdapter.updateForShowEpisodesContents(seasonFingerprint);
    }

    private void switchToShowEpisodeContentPage(String episodeTitle) {
        int pagePosition = mPagerAdapter.getPagePosition(AVShowEpisodeContentPage.class);
        setCurrentPage(pagePosition);
        mPagerAdapter.preparePage(pagePosition, null);
        mPagerAdapter.updateForShowEpisodeContent(episodeTitle);
    }

    /**
     * Any position outside 0 to 5 is clamped to 0. For example, -1 for a page class not in the
     * current adapter shows the first page. setCurrentItem is skipped when the pager is already
     * there.
     */
    private void setCurrentPage(int newPage) {
        if (newPage < 0 || newPage >= PAGES_COUNT) newPage = 0;
        mCurrentPage = newPage;
        final boolean pageIsSame = mViewPager.getCurrentItem() == mCurrentPage;
        if (pageIsSame) return;
        mViewPager.setCurrentItem(mCurrentPage);
    }

    /**
     * Resets selectedPlaylistId to 0, so a following name popup creates a playlist instead of
     * renaming one. -1 asks the adapter for the playlists list, not the songs of one playlist.
     */
    private void switchToPlaylistsHomePage() {
        updateControlsForPlaylist(PlaylistControlsType.HOME);
        selectedPlaylistId = 0;
        int pagePosition = mPagerAdapter.getPagePosition(AVPlaylistsPage.class);
        setCurrentPage(pagePosition);
        Bundle bundle = new Bundle();
        bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.NORMAL.ordinal());
        mPagerAdapter.preparePage(pagePosition, bundle);
        mPagerAdapter.updateForPlaylists(-1);
    }

    /**
     * Only prepares the playlist songs page in ENTER_EDIT mode and changes the toolbar; the pager
     * position stays the same.
     */
    private void onEditPlaylist() {
        updateControlsForPlaylist(PlaylistControlsType.SONGS_EDIT);
        int position = mPagerAdapter.getPagePosition(AVPlaylistSongsPage.class);
        Bundle bundle = new Bundle();
        bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_EDIT.ordinal());
        mPagerAdapter.preparePage(position, bundle);
    }

    /**
     * Publishing always goes through group helper 14 for the selected playlist. If that helper is
     * missing, nothing happens.
     */
    private void onPublishPlaylist() {
        AVPlaylistGroupHelper pghls = (AVPlaylistGroupHelper) ArcaApp.get()
                .getBrowseAVManager().getGroupID(14);

        if (null == pghls) return;
        pghls.private2Public(selectedPlaylistId);
    }

    /**
     * Shows the playlists page in ENTER_DELETE mode; the done button then returns to the home
     * page.
     */
    private void onDeletePlaylist() {
        updateControlsForPlaylist(PlaylistControlsType.SONGS_DELETE);
        int position = mPagerAdapter.getPagePosition(AVPlaylistsPage.class);
        Bundle bundle = new Bundle();
        bundle.putInt("songs_list_mode", PlayListSongsAdapter.AudioTrackListMode.ENTER_DELETE.ordinal());
        mPagerAdapter.preparePage(position, bundle);
    }

    /**
     * The condition groups as (playlist found and public) or Plex client. A missing playlist
     * therefore gets SONGS_NORMAL only with a Plex client. The container is told creation finished
     * for this id, tablet top controls are restored, and the playlist section is rebuilt.
     */
    private void onDoneEditPlaylist() {
        this.isInAddToPlaylistMode = false;
        PlayListObject currObj = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(selectedPlaylistId);
        if (null != currObj && currObj.isPublic() || ArcaApp.isUsingPlexClient()) {
            updateControlsForPlaylist(PlaylistControlsType.SONGS_NORMAL);
        } else {
            updateControlsForPlaylist(PlaylistControlsType.SONGS_NORMAL_PRIVATE);
        }
        ArcaApp.get().getBrowseAVManager().getPlayListContainer().onCreationCompleted(selectedPlaylistId);
        if (isTablet()) {
            mTopControlsView.setVisibility(View.VISIBLE);
            mTopDoneView.setVisibility(View.GONE);
        }
        switchToPlaylist();
        SoftKeyboardUtils.hideSoftKeyboard(getActivity());
    }

    private void onDoneDeletePlaylist() {
        switchToPlaylistsHomePage();
    }

    @Override
    public void onUpdateData(int id, HashSet<Object> data) {
    }

    @Override
    public void update() {
    }

    /**
     * Only widgets whose decorator is a MuteDecorator for the event's zone take the new mute
     * state.
     */
    public void onEventMainThread(AvMuteUpdate ev) {
        int zoneID = ev.getZoneID();
        boolean mute = ev.isMute();
        synchronized (mWidgets) {
            for (int i=0;i<mWidgets.size();i++) {
                ArcaWidget widget = mWidgets.get(i);
                if (widget.getDecorator() instanceof MuteDecorator) {
                    MuteDecorator decorator = (MuteDecorator)widget.getDecorator();
                    if (decorator.getZoneID() == zoneID) {
                        decorator.setMute(mute);
                    }
                }
            }
        }
    }

    /**
     * A volume decorator changes only when zone, AV terminal id and dB mode all match the event. A
     * dB update never touches a widget showing plain volume, and the reverse holds too.
     */
    public void onEventMainThread(AvVolUpdate ev) {
        int zoneID = ev.getZoneID();
        int aVTid = ev.getAVTid();
        float vol = ev.getVolume();
        boolean inDB = ev.isInDB();

        synchronized (mWidgets) {
            for (int i=0;i<mWidgets.size();i++) {
                ArcaWidget widget = mWidgets.get(i);
                if (widget.getDecorator() instanceof VolumeDecorator) {
                    VolumeDecorator decorator = (VolumeDecorator)widget.getDecorator();
                    if (decorator.getZoneID() == zoneID && decorator.getAVTid() == aVTid && decorator.isDbVolume()==inDB) {
                        decorator.setVolume(vol);
                    }
                }
            }
        }
    }
    /**
     * Updates the source shown by amplifier source decorators in the event's zone.
     */
    public void onEventMainThread(AvSourceUpdate ev) {
        int zoneID = ev.getZoneID();
        int source = ev.getSource();

        synchronized (mWidgets) {
            for (int i=0;i<mWidgets.size();i++) {
                ArcaWidget widget = mWidgets.get(i);
                if (widget.getDecorator() instanceof AmpSourceDecorator) {
                    AmpSourceDecorator decorator = (AmpSourceDecorator)widget.getDecorator();
                    if (decorator.getZoneID() == zoneID) {
                        decorator.setSource(source);
                    }
                }
            }
        }
    }

    /**
     * Attaches the panel model, and stores the layout id in the arguments under
     * item_layout_id_arg. getLayoutId only reads application resources, so this works before the
     * fragment is attached.
     */
    public static AVPanel newInstance(Panel obj) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start newInstance:" + obj);
        AVPanel ret = new AVPanel();
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("newInstance: " + obj);
        ret.setPanelObject(obj);

        Bundle bundle = new Bundle(1);
        bundle.putInt("item_layout_id_arg", ret.getLayoutId());

        ret.setArguments(bundle);
        if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("End newInstance:" + ret);
        return ret;
    }
}
