/*
 * Factory helpers that build an unstarted Animator for a view: a fade by alpha, a circular reveal,
 * or a scale on one axis, each with its duration set. The caller starts or combines the returned
 * animators.
 */
package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class ViewAnimations {
    public static Animator fadeAnimator(View view, float fromAlpha, float toAlpha, int duration) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        fade.setDuration(duration);
        return fade;
    }

    /**
     * TargetApi only silences the lint check; createCircularReveal still needs API level 21 at run
     * time.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Animator circularRevealAnimator(View view, int cx, int cy, int startRadius, int endRadius, int duration) {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, endRadius);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * The pivot is applied to the view at once, while the animator is being built, and stays set
     * after it ends; scaleYAnimator does the same.
     */
    public static Animator scaleXAnimator(View view, int pivotX, int pivotY, float start, float end, int duration) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        animator.setDuration(duration);
        return animator;
    }

    public static Animator scaleYAnimator(View view, int pivotX, int pivotY, float start, float end, int duration) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        animator.setDuration(duration);
        return animator;
    }
}
