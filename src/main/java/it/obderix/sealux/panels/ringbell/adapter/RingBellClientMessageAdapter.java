/*
 * Binds each RingBellMessage to a button whose colors, font and weight are chosen from the
 * message's current state. Callers fill the list with clear and addItem, which do not notify the
 * adapter, so the RecyclerView only shows the change after a notify call. A tap gives the
 * message's identifier, the sent state and the origin-visible flag to the app's ring-bell client
 * manager. Messages flagged as custom also pass their text.
 */
package it.obderix.sealux.panels.ringbell.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The resident's ring-bell buttons, styled for their state. A tap on an active button sends the
 * request to the service; inactive channels are disabled.
 */
public class RingBellClientMessageAdapter extends RecyclerView.Adapter<RingBellClientMessageAdapter.MessageViewHolder> {

    private final Context mContext;
    private final List<RingBellMessage> mMessages = new ArrayList<>();

    public RingBellClientMessageAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mMessages.clear();
    }

    /**
     * The position must lie between 0 and the current size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, RingBellMessage message) {
        mMessages.add(position, message);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ringbell_client_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final RingBellMessage msg = mMessages.get(position);
        int state = msg.getState();
        holder.button.setText(msg.getLabel());
        holder.button.setBackgroundColor(msg.getBgColor(state));
        holder.button.setTextColor(msg.getTxtColor(state));
        Typeface font = msg.getTxtFont(state);
        // When the message gives no font, the button keeps its previous typeface, which on a
        // recycled holder may have been set for another message.
        if (font != null) holder.button.setTypeface(font, "bold".equals(msg.getTxtWeight(state)) ? Typeface.BOLD : Typeface.NORMAL);
        // A disabled button gets no clicks, so an inactive channel cannot send.
        holder.button.setEnabled(msg.isActive());
        // A new listener is set on every bind and captures this message, so a recycled holder
        // never sends for the message it showed before.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg.isCustomMessage()) {
                    ArcaApp.get().getRingBellClientManager().updateState(msg.getIdentifier(), RingBellMessage.MESSAGE_SENT, msg.getMessage(), msg.isOriginVisible());
                } else {
                    ArcaApp.get().getRingBellClientManager().updateState(msg.getIdentifier(), RingBellMessage.MESSAGE_SENT, msg.isOriginVisible());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final Button button;

        MessageViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.ringbell_client_button);
        }
    }
}
