/*
 * Callback interface that receives a download's progress as a percentage.
 */
package it.obderix.sealux.listener;

public interface ImageDownloadListener {
	public void onUpdate(int percentage);
}
