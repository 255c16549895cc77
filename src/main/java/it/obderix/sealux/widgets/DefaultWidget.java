/*
 * Inflates the plain default layout with no parent and defines no size of its own.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

public class DefaultWidget extends ArcaWidget {
    @Override
    protected View createView() {
        return LayoutInflater.from(mContext).inflate(R.layout.widget_default,null);
    }
}
