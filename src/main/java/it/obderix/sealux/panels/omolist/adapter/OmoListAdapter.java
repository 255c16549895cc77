/*
 * Binds a list of widgets to RecyclerView rows, with an extra footer button row when the scenario
 * context allows creation. The footer sits at position list size, and clicking it posts a
 * CreateScenarioEvent with ENTER. The adapter registers on the default EventBus in its constructor
 * and stays registered until deinit is called. An AllCheckEvent adds or removes the ids of
 * matching widgets in SceneDevicesMap and then re-binds every row.
 */
package it.obderix.sealux.panels.omolist.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AllCheckEvent;
import it.obderix.sealux.events.CreateScenarioEvent;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.holders.EmptyViewHolder;
import it.obderix.sealux.holders.OmolistBaseRVHolder;
import it.obderix.sealux.holders.ScenarioViewHolder;
import it.obderix.sealux.holders.WidgetOmolistViewHolder;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.CheckState;
import it.obderix.sealux.utils.VisibilityUtil;
import it.obderix.sealux.widgets.ArcaWidget;

import java.util.List;

public class OmoListAdapter extends RecyclerView.Adapter<OmolistBaseRVHolder> {

    private static final String TAG = "OmoListAdapter";
    /**
     * UNKNOWN marks rows of an empty list, and FOOTER marks the trailing button row. FOOTER_COUNT
     * is how many rows getItemCount adds for the footer.
     */
    private final int UNKNOWN = -1;
    private final int FOOTER = 99;
    private final int FOOTER_COUNT = 1;

    private List<ArcaWidget> mList;
    private final int TYPE_WIDGET = 2;
    private final int TYPE_SCENARIO = 4;
    private Context mContext;
    private CheckState state;

    /**
     * The list is kept by reference, so it is the panel's own widget list. That list decides both
     * the row count and the bind positions.
     */
    public OmoListAdapter(Context context, @NonNull List<ArcaWidget> list) {
        mList = list;
        mContext = context;
        EventBus.getDefault().register(this);
        state = CheckState.UNCHECKED;
    }

    public void deinit() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemViewType(int position) {

        // With an empty list every position is UNKNOWN, including the footer slot. When creation
        // is allowed, getItemCount is 1 and that single row becomes an empty holder, not a button.
        if (mList.isEmpty()) {
            return UNKNOWN;
        }

        // With 3 widgets and creation allowed, positions 0 to 2 are TYPE_WIDGET and position 3 is
        // FOOTER. Without creation, position 3 does not exist.
        if (ArcaApp.get().getScenarioContext().isCanCreate() && position == mList.size()) {
            return FOOTER;
        } else {
            ArcaWidget widget = mList.get(position);
            return TYPE_WIDGET;
        }
    }

    @Override
    public OmolistBaseRVHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_WIDGET:
                // Widget rows use the ui2 item layout under the V2 presentation and the classic
                // layout otherwise.
                if (ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2) {
                    return new WidgetOmolistViewHolder(getItemView(viewGroup, R.layout.omolist_ui2_item));
                } else {
                    return new WidgetOmolistViewHolder(getItemView(viewGroup, R.layout.omolist_item));
                }
            case TYPE_SCENARIO:
                return new ScenarioViewHolder(getItemView(viewGroup, R.layout.scenarios_list_item));
            case FOOTER:
                return new ButtonFooterViewHolder(getItemView(viewGroup, R.layout.include_single_button_popup));
            case UNKNOWN:
            // UNKNOWN and any unlisted type fall through to the empty-widget layout.
            default:
                View v = getItemView(viewGroup, R.layout.widget_ligth_empty);
                return new EmptyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(OmolistBaseRVHolder viewHolder, int position) {
        // Empty holders skip the check-button toggle. Every other holder shows it only while
        // scenario creation is in ENTER mode.
        if (viewHolder instanceof EmptyViewHolder) {
            bindEmptyItem((EmptyViewHolder) viewHolder, position);
        } else {
            viewHolder.showOrHideCheckButton(isInCreateScenarioMode());
            // The casts below rely on the holder having been created for the same view type that
            // getItemViewType reports at this position.
            switch (getItemViewType(position)) {
                case TYPE_WIDGET:
                    bindWidgetItem((WidgetOmolistViewHolder) viewHolder, position);
                    break;
                case TYPE_SCENARIO:
                    bindSceneItem((ScenarioViewHolder) viewHolder, position);
                    break;
                case FOOTER:
                    ButtonFooterViewHolder footerHolder = (ButtonFooterViewHolder) viewHolder;
                    ((ButtonFooterViewHolder) viewHolder).button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the footer enters scenario creation by posting a
                            // CreateScenarioEvent with ENTER.
                            OmoListAdapter.this.saveAsScenario();
                        }
                    });
                    // The footer button is set invisible, or visible when scenario creation is not
                    // active.
                    VisibilityUtil.invisible(footerHolder.button).orVisibleIf(!isInCreateScenarioMode());
                    break;
            }
        }
    }


    /**
     * attachToRoot is false because RecyclerView attaches item views itself, while the parent
     * still supplies layout params.
     */
    private View getItemView(ViewGroup viewGroup, int layout) {
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(layout, viewGroup, false);
    }

    private void saveAsScenario() {
        EventBus.getDefault().post(new CreateScenarioEvent(SceneCreationMode.ENTER));
    }

    private void bindWidgetItem(WidgetOmolistViewHolder view, int position) {
        view.bindWidget(mList.get(position));
    }

    private void bindEmptyItem(EmptyViewHolder view, int position) {
        // This guard covers the empty row at the footer slot, whose position has no widget behind
        // it.
        if (position >= mList.size()) {
            return;
        }
        ArcaWidget widget = mList.get(position);
        String title = widget.getWidgetObject().getLabel();
        if (title != null) {
            view.getmTitle().setText(title);
        }
    }

    private void bindSceneItem(final ScenarioViewHolder view, int position) {
        ArcaWidget widget = mList.get(position);
        Scene scenario = ArcaApp.get().getSceneManager().getScenario(getObjectId(widget));
        view.getTextButtonView().setText(widget.getWidgetObject().getLabel());
        // A click listener is attached only when the scene manager finds a scenario for the
        // widget's object id.
        if (scenario != null) {
            view.getTextButtonView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View sceneView) {
                }
            });
        }
    }

    private <T extends YasObject> YasObject getObjectById(Class<T> cls, ArcaWidget widget) {
        return ObjectStore.get().getObjectById(cls, getObjectId(widget), PreferenceUtil.getSelectedAreaId());
    }

    /**
     * The object id is the widget instrument's value parsed as an int. A non-numeric value throws
     * NumberFormatException.
     */
    private int getObjectId(ArcaWidget widget) {
        return Integer.parseInt(OmoListPanel.getInstrument(widget).getValue());
    }

    @Override
    public int getItemCount() {
        // The footer is counted here under the same isCanCreate condition that getItemViewType
        // uses to place it.
        if (ArcaApp.get().getScenarioContext().isCanCreate()) {
            return mList.size() + FOOTER_COUNT;
        } else {
            return mList.size();
        }
    }

    private boolean isInCreateScenarioMode() {
        return ArcaApp.get().getScenarioContext().getSceneCreationMode() == SceneCreationMode.ENTER;
    }

    /**
     * Each widget's class name is matched against the event's object type. For example, LIGHT_TYPE
     * matches LIGHT, DIMMER and DIMMER_RGBW, and an unknown type matches nothing. Matching ids are
     * added to SceneDevicesMap when checked and removed when unchecked. Non-matching widgets keep
     * their entries.
     */
    public void onEventMainThread(AllCheckEvent event) {
        for (ArcaWidget widget : mList) {
            String type = widget.getWidgetObject().get_class();
            boolean equals;
            if (event.objectType == AllCheckEvent.LIGHT_TYPE) {
                equals = (
                        type.equals("domotics.LIGHT") ||
                                type.equals("domotics.DIMMER") ||
                                type.equals("domotics.DIMMER_RGBW")
                );
            } else if (event.objectType == AllCheckEvent.FANCOIL_TYPE) {
                equals = (
                        type.equals("domotics.FANCOIL") ||
                                type.equals("domotics.FANCOIL_EXTENDED")
                );
            } else if (event.objectType == AllCheckEvent.CURTAIN_TYPE) {
                equals = type.equals("domotics.CURTAIN");
            } else {
                equals = false;
            }
            if (equals) {
                // The id here is derived the same way as in getObjectId.
                int id = Integer.parseInt(OmoListPanel.getInstrument(widget).getValue());
                if (event.isChecked) {
                    SceneDevicesMap.get().add(id);
                } else {
                    SceneDevicesMap.get().remove(id);
                }
            }
        }

        // All rows are re-bound so the check marks reflect the updated SceneDevicesMap.
        notifyDataSetChanged();
    }

    private void setCustomState() {
        // The CUSTOM state is followed by a full re-bind.
        state = CheckState.CUSTOM;
        notifyDataSetChanged();
    }

    private class ButtonFooterViewHolder extends OmolistBaseRVHolder {

        Button button;

        ButtonFooterViewHolder(View view) {
            super(view);
            // The button is looked up as popup_footer_button inside the inflated footer layout.
            button = (Button) view.findViewById(R.id.popup_footer_button);
        }
    }
}
