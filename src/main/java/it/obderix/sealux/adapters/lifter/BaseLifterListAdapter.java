/*
 * Shows a list of CommandItem entries as buttons, one per row, with subclasses choosing the row
 * layout through getItemView in onCreateViewHolder. Items arrive one at a time through addCommand
 * or are all removed by clear, and each change rebinds the whole list. Binding asks the i18n
 * manager for the button label, which arrives through a callback, and tags the button with the
 * item's value so one shared click listener can tell which command was pressed. setBaseParentWidth
 * is an empty hook here that a subclass overrides to size buttons.
 */
package it.obderix.sealux.adapters.lifter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.CommandItem;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.holders.CommandViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLifterListAdapter extends RecyclerView.Adapter<CommandViewHolder> {

    private Context mContext;
    private List<CommandItem> mCommands = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private boolean isEditMode;

    public BaseLifterListAdapter(Context mContext){
        this.mContext=mContext;

    }

    /**
     * Does nothing in this class; LifterListV2Adapter overrides it to size buttons from the parent
     * width.
     */
    public void setBaseParentWidth(int baseParentWidth) {}

    @Override
    public void onBindViewHolder(final CommandViewHolder holder, int position){

        final CommandItem item = mCommands.get(position);
        // The label is set inside the callback, using the holder captured when the row was bound.
        ArcaApp.get().getI18NManager().getLifterString(item.getLifter(), item.getName(), new OnTranslate(this) {
            @Override
            public void translated(String translation) {
                holder.getCommandBtn().setText(translation);
            }
        });
        // The shared click listener reads the command value from this tag.
        holder.getCommandBtn().setTag(item.getValue());

        // With no listener set, a recycled button keeps whatever listener it had before.
        if (onClickListener!=null) holder.getCommandBtn().setOnClickListener(onClickListener);
    }

    /**
     * The row is inflated without being attached, so RecyclerView can attach it itself.
     */
    protected View getItemView(ViewGroup parent, int itemLayout){
        return LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
    }

    @Override
    public int getItemCount(){
        return mCommands.size();
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }


    public void addCommand(CommandItem commandItem){
        mCommands.add(commandItem);
        notifyDataSetChanged();
    }

    public void clear(){
        mCommands.clear();
        notifyDataSetChanged();
    }

}
