/*
 * Builds the confirmation dialog for switching an alarm program on or off, optionally with a PIN.
 * newInstance looks up the alarm unit helper and the program by AlarmProgramID and stores them
 * with the listener. createView must run next: it inflates the layout, fills in the titles and
 * shows only the buttons that the program's state and activation flags allow. onClick validates
 * the PIN, maps the pressed button to an alarm state, sends it through the helper's programSet and
 * asks the listener to dismiss, while cancel only dismisses.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramID;
import it.obderix.sealux.helpers.alarmsystems.AlarmProgramObject;
import it.obderix.sealux.helpers.alarmsystems.AlarmSystemsGroupHelper;
import it.obderix.sealux.helpers.popups.listener.AlarmProgramPopupListener;
import it.obderix.sealux.utils.SoftKeyboardUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIProgramPopup implements View.OnClickListener{
	private static Logger Log = LoggerFactory.getLogger(AIProgramPopup.class.getSimpleName());
	
	private static void DEBUG(String log){
		Log.debug(log);
	}
	private static void ERROR(String log){
		Log.error(log);
	}
	private static void ERROR(String log, Throwable e){
		Log.error(log, e);
	}
	
	/**
	 * Inflated layout that stays null until createView runs, and validate, hideKeyboard and
	 * onClick all look up views in it.
	 */
	private View mRoot = null;
	
	private AlarmProgramObject mProgramobj;
	private AlarmSystemsGroupHelper mHelper;
	private AlarmProgramPopupListener mListener;
	
	/**
	 * Assigned only in createView, so hideKeyboard does nothing before then.
	 */
	private EditText editText;

	/**
	 * Create a new instance of the popup view
	 * @param id PROGRAM ID
	 * @param listener
	 * @return Popup view
	 */
	public static AIProgramPopup newInstance(AlarmProgramID id, AlarmProgramPopupListener listener){
		AIProgramPopup view = new AIProgramPopup();
		
		// If no helper exists for the unit, the program and helper stay unset and createView later
		// returns the bare layout.
		AlarmSystemsGroupHelper helper = ArcaApp.get().getAlarmSystemsManager().get(id.alarmUnitID);
		
		if(helper != null){
			AlarmProgramObject obj = helper.getProgram(id.alarmProfileIdx);
			view.setProgramObj(obj, helper);
		}
		
		view.setListener(listener);
		return view;
	}

	public void setProgramObj(AlarmProgramObject programObject, AlarmSystemsGroupHelper helper){
		mProgramobj = programObject;
		mHelper = helper;
	}
	
	/**
	 * Create the PopupView
	 * @param context Context to create the popup view
	 * @return PopupView
	 */
	public View createView(Context context){
		mRoot = LayoutInflater.from(context).inflate( R.layout.popup_ai_program, null);
		// Without a program nothing is wired, not even the cancel button.
		if(mProgramobj == null)
			return mRoot;
		
		TextView textView = (TextView) mRoot.findViewById(R.id.dialog_ai_program_title);
		if(mProgramobj.isOn())
			textView.setText(R.string.alarm_profiles_deactivate);
		else
			textView.setText(R.string.alarm_profiles_activate);
		
		textView = (TextView) mRoot.findViewById(R.id.dialog_ai_unit_name);
		textView.setText(mHelper.getName());
		textView = (TextView) mRoot.findViewById(R.id.dialog_ai_program_name);
		textView.setText(mProgramobj.getName());
		
		editText = ((EditText) mRoot.findViewById(R.id.dialog_ai_pin_text));
		if(!mProgramobj.isPinRequired()){
			View pinPanel = mRoot.findViewById(R.id.dialog_ai_program_pin_panel);
			pinPanel.setVisibility(View.GONE);
		} else {
			// Enter only hides the soft keyboard and does not submit the dialog.
			editText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		        	hideKeyboard();
		          return true;
		        }
		        return false;
		    }
			});
		}
		
		// Without activation flags only the plain activate or deactivate button can appear, and
		// with flags each button needs its own state to be supported.
		boolean useActivationFlags = mProgramobj.areActivationFlagsSupported();
		
		// A program that is on offers only deactivate, while one that is off offers activate plus,
		// when flags allow, partial and immediate arming.
		if(mProgramobj.isOn())
		{
			//show deactivate
			if(!useActivationFlags || mProgramobj.activationFlagSupported(AlarmProgramObject.ALARM_STATE_DISARMED))
			{
				Button button = (Button) mRoot.findViewById(R.id.dialog_ai_program_btn_deactivate);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
		}
		else
		{
			if(!useActivationFlags || mProgramobj.activationFlagSupported(AlarmProgramObject.ALARM_STATE_ARMED))
			{
				Button button = (Button) mRoot.findViewById(R.id.dialog_ai_program_btn_activate);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
			
			if(useActivationFlags && mProgramobj.activationFlagSupported(AlarmProgramObject.ALARM_STATE_ARMED_PARTIAL))
			{
				Button button = (Button) mRoot.findViewById(R.id.dialog_ai_program_btn_partial);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
			
			if(useActivationFlags && mProgramobj.activationFlagSupported(AlarmProgramObject.ALARM_STATE_ARMED_IMMEDIATE))
			{
				Button button = (Button) mRoot.findViewById(R.id.dialog_ai_program_btn_immediate);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
		}
		
		// Cancel sends nothing and only asks the listener to dismiss.
		Button button = (Button) mRoot.findViewById(R.id.dialog_ai_program_btn_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onDismiss();
			}
		});
		
		return mRoot;
	}
	
	/**
	 * Shows a toast and blocks submission when a PIN is required and the field is empty, and the
	 * PIN gets no other check.
	 */
	private boolean validate(){
		if(mProgramobj.isPinRequired())
		{
			final EditText editText = (EditText) mRoot.findViewById(R.id.dialog_ai_pin_text);
			if(editText.getText().length() == 0)
			{
				Toast.makeText(mRoot.getContext(), mRoot.getResources().getText(R.string.alarm_profiles_pin_required), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		return true;
	}
	
	public void hideKeyboard(){
		if(editText != null){
			SoftKeyboardUtils.hideSoftKeyboard(mRoot.getContext(), editText);
		}
	}
	
	/**
	 * Set the listener to dismiss everything
	 * @param listener
	 */
	public void setListener(AlarmProgramPopupListener listener){
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if(!validate())
			return;

		// With no helper nothing is sent and the dialog stays open.
		if(mHelper != null){
			EditText editText = (EditText) mRoot.findViewById(R.id.dialog_ai_pin_text);
			
			String pin = null;
			// The PIN stays null when the program does not require one.
			if(mProgramobj.isPinRequired())
				pin = editText.getText().toString();
		
			int status;
			
			// For example, the partial button gives ALARM_STATE_ARMED_PARTIAL, and any
			// unrecognised view id falls back to DISARMED.
			switch(v.getId())
			{
				case R.id.dialog_ai_program_btn_activate:
					status = AlarmProgramObject.ALARM_STATE_ARMED;
					break;
				case R.id.dialog_ai_program_btn_deactivate:
					status = AlarmProgramObject.ALARM_STATE_DISARMED;
					break;
				case R.id.dialog_ai_program_btn_partial:
					status = AlarmProgramObject.ALARM_STATE_ARMED_PARTIAL;
					break;
				case R.id.dialog_ai_program_btn_immediate:
					status = AlarmProgramObject.ALARM_STATE_ARMED_IMMEDIATE;
					break;
				default:
					status = AlarmProgramObject.ALARM_STATE_DISARMED;
					break;
			}
			
			// Programs without activation flags take a boolean, so only ARMED maps to true and
			// every other state to false, while with flags the exact state is passed.
			if(!mProgramobj.areActivationFlagsSupported())
				mHelper.programSet(mProgramobj.getID(), status == AlarmProgramObject.ALARM_STATE_ARMED, pin, 2000L);
			else
				mHelper.programSet(mProgramobj.getID(), status, pin, 2000L);
			
			if(mListener != null)
				mListener.onDismiss();
		}
	}
}
