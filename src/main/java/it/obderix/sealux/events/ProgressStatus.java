/*
 * Wraps one ClientFsm state in a public field.
 */
package it.obderix.sealux.events;

import it.obderix.sealux.helpers.ClientFsm;

public class ProgressStatus {

	public ClientFsm.State state;
	
	public ProgressStatus(ClientFsm.State state) {
		this.state = state;
	}
}
