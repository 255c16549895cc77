/*
 * Base fragment for browse pages: it inflates the layout a subclass names through getLayoutId and
 * keeps the inflated root for subclasses. While attached, it registers itself as a listener on
 * every AVGroupHandler in its list. onAttach binds and onDetach unbinds, so only handlers already
 * in the list when the fragment attaches get the listener. onDetach also removes the fragment from
 * the app's normal and main callback sets. Subclasses supply update and updatePage, and the page
 * can carry an optional options bundle.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVDataListener;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;

import java.util.ArrayList;

public abstract class AVBasePage<Data> extends Fragment implements AVDataListener {
    protected View mRoot;


    /**
     * Handlers this page listens to; subclasses fill it, and it must be filled before onAttach for
     * bind to reach them.
     */
    protected ArrayList<AVGroupHandler> mAVGroupHandlerList = new ArrayList<>();

    // region handling view inflation

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager adds the view to the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRoot = view;
    }

    public abstract int getLayoutId();

    // endregion

    // region OPTIONS
    private Bundle mOptions;

    @Nullable
    public Bundle getOptions() {
        return mOptions;
    }

    public void setOptions(@Nullable Bundle options) {
        mOptions = options;
    }
    // endregion

    protected AVPanelDataHolder dataHolder() {
        return AVPanelDataHolder.instance();
    }

    // ****************** Lifecycle callbacks ******************

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbind();
        ArcaApp.get().removeNormalCallback(this);
        ArcaApp.get().removeMainCallback(this);
    }

    // *************** UI Interface ***************************

    public void bind() {
        for (AVGroupHandler avGroupHandler : mAVGroupHandlerList) {
            avGroupHandler.addListener(this);
        }
    }

    public void unbind() {
        for (AVGroupHandler avGroupHandler : mAVGroupHandlerList) {
            avGroupHandler.removeListener(this);
        }
    }

    /**
     * Update the fragment data
     */
    public abstract void update();


    public abstract void updatePage(Bundle data);

}
