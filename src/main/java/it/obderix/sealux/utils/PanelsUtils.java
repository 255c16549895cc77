/*
 * Panel helpers. canAddToDefaultTopBar decides from a panel's required device caps and model
 * string whether it goes into the default top bar. getHomePanel picks the home panel from the
 * visible panels of the area currently selected in ObjectStore. isLandscape compares two
 * dimensions.
 */
package it.obderix.sealux.utils;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Panel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelsUtils {
    private static Logger Log =
        LoggerFactory.getLogger(PanelsUtils.class.getSimpleName());

    private static void DEBUG(String msg) { if(ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg); }
    private static void ERROR(String msg) {Log.error(msg);}
    private static void ERROR(String msg, Throwable e) {Log.error(msg, e); }

    public static boolean canAddToDefaultTopBar(Panel p) {
        boolean addToDefaultTopBar = false;

        // Both strings are dereferenced below, so a panel with a null model or null caps throws
        // NullPointerException.
        String requiredDevCaps = p.getRequired_dev_caps();
        String model = p.getModel();

        // Add to default top bar the panel if its required device caps contain map2d
        if(requiredDevCaps.contains("map2d")
            // or if its model is one of the following
            || model.equals("settings")
            || model.equals("mediabox.party")
            || model.equals("rb2_service")
            || model.equals("rb2_client")
            || model.startsWith("scenarios")
            || model.contains("browse_av")
            ) {

            // Matches include a model "scenarios.home" (by prefix) and any model containing
            // "browse_av" anywhere.
            addToDefaultTopBar = true;
        }

        return addToDefaultTopBar;
    }

    public static Panel getHomePanel() {
        List<Panel> panels = ObjectStore.get().getObjectsByArea(Panel.class, ObjectStore.get().getSelectedAreaId());


        // Starts as the first visible panel and is replaced only by a visible panel not flagged
        // for power-on. Power-on candidates update only strMaxPowerOn and maxOnPowerOn.
        Panel maxOnPowerOffP = null;
        int maxOnPowerOn = 0;
        int maxOnPowerOff = 0;
        String strMaxPowerOn = null;
        String strMaxPowerOff = null;
        for(int i = 0; i < panels.size(); ++i) {
            Panel currentP = panels.get(i);
            int type = currentP.getPriority();
            boolean onPowerOn = currentP.getHomePowerOn();
            String model = currentP.getModel();

            if(currentP.isVisible()) {
                if (maxOnPowerOffP == null) {
                    maxOnPowerOffP = currentP;
                }

                if (onPowerOn) {
                    if (type > maxOnPowerOn || (type == maxOnPowerOn && (strMaxPowerOn == null || model.compareTo(strMaxPowerOn) < 0))) {
                        maxOnPowerOn = type;
                        strMaxPowerOn = model;
                    }

                } else {
                    // Highest priority wins; on a tie the lexically larger model wins. Visible
                    // power-off panels at (2,"b"), (2,"c") and (1,"z") yield the "c" panel.
                    // Because the maximum starts at 0, a negative priority never replaces the
                    // first visible panel.
                    if (type > maxOnPowerOff || (type == maxOnPowerOff && (strMaxPowerOff == null || model.compareTo(strMaxPowerOff) > 0))) {
                        maxOnPowerOffP = currentP;
                        maxOnPowerOff = type;
                        strMaxPowerOff = model;
                    }
                }
            }
        }

        // Null when the area has no visible panels.
        return maxOnPowerOffP;
    }

    public static boolean isLandscape(int width, int height) {
        // A square size counts as portrait: with width equal to height the result is false.
        return width > height;
    }

}
