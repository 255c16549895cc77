/*
 * Shows a toggle button widget whose icon follows the value of a TButton, found by an id parsed
 * from the widget's instrument value. decorate picks the on or off icon, and a custom message
 * flips the TButton.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.TButton;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;

public class ToggleButtonDecorator extends BaseDecorator {

    private TButton tbutton;
    private String mIconOn;
    private String mIconOff;
    private int mDefaultButtonOnID;
    private int mDefaultButtonOffID;

    public ToggleButtonDecorator(View view, Widget widget) {
        super(view, widget);
        // Integer.parseInt throws NumberFormatException if the instrument value is not a whole
        // number, so construction fails.
        int id = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        tbutton = ObjectStore.get().getObjectById(TButton.class, id);
        mIconOn = getSettingsString("icon-on");
        mIconOff = getSettingsString("icon-off");
        mDefaultButtonOnID = R.mipmap.menutop_ico_no_txt_on;
        mDefaultButtonOffID = R.mipmap.menutop_ico_no_txt;
    }

    @Override
    public View decorate() {
        View v = super.decorate();
        // If no TButton has that id, the view is returned without an icon and custom messages
        // change nothing.
        if (tbutton == null) {
            return v;
        }
        // Any value above zero counts as on; zero or below shows the off icon.
        if (tbutton.getValue() > 0) {
            // With no icon-on in the settings, the built-in mipmap is used.
            if (mIconOn == null) {
                decorateIcon(mDefaultButtonOnID);
            } else {
                decorateIcon(mIconOn);
            }
        } else {
            if (mIconOff == null) {
                decorateIcon(mDefaultButtonOffID);
            } else {
                decorateIcon(mIconOff);
            }
        }
        return v;
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        if (tbutton == null) {
            return;
        }
        tbutton.toggle();
    }
}
