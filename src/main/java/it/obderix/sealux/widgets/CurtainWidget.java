package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.Utils;

/**
 * Class that represents a curtain with open, stop and close buttons and a position slider
 */
public class CurtainWidget extends ArcaWidget {

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_curtain, null);
	}

	/**
	 * Fixed 320×140 dp like the lifter, converted to pixels for the screen density.
	 */
	@Override
	public int getWidth() {
		return Utils.dpToPx(320);
	}

	@Override
	public int getHeight() {
		return Utils.dpToPx(140);
	}

}
