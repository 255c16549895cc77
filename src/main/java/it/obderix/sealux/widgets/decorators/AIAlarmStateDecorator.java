/*
 * Alarm-state icon widget whose behaviour comes entirely from AIBaseDecorator. Construction parses
 * the configured programs and shows the not-ready icon, and each decorate call recomputes the
 * combined program state to choose the icon.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramID;
import it.obderix.sealux.objects.Widget;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIAlarmStateDecorator extends AIBaseDecorator {
    private static Logger Log = LoggerFactory.getLogger(AIAlarmStateDecorator.class.getSimpleName());
    private List<AlarmProgramID> programs = null;

    private static void DEBUG(String text) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(text);
        }
    }

    private static void ERROR(String text) {
        Log.error(text);
    }

    private static void ERROR(String text, Throwable ex) {
        Log.error(text, ex);
    }

    public AIAlarmStateDecorator(View view, Widget widget) {
        super(view, widget);
    }

    /**
     * Delegates to AIBaseDecorator.decorate, which applies the state icon after the base
     * decoration.
     */
    @Override
    public View decorate() {
        View result = super.decorate();
        return result;
    }

}
