/*
 * Inflates the fan-coil layout and reports a fixed square size of 320 by 320 dp, converted to
 * pixels through Utils.dpToPx.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.Utils;

public class FancoilWidget extends ArcaWidget{
    @Override
    protected View createView() {
        return LayoutInflater.from(mContext).inflate(R.layout.widget_fancoil, null);
    }

    @Override
    public int getWidth() {
        return Utils.dpToPx(320);
    }

    @Override
    public int getHeight() {
        return Utils.dpToPx(320);
    }
}
