/*
 * ArrayAdapter base with two public flags for subclasses: initScene, set at construction, and
 * selectAll, which selectAll() flips, redraws and returns.
 */
package it.obderix.sealux.adapters.list;

import android.content.Context;
import android.widget.ArrayAdapter;

public class BaseListAdapter extends ArrayAdapter {

    public boolean initScene=false;
    public boolean selectAll=false;

    public BaseListAdapter(Context context, int textViewResourceId, boolean initScene) {
        super(context, textViewResourceId);
        this.initScene = initScene;
    }


    public boolean selectAll(){
        selectAll=!selectAll;
        notifyDataSetChanged();
        return selectAll;
    }

}
