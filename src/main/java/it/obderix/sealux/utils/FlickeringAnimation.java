/*
 * Plays the flickering_animation resource on one view and can stop it by itself after a delay.
 * start() begins the animation and, when the delay is positive, posts a Handler callback that
 * cancels it; calling start() again while it runs only pushes that deadline back. cancel() and
 * interrupt() both stop the animation and drop the pending callback, but only cancel() tells the
 * listener. When the animation ends, the view is cleared and restored to full alpha and VISIBLE.
 * The Handler binds to the constructing thread's Looper, so the object must be built on a thread
 * that has one.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.obderix.arca.R;

public class FlickeringAnimation {

    private Context mContext;
    /**
     * True from a start until the next cancel; it stops a running animation from being restarted
     * and lets the auto-cancel runnable skip its notification once the animation has stopped.
     */
    private boolean mIsAnimating = false;

    private Animation mAnimation;
    private int mAutoCancelDelay = 0;
    private View mView;

    private Handler mHandler;

    private static final float ALPHA_FULL = 1.f;
    private static final float ALPHA_ZERO = 0.f;
    private OnAnimationStoppedListener mStopListener;

    public interface OnAnimationStoppedListener
    {
        void canceledAutomatically();
        void canceledManually();
    }

    /**
     * Posted by runAutoCancel. The listener hears canceledAutomatically only if the animation is
     * still running, and cancelAnimation then clears the running flag.
     */
    private Runnable mAutoCancel = new Runnable()
    {
        @Override
        public void run()
        {
            if (mStopListener != null && mIsAnimating) {
                mStopListener.canceledAutomatically();
            }
            cancelAnimation();
        }
    };


    public FlickeringAnimation(Context context, View view,
                               OnAnimationStoppedListener listener, int autoCancelDelay) {
        mContext = context;

        mView = view;
        mAutoCancelDelay = autoCancelDelay;
        mStopListener = listener;

        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.flickering_animation);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Runs when the animation finishes or is cancelled through cancelAnimation, so every
            // stop path puts the view back to a plain visible state.
            @Override
            public void onAnimationEnd(Animation animation) {
                // restore visibility initial settings
                resetView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mHandler = new Handler();
    }

    public void start() {
        startAnimation();
    }

    public void cancel() {
        cancelAnimation();

        stopAutoCancel();
        if(mStopListener != null) {
            mStopListener.canceledManually();
        }
    }

    public void interrupt() {
        cancelAnimation();
        stopAutoCancel();
    }

    public boolean isAnimating() {
        return  mIsAnimating;
    }

    private void startAnimation() {
        if(!mIsAnimating) {
            mView.startAnimation(mAnimation);
            mIsAnimating = true;

            // A delay of zero or less turns auto-cancel off, so the animation runs until cancel()
            // or interrupt() is called.
            if(mAutoCancelDelay > 0) {
                runAutoCancel();
            }
        } else if(mAutoCancelDelay > 0) {
            restartAutoCancel();
        }
    }

    private void restartAutoCancel() {
        // Removing the callback first keeps only one auto-cancel in the queue.
        stopAutoCancel();
        runAutoCancel();
    }

    private void stopAutoCancel() {
        mHandler.removeCallbacks(mAutoCancel);
    }

    private void runAutoCancel() {
        mHandler.postDelayed(mAutoCancel, mAutoCancelDelay);
    }

    private void cancelAnimation() {
        if(mIsAnimating) {
            // reset() after cancel() rewinds the animation so the next startAnimation plays it
            // from the beginning.
            mAnimation.cancel();
            mAnimation.reset();
            mIsAnimating = false;
        }
    }

    private void resetView() {
        mView.clearAnimation();

        // A cancel can leave the view at a mid-flicker alpha, so full opacity is set back here.
        mView.setAlpha(ALPHA_FULL);
        mView.setVisibility(View.VISIBLE);
    }


}
