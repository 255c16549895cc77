/*
 * Browse page built on a RecyclerView whose empty view holds either a progress bar or a message.
 * onViewCreated looks up the list and empty-state views from the shared layout before calling the
 * setupRecyclerView hook, so subclasses can rely on them there. update switches the empty view to
 * its loading state, and onUpdateData picks the message to show once data arrives. Both changes
 * are posted to the main UI handler, so they can be triggered from any thread.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.views.RecyclerViewEmptySupport;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AVBaseRVPage<Data> extends AVBasePage<Data> {

    private static Logger Log = LoggerFactory.getLogger(AVBaseRVPage.class.getSimpleName());
    private static void DEBUG(String msg) { Log.debug(msg); }
    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable err) { Log.error(msg, err); }


    private RecyclerViewEmptySupport mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mTextView;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*
         * 1. Retrieve the views
         */
        mRecyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.omolist_recycler_view);
        mRecyclerView.setEmptyView(view.findViewById(R.id.recycler_empty_view));
        mTextView = (TextView) view.findViewById(R.id.recycler_empty_text);
        mProgressBar = (ProgressBar) view.findViewById(R.id.recycler_empty_progressbar);

        /*
         * 2. Setup the RecyclerView
         */
        setupRecyclerView(view);
    }

    /**
     * To be overridden to setup the recycler view.
     */
    public void setupRecyclerView(View root) {

    }

    @Override
    public void update() {
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Guards calls made before onViewCreated has looked up the views.
                if (mTextView != null && mProgressBar != null) {
                    mTextView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the text in place of the progress bar; the views from onViewCreated must exist when
     * the posted runnable runs.
     */
    protected void setEmptyText(@NonNull final String text) {
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                mTextView.setText(text);
                mTextView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    // region InitializedViews
    public RecyclerViewEmptySupport getRecyclerView() {
        return mRecyclerView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return getRecyclerView().getLayoutManager();
    }
    // endregion

    @Override
    public int getLayoutId() {
        return R.layout.avbase_recycler_layout;
    }


    /**
     * When the selected terminal exists and canNotifyAVDisconnected is false, a null or empty set
     * shows the no-content message and a non-empty one leaves the list alone. Otherwise the set
     * passed in is emptied in place, so the caller sees it cleared, and the unreachable message is
     * shown.
     */
    public void onUpdateData(HashSet<Object> data) {
        if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("onUpdateData: " + data);
        // Looks up the terminal for the currently selected terminal and area; null means none
        // matched.
        AVTerminal avTerminal = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
        if(avTerminal != null && !avTerminal.canNotifyAVDisconnected()){
            if (data == null || data.size() == 0) {
                setEmptyText(mTextView.getResources().getString(R.string.browseav_no_content_available));
            }
        }else {
            if (data != null) {
                data.clear();
            }
            setEmptyText(mTextView.getResources().getString(R.string.avterm_not_configured_or_unreachable_message));
        }
    }


}
