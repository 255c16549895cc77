/*
 * Declares a single no-argument callback for reporting that an MJPEG error was received.
 */
package it.obderix.sealux.views;

public interface MjpegDownloaderListener {

	public void onMjpegErrorReceived();
	
}
