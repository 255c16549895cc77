/*
 * Models alarm events and builds them from a JSON array in which each element has description,
 * timestamp in seconds and state. parse turns each element into one event stamped with the
 * caller's device uuid. Descriptions are unescaped on construction. Equality compares every field,
 * which lets the alarm container skip duplicate events.
 */
package it.obderix.sealux.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmNotificationEventObject {
	
	public static final int ALARM_STATE_NEW = 0;
    public static final int ALARM_STATE_CLOSE = 1;
    public static final int ALARM_STATE_ACK = 2;
    public static final int ALARM_STATE_DELIVERED = 3;

	private static Logger Log = LoggerFactory.getLogger(AlarmNotificationEventObject.class.getSimpleName());
    
	static private void DEBUG(String line){
	    Log.debug(line);
    }

    static private void ERROR(String line){
	    Log.error(line);
    }

	static private void ERROR(String l1,Throwable e){
	    Log.error(l1,e);
    }

	/**
	 * Always returns a list, never null. A malformed element or invalid JSON stops parsing, and
	 * the events already built are kept, so the result can be partial.
	 */
	public static List<AlarmNotificationEventObject> parse(String deviceUUID, String data){
		List<AlarmNotificationEventObject> alarms = new ArrayList<AlarmNotificationEventObject>();
		String uuid = deviceUUID;
		try{
			JSONArray ja = new JSONArray(data);
			for (int i=0; i<ja.length(); i++){
				JSONObject jo = ja.getJSONObject(i);
				String description = jo.getString("description");
				//in secondi il server
				long time = jo.getLong("timestamp")*1000;
				int state=jo.getInt("state");
				// The device uuid fills both the event uuid and the device uuid.
				AlarmNotificationEventObject ao = new AlarmNotificationEventObject(uuid, uuid, description, time, state);
				alarms.add(ao);
			}
		}catch(Throwable t){
			ERROR("Exception while trying to parse data:" + data, t);
		}

		return alarms;
	}

	private final String uuid;
	private int state;
	private final String description;
	//in millisecondi
	private final long timestamp;

	/**
	 * Uuid of the device that generated the alarm
	 */
	private final String deviceUUID;

	public AlarmNotificationEventObject(String uuid, String deviceUUID, String description, long timestamp, int state) {
		super();
		this.uuid = uuid;
		this.state = state;
		// Java escape sequences in the description become real characters before storage.
		this.description = StringEscapeUtils.unescapeJava(description);
		this.timestamp = timestamp;
		this.deviceUUID = deviceUUID;
	}

	public String getDescription() {
		return description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUuid() {
		return uuid;
	}
	
	/**UUID of the device that generate the alarm.
	 */
	public String getDeviceUUID() {
		return deviceUUID;
	}
	
	
	public boolean isAcknowledged() {
		return ALARM_STATE_ACK == this.state;
	}
	
	/**
	 * State is part of equality and can change through setState, so the same alarm compares
	 * unequal to a copy once its state moves. TextUtils.equals treats two null uuids as equal.
	 */
	@Override
	public boolean equals(Object o){
		if(o == null){
			return false;
		}
		else  if(!(o instanceof AlarmNotificationEventObject)){
			return false;
		}
		else{
			AlarmNotificationEventObject otherObject = (AlarmNotificationEventObject)o;
		if(!getDescription().equals(otherObject.getDescription()) || getTimestamp() != otherObject.getTimestamp() ||
				getState() != otherObject.getState() || !TextUtils.equals(getDeviceUUID(), otherObject.getDeviceUUID()) ||
				!TextUtils.equals(getUuid(), otherObject.getUuid())){
					return false;
				}
			
		}
		return true;
	}
	
	
}
