/*
 * Inflates the locale selector layout and picks its variant from the widget's "locale-feedback"
 * setting. Only "browse_av_ipad" selects the alternative layout; "icon", any other value, and any
 * exception while reading the setting all inflate the default layout.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a Locales selector
 */
public class LocaleSelectorWidget extends ArcaWidget {

    @Override
    protected View createView() {
        View localeSelector = null;
        LayoutInflater infalter = LayoutInflater.from(mContext);
        try {
            // If this lookup throws, for example because the key is absent, the catch below still
            // returns the default layout.
            String firstWidgetType = getSettingsJson().getString("locale-feedback");
            if (firstWidgetType.equals("icon")) {
                // load layout for this widget
                localeSelector = infalter.inflate(R.layout.widget_localeselector, null);
            } else if (firstWidgetType.equals("browse_av_ipad")) {
                localeSelector = infalter.inflate(R.layout.widget_localeselector_browseav, null);
            } else {
                localeSelector = infalter.inflate(R.layout.widget_localeselector, null);
            }
        } catch (Throwable ignored) {
            localeSelector = infalter.inflate(R.layout.widget_localeselector, null);
        }

        return localeSelector;
    }

}
