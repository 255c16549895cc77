/*
 * Turns a button into a shortcut for the scene stored at a configured position in the currently
 * selected area. Each decorate looks that scene up again and shows its name, or hides the whole
 * button when no scene sits at the position. It keeps the scene it found so that a later custom
 * message can activate it.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.Button;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.views.ExactFitTextView;

public class AskScenarioButtonDecorator extends BaseDecorator {
    private static final String TAG = "AskScenarioButtonDecorator";

    private Button saveAsScenario;
    private ExactFitTextView label;

    private int scenarioPosition;

    private Scene selectedScenario = null;

    public AskScenarioButtonDecorator(View view, Widget widget) {
        super(view, widget);
        initView();
    }

    @Override
    public View decorate() {
        super.decorate();

        selectedScenario = null;
        // The loop does not stop at a match, so if two scenes share the position the last one
        // listed wins.
        for (Scene s : ArcaApp.get().getSceneManager().getScenariosByAreaId(ObjectStore.get().getSelectedAreaId())) {
            if (s.getPos() == scenarioPosition) {
                selectedScenario = s;
            }
        }

        if (selectedScenario != null) {
            label.setText(selectedScenario.getName());
            mView.setVisibility(View.VISIBLE);
        } else {
            label.setText("");
            mView.setVisibility(View.GONE);
        }
        // Returns mView itself; the value from super.decorate is ignored.
        return mView;
    }

    /**
     * The label shows the scene at the position (see decorate), so the widget's translated name,
     * whose answer may come after decorate, does not take its place.
     */
    @Override
    protected void prepareWidgetLabel() {
        ExactFitTextView buttonLabel = (ExactFitTextView) mView.findViewById(R.id.button_text);
        if (buttonLabel != null) {
            setupTextLabel(buttonLabel);
        }
    }

    private void initView() {
        scenarioPosition = getSettingsInt("pos");
        label = (ExactFitTextView) mView.findViewById(R.id.button_text);
    }

    @Override
    protected void handleCustomMessage() {
        // Null before the first decorate or when the last lookup found nothing, in which case the
        // message does nothing.
        if (selectedScenario != null) {
            selectedScenario.activate();
        }
    }

}
