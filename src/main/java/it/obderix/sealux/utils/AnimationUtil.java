/*
 * Shows and hides views with short animations, pairing each show with a hide that reverses it. The
 * fade pair loads XML animations from resources, while the popup, bottom popup and check button
 * pairs drive the view's property animator on scaleY, translationY or scaleX. Every show makes the
 * view VISIBLE when its animation starts, and every hide makes it GONE when its animation ends, so
 * the view stays on screen while it animates out. Each property-animator call sets its own
 * listener, replacing the one left by the previous show or hide on that view.
 */
package it.obderix.sealux.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.obderix.arca.R;

public class AnimationUtil {

    /**
     * Durations are in milliseconds and go to the property animator; the check button methods use
     * a literal 200 that matches the popup value.
     */
    private static final int POPUP_ANIMATION_DURATION = 200;
    private static final int BOTTOM_POPUP_ANIMATION_DURATION = 100;

    /**
     * Show a View using fadeIn effect setting its visibility as VISIBLE when animation starts.
     * @param ctx current context
     * @param view visibility content view to be shown
     */
    public static void fadeInView(final Context ctx, final View view) {
        // Views that are already visible are left alone, so repeated calls don't replay the fade.
        if (view.getVisibility() == View.VISIBLE) return;
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.fadein);
        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set when the animation starts rather than when it ends, so the
                // fade itself can be seen.
                view.setVisibility(View.VISIBLE);
            }
            public void onAnimationEnd(Animation animation) {
                /* nothing to do */
            }
            public void onAnimationRepeat(Animation animation) {
                /* nothing to do */
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Hide a View using fadeOut effect setting its visibility as GONE when animation ends.
     * @param ctx current context
     * @param view visibility content view to be hide
     */
    public static void fadeOutView(final Context ctx, final View view) {
        // Views that are already GONE are skipped, but a view that is only INVISIBLE still fades
        // out and then becomes GONE.
        if (view.getVisibility() == View.GONE) return;
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.fadeout);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {
                /* nothing to do */
            }
            public void onAnimationStart(Animation animation) {
                /* nothing to do */
            }
        });
        view.startAnimation(animation);
    }

    public static void showPopup(final View popupView) {
        // Grows the view vertically back to full height; it is expected to start at scale 0, as
        // hidePopup leaves it.
        popupView.animate().scaleY(1).setDuration(POPUP_ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                popupView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hidePopup(final View popupView) {
        popupView.animate().scaleY(0).setDuration(POPUP_ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    popupView.setVisibility(View.GONE);
                }
        });
    }

    public static void showBottomPopup(final View popupView) {
        // The animation ends at translationY 0, so a view that hideBottomPopup pushed 120 pixels
        // down slides back into place.
        popupView.animate().translationYBy(120).translationY(0).setDuration(BOTTOM_POPUP_ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    popupView.setVisibility(View.VISIBLE);
                }
            });
    }

    public static void hideBottomPopup(final View popupView) {
        // Moves the view to 120 pixels below its layout position, which showBottomPopup undoes.
        popupView.animate().translationYBy(0).translationY(120).setDuration(BOTTOM_POPUP_ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    popupView.setVisibility(View.GONE);
                }
            });
    }

    public static void showCheckButton(final View checkButton) {
        // Uses the same scheme as the popup pair, but on the horizontal scale.
        checkButton.animate().scaleX(1).setDuration(200)
            .setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    checkButton.setVisibility(View.VISIBLE);
                }
            });
    }

    public static void hideCheckButton(final View checkButton) {
        checkButton.animate().scaleX(0).setDuration(200)
            .setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    checkButton.setVisibility(View.GONE);
                }
            });
    }


}
