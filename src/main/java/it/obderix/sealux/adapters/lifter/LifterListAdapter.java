/*
 * Lifter command list that inflates the lifter_command_item layout for each row and takes binding,
 * data and clicks from BaseLifterListAdapter.
 */
package it.obderix.sealux.adapters.lifter;

import android.content.Context;
import android.view.ViewGroup;

import it.obderix.arca.R;
import it.obderix.sealux.holders.CommandViewHolder;

public class LifterListAdapter extends BaseLifterListAdapter {

    public LifterListAdapter(Context mContext){
        super(mContext);
    }

    @Override
    public CommandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommandViewHolder(getItemView(parent, R.layout.lifter_command_item));
    }
}
