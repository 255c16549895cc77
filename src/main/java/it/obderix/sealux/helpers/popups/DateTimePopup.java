/*
 * Builds a dialog with a 24-hour time picker and a date picker, pre-set from the values given to
 * newInstance, and reports the chosen values to a TimePopupListener. Months are 1-based going in
 * and coming out: createView subtracts one for the DatePicker, and the OK handler adds one back.
 * Button labels are string resource ids resolved in createView, so the setters must run before it.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.popups.listener.TimePopupListener;

public class DateTimePopup implements PopupView {
	
	private View mRoot = null;
	
	private String mTitle = null;
	
	private TimePicker mTimePicker = null;
	
	private DatePicker mDatePicker = null;
	
	private Button mSaveButton;
	
	private Button mCancelButton;
	
	private TimePopupListener mListener = null;
	
	/**
	 * String resource ids for the button labels, looked up in createView.
	 */
	private int mOKID;

	private int mCancelID;

	/**
	 * Initial picker values, where month is 1-based, for example 3 for March.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	
	/**
	 * Arguments come in year, month, day, hour, minute order, while onOK receives hour, minute,
	 * day, month, year.
	 */
	public static DateTimePopup newInstance(String title, int year, int month, int day, int hour, int minute, int okid, int cancelid, TimePopupListener listener){
		
		DateTimePopup instance = new DateTimePopup();
		
		instance.setTitle(title);
		instance.setYear(year);
		instance.setMonth(month);
		instance.setDay(day);
		instance.setHour(hour);
		instance.setMinute(minute);
		instance.setOK(okid);
		instance.setCancel(cancelid);
		instance.setListener(listener);
		
		return instance;
	}
	
	@Override
	public View createView(Context context) {
		mRoot = LayoutInflater.from(context).inflate( R.layout.popup_datetimepicker, null);
		
		TextView titleTV = ((TextView) mRoot.findViewById(R.id.dialog_text_title));
		titleTV.setText(mTitle);
		
		
		mTimePicker = (TimePicker) mRoot.findViewById(R.id.timePicker);
		
		// The hour is on the 24-hour scale, matching setIs24HourView below.
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		
		mTimePicker.setIs24HourView(true);
		
		mDatePicker = (DatePicker) mRoot.findViewById(R.id.datePicker);
		// DatePicker months run from 0 to 11, so a stored month of 3 becomes 2 here.
		mDatePicker.updateDate(year, month - 1, day);
		
		mSaveButton = (Button) mRoot.findViewById(R.id.dialog_text_ok);
		mSaveButton.setText(context.getResources().getText(mOKID));
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read from the pickers at click time, so they reflect the user's
				// edits, and nothing happens without a listener.
				if(mListener != null){
					int year = mDatePicker.getYear();
					// Converts back to 1-based, so picker month 2 is reported as 3.
					int month = mDatePicker.getMonth() + 1;
					int day = mDatePicker.getDayOfMonth();

					mListener.onOK(
							mRoot,
							mTimePicker.getCurrentHour(),
							mTimePicker.getCurrentMinute(),
							day, 
							month,
							year);
				}
			}
		});
		
		mCancelButton = (Button) mRoot.findViewById(R.id.dialog_text_cancel);
		mCancelButton.setText(context.getResources().getText(mCancelID));
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports only the root view and no picked values.
				if(mListener != null)
					mListener.onCancel(mRoot);
			}
		});
		
		
		return mRoot;
	}
	
	public void setListener(TimePopupListener listener){
		this.mListener = listener;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public void setYear(int year){
		this.year = year;
	}
	
	public void setMonth(int month){
		this.month = month;
	}

	public void setDay(int day){
		this.day = day;
	}
	
	public void setHour(int hour)
	{
		this.hour = hour;
	}
	
	public void setMinute(int minute)
	{
		this.minute = minute;
	}
	
	public void setCancel(int id)
	{
		mCancelID = id;
	}
	
	public void setOK(int id)
	{
		mOKID = id;
	}

}
