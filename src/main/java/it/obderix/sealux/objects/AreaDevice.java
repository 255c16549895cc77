/*
 * Contract for a device that can be enabled, disabled or toggled.
 */
package it.obderix.sealux.objects;

public interface AreaDevice {

	public void enable();

	public void disable();

	public void toggleEnabledState();

	public boolean isEnabled();
}
