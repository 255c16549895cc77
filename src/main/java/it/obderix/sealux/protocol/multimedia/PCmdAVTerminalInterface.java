/*
 * Lets callers read the AV terminal id from any implementing command.
 */
package it.obderix.sealux.protocol.multimedia;

public interface PCmdAVTerminalInterface {
	public int getAVTid();
}
