/*
 * Shows timed popups from a JSON caption table. The JSON overload looks up dialogKey and reads an
 * optional title, which defaults to the connection_view_wait string. It also reads a required
 * message and an optional length in seconds. It passes these to a display overload, which shows
 * the popup through DialogUtils and posts simAction to run after the delay in milliseconds.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import it.obderix.arca.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerUtils {

    public static PopupWindow prepareAndShowAlertDialog(
        View view, Context ctx, String jsCaptionsString, final String dialogKey, Runnable simAction) {

        try {
            JSONObject jsCaptionsObj = new JSONObject(jsCaptionsString);
            // A missing dialogKey entry or message throws JSONException, which is caught below:
            // the method logs it, shows nothing and returns null.
            JSONObject captions = jsCaptionsObj.getJSONObject(dialogKey);

            String title = ctx.getResources().getString(R.string.connection_view_wait);
            if(captions.has("title")) {
                title = captions.getString("title");
            }

            String message = captions.getString("message");
            // An empty message suppresses the dialog, and the caller gets null.
            if(message.toString().length() == 0) {
                return null;
            }

            int delay = 0;
            if(captions.has("length")) {
                int length = captions.getInt("length");
                delay = TimeUtils.toMilliseconds(length);
            }

            // An absent or zero length falls back to 2200 ms; a length of 3 gives 3000 ms.
            delay = (delay == 0) ? 2200: delay;
            return prepareAndShowAlertDialog(view, ctx, title, message, delay, simAction);

        } catch (JSONException e) {
            Log.e("", "Error parsing data for dialog, " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static PopupWindow prepareAndShowAlertDialog(View view, Context ctx, String title, String message, int delay, Runnable simAction){
        // The Handler posts to the calling thread's Looper. The delayed post is not tied to the
        // popup, so simAction runs after the delay whatever happens to the dialog.
        Handler handler = new Handler();

        PopupWindow popup =
            DialogUtils.showAlertDialog(view, ctx, title, message, null, simAction);

        // A delay of 0 disables the automatic action; the JSON overload never passes 0.
        if(delay != 0) {
            handler.postDelayed(simAction, delay);
        }

        return popup;
    }

    public static PopupWindow prepareAndShowAlertDialog(View view, Context ctx, String title, String message,
                                                         String btnName, int delay, Runnable simAction){
        Handler handler = new Handler();

        // Same as the overload above, with btnName passed to DialogUtils as the button label.
        PopupWindow popup =
            DialogUtils.showAlertDialog(view, ctx, title, message, btnName, simAction);

        if(delay != 0) {
            handler.postDelayed(simAction, delay);
        }

        return popup;
    }
}
