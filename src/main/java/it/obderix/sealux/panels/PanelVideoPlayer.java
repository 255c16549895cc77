/*
 * Creates a map-based panel that keeps the layout inherited from Map2dPanel; newInstance attaches
 * the panel object and saves getLayoutId() in the arguments.
 */
package it.obderix.sealux.panels;

import android.os.Bundle;

import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.panels.map2d.Map2dPanel;

public class PanelVideoPlayer extends Map2dPanel {
	public static PanelVideoPlayer newInstance(Panel panel) {
		PanelVideoPlayer lPanelVideoPlayer = new PanelVideoPlayer();
		lPanelVideoPlayer.setPanelObject(panel);
		Bundle args = new Bundle(1);
		args.putInt("item_layout_id_arg", lPanelVideoPlayer.getLayoutId());
		lPanelVideoPlayer.setArguments(args);
		return lPanelVideoPlayer;
	}
}
