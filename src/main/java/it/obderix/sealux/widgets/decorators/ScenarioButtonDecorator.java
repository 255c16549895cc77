/*
 * Runs the button that starts scenario creation. It is visible only while the app's scenario
 * context allows creating a scenario, and its custom message posts a CreateScenarioEvent in ENTER
 * mode on the default EventBus.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.CreateScenarioEvent;
import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.objects.Widget;

public class ScenarioButtonDecorator extends BaseDecorator {

    private static final String TAG = "ScenarioButtonDecorator";

    public ScenarioButtonDecorator(View view, Widget widget) {
        super(view, widget);
    }

    @Override
    public View decorate(){
        super.decorate();

        decorateScenarioButton();

        // Visibility is checked again on every decorate, so a change in the scenario context shows
        // on the next redraw.
        if (!ArcaApp.get().getScenarioContext().isCanCreate())
            mView.setVisibility(View.GONE);
        else
            mView.setVisibility(View.VISIBLE);

        return mView;
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();

        // Posted after the base handling has run.
        CreateScenarioEvent e = new CreateScenarioEvent(SceneCreationMode.ENTER);
        EventBus.getDefault().post(e);
    }

    private void decorateScenarioButton() {
    }

}
