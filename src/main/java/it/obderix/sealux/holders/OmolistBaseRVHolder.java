/*
 * Base row holder for list items with an optional check button. When the layout has one, a click
 * toggles it, and each status change is reported to this holder's onButtonChangedStatus. That
 * method does nothing here and is overridden by subclasses such as WidgetOmolistViewHolder. The
 * helper methods return without effect when the layout has no check button.
 */
package it.obderix.sealux.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.utils.VisibilityUtil;
import it.obderix.sealux.views.CheckableButton;

public class OmolistBaseRVHolder extends RecyclerView.ViewHolder implements CheckableButton.OnButtonChangeStatusListener {

    private CheckableButton mCheckButton;

    public OmolistBaseRVHolder(final View itemView) {
        super(itemView);
        // Null when the item layout has no view with this id; every helper checks for that before
        // use.
        mCheckButton = (CheckableButton) itemView.findViewById(R.id.btn_check_item);
        if (mCheckButton != null) {
            mCheckButton.setOnChangeStatusListener(this);
            mCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckableButton) view).toggle();
                }
            });
        }
    }

    public CheckableButton getCheckButton() {
        return mCheckButton;
    }

    //  CheckButton (helpers methods)

    public void checkCheckButton(boolean newStatus) {
        if (mCheckButton == null)
            return;
        // A hidden button keeps whatever state it had; only a visible one is checked or unchecked.
        if (mCheckButton.getVisibility() == View.VISIBLE)
            mCheckButton.setChecked(newStatus);
    }

    public void showOrHideCheckButton(boolean shouldBeVisible) {
        if (mCheckButton == null)
            return;
        VisibilityUtil.gone(mCheckButton).orVisibleIf(shouldBeVisible);
    }

    //  CheckableButton.OnButtonChangeStatusListener

    @Override
    public void onButtonChangedStatus(View button, boolean isChecked) {

    }

}
