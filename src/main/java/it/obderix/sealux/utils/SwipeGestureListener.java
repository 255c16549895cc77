/*
 * Callback base class whose gesture handlers, each taking a position, do nothing; subclasses
 * override only the gestures they react to.
 */
package it.obderix.sealux.utils;

public class SwipeGestureListener {

    public void onSingleTap(int position){
    }

    public void onDoubleTap(int position){}

    public void  onSwipeLeft(int position){
    }
    public void onSwipeRight(int position){
    }

    public void onSwipeBottom(int position){}

    public void onSwipeTop(int position){}
}
