/*
 * Shows the names from a string array as dialog rows and marks the row whose index equals the
 * selected value as activated. The array and the selected index are static, so all instances share
 * them: building an adapter or calling updateList replaces the data for every instance. Taps on
 * the name, the icon or the row go to one holder handler, which reports the position recorded at
 * bind time to the registered OnListItemClickListener.
 */
package it.obderix.sealux.adapters.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.obderix.arca.R;

public class RemoteDialogListAdapter extends RecyclerView.Adapter<RemoteDialogListAdapter.ViewHolder> {

    private static String[] listData;
    /**
     * A value of -1, or any index outside the list, leaves no row activated.
     */
    private static int selected;
    protected RemoteDialogListAdapter.OnListItemClickListener mItemClickListener;
    private Context context;

    public RemoteDialogListAdapter(Context context, String[] listData, int selectedRemote) {
        this.context = context;
        RemoteDialogListAdapter.listData = listData;
        selected = selectedRemote;
    }

    @Override
    public RemoteDialogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_dialog_list_item, parent, false);
        return new RemoteDialogListAdapter.ViewHolder(view);
    }

    public void SetOnItemClickListener(final RemoteDialogListAdapter.OnListItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RemoteDialogListAdapter.ViewHolder holder, int position) {
        // The position is stored at bind time, so a recycled holder reports its current row when
        // tapped.
        holder.mPos = position;
        holder.tvObjName.setText(listData[position]);
        if (position == selected)
            holder.tvObjName.setActivated(true);
        else
            holder.tvObjName.setActivated(false);
    }

    @Override
    public int getItemCount() {
        return listData.length;
    }

    /**
     * Swaps the shared array without notifying observers; rows show the new names once they are
     * rebound.
     */
    public static void updateList(String[] arv){
        listData = arv;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

        public int mPos;
        public final View mView;
        public TextView tvObjName;
        public ImageView iv_selected;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            tvObjName = (TextView) mView.findViewById(R.id.tv_remote_name);
            iv_selected = (ImageView) mView.findViewById(R.id.iv_selected);

            tvObjName.setOnClickListener(this);
            iv_selected.setOnClickListener(this);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set.
            if (mItemClickListener != null) mItemClickListener.onItemClick(v, mPos);
        }
    }

    public interface OnListItemClickListener {
        void onItemClick(View view, int pos);
    }


}
