/*
 * ArrayAdapter base for list adapters that also accept an add-mode switch, where each subclass
 * decides what setAddMode does.
 */
package it.obderix.sealux.adapters.av;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ParallaxAdapter<Data> extends ArrayAdapter<Data> {

    public ParallaxAdapter(Context context, int resource, List<Data> data) {
        super(context, resource, data);

    }

    public abstract void setAddMode(boolean add);


}
