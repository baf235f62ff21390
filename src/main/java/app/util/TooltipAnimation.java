/*
 * Holds the start delay and duration of an animation and, when hideChildren is set, hides the
 * direct children of an animated ViewGroup. applyVisibilityAnimation hides them and restores them
 * when the given animator ends or is cancelled. hideChildrenForTransition only hides them, so
 * other code must make them visible again.
 */
package app.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

public class TooltipAnimation {
    private boolean hideChildren;
    private int duration;
    private int startDelay;

    /**
     * With this constructor, children stay visible.
     */
    public TooltipAnimation(int startDelay,int duration){
        this(startDelay,duration,false);
    }

    public TooltipAnimation(int startDelay,int duration,boolean hideChildren){
        this.startDelay = startDelay;
        this.duration = duration;
        this.hideChildren = hideChildren;
    }

    /**
     * Only direct children change; nested views keep their own visibility.
     */
    private static void setChildrenInvisible(ViewGroup viewGroup){
        for (int i = 0;i<viewGroup.getChildCount();i++){
            viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    private static void setChildrenVisible(ViewGroup viewGroup){
        for(int i =0;i<viewGroup.getChildCount();i++){
            viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    public  int getDuration(){
        return this.duration;
    }

    public  int getStartDelay(){
        return this.startDelay;
    }

    public void applyVisibilityAnimation(final Animator animator,final View view){
        // Nothing happens for a plain View or when hideChildren is false.
        if(this.hideChildren && (view instanceof  ViewGroup)){
            setChildrenInvisible((ViewGroup)view);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setChildrenVisible((ViewGroup)view);
                    // The listener removes itself so it runs once, and a reused animator does not
                    // show the children again on later runs.
                    animator.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    setChildrenVisible((ViewGroup)view);
                    animator.removeListener(this);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    public void hideChildrenForTransition(View view){
        if(this.hideChildren){
            if(view instanceof ViewGroup){
                setChildrenInvisible((ViewGroup)view);
            }
        }
    }
}
