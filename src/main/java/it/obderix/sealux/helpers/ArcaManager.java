/*
 * Interface declaring two no-argument lifecycle methods, init and deinit.
 */
package it.obderix.sealux.helpers;

public interface ArcaManager {

	void init();

	void deinit();
	
}
