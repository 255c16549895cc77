/*
 * Turns swipes and taps on a gesture container into action sequences from the widget settings:
 * each gesture maps to a settings key whose JSON array an ActionPerformer runs, and a new command
 * interrupts the one before it. The background shows the widget icon, or a bundled joystick image
 * when the icon is empty.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.scripts.ActionPerformer;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.utils.SwipeGestureListener;
import it.obderix.sealux.views.GestureRecognizerView;

import org.json.JSONException;

public class JoyDecorator extends BaseDecorator {
    private static final String TAG = "JoyDecorator";
    /**
     * Each key is looked up in the widget settings, and its value must be a JSON array of actions.
     */
    private static final String COMMAND_UP = "up-action";
    private static final String COMMAND_DOWN = "down-action";
    private static final String COMMAND_LEFT = "left-action";
    private static final String COMMAND_RIGHT = "right-action";
    private static final String COMMAND_OK = "ok-action";
    private static final String COMMAND_QUIT = "quit-action";
    private GestureRecognizerView mContainer;
    private SimpleDraweeView mBackGroundView;
    /**
     * Directions map as named: right, left, bottom to down, and top to up.
     */
    private SwipeGestureListener mSwipeGestureListener = new SwipeGestureListener() {
        @Override
        public void onSwipeRight(int start) {
            Log.e(TAG, "onSwipeRight: " + start);
            sendCommand(COMMAND_RIGHT);
        }

        @Override
        public void onSwipeLeft(int start) {
            Log.e(TAG, "onSwipeLeft: " + start);
            sendCommand(COMMAND_LEFT);
        }

        @Override
        public void onSwipeBottom(int start) {
            Log.e(TAG, "onSwipeBottom: " + start);
            sendCommand(COMMAND_DOWN);
        }

        @Override
        public void onSwipeTop(int start) {
            Log.e(TAG, "onSwipeTop: " + start);
            sendCommand(COMMAND_UP);
        }

        @Override
        public void onSingleTap(int ev) {
            Log.e(TAG, "onSingleTap" + ev);
            // A value of 1 sends ok and 2 sends quit; any other value is only logged.
            if (ev == 1)
                sendCommand(COMMAND_OK);
            else if (ev == 2) {
                sendCommand(COMMAND_QUIT);
            }
        }

        @Override
        public void onDoubleTap(int ev) {
            // Double taps are logged but send no command.
            Log.e(TAG, "onDoubleTap" + ev);

        }
    };
    /**
     * Holds the last started performer so the next command can interrupt it.
     */
    private ActionPerformer mActionPerformer = null;


    public JoyDecorator(View view, Widget widget) {
        super(view, widget);
        mContainer = (GestureRecognizerView) mView.findViewById(R.id.gesturecontainer);
        mBackGroundView = (SimpleDraweeView) mView.findViewById(R.id.joybackgroundImage);
        // Requires getIcon to be non-null; only an empty string selects the bundled image.
        if (widget.getIcon().isEmpty()) {
            mBackGroundView.setImageURI("asset://assets/images/joystick_square.png");
            mBackGroundView.setVisibility(View.VISIBLE);
        } else {
            mBackGroundView.setImageURI(widget.getIcon());
            mBackGroundView.setVisibility(View.VISIBLE);
        }

        setJoystickListener();
    }

    public void sendCommand(String command) {
        // A gesture without a configured key is ignored, e.g. with no "quit-action" a tap with
        // value 2 does nothing.
        if (!settingsJO.has(command)) return;

        try {
            if (mActionPerformer != null) {
                // The previous sequence is interrupted before being replaced.
                mActionPerformer.interrupt();
            }
            mActionPerformer = new ActionPerformer(settingsJO.getJSONArray(command)) ;
            mActionPerformer.execute();
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send command, " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public View decorate() {
        // The base result is discarded, and the widget root view is always returned.
        super.decorate();
        return mView;
    }

    private void setJoystickListener() {
        // Gestures are wired only when the settings contain at least one key, so empty settings
        // leave the container without a listener.
        if (settingsJO.length() > 0)
            mContainer.setGestureListener(mSwipeGestureListener);
    }
}
