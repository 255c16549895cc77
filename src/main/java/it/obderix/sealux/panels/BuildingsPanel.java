/*
 * Creates a map-based panel that shows the building HVAC layout. newInstance attaches the panel
 * object and stores that layout id in the fragment arguments.
 */
package it.obderix.sealux.panels;

import android.os.Bundle;

import it.obderix.arca.R;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.map2d.Map2dPanel;

public class BuildingsPanel extends Map2dPanel {
	public static BuildingsPanel newInstance(Panel panel) {
		BuildingsPanel hvacPanel = new BuildingsPanel();
		hvacPanel.setPanelObject(panel);
		Bundle args = new Bundle(1);
		args.putInt("item_layout_id_arg", hvacPanel.getLayoutId());
		hvacPanel.setArguments(args);
		return hvacPanel;
	}
	
	@Override
	public int getLayoutId() {
		// Overrides the inherited layout, so the id that newInstance stores is this one.
		return R.layout.fragment_building_hvac;
	}
}
