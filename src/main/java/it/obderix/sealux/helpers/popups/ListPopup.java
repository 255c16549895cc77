/*
 * Builds a dialog view with an optional title, a vertical list driven by a caller-supplied
 * RecyclerView adapter and an optional confirm button. Values are stored by the factory or setters
 * and only read inside createView, so they must be set before it runs.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.obderix.arca.R;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.popups.listener.ListPopupListener;

public class ListPopup {

	private View mRoot					= null;
	private String mTitle				= null;
	private Button mOKButton			= null;
	private RecyclerView mRecyclerView  = null;
	private RecyclerView.Adapter mAdapter	= null;
	private ListPopupListener mListener = null;
	/**
	 * String resource id for the confirm button's caption; -1 hides the button, and any other
	 * value is looked up as a resource.
	 */
	private int mOKID;

	public static ListPopup newInstance(String title, RecyclerView.Adapter adapter, int OKID, ListPopupListener listener) {
		ListPopup popup= new ListPopup();
		popup.setTitle(title);
		popup.setListener(listener);
		popup.setmAdapter(adapter);
		popup.setOK(OKID);
		return popup;
	}

	public ListPopup(){}

	public View createView(Context context) {
		mRoot = LayoutInflater.from(context).inflate(R.layout.popup_listview,null);

		TextView title = ((TextView) mRoot.findViewById(R.id.dialog_text_title));
		// A null title collapses the title row with GONE so it takes no space.
		if (mTitle != null) {
            title.setText(mTitle);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
		mOKButton       = (Button) mRoot.findViewById(R.id.dialog_text_ok);
		mRecyclerView    = (RecyclerView) mRoot.findViewById(R.id.dialog_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // Draws dividers between rows; 1 is the library's vertical orientation value, matching the
        // vertical layout manager above.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), 1));

        mRecyclerView.setAdapter(mAdapter);

		if (mOKID==-1)
			mOKButton.setVisibility(View.GONE);
		else {
			mOKButton.setVisibility(View.VISIBLE);
			mOKButton.setText(context.getResources().getText(mOKID));
			// mListener is read at click time, so a listener set after createView is still used;
			// with none set the click does nothing. The button itself is passed to onOK.
			mOKButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener!=null)
						mListener.onOK(mOKButton);
				}
			});
		}

		return mRoot;
	}

    public void setListener(ListPopupListener listener){
        mListener = listener;
    }
    public void setTitle(String title){
        mTitle = title;
    }
    public void setmAdapter(RecyclerView.Adapter adapter){
        mAdapter = adapter;
    }
    public void setOK(int okId){
        mOKID=okId;
    }
}
