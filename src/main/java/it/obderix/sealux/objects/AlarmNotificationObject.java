/*
 * Groups the alarm events of one channel into a history kept sorted by timestamp, oldest first.
 * Every summary getter reads the newest event and returns a default (0, "" or false) while the
 * history is empty. New events are added only when no equal event is already present, and the list
 * is re-sorted after each insertion. lastSentAction is a plain value stored for callers, starting
 * at -1.
 */
package it.obderix.sealux.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmNotificationObject {

	private String channel;
	private List<AlarmNotificationEventObject> history;
	//-1 until an action is set
	private int lastSentAction=-1;
	
	public AlarmNotificationObject(String channel) {
		super();
		this.channel = channel;
		this.history = new ArrayList<AlarmNotificationEventObject>();
		this.lastSentAction = -1;
	}

	/**
	 * Duplicates in the given list are dropped by equals before the single sort.
	 */
	public AlarmNotificationObject(String channel, List<AlarmNotificationEventObject> histories) {
		super();
		this.channel = channel;
		this.history = new ArrayList<AlarmNotificationEventObject>();
		this.lastSentAction = -1;
		for (AlarmNotificationEventObject ao:histories){
			if (!history.contains(ao)) 
				history.add(ao);
		}
		sortHistory();
	}

	// the filter is ignored, the whole history is returned
	public List<AlarmNotificationEventObject> getHistory(String[] filterUuids) {
		return history;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Index 0 is the oldest event because the history is kept sorted.
	 */
	public long getFirstEventTimestamp() {
		if (history.size()>0)
			return history.get(0).getTimestamp();
		else
			return 0;
	}
	

	/**
	 * The last index is the newest event.
	 */
	public long getTimestamp() {
		if (history.size()>0)
			return history.get(history.size()-1).getTimestamp();
		else
			return 0;
	}

	public boolean isAcknowledged() {
		if (history.size()>0)
			return history.get(history.size()-1).isAcknowledged();
		else
			return false;
	}


	public String getDescription() {
		if (history.size()>0)
			return history.get(history.size()-1).getDescription();
		else
			return "";
	}


	public String getUuid() {
		if (history.size()>0)
			return history.get(history.size()-1).getUuid();
		else
			return "";
	}

	public String getDeviceUUID(){
		if (history.size()>0)
			return history.get(history.size()-1).getDeviceUUID();
		else
			return "";
	}

	public int getState() {
		if (history.size()>0)
			return history.get(history.size()-1).getState();
		else
			return 0;
	}

	/**
	 * Because equality includes state, an event that differs only in state from a stored one is
	 * added as a new entry.
	 */
	public void addAlarmEvent(AlarmNotificationEventObject ao){
		if (!history.contains(ao)) 
			history.add(ao);						

		sortHistory();
	}
	
	private void sortHistory(){
		// Collections.sort is stable, so events with equal timestamps keep their insertion order.
		Collections.sort(history, (lhs, rhs) -> {
			long lhst = lhs.getTimestamp();
			long rhst = rhs.getTimestamp();
			return lhst < rhst ? -1 : (lhst == rhst ? 0 : 1);
		});
	}

	/**
	 * Changes the newest event in place, which also changes how it compares in later duplicate
	 * checks; an empty history is left untouched.
	 */
	public void setState(int state) {
		if (history.size()>0)
			history.get(history.size()-1).setState(state);
	}


	public void setLastSentAction(int lastSentAction) {
		this.lastSentAction = lastSentAction;
	}
	
	public int getLastSentAction(){
		return lastSentAction;
	}
}
