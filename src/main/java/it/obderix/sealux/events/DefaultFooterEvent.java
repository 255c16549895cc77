/*
 * Carries no data; its type alone signals the request.
 */
package it.obderix.sealux.events;

public class DefaultFooterEvent {

	public DefaultFooterEvent() {}
}
