/*
 * Contract for now-playing panels: createView once, update to refresh, onDestroy at teardown.
 */
package it.obderix.sealux.helpers.popups;

import android.content.Context;
import android.view.View;

public interface NowPlayingPopup {
    View createView(Context context);
    void update();
    void onDestroy();
}
