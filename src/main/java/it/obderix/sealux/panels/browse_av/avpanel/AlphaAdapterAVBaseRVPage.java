/*
 * Shared base for browse pages that show AV items in an AlphabeticalListAdapter with a search box,
 * an add-all button and a media locale selector. onViewCreated binds the views, registers on the
 * default EventBus, wires the adapter's load-more callback to the page's group handlers and builds
 * the locale widget. setupSearchView attaches the cancel, text-change, IME search and add-all
 * listeners. Text changes go through performSearch, which posts an AVPanelSearchEvent only when
 * the text differs from the last search. The shown subclasses create mAlphabeticalListAdapter in
 * setupRecyclerView and fill it from onUpdateData.
 */
package it.obderix.sealux.panels.browse_av.avpanel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.adapters.av.AlphabeticalListAdapter;
import it.obderix.sealux.events.AVPanelSearchEvent;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.TrackAddedToPlaylistEvent;
import it.obderix.sealux.events.generic.TitleAVCondition;
import it.obderix.sealux.helpers.avmanager.AVDataListener;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.listener.OnLoadMoreListener;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.av.AVItem;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVBaseRVPage;
import it.obderix.sealux.utils.AnimationUtil;
import it.obderix.sealux.utils.SoftKeyboardUtils;
import it.obderix.sealux.utils.VisibilityUtil;
import it.obderix.sealux.widgets.ArcaWidget;
import it.obderix.sealux.widgets.decorators.LanguageSelectorDecorator;

public abstract class AlphaAdapterAVBaseRVPage<Data, DataObj extends AVItem> extends AVBaseRVPage<Data> implements AVDataListener {

    protected AlphabeticalListAdapter<DataObj> mAlphabeticalListAdapter;
    private EditText mSearchInput;
    private ImageView mCancelSearchButton;
    private String mLastSearch;
    private Button mAdd_all;
    /**
     * Set by subclasses before setupSearchView runs; decides whether the add-all button is
     * visible.
     */
    protected boolean mOnAddMode;
    private LinearLayout mMediaLocaleContainer;
    private ArcaWidget mLocaleSelectorWidget;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so the check keeps a recreated
        // view on the same page from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(AlphaAdapterAVBaseRVPage.this);

        mCancelSearchButton = (ImageView) view.findViewById(R.id.button_cancel_search);
        mSearchInput = (EditText) view.findViewById(R.id.search_input);
        mAdd_all = (Button) view.findViewById(R.id.add_all);
        mMediaLocaleContainer = (LinearLayout) view.findViewById(R.id.avMediaLocaleContainer);

        // Tablets never show the locale selector container; on other devices it follows the panels
        // manager's metadata UI setting.
        if( Utils.isTablet())
            mMediaLocaleContainer.setVisibility(View.GONE);
        else
            if( ArcaApp.get().getPanelsManager().isHasMetadataUIEnabled())
                mMediaLocaleContainer.setVisibility(View.VISIBLE);
            else
                mMediaLocaleContainer.setVisibility(View.GONE);

        // Starting from "" means an empty search box is not searched again until its text actually
        // changes.
        mLastSearch = "";
        setupSearchView();
        // The adapter is used without a null check, so the subclass must have created it by this
        // point.
        mAlphabeticalListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A handler is asked for its next page only when it is idle and has more, so
                // load-more calls during a running fetch do nothing.
                for( AVGroupHandler txh : mAVGroupHandlerList )
                    if(!txh.isProcessing())
                        if( txh.hasNext())
                            txh.next();
            }

            @Override
            public void onLoadingComplete() {
            }
        });

        Widget widget = new Widget("commands.MediaSelector");
        // Errors while writing the settings are swallowed; the widget is still created with
        // whatever was set.
        try {
            widget.getSettingsObj().put("locale-feedback", "icon");
            widget.getSettingsObj().put("locale-target", "media");
        } catch (Throwable e) {

        }
        // The next line casts the decorator to LanguageSelectorDecorator, so this widget must come
        // back with that decorator or a ClassCastException follows.
        mLocaleSelectorWidget = WidgetFactory.createWidget(-1, getContext(), widget);
        ((LanguageSelectorDecorator) mLocaleSelectorWidget.getDecorator()).setLocaleFeedbackIcon();


        WidgetFactory.addWidget2Container(mLocaleSelectorWidget, mMediaLocaleContainer);
        mLocaleSelectorWidget.update();

        SoftKeyboardUtils.hideSoftKeyboard( getActivity());
    }

    protected void setupSearchView() {

        // The cancel button starts hidden and is shown only when the box already holds text.
        VisibilityUtil.gone(mCancelSearchButton).orVisibleIf(canSearch(mSearchInput));

        mCancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the text watcher first: with "ab" before, performSearch sees
                // "" differ from "ab", loads the full list and stores "". The explicit call below
                // then finds "" equal to mLastSearch and returns.
                if (canSearch(mSearchInput)) {
                    mSearchInput.setText("");
                    performSearch(mSearchInput);
                    SoftKeyboardUtils.hideSoftKeyboard( getActivity());
                    mAlphabeticalListAdapter.notifyDataSetChanged();
                }
            }
        });

        mSearchInput.addTextChangedListener(mAfterTextWatcher);

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    SoftKeyboardUtils.hideSoftKeyboard( getActivity());
                    return true;
                }
                return false;
            }
        });


        mAdd_all.setVisibility( mOnAddMode ? View.VISIBLE:View.GONE );

        mAdd_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a TrackAddedToPlaylistEvent carrying a TitleAVCondition built from the
                // current search text and -1; the subscriber of that event does the adding.
                String searchText = mSearchInput.getText().toString();
                TitleAVCondition condition = new TitleAVCondition(searchText);
                EventBus.getDefault().post(new TrackAddedToPlaylistEvent(condition, -1));
                SoftKeyboardUtils.hideSoftKeyboard( getActivity());
            }
        });
    }

    private TextWatcher mAfterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fades the cancel button in or out to match whether the box has text, then searches
            // on every change of the text.
            if (canSearch(mSearchInput)) {
                AnimationUtil.fadeInView(ArcaApp.get().getApplicationContext(), mCancelSearchButton);
            } else {
                AnimationUtil.fadeOutView(ArcaApp.get().getApplicationContext(), mCancelSearchButton);
            }

            performSearch(mSearchInput);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onDestroy() {
        // Unregistering first stops EventBus from delivering AvObjectUpdate to a page whose views
        // are being cleared.
        EventBus.getDefault().unregister(AlphaAdapterAVBaseRVPage.this);

        mAdd_all = null;
        mCancelSearchButton = null;

        // The watcher is removed before the field is cleared so the EditText no longer calls back
        // into this page.
        mSearchInput.removeTextChangedListener(mAfterTextWatcher);
        mSearchInput = null;

        mAlphabeticalListAdapter.deinit();
        mAlphabeticalListAdapter = null;
        mAfterTextWatcher = null;
        mLocaleSelectorWidget = null;
        mMediaLocaleContainer = null;

        // Runs last, after the adapter is nulled; the shown subclasses call this first and only
        // then remove their group listener.
        super.onDestroy();
    }

    /**
     * True only for a non-null view holding at least one character.
     */
    private boolean canSearch(TextView textView) {
        return (textView != null && textView.getText().length() > 0);
    }

    private void performSearch( TextView textView)
    {
        // Text equal to the last search returns early, e.g. the watcher firing again with "ab"
        // after "ab" posts nothing.
        if( mLastSearch.equals( textView.getText().toString()))
            return;

        if (textView == null || textView.getVisibility() != View.VISIBLE)
            return;

        // Non-empty text posts it as the filter; empty text posts "" to reload the full list, both
        // tagged with the adapter's type.
        if( canSearch(textView))
            searchWithFilterText(textView.getText().toString());
        else
            loadFullDataList();

        mLastSearch = textView.getText().toString();
    }

    private void searchWithFilterText(String filter) {
        EventBus.getDefault().post(new AVPanelSearchEvent(filter, mAlphabeticalListAdapter.getType()));
    }

    private void loadFullDataList() {
        EventBus.getDefault().post(new AVPanelSearchEvent("", mAlphabeticalListAdapter.getType()));
    }

    /**
     * Called by EventBus on the main thread for each AvObjectUpdate; refreshes the locale
     * selector, which onDestroy may already have cleared.
     */
    public void onEventMainThread(AvObjectUpdate event) {
        if (mLocaleSelectorWidget != null)
            mLocaleSelectorWidget.update();
    }
}
