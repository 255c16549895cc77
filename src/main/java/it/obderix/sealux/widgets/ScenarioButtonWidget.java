/*
 * Inflates the scenario button layout and returns it with a null parent, so the view is not
 * attached to any container. The class also implements java.util.Observer, so it can be registered
 * with an Observable.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Class that represents a switch of scenario
 */
public class ScenarioButtonWidget extends ArcaWidget implements Observer {

	@Override
	protected View createView(){
        View scenario_button = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
        scenario_button = infalter.inflate(R.layout.widget_scenario_button, null);
        return scenario_button;
	}

	@Override
	public void update(Observable observable, Object data) {
	}
}
