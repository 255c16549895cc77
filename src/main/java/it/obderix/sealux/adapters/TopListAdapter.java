/*
 * Shows a list of Widget objects in a RecyclerView. Each item becomes an ArcaWidget view through
 * WidgetFactory the first time its position is bound, and that view is reused afterwards. The
 * constructor sizes each widget's text from its rectangle and registers the adapter on the default
 * EventBus, which deinit undoes. The scenario create, edit and save callbacks and AllCheckEvent
 * all just redraw every row.
 */
package it.obderix.sealux.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.events.AllCheckEvent;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioObserver;
import it.obderix.sealux.holders.TopListViewHolder;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.generic.WidgetRect;
import it.obderix.sealux.widgets.ArcaWidget;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopListAdapter extends RecyclerView.Adapter implements CreateEditScenarioObserver {

	private static Logger Log = LoggerFactory.getLogger(TopListAdapter.class.getSimpleName());

	private static void DEBUG(String msg) {
		if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);
	}

	private static void ERROR(String msg) { Log.error(msg); }

	private static void ERROR(String msg, Throwable e) { Log.error(msg, e); }

	private final int UNKNOWN	= -1;
	private final int TYPE_WIDGET	= 2;

	private Context		mContext;
	private List<Widget> mList;

	/**
	 * Holds the built widgets, keyed by list position; an entry is made once and reused on every
	 * later bind of that position, including after notifyDataSetChanged.
	 */
	private HashMap<Integer, ArcaWidget> mArcaViewsMap;


	public TopListAdapter(Context context, @NonNull List<Widget> dataList) {
		this.mList		= dataList;
		this.mContext	= context;
		// Registration must be paired with a call to deinit, or the bus keeps a reference to this
		// adapter.
		EventBus.getDefault().register(TopListAdapter.this);

		mArcaViewsMap = new HashMap<>();

		for(Widget w:mList) {
			WidgetRect wr = w.getRect();
			try {
				w.getSettingsObj().put("font-size", "pr");
				// The size is the rectangle height divided by 3.5, e.g. a height of 70 gives 20.0;
				// a widget whose settings throw is left as it was.
				w.getSettingsObj().put("size", wr.rectHeight/3.5);
			} catch(Throwable t) {}
		}
	}


	@Override
	public int getItemViewType(int position) {
		if (mList.isEmpty()) {
			return UNKNOWN;
		} else {
			return TYPE_WIDGET;
		}
	}

	public void deinit() {
		EventBus.getDefault().unregister(TopListAdapter.this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view 						= LayoutInflater.from(parent.getContext()).inflate(R.layout.toplist_item, parent, false);

		return new TopListViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DEBUG("Start onBindViewHolder");
		try {
			ArcaWidget w = mArcaViewsMap.get(Integer.valueOf(position));
			if(w == null) {
				Widget fw = mList.get(position);
	        	// The widget is built with -1 as the first argument; any exception in this block
	        	// is logged and the holder is left unbound.
	        	w = WidgetFactory.createWidget(-1, mContext, fw);
				mArcaViewsMap.put(Integer.valueOf(position), w);
			}
			((TopListViewHolder)holder).bindWidget(w);


        }
        catch(Throwable t)
        { ERROR("Exception while binding view", t); }
		DEBUG("End onBindViewHolder");
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public void OnEnterScenarioCreateEdit(int widgetrow) {
		notifyDataSetChanged();
	}

	public void OnExitScenarioCreateEdit() {
		notifyDataSetChanged();
	}

	public void OnSaveScenario(String scename) {
		notifyDataSetChanged();
	}

	/**
	 * EventBus delivers this on the main thread, where notifyDataSetChanged must run.
	 */
	public void onEventMainThread(AllCheckEvent aevent) {
		notifyDataSetChanged();
	}
	
}
