/*
 * Holds the single command button of a list row, looked up once by id in the constructor and
 * returned by getCommandBtn.
 */
package it.obderix.sealux.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import it.obderix.arca.R;

public class CommandViewHolder extends RecyclerView.ViewHolder {
    private Button commandBtn;
    public CommandViewHolder(View v) {
        super(v);
        commandBtn = (Button) v.findViewById(R.id.command_btn);
    }

    public Button getCommandBtn() {
        return commandBtn;
    }
}
