/*
 * Holds one series of values: start, duration and sampling longs as given, plus a comma-separated
 * data string parsed into a list of floats.
 */
package it.obderix.sealux.objects;

import java.util.ArrayList;

public class HistoryObj {

	private long start, sampling, duration;
	private ArrayList<Float> data;
	
	/**
	 * Parameter order is start, duration, sampling. Every comma-separated piece must parse as a
	 * float, or NumberFormatException is thrown.
	 */
	public HistoryObj(long start, long duration, long sampling, String data) {
		this.start = start;
		this.sampling = sampling;
		this.duration = duration;
		String[] splitData = data.split(",");
		this.data = new ArrayList<Float>();
		for(int i = 0 ; i < splitData.length ; i++) {
			this.data.add(Float.parseFloat(splitData[i]));
		}
	}

	public ArrayList<Float> getData() {
		return data;
	}

	public long getStart() {
		return start;
	}

	public long getDuration() {
		return duration;
	}
	
	public long getSampling() {
		return sampling;
	}
}
