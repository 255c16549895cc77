/*
 * Tracks each touch pointer from down to up and turns the finished gesture into one tap or swipe
 * report for a SwipeGestureListener. onTouchEvent keeps two maps keyed by pointer id.
 * mActivePointers holds each pointer's last position and loses entries as fingers lift.
 * mActiveDeltas adds up each pointer's movement and keeps it until the gesture is evaluated. When
 * the last pointer leaves, calculateGesture classifies every stored movement, calls the listener
 * once with the number of pointers only if they all agree, and clears the deltas for the next
 * gesture.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.utils.SwipeGestureListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureRecognizerView extends RelativeLayout {

	private static Logger Log = LoggerFactory.getLogger(GestureRecognizerView.class.getSimpleName());
	private static String TAG = "GestureRecognizerView";

    /**
     * When null, onTouchEvent does no tracking and never reaches calculateGesture, so the listener
     * calls made there need no null check.
     */
    private SwipeGestureListener gestureListener = null;
    /**
     * Holds the current position of each pointer that is still down; an empty map marks the end of
     * a gesture.
     */
    private SparseArray<PointF> mActivePointers;
    /**
     * Holds the movement of every pointer that went down in the current gesture, summed as old
     * minus new position, so a finger moving right or down gives negative values; the map's size
     * is the finger count passed to the listener.
     */
    private SparseArray<PointF> mActiveDeltas;
    
    private boolean isScrollEnabled = false;
    private final int TAP_THRESHOLD_1TTOUCH = 6;
    private final int TAP_THRESHOLD_2TTOUCH = 6;

	private enum GESTUTE_TYPES {
		UNKNOWN,
		SWIPE_RIGHT,
		SWIPE_LEFT,
		SWIPE_TOP,
		SWIPE_BOTTOM,
		SINGLE_TAP,
		DOUBLE_TAP
    }

	private int numTapDetected = 0;
	private Handler mHandler = new Handler();
	
	/**
	 * Debug output depends on the gesture logging flag, while the ERROR variants always log.
	 */
	private static void DEBUG(String m) {
		if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
			Log.debug(m);
		}
	}

	private static void ERROR(String m) {
		Log.error(m);
	}

	private static void ERROR(String m, Throwable e) {
		Log.error(m, e);
	}

	public GestureRecognizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public GestureRecognizerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }
    
    public GestureRecognizerView(Context context) {
        super(context, null);
        init();
    }

    private void init() {
        mActivePointers = new SparseArray<>();
        mActiveDeltas = new SparseArray<>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The superclass runs first so its own touch handling still happens; its result is
    	// returned only when no listener is set.
    	boolean handled = super.onTouchEvent(event);

        if (gestureListener == null) {
            return handled;
        }

        // get pointer index from the event object
        int pointerIndex = event.getActionIndex();

        // get pointer ID
        int pointerId = event.getPointerId(pointerIndex);

        // get masked (not specific to a pointer) action
        int maskedAction = event.getActionMasked();

        // The flag check skips building the log string when gesture logging is off.
        if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
            DEBUG("[" + pointerId + "]  action: " + actionToString(maskedAction));
        }

        PointF f;
        boolean flushGesture = false;
        boolean cancelled = false;

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // We have a new pointer. Lets add it to the list of pointers
                
                f = new PointF();
                f.x = event.getX(pointerIndex);
                f.y = event.getY(pointerIndex);

                mActivePointers.put(pointerId, f);

                PointF dPoint = new PointF();

                // A fresh zero delta replaces any delta left under the same id, so movement is
                // measured from this down position.
                mActiveDeltas.put(pointerId, dPoint);

                if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
                    DEBUG("[" + pointerId + "]  action: " + actionToString(maskedAction) + " " + mActivePointers + " deltas:" + mActiveDeltas);
                }

                flushGesture = true;

            } break;

            case MotionEvent.ACTION_MOVE: {
                // a pointer was moved
                for (int size = event.getPointerCount(), i = 0; i < size; i++) {
                    // A MOVE event carries every pointer that is down, so all of them are updated;
                    // an id with no stored position is skipped.
                    PointF pointA = mActivePointers.get(event.getPointerId(i));

                    if (pointA != null) {

                        float oldX = pointA.x;
                        float oldY = pointA.y;

                        pointA.x = event.getX(i);
                        pointA.y = event.getY(i);

                        PointF dPoint = mActiveDeltas.get(event.getPointerId(i));

                        if (dPoint != null && pointA != null) {

                            // Movement adds up as old minus new: a finger going from x=100 to
                            // x=160 over several events ends with -60, which calculateGesture
                            // reads as a rightward swipe.
                            dPoint.x += oldX - pointA.x;
                            dPoint.y += oldY - pointA.y;

                        }

                    }

                }

                if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) { 
                    DEBUG("[" + pointerId + "]  action: " + actionToString(maskedAction) + " " + mActivePointers + " deltas:" + mActiveDeltas);
                }

                flushGesture = true;

            } break;

            case MotionEvent.ACTION_CANCEL: {
                // the whole gesture was aborted: drop every pointer
                mActivePointers.clear();

                if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
                    DEBUG("[" + pointerId + "]  action: " + actionToString(maskedAction) + " " + mActivePointers + " deltas:" + mActiveDeltas);
                }

                flushGesture = true;
                cancelled = true;

            } break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // a pointer was lifted 
                mActivePointers.remove(pointerId);

                if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
                    DEBUG("[" + pointerId + "]  action: " + actionToString(maskedAction) + " " + mActivePointers + " deltas:" + mActiveDeltas);
                }

                flushGesture = true;

            } break;
        }

        // All four handled actions set flushGesture, so evaluation waits only for the map to
        // empty; an unhandled action such as ACTION_OUTSIDE never triggers it.
        if (flushGesture && mActivePointers.size() == 0) {
            // Here we may have a complete motion gesture

            calculateGesture(cancelled);
            
        }

        invalidate();
        // Returning true claims the event, so the view keeps receiving the rest of the pointer
        // stream that follows ACTION_DOWN.
        return true;
    }
    
    /**
     * Gives a readable name for log lines; any action outside the listed ones comes back as
     * UNKNOWN followed by its number, for example UNKNOWN7.
     */
    public static String actionToString(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return "Down";
            case MotionEvent.ACTION_MOVE:
                return "Move";
            case MotionEvent.ACTION_POINTER_DOWN:
                return "Pointer Down";
            case MotionEvent.ACTION_UP:
                return "Up";
            case MotionEvent.ACTION_POINTER_UP:
                return "Pointer Up";
            case MotionEvent.ACTION_OUTSIDE:
                return "Outside";
            case MotionEvent.ACTION_CANCEL:
                return "Cancel";
        }
        return "UNKNOWN" + action;
    }

    /**
     * Classifies each pointer's delta and compares it with the first known result; one
     * disagreement clears the deltas and reports nothing, otherwise that result goes to the
     * listener with pointerCount.
     */
    private void calculateGesture(boolean cancelled) {
        final int pointerCount = mActiveDeltas.size();
        float deltaX;
        float deltaY;
        GESTUTE_TYPES previous = GESTUTE_TYPES.UNKNOWN;
        GESTUTE_TYPES current = GESTUTE_TYPES.UNKNOWN;
        // The platform touch slop, scaled to this display, is the boundary between a tap and a
        // swipe on either axis.
        int swipeThreshold = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();

        for (int i = 0; i < mActiveDeltas.size(); i++) {
            final PointF delta = mActiveDeltas.valueAt(i);
            if (delta != null) {
                deltaX = delta.x;
                deltaY = delta.y;
    
                if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
	                DEBUG("  deltaX " + deltaX + " deltaY:" + deltaY + " threshold:" + swipeThreshold);
                }
    
                // Both axes under the slop means a tap, or UNKNOWN when cancelled; otherwise the
                // larger axis wins, so with a slop of 24 a delta of (-60, 20) is a right swipe and
                // (10, 40) is a top swipe because the finger moved up.
                if (Math.abs(deltaX) < swipeThreshold && Math.abs(deltaY) < swipeThreshold) {
                    current = cancelled ? GESTUTE_TYPES.UNKNOWN : GESTUTE_TYPES.SINGLE_TAP;
                } else if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX < 0)
                        current = GESTUTE_TYPES.SWIPE_RIGHT;
                    else
                        current = GESTUTE_TYPES.SWIPE_LEFT;
                } else if (deltaY > 0)
                    current = GESTUTE_TYPES.SWIPE_TOP;
                else
                    current = GESTUTE_TYPES.SWIPE_BOTTOM;
    
                // UNKNOWN results never set or break agreement, so a cancelled small movement
                // among swipes does not cancel them.
                if (previous == GESTUTE_TYPES.UNKNOWN && current != GESTUTE_TYPES.UNKNOWN)
                    previous = current; 
                
                if (current != GESTUTE_TYPES.UNKNOWN && previous != current) {
                    //  Different gesture types detected => no gesture detected
                    mActiveDeltas.clear();
                    return;
                }
            }
        }
        
        
        // If every pointer came out UNKNOWN, no callback is made.
        if (previous == GESTUTE_TYPES.SINGLE_TAP) {
            gestureListener.onSingleTap(pointerCount);
            
        } else if (previous == GESTUTE_TYPES.SWIPE_TOP) {
            gestureListener.onSwipeTop(pointerCount);
        } else if (previous == GESTUTE_TYPES.SWIPE_BOTTOM) {
            gestureListener.onSwipeBottom(pointerCount);
        } else if (previous == GESTUTE_TYPES.SWIPE_LEFT) {
            gestureListener.onSwipeLeft(pointerCount);
        } else if (previous == GESTUTE_TYPES.SWIPE_RIGHT) {
            gestureListener.onSwipeRight(pointerCount);
        }
        mActiveDeltas.clear();
    }

    public void setGestureListener(SwipeGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        this.isScrollEnabled = isScrollEnabled;
    }

    /**
     * Reports a single tap when numTapDetected is 1 and a double tap for any higher count, using
     * the finger count given at construction, then resets the count; with no listener the count is
     * left unchanged.
     */
    private class TapHandler implements Runnable {
    	int mFingers;
    	
    	public TapHandler(int pFingers) {
    		mFingers = pFingers;
    	}
    	
    	@Override
    	public void run() {
    		if (ArcaApp.ENABLE_LOGS_GESTURE_RECOGNIZER) {
	    		DEBUG("mTapRunnable: " + numTapDetected);
    		}
    		if (gestureListener!=null) {
    			if (numTapDetected == 1) {
    				gestureListener.onSingleTap(mFingers);
    			} else if (numTapDetected > 1) {
    				gestureListener.onDoubleTap(mFingers);
    			}
    			numTapDetected = 0;
    		}
    	}
    }
    
}
