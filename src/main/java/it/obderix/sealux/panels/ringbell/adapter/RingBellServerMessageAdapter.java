/*
 * Binds each RingBellMessage to a row with its text, origin, request date and an acknowledge
 * button. The list is filled with clear and addItem, which do not notify the RecyclerView
 * themselves. Pressing acknowledge passes the message's identifier, the read state and the
 * origin-visible flag to the app's ring-bell server manager. The adapter itself removes no row.
 */
package it.obderix.sealux.panels.ringbell.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ringbellmanager.RingBellMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The open requests the service receives: label or message, the area of origin and the user when
 * the channel shows them, the request time when it records it, and an acknowledge button.
 */
public class RingBellServerMessageAdapter extends RecyclerView.Adapter<RingBellServerMessageAdapter.MessageViewHolder> {

    private final Context mContext;
    private final List<RingBellMessage> mMessages = new ArrayList<>();

    public RingBellServerMessageAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mMessages.clear();
    }

    public void addItem(int position, RingBellMessage message) {
        mMessages.add(position, message);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ringbell_server_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final RingBellMessage msg = mMessages.get(position);
        String text = msg.getMessage();
        // A null or empty message text falls back to the channel label.
        holder.label.setText(text != null && !text.isEmpty() ? text : msg.getLabel());
        String origin = msg.isOriginVisible() ? msg.getAreaName() : null;
        String user = msg.isOriginVisible() ? msg.getUser() : null;
        // The parts are joined with " - " only when both are present. Area "Hall" with user "u1"
        // gives "Hall - u1"; user "u1" alone gives "u1"; with origin hidden both are null and the
        // text is empty.
        StringBuilder from = new StringBuilder();
        if (origin != null) from.append(origin);
        if (user != null && !user.isEmpty()) from.append(from.length() > 0 ? " - " : "").append(user);
        // The origin is set on every bind, even when empty, so a recycled row clears the origin of
        // the message it showed before.
        holder.origin.setText(from);
        // The request date is the server time in seconds.
        holder.date.setVisibility(msg.isRecordReqDate() ? View.VISIBLE : View.GONE);
        // The text is set even when the row hides the date. The seconds are scaled by 1000, cast
        // to long and formatted in the device's default locale and time zone.
        holder.date.setText(DateFormat.getDateTimeInstance().format(new Date((long) (msg.getReqDate() * 1000))));
        // The listener captures this message and is replaced on each bind, so acknowledging always
        // targets the row's current message.
        holder.ack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArcaApp.get().getRingBellServerManager().updateState(msg.getIdentifier(), RingBellMessage.MESSAGE_READ, msg.isOriginVisible());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView origin;
        final TextView date;
        final Button ack;

        MessageViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.ringbell_server_item_label);
            origin = (TextView) itemView.findViewById(R.id.ringbell_server_item_origin);
            date = (TextView) itemView.findViewById(R.id.ringbell_server_item_date);
            ack = (Button) itemView.findViewById(R.id.ringbell_server_item_ack);
        }
    }
}
