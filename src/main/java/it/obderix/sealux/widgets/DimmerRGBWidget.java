/*
 * Builds the RGBW dimmer view, using the UI2 layout when the panels manager reports presentation
 * V2 and the older layout for any other value. The size is fixed at 320 by 220 dp, converted to
 * pixels through Utils.dpToPx.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;

public class DimmerRGBWidget extends ArcaWidget{

    @Override
    protected View createView() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        PanelsManager.UIPresentation uiPresentation = ArcaApp.get().getPanelsManager().getUiPresentaion();

        if (uiPresentation == PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            return inflater.inflate(R.layout.widget_ui2_dimmer_rgbw,null);

        return inflater.inflate(R.layout.widget_dimmer_rgbw,null);
    }

    @Override
    public int getWidth() {
        return Utils.dpToPx(320);
    }

    @Override
    public int getHeight() {
        return Utils.dpToPx(220);
    }
}
