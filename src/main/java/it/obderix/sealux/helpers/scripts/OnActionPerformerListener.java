/*
 * Listener type with a single no-argument callback, onActionsCompleted, returning nothing.
 */
package it.obderix.sealux.helpers.scripts;

public interface OnActionPerformerListener
{
	public void onActionsCompleted();
}
