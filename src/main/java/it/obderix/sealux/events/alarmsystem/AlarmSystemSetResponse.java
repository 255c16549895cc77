/*
 * Alarm response holding only a success flag, set once at construction.
 */
package it.obderix.sealux.events.alarmsystem;

public class AlarmSystemSetResponse extends AlarmSetResponse {
	private boolean isSuccess;

	public AlarmSystemSetResponse(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isSuccess() {
		return this.isSuccess;
	}

}
