/*
 * Lists channels as a label, the person and a switch that shows each RingBellMessage's active
 * flag. Items are appended with addItem and removed with clear, and neither call notifies the
 * RecyclerView. Turning the switch sends 1 or 0, with the channel's identifier and origin-visible
 * flag, to the app's ring-bell server manager. The adapter leaves the message's own active flag
 * unchanged, so a rebind shows whatever flag the message holds.
 */
package it.obderix.sealux.panels.ringbell.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Every ring-bell channel with the person it belongs to and a switch that enables or disables it
 * on the server.
 */
public class RingBellServerPermissionAdapter extends RecyclerView.Adapter<RingBellServerPermissionAdapter.ChannelViewHolder> {

    private final Context mContext;
    private final List<RingBellMessage> mMessages = new ArrayList<>();

    public RingBellServerPermissionAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mMessages.clear();
    }

    public void addItem(RingBellMessage message) {
        mMessages.add(message);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ringbell_permission_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final RingBellMessage msg = mMessages.get(position);
        holder.label.setText(msg.getLabel());
        holder.person.setText(msg.getPerson());
        // The old listener is removed before setChecked. Otherwise, setting the state of a
        // recycled switch would fire the listener bound to another channel and send an update for
        // it.
        holder.active.setOnCheckedChangeListener(null);
        holder.active.setChecked(msg.isActive());
        holder.active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends 1 for on and 0 for off.
                ArcaApp.get().getRingBellServerManager().updateActive(msg.getIdentifier(), isChecked ? 1 : 0, msg.isOriginVisible());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView person;
        final SwitchCompat active;

        ChannelViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.ringbell_permission_item_label);
            person = (TextView) itemView.findViewById(R.id.ringbell_permission_item_person);
            active = (SwitchCompat) itemView.findViewById(R.id.ringbell_permission_item_active);
        }
    }
}
