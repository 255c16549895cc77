/*
 * Turns a button press on a door lock widget into an unlock request and reports the outcome in a
 * toast. decorate() reads the "oid" setting and replaces -1 with 0. handleActionMessage posts the
 * request to the normal priority handler. There it builds a "doorlock.unlock" JSON command, calls
 * PassyManager.setAction, and maps the result to a string resource. It then posts the toast back
 * to the main UI handler.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.passy.PassyManager;
import it.obderix.sealux.helpers.popups.ToastPopup;
import it.obderix.sealux.helpers.scripts.ActionPerformer;
import it.obderix.sealux.helpers.scripts.OnActionPerformerListener;
import it.obderix.sealux.objects.Widget;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorLockDecorator extends BaseDecorator implements OnActionPerformerListener {
    /**
     * Thin logging helpers over an SLF4J logger named after the class.
     */
    private static Logger Log = LoggerFactory.getLogger(DoorLockDecorator.class.getSimpleName());
    private static void DEBUG(final String message) { Log.debug(message); }
    private static void ERROR(final String message) { Log.error(message); }
    private static void ERROR(final String message, final Throwable ex) { Log.error(message, ex); }

    private ActionPerformer mActionPerformer = null;
    /**
     * Holds -1 until decorate() runs, and the posted task reads it when it runs, so decorate()
     * must come first for the settings value to be sent.
     */
    private long mOID = -1;

    /**
     * displayId is accepted but not stored.
     */
    public DoorLockDecorator(View view, Widget widget, int displayId) {
        super(view, widget);
        mActionPerformer = null;
    }

    @Override
    public View decorate() {
        super.decorate();
        mOID = this.getSettingsInt("oid");
        if (mOID == -1) mOID = 0;
        return mView;
    }

    @Override
    protected void handleActionMessage(final String btnName) {
            // setAction runs on that handler's thread, not on the caller's.
            ArcaApp.get().getNormalPriorityHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject cmd = new JSONObject();
                        cmd.put("type", "doorlock.unlock");
                        cmd.put("oid", mOID);
                        final PassyManager.ActionResult result = ArcaApp.get().getPassyManager().setAction(cmd);
                        final int resID;
                        // Any result other than SUCCESS or UNLOCK_STILL_EARLY falls back to the
                        // generic failure message.
                        switch (result) {
                            case SUCCESS: resID = R.string.doorunlock_unlock_succeded; break;
                            case UNLOCK_STILL_EARLY: resID = R.string.doorunlock_error_too_early; break;
                            default: resID = R.string.doorunlock_unlock_failure; break;
                        }
                        // Android views may only be touched on the main thread, so the toast is
                        // posted there.
                        ArcaApp.get().getMainUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastPopup.show(mView.getContext(), resID);
                            }
                        });
                    } catch (Throwable ex) {
                        // Any failure, including JSON or setAction errors, is only logged, and no
                        // toast is shown.
                        ERROR("DoorLockDecorator exception", ex);
                    }

                }
            });
    }

    @Override
    public void onActionsCompleted() {
    }
}
