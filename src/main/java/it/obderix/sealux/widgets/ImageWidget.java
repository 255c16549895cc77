/*
 * Inflates the image layout with no parent view and keeps the base class size and behaviour.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

public class ImageWidget extends ArcaWidget {
    @Override
    protected View createView() {
        return LayoutInflater.from(mContext).inflate(R.layout.widget_image,null);
    }
}
