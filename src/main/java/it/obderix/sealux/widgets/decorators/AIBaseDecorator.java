/*
 * Shows an icon that reflects the combined state of one or more alarm programs listed in the
 * widget's "programs" setting. The constructor parses that setting into AlarmProgramID entries and
 * shows the not-ready icon. Each decorate call then asks the app's alarm systems manager for every
 * program's current state. It combines these states and swaps the icon to the one configured for
 * the result.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramID;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramObject;
import it.obderix.sealux.helpers.alarmsystems.AlarmSystemsGroupHelper;
import it.obderix.sealux.objects.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIBaseDecorator  extends BaseDecorator {
    private static Logger Log = LoggerFactory.getLogger(AIProgramDecorator.class.getSimpleName());
    /**
     * Unit id and profile index of each watched program. Never null after construction, because
     * parsePrograms returns an empty list for missing input.
     */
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

    public AIBaseDecorator(View view, Widget widget) {
        super(view, widget);
        programs = parsePrograms(getSettingsArray("programs"));
        // Gives the widget its not-ready icon until the first decorate call computes a real state.
        initView();
    }

    /**
     * Left empty so the base class's label setup is skipped.
     */
    @Override
    protected void prepareWidgetLabel() {
        // Do nothing
    }

    @Override
    public View decorate() {
        View result = super.decorate();
        // The state icon is applied after the base decoration has run.
        decorateState(getProgramsCurrentState());
        return result;
    }

    public void initView() {
        try {
            decorateIcon(getSettingsString("icon-state-not-ready"));
        } catch (Throwable ex) {
            ERROR("Exception on initView()", ex);
        }
    }

    private void decorateState(AlarmProgramObject.State state) {
        try {
            // The key is "icon-state-" followed by the state's toString(). A missing key or an
            // icon failure is logged rather than propagated.
            decorateIcon(getSettingsString("icon-state-" + state.toString()));
        } catch (Throwable ex) {
            ERROR("Exception on decorate AIAlarmStateDecorator()", ex);
        }
    }

    private AlarmProgramObject.State getProgramsCurrentState() {
        // Starts from not_ready and folds in each program's state pairwise through higherPriority.
        // Units or programs that cannot be found are skipped, and an empty program list yields
        // not_ready.
        AlarmProgramObject.State state = AlarmProgramObject.State.not_ready;
        for (AlarmProgramID program : programs) {
            AlarmSystemsGroupHelper helper = ArcaApp.get().getAlarmSystemsManager().get(program.alarmUnitID);
            if (helper != null) {
                AlarmProgramObject programObject = helper.getProgram(program.alarmProfileIdx);
                if (programObject != null) {
                    state = programObject.getState().higherPriority(state);
                }
            }
        }
        return state;
    }

    public List<AlarmProgramID> getPrograms() {
        return programs;
    }

    private List<AlarmProgramID> parsePrograms(JSONArray array) {
        List<AlarmProgramID> result = new ArrayList<>();
        if (array == null) {
            return result;
        }

        // Each element must itself be an array of [unitId, profileIndex]; for example ["u1", 2]
        // gives unit "u1" and index 2. A malformed element is logged and dropped, and the
        // remaining elements are still parsed.
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONArray program = array.getJSONArray(i);
                AlarmProgramID alarmProgramID = new AlarmProgramID();
                alarmProgramID.alarmUnitID = program.getString(0);
                alarmProgramID.alarmProfileIdx = program.getInt(1);
                result.add(alarmProgramID);
            } catch (Throwable ex) {
                ERROR("Cannot parse program obj");
            }
        }

        return result;
    }

}
