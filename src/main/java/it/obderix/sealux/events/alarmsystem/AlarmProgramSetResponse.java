/*
 * Carries the result of setting an alarm program: an activation flag, a success flag, a status
 * code and an error code, all fixed at construction with no setters.
 */
package it.obderix.sealux.events.alarmsystem;

public class AlarmProgramSetResponse extends AlarmSetResponse {
	private boolean activation;
	private boolean success;
	private int status;
	private int errCode;

	/**
	 * Arguments come as status then success, the reverse of the field order.
	 */
	public AlarmProgramSetResponse(boolean activation, int status, boolean success, int errCode) {
		this.activation = activation;
		this.status = status;
		this.errCode = errCode;
		this.success = success;
	}

	public boolean isActivation() {
		return this.activation;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public int getStatus() {
		return this.status;
	}
	
	public int getErrCode() {
		return this.errCode;
	}


}
