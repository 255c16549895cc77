/*
 * Row holder that adds a title text view to the check-button handling inherited from
 * OmolistBaseRVHolder; the view is looked up once at construction.
 */
package it.obderix.sealux.holders;

import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;

public class EmptyViewHolder extends OmolistBaseRVHolder {

    private TextView mTitle;
    public EmptyViewHolder(View itemView) {
        super(itemView);
         mTitle = (TextView) itemView.findViewById(R.id.widget_title);
    }

    public TextView getmTitle() {
        return mTitle;
    }
}
