/*
 * A panel with a fixed blank layout and no invalidate or update work, created through newInstance.
 */
package it.obderix.sealux.panels;

import android.os.Bundle;

import it.obderix.arca.R;
import it.obderix.sealux.objects.Panel;

public class BlankPanel extends BasePanel {
    /**
     * Stores the panel object directly and puts this class's layout id into the arguments, which
     * onCreateView reads to inflate the view.
     */
    public static BlankPanel newInstance(Panel panel) {
        BlankPanel residentPanel = new BlankPanel();
        residentPanel.setPanelObject(panel);
        Bundle args = new Bundle(1);
        args.putInt(ARG_ITEM_LAYOUT_ID, residentPanel.getLayoutId());
        residentPanel.setArguments(args);
        return residentPanel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;
    }

    @Override
    public void invalidate() {
        /**do not needed at this panel*/
    }

    @Override
    public void update() {
        /**to be empty*/
    }
}
