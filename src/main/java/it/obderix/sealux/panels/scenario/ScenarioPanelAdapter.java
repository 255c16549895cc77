/*
 * Shows a list of Scene records in a RecyclerView, where each row's controls depend on edit mode
 * and on flags read from the app's scenario context at bind time. Tapping a row sends a scene
 * activate command through ProtocolService, the delete button sends a delete command, and the edit
 * button posts an EditScenarioEvent on the default EventBus. Every created holder is tracked so
 * deinit can release them, and setData swaps the list reference without notifying the
 * RecyclerView, so callers must request the refresh.
 */
package it.obderix.sealux.panels.scenario;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.EditScenarioEvent;
import it.obderix.sealux.holders.ScenarioViewHolder;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSceneActivate;
import it.obderix.sealux.protocol.generic.PCmdSceneDelete;

import java.util.ArrayList;
import java.util.List;

public class ScenarioPanelAdapter extends RecyclerView.Adapter<ScenarioViewHolder> {
    /**
     * Held by reference, so the caller's list and this one are the same object; deinit clears it
     * for both.
     */
    private List<Scene>                 mList;
    /**
     * Every holder ever created, kept only so deinit can release each one; recycled holders stay
     * in the list.
     */
    private List<ScenarioViewHolder>    mHolders;

    private Context                     mContext;
    /**
     * Read only while binding, so rows already on screen switch between edit and normal controls
     * only after they are rebound.
     */
    private boolean                     isEditMode;

    public ScenarioPanelAdapter(      Context   ctx,
                                      @NonNull List<Scene>     scenarios) {
        mList               = scenarios;
        mContext            = ctx;
        mHolders            = new ArrayList<>();
    }

    /**
     * Releases every tracked holder and drops the context; the list passed in is emptied, not
     * copied.
     */
    public void                         deinit() {
        mList.clear();
        for (ScenarioViewHolder holder : mHolders) {
            holder.deinit();
        }
        mHolders.clear();
        mHolders = null;
        mContext   = null;
    }


    /**
     * Replaces the list reference without any notify call, so the caller must notify the adapter
     * for rows to change.
     */
    public void setData(List<Scene> params) {
        mList = params;
    }

    @Override
    public ScenarioViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The view is inflated with the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        ScenarioViewHolder holder = new ScenarioViewHolder(getItemView(parent, R.layout.scenarios_list_item));
        mHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ScenarioViewHolder holder, int position) {
        final Scene record = mList.get(position);

        holder.getTextButtonView().setText(record.getName());
        holder.getPositionText().setVisibility(ArcaApp
                .get()
                .getScenarioContext()
                .isEnablePosition() ? View.VISIBLE
                : View.GONE);
        // Rows are recycled, so a swipe left open on a previously bound scene is closed before the
        // new scene is shown.
        holder.getSwipeLayout().close(true);

        boolean canCreate = ArcaApp.get().getScenarioContext().isCanCreate();
        // Swiping, which exposes the delete button, is allowed only when the scenario context
        // permits creating scenes.
        holder.getSwipeLayout().setSwipeEnabled(canCreate);

        if(isEditMode) {
            // Edit mode resets the stored open state, so the check further down then hides the
            // extra layout.
            if(record != null)
                record.setLayoutOpened(false);

            holder.getDeleteExtraButton().setVisibility(View.VISIBLE);
            holder.getEditExtraButton().setVisibility(View.VISIBLE);

            // This button only opens the swipe layout; the delete command itself is sent by the
            // delete button's listener further down.
            holder
                    .getDeleteExtraButton()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder
                                    .getSwipeLayout()
                                    .open(true);
                        }
                    });

            holder
                    .getEditExtraButton()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus
                                    .getDefault()
                                    .post(new EditScenarioEvent(record));
                        }
                    });

            holder
                    .getScenarioCalendarButton()
                    .setVisibility(View.GONE);
        } else {
            holder.getScenarioCalendarButton().setVisibility(View.VISIBLE);

            holder
                    .getScenarioCalendarButton()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the extra layout and mirrors the state into the Scene, so
                            // the check further down restores it when the row is rebound.
                            if(holder
                                    .getScenarioExtraLayout()
                                    .getVisibility() == View.GONE) {
                                holder
                                        .getScenarioExtraLayout()
                                        .setVisibility(View.VISIBLE);

                                if(record != null) {
                                    record.setLayoutOpened(true);
                                }
                            } else {
                                holder
                                        .getScenarioExtraLayout()
                                        .setVisibility(View.GONE);

                                if(record != null) {
                                    record.setLayoutOpened(false);
                                }
                            }
                        }
                    });

            holder
                    .getDeleteExtraButton()
                    .setVisibility(View.GONE);
            holder
                    .getEditExtraButton()
                    .setVisibility(View.GONE);
        }

        // Everything from here to the end of the method runs only when the record is non-null,
        // including the delete listener and the calendar setup.
        if(record != null) {
            holder
                    .getPositionText()
                    .setText(mContext.getString(R.string.scenario_position_long, record.getPos()));

            holder
                    .getScenarioExtraLayout()
                    .setVisibility(record.isLayoutOpened() ? View.VISIBLE : View.GONE);

            holder
                    .getBaseView()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Activating a scene also collapses its extra layout and records it as
                            // closed.
                            ProtocolService.sendCommand(null, new PCmdSceneActivate(record.getSid()));

                            holder
                                    .getScenarioExtraLayout()
                                    .setVisibility(View.GONE);

                            record.setLayoutOpened(false);
                        }
                    });

        holder
                .getDeleteButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the command is sent; the row stays until the list is replaced
                        // elsewhere.
                        ProtocolService.sendCommand(null, new PCmdSceneDelete(record.getSid()));
                    }
                });

        holder
                .prepareCalendar(record);

        // Runs after both mode branches, so a disabled calendar hides the button even where the
        // normal-mode branch made it visible.
        if(!ArcaApp.get().getScenarioContext().isCalendar())
            holder
                    .getScenarioCalendarButton()
                    .setVisibility(View.GONE);
        }
    }

    private View getItemView(final ViewGroup parent, int layoutId) {
        return LayoutInflater
                .from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public boolean isEditMode() {
        return isEditMode;
    }
    public void setEditMode(final boolean isEditMode) {
        this.isEditMode = isEditMode;
    }
}
