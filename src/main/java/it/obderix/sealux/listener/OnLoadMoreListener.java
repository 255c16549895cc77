/*
 * Callback pair signalling a request for more items and its completion.
 */
package it.obderix.sealux.listener;

public interface OnLoadMoreListener {
	public void onLoadMore();
	public void onLoadingComplete();
}
