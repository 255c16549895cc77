/*
 * Push-button widget. It looks up a PButton from the widget's instrument value when it is built,
 * and presses it when the base class delivers a custom message. If the button is not in the store,
 * taps do nothing.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.Button;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.PButton;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;

public class PButtonDecorator extends BaseDecorator {

    private String mIconOn;
    private String mIconOff;
    private Button mButton;

    private PButton pbutton;

    public PButtonDecorator(final View view, final Widget widget) {
        super(view, widget);
        int id = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        // Unlike the other decorators, this lookup passes no area id.
        pbutton = (PButton) ObjectStore.get().getObjectById(PButton.class, id);
    }

    @Override
    public View decorate() {
        return super.decorate();
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        // A button that was not found is skipped, so the tap has no effect.
        if (pbutton != null)
            pbutton.press();
    }
}
