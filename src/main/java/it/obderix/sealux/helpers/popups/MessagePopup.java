/*
 * Builds a message dialog view with a title, a description and one confirm button whose caption
 * comes from either a string resource id or literal text. The two factories differ only in which
 * caption source they fill; createView reads all stored values once, so setters must be called
 * before it.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;

public class MessagePopup {

	private View mRoot				= null;
	private String mTitle 			= null;
	private String mDescription 	= null;
	private String mOKTxt			= null;
	/**
	 * -1 means no resource caption; any other value is looked up as a string resource.
	 */
	private int mOKID				= -1;
	private Button mOkButton		= null;
	private Button mCancelButton	= null;
	private TextPopupListener mListener = null;

	public static MessagePopup newInstance(String title, String description, int OK, TextPopupListener listener) {
		MessagePopup popup= new MessagePopup();

		popup.setTitle(title);
		popup.setDescription(description);
		popup.setOKID(OK);
        popup.setListener(listener);

		return popup;
	}

	public static MessagePopup newInstance(String title, String description, String OKTxt, TextPopupListener listener) {
		MessagePopup popup= new MessagePopup();

		popup.setTitle(title);
		popup.setDescription(description);
		popup.setmOKTxt(OKTxt);
        popup.setListener(listener);

		return popup;
	}

	public MessagePopup(){}

	public View createView(Context context) {
		mRoot = LayoutInflater.from(context).inflate(R.layout.popup_message,null);

		((TextView) mRoot.findViewById(R.id.dialog_text_title)).setText(mTitle);
		((TextView) mRoot.findViewById(R.id.dialog_text_description)).setText(mDescription);
		mOkButton       = (Button) mRoot.findViewById(R.id.dialog_text_ok);

		// The resource id wins over the literal text when both are set.
		if (mOKID!=-1)
			mOkButton.setText(context.getResources().getText(mOKID));
		else if (mOKTxt!=null)
			mOkButton.setText(mOKTxt);

		// With neither caption the button is hidden, although its click handler is still attached
		// below.
		if (mOKID==-1 && mOKTxt==null)
			mOkButton.setVisibility(View.GONE);
		else
			mOkButton.setVisibility(View.VISIBLE);

		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports the dialog root with null and -1 as the other arguments; mListener is
				// read at click time, so it may be set after createView.
				if (mListener!=null)
					mListener.onOK(mRoot,null,-1);
			}
		});

		return mRoot;
	}

    public void setDescription(String description){
        mDescription = description;
    }
    public void setListener(TextPopupListener listener){
        mListener = listener;
    }
    public void setTitle(String title){
        mTitle = title;
    }
    public void setmOKTxt(String oKTxt) {
		mOKTxt = oKTxt;
	}

	public void setOKID(int OKID) {
		mOKID = OKID;
	}
}
