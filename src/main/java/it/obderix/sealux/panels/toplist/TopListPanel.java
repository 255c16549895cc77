/*
 * Builds a horizontal strip of widgets for a panel. With a panel object, the widgets come from its
 * semicolon-separated widget id list, looked up in ObjectStore and filtered through PanelsFactory.
 * Without one, it synthesizes push-button widgets linking to each visible main panel, plus a
 * Settings button when no main panel has the settings model. The adapter is registered as an
 * observer on the hosting context and removed in onDestroy, and every bus event or update only
 * redraws the existing items.
 */
package it.obderix.sealux.panels.toplist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.PanelsFactory;
import it.obderix.sealux.adapters.TopListAdapter;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.refresher.WidgetsRefreshEvent;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioSubject;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopListPanel extends BasePanel {
    private static Logger Log = LoggerFactory.getLogger(TopListPanel.class.getSimpleName());

    private static void DEBUG(String s) {
        if(ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable t) {
        Log.error(s, t);
    }

    private EventBus bus = EventBus.getDefault();

    /*
    * Views
    * */
    private RecyclerView mRecycledView;

    /*
    * Adapters
    * */
    private TopListAdapter mAdapter;

    /*
    * Models
    * */
    private List<Widget> mWidgetObjects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister that onDestroy does first, before the adapter is torn down.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        if (mAdapter != null) {
            mAdapter.deinit();
            ((CreateEditScenarioSubject) getContext()).removeObserver(mAdapter);
        }
        if (mWidgetObjects != null) {
            mWidgetObjects.clear();
        }
        mAdapter = null;
        mRecycledView = null;
        super.onDestroy();
    }

    public void onEventMainThread(AsObjectUpdate event) {
        // All three bus handlers only redraw items; none rebuilds mWidgetObjects. This one has no
        // try/catch, unlike the two below.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(WidgetsRefreshEvent event) {
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Throwable t) {
            ERROR("Exception while refreshing widgets", t);
        }
    }
    public void onEventMainThread(AvObjectUpdate event) {
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Throwable t) {
            ERROR("Exception while refreshing widgets", t);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            inflateLayout(view);
        } catch (Throwable t) {
            ERROR("Exception while creating panel", t);
        }
    }

    /**
     * Called from onViewCreated() to set up the panel's view.
     *
     * @param view the panel's layout
     */
    @Override
    protected void inflateLayout(View view) {
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("Start inflateLayout");
        super.inflateLayout(view);
        try{
            // Get the recycled view
            mRecycledView = (RecyclerView) view.findViewById(R.id.toplist_recyclerview);

            // Fresh lists on every inflate, so widgets from an earlier view are not carried over.
            mWidgets = new ArrayList<>();
            mWidgetObjects = new ArrayList<>();
            if (getPanelObject() != null) {
                // An empty id list returns from the whole method, skipping adapter creation below;
                // mAdapter stays null and every refresh path then does nothing.
                if (TextUtils.isEmpty(getPanelObject().getWlist()))
                    return;
                // For example "12;40" gives two lookups. A blank or non-numeric part, as in
                // "12;;40", throws NumberFormatException to the outer catch; the widgets added so
                // far are kept and the adapter is still built.
                String[] widgetIds = getPanelObject().getWlist().split(";");
                for(String id : widgetIds) {
                    Widget w = ObjectStore.get().getObjectById(Widget.class, Long.parseLong(id));
                    if (PanelsFactory.canAddPanelWidget(w))
                        mWidgetObjects.add(w);
                }
            } else {
                // With no panel object, each main panel becomes a synthesized button for the
                // selected area.
                Area area = ObjectStore.get().getAreaById(PreferenceUtil.getSelectedAreaId());
                boolean findSettings = false;
                for (Panel panel : PanelsFactory.getMainPanels()) {
                    Widget w = null;
                    try {
                        // The || keeps the flag true once set, and it is read before the
                        // visibility check, so even a hidden settings panel suppresses the extra
                        // Settings button.
                        findSettings = findSettings || panel.getModel().equals("settings");
                        String desc;
                        // The text falls back from label to desc to model; label "" and desc ""
                        // with model lights gives lights.
                        if(panel.getLabel().equals(""))
                            desc = panel.getDesc();
                        else
                            desc = panel.getLabel();

                        if(desc.equals(""))
                            desc = panel.getModel();


                        // A synthesized widget with id -1 whose link opens the panel named by its
                        // model; a failure for one panel is logged and the loop moves on.
                        w = new Widget(area, -1, "test",
                                "0;0;30;10",
                                desc,
                                "commands.PushButton",
                                "",
                                "{ 'link':{'type':'view', 'panel':'" + panel.getModel() + "'}}",
                                "");
                        // add only widgets the factory accepts and whose panel is visible
                        if (PanelsFactory.canAddPanelWidget(w) && panel.isVisible())
                            mWidgetObjects.add(w);
                    } catch (Throwable t) {
                        ERROR("Exception while inflating layout", t);
                    }
                }
                if (!findSettings) {
                    // This Settings button is added without the canAddPanelWidget check used for
                    // the others.
                    Widget w = new Widget(area, -1, "test",
                            "0;0;30;10",
                            "Settings",
                            "commands.PushButton",
                            "",
                            "{ 'link':{'type':'view', 'panel':'settings'}}",
                            "");
                    mWidgetObjects.add(w);
                }

            }
        } catch (Throwable t) {
            ERROR("Exception while inflating layout", t);
        }

        mAdapter = new TopListAdapter(getContext(), mWidgetObjects);
        ((CreateEditScenarioSubject)getContext()).addObserver(mAdapter);
        mRecycledView.setAdapter(mAdapter);
        mRecycledView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        if(ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("End inflateLayout");
    }


    @Override
    public void invalidate() {
        // Only redraws; the widget list is built once, in inflateLayout.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public static TopListPanel newInstance(Panel panel) {
        TopListPanel panelsFragment = new TopListPanel();
        panelsFragment.setPanelObject(panel);
        Bundle arguments = new Bundle(1);
        arguments.putInt("item_layout_id_arg", panelsFragment.getLayoutId());
        panelsFragment.setArguments(arguments);
        return panelsFragment;
    }

    @Override
    protected void updateView() {
        // update delegates here, so both paths run the base view update and then redraw the items.
        super.updateView();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void update() {
        updateView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_toplist;
    }

}
