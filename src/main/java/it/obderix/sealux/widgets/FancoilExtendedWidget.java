/*
 * Always inflates the UI2 fan-coil extended layout; getWidth returns -1 rather than a converted dp
 * size, and the height is left to the base class.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

public class FancoilExtendedWidget extends ArcaWidget{
    @Override
    protected View createView() {
        return LayoutInflater.from(mContext).inflate(R.layout.widget_ui2_fancoilextended, null);
    }

    @Override
    public int getWidth() {
        return -1;
    }
}
