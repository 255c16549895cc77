/*
 * Builds the dimmer view, using the UI2 layout when the panels manager reports presentation V2 and
 * the older layout otherwise. Width is 250 dp; height is 120 dp on tablets and 90 dp elsewhere,
 * each converted to pixels by Utils.dpToPx.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;

public class DimmerWidget extends ArcaWidget {
    @Override
    protected View createView() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        PanelsManager.UIPresentation uiPresentation = ArcaApp.get().getPanelsManager().getUiPresentaion();

        if (uiPresentation == PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            return inflater.inflate(R.layout.widget_ui2_dimmer,null);

        return inflater.inflate(R.layout.widget_dimmer,null);
    }

    @Override
    public int getWidth() {
        return Utils.dpToPx(250);
    }

    @Override
    public int getHeight() {
        return (Utils.isTablet() ? Utils.dpToPx(120) : Utils.dpToPx(90));
    }
}
