/*
 * Builds the lights popup view, choosing the v2 layout when the panels manager reports
 * presentation V2 and the older layout for any other value. It keeps the base class size.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;

public class LightsPopupWidget extends ArcaWidget {
    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        PanelsManager.UIPresentation uiPresentation = ArcaApp.get().getPanelsManager().getUiPresentaion();

        if (uiPresentation == PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            return inflater.inflate(R.layout.widget_v2_lights_popup,null);

        return inflater.inflate(R.layout.widget_lights_popup,null);
    }
}
